package app.ui.xml;

import app.scene.command.Trigger;

import ui.value.DynamicValue;

import ui.engine.EngineUtil;
import ui.engine.Particle;

import ui.core.Converter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Represents an interactive touch-sensitive button.
 * 
 * This class models a button element that responds to user touch input and
 * can launch intents or fire triggers. It supports different visual states
 * (Normal, Pressed, Reached), movement along paths, and animated transitions
 * between positions.
 * 
 * The button responds to touch events based on its boundary rectangle and
 * can display different scene configurations depending on its interaction state.
 * 
 * @see SceneGroup
 * @see PathAnimation
 * @see Trigger
 */
public class TouchButton implements DynamicValue.PropertyListener, Particle.AnimationListener {
    /** Dynamic values for button position and size */
    public DynamicValue xValue; // X-coordinate
    public DynamicValue yValue; // Y-coordinate
    public DynamicValue widthValue; // Width
    public DynamicValue heightValue; // Height

    /** Visual state groups for different button states */
    public SceneGroup normalState; // Appearance when button is in normal state
    public SceneGroup pressedState; // Appearance when button is pressed
    public SceneGroup reachedState; // Appearance when button has reached its destination

    /** Sound resources for different button states */
    public String normalSound; // Sound played in normal state
    public String pressedSound; // Sound played when button is pressed
    public String reachedSound; // Sound played when button reaches destination

    /** Touch area boundary */
    public RectF bounds; // Rectangular area that responds to touch events

    /** Current state of the button */
    public int currentState; // Current interaction state (normal, pressed, reached)

    /** Path-related animation */
    public PathAnimation path; // Animated path definition

    /** Offset from original position (for dragging) */
    public float offsetX; // X-axis offset
    public float offsetY; // Y-axis offset

    /** Original position anchor point */
    public float anchorX; // Original X position
    public float anchorY; // Original Y position

    /** Action to perform when button is activated */
    public Intent intent; // Android intent to launch
    public Trigger trigger; // Command to execute

    /** Reference to the engine */
    public EngineUtil host;
    public HashMap<String, Converter<XmlPullParser, Void>> stateHandlers;

    /**
     * Creates a new TouchButton for the given host.
     * Initializes the touch area and default state.
     * 
     * @param host the host engine that owns this button
     */
    public TouchButton(EngineUtil host) {
        this.host = host;
        bounds = new RectF();
        // -1 matches none of the setState cases, so the first setState(0), (1) or (2) always runs
        // its enter method and plays its sound.
        currentState = -1; // Initial invalid state
        initStateHandlers();
    }

