/*
 * Menu popup: one row per label of a LangLa_MenuData, in a scrolling list of at most six rows.
 * Tapping a row closes the popup and hands the row's value (its index when the menu has no
 * values) to the handler's onAction, with the menu data as the data and this popup as the source.
 */
package valvonix;

import java.util.Vector;

public class LangLa_MenuPopup extends LangLa_Popup {
    private static final int ROW = 20;
    public LangLa_ActionHandler handler;
    public LangLa_MenuData menu;
    private LangLa_ScrollRegion list;

    public LangLa_MenuPopup(LangLa_ActionHandler handler, int x, int y, LangLa_MenuData menu) {
        this.handler = handler;
        this.menu = menu;
        if (handler instanceof MainScreen) {
            this.owner = (MainScreen) handler;
        }
        int count = menu.labels == null ? 0 : menu.labels.length;
        int w = 60;
        for (int i = 0; i < count; i++) {
            w = Math.max(w, mFont.getStringWidth(mFont.fontDefault, menu.labels[i]) + 20);
        }
        int rows = Math.max(1, Math.min(6, count));
        this.setSize(w, rows * ROW + 8);
        this.placeOnScreen(x, y);
        this.list = new LangLa_ScrollRegion((byte) 1, 4, 4, w - 8, rows * ROW, ROW, count);
    }

    /** Sets the popup's width. */
    public void setMenuWidth(int w) {
        this.setSize(w, this.height);
        this.list.width = w - 8;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        this.beginClip(g, this.list);
        for (int i = 0; i < this.list.itemCount; i++) {
            if (this.list.isRowVisible(i)) {
                int y = i * ROW;
                this.drawBox(g, 0, y, this.list.width, ROW - 2, i == this.list.pressed ? -15 : -14, 84, 5, 1, 1);
                mFont.drawString(mFont.fontDefault, g, this.menu.labels[i], this.list.width / 2, y + 4, 2, -1, 0);
            }
        }
        this.endClip(g);
        this.list.paintScrollBar(g, -3, 0);
    }

    @Override
    public void onShow() {
        this.list.update();
    }

    @Override
    public Vector getButtons() {
        Vector v = new Vector();
        v.addElement(this.list.createZone(this.menu.tag, this));
        return v;
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        int i = this.list.selectedIndex;
        if (area.list == this.list && i >= 0 && i < this.list.itemCount) {
            if (this.owner != null) {
                this.owner.closePopup(this);
            }
            int id = this.menu.values != null && i < this.menu.values.length ? this.menu.values[i] : i;
            if (this.handler != null) {
                this.handler.onAction(id, this.menu, this);
            }
        }
    }
}
