package ui.animation;

import ui.core.Playable;
import ui.engine.EngineUtil;
import ui.value.DynamicValue;

import android.os.SystemClock;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Key frames read from the children of an animation tag, each with a "time" in ms; the values
 * between two frames are interpolated in a straight line and the whole runs again after the last
 * frame. The engine's clock calls tick; the target hears the values through Playable.
 */
public abstract class Animation {

    public Playable target;
    public EngineUtil engine;
    /** The frame tag, its value attributes, their defaults and whether they are scaled. */
    public String frameTag;
    public String[] attributes;
    public float[] defaults;
    public boolean scaled;

    public ArrayList<Long> times = new ArrayList<>();
    public ArrayList<float[]> frames = new ArrayList<>();
    public boolean running;
    public long startTime;

    public Animation(Playable target, String frameTag, String[] attributes, float[] defaults, boolean scaled) {
        this.target = target;
        this.engine = target.getEngineUtil();
        this.frameTag = frameTag;
        this.attributes = attributes;
        this.defaults = defaults;
        this.scaled = scaled;
    }

    /** Reads the frames up to the animation's end tag; false without any frame. */
    public boolean parse(XmlPullParser xml) {
        String tag = xml.getName();
        try {
            while (true) {
                int event = xml.next();
                if (event == XmlPullParser.END_DOCUMENT)
                    return false;
                if (event == XmlPullParser.END_TAG && xml.getName().equals(tag))
                    return !times.isEmpty();
                if (event == XmlPullParser.START_TAG && xml.getName().equals(frameTag)) {
                    String time = xml.getAttributeValue(null, "time");
                    times.add(time == null ? 0L : Long.parseLong(time.trim()));
                    float[] values = new float[attributes.length];
                    for (int i = 0; i < values.length; i++)
                        values[i] = new DynamicValue(engine, null, xml.getAttributeValue(null, attributes[i]),
                                defaults[i], null, scaled).getValue();
                    frames.add(values);
                    parseFrame(xml);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads what a frame holds beside its numbers. */
    public void parseFrame(XmlPullParser xml) {
    }

    /** Starts from the first frame, unless it is running already. */
    public void start() {
        if (running)
            return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        tick(startTime);
    }

    public void stop() {
        running = false;
    }

    /** Goes back to the first frame. */
    public void reset() {
        startTime = SystemClock.uptimeMillis();
        if (!frames.isEmpty())
            apply(frames.get(0), 0);
    }

    public void tick(long now) {
        if (!running || frames.isEmpty())
            return;
        long total = times.get(times.size() - 1);
        long t = total > 0 ? (now - startTime) % total : 0;
        int i = 0;
        while (i + 1 < times.size() && times.get(i + 1) <= t)
            i++;
        if (i + 1 >= times.size()) {
            apply(frames.get(i), i);
            return;
        }
        float span = times.get(i + 1) - times.get(i);
        float f = span > 0 ? (t - times.get(i)) / span : 0f;
        float[] a = frames.get(i), b = frames.get(i + 1);
        float[] values = new float[a.length];
        for (int k = 0; k < a.length; k++)
            values[k] = a[k] + (b[k] - a[k]) * f;
        apply(values, i);
    }

    /** Hands the values of this moment to the target; frame is the key frame they start from. */
    public abstract void apply(float[] values, int frame);
}
