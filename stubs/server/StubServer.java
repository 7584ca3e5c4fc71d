/*
 * Stand-in for the app's own server (which can't be had here): a small HTTP server on 127.0.0.1
 * that answers every call of network/api/*.java under /api/ (the app's base URL is
 * "https://api.example/api/") and the avatar download of utils/AvatarDownloadTask under
 * /sanzou/user/image/{student_id} (the app's URL is "http://api.example/sanzou/user/image/").
 * LocalStore.clearCookies clears the cookies of host "server.example" (path /sanzou/): the session
 * cookie set here has Path=/ and no Domain, so it belongs to whatever host the app calls.
 * Every answer is the app's ApiResponse envelope: {"data": ..., "message": ..., "status": ...}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls that change data (sync, nickname, avatar upload, logout) need the session cookie that
 * login sets, else HTTP 401. Sessions live in memory: a restart ends them, stored data stays.
 */
public final class StubServer {
    static final String COOKIE_NAME = "session";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern PART_NAME =
            Pattern.compile("(?i)content-disposition:[^\\r\\n]*?;\\s*name=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService executor;
    private final DataStore store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private StubServer(HttpServer http, ExecutorService executor, DataStore store) {
        this.http = http;
        this.executor = executor;
        this.store = store;
    }

    /**
     * Starts on port (0 = any free port) with a fresh temp data dir, as a test wants it.
     */
    public static StubServer start(int port) throws IOException {
        return start(port, Files.createTempDirectory("stub-server").toFile());
    }

    /**
     * Starts on port (0 = any free port) keeping runs, nicknames and avatars in dataDir.
     */
    public static StubServer start(int port, File dataDir) throws IOException {
        DataStore store;
        try (Reader seed = openSeed()) {
            store = new DataStore(dataDir, seed);
        }
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        final StubServer server = new StubServer(http, executor, store);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /**
     * args[0] the port (default 8080), args[1] the data dir (default target/stub-server-data).
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "target/stub-server-data");
        StubServer server = start(port, dataDir);
        System.out.println("stub server on http://127.0.0.1:" + server.port()
                + "/api/ (avatars under /sanzou/), data in " + dataDir.getAbsolutePath());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * students.json from the class path (package server), else from stubs/server/ under the
     * working directory.
     */
    private static Reader openSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("students.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/students.json"));
        }
        return new InputStreamReader(in, UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath().split("/"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            fail(ex, 500, "Internal Server Error");
        } finally {
            ex.close();
        }
    }

    /**
     * p[0] is the empty text before the leading "/".
     */
    private void route(HttpExchange ex, String method, String[] p) throws IOException {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (p.length == 5 && p[1].equals("sanzou") && p[2].equals("user") && p[3].equals("image") && get) {
            avatar(ex, p[4]);
        } else if (p.length < 3 || !p[1].equals("api")) {
            fail(ex, 404, "Not Found");
        } else if (p.length == 4 && p[2].equals("user") && p[3].equals("login") && post) {
            login(ex);
        } else if (p.length == 4 && p[2].equals("user") && p[3].equals("logout") && get) {
            logout(ex);
        } else if (p.length == 4 && p[2].equals("user") && p[3].equals("update") && post) {
            sync(ex);
        } else if (p.length == 5 && p[2].equals("user") && p[3].equals("info") && p[4].equals("update") && post) {
            nickname(ex);
        } else if (p.length == 5 && p[2].equals("user") && p[3].equals("image") && post) {
            upload(ex, p[4]);
        } else if (p.length == 6 && p[2].equals("user") && p[3].equals("history") && p[4].equals("detail") && get) {
            detail(ex, p[5]);
        } else if (p.length == 6 && p[2].equals("rank") && p[4].equals("distance") && get
                && (p[3].equals("student") || p[3].equals("class"))) {
            rankList(ex, p[3].equals("student"), p[5]);
        } else if (p.length == 6 && p[2].equals("rank") && p[5].equals("distance") && get
                && (p[3].equals("student") || p[3].equals("class"))) {
            myRank(ex, p[3].equals("student"), p[4]);
        } else if (p.length == 5 && p[3].equals("list") && get) {
            summaries(ex, p[2], p[4]);
        } else {
            fail(ex, 404, "Not Found");
        }
    }

