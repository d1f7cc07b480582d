package valvonix;

import com.badlogic.gdx.Input;

/**
 * Game keys pressed in the current frame, by the phone-style numbering the screens use: 2 up,
 * 8 down, 4 left, 6 right, 5 fire, 12 the left soft key.
 */
public class KeyState {
    public static boolean[] pressed = new boolean[16];

    /**
     * Marks the game key for a libGDX key code as pressed.
     */
    public static void onKeyDown(int keycode) {
        switch (keycode) {
            case Input.Keys.UP:
                pressed[2] = true;
                break;
            case Input.Keys.DOWN:
                pressed[8] = true;
                break;
            case Input.Keys.LEFT:
                pressed[4] = true;
                break;
            case Input.Keys.RIGHT:
                pressed[6] = true;
                break;
            case Input.Keys.ENTER:
                pressed[5] = true;
                break;
            case Input.Keys.TAB:
            case Input.Keys.F1:
                pressed[12] = true;
                break;
        }
    }

    /**
     * Clears the presses once the frame has handled them.
     */
    public static void clear() {
        for (int i = 0; i < pressed.length; i++) {
            pressed[i] = false;
        }
    }
}
