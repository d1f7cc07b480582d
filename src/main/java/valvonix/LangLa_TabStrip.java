/*
 * Draws a horizontal tab strip with one 60 px cell per entry of tabData.labels, and labels split or
 * wrapped into lines. Each tab owns a list of LangLa_Widget widgets. selectTab moves the chosen tab's
 * list into parentScreen.widgets and takes every other tab's list out. tabHidden removes tabs from
 * painting and from mapTabIndex, so visible positions can differ from data indices. tabBadges
 * draws an extra sprite on a tab.
 */
package valvonix;

import java.util.Vector;

public class LangLa_TabStrip extends LangLa_DrawingWidget {
    private short barWidth = 307;
    public LangLa_ScrollRegion tabList;
    public LangLa_MenuData tabData;
    private LangLa_ScrollBarState scrollBar;
    /**
     * Widgets per tab, filled by addItem and addItems. They are shown only after selectTab moves
     * them into the screen.
     */
    private Vector[] tabItems;
    private MainScreen parentScreen;
    private int screenWidth;
    private String[][] tabLabels;
    public boolean[] tabBadges;
    public boolean[] tabHidden;
    /** 2 while the strip holds the selected tab alone (setState); 0 when every tab shows. */
    public int state;

    public LangLa_TabStrip(LangLa_MenuData data, int screenWidth, int x, int y, int w, int height, int zoomLevel, MainScreen screen) {
        this.setXY(1, y * 2 - 4);
        DataCenter.gI();
        this.setSize(0, height - 18);
        this.screenWidth = screenWidth;
        this.parentScreen = screen;
        this.tabData = data;
        // Each tab gets 60 px, capped at the screen width minus 20. For example, 6 tabs on a 300
        // px screen give 360, capped to 280.
        int goodW = data.labels.length * 60;
        if (goodW > screenWidth - 20) {
            goodW = screenWidth - 20;
        }
        DataCenter.gI();
        this.tabList = new LangLa_ScrollRegion((byte) 0, 10, 10, goodW, 40, 60, data.labels.length);
        this.scrollBar = new LangLa_ScrollBarState(0, 0, 0, 16, (byte) 0, data.labels.length);
        this.tabItems = new Vector[data.labels.length];
        this.tabLabels = new String[data.labels.length][];
        this.tabBadges = new boolean[data.labels.length];
        this.tabHidden = new boolean[data.labels.length];

        // Labels of three or more words are split over two lines
        for (int tab = 0; tab < this.tabItems.length; ++tab) {
            this.tabItems[tab] = new Vector<>();

            String[] split;
            // Labels of four or more words keep the first two words on line one, e.g. "a b c d e"
            // becomes ["a b", "c d e"]. Three-word labels keep one word, e.g. "a b c" becomes
            // ["a", "b c"]. Labels that already contain "\n" go to mFont.splitTextToLineArray with width 70.
            if ((split = data.labels[tab].trim().split(" ")).length >= 3 && !data.labels[tab].contains("\n")) {
                this.tabLabels[tab] = new String[2];
                if (split.length >= 4) {
                    this.tabLabels[tab][0] = split[0] + " " + split[1];
                    this.tabLabels[tab][1] = "";

                    for (int k = 2; k < split.length; ++k) {
                        StringBuilder builder = new StringBuilder();
                        String[] labels = this.tabLabels[tab];
                        labels[1] = builder.append(labels[1]).append(split[k]).append(" ").toString();
                    }

                    this.tabLabels[tab][1] = this.tabLabels[tab][1].trim();
                } else {
                    this.tabLabels[tab][0] = split[0];
                    this.tabLabels[tab][1] = "";

                    for (int k = 1; k < split.length; ++k) {
                        StringBuilder builder = new StringBuilder();
                        String[] labels = this.tabLabels[tab];
                        labels[1] = builder.append(labels[1]).append(split[k]).append(" ").toString();
                    }

                    this.tabLabels[tab][1] = this.tabLabels[tab][1].trim();
                }
            } else {
                (this.tabLabels)[tab] = mFont.splitTextToLineArray(mFont.fontSecondary, data.labels[tab], 70);
            }
        }

    }

    public void refresh() {
        this.tabList.update();
        this.scrollBar.update();
    }

    public LangLa_TouchArea createZone() {
        return this.tabList.createOffsetZone(this.tabData.tag, 0, 0, this.parentScreen);
    }

    /**
     * Converts a position among visible tabs into a data index. With tabHidden [false, true,
     * false], position 1 gives 2. Negative or too-large positions give -1.
     */
    public int mapTabIndex(int visibleIndex) {
        if (visibleIndex < 0) {
            return -1;
        } else {
            int current = 0;

            for (int i = 0; i < this.tabData.labels.length; ++i) {
                if (!this.tabHidden[i]) {
                    if (current == visibleIndex) {
                        return i;
                    }

                    ++current;
                }
            }

            return -1;
        }
    }

    /** State 2 hides every tab but the selected one; any other state shows them all. */
    public void setState(int state) {
        this.state = state;
        for (int tab = 0; tab < this.tabHidden.length; ++tab) {
            this.tabHidden[tab] = state == 2 && tab != this.tabData.selected;
        }
    }

    public int getRightEdge() {
        return this.cx + this.width;
    }

