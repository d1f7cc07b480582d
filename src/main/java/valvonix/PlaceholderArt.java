package valvonix;

/*
 * Built-in art used when the real file is missing.
 */
public class PlaceholderArt {
    private static mImage loginBackground;

    /** Login background placeholder: a plain dark box (no art ships). */
    public static mImage getLoginBackground() {
        if (loginBackground == null) {
            loginBackground = new mImage(400, 240, 0xFF1B2838);
        }
        return loginBackground;
    }
}
