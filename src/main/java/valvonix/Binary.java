/*
 * Keeps small settings across runs in one properties file, loaded on first use and rewritten whole
 * on every write. Every store method is synchronized on the class. readUrl touches no stored
 * state.
 */
package valvonix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Persistent key/value store: a properties file in the user's home folder. Also reads a text file
 * from a URL.
 */
public class Binary {
    private static final File FILE = new File(System.getProperty("user.home"), ".valvonix.properties");
    private static Properties data;

    /**
     * The Properties object is assigned before the file is read, so a failed read leaves it empty
     * or partly filled, and the file is never read again in this run.
     */
    private static synchronized Properties load() {
        if (data == null) {
            data = new Properties();
            if (FILE.exists()) {
                try (InputStreamReader in = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                    data.load(in);
                } catch (IOException e) {
                    Utlis.println(e);
                }
            }
        }
        return data;
    }

    private static synchronized void save() {
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8)) {
            load().store(out, null);
        } catch (IOException e) {
            Utlis.println(e);
        }
    }

    /**
     * The stored text, or "" when the key was never written.
     */
    public static synchronized String readUTF(String key) {
        return load().getProperty(key, "");
    }

    public static synchronized void writeUTF(String key, String value) {
        // Properties rejects null values, so null is stored as the empty string.
        load().setProperty(key, value == null ? "" : value);
        save();
    }

    public static synchronized boolean readBoolean(String key) {
        // A missing key reads as false, and so does any stored text other than "true" in any
        // letter case.
        return Boolean.parseBoolean(load().getProperty(key, "false"));
    }

    public static synchronized void writeBoolean(String key, boolean value) {
        writeUTF(key, String.valueOf(value));
    }

    /**
     * Reads the whole body at address as UTF-8 text, trying up to tries times.
     */
    public static String readUrl(String address, int tries) throws IOException {
        for (int i = 1; ; i++) {
            // The URL is built outside the try, so a malformed address throws at once without a
            // retry. Each later IOException retries at once on a fresh connection, and a tries
            // value of 1 or less allows one attempt.
            HttpURLConnection con = (HttpURLConnection) new URL(address).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                if (i >= tries) {
                    throw e;
                }
            } finally {
                // Also runs after a successful return.
                con.disconnect();
            }
        }
    }
}
