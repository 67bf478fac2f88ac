/*
 * Describes one scene action read from an XML element and run later. parse fills target, property,
 * value, a condition and an optional delay. execute evaluates the condition and then runs
 * applyTask either at once or through a Handler after the delay. applyTask looks the target up in
 * the host's namedElements and routes the value by property name. Subclasses reuse the condition
 * and delay fields and the same execute pattern with their own task.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.core.CommandReceiver;

import ui.value.DynamicValue;
import ui.value.TextBinding;

import ui.scene.ElementView;

import android.os.Handler;

import org.xmlpull.v1.XmlPullParser;

public class Command {
	/**
	 * Stays -1 unless parseScene reads a scenetype attribute.
	 */
	public int sceneType = -1;
	public EngineUtil host;

	public String target;
	public String property;
	public String value;
	public int delay;
	public DynamicValue condition;
	public DynamicValue delayCondition;
	public TextBinding extend;
	public String report;
	public String scene;

	public Command(EngineUtil host) {
		this.host = host;
	}

	/**
	 * Visibility, animation and clickable go to receiver methods. Any other property is parsed as
	 * a float and set on the receiver as an ElementView, so value "0.5" with property "alpha"
	 * calls setProperty("alpha", 0.5f). A non-numeric value or a receiver of another type throws,
	 * and the error is caught and printed. An unknown target does nothing.
	 */
	public Runnable applyTask = new Runnable() {
		@Override
		public void run() {
			CommandReceiver receiver = host.namedElements.get(target);

			if (receiver != null) {
				if (property.equals("visibility")) {
					receiver.setVisibilityState(value);
				} else if (property.equals("animation"))	{
					receiver.onCommand(value);
				} else if (property.equals("clickable")){
					receiver.onEvent(value);
				} else {
					try {
						float num = Float.parseFloat(value);
						((ElementView)receiver).setProperty(property, num);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	};

	public void execute() {
		condition.update(null, null);
		if (condition.getValue() != 0)
		{
			// new Handler() binds to the calling thread's Looper, so a delayed command must be
			// executed on a thread that has one.
			if (delayCondition.getValue() == 1 && delay != 0) {
				new Handler().postDelayed(applyTask, delay);
			} else {
				applyTask.run();
			}
		}
	}

	/**
	 * A non-numeric scenetype throws before extend, report and scene are read, and the error is
	 * swallowed, so those fields stay unset.
	 */
	public void parseScene(XmlPullParser parser) {
		try {
			final String sceneTypeStr = parser.getAttributeValue(null, "scenetype");
			if (sceneTypeStr != null) {
				sceneType = Integer.parseInt(sceneTypeStr);
			}
			final String extendStr = parser.getAttributeValue(null, "extend");
			if (extendStr != null) {
				extend = new TextBinding(host, extendStr, null);
			}
			report = parser.getAttributeValue(null, "report");
			scene = parser.getAttributeValue(null, "scene");
		} catch (Throwable ex) {
		}
	}

	public boolean parse(XmlPullParser parser, String tag) {
		try {
			final String targetAttr = parser.getAttributeValue(null, "target");
			// Splits at the first dot, so "clock.alpha" gives target "clock" and property "alpha".
			// A missing target, or one with no dot, throws inside the try, so parse returns false
			// and the trigger drops the command.
			final int dot = targetAttr.indexOf('.');
			target = targetAttr.substring(0, dot);
			property = targetAttr.substring(dot + 1);
			value = parser.getAttributeValue(null, "value");
			condition = new DynamicValue(host, null, parser.getAttributeValue(null, "condition"), 1.0F, null, false);
			final String delayStr = parser.getAttributeValue(null, "delay");
			if (delayStr != null) {
				delay = Integer.parseInt(delayStr);
			}
			final String delayExprStr = parser.getAttributeValue(null, "delayCondition");
			delayCondition = new DynamicValue(host, null, delayExprStr, 1.0F, null, false);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
