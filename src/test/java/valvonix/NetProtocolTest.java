package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.jupiter.api.Test;

/** What the client's Session writes on the wire, seen by a raw peer. */
class NetProtocolTest {

    @Test
    void handshakeLoginHeartbeatAndSelectOnTypeServerFive() throws Exception {
        InGame.logout();
        Server saved = DataCenter.gI().serverInfo;
        // Port 0 lets the system pick a free port; a backlog of 1 suffices for the single client
        // connection.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Server server = new Server();
            server.ip = "127.0.0.1";
            server.port = peer.getLocalPort();
            server.typeServer = 5;
            // The second entry has spaces around 9, yet the selection frame carries the int 9, so
            // the client drops them when reading the number.
            server.arrayData = new String[] {"local", " 9 "};
            TestApp.run(() -> {
                DataCenter.gI().serverInfo = server;
                Session.gI().handler.user = "ann";
                Session.gI().handler.pass = "pw";
                Session.gI().connect(server);
            });
            try (Socket s = peer.accept()) {
                // Twenty seconds covers the wait for the client's heartbeat, which comes only
                // after the connection sits idle.
                s.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(s.getInputStream());
                TestApp.Frame hs = new TestApp.Frame(in);
                assertEquals(-113, hs.id);
                assertEquals(DataCenter.gI().clientType, hs.in.readByte());
                assertEquals(DataCenter.gI().typeOS, hs.in.readByte());
                assertEquals(DataCenter.gI().widthScreen, hs.in.readShort());
                assertEquals(DataCenter.gI().heightScreen, hs.in.readShort());
                // Skipped fields are not checked; the whole handshake payload is 1 + 1 + 2 + 2 + 2
                // + 2 + 2 + 1 + 16 + 2 = 31 bytes.
                hs.in.skipBytes(2);
                assertEquals(DataCenter.gI().VER1, hs.in.readShort());
                hs.in.skipBytes(2 + 1 + 16);
                assertEquals(2, hs.in.readShort());
                // Nothing is left after the final short, so the handshake ends there.
                assertEquals(0, hs.in.available());

                TestApp.Frame login = new TestApp.Frame(in);
                assertEquals(MessageHandler.LOGIN, login.id);
                assertEquals("ann", login.in.readUTF());
                assertEquals("pw", login.in.readUTF());

                // an idle connection gets the heartbeat {-87, 0, 0}
                TestApp.Frame beat = new TestApp.Frame(in);
                assertEquals(-87, beat.id);
                assertEquals(0, beat.in.available());

                // a character list opens the selection screen; selecting sends -127 with the index
                // and, for typeServer 5, the number from the server's data
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream list = new DataOutputStream(b);
                // One entry follows the count 1: an int, the name "Mai", two bytes, a short and an
                // empty string; only the name is checked below.
                list.writeByte(1);
                list.writeInt(77);
                list.writeUTF("Mai");
                list.writeByte(3);
                list.writeByte(0);
                list.writeShort(12);
                list.writeUTF("");
                TestApp.send(new DataOutputStream(s.getOutputStream()), MessageHandler.CHAR_LIST, b.toByteArray());
                TestApp.waitFor("character list", () -> DataCenter.gI().currentScreen instanceof SelectCharScreen, 10000);
                SelectCharScreen select = (SelectCharScreen) DataCenter.gI().currentScreen;
                Object view = ((java.util.Vector) TestApp.field(select, "playerList")).elementAt(0);
                assertEquals("Mai", ((LangLa_CharView) view).character.name);
                // Touch area 3001 carrying the row's view stands for a tap on that character.
                TestApp.run(() -> select.handleEvent(new LangLa_TouchArea(3001, 0, 0, 1, 1, null, select, view), 0, 0));
                TestApp.Frame pick = new TestApp.Frame(in);
                assertEquals(-127, pick.id);
                // Index 0 of the list, then 9 parsed from arrayData[1], as typeServer 5 requires.
                assertEquals(0, pick.in.readByte());
                assertEquals(9, pick.in.readInt());
            }
        } finally {
            DataCenter.gI().serverInfo = saved;
            InGame.logout();
        }
    }
}
