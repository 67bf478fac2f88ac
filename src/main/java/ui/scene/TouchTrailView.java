/*
 * Draws a burst of particle images that follows finger drags across the engine container. A
 * TouchListener registered on the container records each touch-down point. When a move passes 40
 * px from that point, the listener first attaches this view, provided no TouchTrailView is already
 * a child. Later moves emit particles, optionally only inside Range rectangles read from PathData.
 * emit adds particles and starts an AnimThread when none is running. The thread passes the list to
 * Motion every 50 ms and redraws; once the list is empty it stops and detaches the view. The
 * particle list is the shared state, and every access to it synchronizes on the list.
 */
package ui.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import ui.core.DragListener;
import ui.engine.EngineUtil;
import ui.value.DynamicValue;

/**
 * 鼠标轨迹特效
 */
public class TouchTrailView extends View implements DragListener, DynamicValue.PropertyListener {
    public int state;
    public Glyphs.Glyph frameSource;
    public float touchX, touchY;
    public EngineUtil engine;

    /**
     * AnimThread, emit, spawnParticles and onDraw all lock on this list, so particles are added,
     * updated and drawn one at a time.
     */
    public List<Particle> particles;     //鼠标爆炸群

    public Motion motion;
    public List<Rect> ranges;

    /**
     * animating is true while an AnimThread loop runs and is set only under the list lock;
     * dragging is true while handleMove has this view attached to the container.
     */
    public boolean animating = false;
    public boolean dragging = false;


    public DynamicValue setPathAttr;
    public DynamicValue widthAttr;
    public DynamicValue heightAttr;

    public DynamicValue speedAttr;      //移动速度
    public DynamicValue countAttr;      //粒子个数
    public DynamicValue reduceSizeAttr; //每次消失大小
    public DynamicValue moveRadiusAttr; //移动半径

    public TouchTrailView(EngineUtil engine) {
        super(engine.context);
        this.engine = engine;
        state = EngineUtil.globalState;
        initView();
    }

    public final void initView() {
        particles = Collections.synchronizedList(new ArrayList<Particle>());
        ranges = new ArrayList<Rect>();
        motion = new Motion();
        // The listener is registered at construction, before the view is attached, because it is
        // the listener that attaches the view.
        engine.container.addTouchListener(new TouchListener());
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    public boolean loadFromXml(XmlPullParser xp, String endTag) {
        String w = xp.getAttributeValue(null, "w");
        String h = xp.getAttributeValue(null, "h");
        String count = xp.getAttributeValue(null, "count");
        String radius = xp.getAttributeValue(null, "move_radius");
        String speed = xp.getAttributeValue(null, "speek_sec");
        String reduceSize = xp.getAttributeValue(null, "reduce_size");
        String setPath = xp.getAttributeValue(null, "set_path");
        String src = xp.getAttributeValue(null, "src");

        //初始化赋值
        widthAttr = new DynamicValue(engine, "w", w, 60.0f, this, true);
        heightAttr = new DynamicValue(engine, "h", h, 60.0f, this, true);
        countAttr = new DynamicValue(engine, "count", count, 6f, this, false);
        speedAttr = new DynamicValue(engine, "speek_sec", speed, 2.5f, this, true);
        moveRadiusAttr = new DynamicValue(engine, "move_radius", radius, 16.0f, this, true);
        reduceSizeAttr = new DynamicValue(engine, "reduce_size", reduceSize, 3.0f, this, true);
        setPathAttr = new DynamicValue(engine, "set_path", setPath, 0.0f, this, false);
        if (!TextUtils.isEmpty(src)) {
            // A src beginning with "@" is resolved by looking up the rest of the name in
            // engine.variables.
            if (src.charAt(0) == '@') {
                src = engine.variables.get(src.substring(1));
            }
            frameSource = engine.loadGlyph(src, this, 3);
        }
        // Path ranges are read only when set_path is exactly 1; otherwise the method returns true
        // without reading up to endTag.
        if (setPathAttr.getValue() == 1.0f) {
            readPathData(xp, endTag);
        }
        return true;
    }

    @Override
    public void setProperty(String varName, float value) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clearing the list means particles left from before detaching are not drawn again if the
        // view is attached later.
        particles.clear();

    }

    @Override
    public boolean hitTest(float x, float y) {
        // Every point counts as a hit.
        return true;
    }

