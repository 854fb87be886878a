/*
 * Checks how rounds are judged, using place to set each car's position, speed and acceleration so
 * that it stops at a chosen pixel or runs on. The rounds shown give these rules: a stop in the
 * zone, which starts at pixel 1360, beats running off the end, equal stops draw, and the farther
 * stop wins. In roundResults, 2 is a win, 1 a draw and 0 a loss, a fall or a stop short of the
 * zone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class RaceRulesTest {
    private Phone phone;

    @After
    public void stopPhone() throws Exception {
        if (phone != null) phone.stop();
    }

    /** Sets a car to reach the given pixel in one frame, and to stop there or run on. */
    private static void place(Object car, int x, boolean stops) throws Exception {
        // posX is in hundredths of a pixel: one frame at speed 100 moves pixel 1370's car from
        // 136900 onto 137000, and accel -100 leaves it stopped there.
        Phone.write(car, "posX", x * 100 - 100);
        Phone.write(car, "speed", 100);
        Phone.write(car, "accel", stops ? -100 : 0);
    }

    /** Plays one round with the cars placed, checks its result and score, and skips the result page. */
    private Object round(Object previous, int upper, boolean upperStops, int lower, boolean lowerStops,
            int resultUpper, int resultLower, int scoreA, int scoreB) throws Exception {
        // awaitCountdown waits for new car objects, so the cars placed belong to this round.
        Object car = phone.awaitCountdown(previous);
        place(car, upper, upperStops);
        place(phone.car(1), lower, lowerStops);
        // Both cars are marked as having braked already, so the round plays out from the placed
        // values.
        phone.canvasWrite("braked1p", true);
        phone.canvasWrite("braked2p", true);
        phone.await("the result", () -> phone.num("gamestate") == 2);
        byte[] results = (byte[]) phone.resource("roundResults");
        assertEquals(resultUpper, results[0]);
        assertEquals(resultLower, results[1]);
        // Key '0' skips the result page; the scores are read after it.
        phone.press('0');
        assertEquals(scoreA, phone.num("scoreA"));
        assertEquals(scoreB, phone.num("scoreB"));
        return car;
    }

    @Test
    public void roundsAreJudgedByTheStopAndTheMatchEndsAtTwoWins() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(false, false);
        // a stop in the zone beats a fall
        Object car = round(null, 1370, true, 1450, false, 2, 0, 1, 0);
        // an equal stop is a draw that scores nothing
        car = round(car, 1400, true, 1400, true, 1, 1, 1, 0);
        // both in the zone: the farther one wins
        car = round(car, 1380, true, 1420, true, 0, 2, 1, 1);
        // A stop at 1439 beats one at 1360, making it 2-1: two wins end the best-of-three match on
        // state 10.
        round(car, 1439, true, 1360, true, 2, 0, 2, 1);
        phone.awaitState(10);
    }

    @Test
    public void bestOfFiveEndsAtThreeWins() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(false, true);
        Object car = null;
        // The upper car wins every round, so only the third win ends the match; after one and two
        // wins the race stays on state 4.
        for (int wins = 1; wins <= 3; wins++) {
            car = round(car, 1400, true, 1450, false, 2, 0, wins, 0);
            if (wins < 3) assertEquals(4, phone.state());
        }
        phone.awaitState(10);
    }

    @Test
    public void aCarStopsInOrShortOfTheZoneOrFallsOffTheEnd() throws Exception {
        phone = Phone.toMainMenu(false);
        Class<?> type = phone.gameClass("unnamed.Projectile");
        byte[] results = (byte[]) phone.resource("roundResults");
        // Each case holds a pixel and, last, the expected result: a stop at 1360 wins, while one
        // pixel short, at 1359, scores 0.
        int[][] cases = {{1360, 1, 2}, {1359, 1, 0}};
        for (int[] c : cases) {
            Object car = type.getConstructor(int.class, int.class, int.class).newInstance(50, 225, 0);
            Phone.write(car, "state", 1);
            place(car, c[0], true);
            // 9 is not a result value, so the assertion proves update wrote the slot; update's
            // argument picks the lane's slot.
            results[1] = 9;
            int finished = ((Number) phone.resource("carsFinished")).intValue();
            Phone.call(car, "update", 1);
            assertEquals(0, Phone.readInt(car, "state"));
            assertEquals(c[0] * 100, Phone.readInt(car, "posX"));
            assertEquals(c[2], results[1]);
            assertEquals(finished + 1, ((Number) phone.resource("carsFinished")).intValue());
        }

        for (int lane = 0; lane < 2; lane++) {
            Object car = type.getConstructor(int.class, int.class, int.class).newInstance(50, lane == 0 ? 74 : 225, 1);
            Phone.write(car, "state", 1);
            // Running past pixel 1440 puts the car into state 2, where each update moves it down
            // until it settles in state 3 below its lane.
            place(car, 1440, false);
            Phone.call(car, "update", lane);
            assertEquals(2, Phone.readInt(car, "state"));
            results[lane] = 9;
            int finished = ((Number) phone.resource("carsFinished")).intValue();
            int frames = 0;
            while (Phone.readInt(car, "state") == 2) {
                Phone.call(car, "update", lane);
                frames++;
            }
            assertEquals(3, Phone.readInt(car, "state"));
            assertTrue(Phone.readInt(car, "y") >= (lane == 0 ? 138 : 257));
            assertTrue(frames > 1);
            // A fall scores 0 and counts the car as finished once.
            assertEquals(0, results[lane]);
            assertEquals(finished + 1, ((Number) phone.resource("carsFinished")).intValue());
        }
    }

    @Test
    public void theCpuBrakesWhenItReachesItsStopLine() throws Exception {
        phone = Phone.toMainMenu(false);
        phone.startMatch(false, false);
        Object car = phone.awaitCountdown(null);
        place(car, 1450, false);
        phone.canvasWrite("braked1p", true);
        Object cpu = phone.car(1);
        // From 100000 at 2000 per frame the CPU lands on 106000 exactly after three frames, so it
        // brakes with no overshoot.
        Phone.write(cpu, "posX", 100000);
        Phone.write(cpu, "speed", 2000);
        Phone.write(cpu, "maxSpeed", 2000);
        Phone.write(cpu, "accel", 0);
        Phone.write(cpu, "initialAccel", 100);
        phone.canvasWrite("stopLine", 106000);
        phone.await("the result", () -> phone.num("gamestate") == 2);
        // Braked at 106000 exactly: 1900 + 1800 + ... + 100 further on.
        assertEquals(125000, Phone.readInt(cpu, "posX"));
    }
}
