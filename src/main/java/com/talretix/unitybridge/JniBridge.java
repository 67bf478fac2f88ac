package com.talretix.unitybridge;

/**
 * Text commands from the game's native side.
 */
public interface JniBridge {
    void onJniCall(String text);
}
