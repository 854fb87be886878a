/*
 * Runs the game's lifecycle on the device. startApp gets the display, builds one RaceCanvas on
 * first start and reuses it on later resumes, starts it and shows it. pauseApp stops the canvas
 * and its sound. destroyApp and quit both end the app through notifyDestroyed.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RaceCanvas;

public final class GameMIDlet extends MIDlet {
    public Display display = null;
    public RaceCanvas gameScreen = null;
    /**
     * Set by the constructor, so other code can reach the running MIDlet.
     */
    public static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
    }

    public final void startApp() {
        display = Display.getDisplay(this);
        try {
            // The null check keeps game state across a pause and resume.
            if (gameScreen == null) gameScreen = new RaceCanvas(this);
            gameScreen.start();
            display.setCurrent(gameScreen);
        } catch (Exception e) {
            e.printStackTrace();
            // A start that shows no screen has failed, and the host is told so.
            throw new RuntimeException(e.toString());
        }
    }

    public final void pauseApp() {
        // Relies on startApp having already built gameScreen.
        gameScreen.stop();
        gameScreen.stopSound();
        gameScreen.hideNotify();
    }

    public final synchronized void destroyApp(boolean unconditional) { quit(); }

    public final void quit() { notifyDestroyed(); }
}
