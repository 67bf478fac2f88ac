package ui.engine;

/** Where the scene's external commands go; the caller that builds EngineUtil hands it in. */
public interface CommandSink {
    /** The scene asks to be unlocked (an "unlock" command). */
    void unlock();

    /** Any other command, with the scene type and the extra text given in the XML. */
    void send(String command, int sceneType, String extend);
}
