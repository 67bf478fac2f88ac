/*
 * Groups commands under a named action. parse reads the trigger's attributes and then its child
 * command elements until its own closing tag. fire applies an optional visibility change to a
 * target element and then executes each command in document order. TriggerList creates these and
 * fires them by action name.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.core.CommandReceiver;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Trigger {
	
	public static final String TAG_NAME = "Trigger";
	
	public EngineUtil host;
	public CommandReceiver receiver;
	public String action;
	public String target;
	public String property;
	public String value;
	public ArrayList<Command> commands;
	
	public Trigger(EngineUtil host) {
		this.host = host;
		this.commands = new ArrayList<Command>();
	}
	
	public void fire() {
		if (target != null) {
			// Looked up again on each fire, so whichever element is registered under target at
			// that moment is used. Only the "visibility" property has any effect here.
			receiver = host.namedElements.get(target);
		
			if (receiver != null) {
				if ("visibility".equals(property)) {
					receiver.setVisibilityState(value);
				}
			}
		}

		for (Command c : commands) {
			c.execute();
		}
	}
	
	public final void parseCommand(XmlPullParser parser) {
		final String name = parser.getName();
		Command command = null;

		// Unknown tag names produce no command and are skipped, as are commands whose parse
		// returns false.
		if ("Command".equals(name)) {
			command = new Command(host);
		} else if ("SoundCommand".equals(name)) {
			command = new SoundCommand(host);
		} else if ("VariableCommand".equals(name)) {
			command = new VariableCommand(host);
		} else if ("ExternCommand".equals(name)) {
			command = new CommandWidget(host);
		} else if ("IntentCommand".equals(name)) {
			command = new IntentCommand(host);
		} else if ("VideoCommand".equals(name)) {
			command = new VideoCommand(host);
		}

		if (command != null && command.parse(parser, name)) {
			commands.add(command);
		}
	}

	public boolean parse(XmlPullParser parser, String tag) {
		action = parser.getAttributeValue(null, "action");
		target = parser.getAttributeValue(null, "target");
		property = parser.getAttributeValue(null, "property");
		value = parser.getAttributeValue(null, "value");
		
		try {
			while (true) {
				int evtType = parser.next();

				// parseCommand leaves the parser on the child's start tag, so the child's own end
				// tag reaches this switch and is passed over because its name differs from tag.
				// Text and other events fall through unhandled.
				switch (evtType) {
					case XmlPullParser.END_TAG:
						if (parser.getName().equals(tag))
							return true;
						break;
					case XmlPullParser.START_TAG:
						parseCommand(parser);
						break;
					case XmlPullParser.END_DOCUMENT:
						return false;
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
