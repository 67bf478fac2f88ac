// Stand-in for Unity's player view (com.unity3d.player.UnityPlayer): the Unity engine is not part of
// this project. It is a plain view that remembers its state and the key events it is given.
package com.unity3d.player;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public boolean resumed;
    public boolean hasFocus;
    public final List<KeyEvent> injectedEvents = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public boolean injectEvent(KeyEvent event) {
        injectedEvents.add(event);
        return true;
    }
}
