/*
 * Shows a fixed 220 by 125 dialog with one number field and a confirm button. paint shows the
 * player's current gold or silver balance, chosen by isGold. Pressing the button with action 100
 * sends the field's number to the server. The one-argument constructor opens the silver form.
 */
package valvonix;

import java.util.Vector;

/**
 * Hop thoai nhap so vang/bac va gui len server (-89 voi vang, -95 voi bac).
 */
public class LangLa_AmountDialog extends LangLa_Dialog {

    private mTextBox amountField;
    /**
     * Fixed at construction; it picks both the label set in paint and the message id sent on
     * confirm.
     */
    private boolean isGold;

    public LangLa_AmountDialog(MainScreen screen) {
        this(screen, false);
    }

    public LangLa_AmountDialog(MainScreen screen, boolean isGold) {
        this.isGold = isGold;
        this.dialogKind = 2;
        this.owner = screen;
        this.closable = false;
        this.setSize(220, 125);

        // o nhap so vang/bac
        amountField = new mTextBox(100, 40, 100, "", this, 0, 2, isGold ? 2 : 0);
        amountField.maxLength = 12;
        addTextField(amountField);

        // Action id 100 is the only case handleEvent handles; any other button does nothing.
        this.addButton(com.tgame.model.Caption.confirm, 100);
    }

    @Override
    public void onAction(int action, Object obj, LangLa_ActionHandler source) {
    }

    @Override
    public void onEvent(int i, Object ev) {
    }

    @Override
    public void paint(Graphics g) {
        this.drawBackground(g, 0, 0, width, height, 80, 55, 56);
        // Both forms draw the balance line at y 28 and the prompt at y 50; only the gold balance
        // uses colour -2560.
        if (isGold) {
            // vang: hien so vang hien co + nhan "nhap so vang"
            mFont.drawString(mFont.fontDefault, g,
                    com.tgame.model.Caption.youHave + Utlis.numberFormat(Char.gI().vang) + " vàng",
                    10, 28, 0, -2560, -16777216);
            mFont.drawString(mFont.fontDefault, g, "Nhập số vàng: ", 10, 50, 0, -1, -16777216);
        } else {
            // bac: hien so bac hien co + nhan nhap so bac
            mFont.drawString(mFont.fontDefault, g,
                    com.tgame.model.Caption.youHave + Utlis.numberFormat(Char.gI().bac) + com.tgame.model.Caption.silverUnit,
                    10, 28, 0, -1, -16777216);
            mFont.drawString(mFont.fontDefault, g, com.tgame.model.Caption.enterSilver, 10, 50, 0, -1, -16777216);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public Vector getButtons() {
        // The returned list holds a single new button that spans the full width and height, using
        // the dialog's skin.
        super.getButtons();
        java.util.Vector buttons = new java.util.Vector();
        buttons.addElement(new LangLa_Button(0, 0, 0, width, height, dialogKind, this));
        return buttons;
    }

    @Override
    public void handleEvent(LangLa_TouchArea button, int x, int y) {
        try {
            switch (button.id) {
                case 100:
                    try {
                        // gui so vang/bac da nhap len server
                        Message m = Message.create((byte) (isGold ? -89 : -95));
                        m.writeInt(amountField.getNumber());
                        m.send();
                    } catch (Exception e) {
                        DataCenter.gI().currentScreen.showMessage(com.tgame.model.Caption.invalidNumber, -1);
                    }
                    break;
            }
        } catch (Exception _e) {
        }
    }
}
