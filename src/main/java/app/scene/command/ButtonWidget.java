/*
 * A clickable scene element read from XML: parseElement builds x, y, w, h and visibility
 * expressions, parses Trigger, Normal and Pressed children, and registers the button with its
 * layout when the closing tag arrives. Expression changes return through setProperty, which either
 * updates the hidden flag or recomputes the hit-test rectangle shifted by the layout's absolute
 * position. Touch callbacks fire the triggers whose action matches the event and swap which of the
 * normal and pressed groups is shown. setLayout must come before parseElement, since the child
 * groups take the layout as parent and the button is added to it at the end tag.
 */
package app.scene.command;

import ui.engine.EngineUtil;

import ui.core.CommandReceiver;
import ui.core.DragListener;
import ui.value.DynamicValue;

import app.ui.xml.SceneGroup;
import ui.scene.ElementGroup;

import android.graphics.RectF;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * User triggered clickable scene element.
 *
 */
public class ButtonWidget implements DynamicValue.PropertyListener, DragListener, CommandReceiver
{
    // --------------------------------------------------------------------
    // Geometry & xml children
    // --------------------------------------------------------------------
    public String               elementName;
    /**
     * Filled by parseChild in document order; each touch handler scans all of them by action.
     */
    public ArrayList<Trigger>   triggers;

    public DynamicValue         xPos;
    public DynamicValue         yPos;
    public DynamicValue         widthExpr;
    public DynamicValue         heightExpr;
    /**
     * Its updates arrive in setProperty, where a matching name sets the hidden flag.
     */
    public DynamicValue         visibilityExpr;

    /**
     * Hit-test rectangle as x, y, x + w, y + h; allocated once in the constructor and overwritten
     * in place.
     */
    public RectF                bounds;
    public ElementGroup         layout;

    // --------------------------------------------------------------------
    // Visual state
    // --------------------------------------------------------------------
    public SceneGroup           normalState;
    /**
     * Either group stays null when absent or when its parse fails, so every use checks for null.
     */
    public SceneGroup           pressedState;

    // --------------------------------------------------------------------
    // Runtime flags
    // --------------------------------------------------------------------
    public boolean              hidden;
    public EngineUtil           host;

    // --------------------------------------------------------------------
    // Construction
    // --------------------------------------------------------------------
    public ButtonWidget(EngineUtil host)
    {
        this.host   = host;
        this.bounds = new RectF();
        this.triggers = new ArrayList<>();

    }

    public void setLayout(ElementGroup scene)
    {
        layout= scene;
    }

