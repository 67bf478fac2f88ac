package ui.core;

/** Receives the touches that the scene's root view (LayerRoot) hands on. */
public interface DragListener {
    boolean hitTest(float x, float y);

    void onTouchDown(float x, float y);

    void onTouchMove(float x, float y);

    void onTouchUp(float x, float y);

    void onTouchCancel(float x, float y);

    void onClick();

    void onDoubleClick();

    boolean isHidden();
}
