/*
 * Checks mFont's font slots end to end: each slot lays out a Vietnamese phrase with the right
 * glyph for each character, and its text width matches the layout. It also checks that drawing
 * into a pixmap renders the marks and starts at the requested row, and that a shadow is drawn
 * before its text. The last test checks that line splitting keeps each line within the width and
 * that no text is lost.
 */
package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** mFont's font slots: Vietnamese letters with their marks, and greedy line splitting. */
class FontTest {

    @Test
    void everySlotLaysOutAndDrawsVietnameseWithItsOwnGlyphs() throws Exception {
        TestApp.start();
        String text = "Tạo nhân vật";
        for (int i = 0; i < mFont.fontData.length; i++) {
            BitmapFont font = mFont.fontData[i].bitmapFont;
            StringBuilder drawn = new StringBuilder();
            GlyphLayout layout = TestApp.onGl(() -> new GlyphLayout(font, text));
            for (GlyphLayout.GlyphRun run : layout.runs) {
                for (BitmapFont.Glyph glyph : run.glyphs) {
                    // Rebuilding the string from glyph ids shows that each character, marked
                    // letters included, got a glyph with its own code. A character without a
                    // glyph, or one drawn with another glyph, would change the string.
                    drawn.append((char) glyph.id);
                }
            }
            assertEquals(text, drawn.toString(), "slot " + i);
            // getTextWidth must equal the layout width rounded up, so a layout width of 57.2 must
            // give 58.
            assertEquals((int) Math.ceil(layout.width), mFont.fontData[i].getTextWidth(text), "slot " + i);
        }
        // text drawn into a pixmap takes the same glyphs: the marks change the pixels
        Pixmap marked = TestApp.onGl(() -> pixmapText(text, 8)), plain = TestApp.onGl(() -> pixmapText("Tao nhan vat", 8));
        // Pixmap.getPixels returns a ByteBuffer, and ByteBuffer.equals compares contents, so this
        // fails if the marks leave the pixels unchanged.
        assertNotEquals(plain.getPixels(), marked.getPixels());
        // it starts at the y asked for: the rows above it and its outline stay empty
        Pixmap lower = TestApp.onGl(() -> pixmapText(text, 16));
        // Row 15, the one just above y=16, is left unchecked. Every row from 0 to 14 must have
        // zero in its low byte, which is alpha in an RGBA8888 pixel.
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < lower.getWidth(); x++) {
                assertEquals(0, lower.getPixel(x, y) & 0xff, "pixel " + x + "," + y);
            }
        }
    }

    /**
     * The text is anchored at x=60, the middle of the 120-pixel-wide pixmap, and only y varies
     * between calls.
     */
    private static Pixmap pixmapText(String text, int y) {
        Pixmap pixmap = new Pixmap(120, 40, Pixmap.Format.RGBA8888);
        mFont.drawStringPixmap(mFont.fontDefault, pixmap, text, 60, y, 2, 0xffcaf5c4, 0xff000000);
        return pixmap;
    }

    @Test
    void shadowedTextDrawsTheShadowAtTheOffsetThenTheText() throws Exception {
        TestApp.start();
        List<String> draws = new ArrayList<>();
        TestApp.run(() -> mFont.drawStringWithShadow(mFont.fontDefault, new Graphics(AppListener.gI().canvas) {
            // drawText records its arguments instead of drawing, so the test can assert the order
            // and values of the calls.
            @Override
            public void drawText(int fontIndex, BitmapFont font, String text, int x, int y, int align, int color, float outline) {
                draws.add(text + " " + x + "," + y + " " + align + " " + Integer.toHexString(color));
            }
        }, "Ab", 50, 40, 2, 0, 0xffffffff, 0xff000000, 1));
        // The shadow comes first, at (51, 41) in the second colour, then the text at the given
        // (50, 40) in the first colour.
        assertEquals(List.of("Ab 51,41 2 ff000000", "Ab 50,40 2 ffffffff"), draws);
    }

    @Test
    void splitsGreedilyOnWidthAndNewlinesAndCutsLongWords() throws Exception {
        TestApp.start();
        // The "\\n" is a backslash followed by n, not a newline; the splitter treats it as a
        // break, which is why "iota" ends up alone on the last line.
        Vector lines = TestApp.onGl(() -> mFont.splitTextToLines(mFont.fontDefault,
                "alpha beta gamma delta epsilon zeta eta theta\\niota", 60));
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(mFont.getStringWidth(mFont.fontDefault, line) <= 60, line);
            joined.append(line).append(' ');
        }
        assertEquals("iota", lines.lastElement());
        // Joining the lines with spaces must give back the words in order, so no word is dropped
        // or repeated and the break marker is gone.
        assertEquals("alpha beta gamma delta epsilon zeta eta theta iota", joined.toString().trim());
        // A 26-letter word is wider than 40 pixels, so it must be cut. Joining the pieces with no
        // separator must give back the word, so no letter is lost or added.
        Vector cut = TestApp.onGl(() -> mFont.splitTextToLines(mFont.fontDefault, "abcdefghijklmnopqrstuvwxyz", 40));
        assertTrue(cut.size() > 1);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", cut));
    }
}
