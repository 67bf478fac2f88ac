package ui.animation;

import ui.core.Playable;

/** Fades its target: frames are Alpha tags with a (0 to 255). */
public class AlphaAnimation extends Animation {

    public AlphaAnimation(Playable target) {
        super(target, "Alpha", new String[]{"a"}, new float[]{255f}, false);
    }

    @Override
    public void apply(float[] values, int frame) {
        target.setExtraAlpha(values[0]);
    }
}
