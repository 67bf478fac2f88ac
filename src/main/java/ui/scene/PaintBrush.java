/*
 * Implements a scratch-off layer over an ImageElement. The layer is a bitmap of the host glyph's
 * size, filled either with a color or with the host's image. Drags over the host draw zero-alpha
 * round strokes whose effect on the layer comes from the configured xfermode. After each move, a
 * check is debounced onto a worker HandlerThread; it counts pixels whose ARGB value is exactly 0,
 * publishes the share as "<name>.wipe", and marks the brush done once the share reaches
 * clear_percent. The expected order is constructor, parseAttributes, setHost, initLayer, then
 * drags, with release stopping the worker and recycling the bitmap.
 */
package ui.scene;

import ui.core.DragListener;
import ui.engine.EngineUtil;
import ui.value.DynamicValue;
import render.XfermodeUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;

/**
 * 橡皮擦画笔工具
 */
public class PaintBrush implements DynamicValue.PropertyListener, DragListener {

    public ImageElement host; // 宿主图层对象

    /**
     * Volatile because the worker thread sets it while touch handling and isHidden read it on the
     * UI side.
     */
    public volatile boolean clearDone = false; // 是否擦除完成

    // 画笔基本属性
    public String name;

    public int color; // 图层填充颜色

    // 图层部分
    public Bitmap bitmap; // 纹理图片
    public Canvas canvas; // 画布
    public Paint paint; // 画笔

    // 动态属性
    public DynamicValue weightAttr; // 画笔大小

    public DynamicValue clearPercentAttr; // 擦除百分比

    public EngineUtil engine;

    public String xfermode;

    /**
     * True once the host image has been copied onto the layer; after that it is never copied
     * again.
     */
    public boolean drawn;

    /**
     * Lets the recycle step of release run only once.
     */
    public boolean recycled;

    // 画笔擦除判定线程
    public HandlerThread workerThread;

    public Handler workerHandler;

    // 上一个触点(图层坐标)
    public float lastX, lastY;

    /**
     * Runs on the worker thread; it reads the layer bitmap while the UI thread may still be
     * drawing strokes on it.
     */
    public Runnable clearCheckTask = new Runnable() {
        @Override
        public void run() {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            if (host == null) {
                return;
            }

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int pixelCount = w * h;

            float totalPixel = pixelCount;

            int[] pixels = new int[pixelCount];

            // Copies the whole layer. Example: a 200x100 layer gives 20000 entries.
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            float clearPixel = 0;

            for (int i = 0; i < w; i++) {
                for (int j = 0; j < h; j++) {
                    int pixel = pixels[j * w + i];
                    // Only fully transparent black counts as cleared; a pixel that is partly
                    // erased or transparent but colored does not.
                    if (pixel == 0) {
                        clearPixel += 1;
                    }
                }
            }

            if (clearPixel > 0 && totalPixel > 0) {
                // Float math then truncation. Example: 12999 cleared of 20000 gives 64.995, which
                // becomes 64; this is below a threshold of 65 but meets the default of 60.
                int percent = (int) (clearPixel * 100 / totalPixel);
                recordWipe(percent);
                if (percent >= clearPercentAttr.getValue()) {
                    clearDone = true;
                    // postInvalidate because this runs off the UI thread.
                    host.postInvalidate();
                    //更新为100%
                    recordWipe(100);
                }
            }
        }
    };

