/*
 * One slot of a LangLa_SlideLayout: its current place (cx, cy), the place it slides to, and how
 * many frames it waits before it starts. busy is true while any item is still sliding.
 */
package valvonix;

public class LangLa_LayoutItem {
    public static boolean busy;
    private static long lastMoveTime;

    public int cx;
    public int cy;
    public int targetX;
    public int targetY;
    public int wait;

    public LangLa_LayoutItem(int cx, int cy, int targetX, int targetY, int wait) {
        this.cx = cx;
        this.cy = cy;
        this.targetX = targetX;
        this.targetY = targetY;
        this.wait = wait;
    }

    public boolean isMoving() {
        return cx != targetX || cy != targetY;
    }

    /**
     * Moves a 1/speed part of the remaining distance each frame (at least one pixel) once the wait
     * is over. busy drops 100 ms after the last item anywhere stopped moving.
     */
    public void update(int speed) {
        long now = System.currentTimeMillis();
        if (!isMoving()) {
            if (busy && now - lastMoveTime > 100) {
                busy = false;
            }
            return;
        }
        busy = true;
        lastMoveTime = now;
        if (wait > 0) {
            wait--;
            return;
        }
        cx += step(targetX - cx, speed);
        cy += step(targetY - cy, speed);
    }

    private static int step(int distance, int speed) {
        if (distance == 0) {
            return 0;
        }
        int d = distance / (speed < 1 ? 1 : speed);
        if (d == 0) {
            d = distance > 0 ? 1 : -1;
        }
        return d;
    }

    /**
     * Clears the shared busy state, e.g. when the screen leaves while items are still sliding.
     */
    public static void reset() {
        busy = false;
        lastMoveTime = 0;
    }
}
