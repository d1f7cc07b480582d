package valvonix;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/** Test steps shared by the in-game tests: a character in the game, taps, menus, messages, the stand-in's log. */
final class InGame {
    /** The account of the character entered last. */
    static String user;

    private InGame() {
    }

    static MainScreen screen() {
        return DataCenter.gI().currentScreen;
    }

    /** Starts the client (once), closes its session, if any, and waits for the login screen. */
    static void logout() throws Exception {
        TestApp.start();
        TestApp.run(() -> DataCenter.gI().showLoginScreen());
        TestApp.waitFor("login screen", () -> screen() instanceof LoginPCScreen, 15000);
    }

    /** Enters the game with a new character of a new account; returns its name. */
    static String enter() throws Exception {
        String name = "T" + System.nanoTime() % 100000000L;
        enter("p" + System.nanoTime(), name);
        return name;
    }

    /** Logs account in through the login screen, creates name unless the account has it, and enters the game with it. */
    static void enter(String account, String name) throws Exception {
        logout();
        user = account;
        logIn(account);
        TestApp.waitFor("character list", () -> screen() instanceof SelectCharScreen, 15000);
        if (charView(name) == null) {
            MainScreen list = screen();
            TestApp.run(() -> {
                Message m = Message.create((byte) -128);
                m.writeByte(7);
                m.writeUTF(name);
                m.send();
            });
            TestApp.waitFor("new character", () -> screen() != list && screen() instanceof SelectCharScreen, 15000);
        }
        SelectCharScreen select = (SelectCharScreen) screen();
        Object view = charView(name);
        Char.gI().arrItemBag = new Item[0];
        TestApp.run(() -> select.handleEvent(new LangLa_TouchArea(3001, 0, 0, 1, 1, null, select, view), 0, 0));
        TestApp.waitFor("game with its bag", () -> screen() instanceof GameSrc && Char.gI().arrItemBag.length == 36, 15000);
    }

    private static Object charView(String name) {
        for (Object v : (Vector) TestApp.field(screen(), "playerList")) {
            if (((LangLa_CharView) v).character.name.equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** Types the account into the login screen and logs in, as its login button does. */
    static void logIn(String account) throws Exception {
        TestApp.run(() -> {
            LoginPCScreen login = (LoginPCScreen) screen();
            ((mTextBox) TestApp.field(login, "userBox")).setText(account);
            ((mTextBox) TestApp.field(login, "passBox")).setText("pw");
            login.submitLogin();
        });
    }

    /** Makes a dialog and opens it on the game screen in one frame, as the game's keys do. */
    static <T extends LangLa_Dialog> T open(java.util.concurrent.Callable<T> make) throws Exception {
        return TestApp.onGl(() -> {
            T d = make.call();
            GameSrc.gI().openDialog(d);
            return d;
        });
    }

    /** Closes every dialog open on the game screen. */
    static void closeAll() throws Exception {
        TestApp.run(() -> {
            while (GameSrc.gI().topDialog != null) {
                GameSrc.gI().topDialog.close();
            }
        });
    }

    /** A finger down and up at (x, y) on the current screen. */
    static void tap(int x, int y) throws Exception {
        TestApp.run(() -> {
            screen().pointerPressed(x, y);
            screen().pointerReleased(x, y);
        });
    }

    /** Taps the middle of widget w of container c (a dialog or a popup of dialog d). */
    static void tap(MainScreen d, MainScreen c, LangLa_Widget w) throws Exception {
        int ox = d.cx + (c == d ? 0 : c.cx), oy = d.cy + (c == d ? 0 : c.cy);
        tap(ox + w.cx + w.width / 2, oy + w.cy + w.height / 2);
    }

    /** Taps the middle of row (or cell) i of list l of container c, which lies at (ox, oy). */
    static void tapRow(int ox, int oy, LangLa_ScrollRegion l, int i) throws Exception {
        int along = i * l.rowHeight + l.rowHeight / 2 - l.scrollY;
        tap(ox + l.cx + (l.direction == 0 ? along : l.width / 2), oy + l.cy + (l.direction == 0 ? l.height / 2 : along));
    }

    /** Hands s its tap target id, with the target list's row index selected. */
    static void tapZone(MainScreen s, int id, int index) throws Exception {
        TestApp.run(() -> {
            for (Object o : s.getButtons()) {
                LangLa_TouchArea z = (LangLa_TouchArea) o;
                if (z.id == id) {
                    if (z.list != null) {
                        z.list.selectedIndex = index;
                    }
                    s.handleEvent(z, 20, 20);
                    return;
                }
            }
            fail("no tap target " + id);
        });
    }

    /** The button of dialog d that sends command. */
    static LangLa_Button button(MainScreen d, int command) {
        for (int i = 0; i < d.widgets.size(); i++) {
            if (d.widgets.elementAt(i) instanceof LangLa_Button && ((LangLa_Button) d.widgets.elementAt(i)).command == command) {
                return (LangLa_Button) d.widgets.elementAt(i);
            }
        }
        throw new AssertionError("no button " + command);
    }

    /** The values of the open menu popup of s. */
    static short[] menu(MainScreen s) {
        assertTrue(s.currentPopup instanceof LangLa_MenuPopup, "menu open");
        return ((LangLa_MenuPopup) s.currentPopup).menu.values;
    }

    /** Chooses the entry of the open menu popup of s whose value is value; returns the game's auto-move then. */
    static LangLa_AutoMove choose(MainScreen s, int value) throws Exception {
        LangLa_MenuPopup menuPopup = (LangLa_MenuPopup) s.currentPopup;
        int index = -1;
        for (int i = 0; i < menuPopup.menu.values.length; i++) {
            if (menuPopup.menu.values[i] == value) {
                index = i;
            }
        }
        assertTrue(index >= 0, "menu entry " + value + " in " + Arrays.toString(menuPopup.menu.values));
        LangLa_ScrollRegion list = TestApp.field(menuPopup, "list");
        list.selectedIndex = index;
        return TestApp.onGl(() -> {
            menuPopup.handleEvent(list.createZone(menuPopup.menu.tag, menuPopup), 5, 5);
            return GameSrc.gI().autoMove;
        });
    }

    /** The top dialog of the current screen. */
    static LangLa_Dialog top() {
        return screen().topDialog;
    }

    /** Waits for a text dialog on top and closes it; returns its text. */
    static String message() throws Exception {
        TestApp.waitFor("message", () -> top() instanceof LangLa_MessageDialog, 10000);
        LangLa_MessageDialog d = (LangLa_MessageDialog) top();
        TestApp.run(d::close);
        return d.text;
    }

    /** The stand-in's log lines that hold text. */
    static List<String> log(String text) {
        try {
            return new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8).lines()
                    .filter(l -> l.contains(text)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits until the stand-in's log holds a line with text. */
    static void waitLog(String text) throws InterruptedException {
        TestApp.waitFor("stand-in log: " + text, () -> !log(text).isEmpty(), 10000);
    }
}
