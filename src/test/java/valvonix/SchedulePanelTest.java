/*
 * Drives the schedule panel of the running client and checks what it shows and what its buttons
 * do. The game is entered once for the whole class, so every test shares one session and one
 * character. open closes every dialog, sends the SCHEDULE message and polls until the panel is
 * found among the game's dialogs. Most tests then read private fields through TestApp.field or tap
 * zones by id. Anything that touches the client runs on the render thread through TestApp.run or
 * TestApp.onGl, while the checks poll from the test thread with timeouts. Shared state that a test
 * changes, namely the character's class and the static caoThuList, is put back in finally blocks
 * so later tests see the original values.
 */
package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.tgame.model.Caption;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The event schedule panel, opened from the game, against the stand-in server. */
class SchedulePanelTest {

    @BeforeAll
    static void enter() throws Exception {
        // Runs once for the class, so each test starts from whatever the previous test left open;
        // open() compensates by closing all dialogs first.
        InGame.enter();
    }

    static LangLa_SchedulePanel panel() {
        // The tests treat a null result as no schedule panel being open, both while waiting in
        // open and in the assertNull checks after a move.
        return (LangLa_SchedulePanel) GameSrc.gI().findDialog(LangLa_SchedulePanel.class);
    }

    /** Asks for the schedule as the game screen's L key does. */
    static LangLa_SchedulePanel open() throws Exception {
        InGame.closeAll();
        TestApp.run(() -> Message.create(MessageHandler.SCHEDULE).send());
        // The panel appears only after the server's answer arrives, so this polls every 50 ms for
        // up to ten seconds instead of reading the panel at once.
        TestApp.waitFor("schedule panel", () -> panel() != null, 10000);
        return panel();
    }

    @SuppressWarnings("unchecked")
    static Vector<LangLa_ScheduleEvent> day(int d) throws Exception {
        // getEventsForDay is private and static, so it is reached by reflection and invoked with a
        // null receiver.
        Method m = LangLa_SchedulePanel.class.getDeclaredMethod("getEventsForDay", int.class);
        m.setAccessible(true);
        return (Vector<LangLa_ScheduleEvent>) m.invoke(null, d);
    }

    /** On the schedule tab of p, taps the grid cell of the first event of the shown day that test accepts. */
    static void tapEvent(LangLa_SchedulePanel p, java.util.function.Predicate<LangLa_ScheduleEvent> test) throws Exception {
        // Searches the events of the tab the panel currently shows; the index i found here becomes
        // the grid's selected index, so this list must be in the same order as the panel's own.
        Vector<LangLa_ScheduleEvent> events = day((Integer) TestApp.field(p, "selectedDay"));
        for (int i = 0; i < events.size(); i++) {
            if (test.test(events.get(i))) {
                // Copied into an effectively final local because the lambda that runs on the
                // render thread cannot capture the loop variable i.
                int index = i;
                LangLa_GridRegion grid = TestApp.field(p, "listPager");
                // Setting the index and handling the tap happen in one render-thread task, so no
                // frame can run between the two steps.
                TestApp.run(() -> {
                    grid.selectedIndex = index;
                    p.handleEvent(grid.createZone(1010, p), 30, 30);
                });
                return;
            }
        }
        // Reached only when no event of the shown day matches, so the calling test fails instead
        // of silently tapping nothing.
        fail("no such event");
    }

    @Test
    void opensOnTodayWithTheNoticeAndTheBossesTheServerSends() throws Exception {
        // Today is read both before the panel opens and after it, so the check still passes if
        // midnight falls while the panel loads.
        int today = Utlis.getDay();
        LangLa_SchedulePanel p = open();
        int tab = TestApp.field(p, "selectedDay");
        assertTrue(tab == today || tab == Utlis.getDay(), "opened on " + tab);
        Vector lines = TestApp.field(p, "messageLines");
        // The notice must end with the map the client has loaded, so the last of the wrapped
        // notice lines is compared with that map's name.
        assertEquals("Bạn đang ở " + GameSrc.gI().mapTemplate.name + ".", lines.lastElement());
        String[][] bosses = TestApp.field(p, "bossTexts");
        Mob.MobTemplate[] mobs = DataCenter.gI().mobTemplates;
        // bossTexts[0] must hold one entry per mob template, in template order, which the match
        // between the first entry and the first template's name checks.
        assertEquals(mobs.length, bosses[0].length);
        assertEquals(mobs[0].name, bosses[0][0]);
    }

