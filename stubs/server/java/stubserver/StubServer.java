// Stand-in for the app's backend (not available here): one small HTTP server on 127.0.0.1 that
// answers every request the app builds (ApiUrls, NetworkUrls) from catalog.json, keeps users and
// devices in memory, and serves placeholder covers and audio under the catalogue's cdnhost.
// The app reaches it as its HTTP proxy (useAsProxy), so requests keep their placeholder hosts and
// arrive with absolute URIs; they are dispatched on host + path:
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public final class StubServer {

    private static final String API_HOST = "api.example";
    private static final String BB_HOST = "bb.story-app.example";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalog catalog;
    private final Accounts accounts;
    private final String cdnHost;
    private volatile boolean logRequests;

    private StubServer(HttpServer server, ExecutorService executor, Catalog catalog) throws Exception {
        this.server = server;
        this.executor = executor;
        this.catalog = catalog;
        this.accounts = new Accounts(catalog);
        this.cdnHost = URI.create(catalog.cdnhost).getHost();
    }

    /** Loads catalog.json from the class path and listens on 127.0.0.1 on a free port. */
    public static StubServer start() {
        System.setProperty("java.awt.headless", "true");
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            final StubServer stub = new StubServer(server, executor, Catalog.load());
            server.setExecutor(executor);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    stub.handle(exchange);
                }
            });
            server.start();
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
        executor.shutdownNow();
    }

    /** Routes the JVM's plain-HTTP traffic (HttpURLConnection, Glide, UIL) through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
    }

    /** Runs the server until the process is killed, printing its port. */
    public static void main(String[] args) throws InterruptedException {
        StubServer stub = start();
        stub.logRequests = true;
        System.out.println("StubServer listening on 127.0.0.1:" + stub.port());
        new CountDownLatch(1).await();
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
