/*
 * Clan fund dialog (leader): shows the clan's silver fund and sends the amount typed in, from 1 to
 * the fund, to take out of it (CLAN_FUND_WITHDRAW: int amount).
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_ClanFundDialog extends LangLa_InputDialog {
    private int fund;

    public LangLa_ClanFundDialog(MainScreen screen, int fund) {
        super(screen, 220, 125);
        this.fund = fund;
        addAmountField(0);
    }

    @Override
    public void paint(Graphics g) {
        paintAmountForm(g, Caption.clanFund, Caption.silverLabel + Utlis.numberFormat(fund) + Caption.silverUnit, -1, "Rút quỹ:");
    }

    @Override
    protected Message request() {
        int amount = amount(fund);
        if (amount == 0) {
            return null;
        }
        Message m = Message.create(MessageHandler.CLAN_FUND_WITHDRAW);
        m.writeInt(amount);
        return m;
    }
}
