/*
 * Drives the clan window end to end: each test enters the game, opens LangLa_ClanScreen by sending
 * CLAN_INFO, taps its zones and menus through InGame and checks the window's fields once the
 * server's answers arrive. The helpers build on one another: openClan enters and waits for the
 * window, enterAsLeader switches to the leader's account, memberAction and roleAction pick menu
 * entries by value, and confirm and submit finish dialogs. UI changes run through TestApp.run on
 * the app thread, and waits poll with timeouts because answers come asynchronously. openClan
 * reuses a window that is already open, so tests that change its fields put them back.
 */
package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.tgame.model.Caption;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The clan window, opened from the game, against the stand-in server. */
class ClanWindowTest {

    /** In the game as the clan's leader, found by the leader name the clan window shows. */
    static LangLa_ClanScreen enterAsLeader() throws Exception {
        // openClan may first enter with a new character, so the leader name is read only once a
        // window exists.
        String leader = TestApp.field(openClan(), "leaderName");
        if (!leader.equals(Char.gI().name)) {
            // the stand-in logs each character's account as it creates it
            String created = InGame.log(" created " + leader + " class ").get(0);
            // The account is the text between "] " and " created " of the first matching log line;
            // entering with it and the leader name plays the leader.
            InGame.enter(created.substring(created.indexOf("] ") + 2, created.indexOf(" created ")), leader);
        }
        // Opened again after the switch so myRole belongs to the leader; 5 is the leader's role,
        // as the transfer test also shows.
        LangLa_ClanScreen s = openClan();
        assertEquals(5, s.myRole);
        return s;
    }

    /**
     * Null when no clan window is open, which the leave and close tests wait for.
     */
    static LangLa_ClanScreen clan() {
        return (LangLa_ClanScreen) GameSrc.gI().findDialog(LangLa_ClanScreen.class);
    }

    /** In the game with a character of the clan (a new one unless one plays), asks for the clan as the C key does. */
    static LangLa_ClanScreen openClan() throws Exception {
        // A fresh entry happens when the game screen is not shown or the character has no clan,
        // for example after the leave test.
        if (!(InGame.screen() instanceof GameSrc) || Char.gI().clan == null) {
            InGame.enter();
        }
        if (clan() == null) {
            // The request is built and sent on the app thread; the window appears only when the
            // answer arrives, so the wait polls for up to ten seconds.
            TestApp.run(() -> Message.create(MessageHandler.CLAN_INFO).send());
            TestApp.waitFor("clan window", () -> clan() != null, 10000);
        }
        return clan();
    }

    static LangLa_ClanMember member(LangLa_ClanScreen s, String name) {
        // Linear search by name over every member; null means the name is not listed, which the
        // kick test waits for.
        for (Object o : s.members) {
            if (((LangLa_ClanMember) o).name.equals(name)) {
                return (LangLa_ClanMember) o;
            }
        }
        return null;
    }

    /** On the member tab, taps name's row and chooses value of its menu. */
    static void memberAction(LangLa_ClanScreen s, String name, int value) throws Exception {
        // Tab 1 is selected first because visibleMembers, and so the row index, belong to the
        // member tab.
        InGame.tapZone(s, 1001, 1);
        int row = s.visibleMembers.indexOf(member(s, name));
        // Fails here with the member's name rather than tapping row -1 when the name is absent.
        assertTrue(row >= 0, name + " listed");
        InGame.tapZone(s, 1010, row);
        InGame.choose(s, value);
    }

    /** On the clan window, taps the role label and chooses value. */
    static void roleAction(LangLa_ClanScreen s, int value) throws Exception {
        // Zone 1004 is the role label; its menu lists what myRole allows, as
        // roleMenuOffersWhatTheRoleAllows checks.
        InGame.tapZone(s, 1004, -1);
        InGame.choose(s, value);
    }

