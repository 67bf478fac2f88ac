/*
 * Holds every Trigger parsed from an XML section and fires them by action name.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TriggerList {
	public ArrayList<Trigger> triggers;

	public EngineUtil host;

	public TriggerList(EngineUtil host) {
		this.host = host;
		this.triggers = new ArrayList<Trigger>();
	}

	public void fire(String triggerName) {
		// All triggers whose action equals the name fire, in parse order. Triggers without an
		// action never fire.
		for (Trigger t : this.triggers) {
			if (t.action != null && t.action.equals(triggerName)) {
				t.fire();
			}
		}
	}

	public boolean parseTriggers(XmlPullParser parser, String tag) {
		try {
			while (true) {
				int evtType = parser.next();

				switch (evtType) {
					case XmlPullParser.END_TAG:
						if (parser.getName().equals(tag))
							return true;
						break;
					// Only Trigger start tags create triggers. Other elements are stepped over,
					// but Trigger tags nested inside them are still found because the loop keeps
					// reading events. A trigger that fails to parse is not added.
					case XmlPullParser.START_TAG:
						final String name = parser.getName();

						if (name.equals(Trigger.TAG_NAME)) {
							Trigger t = new Trigger(host);
							if (t.parse(parser, Trigger.TAG_NAME)) {
								triggers.add(t);
							}
						}
						break;
					case XmlPullParser.END_DOCUMENT:
						return false;
				}
			}
		} catch (XmlPullParserException ex) {
			ex.printStackTrace();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
