/*
 * Stand-in for the company's ERP server, which can't be had: a small HTTP server on loopback that
 * answers the app's endpoints from records held in memory (loaded from stubs/server/seed.json).
 */
package erpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes: POST /clientlogin.php, /app/api.php?s=NAME (handler NAME), /app/DIR/api.php?s=NAME
 * (handler "DIR/NAME"), /app/NAME.php (handler "NAME.php"), GET /upload_vchrdoc/FILE (a stored
 * file). Every reply is JSON with res_code "1" (ok), "0" (res_msg shown) or "3" (session expired).
 */
public class ErpServer {

    /** One endpoint. Throw {@link Fail} for res_code 0; {@link Req#auth} throws {@link Expired}. */
    public interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** Each module file registers its own handlers; add a module's register here. */
    private static final List<Consumer<ErpServer>> MODULES = Arrays.<Consumer<ErpServer>>asList(
            StartHandlers::register, HrHandlers::register, PurchaseHandlers::register, StoresHandlers::register,
            FinanceHandlers::register, ProjectsHandlers::register);

    private final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    /** token -> {user_id, kind}; kind "login" (from clientlogin), "verified" (after OTP), "session" (after cPIN). */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    public final Db db;

    private ErpServer(int port) throws IOException {
        db = Db.load();
        for (Consumer<ErpServer> module : MODULES) module.accept(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static ErpServer start(int port) throws IOException {
        return new ErpServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ErpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println(server.url());
    }

    public void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    public synchronized String issue(String userId, String kind) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), new String[]{userId, kind});
        return sb.toString();
    }

    /** Every issued token dies: the next authenticated call answers res_code 3. */
    public synchronized void expireSessions() {
        tokens.clear();
    }

    synchronized void setKind(String token, String kind) {
        tokens.get(token)[1] = kind;
    }

    public static JSONObject reply(String code, String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("res_code", code).put("res_msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** res_code 0 with this message. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    /** res_code 3. */
    public static class Expired extends RuntimeException {
        public Expired() {
            super("Session expired, please enter your cPIN");
        }
    }

    /** An uploaded file of a multipart request. */
    public static class Upload {
        public final String fileName, contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** One request: query and body fields (body wins), uploaded files, and the caller's user. */
    public class Req {
        public final String name;
        public final Db db = ErpServer.this.db;
        public final ErpServer server = ErpServer.this;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, List<Upload>> files = new LinkedHashMap<>();
        /** The raw body and headers, for a route that is not a form post (the photo store's upload). */
        byte[] body;
        com.sun.net.httpserver.Headers headers;

        Req(String name) {
            this.name = name;
        }

        /** The field, or "" when absent. */
        public String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        /** The field; res_code 0 naming it when empty. */
        public String need(String key) {
            String v = get(key).trim();
            if (v.isEmpty()) throw new Fail(key + " is required");
            return v;
        }

        public List<Upload> files(String key) {
            List<Upload> l = files.get(key);
            return l == null ? Collections.<Upload>emptyList() : l;
        }

        /** The user of user_id + a live session token; res_code 3 otherwise. */
        public JSONObject auth() {
            return auth("session");
        }

        /** The user of user_id + a live token of one of these kinds; res_code 3 otherwise. */
        public JSONObject auth(String... kinds) {
            String[] t;
            synchronized (ErpServer.this) {
                t = tokens.get(get("token"));
            }
            if (t == null || !t[0].equals(get("user_id")) || !Arrays.asList(kinds).contains(t[1])) throw new Expired();
            JSONObject u = db.first("users", "user_id", t[0]);
            if (u == null) throw new Expired();
            return u;
        }
    }

    private static final Pattern PHP = Pattern.compile("^/(?:app/)?([A-Za-z0-9_]+)\\.php$");
    /** /app/api.php?s=NAME is handler NAME; /app/DIR/api.php?s=NAME (e.g. hrm) is handler "DIR/NAME". */
    private static final Pattern API = Pattern.compile("^/app/(?:([A-Za-z0-9_]+)/)?api\\.php$");

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String dir = path.startsWith("/drive/master/documents/") ? "/drive/master/documents/" : "/upload_vchrdoc/";
            if (path.startsWith(dir)) {
                byte[] data;
                synchronized (this) {
                    data = db.files.get(path.substring(dir.length()));
                }
                String type = data == null ? "text/plain" : URLConnection.guessContentTypeFromName(path);
                send(ex, data == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                        data == null ? "Not found".getBytes(StandardCharsets.UTF_8) : data);
                return;
            }
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Matcher m = PHP.matcher(path), api = API.matcher(path);
            String name = api.matches() ? (api.group(1) == null ? "" : api.group(1) + "/") + query.get("s") : m.matches() ? m.group(1) + ".php" : path;
            Req r = new Req(name);
            r.fields.putAll(query);
            r.fields.remove("s");
            readBody(ex, r);
            JSONObject out;
            Handler h = handlers.get(name);
            synchronized (this) {
                if (h == null) {
                    out = reply("0", "Unknown endpoint: " + name);
                } else {
                    try {
                        out = h.handle(r);
                    } catch (Expired e) {
                        out = reply("3", e.getMessage());
                    } catch (Fail e) {
                        out = reply("0", e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        out = reply("0", "Server error in " + name + ": " + e);
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        }
        byte[] body = bos.toByteArray();
        r.body = body;
        r.headers = ex.getRequestHeaders();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
            parseMultipart(body, b.group(1), r);
        } else if (type == null || !type.startsWith("b2/")) {
            r.fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
    }

    static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> out = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return out;
    }

    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int end = indexOf(body, next, start), headEnd = indexOf(body, blank, start);
            if (end < 0 || headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), t = PART_TYPE.matcher(head);
            if (n.find()) {
                if (f.find()) {
                    List<Upload> l = r.files.get(n.group(1));
                    if (l == null) r.files.put(n.group(1), l = new ArrayList<>());
                    l.add(new Upload(f.group(1), t.find() ? t.group(1) : "application/octet-stream", content));
                } else {
                    r.fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
