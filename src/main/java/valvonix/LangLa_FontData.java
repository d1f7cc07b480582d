package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.Hashtable;
import java.util.Vector;

/*
 * One font slot of mFont: libGDX's bundled bitmap font (flipped for y-down), scaled per slot and
 * by zoom, so its widths are window ("unscaled") pixels that mFont divides by zoomLevel. The slot
 * is not loaded until load() runs on the GL thread (AppListener.create). Colour and icon codes
 * (LangLa_Icon) count as their icon width when measuring.
 */
public class LangLa_FontData {
    /** Size of each slot against the bundled 15 px font: 0 default, 1 secondary, 2 bold, 3 mono, 4 italic, 5 title, 6 huge. */
    static final float[] SLOT_SCALES = {0.8f, 0.85f, 0.85f, 0.8f, 0.8f, 0.7f, 1.2f};
    private static final String BUNDLED_FONT = "com/badlogic/gdx/utils/lsans-15.fnt";

    public int index;
    public BitmapFont bitmapFont;
    public int height;
    public int letterSpacing = 0;
    public int spaceWidth;
    public Hashtable widthCache = new Hashtable();

    private BitmapFont.BitmapFontData pixmapData;
    private Pixmap pixmapPage;

    public LangLa_FontData(int index) {
        this.index = index;
    }

    /** The bundled font at scale times zoom, flipped for y-down, smoothed when scaled. */
    public static BitmapFont createFont(float scale) {
        BitmapFont f = new BitmapFont(true);
        f.getData().setScale(scale * Graphics.zoom());
        f.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return f;
    }

    public void load() {
        float scale = this.index >= 0 && this.index < SLOT_SCALES.length ? SLOT_SCALES[this.index] : 1f;
        this.bitmapFont = createFont(scale);
        this.height = (int) Math.ceil(Math.abs(this.bitmapFont.getLineHeight()));
        this.spaceWidth = (int) Math.ceil(this.bitmapFont.getData().spaceXadvance);
        this.widthCache.clear();
    }

    public boolean isLoaded() {
        return this.bitmapFont != null;
    }

    /** Code at the start of s, or null. */
    public static LangLa_Icon findIcon(String s) {
        if (s == null || s.length() < 2) return null;
        String low = s.toLowerCase();
        for (int i = 0; i < LangLa_Icon.icons.length; i++) {
            if (low.startsWith(LangLa_Icon.icons[i].code)) return LangLa_Icon.icons[i];
        }
        return null;
    }

    /**
     * The last colour code inside the first word of s, as {icon index, position}, or null; it is
     * the colour still active after that word.
     */
    public static int[] findIconIndex(String s) {
        if (s == null) return null;
        int end = s.indexOf(' ');
        String low = (end < 0 ? s : s.substring(0, end)).toLowerCase();
        int[] found = null;
        for (int i = 0; i < LangLa_Icon.icons.length; i++) {
            LangLa_Icon icon = LangLa_Icon.icons[i];
            if (icon.width > 0) continue;
            int pos = low.lastIndexOf(icon.code);
            if (pos >= 0 && (found == null || pos > found[1])) {
                found = new int[] {i, pos};
            }
        }
        return found;
    }

    /** Width in window pixels; codes count as their icon width. */
    public int getTextWidth(String s) {
        if (s == null || s.length() == 0 || this.bitmapFont == null) return 0;
        if (s.indexOf('#') < 0) return Graphics.getTextWidth(this.bitmapFont, s);
        StringBuilder plain = new StringBuilder();
        int icons = 0;
        for (int i = 0; i < s.length(); i++) {
            LangLa_Icon icon = s.charAt(i) == 'c' || s.charAt(i) == 'C' ? findIcon(s.substring(i)) : null;
            if (icon != null) {
                icons += icon.width * Graphics.zoom();
                i += icon.code.length() - 1;
            } else {
                plain.append(s.charAt(i));
            }
        }
        return Graphics.getTextWidth(this.bitmapFont, plain.toString()) + icons;
    }