    /** Taps the confirm button of the question on top. */
    static void confirm() throws Exception {
        // Only a message dialog with a listener counts as a question; a plain notice has none, as
        // the shop checks test shows, so notices do not end the wait.
        TestApp.waitFor("question", () -> InGame.top() instanceof LangLa_MessageDialog && ((LangLa_MessageDialog) InGame.top()).listener != null, 5000);
        LangLa_MessageDialog d = (LangLa_MessageDialog) InGame.top();
        for (Object o : d.widgets) {
            // The first button with a command from 2000 to 3000 is taken as the confirm; it is
            // tapped directly, so the position 0,0 does not matter.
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
        LangLa_Button ok = InGame.button(d, 100);
        // Text and tap run in one task on the app thread, so the button reads the new text.
        TestApp.run(() -> {
            box.setText(text);
            ok.tap(0, 0);
        });
    }

    // ---- tests ----

    @Test
    void amountDialogGivesSilverAndGoldToTheFundAndRefusesABadNumber() throws Exception {
        InGame.enter();
        LangLa_ClanScreen s = openClan();
        // Starting values are kept so each change is checked as a difference: giving 1500 silver
        // moves clanSilver from silver to silver + 1500 and bac down by 1500.
        int silver = s.clanSilver, gold = s.clanGold, bac = Char.gI().bac, vang = Char.gI().vang;

        roleAction(s, 62);
        LangLa_AmountDialog silverDialog = (LangLa_AmountDialog) InGame.top();
        submit(silverDialog, "amountField", "1500");
        TestApp.waitFor("fund grows", () -> clan().clanSilver == silver + 1500, 5000);
        assertSame(s, clan(), "the open window, under the dialog, is refreshed in place");
        assertEquals(bac - 1500, Char.gI().bac);
        // a number the field cannot hold is refused without a send
        submit(silverDialog, "amountField", "999999999999");
        assertEquals(Caption.invalidNumber, InGame.message());
        TestApp.run(silverDialog::close);

        // Entry 66 gives gold: 7 gold raises clanGold by 7 and lowers vang by 7, while clanSilver
        // keeps the earlier 1500.
        roleAction(s, 66);
        LangLa_AmountDialog goldDialog = (LangLa_AmountDialog) InGame.top();
        submit(goldDialog, "amountField", "7");
        TestApp.waitFor("gold fund grows", () -> clan().clanGold == gold + 7, 5000);
        assertEquals(vang - 7, Char.gI().vang);
        assertEquals(silver + 1500, clan().clanSilver);
        TestApp.run(goldDialog::close);
    }

    /**
     * Builds a CLAN_INFO body in the order readClanInfo reads it; with trailing set, the block of
     * gold, points, war results, territory buff, tasks and shop follows.
     */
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
        // Two members: Bo with role 5 and the playing character with role 4, which the window
        // reads as myRole.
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
            // Trailing block starts with clanGold 77, clanPoint 88, 3 wins, 1 loss and the
            // territory buff flag.
            o.writeInt(77);
            o.writeInt(88);
            o.writeInt(3);
            o.writeInt(1);
            o.writeBoolean(true);
            // One clan task with id 9, whose personalBacKhoa the test expects as 6 and canClaim as
            // true.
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
            // One shop entry: shopId 4 holding item 10.
            o.writeShort(1);
            o.writeInt(4);
            o.writeShort(10);
            o.writeByte(0);
            o.writeInt(1);
            o.writeBoolean(true);
            o.writeByte(0);
            // The requirements that shopChecksStopAtTheFirstFailureInTheirOrder steps through one
            // by one.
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
        openClan();
        // The window is built straight from the bytes on the GL thread, so each value read can be
        // compared with what clanPayload wrote.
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
        // Reading into the same object shows readClanInfo clears the trailing fields itself: gold
        // and points drop to 0 and the task and shop lists empty, while the silver of the common
        // part stays 25000.
        TestApp.run(() -> s.readClanInfo(new Message(MessageHandler.CLAN_INFO, plain)));
        assertEquals(25000, s.clanSilver);
        assertEquals(0, s.clanGold);
        assertEquals(0, s.clanPoint);
        assertFalse(s.hasTerritoryBuff);
        assertEquals(0, s.clanTasks.size());
        assertEquals(0, s.clanShopItems.size());
        // clanItems is filled from the common part, so it holds 1 entry either way.
        assertEquals(1, s.clanItems.size());
    }

    @Test
    void roleMenuOffersWhatTheRoleAllows() throws Exception {
        LangLa_ClanScreen s = openClan();
        int role = s.myRole;
        try {
            // Role is set on the window and the label tapped: leader 5, vice 4 and member 0 get
            // these entry values in order; only the leader sees 61, only the other two see 63.
            int[] roles = {5, 4, 0};
            short[][] expected = {{60, 61, 62, 66}, {60, 62, 66, 63}, {62, 66, 63}};
            for (int i = 0; i < roles.length; i++) {
                s.myRole = roles[i];
                InGame.tapZone(s, 1004, -1);
                assertArrayEquals(expected[i], InGame.menu(s), "role " + roles[i]);
                // Dropping the popup lets the next tap open a fresh menu instead of acting on the
                // old one.
                s.currentPopup = null;
            }
        } finally {
            // The real role goes back because openClan hands later tests this same window.
            s.myRole = role;
        }
    }

