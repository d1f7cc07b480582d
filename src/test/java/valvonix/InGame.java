package valvonix;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/** Test steps shared by the panel tests: a fresh character in the game, taps, the stand-in's log. */
final class InGame {
    static String user;

    private InGame() {
    }

    /** Whether the client was on the login screen when a test class began (start). */
    private static boolean foundLogin;

    /** Starts the client (once) and notes the screen a test class finds it on. */
    static void start() throws Exception {
        TestApp.start();
        foundLogin = screen() instanceof LoginPCScreen;
    }

    /** Leaves the client on the login screen when the test class found it there (else in the game). */
    static void leave() throws Exception {
        if (foundLogin && !(screen() instanceof LoginPCScreen)) {
            TestApp.run(() -> DataCenter.gI().showLoginScreen());
            TestApp.waitFor("login screen", () -> screen() instanceof LoginPCScreen, 15000);
        }
    }

    static MainScreen screen() {
        return DataCenter.gI().currentScreen;
    }

    /** Logs a new account in through the login screen, creates a character and enters the game. */
    static void enter() throws Exception {
        TestApp.start();
        user = "p" + System.nanoTime();
        TestApp.run(() -> {
            // the game screen outlives a session: what an earlier test left open goes
            while (GameSrc.gI().cE != null) {
                GameSrc.gI().cE.close();
            }
            GameSrc.gI().cL = null;
            DataCenter.gI().showLoginScreen();
        });
        TestApp.waitFor("login screen", () -> screen() instanceof LoginPCScreen, 15000);
        logIn(user);
        TestApp.waitFor("character list", () -> screen() instanceof SelectCharScreen, 15000);
        MainScreen empty = screen();
        TestApp.run(() -> {
            Message m = Message.create((byte) -128);
            m.writeByte(7);
            m.writeUTF("T" + System.nanoTime() % 100000000L);
            m.send();
        });
        TestApp.waitFor("new character", () -> screen() != empty && screen() instanceof SelectCharScreen, 15000);
        selectFirst();
    }

    /** Types the account into the login screen and logs in, as its login button does. */
    static void logIn(String account) throws Exception {
        TestApp.run(() -> {
            try {
                LoginPCScreen login = (LoginPCScreen) screen();
                ((mTextBox) TestApp.field(login, "userBox")).setText(account);
                ((mTextBox) TestApp.field(login, "passBox")).setText("pw");
                login.k();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Selects the first character of the character screen and waits for the game and its bag. */
    static void selectFirst() throws Exception {
        SelectCharScreen select = (SelectCharScreen) screen();
        Vector chars = TestApp.field(select, "playerList");
        Char.gI().arrItemBag = new Item[0];
        TestApp.run(() -> select.a(new LangLa_TouchArea(3001, 0, 0, 1, 1, null, select, chars.elementAt(0)), 0, 0));
        TestApp.waitFor("game with its bag", () -> screen() instanceof GameSrc && Char.gI().arrItemBag.length == 36, 15000);
    }

    /** Makes a dialog and opens it on the game screen in one frame, as the game's keys do. */
    static <T extends LangLa_Dialog> T open(java.util.concurrent.Callable<T> make) throws Exception {
        return TestApp.onGl(() -> {
            T d = make.call();
            GameSrc.gI().openDialog(d);
            return d;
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
    static void tap(MainScreen d, MainScreen c, LangLa_cs w) throws Exception {
        int ox = d.cx + (c == d ? 0 : c.cx), oy = d.cy + (c == d ? 0 : c.cy);
        tap(ox + w.cx + w.width / 2, oy + w.cy + w.height / 2);
    }

    /** Taps the middle of row (or cell) i of list l of container c, which lies at (ox, oy). */
    static void tapRow(int ox, int oy, LangLa_ScrollRegion l, int i) throws Exception {
        int along = i * l.rowHeight + l.rowHeight / 2 - l.scrollY;
        tap(ox + l.cx + (l.direction == 0 ? along : l.width / 2), oy + l.cy + (l.direction == 0 ? l.height / 2 : along));
    }

    /** The button of dialog d that sends command. */
    static LangLa_Button button(MainScreen d, int command) {
        for (int i = 0; i < d.cG.size(); i++) {
            if (d.cG.elementAt(i) instanceof LangLa_Button && ((LangLa_Button) d.cG.elementAt(i)).command == command) {
                return (LangLa_Button) d.cG.elementAt(i);
            }
        }
        throw new AssertionError("no button " + command);
    }

    /** The top dialog of the game screen. */
    static LangLa_Dialog top() {
        return screen().cE;
    }

    /** Waits until the stand-in's log holds a line with text. */
    static void waitLog(String text) throws InterruptedException {
        TestApp.waitFor("stand-in log: " + text, () -> {
            try {
                return new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8).contains(text);
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }
}