    // --------------------------------------------------------------------
    // XML parsing
    // --------------------------------------------------------------------
    public boolean parseElement(XmlPullParser parser, String endTag)
    {
        try
        {
            // A missing attribute yields null, which is passed unchanged to the expression built
            // from it.
            elementName= parser.getAttributeValue(null, "name");

            xPos         = new DynamicValue(host, null,         parser.getAttributeValue(null, "x"),          0f, this, true);
            yPos         = new DynamicValue(host, null,         parser.getAttributeValue(null, "y"),          0f, this, true);
            widthExpr    = new DynamicValue(host, null,  parser.getAttributeValue(null, "w"),  0f, this, true);
            heightExpr   = new DynamicValue(host, null, parser.getAttributeValue(null, "h"),  0f, this, true);

            visibilityExpr= new DynamicValue(host, "visibility",
                                             parser.getAttributeValue(null,"visibility"), 1f, this, false);

            // initial bounds
            bounds.set(
                xPos.getValue(),
                yPos.getValue(),
                xPos.getValue() + widthExpr.getValue(),
                yPos.getValue() + heightExpr.getValue());


            int event;
            // Reads until the end tag named endTag; end tags with other names are passed over, and
            // reaching the document end returns false.
            while ((event= parser.next()) != XmlPullParser.END_DOCUMENT)
            {
                switch (event)
                {
                    case XmlPullParser.START_TAG:
                        parseChild(parser);
                        break;

                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(endTag))
                        {
                            // Starts in the normal look: normal children shown, pressed children
                            // hidden.
                            if (normalState != null) normalState.showChildren();
                            if (pressedState != null) pressedState.hideChildren(true);
                            // Registration happens only on a complete parse, so a button that
                            // fails or hits the document end is never added to the layout.
                            if (layout != null) layout.addButton(this);

                            return true;
                        }
                        break;
                }
            }

            return false;
        }
        catch (Throwable ex) { ex.printStackTrace(); return false; }
    }


    public final void parseChild(XmlPullParser parser)
    {
        // Child tags other than Trigger, Normal and Pressed are skipped here, and the outer loop
        // keeps reading their events.
        if ("Trigger".equals(parser.getName()))
        {
            Trigger trigger= new Trigger(host);
            // A trigger is kept only when its parse returns true.
            if (trigger.parse(parser, "Trigger"))
                triggers.add(trigger);
        }
        else
        if (parser.getName().equals("Normal"))
        {
            normalState= new SceneGroup(host);
            normalState.setParentGroup(layout);
            // Set back to null when the group's parse fails, so later calls skip it.
            if (!normalState.parseUntilEndTag(parser, "Normal")) normalState= null;
        }
        else
        if (parser.getName().equals("Pressed"))
        {
            pressedState= new SceneGroup(host);
            pressedState.setParentGroup(layout);
            if (!pressedState.parseUntilEndTag(parser, "Pressed")) pressedState= null;
        }
    }

    // --------------------------------------------------------------------
    // Refresh-able  implementation
    // --------------------------------------------------------------------
    @Override public boolean isHidden()
    {
        if (hidden) return true;
        // Hidden when the flag is set or the layout's computed visibility is anything but exactly
        // 1, so 0.5 counts as hidden.
        return layout != null && layout.computeVisibility() != 1f;
    }

    @Override public void setProperty(String property, float value)
    {
        // Matches the visibility expression's name, or visibility when none exists; value 0,
        // negative or NaN hides, since !(value > 0) is then true. Any other property means a
        // position or size changed.
        if (property!= null && property.equals(nameOrDefault(visibilityExpr, "visibility")))
            hidden= !(value > 0f);

        else updateBounds();
    }

    // --------------------------------------------------------------------
    // Drag / click handling
    // --------------------------------------------------------------------
    @Override public boolean hitTest(float x, float y)
    {
        // Uses the last rectangle from parseElement or updateBounds; RectF.contains counts the
        // right and bottom edges as outside.
        return bounds.contains(x, y);
    }

    @Override public void onTouchMove(float x, float y)
    {
    }

    @Override public void onClick()
    {

        // Triggers fire before the look changes; a click then restores the normal look.
        for (Trigger trigger: triggers)
            if (trigger.action != null && trigger.action.equals("click")) trigger.fire();


        if (pressedState != null) pressedState.hideChildren(true);
        if (normalState != null) normalState.showChildren();

    }

    @Override public void onDoubleClick()
    {

        for (Trigger trigger: triggers)
            if (trigger.action != null && trigger.action.equals("double")) trigger.fire();

    }

    @Override public void onTouchDown(float x, float y)
    {

        for (Trigger trigger: triggers)
            if (trigger.action != null && trigger.action.equals("down")) trigger.fire();


        // Pressing shows the pressed group and hides the normal one; onTouchUp and onClick reverse
        // this.
        if (pressedState != null) pressedState.showChildren();
        if (normalState != null) normalState.hideChildren(true);

    }

    @Override public void onTouchUp(float x, float y)
    {

        for (Trigger trigger: triggers)
            if (trigger.action != null && trigger.action.equals("up")) trigger.fire();

        if (pressedState != null) pressedState.hideChildren(true);
        if (normalState != null) normalState.showChildren();

    }

    @Override public void onTouchCancel(float x, float y)
    {
    }

    @Override public void onCommand(String name)
    {
    }

    // --------------------------------------------------------------------
    // CommandReceiver   implementation
    // --------------------------------------------------------------------
    @Override public void setVisibilityState(String state)
    {
        // Only true, false and toggle change the flag; any other string leaves it as is.
        if (state.equals("true")) hidden= false;
        else
        if (state.equals("false")) hidden= true;
        else
        if (state.equals("toggle")) hidden= !hidden;
    }


    @Override public void onEvent(String command)
    {
        // Every incoming command is treated as a visibility state.
        setVisibilityState(command);
    }

    // --------------------------------------------------------------------
    // Misc helpers
    // --------------------------------------------------------------------
    public String nameOrDefault(DynamicValue expr, String fallback)
    {
        return expr!= null ?expr.name :fallback;
    }

    public void updateBounds()
    {
        DynamicValue x= xPos, y= yPos, w= widthExpr, h= heightExpr;

        // Does nothing until all four geometry expressions have been created.
        if (x!= null && y!= null && w!= null && h!= null)
        {
            bounds.set(x.getValue(), y.getValue(),
                    x.getValue() + w.getValue(),
                    y.getValue() + h.getValue() );

            // Unlike the initial bounds in parseElement, these are shifted by the layout's
            // absolute position, e.g. x 10 inside a layout at 100 gives left 110.
            if (layout != null)
                bounds.offset(layout.computeAbsoluteX(), layout.computeAbsoluteY());
        }
    }

    @Override public String getName()
    {
        return elementName;
    }
}
