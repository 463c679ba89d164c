// Stand-in for the vendor's server, which can't be had: one small HTTPS server that does the real work
// in memory (accounts, tokens, rides, uploaded pictures, challenges). The app names several hosts for it;
// stubs/hosts points them at this machine, and the server answers by script name (user.php, smtp.php, ...)
// and the "method" form field, with JSON objects whose "status" is "0" on success. Its certificate, made
// with keytool for the names in the hosts file, is the one this JVM (the app's, under Robolectric) trusts.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("app.example"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        http = https;
        http.createContext("/", this::serve);
        reset();
        http.start();
    }

    /** The one server, on port 443 (or the system property vendor.port) of the address the hosts file gives the app's names. */
    public static synchronized VendorServer shared() throws IOException {
        if (shared == null) {
            shared = new VendorServer(Integer.getInteger("vendor.port", 443));
        }
        return shared;
    }

    /**
     * The server's TLS: keytool makes a key and a self-signed certificate for every name in the hosts file,
     * and this JVM's default TLS context, which the app's connections use, trusts that certificate.
     */
    private static SSLContext tls() throws IOException {
        char[] pass = "stand-in".toCharArray();
        StringBuilder names = new StringBuilder("dns:localhost");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file")))) {
            String[] fields = line.trim().split("\\s+");
            if (!line.startsWith("#") && fields.length > 1 && !fields[1].equals("localhost")) {
                names.append(",dns:").append(fields[1]);
            }
        }
        File store = new File(System.getProperty("java.io.tmpdir"), "vendor-stand-in-" + System.nanoTime() + ".p12");
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=vendor stand-in",
                    "-ext", "SAN=" + names, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(pass), "-keypass", new String(pass)).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, pass);
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("vendor", keys.getCertificate("vendor"));
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, trustManagers.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(keyManagers.getKeyManagers(), null, null);
            return server;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
        }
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
