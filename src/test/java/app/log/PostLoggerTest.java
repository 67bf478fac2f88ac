/*
 * Checks that PostLogger.enqueueLog sends each record as an HTTP POST to the URL held in the
 * ReportSender.URL_PROPERTY system property. The receiver is a JDK HttpServer on a free loopback
 * port. Its handler pushes the method, the X-Scene header and the body onto a blocking queue, so
 * the test thread waits for each send with a timeout. tearDown clears the property and stops the
 * server so no later test posts to it.
 */
package app.log;

import static org.junit.Assert.*;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.report.ReportSender;

@RunWith(RobolectricTestRunner.class)
public class PostLoggerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @After public void tearDown() {
        System.clearProperty(ReportSender.URL_PROPERTY);
        if (server != null) server.stop(0);
    }

    @Test public void enqueueLogPostsTheRecordToTheReportUrl() throws Exception {
        BlockingQueue<String[]> got = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            got.add(new String[]{ex.getRequestMethod(), ex.getRequestHeaders().getFirst("X-Scene"), body});
            // A length of -1 sends no response body; closing the exchange completes the reply.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty(ReportSender.URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/log");

        File res = tmp.newFolder("res");
        // The folder name r42 under res_id_info is expected back as res_id; the second call points
        // at a missing folder and expects no_res_id instead.
        assertTrue(new File(res, "res_id_info/r42").mkdirs());
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> extras = new HashMap<>();
        extras.put("X-Scene", "lock");
        PostLogger logger = PostLogger.getInstance();
        // The first call passes X-Scene in extras and the receiver expects that header to read
        // lock; the second call passes null extras.
        logger.enqueueLog(context, "msg", res.getPath(), null, "ad1", "u1", 2, 1234L,
                "lock", "show", "e", extras);
        logger.enqueueLog(context, "msg", new File(tmp.getRoot(), "none").getPath(), null, "ad1",
                "u1", 2, 1234L, "lock", "show", "e", null);

        // Each poll waits up to 10 s, and the records are checked in the order they reach the
        // server.
        String[] first = got.poll(10, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals("POST", first[0]);
        assertEquals("lock", first[1]);
        JSONObject record = record(first[2]);
        assertEquals("r42", record.getString("res_id"));
        assertEquals("ad1", record.getString("ad_id"));
        assertEquals(1234L, record.getLong("action_time"));
        String[] second = got.poll(10, TimeUnit.SECONDS);
        assertNotNull(second);
        assertEquals("no_res_id", record(second[2]).getString("res_id"));
    }

    private static JSONObject record(String body) throws Exception {
        // The body's json field is itself a JSON string: inside it, mainapp.pkg must equal the
        // app's package, and ecnt is another JSON string holding the record, so the record is
        // parsed three levels deep.
        JSONObject info = new JSONObject(new JSONObject(body).getString("json"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                info.getJSONObject("mainapp").getString("pkg"));
        return new JSONObject(info.getString("ecnt"));
    }
}
