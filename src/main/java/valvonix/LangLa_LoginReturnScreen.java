package valvonix;

/**
 * A login-type screen that a message dialog can send back to the login (command 10007 calls showLoginScreen()).
 */
public class LangLa_LoginReturnScreen extends ScreenLogin {

    /** Leaves this screen for the login screen. */
    public void showLoginScreen() {
        DataCenter.gI().showLoginScreen();
    }
}
