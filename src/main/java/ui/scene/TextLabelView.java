/*
 * Draws a text string on a canvas and sizes the view to fit it. loadFromXml reads the color, size,
 * wrapping and alignment attributes, then attaches a FormatBinding or TextBinding that delivers
 * strings to setText. setText measures the text, overrides the view size, and builds a
 * StaticLayout when wrapping is on. It also publishes the resulting size as "<name>.text_width"
 * and "<name>.text_height" engine variables, divided by engine.scale. draw uses drawText for a
 * single line or the StaticLayout for wrapped text.
 */
package ui.scene;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.xmlpull.v1.XmlPullParser;

import ui.engine.EngineUtil;
import ui.value.DynamicValue;
import ui.value.FormatBinding;
import ui.value.TextBinding;

/**
 * Description:以绘制的方式显示文本
 */
public class TextLabelView extends ElementView implements TextBinding.TextListener {
	public TextPaint textPaint;
	public Paint.FontMetrics fontMetrics;
	public String text;
	public boolean autoLineFeed = false;//是否自动换行

	public Layout.Alignment alignment;
	public StaticLayout layout;

	public TextLabelView(EngineUtil engine) {
		super(engine);
		textPaint = new TextPaint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void setProperty(String name, float value) {
		// A null name is ignored completely and is not passed to the superclass.
		if (name != null && name.equals("size")) {
			textPaint.setTextSize(value);
			// A later size change measures and lays out the text again with the new metrics.
			fontMetrics = textPaint.getFontMetrics();
			if (text != null) setText(text);
		} else if (name != null) {
			super.setProperty(name, value);
		}
	}

	public boolean loadFromXml(XmlPullParser xp, String endTag) {
		parseAttributes(xp);
		try {
			String color = xp.getAttributeValue(null, "color");
			if (color != null) {
				try {
					textPaint.setColor(Color.parseColor(color));
				} catch (IllegalArgumentException e) {
					// An unparsable color keeps the paint's color; the text is still bound.
					e.printStackTrace();
				}
			}
			String size = xp.getAttributeValue(null, "size");
			if (size != null) {
				// The object is not kept in a field; size values reach this view through
				// setProperty("size").
				new DynamicValue(engine, "size", size, 0f, this, true);
			}
			// Font metrics are read here and again on each size change; heights use them.
			fontMetrics = textPaint.getFontMetrics();

			/** - 赋值 */
			String autoLineFeedString = xp.getAttributeValue(null, "autoLineFeed");
			// Only the exact string "true" turns wrapping on; any other value or a missing
			// attribute leaves it off.
			autoLineFeed = autoLineFeedString != null && autoLineFeedString.equals("true");

			/** - 文本水平方向对齐模式 */
			String textAlignString = xp.getAttributeValue(null, "textalign");
			// "center" maps to ALIGN_CENTER, "right" to ALIGN_OPPOSITE, and anything else,
			// including a missing attribute, to ALIGN_NORMAL.
			alignment = textAlignString != null && textAlignString.equals("center") ? Layout.Alignment.ALIGN_CENTER : textAlignString != null && textAlignString.equals("right") ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
			// A format attribute takes priority over textExp, and textExp takes priority over
			// text.
			if (xp.getAttributeValue(null, "format") != null) {
				new FormatBinding(engine, xp.getAttributeValue(null, "format"), xp.getAttributeValue(null, "paras"), this);
			} else {
				String text = xp.getAttributeValue(null, "textExp");
				if (text == null) {
					text = xp.getAttributeValue(null, "text");
				}
				if (text == null) {
					// With no text source the method returns false at once, without reading up to
					// endTag.
					return false;
				}
				new TextBinding(engine, text, this);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return parseUntilEnd(xp, endTag);
	}

	@Override
	public void setText(String text) {
		// The literal string "null" is shown as empty text.
		if (text.equals("null")) text = "";
		this.text = text;
		if (!autoLineFeed) {
			//不自动换行情况下，布局宽度重置为内容宽度
			int w = (int) textPaint.measureText(text);
			// The line height is bottom minus top; for example, top -30 and bottom 8 give a 38 px
			// line.
			int h = (int) (fontMetrics.bottom - fontMetrics.top);
			setSizeOverride(w, h);
		} else {
			//自动换行
			if (widthValue.getValue() <= 0) {
				int w = (int) textPaint.measureText(text);
				int h = (int) (fontMetrics.bottom - fontMetrics.top);
				setSizeOverride(w, h);
			} else {
				//计算单行显示的字符数
				int maxWidth = text.isEmpty() ? 0 : (int) textPaint.measureText(text.substring(0, 1));
				for (int i = 1; i < text.length(); i++) {
					int textWidth = (int) textPaint.measureText(text.substring(i, i + 1));
					if (maxWidth < textWidth) {
						maxWidth = textWidth;
					}
				}
				// Example: a 300 px width and a widest character of 28 px give 10 characters per
				// line; 25 characters then need ceil(2.5) = 3 lines, so a 38 px line height gives
				// 114 px.
				int charsPerLine = (int) (widthValue.getValue() / maxWidth);
				if (charsPerLine <= 0) {
					charsPerLine = 1;
				}
				//文本行数
				int lineCount = (int) Math.ceil(text.length() * 1.0f / charsPerLine);
				int w = (int) widthValue.getValue();
				int h = ((int) (fontMetrics.bottom - fontMetrics.top)) * lineCount;
				setSizeOverride(w, h);
			}
			//构造文本内容页面
			layout = new StaticLayout(this.text, textPaint, (int) widthValue.getValue(), alignment, 1.0f, 0.0f, true);
			forceLayout();
			postInvalidate();
		}
		if (elementName != null) {
			// Example: a 200 px width at scale 2 is published as "100.0"; nothing is published
			// when elementName is null.
			engine.setVariable(elementName + ".text_width", "" + widthValue.getValue() / engine.scale);
			engine.setVariable(elementName + ".text_height", "" + heightValue.getValue() / engine.scale);
		}
	}

	//重写方法
	@Override
	public void draw(Canvas canvas) {
		/** autoLineFeed - 是否为自动换行 */
		if (!autoLineFeed) {
			//文本显示（不以layout方式实现）
			canvas.drawText(text, 0, -fontMetrics.top, textPaint);
		} else {
			//以layout方式显示
			if (layout != null) {
				layout.draw(canvas);
			}
		}
	}

	//重写方法
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	//API > 19重写方法
	@Override
	public boolean onSetAlpha(int alpha) {
		// On KitKat and earlier this returns false and the text paint's alpha is left unchanged.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			return false;
		}
		if (alpha < 0) {
			alpha = 0;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		textPaint.setAlpha(alpha);
		return true;
	}
}
