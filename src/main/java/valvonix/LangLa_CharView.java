/*
 * A character figure on the select screen. The screen sets character and clears prepared; paint
 * calls prepare once, then draws the character when loader.isReady() and loader.paint otherwise.
 * update(index) runs every tick.
 */
package valvonix;

public class LangLa_CharView {
    public MainScreen screen;
    public LangLa_CharViewListener listener;
    public Char character;
    public boolean prepared;
    public Loader loader = new Loader();

    public LangLa_CharView(MainScreen screen, LangLa_CharViewListener listener) {
        this.screen = screen;
        this.listener = listener;
    }

    /**
     * Puts the character in its standing pose and starts the loader; the figure is ready after the
     * next update has advanced it.
     */
    public void prepare() {
        if (character != null) {
            character.resetToStand();
        }
        loader.start();
    }

    public void update(int index) {
        if (character == null) {
            return;
        }
        character.update();
        if (loader.step() && listener != null) {
            listener.onCharViewReady(this, index);
        }
    }

    /**
     * Shown in place of the figure while it is being prepared: three dots blinking in turn above
     * the character's feet.
     */
    public class Loader {
        private boolean started;
        private boolean ready;
        private int tick;

        void start() {
            started = true;
            ready = false;
            tick = 0;
        }

        /**
         * Returns true on the frame the view becomes ready.
         */
        boolean step() {
            tick++;
            if (started && !ready) {
                ready = true;
                return true;
            }
            return false;
        }

        public boolean isReady() {
            return ready;
        }

        public void paint(Graphics g) {
            if (character == null) {
                return;
            }
            for (int i = 0; i < 3; i++) {
                g.setColor(i == (tick / 5) % 3 ? -1 : -7829368);
                g.fillRect(character.cx - 8 + i * 6, character.cy - 30, 4, 4);
            }
        }
    }
}
