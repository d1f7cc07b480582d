/*
 * A plain stand-in for the game's server (not the real server), for running and testing the client
 * on this machine. Run it from the project folder: java stubs/GameServer.java [httpPort] [gamePort]
 * (2908 and 19129 by default); it reads the game data of src/main/resources/data/game.json. It
 * listens on 127.0.0.1 only:
 * - HTTP: /static/serverlist.txt, the server list in the format RLoadServer parses, pointing here.
 * - TCP: frames [byte id][short length][payload] both ways, no encryption, the ids of
 *   valvonix.MessageHandler and the layouts the client's readers parse.
 * Everything is kept in memory (accounts, characters, money, bag, chest, one clan) and every answer
 * is computed from what the client sent. Any user and password sign in; an account is made on its
 * first login. A new character wears the wings (item 1114, body slot 18) at level 30. Skill casts
 * (20, 61) are logged with the target they name.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;

public class GameServer {
    // the ids of valvonix.MessageHandler
    static final byte LOGIN = 1, CHAR_LIST = 2, ENTER_GAME = 3, CLAN_INFO = 4, SCHEDULE = 5, OPEN_FUNC = 6,
            CHEST = 7, TEXT_DIALOG = 8, BAG = 9, MONEY = 10, GO_NPC = 11, FRIEND = 12, PARTY = 13,
            CHAR_INFO = 14, CHAT = 15, BAG_SORT = 16, CLAN_SET_INFO = 17, CLAN_FUND_WITHDRAW = 18,
            CLAN_MEMBER_REWARD = 19, MONEY_AMOUNT = 21, CHEST_TAKE = 22;
    static final int BAG_SIZE = 36, MAX_CHARS = 3; // the bag grid has 9 columns
    static final String NO_MEMBER = "Không tìm thấy thành viên.", NO_RIGHT = "Bạn không có quyền.";
    static final String[] MONEY_NAMES = {"Bạc", "Bạc khóa", "Vàng", "Vàng khóa"};

    static class Item {
        int id, level, qty;
        boolean lock;
        int[][] opts;
        Item(int id, int qty, boolean lock, int[]... opts) { this.id = id; this.qty = qty; this.lock = lock; this.opts = opts; }
        Item copy() { return new Item(id, qty, lock, opts); }
    }

    static class Char {
        int id, cls, gender, level = 1, map, x = -1, y = -1, hp, hpFull;
        String name;
        int[] money = new int[4];   // bac, bacKhoa, vang, vangKhoa (MONEY_AMOUNT's types)
        int[] chest = new int[4];   // money put in the chest, same order
        Item[] bag = new Item[BAG_SIZE];
        Item[] body = new Item[20]; // body slots; 18 the wings
        Vector<String> friends = new Vector<>(), party = new Vector<>();
        Clan clan;
        int role, contribution, totalContribution;
        boolean muted, standIn;
        Conn conn;
        boolean online() { return standIn || conn != null; }
    }

    static class Clan {
        String name, info = "";
        int level = 1, levelExp, weekExp, silver, gold, point, weekSilver, rank = 1;
        long founded = System.currentTimeMillis(), updated = founded;
        Vector<Char> members = new Vector<>();
        Vector<String> notices = new Vector<>();
        Vector<Item> items = new Vector<>();
        Vector<Integer> skills = new Vector<>();
        boolean[] taskClaimed = new boolean[3];
        Vector<int[]> shop = new Vector<>(); // shopId, itemId, qty, levelNeed, point, bac, vang, bought, maxWeek
    }

    // ---- game data (read from the client's data file) ----
    static Vector<String> classNames = new Vector<>(), mobNames = new Vector<>();
    static Vector<Integer> itemIds = new Vector<>(), skillIds = new Vector<>(), mobIds = new Vector<>();
    static Vector<int[]> clanSkills = new Vector<>(); // id, levelNeed, moneyBuy
    static Vector<String> clanSkillNames = new Vector<>();

    // ---- world ----
    static final String[] MAP_NAMES = {"Làng Gió", "Rừng Tre", "Thung Lũng Đá"};
    static final int[][] MAP_SIZES = {{960, 640}, {1200, 720}, {1000, 800}};
    static final Object LOCK = new Object();
    static Map<String, Vector<Char>> accounts = new HashMap<>();
    static Vector<Char> world = new Vector<>();
    static Vector<int[]> mobs = new Vector<>(); // id, templateId, levelBoss, map, x, y, hp, hpFull
    static Clan clan;
    static int nextId = 1000;

    public static void main(String[] args) throws Exception {
        int httpPort = Integer.parseInt(args.length > 0 ? args[0] : "2908");
        int gamePort = Integer.parseInt(args.length > 1 ? args[1] : "19129");
        loadData("src/main/resources/data/game.json");
        makeWorld();
        InetAddress lo = InetAddress.getLoopbackAddress();
        String list = "id=Máy chủ thay thế\r\n"
                + "Máy chủ 1=1:127.0.0.1:" + gamePort + ":" + gamePort + ":Tốt:true|1|0|0|local@1\r\n"
                + "Máy chủ 2=2:127.0.0.1:" + gamePort + ":" + gamePort + ":Tốt:false|1|0|5|local@2\r\n";
        HttpServer http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/static/serverlist.txt", ex -> {
            byte[] body = list.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        ServerSocket ss = new ServerSocket(gamePort, 50, lo);
        log("server list http://127.0.0.1:" + httpPort + "/static/serverlist.txt, game port " + gamePort);
        while (true) {
            Socket s = ss.accept();
            new Thread(new Conn(s), "conn-" + s.getPort()).start();
        }
    }

    static void log(String s) {
        System.out.println("[" + new SimpleDateFormat("HH:mm:ss").format(new Date()) + "] " + s);
    }

    /** The JSON of the data file is read by its top-level arrays: one object per entry. */
    static void loadData(String path) {
        String json;
        try {
            json = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log("no game data at " + path + ": no classes, items, skills or mobs");
            return;
        }
        for (String o : entries(json, "classes")) classNames.add(str(o, "name"));
        for (String o : entries(json, "items")) itemIds.add(num(o, "id"));
        for (String o : entries(json, "skills")) skillIds.add(num(o, "id"));
        for (String o : entries(json, "mobs")) { mobIds.add(num(o, "id")); mobNames.add(str(o, "name")); }
        for (String o : entries(json, "clanSkills")) {
            clanSkills.add(new int[]{num(o, "id"), num(o, "levelNeed"), num(o, "moneyBuy")});
            clanSkillNames.add(str(o, "name"));
        }
    }

    static Vector<String> entries(String json, String key) {
        Vector<String> out = new Vector<>();
        int i = json.indexOf("\"" + key + "\"");
        if (i < 0) return out;
        i = json.indexOf('[', i);
        int depth = 0, start = -1;
        for (; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') { i = json.indexOf('"', i + 1); continue; }
            if (c == '[' || c == '{') {
                if (depth == 1) start = i;
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
                if (depth == 1 && start >= 0) { out.add(json.substring(start, i + 1)); start = -1; }
                if (depth == 0) break;
            }
        }
        return out;
    }

    static int num(String o, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(o);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static String str(String o, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(o);
        return m.find() ? m.group(1) : "";
    }

    static boolean isKnownItem(int id) { return itemIds.contains(id); }

    /** Maps, their mobs (one of each data template per map), the clan and its two stand-in members. */
    static void makeWorld() {
        for (int m = 0; m < MAP_NAMES.length; m++) {
            for (int k = 0; k < mobIds.size() && k < 3; k++) {
                int t = mobIds.get((m + k) % mobIds.size());
                int hp = 200 * (t + 1) * (m + 1);
                int[] p = freePoint(m, 150 + k * 220, MAP_SIZES[m][1] - 160 - k * 60);
                mobs.add(new int[]{nextId++, t, 0, m, p[0], p[1], hp, hp});
            }
        }
        clan = new Clan();
        clan.name = "Hỏa Ảnh";
        clan.info = "Gia tộc của máy chủ thay thế.";
        int[] shopItems = {428, 218, 10, 1114};
        int[][] prices = {{1, 20, 5000, 0, 5}, {1, 50, 20000, 0, 5}, {2, 30, 10000, 10, 3}, {3, 200, 100000, 100, 1}};
        for (int i = 0; i < shopItems.length; i++) {
            if (isKnownItem(shopItems[i])) {
                int[] p = prices[i];
                clan.shop.add(new int[]{i + 1, shopItems[i], shopItems[i] == 1114 ? 1 : 5, p[0], p[1], p[2], p[3], 0, p[4]});
            }
        }
        String[] names = {"Lan", "Minh"};
        for (int i = 0; i < names.length; i++) {
            Char c = newChar(names[i], 1 + i * 3);
            c.standIn = true;
            c.level = 12 + i * 8;
            c.x = 400 + i * 80;
            c.y = 300;
            joinClan(c, 3 * (1 - i));
        }
    }

    /** A point of map m outside its blocks, searched rightwards from (x, y). */
    static int[] freePoint(int m, int x, int y) {
        int w = MAP_SIZES[m][0], h = MAP_SIZES[m][1];
        x = Math.max(20, Math.min(w - 20, x));
        y = Math.max(20, Math.min(h - 20, y));
        for (int i = 0; i < w; i += 10) {
            int px = 20 + (x - 20 + i) % (w - 40);
            if (!blocked(m, px, y)) return new int[]{px, y};
        }
        return new int[]{x, y};
    }

    /** The blocks of map m: rectangles x1, y1, x2, y2 (a rock and a pond), sized by the map. */
    static int[][] blocks(int m) {
        int w = MAP_SIZES[m][0], h = MAP_SIZES[m][1];
        return new int[][]{{w / 4, h / 5, w / 4 + 80 + m * 20, h / 5 + 60}, {w * 2 / 3, h / 2, w * 2 / 3 + 120, h / 2 + 50 + m * 10}};
    }

    static boolean blocked(int m, int x, int y) {
        for (int[] b : blocks(m)) if (x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) return true;
        return false;
    }

    static Char newChar(String name, int cls) {
        Char c = new Char();
        c.id = nextId++;
        c.name = name;
        c.cls = cls;
        c.gender = cls < 5 || cls == 9 ? 1 : 0; // as SelectCharScreen's preview
        c.hpFull = c.hp = 500;
        c.money = new int[]{100000, 50000, 1000, 200};
        int n = 0;
        int[][] start = {{7, 10, 3}, {5, 10, 2}, {1, 1, 0}, {5, 5, 2}, {0, 1, 1}}; // item, quantity, option: unsorted, one split stack
        for (int[] s : start) {
            if (isKnownItem(s[0])) c.bag[n] = new Item(s[0], s[1], false, s[0] <= 1 ? new int[][]{{s[2], 10}} : new int[0][]);
            n += 4;
        }
        world.add(c);
        return c;
    }

    static Char findChar(String name) {
        for (Char c : world) if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    static void joinClan(Char c, int role) {
        c.clan = clan;
        c.role = role;
        clan.members.add(c);
        note(clan, c.name + " gia nhập gia tộc.");
    }

    static void note(Clan cl, String text) {
        cl.notices.add(0, new SimpleDateFormat("HH:mm dd/MM").format(new Date()) + " " + text);
        if (cl.notices.size() > 20) cl.notices.setSize(20);
        cl.updated = System.currentTimeMillis();
    }

    /** Clan points: the level bar fills with them and the week's total (clanExp) grows. */
    static void addPoints(Clan cl, Char c, int p) {
        if (p <= 0) return;
        cl.point += p;
        cl.weekExp += p;
        cl.levelExp += p;
        c.contribution += p;
        c.totalContribution += p;
        levelUp(cl);
    }

    static void levelUp(Clan cl) {
        while (cl.levelExp >= cl.level * 1000) {
            cl.levelExp -= cl.level * 1000;
            cl.level++;
            note(cl, "Gia tộc lên cấp " + cl.level + ".");
        }
    }

    // clan tasks: name, description, target; rewards grow with the task number
    static final String[][] TASKS = {{"Đoàn kết", "Gia tộc có 3 thành viên."}, {"Góp quỹ", "Góp 10.000 bạc vào quỹ trong tuần."},
            {"Tu luyện", "Học 1 kỹ năng gia tộc."}};
    static final int[] TASK_TARGETS = {3, 10000, 1};

    static int[] taskReward(int i) { // clan points, clan silver, clan exp, the claimer's bacKhoa
        return new int[]{50 * (i + 1), 5000 * (i + 1), 100 * (i + 1), 2000 * (i + 1)};
    }

    static int[] taskProgress(Clan cl) { // capped at the targets
        int[] p = {cl.members.size(), cl.weekSilver, cl.skills.size()};
        for (int i = 0; i < p.length; i++) p[i] = Math.min(p[i], TASK_TARGETS[i]);
        return p;
    }

    // ---- one client connection ----
    static class Conn implements Runnable {
        Socket socket;
        DataOutputStream out;
        String user;
        Char ch;
        String chatWith; // the character of the open chat dialog (CHAT), whom -128 talks to

        Conn(Socket s) { socket = s; }

        public void run() {
            log("connect " + socket.getRemoteSocketAddress());
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                while (true) {
                    byte id = in.readByte();
                    byte[] data = new byte[in.readUnsignedShort()];
                    in.readFully(data);
                    DataInputStream d = new DataInputStream(new ByteArrayInputStream(data));
                    synchronized (LOCK) {
                        try {
                            handle(id, d, data.length);
                        } catch (Exception e) {
                            log("bad message " + id + " (" + data.length + " bytes): " + e);
                        }
                    }
                }
            } catch (IOException e) {
                log("disconnect " + (user == null ? "" : user) + " " + e.getClass().getSimpleName());
            } finally {
                synchronized (LOCK) {
                    if (ch != null && ch.conn == this) ch.conn = null;
                }
            }
        }

        void send(byte id, ByteArrayOutputStream payload) {
            byte[] b = payload.toByteArray();
            try {
                synchronized (this) {
                    out.writeByte(id);
                    out.writeShort(b.length);
                    out.write(b);
                    out.flush();
                }
            } catch (IOException e) {
                log("send " + id + " failed: " + e);
            }
        }

        void handle(byte id, DataInputStream d, int len) throws IOException {
            if (id == -87 && len == 0) return; // heartbeat
            log((user == null ? "?" : user) + " -> " + id + " (" + len + " bytes)");
            if (id == -113) return; // handshake: nothing to answer
            if (id == LOGIN) {
                String u = d.readUTF().trim();
                d.readUTF(); // password: a plain sign-in stand-in accepts any
                if (u.length() == 0) {
                    dialog("Tên tài khoản trống.");
                    return;
                }
                user = u.toLowerCase();
                accounts.computeIfAbsent(user, k -> new Vector<>());
                leaveGame();
                if (elsewhere() != null) { // LangLa_MessageDialog 10006 sends -122 (take the account over), then logs in again
                    dialog("Tài khoản đang chơi ở nơi khác. Đăng nhập ở đây sẽ ngắt kết nối nơi đó.", 0, 0, 0, "", 10006, "Đăng nhập");
                    return;
                }
                sendCharList();
                return;
            }
            if (user == null) {
                dialog("Hãy đăng nhập trước.");
                return;
            }
            if (ch == null) { // on the character screen
                if (id == -122) {
                    for (Conn other; (other = elsewhere()) != null; ) other.kick();
                } else if (id == -127) selectChar(d.readByte(), len >= 5 ? d.readInt() : -1);
                else if (id == -128) createChar(d.readByte(), d.readUTF());
                return;
            }
            handleGame(id, d);
        }

        void leaveGame() {
            if (ch != null && ch.conn == this) ch.conn = null;
            ch = null;
        }

        /** Another connection playing a character of this account, or null. */
        Conn elsewhere() {
            for (Char c : accounts.get(user)) if (c.conn != null && c.conn != this) return c.conn;
            return null;
        }

        /** Takes the character from this connection: a countdown dialog (style 3), then the socket closes. */
        void kick() {
            log((user == null ? "?" : user) + " taken over from another connection");
            leaveGame();
            user = null; // nothing more is taken from this connection
            int seconds = 10;
            dialog("Tài khoản vừa đăng nhập ở nơi khác. Ngắt kết nối sau %s giây.", 3, 0, seconds, "", 10008, "Thoát");
            new Timer(true).schedule(new TimerTask() {
                public void run() { try { socket.close(); } catch (IOException e) { } }
            }, seconds * 1000L);
        }

        Out msg() { return new Out(); }

        void dialog(String text) {
            dialog(text, 0, 0, 0, ""); // style 0, messageId 0, no countdown, no buttons, no text box
        }

        /** A dialog with buttons (pairs of LangLa_MessageDialog command and label) and, for a non-empty hint, a text box. */
        void dialog(String text, int style, int messageId, int countdown, String hint, Object... buttons) {
            Out o = msg().utf(text).writeByte(style).writeByte(messageId).writeShort(countdown).writeByte(buttons.length / 2);
            for (int i = 0; i + 1 < buttons.length; i += 2) o.writeShort((Integer) buttons[i]).utf((String) buttons[i + 1]);
            send(TEXT_DIALOG, o.utf(hint));
        }

        void sendCharList() {
            Vector<Char> list = accounts.get(user);
            Out o = msg();
            o.writeByte(list.size());
            for (Char c : list) {
                o.writeInt(c.id);
                charFields(o, c);
            }
            send(CHAR_LIST, o);
        }

        void createChar(int cls, String name) {
            Vector<Char> list = accounts.get(user);
            name = name.trim().replaceAll("\\s+", " ");
            String refusal = null;
            if (name.length() < 3 || name.length() > 15) refusal = "Tên nhân vật phải dài 3 đến 15 ký tự.";
            else if (findChar(name) != null) refusal = "Tên " + name + " đã có người dùng.";
            else if (cls < 0 || cls >= (classNames.isEmpty() ? 13 : classNames.size())) refusal = "Lớp " + cls + " không có.";
            else if (list.size() >= MAX_CHARS) refusal = "Tài khoản đã đủ " + MAX_CHARS + " nhân vật.";
            if (refusal != null) {
                dialog(refusal);
            } else {
                Char c = newChar(name, cls);
                if (isKnownItem(1114)) {
                    c.body[18] = new Item(1114, 1, true);
                    c.body[18].level = 30;
                }
                list.add(c);
                joinClan(c, leader(clan) == null ? 5 : 0); // the first player to join leads the clan
                log(user + " created " + name + " class " + cls);
                sendCharList(); // a refusal leaves the list as it was: the client keeps its screen and the refusal
            }
        }

        void selectChar(int index, int serverNo) {
            Vector<Char> list = accounts.get(user);
            if (index < 0 || index >= list.size()) {
                dialog("Nhân vật " + index + " không có.");
                return;
            }
            Char c = list.get(index);
            if (c.conn != null && c.conn != this) c.conn.kick();
            ch = c;
            c.conn = this;
            log(user + " enters the game as " + c.name + (serverNo >= 0 ? " (server " + serverNo + ")" : ""));
            if (c.x < 0) place(c, c.map, -1, -1);
            enterGame();
            sendBag();
        }

        void place(Char c, int map, int x, int y) {
            c.map = map;
            int[] p = x < 0 || y < 0 ? freePoint(map, MAP_SIZES[map][0] / 2, MAP_SIZES[map][1] / 2) : freePoint(map, x, y);
            c.x = p[0];
            c.y = p[1];
        }

        void charFields(Out o, Char c) { // Char.read
            o.utf(c.name).writeByte(c.cls).writeByte(c.gender).writeShort(c.level).utf(c.clan == null ? "" : c.clan.name);
        }

        void enterGame() { // GameSrc.readMap
            int m = ch.map;
            Out o = msg();
            o.writeShort(m).utf(MAP_NAMES[m]).writeByte(0).writeShort(MAP_SIZES[m][0]).writeShort(MAP_SIZES[m][1]);
            int[][] bl = blocks(m);
            o.writeByte(bl.length);
            // closed polygons (the first point again at the end), as BlockMap.containsPoint tests them
            for (int[] b : bl) o.writeByte(5).writeShort(b[0]).writeShort(b[1]).writeShort(b[2]).writeShort(b[1]).writeShort(b[2]).writeShort(b[3]).writeShort(b[0]).writeShort(b[3]).writeShort(b[0]).writeShort(b[1]);
            o.writeInt(ch.id);
            charFields(o, ch);
            o.writeShort(ch.x).writeShort(ch.y).writeInt(ch.hp).writeInt(ch.hpFull);
            o.writeInt(ch.money[0]).writeInt(ch.money[2]).writeInt(ch.money[1]).writeInt(ch.money[3]);
            o.writeByte(skillIds.size());
            for (int id : skillIds) o.writeShort(id).writeByte(1);
            body(o, ch);
            Vector<Char> others = new Vector<>();
            for (Char c : world) if (c != ch && c.map == m && c.online() && c.x >= 0) others.add(c);
            o.writeByte(others.size());
            for (Char c : others) {
                o.writeInt(c.id);
                charFields(o, c);
                o.writeShort(c.x).writeShort(c.y).writeInt(c.hp).writeInt(c.hpFull);
                body(o, c);
            }
            Vector<int[]> here = new Vector<>();
            for (int[] mob : mobs) if (mob[3] == m) here.add(mob);
            o.writeByte(here.size());
            for (int[] mob : here) o.writeInt(mob[0]).writeShort(mob[1]).writeByte(mob[2]).writeShort(mob[4]).writeShort(mob[5]).writeInt(mob[6]).writeInt(mob[7]);
            send(ENTER_GAME, o);
        }

        void body(Out o, Char c) { // GameSrc.readBody: byte count, per item byte slot + Item.read
            int n = 0;
            for (Item it : c.body) if (it != null) n++;
            o.writeByte(n);
            for (int i = 0; i < c.body.length; i++) if (c.body[i] != null) item(o.writeByte(i), c.body[i]);
        }

        void sendBag() { // short size, short count, per item short index + Item.read
            Out o = msg();
            int n = 0;
            for (Item it : ch.bag) if (it != null) n++;
            o.writeShort(ch.bag.length).writeShort(n);
            for (int i = 0; i < ch.bag.length; i++) if (ch.bag[i] != null) item(o.writeShort(i), ch.bag[i]);
            send(BAG, o);
        }

        Out item(Out o, Item it) { // Item.read
            o.writeShort(it.id).writeByte(it.level).writeInt(it.qty).bool(it.lock).writeByte(it.opts.length);
            for (int[] p : it.opts) o.writeByte(p[0]).writeInt(p[1]);
            return o;
        }

        void sendMoney() { // MONEY: bac, vang, bacKhoa, vangKhoa
            send(MONEY, msg().writeInt(ch.money[0]).writeInt(ch.money[2]).writeInt(ch.money[1]).writeInt(ch.money[3]));
        }

        void handleGame(byte id, DataInputStream d) throws IOException {
            switch (id) {
                case -56: { // bag count the client holds
                    int n = 0, held = d.readShort();
                    for (Item it : ch.bag) if (it != null) n++;
                    log(user + " bag count " + held + " (here " + n + ")");
                    if (held != n) sendBag();
                    break;
                }
                case BAG_SORT: {
                    d.readByte();
                    Vector<Item> items = new Vector<>();
                    for (Item it : ch.bag) {
                        if (it == null) continue;
                        Item same = null;
                        for (Item x : items) if (x.id == it.id && x.lock == it.lock && x.opts.length == 0 && it.opts.length == 0) same = x;
                        if (same != null) same.qty += it.qty;
                        else items.add(it);
                    }
                    items.sort((a, b) -> a.id != b.id ? a.id - b.id : b.level - a.level);
                    Arrays.fill(ch.bag, null);
                    for (int i = 0; i < items.size(); i++) ch.bag[i] = items.get(i);
                    sendBag();
                    break;
                }
                case OPEN_FUNC: {
                    int f = d.readShort();
                    if (f != 98) {
                        dialog("Chức năng " + f + " không có ở máy chủ thay thế.");
                        break;
                    }
                    send(CHEST, msg().writeByte(0)); // the bag in its chest (money) form
                    StringBuilder held = new StringBuilder();
                    for (int t = 0; t < 4; t++) {
                        if (ch.chest[t] > 0) held.append(held.length() > 0 ? ", " : "").append(ch.chest[t]).append(' ').append(MONEY_NAMES[t]);
                    }
                    if (held.length() > 0) { // LangLa_MessageDialog 10002 sends CHEST_TAKE, 10009 also closes the chest
                        dialog("Rương đang giữ " + held + ".", 0, CHEST_TAKE, 0, "", 10002, "Rút hết", 10009, "Đóng rương");
                    }
                    break;
                }
                case CHEST_TAKE: {
                    int total = 0;
                    for (int t = 0; t < 4; t++) {
                        total += ch.chest[t];
                        ch.money[t] += ch.chest[t];
                        ch.chest[t] = 0;
                    }
                    if (total == 0) dialog("Rương trống.");
                    else sendMoney();
                    break;
                }
                case GO_NPC: goTo(d.readShort(), d.readShort(), d.readShort(), d.readShort()); break;
                case CLAN_INFO: if (inClan()) sendClan(); break;
                case SCHEDULE: sendSchedule(); break;
                case FRIEND: case PARTY: case CHAR_INFO: case CHAT: { // UTF name; answered with a text dialog (CHAR_INFO: the character)
                    Char c = findChar(d.readUTF());
                    if (c == null || c == ch && id != CHAR_INFO) dialog("Không tìm thấy nhân vật này.");
                    else if (id == CHAR_INFO) { // int id, Char.read fields, byte role, UTF map name, boolean online
                        Out o = msg().writeInt(c.id);
                        charFields(o, c);
                        send(CHAR_INFO, o.writeByte(c.clan == null ? 0 : c.role).utf(MAP_NAMES[c.map]).bool(c.online()));
                    } else if (id == FRIEND) {
                        if (!ch.friends.contains(c.name)) ch.friends.add(c.name);
                        dialog(c.name + " là bạn của bạn. Bạn có " + ch.friends.size() + " bạn.");
                    } else if (!c.online()) dialog(c.name + " không trực tuyến.");
                    else if (id == CHAT) { // LangLa_MessageDialog 10004 sends the text box as -128 to c, 10005 as -127 to the clan
                        chatWith = c.name;
                        dialog("Trò chuyện với " + c.name + " (" + MAP_NAMES[c.map] + ").", 0, 0, 0, "Lời nhắn", 10004, "Gửi", 10005, "Gửi tộc");
                    }
                    else {
                        if (!ch.party.contains(c.name)) ch.party.add(c.name);
                        dialog("Đã mời " + c.name + " vào nhóm. Nhóm: " + ch.name + ", " + String.join(", ", ch.party) + ".");
                    }
                    break;
                }
                case MONEY_AMOUNT: {
                    int type = d.readByte(), amount = d.readInt();
                    if (type < 0 || type > 3 || amount <= 0 || amount > ch.money[type]) {
                        dialog("Không đủ " + (type >= 0 && type <= 3 ? MONEY_NAMES[type] : "tiền") + ".");
                        break;
                    }
                    ch.money[type] -= amount;
                    ch.chest[type] += amount;
                    sendMoney();
                    break;
                }
                case -89: case -95: { // gold / silver given to the clan fund
                    int amount = d.readInt(), type = id == -89 ? 2 : 0;
                    if (!inClan()) break;
                    if (amount <= 0 || amount > ch.money[type]) {
                        dialog("Không đủ " + MONEY_NAMES[type] + ".");
                        break;
                    }
                    ch.money[type] -= amount;
                    if (type == 2) {
                        ch.clan.gold += amount;
                        addPoints(ch.clan, ch, amount);
                    } else {
                        ch.clan.silver += amount;
                        ch.clan.weekSilver += amount;
                        addPoints(ch.clan, ch, amount / 100);
                    }
                    note(ch.clan, ch.name + " góp " + amount + " " + MONEY_NAMES[type] + ".");
                    sendMoney();
                    sendClan();
                    break;
                }
                case 20: { // skill cast on a character: short skill id, int character id
                    int skill = d.readShort(), target = d.readInt();
                    Char c = null;
                    for (Char x : world) if (x.id == target && x.map == ch.map) c = x;
                    log(ch.name + " casts skill " + skill + (c == null ? " on no character " + target : " on character " + c.id + " " + c.name));
                    break;
                }
                case 61: { // skill cast: short skill id, then the target's id as a short when there is one
                    int skill = d.readShort();
                    if (d.available() < 2) {
                        log(ch.name + " casts skill " + skill + " without a target");
                        break;
                    }
                    int target = d.readShort();
                    int[] mob = null;
                    for (int[] m : mobs) if ((short) m[0] == target && m[3] == ch.map) mob = m;
                    log(ch.name + " casts skill " + skill + (mob == null ? " on no mob " + target
                            : " on mob " + mob[0] + " " + mobNames.get(mobIds.indexOf(mob[1]))));
                    break;
                }
                case -128: case -127: { // the text box of the chat dialog: to chatWith (-128) or to the clan (-127)
                    String text = d.readUTF().trim();
                    Char c = chatWith == null ? null : findChar(chatWith);
                    if (text.length() == 0) dialog("Lời nhắn trống.");
                    else if (id == -127) {
                        if (!inClan()) break;
                        note(ch.clan, ch.name + ": " + text);
                        dialog("Đã gửi tới gia tộc " + ch.clan.name + ".");
                    } else if (c == null || c.conn == null) dialog("Không có ai để nhận lời nhắn."); // nothing to deliver to
                    else {
                        c.conn.dialog(ch.name + ": " + text);
                        dialog("Đã gửi tới " + c.name + ".");
                    }
                    break;
                }
                case -25: case -122:
                    break; // menu options and a take-over when already in game: nothing the stand-in keeps
                default:
                    if (!clanAction(id, d)) log("unhandled " + id);
            }
        }

        void goTo(int npcId, int mapId, int x, int y) {
            int map;
            if (npcId >= 0) { // the stand-in's NPCs stand on the maps by their id
                map = npcId % MAP_NAMES.length;
                int w = MAP_SIZES[map][0], h = MAP_SIZES[map][1];
                x = 100 + npcId * 37 % (w - 200) - 30;
                y = 100 + npcId * 53 % (h - 200);
            } else {
                map = mapId < 0 ? ch.map : mapId;
            }
            if (map >= MAP_NAMES.length) {
                dialog("Không có bản đồ " + map + " ở máy chủ thay thế.");
                map = ch.map;
                x = ch.x;
                y = ch.y;
            }
            place(ch, map, x, y);
            log(ch.name + " goes to map " + map + " at " + ch.x + "," + ch.y);
            enterGame();
        }

        boolean inClan() {
            if (ch.clan != null) return true;
            dialog("Bạn chưa vào gia tộc.");
            return false;
        }

        void sendSchedule() { // the LangLa_SchedulePanel constructor: UTF notice, byte count, per boss UTF title + UTF detail
            int online = 0;
            for (Char c : world) if (c.conn != null) online++;
            String notice = "Máy chủ thay thế.\\nGiờ máy chủ: " + new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date())
                    + "\\nNgười chơi trực tuyến: " + online + "\\nBạn đang ở " + MAP_NAMES[ch.map] + ".";
            Out o = msg().utf(notice);
            o.writeByte(mobIds.size());
            for (int t = 0; t < mobIds.size(); t++) {
                StringBuilder where = new StringBuilder();
                int hp = 0;
                for (int[] mob : mobs) {
                    if (mob[1] != mobIds.get(t)) continue;
                    where.append(where.length() > 0 ? ", " : "").append(MAP_NAMES[mob[3]]);
                    hp = Math.max(hp, mob[7]);
                }
                o.utf(mobNames.get(t)).utf(where.length() == 0 ? "Chưa xuất hiện." : "Xuất hiện ở: " + where + ". HP tối đa " + hp + ".");
            }
            send(SCHEDULE, o);
        }

        void sendClan() { // LangLa_ClanScreen.readClanInfo
            Clan cl = ch.clan;
            Char lead = leader(cl);
            Out o = msg();
            o.utf(cl.name).utf(lead == null ? "" : lead.name).writeLong(cl.updated).writeShort(cl.level).writeInt(cl.levelExp).writeInt(cl.level * 1000)
                    .writeInt(cl.weekExp).writeInt(cl.silver).utf(cl.info).writeByte(cl.rank);
            o.writeShort(cl.members.size());
            for (Char c : cl.members) {
                o.writeByte(c.role).writeByte(c.cls).writeByte(0).writeShort(c.level).utf(c.name).writeInt(c.totalContribution).writeInt(c.contribution).bool(c.online()).bool(c.muted);
            }
            o.writeShort(cl.notices.size());
            for (String n : cl.notices) o.utf(n);
            o.writeShort(cl.items.size());
            for (Item it : cl.items) item(o, it);
            o.writeByte(cl.skills.size());
            for (int s : cl.skills) o.writeByte(s);
            o.writeLong(cl.founded).writeShort(15 + cl.level * 5);
            o.writeInt(cl.gold).writeInt(cl.point).writeInt(0).writeInt(0).bool(false);
            int[] progress = taskProgress(cl);
            o.writeByte(TASKS.length);
            for (int i = 0; i < TASKS.length; i++) {
                int[] r = taskReward(i);
                o.writeInt(i + 1).bool(i == 1).utf(TASKS[i][0]).utf(TASKS[i][1]).writeInt(progress[i]).writeInt(TASK_TARGETS[i])
                        .writeInt(r[0]).writeInt(r[1]).writeInt(r[2]).writeInt(r[3]).bool(cl.taskClaimed[i]).bool(!cl.taskClaimed[i] && progress[i] >= TASK_TARGETS[i]);
            }
            o.writeShort(cl.shop.size());
            for (int[] e : cl.shop) {
                item(o.writeInt(e[0]), new Item(e[1], e[2], true)).writeShort(e[3]).writeInt(e[4]).writeInt(e[5]).writeInt(e[6]).writeShort(e[7]).writeShort(e[8]);
            }
            send(CLAN_INFO, o);
        }

        /** Clan requests; each change answers with the clan info again, a refusal with a text dialog. */
        boolean clanAction(byte id, DataInputStream d) throws IOException {
            boolean named = id == -97 || id == -99 || id == -91 || id == CLAN_MEMBER_REWARD; // these start with a member name
            if (!named && id != -96 && id != -68 && id != -88 && id != -87 && id != CLAN_SET_INFO && id != CLAN_FUND_WITHDRAW) return false;
            if (!inClan()) return true;
            Clan cl = ch.clan;
            Char target = named ? member(cl, d.readUTF()) : null;
            String refusal = null;
            if (named && (target == null || target == ch && id != CLAN_MEMBER_REWARD)) refusal = NO_MEMBER;
            else if (id == -97) { // kick
                if (!(ch.role == 5 || ch.role == 4 && target.role <= 3)) refusal = NO_RIGHT;
                else {
                    leave(target);
                    note(cl, ch.name + " mời " + target.name + " ra khỏi gia tộc.");
                }
            } else if (id == -99) { // role: 5 hands over the leadership, 4 vice, 3 elder, 0 none
                int role = d.readByte();
                if (role != 0 && role != 3 && role != 4 && role != 5) refusal = "Chức vụ không có.";
                else if (!(ch.role == 5 || ch.role == 4 && target.role <= 3 && role <= 3)) refusal = NO_RIGHT;
                else {
                    if (role == 5) ch.role = 0;
                    target.role = role;
                    note(cl, target.name + " nhận chức " + roleName(role) + ".");
                }
            } else if (id == -91) { // mute / unmute
                if (ch.role <= 0 || ch.role <= target.role) refusal = NO_RIGHT;
                else {
                    target.muted = !target.muted;
                    note(cl, target.name + (target.muted ? " bị cấm chat." : " được chat lại."));
                }
            } else if (id == -96) { // leave
                if (ch.role == 5 && cl.members.size() > 1) refusal = "Tộc trưởng hãy nhường chức trước khi rời gia tộc.";
                else {
                    note(cl, ch.name + " rời gia tộc.");
                    leave(ch);
                    dialog("Bạn đã rời gia tộc " + cl.name + ".");
                    return true;
                }
            } else if (id == -68) { // learn a clan skill
                int sid = d.readByte();
                int[] sk = null;
                for (int[] s : clanSkills) if (s[0] == sid) sk = s;
                if (sk == null) refusal = "Kỹ năng không có.";
                else if (ch.role != 5) refusal = "Chỉ tộc trưởng được học kỹ năng.";
                else if (cl.skills.contains(sid)) refusal = "Đã học kỹ năng này.";
                else if (cl.level < sk[1]) refusal = "Gia tộc cần đạt cấp " + sk[1] + ".";
                else if (cl.silver < sk[2]) refusal = "Ngân sách không đủ " + sk[2] + " bạc.";
                else {
                    cl.silver -= sk[2];
                    cl.skills.add(sid);
                    note(cl, "Gia tộc học " + clanSkillNames.get(clanSkills.indexOf(sk)) + ".");
                }
            } else if (id == -88) { // claim a task
                int i = d.readInt() - 1;
                if (i < 0 || i >= TASKS.length) refusal = "Nhiệm vụ không có.";
                else if (cl.taskClaimed[i]) refusal = "Nhiệm vụ đã nhận thưởng.";
                else if (taskProgress(cl)[i] < TASK_TARGETS[i]) refusal = "Nhiệm vụ chưa hoàn thành.";
                else {
                    int[] reward = taskReward(i);
                    cl.taskClaimed[i] = true;
                    addPoints(cl, ch, reward[0]);
                    cl.silver += reward[1];
                    cl.levelExp += reward[2];
                    levelUp(cl);
                    ch.money[1] += reward[3];
                    note(cl, ch.name + " nhận thưởng nhiệm vụ " + TASKS[i][0] + ".");
                    sendMoney();
                }
            } else if (id == -87) { // buy a clan shop entry for every member
                int sid = d.readInt();
                int[] e = null;
                for (int[] x : cl.shop) if (x[0] == sid) e = x;
                if (e == null) refusal = "Vật phẩm không có.";
                else if (ch.role != 5) refusal = "Chỉ tộc trưởng được mua.";
                else if (cl.level < e[3]) refusal = "Gia tộc cần đạt cấp " + e[3] + ".";
                else if (e[8] > 0 && e[7] >= e[8]) refusal = "Đã hết lượt mua tuần này.";
                else if (cl.point < e[4] || cl.silver < e[5] || cl.gold < e[6]) refusal = "Gia tộc không đủ điểm hoặc ngân sách.";
                else {
                    cl.point -= e[4];
                    cl.silver -= e[5];
                    cl.gold -= e[6];
                    e[7]++;
                    Item it = new Item(e[1], e[2], true);
                    cl.items.add(it);
                    for (Char c : cl.members) {
                        for (int i = 0; i < c.bag.length; i++) if (c.bag[i] == null) { c.bag[i] = it.copy(); break; }
                    }
                    note(cl, ch.name + " mua " + e[2] + " x vật phẩm " + e[1] + " cho các thành viên.");
                    sendBag();
                }
            } else if (id == CLAN_SET_INFO) {
                String text = d.readUTF().trim();
                if (ch.role < 4) refusal = NO_RIGHT;
                else if (text.length() == 0) refusal = "Nội dung trống.";
                else {
                    cl.info = text.length() > 200 ? text.substring(0, 200) : text;
                    note(cl, ch.name + " đổi thông tin gia tộc.");
                }
            } else { // fund withdrawal (to the leader) or a reward (to member t), in silver
                int amount = d.readInt();
                Char to = id == CLAN_FUND_WITHDRAW ? ch : target;
                if (ch.role != 5) refusal = "Chỉ tộc trưởng được dùng ngân sách.";
                else if (amount <= 0 || amount > cl.silver) refusal = "Ngân sách không đủ.";
                else {
                    cl.silver -= amount;
                    to.money[0] += amount;
                    note(cl, to == ch ? ch.name + " rút " + amount + " bạc ngân sách." : to.name + " được thưởng " + amount + " bạc.");
                    if (to.conn != null) to.conn.sendMoney();
                }
            }
            if (refusal != null) dialog(refusal);
            else sendClan();
            return true;
        }
    }

    static Char leader(Clan cl) {
        for (Char c : cl.members) if (c.role == 5) return c;
        return null;
    }

    static Char member(Clan cl, String name) {
        for (Char c : cl.members) if (c.name.equalsIgnoreCase(name)) return c;
        return null;
    }

    /** c is out of its clan; an online c is told by an empty clan info. */
    static void leave(Char c) {
        Clan cl = c.clan;
        cl.members.remove(c);
        c.clan = null;
        c.role = 0;
        c.muted = false;
        c.contribution = 0;
        if (c.conn != null) c.conn.send(CLAN_INFO, new Out());
    }

    static String roleName(int role) {
        return role == 5 ? "Tộc trưởng" : role == 4 ? "Tộc phó" : role == 3 ? "Trưởng lão" : "Thành viên";
    }

    /** A payload being written. */
    static class Out extends ByteArrayOutputStream {
        final DataOutputStream stream = new DataOutputStream(this);
        Out writeByte(int v) { try { stream.writeByte(v); } catch (IOException e) { } return this; }
        Out writeShort(int v) { try { stream.writeShort(v); } catch (IOException e) { } return this; }
        Out writeInt(int v) { try { stream.writeInt(v); } catch (IOException e) { } return this; }
        Out writeLong(long v) { try { stream.writeLong(v); } catch (IOException e) { } return this; }
        Out bool(boolean v) { try { stream.writeBoolean(v); } catch (IOException e) { } return this; }
        Out utf(String v) { try { stream.writeUTF(v == null ? "" : v); } catch (IOException e) { } return this; }
    }
}
