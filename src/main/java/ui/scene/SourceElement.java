/*
 * Shows one image file, named by the element's src attribute, stretched into the element's current
 * bounds. Setting a source loads a glyph through the engine and registers a callback. Once the
 * bitmap arrives, fitToImage copies the image's width and height into any width or height value
 * the XML left without an expression. fitToImage also runs at once, for a glyph whose size is
 * already known. onDraw draws only a bitmap that exists and has not been recycled.
 */
package ui.scene;

import app.bitmap.BitmapCallback;
import app.bitmap.BitmapEntry;

import ui.engine.EngineUtil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import org.xmlpull.v1.XmlPullParser;

/**
 * An element that shows an image file (its "src", inside the scene folder). Without w or h it
 * takes the image's size.
 */
public class SourceElement extends ElementView {

    public String source;
    public Glyphs.Glyph glyph;
    public Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    public Rect bounds = new Rect();

    public SourceElement(EngineUtil engine) {
        super(engine);
    }

    public void parseSource(XmlPullParser xml) {
        setSource(xml.getAttributeValue(null, "src"));
    }

    @Override
    public void setSource(String source) {
        // A null or unchanged source returns early, so parsing the same src again neither reloads
        // the glyph nor adds a second callback.
        if (source == null || source.equals(this.source))
            return;
        this.source = source;
        glyph = engine.loadGlyph(source, this, 3);
        glyph.entry.addCallback(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(BitmapEntry entry) {
                fitToImage();
            }
        });
        fitToImage();
    }

    /** A size that the XML does not give is the image's. */
    public void fitToImage() {
        // With no glyph, or before both size values exist, there is nothing to fit yet; a glyph
        // size of 0 or less is never copied.
        if (glyph == null || widthValue == null || heightValue == null)
            return;
        // The value is written only when it differs, because setValue tells the listener on every
        // call.
        if (widthValue.expression == null && glyph.getWidth() > 0 && widthValue.getValue() != glyph.getWidth())
            widthValue.setValue(glyph.getWidth());
        if (heightValue.expression == null && glyph.getHeight() > 0 && heightValue.getValue() != glyph.getHeight())
            heightValue.setValue(glyph.getHeight());
        invalidate();
    }

    public Bitmap getDrawnBitmap() {
        return glyph != null ? glyph.getBitmap() : null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap bitmap = getDrawnBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The null source rectangle means the whole bitmap is scaled into the element's own
            // width and height, drawn from its top-left corner.
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }
}
