/*
 * Sets a host variable to the result of an expression when its condition holds, either at once or
 * after a delay. It follows the base-class execute pattern with assignTask as the action.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.value.DynamicValue;

import android.os.Handler;

import org.xmlpull.v1.XmlPullParser;

public class VariableCommand extends Command {
	public String name;
	public String expression;
	public DynamicValue expressionValue;

	public VariableCommand(EngineUtil host) {
		super(host);
	}

	public Runnable assignTask = new Runnable() {
		@Override
		public void run() {
			// Re-evaluated on each run, so the variable receives the value at assignment time,
			// including after a delay.
			expressionValue.update(null, null);
			// The float becomes text by string concatenation, so 3 becomes "3.0" and 0.5 becomes
			// "0.5".
			final String valueStr = "" + expressionValue.getValue();
			host.setVariable(name, valueStr);
		}
	};

	@Override
	public void execute() {
		condition.update(null, null);
		if (condition.getValue() != 0)
		{
			if (delayCondition.getValue() == 1 && delay != 0) {
				new Handler().postDelayed(assignTask, delay);
			} else {
				assignTask.run();
			}
		}
	}

	@Override
	public boolean parse(XmlPullParser parser, String tag) {
		try {
			name = parser.getAttributeValue(null, "name");
			expression = parser.getAttributeValue(null, "expression");
			expressionValue = new DynamicValue(host, null, expression, 0.0F, null, false);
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
