package valvonix;

import com.tgame.model.Caption;

/**
 * A tabbed panel whose pages are the given titles plus a last page (lastPage()) where a character's
 * information is viewed; while that page shows, the page bar holds it (state 2). The page shows
 * the character of the server's answer (MessageHandler.CHAR_INFO, given to showInfo); it is empty
 * until the answer comes.
 */
public class LangLa_PagedScreen extends LangLa_TabPanel {
    /** The lines of the info page, null while the answer is awaited. */
    private String[] infoLines;
    /** Image id of the shown character's class avatar. */
    private int infoAvatar;

    public LangLa_PagedScreen(MainScreen parent, int kind, String[] titles) {
        super(parent);
        LangLa_MenuData pages = new LangLa_MenuData(-1001);
        pages.labels = new String[titles.length + 1];
        for (int i = 0; i < titles.length; i++) {
            pages.labels[i] = titles[i];
        }
        pages.labels[titles.length] = Caption.viewInfo;
        this.setPages(pages, 170, 96, kind);
    }

    /** The info page's lines: name, class, level, clan, role in it, and where the character is. */
    public static String[] infoLines(Char c, int role, String map, boolean online) {
        DataCenter.CharClass cls = classOf(c);
        String className = cls == null ? String.valueOf(c.idClass) : cls.name;
        String roleName = role == 5 ? Caption.roleLeader : role == 4 ? Caption.roleViceLeader : role == 3 ? Caption.roleElder : Caption.roleMember;
        String[] labels = Caption.memberInfoLabels;
        return new String[]{labels[3] + " " + c.name, labels[4] + " " + className, labels[5] + " " + c.level(),
                labels[0] + " " + (c.clan == null ? "-" : c.clan), labels[1] + " " + (c.clan == null ? "-" : roleName),
                labels[2] + " " + (online ? Caption.online + " (" + map + ")" : Caption.offline)};
    }

    /** Fills the info page with a character the server described. */
    public void showInfo(Char c, int role, String map, boolean online) {
        DataCenter.CharClass cls = classOf(c);
        this.infoAvatar = cls == null ? 0 : cls.idAvatar;
        this.infoLines = infoLines(c, role, map, online);
    }

    @Override
    public void setPage(int page) {
        if (page == this.lastPage()) {
            this.infoLines = null;
        } else if (this.pageBar != null) {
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
        list.itemCount = this.pageBar.state == 2 ? 1 : this.menu.labels.length;
        list.scrollY = 0;
        this.fitPageBar();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (this.currentTab() == this.lastPage()) {
            this.translateTo(g, this.cx, this.cy);
            this.drawBackground(g, 6, this.contentY(), this.width - 12, this.getContentHeight(), 4, 55, 56);
            if (this.infoLines == null) {
                return;
            }
            // the character's figure (a blank box where its art would be), its lines at the right
            int fx = 16, fy = this.contentY() + 12;
            this.drawBox(g, fx, fy, 70, 90, -17, 84, 5, 1, 1);
            LangLa_ImageDraw.drawImage(g, this.infoAvatar, 0, fx + 35, fy + 45, 83, (byte) 3);
            for (int i = 0; i < this.infoLines.length; i++) {
                mFont.drawString(mFont.fontDefault, g, this.infoLines[i], fx + 82, fy + 4 + i * 15, 0, i == 0 ? -2560 : -1, 0);
            }
        }
    }

    private static DataCenter.CharClass classOf(Char c) {
        DataCenter.CharClass[] classes = DataCenter.gI().DataNameChar;
        return classes != null && c.idClass >= 0 && c.idClass < classes.length ? classes[c.idClass] : null;
    }
}
