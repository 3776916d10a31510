// Stand-in for the app's backend (not available here): one small server on 127.0.0.1, HTTP and HTTPS,
// that answers every request the app builds (ApiUrls, NetworkUrls) from catalog.json, keeps users and
// devices in memory, and serves placeholder covers and audio under the catalogue's cdnhost.
// The app reaches it as its proxy (useAsProxy), so requests keep their placeholder hosts: plain HTTP
// arrives with absolute URIs, HTTPS through a CONNECT tunnel to an HTTPS server whose self-signed
// certificate for these hosts is made by keytool at start. They are dispatched on host + path:
//   api.example          /listen/v1/api.php      type=maintab|rec|hotkey|list|search      (Catalog)
//   bb.story-app.example /baby/v1/bb.php         type=config                              (Accounts)
//                        /baby/bb.php            getcate|getlist|getlistv2|getnav|gethotkey|searchv2|
//                                                getvideos|getpicturelist|getpicturestory (Catalog), geturl
//                        /baby/usr/userv2.php    act=reg|login|dev|bindvip|getinfo|uvideoshare (Accounts)
//                        /baby/sharevip.php      act=consume|customshare                  (Accounts)
//                        /baby/pay/presentvip2.php the share-for-VIP page                  (Pages)
//   www.story-app.example /baby/private_policy/*.html the agreement and the policy        (Pages)
//   cdnhost's host       /audio/<id>.wav, /audio/<id>.lrc (lyrics), /<any>.png            (Media)
// Anything else gets 404. Query and form-body parameters are read alike.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class StubServer {

    private static final String API_HOST = "api.example";
    private static final String BB_HOST = "bb.story-app.example";
    /** Of the throwaway key store keytool makes at start. */
    private static final char[] KEY_PASSWORD = "stub-server".toCharArray();

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket tunnel;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final Accounts accounts;
    private final String cdnHost;
    private final SSLContext serverTls;
    private final SSLSocketFactory clientTls;
    private volatile boolean logRequests;

    private StubServer(HttpServer server, HttpsServer httpsServer, ServerSocket tunnel, ExecutorService executor,
            Catalog catalog) throws Exception {
        this.server = server;
        this.httpsServer = httpsServer;
        this.tunnel = tunnel;
        this.executor = executor;
        this.catalog = catalog;
        this.accounts = new Accounts(catalog);
        this.cdnHost = URI.create(catalog.cdnhost).getHost();

        // SunJSSE by name, whatever provider the test environment puts first (Robolectric's Conscrypt)
        KeyStore keys = certificate(BB_HOST, API_HOST, Pages.WWW_HOST, cdnHost);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keyManagers.init(keys, KEY_PASSWORD);
        this.serverTls = SSLContext.getInstance("TLS", "SunJSSE");
        serverTls.init(keyManagers.getKeyManagers(), null, null);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        trustManagers.init(keys);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, trustManagers.getTrustManagers(), null);
        this.clientTls = client.getSocketFactory();
    }

    /** Loads catalog.json from the class path and listens on 127.0.0.1 on free ports (HTTP, tunnel, HTTPS). */
    public static StubServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            HttpsServer httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final StubServer stub = new StubServer(server, httpsServer, tunnel, executor, Catalog.load());
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    stub.handle(exchange);
                }
            };
            server.setExecutor(executor);
            server.createContext("/", handler);
            server.start();
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(stub.serverTls));
            httpsServer.setExecutor(executor);
            httpsServer.createContext("/", handler);
            httpsServer.start();
            executor.execute(stub::acceptTunnels);
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        httpsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // stopping anyway
        }
        executor.shutdownNow();
    }

    /**
     * Routes the JVM's HTTP traffic (HttpURLConnection, Glide, UIL) through this server, HTTPS through
     * its CONNECT tunnel, and has HttpsURLConnection trust its certificate.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls);
    }

    /** Runs the server until the process is killed, printing its port. */
    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start();
        stub.logRequests = true;
        System.out.println("StubServer listening on 127.0.0.1:" + stub.port());
        new CountDownLatch(1).await();
    }

    /** A self-signed certificate with the hosts as its SAN names, made by the JDK's keytool into a temporary file. */
    private static KeyStore certificate(String... hosts) throws Exception {
        File file = File.createTempFile("stub-server", ".p12");
        try {
            // keytool takes an empty file for a broken key store
            file.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub-server", "-keyalg", "EC", "-dname", "CN=" + BB_HOST,
                    "-ext", "SAN=dns:" + String.join(",dns:", hosts), "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed: " + output);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, KEY_PASSWORD);
            }
            return keys;
        } finally {
            file.delete();
        }
    }

    /** Answers each CONNECT, whatever host it names, and pipes the tunnel to the HTTPS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> openTunnel(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void openTunnel(Socket client) {
        try {
            // the request head ends with an empty line
            InputStream in = client.getInputStream();
            for (int matched = 0; matched < 4; ) {
                int c = in.read();
                if (c < 0) {
                    throw new EOFException();
                }
                matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
            }
            Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            close(client);
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String contentType = null;
        byte[] body = null;
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> params = new LinkedHashMap<>();
            parseParams(uri.getRawQuery(), params);
            parseParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);

            Object answer = route(host, path, params);
            if (answer instanceof JSONObject) {
                status = 200;
                contentType = "application/json; charset=utf-8";
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof String) {
                status = 200;
                contentType = ((String) answer).startsWith(Pages.HTML) ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                status = 200;
                contentType = path.endsWith(".png") ? "image/png" : "audio/wav";
                body = (byte[]) answer;
            } else {
                status = 404;
            }
            if (logRequests) {
                System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            contentType = null;
            body = null;
        }
        try {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, body == null || head ? -1 : body.length);
            if (body != null && !head) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** A JSONObject, a String, media bytes, or null for 404. */
    private Object route(String host, String path, Map<String, String> p) throws Exception {
        if (API_HOST.equals(host) && "/listen/v1/api.php".equals(path)) {
            return catalog.api(p);
        }
        if (BB_HOST.equals(host)) {
            switch (path) {
                case "/baby/v1/bb.php":
                    return "config".equals(p.get("type")) ? accounts.config(p) : null;
                case "/baby/bb.php":
                    if ("geturl".equals(p.get("type"))) {
                        // the target URL as ByteEncoder sent it
                        return Catalog.decode(p.get("oriurl"));
                    }
                    return catalog.bb(p);
                case "/baby/usr/userv2.php":
                    return accounts.user(p);
                case "/baby/sharevip.php":
                    return accounts.shareVip(p);
                case "/baby/pay/presentvip2.php":
                    return Pages.presentVip(catalog);
                default:
                    return null;
            }
        }
        if (Pages.WWW_HOST.equals(host)) {
            return Pages.policy(path);
        }
        if (cdnHost.equals(host)) {
            String rel = path.substring(1);
            JSONObject track = catalog.trackAt(rel);
            if (track != null) {
                return Media.wav(track.getInt("duration"));
            }
            JSONObject lrcTrack = rel.endsWith(".lrc") ? catalog.trackAt(rel.replaceFirst("\\.lrc$", ".wav")) : null;
            if (lrcTrack != null) {
                return Media.lrc(lrcTrack.getString("name"), lrcTrack.getInt("duration"));
            }
            if (rel.endsWith(".png")) {
                return Media.png(rel);
            }
        }
        return null;
    }

    private static void parseParams(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(urlDecode(key), urlDecode(value));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // a stray '%' in a value the app did not encode
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
