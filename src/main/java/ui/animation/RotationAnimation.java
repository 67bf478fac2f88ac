package ui.animation;

import ui.core.Playable;

/** Turns its target: frames are Rotation tags with angle (degrees). */
public class RotationAnimation extends Animation {

    public RotationAnimation(Playable target) {
        super(target, "Rotation", new String[]{"angle"}, new float[]{0f}, false);
    }

    @Override
    public void apply(float[] values, int frame) {
        target.setExtraRotation(values[0]);
    }
}
