/*
 * Turns one scene element described by XML attributes into a positioned, rotated, faded and
 * possibly draggable Android view. parseAttributes builds the DynamicValue fields. Later value
 * changes come back through setProperty, which looks the name up in propertySetters, and through
 * notifyPropertyChanged. Both reapply state through the overridden setters, which fold in extra
 * offsets, drag position and the parent group's absolute values. Child animation tags are read by
 * parseUntilEnd and parseAnimation into a list guarded by this view's lock, and visibility changes
 * start or stop them. Computed size, position and visibility are also published back to the engine
 * as variables under the element's name.
 */
package ui.scene;

import ui.animation.AlphaAnimation;
import ui.animation.Animation;
import ui.animation.PositionAnimation;
import ui.animation.RotationAnimation;
import ui.animation.SizeAnimation;
import ui.animation.SourcesAnimation;

import ui.core.CommandReceiver;
import ui.core.Converter;
import ui.core.DragListener;
import ui.core.Playable;

import ui.engine.EngineUtil;

import ui.value.DynamicValue;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class ElementView extends FrameLayout implements DynamicValue.PropertyListener, Playable, CommandReceiver {

    /**
     * Taken from the name attribute and may be null; when null, no engine variables are published
     * for this element.
     */
    public String elementName;

    /**
     * The drag position at the last touch down, saved so each move is measured from where the drag
     * began.
     */
    public float originX;
    public float originY;
    /**
     * The touch coordinates at the last touch down.
     */
    public float touchX;
    public float touchY;

    /**
     * True only when a moveRect attribute was given; it turns on clamping of the drag position to
     * the four bounds below.
     */
    public boolean moveEnabled;
    public float moveMinX;
    public float moveMinY;
    public float moveMaxX;
    public float moveMaxY;

    /**
     * Alignment offset subtracted in setTranslationX/Y; recomputed whenever width or height is
     * laid out.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Drag position written by setPosition and added into every translation.
     */
    public float dragX;
    public float dragY;
    /**
     * Extra offset written by setOffset and added into every translation.
     */
    public float extraX;
    public float extraY;

    public ElementGroup parentGroup;
    public EngineUtil engine;
    public String align;
    public String alignVertical;
    public DynamicValue xValue;
    public DynamicValue yValue;

    public DynamicValue widthValue;
    public DynamicValue heightValue;

    public DynamicValue pivotXValue;
    public DynamicValue pivotYValue;
    public DynamicValue rotationValue;
    public DynamicValue rotationXValue;
    public DynamicValue rotationYValue;
    public DynamicValue alphaValue;
    public DynamicValue visibilityValue;

    public float extraRotation;
    public float extraRotationX;
    public float extraRotationY;
    /**
     * Kept on a 0..255 scale; starting at 255 means it does not dim the element until
     * setExtraAlpha is called.
     */
    public float extraAlpha = 255.0f;
    /**
     * Clamped alpha divided by 255, so 0..1; it stays 0 until the alpha property is first applied.
     */
    public float alphaFactor;
    /**
     * One of the factors in the visibility product, so 0 hides the element regardless of the other
     * factors.
     */
    public float activeFactor = 1.0f;
    /**
     * Another factor in the visibility product; parseAttributes sets it to 1 when the category
     * attribute is absent.
     */
    public int category;
    /**
     * The element's own visibility factor; setVisibilityState only writes 0 or 1, while the
     * visibility property stores whatever value it receives.
     */
    public float visibilityFactor;

    /**
     * Becomes true after the first onMeasure; remeasure does nothing until then.
     */
    public boolean measured;

    /**
     * Every read and write of this list is done while holding this view's lock.
     */
    public ArrayList<Animation> animations = new ArrayList<>();
    /**
     * Reset to (0, 0, width, height) each time width or height is laid out.
     */
    public Rect clipRect = new Rect();

    /* List of setters for the property value */
    public HashMap<String, Converter<Float, Void>> propertySetters;
    /**
     * Keys are XML tag names; each factory builds an animation bound to this view.
     */
    public HashMap<String, Converter<String, Animation>> animationFactories;
    /**
     * Null unless the element has an enableMove attribute.
     */
    public DragListener dragListener;

    /**
     * Both maps are filled before anything else, because setProperty and parseAnimation look names
     * up in them.
     */
    public ElementView(EngineUtil engine) {

        super(engine.context);
        this.engine = engine;
        initPropertySetters();
        initAnimationFactories();

        // A ViewGroup skips its own drawing by default; this lets subclasses draw in onDraw.
        setWillNotDraw(false);
    }

    private void initPropertySetters() {

        propertySetters = new HashMap<>();
        propertySetters.put("x", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                applyX(value);
                return null;
            }
        });

        propertySetters.put("y", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                applyY(value);
                return null;
            }
        });

        propertySetters.put("width", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                layoutHorizontal(value);
                return null;
            }
        });

        propertySetters.put("height", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                layoutVertical(value);
                return null;
            }
        });

        propertySetters.put("pivotX", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                setPivotX(value);
                return null;
            }
        });
        propertySetters.put("pivotY", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                setPivotY(value);
                return null;
            }
        });
        propertySetters.put("rotation", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                // The element's extra rotation is added here, and the overridden setRotation then
                // adds the parent's rotation; for example 30 + 10 extra + 5 from the parent gives
                // 45 degrees.
                setRotation(value + extraRotation);
                return null;
            }
        });
        propertySetters.put("rotationX", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                setRotationX(value + extraRotationX);
                return null;
            }
        });
        propertySetters.put("rotationY", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                setRotationY(value + extraRotationY);
                return null;
            }
        });
        propertySetters.put("alpha", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                // The raw value is clamped to 0..255 before it becomes alphaFactor.
                applyAlphaClamped(value);
                return null;
            }
        });
        propertySetters.put("visibility", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                // Stores the factor and recomputes the combined visibility.
                applyVisibilityFactor(value);
                return null;
            }
        });

        propertySetters.put("enableMove", new Converter<Float, Void>() {
            @Override
            public Void convert(final Float value) {
                // Zero unregisters the drag listener, and any other value registers it.
                updateDragRegistration(value);
                return null;
            }
        });
    }

    /**
     * Each factory ignores its name argument and returns a new animation that targets this view.
     */
    private void initAnimationFactories() {
        animationFactories = new HashMap<>();

        animationFactories.put("PositionAnimation", new Converter<String, Animation>() {
            @Override
            public Animation convert(final String name) {
                return new PositionAnimation(ElementView.this);
            }
        });
        animationFactories.put("AlphaAnimation", new Converter<String, Animation>() {
            @Override
            public Animation convert(final String name) {
                return new AlphaAnimation(ElementView.this);
            }
        });

        animationFactories.put("SizeAnimation", new Converter<String, Animation>() {
            @Override
            public Animation convert(final String name) {
                return new SizeAnimation(ElementView.this);
            }
        });
        animationFactories.put("RotationAnimation", new Converter<String, Animation>() {
            @Override
            public Animation convert(final String name) {
                return new RotationAnimation(ElementView.this);
            }
        });
        animationFactories.put("SourcesAnimation", new Converter<String, Animation>() {
            @Override
            public Animation convert(final String name) {
                // Valid only when this view is an ImageElement; on any other view the cast throws
                // ClassCastException.
                return new SourcesAnimation((ImageElement) ElementView.this);
            }
        });
    }

    /**
     * Expects the parser to be on a start tag. It returns null for tags with no factory. An
     * animation whose parse fails is still returned but is neither registered with the engine nor
     * added to the list.
     */
    public final Animation parseAnimation(XmlPullParser xml) {

        Animation animation = null;
        String name = xml.getName();

        if (name != null && animationFactories.get(name) != null)
            animation = animationFactories.get(name).convert(name);

        if (animation != null && animation.parse(xml)) {
            // This uses the same lock as start, stop and reset, which iterate the list.
            synchronized (this) {
                engine.registerAnimation(animation);
                animations.add(animation);
            }
        }

        return animation;
    }

    @Override
    public void setProperty(String name, float value) {

        if (name == null)
            return;

        // Unknown property names are ignored silently.
        if (propertySetters.get(name) != null)
            propertySetters.get(name).convert(value);
    }

    /**
     * Converts target sizes into scale ratios against the current width and height; for example x
     * = 200 with a width of 100 gives scaleX 2. Any exception, such as a size value that is still
     * null, is swallowed, and scaling stops at the first failure.
     */
    @Override
    public void setScale(float x, float y) {
        try {
            setScaleX(x / widthValue.getValue());
            setScaleY(y / heightValue.getValue());
        } catch (Exception e) {
        }
    }

    @Override
    public void setOffset(float x, float y) {
        // The offset is only stored here; reapplying the translation routes it through
        // setTranslationX/Y, which adds it in.
        extraX = x;
        extraY = y;

        setTranslationX(xValue.getValue());
        setTranslationY(yValue.getValue());
    }

    @Override
    public void setPosition(float x, float y) {
        // As with setOffset, the stored drag position takes effect when the translation is
        // reapplied.
        dragX = x;
        dragY = y;

        setTranslationX(xValue.getValue());
        setTranslationY(yValue.getValue());
    }


    /**
     * Returns the DynamicValue's name, so notifyPropertyChanged can match keys against the alpha
     * and visibility values even when they were given other names.
     */
    public String stringOrDefault(DynamicValue value, String defaultValue) {
        return value != null ? value.name : defaultValue;
    }

    public void setSizeOverride(int w, int h) {
        widthValue.setValue(w);
        heightValue.setValue(h);
    }

    /**
     * Consumes parser events up to the end tag named by tag, turning child animation tags into
     * animations along the way. A Mask or Paint start tag ends the walk early and leaves the
     * parser on that tag for the caller. It returns false at the end of the document or on any
     * exception, which is printed.
     */
    public boolean parseUntilEnd(XmlPullParser xml, String tag) {
        try {
            while (true) {

                int event = xml.next();
                String name;

                if (event == XmlPullParser.END_DOCUMENT) {
                    return false;
                }

                if (event == XmlPullParser.START_TAG) {

                    // Tags that are neither animations nor Mask or Paint are passed over, and the
                    // loop keeps reading inside them.
                    if (parseAnimation(xml) == null) {

                        name = xml.getName();

                        if (name.equals("Mask")) {

                            // Animations are started only when the view is already visible;
                            // otherwise a later setVisibility call starts them.
                            if (getVisibility() == View.VISIBLE)
                                start();

                            return true;
                        }

                        // Paint ends parsing without starting the animations.
                        if (name.equals("Paint")) {
                            return true;
                        }
                    }
                }

                if (event == XmlPullParser.END_TAG) {
                    if (xml.getName().equals(tag)) {

                        if (getVisibility() == View.VISIBLE)
                            start();

                        return true;
                    }
                }
            }

        } catch (Throwable tx) {
            tx.printStackTrace();
        }

        return false;
    }

    /**
     * Must run before measuring or any translation, rotation or alpha update, because those read
     * the value fields it creates. Several attributes have an alternative name that is read only
     * when the first one is missing. It always returns true.
     */
    public boolean parseAttributes(XmlPullParser xml) {

        elementName = xml.getAttributeValue(null, "name");

        xValue = new DynamicValue(engine, "x", xml.getAttributeValue(null, "x"), 0.0f, this, true);
        yValue = new DynamicValue(engine, "y", xml.getAttributeValue(null, "y"), 0.0f, this, true);

        align = xml.getAttributeValue(null, "align");
        alignVertical = xml.getAttributeValue(null, "alignV");

        String widthAttr = xml.getAttributeValue(null, "w");
        if (widthAttr == null)
            widthAttr = xml.getAttributeValue(null, "width");
        // Width and height are created without a listener and bound afterwards, unlike the other
        // values, which receive this view in the constructor.
        widthValue = new DynamicValue(engine, "width", widthAttr, 0.0f, null, true);
        widthValue.bind(this);

        String heightAttr = xml.getAttributeValue(null, "h");
        if (heightAttr == null)
            heightAttr = xml.getAttributeValue(null, "height");
        heightValue = new DynamicValue(engine, "height", heightAttr, 0.0f, null, true);
        heightValue.bind(this);

        String pivotXAttr = xml.getAttributeValue(null, "pivotX");
        if (pivotXAttr == null)
            pivotXAttr = xml.getAttributeValue(null, "centerX");
        pivotXValue = new DynamicValue(engine, "pivotX", pivotXAttr, 0.0f, this, true);

        String pivotYAttr = xml.getAttributeValue(null, "pivotY");
        if (pivotYAttr == null)
            pivotYAttr = xml.getAttributeValue(null, "centerY");
        pivotYValue = new DynamicValue(engine, "pivotY", pivotYAttr, 0.0f, this, true);

        String rotationAttr = xml.getAttributeValue(null, "rotation");
        if (rotationAttr == null)
            rotationAttr = xml.getAttributeValue(null, "angle");
        rotationValue = new DynamicValue(engine, "rotation", rotationAttr, 0.0f, this, false);

        String rotationXAttr = xml.getAttributeValue(null, "rotationX");
        if (rotationXAttr == null)
            rotationXAttr = xml.getAttributeValue(null, "angleX");
        rotationXValue = new DynamicValue(engine, "rotationX", rotationXAttr, 0.0f, this, false);

        String rotationYAttr = xml.getAttributeValue(null, "rotationY");
        if (rotationYAttr == null)
            rotationYAttr = xml.getAttributeValue(null, "angleY");
        rotationYValue = new DynamicValue(engine, "rotationY", rotationYAttr, 0.0f, this, false);

        // Alpha is on a 0..255 scale, matching the clamp in applyAlphaClamped.
        alphaValue = new DynamicValue(engine, "alpha", xml.getAttributeValue(null, "alpha"), 255.0f, this, false);

        if(xml.getAttributeValue(null, "category") == null)
            category = 1;

        // Evaluated once and not kept as a listener; later changes arrive only through setActive.
        activeFactor = new DynamicValue(engine, "active", xml.getAttributeValue(null, "active"), 1.0f, null, false).getValue();
        visibilityValue = new DynamicValue(engine, "visibility", xml.getAttributeValue(null, "visibility"), 1.0f, this, false);
        // Runs last, so the drag listener can use the size values created above.
        parseMoveRect(xml);
        return true;
    }

    public void setParentGroup(ElementGroup parentGroup) {
        this.parentGroup = parentGroup;
        // Attaching also adds this view to the group's children, so each call adds it again.
        this.parentGroup.addChild(this);
    }

    /**
     * Re-runs measure and layout outside the normal pass, using the same sizing rule as onMeasure.
     * forceLayout keeps measure from being skipped on cached specs. The layout is placed at (0, 0)
     * because position comes only from translation.
     */
    public void remeasure() {

        if (measured) {

            int widthSpec, heightSpec;

            // Sizing to the parent dereferences parentGroup, so a parent must be set whenever this
            // branch can be taken.
            if (isFixedSize() || isParentClipped()) {
                widthSpec = MeasureSpec.makeMeasureSpec((int) parentGroup.getWidth(), MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec((int) parentGroup.getHeight(), MeasureSpec.EXACTLY);
            } else {
                widthSpec = MeasureSpec.makeMeasureSpec((int) widthValue.getValue(), MeasureSpec.EXACTLY);
                heightSpec = MeasureSpec.makeMeasureSpec((int) heightValue.getValue(), MeasureSpec.EXACTLY);
            }

            forceLayout();
            measure(widthSpec, heightSpec);
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * Returns false at this level, so here only a clipping parent switches sizing to the parent's
     * size.
     */
    public boolean isFixedSize() {
        return false;
    }

    private boolean isParentClipped() {

        // When the parent group clips, the element is sized to the parent instead of its
        // own values.
        if (parentGroup != null && parentGroup.isClipped())
            return true;

        return false;
    }

    @Override
    public void setRotation(float rotation) {
        // The parent's absolute rotation is added, so children turn with their group.
        super.setRotation(rotation + (parentGroup != null ? parentGroup.computeAbsoluteRotation() : 0.0f));
    }

    @Override
    public void setRotationX(float rotationX) {
        super.setRotationX(rotationX + (parentGroup != null ? parentGroup.computeAbsoluteRotationX() : 0.0f));
    }

    @Override
    public void setRotationY(float rotationY) {
        super.setRotationY(rotationY + (parentGroup != null ? parentGroup.computeAbsoluteRotationY() : 0.0f));
    }

    @Override
    public void setAlpha(float alpha) {
        // The argument is on a 0..1 scale and the parent's absolute alpha on 0..255; for example
        // 0.5 with a parent alpha of 128 gives about 0.25. With no parent the factor is 255/255,
        // or 1.
        super.setAlpha(alpha * (parentGroup != null ? parentGroup.computeAbsoluteAlpha() : 255.0f) / 255.0f);
    }

    @Override
    public void setExtraRotation(float rotation) {
        extraRotation = rotation;
        // The value's current rotation plus the new extra angle; the parent's rotation is added
        // inside setRotation.
        setRotation(rotationValue.getValue() + rotation);
    }

    @Override
    public void setExtraRotationX(float rotationX) {
        extraRotationX = rotationX;
        setRotationX(rotationXValue.getValue() + rotationX);
    }

    @Override
    public void setExtraRotationY(float rotationY) {
        extraRotationY = rotationY;
        setRotationY(rotationYValue.getValue() + rotationY);
    }

    @Override
    public void setExtraAlpha(float alpha) {
        extraAlpha = alpha;
        // For example alphaFactor 0.8 with alpha 128 gives about 0.4 before the parent factor.
        setAlpha(alphaFactor * alpha / 255.0f);
    }

    @Override
    public void setActive(float active) {
        activeFactor = active;
        // Reapplies the stored visibility factor so the new active factor takes effect
        // immediately.
        setVisibility(visibilityFactor);
    }

    @Override
    public void onEvent(String event) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed here; dragging goes through the engine's drag listeners
        // instead.
        return false;
    }

    @Override
    public void reset() {
        synchronized (this) {
            for (Animation animation : animations) {
                animation.reset();
            }
        }
    }

    @Override
    public void onCommand(String cmd) {
        // Only play and stop are handled, and a null command throws NullPointerException.
        if (cmd.equals("play")) {
            start();
        } else if (cmd.equals("stop")) {
            stop();
        }
    }

    /**
     * Reapplies one property from its current value together with the stored extras. Width and
     * height keys are not handled here; they go through setProperty.
     */
    @Override
    public void notifyPropertyChanged(String key) {
        if (key.equals("x")) {
            setTranslationX(xValue.getValue());
        } else if (key.equals("y")) {
            setTranslationY(yValue.getValue());
        } else if (key.equals(stringOrDefault(alphaValue, "alpha"))) {
            // Uses the stored alphaFactor and extraAlpha rather than reading alphaValue again.
            setAlpha(alphaFactor * extraAlpha / 255.0f);
        } else if (key.equals("rotation")) {
            setRotation(rotationValue.getValue() + extraRotation);
        } else if (key.equals("rotationX")) {
            setRotationX(rotationXValue.getValue() + extraRotationX);
        } else if (key.equals("rotationY")) {
            setRotationY(rotationYValue.getValue() + extraRotationY);
        } else if (key.equals(stringOrDefault(visibilityValue, "visibility"))) {
            setVisibility(visibilityFactor);
        }
    }

    @Override
    public void start() {
        synchronized (this) {
            for (Animation animation : animations)
                animation.start();
        }
    }

    @Override
    public void setVisibilityState(String visibility) {

        // Strings other than true, false and toggle leave the factor as it is, but it is still
        // reapplied below.
        if (visibility.equals("true"))
            visibilityFactor = 1.0f;
        else if (visibility.equals("false"))
            visibilityFactor = 0.0f;
        else if (visibility.equals("toggle")) {

            // Toggle makes any factor that is not exactly 1 into 1.
            if (visibilityFactor == 1.0f)
                visibilityFactor = 0.0f;
            else
                visibilityFactor = 1.0f;
        }

        setVisibility(visibilityFactor);
    }

    @Override
    public void stop() {
        synchronized (this) {
            for (Animation animation : animations)
                animation.stop();
        }
    }

    @Override
    public EngineUtil getEngineUtil() {
        return engine;
    }

    /**
     * These getters return 0 while the value fields are still null, that is, before
     * parseAttributes.
     */
    public float getHeightValue() {
        return heightValue != null ? heightValue.getValue() : 0;
    }

    @Override
    public String getName() {
        return elementName;
    }

    public ElementGroup getParentGroup() {
        return parentGroup;
    }

    public float getWidthValue() {
        return widthValue != null ? widthValue.getValue() : 0;
    }

    public float getXValue() {
        return xValue != null ? xValue.getValue() : 0;
    }

    public float getYValue() {
        return yValue != null ? yValue.getValue() : 0;
    }

    /**
     * Computes the vertical alignment offset: center gives h/2, top gives 0, and any other
     * alignment gives h. For example h = 80 with center moves the element up by 40. It then
     * publishes the size and updates the clip rect and layout.
     */
    private void layoutVertical(float h) {

        if (alignVertical != null) {
            offsetY = new Converter<Float, Float>() {
                @Override
                public Float convert(final Float h) {
                    if (alignVertical.equals("center")) {
                        return h / 2.0f;
                    } else if (alignVertical.equals("top")) {
                        return 0.0f;
                    }
                    return h;
                }
            }.convert(h);
            // The offset has changed, so the translation is reapplied for it to take effect.
            setTranslationY(yValue.getValue());
            // The pivot follows the alignment point only when no pivot expression was given.
            if (pivotYValue != null && pivotYValue.expression == null)
                pivotYValue.setValue(offsetY);
        }

        if (elementName != null) {
            if (this instanceof ImageElement || this instanceof SourceElement)
                engine.setVariable(elementName + ".bmp_height", "" + (h / engine.scale));
            engine.setVariable(elementName + ".actual_h", "" + (h / engine.scale));
        }

        /* If both width and height values are present, update the
           clip rect, remeasure and redraw */
        if (widthValue != null && heightValue != null) {
            clipRect.set(0, 0, (int) widthValue.getValue(), (int) heightValue.getValue());
            remeasure();
            invalidate();
        }
    }

    /**
     * The horizontal counterpart of layoutVertical: center gives w/2, left gives 0, and any other
     * alignment gives w, so the x value names the right edge.
     */
    private void layoutHorizontal(float w) {

        if (align != null) {
            offsetX = new Converter<Float, Float>() {
                @Override
                public Float convert(final Float w) {
                    if (align.equals("center")) {
                        return w / 2.0f;
                    } else if (align.equals("left")) {
                        return 0.0f;
                    }

                    return w;
                }
            }.convert(w);
            // The offset has changed, so the translation is reapplied for it to take effect.
            setTranslationX(xValue.getValue());
            // The pivot follows the alignment point only when no pivot expression was given.
            if (pivotXValue != null && pivotXValue.expression == null)
                pivotXValue.setValue(offsetX);
        }

        if (elementName != null) {
            if (this instanceof ImageElement || this instanceof SourceElement)
                engine.setVariable(elementName + ".bmp_width", "" + (w / engine.scale));
            // Published in unscaled units; for example w = 300 with an engine scale of 1.5 gives
            // 200.
            engine.setVariable(elementName + ".actual_w", "" + (w / engine.scale));
        }

        /* If both width and height values are present, update the
           clip rect, remeasure and redraw */
        if (widthValue != null && heightValue != null) {
            clipRect.set(0, 0, (int) widthValue.getValue(), (int) heightValue.getValue());
            remeasure();
            invalidate();
        }
    }

    

    /**
     * The specs offered by the parent are ignored. The size comes from the width and height
     * values, or from the parent group when it clips.
     */
    @Override
    public void onMeasure(int wspec, int hspec) {

        int widthSpec, heightSpec;

        if (isFixedSize() || isParentClipped()) {
            widthSpec = MeasureSpec.makeMeasureSpec((int) parentGroup.getWidth(), MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec((int) parentGroup.getHeight(), MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec((int) widthValue.getValue(), MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec((int) heightValue.getValue(), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthSpec, heightSpec);
        // From now on remeasure is allowed to run its own measure and layout.
        measured = true;
    }

    public void setSource(String source) {
    }

    @Override
    public void setTranslationX(float translationX) {
        // Final position = value - alignment offset + extra offset + drag + parent's absolute x.
        // For example 100 - 50 + 0 + 20 + 10 = 80.
        super.setTranslationX(translationX - offsetX + extraX + dragX +
                (parentGroup != null ? parentGroup.computeAbsoluteX() : 0.0f));

        if (elementName != null) {
            // Publishes the combined translation, parent position included, in unscaled units.
            engine.setVariable(elementName + ".actual_x", "" + (getTranslationX() / engine.scale));
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        // Same composition as setTranslationX, on the vertical axis.
        super.setTranslationY(translationY - offsetY + extraY + dragY +
                (parentGroup != null ? parentGroup.computeAbsoluteY() : 0.0f));

        if (elementName != null) {
            engine.setVariable(elementName + ".actual_y", "" + (getTranslationY() / engine.scale));
        }
    }

    private void applyX(float x) {
        setTranslationX(x);
    }

    private void applyY(float y) {
        setTranslationY(y);
    }

    

    /**
     * The element is shown only when visibility × category × active factor × parent visibility is
     * non-zero. Showing it starts the animations and hiding it stops them, and the matching
     * ".visibility" variable is set to 1 or 0. View changes run on the engine's UI thread.
     */
    @Override
    public void setVisibility(final float visibility) {

        if (Thread.currentThread() == engine.uiThread) {
            if ((visibility * category * activeFactor * (parentGroup != null ? parentGroup.computeVisibility() : 1.0f)) == 0.0f) {
                super.setVisibility(View.INVISIBLE);
                stop();

                if (elementName != null)
                    engine.setVariable(elementName + ".visibility", "0");
            } else {
                super.setVisibility(View.VISIBLE);
                start();

                if (elementName != null)
                    engine.setVariable(elementName + ".visibility", "1");
            }
        } else {
            /* Off the engine's thread the change is posted to its handler */
            engine.handler.post(new Runnable() {
                @Override
                public void run() {
                    if ((visibility * category * activeFactor * (parentGroup != null ? parentGroup.computeVisibility() : 1.0f)) == 0.0f) {
                        ElementView.super.setVisibility(View.INVISIBLE);
                        stop();

                        if (elementName == null)
                            return;

                        engine.setVariable(elementName + ".visibility", "0");
                    } else {
                        ElementView.super.setVisibility(View.VISIBLE);
                        start();

                        if (elementName == null)
                            return;

                        engine.setVariable(elementName + ".visibility", "1");
                    }
                }
            });
        }
    }

    private void applyVisibilityFactor(float value) {
        visibilityFactor = value;
        setVisibility(visibilityFactor);
    }

    /**
     * For example 300 is clamped to 255, giving alphaFactor 1.0, and -5 gives 0.
     */
    private void applyAlphaClamped(float value) {
        float alpha = value;
        if (alpha < 0.0f)
            alpha = 0.0f;
        else if (alpha > 255.0f)
            alpha = 255.0f;

        alphaFactor = alpha / 255.0f;
        setAlpha(alphaFactor * extraAlpha / 255.0f);
    }

    private void updateDragRegistration(float value) {
        if (value == 0.0f) {
            // Removing the listener also resets the drag position to 0, so the element returns to
            // the position given by its values.
            engine.dragListeners.remove(dragListener);
            setPosition(0.0f, 0.0f);
        } else {
            // The contains check keeps repeated non-zero values from registering the listener more
            // than once.
            if (!engine.dragListeners.contains(dragListener)) {
                engine.dragListeners.add(dragListener);
            }
        }
    }

    /**
     * Sets up dragging only when an enableMove attribute exists. moveRect, if present, is read as
     * "minX,minY,maxX,maxY" floats; fewer than four parts or a non-number throws out of
     * parseAttributes.
     */
    private void parseMoveRect(XmlPullParser xml) {

        DynamicValue enableMove = new DynamicValue(engine, "enableMove",
                xml.getAttributeValue(null, "enableMove"), 0.0f, null, false);

        String moveRect;

        // A drag listener is created when enableMove is given, and registered while its value is
        // non-zero.
        if (enableMove.expression != null) {

            moveRect = xml.getAttributeValue(null, "moveRect");

            if (moveRect != null) {
                moveEnabled = true;
                String[] moveParts = moveRect.split(",");
                moveMinX = Float.parseFloat(moveParts[0]);
                moveMinY = Float.parseFloat(moveParts[1]);
                moveMaxX = Float.parseFloat(moveParts[2]);
                moveMaxY = Float.parseFloat(moveParts[3]);
            }

            dragListener = new DragListener() {
                @Override
                public void onTouchUp(float x, float y) {

                }

                @Override
                public void onTouchCancel(float x, float y) {

                }

                @Override
                public void onClick() {

                }

                @Override
                public boolean isHidden() {
                    return false;
                }

                @Override
                public void onDoubleClick() {

                }

                @Override
                public boolean hitTest(float x, float y) {
                    // A point is inside only when it is strictly within the translated box, so
                    // points on the edges do not hit.
                    if (x > getTranslationX() && x < getTranslationX() + widthValue.getValue()
                            && y > getTranslationY() && y < getTranslationY() + heightValue.getValue()) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void onTouchMove(float dx, float dy) {

                    // The new position is the drag origin plus how far the touch has moved since
                    // touch down; for example origin 10, down at 100 and now at 130 give 40.
                    float newX = originX + dx - touchX;
                    float newY = originY + dy - touchY;

                    // Each bound is applied on its own, so a point outside the rect is pushed to
                    // the nearest edge.
                    if (moveEnabled) {
                        if (newX < moveMinX)
                            newX = moveMinX;

                        if (newX > moveMaxX)
                            newX = moveMaxX;

                        if (newY < moveMinY)
                            newY = moveMinY;

                        if (newY > moveMaxY)
                            newY = moveMaxY;
                    }

                    setPosition(newX, newY);
                }

                @Override
                public void onTouchDown(float x, float y) {

                    // Saves the current drag position and touch point for onTouchMove.
                    originX = dragX;
                    originY = dragY;
                    touchX = x;
                    touchY = y;
                }
            };

            // Bound last, once dragListener is set; the enableMove setter adds or removes this
            // listener.
            enableMove.bind(this);
        }
    }
}
