/*
 * Stand-in for the utility's backend, which can't be had here: the Stitch REST API (the
 * /1.0.0/... paths of PacStitchClient and CommonService), the remote configuration files, the
 * news and carousel feeds with their images, the sign-in web page, the bill PDFs and the Western
 * Union card payment API. A plain JDK HTTP server on localhost; its state lives in memory and is
 * loaded from stubs/backend/seed.json. It uses none of the app's classes.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server and the small API that tests and the start command use. Every request is handled
 * under one lock, so a handler sees and changes the state alone.
 */
public final class Backend {

    public static final int DEFAULT_PORT = 18089;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?");

    /** Where the running server is kept for the whole JVM (see start). */
    private static final String RUNNING = "backend.running";

    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;
    static JsonObject state;
    static int nextId;
    /** The last request body per path, for tests that check what the app sent. */
    private static final Map<String, JsonElement> lastBodies = new HashMap<>();

    private Backend() {
    }

    /** Starts on the port of the system property backend.port (default 18089). */
    public static synchronized void start() {
        start(Integer.getInteger("backend.port", DEFAULT_PORT));
    }

    /** Starts once; later calls while running keep the running server and its state. */
    public static synchronized void start(int listenPort) {
        // Robolectric loads this class again in each of its sandboxes, each copy with its own
        // fields. A server that another copy left running is stopped here, so the port is free
        // and the server answers from this copy's state.
        Object running = System.getProperties().get(RUNNING);
        if (server != null && running == server) {
            return;
        }
        if (running instanceof HttpServer) {
            ((HttpServer) running).stop(0);
        }
        try {
            port = listenPort;
            reset();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort), 0);
            server.createContext("/", Backend::handle);
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.start();
            System.getProperties().put(RUNNING, server);
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("The stand-in backend can't listen on port " + listenPort, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdown();
            System.getProperties().remove(RUNNING, server);
            server = null;
        }
    }

    public static int port() {
        return port;
    }

    public static String baseUrl() {
        return "http://localhost:" + port;
    }

    /** Puts every user, account, code and record back to the seed data. */
    public static synchronized void reset() {
        try {
            String seed = new String(Files.readAllBytes(file("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8);
            state = resolve(JsonParser.parseString(seed)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("The seed data can't be read", e);
        }
        nextId = state.get("nextId").getAsInt();
        state.add("sessions", new JsonObject());
        state.add("authCodes", new JsonObject());
        for (String list : new String[]{"outbox", "outageReports", "devices", "cardPayments"}) {
            state.add(list, new JsonArray());
        }
        lastBodies.clear();
    }

    /**
     * The whole state, for read-backs: users, accounts (with their payments, contacts, ...),
     * "outbox" (e-mails and SMS codes sent), "outageReports", "devices", "cardPayments".
     */
    public static synchronized JsonObject state() {
        return state;
    }

    /** The last code sent by SMS (text contact verification or MFA sign-in), or null. */
    public static synchronized String lastSmsCode() {
        JsonArray outbox = state.getAsJsonArray("outbox");
        for (int i = outbox.size() - 1; i >= 0; i--) {
            JsonObject message = outbox.get(i).getAsJsonObject();
            if (message.has("code")) {
                return message.get("code").getAsString();
            }
        }
        return null;
    }

    /** The body of the last request to a path such as "/1.0.0/notifications/register.json", or null. */
    public static synchronized JsonElement lastBody(String path) {
        return lastBodies.get(path);
    }

    /** The start command: serves until the process is ended. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in backend listening on " + baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing

    /** A reply: status, content type, body and extra headers. */
    static final class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(JsonElement json) {
            Reply reply = new Reply();
            reply.body = GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply of(String type, byte[] body) {
            Reply reply = new Reply();
            reply.type = type;
            reply.body = body;
            return reply;
        }
    }

    /** A refused request: the status and the message the app shows. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        // The raw target: a path starting with "//" (the news client sends one) is no authority here.
        String target = exchange.getRequestURI().toString();
        String path = target.replaceFirst("\\?.*", "").replaceAll("/{2,}", "/");
        try {
            byte[] raw = read(exchange.getRequestBody());
            synchronized (Backend.class) {
                reply = route(exchange, path, raw);
            }
        } catch (Fail fail) {
            reply = Reply.json(error(path, fail.getMessage()));
            reply.status = fail.status;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(error(path, "The service failed: " + e));
            reply.status = 500;
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        boolean empty = reply.status == 304 || "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) {
                out.write(reply.body);
            }
        }
    }

    /** Stitch callbacks read errorMessage/errorTitle; the Western Union client reads message. */
    private static JsonObject error(String path, String message) {
        JsonObject error = new JsonObject();
        if (path.startsWith("/wu/")) {
            error.addProperty("message", message);
        } else {
            error.addProperty("errorTitle", "Error");
            error.addProperty("errorMessage", message);
        }
        return error;
    }

    private static Reply route(HttpExchange exchange, String path, byte[] raw) {
        String method = exchange.getRequestMethod();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.equals("/1.0.0/account/getBill.pdf")) {
            return Content.billPdf(query.get("accountId"), query.get("uniqueId"));
        }
        if (path.startsWith("/1.0.0/") || path.startsWith("/wu/")) {
            if (!"POST".equals(method)) {
                throw new Fail(405, "Use POST for " + path);
            }
            JsonObject body = parseBody(raw);
            lastBodies.put(path, body);
            return path.startsWith("/wu/")
                    ? Content.westernUnion(path, body)
                    : Stitch.call(path.substring("/1.0.0/".length()), body, exchange.getRequestHeaders().getFirst("UserAuthToken"));
        }
        if (path.equals("/auth/signin")) {
            Map<String, String> form = "POST".equals(method) ? query(new String(raw, StandardCharsets.UTF_8)) : query;
            return Content.signIn(method, form);
        }
        if (path.startsWith("/config/")) {
            return Content.config(path.substring("/config/".length()), exchange.getRequestHeaders().getFirst("If-None-Match"));
        }
        return Content.file(path);
    }

    private static JsonObject parseBody(byte[] raw) {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement json = JsonParser.parseString(text);
            if (json.isJsonObject()) {
                return json.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Fail(400, "The request body is not a JSON object");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new Fail(400, "Bad query " + raw);
            }
        }
        return values;
    }

    // ---- data helpers shared by the handlers

    /** A file of the project, relative to the system property backend.root (default: the working directory). */
    static File file(String relative) {
        return new File(System.getProperty("backend.root", System.getProperty("user.dir")), relative);
    }

    /** Turns "today+N" strings into ISO dates and "{base}" into this server's base URL. */
    private static JsonElement resolve(JsonElement json) {
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                entry.setValue(resolve(entry.getValue()));
            }
        } else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, resolve(array.get(i)));
            }
        } else if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
            String text = json.getAsString();
            Matcher m = RELATIVE_DATE.matcher(text);
            if (m.matches()) {
                return new JsonPrimitive(LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""))).toString());
            }
            return new JsonPrimitive(text.replace("{base}", baseUrl()));
        }
        return json;
    }

    static String id(String prefix) {
        return prefix + (nextId++);
    }

    /** A string member, or null when it is absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A value the request carries at its top level or in its credentials. */
    static String field(JsonObject body, String key) {
        String value = str(body, key);
        if (value == null && body.get("credentials") instanceof JsonObject) {
            value = str(body.getAsJsonObject("credentials"), key);
        }
        return value == null || value.isEmpty() ? null : value;
    }

    static String required(JsonObject body, String key) {
        String value = field(body, key);
        if (value == null) {
            throw new Fail(400, "Missing field: " + key);
        }
        return value;
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "Y".equalsIgnoreCase(e.getAsString()) || "true".equalsIgnoreCase(e.getAsString()));
    }

    /** A copy without the stand-in's own bookkeeping members. */
    static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject user(String userId) {
        JsonObject user = find(state.getAsJsonArray("users"), "id", userId);
        if (user == null) {
            throw new Fail(404, "No user with id " + userId);
        }
        return user;
    }

    /**
     * The account with this customer account number. The app also sends it without its last two
     * characters (the bill PDF) or with different spacing, so only the digits are compared, and a
     * shorter id matches the start.
     */
    static JsonObject account(String accountId) {
        String wanted = accountId == null ? "" : accountId.replaceAll("\\D", "");
        for (JsonElement e : state.getAsJsonArray("accounts")) {
            String number = customerAccount(e.getAsJsonObject()).replaceAll("\\D", "");
            if (!wanted.isEmpty() && (number.equals(wanted) || (wanted.length() >= 11 && number.startsWith(wanted)))) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(404, "No account " + accountId);
    }

    static String customerAccount(JsonObject account) {
        return account.getAsJsonObject("energyAccount").getAsJsonObject("accountSummary").get("customerAccount").getAsString();
    }

    static JsonArray outbox() {
        return state.getAsJsonArray("outbox");
    }
}
