// Stand-in for the app's back-end server: its data in memory, seeded from seed.json, and small helpers.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
    final JSONObject state;
    /** bytes served by path: seed files and uploads ("media/file/<id>") */
    final Map<String, byte[]> files = new HashMap<>();
    private final BackendServer server;

    Store(BackendServer server) {
        this.server = server;
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("/server/seed.json not on the classpath");
            }
            state = (JSONObject) expand(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
            JSONObject seedFiles = state.optJSONObject("files");
            if (seedFiles != null) {
                for (Iterator<String> it = seedFiles.keys(); it.hasNext(); ) {
                    String path = it.next();
                    files.put(path, Base64.getDecoder().decode(seedFiles.getString(path)));
                }
                state.remove("files");
            }
            for (String name : new String[]{"feedback", "gps", "media", "verified", "invoices"}) {
                if (!state.has(name)) state.put(name, new JSONArray());
            }
            for (String name : new String[]{"tokens", "sms"}) {
                if (!state.has(name)) state.put(name, new JSONObject());
            }
            if (!state.has("seq")) state.put("seq", 9000);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read the seed", e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static final Pattern REL_DATE = Pattern.compile("@([+-]?\\d+)(.*)");

    /** seed strings "@-3 10:00:00" mean "three days ago at 10:00:00", "@0" today's date */
    private static Object expand(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                o.put(k, expand(o.get(k)));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, expand(a.get(i)));
        } else if (v instanceof String) {
            Matcher m = REL_DATE.matcher((String) v);
            if (m.matches()) return day(Integer.parseInt(m.group(1))) + m.group(2);
        }
        return v;
    }

    // ---- collections

    JSONArray arr(String name) {
        return state.optJSONArray(name);
    }

    JSONObject obj(String name) {
        return state.optJSONObject(name);
    }

    List<JSONObject> rows(String name) {
        return rows(arr(name));
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) list.add(a.optJSONObject(i));
        return list;
    }

    List<JSONObject> where(String name, Predicate<JSONObject> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : rows(name)) if (p.test(o)) list.add(o);
        return list;
    }

    JSONObject find(String name, String key, String value) {
        for (JSONObject o : rows(name)) if (value != null && value.equals(o.optString(key, null))) return o;
        return null;
    }

    void remove(String name, JSONObject row) {
        JSONArray a = arr(name);
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == row) {
                a.remove(i);
                return;
            }
        }
    }

    String nextId() {
        int n = state.optInt("seq") + 1;
        put(state, "seq", n);
        return String.valueOf(n);
    }

    JSONObject workerOf(String id) {
        return find("workers", "id", id);
    }

    /** {id, name, mobile} of a worker, or null */
    JSONObject person(String id) {
        JSONObject w = workerOf(id);
        if (w == null) return null;
        return json("id", id, "name", w.optString("name"), "mobile", w.optString("mobile"));
    }

    /** a server-relative path as a full URL of this server */
    String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http") || path.contains("://")) return path == null ? "" : path;
        return server.url() + path;
    }

    // ---- paging: pageIndex is 0-based, pageSize defaults to 10

    static JSONArray page(List<JSONObject> list, int index, int size) {
        JSONArray a = new JSONArray();
        if (size <= 0) size = 10;
        for (int i = Math.max(index, 0) * size; i < list.size() && a.length() < size; i++) a.put(list.get(i));
        return a;
    }

    static JSONArray page(List<JSONObject> list, Req r) {
        return page(list, r.integer("pageIndex", 0), r.integer("pageSize", 10));
    }

    // ---- values

    static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(k, e);
        }
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray parseArray(String text) throws BackendServer.Fail {
        try {
            return new JSONArray(text == null || text.isEmpty() ? "[]" : text);
        } catch (JSONException e) {
            throw new BackendServer.Fail("数据格式错误");
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- time

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** the date (yyyy-MM-dd) offset days from today */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static String addYears(String date, int years) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date.substring(0, 10)));
            c.add(Calendar.YEAR, years);
            return f.format(c.getTime());
        } catch (Exception e) {
            return "";
        }
    }

    /** milliseconds since a "yyyy-MM-dd HH:mm:ss" time, or -1 when it is empty or unreadable */
    static long since(String time) {
        try {
            return System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
