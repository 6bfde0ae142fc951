package backend;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Part of the backend stand-in: the port the app talks to. It passes every connection on to the
 * JDK HttpServer behind it and writes the response header name X-Reqid as the upload SDK reads
 * it (the JDK server lower-cases all but the first letter of header names).
 */
final class Front {
    private static final byte[] FROM = "\nX-reqid:".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] TO = "\nX-Reqid:".getBytes(StandardCharsets.US_ASCII);

    static ServerSocket start(int port, int inner) throws Exception {
        ServerSocket front = new ServerSocket();
        front.bind(new InetSocketAddress("127.0.0.1", port));
        daemon(() -> {
            while (true) {
                Socket client = front.accept();
                Socket server = new Socket("127.0.0.1", inner);
                daemon(() -> pipe(client.getInputStream(), server.getOutputStream(), false, server, client));
                daemon(() -> pipe(server.getInputStream(), client.getOutputStream(), true, client, server));
            }
        });
        return front;
    }

    interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread t = new Thread(() -> {
            try {
                task.run();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Copies in to out; with fix, rewrites FROM as TO, holding back a tail that begins FROM in case it spans
     * two reads (flushed when nothing more comes within 50 ms).
     */
    private static void pipe(InputStream in, OutputStream out, boolean fix, Socket close, Socket from) throws Exception {
        byte[] buf = new byte[65536 + FROM.length];
        int keep = 0;
        if (fix) from.setSoTimeout(50);
        try {
            while (true) {
                int n;
                try {
                    n = in.read(buf, keep, buf.length - keep - FROM.length);
                } catch (SocketTimeoutException e) {
                    out.write(buf, 0, keep);
                    out.flush();
                    keep = 0;
                    continue;
                }
                if (n <= 0) break;
                int len = keep + n;
                if (fix) {
                    for (int i = 0; i + FROM.length <= len; i++) {
                        if (match(buf, i)) System.arraycopy(TO, 0, buf, i, TO.length);
                    }
                }
                keep = fix ? partial(buf, len) : 0;
                out.write(buf, 0, len - keep);
                out.flush();
                System.arraycopy(buf, len - keep, buf, 0, keep);
            }
            out.write(buf, 0, keep);
            out.flush();
        } finally {
            close.shutdownOutput();
        }
    }

    /** The length of the longest tail of buf[0, len) that begins FROM. */
    private static int partial(byte[] buf, int len) {
        for (int k = Math.min(FROM.length - 1, len); k > 0; k--) {
            boolean begins = true;
            for (int j = 0; j < k && begins; j++) begins = buf[len - k + j] == FROM[j];
            if (begins) return k;
        }
        return 0;
    }

    private static boolean match(byte[] buf, int at) {
        for (int j = 0; j < FROM.length; j++) if (buf[at + j] != FROM[j]) return false;
        return true;
    }
}
