package valvonix;

/**
 * The bag panel with a disciple page: labels {character page, "Đệ tử"} get the bag page
 * (Caption.q) between them (see LangLa_ge).
 */
public class LangLa_kl extends LangLa_ge {

    public LangLa_kl(MainScreen owner, String[] labels) {
        super(owner, labels);
    }
}
