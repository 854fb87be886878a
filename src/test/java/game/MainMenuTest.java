/*
 * Drives each main-menu item through Phone, pressing keys in the emulator and reading game fields
 * to check which canvas state follows. The menu cursor starts on item 0 and wraps, so RIGHT n
 * reaches item n, and LEFT from item 0 reaches the last item, the exit prompt.
 */
package game;

import static game.Phone.LEFT;
import static game.Phone.LEFT_SOFT;
import static game.Phone.RIGHT;
import static game.Phone.RIGHT_SOFT;
import static game.Phone.SELECT;
import static game.Phone.DOWN;
import static game.Phone.UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MainMenuTest {
    private Phone phone;

    @After
    public void stopPhone() throws Exception {
        if (phone != null) phone.stop();
    }

    @Test
    public void continueIsInertUntilAMatchIsLeftThenResumesIt() throws Exception {
        phone = Phone.toMainMenu(false);
        // Item 1 is Continue; with no match played yet, selecting it stays on the main menu.
        phone.press(RIGHT);
        assertEquals(1, phone.num("menuCursor"));
        phone.press(SELECT);
        assertEquals(3, phone.state());

        phone.press(LEFT);
        phone.startMatch(false, false);
        // Kept so the final assertSame proves that Continue resumed this match instead of starting
        // another.
        Object car = phone.car(0);
        phone.press(LEFT_SOFT);
        phone.awaitState(50);
        // Three DOWN presses reach the in-race menu's fourth item; the left soft key from that
        // page returns to the main menu and leaves the match open.
        phone.press(DOWN, 3);
        phone.press(SELECT);
        phone.press(LEFT_SOFT);
        phone.awaitState(3);

        phone.press(RIGHT);
        phone.press(SELECT);
        phone.awaitState(4);
        assertSame(car, phone.car(0));
    }

    @Test
    public void settingsSwitchSoundAndDifficultyAndTheDifficultyReachesTheRace() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.press(RIGHT, 3);
        phone.press(SELECT);
        phone.awaitState(7);
        // Sound was answered off, so this RIGHT switches it on.
        phone.press(RIGHT);
        assertTrue((Boolean) phone.resource("soundOn"));
        phone.press(DOWN);
        // Three RIGHT presses stop at 2 and one LEFT gives 1, so difficulty moves one step per
        // press.
        phone.press(RIGHT, 3);
        assertEquals(2, ((Number) phone.resource("difficulty")).intValue());
        phone.press(LEFT);
        assertEquals(1, ((Number) phone.resource("difficulty")).intValue());
        phone.press(RIGHT);
        phone.press(RIGHT_SOFT);
        phone.awaitState(3);

        phone.press(LEFT, 3);
        phone.startMatch(false, false);
        assertEquals(2, ((Number) phone.resource("difficulty")).intValue());
        // The CPU's stop line: its braking point for the end of the track, less the 骨灰 tolerance.
        Object cpu = phone.car(1);
        int speed = Phone.readInt(cpu, "maxSpeed") + phone.num("baseRoadCoordinates");
        // Worked example: speed 2000 and initialAccel 100 give a braking distance of 20000 and a
        // braking point of 124000, so stopLine must lie between 121800 and 122300.
        int tolerance = phone.num("stopLine") - (144000 - speed * speed / (2 * Phone.readInt(cpu, "initialAccel")));
        assertTrue("tolerance " + tolerance, tolerance >= -2200 && tolerance <= -1700);
    }

    @Test
    public void helpSwitchesTabsAndScrollsTheLongOne() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.press(RIGHT, 4);
        phone.press(SELECT);
        phone.awaitState(6);
        String[] rules = (String[]) phone.get("helpLines");
        assertTrue(rules.length > 7);
        // Seven lines show at once, so itemScroll stops at length minus 7: with 12 lines, seven
        // DOWN presses leave it at 5 and UP makes it 4.
        phone.press(DOWN, rules.length - 7 + 2);
        assertEquals(rules.length - 7, phone.num("itemScroll"));
        phone.press(UP);
        assertEquals(rules.length - 8, phone.num("itemScroll"));

        // There are two tabs, wrapping both ways, and switching tab resets the scroll to 0.
        phone.press(RIGHT);
        assertEquals(2, phone.num("tabIndex"));
        assertEquals(0, phone.num("itemScroll"));
        assertTrue(((String[]) phone.get("helpLines")).length > 0);
        phone.press(RIGHT);
        assertEquals(1, phone.num("tabIndex"));
        phone.press(LEFT);
        assertEquals(2, phone.num("tabIndex"));

        phone.press(RIGHT_SOFT);
        phone.awaitState(3);
    }

    @Test
    public void aboutShowsItsTextCentredAboveTheFooter() throws Exception {
        phone = Phone.toMainMenu(false);
        // Two LEFT presses wrap to the second-to-last item, About.
        phone.press(LEFT, 2);
        phone.press(SELECT);
        phone.awaitState(53);
        Object box = phone.get("gm", "aboutDialog");
        int lines = ((String[]) Phone.read(box, "lines")).length;
        int fontHeight = Phone.readInt(phone.gameClass("unnamed.Utils"), "fontHeight");
        int top = Phone.readInt(box, "scrollY");
        // The footer takes 20 pixels plus one font height above the 320-pixel bottom. Worked
        // example: fontHeight 16 and 5 lines give bottom = 204 - top, so centred text has top 102.
        int bottom = 320 - 20 - fontHeight - (top + lines * fontHeight);
        assertTrue("top " + top + ", bottom " + bottom, top > 0 && Math.abs(top - bottom) <= 1);
        // The text fits, so scrolling does nothing.
        phone.press(DOWN, 8);
        assertEquals(top, Phone.readInt(box, "scrollY"));
        // Text wraps at any separator it is given, and keeps its last line.
        Class<?> utils = phone.gameClass("unnamed.Utils");
        String[] wrapped = (String[]) Phone.call(utils, "wrapText", "a;b", 220, Phone.read(utils, "font"), ';');
        assertArrayEquals(new String[] {"a", "b"}, wrapped);

        phone.press(RIGHT_SOFT);
        phone.awaitState(3);
    }

    @Test
    public void moreGamesOpensTheSiteAndQuits() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.press(RIGHT, 2);
        phone.press(SELECT);
        phone.awaitQuit();
        phone.await("the site request", () -> phone.logged("http://portal.example/gamecms/go/jpgd"));
    }

    @Test
    public void exitAsksThenShowsTheMoreGamesPage() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.press(LEFT);
        phone.press(SELECT);
        phone.awaitState(51);
        // The right soft key cancels to the main menu with the cursor still on the exit item.
        phone.press(RIGHT_SOFT);
        phone.awaitState(3);

        phone.press(SELECT);
        phone.awaitState(51);
        phone.press(LEFT_SOFT);
        // Confirming shows the more-games page without requesting the site yet; SELECT there quits
        // and makes the request.
        phone.awaitState(52);
        assertNotNull(Phone.read(phone.get("gm", "moreDialog"), "image"));
        assertFalse(phone.logged("portal.example"));
        phone.press(SELECT);
        phone.awaitQuit();
        phone.await("the site request", () -> phone.logged("http://portal.example/gamecms/go/jpgd"));
    }
}
