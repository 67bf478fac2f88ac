/*
 * Shows an integer by drawing one bitmap glyph per decimal digit, left to right. loadFromXml loads
 * ten glyphs named after the src attribute and binds a "number" value to this view. When a
 * "number" property update arrives, measureDigits sizes the view to the summed glyph widths and
 * the tallest glyph. draw then places the digit bitmaps side by side. The shared state is the
 * digits array and countProp, and both are filled only by loadFromXml.
 */
package ui.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;

import org.xmlpull.v1.XmlPullParser;

import ui.engine.EngineUtil;
import ui.value.DynamicValue;

/**
 * Digit glyphs are indexed by digit value, so digits[7] is the image for "7".
 */
public class DigitCounterView extends ElementView {
    public DynamicValue countProp;
    public String baseName;
    public String extension;
    public Glyphs.Glyph[] digits;
    public Paint paint;

    public DigitCounterView(EngineUtil engine) {
        super(engine);
        /** 初始化 */
        paint = null;
        digits = new Glyphs.Glyph[10];
    }

    @Override
    public void setProperty(String name, float value) {
        if (name.equals("number")) {
            // A "number" update only re-measures here; draw reads the current value from countProp
            // itself.
            measureDigits();
        } else {
            super.setProperty(name, value);
        }
    }

    public boolean loadFromXml(XmlPullParser xp, String endTag) {
        parseAttributes(xp);
        try {
            /** 待添加精灵组 */
            String src = xp.getAttributeValue(null, "src");
            // Example: "num.png" gives baseName "num" and extension ".png", so digit 7 loads
            // "num_7.png"; a src with no dot throws and is caught below, leaving countProp null.
            int dot = src.lastIndexOf('.');
            baseName = src.substring(0, dot);
            extension = src.substring(dot);
            String initVal = xp.getAttributeValue(null, "number");
            countProp = new DynamicValue(engine, "number", initVal, 0f, null, false);
            /** 精灵装箱 */
            for (int i = 0; i < 10; ++i) {
                try {
                    String path = baseName + "_" + i + extension;
                    digits[i] = engine.loadGlyph(path, this, 3);
                } catch (Exception ex) {
                    // Loading stops at the first digit that throws, so that entry and every later
                    // entry stays null.
                    break;
                }
            }
            countProp.bind(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return parseUntilEnd(xp, endTag);
    }

    /** 计数器 */
    public final void measureDigits() {
        try {
            // The value is truncated to an int, so 12.9 shows as "12".
            int number = (int) countProp.getValue();
            String str = "" + number;
            int newWidth = 0;
            int newHeight = 0;
            for (int i = 0; i < str.length(); ++i) {
                char c = str.charAt(i);
                Glyphs.Glyph glyph = digits[c - '0'];
                // Example: glyphs 20 px wide for "1" and 24 px for "2" make "12" 44 px wide, with
                // the height taken from the taller glyph.
                newWidth += glyph.getWidth();
                if (newHeight < glyph.getHeight()) {
                    newHeight = glyph.getHeight();
                }
            }
            setSizeOverride(newWidth, newHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            int number = (int) countProp.getValue();
            String str = "" + number;
            int baseX = 0;
            for (int i = 0; i < str.length(); ++i) {
                char c = str.charAt(i);
                Glyphs.Glyph glyph = digits[c - '0'];
                Bitmap bmp = glyph.getBitmap();
                if (bmp != null) {
                    // Each digit is drawn at the top edge; a missing bitmap is skipped and does
                    // not advance baseX.
                    canvas.drawBitmap(bmp, baseX, 0f, paint);
                    baseX = baseX + bmp.getWidth();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // On KitKat and earlier this returns false and the paint is not touched.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            return false;
        }
        // The paint is created on the first alpha change; until then draw passes a null paint.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        paint.setAlpha(alpha);
        return true;
    }
}
