/*
 * Builds and runs a bag panel. It lays out a 9-column bag grid, a one-row extension grid, four
 * money boxes and two buttons, paints items and currency amounts, and turns clicks into GameSrc
 * calls or network messages. bagItems, bagGrids and moneyBoxes are shared state: updateBagLayout
 * rebuilds the grids and boxes, getButtons() wraps them in commands with ids 5001–5006, and the handler for
 * those ids reads them back. Layout therefore has to run before getButtons() or painting. onShow() rebuilds the
 * layout whenever the bag or extension arrays change length.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

public class LangLa_BagPanel extends LangLa_TabPanel {
    public Item[] bagItems;
    /**
     * Box k shows, in order, bac, vang, bacKhoa and vangKhoa; its click command id is 5003 + k.
     */
    private final LangLa_ScrollRegion[] moneyBoxes = new LangLa_ScrollRegion[4];
    /**
     * Index 0 is the bag grid and index 1 is the extension grid; selectSlot clears the selection
     * on both.
     */
    public LangLa_GridRegion[] bagGrids = new LangLa_GridRegion[2];
    /**
     * Created with command id 0, which the handler sends to GameSrc.sortBag(0).
     */
    public LangLa_Button bottomButton;
    /**
     * Created with command id 5000, which the handler sends to GameSrc.openFunc(98).
     */
    public LangLa_Button topButton;
    /**
     * Set to 0 when a bag slot is clicked and to 1 when an extension slot is clicked.
     */
    private int tabIndex;
    /**
     * Horizontal distance from a money box's left edge to its amount text: 23 when compact,
     * otherwise 24.
     */
    private int moneyTextOffset = 24;
    /**
     * bagTextX and bagTextY give the centre of the "used/total" bag text, and updateBagLayout sets
     * them.
     */
    private int bagTextX;
    private int bagTextY;

    public int getTabIndex() {
        return tabIndex;
    }

    public LangLa_BagPanel(MainScreen owner, String[] buttonLabels) {
        super(owner);
        // Holds the same array reference as the character's bag at this moment; refreshBagItems
        // reads it again.
        this.bagItems = Char.gI().arrItemBag;
        this.closable = false;
        // The override of setSize(int, int) runs updateBagLayout, but the buttons are still null here,
        // so nothing is built yet. The refreshLayout call further down builds the grids.
        this.setSize(299, 242);
        LangLa_MenuData menu = new LangLa_MenuData(-1000);
        // With null labels the menu holds only Caption.bagTitle. A LangLa_DiscipleBagPanel with exactly two labels, the
        // second being the literal "Đệ tử", gets Caption.bagTitle inserted between them. Any other labels
        // get Caption.bagTitle appended, e.g. ["A","B"] becomes ["A","B",Caption.bagTitle].
        if (buttonLabels == null) {
            menu.labels = new String[]{Caption.bagTitle};
        } else if (this instanceof LangLa_DiscipleBagPanel && buttonLabels.length == 2 && "Đệ tử".equals(buttonLabels[1])) {
            menu.labels = new String[]{buttonLabels[0], Caption.bagTitle, buttonLabels[1]};
        } else {
            menu.labels = new String[buttonLabels.length + 1];
            for (int k = 0; k < buttonLabels.length; k++) {
                menu.labels[k] = buttonLabels[k];
            }
            menu.labels[buttonLabels.length] = Caption.bagTitle;
        }
        int tabCount = menu.labels.length;
        // With more than three tabs they share the width minus 36; at width 299 with 4 tabs each
        // is (299-36)/4 = 65. Otherwise each tab is a fixed 80 wide.
        if (tabCount > 3) {
            this.setPages(menu, 170, (this.width - 36) / tabCount, 4);
            this.labelY = 4;
        } else {
            this.setPages(menu, 170, 80, 4);
            this.labelY = 5;
        }
        DataCenter.gI();
        this.bottomButton = this.createButton(0, 0, Caption.sort, this, 0, -8);
        this.topButton = this.createButton(0, 0, Caption.chest, this, 5000, -8);
        this.addToPage(this.bottomButton, this.lastPage());
        this.addToPage(this.topButton, this.lastPage());
        // This is the first point at which both buttons and bagItems are set, so this layout call
        // creates the bag and extension grids.
        this.refreshBagItems();
        this.refreshLayout();
        this.setPage(menu.selected);
        // Counts the non-null bag entries and sends the count as a short in message -56. An entry
        // whose index is at or past the bag length also triggers GameSrc.sortBag(0). Exceptions are
        // swallowed, so a failed send never aborts construction.
        int count = 0;
        try {
            int k = 0;
            while (k < Char.gI().arrItemBag.length) {
                if (Char.gI().arrItemBag[k] != null) {
                    ++count;
                    if (Char.gI().arrItemBag[k].index >= Char.gI().arrItemBag.length) {
                        GameSrc.gI();
                        GameSrc.sortBag(0);
                    }
                }
                ++k;
            }
            Message message = Message.create((byte) -56);
            message.writeShort(count);
            message.send();
        } catch (Exception exception) {

        }
    }

    public void refreshBagItems() {
        this.bagItems = Char.gI().arrItemBag;
    }

    private void refreshLayout() {
        this.updateBagLayout();
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        this.updateBagLayout();
    }

    // Lays out the bag grid, the money boxes, the extension slots and the buttons
    private void updateBagLayout() {
        // Returns without doing anything until both buttons and the item array exist.
        if (this.bottomButton != null && this.topButton != null && this.bagItems != null) {
            int topY = this.contentY() + 3;
            // Compact mode applies below 320 px. At 299x242 it gives slotSize 75, actionHeight 20,
            // spacing 2, extPadding 30, goldSpacing 54 and moneyGap 3, so actionWidth = 42 and
            // bottomY = 242-7-42-4 = 189.
            boolean compact = this.width < 320;
            int slotSize = compact ? 75 : 82;
            int actionHeight = compact && this.height <= 242 ? 20 : 21;
            int actionGap = 2;
            int spacing = compact && this.height <= 242 ? 2 : 3;
            int extPadding = compact ? 30 : 32;
            int goldSpacing = compact ? 54 : 58;
            int moneyGap = compact ? 3 : 4;
            int marginBottom = 7;
            int actionWidth = actionHeight * 2 + spacing;
            int bottomY = this.height - marginBottom - actionWidth - 4;
            byte rows = 1;
            // Fits as many 32 px rows as the space between topY and bottomY allows, with at least
            // one. For example, with topY 40, (189-40+4)/32 = 4 rows.
            int availableRows = bottomY - topY + 4;
            int availableRowsCount = availableRows / 32;
            int listRows = Math.max(rows, availableRowsCount);
            int listWidth = 284;
            // Centres the grid and keeps it at least 5 px from the left edge; width 299 gives
            // (299-284)/2 = 7.
            int listX = Math.max(5, (this.width - listWidth) / 2);
            // A positive scrollY from the old grid is copied into the new one and followed by clampScroll(), so
            // rebuilding the grid keeps that value instead of resetting it.
            int prevOffset = this.bagGrids[0] != null ? this.bagGrids[0].scrollY : 0;
            this.bagGrids[0] = new LangLa_GridRegion((byte) 1, listX, topY, 288, listRows * 32, 32, Utlis.ceilDiv(this.bagItems.length, 9), 9);
            if (prevOffset > 0) {
                this.bagGrids[0].scrollY = prevOffset;
                this.bagGrids[0].clampScroll();
            }

            // The extension span keeps room for one slot; the grid holds as many as the array.
            int extRows = Math.max(1, Utlis.ceilDiv(Char.gI().arrItemExtend.length, 1));
            int extLeftWidth = extRows * extPadding;
            int extLeftHeight = 1 * 29;
            int extSpanWidth = extPadding * (extRows - 1) + 28;
            int moneyRowWidth = slotSize * 2 + actionGap;
            // Total width of the money block: two box columns, the extension span and the button
            // column. In compact mode with one extension slot this is 152+3+28+3+54 = 240, centred
            // at x = (299-240)/2 = 29.
            int moneyWidth = moneyRowWidth + moneyGap + extSpanWidth + moneyGap + goldSpacing;
            int moneyX = Math.max(5, (this.width - moneyWidth) / 2);
            int leftColX = moneyX;
            int rightColX = moneyX + slotSize + actionGap;
            // The money block starts just below the last bag row but never above bottomY. At
            // height 242 that floor is 242-42-7 = 193, so the block ends 7 px above the panel's
            // bottom.
            int currencyY = topY + (listRows - 1) * 32 + 28 + 4;
            bottomY = this.height - actionWidth - marginBottom;
            currencyY = Math.max(currencyY, bottomY);
            int moneyRowHeight = actionHeight * 2 + spacing;
            // The boxes form a 2x2 block. Indices 0 and 1 are in the left column and 2 and 3 in
            // the right, and each second row sits actionHeight + spacing lower.
            this.moneyBoxes[0] = new LangLa_ScrollRegion((byte) 0, leftColX, currencyY, slotSize, actionHeight, slotSize, 1);
            this.moneyBoxes[1] = new LangLa_ScrollRegion((byte) 0, leftColX, currencyY + actionHeight + spacing, slotSize, actionHeight, slotSize, 1);
            this.moneyBoxes[2] = new LangLa_ScrollRegion((byte) 0, rightColX, currencyY, slotSize, actionHeight, slotSize, 1);
            this.moneyBoxes[3] = new LangLa_ScrollRegion((byte) 0, rightColX, currencyY + actionHeight + spacing, slotSize, actionHeight, slotSize, 1);
            int extX = leftColX + moneyRowWidth + moneyGap;
            // Aligns the extension grid's bottom with the bottom of the two money rows.
            int extY = currencyY + moneyRowHeight - 28;
            this.bagGrids[1] = new LangLa_GridRegion((byte) 0, extX, extY, extLeftWidth, extLeftHeight, extPadding, Char.gI().arrItemExtend.length, 1);
            this.moneyTextOffset = compact ? 23 : 24;
            this.bagTextX = extX + extSpanWidth / 2;
            // The bag count text is centred over the extension span and placed halfway between the
            // top of the money block and the extension grid.
            this.bagTextY = (currencyY + extY) / 2;
            // Both buttons sit to the right of the extension span, topButton on the first money
            // row and bottomButton on the second.
            int releaseX = extX + extSpanWidth + moneyGap;
            this.topButton.setXY(releaseX, currencyY);
            this.topButton.setSize(goldSpacing, actionHeight);
            this.bottomButton.setXY(releaseX, currencyY + actionHeight + spacing);
            this.bottomButton.setSize(goldSpacing, actionHeight);
        }
    }

    @Override
    public void handleEvent(LangLa_TouchArea command, int x, int y) {
        super.handleEvent(command, x, y);
        // Grid and box commands are handled only when currentTab() equals lastPage().
        if (this.currentTab() == this.lastPage()) {
            switch (command.id) {
                case 0:
                    GameSrc.gI();
                    GameSrc.sortBag(0);
                    break;
                case 5000:
                    GameSrc.gI();
                    GameSrc.openFunc(98);
                    break;
                case 5001:
                    tabIndex = 0;
                    // selectSlot clears both grids first, so only one slot in the whole panel is
                    // marked at a time.
                    this.selectSlot(command.list, command.list.selectedIndex);
                    if (command.list.selectedIndex >= 0) {
                        // A negative slot index leaves currentPopup unchanged.
                        this.currentPopup = createItemPopup(command, this, this.bagItems[command.list.selectedIndex]);
                    }
                    break;
                case 5002:
                    tabIndex = 1;
                    this.selectSlot(command.list, command.list.selectedIndex);
                    DataCenter.gI();
                    if (command.list.selectedIndex >= 0) {
                        this.currentPopup = createItemPopup(command, this, Char.gI().arrItemExtend[command.list.selectedIndex]);
                    }
                    break;
                case 5003:
                    this.selectSlot(command.list, command.list.selectedIndex);
                    if (command.list.selectedIndex >= 0) {
                        // A LangLa_ChestPanel gets a one-entry popup whose id (10000–10003) comes back
                        // through the option handler. Other panels get a plain createTextPopup(...) element 60
                        // px wide.
                        if (this instanceof LangLa_ChestPanel) {
                            this.showItemPopup(10000, Caption.store + " " + Caption.silverNames[0], command.list);
                        } else {
                            this.currentPopup = createTextPopup(Caption.silverNames[0], this, ((LangLa_ScrollRegion) command.list).cx + 30, ((LangLa_ScrollRegion) command.list).cy, 30);
                            this.currentPopup.width = 60;
                        }
                    }
                    break;
                case 5004:
                    this.selectSlot(command.list, command.list.selectedIndex);
                    if (command.list.selectedIndex >= 0) {
                        if (this instanceof LangLa_ChestPanel) {
                            this.showItemPopup(10001, Caption.store + " " + Caption.goldNames[0], command.list);
                        } else {
                            this.currentPopup = createTextPopup(Caption.goldNames[0], this, ((LangLa_ScrollRegion) command.list).cx + 30, ((LangLa_ScrollRegion) command.list).cy, 30);
                            this.currentPopup.width = 60;
                        }
                    }
                    break;
                case 5005:
                    this.selectSlot(command.list, command.list.selectedIndex);
                    if (command.list.selectedIndex >= 0) {
                        if (this instanceof LangLa_ChestPanel) {
                            this.showItemPopup(10002, Caption.store + " " + Caption.silverNames[1], command.list);
                        } else {
                            this.currentPopup = createTextPopup(Caption.silverNames[1], this, ((LangLa_ScrollRegion) command.list).cx + 30, ((LangLa_ScrollRegion) command.list).cy, 30);
                            this.currentPopup.width = 60;
                        }
                    }
                    break;
                case 5006:
                    this.selectSlot(command.list, command.list.selectedIndex);
                    if (command.list.selectedIndex >= 0) {
                        if (this instanceof LangLa_ChestPanel) {
                            this.showItemPopup(10003, Caption.store + " " + Caption.goldNames[1], command.list);
                        } else {
                            this.currentPopup = createTextPopup(Caption.goldNames[1], this, ((LangLa_ScrollRegion) command.list).cx + 30, ((LangLa_ScrollRegion) command.list).cy, 30);
                            this.currentPopup.width = 60;
                        }
                    }
            }

        }
    }

    /**
     * Builds a one-entry menu carrying actionId, places it 30 px right of the slot with setMenuWidth(70)
     * applied, and stores it in currentPopup. The chosen id then reaches onAction(int, Object, LangLa_ActionHandler).
     */
    public void showItemPopup(int actionId, String label, LangLa_ScrollRegion slot) {
        String[] labels = new String[]{label};
        short[] ids = new short[]{(short) actionId};
        LangLa_MenuPopup popup = createMenu(this, slot.cx + 30, slot.cy, new LangLa_MenuData(0, ids, labels));
        popup.setMenuWidth(70);
        this.currentPopup = popup;
    }

    @Override
    public void onAction(int optionId, Object data, LangLa_ActionHandler source) {
        try {
            // Ids of 30000 and above carry a LangLa_MenuData. The offset is removed and message -25 is
            // sent with menu.tag, the option and menu.e, so for example 30002 sends option byte 2.
            if (optionId >= 30000) {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                optionId -= 30000;
                Message message = Message.create((byte) -25);
                message.writeShort(menu.tag);
                message.writeByte(optionId);
                message.writeByte(menu.e);
                message.send();
            } else {
                switch (optionId) {
                    // Boxes 0–3 lead to ids 10000–10003, which send bytes 0, 2, 1 and 3; this is
                    // the same order as moneyIcons in the paint code.
                    case 10000:
                        GameSrc.gI().openDialog(new LangLa_MoneyDepositDialog(this.owner, (byte) 0));
                        break;
                    case 10001:
                        GameSrc.gI().openDialog(new LangLa_MoneyDepositDialog(this.owner, (byte) 2));
                        break;
                    case 10002:
                        GameSrc.gI().openDialog(new LangLa_MoneyDepositDialog(this.owner, (byte) 1));
                        break;
                    case 10003:
                        GameSrc.gI().openDialog(new LangLa_MoneyDepositDialog(this.owner, (byte) 3));
                }

            }

        } catch (Exception exception) {
            // Failures are only printed, so a bad cast or send never reaches the caller.
            Utlis.println(exception);
        }
    }

    @Override
    public void onEvent(int eventId, Object data) {
    }

    @Override
    public void paint(Graphics graphics) {
        // When lastPage() is 0 or less, a plain framed box titled Caption.bagTitle is drawn instead of the
        // superclass frame.
        if (this.lastPage() <= 0) {
            drawFrame(graphics, this.cx, this.cy, this.width, this.height, Caption.bagTitle, (byte) 2, this.closable);
        } else {
            super.paint(graphics);
        }

        if (this.currentTab() == this.lastPage()) {
            this.beginClip(graphics, this.bagGrids[0]);
            // itemAdd collects the items in the shown array and itemNoAdd those in the character's
            // current bag. After removeAll, only current items missing from the shown array
            // remain; when both arrays hold the same items the list ends empty.
            Vector itemAdd = new Vector<>();
            Vector itemNoAdd = new Vector<>();

            for (int row = 0; row < this.bagGrids[0].itemCount; ++row) {
                for (int col = 0; col < this.bagGrids[0].columns; ++col) {
                    // Slot index is row times the column count plus col; with 9 columns, row 2 and
                    // col 3 give 21.
                    int slot = row * this.bagGrids[0].columns + col;
                    Item itemFind1;
                    if ((itemFind1 = this.bagItems[slot]) != null) {
                        itemAdd.add(itemFind1);
                    }
                    Item itemFind2;
                    if ((itemFind2 = Char.gI().arrItemBag[slot]) != null) {
                        itemNoAdd.add(itemFind2);
                    }

                    if (this.bagGrids[0].isRowVisible(row)) {
                        this.drawItemSlot(graphics, col * this.bagGrids[0].rowHeight, row * this.bagGrids[0].rowHeight, itemFind1, slot == this.bagGrids[0].selectedIndex);
                    }
                }
            }

            itemNoAdd.removeAll(itemAdd);

            // Items of the live bag missing from the shown list fill empty slots with an overlay
            for (int row = 0; row < this.bagGrids[0].itemCount; ++row) {
                for (int col = 0; col < this.bagGrids[0].columns; ++col) {
                    int slot = row * this.bagGrids[0].columns + col;
                    // Each leftover item takes the next empty shown slot in row-major order, and
                    // LangLa_ImageDraw draws over it at a 2 px inset.
                    if (this.bagItems[slot] == null && itemNoAdd.size() > 0) {
                        Item item = (Item) itemNoAdd.remove(0);
                        if (this.bagGrids[0].isRowVisible(row)) {
                            this.drawItemSlot(graphics, col * this.bagGrids[0].rowHeight, row * this.bagGrids[0].rowHeight, item, slot == this.bagGrids[0].selectedIndex);
                            LangLa_ImageDraw.drawImageSized(graphics, -23, 0, col * this.bagGrids[0].rowHeight + 2, row * this.bagGrids[0].rowHeight + 2, 25, 25);
                        }
                    }
                }
            }

            this.beginClip(graphics, this.bagGrids[1]);
            DataCenter.gI();
            // Here the outer index runs over r and the inner over i. The inner index sets x, and
            // the item index is col*i + row.
            for (int col = 0; col < this.bagGrids[1].columns; ++col) {
                for (int row = 0; row < this.bagGrids[1].itemCount; ++row) {
                    if (this.bagGrids[1].isRowVisible(row)) {
                        int slotX = row * this.bagGrids[1].rowHeight;
                        int slotY = col * this.bagGrids[1].rowHeight;
                        int base = col * this.bagGrids[1].itemCount;
                        boolean select = col * this.bagGrids[1].itemCount + row == this.bagGrids[1].selectedIndex;
                        this.drawItemSlot(graphics, slotX, slotY, Char.gI().arrItemExtend[base + row], select, 54);
                    }
                }
            }

            this.endClip(graphics);
            this.translateTo(graphics, this.cx, this.cy);
            graphics.setColor(5014425);
            int usedSlots = 0;

            // Counts the occupied bag entries for the text, e.g. "Caption.bagCountPrefix 12/45".
            for (int k = 0; k < Char.gI().arrItemBag.length; ++k) {
                if (Char.gI().arrItemBag[k] != null) {
                    ++usedSlots;
                }
            }

            DataCenter.gI();
            mFont.drawString(mFont.fontDefault, graphics, Caption.bagCountPrefix + " " + usedSlots + "/" + Char.gI().arrItemBag.length, this.bagTextX, this.bagTextY, 2, -1, -16777216);
            String[] moneyTexts = new String[]{Utlis.numberFormat(Char.gI().bac), Utlis.numberFormat(Char.gI().vang), Utlis.numberFormat(Char.gI().bacKhoa), Utlis.numberFormat(Char.gI().vangKhoa)};
            // moneyIcons[k] matches the byte sent for box k's popup option.
            byte[] moneyIcons = new byte[]{0, 2, 1, 3};
            // Boxes 0 and 2 share one text colour, and boxes 1 and 3 share the other.
            int[] moneyColors = new int[]{-3089954, -2560, -3089954, -2560};

            for (int k = 0; k < this.moneyBoxes.length; ++k) {
                LangLa_ScrollRegion moneyBox = this.moneyBoxes[k];
                LangLa_ImageDraw.drawEdgedBox(graphics, 26, 27, moneyBox.cx, moneyBox.cy, moneyBox.width, moneyBox.height);
                int centerY = moneyBox.cy + moneyBox.height / 2;
                this.drawMoneyIcon(graphics, moneyBox.cx, centerY, "", moneyIcons[k]);
                mFont.drawString(mFont.fontDefault, graphics, moneyTexts[k], moneyBox.cx + this.moneyTextOffset, centerY, 20, moneyColors[k], -16777216);
            }

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rebuilds the layout when a grid's cell count (i*r) no longer equals its array length, so
        // a bag that grows or shrinks gets a new grid.
        if (this.bagGrids[0].itemCount * this.bagGrids[0].columns != Char.gI().arrItemBag.length || this.bagGrids[1].itemCount * this.bagGrids[1].columns != Char.gI().arrItemExtend.length) {
            this.refreshBagItems();
            this.refreshLayout();
        }

        if (this.currentTab() == this.lastPage()) {
            int k = 0;

            for (int count = this.bagGrids.length; k < count; ++k) {
                this.bagGrids[k].update();
            }
        }

    }

    @Override
    public Vector getButtons() {
        Vector commands = super.getButtons();
        if (this.lastPage() <= 0) {
            commands.removeElementAt(0);
        }

        if (this.currentTab() == this.lastPage()) {
            commands.addElement(this.bagGrids[0].createZone(5001, this));
            commands.addElement(this.bagGrids[1].createZone(5002, this));

            for (int k = 0; k < moneyBoxes.length; ++k) {
                commands.addElement(this.moneyBoxes[k].createZone(5003 + k, this));
            }
        }

        return commands;
    }

    /**
     * Clears the selection on both grids, then sets index on the given one. Passing -1 leaves
     * nothing selected.
     */
    private void selectSlot(LangLa_ScrollRegion grid, int index) {
        for (int i = 0; i < this.bagGrids.length; ++i) {
            this.bagGrids[i].selectedIndex = -1;
        }
        grid.selectedIndex = index;
    }

    /**
     * Lets outside code select a bag slot directly.
     */
    public void selectItem(int index) {
        this.selectSlot(this.bagGrids[0], index);
    }
}
