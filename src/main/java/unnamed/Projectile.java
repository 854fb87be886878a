package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A car on one lane; posX is kept in hundredths of a pixel, so posX / 100 is the
 * pixel position.
 */
public final class Projectile {
    // Car states
    public static final byte STATE_STOPPED = 0;
    public static final byte STATE_DRIVING = 1;
    public static final byte STATE_FALLING = 2;
    public static final byte STATE_COMPLETED = 3;

    // Position
    public int posX;
    public int y;

    // Movement properties
    public int speed;
    public int maxSpeed;
    public int accel;
    public int initialAccel;
    public int velocityY;
    public int gravity;

    // Type and state
    public byte type;
    public byte state;

    /**
     * x * 100 converts the pixel x to the fixed-point posX; an unknown type leaves all movement
     * fields zero.
     */
    public Projectile(int x, int y, int type) {
        this.posX = x * 100;
        this.y = y;
        this.type = (byte) type;
        this.state = STATE_STOPPED;

        // Initialize projectile properties based on type
        switch (type) {
        case 0:
            speed = 500 + Resources.randomRange(-50, 50);
            maxSpeed = 2300 + Resources.randomRange(-50, 50);
            initialAccel = 90 + Resources.randomRange(-4, 4);
            gravity = 1;
            break;
        case 1:
            speed = 450 + Resources.randomRange(-50, 50);
            maxSpeed = 2000 + Resources.randomRange(-50, 50);
            initialAccel = 60 + Resources.randomRange(-3, 3);
            gravity = 2;
            break;
        case 2:
            speed = 600 + Resources.randomRange(-50, 50);
            maxSpeed = 2600 + Resources.randomRange(-50, 50);
            initialAccel = 120 + Resources.randomRange(-5, 5);
            gravity = 1;
            break;
        case 3:
            speed = 480 + Resources.randomRange(-50, 50);
            maxSpeed = 2100 + Resources.randomRange(-50, 50);
            initialAccel = 80 + Resources.randomRange(-2, 2);
            gravity = 1;
            break;
        }
        // accel starts at the per-type initial value and is zeroed once speed hits maxSpeed or
        // stops.
        accel = initialAccel;
    }

    public final void draw(Graphics g, Sprite sprite, int lane) {
        switch (state) {
        case STATE_STOPPED:
        case STATE_FALLING:
            // Drawn relative to the lane's scroll offset in Resources.laneScroll, so the view
            // follows the car.
            sprite.drawFrame(0, g, posX / 100 - Resources.laneScroll[lane], y);
            break;
        case STATE_DRIVING:
            sprite.drawAnimated(g, posX / 100 - Resources.laneScroll[lane], y);
            break;
        }
    }

    public final void update(int lane) {
        switch (state) {
        case STATE_DRIVING:
            // Move horizontally
            posX += speed;
            // The lane scrolls by the same pixel distance, e.g. speed 500 moves both x and the
            // view 5 pixels; the pixels are counted on posX, so its fractions are not lost.
            Resources.laneScroll[lane] += posX / 100 - (posX - speed) / 100;

            // Past this point the car starts falling
            if (posX / 100 >= 1440) {
                state = STATE_FALLING;
            }

            // Update acceleration/deceleration
            if (accel != 0) {
                speed += accel;

                if (speed >= maxSpeed) { // Reached max speed
                    speed = maxSpeed;
                    accel = 0;
                } else if (speed <= 0) { // Stopped
                    speed = 0;
                    accel = 0;
                    state = STATE_STOPPED;
                    Resources.carsFinished++;

                    // The stopping position decides the slot's new value
                    if (posX / 100 >= 1360) {
                        Resources.roundResults[lane] = RaceCanvas.ROUND_WON;
                    } else {
                        Resources.roundResults[lane] = 0;
                    }
                }
            }
            break;

        case STATE_FALLING:
            // Move horizontally and vertically
            posX += (speed < 500) ? 500 : speed;
            y += velocityY;
            velocityY += gravity;

            // Lane 0 ends at y 138 and other lanes at 257; reaching it completes the car
            // and clears the lane's round result.
            if (y >= ((lane == 0) ? 138 : 257)) {
                state = STATE_COMPLETED;
                Resources.roundResults[lane] = 0;
                Resources.carsFinished++;
            }
            break;
        }
    }
}
