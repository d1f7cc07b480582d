package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import java.nio.ByteBuffer;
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
                    drawn.append((char) glyph.id);
                }
            }
            assertEquals(text, drawn.toString(), "slot " + i);
            assertEquals((int) Math.ceil(layout.width), mFont.fontData[i].getTextWidth(text), "slot " + i);
        }
        // text drawn into a pixmap takes the same glyphs: the marks change the pixels
        ByteBuffer marked = TestApp.onGl(() -> pixmapText(text)), plain = TestApp.onGl(() -> pixmapText("Tao nhan vat"));
        assertNotEquals(plain, marked);
    }

    private static ByteBuffer pixmapText(String text) {
        Pixmap pixmap = new Pixmap(120, 30, Pixmap.Format.RGBA8888);
        mFont.drawStringPixmap(mFont.fontDefault, pixmap, text, 60, 8, 0, 2, 0);
        return pixmap.getPixels();
    }

    @Test
    void splitsGreedilyOnWidthAndNewlinesAndCutsLongWords() throws Exception {
        TestApp.start();
        Vector lines = TestApp.onGl(() -> mFont.splitTextToLines(mFont.fontDefault,
                "alpha beta gamma delta epsilon zeta eta theta\\niota", 60));
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(mFont.getStringWidth(mFont.fontDefault, line) <= 60, line);
            joined.append(line).append(' ');
        }
        assertEquals("iota", lines.lastElement());
        assertEquals("alpha beta gamma delta epsilon zeta eta theta iota", joined.toString().trim());
        Vector cut = TestApp.onGl(() -> mFont.splitTextToLines(mFont.fontDefault, "abcdefghijklmnopqrstuvwxyz", 40));
        assertTrue(cut.size() > 1);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", cut));
    }
}
