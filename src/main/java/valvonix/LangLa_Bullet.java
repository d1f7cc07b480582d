/*
 * A bullet of a skill: flies from its start point toward its target's body and, on arrival, adds
 * the hit effect at the target (hit type 1: at the target's anchor) and is done.
 */
package valvonix;

public class LangLa_Bullet {

    /** Speed when the template gives none. */
    private static final int DEFAULT_SPEED = 10;

    public int bulletId;
    public int x, y;
    public Entity target;
    public int hitEffect;
    public int hitType;
    public boolean done;
    private int tick;

    public LangLa_Bullet(int bulletId, int x, int y, Entity target, int hitEffect, int hitType) {
        this.bulletId = bulletId;
        this.x = x;
        this.y = y;
        this.target = target;
        this.hitEffect = hitEffect;
        this.hitType = hitType;
    }

    /** The bullet's template, null when the game data has none. */
    public LangLa_BulletTemplate getTemplate() {
        LangLa_BulletTemplate[] arr = DataCenter.gI().bulletTemplates;
        return arr != null && bulletId >= 0 && bulletId < arr.length ? arr[bulletId] : null;
    }

    public void update() {
        if (done) {
            return;
        }
        tick++;
        LangLa_BulletTemplate t = getTemplate();
        int speed = t != null && t.speed > 0 ? t.speed : DEFAULT_SPEED;
        int tx = target.anchorX(), ty = target.anchorY();
        int dx = tx - x, dy = ty - y;
        if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
            boolean flip = dx < 0;
            x = tx;
            y = ty;
            done = true;
            if (hitEffect > 0 && GameSrc.gI().effects.size() < 80) {
                LangLa_EffectAnim eff = hitType == 1 ? new LangLa_EffectAnim(hitEffect, tx, ty) : new LangLa_EffectAnim(hitEffect, target.cx, target.cy);
                eff.flip = flip;
                GameSrc.gI().effects.add(eff);
            }
            return;
        }
        double len = Math.sqrt((double) dx * dx + (double) dy * dy);
        x += (int) Math.round(dx * speed / len);
        y += (int) Math.round(dy * speed / len);
    }

    public void paint(Graphics g) {
        LangLa_BulletTemplate t = getTemplate();
        if (t != null && t.icons != null && t.icons.length > 0) {
            LangLa_ImageDraw.drawIcon(g, t.icons[tick % t.icons.length] & 0xffff, 0, x, y, 3);
        } else {
            g.setColor(0xff80e0ff);
            g.fillRect(x - 3, y - 3, 6, 6);
        }
    }
}
