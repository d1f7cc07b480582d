package valvonix;

import java.util.Vector;

/**
 * A dialog opened on a screen (p): centred on the screen by setSize, drawn as a titled frame, with
 * a close mark and close zone when r is set. Buttons added with addButton sit in a row at its
 * bottom. Tap id -7 closes it.
 */
public class LangLa_Dialog extends MainScreen {
    public static final int CLOSE_ID = -7;
    /** The screen the dialog is open on. */
    public MainScreen owner;
    /** Whether the frame shows the close mark and the dialog offers the close zone. */
    public boolean closable = true;
    /** Skin id of the dialog; LangLa_AmountDialog gives it to its full-size tap zone. */
    public int dialogKind;
    private Vector bottomButtons = new Vector();

    /** Sets the size and centres the dialog on the screen. */
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        this.setXY((DataCenter.gI().widthScreen - w) / 2, (DataCenter.gI().heightScreen - h) / 2);
        this.layoutButtons();
    }

    /** Top of the content area, under the title bar. */
    public int contentY() {
        return this.titleHeight() + 4;
    }

    /** Height of the content area. */
    public int getContentHeight() {
        return this.height - this.contentY() - 6;
    }

    /** Adds a button to the row at the bottom of the dialog; its taps go to this dialog. */
    public LangLa_Button addButton(String label, int id) {
        LangLa_Button button = new LangLa_Button(0, 0, Math.max(60, mFont.getStringWidth(mFont.fontDefault, label) + 14), 20, label, this, id, 7);
        this.bottomButtons.addElement(button);
        this.widgets.addElement(button);
        this.layoutButtons();
        return button;
    }

    private void layoutButtons() {
        int total = 0;
        for (int i = 0; i < this.bottomButtons.size(); i++) {
            total += ((LangLa_Button) this.bottomButtons.elementAt(i)).width + 8;
        }
        int x = (this.width - total + 8) / 2;
        for (int i = 0; i < this.bottomButtons.size(); i++) {
            LangLa_Button button = (LangLa_Button) this.bottomButtons.elementAt(i);
            button.setXY(x, this.height - 28);
            x += button.width + 8;
        }
    }

    public void close() {
        mTextBox.focusBox = null;
        if (this.owner != null) {
            this.owner.removeDialog(this);
        }
        this.onClose();
    }

    @Override
    public void onBack() {
        this.close();
    }

    @Override
    public void paint(Graphics g) {
        this.drawFrame(g, this.cx, this.cy, this.width, this.height, null, (byte) 2, this.closable);
    }

    @Override
    public Vector getButtons() {
        Vector v = new Vector();
        if (this.closable) {
            v.addElement(new LangLa_TouchArea(CLOSE_ID, this.width - 24, 0, this.width, 24, null, this));
        }
        return v;
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        if (area.id == CLOSE_ID) {
            this.close();
        }
    }
}
