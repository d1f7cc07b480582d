package valvonix;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/*
 * Desktop start: opens the window on AppListener.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("valvonix");
        config.setWindowedMode(800, 480);
        config.useVsync(true);
        config.setForegroundFPS(30);
        // Sounds are silent (none ship), so no audio device is opened.
        config.disableAudio(true);
        new Lwjgl3Application(AppListener.gI(), config);
    }
}
