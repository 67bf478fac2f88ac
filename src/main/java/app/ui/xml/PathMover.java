package app.ui.xml;

/** Moves a slider's button while TouchButton.moveTo brings it back along its path. */
public interface PathMover {
    void setPosition(float x, float y, boolean animated);

    void onMoveFinished();
}