    @Override
    public void onTouchDown(float x, float y) {

    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onDoubleClick() {

    }

    @Override
    public void onTouchMove(float x, float y) {

    }

    @Override
    public void onTouchUp(float lastX, float lastY) {

    }

    @Override
    public void onTouchCancel(float lastTouchX, float lastTouchY) {

    }


    /**
     * 点是否落在路径区域内
     */
    public final boolean inRange(float x, float y) {
        // With no ranges, every point is outside, so set_path = 1 with no Range entries emits
        // nothing.
        if (ranges.size() > 0) {
            for (Rect area : ranges) {
                // Edges are inclusive on all four sides.
                if (x >= area.left && x <= area.right && y >= area.top && y <= area.bottom) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Under the list lock, a new AnimThread starts only when none is animating; otherwise the
     * running thread picks up the new particles.
     */
    public final void emit(float x, float y) {
        synchronized (particles) {
            spawnParticles(x, y);
            if (!animating) {
                animating = true;
                new AnimThread().start();
            }
        }
    }

    public final void spawnParticles(float originX, float originY) {
        synchronized (particles) {
            // countAttr is read and truncated on each pass, so a count of 6.7 gives 6 particles.
            for (int i = 0; i < (int) countAttr.getValue(); ++i) {
                Particle p = new Particle();
                p.x = originX;
                p.y = originY;
                p.width = widthAttr.getValue();
                p.height = heightAttr.getValue();
                // The touch point is the top-left corner; for example, (100,200) with a 60x60 size
                // gives the rect (100,200,160,260).
                p.rect = new Rect((int) originX, (int) originY, (int) (originX + p.width), (int) (originY + p.height));
                p.paint = motion.createPaint();
                particles.add(p);
            }

        }
    }

    public class AnimThread extends Thread {
        @Override
        public void run() {
            super.run();
            // animating is read outside the lock, but it is cleared only inside it, right before
            // the loop breaks.
            while (animating) {
                synchronized (particles) {
                    // Each pass hands the whole list to motion.update under the lock, and an empty
                    // list after the update ends the thread.
                    motion.update(particles, TouchTrailView.this);
                    if (particles.size() == 0) {
                        animating = false;
                        if (dragging) {
                            // The view is detached only if handleMove attached it, which is
                            // tracked by dragging.
                            engine.container.detachView(TouchTrailView.this);
                            dragging = false;
                        }
                        // Ends at once, under the lock, so a later emit starts the next thread.
                        postInvalidate();
                        break;
                    }
                }
                postInvalidate();
                try {
                    // A 50 ms sleep gives about 20 updates per second; an interrupt only shortens
                    // one wait.
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    public class TouchListener implements OnTouchListener {
        public final void handleMove(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            float deltaX = x - touchX;
            float deltaY = y - touchY;
            // The delta is measured from the ACTION_DOWN point, not from the previous move; for
            // example, a touch down at (100,100) and a move to (130,145) passes because deltaY is
            // 45.
            if (Math.abs(deltaX) > 40 || Math.abs(deltaY) > 40) {
                if (!dragging) {
                    // Any TouchTrailView child counts, this one included, so a second trail view
                    // never attaches while one is attached.
                    int count = engine.container.getChildCount();
                    boolean trailAttached = false;
                    for (int i = 0; i < count; ++i) {
                        View child = engine.container.getChildAt(i);
                        if (child instanceof TouchTrailView) {
                            trailAttached = true;
                        }
                    }
                    // If another trail view is already attached, dragging stays false here, so
                    // this view never emits.
                    if (!trailAttached) {
                        engine.container.attachView(TouchTrailView.this);
                        dragging = true;
                    }
                } else {
                    // When setPathAttr is null, because loadFromXml was not called, particles are
                    // emitted at every point past the threshold.
                    if (setPathAttr == null || setPathAttr.getValue() != 1.0f || inRange(x, y)) {
                        emit(x, y);
                    }
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Actions other than down and move are ignored, and true is returned for every event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    handleMove(event);
                }
                break;
            }
            return true;
        }
    }



    /**
     * Scans forward until a PathData element whose ranges read successfully, or until endTag;
     * reaching the end of the document returns false.
     */
    public final boolean readPathData(XmlPullParser xpp, String endTag) {
        try {
            while (true) {
                int event = xpp.next();
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String elemName = xpp.getName();
                        if (elemName.equals("PathData")) {
                            if (readRanges(xpp, "PathData")) {
                                return true;
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String elemName = xpp.getName();
                        if (elemName.equals(endTag)) {
                            return true;
                        }
                    }
                    break;
                    case XmlPullParser.END_DOCUMENT:
                        return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Each Range rect is "left,top,right,bottom" in unscaled units, multiplied by engine.scale and
     * truncated. "10,20,110,70" at scale 2 gives (20,40,220,140). Entries without exactly four
     * parts are skipped; a value that is not a number ends reading with false.
     */
    public final boolean readRanges(XmlPullParser xpp, String endTag) {
        try {
            while (true) {
                int event = xpp.next();
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String elemName = xpp.getName();
                        if (elemName.equals("Range")) {
                            String rect = xpp.getAttributeValue(null, "rect");
                            if (!TextUtils.isEmpty(rect)) {
                                String[] values = rect.split(",");
                                if (values.length == 4) {
                                    Rect areaRect = new Rect();
                                    areaRect.left = (int) (Float.parseFloat(values[0]) * engine.scale);
                                    areaRect.top = (int) (Float.parseFloat(values[1]) * engine.scale);
                                    areaRect.right = (int) (Float.parseFloat(values[2]) * engine.scale);
                                    areaRect.bottom = (int) (Float.parseFloat(values[3]) * engine.scale);
                                    ranges.add(areaRect);
                                }
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String elemName = xpp.getName();
                        if (elemName.equals(endTag)) {
                            return true;
                        }
                    }
                    break;
                    case XmlPullParser.END_DOCUMENT:
                        return false;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The lock keeps AnimThread from changing the list mid-loop. Nothing is drawn while there
        // is no bitmap (no src, or not loaded yet) or it is recycled.
        synchronized (particles) {
            Bitmap bmp = frameSource != null ? frameSource.getBitmap() : null;
            if (bmp != null && !bmp.isRecycled()) {
                for (int i = 0; i < particles.size(); ++i) {
                    Particle p = particles.get(i);
                    // The bitmap is scaled into each particle's rect and drawn with that
                    // particle's own paint.
                    canvas.drawBitmap(bmp, null, p.rect, p.paint);
                }
            }
        }
    }
}
