/*
 * A character figure on the select screen. The screen sets character and clears prepared; paint
 * calls prepare once, then draws the character when loader.isReady() and loader.paint otherwise.
 * update(index) runs every tick. The screen passes no listener, so none is kept.
 */
package valvonix;

public class LangLa_CharView {
    public Char character;
    public boolean prepared;
    public Loader loader = new Loader();

    public LangLa_CharView(MainScreen screen, LangLa_CharViewListener listener) {
    }

    /**
     * Puts the character in its standing pose and starts the loader; the figure is ready after the
     * next update (its art is loaded at once).
     */
    public void prepare() {
        if (character != null) {
            character.resetToStand();
        }
        loader.ready = false;
    }

    public void update(int index) {
        if (character == null) {
            return;
        }
        character.update();
        loader.ready = true;
    }

    /**
     * Shown in place of the figure while it is being prepared: three dots, the first lit, above the
     * character's feet.
     */
    public class Loader {
        private boolean ready;

        public boolean isReady() {
            return ready;
        }

        public void paint(Graphics g) {
            if (character == null) {
                return;
            }
            for (int i = 0; i < 3; i++) {
                g.setColor(i == 0 ? -1 : -7829368);
                g.fillRect(character.cx - 8 + i * 6, character.cy - 30, 4, 4);
            }
        }
    }
}
