// Stand-in for the vendor's server, which can't be had: one small HTTP server that does the real work
// in memory (accounts, tokens, rides, uploaded pictures, challenges). The app names several hosts for it;
// stubs/hosts points them at this machine, and the server answers by script name (user.php, smtp.php, ...)
// and the "method" form field, with JSON objects whose "status" is "0" on success.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {
    /** A request: the form fields it posted, and its raw body and content type. */
    public static class Call {
        public final Map<String, String> form;
        public final byte[] body;
        public final String contentType;

        Call(Map<String, String> form, byte[] body, String contentType) {
            this.form = form;
            this.body = body;
            this.contentType = contentType;
        }

        public String get(String field) {
            return form.get(field);
        }
    }

    public interface Handler {
        JSONObject handle(Call call) throws JSONException;
    }

    private static VendorServer shared;

    private final HttpServer http;
    private final Map<String, Handler> handlers = new java.util.concurrent.ConcurrentHashMap<>();
    public final Store store = new Store();
    /** Reset mails the server would have sent: "to: ... link: ...". */
    public final List<String> mails = new ArrayList<>();

    private VendorServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), port), 0);
        http.createContext("/", this::serve);
        reset();
        http.start();
    }

    /** The one server, on port 80 (or the system property vendor.port) of the address the hosts file gives the app's names. */
    public static synchronized VendorServer shared() throws IOException {
        if (shared == null) {
            shared = new VendorServer(Integer.getInteger("vendor.port", 80));
        }
        return shared;
    }

    /** Forgets every account, ride, picture, challenge and mail, and answers each request as at first. */
    public synchronized void reset() {
        store.clear();
        mails.clear();
        handlers.clear();
        Accounts.install(this);
        Challenges.install(this);
        ActivityInfo.install(this);
        More.install(this);
    }

    /** Answers script (e.g. "user.php") with the given method field (null: any request to it). */
    public void on(String script, String method, Handler handler) {
        handlers.put(script + "#" + method, handler);
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "0");
    }

    public static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("status", "1").put("error", message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file = store.files.get(path.substring(1));
                send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
            String script = path.substring(path.lastIndexOf('/') + 1);
            Handler handler = handlers.get(script + "#" + form.get("method"));
            if (handler == null) {
                handler = handlers.get(script + "#null");
            }
            JSONObject reply;
            synchronized (this) {
                reply = handler == null ? error("unknown request " + script + " " + form.get("method"))
                        : handler.handle(new Call(form, body, contentType));
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
