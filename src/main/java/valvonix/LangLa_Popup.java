package valvonix;

/**
 * A popup at (cx, cy) in its owner's coordinates, over the owner's screen or dialog. It closes
 * with owner.b(popup), the back key or a tap outside it.
 */
public class LangLa_Popup extends MainScreen {
    public MainScreen owner;

    @Override
    public void paint(Graphics g) {
        this.drawBackground(g, 0, 0, this.width, this.height, -11, 55, 56);
    }

    @Override
    public void onBack() {
        if (this.owner != null) {
            this.owner.b(this);
        }
    }
}
