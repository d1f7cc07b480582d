/*
 * Opens a TCP connection to the server in the constructor, with an IOException when it cannot be
 * made within ten seconds. Callers use the socket's raw streams and call close, which ignores
 * errors.
 */
package valvonix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to the game server, opened in the constructor.
 */
public class mSocket {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private Socket socket;

    public mSocket(String host, int port) throws IOException {
        this.socket = new Socket();
        // Nagle's algorithm is off, so small messages go out at once instead of waiting to be
        // coalesced.
        this.socket.setTcpNoDelay(true);
        this.socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
    }

    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }

    public void close() {
        try {
            this.socket.close();
        } catch (IOException e) {
        }
    }
}
