package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

/** mFont's greedy line splitting with the loaded font slots. */
class FontTest {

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
