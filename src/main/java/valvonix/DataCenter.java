package valvonix;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Hashtable;

/**
 * Shared state of the client: screen size and zoom, the current screen, the server list loaded by
 * RLoadServer, the handshake values, and the game data tables read from data/game.json by
 * readArrDataGame.
 */
public class DataCenter {
    private static DataCenter instance;

    public static final String DATA_FILE = "data/game.json";

    /** While positive, SelectCharScreen picks the character named Char.gI().name by itself. */
    public static int autoSelectState;
    /** Alternate edition: other class names/descriptions and a lower layout on SelectCharScreen. */
    public static boolean altVersion;
    public static int aR;

    // Screen, set by AppListener.
    public int widthScreen;
    public int heightScreen;
    public int zoomLevel = 1;
    public int backgroundWidth;
    public int backgroundHeight;
    /** Frames painted so far, for blinking and stepped text. */
    public int gameTick;
    public MainScreen currentScreen;
    /** Camera rectangle of the game screen in map pixels, written by GameSrc every frame. */
    public int viewLeft;
    public int viewTop;
    public int viewRight;
    public int viewBottom;

    // Servers, filled by RLoadServer.
    public ArrayServer[] arrayServers;
    public Server defaultServer;
    /** The server with id 101 in the list. */
    public Server selectServer;
    /** The server the client logs in to (setServer). */
    public Server serverInfo;
    public String ipServer;
    public int portServer;
    /** Set before the player closes the connection himself. */
    public boolean closedByPlayer;
    /** Set when LangLa_LayoutItem must be reset before the next character select. */
    public boolean pendingReset;

    // Handshake (-113) values.
    public byte clientType = 1;
    public boolean useAltOs;
    public byte typeOS = 4;
    public short VER1 = 1;
    public short VER2 = 0;
    public byte typeArr;
    public int handshakeValueA;
    public int handshakeValueB;
    public int handshakeValueC;
    public int handshakeValueD;

    // Game data, read by readArrDataGame; tables are indexed by id, with null for unused ids.
    public CharClass[] DataNameChar;
    public Item.Template[] ItemTemplate;
    public String[] itemOptionTexts;
    public LangLa_ItemIcon[] itemIcons;
    public SkillClan[] SkillClan;
    public Skill.Template[] skillTemplates;
    /** LangLa_SkillAttack by skill id (Integer). */
    public Hashtable skillAttacks = new Hashtable();
    public LangLa_EffectData[] effectData;
    public LangLa_FrameData[] frameData;
    public LangLa_BulletTemplate[] bulletTemplates;
    public Mob.MobTemplate[] mobTemplates;

    public static DataCenter gI() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    /** A character class: its name and the image id of its avatar. */
    public static class CharClass {
        public String name;
        public int idAvatar;
    }

    /** Makes s the server to log in to and remembers it as "ip:port" for the next start. */
    public void setServer(Server s) {
        this.serverInfo = s;
        if (s == null) {
            return;
        }
        this.ipServer = s.ip;
        this.portServer = s.port;
        Binary.writeUTF("arr_server", s.ip + ":" + s.port);
    }

    /** True once the session is connected and its handshake is done. */
    public boolean isConnected() {
        return Session.gI().isConnected && !Session.gI().isConnecting;
    }

    /** Closes the connection, if any, and shows the login screen. */
    public void showLoginScreen() {
        if (Session.gI().isConnected) {
            this.closedByPlayer = true;
            Session.gI().close();
        }
        this.currentScreen = new LoginPCScreen();
    }

    /**
     * Reads the game data file (class names, items, item options and icons, clan skills, skills
     * and their attack timelines, effects, frames, bullets, mobs) afresh; every caller forces it.
     */
    public void readArrDataGame(boolean force) {
        JsonValue root = new JsonReader().parse(DataCenter.class.getClassLoader().getResourceAsStream(DATA_FILE));

        JsonValue v = root.get("classes");
        CharClass[] classes = new CharClass[v.size];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = new CharClass();
            classes[i].name = v.get(i).getString("name");
            classes[i].idAvatar = v.get(i).getInt("idAvatar", 0);
        }

        v = root.get("items");
        Item.Template[] items = new Item.Template[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            Item.Template t = new Item.Template();
            t.id = e.getInt("id");
            t.name = e.getString("name");
            t.detail = e.getString("detail", "");
            t.idIcon = e.getShort("idIcon", (short) 0);
            t.loai = e.getInt("loai", -1);
            t.create = e.getByte("create", (byte) 0);
            t.typeobj = e.getByte("typeobj", (byte) 0);
            t.p = e.getByte("p", (byte) 0);
            t.helpic = e.getInt("helpic", 0);
            items[t.id] = t;
        }

        v = root.get("options");
        String[] optionTexts = new String[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            optionTexts[e.getInt("id")] = e.getString("text");
        }

