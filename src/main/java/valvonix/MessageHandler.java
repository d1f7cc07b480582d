package valvonix;

import com.tgame.model.Caption;

/**
 * Handles the connection events and every message the server sends, by its id. The new protocol
 * ids are defined here; the stand-in server uses the same numbers.
 */
public class MessageHandler {
    /** client: UTF user, UTF password. */
    public static final byte LOGIN = 1;
    /** server: the layout SelectCharScreen.read parses. */
    public static final byte CHAR_LIST = 2;
    /** server: the map and the characters in it, the layout GameSrc.readMap parses. */
    public static final byte ENTER_GAME = 3;
    /**
     * client: empty request; server: the layout LangLa_ClanScreen.readClanInfo parses, or nothing
     * when the player is in no clan (left it or was sent out of it).
     */
    public static final byte CLAN_INFO = 4;
    /** client: empty request; server: the layout the LangLa_SchedulePanel constructor parses. */
    public static final byte SCHEDULE = 5;
    /** client: short function id. */
    public static final byte OPEN_FUNC = 6;
    /** server: byte count, that many UTF tab labels; opens the bag in its chest (money) form. */
    public static final byte CHEST = 7;
    /**
     * server: UTF text, byte style, byte messageId, short countdown, byte count, then per button
     * short command id (LangLa_MessageDialog's 10000..10010, 20000) and UTF label; then, optionally, UTF hint
     * of a text box (LangLa_MessageDialog's 10004 and 10005 send what is typed in it), "" for none.
     */
    public static final byte TEXT_DIALOG = 8;
    /** server: short bag size, short count, then per item short index and the Item.read fields. */
    public static final byte BAG = 9;
    /** server: int bac, int vang, int bacKhoa, int vangKhoa. */
    public static final byte MONEY = 10;
    /**
     * client: short npc id, short map id, short x, short y (npc id -1 goes to the map point); the
     * server answers with ENTER_GAME.
     */
    public static final byte GO_NPC = 11;
    /** client: UTF name. */
    public static final byte FRIEND = 12;
    /** client: UTF name. */
    public static final byte PARTY = 13;
    /**
     * client: UTF name; server: int id, the Char.read fields, byte role in the clan, UTF map name,
     * boolean online. The answer fills the info page of an open paged window showing it, or a text
     * dialog.
     */
    public static final byte CHAR_INFO = 14;
    /** client: UTF name. */
    public static final byte CHAT = 15;
    /** client: byte type; the server answers with BAG. */
    public static final byte BAG_SORT = 16;
    /** client: UTF text, the clan's info text; the server answers with CLAN_INFO. */
    public static final byte CLAN_SET_INFO = 17;
    /** client: int amount taken from the clan fund; the server answers with CLAN_INFO. */
    public static final byte CLAN_FUND_WITHDRAW = 18;
    /** client: UTF member name, int amount from the clan fund; the server answers with CLAN_INFO. */
    public static final byte CLAN_MEMBER_REWARD = 19;
    /** client: byte money type (0 bac, 1 bacKhoa, 2 vang, 3 vangKhoa), int amount; answer MONEY. */
    public static final byte MONEY_AMOUNT = 21;

    public String user = "";
    public String pass = "";

    public void onConnected() {
        login();
    }

    /**
     * Sends the account the login screen holds.
     */
    public void login() {
        Message m = Message.create(LOGIN);
        m.writeUTF(this.user);
        m.writeUTF(this.pass);
        m.send();
    }

    public void onDisconnected() {
        // a connection the player closed himself (DataCenter.closedByPlayer) is not reported as lost
        boolean closedByPlayer = DataCenter.gI().closedByPlayer;
        DataCenter.gI().closedByPlayer = false;
        MainScreen screen = DataCenter.gI().currentScreen;
        if (screen instanceof ScreenLogin) {
            // only a login that was waiting for this connection is told
            if (screen instanceof LoginPCScreen && ((LoginPCScreen) screen).waiting) {
                ((LoginPCScreen) screen).waiting = false;
                screen.showMessage(Caption.lostConnection, -1);
            }
            return;
        }
        DataCenter.gI().showLoginScreen();
        if (!closedByPlayer) {
            DataCenter.gI().currentScreen.showMessage(Caption.lostConnection, -1);
        }
    }

