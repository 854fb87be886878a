/*
 * Starts the game cold: it waits on the splash (state 55) until the left soft key turns sound on,
 * then shows the main menu and creates the race music player.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughTheSplashToTheMainMenu() throws Exception {
        Phone phone = Phone.start();
        try {
            assertEquals(55, phone.state());
            phone.press(Phone.LEFT_SOFT);
            phone.awaitState(3);
            assertTrue((Boolean) phone.resource("soundOn"));
            phone.await("the race music", () -> phone.get("midiPlayer") != null);
        } finally {
            phone.stop();
        }
    }
}
