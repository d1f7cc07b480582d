/*
 * Downloads a plain-text server list, parses it into groups of servers and stores them on the
 * DataCenter singleton, then picks the active server. run is a Runnable body, so it can run on its
 * own thread. It fills arrayServers, defaultServer, selectServer, ipServer and portServer, and
 * ends by passing setServer either the server saved under the arr_server key or the default one.
 * decode is a standalone helper that turns each int into a character by shifting it right three
 * bits. The listener given to the constructor is only stored.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

public class RLoadServer implements Runnable {
    AppListener listener;

    public RLoadServer(AppListener listener) {
        this.listener = listener;
    }

    /**
     * Each int becomes one char of its value shifted right by three bits, so the low three bits
     * are dropped: 520 >> 3 and 527 >> 3 both give 65. An empty array returns an empty string.
     */
    public static String decode(int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int b : data) {
            sb.append((char) (b >> 3));
        }
        return sb.toString();
    }

    @Override
    public void run() {
        boolean isList = false;
        try {
            isList = true;
            Vector arrs = new Vector();
            // The list location comes from the valvonix.serverList system property, falling back
            // to the built-in URL when the property is unset.
            String address = System.getProperty("valvonix.serverList", "http://203.0.113.10:2908/static/serverlist.txt");
            String data = Binary.readUrl(address, 1);
            // Cleared before parsing so the default chosen below comes only from this list and not
            // from an earlier run.
            DataCenter.gI().defaultServer = null;
            // Spaces next to '=' are removed, then the text is cut at each "id=", so every
            // nonblank piece describes one group; text before the first marker also forms a group
            // if it is nonblank.
            String[] arrsStr = data.replaceAll(" =", "=").replaceAll("= ", "=").split("id=");
            // add is shared across groups and is set by the last kept entry seen so far, so a
            // group with no kept entries inherits the previous group's value, and a group whose
            // last kept entry has id 101 is dropped.
            boolean add = true;
            for (int i = 0; i < arrsStr.length; i++) {
                if (arrsStr[i].trim().length() > 0) {
                    // Lines are split on CRLF only; the first line is the group name and each
                    // later nonblank line is one server entry.
                    String[] pos = arrsStr[i].trim().split("\r\n");
                    ArrayServer arr = new ArrayServer();
                    arr.nameServers = pos[0];
                    Vector vect = new Vector();
                    for (int j = 1; j < pos.length; j++) {
                        if (pos[j].trim().length() > 0) {
                            // An entry looks like
                            // tag:name=id:ip:port:portCheck[:status[:isDefault]] followed by
                            // |-separated fields version1, version2, typeServer and an @-separated
                            // list; the tag: prefix is optional.
                            String[] str = Utlis.split(pos[j], "|");
                            String[] sss = str[0].split("=");
                            String[] name = sss[0].split(":");
                            String[] ip_port = sss[1].split(":");
                            // These two fields are overwritten by every entry, including skipped
                            // ones and id 101, so they end up holding the last entry in the file.
                            DataCenter.gI().ipServer = ip_port[1];
                            DataCenter.gI().portServer = Integer.parseInt(ip_port[2]);
                            Server server = new Server();
                            server.array = arr;
                            if (name.length <= 1) {
                                server.name = sss[0];
                            } else {
                                server.tag = name[0];
                                server.name = name[1];
                            }
                            // Entries whose uppercased tag equals Caption.skipServerTag are
                            // dropped entirely and leave add unchanged.
                            if (!server.tag.toUpperCase().equals(Caption.skipServerTag)) {
                                server.id = Short.parseShort(ip_port[0]);
                                server.ip = ip_port[1];
                                // port and portCheck are parsed as shorts, so a value above 32767
                                // throws and the outer catch abandons the whole list.
                                server.port = Short.parseShort(ip_port[2]);
                                server.portCheck = Short.parseShort(ip_port[3]);
                                if (ip_port.length > 4) {
                                    server.STR_STATUS = ip_port[4];
                                }
                                if (ip_port.length > 5) {
                                    server.isDefault = Boolean.parseBoolean(ip_port[5]);
                                }
                                // Id 101 is not listed in any group; it becomes
                                // DataCenter.selectServer and clears add.
                                if (server.id == 101) {
                                    add = false;
                                    DataCenter.gI().selectServer = server;
                                } else {
                                    // The trailing fields are optional: a missing or non-numeric
                                    // one throws inside its own try and leaves that field at the
                                    // Server's initial value.
                                    try {
                                        server.version1 = Integer.parseInt(str[1]);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        server.version2 = Integer.parseInt(str[2]);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        server.typeServer = Integer.parseInt(str[3]);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        server.arrayData = Utlis.split(str[4], "@");
                                    } catch (Exception e) {
                                    }
                                    add = true;
                                    vect.add(server);
                                }
                            }
                        }
                    }
                    if (add) {
                        arr.servers = new Server[vect.size()];
                        for (int j = 0; j < vect.size(); j++) {
                            arr.servers[j] = (Server) vect.get(j);
                            // When several servers are marked default, the last one in file order
                            // wins.
                            if (arr.servers[j].isDefault)
                                DataCenter.gI().defaultServer = arr.servers[j];
                        }
                        arrs.add(arr);
                    }
                }
            }
            DataCenter.gI().arrayServers = new ArrayServer[arrs.size()];
            for (int j = 0; j < arrs.size(); j++) {
                DataCenter.gI().arrayServers[j] = (ArrayServer) arrs.get(j);
            }
            // Without a marked default, the last server of the last group is used; an empty list
            // or an empty last group throws here and lands in the catch.
            if (DataCenter.gI().defaultServer == null) {
                ArrayServer lastArray = DataCenter.gI().arrayServers[DataCenter.gI().arrayServers.length - 1];
                DataCenter.gI().defaultServer = lastArray.servers[lastArray.servers.length - 1];
            }
            isList = false;
        } catch (Exception e) {
            e.printStackTrace();
            isList = false;
        } finally {
            // still set only when an Error stopped the parsing
            if (isList) {
                try {
                    // A return inside finally ends the method and discards the Error in flight; if
                    // no saved server matches, the default is set and the Error keeps propagating,
                    // so the code after this block does not run.
                    String[] arr = Binary.readUTF("arr_server").split(":");
                    for (int i = 0; i < DataCenter.gI().arrayServers.length; i++) {
                        for (int j = 0; j < DataCenter.gI().arrayServers[i].servers.length; j++) {
                            Server s = DataCenter.gI().arrayServers[i].servers[j];
                            if (s.ip.toLowerCase().equals(arr[0].toLowerCase()) && s.port == Integer.parseInt(arr[1])) {
                                DataCenter.gI().setServer(s);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                DataCenter.gI().setServer(DataCenter.gI().defaultServer);
            }
        }

        // restore the saved server, else use the default one
        try {
            // The saved value is expected as ip:port; the ip compares without case and the port
            // must match exactly. The first match across all groups wins, and any exception while
            // reading or matching falls through to the default.
            String[] arr = Binary.readUTF("arr_server").split(":");
            for (int i = 0; i < DataCenter.gI().arrayServers.length; i++) {
                for (int j = 0; j < DataCenter.gI().arrayServers[i].servers.length; j++) {
                    Server s = DataCenter.gI().arrayServers[i].servers[j];
                    if (s.ip.toLowerCase().equals(arr[0].toLowerCase()) && s.port == Integer.parseInt(arr[1])) {
                        DataCenter.gI().setServer(s);
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        // defaultServer can still be null here when parsing failed after it was cleared.
        DataCenter.gI().setServer(DataCenter.gI().defaultServer);
    }
}
