package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the code talks to (game, channel, framework, pay gate, wallet, ...): one HTTP server on
 * ${standin.address}:80 (and on the ports services add with {@link #listen}) and one HTTPS server on :443, with a certificate made at run time for every name in the
 * hosts file (-Djdk.net.hosts.file), trusted through the javax.net.ssl.trustStore* properties. Each server part is a
 * {@link Service} (listed in META-INF/services/standin.Service) that keeps its own state and routes its paths here.
 */
public final class StandInServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = new ArrayList<>();
    private static final Set<Integer> HTTP_PORTS = new TreeSet<>(List.of(80));
    private static boolean started;

    private StandInServer() {
    }

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** Routes {@code path} (exact, or a prefix when it ends in '/') to {@code handler}; the longest match wins. */
    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Also serves http on {@code port} (for a host the code names with a port); call it from {@link Service#install}. */
    public static void listen(int port) {
        HTTP_PORTS.add(port);
    }

    /** "METHOD host path" of each request served so far. */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            for (Service service : ServiceLoader.load(Service.class, StandInServer.class.getClassLoader())) {
                service.install();
            }
            KeyStore keys = makeCertificate(hostNames());
            warmUpSunJsse();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            InetAddress address = InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1"));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.createContext("/", StandInServer::serve);
            https.setExecutor(pool);
            https.start();
            for (int port : HTTP_PORTS) {
                HttpServer http = HttpServer.create(new InetSocketAddress(address, port), 0);
                http.createContext("/", StandInServer::serve);
                http.setExecutor(pool);
                http.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        String file = System.getProperty("jdk.net.hosts.file");
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i]);
                }
            }
        }
        if (names.isEmpty()) {
            names.add("localhost");
        }
        return names;
    }

    /** A key pair and self-signed certificate for the names (keytool), and a trust store holding that certificate. */
    private static KeyStore makeCertificate(List<String> names) throws Exception {
        Path dir = Files.createTempDirectory("standin");
        Path serverKeys = dir.resolve("server.p12");
        StringBuilder san = new StringBuilder("SAN=ip:" + System.getProperty("standin.address", "127.0.0.1"));
        for (String name : names) {
            san.append(",dns:").append(name);
        }
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                "-dname", "CN=" + names.get(0), "-ext", san.toString(), "-keystore", serverKeys.toString(),
                "-storetype", "PKCS12", "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(serverKeys)) {
            keys.load(in, PASSWORD);
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        Path trustFile = dir.resolve("trust.p12");
        try (OutputStream o = Files.newOutputStream(trustFile)) {
            trust.store(o, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return keys;
    }

    /**
     * Robolectric puts Conscrypt first among the JVM's providers; SunJSSE initialised after that fails. Initialising
     * it once with Conscrypt out of the way keeps it working for the HTTPS server.
     */
    private static void warmUpSunJsse() throws Exception {
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = 0;
        if (conscrypt != null) {
            Provider[] all = Security.getProviders();
            for (int i = 0; i < all.length; i++) {
                if (all[i] == conscrypt) {
                    position = i + 1;
                }
            }
            Security.removeProvider("Conscrypt");
        }
        try {
            SSLContext warm = SSLContext.getInstance("TLS", "SunJSSE");
            warm.init(null, null, null);
            warm.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, position);
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            synchronized (REQUESTS) {
                REQUESTS.add(request.method + " " + request.host + " " + request.path);
            }
            Handler handler = null;
            String best = "";
            for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                String key = e.getKey();
                boolean match = key.endsWith("/") ? request.path.startsWith(key) : request.path.equals(key);
                if (match && key.length() > best.length()) {
                    best = key;
                    handler = e.getValue();
                }
            }
            response = handler == null ? Response.text(404, "no route " + request.path) : handler.handle(request);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", response.contentType);
        if (response.status == 302) {
            exchange.getResponseHeaders().add("Location", response.body);
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = exchange.getResponseBody()) {
            o.write(body);
        }
    }

    /** One request: query, urlencoded form and JSON-object body fields all land in {@link #form}. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            query = parse(exchange.getRequestURI().getRawQuery());
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            form = new LinkedHashMap<>(query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                JsonObject json = JsonParser.parseString(trimmed).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString()
                            : e.getValue().toString());
                }
            } else if (type == null || type.contains("x-www-form-urlencoded")) {
                form.putAll(parse(body));
            }
        }

        public String get(String name) {
            return form.get(name);
        }

        static Map<String, String> parse(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return map;
        }
    }

    /** One answer. */
    public static final class Response {
        private static final Gson GSON = new Gson();
        public final int status;
        public final String contentType;
        public final String body;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object value) {
            return new Response(200, "application/json;charset=utf-8",
                    value instanceof String ? (String) value : GSON.toJson(value));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain;charset=utf-8", text);
        }

        /** A page that sends the browser on to the url (302 with Location). */
        public static Response redirect(String url) {
            return new Response(302, "text/plain;charset=utf-8", url);
        }
    }
}
