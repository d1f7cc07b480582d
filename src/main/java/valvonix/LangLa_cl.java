package valvonix;

/**
 * A text label placed among a panel's widgets; a locked label is drawn grey.
 */
public class LangLa_cl extends LangLa_cs {
    public String text;
    public int color;

    public LangLa_cl(int x, int y, String text, int color) {
        this.setXY(x, y);
        this.text = text == null ? "" : text;
        this.color = color;
        this.setSize(mFont.getStringWidth(mFont.fontDefault, this.text), 12);
    }

    @Override
    public void paint(Graphics g) {
        if (!this.hidden) {
            mFont.drawString(mFont.fontDefault, g, this.text, this.cx, this.cy, 0, this.locked ? -7829368 : this.color, 0);
        }
    }
}
