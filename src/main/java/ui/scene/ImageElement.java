package ui.scene;

import render.XfermodeUtil;

import ui.engine.EngineUtil;

import android.graphics.Bitmap;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * The scene's Image tag: an image element with an optional blend mode ("xfermode") and an optional
 * Paint child, a scratch brush that draws its layer in place of the image (and nothing once
 * the layer counts as cleared).
 */
public class ImageElement extends SourceElement {

    public String xfermode;
    public PaintBrush brush;

    public ImageElement(EngineUtil engine) {
        super(engine);
    }

    public boolean parseElement(XmlPullParser xml, String endTag) {
        try {
            parseAttributes(xml);
            xfermode = xml.getAttributeValue(null, "xfermode");
            if (!TextUtils.isEmpty(xfermode))
                paint.setXfermode(XfermodeUtil.getXfermode(xfermode));
            parseSource(xml);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean parsed = parseUntilEnd(xml, endTag);
        try {
            while (parsed && xml.getEventType() == XmlPullParser.START_TAG && "Paint".equals(xml.getName())) {
                brush = new PaintBrush(engine);
                brush.setHost(this);
                brush.parseAttributes(xml);
                brush.initLayer();
                parsed = parseUntilEnd(xml, endTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return parsed;
    }

    public String getXfermode() {
        return xfermode;
    }

    @Override
    public Bitmap getDrawnBitmap() {
        if (brush != null && brush.getCanvas() != null)
            return brush.isClearDone() ? null : brush.getLayerBitmap();
        return super.getDrawnBitmap();
    }
}
