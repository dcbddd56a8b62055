// Stand-in for the app's backend (not part of the app): an HTTP proxy on 127.0.0.1 that answers every request
// itself. The app reaches it through the JVM's proxy settings only: CONNECT host:443 is answered with TLS under
// a certificate for the app's hosts (made at build time by make-cert.sh), plain absolute-URI requests are read
// directly; both are dispatched by path (Routes) against the in-memory state (Store) loaded from seed/*.json.
// Tests: StandIn.start() (one per JVM, idempotent). Beside the app: main() (see README).
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.*;

public final class StandIn {
    static final String PASSWORD = "changeit";
    private static StandIn instance;

    public final Store store;
    final Routes routes = new Routes();
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });
    private volatile SSLContext tls;

    private StandIn(int port) throws IOException {
        store = new Store(baseDir());
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
    }

    /** Starts the stand-in once per class loader and points the JVM's proxy settings at it. */
    public static synchronized StandIn start() {
        if (instance != null) return instance;
        // A stand-in started by another class loader of this JVM (another Robolectric sandbox) is stopped first.
        Object other = System.getProperties().get("standin.stop");
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            instance = new StandIn(Integer.getInteger("standin.port", 0));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandIn self = instance;
        System.getProperties().put("standin.stop", (Runnable) self::stop);
        String port = String.valueOf(self.server.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        log("listening on 127.0.0.1:" + port);
        return self;
    }

    /** Puts the state back to the seed data. */
    public static void reset() {
        start().store.load();
    }

    private void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        synchronized (StandIn.class) {
            if (instance == this) instance = null;
        }
    }

    public static void main(String[] args) throws Exception {
        // Under tests the port defaults to 0, a free port the OS picks. Run alone, main fixes
        // 47380 so clients can be set up once.
        if (System.getProperty("standin.port") == null) System.setProperty("standin.port", "47380");
        StandIn s = start();
        log("clients: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.server.getLocalPort()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.server.getLocalPort()
                + " -Djavax.net.ssl.trustStore=" + new File(certDir(), "truststore.p12").getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        Thread.currentThread().join();
    }

    static void log(String s) {
        System.out.println("[stand-in] " + s);
    }

    static File baseDir() {
        return new File(System.getProperty("standin.dir", "stubs/backend"));
    }

    static File certDir() {
        return new File(System.getProperty("standin.certs", "target/standin"));
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!server.isClosed()) log("accept: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] parts = line.split(" ");
            Map<String, String> headers = readHeaders(in);
            if (parts[0].equals("CONNECT")) {
                String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                InputStream sin = new BufferedInputStream(ssl.getInputStream());
                // Only one request is served per tunnel or plain connection, and every answer says
                // Connection: close. HTTP/1.1 would keep the connection open by default.
                String inner = readLine(sin);
                if (inner == null || inner.isEmpty()) return;
                handle("https", host, inner.split(" "), readHeaders(sin), sin, ssl.getOutputStream());
                ssl.close();
            } else {
                handle("http", headers.getOrDefault("host", "127.0.0.1"), parts, headers, in, s.getOutputStream());
            }
        } catch (Exception e) {
            if (!server.isClosed()) log("connection: " + e);
        }
    }

    private void handle(String scheme, String host, String[] line, Map<String, String> headers, InputStream in,
                        OutputStream out) throws IOException {
        String target = line[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            URI uri = URI.create(target);
            host = uri.getHost();
            target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        }
        Req req = new Req(line[0], scheme, host.replaceFirst(":\\d+$", ""), target, headers, readBody(in, headers));
        Res res;
        try {
            res = routes.dispatch(req, store);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.fail(500, "stand-in: " + e);
        }
        log(req.method + " " + scheme + "://" + req.host + target + " -> " + res.status);
        res.write(out, req);
    }

    private SSLContext tls() throws Exception {
        // Made at the first CONNECT, not earlier: under Robolectric the TLS provider changes once tests run.
        if (tls == null) {
            synchronized (this) {
                if (tls == null) {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    try (InputStream in = new FileInputStream(new File(certDir(), "server.p12"))) {
                        ks.load(in, PASSWORD.toCharArray());
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(ks, PASSWORD.toCharArray());
                    SSLContext c = SSLContext.getInstance("TLS");
                    c.init(kmf.getKeyManagers(), null, null);
                    tls = c;
                }
            }
        }
        return tls;
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<>();
        String l;
        while ((l = readLine(in)) != null && !l.isEmpty()) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
        }
        return h;
    }

    static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int n;
            // Chunk extensions after ';' are dropped, and trailer headers are read and thrown
            // away.
            while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                b.write(in.readNBytes(n));
                readLine(in);
            }
            readHeaders(in);
            return b.toByteArray();
        }
        String len = h.get("content-length");
        // With neither chunking nor Content-Length, the body is empty; nothing is read up to the
        // close.
        return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
    }
}
