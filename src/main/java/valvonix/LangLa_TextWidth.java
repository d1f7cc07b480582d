package valvonix;

/*
 * Cached total advance of a string drawn character by character (mFont.drawStringEffect), keyed
 * by "fontIndex#text".
 */
public class LangLa_TextWidth {
    public byte fontIndex;
    public String key;
    public int width;

    public LangLa_TextWidth(byte fontIndex, String key, int width) {
        this.fontIndex = fontIndex;
        this.key = key;
        this.width = width;
    }
}
