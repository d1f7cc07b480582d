package valvonix;

/**
 * The bag panel with a disciple page: labels {character page, "Đệ tử"} get the bag page
 * (Caption.q) between them, so the bag is page 1.
 */
public class LangLa_kl extends LangLa_ge {

    public LangLa_kl(MainScreen owner, String[] labels) {
        super(owner, labels);
    }

    /** The bag page sits between the character page and the disciple page. */
    @Override
    public int j() {
        if (this.menu != null && this.menu.c.length == 3 && "Đệ tử".equals(this.menu.c[2])) {
            return 1;
        }
        return super.j();
    }
}
