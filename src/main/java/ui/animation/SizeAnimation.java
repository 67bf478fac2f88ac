package ui.animation;

import ui.core.Playable;

/** Resizes its target: frames are Size tags with w and h (scaled), shown as a scale of its size. */
public class SizeAnimation extends Animation {

    public SizeAnimation(Playable target) {
        super(target, "Size", new String[]{"w", "h"}, new float[]{0f, 0f}, true);
    }

    @Override
    public void apply(float[] values, int frame) {
        target.setScale(values[0], values[1]);
    }
}
