/*
 * Shows a clan window and acts on it. readClanInfo parses one server message into clan stats,
 * members, notices, items and learned skills, plus an optional block of funds, tasks and shop
 * entries, and then rebuilds the scroll lists the tabs draw from. The tab bar picks which list
 * paint draws and which touch zone getButtons exposes. Taps come back through handleEvent as
 * list commands, menus return entry ids through onAction, and confirm dialogs and ClanActionPopup
 * call back with their own command numbers. Most actions end by sending a Message carrying a
 * member name, task id, shop id or skill id. Tab handling runs only while the screen is on page 0.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Screen state is filled by readClanInfo and read by the paint and input methods; the role codes
 * 5, 4 and 3 are the ones matched to Caption.roleLeader, roleViceLeader and roleElder throughout.
 */
public class LangLa_ClanScreen extends LangLa_PagedScreen {

    /**
     * Holds the selected tab index (tabs.menu.selected), which decides the list painted, the touch
     * zone built and which member vector getMember indexes.
     */
    private LangLa_TabBar tabs;
    /**
     * One scroll list per tab label: 0 info, 1 members, 2 skills, 3 notices, 4 tasks, 5 shop; the
     * item tab uses itemGrid instead, so tab number and slot index differ from tab 3 on.
     */
    public LangLa_ScrollRegion[] slots;
    private LangLa_GridRegion itemGrid;
    /**
     * Scratch value reused while building each list: set to 15, 25 or 50, 26, then 15 again, so
     * its value after readClanInfo says nothing about any one list.
     */
    private int rowHeight;
    private String clanName = Caption.clanNameDefault;
    private String leaderName = "";
    public int clanLevel;
    private int levelExp;
    private int levelExpMax;
    public int clanSilver;
    private int clanExp;
    private long lastUpdate;
    /**
     * Clan info text already wrapped to 190 pixels, drawn under the fixed info rows.
     */
    private String[] wrappedInfo = new String[0];
    private int clanRank;
    /**
     * Player's own role, taken from the member whose name matches Char.gI().name ignoring case; it
     * gates the role menu, member actions, skill prices and shop buying.
     */
    public int myRole;
    /**
     * Full member list in server order; visibleMembers is a filtered view of it rebuilt by
     * refreshMemberList.
     */
    public Vector members = new Vector<>();
    public Vector visibleMembers = new Vector<>();
    /**
     * Notices stored as already wrapped lines, one Vector element per drawn row.
     */
    private Vector notices = new Vector<>();
    public Vector clanItems = new Vector<>();
    /**
     * Skill ids the clan has learned, boxed as Integer from signed bytes; paintSkills and the
     * skill popup test membership with contains.
     */
    public Vector learnedSkillIds = new Vector<>();
    private LangLa_CheckBox onlineOnlyCheck;
    private LangLa_CheckBox compactViewCheck;
    private int roleColor;
    private int roleLabelWidth;
    private int maxMemberSlots;
    private String roleLabel;
    /**
     * Top edge of tab content, tabs.cy + 7, set in readClanInfo before any list is positioned from
     * it.
     */
    private int contentTop;
    /**
     * Only assigned in paint, so the role-label touch zone built before the first paint starts at
     * x -2.
     */
    private int labelX;
    /**
     * Member name kept between opening a kick or transfer confirm and its callback (2001 or 2004),
     * which sends this name.
     */
    public String pendingTargetName;

    public int clanGold;
    public int clanPoint;
    public int clanWarWin;
    public int clanWarLose;
    public boolean hasTerritoryBuff;

    /**
     * One clan task as read from the trailing block; weekly picks the name colour, and claimed,
     * canClaim and progress against target together choose the status text in both the list and
     * the popup.
     */
    public static class ClanTaskEntry {
        public int id;
        public boolean weekly;
        public String name;
        public String desc;
        public int progress;
        public int target;
        public int rewardPoint;
        public int rewardCoin;
        public int rewardExp;
        public int personalBacKhoa;
        public boolean claimed;
        public boolean canClaim;
    }

    /**
     * One clan shop offer as read from the trailing block; maxBuyWeek of 0 means no weekly limit,
     * otherwise boughtWeek is checked against it before buying.
     */
    public static class ClanShopEntry {
        public int shopId;
        public Item item;
        public int levelNeed;
        public int pricePoint;
        public int priceBac;
        public int priceVang;
        public int boughtWeek;
        public int maxBuyWeek;
    }

    public Vector clanTasks = new Vector();
    public Vector clanShopItems = new Vector();
    /**
     * -1 until a row is tapped; the claim and buy sends require an id above 0, so nothing goes out
     * before a selection.
     */
    public int selectedTaskId = -1;
    public int selectedShopId = -1;

    /**
     * Small text popup with a close button and an optional action button; pressing the action
     * closes the popup and then hands actionCmd to the owning clan screen.
     */
    public static class ClanActionPopup extends LangLa_Popup {
        private LangLa_Button[] btns = new LangLa_Button[2];
        private LangLa_ScrollRegion[] btnZones;
        private LangLa_ScrollRegion scroll;
        private String[] lines;
        private int actionCmd;

        /**
         * onlyClose hides the action button and drops the space reserved for it; content is
         * wrapped to w - 20 so text keeps an 8-pixel margin on the left.
         */
        public ClanActionPopup(int x, int y, int w, MainScreen s, String content, String actionLabel, int actionCmd, boolean onlyClose) {
            this.owner = s;
            this.actionCmd = actionCmd;
            setXY(x, y);
            this.lines = mFont.splitTextToLineArray(mFont.fontDefault, content, w - 20);
            // At most 10 lines are visible at 13 pixels each; longer text scrolls inside the list
            // sized for all lines.
            int showRows = this.lines.length > 10 ? 10 : this.lines.length;
            // With 4 lines and an action the height is 4 * 13 + 30 = 82, leaving the 20-pixel
            // action button placed at height - 26 = 56; close-only gives 64.
            setSize(w, onlyClose ? (showRows * 13 + 12) : (showRows * 13 + 30));
            // Close button sits in the top-right corner with command 2001, which this popup's
            // handleEvent treats as close.
            btns[0] = new LangLa_Button(w - 17, 3, 0, 0, "", s, 2001, 52);
            // Action button uses the caller's command, so the same class serves both the task
            // claim (3002) and shop purchase (3003) popups.
            btns[1] = new LangLa_Button(w - 55, this.height - 26, 0, 0, actionLabel == null ? "" : actionLabel, s, actionCmd, 7);
            btns[1].setSize(50, 20);
            btns[1].setHidden(onlyClose);
            btnZones = createButtonZones(btns);
            // Scroll area starts 5 pixels down and spans exactly the visible rows; the row count
            // is the full line count so scrolling reaches the end.
            scroll = new LangLa_ScrollRegion((byte) 1, 0, 5, w, showRows * 13, 13, this.lines.length);
        }

        @Override
        public void paint(Graphics g) {
            // Translation is saved after the frame so buttons can be painted and the origin
            // restored after the clip changes it.
            drawBackground(g, 0, 0, this.width, this.height, -11, 55, 56);
            int dx = g.translateX;
            int dy = g.translateY;
            beginClip(g, scroll);
            for (int i = 0; i < lines.length; i++) {
                // Lines are positioned from the scroll list's row height and drawn for every
                // index; the clip set by beginClip keeps rows outside the view from showing.
                mFont.drawAndMeasure(mFont.fontDefault, g, lines[i], 8, i * scroll.rowHeight + 5, 0, -1, -16777216);
            }
            endClip(g);
            paintButtons(g, btns, dx, dy);
            translateTo(g, dx, dy);
        }

        /**
         * Per-frame update: advances the scroll list and refreshes button state from their zones.
         */
        @Override
        public void onShow() {
            scroll.update();
            updateButtons(btns, btnZones);
        }

        /**
         * Zones are created with this popup as target, so taps on its buttons reach this class's
         * handleEvent rather than the screen's.
         */
        @Override
        public Vector getButtons() {
            Vector v = new Vector();
            for (int i = 0; i < btns.length; i++) {
                // Hidden or locked buttons get no zone, so a close-only popup cannot trigger its
                // action command.
                if (btns[i] != null && !btns[i].hidden && !btns[i].locked) {
                    v.addElement(btnZones[i].createZone(btns[i].command, this));
                }
            }
            v.add(scroll.createZone(2000, this));
            // A zone covering the whole popup is added last, tied to the scroll list.
            v.addElement(new LangLa_TouchArea(1011, 0, 0, width, height, scroll, this));
            return v;
        }

        @Override
        public void handleEvent(LangLa_TouchArea btn, int x, int y) {
            // Both commands close the popup first; for the action, the screen callback then runs
            // with the popup already gone, so a confirm it opens is not stacked on top.
            if (btn.id == 2001) {
                owner.closePopup(this);
            } else if (btn.id == actionCmd) {
                owner.closePopup(this);
                ((LangLa_ClanScreen) owner).onClanPopupAction(actionCmd);
            }
        }
    }

