package valvonix;

/*
 * Sound effects and music. No sound files ship, so everything is silent: the calls keep the
 * requested state (current music id) and play nothing.
 */
public class LangLa_SoundManager {
    private static LangLa_SoundManager instance;

    /** Music id asked for last; -1 means no music. */
    public int musicId = -1;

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
        this.musicId = id;
    }
}