        v = root.get("itemIcons");
        LangLa_ItemIcon[] icons = new LangLa_ItemIcon[v.size];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new LangLa_ItemIcon();
            icons[i].levels[0] = v.get(i).asShortArray();
        }

        v = root.get("clanSkills");
        SkillClan[] clanSkills = new SkillClan[v.size];
        for (int i = 0; i < clanSkills.length; i++) {
            JsonValue e = v.get(i);
            SkillClan s = new SkillClan();
            s.id = e.getInt("id");
            s.name = e.getString("name");
            s.detail = e.getString("detail", "");
            s.levelNeed = e.getInt("levelNeed", 0);
            s.moneyBuy = e.getInt("moneyBuy", 0);
            s.idIcon = e.getShort("idIcon", (short) 0);
            s.options = readOptions(e.get("options"));
            clanSkills[i] = s;
        }

        v = root.get("skills");
        Skill.Template[] skills = new Skill.Template[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            Skill.Template t = new Skill.Template();
            t.id = e.getInt("id");
            t.name = e.getString("name");
            t.idIcon = e.getShort("idIcon", (short) 0);
            t.levelNeed = e.getInt("levelNeed", 0);
            t.type = e.getByte("type", (byte) 0);
            t.coolDown = e.get("coolDown").asIntArray();
            t.altEffect = e.getShort("altEffect", (short) 0);
            skills[t.id] = t;
        }

        Hashtable attacks = new Hashtable();
        for (JsonValue e = root.get("skillAttacks").child; e != null; e = e.next) {
            LangLa_SkillAttack a = new LangLa_SkillAttack();
            a.id = e.getInt("id");
            a.hitEffect = e.getShort("hitEffect", (short) 0);
            a.hitType = e.getByte("hitType", (byte) 0);
            JsonValue tls = e.get("timelines");
            a.timelines = new LangLa_SkillFrame[tls.size][];
            for (int i = 0; i < a.timelines.length; i++) {
                JsonValue tl = tls.get(i);
                a.timelines[i] = new LangLa_SkillFrame[tl.size];
                for (int j = 0; j < tl.size; j++) {
                    JsonValue f = tl.get(j);
                    LangLa_SkillFrame frame = new LangLa_SkillFrame();
                    frame.pose = f.getByte("pose", (byte) 0);
                    frame.effectId = f.getShort("effect", (short) 0);
                    frame.effectDx = f.getShort("dx", (short) 0);
                    frame.effectDy = f.getShort("dy", (short) 0);
                    frame.bulletId = f.getShort("bullet", (short) 0);
                    frame.bulletDx = f.getShort("bdx", (short) 0);
                    frame.bulletDy = f.getShort("bdy", (short) 0);
                    a.timelines[i][j] = frame;
                }
            }
            attacks.put(Integer.valueOf(a.id), a);
        }

        v = root.get("effects");
        LangLa_EffectData[] effects = new LangLa_EffectData[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            LangLa_EffectData d = new LangLa_EffectData();
            d.id = e.getInt("id");
            JsonValue fs = e.get("frames");
            d.frames = new LangLa_EffectData.Frame[fs.size];
            for (int i = 0; i < d.frames.length; i++) {
                d.frames[i] = new LangLa_EffectData.Frame();
                d.frames[i].frameId = fs.get(i).getShort("frame");
                d.frames[i].dx = fs.get(i).getShort("dx", (short) 0);
                d.frames[i].dy = fs.get(i).getShort("dy", (short) 0);
            }
            effects[d.id] = d;
        }

        v = root.get("frames");
        LangLa_FrameData[] frames = new LangLa_FrameData[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            LangLa_FrameData d = new LangLa_FrameData();
            d.id = e.getInt("id");
            JsonValue ps = e.get("parts");
            d.parts = new LangLa_FrameData.Part[ps.size];
            for (int i = 0; i < d.parts.length; i++) {
                d.parts[i] = new LangLa_FrameData.Part();
                d.parts[i].iconId = ps.get(i).getShort("icon");
                d.parts[i].dx = ps.get(i).getShort("dx", (short) 0);
                d.parts[i].dy = ps.get(i).getShort("dy", (short) 0);
            }
            frames[d.id] = d;
        }

        v = root.get("bullets");
        LangLa_BulletTemplate[] bullets = new LangLa_BulletTemplate[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            LangLa_BulletTemplate b = new LangLa_BulletTemplate();
            b.id = e.getInt("id");
            b.type = e.getByte("type", (byte) 0);
            b.speed = e.getInt("speed", 0);
            b.icons = e.get("icons").asShortArray();
            b.effectId = e.getShort("effect", (short) 0);
            bullets[b.id] = b;
        }

        v = root.get("mobs");
        Mob.MobTemplate[] mobs = new Mob.MobTemplate[maxId(v) + 1];
        for (JsonValue e = v.child; e != null; e = e.next) {
            Mob.MobTemplate m = new Mob.MobTemplate();
            m.id = e.getShort("id");
            m.name = e.getString("name");
            m.kind = e.getByte("kind", (byte) 0);
            m.indexData = e.getInt("indexData", 0);
            mobs[m.id] = m;
        }

        this.ItemTemplate = items;
        this.itemOptionTexts = optionTexts;
        this.itemIcons = icons;
        this.SkillClan = clanSkills;
        this.skillTemplates = skills;
        this.skillAttacks = attacks;
        this.effectData = effects;
        this.frameData = frames;
        this.bulletTemplates = bullets;
        this.mobTemplates = mobs;
        this.DataNameChar = classes;
    }

    private static int maxId(JsonValue list) {
        int max = -1;
        for (JsonValue e = list.child; e != null; e = e.next) {
            max = Math.max(max, e.getInt("id"));
        }
        return max;
    }

    /** Options written as [id, param] pairs. */
    private static ItemOption[] readOptions(JsonValue list) {
        if (list == null) {
            return new ItemOption[0];
        }
        ItemOption[] ops = new ItemOption[list.size];
        for (int i = 0; i < ops.length; i++) {
            ops[i] = new ItemOption(list.get(i).getInt(0), list.get(i).getInt(1));
        }
        return ops;
    }
}
