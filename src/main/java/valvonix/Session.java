package valvonix;

import com.badlogic.gdx.Gdx;

import java.util.Vector;

/**
 * The one connection to the game server. connect starts three threads: RSendTypeClient opens the
 * socket and sends the handshake, RSendMessage writes the queued frames and the heartbeat, and
 * the receive loop reads frames and hands each one to the handler.
 */
public class Session {
    private static final long CONNECT_TIMEOUT_MS = 15000L;
    private static Session instance;

    public mSocket socket;
    public Writer writer;
    public Reader reader;
    public Thread threadSendMessage;
    public Thread threadRecvMessage;
    public final Object lockSendMessage = new Object();
    public final Object lockTimeOut = new Object();
    public final Vector vMessage = new Vector();
    public volatile boolean isConnected;
    public volatile boolean isConnecting;
    public volatile boolean waitThreadSend;
    public long countSend;
    public String storagePath;
    public MessageHandler handler = new MessageHandler();

    public static Session gI() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public static void setStoragePath(Session session, String path) {
        session.storagePath = path;
    }

    public void connect(Server server) {
        if (this.isConnected || server == null) {
            return;
        }
        // the threads of the last connection end first, so none of them reads or closes this one
        join(this.threadSendMessage);
        join(this.threadRecvMessage);
        synchronized (this) {
            open(server);
        }
    }

    private static void join(Thread t) {
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void open(Server server) {
        this.socket = null;
        this.writer = null;
        this.reader = null;
        synchronized (this.vMessage) {
            this.vMessage.removeAllElements();
        }
        this.isConnected = true;
        this.isConnecting = true;
        this.threadSendMessage = new Thread(new RSendMessage(this), "RSendMessage");
        this.threadRecvMessage = new Thread(this::receiveLoop, "RRecvMessage");
        Thread threadConnect = new Thread(new RSendTypeClient(this, server.ip, server.port), "RSendTypeClient");
        this.threadSendMessage.setDaemon(true);
        this.threadRecvMessage.setDaemon(true);
        threadConnect.setDaemon(true);
        this.threadSendMessage.start();
        this.threadRecvMessage.start();
        threadConnect.start();
    }

    /**
     * Queues the frame of m; the send loop writes it.
     */
    public void sendMessage(Message m) {
        if (!this.isConnected) {
            return;
        }
        synchronized (this.vMessage) {
            this.vMessage.addElement(m.toFrame());
        }
        synchronized (this.lockSendMessage) {
            this.lockSendMessage.notifyAll();
        }
    }

    private void receiveLoop() {
        try {
            // the handshake must go out first; a connection that does not come up in time is
            // closed
            synchronized (this.lockTimeOut) {
                long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
                while (this.isConnected && this.isConnecting && System.currentTimeMillis() < end) {
                    this.lockTimeOut.wait(100L);
                }
            }
            if (this.isConnecting) {
                close();
                return;
            }
            while (this.isConnected) {
                Reader r = this.reader;
                byte command = r.dis.readByte();
                int length = r.dis.readUnsignedShort();
                byte[] data = new byte[length];
                r.dis.readFully(data);
                Message msg = new Message(command, data);
                runOnGameThread(() -> this.handler.onMessage(msg));
            }
        } catch (Exception e) {
            close();
        }
    }

    public void close() {
        boolean wasConnected;
        synchronized (this) {
            wasConnected = this.isConnected;
            this.isConnected = false;
            this.isConnecting = false;
            if (this.socket != null) {
                this.socket.close();
            }
            this.socket = null;
            this.writer = null;
            this.reader = null;
        }
        synchronized (this.vMessage) {
            this.vMessage.removeAllElements();
        }
        synchronized (this.lockSendMessage) {
            this.lockSendMessage.notifyAll();
        }
        synchronized (this.lockTimeOut) {
            this.lockTimeOut.notifyAll();
        }
        if (wasConnected) {
            runOnGameThread(() -> this.handler.onDisconnected());
        }
    }

    /** Runs r on the libGDX thread, or at once when no application runs. */
    private static void runOnGameThread(Runnable r) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(r);
        } else {
            r.run();
        }
    }
}
