/*
 * Wraps an input stream in a DataInputStream, exposed as dis, for reading big-endian message
 * fields; both methods just delegate to it.
 */
package valvonix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Reader {
    public DataInputStream dis;

    public Reader(InputStream is) {
        this.dis = new DataInputStream(is);
    }

    public String readUTF() throws IOException {
        return this.dis.readUTF();
    }

    public int readUnsignedByte() throws IOException {
        return this.dis.readUnsignedByte();
    }
}
