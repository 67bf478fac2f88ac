/*
 * Wraps one MediaPlayerView child in a view group that passes playback, source, configuration,
 * sound, event and geometry calls to it, and takes its own size from it. When a preview picture is
 * set and the player isn't hidden, the picture is drawn stretched over the child. It is decoded
 * lazily on the first such draw and then reused. The ResetListener given to the player at
 * construction recycles that cached bitmap and schedules a redraw whenever the player resets. Most
 * methods use player without a null check, so release() belongs at the end of the view's use.
 */
package ui.scene;

import ui.core.CommandReceiver;
import ui.engine.EngineUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

public class MediaView extends ViewGroup implements CommandReceiver {

    public EngineUtil engine;
    public MediaPlayerView player;
    /**
     * Decoded from filePath on the first draw that needs it; null until then, after a failed
     * decode, or after a reset.
     */
    public Bitmap cachedBitmap;
    /**
     * Full path with engine.resourcePath already prepended, or null when the Video tag had no
     * preview.
     */
    public String filePath;

    public MediaView(EngineUtil engine) {
        super(engine.context);
        this.engine = engine;
        // ResetListener is an inner class, so the player's reset callback reaches this view's
        // cache and handler.
        player = new MediaPlayerView(engine, new ResetListener());
        addView(player);
    }

    public void play() {
        player.start();
    }

    public void release() {
        // The null check makes a second release a no-op.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setSource(String varName, int type, String original, String defaultValue, String match) {
        player.setSource(varName, type, original, defaultValue, match);
    }

    /**
     * The endTag argument is not used.
     */
    public boolean parse(XmlPullParser parser, String endTag) {
        // The Video tag's "preview" picture (inside the scene folder) is drawn over the player.
        String preview = parser.getAttributeValue(null, "preview");
        if (preview != null)
            setFilePath(preview);
        // The caller gets whatever the player's own XML parse returns.
        return player.parseXml(parser);
    }

    public void configure(boolean startVisibility, boolean refresh) {
        player.configure(startVisibility, refresh);
    }

    public void reset() {
        player.reset();
    }

    public void setFilePath(String filePath) {
        // Stored relative to engine.resourcePath. A preview already decoded stays in use until onReset
        // clears it.
        this.filePath = engine.resourcePath + filePath;
    }

    @Override
    public void setVisibilityState(String state) {
    }

    @Override
    public void onEvent(String path) {
        player.changePath(path);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, so the preview ends up on top of the player.
        super.dispatchDraw(canvas);

        if (!player.hidden && filePath != null) {
            if (cachedBitmap == null) {
                // decodeFile returns null when the file can't be decoded, so the decode is tried
                // again on the next draw.
                cachedBitmap = BitmapFactory.decodeFile(filePath);
            }

            if (cachedBitmap != null) {
                // A null source rect takes the whole bitmap, scaled to this view's measured size.
                canvas.drawBitmap(cachedBitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), null);
            }
        }
    }

    @Override
    public void onCommand(String command) {
    }

    public MediaPlayer getMediaPlayer() {
        return player.getMediaPlayer();
    }

    public int getCurPlayCount() {
        return player.getCurPlayCount();
    }

    public float getCurProgress() {
        return player.getCurProgress();
    }

    public float getHeightValue() {
        return player.getHeightValue();
    }

    @Override
    public String getName() {
        return player.getName();
    }

    public float getWidthValue() {
        return player.getWidthValue();
    }

    public float getXValue() {
        return player.getXValue();
    }

    public float getYValue() {
        return player.getYValue();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child always fills this group exactly.
        player.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        player.measure(widthMeasureSpec, heightMeasureSpec);
        // The child alone decides this group's size.
        setMeasuredDimension(player.getMeasuredWidth(), player.getMeasuredHeight());
    }

    public void setSound(float volume) {
        player.setSound(volume);
    }

    public void setVideoMute(boolean value) {
        player.setVideoMute(value);
    }

    /**
     * 重置时释放缓存的预览图并重绘
     */
    public class ResetListener implements MediaPlayerView.ResetCallback {

        @Override
        public void onReset() {
            // Skips a bitmap that is already recycled, so a repeated reset doesn't recycle twice.
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
            // 主线程中刷新
            Handler handler = getHandler();
            // getHandler() is null while the view is detached, and then no redraw is scheduled.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                }, 0);
            }
        }
    }


}
