package ui.engine;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import java.util.HashMap;

/** Sounds and intents for the scene (SoundCommand, IntentCommand, TouchButton). */
public class EngineController {

    public Context context;
    public HashMap<String, MediaPlayer> sounds = new HashMap<>();

    public EngineController(Context context) {
        this.context = context;
    }

    /** Prepares the sound file at this path, so that playSound starts without a wait. */
    public MediaPlayer preloadSound(String path) {
        MediaPlayer player = sounds.get(path);
        if (player == null) {
            try {
                player = new MediaPlayer();
                player.setDataSource(path);
                player.prepare();
                sounds.put(path, player);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return player;
    }

    /** Plays the sound from its start; unless keepCurrent, the other sounds stop first. */
    public void playSound(String path, float volume, boolean loop, boolean keepCurrent) {
        if (!keepCurrent) {
            for (MediaPlayer other : sounds.values()) {
                if (other.isPlaying())
                    other.pause();
            }
        }
        MediaPlayer player = preloadSound(path);
        if (player == null)
            return;
        player.setVolume(volume, volume);
        player.setLooping(loop);
        player.seekTo(0);
        player.start();
    }

    public void launchIntent(Intent intent) {
        context.startActivity(intent);
    }
}
