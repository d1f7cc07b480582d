/*
 * Amount dialog of the bag's money form (LangLa_lb): shows the player's balance of one currency
 * and sends the amount typed in (MONEY_AMOUNT: byte type, int amount).
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_ly extends LangLa_Dialog {
    /**
     * 0 bac, 1 bac khoa, 2 vang, 3 vang khoa (the money icon types).
     */
    private byte type;
    private mTextBox amountField;

    public LangLa_ly(MainScreen screen, byte type) {
        this.p = screen;
        this.type = type;
        this.setSize(220, 125);
        amountField = new mTextBox(85, 60, 110, "", this, 0, 2, type);
        amountField.maxLength = 10;
        addTextField(amountField);
        this.addButton(Caption.confirm, 100);
    }

    private String currencyName() {
        return type == 0 ? Caption.rp[0] : type == 1 ? Caption.rp[1] : type == 2 ? Caption.rv[0] : Caption.rv[1];
    }

    private long balance() {
        Char me = Char.gI();
        return type == 0 ? me.bac : type == 1 ? me.bacKhoa : type == 2 ? me.vang : me.vangKhoa;
    }

    @Override
    public void paint(Graphics g) {
        this.a(g, this.cx, this.cy, this.width, this.height, Caption.pk + " " + currencyName(), (byte) 2, this.r);
        mFont.drawString(mFont.fontDefault, g, Caption.youHave + Utlis.numberFormat(balance()) + " " + currencyName(), 10, 38, 0, type >= 2 ? -2560 : -1, 0);
        mFont.drawString(mFont.fontDefault, g, currencyName() + ":", 10, 65, 0, -1, 0);
    }

    /**
     * Sends the typed amount when it is a number from 1 to the balance, then closes.
     */
    private void submit() {
        int amount;
        try {
            amount = amountField.getNumber();
        } catch (Exception e) {
            amount = 0;
        }
        if (amount <= 0 || amount > balance()) {
            DataCenter.gI().currentScreen.showMessage(Caption.invalidNumber, -65536);
            return;
        }
        Message m = Message.create(MessageHandler.MONEY_AMOUNT);
        m.writeByte(type);
        m.writeInt(amount);
        m.send();
        this.close();
    }

    @Override
    public void onEvent(int id, Object data) {
        if (data == amountField) {
            submit();
        }
    }

    @Override
    public void a(LangLa_TouchArea area, int x, int y) {
        super.a(area, x, y);
        if (area.id == 100) {
            submit();
        }
    }
}
