package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The message dialog LangLa_MessageDialog: opened by the client, and sent by the stand-in with its commands. */
class MessageDialogTest {

    @Test
    void messageClosesOnOkConfirmCallsItsListenerLongTextScrollsCountdownCounts() throws Exception {
        // Only the app is started; the first checks need a screen, not a logged-in character.
        TestApp.start();
        MainScreen screen = InGame.screen();
        TestApp.run(() -> screen.showMessage("Xin chào.", -1));
        LangLa_MessageDialog message = (LangLa_MessageDialog) screen.topDialog;
        // The button carrying LangLa_Dialog.CLOSE_ID must take the message off topDialog.
        InGame.tap(message, message, InGame.button(message, LangLa_Dialog.CLOSE_ID));
        assertNotSame(message, screen.topDialog);

        // Collects the touch-area ids the listener receives; the confirm button's command, 2500,
        // must arrive exactly once.
        Vector taps = new Vector();
        LangLa_ActionHandler listener = new LangLa_ActionHandler() {
            public void handleEvent(LangLa_TouchArea area, int x, int y) {
                taps.addElement(area.id);
            }

            public void onEvent(int id, Object data) {
            }

            public void onAction(int id, Object data, LangLa_ActionHandler source) {
            }
        };
        TestApp.run(() -> screen.showConfirm("Đồng ý?", 2500, listener));
        LangLa_MessageDialog confirm = (LangLa_MessageDialog) screen.topDialog;
        InGame.tap(confirm, confirm, InGame.button(confirm, 2500));
        assertEquals(1, taps.size());
        assertEquals(2500, taps.elementAt(0));
        assertNotSame(confirm, screen.topDialog);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("dòng ").append(i).append(' ');
        }
        // One hundred "dòng i" pairs are more than the dialog shows at once, so it grows past 140
        // pixels and its list gets a scroll range.
        LangLa_MessageDialog longText = TestApp.onGl(() -> new LangLa_MessageDialog(text.toString(), screen, 0));
        LangLa_ScrollRegion list = TestApp.field(longText, "scrollList");
        assertTrue(longText.height > 140 && list.maxScroll() > 0);

