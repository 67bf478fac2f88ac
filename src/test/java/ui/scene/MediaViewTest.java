/*
 * One Robolectric test in native graphics mode covers a Video element end to end. The element is
 * loaded from a scene, moved by a variable and played through ShadowMediaPlayer. Named external
 * triggers, each wrapping one VideoCommand, then load another clip, pause, change volume and reset
 * it. A local HttpServer records the report that the load command posts to the URL in
 * ReportSender's system property. previewPixel draws the view into a bitmap to tell whether the
 * preview picture is on top.
 */
package ui.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.report.ReportSender;
import ui.engine.EngineUtil;

// Drawing with real pixels: Robolectric's graphics mode defaults to LEGACY.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {
    /**
     * Holds the fake clips and the preview PNG.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    /**
     * Clears the report URL property so later tests do not post to this server, then stops the
     * server with no delay.
     */
    @After public void tearDown() {
        System.clearProperty(ReportSender.URL_PROPERTY);
        if (server != null) server.stop(0);
    }

    /**
     * Builds a Trigger with the given action whose single VideoCommand targets the element named
     * v.
     */
    private static String trigger(String action, String attributes) {
        return "<Trigger action=\"" + action + "\"><VideoCommand name=\"v\" " + attributes + "/></Trigger>";
    }

    /** The view drawn into a bitmap: the preview picture covers the player. */
    private static int previewPixel(MediaView video) {
        // Measures with zero specs, which are UNSPECIFIED, and lays the view out at its measured
        // size so that draw has bounds. The pixel at (20,15) is the centre of the 40 by 30 bitmap.
        video.measure(0, 0);
        video.layout(0, 0, video.getMeasuredWidth(), video.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 15);
    }

    @Test public void videoPlaysAndVideoCommandsLoadReportPauseSetVolumeAndReset() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty(ReportSender.URL_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/log");

        File dir = tmp.getRoot();
        for (String clip : new String[]{"a.mp4", "b.mp4"}) {
            // The clip files hold only 16 zero bytes. Playback comes from the shadow's media info:
            // a duration of 1000 ms and a preparation delay of 0.
            Files.write(new File(dir, clip).toPath(), new byte[16]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, clip).getPath()),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        File preview = new File(dir, "preview.png");
        SceneFiles.png(preview, Color.RED, 4, 4);
        // The Group's x of 10 plus the video's #vx+5 gives 15 while vx is unset, and 35 once vx is
        // 20. Both are multiplied by the engine's scale.
        EngineUtil engine = SceneFiles.load(dir, "<Scene>"
                + "<Group x=\"10\"><Video name=\"v\" x=\"#vx+5\" w=\"40\" h=\"30\" src=\"a.mp4\" preview=\"preview.png\" autoPlay=\"true\"/></Group>"
                + "<ExternalCommands>"
                + trigger("load", "src=\"b.mp4\" report=\"video_load\" scene=\"lock\" scenetype=\"2\"")
                + trigger("pause", "play=\"0\" reset=\"0\"") + trigger("mute", "sound=\"0\"")
                + trigger("half", "sound=\"0.5\"") + trigger("reset", "play=\"0\"")
                + "</ExternalCommands></Scene>");

        MediaView video = (MediaView) engine.namedElements.get("v");
        assertSame(engine.container, video.getParent());
        assertEquals(15 * engine.scale, video.getTranslationX(), 0.01f);
        engine.setVariable("vx", "20");
        assertEquals(35 * engine.scale, video.getTranslationX(), 0.01f);
        MediaPlayer player = video.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(new File(dir, "a.mp4").getPath()), shadowOf(player).getDataSource());
        assertEquals(Color.RED, previewPixel(video));

        // load swaps in a new player for b.mp4, so the player is fetched again before the state
        // checks.
        engine.fire("load");
        player = video.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(new File(dir, "b.mp4").getPath()), shadowOf(player).getDataSource());
        // Waits up to ten seconds for a posted body.
        String body = bodies.poll(10, TimeUnit.SECONDS);
        assertNotNull(body);
        // The report is nested: the body's "json" field is a JSON string, and its "ecnt" field is
        // another JSON string holding the record. The scenetype of 2 comes back as res_type.
        JSONObject info = new JSONObject(new JSONObject(body).getString("json"));
        JSONObject record = new JSONObject(info.getString("ecnt"));
        assertEquals("video_load", record.getString("action_message"));
        assertEquals("video", record.getString("action"));
        assertEquals("lock", record.getString("scene"));
        assertEquals(2, record.getInt("res_type"));

        // With reset="0", pause keeps the same player object and puts it in the PAUSED state.
        engine.fire("pause");
        assertSame(player, video.getMediaPlayer());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        engine.fire("mute");
        // sound sets the player volume: 0 for mute, then 0.5.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        engine.fire("half");
        assertEquals(0.5f, shadowOf(player).getRightVolume(), 0f);

        // The decoded preview stays in use until the player is reset.
        assertEquals(Color.RED, previewPixel(video));
        // Overwriting the preview file has no effect while the player exists. Only after reset
        // drops the player is the preview read again, now blue.
        SceneFiles.png(preview, Color.BLUE, 4, 4);
        assertEquals(Color.RED, previewPixel(video));
        engine.fire("reset");
        assertNull(video.getMediaPlayer());
        assertEquals(Color.BLUE, previewPixel(video));

        // play creates a new player, and engine.release must take it to the END state.
        video.play();
        player = video.getMediaPlayer();
        engine.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
