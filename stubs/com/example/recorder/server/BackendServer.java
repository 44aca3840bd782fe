/*
 * Stand-in for the app's backend (the API host behind GlobalDataRepository.serviceAddress and the
 * media host behind UrlUtils/MediaUrlUtils), which cannot be had. It serves the API the app's
 * ApiService calls, the media files its answers point at and the media host's web pages, from its
 * data file backend.json, and keeps what clients post (users, orders, feedback, ad reports) as JSON
 * files in its directory. Audio is made with ffmpeg on first request.
 *
 * Under Robolectric (tests, the launcher) BackendServer.shared() starts it in-process; the pom gives
 * surefire the port and points recorder.api / recorder.media at it. Alone:
 * java -cp target/classes:<fastjson jar> com.example.recorder.server.BackendServer [port]
 * then start the app with -Drecorder.api=URL -Drecorder.media=URL (the URL it prints).
 */
package com.example.recorder.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Requests run on pool threads, so several handlers can run at once; the methods that touch
 * records are synchronized on the instance, and the handlers only read data.
 */
public class BackendServer {
    /**
     * Values of the code field in each JSON reply: API paths that are known answer HTTP 200 even
     * when the code is BAD_PARAM, and only an unknown API path gets NOT_FOUND together with HTTP
     * 404.
     */
    public static final String SUCCESS = "0000";
    public static final String BAD_PARAM = "1001";
    public static final String NOT_FOUND = "1004";

    /**
     * Guarded by the class lock that shared() holds; it is replaced by a new instance when it has
     * been stopped.
     */
    private static BackendServer shared;

    private final HttpServer http;
    private final File dir;
    /**
     * Parsed once from backend.json; the handlers read its categories, config, order, images and
     * pages sections.
     */
    private final JSONObject data;
    /**
     * Per-kind cache of posted records, filled lazily by records() from dir/KIND.json; the cached
     * lists are changed in place and written back whole by save().
     */
    private final Map<String, JSONArray> records = new HashMap<>();

    private BackendServer(int port, File dir) throws IOException {
        this.dir = dir;
        // The name is resolved against this class's package on the classpath.
        try (InputStream in = BackendServer.class.getResourceAsStream("backend.json")) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Binds to the loopback interface only; a backlog of 0 leaves the queue length to the
        // system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Daemon threads, so an unstopped server's request threads do not keep the JVM alive on
        // their own; the cached pool gives each concurrent request its own thread.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // One context for every path; handle() dispatches by path prefix.
        http.createContext("/", this::handle);
        // Started here, so start() and shared() always return a server that is already listening.
        http.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port), keeping its records in dir. */
    public static BackendServer start(int port, File dir) throws IOException {
        // The directory must exist before save() writes KIND.json files into it; mkdirs does
        // nothing if it already exists.
        dir.mkdirs();
        return new BackendServer(port, dir);
    }

