/*
 * A scrolling list of rows. It sits at (cx, cy) in its owner's coordinates with a visible size of
 * width x height, holds itemCount rows of rowHeight pixels each and scrolls along its direction
 * (0 horizontal, 1 vertical) by scrollY pixels, kept between 0 and the content length minus the
 * visible length. Touches come in through the tap target from createZone: a press marks the row
 * under the finger (pressed), a drag scrolls the list and a release without a drag selects the
 * row (selectedIndex); a drag keeps sliding for a few frames after the release.
 */
package valvonix;

public class LangLa_ScrollRegion {
    public byte direction;
    public int cx;
    public int cy;
    public int width;
    public int height;
    public int rowHeight;
    public int itemCount;
    /** Scroll offset along the direction, in pixels. */
    public int scrollY;
    public int selectedIndex = -1;
    public int pressed = -1;
    private int speed;
    private boolean dragging;
    private int startX;
    private int startY;
    private int lastX;
    private int lastY;

    public LangLa_ScrollRegion(byte direction, int x, int y, int width, int height, int rowHeight, int itemCount) {
        this.direction = direction;
        this.cx = x;
        this.cy = y;
        this.width = width;
        this.height = height;
        this.rowHeight = rowHeight;
        this.itemCount = itemCount;
    }

    public void setXY(int x, int y) {
        this.cx = x;
        this.cy = y;
    }

    /** Visible length along the scroll direction. */
    public int viewLength() {
        return this.direction == 0 ? this.width : this.height;
    }

    public int maxScroll() {
        return Math.max(0, this.itemCount * this.rowHeight - this.viewLength());
    }

    /** Keeps the scroll offset inside the content. */
    public void clampScroll() {
        if (this.scrollY > this.maxScroll()) {
            this.scrollY = this.maxScroll();
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
    }

    /** Per-frame update: the list keeps sliding after a drag, slowing down until it stops. */
    public void update() {
        if (!this.dragging && this.speed != 0) {
            this.scrollY -= this.speed;
            this.speed = this.speed * 3 / 4;
            int max = this.maxScroll();
            if (this.scrollY <= 0 || this.scrollY >= max) {
                this.speed = 0;
            }
        }
        this.clampScroll();
    }

    /** True when a row starting at pixel y (along the direction, in content coordinates) shows. */
    public boolean isVisible(int y) {
        return y + this.rowHeight > this.scrollY && y < this.scrollY + this.viewLength();
    }

    public boolean isRowVisible(int row) {
        return this.isVisible(row * this.rowHeight);
    }

    /** Index of the row under (x, y), in the owner's coordinates, or -1. */
    public int indexAt(int x, int y) {
        int along = (this.direction == 0 ? x - this.cx : y - this.cy) + this.scrollY;
        if (along < 0 || this.rowHeight <= 0) {
            return -1;
        }
        int row = along / this.rowHeight;
        return row < this.itemCount ? row : -1;
    }

    public void pointerPressed(int x, int y) {
        this.dragging = false;
        this.speed = 0;
        this.startX = this.lastX = x;
        this.startY = this.lastY = y;
        this.pressed = this.indexAt(x, y);
    }

    public void pointerDragged(int x, int y) {
        int moved = this.direction == 0 ? x - this.startX : y - this.startY;
        if (!this.dragging && Math.abs(moved) > 5) {
            this.dragging = true;
            this.pressed = -1;
        }
        if (this.dragging) {
            int delta = this.direction == 0 ? x - this.lastX : y - this.lastY;
            this.scrollY -= delta;
            this.speed = delta;
            this.clampScroll();
        }
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Ends a touch. Returns true for a tap, which selects the row under the finger (or -1 outside
     * the rows); a drag returns false and lets the list slide on.
     */
    public boolean pointerReleased(int x, int y) {
        this.pressed = -1;
        if (this.dragging) {
            this.dragging = false;
            return false;
        }
        this.speed = 0;
        this.selectedIndex = this.indexAt(x, y);
        return true;
    }

    /** Tap target over the visible rect, handled by handler. */
    public LangLa_TouchArea createZone(int id, LangLa_ActionHandler handler) {
        return this.toItemCommand(id, handler, null);
    }

    /** Tap target over the visible rect moved by (dx, dy). */
    public LangLa_TouchArea createOffsetZone(int id, int dx, int dy, LangLa_ActionHandler handler) {
        return new LangLa_TouchArea(id, this.cx + dx, this.cy + dy, this.cx + dx + this.width, this.cy + dy + this.height, this, handler);
    }

    /** Tap target over the visible rect that carries data to the handler. */
    public LangLa_TouchArea toItemCommand(int id, LangLa_ActionHandler handler, Object data) {
        return new LangLa_TouchArea(id, this.cx, this.cy, this.cx + this.width, this.cy + this.height, this, handler, data);
    }

    /**
     * Starts clipped drawing of the rows: the clip is the w x h rect at the list's place under
     * the owner origin (x, y), and the origin moves to row 0, shifted by the scroll.
     */
    public void beginRowsClipped(Graphics g, int x, int y, int w, int h) {
        translateTo(g, 0, 0);
        g.setClip(x + this.cx, y + this.cy, w, h);
        if (this.direction == 0) {
            translateTo(g, x + this.cx - this.scrollY, y + this.cy);
        } else {
            translateTo(g, x + this.cx, y + this.cy - this.scrollY);
        }
    }

    /** Starts drawing of rows that all fit: only the origin moves to the list's place. */
    public void beginRows(Graphics g, int x, int y, int w, int h) {
        translateTo(g, x + this.cx, y + this.cy);
    }

    private static void translateTo(Graphics g, int x, int y) {
        g.translateX = x;
        g.translateY = y;
    }

    /**
     * Draws a plain scroll bar when the rows do not fit. For a vertical list the track runs down
     * the list's right edge moved by dx and is dy longer; a horizontal list's runs under it.
     */
    public void paintScrollBar(Graphics g, int dx, int dy) {
        int content = this.itemCount * this.rowHeight;
        int view = this.viewLength();
        if (content <= view || view <= 0) {
            return;
        }
        int track = Math.max(10, view + (this.direction == 0 ? dx : dy));
        int thumb = Math.max(8, track * view / content);
        int pos = (track - thumb) * this.scrollY / this.maxScroll();
        if (this.direction == 0) {
            int barY = this.cy + this.height;
            g.setColor(0xff3c2814);
            g.fillRect(this.cx, barY, track, 3);
            g.setColor(0xffe8c88a);
            g.fillRect(this.cx + pos, barY, thumb, 3);
        } else {
            int barX = this.cx + this.width + dx;
            g.setColor(0xff3c2814);
            g.fillRect(barX, this.cy, 3, track);
            g.setColor(0xffe8c88a);
            g.fillRect(barX, this.cy + pos, 3, thumb);
        }
    }
}