    /**
     * A hidden tab is ignored. Otherwise every tab's widgets are removed from widgets before the chosen
     * tab's are added, so widgets never pile up. The index must be inside tabItems.
     */
    public void selectTab(int index) {
        if (!this.tabHidden[index]) {
            this.tabData.selected = index;

            for (int tab = 0; tab < this.tabItems.length; ++tab) {
                for (int k = 0; k < this.tabItems[tab].size(); ++k) {
                    this.parentScreen.widgets.removeElement(this.tabItems[tab].elementAt(k));
                }
            }

            for (int k = 0; k < this.tabItems[this.tabData.selected].size(); ++k) {
                this.parentScreen.widgets.addElement(this.tabItems[this.tabData.selected].elementAt(k));
            }

        }
    }

    public void paint(Graphics graphics, int alpha) {
        DataCenter.gI();
        // The graphics translation is saved here and restored on the last line, so callers keep
        // their own offset.
        int oldTransX = graphics.translateX;
        int oldTransY = graphics.translateY;
        this.translateTo(graphics, this.parentScreen.cx + this.cx, this.parentScreen.cy + this.cy);
        this.drawBackground(graphics, this.width + 1, 6, this.screenWidth - this.width - 8, this.height - 12, alpha, 55, 56);

        // The beginRows draw is used only when scrollBar.needsScroll is false and all tabs fit at 60 px each;
        // otherwise the beginRowsClipped draw is used.
        if (!this.scrollBar.needsScroll && this.tabData.labels.length * 60 <= this.tabList.width) {
            this.tabList.beginRows(graphics, this.parentScreen.cx + this.cx, this.parentScreen.cy, this.tabList.width + 6, this.tabList.height);
        } else {
            this.tabList.beginRowsClipped(graphics, this.parentScreen.cx + this.cx, this.parentScreen.cy, this.tabList.width + 6, this.tabList.height);
        }

        int visibleIndex = 0;

        // visibleIndex counts only shown tabs, so hidden tabs leave no gap. A tab's x is
        // visibleIndex*60, with the label centred at +32.
        for (int index1 = 0; index1 < this.tabData.labels.length; ++index1) {
            if (!this.tabHidden[index1]) {
                if (this.tabList.isRowVisible(visibleIndex)) {
                    int cOffset = visibleIndex * 60;
                    if (index1 == this.tabData.selected) {
                        graphics.setColor(-2908119);
                    }

                    graphics.resetColor();
                    // Single-line labels are drawn at h/2 + 2. Labels of two or more lines start
                    // at 0 and step 10 px per line.
                    int labelYOffset = this.tabList.rowHeight / 2 + 2;
                    if (this.tabLabels[index1].length >= 2) {
                        labelYOffset = 0;
                    }

                    for (int line = 0; line < this.tabLabels[index1].length; ++line) {
                        int labelYOffset2 = labelYOffset + line * 10;
                        if (index1 == this.tabData.selected) {
                            mFont.drawString(mFont.fontBold, graphics, this.tabLabels[index1][line], cOffset + 32, labelYOffset2, 2, -16427443, 0);
                        } else {
                            // When tabList.pressed equals this visible position, the unselected label is
                            // drawn 1 px lower.
                            if (this.tabList.pressed == visibleIndex) {
                                mFont.drawString(mFont.fontBold, graphics, this.tabLabels[index1][line], cOffset + 32, labelYOffset2 + 1, 2, -11131643, 0);
                            } else {
                                mFont.drawString(mFont.fontBold, graphics, this.tabLabels[index1][line], cOffset + 32, labelYOffset2, 2, -11131643, 0);
                            }
                        }
                    }

                    if (this.tabBadges[index1]) {
                        // The badge sprite is drawn near the right end of the tab cell, at +55.
                        LangLa_ImageDraw.drawImage(graphics, 713, 0, cOffset + 55, this.tabList.rowHeight / 2 + 2, 0);
                    }
                }

                ++visibleIndex;
            }
        }

        // With scrolling, or tabs wider than the list at 65 px each, the translation and clip are
        // reset to the full screen before the saved translation is restored.
        if (this.scrollBar.needsScroll || this.tabData.labels.length * 65 > this.tabList.width) {
            this.translateTo(graphics, 0, 0);
            graphics.setClip(0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen);
        }

        this.translateTo(graphics, oldTransX, oldTransY);
    }

    public void addItem(LangLa_Widget item, int tab) {
        this.tabItems[tab].addElement(item);
    }

    public void addItems(Vector items, int tab) {
        for (int k = 0; k < items.size(); ++k) {
            this.tabItems[tab].addElement((LangLa_Widget) items.elementAt(k));
        }

    }

    /**
     * Removes every tab's widgets from widgets but leaves tabData.selected and the per-tab lists unchanged.
     */
    public void removeItems() {
        for (int tab = 0; tab < this.tabItems.length; ++tab) {
            for (int k = 0; k < this.tabItems[tab].size(); ++k) {
                this.parentScreen.widgets.removeElement(this.tabItems[tab].elementAt(k));
            }
        }

    }

    /**
     * Changes only LangLa_Button, mTextBox and LangLa_Label widgets; other types are left as they are.
     */
    public void setEnabledAll(boolean enabled) {
        for (int tab = 0; tab < this.tabItems.length; ++tab) {
            for (int k = 0; k < this.tabItems[tab].size(); ++k) {
                LangLa_Widget item;
                if ((item = (LangLa_Widget) this.tabItems[tab].elementAt(k)) instanceof LangLa_Button) {
                    ((LangLa_Button) item).setLocked(enabled);
                } else if (item instanceof mTextBox) {
                    item.setHidden(enabled);
                } else if (item instanceof LangLa_Label) {
                    item.setLocked(enabled);
                }
            }
        }

    }
}
