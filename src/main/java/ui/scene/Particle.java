package ui.scene;

import android.graphics.Paint;
import android.graphics.Rect;

/** One spark of a TouchTrailView: where it is, its size, the rectangle it is drawn in. */
public class Particle {
    public float x;
    public float y;
    public float width;
    public float height;
    /** Direction of travel per tick; set by Motion on its first update. */
    public float dx;
    public float dy;
    public Rect rect;
    public Paint paint;
}
