/*
 * Plays one video file with a lazily built MediaPlayer that start creates and reset or release
 * drop. parseXml builds DynamicValues for x, y, w and h with this view as listener. setProperty
 * moves the parent view, and onMeasure sizes this view from the current width and height values.
 * changePath, setSource and configure with refresh all reset, so the next start opens the new
 * file. The surface callbacks attach the player's display whenever both the player and the surface
 * exist.
 */
package ui.scene;

import ui.engine.EngineUtil;
import ui.value.DynamicValue;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

/**
 * The video player inside a MediaView: the scene's Video tag (name, x, y, w, h, src, loop,
 * volume, autoPlay). It plays its file (inside the scene folder) with a MediaPlayer on its surface
 * and counts the times it played to the end.
 */
public class MediaPlayerView extends SurfaceView implements SurfaceHolder.Callback, DynamicValue.PropertyListener {

    /** Told when the player goes back to its start, so the preview is drawn again. */
    public interface ResetCallback {
        void onReset();
    }

    public EngineUtil engine;
    public ResetCallback resetCallback;
    public MediaPlayer mMediaPlayer;
    public String name;
    public String path;
    /**
     * These are null until parseXml runs, and the getters then return 0.
     */
    public DynamicValue xValue, yValue, widthValue, heightValue;
    /** The position of the group holding the video, added to x and y. */
    public float groupX, groupY;
    public boolean loop;
    public boolean muted;
    /**
     * Muting leaves this value alone, so unmuting brings the old level back.
     */
    public float volume = 1f;
    public int playCount;
    public boolean hidden;
    /**
     * True between surfaceCreated and surfaceDestroyed; start attaches the display only while it
     * is true.
     */
    public boolean surfaceReady;

    public MediaPlayerView(EngineUtil engine, ResetCallback resetCallback) {
        super(engine.context);
        this.engine = engine;
        this.resetCallback = resetCallback;
        // The callbacks registered here are what keep surfaceReady up to date.
        getHolder().addCallback(this);
    }

    public boolean parseXml(XmlPullParser parser) {
        name = parser.getAttributeValue(null, "name");
        xValue = new DynamicValue(engine, "x", parser.getAttributeValue(null, "x"), 0f, this, true);
        yValue = new DynamicValue(engine, "y", parser.getAttributeValue(null, "y"), 0f, this, true);
        widthValue = new DynamicValue(engine, "w", parser.getAttributeValue(null, "w"), 0f, this, true);
        heightValue = new DynamicValue(engine, "h", parser.getAttributeValue(null, "h"), 0f, this, true);
        // Only the exact text "true" turns looping on; a missing attribute means no loop.
        loop = "true".equals(parser.getAttributeValue(null, "loop"));
        String volumeText = parser.getAttributeValue(null, "volume");
        // Bad volume text makes parseFloat throw, and nothing here catches it.
        if (volumeText != null)
            volume = Float.parseFloat(volumeText);
        String src = parser.getAttributeValue(null, "src");
        // With no src, path stays null and start does nothing.
        if (src != null)
            path = engine.resourcePath + src;
        // If the surface does not exist yet, surfaceCreated attaches the display later.
        if ("true".equals(parser.getAttributeValue(null, "autoPlay")))
            start();
        return true;
    }

    /** Position and size: the MediaView holding this player is placed and sized by them. */
    @Override
    public void setProperty(String property, float value) {
        // Values that arrive before this view has a parent view move nothing.
        View holder = getParent() instanceof View ? (View) getParent() : null;
        if (holder == null)
            return;
        // x is 20 and groupX is 100: the holder's translationX becomes 120; w and h changes only
        // request a new layout.
        if ("x".equals(property))
            holder.setTranslationX(value + groupX);
        else if ("y".equals(property))
            holder.setTranslationY(value + groupY);
        else
            holder.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are truncated to whole pixels.
        setMeasuredDimension((int) getWidthValue(), (int) getHeightValue());
    }

    /** The path of the file to play is the variable's: original when it equals match, else the default. */
    public void setSource(String varName, int type, String original, String defaultValue, String match) {
        String value = engine.variables.get(varName);
        // Chooses original only when match equals the variable's current value; "night" matching
        // "night" picks original, anything else picks the default.
        String chosen = match != null && match.equals(value) ? original : defaultValue;
        // When the chosen name is null, the current path stays.
        if (chosen != null)
            changePath(engine.resourcePath + chosen);
    }

    public void changePath(String path) {
        this.path = path;
        reset();
    }

    public void configure(boolean startVisibility, boolean refresh) {
        // INVISIBLE, unlike GONE, keeps the view's place in the layout.
        hidden = !startVisibility;
        setVisibility(startVisibility ? VISIBLE : INVISIBLE);
        if (refresh)
            reset();
    }

    public void start() {
        if (path == null)
            return;
        try {
            // An existing player is only started again, so it goes on from where it paused.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(path);
                if (surfaceReady)
                    mMediaPlayer.setDisplay(getHolder());
                mMediaPlayer.setLooping(loop);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playCount++;
                    }
                });
                // prepare is synchronous, so the calling thread waits until the file is ready.
                mMediaPlayer.prepare();
                // The new player takes on the current volume and mute state.
                applyVolume();
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops and drops the player; the next start plays from the beginning. */
    public void reset() {
        // The player is gone before the callback runs, so the preview is drawn with no player.
        release();
        if (resetCallback != null)
            resetCallback.onReset();
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Clearing the field makes the next start build a fresh player.
            mMediaPlayer = null;
        }
    }

    public void setSound(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public void setVideoMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    public final void applyVolume() {
        if (mMediaPlayer != null) {
            // At volume 0.5 while muted, the player gets 0; after unmuting it gets 0.5 again.
            float v = muted ? 0f : volume;
            mMediaPlayer.setVolume(v, v);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public int getCurPlayCount() {
        return playCount;
    }

    /** How far the video has played, from 0 to 1. */
    public float getCurProgress() {
        // An unknown or zero duration gives 0 instead of dividing by it.
        if (mMediaPlayer == null || mMediaPlayer.getDuration() <= 0)
            return 0f;
        // Position 1500 ms of a 6000 ms video gives 0.25.
        return mMediaPlayer.getCurrentPosition() / (float) mMediaPlayer.getDuration();
    }

    public String getName() {
        return name;
    }

    public float getXValue() {
        return xValue != null ? xValue.getValue() : 0;
    }

    public float getYValue() {
        return yValue != null ? yValue.getValue() : 0;
    }

    public float getWidthValue() {
        return widthValue != null ? widthValue.getValue() : 0;
    }

    public float getHeightValue() {
        return heightValue != null ? heightValue.getValue() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Covers a player that was started before the surface existed.
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Detaching the display keeps the player off a surface that no longer exists.
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }
}
