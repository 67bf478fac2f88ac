package ui.animation;

import ui.scene.ImageElement;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/** Changes an image's source: frames are Source tags with src; each holds until the next one. */
public class SourcesAnimation extends Animation {

    public ImageElement image;
    public ArrayList<String> sources = new ArrayList<>();
    public int current = -1;

    public SourcesAnimation(ImageElement image) {
        super(image, "Source", new String[0], new float[0], false);
        this.image = image;
    }

    @Override
    public void parseFrame(XmlPullParser xml) {
        sources.add(xml.getAttributeValue(null, "src"));
    }

    @Override
    public void apply(float[] values, int frame) {
        if (frame != current) {
            current = frame;
            image.setSource(sources.get(frame));
        }
    }
}