    @Test
    void itemCellShowsItsItemAndAnEmptyCellNothing() throws Exception {
        LangLa_ClanScreen s = openClan();
        // Tab 2 shows clan items; the item added locally to clanItems shows in cell 0.
        InGame.tapZone(s, 1001, 2);
        s.clanItems.add(new Item(428, true));
        InGame.tapZone(s, 5001, 0);
        assertSame(s.clanItems.get(0), ((LangLa_ItemTooltip) s.currentPopup).item);
        s.currentPopup = null;
        // Cell 29 holds no item, so the tap opens no popup.
        InGame.tapZone(s, 5001, 29);
        assertNull(s.currentPopup);
    }

    @Test
    void leaderAppointsRemovesRolesMutesAndKicksAfterConfirm() throws Exception {
        // The victim enters first, so it is a plain member before the test switches to the
        // leader's account.
        String victim = InGame.enter();
        LangLa_ClanScreen s = enterAsLeader();
        // a plain member: leadership, vice, elder, kick, reward, mute and the common entries
        InGame.tapZone(s, 1001, 1);
        InGame.tapZone(s, 1010, s.visibleMembers.indexOf(member(s, victim)));
        // The leader's menu for a plain member, in this order, with the common 51 to 54 last.
        assertArrayEquals(new short[]{65, 56, 57, 58, 59, 64, 51, 52, 53, 54}, InGame.menu(s));
        s.currentPopup = null;

        // Each action waits for the refreshed member entry before the next: 56 gives role 4, 55
        // clears it to 0, 57 gives role 3 and 64 mutes.
        memberAction(s, victim, 56);
        TestApp.waitFor("vice leader", () -> member(clan(), victim).role == 4, 5000);
        memberAction(clan(), victim, 55);
        TestApp.waitFor("role removed", () -> member(clan(), victim).role == 0, 5000);
        memberAction(clan(), victim, 57);
        TestApp.waitFor("elder", () -> member(clan(), victim).role == 3, 5000);
        memberAction(clan(), victim, 64);
        TestApp.waitFor("muted", () -> member(clan(), victim).muted, 5000);

        // 58 only asks: pendingTargetName holds the victim until confirm sends the kick.
        memberAction(clan(), victim, 58);
        assertEquals(victim, clan().pendingTargetName);
        confirm();
        TestApp.waitFor("kicked", () -> member(clan(), victim) == null, 5000);
    }

    @Test
    void leaderTransfersLeadershipAfterConfirm() throws Exception {
        String heir = InGame.enter();
        LangLa_ClanScreen s = enterAsLeader();
        String me = Char.gI().name;
        // 65 asks before handing over; after confirm the heir has role 5 and the old leader drops
        // to 0 both in myRole and in the member list.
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
        // A deposit of 3000 first, so the later withdrawal of 1000 and reward of 500 can be paid
        // from the fund.
        roleAction(s, 62);
        submit(InGame.top(), "amountField", "3000");
        TestApp.waitFor("fund", () -> clan().clanSilver >= 3000, 5000);
        TestApp.run(InGame.top()::close);

        roleAction(s, 60);
        // nanoTime makes the text new on each run, so an older info text cannot satisfy the wait.
        String text = "Luyện tập lúc " + System.nanoTime();
        submit((LangLa_ClanManageDialog) InGame.top(), "field", text);
        // Spaces are dropped on both sides because the info is kept wrapped into lines, whose end
        // spaces are trimmed.
        TestApp.waitFor("info text", () -> String.join("", (String[]) TestApp.field(clan(), "wrappedInfo")).replace(" ", "")
                .equals(text.replace(" ", "")), 5000);

        // Taken after the deposit: withdrawing 1000 lowers clanSilver by 1000 and raises bac by
        // 1000.
        int fund = clan().clanSilver, bac = Char.gI().bac;
        roleAction(clan(), 61);
        submit((LangLa_ClanFundDialog) InGame.top(), "field", "1000");
        TestApp.waitFor("withdrawn", () -> clan().clanSilver == fund - 1000, 5000);
        TestApp.waitFor("money", () -> Char.gI().bac == bac + 1000, 5000);

        memberAction(clan(), "Lan", 59);
        LangLa_MemberDialog reward = (LangLa_MemberDialog) InGame.top();
        // 0 is refused with Caption.invalidNumber and the dialog stays; 500 is then paid from the
        // fund, ending at fund - 1000 - 500 = fund - 1500, and the dialog closes.
        submit(reward, "field", "0");
        assertEquals(Caption.invalidNumber, InGame.message());
        submit(reward, "field", "500");
        TestApp.waitFor("rewarded", () -> clan().clanSilver == fund - 1500, 5000);
        assertFalse(InGame.top() instanceof LangLa_MemberDialog);
    }