    public void onMessage(Message msg) {
        try {
            switch (msg.command) {
                case CHAR_LIST:
                    readCharList(msg);
                    break;
                case ENTER_GAME:
                    readEnterGame(msg);
                    break;
                case CLAN_INFO:
                    readClanInfo(msg);
                    break;
                case CHAR_INFO:
                    readCharInfo(msg);
                    break;
                case SCHEDULE:
                    GameSrc.gI().openDialog(new LangLa_SchedulePanel(GameSrc.gI(), msg));
                    break;
                case CHEST:
                    readChest(msg);
                    break;
                case TEXT_DIALOG:
                    readTextDialog(msg);
                    break;
                case BAG:
                    readBag(msg);
                    break;
                case MONEY:
                    Char.gI().bac = msg.reader.dis.readInt();
                    Char.gI().vang = msg.reader.dis.readInt();
                    Char.gI().bacKhoa = msg.reader.dis.readInt();
                    Char.gI().vangKhoa = msg.reader.dis.readInt();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utlis.println(e);
        } finally {
            msg.close();
        }
    }

    private void readCharList(Message msg) throws Exception {
        // a fresh screen, so a waiting message of the old one goes with it
        SelectCharScreen screen = new SelectCharScreen();
        // panels left open in an earlier game do not come back with the next character
        GameSrc game = GameSrc.gI();
        game.hidePopups();
        while (game.hasDialog()) {
            game.removeDialog(game.topDialog);
        }
        screen.read(msg);
        screen.switchToMe();
    }

    private void readEnterGame(Message msg) throws Exception {
        GameSrc.gI().readMap(msg);
        GameSrc.gI().switchToMe();
    }

    private void readClanInfo(Message msg) throws Exception {
        // an open clan window (also one under a dialog it opened) is refreshed in place
        LangLa_ClanScreen open = (LangLa_ClanScreen) GameSrc.gI().findDialog(LangLa_ClanScreen.class);
        if (msg.reader.dis.available() == 0) {
            Char.gI().clan = null;
            if (open != null) {
                open.close();
            }
        } else if (open != null) {
            open.readClanInfo(msg);
        } else {
            GameSrc.gI().openDialog(new LangLa_ClanScreen(GameSrc.gI(), msg));
        }
    }

    private void readCharInfo(Message msg) throws Exception {
        Char c = new Char(msg.reader.dis.readInt());
        c.read(msg);
        int role = msg.reader.dis.readByte();
        String map = msg.readUTF();
        boolean online = msg.reader.dis.readBoolean();
        LangLa_PagedScreen page = (LangLa_PagedScreen) GameSrc.gI().findDialog(LangLa_PagedScreen.class);
        if (page != null && page.currentTab() == page.lastPage()) {
            page.showInfo(c, role, map, online);
        } else {
            DataCenter.gI().currentScreen.showMessage(String.join("\n", LangLa_PagedScreen.infoLines(c, role, map, online)), -1);
        }
    }

    private void readChest(Message msg) throws Exception {
        int count = msg.reader.readUnsignedByte();
        String[] labels = null;
        if (count > 0) {
            labels = new String[count];
            for (int i = 0; i < count; i++) {
                labels[i] = msg.readUTF();
            }
        }
        // one chest window at a time: a new one takes the place of the open one
        LangLa_Dialog open = GameSrc.gI().findDialog(LangLa_ChestPanel.class);
        if (open != null) {
            open.close();
        }
        GameSrc.gI().openDialog(new LangLa_ChestPanel(GameSrc.gI(), labels));
    }

    private void readTextDialog(Message msg) throws Exception {
        String text = msg.readUTF();
        int style = msg.reader.dis.readByte();
        MainScreen screen = DataCenter.gI().currentScreen;
        LangLa_MessageDialog dialog = new LangLa_MessageDialog(text, screen, style);
        dialog.messageId = msg.reader.dis.readByte();
        dialog.countdown = msg.reader.dis.readShort();
        int count = msg.reader.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int id = msg.reader.dis.readShort();
            dialog.addButton(msg.readUTF(), id);
        }
        // the dialog widens to hold its row of buttons
        int buttonsWidth = 16;
        for (int i = 0; i < dialog.widgets.size(); i++) {
            buttonsWidth += ((LangLa_Widget) dialog.widgets.elementAt(i)).width + 8;
        }
        if (buttonsWidth > dialog.width) {
            dialog.setSize(buttonsWidth, dialog.height);
        }
        String hint = msg.reader.dis.available() > 0 ? msg.readUTF() : "";
        if (hint.length() > 0) {
            dialog.setSize(dialog.width, dialog.height + 26);
            dialog.createTextBox(10, dialog.height - 54, dialog.width - 20, hint, dialog, 0);
        }
        if (screen instanceof LoginPCScreen) {
            ((LoginPCScreen) screen).waiting = false;
        }
        screen.openDialog(dialog);
    }

    private void readBag(Message msg) throws Exception {
        Item[] bag = new Item[msg.reader.dis.readShort()];
        int count = msg.reader.dis.readShort();
        for (int i = 0; i < count; i++) {
            int index = msg.reader.dis.readShort();
            Item item = new Item();
            item.read(msg);
            item.index = index;
            bag[index] = item;
        }
        Char.gI().arrItemBag = bag;
        if (GameSrc.gI().topDialog instanceof LangLa_BagPanel) {
            ((LangLa_BagPanel) GameSrc.gI().topDialog).refreshBagItems();
        }
    }
}