    public PaintBrush(EngineUtil engine) {
        this.engine = engine;
        // Every brush starts its own thread here, which only release() stops.
        this.engine.brushes.add(this);
        workerThread = new HandlerThread("brush_paint");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void setProperty(String name, float value) {
        if (name == null) {
            return;
        }
        if (name.equals("weight")) {
            if (weightAttr != null) {
                paint.setStrokeWidth(value);
            }
        }
    }

    // 判定擦除百分比值
    public void scheduleCheck() {
        // Debounce: each call drops any pending check, so a check runs only once moves have paused
        // for 50 ms.
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.postDelayed(clearCheckTask, 50);
    }

    public final void recordWipe(int percent) {
        if (!TextUtils.isEmpty(name)) {
            // The value is stored as a string. Example: name "card" at 64% sets "card.wipe" to
            // "64". Nothing is recorded without a name.
            engine.setVariable(name + ".wipe", percent + "");
        }
    }

    public void setHost(ImageElement host) {
        this.host = host;
    }

    public boolean parseAttributes(XmlPullParser parser) {
        try {
            name = parser.getAttributeValue(null, "name");
            //画笔宽度
            String weightStr = parser.getAttributeValue(null, "weight");
            weightAttr = new DynamicValue(engine, "weight", weightStr, 0f, this, true);
            String clearPercentStr = parser.getAttributeValue(null, "clear_percent");
            clearPercentAttr = new DynamicValue(engine, "clear_percent", clearPercentStr, 60f, this, false);
            String colorStr = parser.getAttributeValue(null, "color");
            String xfermodeStr = parser.getAttributeValue(null, "xfermode");
            if (!TextUtils.isEmpty(colorStr)) {
                try {
                    color = Color.parseColor(colorStr);
                } catch (IllegalArgumentException e) {
                    // An unparsable color leaves the image as the layer; the rest still applies.
                    e.printStackTrace();
                }
            }

            // Keeps the threshold usable: 150 becomes 100, and 0 (including an unset attribute,
            // whose default is 60) becomes 60.
            if (clearPercentAttr.getValue() > 100) {
                clearPercentAttr.setValue(100);
            } else if (clearPercentAttr.getValue() == 0) {
                clearPercentAttr.setValue(60);
            }

            if (!TextUtils.isEmpty(xfermodeStr)) {
                xfermode = xfermodeStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when reading the attributes threw partway through.
        return true;
    }

    public boolean isClearDone() {
        return clearDone;
    }

    public Bitmap getLayerBitmap() {
        // Copies the host image only if initLayer didn't already copy it, for example because the
        // glyph had no bitmap yet at that point.
        if (!drawn) {
            Bitmap overlay = host.glyph.getBitmap();
            if (overlay != null) {
                canvas.drawBitmap(overlay, 0, 0, null);
                drawn = true;
            }
        }

        return bitmap;
    }

    public Paint getPaint() {
        return paint;
    }

    public Canvas getCanvas() {
        return canvas;
    }


    /**
     * 初始化新图层
     */
    public void initLayer() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // A zero-alpha stroke paints nothing on its own; the xfermode set below decides how it
        // changes the layer.
        paint.setAlpha(0);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(weightAttr.getValue());
        paint.setXfermode(XfermodeUtil.getXfermode(xfermode));

        Glyphs.Glyph glyph = host.glyph;
        if (glyph != null) {
            // Without a glyph, bitmap and canvas stay null, so hitTest returns false and moves are
            // ignored.
            bitmap = Bitmap.createBitmap(glyph.getWidth(),
                    host.glyph.getHeight(),
                    Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bitmap);

            // A color of 0 means either no color was set or the color failed to parse, and both
            // cases fall back to the image.
            if (color != 0) {
                canvas.drawColor(color);
            } else {
                //如果没有设置颜色,则默认将图片绘制出来
                Bitmap overlay = host.glyph.getBitmap();
                if (overlay != null) {
                    canvas.drawBitmap(overlay, 0, 0, null);
                    drawn = true;
                }
            }
        }
        host.invalidate();
        // 拖动擦除: the root view hands the drags over the host to this brush.
        engine.dragListeners.add(this);
    }

    /** A root-view point in layer pixels (the layer is stretched over the host's size). */
    public final float toLayerX(float x) {
        // Example: host at translationX 100 and 200 wide, layer 400 pixels wide; x = 150 maps to
        // (150 - 100) * 400 / 200 = 100.
        return (x - host.getTranslationX()) * bitmap.getWidth() / host.getWidthValue();
    }

    public final float toLayerY(float y) {
        return (y - host.getTranslationY()) * bitmap.getHeight() / host.getHeightValue();
    }

    @Override
    public boolean hitTest(float x, float y) {
        // Half-open bounds: the right and bottom edges are outside the host.
        return canvas != null && x >= host.getTranslationX() && x < host.getTranslationX() + host.getWidthValue()
                && y >= host.getTranslationY() && y < host.getTranslationY() + host.getHeightValue();
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Start point for the first line drawn by onTouchMove.
        lastX = toLayerX(x);
        lastY = toLayerY(y);
    }

    /** Erases along the drag with the paint (weight and xfermode), then checks the cleared share. */
    @Override
    public void onTouchMove(float x, float y) {
        if (canvas == null || clearDone) {
            return;
        }
        // The image goes on the layer before the first stroke, so it never covers one.
        getLayerBitmap();
        float layerX = toLayerX(x), layerY = toLayerY(y);
        // Joining the previous point to the current one, with round caps and joins, keeps the
        // stroke continuous even when fast drags report points far apart.
        canvas.drawLine(lastX, lastY, layerX, layerY, paint);
        lastX = layerX;
        lastY = layerY;
        host.invalidate();
        scheduleCheck();
    }

    @Override
    public void onTouchUp(float x, float y) {
    }

    @Override
    public void onTouchCancel(float x, float y) {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleClick() {
    }

    @Override
    public boolean isHidden() {
        // True once the layer is cleared or the host is not visible.
        return clearDone || host.getVisibility() != View.VISIBLE;
    }

    public void release() {
        // Quitting the looper discards any check still waiting in the queue.
        workerThread.quit();
        try {
            // A check already running on the worker ends before the bitmap is recycled below.
            workerThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // On a repeated call, the thread is still joined but the recycle step is skipped.
        if (recycled) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Once the canvas is null, hitTest returns false and onTouchMove returns at once.
        canvas = null;
        recycled = true;
    }
}
