package valvonix;

/*
 * Cached total advance of a string drawn character by character (mFont.drawStringEffect), kept in
 * mFont.glyphCache under key ("fontIndex#text"); only the width is read back.
 */
public class LangLa_TextWidth {
    public int width;

    public LangLa_TextWidth(byte fontIndex, String key, int width) {
        this.width = width;
    }
}
