package valvonix;

import java.util.Vector;

/**
 * Vertical tab column at the left of a panel (the clan window's tabs), one row per label of menu.
 * Each tab owns widgets (attach); select moves the chosen tab's widgets into the screen's widget
 * list and takes the others out. Content is drawn to the right of the column (getContentX). The
 * tabs scroll when they do not fit.
 */
public class LangLa_TabBar extends LangLa_DrawingWidget {
    public LangLa_MenuData menu;
    public LangLa_ScrollRegion list;
    private Vector[] tabItems;
    private MainScreen screen;
    private int screenWidth;

    public LangLa_TabBar(LangLa_MenuData menu, int screenWidth, int x, int y, int w, int height, int rowHeight, MainScreen screen) {
        this.menu = menu;
        this.screenWidth = screenWidth;
        this.screen = screen;
        this.setXY(x, y);
        this.setSize(w, height);
        // the strip under the tabs is left to the owner's label (the clan window's role label)
        this.list = new LangLa_ScrollRegion((byte) 1, x + 4, y + 6, w - 4, height - 28, rowHeight, menu.labels.length);
        this.tabItems = new Vector[menu.labels.length];
        for (int i = 0; i < this.tabItems.length; i++) {
            this.tabItems[i] = new Vector();
        }
    }

    /** Left edge of the content area, right of the tab column. */
    public int getContentX() {
        return this.cx + this.width;
    }

    public void attach(LangLa_Widget item, int tab) {
        this.tabItems[tab].addElement(item);
    }

    /** Takes every tab's widgets out of the screen. */
    public void removeItems() {
        for (int tab = 0; tab < this.tabItems.length; tab++) {
            for (int k = 0; k < this.tabItems[tab].size(); k++) {
                this.screen.widgets.removeElement(this.tabItems[tab].elementAt(k));
            }
        }
    }

    public void select(int index) {
        if (index < 0 || index >= this.tabItems.length) {
            return;
        }
        this.menu.selected = index;
        this.list.selectedIndex = index;
        this.removeItems();
        for (int k = 0; k < this.tabItems[index].size(); k++) {
            this.screen.widgets.addElement(this.tabItems[index].elementAt(k));
        }
    }

    public LangLa_TouchArea createZone() {
        return this.list.createZone(this.menu.tag, this.screen);
    }

    public void update() {
        this.list.update();
    }

    /** Draws the content background (skin) and the tabs, relative to the screen's origin. */
    public void paint(Graphics g, int skin) {
        int oldX = g.translateX;
        int oldY = g.translateY;
        this.translateTo(g, this.screen.cx, this.screen.cy);
        int contentW = this.screenWidth - this.getContentX() - 6;
        this.drawBackground(g, this.getContentX(), this.cy, contentW, this.height, skin, 55, 56);
        this.beginClip(g, this.list);
        for (int i = 0; i < this.menu.labels.length; i++) {
            if (this.list.isRowVisible(i)) {
                int y = i * this.list.rowHeight;
                boolean sel = i == this.menu.selected;
                this.drawBox(g, 0, y + 1, this.list.width, this.list.rowHeight - 2, sel ? -15 : -14, 84, 5, 1, 1);
                mFont.drawString(mFont.fontDefault, g, this.menu.labels[i], this.list.width / 2, y + this.list.rowHeight / 2 - 5, 2, sel ? -1 : -3089954, 0);
            }
        }
        this.endClip(g);
        this.translateTo(g, oldX, oldY);
    }
}
