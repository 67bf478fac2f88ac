package app.ui.xml;

import app.scene.command.Trigger;

import ui.engine.EngineUtil;

import ui.core.Converter;
import ui.core.Playable;

import ui.scene.DigitCounterView;
import ui.scene.ElementGroup;
import ui.scene.FrameElement;
import ui.scene.ImageElement;
import ui.scene.LayerRoot;
import ui.scene.TextLabelView;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * A set of scene elements parsed from one XML element, then shown, hidden and offset together.
 * TouchButton keeps one per button state.
 */
public class SceneGroup {
    public EngineUtil host;
    public LayerRoot layer;
    public ElementGroup parentGroup;
    public Trigger trigger;

    public boolean isShown;

    public HashMap<String, Converter<XmlPullParser, Void>> tagHandlers;
    
    /**
     * List of all elements contained in this group
     */
    public ArrayList<Playable> children;

    /**
     * Constructs a new SceneGroup for the specified host.
     * Initializes the children list and tag handlers.
     * 
     * @param host The host engine that owns this group
     */
    public SceneGroup(EngineUtil host) {
        this.host = host;
        // Elements go onto the host's root layer unless a parent group is set before parsing.
        layer = host.container;
        children = new ArrayList<>();
        initTagHandlers();
    }

    /**
     * Initializes the map of tag handlers.
     * Each element type or event is mapped to its corresponding handler method.
     */
    public final void initTagHandlers() {
        // Element tags add to children, while a Trigger tag replaces any earlier trigger.
        tagHandlers = new HashMap<>();
        tagHandlers.put("Image", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleImage(SceneGroup.this, parser);
                return null;
            }
        });
        tagHandlers.put("Frame", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleFrame(SceneGroup.this, parser);
                return null;
            }
        });
        tagHandlers.put("Text", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleText(SceneGroup.this, parser);
                return null;
            }
        });
        tagHandlers.put("ImageNumber", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleImageNumber(SceneGroup.this, parser);
                return null;
            }
        });
        tagHandlers.put("Group", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleGroup(SceneGroup.this, parser);
                return null;
            }
        });
        tagHandlers.put("Trigger", new Converter<XmlPullParser, Void>() {
            @Override
            public Void convert(XmlPullParser parser) {
                handleTrigger(SceneGroup.this, parser);
                return null;
            }
        });
    }

    public static void handleImage(SceneGroup self, XmlPullParser parser) {
        self.parseImage(parser);
    }

    public static void handleFrame(SceneGroup self, XmlPullParser parser) {
        self.parseFrame(parser);
    }

    public static void handleText(SceneGroup self, XmlPullParser parser) {
        self.parseText(parser);
    }

    public static void handleImageNumber(SceneGroup self, XmlPullParser parser) {
        self.parseImageNumber(parser);
    }

    public static void handleGroup(SceneGroup self, XmlPullParser parser) {
        self.parseGroup(parser);
    }

    public static void handleTrigger(SceneGroup self, XmlPullParser parser) {
        self.parseTrigger(parser);
    }

    /**
     * Processes XML parsing until reaching the specified end tag.
     * 
     * @param parser the XML parser
     * @param endTag the tag name that marks the end of this group's content
     * @return true if parsing was successful, false otherwise
     */
    public boolean parseUntilEndTag(XmlPullParser parser, String endTag) {
        try {
            int type;
            // Returns true at the first END_TAG named endTag. END_DOCUMENT or an exception gives
            // false.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    Converter<XmlPullParser, Void> handler = tagHandlers.get(name);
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
     * Parses Image XML attributes and creates child elements.
     * Creates an ImageElement with attributes from the XML.
     * 
     * @param parser the XML parser positioned at an Image tag
     */
    public final void parseImage(XmlPullParser parser) {
        ImageElement image = new ImageElement(host);

        // An element that fails to load is neither placed nor kept in children. A loaded element
        // is placed under parentGroup when one is set, otherwise directly on the layer, never
        // both.
        if (image.parseElement(parser, "Image")) {
            if (parentGroup != null) {
                image.setParentGroup(parentGroup);
            } else {
                layer.addElement(image);
            }

            children.add(image);
        }
    }

    /**
     * Parses Frame XML attributes and creates child elements.
     * Creates a FrameElement with attributes from the XML.
     * 
     * @param parser the XML parser positioned at a Frame tag
     */
    public final void parseFrame(XmlPullParser parser) {
        FrameElement frame = new FrameElement(host);
        
        if (frame.parseElement(parser, "Frame")) {
            if (parentGroup != null) {
                frame.setParentGroup(parentGroup);
            } else {
                layer.addElement(frame);
            }

            children.add(frame);
        }
    }

    /**
     * Parses Text XML attributes and creates child elements.
     * Creates a TextLabelView with attributes from the XML.
     * 
     * @param parser the XML parser positioned at a Text tag
     */
    public final void parseText(XmlPullParser parser) {
        TextLabelView text = new TextLabelView(host);

        if (text.loadFromXml(parser, "Text")) {
            if (parentGroup != null) {
                text.setParentGroup(parentGroup);
            } else {
                layer.addElement(text);
            }
            
            children.add(text);
        }
    }

    /**
     * Parses ImageNumber XML attributes and creates child elements.
     * Creates a DigitCounterView with attributes from the XML.
     * 
     * @param parser the XML parser positioned at an ImageNumber tag
     */
    public final void parseImageNumber(XmlPullParser parser) {
        DigitCounterView num = new DigitCounterView(host);

        if (num.loadFromXml(parser, "ImageNumber")) {
            if (parentGroup != null) {
                num.setParentGroup(parentGroup);
            } else {
                layer.addElement(num);
            }
            
            children.add(num);
        }
    }

    /**
     * Parses Group XML attributes and creates child groups.
     * Creates a nested ElementGroup with attributes from the XML.
     * 
     * @param parser the XML parser positioned at a Group tag
     */
    public final void parseGroup(XmlPullParser parser) {
        ElementGroup group = new ElementGroup(host);

        if (group.parseAttributes(parser, "Group")) {
            if (parentGroup != null) {
                group.setParent(parentGroup);
            } else {
                layer.addElement(group);
            }

            children.add(group);
        }
    }

    /**
     * Parses Trigger XML element.
     * Creates a Trigger for command execution.
     * 
     * @param parser the XML parser positioned at a Trigger tag
     */
    public final void parseTrigger(XmlPullParser parser) {
        // The last Trigger tag wins, and a failed parse leaves the field null.
        trigger = new Trigger(host);
        if (!trigger.parse(parser, "Trigger")) {
            trigger = null;
        }
    }

    /**
     * Sets a position offset for all elements in this group.
     * Applies the offset to all child elements.
     * 
     * @param x X-axis offset
     * @param y Y-axis offset
     */
    public void offsetChildren(float x, float y) {
        for (Playable p : children) {
            p.setOffset(x, y);
        }
    }

    /**
     * Sets the parent group for this group.
     * 
     * @param group the parent group to set
     */
    public void setParentGroup(ElementGroup group) {
        // This affects only elements parsed afterwards; elements already placed are not moved.
        parentGroup = group;
    }
    
    /**
     * Hides all child elements, pausing or stopping them.
     * 
     * @param pause true to pause the elements, false to stop them
     */
    public void hideChildren(boolean pause) {
        for (Playable p : children) {
            if (pause) {
                // true pauses and false stops. Either way, active and visibility then drop to 0.
                p.reset();
            } else {
                p.stop();
            }
            p.setActive(0.0f);
            p.setVisibility(0.0f);
        }
        // This is set even when children is empty, so an empty group reports hidden.
        isShown = false;
    }

    /**
     * Checks if this group is currently visible.
     * 
     * @return true if the group is visible, false otherwise
     */
    public boolean isVisible() {
        return isShown;
    }

    /**
     * Shows all child elements and triggers any associated commands.
     */
    public void showChildren() {
        for (Playable p : children) {
            // Active and visibility are set before start is called.
            p.setActive(1.0f);
            p.setVisibility(1.0f);
            p.start();
        }
        // Fires on every show, not only the first. TouchButton checks isVisible before showing, so
        // a group already shown does not fire its trigger again.
        if (trigger != null) {
            trigger.fire();
        }
        isShown = true;
    }
}
