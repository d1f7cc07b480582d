package valvonix;

import java.util.Vector;

/**
 * A dialog with pages chosen by a horizontal tab strip (pageBar, a LangLa_TabStrip) in its title
 * bar. Each page owns widgets (addToPage(widget, page)); setPage has the strip show the chosen page's
 * widgets only. The strip's tap target is the first of getButtons. While the strip holds the
 * current page (state 2, e.g. while another view fills it) only that page's tab shows, and a tap
 * on it goes back to the first page.
 */
public class LangLa_TabPanel extends LangLa_Dialog {
    public LangLa_MenuData menu;
    public LangLa_TabStrip pageBar;
    /** Top padding of the tab labels. */
    public int labelY = 5;

    public LangLa_TabPanel(MainScreen owner) {
        this.owner = owner;
    }

    /**
     * Sets the pages: one per label of menu, tabs tabWidth wide in the title bar (the placeholder
     * art does not draw skin).
     */
    public void setPages(LangLa_MenuData menu, int stripWidth, int tabWidth, int skin) {
        this.menu = menu;
        this.pageBar = new LangLa_TabStrip(menu, this.width, 0, 0, 0, 0, 0, this);
        LangLa_ScrollRegion list = this.pageBar.tabList;
        list.setXY(6, 1);
        list.rowHeight = tabWidth;
        list.height = this.titleHeight() - 1;
        list.width = Math.min(menu.labels.length * tabWidth, Math.max(stripWidth, this.width - 36));
    }

    /** Index of the last page. */
    public int lastPage() {
        return this.menu == null ? 0 : this.menu.labels.length - 1;
    }

    public int currentTab() {
        return this.menu == null ? 0 : this.menu.selected;
    }

    /** Adds widget to page. */
    public void addToPage(LangLa_Widget widget, int page) {
        if (this.pageBar != null && page >= 0 && page < this.menu.labels.length) {
            this.pageBar.addItem(widget, page);
        }
    }

    public void setPage(int page) {
        if (this.menu == null || page < 0 || page >= this.menu.labels.length) {
            return;
        }
        this.pageBar.selectTab(page);
        mTextBox.focusBox = null;
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        this.fitPageBar();
    }

    /** Fits the strip's visible width to its tabs, at most the title bar beside the close mark. */
    public void fitPageBar() {
        if (this.pageBar != null) {
            LangLa_ScrollRegion list = this.pageBar.tabList;
            list.width = Math.min(list.itemCount * list.rowHeight, this.width - 36);
        }
    }

    @Override
    public void onShow() {
        if (this.pageBar != null) {
            this.pageBar.refresh();
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (this.pageBar == null) {
            return;
        }
        LangLa_ScrollRegion list = this.pageBar.tabList;
        this.beginClip(g, list);
        int shown = 0;
        for (int i = 0; i < this.menu.labels.length; i++) {
            if (this.pageBar.tabHidden[i]) {
                continue;
            }
            if (list.isRowVisible(shown)) {
                int x = shown * list.rowHeight;
                boolean sel = i == this.menu.selected;
                this.drawBox(g, x + 1, 2, list.rowHeight - 2, list.height - 2, sel ? -15 : -14, 84, 5, 1, 1);
                mFont.drawString(mFont.fontDefault, g, this.menu.labels[i], x + list.rowHeight / 2, this.labelY, 2, sel ? -1 : -3089954, 0);
            }
            shown++;
        }
        this.endClip(g);
    }

    @Override
    public Vector getButtons() {
        Vector v = super.getButtons();
        if (this.pageBar != null) {
            v.insertElementAt(this.pageBar.createZone(), 0);
        }
        return v;
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        super.handleEvent(area, x, y);
        if (this.pageBar != null && area.list == this.pageBar.tabList) {
            if (this.pageBar.state == 2) {
                this.pageBar.setState(0);
                this.setPage(0);
            } else {
                int page = this.pageBar.mapTabIndex(this.pageBar.tabList.selectedIndex);
                if (page >= 0 && page != this.currentTab()) {
                    this.setPage(page);
                }
            }
        }
    }
}