    // weekly contribution quota grows with clan level
    private int getContributeNeed() {
        // Level 3 gives 500 + 300 = 800; paintInfo compares clanExp against this to pick the
        // reached or missing note.
        return 500 + clanLevel * 100;
    }

    /**
     * The two check boxes and the slots array must exist before readClanInfo, because it calls
     * refreshMemberList, which reads both boxes and writes slots[1].
     */
    public LangLa_ClanScreen(MainScreen parent, Message msg) {
        super(parent, 4, new String[]{Caption.clanTitle});
        owner = parent;
        closable = false;
        setSize(320, 220);
        LangLa_MenuData menu = new LangLa_MenuData(1001);
        menu.labels = Caption.clanTabs;

        tabs = new LangLa_TabBar(menu, width, 1, contentY() - 3, 87, getContentHeight() + 6, 33, this);
        onlineOnlyCheck = createCheckBox(tabs.getContentX() + 7, contentY() + getContentHeight() - 25, Caption.onlineOnly, 100);
        // Online-only filter is restored per character, keyed by "clan" plus the entity id;
        // refreshMemberList writes it back under the same key.
        onlineOnlyCheck.checked = Binary.readBoolean("clan" + Char.gI().idEntity);
        tabs.attach(onlineOnlyCheck, 1);
        addToPage(onlineOnlyCheck, 0);

        compactViewCheck = createCheckBox(tabs.getContentX() + 97, contentY() + getContentHeight() - 25, Caption.compactView, 101);
        // Compact view is a shared config flag, slot 24, written back when the box toggles (action
        // 101).
        compactViewCheck.checked = mConfig.gI().readBoolean(24);
        tabs.attach(compactViewCheck, 1);
        DataCenter.gI();

        slots = new LangLa_ScrollRegion[menu.labels.length];
        readClanInfo(msg);
        // Remembered tab from an earlier visit is reset to 0 when it is out of range for the
        // current label count.
        if (GameSrc.gI().lastClanTab < 0 || GameSrc.gI().lastClanTab >= menu.labels.length) {
            GameSrc.gI().lastClanTab = 0;
        }
        tabs.select(GameSrc.gI().lastClanTab);
        setPage(GameSrc.gI().lastClanPage);
    }

    /**
     * Fields must be read in exactly this order since the stream has no tags; the lists and
     * optional totals are cleared first so a message without the trailing block leaves them empty
     * or zero rather than holding old values.
     */
    public void readClanInfo(Message msg) {
        try {
            members.clear();
            notices.clear();
            clanItems.clear();
            learnedSkillIds.clear();
            clanTasks.clear();
            clanShopItems.clear();
            this.clanGold = 0;
            this.clanPoint = 0;
            this.clanWarWin = 0;
            this.clanWarLose = 0;
            this.hasTerritoryBuff = false;
            clanName = msg.reader.readUTF();
            leaderName = msg.reader.readUTF();
            // Stored as a raw long and later shown through Utlis.formatTime on the info tab.
            lastUpdate = msg.reader.dis.readLong();
            clanLevel = msg.reader.dis.readShort();
            levelExp = msg.reader.dis.readInt();
            levelExpMax = msg.reader.dis.readInt();
            clanExp = msg.reader.dis.readInt();
            clanSilver = msg.reader.dis.readInt();
            String infoText = msg.reader.readUTF();
            // Wrapped once here at 190 pixels so paintInfo can draw the lines without measuring
            // each frame.
            wrappedInfo = mFont.splitTextToLineArray(mFont.fontDefault, infoText, 190);
            clanRank = msg.reader.dis.readByte();
            short memberCount = msg.reader.dis.readShort();
            // Each member record is read field by field; a count of 0 leaves members empty and the
            // list shows no rows.
            for (int i = 0; i < memberCount; i++) {
                LangLa_ClanMember member = new LangLa_ClanMember();
                member.role = msg.reader.dis.readByte();
                member.classId = msg.reader.dis.readByte();
                member.status = msg.reader.dis.readByte();
                member.level = msg.reader.dis.readShort();
                member.name = msg.reader.readUTF();
                member.totalContribution = msg.reader.dis.readInt();
                member.contribution = msg.reader.dis.readInt();
                member.online = msg.reader.dis.readBoolean();
                member.muted = msg.reader.dis.readBoolean();
                members.addElement(member);
                // Case-insensitive match finds the player's own record; if several match, the last
                // one read sets myRole.
                if (member.name.toLowerCase().equals(Char.gI().name.toLowerCase())) {
                    myRole = member.role;
                }
            }
            short noticeCount = msg.reader.dis.readShort();
            DataCenter.gI();
            // Notice lines are wrapped to the content width less the tab column, and each notice
            // is prefixed with a dash so continuation lines are told apart.
            int noticeWidth = width - 8 - 110;
            for (int i = 0; i < noticeCount; i++) {
                String notice = "- " + msg.readUTF();
                notices.addAll(mFont.splitTextToLineVector(mFont.fontDefault, notice, noticeWidth));
            }
            short itemCount = msg.reader.dis.readShort();
            for (int i = 0; i < itemCount; i++) {
                Item item = new Item();
                item.read(msg);
                clanItems.add(item);
            }
            // Count is read unsigned, so up to 255 learned ids; each id itself is a signed byte.
            int learnedCount = msg.reader.readUnsignedByte();
            for (int i = 0; i < learnedCount; i++) {
                learnedSkillIds.add(Integer.valueOf(msg.reader.dis.readByte()));
            }
            // This long is read only to advance the stream and is not stored.
            msg.reader.dis.readLong();
            maxMemberSlots = msg.reader.dis.readShort();
            // optional trailing block: gold, points, war record, tasks and shop
            if (msg.reader.dis.available() > 0) {
                this.clanGold = msg.reader.dis.readInt();
                this.clanPoint = msg.reader.dis.readInt();
                this.clanWarWin = msg.reader.dis.readInt();
                this.clanWarLose = msg.reader.dis.readInt();
                this.hasTerritoryBuff = msg.reader.dis.readBoolean();
                // Task count is an unsigned byte, shop count a short; every entry is fully read
                // even when unused so later fields stay aligned.
                int taskCount = msg.reader.readUnsignedByte();
                for (int i = 0; i < taskCount; i++) {
                    ClanTaskEntry task = new ClanTaskEntry();
                    task.id = msg.reader.dis.readInt();
                    task.weekly = msg.reader.dis.readBoolean();
                    task.name = msg.reader.readUTF();
                    task.desc = msg.reader.readUTF();
                    task.progress = msg.reader.dis.readInt();
                    task.target = msg.reader.dis.readInt();
                    task.rewardPoint = msg.reader.dis.readInt();
                    task.rewardCoin = msg.reader.dis.readInt();
                    task.rewardExp = msg.reader.dis.readInt();
                    task.personalBacKhoa = msg.reader.dis.readInt();
                    task.claimed = msg.reader.dis.readBoolean();
                    task.canClaim = msg.reader.dis.readBoolean();
                    clanTasks.addElement(task);
                }
                short shopCount = msg.reader.dis.readShort();
                for (int i = 0; i < shopCount; i++) {
                    ClanShopEntry entry = new ClanShopEntry();
                    entry.shopId = msg.reader.dis.readInt();
                    entry.item = new Item();
                    entry.item.read(msg);
                    entry.levelNeed = msg.reader.dis.readShort();
                    entry.pricePoint = msg.reader.dis.readInt();
                    entry.priceBac = msg.reader.dis.readInt();
                    entry.priceVang = msg.reader.dis.readInt();
                    entry.boughtWeek = msg.reader.dis.readShort();
                    entry.maxBuyWeek = msg.reader.dis.readShort();
                    clanShopItems.addElement(entry);
                }
            }
        } catch (Exception e) {
        }
        // Layout below runs even if parsing threw part way, so lists are sized from whatever was
        // read before the failure.
        int startY = tabs.cy + 7;
        DataCenter.gI();
        contentTop = startY + 0;
        rowHeight = 15;
        // Info list holds 11 visible rows of 15 pixels and is sized for 13 rows plus the wrapped
        // info lines.
        slots[0] = new LangLa_ScrollRegion((byte) 1, tabs.getContentX() + 7, contentTop + 10, width - 8 - 100, rowHeight * 11, rowHeight, 13 + wrappedInfo.length);
        refreshMemberList();
        rowHeight = 26;
        // Skill list shows six 26-pixel rows, one per entry of DataCenter.gI().SkillClan.
        slots[2] = new LangLa_ScrollRegion((byte) 1, tabs.getContentX() + 8, contentTop + 6, 190, rowHeight * 6 + 1, rowHeight, DataCenter.gI().SkillClan.length);
        rowHeight = 15;
        slots[3] = new LangLa_ScrollRegion((byte) 1, tabs.getContentX() + 7, contentTop + 10, width - 8 - 100, rowHeight * 11, rowHeight, notices.size());
        // Task rows are 36 pixels and shop rows 42 pixels, matching the three text lines painted
        // in each row.
        slots[4] = new LangLa_ScrollRegion((byte) 1, tabs.getContentX() + 8, contentTop + 20, 190, 144, 36, clanTasks.size());
        slots[5] = new LangLa_ScrollRegion((byte) 1, tabs.getContentX() + 8, contentTop + 21, 190, 142, 42, clanShopItems.size());
        DataCenter.gI();
        DataCenter.gI();
        DataCenter.gI();
        // Item grid has 6 columns and always at least 30 cells, so an empty clan still shows a
        // full grid of empty slots; more items add rows.
        itemGrid = new LangLa_GridRegion((byte) 1, tabs.getContentX() + 9, contentTop + 5, 192, 160, 32, Utlis.ceilDiv(clanItems.size() < 30 ? 30 : clanItems.size(), 6), 6);
        // Role label and colour default to plain member and are replaced only for roles 5, 4 and
        // 3.
        roleLabel = Caption.roleMember;
        roleColor = -7812062;
        if (myRole == 5) {
            roleLabel = Caption.roleLeader;
            roleColor = -2560;
        } else if (myRole == 4) {
            roleLabel = Caption.roleViceLeader;
            roleColor = -3407617;
        } else if (myRole == 3) {
            roleLabel = Caption.roleElder;
            roleColor = -48128;
        }
        // Measured once here and used both for the underline in paint and the width of the
        // role-label touch zone.
        roleLabelWidth = mFont.getZoomedWidth(mFont.fontDefault, roleLabel);
    }

