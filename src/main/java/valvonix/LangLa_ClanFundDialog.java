/*
 * Clan fund dialog (leader): shows the clan's silver fund and sends the amount typed in to take
 * out of it (CLAN_FUND_WITHDRAW: int amount).
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_ClanFundDialog extends LangLa_Dialog {
    private int fund;
    private mTextBox amountField;

    public LangLa_ClanFundDialog(MainScreen screen, int fund) {
        this.p = screen;
        this.fund = fund;
        this.setSize(220, 125);
        amountField = new mTextBox(85, 60, 110, "", this, 0, 2, 0);
        amountField.maxLength = 10;
        addTextField(amountField);
        this.addButton(Caption.confirm, 100);
    }

    @Override
    public void paint(Graphics g) {
        this.a(g, this.cx, this.cy, this.width, this.height, Caption.clanFund, (byte) 2, this.r);
        mFont.drawString(mFont.fontDefault, g, Caption.silverLabel + Utlis.numberFormat(fund) + Caption.silverUnit, 10, 38, 0, -1, 0);
        mFont.drawString(mFont.fontDefault, g, "Rút quỹ:", 10, 65, 0, -1, 0);
    }

    /**
     * Sends the typed amount when it is a number from 1 to the fund, then closes.
     */
    private void submit() {
        int amount;
        try {
            amount = amountField.getNumber();
        } catch (Exception e) {
            amount = 0;
        }
        if (amount <= 0 || amount > fund) {
            DataCenter.gI().currentScreen.showMessage(Caption.invalidNumber, -65536);
            return;
        }
        Message m = Message.create(MessageHandler.CLAN_FUND_WITHDRAW);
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
