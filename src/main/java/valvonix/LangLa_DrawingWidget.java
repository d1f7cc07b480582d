package valvonix;

/**
 * A widget that draws: the drawing helpers shared by screens, dialogs, popups and tab strips.
 * Frames and boxes with a skin id are drawn as plain filled rectangles with an outline. All
 * positions are relative to the current translation of the Graphics, except where noted.
 */
public class LangLa_DrawingWidget extends LangLa_Widget {
    /** Translation saved by beginClip, restored by endClip. */
    private int clipTransX;
    private int clipTransY;
    /** Set from beginClip to endClip: a second list begun in between keeps the saved origin. */
    private boolean clipping;

    /**
     * Closes whatever the current screen has open: its popup, its dialog and the dialog's popup.
     */
    public static void closePopupsAndDialog() {
        MainScreen screen = DataCenter.gI().currentScreen;
        if (screen != null) {
            screen.hidePopups();
            if (screen.topDialog != null) {
                screen.topDialog.close();
            }
        }
    }

    /** Sets the translation of g to the absolute point (x, y). */
    public void translateTo(Graphics g, int x, int y) {
        g.translateX = x;
        g.translateY = y;
    }

    /** Colour of a placeholder box for a skin id. */
    protected static int skinColor(int skin) {
        switch (skin) {
            case -15:
            case -20:
            case -21:
                return 0xff6b4a1e;
            case -14:
            case -19:
                return 0xff3a2a14;
            case -17:
                return 0xff2e2418;
            case -11:
                return 0xff241a10;
            default:
                return skin < 0 ? 0xff302214 : 0xff3c2a16;
        }
    }

    /**
     * Background box: a filled rectangle in the colour of skin with an outline; the last two
     * arguments are the skin's corner and edge pieces, which the placeholder art does not need.
     */
    public void drawBackground(Graphics g, int x, int y, int w, int h, int skin, int corner, int edge) {
        g.setColor(skinColor(skin));
        g.fillRect(x, y, w, h);
        g.setColor(0xffa07840);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Row or cell box of skin id skin; the last four arguments choose the skin's pieces, which the
     * placeholder art does not need.
     */
    public void drawBox(Graphics g, int x, int y, int w, int h, int skin, int piece, int size, int fillX, int fillY) {
        g.setColor(skinColor(skin));
        g.fillRect(x, y, w, h);
        g.setColor(0xff7a5a30);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Titled frame at the absolute point (x, y): afterwards g is translated to (x, y). With
     * closeMark a close mark is drawn in the top-right corner, where the close zone of a dialog
     * lies.
     */
    public void drawFrame(Graphics g, int x, int y, int w, int h, String title, byte style, boolean closeMark) {
        this.translateTo(g, x, y);
        g.setColor(0xff2a1c0e);
        g.fillRect(0, 0, w, h);
        g.setColor(style == 2 ? 0xff8a5a20 : 0xff6a4a20);
        g.fillRect(0, 0, w, this.titleHeight());
        g.setColor(0xffd8b070);
        g.drawRect(0, 0, w - 1, h - 1);
        if (title != null) {
            mFont.drawString(mFont.fontSecondary, g, title, w / 2, 8, 2, -1, 0);
        }
        if (closeMark) {
            g.setColor(0xffc03020);
            g.fillRect(w - 20, 4, 16, 16);
            mFont.drawString(mFont.fontDefault, g, "x", w - 12, 7, 2, -1, 0);
        }
    }

    /** Height of the title bar of a titled frame. */
    public int titleHeight() {
        return 26;
    }

    /**
     * Starts drawing the rows of list: clip to the list's visible rect and move the origin to row
     * 0 minus the scroll. The current translation is the list owner's origin, unless another
     * list was begun and not ended: then that list's owner origin stays in use.
     */
    public void beginClip(Graphics g, LangLa_ScrollRegion list) {
        if (!this.clipping) {
            this.clipTransX = g.translateX;
            this.clipTransY = g.translateY;
            this.clipping = true;
        }
        list.beginRowsClipped(g, this.clipTransX, this.clipTransY, list.width, list.height);
    }

    /** Ends beginClip: the translation is back to the list owner's origin and the clip is off. */
    public void endClip(Graphics g) {
        this.clipping = false;
        this.clipOff(g, this.clipTransX, this.clipTransY);
    }

    /** Turns the clip off (the whole screen) and sets the translation to the absolute point (x, y). */
    public void clipOff(Graphics g, int x, int y) {
        this.translateTo(g, 0, 0);
        g.setClip(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
        this.translateTo(g, x, y);
    }

    /** Item slot (32 px cell): a box, highlighted when selected, and the item when there is one. */
    public void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected) {
        this.drawItemSlot(g, x, y, item, selected, selected ? -15 : -14);
    }

    /** Item slot drawn with the box skin skin. */
    public void drawItemSlot(Graphics g, int x, int y, Item item, boolean selected, int skin) {
        g.setColor(skinColor(skin));
        g.fillRect(x + 1, y + 1, 28, 28);
        g.setColor(selected ? 0xfffff600 : 0xff7a5a30);
        g.drawRect(x + 1, y + 1, 27, 27);
        if (item != null) {
            LangLa_ImageDraw.drawIcon(g, item.getIconId(), 0, x + 15, y + 15, 3);
            if (item.getAmount() > 1) {
                mFont.drawString(mFont.fontTitle, g, "" + item.getAmount(), x + 27, y + 18, 1, -1, 0);
            }
        }
    }

    /**
     * Money icon of type (0 bac, 1 bac khoa, 2 vang, 3 vang khoa) centred vertically on y at x; the
     * bag passes no text and none is drawn.
     */
    public static void drawMoneyIcon(Graphics g, int x, int y, String text, int type) {
        g.setColor(type >= 2 ? 0xffffd700 : 0xffc0c0c0);
        g.fillRect(x + 4, y - 7, 14, 14);
        if (type == 1 || type == 3) {
            g.setColor(0xff404040);
            g.drawRect(x + 4, y - 7, 13, 13);
        }
    }

    /** One tap zone per button, each covering its button; paintButtons and getButtons use them. */
    public LangLa_ScrollRegion[] createButtonZones(LangLa_Button[] buttons) {
        LangLa_ScrollRegion[] zones = new LangLa_ScrollRegion[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null) {
                zones[i] = new LangLa_ScrollRegion((byte) 1, buttons[i].cx, buttons[i].cy, buttons[i].width, buttons[i].height, buttons[i].height, 1);
            }
        }
        return zones;
    }

    /** Keeps each zone on its button (buttons may move or resize) and shows a pressed zone. */
    public void updateButtons(LangLa_Button[] buttons, LangLa_ScrollRegion[] zones) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null && zones[i] != null) {
                zones[i].setXY(buttons[i].cx, buttons[i].cy);
                zones[i].width = buttons[i].width;
                zones[i].height = buttons[i].height;
                buttons[i].pressed = zones[i].pressed >= 0;
            }
        }
    }

    /** Paints the visible buttons with the origin at (x, y), then leaves g translated there. */
    public void paintButtons(Graphics g, LangLa_Button[] buttons, int x, int y) {
        this.translateTo(g, x, y);
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] != null && !buttons[i].hidden) {
                buttons[i].paint(g);
            }
        }
    }
}