    /** Greedy word wrap to maxW logical pixels; newlines (real or "\n" typed out) break lines. */
    public Vector splitLines(String text, int maxW) {
        Vector lines = new Vector();
        if (text == null) return lines;
        int limit = maxW * Graphics.zoom();
        String[] paragraphs = text.replace("\r", "").replace("\\n", "\n").split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = paragraphs[p].split(" ");
            String line = "";
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                String next = line.length() == 0 ? word : line + " " + word;
                if (getTextWidth(next) <= limit) {
                    line = next;
                    continue;
                }
                if (line.length() > 0) {
                    lines.addElement(line);
                }
                // A word wider than the limit is cut into pieces that fit.
                while (word.length() > 1 && getTextWidth(word) > limit) {
                    int cut = word.length() - 1;
                    while (cut > 1 && getTextWidth(word.substring(0, cut)) > limit) cut--;
                    lines.addElement(word.substring(0, cut));
                    word = word.substring(cut);
                }
                line = word;
            }
            lines.addElement(line);
        }
        return lines;
    }

    /**
     * Draws text with its top at y in color; align 1 right, 2 centre, else left. A non-zero
     * outlineColor is drawn one pixel around the text first. A null font uses this slot's font.
     */
    public void drawString(BitmapFont font, int color, int outlineColor, Graphics g, String text, int x, int y, int align) {
        if (text == null || text.length() == 0) return;
        if (font == null) font = this.bitmapFont;
        if (outlineColor != 0) {
            g.drawText(this.index, font, text, x - 1, y, align, outlineColor, 0f);
            g.drawText(this.index, font, text, x + 1, y, align, outlineColor, 0f);
            g.drawText(this.index, font, text, x, y - 1, align, outlineColor, 0f);
            g.drawText(this.index, font, text, x, y + 1, align, outlineColor, 0f);
        }
        g.drawText(this.index, font, text, x, y, align, color, 0f);
    }

    public void drawColored(int color, int outlineColor, Graphics g, String text, int x, int y, int align) {
        drawString(this.bitmapFont, color, outlineColor, g, text, x, y, align);
    }

    /** Left end of text width wide placed at x: align 1 puts its right end there, 2 its centre. */
    private static int left(int x, int width, int align) {
        return align == 1 ? x - width : (align == 2 ? x - width / 2 : x);
    }

    /** Draws only the character at position of text (placed as the whole text would be) in highlightColor. */
    public void drawHighlight(int color, int highlightColor, int outlineColor, int position, Graphics g, String text, int x, int y, int align) {
        if (text == null || position < 0 || position >= text.length()) return;
        int z = Graphics.zoom();
        int total = (getTextWidth(text) + z - 1) / z;
        int left = left(x, total, align);
        int before = getTextWidth(text.substring(0, position)) / z;
        drawString(this.bitmapFont, highlightColor, outlineColor, g, text.substring(position, position + 1), left + before, y, 0);
    }

    /**
     * Draws text that may hold colour or icon codes: font.buildTextLayout splits it into nodes,
     * text nodes are drawn in their colour, icon nodes through Binary2. Returns the drawn width in
     * logical pixels.
     */
    public int drawAndMeasure(mFont font, BitmapFont bf, int color, int outlineColor, Graphics g, String text, int x, int y, int align) {
        if (text == null || text.length() == 0) return 0;
        if (bf == null) bf = this.bitmapFont;
        LangLa_TextLayout layout = font.buildTextLayout(text, color, bf);
        int z = Graphics.zoom();
        int total = (int) Math.ceil(layout.width / z);
        int cx = left(x, total, align);
        float advance = 0f;
        for (int i = 0; i < layout.nodes.size(); i++) {
            LangLa_TextNode node = (LangLa_TextNode) layout.nodes.elementAt(i);
            int nx = cx + (int) (advance / z);
            if (node.text != null) {
                drawString(bf, node.color, outlineColor, g, node.text, nx, y, 0);
            } else {
                Binary2.drawIcon(g, node.iconId, 0, nx, y, 20);
            }
            advance += node.width;
        }
        return total;
    }

    /**
     * Draws text into a pixmap at the bundled font's own size, with its top at y; align 2 centres
     * on x, 1 puts the right end at x. With outline set, outlineColor is drawn one pixel around it.
     */
    public void drawToPixmap(int color, int outlineColor, Pixmap pixmap, String text, int x, int y, int align, boolean outline) {
        if (text == null || text.length() == 0 || pixmap == null) return;
        if (this.pixmapData == null) {
            this.pixmapData = new BitmapFont.BitmapFontData(Gdx.files.classpath(BUNDLED_FONT), false);
            this.pixmapPage = new Pixmap(Gdx.files.classpath(this.pixmapData.getImagePath(0)));
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            BitmapFont.Glyph glyph = this.pixmapData.getGlyph(text.charAt(i));
            width += glyph != null ? glyph.xadvance : (int) this.pixmapData.spaceXadvance;
        }
        int left = left(x, width, align);
        Pixmap.Blending old = pixmap.getBlending();
        pixmap.setBlending(Pixmap.Blending.SourceOver);
        if (outline) {
            pixmapText(outlineColor, pixmap, text, left - 1, y);
            pixmapText(outlineColor, pixmap, text, left + 1, y);
            pixmapText(outlineColor, pixmap, text, left, y - 1);
            pixmapText(outlineColor, pixmap, text, left, y + 1);
        }
        pixmapText(color, pixmap, text, left, y);
        pixmap.setBlending(old);
    }

    private void pixmapText(int argb, Pixmap pixmap, String text, int x, int y) {
        int rgb = (argb & 0xFFFFFF) << 8;
        int alpha = (argb >>> 24) == 0 ? 255 : (argb >>> 24);
        for (int i = 0; i < text.length(); i++) {
            BitmapFont.Glyph glyph = this.pixmapData.getGlyph(text.charAt(i));
            if (glyph == null) {
                x += (int) this.pixmapData.spaceXadvance;
                continue;
            }
            // Unflipped data keeps yoffset = -(height + top offset in the file).
            int top = y - glyph.yoffset - glyph.height;
            for (int py = 0; py < glyph.height; py++) {
                for (int px = 0; px < glyph.width; px++) {
                    int a = this.pixmapPage.getPixel(glyph.srcX + px, glyph.srcY + py) & 0xff;
                    if (a == 0) continue;
                    pixmap.drawPixel(x + glyph.xoffset + px, top + py, rgb | (a * alpha / 255));
                }
            }
            x += glyph.xadvance;
        }
    }
}
