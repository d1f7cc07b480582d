package valvonix;

/**
 * A clan skill from the game data: learnable from clan level levelNeed for moneyBuy coins, giving
 * its options to the members.
 */
public class SkillClan {
    public int id;
    public String name;
    public String detail;
    public int levelNeed;
    public int moneyBuy;
    public short idIcon;
    public ItemOption[] options = new ItemOption[0];

    public ItemOption[] getOptions() {
        return this.options;
    }
}