    /**
     * The server of this process, started on first use. Port and directory come from the settings
     * recorder.backend.port / recorder.backend.dir (a free port and a temp dir if unset); a server
     * stopped with stop() is started again on the same port. The app's hosts (recorder.api,
     * recorder.media) are pointed at it.
     */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null || shared.stopped) {
            // A restart reuses the old port, so URLs already handed to the app stay valid: a first
            // start on port 0 that got 41234 comes back on 41234.
            int port = shared != null ? shared.port() : Integer.getInteger("recorder.backend.port", 0);
            String dir = System.getProperty("recorder.backend.dir");
            // Without recorder.backend.dir each start makes a new temp directory, so records
            // posted before a stop() are not seen after the restart.
            shared = start(port, dir != null ? new File(dir)
                    : Files.createTempDirectory("recorder-backend").toFile());
            // Set again after every (re)start so the app's hosts follow the current server.
            System.setProperty("recorder.api", shared.url());
            System.setProperty("recorder.media", shared.url());
        }
        return shared;
    }

    /**
     * Volatile because stop() writes it without a lock while shared() reads it under the class
     * lock.
     */
    private volatile boolean stopped;

    public void stop() {
        stopped = true;
        // A delay of 0 closes at once, without waiting for exchanges still in progress.
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base address of the server, ending with "/". */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public File dir() {
        return dir;
    }

    /** What clients posted of one kind: users, orders, feedback, adreport. */
    public synchronized JSONArray records(String kind) {
        // The live cached list is returned, not a copy; a missing file gives an empty list, and a
        // read failure is rethrown unchecked.
        JSONArray list = records.get(kind);
        if (list == null) {
            File file = new File(dir, kind + ".json");
            try {
                list = file.exists() ? JSON.parseArray(new String(Files.readAllBytes(file.toPath()),
                        StandardCharsets.UTF_8)) : new JSONArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            records.put(kind, list);
        }
        return list;
    }

    /**
     * Synchronized so the append and the file write happen together with respect to other adds;
     * the record is returned as given so it can be the reply's data.
     */
    private synchronized JSONObject add(String kind, JSONObject record) throws IOException {
        JSONArray list = records(kind);
        list.add(record);
        save(kind);
        return record;
    }

    /**
     * Called only from add() and user(), both synchronized, so it always runs under the instance
     * lock; it overwrites the file with the whole list, pretty-printed.
     */
    private void save(String kind) throws IOException {
        Files.write(new File(dir, kind + ".json").toPath(),
                JSON.toJSONString(records(kind), true).getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/")) {
                // API calls must be POST; any other method gets 405 with no body.
                if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", new byte[0]);
                    return;
                }
                // A null answer means the path matched no API case.
                JSONObject answer = api(path, form(ex));
                // WriteMapNullValue keeps "data": null in the reply instead of dropping the key.
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        JSON.toJSONString(answer == null ? reply(NOT_FOUND, "no such api", null) : answer,
                                SerializerFeature.WriteMapNullValue)
                                .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                // For example, /files/audio/t1.mp3 becomes audio/t1.mp3.
                File file = media(path.substring("/files/".length()));
                if (file == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    // The type follows the request path: .mp3 is labelled audio/mpeg, anything
                    // else image/png.
                    send(ex, 200, path.endsWith(".mp3") ? "audio/mpeg" : "image/png",
                            Files.readAllBytes(file.toPath()));
                }
            } else {
                // Pages are looked up by path alone, so /luyin/ring?id=7 and /luyin/ring?id=8 get
                // the same page.
                String html = page(path);
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<h1>404</h1>" : html).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure, including an ffmpeg error while making media, becomes a 500 whose body
            // is the exception's toString.
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Paths must match exactly; f holds the form fields with blank ones already dropped.
     */
    private JSONObject api(String path, Map<String, String> f) throws IOException {
        switch (path) {
            case "/api/v1/luyin/checkUser":
                // Creates the user on first sight of the device, the same as config does.
                return f.get("device") == null ? missing("device") : reply(SUCCESS, "ok", user(f));
            case "/api/v1/luyin/config":
                return f.get("device") == null ? missing("device") : reply(SUCCESS, "ok", config(f));
            // Lists each category's id and title only, without its tracks or cover.
            case "/api/v1/x/index":
                JSONArray index = new JSONArray();
                for (Object o : data.getJSONArray("categories")) {
                    JSONObject c = (JSONObject) o;
                    // The true argument makes an ordered object, so keys are serialized in the
                    // order they are put.
                    JSONObject item = new JSONObject(true);
                    item.put("id", c.getString("id"));
                    item.put("title", c.getString("title"));
                    index.add(item);
                }
                return reply(SUCCESS, "ok", index);
            case "/api/v1/x/ringlist":
                return ringList(f);
            case "/api/v1/luyin/order":
                return order(f);
            case "/api/v1/luyin/feedback":
                if (f.get("content") == null) return missing("content");
                if (f.get("mobile") == null) return missing("mobile");
                JSONObject fb = record(f, "content", "mobile");
                // Ids start at 1 and follow the number of stored feedback records.
                fb.put("id", records("feedback").size() + 1);
                return reply(SUCCESS, "提交成功", add("feedback", fb));
            case "/api/v1/adreport":
                if (f.get("report_sign") == null) return missing("report_sign");
                return reply(SUCCESS, "ok", add("adreport", record(f, "report_sign")));
            default:
                return null;
        }
    }

    /** The user of the posted device, created (not VIP) on first sight. */
    private synchronized JSONObject user(Map<String, String> f) throws IOException {
        // Taken once so that a new user's create_time and update_time are equal.
        String now = now("yyyy-MM-dd HH:mm:ss");
        for (Object o : records("users")) {
            JSONObject u = (JSONObject) o;
            if (f.get("device").equals(u.getString("device"))) {
                // A field that was not posted is stored as null, which the pretty-printed file
                // omits.
                u.put("union", f.get("union"));
                u.put("platform", f.get("platform"));
                u.put("update_time", now);
                save("users");
                return u;
            }
        }
        JSONObject u = new JSONObject(true);
        u.put("id", records("users").size() + 1);
        u.put("device", f.get("device"));
        u.put("mobile", "");
        u.put("account", "");
        u.put("union", f.get("union"));
        u.put("platform", f.get("platform"));
        u.put("create_time", now);
        u.put("update_time", now);
        u.put("vip", "0");
        return add("users", u);
    }

    private JSONObject config(Map<String, String> f) throws IOException {
        // Works on a clone so the per-request banner, server_time and user never end up in data;
        // the clone is shallow, but the nested banner is replaced here, not changed.
        JSONObject config = (JSONObject) data.getJSONObject("config").clone();
        JSONObject banner = new JSONObject(true);
        banner.put("image", url() + config.getJSONObject("banner").getString("image"));
        banner.put("h5", url() + config.getJSONObject("banner").getString("h5"));
        config.put("banner", banner);
        config.put("server_time", now("yyyy-MM-dd"));
        config.put("user", user(f));
        return config;
    }

    private JSONObject ringList(Map<String, String> f) {
        int page;
        int size;
        try {
            // page defaults to 1 and pageSize to 20; a value that is not an integer gives
            // BAD_PARAM.
            page = Integer.parseInt(f.getOrDefault("page", "1"));
            size = Integer.parseInt(f.getOrDefault("pageSize", "20"));
        } catch (NumberFormatException e) {
            return reply(BAD_PARAM, "page/pageSize must be numbers", null);
        }
        // "-1" or no classId: the tracks of all categories.
        String classId = f.getOrDefault("classId", "-1");
        JSONArray all = new JSONArray();
        for (Object o : data.getJSONArray("categories")) {
            JSONObject c = (JSONObject) o;
            // Each track takes its category's cover as its image.
            if (classId.equals("-1") || classId.equals(c.getString("id"))) {
                for (Object t : c.getJSONArray("tracks")) {
                    all.add(track((JSONObject) t, c.getString("cover")));
                }
            }
        }
        // Pages count from 1.
        int from = Math.max(0, (page - 1) * size);
        JSONArray items = new JSONArray();
        // With 45 tracks, page 3 and pageSize 20 give from 40 and end min(45, 60) = 45, so 5
        // items; page 4 starts at 60 and is empty, and a size of 0 or below always yields none.
        for (int i = from; i < Math.min(all.size(), from + Math.max(0, size)); i++) {
            items.add(all.get(i));
        }
        return reply(SUCCESS, "ok", items);
    }

    private JSONObject track(JSONObject t, String cover) {
        JSONObject item = new JSONObject(true);
        item.put("id", t.getString("id"));
        item.put("title", t.getString("title"));
        item.put("singer", t.getString("singer"));
        // A missing seconds value reads as 0 and shows as 00:00; 125 shows as 02:05.
        int seconds = t.getIntValue("seconds");
        item.put("duration", String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        // The audio and image URLs point at /files/, which media() creates on the first request.
        item.put("audiourl", url() + "files/audio/" + t.getString("id") + ".mp3");
        item.put("imgurl", url() + "files/img/" + cover + ".png");
        item.put("aword", t.getString("aword"));
        // Relative; page() matches it only by its path, without the query.
        item.put("set_h5", "luyin/ring?id=" + t.getString("id"));
        return item;
    }

    private JSONObject order(Map<String, String> f) throws IOException {
        JSONObject o = data.getJSONObject("order");
        String payType = f.get("pay_type");
        // The pay_type must be present and listed in backend.json's order.pay_types.
        if (payType == null) return missing("pay_type");
        if (!o.getJSONArray("pay_types").contains(payType)) {
            return reply(BAD_PARAM, "unsupported pay_type " + payType, null);
        }
        JSONObject order = record(f, "pay_type");
        // The order number is the time to the second followed by the stored order count plus one,
        // padded to four digits, so the seventh order ends in 0007.
        String no = now("yyyyMMddHHmmss") + String.format(Locale.US, "%04d", records("orders").size() + 1);
        order.put("order_no", no);
        order.put("subject", o.getString("subject"));
        order.put("total_amount", o.getString("amount"));
        // Stored as unpaid; nothing in this server marks an order paid.
        order.put("status", "unpaid");
        add("orders", order);
        JSONObject answer = new JSONObject(true);
        answer.put("order_no", no);
        // Only the subject is URL-encoded; amount and pay_type go in as they are.
        answer.put("orderInfo", "out_trade_no=" + no
                + "&subject=" + URLEncoder.encode(o.getString("subject"), StandardCharsets.UTF_8)
                + "&total_amount=" + o.getString("amount") + "&pay_type=" + payType);
        return reply(SUCCESS, "ok", answer);
    }

    /** A record of the posting device, the given fields and the time. */
    private JSONObject record(Map<String, String> f, String... keys) {
        // device and any requested key that was not posted are stored as null; keys keep the order
        // device, the given fields, create_time.
        JSONObject r = new JSONObject(true);
        r.put("device", f.get("device"));
        for (String key : keys) {
            r.put(key, f.get(key));
        }
        r.put("create_time", now("yyyy-MM-dd HH:mm:ss"));
        return r;
    }

    /** A generated media file: audio/ID.mp3 (the track's tone) or img/NAME.png (the image's colour). */
    private synchronized File media(String name) throws IOException, InterruptedException {
        File file = new File(dir, "files/" + name);
        if (file.exists()) return file;
        String[] parts = name.split("/");
        if (parts.length != 2) return null;
        // t1.mp3 becomes t1; the pattern only strips a final .mp3 or .png.
        String id = parts[1].replaceFirst("\\.(mp3|png)$", "");
        if (parts[0].equals("audio") && parts[1].endsWith(".mp3")) {
            for (Object c : data.getJSONArray("categories")) {
                for (Object o : ((JSONObject) c).getJSONArray("tracks")) {
                    JSONObject t = (JSONObject) o;
                    if (t.getString("id").equals(id)) {
                        // A sine wave at the track's tone frequency, lasting the track's seconds,
                        // encoded as a 64 kbps MP3.
                        return ffmpeg(file, "-f", "lavfi", "-i", "sine=frequency=" + t.getIntValue("tone")
                                + ":duration=" + t.getIntValue("seconds"), "-c:a", "libmp3lame", "-b:a", "64k");
                    }
                }
            }
        } else if (parts[0].equals("img") && parts[1].endsWith(".png")) {
            // The colour is hex digits from backend.json's images section; the result is one 96x96
            // frame of it.
            String color = data.getJSONObject("images").getString(id);
            if (color != null) {
                return ffmpeg(file, "-f", "lavfi", "-i", "color=c=0x" + color + ":s=96x96", "-frames:v", "1");
            }
        }
        return null;
    }

    private static File ffmpeg(File out, String... args) throws IOException, InterruptedException {
        out.getParentFile().mkdirs();
        // ffmpeg writes to a tmp_ file that is then moved into place, so media() never finds a
        // half-written file under the final name.
        File tmp = new File(out.getParentFile(), "tmp_" + out.getName());
        List<String> cmd = new ArrayList<>(Arrays.asList(
                "ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(tmp.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read to the end before waitFor, so ffmpeg can't block on a full
        // pipe.
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit gives an IOException holding ffmpeg's log, which handle() turns into a
        // 500.
        if (p.waitFor() != 0) throw new IOException("ffmpeg failed: " + log);
        Files.move(tmp.toPath(), out.toPath());
        return out;
    }

    private String page(String path) {
        JSONObject p = data.getJSONObject("pages").getJSONObject(path);
        if (p == null) return null;
        String title = escape(p.getString("title"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>");
        for (Object line : p.getJSONArray("body")) {
            html.append("<p>").append(escape(String.valueOf(line))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        // The ampersand goes first so the ampersands added for < and > are not escaped again:
        // a<b&c becomes a&lt;b&amp;c.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The posted form fields (and query fields); blank values count as absent. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        // Query and body are joined with the query first, so a body field replaces a query field
        // of the same name: query page=2 with body page=3&classId= gives page 3 and no classId.
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            // Skips pieces with no '=' or with an empty name.
            if (eq <= 0) continue;
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            // A whitespace-only value counts as absent, so device=%20 still gets missing device.
            if (!value.trim().isEmpty()) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), value);
            }
        }
        return f;
    }

    private static JSONObject missing(String field) {
        return reply(BAD_PARAM, "missing " + field, null);
    }

    private static JSONObject reply(String code, String msg, Object data) {
        // The reply envelope, keeping the order code, msg, data; data may be null.
        JSONObject r = new JSONObject(true);
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static String now(String format) {
        // A new formatter on each call, since SimpleDateFormat must not be shared across the
        // concurrent handler threads; it uses the JVM's default time zone.
        return new SimpleDateFormat(format, Locale.US).format(new Date());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange there is no body; closing the stream then ends the
        // exchange.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        // The default directory is relative to the working directory; unlike shared(), this does
        // not set recorder.api or recorder.media, so the app must be given the printed URL.
        String dir = System.getProperty("recorder.backend.dir", "target/backend");
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(dir));
        System.out.println("Backend stand-in on " + server.url() + " (records in " + server.dir() + ")");
    }
}
