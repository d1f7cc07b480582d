package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.tgame.model.Caption;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The clan window, opened from the game, against the stand-in server. */
class ClanWindowTest {

    private static boolean foundOnLogin;

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        foundOnLogin = screen() instanceof LoginPCScreen;
    }

    /** Leaves the client as it was found: on the login screen, or in the game with nothing open. */
    @AfterAll
    static void leave() throws Exception {
        closeAll();
        if (foundOnLogin && !(screen() instanceof LoginPCScreen)) {
            TestApp.run(() -> Session.gI().close());
            TestApp.waitFor("login screen", () -> screen() instanceof LoginPCScreen, 15000);
        }
    }

    // ---- the game and the clan window ----

    static MainScreen screen() {
        return DataCenter.gI().currentScreen;
    }

    /** Logs user in through the login screen, creates name (class cls) unless the account has it, and enters the game with it. */
    static void enterGame(String user, String name, int cls) throws Exception {
        if (!(screen() instanceof LoginPCScreen)) {
            TestApp.run(() -> Session.gI().close());
            TestApp.waitFor("login screen", () -> screen() instanceof LoginPCScreen, 15000);
        }
        TestApp.run(() -> {
            LoginPCScreen login = (LoginPCScreen) screen();
            try {
                ((mTextBox) TestApp.field(login, "userBox")).setFocus(true);
                TestApp.type(login, user);
                ((mTextBox) TestApp.field(login, "passBox")).setFocus(true);
                TestApp.type(login, "pw");
                login.keyPressed(com.badlogic.gdx.Input.Keys.ENTER);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        TestApp.waitFor("character list", () -> screen() instanceof SelectCharScreen, 15000);
        SelectCharScreen select = (SelectCharScreen) screen();
        if (charView(select, name) == null) {
            TestApp.run(() -> {
                select.onAction(2007, null, null);
                select.a(new LangLa_TouchArea(1000 + cls, 0, 0, 1, 1, null, select), 0, 0);
            });
            mTextBox box = TestApp.field(select, "nameInput");
            LangLa_SlideLayout classes = TestApp.field(select, "classScroll");
            TestApp.waitFor("class slide-in", () -> !classes.sliding && !box.hidden, 10000);
            TestApp.run(() -> {
                box.setText(name);
                select.onAction(2007, null, null);
            });
            TestApp.waitFor("new list", () -> screen() != select && screen() instanceof SelectCharScreen, 15000);
        }
        SelectCharScreen listed = (SelectCharScreen) screen();
        Object view = charView(listed, name);
        assertNotNull(view, "character " + name);
        TestApp.run(() -> listed.a(new LangLa_TouchArea(3001, 0, 0, 1, 1, null, listed, view), 0, 0));
        TestApp.waitFor("game screen", () -> screen() instanceof GameSrc && name.equals(Char.gI().name), 15000);
    }

    private static Object charView(SelectCharScreen s, String name) throws Exception {
        Vector chars = TestApp.field(s, "playerList");
        for (Object v : chars) {
            if (((LangLa_CharView) v).character.name.equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** A new account with a new character in the clan, in the game; returns the character's name. */
    static String enterAsNewMember() throws Exception {
        String name = "N" + (System.nanoTime() % 100000000);
        enterGame("u" + System.nanoTime(), name, 4);
        return name;
    }

    /** In the game as the clan's leader, found by the leader name the clan window shows. */
    static LangLa_ClanScreen enterAsLeader() throws Exception {
        if (!(screen() instanceof GameSrc) || Char.gI().clan == null) {
            enterAsNewMember();
        }
        String leader = TestApp.field(openClan(), "leaderName");
        if (!leader.equals(Char.gI().name)) {
            // the stand-in logs each character's account as it creates it
            Matcher m = Pattern.compile("\\] (\\S+) created " + Pattern.quote(leader) + " class").matcher(Files.readString(Paths.get("target/stub-server.log")));
            assertTrue(m.find(), "account of " + leader);
            closeAll();
            enterGame(m.group(1), leader, 0);
        }
        LangLa_ClanScreen s = openClan();
        assertEquals(5, s.myRole);
        return s;
    }

    static LangLa_ClanScreen clan() {
        return (LangLa_ClanScreen) GameSrc.gI().findDialog(LangLa_ClanScreen.class);
    }

    /** Asks for the clan as the game screen's C key does, once no window is open. */
    static LangLa_ClanScreen openClan() throws Exception {
        if (clan() == null) {
            TestApp.run(() -> Message.create(MessageHandler.CLAN_INFO).send());
            TestApp.waitFor("clan window", () -> clan() != null, 10000);
        }
        return clan();
    }

    /** Closes every dialog open on the game screen. */
    static void closeAll() throws Exception {
        if (screen() instanceof GameSrc) {
            TestApp.run(() -> {
                while (GameSrc.gI().cE != null) {
                    GameSrc.gI().cE.close();
                }
            });
        }
    }

    /** Taps target id of s's tap targets, with the list's row index selected. */
    static void tap(MainScreen s, int id, int index) throws Exception {
        TestApp.run(() -> {
            for (Object o : s.getButtons()) {
                LangLa_TouchArea z = (LangLa_TouchArea) o;
                if (z.id == id) {
                    if (z.list != null) {
                        z.list.selectedIndex = index;
                    }
                    s.a(z, 20, 20);
                    return;
                }
            }
            fail("no tap target " + id);
        });
    }

    /** The values of the open menu popup of s. */
    static short[] menu(MainScreen s) {
        assertTrue(s.cL instanceof LangLa_kn, "menu open");
        return ((LangLa_kn) s.cL).menu.values;
    }

    /** Taps the entry of the open menu popup of s whose value is value; returns the game's auto-move then. */
    static LangLa_AutoMove choose(MainScreen s, int value) throws Exception {
        LangLa_kn kn = (LangLa_kn) s.cL;
        int index = -1;
        for (int i = 0; i < kn.menu.values.length; i++) {
            if (kn.menu.values[i] == value) {
                index = i;
            }
        }
        assertTrue(index >= 0, "menu entry " + value + " in " + Arrays.toString(kn.menu.values));
        LangLa_ScrollRegion list = TestApp.field(kn, "list");
        list.selectedIndex = index;
        return TestApp.onGl(() -> {
            kn.a(list.createZone(kn.menu.tag, kn), 5, 5);
            return GameSrc.gI().autoMove;
        });
    }

    static LangLa_ClanMember member(LangLa_ClanScreen s, String name) {
        for (Object o : s.members) {
            if (((LangLa_ClanMember) o).name.equals(name)) {
                return (LangLa_ClanMember) o;
            }
        }
        return null;
    }

    /** On the member tab, taps name's row and chooses value of its menu. */
    static void memberAction(LangLa_ClanScreen s, String name, int value) throws Exception {
        tap(s, 1001, 1);
        int row = s.visibleMembers.indexOf(member(s, name));
        assertTrue(row >= 0, name + " listed");
        tap(s, 1010, row);
        choose(s, value);
    }

    /** On the clan window, taps the role label and chooses value. */
    static void roleAction(LangLa_ClanScreen s, int value) throws Exception {
        tap(s, 1004, -1);
        choose(s, value);
    }

    static LangLa_Dialog top() {
        return GameSrc.gI().cE;
    }

    /** Waits for the text dialog the game screen shows on top and closes it; returns its text. */
    static String message() throws Exception {
        TestApp.waitFor("message", () -> top() instanceof LangLa_ch, 10000);
        LangLa_ch d = (LangLa_ch) top();
        TestApp.run(d::close);
        return d.text;
    }

    /** Taps the confirm button of the question on top. */
    static void confirm() throws Exception {
        TestApp.waitFor("question", () -> top() instanceof LangLa_ch && ((LangLa_ch) top()).listener != null, 5000);
        LangLa_ch d = (LangLa_ch) top();
        for (Object o : d.cG) {
            if (o instanceof LangLa_Button && ((LangLa_Button) o).command >= 2000 && ((LangLa_Button) o).command <= 3000) {
                TestApp.run(() -> ((LangLa_Button) o).tap(0, 0));
                return;
            }
        }
        fail("no confirm button");
    }

    /** Types text into the dialog d's field and taps its button 100. */
    static void submit(LangLa_Dialog d, String field, String text) throws Exception {
        mTextBox box = TestApp.field(d, field);
        TestApp.run(() -> {
            box.setText(text);
            for (Object o : d.cG) {
                if (o instanceof LangLa_Button && ((LangLa_Button) o).command == 100) {
                    ((LangLa_Button) o).tap(0, 0);
                }
            }
        });
    }

    // ---- tests ----

    @Test
    void amountDialogGivesSilverAndGoldToTheFundAndRefusesABadNumber() throws Exception {
        enterAsNewMember();
        LangLa_ClanScreen s = openClan();
        int silver = s.clanSilver, gold = s.clanGold, bac = Char.gI().bac, vang = Char.gI().vang;

        roleAction(s, 62);
        LangLa_AmountDialog d = (LangLa_AmountDialog) top();
        submit(d, "amountField", "1500");
        TestApp.waitFor("fund grows", () -> clan().clanSilver == silver + 1500, 5000);
        assertSame(s, clan(), "the open window, under the dialog, is refreshed in place");
        assertEquals(bac - 1500, Char.gI().bac);
        // a number the field cannot hold is refused without a send
        submit(d, "amountField", "999999999999");
        assertEquals(Caption.invalidNumber, message());
        TestApp.run(d::close);

        roleAction(s, 66);
        LangLa_AmountDialog g = (LangLa_AmountDialog) top();
        submit(g, "amountField", "7");
        TestApp.waitFor("gold fund grows", () -> clan().clanGold == gold + 7, 5000);
        assertEquals(vang - 7, Char.gI().vang);
        assertEquals(silver + 1500, clan().clanSilver);
        TestApp.run(g::close);
    }

    private static byte[] clanPayload(boolean trailing) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        o.writeUTF("Mộc");
        o.writeUTF("Bo");
        o.writeLong(1000L);
        o.writeShort(3);
        o.writeInt(450);
        o.writeInt(1200);
        o.writeInt(900);
        o.writeInt(25000);
        o.writeUTF("Lời giới thiệu");
        o.writeByte(2);
        o.writeShort(2);
        for (String n : new String[]{"Bo", Char.gI().name}) {
            o.writeByte(n.equals("Bo") ? 5 : 4);
            o.writeByte(1);
            o.writeByte(0);
            o.writeShort(10);
            o.writeUTF(n);
            o.writeInt(50);
            o.writeInt(5);
            o.writeBoolean(true);
            o.writeBoolean(false);
        }
        o.writeShort(1);
        o.writeUTF("tin");
        o.writeShort(1);
        o.writeShort(428);
        o.writeByte(0);
        o.writeInt(2);
        o.writeBoolean(true);
        o.writeByte(0);
        o.writeByte(1);
        o.writeByte(0);
        o.writeLong(0L);
        o.writeShort(30);
        if (trailing) {
            o.writeInt(77);
            o.writeInt(88);
            o.writeInt(3);
            o.writeInt(1);
            o.writeBoolean(true);
            o.writeByte(1);
            o.writeInt(9);
            o.writeBoolean(false);
            o.writeUTF("t");
            o.writeUTF("d");
            for (int v : new int[]{1, 2, 3, 4, 5, 6}) {
                o.writeInt(v);
            }
            o.writeBoolean(false);
            o.writeBoolean(true);
            o.writeShort(1);
            o.writeInt(4);
            o.writeShort(10);
            o.writeByte(0);
            o.writeInt(1);
            o.writeBoolean(true);
            o.writeByte(0);
            o.writeShort(2);
            o.writeInt(20);
            o.writeInt(30);
            o.writeInt(40);
            o.writeShort(1);
            o.writeShort(5);
        }
        return bytes.toByteArray();
    }

    @Test
    void readClanInfoReadsTheTrailingBlockOnlyWhenItIsThere() throws Exception {
        if (!(screen() instanceof GameSrc)) {
            enterAsNewMember();
        }
        LangLa_ClanScreen s = TestApp.onGl(() -> new LangLa_ClanScreen(GameSrc.gI(), new Message(MessageHandler.CLAN_INFO, clanPayload(true))));
        assertEquals(4, s.myRole);
        assertEquals(3, s.clanLevel);
        assertEquals(25000, s.clanSilver);
        assertEquals(2, s.members.size());
        assertEquals(Arrays.asList(0), s.learnedSkillIds);
        assertEquals(77, s.clanGold);
        assertEquals(88, s.clanPoint);
        assertEquals(3, s.clanWarWin);
        assertEquals(1, s.clanWarLose);
        assertTrue(s.hasTerritoryBuff);
        LangLa_ClanScreen.ClanTaskEntry task = (LangLa_ClanScreen.ClanTaskEntry) s.clanTasks.get(0);
        assertEquals(9, task.id);
        assertEquals(6, task.personalBacKhoa);
        assertTrue(task.canClaim);
        LangLa_ClanScreen.ClanShopEntry entry = (LangLa_ClanScreen.ClanShopEntry) s.clanShopItems.get(0);
        assertEquals(4, entry.shopId);
        assertEquals(10, entry.item.id);
        assertEquals(40, entry.priceVang);
        assertEquals(5, entry.maxBuyWeek);

        // the same window read again without the block keeps nothing of the old one
        byte[] plain = clanPayload(false);
        TestApp.run(() -> s.readClanInfo(new Message(MessageHandler.CLAN_INFO, plain)));
        assertEquals(25000, s.clanSilver);
        assertEquals(0, s.clanGold);
        assertEquals(0, s.clanPoint);
        assertFalse(s.hasTerritoryBuff);
        assertEquals(0, s.clanTasks.size());
        assertEquals(0, s.clanShopItems.size());
        assertEquals(1, s.shopItems.size());
    }

    @Test
    void roleMenuOffersWhatTheRoleAllows() throws Exception {
        if (!(screen() instanceof GameSrc) || Char.gI().clan == null) {
            enterAsNewMember();
        }
        LangLa_ClanScreen s = openClan();
        int role = s.myRole;
        try {
            int[][] expected = {{5, 60, 61, 62, 66}, {4, 60, 62, 66, 63}, {3, 62, 66, 63}, {0, 62, 66, 63}};
            for (int[] e : expected) {
                s.myRole = e[0];
                tap(s, 1004, -1);
                short[] values = menu(s);
                assertArrayEquals(Arrays.copyOfRange(e, 1, e.length), toInts(values), "role " + e[0]);
                s.cL = null;
            }
        } finally {
            s.myRole = role;
        }
    }

    @Test
    void itemCellShowsItsItemAndAnEmptyCellNothing() throws Exception {
        if (!(screen() instanceof GameSrc) || Char.gI().clan == null) {
            enterAsNewMember();
        }
        LangLa_ClanScreen s = openClan();
        tap(s, 1001, 2);
        s.shopItems.add(new Item(428, true));
        tap(s, 5001, 0);
        assertSame(s.shopItems.get(0), ((LangLa_ItemTooltip) s.cL).item);
        s.cL = null;
        tap(s, 5001, 29);
        assertNull(s.cL);
    }

    private static int[] toInts(short[] v) {
        int[] r = new int[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = v[i];
        }
        return r;
    }

    @Test
    void leaderAppointsRemovesRolesMutesAndKicksAfterConfirm() throws Exception {
        String victim = enterAsNewMember();
        closeAll();
        LangLa_ClanScreen s = enterAsLeader();
        // a plain member: leadership, vice, elder, kick, reward, mute and the common entries
        tap(s, 1001, 1);
        tap(s, 1010, s.visibleMembers.indexOf(member(s, victim)));
        assertArrayEquals(new int[]{65, 56, 57, 58, 59, 64, 51, 52, 53, 54}, toInts(menu(s)));
        s.cL = null;

        memberAction(s, victim, 56);
        TestApp.waitFor("vice leader", () -> member(clan(), victim).role == 4, 5000);
        memberAction(clan(), victim, 55);
        TestApp.waitFor("role removed", () -> member(clan(), victim).role == 0, 5000);
        memberAction(clan(), victim, 57);
        TestApp.waitFor("elder", () -> member(clan(), victim).role == 3, 5000);
        memberAction(clan(), victim, 64);
        TestApp.waitFor("muted", () -> member(clan(), victim).muted, 5000);

        memberAction(clan(), victim, 58);
        assertEquals(victim, clan().pendingTargetName);
        confirm();
        TestApp.waitFor("kicked", () -> member(clan(), victim) == null, 5000);
    }

    @Test
    void leaderTransfersLeadershipAfterConfirm() throws Exception {
        String heir = enterAsNewMember();
        closeAll();
        LangLa_ClanScreen s = enterAsLeader();
        String me = Char.gI().name;
        memberAction(s, heir, 65);
        confirm();
        TestApp.waitFor("new leader", () -> member(clan(), heir).role == 5, 5000);
        assertEquals(0, clan().myRole);
        assertEquals(0, member(clan(), me).role);
        assertEquals(heir, TestApp.field(clan(), "leaderName"));
    }

    @Test
    void manageFundAndRewardDialogsSendWhatTheyCollect() throws Exception {
        LangLa_ClanScreen s = enterAsLeader();
        roleAction(s, 62);
        submit(top(), "amountField", "3000");
        TestApp.waitFor("fund", () -> clan().clanSilver >= 3000, 5000);
        TestApp.run(top()::close);

        roleAction(s, 60);
        String text = "Luyện tập lúc " + System.nanoTime();
        submit((LangLa_ClanManageDialog) top(), "infoField", text);
        TestApp.waitFor("info text", () -> {
            try {
                return String.join("", (String[]) TestApp.field(clan(), "wrappedInfo")).replace(" ", "").equals(text.replace(" ", ""));
            } catch (Exception e) {
                return false;
            }
        }, 5000);

        int fund = clan().clanSilver, bac = Char.gI().bac;
        roleAction(clan(), 61);
        submit((LangLa_ClanFundDialog) top(), "amountField", "1000");
        TestApp.waitFor("withdrawn", () -> clan().clanSilver == fund - 1000, 5000);
        TestApp.waitFor("money", () -> Char.gI().bac == bac + 1000, 5000);

        memberAction(clan(), "Lan", 59);
        LangLa_MemberDialog reward = (LangLa_MemberDialog) top();
        submit(reward, "amountField", "0");
        assertEquals(Caption.invalidNumber, message());
        submit(reward, "amountField", "500");
        TestApp.waitFor("rewarded", () -> clan().clanSilver == fund - 1500, 5000);
        assertFalse(top() instanceof LangLa_MemberDialog);
    }

    @Test
    void leaderLearnsASkillClaimsATaskAndBuysAShopEntryAfterConfirm() throws Exception {
        LangLa_ClanScreen s = enterAsLeader();
        SkillClan skill = DataCenter.gI().SkillClan[0];
        roleAction(s, 62);
        submit(top(), "amountField", String.valueOf(skill.moneyBuy + 10000));
        TestApp.waitFor("fund", () -> clan().clanSilver >= skill.moneyBuy + 10000, 5000);
        TestApp.run(top()::close);

        // the skill's popup: its learn button sends -68 for it
        tap(clan(), 1001, 3);
        tap(clan(), 1011, 0);
        LangLa_InfoPopup popup = (LangLa_InfoPopup) clan().cL;
        TestApp.run(() -> popup.a(new LangLa_TouchArea(LangLa_InfoPopup.LEARN, 0, 0, 1, 1, null, popup), 0, 0));
        TestApp.waitFor("learned", () -> clan().learnedSkillIds.contains((int) skill.id), 5000);

        // task 1 (three members) can be claimed: its popup's button sends -88
        tap(clan(), 1001, 5);
        tap(clan(), 1012, 0);
        LangLa_ClanScreen.ClanActionPopup taskPopup = (LangLa_ClanScreen.ClanActionPopup) clan().cL;
        TestApp.run(() -> taskPopup.a(new LangLa_TouchArea(3002, 0, 0, 1, 1, null, taskPopup), 0, 0));
        TestApp.waitFor("claimed", () -> ((LangLa_ClanScreen.ClanTaskEntry) clan().clanTasks.get(0)).claimed, 5000);

        // the first shop entry, bought after the confirm, goes to the clan's items
        int items = clan().shopItems.size();
        LangLa_ClanScreen.ClanShopEntry entry = (LangLa_ClanScreen.ClanShopEntry) clan().clanShopItems.get(0);
        tap(clan(), 1001, 6);
        tap(clan(), 1013, 0);
        LangLa_ClanScreen.ClanActionPopup shopPopup = (LangLa_ClanScreen.ClanActionPopup) clan().cL;
        TestApp.run(() -> shopPopup.a(new LangLa_TouchArea(3003, 0, 0, 1, 1, null, shopPopup), 0, 0));
        confirm();
        TestApp.waitFor("bought", () -> clan().shopItems.size() == items + 1, 5000);
        assertEquals(entry.boughtWeek + 1, ((LangLa_ClanScreen.ClanShopEntry) clan().clanShopItems.get(0)).boughtWeek);
    }

    @Test
    void shopChecksStopAtTheFirstFailureInTheirOrder() throws Exception {
        if (!(screen() instanceof GameSrc)) {
            enterAsNewMember();
        }
        byte[] payload = clanPayload(true);
        LangLa_ClanScreen s = TestApp.onGl(() -> new LangLa_ClanScreen(GameSrc.gI(), new Message(MessageHandler.CLAN_INFO, payload)));
        // entry 4: clan level 2, 1 of 5 bought, 20 points, 30 silver, 40 gold
        s.selectedShopId = 4;
        String[] expected = {"Chỉ Tộc trưởng mới có quyền mua Shop Gia Tộc.", "Gia tộc cần đạt cấp 2.", "Đã hết lượt mua món này trong tuần.",
                "Không đủ Điểm gia tộc.", "Không đủ Ngân sách Bạc gia tộc.", "Không đủ Ngân sách Vàng gia tộc."};
        LangLa_ClanScreen.ClanShopEntry e = (LangLa_ClanScreen.ClanShopEntry) s.clanShopItems.get(0);
        s.clanLevel = 1;
        s.clanPoint = 0;
        s.clanSilver = 0;
        s.clanGold = 0;
        e.boughtWeek = 5;
        for (int step = 0; step <= expected.length; step++) {
            switch (step) {
                case 1: s.myRole = 5; break;
                case 2: s.clanLevel = 2; break;
                case 3: e.boughtWeek = 4; break;
                case 4: s.clanPoint = 20; break;
                case 5: s.clanSilver = 30; break;
                case 6: s.clanGold = 40; break;
                default: s.myRole = 4;
            }
            TestApp.run(() -> s.onClanPopupAction(3003));
            LangLa_ch d = (LangLa_ch) top();
            TestApp.run(d::close);
            if (step < expected.length) {
                assertEquals(expected[step], d.text);
                assertNull(d.listener);
            } else {
                assertSame(s, d.listener, "all checks passed: the purchase is asked");
            }
        }
    }

    @Test
    void memberMenuAsksFriendPartyChatAndFillsTheInfoPage() throws Exception {
        enterAsNewMember();
        LangLa_ClanScreen s = openClan();
        memberAction(s, "Lan", 51);
        assertTrue(message().startsWith("Lan là bạn của bạn."));
        assertTrue(GameSrc.gI().isFriend("Lan"));
        memberAction(s, "Lan", 52);
        assertTrue(message().startsWith("Đã mời Lan vào nhóm."));
        memberAction(s, "Minh", 54);
        assertTrue(message().startsWith("Trò chuyện với Minh"));

        memberAction(s, "Minh", 53);
        assertEquals(s.j(), s.currentTab());
        TestApp.waitFor("info page", () -> {
            try {
                return TestApp.field(s, "infoLines") != null;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
        String[] lines = TestApp.field(s, "infoLines");
        assertEquals(Caption.memberInfoLabels[3] + " Minh", lines[0]);
        assertEquals(Caption.memberInfoLabels[5] + " 20", lines[2]);
        assertEquals(Caption.memberInfoLabels[1] + " " + Caption.roleMember, lines[4]);
        // the page tab goes back to the clan
        tap(s, -1001, 0);
        assertEquals(0, s.currentTab());
    }

    @Test
    void memberLeavesAfterConfirmAndTheWindowCloses() throws Exception {
        enterAsNewMember();
        LangLa_ClanScreen s = openClan();
        if (s.myRole == 5) {
            // the first character of the stand-in leads the clan: a second one can leave
            closeAll();
            enterAsNewMember();
            s = openClan();
        }
        roleAction(s, 63);
        assertTrue(clan() == s, "the question alone does not leave");
        confirm();
        TestApp.waitFor("window closed", () -> clan() == null, 5000);
        assertNull(Char.gI().clan);
        assertTrue(message().startsWith("Bạn đã rời gia tộc"));
        TestApp.run(() -> Message.create(MessageHandler.CLAN_INFO).send());
        assertEquals("Bạn chưa vào gia tộc.", message());
    }

    @Test
    void closingTheWindowOnMap44OpensFunction93() throws Exception {
        if (!(screen() instanceof GameSrc) || Char.gI().clan == null) {
            enterAsNewMember();
        }
        LangLa_ClanScreen s = openClan();
        short map = GameSrc.gI().mapTemplate.id;
        TestApp.run(() -> {
            GameSrc.gI().mapTemplate.id = 44;
            s.close();
            GameSrc.gI().mapTemplate.id = map;
        });
        assertEquals("Chức năng 93 không có ở máy chủ thay thế.", message());
        assertNull(clan());
    }
}
