package valvonix;

/**
 * The bag in its money form: tapping a money box offers one entry (ids 10000-10003, handled by
 * LangLa_ge) that opens LangLa_ly for that currency.
 */
public class LangLa_lb extends LangLa_ge {
    public LangLa_lb(MainScreen owner, String[] buttonLabels) {
        super(owner, buttonLabels);
    }
}
