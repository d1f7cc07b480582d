/*
 * A row (orientation 1) or column (orientation 2) of count slots, itemSize apart from (x, y).
 * Every slot starts at height startY and slides to its place, each one delay frames after the
 * one before; sliding stays true until all have arrived.
 */
package valvonix;

import java.util.Vector;

public class LangLa_SlideLayout {
    public Vector items = new Vector();
    public boolean sliding;
    /**
     * Each frame a slot moves 1/speed of its remaining distance.
     */
    public int speed = 5;

    public LangLa_SlideLayout(int x, int y, int startY, int orientation, byte delay, int count, int itemSize) {
        for (int i = 0; i < count; i++) {
            int tx = orientation == 1 ? x + i * itemSize : x;
            int ty = orientation == 1 ? y : y + i * itemSize;
            LangLa_LayoutItem item = new LangLa_LayoutItem(tx, startY, tx, ty, i * delay);
            items.addElement(item);
            if (item.isMoving()) {
                sliding = true;
            }
        }
    }

    public void update() {
        boolean moving = false;
        for (int i = 0; i < items.size(); i++) {
            LangLa_LayoutItem item = (LangLa_LayoutItem) items.elementAt(i);
            item.update(speed);
            if (item.isMoving()) {
                moving = true;
            }
        }
        sliding = moving;
    }
}