    @Test
    void leaderLearnsASkillClaimsATaskAndBuysAShopEntryAfterConfirm() throws Exception {
        LangLa_ClanScreen s = enterAsLeader();
        SkillClan skill = DataCenter.gI().SkillClan[0];
        roleAction(s, 62);
        // Deposits the skill's price plus 10000 so the fund can pay for it.
        submit(InGame.top(), "amountField", String.valueOf(skill.moneyBuy + 10000));
        TestApp.waitFor("fund", () -> clan().clanSilver >= skill.moneyBuy + 10000, 5000);
        TestApp.run(InGame.top()::close);

        // the skill's popup: its learn button sends -68 for it
        InGame.tapZone(clan(), 1001, 3);
        InGame.tapZone(clan(), 1011, 0);
        LangLa_InfoPopup popup = (LangLa_InfoPopup) clan().currentPopup;
        // The learn button is reached by handing handleEvent a touch area with the LEARN id.
        TestApp.run(() -> popup.handleEvent(new LangLa_TouchArea(LangLa_InfoPopup.LEARN, 0, 0, 1, 1, null, popup), 0, 0));
        TestApp.waitFor("learned", () -> clan().learnedSkillIds.contains((int) skill.id), 5000);

        // task 1 (three members) can be claimed: its popup's button sends -88
        InGame.tapZone(clan(), 1001, 5);
        InGame.tapZone(clan(), 1012, 0);
        LangLa_ClanScreen.ClanActionPopup taskPopup = (LangLa_ClanScreen.ClanActionPopup) clan().currentPopup;
        // 3002 is the claim action of the task popup.
        TestApp.run(() -> taskPopup.handleEvent(new LangLa_TouchArea(3002, 0, 0, 1, 1, null, taskPopup), 0, 0));
        TestApp.waitFor("claimed", () -> ((LangLa_ClanScreen.ClanTaskEntry) clan().clanTasks.get(0)).claimed, 5000);

        // the first shop entry, bought after the confirm, goes to the clan's items
        int items = clan().clanItems.size();
        LangLa_ClanScreen.ClanShopEntry entry = (LangLa_ClanScreen.ClanShopEntry) clan().clanShopItems.get(0);
        InGame.tapZone(clan(), 1001, 6);
        InGame.tapZone(clan(), 1013, 0);
        LangLa_ClanScreen.ClanActionPopup shopPopup = (LangLa_ClanScreen.ClanActionPopup) clan().currentPopup;
        // 3003 only asks, as the shop checks test shows, so confirm is needed before the purchase
        // is sent.
        TestApp.run(() -> shopPopup.handleEvent(new LangLa_TouchArea(3003, 0, 0, 1, 1, null, shopPopup), 0, 0));
        confirm();
        TestApp.waitFor("bought", () -> clan().clanItems.size() == items + 1, 5000);
        // boughtWeek counts this week's purchases of the entry, so it grows by one.
        assertEquals(entry.boughtWeek + 1, ((LangLa_ClanScreen.ClanShopEntry) clan().clanShopItems.get(0)).boughtWeek);
    }

