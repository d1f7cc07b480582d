/*
 * Drains a session's outgoing queue onto its socket stream on a dedicated thread and adds a
 * periodic keep-alive packet. The loop runs while session.isConnected is true. It waits for
 * session.writer to appear, then repeatedly empties session.vMessage in FIFO order, flushes,
 * possibly writes the heartbeat, and sleeps on session.lockSendMessage. Any exception closes the
 * session and ends the thread.
 */
package valvonix;

public class RSendMessage implements Runnable {
    
    private static final long HEARTBEAT_INTERVAL_MS = 10000L;
    /**
     * Three raw bytes written directly, outside the message queue.
     */
    private static final byte[] HEARTBEAT_PACKET = new byte[]{(byte) -87, (byte) 0, (byte) 0};
    public Session session;

    public RSendMessage(Session session) {
        this.session = session;
    }

    @Override
    public void run() {
        // The heartbeat timer starts when the thread starts and is reset only when a heartbeat is
        // written, so one goes out roughly every 10 s even while messages flow.
        long lastHeartbeatTime = System.currentTimeMillis();
        byte[] message;
        while (this.session.isConnected) {
            try {
                this.session.waitThreadSend = false;
                Writer writer = this.session.writer;
                // Until the writer is set, the loop polls every 50 ms; a notify on lockSendMessage
                // can wake it sooner.
                if (writer == null) {
                    synchronized (this.session.lockSendMessage) {
                        if (this.session.isConnected && this.session.writer == null) {
                            try {
                                this.session.lockSendMessage.wait(50);
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    int messagesSentSinceFlush = 0;
                    while (this.session.isConnected) {
                        message = null;
                        // Each message is taken under the vMessage lock but written outside it, so
                        // that lock is not held during socket writes.
                        synchronized (this.session.vMessage) {
                            if (this.session.vMessage.size() > 0) {
                                message = (byte[]) this.session.vMessage.elementAt(0);
                                this.session.vMessage.removeElementAt(0);
                            }
                        }
                        if (message == null) {
                            break;
                        }
                        writer.dos.write(message);
                        this.session.countSend += message.length;
                        messagesSentSinceFlush++;
                        // Flushing every 32 messages bounds how much sits unflushed during a large
                        // burst; the flush after the loop sends any remainder.
                        if (messagesSentSinceFlush >= 32) {
                            writer.dos.flush();
                            messagesSentSinceFlush = 0;
                        }
                    }
                    if (messagesSentSinceFlush > 0) {
                        writer.dos.flush();
                    }
                    // keep-alive packet after a long idle period
                    long now = System.currentTimeMillis();
                    // No heartbeat is sent while isConnecting is still true, which RSendTypeClient
                    // clears only after queuing its handshake.
                    if (this.session.isConnected && !this.session.isConnecting && now - lastHeartbeatTime >= HEARTBEAT_INTERVAL_MS) {
                        writer.dos.write(HEARTBEAT_PACKET);
                        writer.dos.flush();
                        this.session.countSend += HEARTBEAT_PACKET.length;
                        lastHeartbeatTime = now;
                    }
                    // The thread sleeps until the next heartbeat is due, but for at least 50 ms:
                    // with 7,000 ms since the last one it waits 3,000 ms, and at 9,980 ms the 20
                    // ms result is raised to 50.
                    long delay = HEARTBEAT_INTERVAL_MS - (System.currentTimeMillis() - lastHeartbeatTime);
                    if (delay < 50L) {
                        delay = 50L;
                    }
                    synchronized (this.session.lockSendMessage) {
                        // The queue is rechecked under the lock, so a message queued after the
                        // drain but before this check skips the wait.
                        if (this.session.isConnected && this.session.vMessage.size() == 0) {
                            try {
                                this.session.lockSendMessage.wait(delay);
                            } catch (Exception e) {
                                Utlis.println(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any write or flush failure closes the session and ends the thread; the outer
                // loop does not retry.
                this.session.close();
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