    /**
     * Rebuilds visibleMembers from members and replaces slots[1] with a new list, so any scroll
     * position or selection in the old list is dropped.
     */
    private void refreshMemberList() {
        visibleMembers.clear();
        if (onlineOnlyCheck.checked) {
            for (int i = 0; i < members.size(); i++) {
                LangLa_ClanMember member = (LangLa_ClanMember) members.elementAt(i);
                if (member.online) {
                    visibleMembers.add(member);
                }
            }
        } else {
            // Without the filter the view holds every member in server order, so indexes from
            // slots[1] match members too.
            visibleMembers.addAll(members);
        }
        // Written on every rebuild, including the first one during construction, which stores back
        // the value just read.
        Binary.writeBoolean("clan" + Char.gI().idEntity, onlineOnlyCheck.checked);
        int listX = tabs.getContentX() + 7 + 0;
        DataCenter.gI();
        int listW = width - 8 - 100;
        DataCenter.gI();
        int listY = contentTop - 0;
        // Compact view shows six 25-pixel rows; the full view shows three 50-pixel rows, both 150
        // pixels tall.
        if (compactViewCheck.checked) {
            rowHeight = 25;
            slots[1] = new LangLa_ScrollRegion((byte) 1, listX, listY + 6, listW, rowHeight * 6, rowHeight, visibleMembers.size());
        } else {
            rowHeight = 50;
            slots[1] = new LangLa_ScrollRegion((byte) 1, listX, listY + 6, listW, rowHeight * 3, rowHeight, visibleMembers.size());
        }
    }

    /**
     * Receives the action command from ClanActionPopup after it has closed: 3002 claims the
     * selected task, 3003 validates and asks to buy the selected shop entry.
     */
    public void onClanPopupAction(int cmd) {
        if (cmd == 3002) {
            try {
                // Only positive ids are sent, so the initial -1 and an id of 0 never reach the
                // server.
                if (selectedTaskId > 0) {
                    Message m = Message.create((byte) -88);
                    m.writeInt(selectedTaskId);
                    m.send();
                }
            } catch (Exception e) {
            }
            return;
        }
        if (cmd == 3003) {
            // Looks the entry up again by id rather than holding the object, so a message that
            // reloaded clanShopItems is respected.
            ClanShopEntry e = findShopEntry(selectedShopId);
            if (e == null) {
                return;
            }
            // Chỉ Tộc trưởng (role 5) mới được mua shop gia tộc
            if (myRole != 5) {
                DataCenter.gI().currentScreen.showMessage(
                    "Chỉ Tộc trưởng mới có quyền mua Shop Gia Tộc.", -65536);
                return;
            }
            // Checks run in a fixed order and stop at the first failure with its own message:
            // role, level, weekly limit, points, silver, gold.
            if (clanLevel < e.levelNeed) {
                DataCenter.gI().currentScreen.showMessage("Gia tộc cần đạt cấp " + e.levelNeed + ".", -65536);
                return;
            }
            // A limit of 2 with boughtWeek 2 stops here; maxBuyWeek 0 skips the check entirely.
            if (e.maxBuyWeek > 0 && e.boughtWeek >= e.maxBuyWeek) {
                DataCenter.gI().currentScreen.showMessage("Đã hết lượt mua món này trong tuần.", -65536);
                return;
            }
            if (clanPoint < e.pricePoint) {
                DataCenter.gI().currentScreen.showMessage("Không đủ Điểm gia tộc.", -65536);
                return;
            }
            if (clanSilver < e.priceBac) {
                DataCenter.gI().currentScreen.showMessage("Không đủ Ngân sách Bạc gia tộc.", -65536);
                return;
            }
            if (clanGold < e.priceVang) {
                DataCenter.gI().currentScreen.showMessage("Không đủ Ngân sách Vàng gia tộc.", -65536);
                return;
            }
            // Falls back to the item id when no template is found, so the text never shows a null
            // name.
            String nm = e.item.getItemTemplate() != null ? e.item.getItemTemplate().name : ("Item #" + e.item.id);
            String msg = "Mua " + e.item.getAmount() + "x " + nm + " gửi thư cho toàn bộ " + members.size()
                + " thành viên với giá " + Utlis.numberFormat(e.pricePoint) + " Điểm GT, "
                + Utlis.numberFormat(e.priceBac) + " Bạc quỹ và " + Utlis.numberFormat(e.priceVang) + " Vàng quỹ?";
            // The actual purchase is sent only when this confirm returns command 2005 to
            // handleEvent.
            DataCenter.gI().currentScreen.showConfirm(msg, 2005, this);
        }
    }

    /**
     * Linear search by shopId; returns null when the id is -1 or no longer present.
     */
    private ClanShopEntry findShopEntry(int shopId) {
        for (int i = 0; i < clanShopItems.size(); i++) {
            ClanShopEntry e = (ClanShopEntry) clanShopItems.elementAt(i);
            if (e.shopId == shopId) {
                return e;
            }
        }
        return null;
    }

    /**
     * Positions are relative to this screen, so screen edges are shifted by cx and cy. With screen
     * width 320, popup width 225 and cx 10, the right limit is 85; an anchor at 100 then flips the
     * popup left to 100 - 228 = -128, and the left clamp raises it to -10.
     */
    private void showPopupClamped(int anchorX, int anchorY, ClanActionPopup popup) {
        if (popup.cx > DataCenter.gI().widthScreen - popup.width - cx) {
            popup.cx = (short) (DataCenter.gI().widthScreen - popup.width - cx);
        }
        // When pushing against the right edge moved the popup left of the anchor, it is placed
        // wholly left of the anchor with a 3-pixel gap.
        if (popup.cx < anchorX) {
            popup.cx = (short) (anchorX - (popup.width + 3));
        }
        if (popup.cx < -cx) {
            popup.cx = (short) (-cx);
        }
        if (popup.cy > DataCenter.gI().heightScreen - popup.height - cy) {
            popup.cy = (short) (DataCenter.gI().heightScreen - popup.height - cy);
        }
        if (popup.cy < -cy) {
            popup.cy = (short) (-cy);
        }
        showPopup(popup);
        // Kept as activePopup so the screen tracks the popup it just showed.
        currentPopup = popup;
    }

