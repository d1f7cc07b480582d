package valvonix;

/**
 * One-line text input. A tap gives it the keyboard focus; typed characters go to the focused box
 * (MainScreen.keyTyped / keyPressed). Enter ends the input and sends onEvent(id, box) to the
 * handler.
 */
public class mTextBox extends LangLa_Widget {
    /** The box that has the keyboard, or null. */
    public static mTextBox focusBox;

    public String text = "";
    /** Grey text shown while the box is empty. */
    public String hint = "";
    public int maxLength = 100;
    /** 0 any text, 2 digits only. */
    public int inputType;
    /** inputType of a password box: one '*' is shown per character. */
    public static final int PASSWORD = 1;
    /** Money icon type drawn at the left of the box (see LangLa_DrawingWidget money icon), -1 for none. */
    public int iconType = -1;
    public int id;
    public LangLa_ActionHandler handler;

    public mTextBox(int x, int y, int w, String text, LangLa_ActionHandler handler, int id, int inputType, int iconType) {
        this.setXY(x, y);
        this.setSize(w, 20);
        this.text = text == null ? "" : text;
        this.handler = handler;
        this.id = id;
        this.inputType = inputType;
        this.iconType = iconType;
    }

    /** A text box showing hint while empty. */
    public mTextBox(int x, int y, int w, String hint, LangLa_ActionHandler handler, int id) {
        this(x, y, w, "", handler, id, 0, -1);
        this.hint = hint == null ? "" : hint;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /** The text as a number; throws NumberFormatException when it is not one. */
    public int getNumber() {
        return Integer.parseInt(this.text.trim());
    }

    public void setFocus(boolean on) {
        if (on) {
            focusBox = this;
        } else if (focusBox == this) {
            focusBox = null;
        }
    }

    public boolean isFocused() {
        return focusBox == this;
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        if (hidden) {
            this.setFocus(false);
        }
    }

    @Override
    public void tap(int x, int y) {
        this.setFocus(true);
    }

    public void keyTyped(char c) {
        if (c < ' ' || c == 127) {
            return;
        }
        if (this.inputType == 2 && (c < '0' || c > '9')) {
            return;
        }
        if (this.text.length() < this.maxLength) {
            this.text = this.text + c;
        }
    }

    /** Backspace deletes, Enter ends the input. */
    public void keyPressed(int keyCode) {
        if (keyCode == com.badlogic.gdx.Input.Keys.BACKSPACE) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
        } else if (keyCode == com.badlogic.gdx.Input.Keys.ENTER || keyCode == com.badlogic.gdx.Input.Keys.NUMPAD_ENTER) {
            this.setFocus(false);
            if (this.handler != null) {
                this.handler.onEvent(this.id, this);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(this.locked ? 0xff303030 : 0xff101010);
        g.fillRect(this.cx, this.cy, this.width, this.height);
        g.setColor(this.isFocused() ? 0xfffff600 : 0xffa07840);
        g.drawRect(this.cx, this.cy, this.width - 1, this.height - 1);
        int textX = this.cx + 4;
        if (this.iconType >= 0) {
            LangLa_DrawingWidget.drawMoneyIcon(g, this.cx - 1, this.cy + 10, null, this.iconType);
            textX += 16;
        }
        String shown = this.inputType == PASSWORD ? "*".repeat(this.text.length()) : this.text;
        if (shown.length() == 0 && !this.isFocused()) {
            mFont.drawString(mFont.fontDefault, g, this.hint, textX, this.cy + 5, 0, -7829368, 0);
        } else {
            if (this.isFocused() && (System.currentTimeMillis() / 500) % 2 == 0) {
                shown = shown + "|";
            }
            mFont.drawString(mFont.fontDefault, g, shown, textX, this.cy + 5, 0, -1, 0);
        }
    }
}