    @Test
    void eachDayListsItsEventsInTimeOrder() throws Exception {
        LangLa_SchedulePanel p = open();
        for (int d = 0; d < 7; d++) {
            // Zone 1020 with index d selects day tab d; all seven tabs, 0 to 6, are visited in
            // turn.
            InGame.tapZone(p, 1020, d);
            Vector<LangLa_ScheduleEvent> events = day(d);
            // Days 0, 2 and 4 list 25 events and the other days list 24, so any change to the
            // schedule table shows up here.
            assertEquals(d == 0 || d == 2 || d == 4 ? 25 : 24, events.size(), "day " + d);
            assertEquals(4, ((LangLa_GridRegion) TestApp.field(p, "listPager")).itemCount);
            for (int i = 0; i < events.size(); i++) {
                assertEquals(d, events.get(i).day);
                // Start times may repeat but never decrease; for example, starts of 3600, 3600 and
                // 7200 pass this check.
                assertTrue(i == 0 || events.get(i - 1).start <= events.get(i).start);
                assertTrue(events.get(i).lines.length > 0, "name wrapped to its cell");
            }
        }
    }

    @Test
    void anEventIsActiveFromItsStartUntilItsEnd() throws Exception {
        // all is read within one second of the clock, so that no event starts or ends in between
        boolean[] active = new boolean[3];
        LangLa_ScheduleEvent expected, first;
        long second;
        do {
            // If the clock's second changes while the values are read, the loop runs again, so
            // every isActive call and getActiveEvent see the same second.
            second = System.currentTimeMillis() / 1000;
            Calendar c = Calendar.getInstance();
            // Seconds since midnight, the same scale as the start and end given to the
            // constructor; for example, 10:00:05 gives 36000 + 0 + 5 = 36005.
            int now = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
            // Event a started 5 s ago and ends in 60 s, so it is running. Event b starts in 30 s
            // and event c ended 30 s ago, so neither of them is running.
            active[0] = new LangLa_ScheduleEvent(0, "a", now - 5, now + 60, -1, -1).isActive();
            active[1] = new LangLa_ScheduleEvent(0, "b", now + 30, now + 60, -1, -1).isActive();
            active[2] = new LangLa_ScheduleEvent(0, "c", now - 60, now - 30, -1, -1).isActive();
            // today's first running event, in time order, or none
            expected = null;
            for (LangLa_ScheduleEvent e : day(Utlis.getDay())) {
                // Keeps only the first running event in the day's time order; getActiveEvent must
                // return that very object, not an equal copy.
                if (expected == null && e.isActive()) {
                    expected = e;
                }
            }
            first = LangLa_SchedulePanel.getActiveEvent();
        } while (System.currentTimeMillis() / 1000 != second);
        assertArrayEquals(new boolean[] {true, false, false}, active);
        assertSame(expected, first);
    }

    @Test
    void findButtonGoesToTheBossOrAsksForAClass() throws Exception {
        LangLa_SchedulePanel p = open();
        TestApp.run(() -> p.setPage(2));
        // After page 2 is shown, zone 9980 at index 3 opens a boss detail. The reward row checked
        // below belongs to the same index 3.
        InGame.tapZone(p, 9980, 3);
        assertTrue((Boolean) TestApp.field(p, "showingBossDetail"));
        // a reward slot shows its item's popup
        Item[][] rewards = TestApp.field(p, "itemsPerBoss");
        InGame.tapZone(p, 3000, -1);
        assertTrue(p.currentPopup instanceof LangLa_ItemTooltip);
        // Zone 3000 at index -1 must show the first reward of that boss, the same Item object the
        // panel holds in itemsPerBoss.
        assertSame(rewards[3][0], ((LangLa_ItemTooltip) p.currentPopup).item);
        p.currentPopup = null;
        LangLa_Button find = TestApp.field(p, "actionButton");
        // The find button must be unlocked before the taps below; up to two seconds are allowed
        // for that.
        TestApp.waitFor("find button usable", () -> !find.locked, 2000);

        byte cls = Char.gI().idClass;
        // A class of 0 must make find refuse with needClassMessage. The finally block restores the
        // real class even when the tap throws, since later tests share the character.
        TestApp.run(() -> Char.gI().idClass = 0);
        try {
            TestApp.run(() -> find.tap(0, 0));
        } finally {
            TestApp.run(() -> Char.gI().idClass = cls);
        }
        assertEquals(Caption.needClassMessage, InGame.message());
        // A refused find leaves the panel open.
        assertSame(p, panel());

        // boss 2 is found at NPC 32, where the stand-in takes the player (map 32 % 3)
        InGame.tapZone(p, 9981, 0);
        InGame.tapZone(p, 9980, 2);
        // The tap and the read of autoMove happen in one render-thread task, so the move is seen
        // before a later frame can finish it and clear it.
        LangLa_AutoMove move = TestApp.onGl(() -> {
            find.tap(0, 0);
            return GameSrc.gI().autoMove;
        });
        assertEquals(32, move.npcId);
        assertNull(panel());
        // The walk is complete once autoMove is null again and the player is on map 32 % 3, which
        // is 2.
        TestApp.waitFor("taken to the NPC", () -> GameSrc.gI().autoMove == null && GameSrc.gI().mapID == 32 % 3, 10000);
    }

