/*
 * Plays through match setup and races against the CPU or a second player, checking menus, brake
 * keys, scores, music and pausing by reading canvas fields. Rounds move through gamestate 3
 * (countdown), 1 (running) and 2 (result), while the canvas state shows the page: 4 the race, 9
 * paused, 10 the match end, 50 the in-race menu. Key '4' brakes player 1 and '6' player 2.
 */
package game;

import static game.Phone.DOWN;
import static game.Phone.LEFT;
import static game.Phone.LEFT_SOFT;
import static game.Phone.RIGHT;
import static game.Phone.RIGHT_SOFT;
import static game.Phone.SELECT;
import static game.Phone.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class RaceTest {
    private Phone phone;

    @After
    public void stopPhone() throws Exception {
        if (phone != null) phone.stop();
    }

    @Test
    public void newGameSetupGoesThroughMapAndRulesToTheRace() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.press(SELECT);
        phone.awaitState(5);
        // There are four maps, wrapping: RIGHT gives 1, two LEFT presses go through 0 to 3, and
        // RIGHT wraps 3 to 0.
        phone.press(RIGHT);
        assertEquals(1, phone.num("mapIndex"));
        phone.press(LEFT, 2);
        assertEquals(3, phone.num("mapIndex"));
        phone.press(RIGHT);
        assertEquals(0, phone.num("mapIndex"));
        // The cursor stops on row 2, which enables player 2; moving back to row 1 clears it.
        phone.press(DOWN, 3);
        assertEquals(2, phone.num("mapSelectCursor"));
        assertTrue(phone.flag("player2Enabled"));
        phone.press(UP);
        assertFalse(phone.flag("player2Enabled"));
        phone.press(RIGHT_SOFT);
        phone.awaitState(3);

        phone.press(SELECT);
        phone.awaitState(5);
        // Map select starts again from map 0 on each entry, so two RIGHT presses, here and again
        // after backing out of the rules, pick map 2.
        phone.press(RIGHT, 2);
        phone.press(SELECT);
        phone.awaitState(8);
        // UP from the first rule wraps to the five-set rule, the one startMatch reaches with a
        // single DOWN.
        phone.press(UP);
        assertTrue(phone.flag("fiveSetRule"));
        phone.press(RIGHT_SOFT);
        phone.awaitState(5);
        phone.press(RIGHT, 2);
        phone.press(SELECT);
        phone.awaitState(8);
        phone.press(DOWN, 2);
        phone.press(SELECT);
        phone.awaitState(1);
        phone.awaitState(4);
        assertEquals(2, phone.num("mapIndex"));
        assertEquals(3, phone.num("winsNeeded"));
        assertNotNull(phone.get("fireSprite"));
        assertEquals(3, phone.num("gamestate"));
        // The braking markers are placed on map 2's road, whose base is 100, from the first round.
        for (int lane = 0; lane < 2; lane++) {
            int x = Phone.readInt(phone.car(lane), "maxSpeed") + 100;
            // Worked example: maxSpeed 1900 and initialAccel 100 give x = 2000, and 4000000 / 200
            // / 1600 = 12 in integer division, so the marker sits at 78.
            int marker = 90 - x * x / (2 * Phone.readInt(phone.car(lane), "initialAccel")) / 1600;
            assertEquals(marker, phone.num(lane == 0 ? "yellowOffset1p" : "yellowOffset2p"));
        }
    }

    @Test
    public void raceAgainstTheCpuPlaysAMatchThenOffersANewOne() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(false, false);
        phone.await("the countdown", () -> phone.num("countdown") > 5);
        phone.await("the start", () -> phone.num("gamestate") == 1);
        Object car = phone.car(0);
        int speed = Phone.readInt(car, "speed");
        phone.await("acceleration", () -> Phone.readInt(car, "speed") > speed);
        // Player 1 brakes while accelerating; the CPU then brakes on its own.
        phone.press('4');
        assertTrue(phone.flag("braked1p"));
        assertEquals(-Phone.readInt(car, "initialAccel"), Phone.readInt(car, "accel"));
        phone.await("the CPU braking", () -> phone.flag("braked2p"));

        phone.awaitState(10);
        // The winner of a best-of-three match has exactly 2 points, and SELECT on this page starts
        // a new match with the scores reset.
        assertEquals(2, Math.max(phone.num("scoreA"), phone.num("scoreB")));
        phone.press(SELECT);
        phone.awaitState(4);
        assertEquals(0, phone.num("scoreA"));
        assertEquals(0, phone.num("scoreB"));
        assertEquals(3, phone.num("gamestate"));
    }

    @Test
    public void twoPlayersBrakeWithTheirOwnKeysAndTheCpuStaysOut() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(true, false);
        Object car = null;
        for (int round = 0; round < 3; round++) {
            car = phone.awaitCountdown(car);
            Object second = phone.car(1);
            // Player 1 runs off the end; player 2 starts near it, where a brake stops it in the zone.
            Phone.write(car, "posX", 140000);
            Phone.write(second, "posX", 136200);
            // stopLine one frame ahead of player 2 would trigger a CPU brake at once, so braked2p
            // staying false in round 0 shows the CPU is out.
            phone.canvasWrite("stopLine", 136200 + Phone.readInt(second, "speed"));
            phone.await("the start", () -> phone.num("gamestate") == 1);
            // With no brake in round 0 both cars run off and nobody scores; player 2 wins rounds 1
            // and 2 with '6', reaching 2.
            if (round > 0) {
                phone.press('6');
                assertTrue(phone.flag("braked2p"));
            }
            phone.await("the result", () -> phone.num("gamestate") != 1);
            assertEquals(round > 0, phone.flag("braked2p"));
            assertEquals(0, phone.num("scoreA"));
        }
        phone.awaitState(10);
        assertEquals(2, phone.num("scoreB"));

        phone.press(RIGHT_SOFT);
        phone.awaitState(3);
        // A finished match leaves nothing to continue, so selecting Continue keeps the main menu.
        assertFalse(phone.flag("continueAvailable"));
        phone.press(RIGHT);
        phone.press(SELECT);
        assertEquals(3, phone.state());
    }

    @Test
    public void musicPlaysOnlyDuringTheRace() throws Exception {
        phone = Phone.toMainMenu(true);
        phone.startMatch(false, false);
        Player music = (Player) phone.get("midiPlayer");
        phone.await("the music", () -> music.getState() == Player.STARTED);
        // Pausing stops the music and resuming restarts the same player.
        phone.press(RIGHT_SOFT);
        phone.awaitState(9);
        assertNotEquals(Player.STARTED, music.getState());
        phone.press(RIGHT_SOFT);
        phone.awaitState(4);
        phone.await("the music", () -> music.getState() == Player.STARTED);
        // A round takes longer than sound.mid (4 s): the race goes on to the next, its music looping.
        phone.awaitCountdown(phone.car(0));
        assertEquals(Player.STARTED, music.getState());
        phone.press(LEFT_SOFT);
        phone.awaitState(50);
        assertNotEquals(Player.STARTED, music.getState());
    }

    @Test
    public void pauseHoldsTheRaceUntilResumed() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(false, false);
        phone.await("the start", () -> phone.num("gamestate") == 1);
        Object car = phone.car(0);
        phone.press(RIGHT_SOFT);
        phone.awaitState(9);
        // press waits for game frames, so the loop runs during these three presses, yet posX must
        // not change.
        int posX = Phone.readInt(car, "posX");
        phone.press('0', 3);
        assertEquals(posX, Phone.readInt(car, "posX"));
        phone.press(RIGHT_SOFT);
        phone.awaitState(4);
        phone.await("the race going on", () -> Phone.readInt(car, "posX") > posX);

        // Called as the platform would: the canvas turns to state 9 and ends its thread, so the
        // frame counter stays still; startApp restarts the loop, but the race stays paused until
        // the right soft key.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertEquals(9, phone.state());
        assertNull(phone.get("gameThread"));
        int frame = phone.frame();
        Thread.sleep(300);
        assertEquals(frame, phone.frame());
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.awaitFrames(frame, 3);
        phone.press(RIGHT_SOFT);
        phone.awaitState(4);
    }

    @Test
    public void inRaceMenuResumesSetsMusicShowsHelpAndQuits() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(false, false);
        // SELECT on the first item and the right soft key both resume the race.
        phone.press(LEFT_SOFT);
        phone.awaitState(50);
        phone.press(SELECT);
        phone.awaitState(4);
        phone.press(LEFT_SOFT);
        phone.awaitState(50);
        phone.press(RIGHT_SOFT);
        phone.awaitState(4);

        phone.press(LEFT_SOFT);
        phone.awaitState(50);
        // The open page shows in gm.state: 1 for sound, 2 for help, 3 for the fourth item, 0 for
        // the list; the cursor is kept on return, so each DOWN moves one item further.
        phone.press(DOWN);
        phone.press(SELECT);
        assertEquals(1, phone.num("gm", "state"));
        // Sound was answered off, so the page starts on index 1; LEFT then SELECT switches it on.
        assertEquals(1, phone.num("gm", "soundIndex"));
        phone.press(LEFT);
        phone.press(SELECT);
        assertEquals(0, phone.num("gm", "state"));
        assertTrue((Boolean) phone.resource("soundOn"));

        phone.press(DOWN);
        phone.press(SELECT);
        assertEquals(2, phone.num("gm", "state"));
        phone.press(RIGHT);
        assertEquals(2, phone.num("tabIndex"));
        phone.press(RIGHT_SOFT);
        assertEquals(0, phone.num("gm", "state"));

        phone.press(DOWN);
        phone.press(SELECT);
        assertEquals(3, phone.num("gm", "state"));
        phone.press(RIGHT_SOFT);
        assertEquals(0, phone.num("gm", "state"));

        phone.press(DOWN);
        // The fifth item asks before exiting; cancelling returns to the in-race menu, and the
        // right soft key on the more-games page quits without requesting the site.
        phone.press(SELECT);
        phone.awaitState(51);
        phone.press(RIGHT_SOFT);
        phone.awaitState(50);
        phone.press(SELECT);
        phone.awaitState(51);
        phone.press(LEFT_SOFT);
        phone.awaitState(52);
        phone.press(RIGHT_SOFT);
        phone.awaitQuit();
        assertFalse(phone.logged("portal.example"));
    }
}
