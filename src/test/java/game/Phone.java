package game;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;

/**
 * Test helper: starts the game in MicroEmulator's headless mode, as the host does, presses keys on
 * the phone and reads the game's objects, which live in MicroEmulator's MIDlet class loader.
 */
public final class Phone {
    /**
     * Digit keys are pressed by their character code, so '4' arrives as 52.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public final MIDlet midlet;
    public final Object canvas;

    /** What the phone and the game printed since the start. */
    private static final List<String> log = new ArrayList<String>();
    /**
     * This runs on the emulator's threads while tests read the log, so every access locks log.
     */
    private static final LoggerAppender appender = event -> {
        synchronized (log) {
            log.add(event.getMessage());
        }
    };

    private Phone(MIDlet midlet) throws Exception {
        this.midlet = midlet;
        this.canvas = read(midlet, "gameScreen");
    }

    /** Starts the MIDlet and waits for the splash's sound prompt. */
    public static Phone start() throws Exception {
        synchronized (log) {
            log.clear();
        }
        // The appender is static and outlives a test. Removing it first keeps a single
        // registration, so no line is logged twice.
        Logger.removeAppender(appender);
        Logger.addAppender(appender);
        // This is remembered so that a MIDlet left over from an earlier test is not taken for the
        // new one.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--resizableDevice", "240", "320", "game.GameMIDlet"});
        long end = System.currentTimeMillis() + 20000;
        MIDlet m;
        // gameScreen is set only after the MIDlet becomes current, and the canvas is read from it,
        // so the loop waits for both.
        while ((m = MIDletBridge.getCurrentMIDlet()) == null || m == before
                || !m.getClass().getName().equals("game.GameMIDlet") || read(m, "gameScreen") == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the game did not start");
            Thread.sleep(20);
        }
        Phone phone = new Phone(m);
        phone.await("the sound prompt", () -> phone.num("gm", "splash", "phase") == 1);
        return phone;
    }

    /** Starts the game, answers the sound prompt and waits for the main menu. */
    public static Phone toMainMenu(boolean sound) throws Exception {
        Phone phone = start();
        phone.press(sound ? LEFT_SOFT : RIGHT_SOFT);
        phone.awaitState(3);
        return phone;
    }

    /** Starts a match from the main menu's first item through map select and the rules. */
    public void startMatch(boolean twoPlayers, boolean bestOfFive) throws Exception {
        press(SELECT);
        awaitState(5);
        press(DOWN, twoPlayers ? 2 : 1);
        press(SELECT);
        awaitState(8);
        if (bestOfFive) press(DOWN);
        press(SELECT);
        awaitState(4);
    }

    /** Player 0 (upper lane, player 1) or 1 (lower lane, the CPU or player 2). */
    public Object car(int index) throws Exception {
        return Array.get(get("players"), index);
    }

    /** Waits for the countdown of a round whose cars are not the given one. */
    public Object awaitCountdown(Object previousCar) throws Exception {
        // Each round builds new cars, so a car other than the previous one marks the next round.
        await("the next countdown", () -> num("gamestate") == 3 && car(0) != previousCar);
        return car(0);
    }

    public boolean logged(String text) {
        synchronized (log) {
            for (String line : log) {
                if (line != null && line.contains(text)) return true;
            }
        }
        return false;
    }

    /** Waits until the MIDlet has quit back to MicroEmulator's launcher, its loop stopped. */
    public void awaitQuit() throws Exception {
        // Both conditions are required, so the wait ends only once the loop has also stopped.
        await("the MIDlet to quit", () -> MIDletBridge.getCurrentMIDlet() != midlet && get("gameThread") == null);
    }

    /** Ends the game's loop so the next test starts on a quiet phone. */
    public void stop() throws Exception {
        // Each test's @After calls this. Ending the loop and the sound keeps them from running
        // into the next test's MIDlet.
        call(canvas, "stop");
        call(canvas, "stopSound");
    }

    /** Presses and releases a key, then waits until the game has run two frames after it or quit. */
    public void press(int keyCode) throws Exception {
        // The frame is read before the key so the two frames count from before it was handled.
        int frame = frame();
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(keyCode);
        awaitFrames(frame, 2);
    }

    /** Waits until the game has run the given number of frames since the given one, or quit. */
    public void awaitFrames(int since, int frames) throws Exception {
        // The frame counter wraps at 120: from 119 to 1 is (1 - 119 + 120) % 120 = 2 frames, so
        // waits of 120 or more never end this way. A stopped loop also ends the wait, so a press
        // that quits does not time out.
        await(frames + " frames", () -> (frame() - since + 120) % 120 >= frames || get("gameThread") == null);
    }

    public void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) press(keyCode);
    }

    public int frame() throws Exception {
        return ((Number) resource("frame")).intValue();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public void await(String what, Condition condition) throws Exception {
        // The limit is 90 s, polled every 10 ms. A condition that throws ends the wait at once
        // with its exception.
        long end = System.currentTimeMillis() + 90000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    public void awaitState(int state) throws Exception {
        await("canvas state " + state, () -> num("state") == state);
    }

    public int state() throws Exception {
        return num("state");
    }

    /** A field of the canvas, or a chain of fields from it. */
    public Object get(String... path) throws Exception {
        Object o = canvas;
        for (String name : path) o = read(o, name);
        return o;
    }

    public int num(String... path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    public void canvasWrite(String name, Object value) throws Exception {
        write(canvas, name, value);
    }

    public boolean flag(String... path) throws Exception {
        return (Boolean) get(path);
    }

    /** A class of the game, as MicroEmulator loaded it. */
    public Class<?> gameClass(String name) throws Exception {
        // Classes seen through the test's own loader would be separate copies with their own
        // statics, so the MIDlet's loader is used.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public Object resource(String name) throws Exception {
        return read(gameClass("unnamed.Resources"), name);
    }

    public static Object read(Object target, String name) throws Exception {
        // A Class target means a static field, read with a null instance.
        return field(target, name).get(target instanceof Class ? null : target);
    }

    public static int readInt(Object target, String name) throws Exception {
        return ((Number) read(target, name)).intValue();
    }

    /** Sets a field, converting an int to the field's own type. */
    public static void write(Object target, String name, Object value) throws Exception {
        Field f = field(target, name);
        // Field.set only widens, so an Integer would be refused by a byte field and is narrowed
        // first; other types must already match.
        if (f.getType() == byte.class) value = ((Number) value).byteValue();
        f.set(target instanceof Class ? null : target, value);
    }

    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name and argument count only. The first found, nearest
                // subclass first, is invoked, so overloads with the same count are not told apart.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // With a Class target only static methods can be called, since the Class
                    // itself is passed as the receiver.
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws Exception {
        // The nearest declaration wins, so a field shadowed in a subclass is the one read.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
