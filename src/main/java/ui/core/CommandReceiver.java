package ui.core;

/** A named scene element that commands and triggers reach through EngineUtil.namedElements. */
public interface CommandReceiver {
    void setVisibilityState(String state);

    void onCommand(String command);

    void onEvent(String event);

    String getName();
}
