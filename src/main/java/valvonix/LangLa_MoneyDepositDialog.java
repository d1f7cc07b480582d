/*
 * Amount dialog of the bag's money form (LangLa_ChestPanel): shows the player's balance of one currency
 * and sends the amount typed in, from 1 to the balance (MONEY_AMOUNT: byte type, int amount).
 */
package valvonix;

import com.tgame.model.Caption;

public class LangLa_MoneyDepositDialog extends LangLa_InputDialog {
    /**
     * 0 bac, 1 bac khoa, 2 vang, 3 vang khoa (the money icon types).
     */
    private byte type;

    public LangLa_MoneyDepositDialog(MainScreen screen, byte type) {
        super(screen, 220, 125);
        this.type = type;
        addAmountField(type);
    }

    private String currencyName() {
        return type == 0 ? Caption.silverNames[0] : type == 1 ? Caption.silverNames[1] : type == 2 ? Caption.goldNames[0] : Caption.goldNames[1];
    }

    private long balance() {
        Char me = Char.gI();
        return type == 0 ? me.bac : type == 1 ? me.bacKhoa : type == 2 ? me.vang : me.vangKhoa;
    }

    @Override
    public void paint(Graphics g) {
        paintAmountForm(g, Caption.store + " " + currencyName(), Caption.youHave + Utlis.numberFormat(balance()) + " " + currencyName(), type >= 2 ? -2560 : -1, currencyName() + ":");
    }

    @Override
    protected Message request() {
        int amount = amount(balance());
        if (amount == 0) {
            return null;
        }
        Message m = Message.create(MessageHandler.MONEY_AMOUNT);
        m.writeByte(type);
        m.writeInt(amount);
        return m;
    }
}
