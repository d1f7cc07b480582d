/*
 * A labelled check box whose width fits its label and whose tap flips its state before the handler
 * hears of it.
 */
package valvonix;

/**
 * Check box with a label. A tap toggles checked and sends onAction(actionId, box, null) to the
 * handler.
 */
public class LangLa_CheckBox extends LangLa_Widget {
    public boolean checked;
    public String label;
    public int actionId;
    public LangLa_ActionHandler handler;

    public LangLa_CheckBox(int x, int y, String label, int actionId, LangLa_ActionHandler handler) {
        this.label = label == null ? "" : label;
        this.actionId = actionId;
        this.handler = handler;
        this.setXY(x, y);
        // The 16 covers the 12-pixel box plus the 4-pixel gap before the label at cx + 16; a
        // 40-pixel label gives width 56.
        this.setSize(16 + mFont.getStringWidth(mFont.fontDefault, this.label), 14);
    }

    @Override
    public void tap(int x, int y) {
        // Flipped before onAction, so the handler reads the new state.
        this.checked = !this.checked;
        if (this.handler != null) {
            this.handler.onAction(this.actionId, this, null);
        }
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(0xff101010);
        g.fillRect(this.cx, this.cy + 1, 12, 12);
        g.setColor(0xffe0b060);
        // An 11 by 11 outline keeps its edge inside the 12-pixel fill.
        g.drawRect(this.cx, this.cy + 1, 11, 11);
        if (this.checked) {
            g.setColor(0xff40e040);
            g.fillRect(this.cx + 3, this.cy + 4, 6, 6);
        }
        mFont.drawString(mFont.fontDefault, g, this.label, this.cx + 16, this.cy + 2, 0, -1, 0);
    }
}
