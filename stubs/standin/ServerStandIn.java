package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for outside servers (test source, not part of the app). One local HTTP server on port
 * 20001 plays the tracking config server (GET /config/<id>), the global device id server
 * (GET /assign_global_id/) and the event server (POST /ets). The code's host names
 * (config-server.example, and ets-server.example / gdid-server.example that the config reply
 * names) reach it through the JVM hosts file stubs/hosts (-Djdk.net.hosts.file=stubs/hosts).
 * Tests call start(); run alone: java -Djdk.net.hosts.file=stubs/hosts -cp target/test-classes
 * standin.ServerStandIn. More routes: route(path, handler).
 * A second server on port 80 (startFreeGames()) plays the promotion screens' free-game server (GET
 * /freemium/game/?b=getfreedownloadlinkdigp|... answers a link, GET /freemium/files/kart.apk serves
 * the file); iap.publisher.example reaches it through stubs/hosts.
 * Also the profile server (https://unlock.example, port 443, feeds from stubs/profile-feeds.txt) and
 * the billing server (port 20002, always unpaid); see the block "profile and billing
 * servers" below.
 */
public final class ServerStandIn {
    public static final int PORT = 20001;
    private static ServerStandIn running;

    /** One event package as received, with the status it was answered with. */
    public static final class Received {
        public final int status;
        public final String body;

        Received(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Every event package received, in order. */
    public final List<Received> packages = new CopyOnWriteArrayList<>();
    /** The event server's answer: 200, or a 99x code that refuses the package. */
    public volatile int eventStatus = 200;
    /** The gdid server's answer: 200 assigns the next gdid, anything else fails. */
    public volatile int gdidStatus = 200;
    /** The last gdid assigned. */
    public final AtomicLong gdid = new AtomicLong(100000);
    private final HttpServer server;

    public static synchronized ServerStandIn start() throws IOException {
        if (running == null) {
            running = new ServerStandIn();
        }
        return running;
    }

    private ServerStandIn() throws IOException {
        try {
            server = HttpServer.create(new InetSocketAddress(PORT), 0);
        } catch (BindException e) {
            throw new IOException("server stand-in: port " + PORT + " is busy", e);
        }
        server.setExecutor(Executors.newCachedThreadPool());
        String self = "http://%s.example:" + PORT;
        route("/config/", ex -> reply(ex, 200, "{\"etsv2\":\"" + String.format(self, "ets-server")
                + "/ets\",\"gdid\":\"" + String.format(self, "gdid-server") + "\"}"));
        route("/assign_global_id/", ex -> {
            int status = gdidStatus;
            reply(ex, status, status == 200 ? "{\"gdid\":\"" + gdid.incrementAndGet() + "\"}" : "");
        });
        route("/ets", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            int status = eventStatus;
            System.out.println("[stand-in] event package, answered " + status + ": " + body);
            packages.add(new Received(status, body));
            reply(ex, status, "");
        });
        server.start();
        System.out.println("[stand-in] listening on port " + PORT);
        startProfileAndBillingServers();
    }

    // ---- profile and billing servers (the SMS purchase) ----

    /** The profile server's feeds: "MCCMNC profile-line" lines, a feed for each SIM operator listed. */
    public static final String FEEDS = "stubs/profile-feeds.txt";
    /** A key made at run time for unlock.example; the JVM trusts it by -Djavax.net.ssl.trustStore. */
    public static final String TLS_STORE = "target/standin-tls.p12", TLS_PASSWORD = "standin";
    /** The billing server (http://billing.example:20002/) answers FAILURE|2: never paid. */
    public static final int BILLING_PORT = 20002;

    /**
     * Starts the profile and billing servers once a JVM: Robolectric loads this class anew in each
     * sandbox, so a JVM-wide property, not a static, tells whether they already run. Their answers
     * come from files and constants only, so the first sandbox's servers serve every test.
     */
    public static synchronized void startProfileAndBillingServers() throws IOException {
        if (System.getProperty("standin.purchase") != null) {
            return;
        }
        // The billing server on port 20002: a bare socket, since the app's query holds raw '|'s that real
        // servers take but the JDK's HttpServer refuses.
        ServerSocket billing;
        try {
            billing = new ServerSocket(BILLING_PORT);
        } catch (BindException e) {
            throw new IOException("server stand-in: port " + BILLING_PORT + " is busy", e);
        }
        Thread billingThread = new Thread(() -> {
            while (true) {
                try (Socket s = billing.accept()) {
                    String request = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine();
                    String answer = "FAILURE|2";
                    System.out.println("[stand-in] billing server: " + request + " -> " + answer);
                    s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + answer.length()
                            + "\r\nConnection: close\r\n\r\n" + answer).getBytes("UTF-8"));
                } catch (IOException e) {
                    System.out.println("[stand-in] billing server: " + e);
                }
            }
        }, "billing-stand-in");
        billingThread.setDaemon(true);
        billingThread.start();
        try {
            File store = new File(TLS_STORE);
            if (!store.isFile()) {
                store.getParentFile().mkdirs();
                new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "unlock",
                        "-keyalg", "RSA", "-dname", "CN=unlock.example", "-ext", "SAN=dns:unlock.example",
                        "-validity", "30", "-keystore", TLS_STORE, "-storepass", TLS_PASSWORD)
                        .inheritIO().start().waitFor();
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, TLS_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, TLS_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.setExecutor(Executors.newCachedThreadPool());
            https.createContext("/android/unlock/", ex -> {
                String query = ex.getRequestURI().getRawQuery();
                String sim = query == null ? "" : query.replaceAll(".*(^|&)sim_operator=([^&]*).*", "$2");
                StringBuilder feed = new StringBuilder();
                for (String line : Files.readAllLines(Paths.get(FEEDS))) {
                    if (line.startsWith(sim + " ")) {
                        feed.append(line.substring(sim.length() + 1)).append('\n');
                    }
                }
                System.out.println("[stand-in] profile server " + ex.getRequestURI().getPath() + " for SIM operator " + sim
                        + ": " + (feed.length() == 0 ? "no feed" : feed.toString().trim()));
                reply(ex, 200, feed.toString());
            });
            https.start();
            System.setProperty("standin.purchase", "running");
            System.out.println("[stand-in] profile server https://unlock.example on port 443");
        } catch (BindException e) {
            throw new IOException("server stand-in: port 443 is busy", e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("server stand-in: no key for unlock.example", e);
        }
    }

    // ---- The free-game server (promotion screens): port 80 of iap.publisher.example ----
    // Started on its own (startFreeGames), so that a test of it can run beside the tracking server of
    // another test's sandbox. A plain socket server: the link request carries '|' unencoded, which
    // com.sun.net.httpserver refuses.

    public static final int FREE_GAME_PORT = 80;
    /** The free game's file as served, and its link. */
    public static final byte[] FREE_GAME = new byte[1 << 20];
    public static final String FREE_GAME_LINK = "http://iap.publisher.example/freemium/files/kart.apk";
    /** The link server's answer: status and body ("OK|10003|0|<link>" is a link). */
    public static volatile int freeLinkStatus = 200;
    public static volatile String freeLinkBody = "OK|10003|0|" + FREE_GAME_LINK;
    /** Link requests received (their query strings), in order. */
    public static final List<String> freeLinkRequests = new CopyOnWriteArrayList<>();
    private static ServerSocket freeGames;

    public static synchronized void startFreeGames() throws IOException {
        if (freeGames != null) {
            return;
        }
        try {
            freeGames = new ServerSocket(FREE_GAME_PORT);
        } catch (BindException e) {
            throw new IOException("server stand-in: port " + FREE_GAME_PORT + " is busy", e);
        }
        ServerSocket socket = freeGames;
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    Thread one = new Thread(() -> freeGameRequest(client), "stand-in free-game request");
                    one.setDaemon(true);
                    one.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in free games");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[stand-in] free-game server listening on port " + FREE_GAME_PORT);
    }

    private static void freeGameRequest(Socket client) {
        try (Socket c = client; OutputStream out = c.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "ISO-8859-1"));
            String[] line = String.valueOf(in.readLine()).split(" ");
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not read
            }
            String path = line.length > 1 ? line[1] : "";
            System.out.println("[stand-in] free-game server: " + line[0] + " " + path);
            if (path.startsWith("/freemium/game/")) {
                freeLinkRequests.add(path.substring(path.indexOf('?') + 1));
                byte[] body = freeLinkBody.getBytes("UTF-8");
                out.write(("HTTP/1.1 " + freeLinkStatus + " X\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                out.write(body);
            } else if (path.startsWith("/freemium/files/")) {
                // The file with its length, in pieces a little apart so that a download shows its progress.
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.android.package-archive\r\nContent-Length: "
                        + FREE_GAME.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                // The 1 MiB of zero bytes goes out in 16 pieces of 64 KiB, 100 ms apart, so a full
                // download takes at least 1.6 s. A real file server sends without these pauses,
                // and the bytes form no package Android could install.
                for (int at = 0; at < FREE_GAME.length; at += 1 << 16) {
                    out.write(FREE_GAME, at, 1 << 16);
                    out.flush();
                    Thread.sleep(100);
                }
            } else {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            }
        } catch (IOException | InterruptedException e) {
            // the phone closed the connection (the size probe reads only the headers)
        }
    }

    public void route(String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI());
            handler.handle(ex);
        });
    }

    public static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        startFreeGames();
    }
}
