package valvonix;

/**
 * A named group of servers from the server list.
 */
public class ArrayServer {
    public String nameServers;
    public Server[] servers;
}
