package valvonix;

/**
 * One entry of the server list that RLoadServer parses.
 */
public class Server {
    public ArrayServer array;
    public short id;
    public String name = "";
    public String tag = "";
    public String ip;
    public int port;
    public int portCheck;
    public String STR_STATUS = "";
    public boolean isDefault;
    public int version1;
    public int version2;
    public int typeServer;
    public String[] arrayData;
}
