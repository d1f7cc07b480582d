package valvonix;

import com.tgame.model.Caption;

/**
 * A tabbed panel whose pages are the given titles plus a last page (j()) where a character's
 * information is viewed; while that page shows, the page bar holds it (state 2).
 */
public class LangLa_PagedScreen extends LangLa_TabPanel {

    public LangLa_PagedScreen(MainScreen parent, int kind, String[] titles) {
        super(parent);
        LangLa_MenuData pages = new LangLa_MenuData(-1001);
        pages.c = new String[titles.length + 1];
        for (int i = 0; i < titles.length; i++) {
            pages.c[i] = titles[i];
        }
        pages.c[titles.length] = Caption.viewInfo;
        this.a(pages, 170, 80, kind);
    }

    @Override
    public void setPage(int page) {
        if (this.pageBar != null && page != this.j()) {
            this.pageBar.setState(0);
            this.updateLayout();
        }
        super.setPage(page);
    }

    /** Fits the page bar to its state: the held page only, or every page. */
    public void updateLayout() {
        if (this.pageBar == null) {
            return;
        }
        LangLa_ScrollRegion list = this.pageBar.tabList;
        list.itemCount = this.pageBar.state == 2 ? 1 : this.menu.c.length;
        list.scrollY = 0;
        list.width = Math.min(list.itemCount * list.rowHeight, this.width - 36);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (this.currentTab() == this.j()) {
            this.a(g, this.cx, this.cy);
            this.drawBackground(g, 6, this.contentY(), this.width - 12, this.getContentHeight(), 4, 55, 56);
        }
    }
}
