/*
 * A monster of the map. id is its template id (DataCenter.gI().mobTemplates), idEntity the id the
 * server gave it. A hit turns it (setDir) and pushes it by knockX/knockY for a few frames; paint
 * draws a plain placeholder body with a hp bar. Its ground shadow is a GroundShadow.
 */
package valvonix;

public class Mob extends Entity {

    /** Mob template data read from the game data file. */
    public static class MobTemplate {
        public short id;
        public String name = "";
        /** 3 = flying. */
        public byte kind;
        public int indexData;
    }

    private static final MobTemplate NO_TEMPLATE = new MobTemplate();

    public int id;
    public int levelBoss;
    public int hp, hpFull;
    public int knockX, knockY;
    private int knockTime;
    private int tick;

    public Mob(int idEntity, int id, int levelBoss, int x, int y, int hp, int hpFull) {
        this.idEntity = idEntity;
        this.id = id;
        this.levelBoss = levelBoss;
        this.hp = hp;
        this.hpFull = hpFull;
        this.setXY(x, y);
        this.direction = 3;
        shadow = new GroundShadow(false, x, y, this);
    }

    public MobTemplate getMobTemplate() {
        MobTemplate[] templates = DataCenter.gI().mobTemplates;
        if (templates != null && id >= 0 && id < templates.length && templates[id] != null) {
            return templates[id];
        }
        return NO_TEMPLATE;
    }

    private int size() {
        return levelBoss > 0 ? 40 : 26;
    }

    /** Flying mobs float above their foot point. */
    private int lift() {
        return getMobTemplate().kind == 3 ? 20 : 0;
    }

    @Override
    public int getBoundX() {
        return cx - size() / 2;
    }

    @Override
    public int getBoundY() {
        return cy - size() - lift();
    }

    @Override
    public int getBoundWidth() {
        return size();
    }

    @Override
    public int getBoundHeight() {
        return size();
    }

    @Override
    public void startHurt() {
        super.startHurt();
        knockTime = 4;
    }

    @Override
    public void update() {
        tick++;
        super.update();
        if (knockTime > 0) {
            knockTime--;
            int nx = cx + knockX, ny = cy + knockY;
            if (GameSrc.gI().blockMap == null || !GameSrc.gI().blockMap.isBlocked(nx, ny)) {
                setXY(nx, ny);
            }
            if (knockTime == 0) {
                knockX = knockY = 0;
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (status == 5) {
            return;
        }
        int s = size();
        int x = getBoundX();
        int y = getBoundY() + ((tick / 8) % 2 == 0 ? 0 : 1);
        g.setColor(hurtTime > 0 && hurtTime % 2 == 0 ? 0xffffff : levelBoss > 0 ? 0x902020 : 0x6a4a8a);
        g.fillRect(x, y, s, s);
        g.setColor(0xffffff);
        int eyeX = direction == 3 ? x + 3 : x + s - 9;
        g.fillRect(eyeX, y + 5, 6, 6);
        if (hpFull > 0) {
            g.setColor(0x000000);
            g.fillRect(x, y - 6, s, 4);
            g.setColor(0xe03030);
            g.fillRect(x, y - 6, (int) ((long) s * Math.max(0, hp) / hpFull), 4);
        }
    }

    @Override
    public String getDisplayName() {
        return status == 5 ? null : getMobTemplate().name;
    }

    @Override
    public String getInfo() {
        return getMobTemplate().name + " HP " + hp + "/" + hpFull;
    }
}
