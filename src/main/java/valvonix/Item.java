package valvonix;

import java.io.IOException;

/**
 * One item held by a character, a bag slot or a shop offer. Its name, text and icon come from the
 * item template with the same id in DataCenter.
 */
public class Item {
    public int id;
    /** Bag slot of the item, -1 when it is not in a bag. */
    public int index = -1;
    public int level;
    public int quantity = 1;
    public boolean isLock;
    public ItemOption[] options = new ItemOption[0];

    public Item() {
    }

    public Item(int id, boolean isLock) {
        this.id = id;
        this.isLock = isLock;
    }

    /**
     * Layout: short id, byte level, int quantity, boolean isLock, unsigned byte option count, then
     * per option an unsigned byte option id and an int param.
     */
    public void read(Message msg) throws IOException {
        this.id = msg.reader.dis.readShort();
        this.level = msg.reader.dis.readByte();
        this.quantity = msg.reader.dis.readInt();
        this.isLock = msg.reader.dis.readBoolean();
        this.options = new ItemOption[msg.reader.readUnsignedByte()];
        for (int i = 0; i < this.options.length; i++) {
            this.options[i] = new ItemOption(msg.reader.readUnsignedByte(), msg.reader.dis.readInt());
        }
    }

    /** The template for this id, or null when the game data has none. */
    public Template getItemTemplate() {
        Template[] arr = DataCenter.gI().ItemTemplate;
        if (arr == null || this.id < 0 || this.id >= arr.length) {
            return null;
        }
        return arr[this.id];
    }

    /**
     * The icon drawn for this item: equipment takes it from its template's icon row by kind and
     * level (LangLa_ItemIcon.resolveIconId), other items use the template's icon; -1 without a
     * template.
     */
    public int getIconId() {
        Template t = getItemTemplate();
        if (t == null) {
            return -1;
        }
        if (t.isEquipment()) {
            return LangLa_ItemIcon.resolveIconId(t.loai, t.create, t.typeobj, t.p, this.level, t.helpic);
        }
        return t.idIcon;
    }

    public int getAmount() {
        return this.quantity;
    }

    public ItemOption[] getOptions() {
        return this.options;
    }

    /** Item template from the game data file. */
    public static class Template {
        public int id;
        public String name;
        public String detail;
        public short idIcon;
        /** Equipment only: row of DataCenter.itemIcons (-1 for other items), create flag, kind, part, picture index. */
        public int loai = -1;
        public byte create;
        public byte typeobj;
        public byte p;
        public int helpic;

        public boolean isEquipment() {
            LangLa_ItemIcon[] rows = DataCenter.gI().itemIcons;
            return this.loai >= 0 && rows != null && this.loai < rows.length;
        }
    }
}
