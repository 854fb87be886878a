package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a MIDI resource through MMAPI; the count given to the constructor is the loop count.
 */
public final class MidiPlayer {
    private Player player;

    public MidiPlayer(String name, int loopCount) {
        try {
            InputStream is = this.getClass().getResourceAsStream(name);
            this.player = Manager.createPlayer(is, "audio/midi");
            this.player.setLoopCount(loopCount);
        } catch (Exception e) {
            System.out.println("music create fail");
        }
    }

    public final void play() {
        try {
            // If the constructor failed, player is null; the NullPointerException from start lands
            // in this catch and is printed.
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
