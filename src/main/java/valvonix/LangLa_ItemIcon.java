/*
 * Maps an item's loai, create flag, typeobj, part p, level and optional helpic to an icon id from
 * DataCenter.gI().itemIcons[loai].levels[0]. Three loai 0 cases return fixed ids. Otherwise a base
 * index is chosen, replaced by helpic when positive, raised by a level step and clamped to the
 * row's length.
 */
package valvonix;

/**
 * Tinh id icon trang bi theo loai, kieu va cap do.
 */
public class LangLa_ItemIcon {

    public short[][] levels;

    public LangLa_ItemIcon() {
        // Only levels[0] is read by resolveIconId; all three rows start unallocated.
        this.levels = new short[3][];
    }

    /**
     * Tra ve id icon; helpic > 0 thay chi so co ban, cap do cao cong them buoc 10.
     */
    public static short resolveIconId(int loai, byte create, byte typeobj, byte p, int level, int helpic) {
        // These checks run before any index work, so for loai 0 a p of 9 or a typeobj of 6 always
        // gives 445, whatever the level.
        if (loai == 0 && (p == 9 || typeobj == 6)) {
            return (short) 445;
        }
        if (loai == 0 && (p == 10 || typeobj == 7)) {
            return (short) 983;
        }
        if (loai == 0 && (p == 11 || typeobj == 8)) {
            return (short) 984;
        }
        int idx;
        if (typeobj == 0) {
            if (p == 9) {
                idx = (create == 1) ? 0 : 5;
            } else if (p == 10 || p == 11) {
                idx = (create == 1) ? 4 : 6;
            } else {
                idx = p;
            }
        } else {
            if (create == 1) {
                if (typeobj == 6) {
                    idx = 0;
                } else if (typeobj == 7 || typeobj == 8) {
                    idx = 4;
                } else {
                    idx = typeobj - 1;
                }
            } else {
                if (typeobj == 6) {
                    idx = 5;
                } else if (typeobj == 7 || typeobj == 8) {
                    idx = 6;
                } else if (typeobj >= 5) {
                    idx = 5;
                } else {
                    idx = typeobj + 4;
                }
            }
        }
        if (helpic > 0) {
            idx = helpic;
        }
        // them theo level (moi muc +10)
        if (level >= 18) {
            idx += 60;
        } else if (level >= 17) {
            idx += 50;
        } else if (level >= 16) {
            idx += 40;
        } else if (level >= 14) {
            idx += 30;
        } else if (level >= 12) {
            idx += 20;
        } else if (level >= 8) {
            idx += 10;
        }
        // Indexes past the end are clamped to the last entry: a row of 50 turns index 62 into 49.
        if (DataCenter.gI().itemIcons[loai].levels[0].length <= idx) {
            idx = DataCenter.gI().itemIcons[loai].levels[0].length - 1;
        }
        return DataCenter.gI().itemIcons[loai].levels[0][idx];
    }
}