    /**
     * Initializes the map of XML tag handlers for different button states and elements.
     * Each tag type is mapped to a corresponding handler function.
     */
    public final void initStateHandlers() {
        // Keys match tag names exactly, case included. Tags missing from this map are skipped, but
        // their child tags are still visited by the parse loop.
        stateHandlers = new HashMap<>();
        stateHandlers.put("NormalState", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleNormalState(TouchButton.this, parser);
                return null;
            }
        });
        stateHandlers.put("PressedState", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handlePressedState(TouchButton.this, parser);
                return null;
            }
        });
        stateHandlers.put("ReachedState", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleReachedState(TouchButton.this, parser);
                return null;
            }
        });
        stateHandlers.put("Path", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handlePath(TouchButton.this, parser);
                return null;
            }
        });
        stateHandlers.put("Trigger", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleTrigger(TouchButton.this, parser);
                return null;
            }
        });
        stateHandlers.put("Intent", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleIntent(TouchButton.this, parser);
                return null;
            }
        });
    }

    public static void handleNormalState(TouchButton self, XmlPullParser parser) {
        self.parseNormalState(parser);
    }

    public static void handlePressedState(TouchButton self, XmlPullParser parser) {
        self.parsePressedState(parser);
    }

    public static void handleReachedState(TouchButton self, XmlPullParser parser) {
        self.parseReachedState(parser);
    }

    public static void handlePath(TouchButton self, XmlPullParser parser) {
        self.parsePath(parser);
    }

    public static void handleIntent(TouchButton self, XmlPullParser parser) {
        self.parseIntent(parser);
    }

    public static void handleTrigger(TouchButton self, XmlPullParser parser) {
        self.parseTrigger(parser);
    }

    /**
     * Reads the position, size and sound attributes of the button, then
     * processes child elements until reaching the specified end tag.
     * 
     * @param parser the XML parser positioned at a button-related tag
     * @param endTag the tag name that marks the end of this parsing context
     * @return true if parsing completed successfully, false otherwise
     */
    public boolean parseUntilEndTag(XmlPullParser parser, String endTag) {
        try {
            xValue = new DynamicValue(host, null, parser.getAttributeValue(null, "x"), 0.0f, this, true);
            yValue = new DynamicValue(host, null, parser.getAttributeValue(null, "y"), 0.0f, this, true);
            widthValue = new DynamicValue(host, null, parser.getAttributeValue(null, "w"), 0.0f, this, true);
            heightValue = new DynamicValue(host, null, parser.getAttributeValue(null, "h"), 0.0f, this, true);
            // Bounds is seeded here from the attribute values. Later changes arrive through
            // setProperty, since this button is passed as listener to each value.
            bounds.set(xValue.getValue(), yValue.getValue(), xValue.getValue() + widthValue.getValue(),
                    yValue.getValue() + heightValue.getValue());

            // Sound names are relative to the resource path and are preloaded
            if ((normalSound = parser.getAttributeValue(null, "normalSound")) != null) {
                // Example: resourcePath "res/" and normalSound "tap.ogg" give "res/tap.ogg". An
                // absent attribute leaves the field null, and the matching enter method then plays
                // nothing.
                normalSound = host.resourcePath + normalSound;
                host.controller.preloadSound(normalSound);
            }
            if ((pressedSound = parser.getAttributeValue(null, "pressedSound")) != null) {
                pressedSound = host.resourcePath + pressedSound;
                host.controller.preloadSound(pressedSound);
            }
            if ((reachedSound = parser.getAttributeValue(null, "reachedSound")) != null) {
                reachedSound = host.resourcePath + reachedSound;
                host.controller.preloadSound(reachedSound);
            }

            int type;
            // Each handler consumes its own element up to its end tag, so the first END_TAG named
            // endTag seen here belongs to this button. Reaching END_DOCUMENT first, or any
            // exception, returns false.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Converter<XmlPullParser, Void> handler = stateHandlers.get(name);
                    if (handler != null) {
                        handler.convert(parser);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(endTag)) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the Normal state element of the button.
     * This creates a SceneGroup containing the elements that appear when the button is in its normal state.
     * 
     * @param parser the XML parser positioned at a NormalState tag
     */
    public final void parseNormalState(XmlPullParser parser) {
        normalState = new SceneGroup(host);
        // A failed parse leaves the field null, so every later use skips this state. A second
        // NormalState tag replaces the first.
        if (!normalState.parseUntilEndTag(parser, "NormalState")) {
            normalState = null;
        }
    }

    /**
     * Parses the Pressed state element of the button.
     * This creates a SceneGroup containing the elements that appear when the button is pressed.
     * 
     * @param parser the XML parser positioned at a PressedState tag
     */
    public final void parsePressedState(XmlPullParser parser) {
        pressedState = new SceneGroup(host);
        if (!pressedState.parseUntilEndTag(parser, "PressedState")) {
            pressedState = null;
        }
    }

    /**
     * Parses the Reached state element of the button.
     * This creates a SceneGroup containing the elements that appear when the button reaches its destination.
     * 
     * @param parser the XML parser positioned at a ReachedState tag
     */
    public final void parseReachedState(XmlPullParser parser) {
        reachedState = new SceneGroup(host);
        if (!reachedState.parseUntilEndTag(parser, "ReachedState")) {
            reachedState = null;
        }
    }

    /**
     * Parses the Path element for button animation.
     * This creates a PathAnimation for animating the button along a defined path.
     * 
     * @param parser the XML parser positioned at a Path tag
     */
    public final void parsePath(XmlPullParser parser) {
        path = new PathAnimation(host);
        if (!path.parse(parser, "Path")) {
            path = null;
        }
    }
    
    /**
     * Parses the Trigger element for button actions.
     * This creates a Trigger for executing actions when the button is activated.
     * 
     * @param parser the XML parser positioned at a Trigger tag
     */
    public final void parseTrigger(XmlPullParser parser) {
        trigger = new Trigger(host);
        if (!trigger.parse(parser, "Trigger")) {
            trigger = null;
        }
    }

    /**
     * Parses the Intent element for button actions.
     * This parses Android intent information from XML attributes.
     * 
     * @param parser the XML parser positioned at an Intent tag
     */
    public final void parseIntent(XmlPullParser parser) {
        intent = new Intent();
        // The URI is applied first and the attributes second, so action, data, type, category and
        // class given as attributes override what the URI set. If URI parsing fails, the empty
        // Intent created here is kept.
        parseIntentUri(parser);
        parseIntentAttributes(parser);
    }

    /**
     * Parses the intent URI information from XML attributes.
     * Extracts either a direct URI or selects an intent that can be resolved.
     * 
     * @param parser the XML parser positioned at an Intent tag
     */
    public final void parseIntentUri(XmlPullParser parser) {
        String uri;
        // "name" wins over "selectIntent" when both are present.
        if ((uri = parser.getAttributeValue(null, "name")) != null) {
            try {
                // 直接解析指定的URI
                intent = (Intent) Intent.parseUri(uri, 0).clone();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if ((uri = parser.getAttributeValue(null, "selectIntent")) != null) {
            try {
                // 尝试找到一个可以处理该URI的Activity，否则使用后备的Intent
                int index = uri.lastIndexOf("#Intent");
                String preferredUri = uri.substring(0, index - 1);
                Intent selected = Intent.parseUri(preferredUri, 0);

                PackageManager mgr = host.context.getPackageManager();
                List<ResolveInfo> list = mgr.queryIntentActivities(selected, 0);
                if (list.isEmpty()) {
                    selected = Intent.parseUri(uri.substring(index), 0);
                }

                intent = (Intent) selected.clone();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses additional intent attributes from XML.
     * Sets intent flags, action, data URI, type, category, and component information.
     * 
     * @param parser the XML parser positioned at an Intent tag
     */
    public final void parseIntentAttributes(XmlPullParser parser) {
        // These flags are added to every parsed Intent, whatever the URI carried.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String value;
        if ((value = parser.getAttributeValue(null, "action")) != null) {
            intent.setAction(value);
        }
        if ((value = parser.getAttributeValue(null, "uri")) != null) {
            intent.setData(Uri.parse(value));
        }
        if ((value = parser.getAttributeValue(null, "type")) != null) {
            intent.setType(value);
        }
        if ((value = parser.getAttributeValue(null, "category")) != null) {
            intent.addCategory(value);
        }

        String packageName = parser.getAttributeValue(null, "package");
        String className = parser.getAttributeValue(null, "class");
        // The component is set only when both package and class are given; either one alone is
        // ignored.
        if (packageName != null && className != null) {
            intent.setClassName(packageName, className);
        }
    }

    /**
     * Implements PropertyListener.setProperty to update the button's touch area
     * whenever position or size properties change.
     * 
     * @param property Name identifying what changed (unused in implementation)
     * @param value New value of the changed property (unused in implementation)
     */
    @Override
    public void setProperty(String property, float value) {
        // Until parseUntilEndTag has created all four values, there is nothing to build the
        // rectangle from.
        if (xValue == null || yValue == null || widthValue == null || heightValue == null) {
            return;
        }

        // Update the touch boundary rectangle based on current position and size        
        bounds.set(
            xValue.getValue(), // left
            yValue.getValue(), // top
            xValue.getValue() + widthValue.getValue(), // right
            yValue.getValue() + heightValue.getValue() // bottom
        );
    }

    /**
     * Sets the anchor point for this button.
     * The anchor is the reference position for all offsets.
     * 
     * @param x the X coordinate of the anchor
     * @param y the Y coordinate of the anchor
     */
    public void setAnchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Initiates movement of the button back towards its anchor.
     * Uses the Particle system for animation.
     * 
     * @param duration time in ms of the way back (use -1 to return to the anchor immediately)
     * @param step ms between two positions
     * @param listener mover notified of positions and completion
     * @param delta values passed on to the animation
     */
    public void moveTo(float duration, float step, PathMover listener, float[] delta) {
        host.moveRequested = true;
        // 如果x为-1，直接回到锚点
        if (duration == -1) {
            listener.setPosition(anchorX, anchorY, true);
            listener.onMoveFinished();
        } else {
            // 限制最小值
            duration = duration < 100 ? 100 : duration;
            step = step < 10 ? 10 : step;
            pathMover = listener;
            distance = (float)Math.sqrt(getOffsetX() * getOffsetX() + getOffsetY() * getOffsetY());
            // Zero distance finishes at once, which also keeps onProgress from dividing by zero.
            if (distance != 0) {
                // The start offset is captured once here. onProgress scales this value rather than
                // reading the live offset.
                startX = getOffsetX();
                startY = getOffsetY();
                final Particle anim = new Particle();
                anim.start(duration, step, distance, this, delta);
            } else {
                pathMover.onMoveFinished();
            }
        }
    }

    public float startX, startY;
    public float distance;
    public PathMover pathMover; // Moves elements along the path
    @Override
    public void onProgress(final float value) {
        // The position is the anchor plus the start offset scaled by value / distance. Example:
        // start offset (30, 40) gives distance 50. A value of 25 gives ratio 0.5 and position
        // anchor + (15, 20). A value of 50 gives the start position, and 0 gives the anchor.
        final float ratio = value / distance;
        final float px = startX * ratio + anchorX;
        final float py = startY * ratio + anchorY;
        pathMover.setPosition(px, py, true);
    }

    /**
     * 动画完成时调用此方法
     */
    @Override
    public void onFinished() {
        pathMover.onMoveFinished();
    }

    /**
     * Gets the current state of the button.
     * 
     * @return the current state (normal, pressed, reached, or custom)
     */
    public int getState() {
        return currentState;
    }

    /**
     * Sets the current state of the button and updates its visual appearance.
     * 
     * @param state 0 for normal, 1 for pressed, 2 for reached; any other value hides all states
     */
    public void setState(int state) {
        // Repeating the current state does nothing, so its sound is not replayed.
        if (currentState == state) {
            return;
        }

        switch (state) {
            case 0:
                enterNormal();
                break;
            case 1:
                enterPressed();
                break;
            case 2:
                enterReached();
                break;
            default:
                hideStates();
                break;
        }

        // currentState is updated only after the enter method runs, so enterReached still sees the
        // previous state.
        currentState = state;
    }

    /**
     * Hides all state-specific scene groups without removing them.
     */
    public final void hideStates() {
        if (normalState != null) {
            // Every group is paused here rather than stopped.
            normalState.hideChildren(true);
        }
        if (pressedState != null) {
            pressedState.hideChildren(true);
        }
        if (reachedState != null) {
            reachedState.hideChildren(true);
        }
    }

    /**
     * Sets the button's offset from its anchor position
     * and passes it on to the path, if there is one.
     * 
     * @param x the X position
     * @param y the Y position
     * @param animated passed on to the path
     */
    public void applyOffset(float x, float y, boolean animated) {
        // The offset is relative to the anchor, not to xValue and yValue.
        offsetX = x - anchorX;
        offsetY = y - anchorY;

        if (path != null) {
            path.applyOffset(offsetX, offsetY, animated);
        }
    }

    /**
     * Checks if this button's bounding rectangle contains the specified point.
     * 
     * @param x the x-coordinate to check
     * @param y the y-coordinate to check
     * @return true if the point is within the button's bounds, false otherwise
     */
    public boolean containsPoint(float x, float y) {
        // Each value is rounded to the nearest integer, and the edges count as inside. Example:
        // left 10.4 rounds to 10, so x 9.6, which also rounds to 10, is a hit. The cast truncates
        // toward zero, so a negative value such as -0.7 becomes 0, not -1.
        int px = (int) (x + 0.5f);
        int py = (int) (y + 0.5f);
        int left = (int) (bounds.left + 0.5f);
        int right = (int) (bounds.right + 0.5f);
        int top = (int) (bounds.top + 0.5f);
        int bottom = (int) (bounds.bottom + 0.5f);
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    /**
     * Gets the current X offset from the anchor position.
     * Based on the path if there is one, else on the stored offset.
     * 
     * @return the X-axis offset
     */
    public float getOffsetX() {
        if (path != null) {
            // With a path, the offset is measured from the base x value, so getCurrentX then
            // equals path.getX().
            return path.getX() - xValue.getValue();
        }
        return offsetX;
    }

    /**
     * Gets the current Y offset from the anchor position.
     * Based on the path if there is one, else on the stored offset.
     * 
     * @return the Y-axis offset
     */
    public float getOffsetY() {
        if (path != null) {
            return path.getY() - yValue.getValue();
        }
        return offsetY;
    }

    /**
     * Gets the current X coordinate of the button.
     * Sums the base X position with any active offset.
     * 
     * @return the current X coordinate
     */
    public float getCurrentX() {
        return xValue.getValue() + getOffsetX();
    }

    /**
     * Gets the current Y coordinate of the button.
     * Sums the base Y position with any active offset.
     * 
     * @return the current Y coordinate
     */
    public float getCurrentY() {
        return yValue.getValue() + getOffsetY();
    }

    /**
     * Updates the positions of all child elements based on current offset.
     */
    public void updateChildPositions() {
        if (normalState != null) {
            // All three groups get the same offset, so switching state does not shift the picture.
            normalState.offsetChildren(getOffsetX(), getOffsetY());
        }
        if (pressedState != null) {
            pressedState.offsetChildren(getOffsetX(), getOffsetY());
        }
        if (reachedState != null) {
            reachedState.offsetChildren(getOffsetX(), getOffsetY());
        }
    }

    /**
     * Executes the action associated with this button.
     * Launches any attached intent and fires any attached trigger.
     */
    public void dispatchIntent() {
        if (intent != null) {
            // 在主线程中执行
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        host.controller.launchIntent(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (trigger != null) {
            // Fires synchronously on the calling thread.
            trigger.fire();
        }
    }

    //// State management methods

    /**
     * 进入普通状态
     */
    public final void enterNormal() {
        // 普通状态下应该显示普通状态的内容，隐藏其他状态
        if (normalState != null && !normalState.isVisible()) {
            // Normal content is shown only if it is hidden, but the other two groups are hidden
            // every time.
            normalState.showChildren();
        }
        if (pressedState != null) {
            pressedState.hideChildren(true);
        }
        if (reachedState != null) {
            reachedState.hideChildren(true);
        }
        if (normalSound != null) {
            host.controller.playSound(normalSound, 1.0f, false, false);
        }
    }

    /**
     * 进入按下状态
     */
    public final void enterPressed() {
        // 按下状态下应该显示按下状态的内容，隐藏其他状态
        if (pressedState != null && !pressedState.isVisible()) {
            pressedState.showChildren();
            if (normalState != null) {
                normalState.hideChildren(true);
            }
            if (reachedState != null) {
                reachedState.hideChildren(true);
            }
        }
        if (pressedSound != null) {
            host.controller.playSound(pressedSound, 1.0f, false, false);
        }
    }

    /**
     * 进入到达状态
     */
    public final void enterReached() {
        // 到达状态下应该显示到达状态的内容，隐藏其他状态
        if (reachedState != null && !reachedState.isVisible()) {
            reachedState.showChildren();
            if (normalState != null) {
                normalState.hideChildren(true);
            }
            if (pressedState != null) {
                // Coming from pressed (currentState 1), the pressed content is stopped. Coming
                // from any other state, it is paused.
                pressedState.hideChildren(currentState != 1);
            }
        }
        if (reachedSound != null) {
            host.controller.playSound(reachedSound, 1.0f, false, false);
        }
    }
}
