/*
 * Groups what animations and groups need from an element: the setters that move, scale, turn and
 * fade it, start, stop and reset controls, and its engine and name.
 */
package ui.core;

import ui.engine.EngineUtil;

/** A scene element or group that animations and groups act on. */
public interface Playable {
    void start();

    void stop();

    void reset();

    void setOffset(float x, float y);

    void setPosition(float x, float y);

    void setScale(float x, float y);

    void setActive(float active);

    void setVisibility(float visibility);

    void setExtraAlpha(float alpha);

    void setExtraRotation(float rotation);

    void setExtraRotationX(float rotation);

    void setExtraRotationY(float rotation);

    void notifyPropertyChanged(String property);

    EngineUtil getEngineUtil();

    String getName();
}
