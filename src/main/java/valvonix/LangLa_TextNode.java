package valvonix;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

/*
 * One node of a LangLa_TextLayout: either a run of text in one colour, or an inline icon (text is
 * null). width is in window pixels.
 */
public class LangLa_TextNode {
    public String text;
    public int color;
    public int iconId;
    public float width;

    /** A run of text measured in font; fontIndex (the slot of that font) is not kept. */
    public LangLa_TextNode(byte fontIndex, BitmapFont font, String text, int color) {
        this.text = text;
        this.color = color;
        this.width = Graphics.getTextWidth(font, text);
    }

    /** Icon node; iconWidth is in logical pixels. */
    public LangLa_TextNode(int iconId, int iconWidth) {
        this.iconId = iconId;
        this.width = iconWidth * Graphics.zoom();
    }
}
