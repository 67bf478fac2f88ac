/*
 * Plays a sound file through the host controller, with the path resolved against the host's
 * resource path and preloaded at parse time.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import org.xmlpull.v1.XmlPullParser;

public class SoundCommand extends Command {
	public String soundPath;
	public float volume = 1;
	public boolean loop = false;
	public boolean keepCurrent = false;

	public SoundCommand(EngineUtil host) {
		super(host);
	}

	@Override
	public void execute() {
		host.controller.playSound(soundPath, volume, loop, keepCurrent);
	}

	@Override
	public boolean parse(XmlPullParser parser, String tag) {
		try {
			soundPath = parser.getAttributeValue(null, "sound");
			if (soundPath == null) {
				return false;
			}
			// Plain concatenation, so resourcePath "res/" and sound "tick.mp3" give
			// "res/tick.mp3".
			soundPath = host.resourcePath + soundPath;
			host.controller.preloadSound(soundPath);
			final String volumeStr = parser.getAttributeValue(null, "volume");
			if (volumeStr != null) {
				volume = Float.parseFloat(volumeStr);
			}
			final String loopStr = parser.getAttributeValue(null, "loop");
			if (loopStr != null) {
				// Boolean.parseBoolean yields true only for "true" in any letter case; any other
				// text gives false.
				loop = Boolean.parseBoolean(loopStr);
			}
			final String keepCurStr = parser.getAttributeValue(null, "keepCur");
			if (keepCurStr != null) {
				keepCurrent = Boolean.parseBoolean(keepCurStr);
			}
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
}
