/*
 * Builds one log record from the caller's level, event id, event payload and OAID, plus details
 * read from the app's Context and android.os.Build when the record is constructed. writeJson nests
 * these fields under "runner", "mainapp" and "device" groups, then adds the event fields and a
 * retry count of 0 at the top level. toString wraps writeJson to give the record as JSON text.
 */
package app.log;

import app.network.NetworkStateChecker;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class LogInfo {

    public int level;
    /*
    runner
     */
    public String type;

    public String sdkId;

    public String sdkVersion;

    public String uiVersion;

    public String channel;

    public String sdkVersionName;

    /*
    mainapp
     */
    public String packageName;

    public String appVersion;

    public String appChannel;

    /*
    device
     */
    public int androidVersion;

    public String oaid;

    public String brand;

    public String model;

    public int network;

    public boolean isWifi;

    public LogInfo(Context context, int level, String eventId, String eventCount, String oaid) {
        this.level = level;
        this.eventId = eventId;
        this.eventCount = eventCount;
        // eventTime is read here, so it marks when the record is built, not when the event
        // happened or when it is sent.
        this.eventTime = System.currentTimeMillis();
        this.type = "sdk";
        this.sdkId = "HD_SDK";
        this.sdkVersion = "310";
        this.sdkVersionName = "3.10.20221108.release";
        this.uiVersion = "310";
        this.channel = "HD_A1019";

        this.packageName = context.getPackageName();
        // If the package lookup throws, appVersion falls back to "0" so construction still
        // completes.
        try {
            this.appVersion = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (Throwable e) {
            this.appVersion = "0";
        }
        this.appChannel = this.channel;

        this.androidVersion = Build.VERSION.SDK_INT;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.isWifi = NetworkStateChecker.isWifiConnected(context);

        this.oaid = oaid;
    }

    public String eventId;

    public String eventCount;

    public long eventTime;

    /**
     * org.json's put removes a key whose value is null, so a null oaid, brand, model or event
     * field leaves that key out of the output instead of writing null.
     */
    public void writeJson(JSONObject object) throws JSONException {
        object.put("level", level);

        JSONObject runner = new JSONObject();
        runner.put("type", type);
        runner.put("id", sdkId);
        runner.put("version", sdkVersion);
        runner.put("channel", channel);
        runner.put("version_name", sdkVersionName);
        runner.put("ui_version", uiVersion);
        object.put("runner", runner);

        JSONObject mainApp = new JSONObject();
        mainApp.put("pkg", packageName);
        mainApp.put("version", appVersion);
        mainApp.put("channel", appChannel);
        object.put("mainapp", mainApp);

        JSONObject device = new JSONObject();
        device.put("andver", androidVersion);
        device.put("oaid", oaid);
        device.put("brand", brand);
        device.put("model", model);
        device.put("net", network);
        device.put("iswifi", isWifi);
        object.put("device", device);

        object.put("eid", eventId);
        object.put("ecnt", eventCount);
        object.put("etime", eventTime);
        object.put("retry", 0);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        // Any JSONException is swallowed, so the text holds only the keys written before the
        // failure; if nothing was written the result is "{}".
        try {
            writeJson(object);
        }catch (Throwable e){}
        return object.toString();
    }
}
