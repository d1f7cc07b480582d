/*
 * Description popup of a clan skill: the text of LangLa_ClanScreen.buildSkillDescription and,
 * unless the skill is learned (or the player is not the leader), a learn button whose tap closes
 * the popup and reaches the clan screen as command 2003, which sends the learn request (-68) for
 * the selected skill.
 */
package valvonix;

public class LangLa_InfoPopup extends LangLa_ClanScreen.ClanActionPopup {
    public static final int LEARN = 2003;

    public LangLa_InfoPopup(int x, int y, int w, MainScreen screen, String description, boolean learned) {
        super(x, y, w, screen, description, "Học", LEARN, learned);
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        if (area.id == LEARN) {
            MainScreen screen = this.owner;
            screen.closePopup(this);
            screen.handleEvent(area, x, y);
        } else {
            super.handleEvent(area, x, y);
        }
    }
}
