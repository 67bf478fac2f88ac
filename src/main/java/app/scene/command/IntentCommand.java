/*
 * Builds an Android Intent from XML attributes and launches it through the host controller. parse
 * starts from a blank Intent and lets parseIntentSpec replace it with one parsed from a URI. It
 * then adds FLAG_ACTIVITY_NEW_TASK, and parseIntent layers action, data, type, category, component
 * and the condition and delay settings on top. execute follows the base-class pattern but posts or
 * runs launchTask.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.value.DynamicValue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class IntentCommand extends Command {
	public Intent intent;

	public IntentCommand(EngineUtil host) {
		super(host);
	}

	public Runnable launchTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Launch errors are caught and printed, so when this runs inline the remaining
				// commands in Trigger.fire still execute.
				host.controller.launchIntent(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	public final void parseIntent(XmlPullParser parser) {
		String action = parser.getAttributeValue(null, "action");
		if (action != null) {
			intent.setAction(action);
		}
		String data = parser.getAttributeValue(null, "uri");
		if (data != null) {
			intent.setData(Uri.parse(data));
		}
		String type = parser.getAttributeValue(null, "type");
		if (type != null) {
			intent.setType(type);
		}
		String category = parser.getAttributeValue(null, "category");
		if (category != null) {
			intent.addCategory(category);
		}
		String packageName = parser.getAttributeValue(null, "package");
		String className = parser.getAttributeValue(null, "class");
		// The component is set only when both package and class are given; either one alone is
		// ignored.
		if (packageName != null && className != null) {
			intent.setClassName(packageName, className);
		}
		condition = new DynamicValue(host, null, parser.getAttributeValue(null, "condition"), 1.0F, null, false);
		final String delayStr = parser.getAttributeValue(null, "delay");
		if (delayStr != null) {
			delay = Integer.parseInt(delayStr);
		}
		final String delayExprStr = parser.getAttributeValue(null, "delayCondition");
		delayCondition = new DynamicValue(host, null, delayExprStr, 1.0F, null, false);
	}

	@Override
	public void execute() {
		condition.update(null, null);
		if (condition.getValue() != 0)
		{
			if (delayCondition.getValue() == 1 && delay != 0) {
				new Handler().postDelayed(launchTask, delay);
			} else {
				launchTask.run();
			}
		}
	}

	@Override
	public boolean parse(XmlPullParser parser, String tag) {
		try {
			intent = new Intent();
			parseIntentSpec(parser);
			// Added after parseIntentSpec because that step replaces the intent object, which
			// would discard any flag set earlier.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			parseIntent(parser);
			return true;
		} catch (Throwable ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void parseIntentSpec(XmlPullParser parser) {
		try {
			final String uri = parser.getAttributeValue(null, "name");
			
			// Without a name attribute, selectIntent holds two intent URIs. The part before
			// "#Intent", less the one character just before it, is tried first and kept if some
			// activity resolves it. Otherwise the part from "#Intent" onward is parsed as the
			// fallback. Any error is printed and leaves the blank intent from parse in place.
			if (uri == null) {
				String selectUri = parser.getAttributeValue(null, "selectIntent");
				if (selectUri != null) {
					final int middle = selectUri.lastIndexOf("#Intent");
					String prev = selectUri.substring(0, middle-1);
					Intent intentPrev = Intent.parseUri(prev, 0);
					PackageManager pm = host.context.getPackageManager();
					List<ResolveInfo> infos = pm.queryIntentActivities(intentPrev, 0);
					if (infos.isEmpty()) {
						//fallback
						intent = (Intent) Intent.parseUri(selectUri.substring(middle), 0).clone();
					} else {
						intent = (Intent) intentPrev.clone();
					}
				}
			} else {
				// A name attribute takes precedence, and selectIntent is then not read.
				intent = (Intent) Intent.parseUri(uri, 0).clone();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
