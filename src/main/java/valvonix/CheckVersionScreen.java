package valvonix;

import com.tgame.model.Caption;

/**
 * The first screen: shows a loading text while RLoadServer loads the server list, then moves on
 * to LoginPCScreen once a server is chosen.
 */
public class CheckVersionScreen extends ScreenLogin {
    private static final long LOAD_TIMEOUT_MS = 20000L;
    /**
     * Set once the character screen has been opened.
     */
    public static boolean charSelectOpened;
    /**
     * Set when the player goes back from the character screen to the login screen.
     */
    public static boolean backFromCharSelect;
    private long startTime = Utlis.time();

    @Override
    public void update() {
        super.update();
        if (DataCenter.gI().serverInfo != null) {
            new LoginPCScreen().switchToMe();
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // no server after the timeout means the list could not be loaded
        String text = Utlis.time() - this.startTime > LOAD_TIMEOUT_MS ? Caption.loadServerFailed : Caption.loading;
        mFont.drawString(mFont.fontDefault, g, text, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, 2, -1, 0);
    }
}
