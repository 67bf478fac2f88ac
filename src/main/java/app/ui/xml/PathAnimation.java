package app.ui.xml;

import ui.engine.EngineUtil;
import ui.value.DynamicValue;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The track of a slider's button: a Path tag (x, y) whose Position children (x, y, scaled, from
 * the path's x and y) make a line of points. A dragged offset from the first point is moved to the
 * nearest point of that line; getX and getY give where the button is.
 */
public class PathAnimation {

    public EngineUtil host;
    public ArrayList<float[]> points = new ArrayList<>();
    public float x;
    public float y;

    public PathAnimation(EngineUtil host) {
        this.host = host;
    }

    public boolean parse(XmlPullParser parser, String endTag) {
        try {
            float originX = new DynamicValue(host, null, parser.getAttributeValue(null, "x"), 0f, null, true).getValue();
            float originY = new DynamicValue(host, null, parser.getAttributeValue(null, "y"), 0f, null, true).getValue();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Position")) {
                    points.add(new float[]{
                            originX + new DynamicValue(host, null, parser.getAttributeValue(null, "x"), 0f, null, true).getValue(),
                            originY + new DynamicValue(host, null, parser.getAttributeValue(null, "y"), 0f, null, true).getValue()});
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    if (points.isEmpty())
                        return false;
                    x = points.get(0)[0];
                    y = points.get(0)[1];
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Moves to the point of the line nearest to the first point plus this offset. */
    public void applyOffset(float dx, float dy, boolean animated) {
        float px = points.get(0)[0] + dx, py = points.get(0)[1] + dy;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            float[] a = points.get(i), b = points.get(Math.min(i + 1, points.size() - 1));
            float lx = b[0] - a[0], ly = b[1] - a[1];
            float len = lx * lx + ly * ly;
            float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - a[0]) * lx + (py - a[1]) * ly) / len));
            float cx = a[0] + lx * t, cy = a[1] + ly * t;
            float d = (cx - px) * (cx - px) + (cy - py) * (cy - py);
            if (d < best) {
                best = d;
                x = cx;
                y = cy;
            }
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
