package valvonix;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Gdx;

/**
 * Test helper: runs the client once per test JVM through its own start (DesktopLauncher, a real
 * window; under Xvfb here) pointed at the stand-in server of stubs/, started as a child process.
 */
final class TestApp {
    static int httpPort;
    static int gamePort;
    private static Process server;

    private TestApp() {
    }

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        httpPort = freePort();
        gamePort = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        server = new ProcessBuilder(java, "stubs/GameServer.java", "" + httpPort, "" + gamePort)
                .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor("stand-in server", () -> canConnect(gamePort), 60000);
        System.setProperty("valvonix.serverList", "http://127.0.0.1:" + httpPort + "/static/serverlist.txt");
        Thread app = new Thread(() -> DesktopLauncher.main(new String[0]), "client");
        app.setDaemon(true);
        app.start();
        waitFor("login screen", () -> DataCenter.gI().currentScreen instanceof LoginPCScreen, 60000);
    }

    /** The server list holds ports as shorts, so a free one below 32768 is taken. */
    static int freePort() throws IOException {
        for (int port = 20000 + new java.util.Random().nextInt(10000); ; port++) {
            try (ServerSocket s = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException busy) {
                // next one
            }
        }
    }

    private static boolean canConnect(int port) {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs c on the render thread, as the client's own code runs. */
    static <T> T onGl(Callable<T> c) throws Exception {
        CompletableFuture<T> f = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                f.complete(c.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        return f.get(20, TimeUnit.SECONDS);
    }

    static void run(Runnable r) throws Exception {
        onGl(() -> {
            r.run();
            return null;
        });
    }

    static void waitFor(String what, BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static void type(MainScreen s, String text) {
        for (char c : text.toCharArray()) {
            s.keyTyped(c);
        }
    }

    /** Field name of o, declared in its class or a superclass; the static field of o when o is a class. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        boolean isStatic = o instanceof Class;
        for (Class<?> c = isStatic ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(isStatic ? null : o);
            } catch (NoSuchFieldException e) {
                // declared in a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Writes the frame [byte id][short length][payload]. */
    static void send(DataOutputStream out, int id, byte[] payload) throws IOException {
        out.writeByte(id);
        out.writeShort(payload.length);
        out.write(payload);
        out.flush();
    }

    /** A frame the client sent: [byte id][short length][payload]. */
    static final class Frame {
        final byte id;
        final DataInputStream in;

        Frame(DataInputStream s) throws IOException {
            this.id = s.readByte();
            byte[] data = new byte[s.readUnsignedShort()];
            s.readFully(data);
            this.in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        }
    }
}
