/*
 * Draws a ground shadow under an owner entity and otherwise takes no space and carries no text:
 * its bounds are all zero, it sits on layer 4, and its name, info and title are null. drawShadow
 * skips hidden or shadowless characters and picks a sprite id and the xoi and yoi values from the
 * owner mob's template or id. It then moves y down to the ground that Char.findGround finds. That
 * lookup is cached in fields on the owner, keyed by source x, source y and map id, so later frames
 * at the same spot skip the search.
 */
package valvonix;

public class GroundShadow extends Entity {

    /**
     * May be null; then no Char or Mob rule applies and the ground result is never cached.
     */
    private Entity owner;
    public boolean mirrored;

    public GroundShadow(boolean mirrored, int cx, int cy, Entity owner) {
        this.setXY(cx, cy);
        this.mirrored = mirrored;
        this.owner = owner;
    }

    @Override
    public int getBoundX() {
        return 0;
    }

    @Override
    public int getBoundY() {
        return 0;
    }

    @Override
    public int getBoundWidth() {
        return 0;
    }

    @Override
    public int getBoundHeight() {
        return 0;
    }

    @Override
    public void renderOverlay(Graphics mGraphics) {
    }

    @Override
    public int getLayer() {
        return 4;
    }

    @Override
    public void drawShadow(Graphics g) {
        // Returns before the ground lookup, so the owner's cache is left untouched while shadows
        // are hidden.
        if (Utlis.hideShadows()) {
            return;
        }
        // Nhan vat khac dang an, hoac nhan vat khong co bong: khong ve
        if (owner instanceof Char) {
            Char ownerChar = (Char) owner;
            // The player's own character keeps its shadow even when hidden; other hidden
            // characters, and any shadowless one, get none.
            if ((!ownerChar.isMe() && ownerChar.hidden) || ownerChar.isShadowless()) {
                return;
            }
        }
        int shadowID = 642;
        int xoi = 100, yoi = 0;
        if (owner instanceof Mob) {
            Mob mb = (Mob) owner;
            // Branches are tested in order and only the first match applies, so a mob whose
            // template indexData is 0xFF gets xoi 120 whatever its id or levelBoss.
            if (mb.getMobTemplate().indexData == 0xFF) {
                xoi = 120;
            } else if (mb.getMobTemplate().indexData == 0x100) {
                shadowID = 21;
                xoi = 75;
            } else if (mb.levelBoss == 8 || mb.id == 265 || mb.id == 266 || mb.id == 263 || mb.id == 276 || mb.id == 278) {
                xoi = 120;
            } else if (mb.id == 163) {
                shadowID = 21;
                xoi = 62;
                yoi -= 5;
            } else if (mb.id == 188) {
                shadowID = 21;
                yoi -= 2;
            } else if (mb.id == 179 || mb.id == 173 || mb.id == 183 || mb.id == 273 || mb.id == 275 || mb.id == 277 || mb.id == 274) {
                shadowID = 21;
                xoi = 52;
            } else if (mb.id == 180 || mb.id == 120 || mb.id == 66 || mb.id == 176 || mb.id == 121 || mb.id == 182 || mb.id == 262) {
                shadowID = 21;
                xoi = 62;
                yoi -= 2;
            } else if (mb.id == 166 || mb.id == 178 || mb.id == 185 || mb.id == 97 || mb.id == 264) {
                shadowID = 21;
                xoi = 70;
            } else if (mb.id == 189) {
                shadowID = 21;
                xoi = 88;
            } else if (mb.id == 190) {
                shadowID = 21;
                xoi = 130;
            } else if (mb.id == 192) {
                shadowID = 21;
                xoi = 110;
            } else if (mb.id == 193) {
                shadowID = 21;
                xoi = 115;
            } else if (mb.id >= 285 && mb.id <= 289) {
                xoi = 105;
            } else if (mb.id == 172 || mb.id == 178 || mb.id == 236
                    || mb.levelBoss == 9
                    || (mb.getMobTemplate().kind == 3 && (!GameSrc.gI().isSpecialMap() || GameSrc.gI().getMapTemplate().type == 16))) {
                shadowID = 21;
            }
        }
        // Dat bong xuong mat dat; ket qua tim duoc cache tren owner theo vi tri va map
        short mapId = GameSrc.gI().mapID;
        // A cache hit needs the stored source x, source y and map id to all match; Short.MIN_VALUE
        // marks an earlier miss and leaves cy unchanged. Assigning cy moves this object itself
        // onto the ground line. Example: owner at (300, 120) on map 5 and findGround gives y 160,
        // so 160 is stored, and a later call at 300, 120 on map 5 reads it without searching.
        if (owner != null && owner.cachedShadowSrcX == cx
                && owner.cachedShadowSrcY == cy
                && owner.cachedShadowMapId == mapId) {
            if (owner.cachedShadowGroundY != Short.MIN_VALUE) {
                cy = owner.cachedShadowGroundY;
            }
        } else {
            // A miss still stores the key with the sentinel, so the same failed search is not
            // repeated at that spot.
            final XYEntity o = Char.findGround(cx, cy);
            if (o != null) {
                if (owner != null) {
                    owner.cachedShadowSrcX = cx;
                    owner.cachedShadowSrcY = cy;
                    owner.cachedShadowMapId = mapId;
                    owner.cachedShadowGroundY = o.cy;
                }
                cy = o.cy;
            } else if (owner != null) {
                owner.cachedShadowSrcX = cx;
                owner.cachedShadowSrcY = cy;
                owner.cachedShadowMapId = mapId;
                owner.cachedShadowGroundY = Short.MIN_VALUE;
            }
        }
        // yoi shifts the drawn y off the ground line; mob 163, for example, is drawn 5 above it.
        LangLa_ImageDraw.drawImage(g, shadowID, 0, cx, cy + yoi, xoi, (byte) 3);
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public String getInfo() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
    }
