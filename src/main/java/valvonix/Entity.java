/*
 * Base of everything placed in the game world: characters, mobs, ground shadows and plain points.
 * It holds the position (cx, cy is the foot point), the id and state shared by all of them, the
 * ground shadow of characters and mobs, and the ground-shadow cache that GroundShadow fills.
 * Subclasses override the bounds, layer and drawing members; the defaults describe a point that
 * draws nothing.
 */
package valvonix;

public abstract class Entity {

    public short cx, cy;
    /** Id given by the server; skill casts send it. */
    public int idEntity;
    /** 0 stand, 1 move, 3 attack, 4 hurt, 5 dead. */
    public int status;
    /** 2 faces right, 3 faces left. */
    public int direction = 2;
    /** Frames left of the hurt flash started by startHurt. */
    public int hurtTime;
    /** Ground shadow drawn under characters and mobs; null for other entities. */
    public GroundShadow shadow;

    // Cache of the ground lookup of the shadow: source x, source y and map id give the ground y.
    public short cachedShadowSrcX = Short.MIN_VALUE;
    public short cachedShadowSrcY = Short.MIN_VALUE;
    public short cachedShadowMapId = Short.MIN_VALUE;
    public short cachedShadowGroundY = Short.MIN_VALUE;

    public void setXY(int x, int y) {
        this.cx = (short) x;
        this.cy = (short) y;
    }

    public int getBoundX() {
        return cx;
    }

    public int getBoundY() {
        return cy;
    }

    public int getBoundWidth() {
        return 0;
    }

    public int getBoundHeight() {
        return 0;
    }

    /** Lower layers are drawn first. */
    public int getLayer() {
        return 5;
    }

    /** Ends the hurt flash after its frames. */
    public void update() {
        if (hurtTime > 0 && --hurtTime == 0 && status == 4) {
            status = 0;
        }
    }

    public void paint(Graphics g) {
    }

    public void drawShadow(Graphics g) {
    }

    /** Draws the name and title above the bounds. */
    public void renderOverlay(Graphics g) {
        String name = getDisplayName();
        if (name == null) {
            return;
        }
        int x = getBoundX() + getBoundWidth() / 2;
        int y = getBoundY() - 12;
        String title = getTitle();
        if (title != null && title.length() > 0) {
            mFont.drawString(mFont.fontDefault, g, title, x, y, 2, -2560, -16777216);
            y -= 11;
        }
        mFont.drawString(mFont.fontDefault, g, name, x, y, 2, -1, -16777216);
    }

    public String getDisplayName() {
        return null;
    }

    public String getInfo() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    /** Middle of the body, where hits land. */
    public short anchorX() {
        return (short) (getBoundX() + getBoundWidth() / 2);
    }

    public short anchorY() {
        return (short) (getBoundY() + getBoundHeight() / 2);
    }

    /** Turns to face the given entity. */
    public void setDir(Entity c) {
        if (c != null && c.cx != cx) {
            direction = c.cx < cx ? 3 : 2;
        }
    }

    public void startHurt() {
        hurtTime = 6;
        if (status != 5) {
            status = 4;
        }
    }

    public boolean contains(int x, int y) {
        return x >= getBoundX() && x <= getBoundX() + getBoundWidth() && y >= getBoundY() && y <= getBoundY() + getBoundHeight();
    }
}
