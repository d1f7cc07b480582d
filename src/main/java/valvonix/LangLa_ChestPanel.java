package valvonix;

/**
 * The bag in its money form: tapping a money box offers one entry (ids 10000-10003, handled by
 * LangLa_BagPanel) that opens LangLa_MoneyDepositDialog for that currency.
 */
public class LangLa_ChestPanel extends LangLa_BagPanel {
    public LangLa_ChestPanel(MainScreen owner, String[] buttonLabels) {
        super(owner, buttonLabels);
    }
}
