package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the weather station's cloud service: a small in-memory REST server with the
 * endpoints of the app's http/rest/*API interfaces. State starts from stubs/seed.json and lives
 * in a {@link Store}; every answer is computed from that state and the request.
 * <p>
 * Run: {@code java -cp CLASSPATH stubserver.StubServer [port] [seed.json]} (port 0 = a free
 * port); it prints its base URL. Tests: {@code StubServer.start(0)}, {@link #baseUrl()},
 * {@link #stop()}.
 */
public class StubServer {
    /** The header that carries the session token on token calls. */
    static final String TOKEN_HEADER = "X-ONE-VUE-TOKEN";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Store store;

    private StubServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        new AccountRoutes(store).register(this);
        new HubRoutes(store).register(this);
        new AlertRoutes(store).register(this);
        new ChartRoutes(store).register(this);
        new ShareRoutes(store).register(this);
        new PlaceRoutes(store).register(this);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 with the default seed; port 0 picks a free port. */
    public static StubServer start(int port) {
        return start(port, null);
    }

    /** Starts a server on 127.0.0.1 seeded from {@code seedFile} (null: stubs/seed.json or the built-in copy). */
    public static StubServer start(int port, Path seedFile) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.setExecutor(Executors.newFixedThreadPool(4));
            StubServer stub = new StubServer(http, new Store(readSeed(seedFile)));
            http.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server: " + e.getMessage(), e);
        }
    }

    private static JsonObject readSeed(Path seedFile) throws IOException {
        Path path = seedFile;
        if (path == null) {
            for (Path p : new Path[]{Path.of("stubs", "seed.json"), Path.of("seed.json")}) {
                if (Files.isRegularFile(p)) {
                    path = p;
                    break;
                }
            }
        }
        if (path == null) {
            throw new IOException("seed.json not found (give its path as the second argument)");
        }
        return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer stub = start(port, args.length > 1 ? Path.of(args[1]) : null);
        System.out.println(stub.baseUrl());
    }

    /** The base URL, e.g. http://127.0.0.1:43210 (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server's state, for tests that check what it now holds. */
    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        if (server.getExecutor() instanceof java.util.concurrent.ExecutorService) {
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    // ---- routing ----

    interface Handler {
        Reply handle(Request request) throws ApiError;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final boolean auth;
        final Handler handler;

        Route(String method, String path, boolean auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
            this.names = new ArrayList<>();
            path = trimSlash(path);
            Matcher m = Pattern.compile("\\{([a-z_]+)}").matcher(path);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(path.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    /** A route whose caller must send a valid token. */
    void on(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** A route that takes no token. */
    void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            JsonArray errors = new JsonArray();
            errors.add(e.getMessage());
            reply = Reply.json(e.status, errors);
        } catch (RuntimeException e) {
            JsonArray errors = new JsonArray();
            errors.add("Server error: " + e);
            reply = Reply.json(500, errors);
        }
        byte[] body = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean empty = reply.status == 204 || body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange) throws IOException, ApiError {
        String method = exchange.getRequestMethod().toUpperCase();
        // A trailing slash is ignored, as the interfaces write some paths with one.
        String path = trimSlash(exchange.getRequestURI().getRawPath());
        boolean pathMatched = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            pathMatched = true;
            if (!route.method.equals(method)) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                params.put(route.names.get(i), decode(m.group(i + 1)));
            }
            Request request = new Request(exchange, method, params, readBody(exchange));
            if (route.auth) {
                request.userId = store.userForToken(exchange.getRequestHeaders().getFirst(TOKEN_HEADER));
                if (request.userId == null) {
                    throw new ApiError(401, "Unauthorized: missing or invalid token");
                }
            }
            synchronized (store) {
                return route.handler.handle(request);
            }
        }
        throw new ApiError(pathMatched ? 405 : 404, (pathMatched ? "Method not allowed: " : "Not found: ") + method + " " + path);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- request and reply ----

    /** One incoming call: path parameters, query, form and JSON body, and the signed-in user. */
    static final class Request {
        final String method;
        final Map<String, String> path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final String rawBody;
        final String baseUrl;
        Long userId;

        Request(HttpExchange exchange, String method, Map<String, String> path, String rawBody) {
            this.method = method;
            this.path = path;
            this.rawBody = rawBody;
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            parseForm(exchange.getRequestURI().getRawQuery(), query);
        }

        static void parseForm(String raw, Map<String, List<String>> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        String pathString(String name) {
            return path.get(name);
        }

        long pathLong(String name) throws ApiError {
            try {
                return Long.parseLong(path.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Bad " + name + ": " + path.get(name));
            }
        }

        String queryParam(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> queryParams(String name) {
            return query.getOrDefault(name, List.of());
        }

        /** The body as a JSON object; an empty body is an empty object. */
        JsonObject json() throws ApiError {
            if (rawBody == null || rawBody.isBlank()) {
                return new JsonObject();
            }
            try {
                JsonElement e = JsonParser.parseString(rawBody);
                if (!e.isJsonObject()) {
                    throw new ApiError(400, "The body must be a JSON object");
                }
                return e.getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "The body is not valid JSON");
            }
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        Map<String, List<String>> form() {
            Map<String, List<String>> fields = new LinkedHashMap<>();
            parseForm(rawBody, fields);
            return fields;
        }

        long user() {
            return userId;
        }
    }

    /** One answer: status, body and content type. */
    static final class Reply {
        final int status;
        final String body;
        final String contentType;

        private Reply(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        static Reply json(int status, JsonElement body) {
            return new Reply(status, GSON.toJson(body), "application/json; charset=utf-8");
        }

        static Reply ok(JsonElement body) {
            return json(200, body);
        }

        static Reply noContent() {
            return new Reply(204, null, "application/json; charset=utf-8");
        }

        static Reply status(int status) {
            return new Reply(status, null, "application/json; charset=utf-8");
        }

        static Reply text(int status, String text, String contentType) {
            return new Reply(status, text, contentType);
        }
    }

    /** An error answer; its message goes out as a one-element JSON array. */
    static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
