package valvonix;

/**
 * A push button: a label (or, without one, a symbol chosen by its skin) in a box. A tap reaches its
 * handler twice: as a tap on a LangLa_TouchArea over the button (handleEvent(area, x, y), area.id = command)
 * and as the action onAction(command, button, null); a handler takes it in one of them.
 */
public class LangLa_Button extends LangLa_Widget {
    public int command;
    public String label;
    public int skin;
    public LangLa_ActionHandler handler;
    /** Mirroring of the skin's symbol; -360 mirrors an arrow to point left. */
    public int transform;
    public boolean pressed;

    public LangLa_Button(int x, int y, int w, int h, String label, LangLa_ActionHandler handler, int command, int skin) {
        this.label = label == null ? "" : label;
        this.handler = handler;
        this.command = command;
        this.skin = skin;
        this.setXY(x, y);
        if (w <= 0 || h <= 0) {
            if (this.label.length() == 0) {
                w = 14;
                h = 14;
            } else {
                w = mFont.getStringWidth(mFont.fontDefault, this.label) + 14;
                h = 20;
            }
        }
        this.setSize(w, h);
    }

    /** A button without a label over (x, y, w, h). */
    public LangLa_Button(int command, int x, int y, int w, int h, int skin, LangLa_ActionHandler handler) {
        this(x, y, w, h, "", handler, command, skin);
    }

    /** The tap target of this button, in its container's coordinates. */
    public LangLa_TouchArea toTouchArea() {
        return new LangLa_TouchArea(this.command, this.cx, this.cy, this.cx + this.width, this.cy + this.height, null, this.handler);
    }

    @Override
    public void tap(int x, int y) {
        if (this.handler != null) {
            this.handler.handleEvent(this.toTouchArea(), x, y);
            this.handler.onAction(this.command, this, null);
        }
    }

    @Override
    public void paint(Graphics g) {
        int fill = this.pressed ? 0xff9a6a28 : 0xff6a4218;
        if (this.locked) {
            fill = 0xff4a4a4a;
        }
        g.setColor(fill);
        g.fillRect(this.cx, this.cy, this.width, this.height);
        g.setColor(this.locked ? 0xff808080 : 0xffe0b060);
        g.drawRect(this.cx, this.cy, this.width - 1, this.height - 1);
        String text = this.label;
        if (text.length() == 0) {
            if (this.skin == 52) {
                text = "x";
            } else if (this.skin == 59) {
                text = this.transform != 0 ? "<" : ">";
            }
        }
        if (text.length() > 0) {
            mFont.drawString(mFont.fontDefault, g, text, this.cx + this.width / 2, this.cy + this.height / 2 - 5, 2, this.locked ? -5592406 : -1, 0);
        }
    }
}
