// A local stand-in for the app's own backend server (no real backend can be reached here),
// for runs and tests. It serves the app's JSON API, small download files and help pages on
// 127.0.0.1, reading its data from a folder of small JSON files and keeping its state in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MultipartReader;
import okio.Okio;

public final class LocalBackend {

    /** Games per page of game.json. */
    public static final int GAME_PAGE_SIZE = 4;

    private static final Pattern NODE_PATH = Pattern.compile("node/(\\d+)\\.json");
    private static final Pattern DOWNLOAD_PATH = Pattern.compile("game/download/(\\d+)\\.json");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private final File filesDir;
    private final File pagesDir;
    private final File uploadDir;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // Data read from the data folder.
    private final JsonObject config;
    private final JsonObject channel;
    private final JsonObject privacy;
    private final JsonArray tabs;
    private final JsonArray games;
    private final JsonArray nodes;
    private final JsonArray notices;
    private final JsonArray feedbackTypes;
    private final Map<String, String> oneTap = new HashMap<String, String>();

    // State.
    private final Map<String, JsonObject> usersByPhone = new LinkedHashMap<String, JsonObject>();
    private final Map<String, String> pendingCodes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>(); // token -> phone
    private final Map<String, String> pushBindings = new HashMap<String, String>(); // cid -> phone
    private final Map<Integer, int[]> nodeLogs = new HashMap<Integer, int[]>(); // log_id -> {game, area}
    private final Map<String, Set<Integer>> readSets = new HashMap<String, Set<Integer>>();
    private final Set<String> issuedUploads = new HashSet<String>();
    private final List<JsonObject> feedback = new ArrayList<JsonObject>();
    private final List<JsonObject> nodeUses = new ArrayList<JsonObject>();
    private final List<JsonObject> networkLogs = new ArrayList<JsonObject>();
    private final List<String> agreedKeys = new ArrayList<String>();
    private int nextUserId = 2001;
    private int nextLogId = 1;
    private int nextUpload = 1;
    private int nextFeedback = 1;

