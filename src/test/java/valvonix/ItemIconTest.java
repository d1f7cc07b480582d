package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Equipment icon ids from the shipped data file's icon rows. */
class ItemIconTest {

    @BeforeAll
    static void loadData() {
        DataCenter.gI().readArrDataGame(true);
    }

    @Test
    void fixedIdsForSpecialSlotsOfRowZero() {
        assertEquals(445, LangLa_ItemIcon.resolveIconId(0, (byte) 0, (byte) 6, (byte) 0, 20, 0));
        assertEquals(983, LangLa_ItemIcon.resolveIconId(0, (byte) 0, (byte) 0, (byte) 10, 0, 0));
        assertEquals(984, LangLa_ItemIcon.resolveIconId(0, (byte) 0, (byte) 8, (byte) 0, 0, 0));
    }

    @Test
    void indexFromTypeCreateHelpicAndLevelClampedToRow() {
        short[] row = DataCenter.gI().itemIcons[1].levels[0];
        // typeobj 2 with create 1 -> index 1; level 8 adds 10; level 18 adds 60, clamped to the row's end
        assertEquals(row[11], LangLa_ItemIcon.resolveIconId(1, (byte) 1, (byte) 2, (byte) 0, 8, 0));
        assertEquals(row[row.length - 1], LangLa_ItemIcon.resolveIconId(1, (byte) 1, (byte) 2, (byte) 0, 18, 0));
        // with create 1, typeobj 7 and 8 share index 4, as p 10 and 11 do
        assertEquals(row[4], LangLa_ItemIcon.resolveIconId(1, (byte) 1, (byte) 8, (byte) 0, 0, 0));
        // helpic replaces the base index
        assertEquals(row[3], LangLa_ItemIcon.resolveIconId(1, (byte) 0, (byte) 2, (byte) 0, 0, 3));
        // typeobj 0 uses p
        assertEquals(row[2], LangLa_ItemIcon.resolveIconId(1, (byte) 0, (byte) 0, (byte) 2, 0, 0));
    }
}
