package app.ui.xml;

import ui.core.CommandReceiver;
import ui.core.DragListener;
import ui.engine.EngineUtil;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * The scene's Slider tag, an unlock slider: a StartPoint button that is dragged (along an end point's Path,
 * when one has it) onto one of the EndPoint buttons. Each is a TouchButton with its Normal-,
 * Pressed- and ReachedState looks. Let go on an end point, that end point's intent and trigger
 * run; let go elsewhere, the start point slides back to where it was.
 */
public class SliderElement implements DragListener, CommandReceiver, PathMover {

    /** Time (ms) and step (ms) of the slide back. */
    public static final float RETURN_MS = 200f;
    public static final float RETURN_STEP_MS = 16f;

    public EngineUtil host;
    public String name;
    public TouchButton start;
    public ArrayList<TouchButton> ends = new ArrayList<>();
    public TouchButton reached;
    public boolean hidden;
    public boolean clickable = true;
    public boolean moving;
    public float touchX, touchY;

    public SliderElement(EngineUtil host) {
        this.host = host;
    }

    public boolean parseElement(XmlPullParser parser, String endTag) {
        try {
            name = parser.getAttributeValue(null, "name");
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (tag.equals("StartPoint") || tag.equals("EndPoint")) {
                        TouchButton button = new TouchButton(host);
                        if (button.parseUntilEndTag(parser, tag)) {
                            if (tag.equals("StartPoint"))
                                start = button;
                            else
                                ends.add(button);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    if (start == null)
                        return false;
                    start.setAnchor(start.xValue.getValue(), start.yValue.getValue());
                    setStates(0);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void setStates(int state) {
        start.setState(state);
        for (TouchButton end : ends)
            end.setState(state == 2 ? 0 : state);
    }

    @Override
    public boolean hitTest(float x, float y) {
        return !hidden && clickable && !moving && start != null && start.containsPoint(x, y);
    }

    @Override
    public void onTouchDown(float x, float y) {
        touchX = x;
        touchY = y;
        setStates(1);
    }

    @Override
    public void onTouchMove(float x, float y) {
        followNearestPath(x - touchX, y - touchY);
        setPosition(start.anchorX + x - touchX, start.anchorY + y - touchY, false);
        TouchButton hit = null;
        float cx = start.getCurrentX() + start.widthValue.getValue() / 2;
        float cy = start.getCurrentY() + start.heightValue.getValue() / 2;
        for (TouchButton end : ends) {
            if (end.bounds.contains(cx, cy))
                hit = end;
        }
        if (hit != reached) {
            if (reached != null)
                reached.setState(1);
            if (hit != null)
                hit.setState(2);
            start.setState(hit != null ? 2 : 1);
            reached = hit;
        }
    }

    /**
     * The start point moves along the Path of an end point: of those that have one, the path
     * whose nearest point lies closest to the dragged offset.
     */
    public final void followNearestPath(float dx, float dy) {
        float best = Float.MAX_VALUE;
        for (TouchButton end : ends) {
            if (end.path == null)
                continue;
            float[] first = end.path.points.get(0);
            end.path.applyOffset(dx, dy, false);
            float ex = end.path.getX() - first[0] - dx, ey = end.path.getY() - first[1] - dy;
            if (ex * ex + ey * ey < best) {
                best = ex * ex + ey * ey;
                start.path = end.path;
            }
        }
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (reached != null) {
            reached.dispatchIntent();
            reached = null;
            start.moveTo(-1, 0, this, null);
        } else {
            moving = true;
            start.moveTo(RETURN_MS, RETURN_STEP_MS, this, null);
        }
    }

    @Override
    public void onTouchCancel(float x, float y) {
        reached = null;
        start.moveTo(-1, 0, this, null);
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleClick() {
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /** The start point's position (the state looks follow it). */
    @Override
    public void setPosition(float x, float y, boolean animated) {
        start.applyOffset(x, y, animated);
        start.updateChildPositions();
    }

    @Override
    public void onMoveFinished() {
        moving = false;
        host.moveRequested = false;
        setStates(hidden ? -1 : 0);
    }

    @Override
    public void setVisibilityState(String state) {
        if (state.equals("true"))
            hidden = false;
        else if (state.equals("false"))
            hidden = true;
        else if (state.equals("toggle"))
            hidden = !hidden;
        // Hidden, the points' looks are hidden too; shown again, they are in their normal state.
        if (hidden)
            setStates(-1);
        else if (start.getState() == -1)
            setStates(0);
    }

    @Override
    public void onCommand(String command) {
    }

    /** The target's clickable: "true", "false" or "toggle", as for a button. */
    @Override
    public void onEvent(String event) {
        if (event.equals("true"))
            clickable = true;
        else if (event.equals("false"))
            clickable = false;
        else if (event.equals("toggle"))
            clickable = !clickable;
    }

    @Override
    public String getName() {
        return name;
    }
}
