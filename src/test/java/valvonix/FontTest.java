package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** mFont's greedy line splitting with the loaded font slots. */
class FontTest {

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
    }

    @Test
    void slotsAreBoundAfterStart() {
        for (int i = 0; i < mFont.fontInstances.length; i++) {
            assertEquals(i, mFont.fontInstances[i].fontIndex);
        }
    }

    @Test
    void splitsGreedilyOnWidthAndNewlinesAndCutsLongWords() throws Exception {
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

    @Test
    void colourCodeCarriesOverToTheNextLine() throws Exception {
        Vector lines = TestApp.onGl(() -> mFont.splitTextToLines(mFont.fontDefault,
                "c#yellow alpha beta gamma delta epsilon", 50));
        assertTrue(lines.size() > 1);
        assertTrue(((String) lines.elementAt(1)).startsWith("c#yellow"), (String) lines.elementAt(1));
    }
}
