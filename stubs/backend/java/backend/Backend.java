/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP and HTTPS server on
 * this machine that answers the app's endpoints by path, whatever host the app names (stubs/hosts
 * maps those hosts to 127.0.0.1 through -Djdk.net.hosts.file). It keeps its data in memory and does
 * each endpoint's work from the request. Every answer follows the app's envelope: HTTP 200 with a
 * JSON object whose "c" is 1000 on success or an error code, with "d" the message.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** What an endpoint does: a JSONObject is sent as JSON, a byte[] as a file, null as 404. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        /** The path and query exactly as on the request line (what the app signs). */
        public final String requestUri;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] raw;
        /** The JSON body of a POST, or an empty object when there is none. */
        public final JSONObject body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            requestUri = (path.isEmpty() ? "/" : path) + (q == null ? "" : "?" + q);
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(k), decode(v));
                }
            }
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            raw = readAll(ex.getRequestBody());
            JSONObject json = new JSONObject();
            if (raw.length > 0) {
                try {
                    json = new JSONObject(new String(raw, StandardCharsets.UTF_8));
                } catch (Exception notJson) {
                    // a file upload or a form: the handler reads raw
                }
            }
            body = json;
        }

        public String q(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The signed-in caller, or null when the request isn't signed with a uid and token. */
        public Data.User user() {
            return Auth.user(this);
        }
    }

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final Map<String, Handler> PREFIX_ROUTES = new LinkedHashMap<>();
    private static ObjectStore store;
    private static HttpServer http;
    private static HttpsServer https;

    private Backend() {
    }

    /** Adds an endpoint for a path such as /exp/Login.do, or for one method on it ("GET /exp/X.do"). */
    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Adds an endpoint for every path under a prefix (files and pages). */
    public static void routePrefix(String prefix, Handler handler) {
        PREFIX_ROUTES.put(prefix, handler);
    }

    /**
     * Starts the server on ports 80 and 443 of 127.0.0.1, or keeps it running, with fresh data:
     * every call begins from an empty backend.
     */
    public static synchronized void start() throws Exception {
        ROUTES.clear();
        PREFIX_ROUTES.clear();
        Data.reset();
        Apis.registerAll();
        newAppProcess();
        store = new ObjectStore(java.nio.file.Files.createTempDirectory("backend-store").toFile());
        // One server for the JVM, kept in the system properties so that a copy of this class in
        // another class loader (Robolectric's sandbox, a plain test) takes it over.
        java.util.Properties jvm = System.getProperties();
        http = (HttpServer) jvm.get("backend.http");
        https = (HttpsServer) jvm.get("backend.https");
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            jvm.put("backend.http", http);
            String keyStore = System.getProperty("backend.keyStore");
            if (keyStore != null) {
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
                https.setExecutor(Executors.newCachedThreadPool());
                https.start();
                jvm.put("backend.https", https);
            }
        } else {
            http.removeContext("/");
            if (https != null) {
                https.removeContext("/");
            }
        }
        http.createContext("/", Backend::serve);
        if (https != null) {
            https.createContext("/", Backend::serve);
        }
    }

    /**
     * Each run talks to the app as a new process would: the app's request queue and local store
     * are made anew on their next use, for this run's main looper and data folder. (Robolectric
     * drops the last run's pending deliveries, and a request whose answer was never delivered
     * keeps identical ones waiting; the store would keep the last run's database.) The chat service
     * starts empty, with nobody signed in.
     */
    private static void newAppProcess() {
        for (String singleton : new String[] {"com.quataren.common.net.HttpManager.INSTANCE",
                "com.quataren.exp.db.LocalDataManager.INSTANCE", "com.quataren.exp.db.DBHelper.dbHelper",
                "com.quataren.exp.hx.GStoneChatLib.isLogined"}) {
            try {
                int dot = singleton.lastIndexOf('.');
                java.lang.reflect.Field instance = field(singleton.substring(0, dot), singleton.substring(dot + 1));
                instance.set(null, instance.getType() == boolean.class ? Boolean.FALSE : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        com.easemob.chat.EMChatManager.getInstance().clearData();
        // The app initialises the chat service once per process; announce messages to this run's app.
        android.app.Application app = org.robolectric.RuntimeEnvironment.application;
        if (app != null) {
            com.easemob.chat.EMChat.getInstance().init(app);
        }
    }

    /** A field of one of the app's classes, made accessible. */
    private static java.lang.reflect.Field field(String owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = Class.forName(owner).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Ends a run. The server itself stays up for the rest of the JVM (a port closed and bound again
     * at once may still be taken), and the next start() begins with fresh data.
     */
    public static synchronized void stop() {
        ROUTES.clear();
        PREFIX_ROUTES.clear();
        // Requests still under way answer nothing afterwards: a late answer would reach the app of
        // the next run while it is being made.
        try {
            Object manager = field("com.quataren.common.net.HttpManager", "INSTANCE").get(null);
            com.android.volley.RequestQueue requests = manager == null ? null
                    : (com.android.volley.RequestQueue) field("com.quataren.common.net.HttpManager", "mRequestQueue").get(manager);
            if (requests != null) {
                requests.cancelAll(request -> true);
                requests.stop();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A success answer with the given keys and values beside "c" and "d". */
    public static JSONObject ok(Object... keysAndValues) {
        JSONObject json = envelope(1000, "成功");
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static JSONObject fail(int code, String message) {
        return envelope(code, message);
    }

    private static JSONObject envelope(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("c", code);
            json.put("d", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** Reads an object from the file store behind the image hosts (null when absent). */
    public static byte[] object(String key) throws IOException {
        java.io.File file = new java.io.File(store.folder(), key);
        return file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath();
        if (!ROUTES.containsKey(rawPath) && rawPath.matches("/[^/]+") && !rawPath.endsWith(".do")) {
            store.handle(ex);
            return;
        }
        Object answer;
        try {
            Request request = new Request(ex);
            Handler handler = ROUTES.getOrDefault(request.method + " " + request.path, ROUTES.get(request.path));
            JSONObject upgrade = request.path.endsWith(".do") ? AccountApi.forcedUpgrade(request) : null;
            if (upgrade != null) {
                handler = r -> upgrade;
            }
            if (handler == null) {
                for (Map.Entry<String, Handler> e : PREFIX_ROUTES.entrySet()) {
                    if (request.path.startsWith(e.getKey())) {
                        handler = e.getValue();
                        break;
                    }
                }
            }
            answer = handler == null ? null : handler.handle(request);
            if (handler == null) {
                System.out.println("[backend] no endpoint for " + request.method + " " + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = fail(500, String.valueOf(e));
        }
        byte[] bytes;
        int status = 200;
        if (answer instanceof JSONObject) {
            bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else if (answer instanceof String) {
            bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        } else {
            bytes = new byte[0];
            status = 404;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static SSLContext sslContext(String keyStorePath) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
