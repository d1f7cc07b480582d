/*
 * A dialog with one text field and a confirm button (id 100): the button, or Enter in the field,
 * sends the message that request makes of the typed text and closes the dialog; a null request
 * keeps it open. The amount form (addAmountField, paintAmountForm, amount) lays out a 220 by 125
 * dialog: an info line, then a label with the number field beside it.
 */
package valvonix;

import com.tgame.model.Caption;

public abstract class LangLa_InputDialog extends LangLa_Dialog {
    protected mTextBox field;

    protected LangLa_InputDialog(MainScreen screen, int width, int height) {
        this.owner = screen;
        this.setSize(width, height);
    }

    protected void addField(mTextBox field, int maxLength) {
        this.field = field;
        field.maxLength = maxLength;
        addTextField(field);
        this.addButton(Caption.confirm, 100);
    }

    /** The amount form's number field, showing money icon iconType. */
    protected void addAmountField(int iconType) {
        addField(new mTextBox(85, 60, 110, "", this, 0, 2, iconType), 10);
    }

    protected void paintAmountForm(Graphics g, String title, String info, int infoColor, String label) {
        this.drawFrame(g, this.cx, this.cy, this.width, this.height, title, (byte) 2, this.closable);
        mFont.drawString(mFont.fontDefault, g, info, 10, 38, 0, infoColor, 0);
        mFont.drawString(mFont.fontDefault, g, label, 10, 65, 0, -1, 0);
    }

    /** The typed number when it is from 1 to max; otherwise 0, after telling the player. */
    protected int amount(long max) {
        int amount;
        try {
            amount = field.getNumber();
        } catch (Exception e) {
            amount = 0;
        }
        if (amount <= 0 || amount > max) {
            DataCenter.gI().currentScreen.showMessage(Caption.invalidNumber, -65536);
            return 0;
        }
        return amount;
    }

    /** The message to send for the typed text, or null to keep the dialog open. */
    protected abstract Message request();

    private void submit() {
        Message m = request();
        if (m != null) {
            m.send();
            this.close();
        }
    }

    @Override
    public void onEvent(int id, Object data) {
        if (data == field) {
            submit();
        }
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        super.handleEvent(area, x, y);
        if (area.id == 100) {
            submit();
        }
    }
}
