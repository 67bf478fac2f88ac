package ui.animation;

import ui.core.Playable;

/** Moves its target: frames are Position tags with x and y (scaled). */
public class PositionAnimation extends Animation {

    public PositionAnimation(Playable target) {
        super(target, "Position", new String[]{"x", "y"}, new float[]{0f, 0f}, true);
    }

    @Override
    public void apply(float[] values, int frame) {
        target.setPosition(values[0], values[1]);
    }
}
