/*
 * Stand-in for the app's server (test sources, not part of the app; shared/SERVER.md). start() runs, once per JVM,
 * the HTTPS server on port 443 (POST /api/server.do, form-encoded UTF-8, JSON replies; only over HTTPS), the HTTP
 * server on port 80 beside it (GET /img/<rrggbb>.png, solid pictures made on request; GET /up/<name>, uploaded
 * avatars; both servers serve these) and the live-bidding socket on port 8001, all on the address of the app's
 * host. The JVM runs with -Djdk.net.hosts.file=stubs/server/hosts, which maps the app's host to it, and with
 * stubs/server/tls.p12 (the stand-in's own key and certificate for the app's host) as its trust store.
 */
package wanpaiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIn {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final String KEEPER = "wanpaiserver keeper";
    private static boolean started;
    private static Commands commands;

    /**
     * Starts the servers once per JVM; returns when they are listening. Robolectric loads test sources once per
     * sandbox: a copy of this class in another class loader that already serves is stopped first, and this copy
     * then serves with its own State.
     */
    public static synchronized void start() {
        if (started) return;
        try {
            stop();
            State state = State.get();
            commands = new Commands(state);
            HttpServer http = HttpServer.create(new InetSocketAddress(state.address(), 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(state.address(), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StandIn::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in http");
                    t.setDaemon(true);
                    return t;
                }));
            }
            BidSocket socket = new BidSocket(state, GSON);
            socket.listen();
            Thread keeper = new Thread(() -> {
                http.start();   // their dispatcher threads inherit daemon from this one
                https.start();
                try {
                    while (true) {
                        Thread.sleep(200);
                        socket.tick();
                    }
                } catch (InterruptedException e) {
                    http.stop(0);
                    https.stop(0);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // closing anyway
                    }
                    synchronized (StandIn.class) {
                        started = false;
                    }
                }
            }, KEEPER);
            keeper.setDaemon(true);
            keeper.start();
            started = true;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** The stand-in's key and certificate for the app's host, from stubs/server/tls.p12 (password wanpai). */
    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream("stubs/server/tls.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "wanpai".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "wanpai".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Stops the servers, whichever class loader started them (their keeper thread ends them); start() brings them back. */
    public static void stop() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(KEEPER)) {
                t.interrupt();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = null;
            String type = "application/json;charset=UTF-8";
            if (path.equals("/api/server.do") && ex instanceof HttpsExchange) {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
                body = GSON.toJson(commands.run(p)).getBytes(StandardCharsets.UTF_8);
            } else if (path.matches("/img/[0-9a-fA-F]{6}\\.png")) {
                body = png(Integer.parseInt(path.substring(5, 11), 16));
                type = "image/png";
            } else if (path.startsWith("/up/")) {
                synchronized (State.get()) {
                    body = State.get().uploads.get(path.substring(4));
                }
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String kv : text.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** A 96x96 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        int size = 96;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
