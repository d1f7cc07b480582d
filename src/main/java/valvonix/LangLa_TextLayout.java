package valvonix;

import java.util.Vector;

/*
 * A line split into text and icon nodes by mFont.buildTextLayout; width is the sum of the node
 * widths in window pixels.
 */
public class LangLa_TextLayout {
    public String key;
    public float width;
    public Vector nodes = new Vector();
}