    @Test
    void eventChoicesMoveAskOrRefuse() throws Exception {
        LangLa_SchedulePanel p = open();
        // a village boss: the question, then the NPC
        tapEvent(p, e -> e.npcId == 99);
        TestApp.waitFor("question", () -> InGame.top() instanceof LangLa_MessageDialog, 5000);
        // The question is moveToEventQuestion with eventNames[2] put in by Utlis.replaceAll.
        assertEquals(Utlis.replaceAll(Caption.moveToEventQuestion, Caption.eventNames[2]), ((LangLa_MessageDialog) InGame.top()).text);
        LangLa_AutoMove move = TestApp.onGl(() -> {
            LangLa_MessageDialog d = (LangLa_MessageDialog) InGame.top();
            // Touching area 2001 answers the question. The autoMove read in the same task must
            // then head for NPC 99, and the panel must be closed.
            d.handleEvent(new LangLa_TouchArea(2001, 0, 0, 1, 1, null, d), 0, 0);
            return GameSrc.gI().autoMove;
        });
        assertEquals(99, move.npcId);
        assertNull(panel());

        // Vĩ Thú: a popup of its maps
        p = open();
        tapEvent(p, e -> e.npcId == -2);
        assertTrue(p.currentPopup instanceof LangLa_TextPopup);
        p.currentPopup = null;

        // without a class only the popup that asks for one
        byte cls = Char.gI().idClass;
        TestApp.run(() -> Char.gI().idClass = 0);
        try {
            tapEvent(p, e -> e.npcId == 99);
        } finally {
            TestApp.run(() -> Char.gI().idClass = cls);
        }
        assertTrue(p.currentPopup instanceof LangLa_TextPopup);
        // Without a class, tapping the same event shows only the popup: the top of the dialog
        // stack is still the panel, not a question dialog.
        assertSame(p, InGame.top(), "no question");
        p.currentPopup = null;

        // Cao thủ: the entrance menu; entrance 3 is closed unless a Cao thủ event runs, then it is map 87
        Vector<LangLa_ScheduleEvent> caoThu = TestApp.field(LangLa_SchedulePanel.class, "caoThuList");
        // The static list is shared by every panel, so a copy is kept for the finally block to
        // restore.
        Vector<LangLa_ScheduleEvent> table = new Vector<>(caoThu);
        try {
            // With the list empty no Cao thủ event is running, so entrance 3 must be refused.
            caoThu.clear();
            tapEvent(p, e -> e.mapId == 57);
            // The entrance menu offers exactly the ids 2001 to 2005, and choosing 2003 picks
            // entrance 3.
            assertArrayEquals(new short[]{2001, 2002, 2003, 2004, 2005}, InGame.menu(p));
            InGame.choose(p, 2003);
            assertEquals(Caption.caoThuClosed, InGame.message());
            assertNull(panel());
            // Start 0 and end 24 * 3600 = 86400 cover the whole day, and map 57 matches the tapped
            // event, so entrance 3 must open whatever the time.
            caoThu.add(new LangLa_ScheduleEvent(0, "", 0, 24 * 3600, 57, -1));
            p = open();
            tapEvent(p, e -> e.mapId == 57);
            LangLa_AutoMove entrance = InGame.choose(p, 2003);
            assertEquals(87, entrance.mapId);
            assertEquals(969, entrance.x);
            assertNull(panel());
        } finally {
            caoThu.clear();
            caoThu.addAll(table);
        }
    }
}
