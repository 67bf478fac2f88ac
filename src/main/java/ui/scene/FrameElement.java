/*
 * Fills the view's whole bounds with one color read from the tag's color attribute; parseElement
 * sets the paint once, and each draw reuses it.
 */
package ui.scene;

import ui.engine.EngineUtil;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.xmlpull.v1.XmlPullParser;

/** The scene's Frame tag: a rectangle of its size, filled with its "color". */
public class FrameElement extends ElementView {

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FrameElement(EngineUtil engine) {
        super(engine);
        // A Frame with no color attribute keeps this transparent paint and draws nothing visible.
        paint.setColor(Color.TRANSPARENT);
    }

    public boolean parseElement(XmlPullParser xml, String endTag) {
        try {
            parseAttributes(xml);
            String color = xml.getAttributeValue(null, "color");
            // An unrecognised color string makes Color.parseColor throw; the catch returns false
            // before parseUntilEnd runs.
            if (color != null)
                paint.setColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return parseUntilEnd(xml, endTag);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
