// Stand-in for the app's back-end server: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver,
// reached through Front) answering every path the app sends with the {code, text, data} envelope,
// computed from data in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackendServer {
    /** one API path: returns the answer's data (JSONObject, JSONArray, Answer, Page or null) */
    interface Handler {
        Object handle(Req r) throws Fail;
    }

    /** a refused request; code 1 and 2 make the app log out, so business errors use ERR */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String text) {
            super(text);
            this.code = code;
        }

        Fail(String text) {
            this(ERR, text);
        }
    }

    /** an answer with its own code and text */
    static final class Answer {
        final int code;
        final String text;
        final Object data;

        Answer(int code, String text, Object data) {
            this.code = code;
            this.text = text;
            this.data = data;
        }
    }

    /** raw bytes instead of the envelope (web pages, downloads) */
    static final class Page {
        final String type;
        final byte[] body;

        Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    static final int ERR = 3;
    static final int NOT_LOGIN = 1;
    static final int TOKEN_EXPIRED = 2;

    final Store store;
    private final HttpServer http;
    private Front front;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    private BackendServer(HttpServer http) {
        this.http = http;
        store = new Store(this);
        UserApi.install(this);
        CommonApi.install(this);
        IxiApi.install(this);
        RepairApi.install(this);
        WarrantyApi.install(this);
    }

    /** port 0 picks a free port */
    public static BackendServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            BackendServer server = new BackendServer(http);
            http.createContext("/", server::serve);
            http.start();
            server.front = new Front(port, http.getAddress().getPort());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + front.port() + "/";
    }

    public void stop() {
        try {
            front.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            http.stop(0);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
    }

    // ---- read access and the test's own calls

    /** the whole state (live object); synchronize on it while reading from another thread */
    public JSONObject state() {
        return store.state;
    }

    public JSONObject worker(String id) {
        synchronized (store) {
            return store.workerOf(id);
        }
    }

    /** an IXI order by id, a repair order by order_detail_id, or a warranty order by order_id or id */
    public JSONObject order(String id) {
        synchronized (store) {
            JSONObject o = store.find("ixi_orders", "id", id);
            if (o == null) o = store.find("repair_orders", "order_detail_id", id);
            if (o == null) o = WarrantyApi.byId(store, id);
            return o;
        }
    }

    /** the last SMS code sent to a mobile, or null */
    public String lastCode(String mobile) {
        synchronized (store) {
            JSONObject sms = store.obj("sms").optJSONObject(mobile);
            return sms == null ? null : sms.optString("code", null);
        }
    }

    /** bytes of an uploaded file by its media id, or null */
    public byte[] upload(String mediaId) {
        synchronized (store) {
            return store.files.get("media/file/" + mediaId);
        }
    }

    /** billing: the payment of an order arrived (the app itself can never cause this) */
    public void markPaid(String orderId) {
        synchronized (store) {
            JSONObject o = store.find("ixi_orders", "id", orderId);
            if (o != null) {
                IxiApi.paid(store, o);
                return;
            }
            o = store.find("repair_orders", "order_detail_id", orderId);
            if (o != null) {
                RepairApi.paid(store, o);
                return;
            }
            o = WarrantyApi.byId(store, orderId);
            if (o == null) throw new IllegalArgumentException("no order " + orderId);
            WarrantyApi.paid(store, o);
        }
    }

    // ---- routing

    /** a path that needs a logged-in worker */
    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** a path that needs no token */
    void open(String path, Handler h) {
        routes.put(path, h);
        open.add(path);
    }

    static String normalise(String path) {
        path = path.replaceAll("/+", "/");
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().toString();
            int q = raw.indexOf('?');
            String path = normalise(q < 0 ? raw : raw.substring(0, q));
            Handler h = routes.get(path);
            Req r = h == null ? null : new Req(path, q < 0 ? "" : raw.substring(q + 1), ex);
            Object out;
            synchronized (store) {
                if (h == null) {
                    byte[] file = store.files.get(path);
                    if (file == null) {
                        send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    out = new Page(path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
                } else {
                    r.worker = store.workerOf(store.obj("tokens").optString(r.str("access_token"), null));
                    if (r.worker == null && !open.contains(path)) {
                        out = !r.has("access_token") ? new Answer(NOT_LOGIN, "请先登录", null)
                                : new Answer(TOKEN_EXPIRED, "登录已过期，请重新登录", null);
                    } else {
                        try {
                            out = h.handle(r);
                        } catch (Fail f) {
                            out = new Answer(f.code, f.getMessage(), null);
                        }
                    }
                }
            }
            if (out instanceof Page) {
                send(ex, 200, ((Page) out).type, ((Page) out).body);
                return;
            }
            Answer a = out instanceof Answer ? (Answer) out : new Answer(0, "", out);
            JSONObject env = Store.json("code", a.code, "text", a.text == null ? "" : a.text);
            if (a.data != null) Store.put(env, "data", a.data);
            send(ex, 200, "application/json;charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
