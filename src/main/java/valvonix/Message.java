/*
 * Builds outgoing frames in an in-memory buffer and wraps incoming payloads for reading. The
 * private constructor, reached through create, makes a writable message; the public one makes a
 * readable message with only reader set. toFrame prepends the command and a two-byte length to the
 * buffered bytes, and send passes the message to the session, which queues that frame for its send
 * loop.
 */
package valvonix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One frame of the protocol: [byte command][short length][payload]. An outgoing message is made
 * with create(id) and filled with the write methods; an incoming one is read through reader.
 */
public class Message {
    public byte command;
    public Reader reader;
    private ByteArrayOutputStream os;
    private DataOutputStream dos;

    private Message(byte command) {
        this.command = command;
        this.os = new ByteArrayOutputStream();
        this.dos = new DataOutputStream(this.os);
    }

    public Message(byte command, byte[] data) {
        this.command = command;
        this.reader = new Reader(new ByteArrayInputStream(data));
    }

    public static Message create(byte command) {
        return new Message(command);
    }

    public void writeByte(int value) {
        try {
            this.dos.writeByte(value);
        } catch (IOException e) {
            Utlis.println(e);
        }
    }

    public void writeShort(int value) {
        try {
            this.dos.writeShort(value);
        } catch (IOException e) {
            Utlis.println(e);
        }
    }

    public void writeInt(int value) {
        try {
            this.dos.writeInt(value);
        } catch (IOException e) {
            Utlis.println(e);
        }
    }

    public void writeUTF(String value) {
        try {
            // A null string is written as an empty one, so the field still reads back as "" rather
            // than failing.
            this.dos.writeUTF(value == null ? "" : value);
        } catch (IOException e) {
            Utlis.println(e);
        }
    }

    public String readUTF() throws IOException {
        return this.reader.readUTF();
    }

    /**
     * The whole frame: id, payload length as a short, payload.
     */
    public byte[] toFrame() {
        byte[] data = this.os.toByteArray();
        byte[] frame = new byte[data.length + 3];
        frame[0] = this.command;
        // The payload length goes in big-endian as high byte then low byte; a 300-byte payload
        // gives frame[1] = 1 and frame[2] = 44. Only 16 bits are kept, matching the unsigned short
        // the receive loop reads.
        frame[1] = (byte) (data.length >> 8);
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, 3, data.length);
        return frame;
    }

    /**
     * Queues the message on the session's send loop.
     */
    public void send() {
        Session.gI().sendMessage(this);
    }

    /**
     * Each message has only one side set, dos when created for writing and reader when received,
     * hence both null checks.
     */
    public void close() {
        try {
            if (this.dos != null) {
                this.dos.close();
            }
            if (this.reader != null) {
                this.reader.dis.close();
            }
        } catch (IOException e) {
            Utlis.println(e);
        }
    }
}
