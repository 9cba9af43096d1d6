// Stand-in for the app's back-end server: its front door on the public port. The JDK server refuses a
// request target that starts with "//", which the app sends (SERVICES_URL ends in "/" and some paths start
// with "/"), so each connection's request line is mended here and the exchange relayed to the JDK server.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Front {
    private final ServerSocket socket;
    private final int backPort;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "BackendServer-front");
        t.setDaemon(true);
        return t;
    });

    Front(int port, int backPort) throws IOException {
        this.backPort = backPort;
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    pool.execute(() -> relay(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    /** one exchange per connection: the head with a mended target and "Connection: close", then both ways raw */
    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), backPort)) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, n = 0; n < 4 && (b = in.read()) >= 0; ) {
                head.write(b);
                n = (b == '\r' || b == '\n') ? n + 1 : 0;
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            if (lines[0].isEmpty()) return;
            String[] first = lines[0].split(" ", 3);
            if (first.length == 3) first[1] = first[1].replaceFirst("^/+", "/");
            StringBuilder out = new StringBuilder(String.join(" ", first)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) out.append(lines[i]).append("\r\n");
            }
            OutputStream backOut = back.getOutputStream();
            backOut.write(out.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            backOut.flush();
            pool.execute(() -> pump(in, backOut));
            pump(back.getInputStream(), c.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        }
    }
}
