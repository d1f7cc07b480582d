package valvonix;

/**
 * A popup at (cx, cy) in its owner's coordinates, over the owner's screen or dialog. It closes
 * with owner.closePopup(popup), the back key or a tap outside it.
 */
public class LangLa_Popup extends MainScreen {
    public MainScreen owner;

    /** Places the popup at (x, y) in its owner's coordinates, moved as little as keeps it on the screen. */
    public void placeOnScreen(int x, int y) {
        int ox = this.owner == null ? 0 : this.owner.cx;
        int oy = this.owner == null ? 0 : this.owner.cy;
        this.setXY(Math.max(-ox, Math.min(x, DataCenter.gI().widthScreen - this.width - ox)),
                Math.max(-oy, Math.min(y, DataCenter.gI().heightScreen - this.height - oy)));
    }

    @Override
    public void paint(Graphics g) {
        this.drawBackground(g, 0, 0, this.width, this.height, -11, 55, 56);
    }

    @Override
    public void onBack() {
        if (this.owner != null) {
            this.owner.closePopup(this);
        }
    }
}