    private LocalBackend(int port, File dataDir) throws IOException {
        config = readJson(new File(dataDir, "config.json")).getAsJsonObject();
        channel = readJson(new File(dataDir, "channel.json")).getAsJsonObject();
        privacy = readJson(new File(dataDir, "privacy.json")).getAsJsonObject();
        tabs = readJson(new File(dataDir, "tabs.json")).getAsJsonArray();
        games = readJson(new File(dataDir, "games.json")).getAsJsonArray();
        nodes = readJson(new File(dataDir, "nodes.json")).getAsJsonArray();
        notices = readJson(new File(dataDir, "notices.json")).getAsJsonArray();
        feedbackTypes = readJson(new File(dataDir, "feedback_types.json")).getAsJsonArray();
        JsonObject users = readJson(new File(dataDir, "users.json")).getAsJsonObject();
        for (JsonElement u : users.getAsJsonArray("users")) {
            usersByPhone.put(str(u.getAsJsonObject(), "phone"), u.getAsJsonObject());
        }
        for (JsonElement t : users.getAsJsonArray("one_tap")) {
            oneTap.put(str(t.getAsJsonObject(), "access_token"), str(t.getAsJsonObject(), "phone"));
        }
        filesDir = new File(dataDir, "files").getCanonicalFile();
        pagesDir = new File(dataDir, "pages").getCanonicalFile();
        uploadDir = Files.createTempDirectory("local-backend-uploads").toFile().getCanonicalFile();

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        this.port = server.getAddress().getPort();
        executor = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "local-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ------------------------------------------------------------------------------------------
    // Public API

    /** Starts a server on 127.0.0.1 (port 0 picks a free port) serving the data in dataDir. */
    public static LocalBackend start(int port, File dataDir) {
        try {
            return new LocalBackend(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:<port>/", with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return host() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        File[] uploads = uploadDir.listFiles();
        if (uploads != null) {
            for (File f : uploads) {
                f.delete();
            }
        }
        uploadDir.delete();
    }

    /** The last SMS code issued to this phone by send_code.json, or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** The phone of the user logged in with this token, or null. */
    public synchronized String phoneOfToken(String token) {
        return sessions.get(token);
    }

    /** Feedback accepted by feedback/submit.json: {id, type, content, contact, pics[], phone}. */
    public synchronized List<JsonObject> feedback() {
        return copy(feedback);
    }

    /** Rows accepted by node/use.json: {log_id, node_id, game_id, t, phone}. */
    public synchronized List<JsonObject> nodeUses() {
        return copy(nodeUses);
    }

    /** Rows accepted by log/network.json, with the fields as sent (ints as numbers). */
    public synchronized List<JsonObject> networkLogs() {
        return copy(networkLogs);
    }

    /** Privacy keys accepted by protocol/agree.json, in order. */
    public synchronized List<String> agreedKeys() {
        return new ArrayList<String>(agreedKeys);
    }

    /** Runs the server: args [port] [dataDir], defaults 8090 and stubs/backend/data. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        LocalBackend backend = start(port, dataDir);
        System.out.println(backend.baseUrl());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    private static final class Req {
        String path;
        String auth;
        Headers headers;
        byte[] body;
        final Map<String, String> params = new HashMap<String, String>();

        String p(String name) {
            return params.get(name);
        }
    }

    /** A non-200 reply, thrown from the endpoint code. */
    private static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/pages/")) {
                servePage(ex, path.substring("/pages/".length()));
            } else {
                Req r = new Req();
                r.path = path.startsWith("/") ? path.substring(1) : path;
                r.headers = ex.getRequestHeaders();
                String auth = r.headers.getFirst("Authorization");
                r.auth = auth == null ? null : auth.trim();
                r.body = readAll(ex.getRequestBody());
                parseForm(ex.getRequestURI().getRawQuery(), r.params);
                String ct = r.headers.getFirst("Content-Type");
                if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
                }
                JsonObject envelope = new JsonObject();
                try {
                    JsonElement result = api(r);
                    envelope.addProperty("code", 200);
                    envelope.addProperty("message", "");
                    envelope.add("result", substitute(result));
                } catch (ApiException e) {
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("message", e.getMessage());
                    envelope.add("result", JsonNull.INSTANCE);
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Serves data/files/<rel> or an uploaded image (uploads/<name>), with single-range support. */
    private void serveFile(HttpExchange ex, String rel) throws IOException {
        File base = filesDir;
        if (rel.startsWith("uploads/")) {
            base = uploadDir;
            rel = rel.substring("uploads/".length());
        }
        File f = new File(base, rel).getCanonicalFile();
        if (!f.getPath().startsWith(base.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long length = f.length();
        String md5 = md5Hex(f);
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", contentType(f.getName()));
        h.set("Accept-Ranges", "bytes");
        h.set("ETag", "\"" + md5 + "\"");
        // The download engine compares this header with the md5 from game/download, as the same
        // lower-case hex string (app.download2.HeadResponse), so it carries the whole file's md5.
        h.set("Content-MD5", md5);
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, length - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Long.parseLong(m.group(2)));
                }
            }
            if (start >= length || start > end) {
                h.set("Content-Range", "bytes */" + length);
                send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            status = 206;
            h.set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            h.set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        if (count == 0) {
            return;
        }
        RandomAccessFile in = new RandomAccessFile(f, "r");
        OutputStream out = ex.getResponseBody();
        try {
            in.seek(start);
            byte[] buf = new byte[8192];
            long left = count;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                left -= n;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void servePage(HttpExchange ex, String name) throws IOException {
        File f = new File(pagesDir, name).getCanonicalFile();
        if (!f.getPath().startsWith(pagesDir.getPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = new String(readAll(new FileInputStream(f)), StandardCharsets.UTF_8).replace("{base}", host());
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------
    // Endpoints

    private synchronized JsonElement api(Req r) {
        String path = r.path;
        Matcher m;
        if (path.equals("config.json")) {
            JsonObject o = new JsonObject();
            o.add("list", config);
            return o;
        } else if (path.equals("node/channel/config.json")) {
            JsonObject o = new JsonObject();
            o.add("config", channel);
            return o;
        } else if (path.equals("privacy_policy.json")) {
            return privacy;
        } else if (path.equals("protocol/agree.json")) {
            return agree(r);
        } else if (path.equals("region_tab.json")) {
            JsonObject o = new JsonObject();
            o.add("list", tabs);
            return o;
        } else if (path.equals("game.json")) {
            return regionGames(r);
        } else if ((m = DOWNLOAD_PATH.matcher(path)).matches()) {
            return downloadInfo(Integer.parseInt(m.group(1)));
        } else if (path.equals("game/rec.json")) {
            JsonArray list = new JsonArray();
            for (JsonElement g : games) {
                if (g.getAsJsonObject().get("rec").getAsBoolean()) {
                    list.add(clientGame(g.getAsJsonObject()));
                }
            }
            return wrap("game_list", list);
        } else if (path.equals("search/game.json")) {
            return search(r);
        } else if (path.equals("game/my.json")) {
            return myGames(r);
        } else if (path.equals("game/update.json")) {
            return upgrades(r);
        } else if (path.equals("game/route.json")) {
            return route(r);
        } else if (path.equals("game/register.json")) {
            JsonObject game = game(reqInt(r, "game_id"));
            if (game == null) {
                throw new ApiException(100, "游戏已下架");
            }
            return wrap("data", game.get("register"));
        } else if (path.equals("node/use.json")) {
            return nodeUse(r);
        } else if (path.equals("node/netstat.json")) {
            return netstat(r);
        } else if ((m = NODE_PATH.matcher(path)).matches()) {
            return node(r, Integer.parseInt(m.group(1)));
        } else if (path.equals("log/network.json")) {
            return networkLog(r);
        } else if (path.equals("notice/list.json")) {
            return noticeList(r);
        } else if (path.equals("notice/read/sync.json")) {
            return readSync(r);
        } else if (path.equals("notice/point.json")) {
            return point(r);
        } else if (path.equals("feedback/types.json")) {
            return wrap("types", feedbackTypes);
        } else if (path.equals("upload/image.json")) {
            return uploadImage(r);
        } else if (path.equals("feedback/submit.json")) {
            return submitFeedback(r);
        } else if (path.equals("send_code.json")) {
            return sendCode(r);
        } else if (path.equals("login.json")) {
            return login(r);
        } else if (path.equals("oauth.json")) {
            return oauth(r);
        } else if (path.equals("logout.json")) {
            return logout(r);
        }
        throw new ApiException(404, "接口不存在: " + path);
    }

    private JsonElement agree(Req r) {
        String key = reqStr(r, "key");
        if (!key.equals(str(privacy, "key"))) {
            throw new ApiException(400, "隐私政策版本已更新，请重新阅读");
        }
        agreedKeys.add(key);
        return wrap("key", new JsonPrimitive(key));
    }

    private JsonElement regionGames(Req r) {
        int region = reqInt(r, "region_id");
        int page = reqInt(r, "page");
        if (page < 1) {
            throw new ApiException(400, "page 参数错误");
        }
        List<JsonObject> matched = new ArrayList<JsonObject>();
        for (JsonElement g : games) {
            for (JsonElement id : g.getAsJsonObject().getAsJsonArray("regions")) {
                if (id.getAsInt() == region) {
                    matched.add(g.getAsJsonObject());
                }
            }
        }
        JsonArray data = new JsonArray();
        int from = (page - 1) * GAME_PAGE_SIZE;
        for (int i = from; i < matched.size() && i < from + GAME_PAGE_SIZE; i++) {
            data.add(clientGame(matched.get(i)));
        }
        JsonObject pageUtil = new JsonObject();
        pageUtil.addProperty("page_no", page);
        pageUtil.addProperty("is_last_page", from + GAME_PAGE_SIZE >= matched.size());
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.add("page_util", pageUtil);
        return o;
    }

    private JsonElement downloadInfo(int gameId) {
        JsonObject game = game(gameId);
        if (game == null) {
            throw new ApiException(100, "游戏已下架");
        }
        JsonElement download = game.get("download");
        if (download == null || download.isJsonNull()) {
            throw new ApiException(110, "该游戏暂不提供下载，请自行安装");
        }
        JsonObject apk = fileInfo(str(download.getAsJsonObject(), "apk"));
        long total = apk.get("size").getAsLong();
        JsonArray obbs = new JsonArray();
        for (JsonElement name : download.getAsJsonObject().getAsJsonArray("obb")) {
            JsonObject obb = fileInfo(name.getAsString());
            total += obb.get("size").getAsLong();
            obbs.add(obb);
        }
        JsonObject info = new JsonObject();
        info.addProperty("size", String.valueOf(total));
        info.addProperty("version", str(game, "version"));
        info.add("url", apk);
        info.addProperty("install_switch", 1);
        info.add("apk", apk);
        // An "obb" list, even an empty one, sends the client down its OBB download path, so it is
        // only present when the game has OBB files.
        if (obbs.size() > 0) {
            info.add("obb", obbs);
        }
        return wrap("info", info);
    }

    private JsonObject fileInfo(String name) {
        File f = new File(filesDir, name);
        if (!f.isFile()) {
            throw new ApiException(500, "下载文件缺失: " + name);
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", host() + "/files/" + name);
        o.addProperty("md5", md5Hex(f));
        o.addProperty("size", f.length());
        return o;
    }

    private JsonElement search(Req r) {
        String title = r.p("title") == null ? "" : r.p("title").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (!title.isEmpty()) {
            for (JsonElement g : games) {
                if (str(g.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(title)) {
                    list.add(clientGame(g.getAsJsonObject()));
                }
            }
        }
        return wrap("list", list);
    }

    private JsonElement myGames(Req r) {
        Set<String> pkgs = new HashSet<String>();
        for (String p : reqStr(r, "pkg_list").split(",")) {
            if (!p.trim().isEmpty()) {
                pkgs.add(p.trim());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement g : games) {
            if (pkgs.contains(str(g.getAsJsonObject(), "pkg_name"))) {
                list.add(clientGame(g.getAsJsonObject()));
            }
        }
        return wrap("game_list", list);
    }

    private JsonElement upgrades(Req r) {
        JsonArray list = new JsonArray();
        for (String entry : reqStr(r, "games").split(";")) {
            if (entry.trim().isEmpty()) {
                continue;
            }
            int first = entry.indexOf(',');
            int last = entry.lastIndexOf(',');
            if (first < 0 || first == last) {
                throw new ApiException(400, "games 参数格式错误: " + entry);
            }
            int id;
            long code;
            try {
                id = Integer.parseInt(entry.substring(0, first).trim());
                code = Long.parseLong(entry.substring(last + 1).trim());
            } catch (NumberFormatException e) {
                throw new ApiException(400, "games 参数格式错误: " + entry);
            }
            JsonObject game = game(id);
            if (game != null && game.get("version_code").getAsLong() > code) {
                JsonObject u = new JsonObject();
                u.addProperty("game_id", id);
                u.addProperty("version", str(game, "version"));
                u.addProperty("version_code", game.get("version_code").getAsLong());
                list.add(u);
            }
        }
        return wrap("list", list);
    }

    private JsonElement route(Req r) {
        JsonObject game = gameWithArea(reqInt(r, "game_id"), reqInt(r, "node_id"));
        JsonObject o = new JsonObject();
        o.add("route", game.get("route"));
        o.add("dns", game.get("dns"));
        o.add("config", wrap("vpn", game.get("vpn")));
        return o;
    }

    private JsonElement node(Req r, int areaId) {
        String phone = r.auth == null ? null : sessions.get(r.auth);
        if (phone == null) {
            throw new ApiException(0, "请先登录");
        }
        JsonObject game = gameWithArea(reqInt(r, "game_id"), areaId);
        JsonObject area = area(areaId);
        int logId = nextLogId++;
        nodeLogs.put(logId, new int[] {game.get("id").getAsInt(), areaId});
        JsonObject n = new JsonObject();
        n.addProperty("host", str(area, "host"));
        n.addProperty("port", str(area, "port"));
        n.addProperty("username", str(area, "username"));
        n.addProperty("password", str(area, "password"));
        n.addProperty("log_id", logId);
        n.addProperty("type", area.get("type").getAsInt());
        n.addProperty("game_type", game.get("game_type").getAsInt());
        return wrap("node_info", n);
    }

    private JsonElement nodeUse(Req r) {
        int logId = reqInt(r, "log_id");
        int nodeId = reqInt(r, "node_id");
        int gameId = reqInt(r, "game_id");
        long t = reqLong(r, "t");
        int[] issued = nodeLogs.get(logId);
        if (issued == null || issued[0] != gameId || issued[1] != nodeId) {
            throw new ApiException(400, "log_id 与游戏或节点不匹配");
        }
        JsonObject row = new JsonObject();
        row.addProperty("log_id", logId);
        row.addProperty("node_id", nodeId);
        row.addProperty("game_id", gameId);
        row.addProperty("t", t);
        String phone = r.auth == null ? null : sessions.get(r.auth);
        row.addProperty("phone", phone == null ? "" : phone);
        nodeUses.add(row);
        return JsonNull.INSTANCE;
    }

    private JsonElement netstat(Req r) {
        List<Integer> wifi = intList(r, "wifi_delay");
        List<Integer> mobile = intList(r, "mobile_delay");
        int channelSwitch = r.p("channel_switch") == null ? 0 : reqInt(r, "channel_switch");
        int wifiAvg = average(wifi);
        int mobileAvg = average(mobile);
        int max = Integer.parseInt(str(config, "network_check_delay_max"));
        List<Integer> avgs = new ArrayList<Integer>();
        if (!wifi.isEmpty()) {
            avgs.add(wifiAvg);
        }
        if (!mobile.isEmpty()) {
            avgs.add(mobileAvg);
        }
        int status;
        String msg;
        if (avgs.isEmpty()) {
            status = 2;
            msg = "没有收到延迟数据，请重新检测";
        } else {
            int judged = channelSwitch == 1 ? Collections.min(avgs) : Collections.max(avgs);
            String which = channelSwitch == 1 ? "较优通道" : "";
            if (judged <= max) {
                status = 1;
                msg = "网络状况良好，" + which + "平均延迟 " + judged + "ms";
            } else {
                status = 2;
                msg = "网络延迟偏高，" + which + "平均延迟 " + judged + "ms，超过 " + max + "ms";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("wifi_avg", wifiAvg);
        o.addProperty("mobile_avg", mobileAvg);
        o.addProperty("msg", msg);
        o.addProperty("status", status);
        return o;
    }

    private JsonElement networkLog(Req r) {
        JsonObject row = new JsonObject();
        for (String name : new String[] {"brand", "system", "node_ip", "network"}) {
            row.addProperty(name, reqStr(r, name));
        }
        for (String name : new String[] {"game_id", "node_id", "delay_route", "delay_vpn", "delay_node", "delay_total"}) {
            row.addProperty(name, reqInt(r, name));
        }
        networkLogs.add(row);
        return JsonNull.INSTANCE;
    }

    private JsonElement noticeList(Req r) {
        int page = reqInt(r, "page");
        int limit = reqInt(r, "limit");
        if (page < 1 || limit < 1) {
            throw new ApiException(400, "page 或 limit 参数错误");
        }
        List<JsonObject> visible = visibleNotices();
        Set<Integer> read = readSet(r);
        JsonArray list = new JsonArray();
        int offset = (page - 1) * limit;
        for (int i = offset; i < visible.size() && i < offset + limit; i++) {
            list.add(clientNotice(visible.get(i), read));
        }
        int total = visible.size();
        int totalPage = (total + limit - 1) / limit;
        JsonObject pageUtil = new JsonObject();
        pageUtil.addProperty("page_no", page);
        pageUtil.addProperty("page_size", limit);
        pageUtil.addProperty("total_page", totalPage);
        pageUtil.addProperty("total_count", total);
        pageUtil.addProperty("is_first_page", page == 1);
        pageUtil.addProperty("is_last_page", page >= totalPage);
        pageUtil.addProperty("offset", offset);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("page_util", pageUtil);
        return o;
    }

    private JsonElement readSync(Req r) {
        Set<Integer> known = new HashSet<Integer>();
        for (JsonElement n : notices) {
            known.add(n.getAsJsonObject().get("id").getAsInt());
        }
        Set<Integer> read = readSet(r);
        int count = 0;
        String nids = r.p("nids") == null ? "" : r.p("nids");
        for (String s : nids.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                throw new ApiException(400, "nids 参数错误: " + s);
            }
            if (known.contains(id) && read.add(id)) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    private JsonElement point(Req r) {
        long lastTime = reqLong(r, "last_time");
        Set<Integer> read = readSet(r);
        int unread = 0;
        for (JsonObject n : visibleNotices()) {
            if (n.get("stime").getAsLong() > lastTime && !read.contains(n.get("id").getAsInt())) {
                unread = 1;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("has_unread", unread);
        return o;
    }

    private JsonElement uploadImage(Req r) {
        String ct = r.headers.getFirst("Content-Type");
        Matcher m = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (m == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/") || !m.find()) {
            throw new ApiException(400, "请以 multipart 方式上传图片");
        }
        byte[] data = null;
        String fileName = "";
        String partType = "";
        try {
            MultipartReader reader = new MultipartReader(
                    Okio.buffer(Okio.source(new java.io.ByteArrayInputStream(r.body))), m.group(1));
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                if (disposition != null && disposition.matches("(?s).*\\bname=\"file\".*") && data == null) {
                    Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(disposition);
                    fileName = fm.find() ? fm.group(1) : "";
                    String type = part.headers().get("Content-Type");
                    partType = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
                    data = part.body().readByteArray();
                }
                part.close();
            }
            reader.close();
        } catch (IOException e) {
            throw new ApiException(400, "上传内容无法解析");
        }
        if (data == null) {
            throw new ApiException(400, "缺少图片文件 file");
        }
        if (!partType.startsWith("image/")) {
            throw new ApiException(400, "只能上传图片");
        }
        if (data.length == 0) {
            throw new ApiException(400, "图片内容为空");
        }
        String ext = "img";
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String name = "upload" + (nextUpload++) + "." + ext;
        try {
            FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String url = host() + "/files/uploads/" + name;
        issuedUploads.add(url);
        return wrap("url", new JsonPrimitive(url));
    }

    private JsonElement submitFeedback(Req r) {
        int type = reqInt(r, "type");
        boolean knownType = false;
        for (JsonElement t : feedbackTypes) {
            knownType |= t.getAsJsonObject().get("id").getAsInt() == type;
        }
        if (!knownType) {
            throw new ApiException(400, "反馈类型无效");
        }
        String content = r.p("content") == null ? "" : r.p("content").trim();
        if (content.isEmpty()) {
            throw new ApiException(400, "请填写反馈内容");
        }
        JsonArray pics = new JsonArray();
        String picsParam = r.p("pics") == null ? "" : r.p("pics");
        for (String url : picsParam.split(",")) {
            if (url.trim().isEmpty()) {
                continue;
            }
            if (!issuedUploads.contains(url.trim())) {
                throw new ApiException(400, "图片地址无效: " + url.trim());
            }
            pics.add(url.trim());
        }
        JsonObject row = new JsonObject();
        int id = nextFeedback++;
        row.addProperty("id", id);
        row.addProperty("type", type);
        row.addProperty("content", content);
        row.addProperty("contact", r.p("contact") == null ? "" : r.p("contact"));
        row.add("pics", pics);
        String phone = r.auth == null ? null : sessions.get(r.auth);
        row.addProperty("phone", phone == null ? "" : phone);
        feedback.add(row);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    private JsonElement sendCode(Req r) {
        String phone = r.p("phone") == null ? "" : r.p("phone").trim();
        if (!phone.matches("\\d{11}")) {
            throw new ApiException(400, "请输入正确的11位手机号");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        return wrap("phone", new JsonPrimitive(phone));
    }

    private JsonElement login(Req r) {
        String phone = r.p("phone") == null ? "" : r.p("phone").trim();
        String code = r.p("code") == null ? "" : r.p("code").trim();
        String expected = pendingCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            throw new ApiException(400, "验证码错误");
        }
        pendingCodes.remove(phone);
        return issueSession(phone, r.p("token"));
    }

    private JsonElement oauth(Req r) {
        String accessToken = r.p("accessToken");
        String phone = accessToken == null ? null : oneTap.get(accessToken);
        if (phone == null) {
            throw new ApiException(400, "一键登录失败，请使用验证码登录");
        }
        return issueSession(phone, r.p("token"));
    }

    private JsonElement issueSession(String phone, String cid) {
        JsonObject user = usersByPhone.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(nextUserId++));
            user.addProperty("phone", phone);
            user.addProperty("nick", "用户" + phone.substring(phone.length() - 4));
            user.addProperty("avatar", "");
            usersByPhone.put(phone, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, phone);
        boolean pushBound = cid != null && !cid.trim().isEmpty();
        if (pushBound) {
            pushBindings.put(cid.trim(), phone);
        }
        JsonObject o = new JsonObject();
        o.addProperty("push_res", pushBound);
        o.addProperty("token", token);
        o.add("user", user.deepCopy());
        return o;
    }

    private JsonElement logout(Req r) {
        boolean dropped = r.auth != null && sessions.remove(r.auth) != null;
        String cid = r.p("token");
        if (cid != null) {
            pushBindings.remove(cid.trim());
        }
        JsonObject o = new JsonObject();
        o.addProperty("logged_out", dropped);
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // Data helpers

    private JsonObject game(int id) {
        for (JsonElement g : games) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject area(int id) {
        for (JsonElement n : nodes) {
            if (n.getAsJsonObject().get("id").getAsInt() == id) {
                return n.getAsJsonObject();
            }
        }
        return null;
    }

    /** The game, if it exists, offers this area and the area has a node; else code 122. */
    private JsonObject gameWithArea(int gameId, int areaId) {
        JsonObject game = game(gameId);
        if (game != null && area(areaId) != null) {
            for (JsonElement a : game.getAsJsonArray("areas")) {
                if (a.getAsInt() == areaId) {
                    return game;
                }
            }
        }
        throw new ApiException(122, "该游戏或区服暂不支持加速");
    }

    /** The Game JSON the client reads (server-only fields left out). */
    private JsonObject clientGame(JsonObject g) {
        JsonObject o = new JsonObject();
        o.add("id", g.get("id"));
        o.add("title", g.get("title"));
        o.add("logo", g.get("logo"));
        o.add("pkg_name", g.get("pkg_name"));
        JsonArray areas = new JsonArray();
        for (JsonElement a : g.getAsJsonArray("areas")) {
            JsonObject area = new JsonObject();
            area.add("id", a);
            area.add("title", area(a.getAsInt()).get("title"));
            areas.add(area);
        }
        o.add("node_list", areas);
        o.add("open_url", g.get("open_url"));
        o.add("version", g.get("version"));
        o.add("version_code", g.get("version_code"));
        o.add("constraint", g.get("constraint"));
        o.add("net_auto_change", g.get("net_auto_change"));
        o.add("type", g.get("type"));
        o.add("domain", g.get("domain"));
        return o;
    }

    /** Notices with stime <= now < etime, newest first. */
    private List<JsonObject> visibleNotices() {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement n : notices) {
            JsonObject o = n.getAsJsonObject();
            if (o.get("stime").getAsLong() <= now && now < o.get("etime").getAsLong()) {
                list.add(o);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.get("stime").getAsLong(), a.get("stime").getAsLong()));
        return list;
    }

    private JsonObject clientNotice(JsonObject n, Set<Integer> read) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        JsonObject o = n.deepCopy();
        o.addProperty("stime_format", fmt.format(new Date(n.get("stime").getAsLong() * 1000)));
        o.addProperty("etime_format", fmt.format(new Date(n.get("etime").getAsLong() * 1000)));
        o.addProperty("read", read.contains(n.get("id").getAsInt()) ? 1 : 0);
        return o;
    }

    /** The read set of the caller: the logged-in user, else one shared anonymous set. */
    private Set<Integer> readSet(Req r) {
        String phone = r.auth == null ? null : sessions.get(r.auth);
        String key = phone == null ? "anonymous" : "user:" + phone;
        Set<Integer> set = readSets.get(key);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            readSets.put(key, set);
        }
        return set;
    }

    // ------------------------------------------------------------------------------------------
    // Small utilities

    private String host() {
        return "http://127.0.0.1:" + port;
    }

    /** A copy of e with "{base}" in every string replaced by http://127.0.0.1:<port>. */
    private JsonElement substitute(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                o.add(en.getKey(), substitute(en.getValue()));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(substitute(x));
            }
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isString() ? new JsonPrimitive(p.getAsString().replace("{base}", host())) : p;
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String reqStr(Req r, String name) {
        String v = r.p(name);
        if (v == null) {
            throw new ApiException(400, "缺少参数 " + name);
        }
        return v;
    }

    private static int reqInt(Req r, String name) {
        try {
            return Integer.parseInt(reqStr(r, name).trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数 " + name + " 不是整数");
        }
    }

    private static long reqLong(Req r, String name) {
        try {
            return Long.parseLong(reqStr(r, name).trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "参数 " + name + " 不是整数");
        }
    }

    private static List<Integer> intList(Req r, String name) {
        List<Integer> list = new ArrayList<Integer>();
        String v = r.p(name);
        if (v == null) {
            return list;
        }
        for (String s : v.split(",")) {
            if (s.trim().isEmpty()) {
                continue;
            }
            try {
                list.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "参数 " + name + " 含有非整数: " + s);
            }
        }
        return list;
    }

    private static int average(List<Integer> values) {
        if (values.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (int v : values) {
            sum += v;
        }
        return (int) (sum / values.size());
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static JsonElement readJson(File f) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8);
        try {
            return JsonParser.parseReader(reader);
        } finally {
            reader.close();
        }
    }

    /** Lower-case hex MD5 of the file's bytes. */
    private static String md5Hex(File f) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }
}
