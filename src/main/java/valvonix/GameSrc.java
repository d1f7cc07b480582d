/*
 * The in-game screen. It holds the current map (template, block polygons), the characters and mobs
 * in vChar (the player, Char.gI(), among them), the running effects and bullets, the player's skill
 * bar and the auto-move. update moves the player by the arrow keys or the auto-move, runs every
 * effect, entity and bullet, drops a dead or gone focus; paint draws the map blocks and, sorted by
 * layer and y, the ground shadows and the placeholder figures, then effects, bullets and a small
 * status line. Keys open the in-game panels: B bag, C clan, L event schedule, K auto-skill choice,
 * Space/Enter casts the selected skill on the focus (a buff on the player), 1-9 select a skill of
 * the bar; a tap on a mob or character makes it the focus.
 */
package valvonix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class GameSrc extends MainScreen {

    /** Map data sent with the map: id, name and type (0 is an ordinary map). */
    public static class MapTemplate {
        public short id;
        public String name = "";
        public byte type;
    }

    private static GameSrc instance;

    /** Characters and mobs of the map. */
    public Vector vChar = new Vector();
    public Vector effects = new Vector();
    public Vector bullets = new Vector();
    /** Skills of the player's skill bar. */
    public Vector skillBar = new Vector();
    /** Block shapes added to the map's own ones. */
    public Vector extraBlocks = new Vector();
    public Vector friends = new Vector();
    public short mapID = -1;
    public MapTemplate mapTemplate;
    public XYBlockMap blockMap;
    public int maxX, maxY;
    public LangLa_AutoMove autoMove;
    public byte lastClanTab;
    public int lastClanPage;
    public boolean noActiveEvent;
    /** Set while skill 39 runs; the player cannot move or cast until it ends. */
    public boolean specialSkill;

    private static final Comparator PAINT_ORDER = new Comparator() {
        public int compare(Object a, Object b) {
            Entity e1 = (Entity) a, e2 = (Entity) b;
            if (e1.getLayer() != e2.getLayer()) {
                return e1.getLayer() - e2.getLayer();
            }
            return e1.cy - e2.cy;
        }
    };

    public static GameSrc gI() {
        if (instance == null) {
            instance = new GameSrc();
        }
        return instance;
    }

    /** Empties the world; called before a character enters the game. */
    public void reset() {
        vChar.removeAllElements();
        effects.removeAllElements();
        bullets.removeAllElements();
        extraBlocks.removeAllElements();
        skillBar.removeAllElements();
        autoMove = null;
        specialSkill = false;
        blockMap = null;
        mapTemplate = null;
        mapID = -1;
    }

    /**
     * Reads a map: short id, UTF name, byte type, short width, short height; byte block count, each
     * a byte point count and that many short x, short y; the player: int id, the Char.read fields,
     * short x, short y, int hp, int hpFull, int bac, int vang, int bacKhoa, int vangKhoa, byte skill
     * count and per skill short template id, byte level, then the body items (readBody); byte count
     * of other characters, each int id, the Char.read fields, short x, short y, int hp, int hpFull
     * and the body items; byte mob count, each int id, short template id, byte levelBoss, short x,
     * short y, int hp, int hpFull. Positions inside a block are moved to the nearest free point.
     */
    public void readMap(Message msg) throws IOException {
        DataInputStream dis = msg.reader.dis;
        LangLa_AutoMove move = autoMove;
        reset();
        mapTemplate = new MapTemplate();
        mapTemplate.id = dis.readShort();
        mapTemplate.name = dis.readUTF();
        mapTemplate.type = dis.readByte();
        mapID = mapTemplate.id;
        maxX = dis.readShort();
        maxY = dis.readShort();
        BlockMap[] blocks = new BlockMap[dis.readUnsignedByte()];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = new BlockMap();
            blocks[i].arrayXY = new XYEntity[dis.readUnsignedByte()];
            for (int j = 0; j < blocks[i].arrayXY.length; j++) {
                blocks[i].arrayXY[j] = XYEntity.create(dis.readShort(), dis.readShort());
            }
        }
        blockMap = new XYBlockMap(blocks);

        Char me = Char.gI();
        me.idEntity = dis.readInt();
        me.read(msg);
        setFree(me, dis.readShort(), dis.readShort());
        me.hp = dis.readInt();
        me.hpFull = dis.readInt();
        me.bac = dis.readInt();
        me.vang = dis.readInt();
        me.bacKhoa = dis.readInt();
        me.vangKhoa = dis.readInt();
        me.mainSkill = null;
        int skillCount = dis.readUnsignedByte();
        for (int i = 0; i < skillCount; i++) {
            Skill sk = new Skill(dis.readShort(), dis.readByte());
            skillBar.addElement(sk);
            if (me.mainSkill == null && !sk.isBuff()) {
                me.mainSkill = sk;
            }
        }
        if (me.mainSkill == null && skillCount > 0) {
            me.mainSkill = (Skill) skillBar.elementAt(0);
        }
        me.selectedSkill = me.mainSkill;
        // The bar shows the selected skill first, then the others by required level.
        Collections.sort(skillBar, new LangLa_SkillComparator());
        readBody(msg, me);
        me.status = 0;
        me.skillCast = null;
        me.focus = null;
        me.moveX = me.moveY = -1;
        vChar.addElement(me);

        int count = dis.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Char c = new Char(dis.readInt());
            c.read(msg);
            setFree(c, dis.readShort(), dis.readShort());
            c.hp = dis.readInt();
            c.hpFull = dis.readInt();
            readBody(msg, c);
            vChar.addElement(c);
        }
        count = dis.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            Mob mob = new Mob(dis.readInt(), dis.readShort(), dis.readByte(), dis.readShort(), dis.readShort(), dis.readInt(), dis.readInt());
            setFree(mob, mob.cx, mob.cy);
            vChar.addElement(mob);
        }
        // A move already asked of the server ends with this map; a move on this map goes on.
        if (move != null && !move.requested) {
            autoMove = move;
        }
    }

    /** Body items: byte count, each a byte body slot and the Item.read fields (slot 18: wings). */
    private static void readBody(Message msg, Char c) throws IOException {
        c.arrItemBody = new Item[20];
        int count = msg.reader.dis.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int slot = msg.reader.dis.readUnsignedByte();
            Item it = new Item();
            it.read(msg);
            if (slot < c.arrItemBody.length) {
                c.arrItemBody[slot] = it;
            }
        }
    }

    private void setFree(Entity e, int x, int y) {
        XYEntity p = blockMap.findFreeEntity(x, y);
        e.setXY(p.cx, p.cy);
    }

    public MapTemplate getMapTemplate() {
        return mapTemplate;
    }

    public boolean isSpecialMap() {
        return mapTemplate != null && mapTemplate.type != 0;
    }

    /** Goes to an NPC; the server places the player next to it. */
    public void goTo(int npcId) {
        autoMove = new LangLa_AutoMove(npcId, -1, -1, -1, 0, 0);
    }

    /** Asks the server to open a function (a shop, a panel of an NPC...). */
    public static void openFunc(int id) {
        Message m = Message.create(MessageHandler.OPEN_FUNC);
        m.writeShort(id);
        m.send();
    }

    /** Asks the server to sort the bag; it answers with the bag. */
    public static void sortBag(int type) {
        Message m = Message.create(MessageHandler.BAG_SORT);
        m.writeByte(type);
        m.send();
    }

    public static void addFriend(String name) {
        sendName(MessageHandler.FRIEND, name);
        if (!gI().isFriend(name)) {
            gI().friends.addElement(name);
        }
    }

    /** A request about the character called name: friend, party, chat or info. */
    private static void sendName(byte id, String name) {
        Message m = Message.create(id);
        m.writeUTF(name);
        m.send();
    }

    public boolean isFriend(String name) {
        for (int i = 0; i < friends.size(); i++) {
            if (((String) friends.elementAt(i)).equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static void inviteParty(String name) {
        sendName(MessageHandler.PARTY, name);
    }

    public static void openChat(String name) {
        sendName(MessageHandler.CHAT, name);
    }

    /** Asks the server for a character's info; MessageHandler shows the answer (CHAR_INFO). */
    public void viewInfo(String name, MainScreen requester) {
        sendName(MessageHandler.CHAR_INFO, name);
    }

    public void endSpecialSkill() {
        specialSkill = false;
    }

    /** Casts the player's selected skill on the focus; a buff has no target, a passive skill is not cast. */
    public void castSkill() {
        Char me = Char.gI();
        Skill sk = me.selectedSkill;
        Skill.Template t = sk == null ? null : sk.getSkillTemplate();
        if (t == null || t.type == Skill.Template.TYPE_PASSIVE || me.skillCast != null || me.status == 5 || specialSkill) {
            return;
        }
        Entity target = sk.isBuff() ? null : me.getFocus();
        me.setDir(target);
        me.skillCast = new LangLa_SkillCast(sk, 1, me, target);
        if (sk.idTemplate == 39) {
            specialSkill = true;
        }
    }

    private static void request(byte id) {
        Message.create(id).send();
    }

    @Override
    public void update() {
        // a logout from a dialog (LangLa_MessageDialog 20000) returns to the login screen after its countdown
        if (AppListener.gI().exitCountdown > 0 && --AppListener.gI().exitCountdown == 0) {
            DataCenter.gI().showLoginScreen();
            return;
        }
        Char me = Char.gI();
        updateAutoMove(me);
        // effects advance first, so one that the entities or bullets add shows its first frame
        for (int i = effects.size() - 1; i >= 0; i--) {
            LangLa_EffectAnim eff = (LangLa_EffectAnim) effects.elementAt(i);
            eff.update();
            if (eff.isDone()) {
                effects.removeElementAt(i);
            }
        }
        for (int i = 0; i < vChar.size(); i++) {
            ((Entity) vChar.elementAt(i)).update();
        }
        for (int i = bullets.size() - 1; i >= 0; i--) {
            LangLa_Bullet b = (LangLa_Bullet) bullets.elementAt(i);
            b.update();
            if (b.done) {
                bullets.removeElementAt(i);
            }
        }
        updateFocus(me);
        updateCamera(me);
    }

    /** Runs only while no dialog is open (MainScreen.updateFrame). */
    @Override
    public void handleKeys() {
        Char me = Char.gI();
        if (Gdx.input != null) {
            if (Gdx.input.isKeyJustPressed(Input.Keys.B)) {
                openDialog(new LangLa_BagPanel(this, null));
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.C)) {
                request(MessageHandler.CLAN_INFO);
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.L)) {
                request(MessageHandler.SCHEDULE);
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.K)) {
                openDialog(new AutoSkillSelectDialog(this));
            } else if (Gdx.input.isKeyJustPressed(Input.Keys.SPACE)) {
                castSkill();
            }
            for (int i = 0; i < 9 && i < skillBar.size(); i++) {
                if (Gdx.input.isKeyJustPressed(Input.Keys.NUM_1 + i)) {
                    me.selectedSkill = (Skill) skillBar.elementAt(i);
                }
            }
        }
        if (KeyState.pressed[5]) {
            castSkill();
        }
        if (Gdx.input == null) {
            return;
        }
        int dx = 0, dy = 0;
        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            dx = -1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            dx = 1;
        }
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            dy = -1;
        } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            dy = 1;
        }
        if (dx != 0 || dy != 0) {
            walkTo(me, me.cx + dx * Char.SPEED * 2, me.cy + dy * Char.SPEED * 2);
        }
    }

    /** Walks to the point, kept inside the map, unless a cast or death holds the player. */
    private void walkTo(Char me, int x, int y) {
        if (!specialSkill && me.skillCast == null && me.status != 5) {
            autoMove = null;
            me.moveTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
        }
    }

    /** One tap target over the whole screen: a tap focuses the entity under it or walks there. */
    @Override
    public Vector getButtons() {
        Vector v = new Vector();
        v.addElement(new LangLa_TouchArea(1, 0, 0, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen, (LangLa_ScrollRegion) null, this));
        return v;
    }

    @Override
    public void handleEvent(LangLa_TouchArea area, int x, int y) {
        Char me = Char.gI();
        int wx = x + DataCenter.gI().viewLeft, wy = y + DataCenter.gI().viewTop;
        for (int i = vChar.size() - 1; i >= 0; i--) {
            Entity e = (Entity) vChar.elementAt(i);
            if (e != me && e.status != 5 && e.contains(wx, wy)) {
                me.focus = e;
                return;
            }
        }
        walkTo(me, wx, wy);
    }

    /**
     * On the target map the player walks to the point and the move ends; otherwise the server is
     * asked once to take the player there (or to the NPC) and readMap ends the move.
     */
    private void updateAutoMove(Char me) {
        LangLa_AutoMove am = autoMove;
        if (am == null) {
            return;
        }
        if (am.npcId < 0 && am.mapId == mapID) {
            XYEntity p = am.getPoint();
            if (p == null) {
                autoMove = null;
            } else if (!am.walking) {
                am.walking = true;
                me.moveTo(p.cx, p.cy);
            } else if (me.moveX < 0) {
                autoMove = null;
            }
            return;
        }
        if (!am.requested) {
            am.requested = true;
            XYEntity p = am.getPoint();
            Message m = Message.create(MessageHandler.GO_NPC);
            m.writeShort(am.npcId);
            m.writeShort(am.mapId);
            m.writeShort(p == null ? -1 : p.cx);
            m.writeShort(p == null ? -1 : p.cy);
            m.send();
        }
    }

    /** The tapped target stays the focus while it lives and is on the map. */
    private void updateFocus(Char me) {
        Entity f = me.focus;
        if (f != null && (f.status == 5 || !vChar.contains(f))) {
            me.focus = null;
        }
    }

    private void updateCamera(Char me) {
        int w = DataCenter.gI().widthScreen, h = DataCenter.gI().heightScreen;
        int camX = Math.max(0, Math.min(maxX - w, me.cx - w / 2));
        int camY = Math.max(0, Math.min(maxY - h, me.cy - h / 2));
        if (maxX < w) {
            camX = (maxX - w) / 2;
        }
        if (maxY < h) {
            camY = (maxY - h) / 2;
        }
        DataCenter.gI().viewLeft = camX;
        DataCenter.gI().viewTop = camY;
        DataCenter.gI().viewRight = camX + w;
        DataCenter.gI().viewBottom = camY + h;
    }

    @Override
    public void paint(Graphics g) {
        int w = DataCenter.gI().widthScreen, h = DataCenter.gI().heightScreen;
        int camX = DataCenter.gI().viewLeft, camY = DataCenter.gI().viewTop;
        g.setColor(0xff202820);
        g.fillRect(0, 0, w, h);
        g.translateX -= camX;
        g.translateY -= camY;
        try {
            g.setColor(0xff4f7a3c);
            g.fillRect(0, 0, maxX, maxY);
            paintBlocks(g);
            Vector order = new Vector();
            for (int i = 0; i < vChar.size(); i++) {
                Entity e = (Entity) vChar.elementAt(i);
                order.addElement(e);
                if (e.shadow != null && e.status != 5) {
                    e.shadow.setXY(e.cx, e.cy);
                    order.addElement(e.shadow);
                }
            }
            Collections.sort(order, PAINT_ORDER);
            for (int i = 0; i < order.size(); i++) {
                Entity e = (Entity) order.elementAt(i);
                e.drawShadow(g);
                e.paint(g);
            }
            Entity focus = Char.gI().getFocus();
            if (focus != null) {
                g.setColor(0xffffff00);
                g.drawRect(focus.getBoundX() - 2, focus.getBoundY() - 2, focus.getBoundWidth() + 4, focus.getBoundHeight() + 4);
            }
            for (int i = 0; i < order.size(); i++) {
                ((Entity) order.elementAt(i)).renderOverlay(g);
            }
            for (int i = 0; i < effects.size(); i++) {
                ((LangLa_EffectAnim) effects.elementAt(i)).paint(g);
            }
            for (int i = 0; i < bullets.size(); i++) {
                ((LangLa_Bullet) bullets.elementAt(i)).paint(g);
            }
        } finally {
            g.translateX += camX;
            g.translateY += camY;
        }
        paintStatus(g, w, h);
    }

    /** Map blocks as outlined polygons. */
    private void paintBlocks(Graphics g) {
        g.setColor(0xff2a2a2a);
        if (blockMap != null && blockMap.blocks != null) {
            for (int i = 0; i < blockMap.blocks.length; i++) {
                paintBlock(g, blockMap.blocks[i]);
            }
        }
        for (int i = 0; i < extraBlocks.size(); i++) {
            paintBlock(g, (BlockMap) extraBlocks.elementAt(i));
        }
    }

    private static void paintBlock(Graphics g, BlockMap b) {
        if (b == null || b.arrayXY == null) {
            return;
        }
        for (int j = 0; j + 1 < b.arrayXY.length; j++) {
            g.drawLine(b.arrayXY[j].cx, b.arrayXY[j].cy, b.arrayXY[j + 1].cx, b.arrayXY[j + 1].cy);
        }
    }

    /** Map name, level, hp, focus and skill line at the top of the screen. */
    private void paintStatus(Graphics g, int w, int h) {
        Char me = Char.gI();
        String mapName = mapTemplate == null ? "" : mapTemplate.name;
        mFont.drawString(mFont.fontDefault, g, mapName + "  " + me.name + " Lv." + me.level() + "  HP " + me.hp + "/" + me.hpFull, 5, 5, 0, -1, -16777216);
        Entity focus = me.getFocus();
        if (focus != null && focus.getInfo() != null) {
            mFont.drawString(mFont.fontDefault, g, focus.getInfo(), w - 5, 5, 1, -2560, -16777216);
        }
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < 9 && i < skillBar.size(); i++) {
            Skill sk = (Skill) skillBar.elementAt(i);
            Skill.Template t = sk.getSkillTemplate();
            bar.append(sk == me.selectedSkill ? "[" : " ").append(i + 1).append(':').append(t == null ? String.valueOf(sk.idTemplate) : t.name).append(sk == me.selectedSkill ? "] " : "  ");
        }
        mFont.drawString(mFont.fontDefault, g, bar.toString(), 5, h - 28, 0, -1, -16777216);
    }
}
