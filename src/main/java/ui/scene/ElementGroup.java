/*
 * Builds one group of a layered XML scene and keeps the group and its contents in step afterwards.
 * parseAttributes reads the group's own attributes and then walks the XML up to the matching end
 * tag. Along the way it hands each known child tag to a handler from the parsers map, which builds
 * the element, registers it with the shared EngineUtil and links it back here. Absolute position,
 * alpha, rotation and visibility are computed when asked for, by walking up the parent chain. When
 * a bound value changes, setProperty pushes a notification to each child and refreshes button
 * bounds. A visibility change also starts or stops the group's animations, switches its sliders
 * and publishes the result as a variable. A group must be constructed (which fills parsers) and
 * then have parseAttributes run before anything reads its DynamicValue fields, since they stay
 * null until then.
 */
package ui.scene;

import ui.animation.AlphaAnimation;
import ui.animation.Animation;
import ui.animation.PositionAnimation;
import ui.animation.RotationAnimation;

import ui.core.CommandReceiver;
import ui.core.Converter;
import ui.core.Playable;

import ui.engine.EngineUtil;

import ui.value.DynamicValue;

import app.scene.command.ButtonWidget;
import app.ui.xml.SliderElement;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * A group is a listener for its own DynamicValues, a Playable child of an optional parent group,
 * and a receiver of play and stop commands.
 */