        // styles 3 and 4 put the seconds left where the text holds %s (read again within one second of the clock)
        LangLa_MessageDialog countdown = TestApp.onGl(() -> {
            // Style 3 with a countdown of 30 and a start two seconds back should show 30 - 2 = 28
            // seconds.
            LangLa_MessageDialog d = new LangLa_MessageDialog("Còn %s giây", screen, 3);
            d.countdown = 30;
            long second;
            // If the clock's second changes between setting startTime and onShow, the elapsed time
            // can be off by one, so the loop retries until both fall within the same second.
            do {
                second = Utlis.time() / 1000;
                d.startTime = (int) second - 2;
                d.onShow();
            } while (Utlis.time() / 1000 != second);
            return d;
        });
        assertEquals("Còn 28 giây", countdown.lines[0]);
    }

    @Test
    void chestQuestionSendsItsMessageIdOrClosesTheChestWithIt() throws Exception {
        InGame.enter();
        int bac = Char.gI().bac;
        LangLa_MoneyDepositDialog put = InGame.open(() -> new LangLa_MoneyDepositDialog(GameSrc.gI(), (byte) 0));
        InGame.tap(put, put, TestApp.field(put, "field"));
        TestApp.run(() -> TestApp.type(InGame.screen(), "700"));
        InGame.tap(put, put, InGame.button(put, 100));
        // Waits for exactly 700 less, the amount typed before the type 0 dialog's command 100.
        TestApp.waitFor("money put in the chest", () -> Char.gI().bac == bac - 700, 10000);

        // opening the chest, the stand-in asks about the money it holds; 10009 closes the chest too
        TestApp.run(() -> GameSrc.openFunc(98));
        TestApp.waitFor("question", () -> InGame.top() instanceof LangLa_MessageDialog, 10000);
        LangLa_MessageDialog question = (LangLa_MessageDialog) InGame.top();
        // The question carries messageId 22; tapping 10002 below sends a frame with that id.
        assertEquals(22, question.messageId);
        InGame.tap(question, question, InGame.button(question, 10009));
        // After 10009 nothing is on top: the question and the chest are both gone.
        assertNull(InGame.top());

        // 10002 sends the messageId: the money goes back, the chest stays open
        TestApp.run(() -> GameSrc.openFunc(98));
        TestApp.waitFor("question", () -> InGame.top() instanceof LangLa_MessageDialog, 10000);
        LangLa_MessageDialog again = (LangLa_MessageDialog) InGame.top();
        InGame.tap(again, again, InGame.button(again, 10002));
        InGame.waitLog(InGame.user + " -> 22 (0 bytes)");
        TestApp.waitFor("money back", () -> Char.gI().bac == bac, 10000);
        // The 700 bac come back while the chest panel remains on top.
        assertTrue(InGame.top() instanceof LangLa_ChestPanel);
        TestApp.run(() -> InGame.top().close());
    }

    @Test
    void chatBoxSendsItsTextToThePersonOrTheClanAndIsCleared() throws Exception {
        InGame.enter();
        TestApp.run(() -> GameSrc.openChat("Lan"));
        TestApp.waitFor("chat dialog", () -> InGame.top() instanceof LangLa_MessageDialog, 10000);
        LangLa_MessageDialog chat = (LangLa_MessageDialog) InGame.top();
        mTextBox box = chat.findTextBox();
        assertNotNull(box);

        // Sent sizes are each text's length plus two: "xin chao" has 8 characters and gives 10
        // bytes, "chao ca nha" has 11 and gives 13.
        chatSend(chat, box, "xin chao", 10004, "-128 (10 bytes)");
        chatSend(chat, box, "chao ca nha", 10005, "-127 (13 bytes)");
        TestApp.run(chat::close);
    }

    /** Types text into the chat box and sends it with button command: the box is cleared, the frame sent, the answer closed. */
    private static void chatSend(LangLa_MessageDialog chat, mTextBox box, String text, int command, String sent) throws Exception {
        InGame.tap(chat, chat, box);
        TestApp.run(() -> TestApp.type(InGame.screen(), text));
        InGame.tap(chat, chat, InGame.button(chat, command));
        assertEquals("", box.getText());
        InGame.waitLog(InGame.user + " -> " + sent);
        TestApp.waitFor("answer", () -> InGame.top() != chat, 10000);
        TestApp.run(() -> InGame.top().close());
    }

    /** A raw connection to the stand-in, as a second copy of the game would hold. */
    static final class Peer implements AutoCloseable {
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;

        Peer() throws IOException {
            socket = new Socket(InetAddress.getLoopbackAddress(), TestApp.gamePort);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
        }

        void send(int id, byte[] payload) throws IOException {
            TestApp.send(out, id, payload);
        }

        /**
         * The payload is two writeUTF strings, the user and a fixed "pw", the same layout
         * NetProtocolTest reads from the client's login.
         */
        void logIn(String user) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            d.writeUTF(user);
            d.writeUTF("pw");
            send(MessageHandler.LOGIN, b.toByteArray());
        }

        /** Reads frames up to the next one with id. */
        void next(int id) throws IOException {
            // The ten-second read timeout makes a frame that never comes end in an exception
            // instead of a hang.
            socket.setSoTimeout(10000);
            // Building a Frame consumes it from the stream, so the loop needs no body.
            while (new TestApp.Frame(in).id != id) {
                // not yet
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    void takingTheAccountOverCountsDownOnTheOtherSessionWhose10008ClosesIt() throws Exception {
        InGame.enter();
        String user = InGame.user;
        try (Peer peer = new Peer()) {
            // logging in elsewhere asks first (10006 takes the account over: -122, then the login again)
            peer.logIn(user);
            // A second login for a live account is answered with a text dialog; the peer's -122
            // then takes the account over.
            peer.next(MessageHandler.TEXT_DIALOG);
            peer.send(-122, new byte[0]);

            TestApp.waitFor("take-over dialog", () -> InGame.top() instanceof LangLa_MessageDialog, 10000);
            LangLa_MessageDialog taken = (LangLa_MessageDialog) InGame.top();
            // The first session sees style 3 with ten seconds to count down.
            assertEquals(3, taken.style);
            assertEquals(10, taken.countdown);
            // Any value from 1 to 10 is accepted, since the clock runs while waiting.
            TestApp.waitFor("seconds left shown", () -> String.join(" ", taken.lines).matches(".* ([1-9]|10) giây.*"), 3000);
            // 10008 closes the session; the login screen does not call it lost
            InGame.tap(taken, taken, InGame.button(taken, 10008));
            TestApp.waitFor("login screen", () -> InGame.screen() instanceof LoginPCScreen, 10000);
            // Tapping 10008 leaves the client disconnected, and the login screen shows no dialog
            // about it.
            assertFalse(Session.gI().isConnected);
            assertNull(InGame.screen().topDialog);

            // the peer now plays; the client's login is asked, and its 10006 takes the account back
            peer.logIn(user);
            peer.next(MessageHandler.CHAR_LIST);
            peer.send(-127, new byte[]{0});
            peer.next(MessageHandler.ENTER_GAME);
            InGame.logIn(user);
            // The question that arrives has messageId 0 and two widgets, unlike the earlier
            // dialogs.
            TestApp.waitFor("question", () -> InGame.screen().topDialog instanceof LangLa_MessageDialog && ((LangLa_MessageDialog) InGame.screen().topDialog).messageId == 0
                    && InGame.screen().topDialog.widgets.size() == 2, 10000);
            LangLa_MessageDialog question = (LangLa_MessageDialog) InGame.screen().topDialog;
            InGame.tap(question, question, InGame.button(question, 10006));
            // 10006 sends -122 with an empty payload, after which the client reaches the character
            // list.
            InGame.waitLog(user + " -> -122 (0 bytes)");
            TestApp.waitFor("character list", () -> InGame.screen() instanceof SelectCharScreen, 10000);
        }
    }

    @Test
    void logoutCommandReturnsToTheLoginScreenAfterTheCountdown() throws Exception {
        InGame.enter();
        LangLa_MessageDialog d = InGame.open(() -> {
            // The button with command 20000 is added by hand to a plain style 0 dialog.
            LangLa_MessageDialog ch = new LangLa_MessageDialog("?", GameSrc.gI(), 0);
            ch.addButton("OK", 20000);
            return ch;
        });
        InGame.tap(d, d, InGame.button(d, 20000));
        // Tapping it starts the exit countdown at once; the login screen only follows once that
        // countdown has run.
        assertTrue(AppListener.gI().exitCountdown > 0);
        TestApp.waitFor("login screen", () -> InGame.screen() instanceof LoginPCScreen, 10000);
    }
}
