/*
 * Controls a named video through the host. execute picks one of three actions: set the volume,
 * load and play a source, or play or pause with an optional reset. parse builds the three
 * DynamicValues and reads scene data through parseScene.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.value.DynamicValue;

import org.xmlpull.v1.XmlPullParser;

public class VideoCommand extends Command {
	public String name;
	public String src;
	public DynamicValue playCondition;
	public DynamicValue soundVolume;
	public DynamicValue resetCondition;

    public VideoCommand(EngineUtil host) {
		super(host);
    }

	@Override
	public void execute() {
		// a sound value of -1 means no volume was given
		if (soundVolume.getValue() != -1)
		{
			float vol = soundVolume.getValue();
			host.setVideoVolume(name, vol);
			host.applyVideoVolume(name, vol);
		}
		else if (src != null)
		{
			// The source path is prefixed with the host resource path, and a missing extend passes
			// an empty string.
			host.loadVideo(name, host.resourcePath + src, scene, sceneType, (extend != null ? extend.getText() : ""), report);
			host.playVideo(name, true, resetCondition.getValue() == 1.0f);
		} else {
			// Play and reset each count as true only when their value equals exactly 1.
			host.playVideo(name, playCondition.getValue() == 1.0f, resetCondition.getValue() == 1.0f);
		}
	}

	@Override
	public boolean parse(XmlPullParser parser, String tag) {
		try {
			name = parser.getAttributeValue(null, "name");
            src = parser.getAttributeValue(null, "src");
			playCondition = new DynamicValue(host, "play", parser.getAttributeValue(null, "play"), -1.0F, null, false);
			soundVolume = new DynamicValue(host, "sound", parser.getAttributeValue(null, "sound"), -1.0F, null, false);
			resetCondition = new DynamicValue(host, "reset", parser.getAttributeValue(null, "reset"), 1.0F, null, false);
            // parseScene swallows its own errors, so bad scene attributes never make this parse
            // fail.
            parseScene(parser);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