public class ElementGroup implements 
	DynamicValue.PropertyListener, Playable, CommandReceiver
{
    public DynamicValue rotationX;
    public String name;
    public DynamicValue x;
    public DynamicValue y;
    public DynamicValue height;
    public DynamicValue width;
    public DynamicValue alpha;
    public DynamicValue rotation;
    public DynamicValue rotationY;
    public DynamicValue visibility;
    public DynamicValue layered;
    /**
     * Offset and translation below are plain floats set through setOffset and setPosition;
     * computeAbsoluteX and computeAbsoluteY add them to the x and y expressions.
     */
    public float offsetX;
    public DynamicValue clip;
    public float offsetY;
    public float translationX;
    public float translationY;
    /**
     * Extra rotations are added on top of the rotation expressions by the computeAbsoluteRotation
     * methods, and their setters notify children.
     */
    public float extraRotation;
    public float extraRotationY;
    public float extraRotationX;
    /**
     * Null for a top-level group; every compute method stops its recursion here.
     */
    public ElementGroup parent;
    /**
     * Passed to each element created while parsing, including nested groups, before or after they
     * parse depending on the handler.
     */
    public Object tag;
    /**
     * Multiplied into computeVisibility. It is read once from the active attribute as a snapshot
     * number, not kept as a live expression, and is changed later only through setActive.
     */
    public float active;
    // Child tag name -> handler that parses that child element
    public HashMap<String, Converter<XmlPullParser, Void>> parsers;
    public EngineUtil engineUtil;
    /**
     * Elements that receive every property notification this group forwards; nested groups add
     * themselves here through setParent.
     */
    public ArrayList<Playable> children;
    /**
     * Stored on the 0 to 255 scale; 255 leaves alpha unchanged because computeAbsoluteAlpha
     * divides it by 255.
     */
    public float extraAlpha;
    /**
     * Only animations that parsed successfully end up here; start, stop and reset act on this list
     * alone, not on children.
     */
    public ArrayList<Animation> animations;
    /**
     * Sliders are told "true" or "false" whenever the group's visibility is recomputed in
     * setProperty.
     */
    public ArrayList<SliderElement> sliders;
    /**
     * Filled only through addButton; the parse handlers in this class never add to it.
     */
    public ArrayList<ButtonWidget> buttons;
    /**
     * Filled by parseImage only for layered groups and only with images that have no blend mode of
     * their own.
     */
    public ArrayList<ImageElement> images;

    /**
     * initParsers must run here, before parseAttributes, because the parse loop looks up each
     * child tag in the parsers map.
     */
    public ElementGroup(EngineUtil engineUtil)
    {
        this.engineUtil = engineUtil;
        this.children = new ArrayList<>();
        this.extraAlpha = 255.0F;
        this.animations = new ArrayList<>();
        this.sliders = new ArrayList<>();
        this.buttons = new ArrayList<>();
        this.images = new ArrayList<>();
        this.initParsers();
    }

    /**
     * These static forwarders are what the anonymous converters in initParsers call, passing the
     * enclosing group as the first argument.
     */
    public static void handleImage(ElementGroup group, XmlPullParser parser)
    {
        group.parseImage(parser);
    }

    public static void handleFrame(ElementGroup group, XmlPullParser parser)
    {
        group.parseFrame(parser);
    }

    public static void handleText(ElementGroup group, XmlPullParser parser)
    {
        group.parseText(parser);
    }

    public static void handleButton(ElementGroup group, XmlPullParser parser)
    {
        group.parseButton(parser);
    }

    public static void handleImageNumber(ElementGroup group, XmlPullParser parser)
    {
        group.parseImageNumber(parser);
    }

    public static void handleSlider(ElementGroup group, XmlPullParser parser)
    {
        group.parseSlider(parser);
    }

    public static void handleGroup(ElementGroup group, XmlPullParser parser)
    {
        group.parseGroup(parser);
    }

    public static void handleVideo(ElementGroup group, XmlPullParser parser)
    {
        group.parseVideo(parser);
    }

    public static void handleTouchTrail(ElementGroup group, XmlPullParser parser)
    {
        group.parseTouchTrail(parser);
    }

    public static void handlePositionAnimation(ElementGroup group, XmlPullParser parser)
    {
        group.parsePositionAnimation(parser);
    }

    public static void handleAlphaAnimation(ElementGroup group, XmlPullParser parser)
    {
        group.parseAlphaAnimation(parser);
    }

    public static void handleRotationAnimation(ElementGroup group, XmlPullParser parser)
    {
        group.parseRotationAnimation(parser);
    }

    /**
     * Links an already parsed image to this group: it receives the group's tag and parent, and it
     * becomes findable by name through engineUtil.namedElements when it has a name.
     */
    public final void attachImage(ImageElement image)
    {
        image.setTag(this.tag);
        image.setParentGroup(this);
        if(image.getName() != null)
        {
            this.engineUtil.namedElements.put(image.getName(), image);
        }
    }

    /**
     * Called when a bound DynamicValue changes. The value argument is never read: visibility is
     * recomputed from the whole parent chain instead. Every change, whatever its name, is first
     * forwarded to all children.
     */
    @Override
    public void setProperty(String property, float value)
    {
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged(property);
        }

        // Buttons keep absolute bounds, so they have to follow any move of the group.
        if(property.equals("x") || property.equals("y"))
        {
            for(ButtonWidget button : this.buttons)
            {
                button.updateBounds();
            }
        }

        // Any visibility above zero counts as shown. For example, own visibility 1, parent 0.5 and
        // active 1 give 0.5, so the animations start and the sliders get "true". With active 0 the
        // product is 0 and everything stops.
        if(property.equals("visibility"))
        {
            if(this.computeVisibility() != 0.0F)
            {
                this.start();
                for(SliderElement slider : this.sliders)
                {
                    slider.setVisibilityState("true");
                }
            }
            else
            {
                this.stop();
                for(SliderElement slider : this.sliders)
                {
                    slider.setVisibilityState("false");
                }
            }

            if(this.name != null)
            {
                // The value is published as text: a fully visible group named panel sets
                // "panel.visibility" to "1.0", the float's string form.
                this.engineUtil.setVariable(this.name + ".visibility", "" + this.computeVisibility());
            }
        }
    }

    public void addButton(ButtonWidget button)
    {
        this.buttons.add(button);
    }

    public void addChild(Playable child)
    {
        this.children.add(child);
    }

    /**
     * Links both ways. Calling this again adds the group to the new parent's children without
     * removing it from the old one.
     */
    public void setParent(ElementGroup group)
    {
        this.parent = group;
        group.addChild(this);
    }

    @Override
    public void setScale(float scaleX, float scaleY)
    {
    }

    /**
     * Translation is part of the absolute position, so children are notified of both x and y and
     * the buttons recompute their bounds.
     */
    @Override
    public void setPosition(float translationX, float translationY)
    {
        this.translationX = translationX;
        this.translationY = translationY;
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged("x");
            child.notifyPropertyChanged("y");
        }

        for(ButtonWidget button : this.buttons)
        {
            button.updateBounds();
        }
    }

    @Override
    public void setOffset(float offsetX, float offsetY)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Same notification rule as setPosition, because offset also feeds into the absolute
        // position.
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged("x");
            child.notifyPropertyChanged("y");
        }

        for(ButtonWidget button : this.buttons)
        {
            button.updateBounds();
        }
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    /**
     * The animation is registered with the engine and kept for start, stop and reset only if it
     * parses. On failure it is dropped.
     */
    public final void parseAlphaAnimation(XmlPullParser parser)
    {
        AlphaAnimation animation = new AlphaAnimation(this);
        if(animation.parse(parser))
        {
            this.engineUtil.registerAnimation(animation);
            this.animations.add(animation);
        }
    }

    /**
     * Expects the parser on this group's start tag. It returns true only after reaching an END_TAG
     * whose name equals endTag. It returns false at the end of the document or when anything is
     * thrown, and in both cases bindProperties is never called.
     */
    public boolean parseAttributes(XmlPullParser parser, String endTag)
    {
        try
        {
            this.name = parser.getAttributeValue(null, "name");
            this.x = new DynamicValue(this.engineUtil, "x", parser.getAttributeValue(null, "x"), 0.0F, null, true);
            this.y = new DynamicValue(this.engineUtil, "y", parser.getAttributeValue(null, "y"), 0.0F, null, true);
            // Short attribute names win over long ones: with w="100" and width="50", the width
            // expression is "100". The same applies to h over height and rotation over angle.
            String widthValue = parser.getAttributeValue(null, "w");
            String widthExpression = widthValue == null ? parser.getAttributeValue(null, "width") : widthValue;
            this.width = new DynamicValue(this.engineUtil, "width", widthExpression, 0.0F, null, true);
            String heightValue = parser.getAttributeValue(null, "h");
            String heightExpression = heightValue == null ? parser.getAttributeValue(null, "height") : heightValue;
            this.height = new DynamicValue(this.engineUtil, "height", heightExpression, 0.0F, null, true);
            // Defaults are 255 for alpha, 1 for visibility and active, and 0 for everything else
            // when the attribute is absent.
            this.alpha = new DynamicValue(this.engineUtil, "alpha", parser.getAttributeValue(null, "alpha"), 255.0F,
                    null, false);
            String rotationValue = parser.getAttributeValue(null, "rotation");
            String rotationExpression = rotationValue == null ? parser.getAttributeValue(null, "angle") : rotationValue;
            this.rotation = new DynamicValue(this.engineUtil, "rotation", rotationExpression, 0.0F, null, false);
            this.rotationX = new DynamicValue(this.engineUtil, "rotationX", parser.getAttributeValue(null, "rotationX"),
                    0.0F, null, false);
            this.rotationY = new DynamicValue(this.engineUtil, "rotationY", parser.getAttributeValue(null, "rotationY"),
                    0.0F, null, false);
            // Evaluated once to a float here; this group does not track later changes to the
            // expression.
            this.active = new DynamicValue(this.engineUtil, "active", parser.getAttributeValue(null, "active"), 1.0F,
                    null, false).getValue();
            this.visibility = new DynamicValue(this.engineUtil, "visibility",
                    parser.getAttributeValue(null, "visibility"), 1.0F, null, false);
            this.layered = new DynamicValue(this.engineUtil, "layered", parser.getAttributeValue(null, "layered"),
                    0.0F, null, false);
            this.clip = new DynamicValue(this.engineUtil, "clip", parser.getAttributeValue(null, "clip"), 0.0F, null,
                    false);

            while(true)
            {
                int event = parser.next();
                if(event == XmlPullParser.END_DOCUMENT)
                {
                    return false;
                }

                // Text, comments and end tags other than the one being waited for are skipped.
                if(event != XmlPullParser.START_TAG)
                {
                    if(event != XmlPullParser.END_TAG || !parser.getName().equals(endTag))
                    {
                        continue;
                    }

                    this.bindProperties();
                    return true;
                }

                // Tags without a handler have their own start tag ignored, but the loop does not
                // skip their subtree, so known tags nested inside them are still dispatched to
                // this group. Each handler has to move the parser past its own element's end tag;
                // otherwise a nested end tag named endTag would finish this group early.
                Converter<XmlPullParser, Void> handler = this.parsers.get(parser.getName());
                if(handler != null)
                {
                    handler.convert(parser);
                }
            }
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Recursive rounding to the nearest integer. For example, own alpha 200, parent absolute 128
     * and extraAlpha 255 give 200 × (128 / 255) × 255 / 255 ≈ 100.39, then + 0.5 and the int cast
     * give 100.
     */
    public float computeAbsoluteAlpha()
    {
        ElementGroup group = this.parent;
        float parentFactor = group != null ? group.computeAbsoluteAlpha() / 255.0F : 1.0F;
        return (int) (this.alpha.getValue() * parentFactor * this.extraAlpha / 255.0F + 0.5F);
    }

    public final void addImage(ImageElement image)
    {
        this.images.add(image);
    }

    /**
     * The layout is set before parsing, and the button joins engineUtil.dragListeners only if it
     * parses. It is not added to this group's buttons list here.
     */
    public final void parseButton(XmlPullParser parser)
    {
        ButtonWidget button = new ButtonWidget(this.engineUtil);
        button.setLayout(this);
        if(button.parseElement(parser, "Button"))
        {
            this.engineUtil.dragListeners.add(button);
            if(button.getName() != null)
            {
                this.engineUtil.namedElements.put(button.getName(), button);
            }
        }
    }

    public ArrayList<Playable> getChildren()
    {
        return this.children;
    }

    /**
     * Unlike parseGroup, tag and parent group are set only after a successful parse.
     */
    public final void parseFrame(XmlPullParser parser)
    {
        FrameElement frame = new FrameElement(this.engineUtil);
        if(frame.parseElement(parser, "Frame"))
        {
            frame.setTag(this.tag);
            frame.setParentGroup(this);
            if(frame.getName() != null)
            {
                this.engineUtil.namedElements.put(frame.getName(), frame);
            }
        }
    }

    /**
     * The tag is set before parseAttributes so that elements built while the nested group parses
     * already inherit it. Linking to this parent happens only on success, so a failed group never
     * receives notifications.
     */
    public final void parseGroup(XmlPullParser parser)
    {
        ElementGroup group = new ElementGroup(this.engineUtil);
        group.setTag(this.tag);
        if(group.parseAttributes(parser, "Group"))
        {
            group.setParent(this);
            if(group.getName() != null)
            {
                this.engineUtil.namedElements.put(group.getName(), group);
            }
        }
    }

    public final void parseImage(XmlPullParser parser)
    {
        ImageElement image = new ImageElement(this.engineUtil);
        if(image.parseElement(parser, "Image"))
        {
            this.attachImage(image);
            // Images of a layered group that have no blend mode of their own are also kept in the
            // group's images
            if(this.layered.getValue() == 1.0F && TextUtils.isEmpty(image.getXfermode()))
            {
                this.addImage(image);
            }
        }
    }

    /**
     * The null check covers calls made before parseAttributes has run. Only a value of exactly 1
     * counts as clipped.
     */
    public boolean isClipped()
    {
        DynamicValue clipValue = this.clip;
        return clipValue != null && clipValue.getValue() == 1.0F;
    }

    /**
     * The number element follows the same pattern as frames and text: parse first, then take on
     * the tag, the parent group and a named registration.
     */
    public final void parseImageNumber(XmlPullParser parser)
    {
        DigitCounterView counter = new DigitCounterView(this.engineUtil);
        if(counter.loadFromXml(parser, "ImageNumber"))
        {
            counter.setTag(this.tag);
            counter.setParentGroup(this);
            if(counter.getName() != null)
            {
                this.engineUtil.namedElements.put(counter.getName(), counter);
            }
        }
    }

    /**
     * The group's absolute position is computed once, at parse time. This method does not
     * reposition the video when the group later moves.
     */
    public final void parseVideo(XmlPullParser parser)
    {
        MediaView video = new MediaView(this.engineUtil);
        if(video.parse(parser, "Video"))
        {
            // The video is placed by its own x and y plus this group's position, and goes straight
            // onto the root view.
            video.player.groupX = this.computeAbsoluteX();
            video.player.groupY = this.computeAbsoluteY();
            video.setTranslationX(video.getXValue() + video.player.groupX);
            video.setTranslationY(video.getYValue() + video.player.groupY);
            this.engineUtil.container.attachView(video);
            if(video.getName() != null)
            {
                this.engineUtil.namedElements.put(video.getName(), video);
            }
        }
    }

    public final void parseTouchTrail(XmlPullParser parser)
    {
        // The trail registers its own touch listener on the root view and attaches itself there
        // while a drag lasts.
        TouchTrailView trail = new TouchTrailView(this.engineUtil);
        trail.loadFromXml(parser, "TouchTrail");
    }

    /**
     * Reads the live height expression; it fails if parseAttributes has not yet set the field.
     */
    public float getHeight()
    {
        return this.height.getValue();
    }

    public final void parsePositionAnimation(XmlPullParser parser)
    {
        PositionAnimation animation = new PositionAnimation(this);
        if(animation.parse(parser))
        {
            this.engineUtil.registerAnimation(animation);
            this.animations.add(animation);
        }
    }

    public ArrayList<ImageElement> getImages()
    {
        return this.images;
    }

    /**
     * Recursive sum, so every ancestor's translation and offset are included. For example, x 10,
     * parent absolute 50, translation 5 and offset 2 give 67.
     */
    public float computeAbsoluteX()
    {
        ElementGroup group = this.parent;
        float parentX = group != null ? group.computeAbsoluteX() : 0.0F;
        return this.x.getValue() + parentX + this.translationX + this.offsetX;
    }

    /**
     * Sliders are kept in the sliders list as well as registered for drags, so setProperty can
     * switch their visibility along with the group's.
     */
    public final void parseSlider(XmlPullParser parser)
    {
        SliderElement slider = new SliderElement(this.engineUtil);
        if(slider.parseElement(parser, "Slider"))
        {
            this.engineUtil.dragListeners.add(slider);
            if(slider.getName() != null)
            {
                this.engineUtil.namedElements.put(slider.getName(), slider);
            }

            this.sliders.add(slider);
        }
    }

    public final void parseRotationAnimation(XmlPullParser parser)
    {
        RotationAnimation animation = new RotationAnimation(this);
        if(animation.parse(parser))
        {
            this.engineUtil.registerAnimation(animation);
            this.animations.add(animation);
        }
    }

    /**
     * The three rotation axes are composed by the same rule: own expression, plus the parent's
     * absolute value, plus this group's extra rotation.
     */
    public float computeAbsoluteRotation()
    {
        ElementGroup group = this.parent;
        float parentRotation = group != null ? group.computeAbsoluteRotation() : 0.0F;
        return this.rotation.getValue() + parentRotation + this.extraRotation;
    }

    public float computeAbsoluteRotationX()
    {
        ElementGroup group = this.parent;
        float parentRotation = group != null ? group.computeAbsoluteRotationX() : 0.0F;
        return this.rotationX.getValue() + parentRotation + this.extraRotationX;
    }

    public float computeAbsoluteRotationY()
    {
        ElementGroup group = this.parent;
        float parentRotation = group != null ? group.computeAbsoluteRotationY() : 0.0F;
        return this.rotationY.getValue() + parentRotation + this.extraRotationY;
    }

    public final void parseText(XmlPullParser parser)
    {
        TextLabelView label = new TextLabelView(this.engineUtil);
        if(label.loadFromXml(parser, "Text"))
        {
            label.setTag(this.tag);
            label.setParentGroup(this);
            if(label.getName() != null)
            {
                this.engineUtil.namedElements.put(label.getName(), label);
            }
        }
    }

    /**
     * A product, not a sum, so a zero anywhere in the chain, or an active of 0, hides the group.
     * For example, 1 × 0.5 × 1 gives 0.5.
     */
    public float computeVisibility()
    {
        ElementGroup group = this.parent;
        float parentVisibility = group != null ? group.computeVisibility() : 1.0F;
        return this.visibility.getValue() * parentVisibility * this.active;
    }

    public float getWidth()
    {
        return this.width.getValue();
    }

    /**
     * Maps twelve case-sensitive tag names to converters. Each converter forwards to the matching
     * static handle method with the enclosing group, and returns null because the result is
     * unused. Calling this again replaces the map.
     */
    public void initParsers()
    {
        (this.parsers = new HashMap<>()).put("Image", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleImage(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("Frame", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleFrame(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("Text", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleText(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("ImageNumber", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleImageNumber(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("Slider", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleSlider(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("Button", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleButton(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("Group", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleGroup(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("Video", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleVideo(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("TouchTrail", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleTouchTrail(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("PositionAnimation", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handlePositionAnimation(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("AlphaAnimation", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleAlphaAnimation(ElementGroup.this, parser);
                return null;
            }
        });
        this.parsers.put("RotationAnimation", new Converter<XmlPullParser, Void>()
        {
            @Override
            public Void convert(XmlPullParser parser)
            {
                ElementGroup.handleRotationAnimation(ElementGroup.this, parser);
                return null;
            }
        });
    }

    /**
     * Mirrors computeAbsoluteX for the vertical axis, using y, translationY and offsetY.
     */
    public float computeAbsoluteY()
    {
        ElementGroup group = this.parent;
        float parentY = group != null ? group.computeAbsoluteY() : 0.0F;
        return this.y.getValue() + parentY + this.translationY + this.offsetY;
    }

    /**
     * Runs only after the end tag is reached, so children are already linked before any change
     * notification fires. layered and clip are not bound, so changes to them never reach
     * setProperty.
     */
    public void bindProperties()
    {
        this.x.bind(this);
        this.y.bind(this);
        this.width.bind(this);
        this.height.bind(this);
        this.alpha.bind(this);
        this.rotation.bind(this);
        this.rotationX.bind(this);
        this.rotationY.bind(this);
        this.visibility.bind(this);
    }

    @Override
    public void reset()
    {
        for(Animation animation : this.animations)
        {
            animation.reset();
        }
    }

    /**
     * Only the exact strings "play" and "stop" have any effect. Other commands are ignored.
     */
    @Override
    public void onCommand(String command)
    {
        if(command.equals("play"))
        {
            this.start();
        }
        else if(command.equals("stop"))
        {
            this.stop();
        }
    }

    @Override
    public void notifyPropertyChanged(String property)
    {
        // This forwards the change. The group's own values are not touched here; its button bounds
        // follow an ancestor's move, since they hold the absolute position.
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged(property);
        }

        if(property.equals("x") || property.equals("y"))
        {
            for(ButtonWidget button : this.buttons)
            {
                button.updateBounds();
            }
        }
    }

    @Override
    public void start()
    {
        for(Animation animation : this.animations)
        {
            animation.start();
        }
    }

    /**
     * "true" sets 1 and "false" sets 0. "toggle" sets 0 only when the value is exactly 1; any
     * other value, such as 0.5, becomes 1. Any other string leaves visibility unchanged.
     */
    @Override
    public void setVisibilityState(String state)
    {
        if(!state.equals("true"))
        {
            if(state.equals("false"))
            {
                this.visibility.setValue(0.0F);
                return;
            }

            if(!state.equals("toggle"))
            {
                return;
            }

            if(this.visibility.getValue() == 1.0F)
            {
                this.visibility.setValue(0.0F);
                return;
            }
        }

        this.visibility.setValue(1.0F);
    }

    @Override
    public void stop()
    {
        for(Animation animation : this.animations)
        {
            animation.stop();
        }
    }

    /**
     * The group ignores the event itself and passes it to children that are command receivers.
     */
    @Override
    public void onEvent(String event)
    {
        for(Playable child : this.children)
        {
            if(child instanceof CommandReceiver)
            {
                ((CommandReceiver) child).onEvent(event);
            }
        }
    }

    @Override
    public EngineUtil getEngineUtil()
    {
        return this.engineUtil;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    /**
     * Reuses the visibility path: the 0 passed to setProperty is ignored, and visibility is
     * recomputed with the new active factor. That restarts or stops the animations, updates the
     * sliders and republishes the variable.
     */
    @Override
    public void setActive(float active)
    {
        this.active = active;
        this.setProperty("visibility", 0.0F);
    }

    /**
     * Only alpha is reported to children. Buttons are not refreshed, because their bounds do not
     * depend on alpha.
     */
    @Override
    public void setExtraAlpha(float extraAlpha)
    {
        this.extraAlpha = extraAlpha;
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged("alpha");
        }
    }

    @Override
    public void setExtraRotation(float extraRotation)
    {
        this.extraRotation = extraRotation;
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged("rotation");
        }
    }

    @Override
    public void setExtraRotationX(float extraRotationX)
    {
        this.extraRotationX = extraRotationX;
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged("rotationX");
        }
    }

    @Override
    public void setExtraRotationY(float extraRotationY)
    {
        this.extraRotationY = extraRotationY;
        for(Playable child : this.children)
        {
            child.notifyPropertyChanged("rotationY");
        }
    }

    /**
     * Writes the DynamicValue directly and does not call setProperty itself, unlike setActive.
     */
    @Override
    public void setVisibility(float visibility)
    {
        this.visibility.setValue(visibility);
    }
}
