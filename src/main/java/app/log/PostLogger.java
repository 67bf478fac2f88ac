/*
 * Queues ad-resource action logs and reports them on a background thread named "postlog".
 * enqueueLog copies its arguments into a LogEntry and posts it as message 1 to that thread's
 * Handler. The handler calls reportEntry, which builds JSON from the entry, wraps it in a LogInfo
 * record and sends it with the entry's extras through ReportSender. initContext sets the shared
 * Context and initializes ReportSender once; this must happen before reportEntry runs, because
 * LogInfo reads the package and network state from that Context.
 */
package app.log;

import app.report.ReportSender;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class PostLogger {

    public static PostLogger instance = null;

    /**
     * Creates the instance lazily under the class lock, so concurrent first calls still create
     * only one logger and one worker thread.
     */
    public static synchronized PostLogger getInstance(){
        if(instance==null){
            instance = new PostLogger();
        }
        return instance;
    }

    public HandlerThread handlerThread;
    public Handler handler;

    public PostLogger() {
        // The thread must be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive.
        this.handlerThread = new HandlerThread("postlog");
        this.handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    reportEntry((LogEntry) msg.obj);
                }
            }
        };
    }

    public Context context;

    public class LogEntry{
        public String actionMessage;
        public String resDir;
        public String resId;
        public String adId;
        public String userId;
        public int resType;
        public long actionTime;
        public String scene;
        public String action;
        public String ext;
        public Map extras;
    }

    /**
     * Example: resDir "/sdcard/res" becomes "/sdcard/res/res_id_info", and the name of the first
     * file listed there is returned. An empty resDir, a missing or empty directory, or any
     * exception gives "no_res_id"; which file comes first depends on the file system's listing
     * order.
     */
    public final String findResId(String resDir){
        try{
            if(!TextUtils.isEmpty(resDir)){
                String dir;
                if(!resDir.endsWith("/")){
                    dir = resDir+"/";
                }else{
                    dir = resDir;
                }
                File resIdInfo = new File(dir + "res_id_info");
                File [] infos = resIdInfo.listFiles();
                if(infos!=null && infos.length>0){
                    return infos[0].getName();
                }
            }
        }catch (Throwable e){}

        return "no_res_id";
    }

    public final void reportEntry(LogEntry entry){
        try {
            JSONObject json = new JSONObject();
            // The looked-up id is written back into the entry, so a blank resId is filled before
            // it goes into the JSON.
            if (TextUtils.isEmpty(entry.resId)) {
                entry.resId = findResId(entry.resDir);
            }
            json.put("action_message", entry.actionMessage);
            json.put("res_id", entry.resId);
            json.put("ad_id", entry.adId);
            json.put("user_id", entry.userId);
            json.put("action_time", entry.actionTime);
            json.put("res_type", entry.resType);
            json.put("scene", entry.scene);
            json.put("action", entry.action);
            json.put("ext", entry.ext);

            // Every record gets level 3 and event id "hd_log_info"; the entry's JSON text becomes
            // the event count, and userId fills the OAID slot.
            LogInfo logInfo = new LogInfo(context, 3, "hd_log_info", json.toString(), entry.userId);

            JSONObject content = new JSONObject();
            long timeStamp=System.currentTimeMillis();
            try {
                content.put("appId", "adssdkdex");
                content.put("timestamp", timeStamp);
                content.put("json", logInfo.toString());
            } catch (Exception ex) {}

            ReportSender.getInstance().send(entry.extras, content.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void enqueueLog(Context context, String actionMessage,
                           String resDir, String resId, String adId, String userId,
                           int resType, long actionTime,
                           String scene, String action, String ext, Map extras){
        // Only the first Context is kept. It is set here, before the message is posted, so it is
        // ready when the handler thread runs reportEntry.
        if(this.context==null){
            initContext(context);
        }
        LogEntry entry = new LogEntry();
        entry.extras = extras;
        entry.resId = resId;
        entry.resDir = resDir;
        entry.userId = userId;
        entry.adId = adId;
        entry.resType = resType;
        entry.actionTime = actionTime;
        entry.actionMessage = actionMessage;
        entry.scene = scene;
        entry.action = action;
        entry.ext = ext;
        Message msg = Message.obtain();
        msg.obj = entry;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public void initContext(Context ctx){
        if(context!=null){
            return;
        }
        // Prefers an Application, then the argument's application context, and only then the
        // argument itself.
        if(ctx instanceof Application){
            context = ctx;
        }
        if(context==null){
            context = ctx.getApplicationContext();
        }
        if(context==null){
            context=ctx;
        }
        ReportSender.getInstance().init(context);
    }
}
