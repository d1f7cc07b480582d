package valvonix;

import com.tgame.model.Caption;

/**
 * The login screen: account and password boxes, a login button and the exit button (2002, handled
 * by ScreenLogin). Login connects the session to the chosen server; the message handler sends the
 * account once connected.
 */
public class LoginPCScreen extends ScreenLogin {
    private static final int LOGIN_BUTTON = 2001;
    private mTextBox userBox;
    private mTextBox passBox;
    /**
     * Set while a login waits for the connection or the server's answer.
     */
    public boolean waiting;

    public LoginPCScreen() {
        int x = DataCenter.gI().widthScreen / 2;
        int y = DataCenter.gI().heightScreen / 2;
        this.userBox = this.createTextBox(x - 60, y - 30, 120, Caption.userName, this, 0);
        this.passBox = this.createTextBox(x - 60, y - 5, 120, Caption.password, this, 1);
        this.passBox.inputType = mTextBox.PASSWORD;
        // the login button is as wide as its label, left of the exit button
        LangLa_Button login = this.createButton(0, y + 22, Caption.login, this, LOGIN_BUTTON, 15);
        login.setXY(x - 4 - login.width, login.cy);
        this.createButton(x + 4, y + 22, Caption.exit, this, 2002, 15).setSize(48, 20);
        // coming back from the character screen keeps the account that was used
        if (CheckVersionScreen.backFromCharSelect) {
            CheckVersionScreen.backFromCharSelect = false;
            this.userBox.setText(Session.gI().handler.user);
        }
    }

    /**
     * Logs in with the typed account: sends it at once when connected, otherwise connects to the
     * chosen server and lets the handler send it.
     */
    public void submitLogin() {
        String user = this.userBox.getText().trim();
        String pass = this.passBox.getText();
        if (user.length() == 0 || pass.length() == 0) {
            this.showMessage(Caption.enterAccount, -1);
            return;
        }
        MessageHandler handler = Session.gI().handler;
        handler.user = user;
        handler.pass = pass;
        this.waiting = true;
        showWaiting();
        if (DataCenter.gI().isConnected()) {
            handler.login();
        } else {
            Session.gI().connect(DataCenter.gI().serverInfo);
        }
    }

    @Override
    public void handleEvent(LangLa_TouchArea button, int x, int y) {
        if (button.id == LOGIN_BUTTON) {
            this.submitLogin();
        } else {
            super.handleEvent(button, x, y);
        }
    }

    /**
     * Enter in the account box moves to the password box; Enter in the password box logs in.
     */
    @Override
    public void onEvent(int id, Object data) {
        if (data == this.userBox) {
            this.passBox.setFocus(true);
        } else if (data == this.passBox) {
            this.submitLogin();
        }
    }
}
