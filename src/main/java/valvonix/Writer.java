/*
 * Wraps the stream in a buffered DataOutputStream; written bytes leave only once dos is flushed.
 */
package valvonix;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

public class Writer {
    public DataOutputStream dos;

    public Writer(OutputStream os) {
        this.dos = new DataOutputStream(new BufferedOutputStream(os));
    }
}
