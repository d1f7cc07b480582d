package valvonix;

import java.util.Vector;

/**
 * A dialog with pages chosen by a strip of tabs (pageBar) in its title bar. Each page owns
 * widgets (a(widget, page)); setPage moves the chosen page's widgets into cG and takes the others
 * out. The tab strip's tap target is the first of getButtons.
 */
public class LangLa_TabPanel extends LangLa_Dialog {
    public LangLa_MenuData menu;
    public PageBar pageBar;
    /** Top padding of the tab labels. */
    public int l = 5;
    private Vector[] pageItems = new Vector[0];

    /**
     * The tab strip: one cell per label of the menu. In state 2 it holds the current page (e.g.
     * while another view fills it): it shows only that page's label, and a tap on it goes back to
     * the first page.
     */
    public static class PageBar {
        public LangLa_ScrollRegion list;
        public int state;

        public PageBar(int x, int y, int w, int h, int tabWidth, int count) {
            this.list = new LangLa_ScrollRegion((byte) 0, x, y, w, h, tabWidth, count);
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    public LangLa_TabPanel(MainScreen owner) {
        this.p = owner;
    }

    /** Sets the pages: one per label of menu, tabs tabWidth wide, drawn with skin. */
    public void a(LangLa_MenuData menu, int stripWidth, int tabWidth, int skin) {
        this.menu = menu;
        this.dialogKind = skin;
        int count = menu.c.length;
        this.pageItems = new Vector[count];
        for (int i = 0; i < count; i++) {
            this.pageItems[i] = new Vector();
        }
        this.pageBar = new PageBar(6, 1, Math.min(count * tabWidth, Math.max(stripWidth, this.width - 36)), this.titleHeight() - 1, tabWidth, count);
    }

    /** Index of the last page. */
    public int j() {
        return this.menu == null ? 0 : this.menu.c.length - 1;
    }

    public int currentTab() {
        return this.menu == null ? 0 : this.menu.selected;
    }

    /** Adds widget to page. */
    public void a(LangLa_cs widget, int page) {
        if (page >= 0 && page < this.pageItems.length) {
            this.pageItems[page].addElement(widget);
        }
    }

    public void setPage(int page) {
        if (this.menu == null || page < 0 || page >= this.pageItems.length) {
            return;
        }
        this.menu.selected = page;
        for (int i = 0; i < this.pageItems.length; i++) {
            for (int k = 0; k < this.pageItems[i].size(); k++) {
                this.cG.removeElement(this.pageItems[i].elementAt(k));
            }
        }
        for (int k = 0; k < this.pageItems[page].size(); k++) {
            this.cG.addElement(this.pageItems[page].elementAt(k));
        }
        mTextBox.focusBox = null;
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        if (this.pageBar != null) {
            this.pageBar.list.width = Math.min(this.pageBar.list.itemCount * this.pageBar.list.rowHeight, w - 36);
        }
    }

    @Override
    public void onShow() {
        if (this.pageBar != null) {
            this.pageBar.list.update();
        }
    }

    @Override
    public void paint(Graphics g) {
        this.a(g, this.cx, this.cy, this.width, this.height, null, (byte) 2, this.r);
        if (this.pageBar == null) {
            return;
        }
        LangLa_ScrollRegion list = this.pageBar.list;
        this.beginClip(g, list);
        int shown = 0;
        for (int i = 0; i < this.menu.c.length; i++) {
            if (this.pageBar.state == 2 && i != this.menu.selected) {
                continue;
            }
            if (list.isRowVisible(shown)) {
                int x = shown * list.rowHeight;
                boolean sel = i == this.menu.selected;
                this.drawBox(g, x + 1, 2, list.rowHeight - 2, list.height - 2, sel ? -15 : -14, 84, 5, 1, 1);
                mFont.drawString(mFont.fontDefault, g, this.menu.c[i], x + list.rowHeight / 2, this.l, 2, sel ? -1 : -3089954, 0);
            }
            shown++;
        }
        this.endClip(g);
    }

    @Override
    public Vector getButtons() {
        Vector v = super.getButtons();
        if (this.pageBar != null) {
            v.insertElementAt(this.pageBar.list.createZone(this.menu.tag, this), 0);
        }
        return v;
    }

    @Override
    public void a(LangLa_TouchArea area, int x, int y) {
        super.a(area, x, y);
        if (this.pageBar != null && area.list == this.pageBar.list) {
            if (this.pageBar.state == 2) {
                this.setPage(0);
            } else {
                int page = this.pageBar.list.selectedIndex;
                if (page >= 0 && page != this.currentTab()) {
                    this.setPage(page);
                }
            }
        }
    }
}
