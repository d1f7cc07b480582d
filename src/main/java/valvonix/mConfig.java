package valvonix;

/**
 * Client settings in numbered byte slots, kept in Binary under "mconfig". Slot 2 goes into the
 * handshake, slot 11 is the low-effects mode, slot 18 the view mode (above 1 hides text and
 * wings), slot 24 the clan window's compact view.
 */
public class mConfig {
    private static mConfig instance;
    private byte[] slots = new byte[32];

    public static mConfig gI() {
        if (instance == null) {
            instance = new mConfig();
            instance.load();
        }
        return instance;
    }

    private void load() {
        String[] values = Binary.readUTF("mconfig").split(",");
        for (int i = 0; i < values.length && i < this.slots.length; i++) {
            try {
                this.slots[i] = Byte.parseByte(values[i].trim());
            } catch (NumberFormatException e) {
            }
        }
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.slots.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(this.slots[i]);
        }
        Binary.writeUTF("mconfig", sb.toString());
    }

    public byte readByte(int slot) {
        return this.slots[slot];
    }

    public void writeByte(int slot, int value) {
        this.slots[slot] = (byte) value;
        save();
    }

    public boolean readBoolean(int slot) {
        return this.slots[slot] != 0;
    }

    public void writeBoolean(int slot, boolean value) {
        writeByte(slot, value ? 1 : 0);
    }
}
