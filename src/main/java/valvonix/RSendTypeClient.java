/*
 * Opens the TCP connection for a session on its own thread, waits for the session's send and
 * receive threads, chooses a storage path and sends the client handshake. It stores the socket,
 * writer and reader on the session, which lets the RSendMessage loop stop polling for a writer.
 * Once the handshake is queued it clears isConnecting, notifies lockTimeOut and calls
 * handler.onConnected. Any exception closes the session.
 */
package valvonix;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class RSendTypeClient implements Runnable {
    public String host;
    public int port;
    public Session session;

    public RSendTypeClient(Session session, String host, int port) {
        this.session = session;
        this.host = host;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            this.session.socket = new mSocket(this.host, this.port);
            this.session.writer = new Writer(this.session.socket.getOutputStream());
            this.session.reader = new Reader(this.session.socket.getInputStream());
            // If the session was closed while the socket was opening, the new connection is closed
            // instead of used.
            if (!this.session.isConnected) {
                this.session.close();
                return;
            }
            // Polls every 100 ms, with no upper limit, until both threads stored on the session
            // exist and are alive, then pauses another 100 ms.
            while (this.session.threadSendMessage == null || !this.session.threadSendMessage.isAlive()
                    || this.session.threadRecvMessage == null || !this.session.threadRecvMessage.isAlive()) {
                Utlis.sleep(100);
            }
            Utlis.sleep(100);
            if (Gdx.files.isExternalStorageAvailable()) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    // On desktop each install gets a random 15-character folder name, saved under
                    // arr_binary so later runs reuse the same folder under external storage.
                    String name = Binary.readUTF("arr_binary");
                    if (name == null || name.length() == 0) {
                        name = Utlis.randomName(15);
                        Binary.writeUTF("arr_binary", name);
                    }
                    Session.setStoragePath(this.session, Gdx.files.getExternalStoragePath() + "LangLa/" + name);
                } else {
                    Session.setStoragePath(this.session, Gdx.files.getExternalStoragePath());
                }
            } else {
                Session.setStoragePath(this.session, Gdx.files.getLocalStoragePath());
            }
            Session session = this.session;
            DataCenter gI = DataCenter.gI();
            Message m;
            (m = Message.create((byte) -113)).writeByte(gI.clientType);
            // useAltOs sends the fixed value 5 in place of typeOS.
            if (gI.useAltOs) {
                m.writeByte(5);
            } else {
                m.writeByte(gI.typeOS);
            }
            m.writeShort(gI.widthScreen);
            m.writeShort(gI.heightScreen);
            m.writeByte(gI.zoomLevel);
            m.writeByte(mConfig.gI().readByte(2));
            m.writeShort(gI.VER1);
            m.writeShort(gI.VER2);
            m.writeByte(gI.typeArr);
            m.writeInt(gI.handshakeValueA);
            m.writeInt(gI.handshakeValueB);
            m.writeInt(gI.handshakeValueD);
            m.writeInt(gI.handshakeValueC);
            m.writeShort((short) 2);
            session.sendMessage(m);
            // Clearing isConnecting enables the heartbeat in RSendMessage, and notify wakes one
            // thread waiting on lockTimeOut.
            this.session.isConnecting = false;
            synchronized (this.session.lockTimeOut) {
                this.session.lockTimeOut.notify();
            }
            this.session.handler.onConnected();
        } catch (Exception e) {
            this.session.close();
            Thread.currentThread().interrupt();
        }
    }
}
