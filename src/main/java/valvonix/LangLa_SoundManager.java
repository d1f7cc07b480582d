package valvonix;

/*
 * Sound effects and music. No sound files ship, so everything is silent: the calls play nothing.
 */
public class LangLa_SoundManager {
    private static LangLa_SoundManager instance;

    public static LangLa_SoundManager gI() {
        if (instance == null) {
            instance = new LangLa_SoundManager();
        }
        return instance;
    }

    /** Click feedback for a tap; silent. */
    public void playClickSound() {
    }

    /** Switches the background music; -1 stops it. Silent. */
    public void setMusic(int id) {
    }
}
