package ui.engine;

import app.bitmap.BitmapCallback;
import app.bitmap.BitmapEntry;
import app.bitmap.BitmapManager;
import app.log.PostLogger;
import app.scene.command.TriggerList;

import ui.animation.Animation;
import ui.core.CommandReceiver;
import ui.core.Converter;
import ui.core.DragListener;
import ui.scene.ElementGroup;
import ui.scene.Glyphs;
import ui.scene.LayerRoot;
import ui.scene.MediaView;
import ui.scene.PaintBrush;
import ui.value.DynamicValue;
import ui.value.TextBinding;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Xml;
import android.view.View;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The scene engine: built on a folder that holds a scene XML file and its images. load() reads the
 * file (its root element like a Group) and puts every element on the root view, {@link #container};
 * the caller shows that view and sets variables, and the scene follows them.
 */
public class EngineUtil {

    /** Read by elements when they are built (TouchTrailView). */
    public static int globalState;

    /** Time between two animation frames, in ms. */
    public static final long FRAME_MS = 16;

    public Context context;
    /** Scaled values (positions, sizes) are multiplied by it; the display's density. */
    public float scale;
    public Thread uiThread;
    public Handler handler;
    /** The scene folder, ending in '/'; image, sound and video names are relative to it. */
    public String resourcePath;

    public HashMap<String, String> variables = new HashMap<>();
    /** DynamicValues and TextBindings by the variable names they follow. */
    public HashMap<String, ArrayList<Object>> watchers = new HashMap<>();
    public HashMap<String, CommandReceiver> namedElements = new HashMap<>();
    public ArrayList<DragListener> dragListeners = new ArrayList<>();
    public ArrayList<PaintBrush> brushes = new ArrayList<>();
    public ArrayList<Animation> animations = new ArrayList<>();

    public LayerRoot container;
    public EngineController controller;
    public CommandSink commandSink;
    public BitmapManager bitmapManager = new BitmapManager();

    /** The scene file's root element, and its ExternalCommands triggers. */
    public ElementGroup root;
    public TriggerList externalCommands = new TriggerList(this);

    public boolean moveRequested;
    public boolean ticking;

    public EngineUtil(Context context, String resourcePath, CommandSink commandSink) {
        this.context = context;
        this.resourcePath = resourcePath.endsWith("/") ? resourcePath : resourcePath + "/";
        this.commandSink = commandSink;
        scale = context.getResources().getDisplayMetrics().density;
        uiThread = Looper.getMainLooper().getThread();
        handler = new Handler(Looper.getMainLooper());
        controller = new EngineController(context);
        container = new LayerRoot(this);
    }

    /** Reads the scene file (a name inside resourcePath) and adds its elements to the container. */
    public boolean load(String sceneFile) {
        try (InputStream in = new FileInputStream(resourcePath + sceneFile)) {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            while (parser.next() != XmlPullParser.START_TAG) {
            }
            root = new ElementGroup(this);
            root.parsers.put("ExternalCommands", new Converter<XmlPullParser, Void>() {
                @Override
                public Void convert(XmlPullParser xml) {
                    externalCommands.parseTriggers(xml, "ExternalCommands");
                    return null;
                }
            });
            boolean loaded = root.parseAttributes(parser, parser.getName());
            if (root.getName() != null)
                namedElements.put(root.getName(), root);
            container.addElement(root);
            return loaded;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Fires the ExternalCommands triggers whose action is this name. */
    public void fire(String action) {
        externalCommands.fire(action);
    }

    /** Sets a variable; the values and texts that name it follow (on the ui thread). */
    public void setVariable(final String name, final String value) {
        if (Thread.currentThread() != uiThread) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setVariable(name, value);
                }
            });
            return;
        }
        String old = variables.put(name, value);
        if (value == null ? old == null : value.equals(old))
            return;
        ArrayList<Object> list = watchers.get(name);
        if (list == null)
            return;
        for (Object watcher : new ArrayList<>(list)) {
            if (watcher instanceof DynamicValue)
                ((DynamicValue) watcher).update(name, value);
            else
                ((TextBinding) watcher).update(name, value);
        }
    }

    /** A DynamicValue or TextBinding asks to hear of changes to this variable. */
    public void watchVariable(String name, Object watcher) {
        ArrayList<Object> list = watchers.get(name);
        if (list == null)
            watchers.put(name, list = new ArrayList<>());
        list.add(watcher);
    }

    /** Animations advance with time on the ui thread once registered. */
    public void registerAnimation(Animation animation) {
        animations.add(animation);
        if (!ticking) {
            ticking = true;
            handler.post(ticker);
        }
    }

    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            for (Animation animation : new ArrayList<>(animations))
                animation.tick(now);
            if (ticking)
                handler.postDelayed(this, FRAME_MS);
        }
    };

    /**
     * Takes the scene down: stops the animation clock and frees the image cache (and its worker
     * thread), the videos' players, the scratch brushes and the sounds. The engine is not used
     * after it.
     */
    public void release() {
        ticking = false;
        handler.removeCallbacks(ticker);
        bitmapManager.destroy();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof MediaView)
                ((MediaView) container.getChildAt(i)).release();
        }
        for (PaintBrush brush : brushes)
            brush.release();
        for (MediaPlayer sound : controller.sounds.values())
            sound.release();
        controller.sounds.clear();
    }

    /**
     * The image at this path inside resourcePath, at the engine's scale, through BitmapManager
     * (mode as BitmapManager.getBitmap takes it). The owner is redrawn when the bitmap arrives.
     */
    public Glyphs.Glyph loadGlyph(String path, final View owner, int mode) {
        String fullPath = resourcePath + path;
        bitmapManager.getBitmap(fullPath, scale, mode);
        BitmapEntry entry = bitmapManager.getEntry(fullPath, scale, true);
        entry.addCallback(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(BitmapEntry loaded) {
                owner.invalidate();
            }
        });
        return new Glyphs.Glyph(bitmapManager, entry, mode);
    }

    public void vibrate(long ms) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(ms);
    }

    // ---- video: VideoCommand acts on the MediaView of that name ----

    public MediaView findVideo(String name) {
        CommandReceiver element = namedElements.get(name);
        return element instanceof MediaView ? (MediaView) element : null;
    }

    /**
     * Points the named video at a file; a report given with it goes to PostLogger, with
     * resourcePath as its resource folder.
     */
    public void loadVideo(String name, String path, String scene, int sceneType, String extend, String report) {
        MediaView video = findVideo(name);
        if (video != null)
            video.onEvent(path);
        if (report != null) {
            PostLogger.getInstance().enqueueLog(context, report, resourcePath, null, null, null,
                    sceneType, System.currentTimeMillis(), scene, "video", extend, new HashMap<String, String>());
        }
    }

    public void playVideo(String name, boolean play, boolean reset) {
        MediaView video = findVideo(name);
        if (video == null)
            return;
        if (reset)
            video.reset();
        if (play)
            video.play();
        else if (video.getMediaPlayer() != null && video.getMediaPlayer().isPlaying())
            video.getMediaPlayer().pause();
    }

    /** The volume to play the named video at (0 to 1). */
    public void setVideoVolume(String name, float volume) {
        MediaView video = findVideo(name);
        if (video != null)
            video.setSound(volume);
    }

    /** Mutes the named video at volume 0 and unmutes it otherwise. */
    public void applyVideoVolume(String name, float volume) {
        MediaView video = findVideo(name);
        if (video != null)
            video.setVideoMute(volume == 0f);
    }
}
