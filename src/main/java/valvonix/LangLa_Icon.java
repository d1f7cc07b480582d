package valvonix;

import java.util.Hashtable;

/*
 * Codes that may appear inside text. A code with iconId 0 is a colour code ("c#red"): width 0, the
 * text after it is drawn in color. A code with iconId above 0 would stand for an inline icon of
 * width logical pixels. Codes are matched in lower case.
 */
public class LangLa_Icon {
    public String code;
    public int iconId;
    public int width;
    public int color;

    public static LangLa_Icon[] icons = new LangLa_Icon[] {
            new LangLa_Icon("c#white", 0, 0, 0xFFFFFFFF),
            new LangLa_Icon("c#yellow", 0, 0, 0xFFFFF600),
            new LangLa_Icon("c#green", 0, 0, 0xFF88CC22),
            new LangLa_Icon("c#red", 0, 0, 0xFFFF0000),
            new LangLa_Icon("c#moc", 0, 0, 0xFFFFE6A8),
    };

    public static Hashtable iconsByCode = new Hashtable();

    static {
        for (int i = 0; i < icons.length; i++) {
            iconsByCode.put(icons[i].code, icons[i]);
        }
    }

    public LangLa_Icon(String code, int iconId, int width, int color) {
        this.code = code;
        this.iconId = iconId;
        this.width = width;
        this.color = color;
    }
}