    @Test
    void shopChecksStopAtTheFirstFailureInTheirOrder() throws Exception {
        openClan();
        byte[] payload = clanPayload(true);
        LangLa_ClanScreen s = TestApp.onGl(() -> new LangLa_ClanScreen(GameSrc.gI(), new Message(MessageHandler.CLAN_INFO, payload)));
        // entry 4: clan level 2, 1 of 5 bought, 20 points, 30 silver, 40 gold
        s.selectedShopId = 4;
        String[] expected = {"Chỉ Tộc trưởng mới có quyền mua Shop Gia Tộc.", "Gia tộc cần đạt cấp 2.", "Đã hết lượt mua món này trong tuần.",
                "Không đủ Điểm gia tộc.", "Không đủ Ngân sách Bạc gia tộc.", "Không đủ Ngân sách Vàng gia tộc."};
        LangLa_ClanScreen.ClanShopEntry e = (LangLa_ClanScreen.ClanShopEntry) s.clanShopItems.get(0);
        // Every requirement starts out failing: level 1, no points, silver or gold, and 5 of 5
        // bought.
        s.clanLevel = 1;
        s.clanPoint = 0;
        s.clanSilver = 0;
        s.clanGold = 0;
        e.boughtWeek = 5;
        // Each step makes one more requirement pass, moving the message to the next check: step 0
        // sets role 4 and fails as non-leader, step 1 fails on level 1 below 2, step 3 sets 4 of 5
        // bought and fails on 0 points below 20, and step 6 passes all and gets the purchase
        // question.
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
            // onClanPopupAction(3003) runs the checks directly; the dialog is closed before the
            // asserts so dialogs do not pile up.
            TestApp.run(() -> s.onClanPopupAction(3003));
            LangLa_MessageDialog d = (LangLa_MessageDialog) InGame.top();
            TestApp.run(d::close);
            if (step < expected.length) {
                assertEquals(expected[step], d.text);
                // A failed check shows a plain notice with no listener.
                assertNull(d.listener);
            } else {
                assertSame(s, d.listener, "all checks passed: the purchase is asked");
            }
        }
    }

    @Test
    void memberMenuAsksFriendPartyChatAndFillsTheInfoPage() throws Exception {
        InGame.enter();
        LangLa_ClanScreen s = openClan();
        // each asks the server about the member by name (a UTF of 2 + 3 or 4 bytes)
        memberAction(s, "Lan", 51);
        InGame.message();
        InGame.waitLog(InGame.user + " -> " + MessageHandler.FRIEND + " (5 bytes)");
        // After the friend request, Lan is counted as a friend.
        assertTrue(GameSrc.gI().isFriend("Lan"));
        memberAction(s, "Lan", 52);
        InGame.message();
        InGame.waitLog(InGame.user + " -> " + MessageHandler.PARTY + " (5 bytes)");
        memberAction(s, "Minh", 54);
        InGame.message();
        InGame.waitLog(InGame.user + " -> " + MessageHandler.CHAT + " (6 bytes)");

        // 53 switches to the last page and asks the server; infoLines stays null until the answer
        // fills it.
        memberAction(s, "Minh", 53);
        assertEquals(s.lastPage(), s.currentTab());
        TestApp.waitFor("info page", () -> TestApp.field(s, "infoLines") != null, 5000);
        String[] lines = TestApp.field(s, "infoLines");
        assertEquals(Caption.memberInfoLabels[3] + " Minh", lines[0]);
        assertEquals(Caption.memberInfoLabels[5] + " 20", lines[2]);
        assertEquals(Caption.memberInfoLabels[1] + " " + Caption.roleMember, lines[4]);
        // the page tab goes back to the clan
        InGame.tapZone(s, -1001, 0);
        assertEquals(0, s.currentTab());
    }

    @Test
    void memberLeavesAfterConfirmAndTheWindowCloses() throws Exception {
        InGame.enter();
        LangLa_ClanScreen s = openClan();
        if (s.myRole == 5) {
            // the first character of the stand-in leads the clan: a second one can leave
            InGame.enter();
            s = openClan();
        }
        roleAction(s, 63);
        assertTrue(clan() == s, "the question alone does not leave");
        // Only after confirm does the window close and Char.gI().clan become null.
        confirm();
        TestApp.waitFor("window closed", () -> clan() == null, 5000);
        assertNull(Char.gI().clan);
    }

    @Test
    void closingTheWindowOnMap44OpensFunction93() throws Exception {
        LangLa_ClanScreen s = openClan();
        short map = GameSrc.gI().mapTemplate.id;
        String opens = InGame.user + " -> " + MessageHandler.OPEN_FUNC + " (2 bytes)";
        // Earlier OPEN_FUNC sends of 2 bytes are counted so only the one from this close is
        // measured.
        int before = InGame.log(opens).size();
        // Map id is changed and restored inside one app-thread task, so the change lasts only for
        // the close call.
        TestApp.run(() -> {
            GameSrc.gI().mapTemplate.id = 44;
            s.close();
            GameSrc.gI().mapTemplate.id = map;
        });
        InGame.message();
        // Closing on map 44 adds exactly one OPEN_FUNC send.
        assertEquals(before + 1, InGame.log(opens).size());
        assertNull(clan());
    }
}
