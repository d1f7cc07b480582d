/*
 * Menu or tab data: tag (the menu's id, or what the owner needs to find the target again), the
 * labels, one value per label (the id a chosen entry reports), the selected index, and e, a byte
 * the owner sends back with a server menu's choice.
 */
package valvonix;

public class LangLa_MenuData {
    public int tag;
    public String[] labels;
    public short[] values;
    public int selected;
    public int e;

    public LangLa_MenuData(int tag) {
        this.tag = tag;
    }

    public LangLa_MenuData(int tag, short[] values, String[] labels) {
        this.tag = tag;
        this.values = values;
        this.labels = labels;
    }
}