    /**
     * A known student with the right password gets the UserInfo with a fresh token (the Base64 of
     * a new random secret) and a new session cookie; anything else gets 400.
     */
    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        DataStore.Student student = store.student(form.get("student_id"));
        String password = form.get("password");
        if (student == null || password == null
                || !MessageDigest.isEqual(student.password.getBytes(UTF_8), password.getBytes(UTF_8))) {
            fail(ex, 400, "Bad Request");
            return;
        }
        Session session = new Session(student.student_id, randomHex(16));
        String sessionId = randomHex(16);
        sessions.put(sessionId, session);
        User user = new User();
        user.class_id = student.class_id;
        user.college = student.college;
        user.name = student.name;
        user.nickname = store.nickname(student);
        user.student_id = student.student_id;
        user.token = Base64.getEncoder().encodeToString(session.secret.getBytes(UTF_8));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + sessionId + "; Path=/; HttpOnly");
        ok(ex, user);
    }

    private void logout(HttpExchange ex) throws IOException {
        String sessionId = cookie(ex);
        if (sessionId == null || sessions.remove(sessionId) == null) {
            fail(ex, 401, "Unauthorized");
            return;
        }
        ok(ex, null);
    }

    /**
     * data is the RunRecord JSON encrypted with the app's key; the run must be the session's
     * student's.
     */
    private void sync(HttpExchange ex) throws IOException {
        Session session = session(ex);
        String plain = signedCall(ex, session);
        if (plain == null) {
            return;
        }
        DataStore.Run run;
        try {
            run = gson.fromJson(plain, DataStore.Run.class);
            if (run == null || !session.studentId.equals(run.student_id) || run.lat_lng == null
                    || run.distance == null || Double.isNaN(run.km()) || Double.isInfinite(run.km())) {
                fail(ex, 400, "Bad Request");
                return;
            }
        } catch (JsonParseException | NumberFormatException e) {
            fail(ex, 400, "Bad Request");
            return;
        }
        if (run.lat_lng.isEmpty()) {
            // A run with no route is not counted: refused in the envelope only, so the app keeps
            // it stored (its sync toast says succeed partly or fail).
            send(ex, 200, 403, null, "Forbidden");
            return;
        }
        store.addRun(run);
        ok(ex, null);
    }

    /**
     * data is {"nickname": "..."} encrypted with the app's key.
     */
    private void nickname(HttpExchange ex) throws IOException {
        Session session = session(ex);
        String plain = signedCall(ex, session);
        if (plain == null) {
            return;
        }
        String nickname;
        try {
            JsonElement json = new JsonParser().parse(plain);
            JsonElement value = json.isJsonObject() ? ((JsonObject) json).get("nickname") : null;
            if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                fail(ex, 400, "Bad Request");
                return;
            }
            nickname = value.getAsString();
        } catch (JsonParseException e) {
            fail(ex, 400, "Bad Request");
            return;
        }
        store.setNickname(session.studentId, nickname);
        ok(ex, null);
    }

    /**
     * The text the app encrypted in a signed call of the session, or null when the call was
     * already answered: 401 without a session, else as failSigned says.
     */
    private String signedCall(HttpExchange ex, Session session) throws IOException {
        if (session == null) {
            fail(ex, 401, "Unauthorized");
            return null;
        }
        Map<String, String> form = form(ex);
        String plain = signedData(form, session);
        if (plain == null) {
            failSigned(ex, form, session);
        }
        return plain;
    }

    /**
     * The text the app encrypted, when student_id is the session's, sign is
     * md5(createSign(key, timestamp)) and data reads back with key, where key = encrypt(secret) is
     * the token as the app keeps it; else null.
     */
    private String signedData(Map<String, String> form, Session session) {
        String timestamp = form.get("timestamp");
        String sign = form.get("sign");
        String data = form.get("data");
        if (!session.studentId.equals(form.get("student_id")) || timestamp == null || sign == null || data == null) {
            return null;
        }
        String key = Ciphers.encrypt(session.secret);
        if (!Ciphers.md5(Ciphers.createSign(key, timestamp)).equals(sign)) {
            return null;
        }
        try {
            return Ciphers.decryptWithKey(data, key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Another student's id means the session is not that student's (401); anything else that
     * fails the check is bad data (400).
     */
    private void failSigned(HttpExchange ex, Map<String, String> form, Session session) throws IOException {
        String studentId = form.get("student_id");
        if (studentId != null && !session.studentId.equals(studentId)) {
            fail(ex, 401, "Unauthorized");
        } else {
            fail(ex, 400, "Bad Request");
        }
    }

    /**
     * Multipart body with the picture in the part named "image".
     */
    private void upload(HttpExchange ex, String studentId) throws IOException {
        Session session = session(ex);
        if (session == null || !session.studentId.equals(studentId)) {
            fail(ex, 401, "Unauthorized");
            return;
        }
        byte[] picture = multipartPart(body(ex), ex.getRequestHeaders().getFirst("Content-Type"), "image");
        if (picture == null || picture.length == 0) {
            fail(ex, 400, "Bad Request");
            return;
        }
        store.setAvatar(studentId, picture);
        ok(ex, null);
    }

    /**
     * The stored picture itself (no envelope), 404 when there is none.
     */
    private void avatar(HttpExchange ex, String studentId) throws IOException {
        byte[] picture = store.avatar(studentId);
        if (picture == null) {
            fail(ex, 404, "Not Found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", imageType(picture));
        ex.sendResponseHeaders(200, picture.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(picture);
        }
    }

    private void detail(HttpExchange ex, String id) throws IOException {
        Integer recordId = number(id);
        DataStore.Run run = recordId == null ? null : store.run(recordId);
        if (run == null) {
            fail(ex, recordId == null ? 400 : 404, recordId == null ? "Bad Request" : "Not Found");
            return;
        }
        ok(ex, run);
    }

    private void rankList(HttpExchange ex, boolean students, String pageText) throws IOException {
        Integer page = number(pageText);
        if (page == null || page < 1) {
            fail(ex, 400, "Bad Request");
            return;
        }
        ok(ex, students ? DataStore.page(store.studentRanking(), page) : DataStore.page(store.classRanking(), page));
    }

    private void myRank(HttpExchange ex, boolean student, String id) throws IOException {
        List<?> ranking = student ? store.studentRanking() : store.classRanking();
        for (Object entry : ranking) {
            String entryId = student ? ((DataStore.StudentRankEntry) entry).student_id
                    : ((DataStore.ClassRankEntry) entry).class_id;
            if (entryId.equals(id)) {
                ok(ex, entry);
                return;
            }
        }
        fail(ex, 404, "Not Found");
    }

    private void summaries(HttpExchange ex, String studentId, String pageText) throws IOException {
        Integer page = number(pageText);
        if (page == null || page < 1) {
            fail(ex, 400, "Bad Request");
            return;
        }
        if (store.student(studentId) == null) {
            fail(ex, 404, "Not Found");
            return;
        }
        ok(ex, store.summaries(studentId, page));
    }

    private Session session(HttpExchange ex) {
        String sessionId = cookie(ex);
        return sessionId == null ? null : sessions.get(sessionId);
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(COOKIE_NAME)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(body(ex), UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                form.put(name, value);
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                // a malformed pair is left out, as if it was not sent
            }
        }
        return form;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return DataStore.readAll(in);
        }
    }

    /**
     * The content of the part with that name, or null when the body has none.
     */
    static byte[] multipartPart(byte[] body, String contentType, String name) {
        String boundary = null;
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String trimmed = param.trim();
                if (trimmed.toLowerCase().startsWith("boundary=")) {
                    boundary = trimmed.substring("boundary=".length());
                    if (boundary.length() > 1 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                }
            }
        }
        if (boundary == null || boundary.isEmpty()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(UTF_8);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after a delimiter closes the body; a part starts on the next line
            if (start + 1 >= body.length || body[start] != '\r' || body[start + 1] != '\n') {
                return null;
            }
            start += 2;
            String headers;
            int contentStart;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                headers = "";
                contentStart = start + 2;
            } else {
                int end = indexOf(body, headerEnd, start);
                if (end < 0) {
                    return null;
                }
                headers = new String(body, start, end - start, UTF_8);
                contentStart = end + headerEnd.length;
            }
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                return null;
            }
            Matcher matcher = PART_NAME.matcher(headers);
            if (matcher.find() && matcher.group(1).equals(name)) {
                return Arrays.copyOfRange(body, contentStart, contentEnd);
            }
            pos = contentEnd + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return "image/gif";
        if (b.length > 11 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return "application/octet-stream";
    }

    private static Integer number(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Ciphers.hex(b);
    }

    private void ok(HttpExchange ex, Object data) throws IOException {
        send(ex, 200, data, "OK");
    }

    private void fail(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, null, message);
    }

    private void send(HttpExchange ex, int status, Object data, String message) throws IOException {
        send(ex, status, status, data, message);
    }

    private void send(HttpExchange ex, int httpStatus, int status, Object data, String message) throws IOException {
        Envelope envelope = new Envelope();
        envelope.data = data;
        envelope.message = message;
        envelope.status = status;
        byte[] bytes = gson.toJson(envelope).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The app's ApiResponse: field names as model/ApiResponse.java has them.
     */
    private static final class Envelope {
        Object data;
        String message;
        int status;
    }

    /**
     * The app's UserInfo: field names as model/UserInfo.java has them.
     */
    private static final class User {
        String class_id;
        String college;
        String name;
        String nickname;
        String student_id;
        String token;
    }

    /**
     * secret is what the token encodes; the app's key is Ciphers.encrypt(secret).
     */
    private static final class Session {
        final String studentId;
        final String secret;

        Session(String studentId, String secret) {
            this.studentId = studentId;
            this.secret = secret;
        }
    }
}
