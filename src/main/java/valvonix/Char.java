/*
 * A character of the world. Char.gI() is the player's own character; the others come from the
 * server (character list, map entries). read(msg) takes the fields of the character list after the
 * id; money, bag and body items are set by the server's updates. update walks toward a move target
 * and runs a skill cast; paint draws a plain placeholder figure (and wings for item 1114 in body
 * slot 18). Its ground shadow is a GroundShadow.
 */
package valvonix;

import java.io.IOException;
import java.util.Vector;

public class Char extends Entity {

    private static Char myChar;

    public static final int SPEED = 4;

    public String name = "";
    /** Appearance class shown by the figure. */
    public byte idChar;
    public byte idClass;
    public byte gioiTinh;
    private short lv;
    public int hp, hpFull;
    /** Name of the character's clan, null outside a clan. */
    public String clan;
    public int bac, vang, bacKhoa, vangKhoa;
    public Item[] arrItemBag = new Item[0];
    /** Extension slots of the bag; the bag panel always shows at least one. */
    public Item[] arrItemExtend = new Item[1];
    public Item[] arrItemBody = new Item[20];
    public Skill mainSkill;
    public Skill selectedSkill;
    public Vector vEffect = new Vector();
    public LangLa_SkillCast skillCast;
    public int skillPose;
    public HanBangWingRenderer.WingState hanBangWingState;
    public boolean hidden;
    /** Entity the character aims at (a mob or another character). */
    public Entity focus;
    /** Point the character walks to; -1 when standing. */
    public int moveX = -1, moveY = -1;
    private int tick;

    public static Char gI() {
        if (myChar == null) {
            myChar = new Char();
        }
        return myChar;
    }

    public Char() {
        shadow = new GroundShadow(false, 0, 0, this);
    }

    public Char(int id) {
        this();
        this.idEntity = id;
    }

    /** Reads name, class, gender, level and clan (the id is read by the caller). */
    public void read(Message msg) throws IOException {
        name = msg.reader.dis.readUTF();
        idClass = msg.reader.dis.readByte();
        idChar = idClass;
        gioiTinh = msg.reader.dis.readByte();
        lv = msg.reader.dis.readShort();
        clan = msg.reader.dis.readUTF();
        if (clan.length() == 0) {
            clan = null;
        }
    }

    public int level() {
        return lv;
    }

    public boolean isMe() {
        return this == myChar;
    }

    /** Dead characters lie without a shadow. */
    public boolean isShadowless() {
        return status == 5;
    }

    public Entity getFocus() {
        return focus;
    }

    public void beginAttack() {
        status = 3;
        moveX = moveY = -1;
    }

    public void resetToStand() {
        status = 0;
        skillPose = 0;
    }

    public void moveTo(int x, int y) {
        moveX = x;
        moveY = y;
        if (x != cx) {
            direction = x < cx ? 3 : 2;
        }
    }

    /** The ground under (x, y) on the current map, or null. */
    public static XYEntity findGround(int x, int y) {
        XYBlockMap map = GameSrc.gI().blockMap;
        return map == null ? null : map.findGroundBelow(x, y);
    }

    public int boundLeft() {
        return cx - 12;
    }

    public int boundRight() {
        return cx + 12;
    }

    public int boundTop() {
        return cy - 50;
    }

    @Override
    public int getBoundX() {
        return boundLeft();
    }

    @Override
    public int getBoundY() {
        return boundTop();
    }

    @Override
    public int getBoundWidth() {
        return 24;
    }

    @Override
    public int getBoundHeight() {
        return 50;
    }

    @Override
    public void update() {
        tick++;
        super.update();
        if (skillCast != null) {
            skillCast.advance();
        } else if (moveX >= 0 && status != 5) {
            int dx = moveX - cx, dy = moveY - cy;
            if (Math.abs(dx) <= SPEED && Math.abs(dy) <= SPEED) {
                setXY(moveX, moveY);
                moveX = moveY = -1;
                status = 0;
            } else {
                double len = Math.sqrt(dx * dx + dy * dy);
                int nx = cx + (int) Math.round(dx * SPEED / len);
                int ny = cy + (int) Math.round(dy * SPEED / len);
                XYBlockMap map = GameSrc.gI().blockMap;
                if (map != null && map.isBlocked(nx, ny)) {
                    // slide along the block: a full step on one axis, else the nearest free point
                    int sx = cx + Integer.signum(dx) * Math.min(SPEED, Math.abs(dx));
                    int sy = cy + Integer.signum(dy) * Math.min(SPEED, Math.abs(dy));
                    if (dx != 0 && !map.isBlocked(sx, cy)) {
                        ny = cy;
                        nx = sx;
                    } else if (dy != 0 && !map.isBlocked(cx, sy)) {
                        nx = cx;
                        ny = sy;
                    } else {
                        // the block stops the move: it ends at the nearest free point
                        XYEntity free = map.findFreeEntity(nx, ny);
                        nx = free.cx;
                        ny = free.cy;
                        moveX = moveY = -1;
                    }
                }
                setXY(nx, ny);
                status = moveX < 0 ? 0 : 1;
            }
        }
    }

    /** Placeholder figure: legs, body and head in the class colour, flipped by direction. */
    @Override
    public void paint(Graphics g) {
        if (hidden && !isMe()) {
            return;
        }
        boolean left = direction == 3;
        // body action for the wings: 2..7 run, 16.. attack, 0 idle
        int bodyAction = status == 1 ? 2 + (tick / 3) % 6 : status == 3 ? 16 + skillPose % 14 : 0;
        if (arrItemBody != null && arrItemBody.length > 18 && arrItemBody[18] != null && arrItemBody[18].id == 1114) {
            HanBangWingRenderer.render(this, g, cx, cy, bodyAction, left);
        }
        int step = status == 1 ? ((tick / 4) % 2 == 0 ? 2 : -2) : 0;
        int colour = hurtTime > 0 && hurtTime % 2 == 0 ? 0xffffff : CLASS_COLOURS[(idChar & 0xff) % CLASS_COLOURS.length];
        if (status == 5) {
            g.setColor(0x555555);
            g.fillRect(cx - 16, cy - 8, 32, 8);
            return;
        }
        g.setColor(0x303030);
        g.fillRect(cx - 7 + step, cy - 16, 5, 16);
        g.fillRect(cx + 2 - step, cy - 16, 5, 16);
        g.setColor(colour);
        g.fillRect(cx - 9, cy - 36, 18, 21);
        g.setColor(gioiTinh == 1 ? 0xf0c8a0 : 0xe0b890);
        g.fillRect(cx - 7, cy - 50, 14, 14);
        g.setColor(0x000000);
        g.fillRect(left ? cx - 5 : cx + 2, cy - 46, 3, 3);
        if (status == 3) {
            g.setColor(0xd0d0d0);
            g.fillRect(left ? cx - 24 : cx + 9, cy - 30, 15, 3);
        }
    }

    private static final int[] CLASS_COLOURS = {0x808080, 0xc03030, 0x3060c0, 0x30a040, 0xc0a020, 0x9040b0};

    @Override
    public String getDisplayName() {
        return hidden && !isMe() ? null : name;
    }

    @Override
    public String getTitle() {
        return clan;
    }

    @Override
    public String getInfo() {
        return name + " Lv." + lv + " HP " + hp + "/" + hpFull;
    }
}
