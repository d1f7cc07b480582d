package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;
import java.io.File;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** From the start to the game screen against the stand-in server. */
class LoginFlowTest {

    @Test
    void loginCreateSelectAndEnterGame() throws Exception {
        InGame.logout();
        // the list from the stand-in is parsed and its default entry chosen
        assertEquals(1, DataCenter.gI().arrayServers.length);
        assertEquals(2, DataCenter.gI().arrayServers[0].servers.length);
        assertSame(DataCenter.gI().arrayServers[0].servers[0], DataCenter.gI().defaultServer);
        assertEquals(TestApp.gamePort, DataCenter.gI().serverInfo.port);

        // the login button holds its label, left of the exit button
        LangLa_Button loginButton = InGame.button(InGame.screen(), 2001), exit = InGame.button(InGame.screen(), 2002);
        assertTrue(loginButton.width > mFont.getStringWidth(mFont.fontDefault, Caption.login) && loginButton.cx + loginButton.width < exit.cx);

        String user = "u" + System.nanoTime();
        TestApp.run(() -> {
            LoginPCScreen login = (LoginPCScreen) InGame.screen();
            mTextBox userBox = TestApp.field(login, "userBox");
            userBox.setText("");
            userBox.setFocus(true);
            TestApp.type(login, user);
            ((mTextBox) TestApp.field(login, "passBox")).setFocus(true);
            TestApp.type(login, "secret");
            login.keyPressed(com.badlogic.gdx.Input.Keys.ENTER);
        });
        TestApp.waitFor("character list", () -> InGame.screen() instanceof SelectCharScreen, 15000);
        // the client's storage folder lies inside the storage root
        assertEquals(new File(Gdx.files.getExternalStoragePath(), "LangLa"), new File(Session.gI().storagePath).getParentFile());
        SelectCharScreen select = (SelectCharScreen) InGame.screen();
        assertEquals(0, ((Vector) TestApp.field(select, "playerList")).size());

        // create mode, class 7; once the slide-in ends, an empty name opens the text input
        TestApp.run(() -> {
            select.onAction(2007, null, null);
            select.handleEvent(new LangLa_TouchArea(1007, 0, 0, 1, 1, null, select), 0, 0);
        });
        mTextBox name = TestApp.field(select, "nameInput");
        LangLa_SlideLayout classes = TestApp.field(select, "classScroll");
        TestApp.waitFor("class slide-in", () -> !classes.sliding && !name.hidden, 10000);
        TestApp.run(() -> select.onAction(2007, null, null));
        assertTrue(name.isFocused());
        assertSame(select, InGame.screen());
        // a name the server refuses: its answer stays open on this screen
        TestApp.run(() -> {
            TestApp.type(select, "Ab");
            select.onAction(2007, null, null);
        });
        TestApp.waitFor("refusal", () -> select.topDialog instanceof LangLa_MessageDialog && !Caption.loading.equals(((LangLa_MessageDialog) select.topDialog).text), 15000);
        LangLa_Dialog refusal = select.topDialog;
        Thread.sleep(500);
        assertSame(select, InGame.screen());
        assertSame(refusal, select.topDialog);
        TestApp.run(() -> {
            refusal.close();
            name.setText("");
            name.setFocus(true);
            TestApp.type(select, "Kiem  Khach");
            select.onAction(2007, null, null);
        });
        TestApp.waitFor("new list", () -> InGame.screen() != select && InGame.screen() instanceof SelectCharScreen, 15000);
        SelectCharScreen listed = (SelectCharScreen) InGame.screen();
        Vector chars = TestApp.field(listed, "playerList");
        assertEquals(1, chars.size());
        Char created = ((LangLa_CharView) chars.elementAt(0)).character;
        assertEquals("Kiem Khach", created.name);
        assertEquals(7, created.idClass);

        // selecting it enters the game
        TestApp.run(() -> listed.handleEvent(new LangLa_TouchArea(3001, 0, 0, 1, 1, null, listed, chars.elementAt(0)), 0, 0));
        TestApp.waitFor("game screen", () -> InGame.screen() instanceof GameSrc, 15000);
        assertEquals("Kiem Khach", Char.gI().name);
        assertTrue(GameSrc.gI().vChar.contains(Char.gI()));

        // a closed session returns to the login screen
        TestApp.run(() -> Session.gI().close());
        TestApp.waitFor("login screen", () -> InGame.screen() instanceof LoginPCScreen, 15000);

        // a tap on a character while the connection is down returns at once
        InGame.logIn(user);
        TestApp.waitFor("character list", () -> InGame.screen() instanceof SelectCharScreen, 15000);
        SelectCharScreen again = (SelectCharScreen) InGame.screen();
        TestApp.run(() -> {
            Session.gI().close();
            again.handleEvent(new LangLa_TouchArea(3001, 0, 0, 1, 1, null, again, ((Vector) TestApp.field(again, "playerList")).elementAt(0)), 0, 0);
        });
        TestApp.waitFor("login screen", () -> InGame.screen() instanceof LoginPCScreen, 15000);
    }
}

