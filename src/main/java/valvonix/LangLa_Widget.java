package valvonix;

/**
 * Base of every widget: a rectangle (cx, cy, width, height) in its container's coordinates that
 * can be hidden or locked. A locked widget is drawn but takes no taps.
 */
public class LangLa_Widget {
    public int cx;
    public int cy;
    public int width;
    public int height;
    public boolean hidden;
    public boolean locked;

    public void setXY(int x, int y) {
        this.cx = x;
        this.cy = y;
    }

    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Locks (true) or unlocks (false) the widget.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean contains(int x, int y) {
        return x >= this.cx && x < this.cx + this.width && y >= this.cy && y < this.cy + this.height;
    }

    /**
     * Whether a tap may reach this widget.
     */
    public boolean isActive() {
        return !this.hidden && !this.locked;
    }

    public void paint(Graphics g) {
    }

    /** Per-frame update; MainScreen.updateFrame runs it for the current screen. */
    public void update() {
    }

    /**
     * Called when the widget is tapped at (x, y), in its container's coordinates.
     */
    public void tap(int x, int y) {
    }
}
