/*
 * Item popup: the item's name and amount, the template's description and the option texts, one
 * wrapped line per row (at most ten rows show, the rest scroll). It opens beside the tapped slot,
 * on its left when the right side has no room, and a tap on it closes it.
 */
package valvonix;

import java.util.Vector;

public class LangLa_ItemTooltip extends LangLa_Popup {
    private static final int WIDTH = 170;
    private static final int ROW = 13;
    public Item item;
    private String[] lines;
    private int[] colors;
    private LangLa_ScrollRegion list;

    public LangLa_ItemTooltip(MainScreen owner, Item item) {
        this.owner = owner;
        this.item = item;
        Vector text = new Vector();
        Vector color = new Vector();
        Item.Template t = item.getItemTemplate();
        String name = t != null && t.name != null ? t.name : "Item #" + item.id;
        if (item.getAmount() > 1) {
            name = name + " x" + item.getAmount();
        }
        addText(text, color, name, -2560);
        if (t != null && t.detail != null && t.detail.length() > 0) {
            addText(text, color, t.detail, -1);
        }
        ItemOption[] ops = item.getOptions();
        for (int i = 0; ops != null && i < ops.length; i++) {
            String s = ops[i].getText(0);
            if (s != null && s.length() > 0) {
                addText(text, color, s, -16742145);
            }
        }
        this.lines = new String[text.size()];
        text.copyInto(this.lines);
        this.colors = new int[color.size()];
        for (int i = 0; i < this.colors.length; i++) {
            this.colors[i] = ((Integer) color.elementAt(i)).intValue();
        }
        int rows = Math.min(10, this.lines.length);
        this.setSize(WIDTH, rows * ROW + 10);
        this.list = new LangLa_ScrollRegion((byte) 1, 0, 5, WIDTH, rows * ROW, ROW, this.lines.length);
    }

    private static void addText(Vector text, Vector color, String s, int c) {
        String[] wrapped = mFont.splitTextToLineArray(mFont.fontDefault, s, WIDTH - 16);
        for (int i = 0; i < wrapped.length; i++) {
            text.addElement(wrapped[i]);
            color.addElement(Integer.valueOf(c));
        }
    }

    /**
     * The popup for item beside a slot at (x, y) of width anchorW, in owner's coordinates, kept on
     * the screen; null when there is no item.
     */
    public static LangLa_ItemTooltip show(MainScreen owner, int x, int y, int anchorW, Item item) {
        if (item == null) {
            return null;
        }
        LangLa_ItemTooltip popup = new LangLa_ItemTooltip(owner, item);
        boolean noRoomRight = owner.cx + x + anchorW + popup.width > DataCenter.gI().widthScreen;
        popup.placeOnScreen(noRoomRight ? x - popup.width - 2 : x + anchorW, y);
        return popup;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        this.beginClip(g, this.list);
        for (int i = 0; i < this.lines.length; i++) {
            if (this.list.isRowVisible(i)) {
                mFont.drawString(mFont.fontDefault, g, this.lines[i], 8, i * ROW, 0, this.colors[i], -16777216);
            }
        }
        this.endClip(g);
        this.list.paintScrollBar(g, -5, 0);
    }

    @Override
    public void onShow() {
        this.list.update();
    }

    @Override
    public Vector getButtons() {
        Vector v = new Vector();
        v.addElement(this.list.createZone(2000, this));
        v.addElement(new LangLa_TouchArea(2001, 0, 0, this.width, this.height, null, this));
        return v;
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        if (this.owner != null) {
            this.owner.closePopup(this);
        }
    }
}
