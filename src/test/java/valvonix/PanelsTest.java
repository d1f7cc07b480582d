package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.tgame.model.Caption;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The in-game panels (bag, chest money form, auto-skill choice, tab strip, text popup) against the stand-in. */
class PanelsTest {

    /** Item ids of the first slots, "-" for an empty one. */
    private static String slots(Item[] bag, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i > 0 ? "," : "").append(bag[i] == null ? "-" : "" + bag[i].id);
        }
        return sb.toString();
    }

    @Test
    void bagSendsItsCountSortsThroughTheStandInAndShowsItsItems() throws Exception {
        InGame.enter();
        // the stand-in's starting bag is unsorted, with item 5 in two stacks
        assertEquals("7,-,-,-,5,-,-,-,1", slots(Char.gI().arrItemBag, 9));
        // a bag that lost an item here sends the smaller count; the stand-in sends its bag again
        TestApp.run(() -> Char.gI().arrItemBag[0] = null);
        LangLa_BagPanel bag = InGame.open(() -> new LangLa_BagPanel(GameSrc.gI(), null));
        InGame.waitLog(InGame.user + " bag count 4 (here 5)");
        TestApp.waitFor("bag sent again", () -> Char.gI().arrItemBag[0] != null && bag.bagItems == Char.gI().arrItemBag, 10000);
        assertEquals(4, bag.bagGrids[0].itemCount);

        // the bottom button sorts the bag through the stand-in, which sends the new order back
        InGame.tap(bag, bag, bag.bottomButton);
        TestApp.waitFor("sorted bag", () -> slots(Char.gI().arrItemBag, 5).equals("0,1,5,7,-"), 10000);
        assertSame(Char.gI().arrItemBag, bag.bagItems);

        // tapping an item shows its popup beside its cell; a tap on the popup closes it
        LangLa_GridRegion grid = bag.bagGrids[0];
        InGame.tap(bag.cx + grid.cx + 2 * 32 + 16, bag.cy + grid.cy + 16);
        LangLa_ItemTooltip tip = (LangLa_ItemTooltip) bag.currentPopup;
        assertSame(Char.gI().arrItemBag[2], tip.item);
        assertEquals(grid.cx + 2 * 32 + 2 + 32, tip.cx);
        InGame.tap(bag.cx + tip.cx + 5, bag.cy + tip.cy + 5);
        assertNull(bag.currentPopup);

        // with no extension slot the grid holds no cell, frames go on painting and the layout stays
        TestApp.run(() -> Char.gI().arrItemExtend = new Item[0]);
        LangLa_GridRegion ext = TestApp.onGl(() -> bag.bagGrids[1]);
        TestApp.run(() -> { });
        assertSame(ext, TestApp.onGl(() -> bag.bagGrids[1]));
        assertEquals(0, ext.itemCount);
        TestApp.run(() -> Char.gI().arrItemExtend = new Item[1]);
        TestApp.run(bag::close);
    }

    @Test
    void chestMoneyBoxOpensTheAmountDialogWhoseAmountTheStandInApplies() throws Exception {
        InGame.enter();
        LangLa_BagPanel bag = InGame.open(() -> new LangLa_BagPanel(GameSrc.gI(), null));
        // the top button asks the stand-in for function 98, which answers with the chest
        InGame.tap(bag, bag, bag.topButton);
        TestApp.waitFor("chest", () -> InGame.top() instanceof LangLa_ChestPanel, 10000);
        InGame.waitLog(InGame.user + " -> " + MessageHandler.OPEN_FUNC + " (2 bytes)");
        LangLa_ChestPanel first = (LangLa_ChestPanel) InGame.top();
        // the chest's own button asks again: the new chest window takes the place of the first
        InGame.tap(first, first, first.topButton);
        TestApp.waitFor("chest again", () -> InGame.top() instanceof LangLa_ChestPanel && InGame.top() != first, 10000);
        LangLa_ChestPanel chest = (LangLa_ChestPanel) InGame.top();

        // its bac khoa box offers one entry, 10002, which opens the amount dialog of type 1
        LangLa_ScrollRegion[] boxes = TestApp.field(chest, "moneyBoxes");
        InGame.tapRow(chest.cx, chest.cy, boxes[2], 0);
        LangLa_MenuPopup menu = (LangLa_MenuPopup) chest.currentPopup;
        assertEquals(10002, menu.menu.values[0]);
        InGame.tapRow(chest.cx + menu.cx, chest.cy + menu.cy, TestApp.field(menu, "list"), 0);
        TestApp.waitFor("amount dialog", () -> InGame.top() instanceof LangLa_MoneyDepositDialog, 5000);
        LangLa_MoneyDepositDialog amount = (LangLa_MoneyDepositDialog) InGame.top();
        assertEquals((byte) 1, (byte) TestApp.field(amount, "type"));

        // an empty field is no number
        InGame.tap(amount, amount, InGame.button(amount, 100));
        assertEquals(Caption.invalidNumber, InGame.message());
        assertSame(amount, InGame.top());

        // the typed amount goes to the stand-in, which sends the four new amounts
        int bacKhoa = Char.gI().bacKhoa, bac = Char.gI().bac;
        InGame.tap(amount, amount, TestApp.field(amount, "field"));
        TestApp.run(() -> TestApp.type(InGame.screen(), "1500"));
        InGame.tap(amount, amount, InGame.button(amount, 100));
        TestApp.waitFor("money update", () -> Char.gI().bacKhoa == bacKhoa - 1500, 10000);
        assertEquals(bac, Char.gI().bac);
        assertSame(chest, InGame.top());
        // one Escape leaves the plain bag
        TestApp.run(() -> InGame.screen().keyPressed(Input.Keys.ESCAPE));
        assertSame(bag, InGame.top());
        TestApp.run(bag::close);
    }

    @Test
    void autoSkillDialogListsBuffsFirstTogglesRowsSelectsAllAndClears() throws Exception {
        InGame.enter();
        AutoSkillSelectDialog d = InGame.open(() -> new AutoSkillSelectDialog(GameSrc.gI()));
        Vector skills = TestApp.field(d, "skills");
        int selectable = 0;
        for (int i = 0; i < GameSrc.gI().skillBar.size(); i++) {
            selectable += AutoSkillSettings.isSelectableAutoSkill((Skill) GameSrc.gI().skillBar.elementAt(i)) ? 1 : 0;
        }
        assertTrue(selectable < GameSrc.gI().skillBar.size(), "the bar holds a passive skill");
        assertEquals(selectable, skills.size());
        assertTrue(((Skill) skills.elementAt(0)).isBuff());
        assertFalse(((Skill) skills.elementAt(skills.size() - 1)).isBuff());

        InGame.tap(d, d, InGame.button(d, 4002));
        for (int i = 0; i < skills.size(); i++) {
            assertFalse(AutoSkillSettings.gI().isAutoSkillSelected(((Skill) skills.elementAt(i)).idTemplate));
        }
        // a row tap toggles that skill, and the choice is kept in the settings store
        LangLa_ScrollRegion rows = TestApp.field(d, "listView");
        int second = ((Skill) skills.elementAt(1)).idTemplate;
        InGame.tapRow(d.cx, d.cy, rows, 1);
        assertTrue(AutoSkillSettings.gI().isAutoSkillSelected(second));
        assertFalse(AutoSkillSettings.gI().isAutoSkillSelected(((Skill) skills.elementAt(0)).idTemplate));
        assertTrue(java.util.Arrays.asList(Binary.readUTF("auto_skill").split(",")).contains("" + second));
        InGame.tapRow(d.cx, d.cy, rows, 1);
        assertFalse(AutoSkillSettings.gI().isAutoSkillSelected(second));

        InGame.tap(d, d, InGame.button(d, 4001));
        for (int i = 0; i < skills.size(); i++) {
            assertTrue(AutoSkillSettings.gI().isAutoSkillSelected(((Skill) skills.elementAt(i)).idTemplate));
        }
        InGame.tap(d, d, InGame.button(d, 4003));
        assertNotSame(d, InGame.top());

        // with no skill on the bar nothing is listed and no row can be tapped
        AutoSkillSelectDialog empty = TestApp.onGl(() -> {
            Vector bar = (Vector) GameSrc.gI().skillBar.clone();
            GameSrc.gI().skillBar.clear();
            AutoSkillSelectDialog none = new AutoSkillSelectDialog(GameSrc.gI());
            GameSrc.gI().skillBar.addAll(bar);
            return none;
        });
        assertEquals(0, ((Vector) TestApp.field(empty, "skills")).size());
        assertEquals(0, empty.getButtons().size());
    }

    @Test
    void tabStripShowsTheChosenTabsWidgetsOnly() throws Exception {
        TestApp.start();
        MainScreen screen = InGame.screen();
        LangLa_ChestPanel panel = TestApp.onGl(() -> new LangLa_ChestPanel(screen, new String[]{"Đồ"}));
        TestApp.run(() -> screen.openDialog(panel));
        // the bag's buttons belong to its last tab; the panel opens on the first
        assertEquals(0, panel.currentTab());
        assertFalse(panel.widgets.contains(panel.bottomButton));

        LangLa_ScrollRegion strip = panel.pageBar.tabList;
        InGame.tapRow(panel.cx, panel.cy, strip, 1);
        assertEquals(1, panel.currentTab());
        assertTrue(panel.widgets.contains(panel.bottomButton) && panel.widgets.contains(panel.topButton));
        InGame.tapRow(panel.cx, panel.cy, strip, 0);
        assertEquals(0, panel.currentTab());
        assertFalse(panel.widgets.contains(panel.bottomButton) || panel.widgets.contains(panel.topButton));

        // while the strip holds the current tab alone (state 2), a tap on it goes back to the first
        TestApp.run(() -> {
            panel.setPage(1);
            panel.pageBar.setState(2);
        });
        assertEquals(-1, panel.pageBar.mapTabIndex(1));
        InGame.tapRow(panel.cx, panel.cy, strip, 0);
        assertEquals(0, panel.currentTab());
        assertEquals(1, panel.pageBar.mapTabIndex(1));
        TestApp.run(panel::close);
    }

    @Test
    void textPopupShowsAMoneyNameAndWrapsScrollsColourCodedText() throws Exception {
        InGame.enter();
        LangLa_BagPanel bag = InGame.open(() -> new LangLa_BagPanel(GameSrc.gI(), null));
        // in the plain bag a money box names its money in the text popup
        LangLa_ScrollRegion[] boxes = TestApp.field(bag, "moneyBoxes");
        InGame.tapRow(bag.cx, bag.cy, boxes[1], 0);
        LangLa_TextPopup namePopup = (LangLa_TextPopup) bag.currentPopup;
        assertArrayEquals(new String[]{Caption.goldNames[0]}, namePopup.lines);
        LangLa_Button[] popupButtons = TestApp.field(namePopup, "buttons");
        assertEquals(2001, popupButtons[0].command);
        InGame.tap(bag, namePopup, popupButtons[0]);
        assertNull(bag.currentPopup);

        // long text wraps to the width, keeps its colour on the next lines and scrolls
        StringBuilder text = new StringBuilder("c#yellow");
        for (int i = 0; i < 60; i++) {
            text.append(" chữ").append(i);
        }
        LangLa_TextPopup popup = (LangLa_TextPopup) TestApp.onGl(() -> bag.createTextPopup(text.toString(), bag, 10, 10, 150));
        assertTrue(popup.lines.length > 10);
        assertEquals(10 * 13 + 10, popup.height);
        for (int i = 1; i < popup.lines.length; i++) {
            assertTrue(popup.lines[i].startsWith("c#yellow"), popup.lines[i]);
            assertTrue(mFont.getZoomedWidth(mFont.fontDefault, popup.lines[i]) <= 130, popup.lines[i]);
        }
        LangLa_ScrollRegion list = TestApp.field(popup, "listBox");
        assertTrue(list.maxScroll() > 0);
        TestApp.run(bag::close);
    }
}
