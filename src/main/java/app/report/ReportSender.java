package app.report;

import com.gquan.cnslm.vivo.R;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts report bodies over HTTP. The URL is the system property {@code app.report.url} when set,
 * else the string resource {@code report_url}. Sends block, so callers send off the main thread.
 */
public class ReportSender {

    public static final String URL_PROPERTY = "app.report.url";

    private static ReportSender instance;

    public static synchronized ReportSender getInstance() {
        if (instance == null) {
            instance = new ReportSender();
        }
        return instance;
    }

    private Context context;

    /** Keeps the context the resource URL is read from. */
    public void init(Context context) {
        this.context = context;
    }

    public String getUrl() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null && context != null) {
            url = context.getString(R.string.report_url);
        }
        return url;
    }

    /**
     * Posts body as JSON; each entry of extras goes along as a request header. Failures are logged.
     */
    public void send(Map extras, String body) {
        String url = getUrl();
        if (url == null) return;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (extras != null) {
                for (Object o : extras.entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    if (e.getKey() != null && e.getValue() != null) {
                        conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                }
            }
            byte[] data = body.getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) in.close();
            if (code >= 400) Log.w("ReportSender", "send got HTTP " + code);
        } catch (Exception e) {
            Log.w("ReportSender", "send failed: " + e);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