    @Override
    public void handleEvent(LangLa_TouchArea button, int x, int y) {
        // Superclass handling always runs first; the clan commands below are handled only on page
        // 0.
        super.handleEvent(button, x, y);
        if (currentTab() != 0) {
            return;
        }
        switch (button.id) {
            case 1001:
                // Stores the tab so reopening the screen starts on it; the bound check guards a
                // stale list index.
                if (button.list.selectedIndex >= 0 && button.list.selectedIndex < tabs.menu.labels.length) {
                    GameSrc.gI().lastClanTab = (byte) button.list.selectedIndex;
                    tabs.select(button.list.selectedIndex);
                }
                break;
            case 1004:
                // Menu is placed 86 pixels above the tap, near the role label at the bottom, and
                // shifted 15 down when it holds only two entries.
                int menuY = y - 86;
                Vector items = new Vector();
                // Leader gets manage, fund, contribute and gold; vice leader gets manage,
                // contribute, gold and leave; everyone else contribute, gold and leave. The ids
                // come back through onAction.
                if (myRole == 5) {
                    items.addElement(new LangLa_MenuEntry(60, Caption.manageClan));
                    items.addElement(new LangLa_MenuEntry(61, Caption.clanFund));
                    items.addElement(new LangLa_MenuEntry(62, Caption.contribute));
                    items.addElement(new LangLa_MenuEntry(66, "Góp vàng"));
                } else if (myRole == 4) {
                    items.addElement(new LangLa_MenuEntry(60, Caption.manageClan));
                    items.addElement(new LangLa_MenuEntry(62, Caption.contribute));
                    items.addElement(new LangLa_MenuEntry(66, "Góp vàng"));
                    items.addElement(new LangLa_MenuEntry(63, Caption.leaveClan));
                } else {
                    items.addElement(new LangLa_MenuEntry(62, Caption.contribute));
                    items.addElement(new LangLa_MenuEntry(66, "Góp vàng"));
                    items.addElement(new LangLa_MenuEntry(63, Caption.leaveClan));
                }
                if (items.size() > 0) {
                    String[] labels = new String[items.size()];
                    short[] values = new short[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        LangLa_MenuEntry item = (LangLa_MenuEntry) items.elementAt(i);
                        labels[i] = item.text;
                        values[i] = (short) item.id;
                    }
                    if (items.size() == 2) {
                        menuY += 15;
                    }
                    currentPopup = createMenu(this, x + 5, menuY, new LangLa_MenuData(0, values, labels));
                }
                break;
            case 1010:
                if (button.list.selectedIndex >= 0) {
                    // The selected index refers to visibleMembers, since this command is only
                    // built for the member tab and getMember reads that vector while tab 1 is
                    // selected.
                    showMemberMenu(button.list.selectedIndex, x, y);
                }
                break;
            case 1011:
                if (button.list.selectedIndex >= 0) {
                    // Non-leaders are treated as already learned, so the description leaves out
                    // the price line for them.
                    boolean learned = learnedSkillIds.contains(DataCenter.gI().SkillClan[button.list.selectedIndex].id);
                    if (myRole != 5) {
                        learned = true;
                    }
                    String desc = buildSkillDescription(button.list.selectedIndex, learned);
                    int popupX = 27 + ((LangLa_ScrollRegion) button.list).cx;
                    // Popup top follows the tapped row: list top plus row offset minus scroll, so
                    // row 2 at 26 pixels with scroll 10 lands 42 pixels below the list top, plus
                    // 1.
                    int popupY = ((LangLa_ScrollRegion) button.list).cy + button.list.selectedIndex * button.list.rowHeight - button.list.scrollY;
                    popupY += 1;
                    LangLa_InfoPopup popup = new LangLa_InfoPopup(popupX, popupY, 220, this, desc, learned);
                    // Same edge clamping as showPopupClamped except there is no top clamp for this
                    // popup.
                    if (popup.cx > DataCenter.gI().widthScreen - popup.width - cx) {
                        popup.cx = (short) (DataCenter.gI().widthScreen - popup.width - cx);
                    }
                    if (popup.cx < 27 + ((LangLa_ScrollRegion) button.list).cx) {
                        popup.cx = (short) ((27 + ((LangLa_ScrollRegion) button.list).cx) - (popup.width + 3));
                    }
                    if (popup.cx < -cx) {
                        popup.cx = (short) (-cx);
                    }
                    if (popup.cy > DataCenter.gI().heightScreen - popup.height - cy) {
                        popup.cy = (short) (DataCenter.gI().heightScreen - popup.height - cy);
                    }
                    showPopup(popup);
                    currentPopup = popup;
                }
                break;
            case 2001:
                try {
                    // Kicks the member named when the kick confirm opened.
                    if (pendingTargetName != null) {
                        Message message = Message.create((byte) -97);
                        message.writeUTF(pendingTargetName);
                        message.send();
                    }
                } catch (Exception e) {
                }
                break;
            case 1012:
                // Builds the task popup text as colour-tagged lines, one per part: name,
                // description, progress, clan rewards, personal reward, then a status line.
                if (button.list.selectedIndex >= 0 && button.list.selectedIndex < clanTasks.size()) {
                    ClanTaskEntry e = (ClanTaskEntry) clanTasks.elementAt(button.list.selectedIndex);
                    selectedTaskId = e.id;
                    StringBuilder sb = new StringBuilder();
                    sb.append(e.weekly ? "c#yellow" : "c#moc").append(e.name).append("\r\n");
                    sb.append("c#white").append(e.desc).append("\r\n");
                    sb.append("c#green").append("Tiến độ: ").append(Utlis.numberFormat(e.progress)).append("/").append(Utlis.numberFormat(e.target)).append("\r\n");
                    sb.append("c#yellow").append("Thưởng Tộc: +").append(Utlis.numberFormat(e.rewardPoint)).append(" Điểm GT, +")
                        .append(Utlis.numberFormat(e.rewardCoin)).append(" Bạc quỹ, +")
                        .append(Utlis.numberFormat(e.rewardExp)).append(" EXP + Quà Kho\r\n");
                    sb.append("c#white").append("Thưởng cá nhân: +").append(Utlis.numberFormat(e.personalBacKhoa)).append(" Bạc khóa\r\n");
                    // Status priority: already claimed, then claimable, then target met without
                    // claim rights, then still in progress; a task at 10/10 that cannot be claimed
                    // gets the red line.
                    if (e.claimed) {
                        sb.append("c#green").append("Trạng thái: Bạn đã nhận thưởng.");
                    } else if (e.canClaim) {
                        sb.append("c#green").append("Trạng thái: Đủ điều kiện, bấm Nhận!");
                    } else if (e.progress >= e.target) {
                        sb.append("c#red").append("Cần tham gia đóng góp để nhận thưởng cá nhân.");
                    } else {
                        sb.append("c#white").append("Trạng thái: Đang thực hiện.");
                    }
                    int popupX = 15 + ((LangLa_ScrollRegion) button.list).cx;
                    int popupY = ((LangLa_ScrollRegion) button.list).cy + button.list.selectedIndex * button.list.rowHeight - button.list.scrollY + 1;
                    // The claim button is shown only when canClaim is true; otherwise the popup
                    // only closes.
                    ClanActionPopup popup = new ClanActionPopup(popupX, popupY, 225, this, sb.toString(), "Nhận", 3002, e.canClaim ? false : true);
                    showPopupClamped(popupX, popupY, popup);
                }
                break;
            case 1013:
                if (button.list.selectedIndex >= 0 && button.list.selectedIndex < clanShopItems.size()) {
                    ClanShopEntry e = (ClanShopEntry) clanShopItems.elementAt(button.list.selectedIndex);
                    selectedShopId = e.shopId;
                    String nm = e.item.getItemTemplate() != null ? e.item.getItemTemplate().name : ("Item #" + e.item.id);
                    StringBuilder sb = new StringBuilder();
                    // Shop popup lists name and amount, optional template detail, item option
                    // texts, then each requirement coloured by whether the clan currently meets
                    // it.
                    sb.append("c#moc").append(nm).append(" (x").append(e.item.getAmount()).append(")\r\n");
                    if (e.item.getItemTemplate() != null && e.item.getItemTemplate().detail != null && e.item.getItemTemplate().detail.length() > 0) {
                        sb.append("c#white").append(e.item.getItemTemplate().detail).append("\r\n");
                    }
                    ItemOption[] ops = e.item.getOptions();
                    if (ops != null) {
                        for (int oi = 0; oi < ops.length; oi++) {
                            String s = ops[oi].getText(0);
                            if (s != null && s.length() > 0) {
                                sb.append("c#green").append(s).append("\r\n");
                            }
                        }
                    }
                    sb.append(clanLevel >= e.levelNeed ? "c#white" : "c#red").append("Yêu cầu Gia tộc cấp: ").append(e.levelNeed).append("\r\n");
                    sb.append(clanPoint >= e.pricePoint ? "c#green" : "c#red").append("Điểm GT: ").append(Utlis.numberFormat(e.pricePoint)).append("\r\n");
                    sb.append(clanSilver >= e.priceBac ? "c#green" : "c#red").append("Ngân sách Bạc: ").append(Utlis.numberFormat(e.priceBac)).append("\r\n");
                    sb.append(clanGold >= e.priceVang ? "c#yellow" : "c#red").append("Ngân sách Vàng: ").append(Utlis.numberFormat(e.priceVang)).append("\r\n");
                    if (e.maxBuyWeek > 0) {
                        sb.append("c#white").append("Lượt mua tuần: ").append(e.boughtWeek).append("/").append(e.maxBuyWeek).append("\r\n");
                    }
                    sb.append("c#yellow").append("Chỉ Tộc trưởng được mua - Gửi thư cho toàn bộ thành viên!");
                    // Only the role and weekly-limit checks hide the buy button here; level and
                    // fund shortfalls are reported when the buy is pressed.
                    boolean onlyClose = (myRole != 5) || (e.maxBuyWeek > 0 && e.boughtWeek >= e.maxBuyWeek);
                    int popupX = 15 + ((LangLa_ScrollRegion) button.list).cx;
                    int popupY = ((LangLa_ScrollRegion) button.list).cy + button.list.selectedIndex * button.list.rowHeight - button.list.scrollY + 1;
                    ClanActionPopup popup = new ClanActionPopup(popupX, popupY, 225, this, sb.toString(), "Mua", 3003, onlyClose);
                    showPopupClamped(popupX, popupY, popup);
                }
                break;
            case 5001:
                // Index is taken first because button.list may be itemGrid itself, whose selection
                // is cleared next; restoring it keeps the tapped cell selected.
                int selected = button.list.selectedIndex;
                itemGrid.selectedIndex = -1;
                button.list.selectedIndex = selected;
                if (button.list.selectedIndex >= 0 && button.list.selectedIndex < clanItems.size()) {
                    // The grid index maps straight into clanItems; cells past the end are padding
                    // and would be out of range for get.
                    currentPopup = createItemPopup(button, this, (Item) clanItems.get(button.list.selectedIndex));
                }
                break;
            case 2002:
                // Reached from the leave confirm; sends the leave request with no confirm of its
                // own.
                requestLeave(false);
                break;
            case LangLa_InfoPopup.LEARN:
                try {
                    // Teaches the skill at the skill list's current selection; an index of -1
                    // throws and is swallowed, so nothing is sent.
                    SkillClan skillClan = DataCenter.gI().SkillClan[slots[2].selectedIndex];
                    Message message = Message.create((byte) -68);
                    message.writeByte(skillClan.id);
                    message.send();
                } catch (Exception e) {
                }
                break;
            case 2004:
                try {
                    Message message = Message.create((byte) -99);
                    message.writeUTF(pendingTargetName);
                    // Role code 5 is the leader code, so this hands leadership to the confirmed
                    // member.
                    message.writeByte(5);
                    message.send();
                } catch (Exception e) {
                }
                break;
            case 2005:
                try {
                    if (selectedShopId > 0) {
                        // Sent only after the 3003 checks passed and the player accepted the
                        // confirm.
                        Message m = Message.create((byte) -87);
                        m.writeInt(selectedShopId);
                        m.send();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onAction(int cmd, Object data, LangLa_ActionHandler src) {
        super.onAction(cmd, data, src);
        if (currentTab() != 0) {
            return;
        }
        switch (cmd) {
            case 51: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    // Member lookups can fail on a stale index; the exception is printed and the
                    // action skipped.
                    LangLa_ClanMember member = getMember(menu.tag);
                    GameSrc.gI();
                    GameSrc.addFriend(member.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            }
            case 52: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    LangLa_ClanMember member = getMember(menu.tag);
                    GameSrc.gI();
                    GameSrc.inviteParty(member.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            }
            case 53: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    // Popups are closed and the info page shown before the request, so the reply
                    // has a page to fill.
                    hidePopups();
                    setPage(lastPage());
                    LangLa_ClanMember member = getMember(menu.tag);
                    GameSrc.gI().viewInfo(member.name, this);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            }
            case 54: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    LangLa_ClanMember member = getMember(menu.tag);
                    GameSrc.gI();
                    GameSrc.openChat(member.name);
                } catch (Exception e) {
                    Utlis.println(e);
                }
                break;
            }
            case 55:
                // Role actions send the role code to set: 0 removes the role, 4 appoints vice
                // leader, 3 appoints elder.
                sendMemberAction((LangLa_MenuData) data, 0);
                break;
            case 56:
                sendMemberAction((LangLa_MenuData) data, 4);
                break;
            case 57:
                sendMemberAction((LangLa_MenuData) data, 3);
                break;
            case 58: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    // Name is stored because the confirm callback 2001 gets no member data.
                    pendingTargetName = getMember(menu.tag).name;
                    DataCenter.gI().currentScreen.showConfirm(Caption.kickConfirmStart + pendingTargetName + Caption.kickConfirmEnd, 2001, this);
                } catch (Exception e) {
                }
                break;
            }
            case 59: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    LangLa_ClanMember member = getMember(menu.tag);
                    GameSrc.gI().openDialog(new LangLa_MemberDialog(owner, member.name));
                } catch (Exception e) {
                }
                break;
            }
            case 60:
                GameSrc.gI().openDialog(new LangLa_ClanManageDialog(owner));
                break;
            case 61:
                // Opens the fund dialog with the silver amount parsed at the last refresh.
                GameSrc.gI().openDialog(new LangLa_ClanFundDialog(owner, clanSilver));
                break;
            case 62:
                // The flag selects between the plain contribution dialog here and the gold one for
                // action 66.
                GameSrc.gI().openDialog(new LangLa_AmountDialog(owner, false));
                break;
            case 63:
                // Goes through the confirm first; its callback 2002 then calls requestLeave(false)
                // to send.
                requestLeave(true);
                break;
            case 64: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    LangLa_ClanMember member = getMember(menu.tag);
                    Message message = Message.create((byte) -91);
                    // Same message toggles the mute state; the menu only offers it when myRole is
                    // above the member's role.
                    message.writeUTF(member.name);
                    message.send();
                } catch (Exception e) {
                }
                break;
            }
            case 65: {
                LangLa_MenuData menu = (LangLa_MenuData) data;
                try {
                    pendingTargetName = getMember(menu.tag).name;
                    DataCenter.gI().currentScreen.showConfirm(Utlis.replaceAll(Caption.transferLeaderConfirm, pendingTargetName), 2004, this);
                } catch (Exception e) {
                }
                break;
            }
            case 66:
                // Góp vàng quỹ gia tộc
                GameSrc.gI().openDialog(new LangLa_AmountDialog(owner, true));
                break;
            case 100:
                refreshMemberList();
                break;
            case 101:
                // Config is written before rebuilding so the choice survives a restart.
                mConfig.gI().writeBoolean(24, compactViewCheck.checked);
                refreshMemberList();
                break;
        }
    }

    /**
     * With confirm true only the dialog opens; the message goes out on the later call with false.
     */
    private void requestLeave(boolean confirm) {
        try {
            if (confirm) {
                DataCenter.gI().currentScreen.showConfirm(Caption.leaveClanConfirm, 2002, this);
            } else {
                Message.create((byte) -96).send();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shared sender for role changes: member name then a role byte, under the same message type
     * the transfer uses.
     */
    private void sendMemberAction(LangLa_MenuData menu, int action) {
        try {
            LangLa_ClanMember member = getMember(menu.tag);
            Message message = Message.create((byte) -99);
            message.writeUTF(member.name);
            message.writeByte(action);
            message.send();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the context menu for one visible member; no menu appears for the player's own row,
     * since name equality there is exact and nothing is added.
     */
    private void showMemberMenu(int index, int x, int y) {
        Vector items = new Vector();
        LangLa_ClanMember member = getMember(index);
        if (!member.name.equals(Char.gI().name)) {
            if (myRole == 5) {
                // Leader on a member with a role may only remove it; on a plain member may
                // transfer leadership or appoint either role. Kick and member dialog follow in
                // both cases.
                if (member.role > 0) {
                    items.addElement(new LangLa_MenuEntry(55, Caption.removeRole));
                } else {
                    items.addElement(new LangLa_MenuEntry(65, Caption.transferLeader));
                    items.addElement(new LangLa_MenuEntry(56, Caption.appointViceLeader));
                    items.addElement(new LangLa_MenuEntry(57, Caption.appointElder));
                }
                items.addElement(new LangLa_MenuEntry(58, Caption.kickMember));
                items.addElement(new LangLa_MenuEntry(59, Caption.memberDialog));
            } else if (myRole == 4 && member.role <= 3) {
                if (member.role > 0) {
                    items.addElement(new LangLa_MenuEntry(55, Caption.removeRole));
                } else {
                    items.addElement(new LangLa_MenuEntry(57, Caption.appointElder));
                }
                items.addElement(new LangLa_MenuEntry(58, Caption.kickMember));
            }
            // Role 0 never mutes anyone; a vice leader (4) can mute elders and members but not the
            // leader.
            if (myRole > 0 && myRole > member.role) {
                items.addElement(member.muted ? new LangLa_MenuEntry(64, Caption.unmuteMember) : new LangLa_MenuEntry(64, Caption.muteMember));
            }
            if (!GameSrc.gI().isFriend(member.name)) {
                items.addElement(new LangLa_MenuEntry(51, Caption.addFriend));
            }
            items.addElement(new LangLa_MenuEntry(52, Caption.inviteParty));
            items.addElement(new LangLa_MenuEntry(53, Caption.viewInfo));
            items.addElement(new LangLa_MenuEntry(54, Caption.chat));
        }
        if (items.size() > 0) {
            String[] labels = new String[items.size()];
            short[] values = new short[items.size()];
            for (int i = 0; i < items.size(); i++) {
                LangLa_MenuEntry item = (LangLa_MenuEntry) items.elementAt(i);
                labels[i] = item.text;
                values[i] = (short) item.id;
            }
            // Menu tag carries the list index so onAction can find the member again through
            // getMember.
            currentPopup = createMenu(this, x + 25, y, new LangLa_MenuData(index, values, labels));
        }
    }

    @Override
    public void onEvent(int type, Object data) {
    }

    @Override
    public Vector getButtons() {
        Vector buttons = super.getButtons();
        if (currentTab() != 0) {
            return buttons;
        }
        buttons.addElement(tabs.createZone());
        switch (tabs.menu.selected) {
            case 0:
                // Info and notice lists share command 1003, which handleEvent does not handle,
                // so these zones only serve scrolling.
                buttons.addElement(slots[0].createZone(1003, this));
                break;
            case 1:
                buttons.addElement(slots[1].createZone(1010, this));
                break;
            case 2:
                buttons.addElement(itemGrid.createZone(5001, this));
                break;
            case 3:
                buttons.addElement(slots[2].createZone(1011, this));
                break;
            case 4:
                buttons.addElement(slots[3].createZone(1003, this));
                break;
            case 5:
                // Null checks keep the task and shop tabs from failing when those lists were never
                // built.
                if (slots[4] != null) {
                    buttons.addElement(slots[4].createZone(1012, this));
                }
                break;
            case 6:
                if (slots[5] != null) {
                    buttons.addElement(slots[5].createZone(1013, this));
                }
                break;
            default:
                break;
        }
        if (Char.gI().clan != null) {
            DataCenter.gI();
            // Zone spans the role label from labelX - 2 to its measured width plus 2, over the
            // bottom 14 pixels of the content area, and opens the clan menu.
            buttons.addElement(new LangLa_TouchArea(1004, labelX - 2, contentY() + getContentHeight() - 14, labelX + roleLabelWidth + 2, contentY() + getContentHeight(), (LangLa_ScrollRegion) null, this));
        }
        return buttons;
    }

    @Override
    public void paint(Graphics g) {
        // Superclass draws frame and page first; the tab content and role label are drawn only on
        // page 0.
        super.paint(g);
        if (currentTab() != 0) {
            return;
        }
        switch (tabs.menu.selected) {
            case 0:
                tabs.paint(g, 61);
                // Only the info tab resets the translation to the screen origin before drawing its
                // rows.
                translateTo(g, cx, cy);
                paintInfo(g);
                break;
            case 1:
                tabs.paint(g, 61);
                paintMembers(g);
                break;
            case 2:
                tabs.paint(g, 61);
                paintItems(g);
                break;
            case 3:
                tabs.paint(g, -11);
                paintSkills(g);
                break;
            case 4:
                tabs.paint(g, -11);
                paintNotices(g);
                break;
            case 5:
                tabs.paint(g, -11);
                paintClanTasks(g);
                break;
            case 6:
                tabs.paint(g, -11);
                paintClanShop(g);
                break;
            default:
                break;
        }
        if (Char.gI().clan != null) {
            DataCenter.gI();
            labelX = 18;
            DataCenter.gI();
            // Role label is drawn at x 18 in the bottom strip and labelX is set here for the touch
            // zone built in getButtons.
            mFont.drawString(mFont.fontDefault, g, roleLabel, labelX, contentY() + getContentHeight() - 10, 0, roleColor, -10275328);
            g.setColor(roleColor);
            // A coloured line under the role label marks it as tappable.
            g.drawLine(labelX, contentY() + getContentHeight() - 5, labelX + roleLabelWidth, contentY() + getContentHeight() - 5);
        }
    }

    /**
     * 3,000,000 gives "3M"; 2,500,000 gives "2.5M"; 2,050,000 gives "2.0M" since only one decimal
     * digit is kept; 15,300 gives "15K"; values under 10,000, and negative ones, use the full
     * formatted number.
     */
    private static String shortNum(int n) {
        if (n >= 1000000) {
            if (n % 1000000 == 0) {
                return (n / 1000000) + "M";
            }
            return (n / 1000000) + "." + ((n % 1000000) / 100000) + "M";
        }
        if (n >= 10000) {
            return (n / 1000) + "K";
        }
        return Utlis.numberFormat(n);
    }

    /**
     * Draws the clan point total above the list, then one 36-pixel row per visible task with name,
     * status and reward lines.
     */
    private void paintClanTasks(Graphics g) {
        if (Char.gI().clan == null || slots[4] == null) {
            return;
        }
        int pointX = tabs.getContentX() + 10;
        int pointY = contentTop + 11;
        mFont.drawString(mFont.fontDefault, g, "Điểm GT: " + Utlis.numberFormat(clanPoint), pointX, pointY, 0, -7812062, 0);
        beginClip(g, slots[4]);
        // An empty task list shows a placeholder line inside the clipped list area.
        if (clanTasks.size() == 0) {
            mFont.drawString(mFont.fontDefault, g, "Chưa có nhiệm vụ gia tộc.", 8, 12, 0, -1, 0);
        }
        for (int i = 0; i < clanTasks.size(); i++) {
            int y = i * slots[4].rowHeight;
            // Rows outside the scrolled view are skipped before any drawing or lookup.
            if (!slots[4].isVisible(y)) continue;
            ClanTaskEntry e = (ClanTaskEntry) clanTasks.elementAt(i);
            if (slots[4].selectedIndex == i) {
                drawBox(g, 0, y + 1, slots[4].width - 2, slots[4].rowHeight - 3, -15, 84, 5, 1, 1);
            } else {
                drawBox(g, 0, y + 1, slots[4].width - 2, slots[4].rowHeight - 3, -14, 84, 5, 1, 1);
            }
            mFont.drawString(mFont.fontSecondary, g, e.name, 5, y + 8, 0, e.weekly ? -2560 : -7812062, 0);
            String state;
            int stateColor;
            // Same priority as the task popup: claimed, claimable, target met, else short progress
            // such as 12K/50K.
            if (e.claimed) {
                state = "Đã nhận";
                stateColor = -6710887;
            } else if (e.canClaim) {
                state = "[NHẬN]";
                stateColor = -16742145;
            } else if (e.progress >= e.target) {
                state = "Xong";
                stateColor = -2560;
            } else {
                state = shortNum(e.progress) + "/" + shortNum(e.target);
                stateColor = -1;
            }
            mFont.drawString(mFont.fontDefault, g, state, slots[4].width - 6, y + 8, 1, stateColor, 0);
            mFont.drawString(mFont.fontTitle, g,
                "Tộc: +" + shortNum(e.rewardPoint) + " ĐGT, +" + shortNum(e.rewardCoin) + " bạc, +" + e.rewardExp + " EXP", 5, y + 19, 0, -1, 0);
            mFont.drawString(mFont.fontTitle, g,
                "Cá nhân: +" + shortNum(e.personalBacKhoa) + " bạc khóa (bấm xem)", 5, y + 29, 0, -6488, 0);
        }
        endClip(g);
    }

    /**
     * Draws the balance line, then one 42-pixel row per visible offer with item slot, name and
     * level, and two price lines coloured by affordability.
     */
    private void paintClanShop(Graphics g) {
        if (Char.gI().clan == null || slots[5] == null) {
            return;
        }
        int pointX = tabs.getContentX() + 8;
        int pointY = contentTop + 11;
        String bal = "ĐGT:" + shortNum(clanPoint) + " | Bạc:" + shortNum(clanSilver) + " | Vàng:" + shortNum(clanGold);
        mFont.drawString(mFont.fontTitle, g, bal, pointX, pointY, 0, -2560, 0);
        beginClip(g, slots[5]);
        if (clanShopItems.size() == 0) {
            mFont.drawString(mFont.fontDefault, g, "Shop gia tộc hiện chưa có vật phẩm.", 8, 12, 0, -1, 0);
        }
        for (int i = 0; i < clanShopItems.size(); i++) {
            int y = i * slots[5].rowHeight;
            if (!slots[5].isVisible(y)) continue;
            ClanShopEntry e = (ClanShopEntry) clanShopItems.elementAt(i);
            if (slots[5].selectedIndex == i) {
                drawBox(g, 0, y + 1, slots[5].width - 2, slots[5].rowHeight - 3, -15, 84, 5, 1, 1);
            } else {
                drawBox(g, 0, y + 1, slots[5].width - 2, slots[5].rowHeight - 3, -14, 84, 5, 1, 1);
            }
            drawItemSlot(g, 3, y + 6, e.item, slots[5].selectedIndex == i);
            String nm = e.item.getItemTemplate() != null ? e.item.getItemTemplate().name : ("Item #" + e.item.id);
            // A name over 17 characters is cut to 16 plus "..", so a 20-character name shows 18
            // characters.
            if (nm.length() > 17) nm = nm.substring(0, 16) + "..";
            mFont.drawString(mFont.fontSecondary, g, nm + " x" + e.item.getAmount(), 36, y + 9, 0, clanLevel >= e.levelNeed ? -2560 : -3089954, 0);
            String lv = "Lv." + e.levelNeed;
            mFont.drawString(mFont.fontTitle, g, lv, slots[5].width - 5, y + 9, 1, clanLevel >= e.levelNeed ? -16742145 : -3089954, 0);
            boolean canAffordPoints = clanPoint >= e.pricePoint;
            boolean canAffordSilver = clanSilver >= e.priceBac;
            boolean canAffordGold = clanGold >= e.priceVang;
            mFont.drawString(mFont.fontTitle, g,
                "ĐGT:" + shortNum(e.pricePoint) + "  Bạc:" + shortNum(e.priceBac), 36, y + 20, 0, (canAffordPoints && canAffordSilver) ? -1 : -3089954, 0);
            String lim = e.maxBuyWeek > 0 ? ("  (" + e.boughtWeek + "/" + e.maxBuyWeek + ")") : "";
            mFont.drawString(mFont.fontTitle, g, "Vàng:" + shortNum(e.priceVang) + lim, 36, y + 31, 0, canAffordGold ? -2560 : -3089954, 0);
        }
        endClip(g);
    }

    /**
     * Called only for tab 1, so slots[tabs.menu.selected] here is slots[1]; rows alternate layout
     * on compactViewCheck.
     */
    private void paintMembers(Graphics g) {
        beginClip(g, slots[1]);
        for (int i = 0; i < visibleMembers.size(); i++) {
            LangLa_ClanMember member = (LangLa_ClanMember) visibleMembers.get(i);
            // The selected row gets a different background from the rest.
            if (i == slots[tabs.menu.selected].selectedIndex) {
                drawBox(g, 0, i * slots[tabs.menu.selected].rowHeight, slots[tabs.menu.selected].width, slots[tabs.menu.selected].rowHeight - 2, 4, 84, 5, 1, 1);
            } else {
                drawBox(g, 0, i * slots[tabs.menu.selected].rowHeight, slots[tabs.menu.selected].width, slots[tabs.menu.selected].rowHeight - 2, -17, 84, 5, 1, 1);
            }
            if (!compactViewCheck.checked) {
                // Full view: avatar frame and avatar, online or offline icon, mute icon, then four
                // text lines of name and role, class and level, contribution and total.
                LangLa_ImageDraw.drawImage(g, 92, 0, 22, i * slots[tabs.menu.selected].rowHeight + 24, 86, (byte) 3);
                LangLa_ImageDraw.drawImage(g, member.getAvatarId(), 0, 22, i * slots[tabs.menu.selected].rowHeight + 24, 83, (byte) 3);
                if (member.online) {
                    LangLa_ImageDraw.drawIcon(g, 302, 0, 5, i * slots[tabs.menu.selected].rowHeight + 32, 20);
                } else {
                    LangLa_ImageDraw.drawIcon(g, 304, 0, 5, i * slots[tabs.menu.selected].rowHeight + 32, 20);
                }
                if (member.muted) {
                    LangLa_ImageDraw.drawIcon(g, 584, 0, slots[tabs.menu.selected].width - 10, i * slots[tabs.menu.selected].rowHeight + 36, 3);
                }
                int textX = 46;
                int textY = i * slots[tabs.menu.selected].rowHeight + 8;
                // The pressed row's text moves one pixel down and right as press feedback, except
                // on the player's own row.
                if (i == slots[tabs.menu.selected].pressed && !member.name.equals(Char.gI().name)) {
                    textX++;
                    textY++;
                }
                String role = "";
                if (member.role == 5) {
                    role = " (" + Caption.roleLeader + ")";
                } else if (member.role == 4) {
                    role = " (" + Caption.roleViceLeader + ")";
                } else if (member.role == 3) {
                    role = " (" + Caption.roleElder + ")";
                }
                mFont.drawStringSimple(mFont.fontDefault, g, Caption.memberInfoLabels[3] + " " + member.name + role, textX, textY, 0, -1);
                // Class name is looked up by member.classId in DataCenter.gI().DataNameChar.
                mFont.drawStringSimple(mFont.fontDefault, g, Caption.memberInfoLabels[4] + " " + DataCenter.gI().DataNameChar[member.classId].name + ", " + Caption.memberInfoLabels[5] + " " + member.level, textX, textY + 10, 0, -1);
                mFont.drawStringSimple(mFont.fontDefault, g, Caption.contributionLabel + " " + Utlis.numberFormat(member.contribution), textX, textY + 20, 0, -1);
                mFont.drawStringSimple(mFont.fontDefault, g, Caption.totalContributionLabel + " " + Utlis.numberFormat(member.totalContribution), textX, textY + 30, 0, -1);
            } else {
                // Compact view draws smaller avatar and icons and packs the same fields into two
                // title-font lines.
                LangLa_ImageDraw.drawImage(g, 92, 0, 11, i * slots[tabs.menu.selected].rowHeight + 11, 42, (byte) 3);
                LangLa_ImageDraw.drawImage(g, member.getAvatarId(), 0, 11, i * slots[tabs.menu.selected].rowHeight + 11, 40, (byte) 3);
                if (member.online) {
                    LangLa_ImageDraw.drawImage(g, 302, 0, 3, i * slots[tabs.menu.selected].rowHeight + 14, 60, (byte) 20);
                } else {
                    LangLa_ImageDraw.drawImage(g, 304, 0, 3, i * slots[tabs.menu.selected].rowHeight + 14, 60, (byte) 20);
                }
                if (member.muted) {
                    LangLa_ImageDraw.drawImage(g, 584, 0, slots[tabs.menu.selected].width - 6, i * slots[tabs.menu.selected].rowHeight + 15, 60, (byte) 3);
                }
                int textX = 24;
                int textY = i * slots[tabs.menu.selected].rowHeight + 7;
                if (i == slots[tabs.menu.selected].pressed && !member.name.equals(Char.gI().name)) {
                    textX++;
                    textY++;
                }
                String role = "";
                if (member.role == 5) {
                    role = " (" + Caption.roleLeader + ")";
                } else if (member.role == 4) {
                    role = " (" + Caption.roleViceLeader + ")";
                } else if (member.role == 3) {
                    role = " (" + Caption.roleElder + ")";
                }
                mFont.drawStringSimple(mFont.fontTitle, g, Caption.memberInfoLabels[3] + " " + member.name + role + ", " + Caption.memberInfoLabels[4] + " " + DataCenter.gI().DataNameChar[member.classId].name + ", " + Caption.memberInfoLabels[5] + " " + member.level, textX, textY, 0, -1);
                mFont.drawStringSimple(mFont.fontTitle, g, Caption.contributionLabel + " " + Utlis.numberFormat(member.contribution) + ", " + Caption.totalContributionLabel + " " + Utlis.numberFormat(member.totalContribution), textX, textY + 10, 0, -1);
            }
        }
        endClip(g);
    }

    /**
     * Cell index is row * columns + column; cells past the item count draw as empty slots, and
     * both axes use itemGrid.rowHeight as the cell pitch.
     */
    private void paintItems(Graphics g) {
        beginClip(g, itemGrid);
        for (int i = 0; i < itemGrid.itemCount; i++) {
            for (int j = 0; j < itemGrid.columns; j++) {
                // Visibility is tested per row, so the check repeats for each column of a row.
                if (itemGrid.isRowVisible(i)) {
                    if (i * itemGrid.columns + j < clanItems.size()) {
                        drawItemSlot(g, j * itemGrid.rowHeight, i * itemGrid.rowHeight, (Item) clanItems.get(i * itemGrid.columns + j), i * itemGrid.columns + j == itemGrid.selectedIndex);
                    } else {
                        drawItemSlot(g, j * itemGrid.rowHeight, i * itemGrid.rowHeight, (Item) null, i * itemGrid.columns + j == itemGrid.selectedIndex);
                    }
                }
            }
        }
        endClip(g);
    }

    /**
     * Each 26-pixel skill row has an icon at x 1 and a background from x 28, with name and either
     * the learned mark or the price.
     */
    private void paintSkills(Graphics g) {
        if (Char.gI().clan == null) {
            return;
        }
        tabs.getContentX();
        beginClip(g, slots[2]);
        for (int i = 0; i < DataCenter.gI().SkillClan.length; i++) {
            int y = i * slots[2].rowHeight;
            if (slots[2].isVisible(y)) {
                if (slots[2].selectedIndex == i) {
                    drawBox(g, 28, y + 1, slots[2].width - 29, 25, -15, 84, 5, 1, 1);
                } else {
                    drawBox(g, 28, y + 1, slots[2].width - 29, 25, -14, 84, 5, 1, 1);
                }
                mFont.drawString(mFont.fontSecondary, g, DataCenter.gI().SkillClan[i].name, 35, y + 8, 0, -7812062, 0);
                if (learnedSkillIds.contains(DataCenter.gI().SkillClan[i].id)) {
                    mFont.drawString(mFont.fontDefault, g, Caption.learned, 35, y + 18, 0, -2560, 0);
                } else {
                    mFont.drawString(mFont.fontDefault, g, Caption.priceLabel + " " + Utlis.numberFormat(DataCenter.gI().SkillClan[i].moneyBuy) + " " + Caption.coinUnit, 35, y + 18, 0, -1, 0);
                }
                LangLa_ImageDraw.drawIcon(g, DataCenter.gI().SkillClan[i].idIcon, 0, 1, y + 1, 20);
            }
        }
        // The selected skill's icon cell gets a 26-pixel outline, drawn inside the clip so it
        // scrolls with the list.
        if (slots[2].selectedIndex >= 0) {
            int selectedY = slots[2].selectedIndex * slots[2].rowHeight;
            g.setColor(-1);
            g.drawRect(0, selectedY, 26, 26);
        }
        endClip(g);
        DataCenter.gI();
    }

    /**
     * Rows are numbered by a running counter so each line lands one row below the last; the
     * wrapped info text starts after the last fixed row.
     */
    private void paintInfo(Graphics g) {
        beginClip(g, slots[0]);
        int row = 0;
        mFont.drawString(mFont.fontDefault, g, Caption.clanNameLabel + clanName, 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        // A zero maximum is treated as 1 so the percentage never divides by zero; 450 of 1200
        // shows 37% after integer division.
        int levelMax = levelExpMax == 0 ? 1 : levelExpMax;
        mFont.drawString(mFont.fontDefault, g, Caption.clanLevelLabel + clanLevel + " + " + levelExp * 100 / levelMax + "%", 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        mFont.drawString(mFont.fontDefault, g, Caption.clanExpLabel + Utlis.numberFormat(levelExp) + "/" + Utlis.numberFormat(levelExpMax), 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        String expInfo = Caption.contributionLabel + Utlis.numberFormat(clanExp) + "/" + Utlis.numberFormat(getContributeNeed());
        int expRow = row++;
        mFont.drawString(mFont.fontDefault, g, expInfo, 6, 7 + expRow * slots[0].rowHeight, 0, -1, 0);
        if (Char.gI().clan != null) {
            int need = getContributeNeed();
            if (clanExp >= need) {
                // The note is placed just right of the contribution text, using the measure from
                // mFont.getZoomedWidth, one pixel higher than the row.
                mFont.drawString(mFont.fontDefault, g, "(" + Caption.contributionReached + ")", mFont.getZoomedWidth(mFont.fontDefault, expInfo) + 10, 6 + expRow * slots[0].rowHeight, 0, -16742145, 0);
            } else {
                mFont.drawString(mFont.fontDefault, g, "(" + Caption.contributionMissing + ")", mFont.getZoomedWidth(mFont.fontDefault, expInfo) + 10, 6 + expRow * slots[0].rowHeight, 0, -3089954, 0);
            }
        }
        // Shows members against 15 + 5 per level, so level 4 gives 35, followed by the
        // maxMemberSlots value inserted into Caption.memberSlotsFormat.
        mFont.drawString(mFont.fontDefault, g, Caption.memberCountLabel + this.members.size() + "/" + (15 + (clanLevel * 5)) + Utlis.replaceAll(Caption.memberSlotsFormat, "" + maxMemberSlots), 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        mFont.drawString(mFont.fontDefault, g, Caption.silverLabel + Utlis.numberFormat(clanSilver) + Caption.silverUnit, 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        mFont.drawString(mFont.fontDefault, g, "Ngân sách vàng: " + Utlis.numberFormat(this.clanGold) + " vàng", 6, 7 + row++ * slots[0].rowHeight, 0, -2560, 0);
        mFont.drawString(mFont.fontDefault, g, "Điểm gia tộc: " + Utlis.numberFormat(this.clanPoint), 6, 7 + row++ * slots[0].rowHeight, 0, -16742145, 0);
        mFont.drawString(mFont.fontDefault, g, Caption.rankLabel + clanRank, 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        String warInfo = "Gia tộc chiến: " + this.clanWarWin + "T - " + this.clanWarLose + "B";
        // Territory ownership adds a suffix and switches the whole war line's colour.
        if (this.hasTerritoryBuff) warInfo += " | Chủ Lãnh Thổ";
        mFont.drawString(mFont.fontDefault, g, warInfo, 6, 7 + row++ * slots[0].rowHeight, 0, this.hasTerritoryBuff ? -2560 : -1, 0);
        if (Char.gI().clan != null) {
            // The update time is formatted only while the player is in a clan; otherwise just the
            // label appears.
            mFont.drawString(mFont.fontDefault, g, Caption.timeLabel + Utlis.formatTime(lastUpdate), 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        } else {
            mFont.drawString(mFont.fontDefault, g, Caption.timeLabel, 6, 7 + row++ * slots[0].rowHeight, 0, -1, 0);
        }
        for (int i = 0; i < wrappedInfo.length; i++) {
            mFont.drawString(mFont.fontDefault, g, wrappedInfo[i], 6, 7 + (row + i) * slots[0].rowHeight, 0, -2560, 0);
        }
        endClip(g);
    }

    private void paintNotices(Graphics g) {
        beginClip(g, slots[3]);
        for (int i = 0; i < notices.size(); i++) {
            // Notices were wrapped at parse time, so each stored line takes exactly one row.
            mFont.drawRaw(g, (String) notices.get(i), 6, 5 + i * slots[3].rowHeight, 0, -6488);
        }
        endClip(g);
        // Drawn after the clip ends so the scroll bar can sit outside the list bounds.
        slots[3].paintScrollBar(g, -10, -16);
    }

    /**
     * Updates the tab bar, item grid and every built list on page 0, whichever tab is shown; null
     * slots are skipped.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (currentTab() != 0) {
            return;
        }
        tabs.update();
        itemGrid.update();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] != null) {
                slots[i].update();
            }
        }
    }

    /**
     * Index meaning depends on the tab: on the member tab it points into the filtered
     * visibleMembers, elsewhere into members; a negative index returns null.
     */
    private LangLa_ClanMember getMember(int index) {
        LangLa_ClanMember member = null;
        if (index >= 0) {
            if (tabs.menu.selected == 1) {
                member = (LangLa_ClanMember) visibleMembers.elementAt(index);
            } else {
                member = (LangLa_ClanMember) members.elementAt(index);
            }
        }
        return member;
    }

    @Override
    public void setPage(int transitionToId) {
        super.setPage(transitionToId);
        if (pageBar != null && currentTab() == lastPage()) {
            pageBar.setState(2);
            updateLayout();
        }
        // tabs is still null if setPage runs before the constructor assigns it, so tab work is
        // skipped then.
        if (tabs != null) {
            tabs.removeItems();
            if (transitionToId == 0) {
                tabs.select(tabs.menu.selected);
            }
        }
    }

    /**
     * When show is false a price line is added after the detail. Lines are wrapped to 180 pixels,
     * the title with the secondary font and the rest with the default font, then joined with CRLF.
     */
    private String buildSkillDescription(int index, boolean show) {
        SkillClan skillClan = DataCenter.gI().SkillClan[index];
        Vector lines = new Vector();
        lines.addElement("c#moc" + skillClan.name);
        if (skillClan.detail != null && skillClan.detail.length() > 0) {
            lines.addElement(skillClan.detail);
        }
        if (!show) {
            lines.addElement("c#yellow" + Caption.priceLabel + " " + Utlis.numberFormat(DataCenter.gI().SkillClan[index].moneyBuy) + " " + Caption.coinUnit);
        }
        lines.addElement("c#green" + Caption.effectLabel);
        addSkillRequirements(lines, skillClan);
        Vector wrapped = new Vector();
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.elementAt(i));
            if (i == 0) {
                Vector ws = mFont.splitTextToLines(mFont.fontSecondary, line, 180);
                for (int k = 0; k < ws.size(); k++) {
                    wrapped.add(new LangLa_MenuEntry(0, (String) ws.elementAt(k)));
                }
            } else {
                Vector ws = mFont.splitTextToLines(mFont.fontDefault, line, 180);
                for (int k = 0; k < ws.size(); k++) {
                    wrapped.add(new LangLa_MenuEntry(1, (String) ws.elementAt(k)));
                }
            }
        }
        // Only the text of each wrapped entry is kept; the entry id set above is not part of the
        // result.
        String des = "";
        LangLa_MenuEntry[] popupItems = new LangLa_MenuEntry[wrapped.size()];
        for (int i = 0; i < wrapped.size(); i++) {
            popupItems[i] = (LangLa_MenuEntry) wrapped.elementAt(i);
            des = des + popupItems[i].text;
            if (i < popupItems.length - 1) {
                des = des + "\r\n";
            }
        }
        return des;
    }

    /**
     * Appends the level requirement, red when clanLevel is below skillClan.levelNeed, then each
     * option whose text is non-empty.
     */
    private void addSkillRequirements(Vector des, SkillClan skillClan) {
        if (clanLevel >= skillClan.levelNeed) {
            des.addElement("c#white" + Caption.skillInfoLabels[3] + skillClan.levelNeed);
        } else {
            des.addElement("c#red" + Caption.skillInfoLabels[3] + skillClan.levelNeed);
        }
        ItemOption[] options = skillClan.getOptions();
        ItemOption[] optionList = options;
        int count = optionList.length;
        for (int i = 0; i < count; i++) {
            ItemOption option = optionList[i];
            String text = option.getText(0);
            if (text != null && text.length() > 0) {
                des.addElement(text);
            }
        }
    }

    @Override
    public void onClose() {
        // Any failure in the map check is swallowed so super.onClose always runs.
        try {
            // on map 44, closing this screen opens function 93
            if (GameSrc.gI().getMapTemplate() != null && GameSrc.gI().getMapTemplate().id == 44) {
                GameSrc.gI();
                GameSrc.openFunc(93);
            }
        } catch (Exception e) {
        }
        super.onClose();
    }
}
