/*
 * One menu entry: the id handed back when it is chosen and its text.
 */
package valvonix;

public class LangLa_MenuEntry {
    public int id;
    public String text;

    public LangLa_MenuEntry(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
