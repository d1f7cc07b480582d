package valvonix;

/**
 * The bag panel with a disciple page: labels {character page, "Đệ tử"} get the bag page
 * (Caption.bagTitle) between them (see LangLa_BagPanel).
 */
public class LangLa_DiscipleBagPanel extends LangLa_BagPanel {

    public LangLa_DiscipleBagPanel(MainScreen owner, String[] labels) {
        super(owner, labels);
    }
}
