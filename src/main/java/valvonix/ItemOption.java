package valvonix;

/**
 * One option (bonus) of an item or clan skill: an option id and its value. The text comes from the
 * option templates of the game data, where '#' stands for the value.
 */
public class ItemOption {
    public int id;
    public int param;

    public ItemOption(int id, int param) {
        this.id = id;
        this.param = param;
    }

    /** The option text with '#' replaced by param plus add; "" for an unknown option id. */
    public String getText(int add) {
        String[] texts = DataCenter.gI().itemOptionTexts;
        if (texts == null || this.id < 0 || this.id >= texts.length || texts[this.id] == null) {
            return "";
        }
        return texts[this.id].replace("#", String.valueOf(this.param + add));
    }
}
