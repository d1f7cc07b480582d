/*
 * Scroll bar state of a tab strip: count items of itemSize pixels along a bar of the given length
 * and direction. a is true while the items are longer than the bar, so the strip must scroll.
 */
package valvonix;

public class LangLa_ScrollBarState {
    public int length;
    public int itemSize;
    public int count;
    public boolean needsScroll;

    /** x, y and direction place the bar, which the placeholder art does not draw. */
    public LangLa_ScrollBarState(int x, int y, int length, int itemSize, byte direction, int count) {
        this.length = length;
        this.itemSize = itemSize;
        this.count = count;
        this.update();
    }

    /** Per-frame update of the scrolling flag. */
    public void update() {
        this.needsScroll = this.count * this.itemSize > this.length;
    }
}
