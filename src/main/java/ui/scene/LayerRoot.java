package ui.scene;

import ui.core.DragListener;
import ui.core.Playable;
import ui.engine.EngineUtil;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The scene's root view: it holds every element's view (each places itself by its translation)
 * and hands each touch to the touch listeners and to the engine's drag listeners. The drag
 * listener hit at touch-down gets the rest of the gesture; a touch that does not move is a click,
 * and two clicks within DOUBLE_CLICK_MS a double click.
 */
public class LayerRoot extends FrameLayout {

    public static final long DOUBLE_CLICK_MS = 300;
    public static final float CLICK_SLOP = 10f;

    public EngineUtil engine;
    public ArrayList<OnTouchListener> touchListeners = new ArrayList<>();
    public DragListener active;
    public float downX, downY;
    public boolean moved;
    public DragListener lastClicked;
    public long lastClickTime;

    public LayerRoot(EngineUtil engine) {
        super(engine.context);
        this.engine = engine;
    }

    /** Adds the element's view; for a group, the views of all its children and images. */
    public void addElement(Playable element) {
        if (element instanceof View) {
            attachView((View) element);
        } else if (element instanceof ElementGroup) {
            ElementGroup group = (ElementGroup) element;
            for (Playable child : group.getChildren())
                addElement(child);
            for (ImageElement image : group.getImages())
                addElement(image);
        }
    }

    public void addTouchListener(OnTouchListener listener) {
        touchListeners.add(listener);
    }

    /** Adds a view on top, on the ui thread. */
    public void attachView(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == null)
                    addView(view);
            }
        });
    }

    public void detachView(final View view) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeView(view);
            }
        });
    }

    public final void runOnUiThread(Runnable task) {
        if (Thread.currentThread() == engine.uiThread)
            task.run();
        else
            engine.handler.post(task);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        for (OnTouchListener listener : new ArrayList<>(touchListeners))
            listener.onTouch(this, event);

        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = null;
                moved = false;
                downX = x;
                downY = y;
                for (int i = engine.dragListeners.size() - 1; i >= 0; i--) {
                    DragListener listener = engine.dragListeners.get(i);
                    if (listener != null && !listener.isHidden() && listener.hitTest(x, y)) {
                        active = listener;
                        active.onTouchDown(x, y);
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > CLICK_SLOP || Math.abs(y - downY) > CLICK_SLOP)
                    moved = true;
                if (active != null)
                    active.onTouchMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (active != null) {
                    active.onTouchUp(x, y);
                    if (!moved) {
                        long now = SystemClock.uptimeMillis();
                        if (lastClicked == active && now - lastClickTime < DOUBLE_CLICK_MS) {
                            active.onDoubleClick();
                            lastClicked = null;
                        } else {
                            active.onClick();
                            lastClicked = active;
                            lastClickTime = now;
                        }
                    }
                }
                active = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (active != null)
                    active.onTouchCancel(x, y);
                active = null;
                break;
        }
        return true;
    }
}
