/*
 * Tests how RLoadServer parses a server list and picks a server, using a local HTTP server started
 * before each test on a free loopback port. The URL of that server is put into the
 * valvonix.serverList property, and it answers with the body field as it stands at request time.
 * Each test sets body, clears or sets the saved arr_server key, runs the loader and checks
 * DataCenter. The server arrays, the chosen servers, the saved key and the property are read
 * before each test and put back after it, so the shared DataCenter is the same for other tests.
 */
package valvonix;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** RLoadServer's parse of a server list and its choice of server. */
class ServerListTest {
    private HttpServer http;
    private String body;
    private ArrayServer[] savedArrays;
    private Server savedDefault;
    private Server savedInfo;
    private String savedKey;
    private String savedProperty;

    @BeforeEach
    void serve() throws Exception {
        DataCenter dc = DataCenter.gI();
        savedArrays = dc.arrayServers;
        savedDefault = dc.defaultServer;
        savedInfo = dc.serverInfo;
        savedKey = Binary.readUTF("arr_server");
        savedProperty = System.getProperty("valvonix.serverList");
        // Port 0 lets the system choose a free port, which is read back into the URL below.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/list.txt", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        System.setProperty("valvonix.serverList", "http://127.0.0.1:" + http.getAddress().getPort() + "/list.txt");
    }

    @AfterEach
    void restore() {
        http.stop(0);
        DataCenter dc = DataCenter.gI();
        dc.arrayServers = savedArrays;
        dc.defaultServer = savedDefault;
        dc.serverInfo = savedInfo;
        Binary.writeUTF("arr_server", savedKey);
        if (savedProperty != null) {
            System.setProperty("valvonix.serverList", savedProperty);
        }
    }

    /**
     * Group A has four entries: one marked HIDE:, one named Pick and two plain ones. Group B has
     * one entry. The tests expect two groups with only the host1 and host3 entries left in Group
     * A.
     */
    private static final String LIST = "id=Group A\r\n"
            + "One=1:host1:1001:1002:Good:true|3|4|0|a@b\r\n"
            + "HIDE:Gone=2:host2:1003:1004\r\n"
            + "Pick=101:host9:1009:1009\r\n"
            + "Two=3:host3:1005:1006|1|0|5|x@7\r\n"
            + "id=Group B\r\n"
            + "Three=4:host4:1007:1008:Full\r\n";

    @Test
    void parsesGroupsSkipsHiddenAndChoosesSelectEntry() {
        body = LIST;
        Binary.writeUTF("arr_server", "");
        // run() is called directly on the test thread, so its results are already in DataCenter
        // when it returns.
        new RLoadServer(null).run();
        DataCenter dc = DataCenter.gI();
        assertEquals(2, dc.arrayServers.length);
        Server[] servers = dc.arrayServers[0].servers;
        assertEquals(2, servers.length);
        assertEquals("host3", servers[1].ip);
        assertEquals(5, servers[1].typeServer);
        assertEquals("7", servers[1].arrayData[1]);
        assertSame(servers[0], dc.serverInfo);
        // The chosen server is stored under arr_server as host:port.
        assertEquals("host1:1001", Binary.readUTF("arr_server"));
    }

    @Test
    void withoutSelectTakesLastAndSavedServerWins() {
        // Removing ":Good:true" takes away the select flag of entry One, so the choice falls to
        // the last entry of the list.
        body = LIST.replace(":Good:true", "");
        Binary.writeUTF("arr_server", "");
        new RLoadServer(null).run();
        DataCenter dc = DataCenter.gI();
        assertSame(dc.arrayServers[1].servers[0], dc.defaultServer);
        // A saved host:port that matches an entry takes priority over the list's own choice.
        Binary.writeUTF("arr_server", "host3:1005");
        new RLoadServer(null).run();
        assertSame(dc.arrayServers[0].servers[1], dc.serverInfo);
    }
}
