// Stand-in for the merchant backend (not the real server): state in memory, every answer computed from it.
package com.pririto.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class BackendStub {
    public static final String DEFAULT_KEY = "YOUR_HTTP_KEY";
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final String PREFIX = "/merchant_app/";
    private static final long MIN = 60000L, DAY = 1440 * MIN;
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("v1/sms/code.do", "v1/user/register.do",
            "v1/user/login.do", "v1/user/forgetPwd.do", "v1/getStartupPage.do", "v1/leadPage/conf.do", "v1/user/token.do"));
    private static final List<String> ACTIVE = Arrays.asList("1", "2", "3", "-1");
    private static final Map<String, String> REASONS = new HashMap<>();

    static {
        String[] r = {"1", "没有达达接单", "2", "达达没来取货", "3", "达达态度太差", "4", "顾客取消订单", "5", "订单填写错误",
                "34", "骑士让我取消此单", "10000", "其他"};
        for (int i = 0; i < r.length; i += 2) REASONS.put(r[i], r[i + 1]);
    }

    private final HttpServer http;
    private final String key;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private Headers lastHeaders = new Headers();
    private final Map<String, String[]> binds = new HashMap<>();
    private final Map<String, Buy> buys = new LinkedHashMap<>();
    private final Random rnd = new SecureRandom();
    private final byte[] image;
    private int seq = 90001;
    private int nextUser = 10001;

    /** A log file received by v1/user/applog.do. */
    public static class Upload {
        public final String userId, fileName;
        public final byte[] bytes;

        Upload(String userId, String fileName, byte[] bytes) {
            this.userId = userId;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static class Buy {
        String code, userId, channel, money;
        boolean paid;
    }

    static class User {
        String id, phone, pwd, token, nick, name, address;
        long expireAt;
        JsonObject conf = new JsonObject();
        List<JsonObject> shops = new ArrayList<>(), delivers = new ArrayList<>(), wifis = new ArrayList<>(),
                orders = new ArrayList<>(), couriers = new ArrayList<>();
        Set<String> printed = new HashSet<>();
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        final Map<String, String> p;
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        User u;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String need(String k) throws Fail {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Fail(6, "请求错误，参数不足：" + k);
            return v;
        }
    }

    interface Route {
        JsonObject run(Req r) throws Fail;
    }

    public BackendStub(int port, String seedPath, String key) throws IOException {
        this.key = key;
        image = makeImage();
        loadSeed(seedPath);
        addRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX, this::handle);
    }

    public static BackendStub start(int port) throws IOException {
        return start(port, DEFAULT_SEED, DEFAULT_KEY);
    }

    public static BackendStub start(int port, String seedPath, String key) throws IOException {
        BackendStub s = new BackendStub(port, seedPath, key);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        BackendStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : DEFAULT_SEED, DEFAULT_KEY);
        System.out.println("backend stand-in at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- accessors for tests ----

    public synchronized String lastSmsCode(String phone) {
        for (int i = log.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile("^SMS " + Pattern.quote(phone) + " \\[.*\\] code (\\d{6})$").matcher(log.get(i));
            if (m.find()) return m.group(1);
        }
        return null;
    }

    public synchronized JsonObject findOrder(String orderId) {
        for (User u : users.values()) for (JsonObject o : u.orders) if (orderId.equals(str(o, "orderId"))) return o.deepCopy();
        return null;
    }

    public synchronized JsonObject findCourier(String id) {
        for (User u : users.values()) for (JsonObject c : u.couriers) if (id.equals(str(c, "id"))) return view(c);
        return null;
    }

    /** A header of the last POST answered. */
    public synchronized String lastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    public synchronized List<Upload> logUploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized String lastBuyOrderCode() {
        String last = null;
        for (String c : buys.keySet()) last = c;
        return last;
    }

    /** Test-only: the payment service reports this buy order paid; the account gains 365 days. */
    public synchronized boolean markPaid(String buyOrderCode) {
        Buy b = buys.get(buyOrderCode);
        if (b == null || b.paid) return false;
        b.paid = true;
        User u = users.get(b.userId);
        u.expireAt = Math.max(u.expireAt, System.currentTimeMillis()) + 365 * DAY;
        return true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path, ex.getRequestURI().getRawQuery());
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject a;
            synchronized (this) {
                a = answer(path, route, ex.getRequestHeaders(), body);
            }
            log(path + " -> " + a.get("code"));
            send(ex, 200, "application/json;charset=UTF-8", a.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, Route route, Headers h, byte[] body) {
        lastHeaders = h;
        String ct = h.getFirst("Content-Type");
        Req r;
        if (ct != null && ct.startsWith("multipart/form-data")) {
            r = new Req(new TreeMap<>());
            multipart(body, ct, r);
        } else {
            r = new Req(form(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            String sign = r.p.remove("sign");
            if (sign == null || !sign.equals(sign(r.p))) throw new Fail(1, "签名错误");
            if (!OPEN.contains(path) && !"v1/user/applog.do".equals(path)) {
                String uid = r.p.containsKey("userId") ? r.p.get("userId") : h.getFirst("userId");
                r.u = uid == null ? null : users.get(uid);
                if (r.u == null || r.u.token == null || !r.u.token.equals(h.getFirst("token"))) throw new Fail(3, "token 错误");
            }
            return route.run(r);
        } catch (Fail f) {
            JsonObject a = new JsonObject();
            a.addProperty("code", f.code);
            a.addProperty("msg", f.getMessage());
            return a;
        }
    }

    private synchronized void get(HttpExchange ex, String path, String query) throws IOException {
        if (path.startsWith("img/")) {
            send(ex, 200, "image/jpeg", image);
            return;
        }
        String page;
        if ("shop/bind".equals(path)) {
            String[] b = binds.remove(form(query == null ? "" : query).get("code"));
            if (b == null) {
                send(ex, 404, "text/html;charset=UTF-8", html("链接无效或已使用"));
                return;
            }
            JsonObject shop = bindShop(users.get(b[0]), b[1]);
            page = "门店授权成功：" + b[1] + " 门店 " + shop.get("shopId");
        } else if ("page/promo".equals(path)) {
            page = "后台替身的演示页";
        } else {
            send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/html;charset=UTF-8", html(page));
    }

    private static byte[] html(String text) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + text + "</title></head><body><h3>" + text
                + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new TreeMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void multipart(byte[] body, String ct, Req r) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            // a log file that grew while it was sent overruns the declared length: the body ends inside its part
            int end = next < 0 ? body.length + 2 : next;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, end - 2);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName != null) {
                r.files.put(name, value);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return md5(sb.append("key=").append(key).toString());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] makeImage() throws IOException {
        BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 90; x++) img.setRGB(x, y, 0xF57C00);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend stand-in] " + line);
    }

    // ---- answers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject a = new JsonObject();
        a.addProperty("code", 0);
        a.addProperty("msg", "成功");
        if (data != null) a.add("data", data);
        return a;
    }

    private static JsonObject ok(JsonElement data, int total) {
        JsonObject a = ok(data);
        a.addProperty("total", total);
        return a;
    }

    private static JsonArray arr(Collection<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static double num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsDouble() : 0;
    }

    private static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private static long parseLong(String s, long dflt) throws Fail {
        try {
            return s == null || s.isEmpty() ? dflt : Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Fail(6, "参数错误：" + s);
        }
    }

    private String newToken() {
        return md5(System.nanoTime() + ":" + rnd.nextLong());
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private static long expireDay(User u) {
        long left = u.expireAt - System.currentTimeMillis();
        return left <= 0 ? 0 : (left + DAY - 1) / DAY;
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("token", u.token);
        o.addProperty("phone", u.phone);
        o.addProperty("nick", u.nick);
        o.addProperty("expireAt", u.expireAt);
        o.addProperty("expireDay", expireDay(u));
        return o;
    }

    private JsonObject shopStatus(User u) {
        JsonObject info = new JsonObject();
        info.addProperty("name", u.name);
        info.addProperty("address", u.address);
        info.addProperty("logo", baseUrl() + "img/logo.jpg");
        info.addProperty("expireAt", u.expireAt);
        info.addProperty("expireDay", expireDay(u));
        JsonObject d = new JsonObject();
        d.add("shops", arr(u.shops));
        d.add("delivers", arr(u.delivers));
        d.add("info", info);
        return ok(d);
    }

    private void useCode(String phone, String target, String code) throws Fail {
        if (!code.equals(codes.get(phone + "|" + target))) throw new Fail(102, "验证码无效");
        codes.remove(phone + "|" + target);
    }

    private static JsonObject shop(User u, String type) {
        for (JsonObject s : u.shops) if (type.equals(str(s, "shop_type"))) return s;
        return null;
    }

    private JsonObject bindShop(User u, String type) {
        JsonObject s = shop(u, type);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("shopId", seq++);
            s.addProperty("userId", Integer.parseInt(u.id));
            s.addProperty("shop_type", type);
            s.addProperty("orderAuto", 0);
            s.addProperty("deliverType", 0);
            s.addProperty("deliverAuto", 0);
            s.addProperty("isOpen", true);
            u.shops.add(s);
            log("shop bound: user " + u.id + " " + type + " " + s.get("shopId"));
        }
        return s;
    }

    private static JsonObject order(User u, String id) throws Fail {
        for (JsonObject o : u.orders) if (id.equals(str(o, "orderId"))) return o;
        throw new Fail(8, "订单不存在");
    }

    private static JsonObject courier(User u, String id) throws Fail {
        for (JsonObject c : u.couriers) if (id.equals(str(c, "id"))) return c;
        throw new Fail(8, "配送单不存在");
    }

    private static JsonObject courierOf(User u, String orderId) {
        JsonObject found = null;
        for (JsonObject c : u.couriers) if (orderId.equals(str(c, "orderId"))) found = c;
        return found;
    }

    private static boolean inTarget(JsonObject o, String target) {
        String s = str(o, "status");
        if ("valid".equals(s) && o.get("book").getAsBoolean()) s = "booking";
        return target.equals(s) || ("refunding".equals(target) && "apply_cancel".equals(s));
    }

    private static List<JsonObject> newestFirst(Collection<JsonObject> l) {
        return l.stream().sorted(Comparator.comparingLong((JsonObject o) -> o.get("createAt").getAsLong()).reversed()).collect(Collectors.toList());
    }

    private static JsonObject page(Req r, List<JsonObject> all, boolean couriers) throws Fail {
        long ts = parseLong(r.p.get("timestamp"), 0), size = parseLong(r.p.get("pageSize"), 20);
        List<JsonObject> page = all.stream().filter(o -> ts <= 0 || o.get("createAt").getAsLong() < ts).limit(size)
                .map(o -> couriers ? view(o) : o).collect(Collectors.toList());
        return ok(arr(page), all.size());
    }

    /** A courier order as answered: pendMinute counts from now, or the whole run once done. */
    private static JsonObject view(JsonObject c) {
        JsonObject v = c.deepCopy();
        long now = System.currentTimeMillis(), from = c.get("createAt").getAsLong();
        String s = str(c, "status");
        long to = "4".equals(s) || "5".equals(s) ? c.get("statusChangeAt").getAsLong() : now;
        if ("3".equals(s) && c.has("deliverAt")) from = c.get("deliverAt").getAsLong();
        v.addProperty("pendMinute", String.valueOf(Math.max(0, (to - from) / MIN)));
        return v;
    }

    /** Sends an order to a courier: reuses its cancelled courier order, or opens a new one. */
    private void dispatch(User u, JsonObject o) throws Fail {
        String id = str(o, "orderId");
        JsonObject c = courierOf(u, id);
        if (c != null && ACTIVE.contains(str(c, "status"))) throw new Fail(7, "订单已在配送中");
        if (c == null || !"5".equals(str(c, "status"))) {
            c = new JsonObject();
            c.addProperty("id", String.valueOf(seq++));
            c.addProperty("orderId", id);
            for (String k : new String[]{"type", "daySn", "consigness", "phone", "deliverPoi", "dist", "totalPrice"}) c.add(k, o.get(k));
            c.addProperty("deliverFee", money(5 + Math.max(0, Math.ceil(num(o, "dist") - 3))));
            u.couriers.add(c);
        }
        long now = System.currentTimeMillis();
        c.addProperty("status", "1");
        c.addProperty("statusMsg", "等待骑士接单");
        c.addProperty("currentTip", "0.0");
        c.addProperty("createAt", now);
        c.addProperty("statusChangeAt", now);
        c.remove("deliverAt");
        c.remove("transporterName");
        c.remove("transporterPhone");
        o.addProperty("deliver", true);
        log("courier order " + c.get("id") + " waiting for order " + id);
    }

    private static void need(boolean ok) throws Fail {
        if (!ok) throw new Fail(7, "当前状态不允许该操作");
    }

    private void addRoutes() {
        routes.put("v1/sms/code.do", r -> {
            String phone = r.need("phone"), target = r.need("target");
            User u = byPhone(phone);
            if ("register".equals(target) && u != null) throw new Fail(100, "手机号已注册");
            if (!"register".equals(target) && u == null) throw new Fail(101, "手机号不存在");
            String code = String.format("%06d", rnd.nextInt(1000000));
            codes.put(phone + "|" + target, code);
            log("SMS " + phone + " [" + target + "] code " + code);
            return ok(null);
        });
        routes.put("v1/user/register.do", r -> {
            String phone = r.need("phone"), pwd = r.need("pwd"), code = r.need("verifyCode");
            if (byPhone(phone) != null) throw new Fail(100, "手机号已注册");
            useCode(phone, "register", code);
            User u = new User();
            u.id = String.valueOf(nextUser++);
            u.phone = phone;
            u.pwd = pwd;
            u.nick = phone;
            u.name = "";
            u.address = "";
            u.token = newToken();
            u.conf.addProperty("auserId", Integer.parseInt(u.id));
            users.put(u.id, u);
            log("registered user " + u.id + " " + phone);
            return ok(userJson(u));
        });
        routes.put("v1/user/login.do", r -> {
            User u = byPhone(r.need("phone"));
            if (u == null) throw new Fail(101, "手机号不存在");
            if (!u.pwd.equals(r.need("pwd"))) throw new Fail(7, "密码错误");
            u.token = newToken();
            return ok(userJson(u));
        });
        routes.put("v1/user/token.do", routes.get("v1/user/login.do"));
        routes.put("v1/user/forgetPwd.do", r -> {
            String phone = r.need("phone"), pwd = r.need("pwd"), code = r.need("verifyCode");
            User u = byPhone(phone);
            if (u == null) throw new Fail(101, "手机号不存在");
            useCode(phone, "forgetPwd", code);
            u.pwd = pwd;
            return ok(null);
        });
        routes.put("v1/getStartupPage.do", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("url", baseUrl() + "img/splash.jpg");
            d.addProperty("linkUrl", baseUrl() + "page/promo");
            return ok(d);
        });
        routes.put("v1/leadPage/conf.do", r -> {
            JsonObject b = new JsonObject();
            b.addProperty("id", "1");
            b.addProperty("title", "演示");
            b.addProperty("protocol", "app://url/" + baseUrl() + "page/promo");
            b.addProperty("url", baseUrl() + "img/lead.jpg");
            JsonArray banners = new JsonArray();
            banners.add(b);
            JsonObject d = new JsonObject();
            d.add("banners", banners);
            return ok(d);
        });
        routes.put("v1/user/applog.do", r -> {
            String uid = r.need("userId");
            if (!users.containsKey(uid)) throw new Fail(8, "用户不存在");
            if (!r.files.containsKey("logFile")) throw new Fail(6, "请求错误，参数不足：logFile");
            uploads.add(new Upload(uid, r.fileNames.get("logFile"), r.files.get("logFile")));
            log("log upload from " + uid + ": " + r.fileNames.get("logFile") + " " + r.files.get("logFile").length + " bytes");
            return ok(null);
        });
        routes.put("v1/user/me.do", r -> shopStatus(r.u));
        routes.put("v1/shop/status.do", r -> shopStatus(r.u));
        routes.put("v1/shop/auth.do", r -> {
            String type = r.need("type");
            if (!Arrays.asList("mt", "ele", "bd").contains(type)) throw new Fail(6, "参数错误：" + type);
            String code = md5(r.u.id + type + rnd.nextLong());
            binds.put(code, new String[]{r.u.id, type});
            return ok(new JsonPrimitive(baseUrl() + "shop/bind?code=" + code));
        });
        routes.put("v1/shop/bdBound.do", r -> {
            String shopId = r.need("shopId"), source = r.need("source");
            if (!shopId.matches("\\d{1,9}")) throw new Fail(6, "参数错误：shopId");
            JsonObject s = bindShop(r.u, "bd");
            s.addProperty("shopId", Integer.parseInt(shopId));
            s.addProperty("source", source);
            return ok(s);
        });
        routes.put("v1/shop/order/conf.do", r -> {
            JsonArray list;
            try {
                list = JsonParser.parseString(r.need("param")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Fail(6, "参数错误：param");
            }
            for (JsonElement e : list) {
                JsonObject in = e.getAsJsonObject(), s = shop(r.u, String.valueOf(str(in, "shop_type")));
                if (s == null) throw new Fail(8, "未绑定门店：" + str(in, "shop_type"));
                for (String k : new String[]{"orderAuto", "deliverType", "deliverAuto", "isOpen"}) if (in.has(k)) s.add(k, in.get(k));
            }
            return ok(arr(r.u.shops));
        });
        routes.put("v1/deliver/bound.do", r -> {
            String type = r.need("deliverType");
            JsonObject d = new JsonObject();
            d.addProperty("deliverUid", r.need("deliverUid"));
            d.addProperty("deliverShopNo", r.need("deliverShopNo"));
            d.addProperty("deliverType", type);
            d.addProperty("userId", r.u.id);
            d.addProperty("desc", "达达门店 " + r.p.get("deliverShopNo"));
            r.u.delivers.removeIf(x -> type.equals(str(x, "deliverType")));
            r.u.delivers.add(d);
            return ok(d);
        });
        routes.put("v1/order/list.do", r -> {
            String target = r.p.get("target"), q = r.p.get("phone");
            if ((target == null || target.isEmpty()) && (q == null || q.isEmpty())) throw new Fail(6, "请求错误，参数不足：target");
            List<JsonObject> all = newestFirst(r.u.orders.stream().filter(o -> (target == null || inTarget(o, target))
                    && (q == null || String.valueOf(str(o, "phone")).endsWith(q) || q.equals(str(o, "daySn")))).collect(Collectors.toList()));
            return page(r, all, false);
        });
        routes.put("v1/order/handle.do", r -> {
            JsonObject o = order(r.u, r.need("orderId"));
            String opt = r.need("opt"), s = str(o, "status");
            switch (opt) {
                case "confirm":
                    need("unprocessed".equals(s));
                    o.addProperty("status", "valid");
                    o.addProperty("deliver", true);
                    JsonObject shop = shop(r.u, str(o, "type"));
                    if (shop != null && shop.get("deliverType").getAsInt() == 1) dispatch(r.u, o);
                    break;
                case "canel":
                    need(Arrays.asList("unprocessed", "valid", "booking").contains(s));
                    o.addProperty("status", "invalid");
                    break;
                case "agree":
                case "disagree":
                    need("refunding".equals(s) || "apply_cancel".equals(s));
                    o.addProperty("status", "agree".equals(opt) ? "invalid" : "valid");
                    break;
                case "send":
                    need(Arrays.asList("valid", "booking", "settled").contains(s));
                    dispatch(r.u, o);
                    o.addProperty("book", false);
                    if ("settled".equals(s)) o.addProperty("status", "delivering");
                    break;
                default:
                    throw new Fail(6, "参数错误：" + opt);
            }
            log("order " + o.get("orderId") + " " + opt + ": " + s + " -> " + o.get("status"));
            return ok(o);
        });
        routes.put("v1/order/queryNotPrint.do", r -> {
            List<JsonObject> l = newestFirst(r.u.orders.stream().filter(o -> Arrays.asList("valid", "booking", "invalid").contains(str(o, "status"))
                    && !r.u.printed.contains(str(o, "orderId") + "-" + str(o, "status"))).collect(Collectors.toList()));
            return ok(arr(l), l.size());
        });
        routes.put("v1/order/print/finish.do", r -> {
            int n = 0;
            for (String id : r.need("orderIds").split(",")) {
                id = id.trim();
                if (id.isEmpty()) continue;
                if (id.lastIndexOf('-') < 0) id = id + "-" + str(order(r.u, id), "status");
                if (r.u.printed.add(id)) n++;
            }
            return ok(new JsonPrimitive(n));
        });
        routes.put("v1/order/query/deal.do", r -> {
            JsonObject d = new JsonObject();
            d.add("orders", arr(newestFirst(r.u.orders.stream().filter(o -> Arrays.asList("unprocessed", "refunding", "apply_cancel")
                    .contains(str(o, "status"))).collect(Collectors.toList()))));
            return ok(d);
        });
        routes.put("v1/order/deliverTime.do", r -> {
            JsonObject o = order(r.u, r.need("orderId"));
            try {
                o.addProperty("deliverTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.need("time")).getTime());
            } catch (java.text.ParseException e) {
                throw new Fail(6, "参数错误：time");
            }
            o.addProperty("book", true);
            o.addProperty("deliver", true);
            return ok(o);
        });
        routes.put("v1/deliver/list.do", r -> {
            String status = r.need("status");
            return page(r, newestFirst(r.u.couriers.stream().filter(c -> status.equals(str(c, "status"))).collect(Collectors.toList())), true);
        });
        routes.put("v1/deliver/cancel.do", r -> {
            JsonObject c = courier(r.u, r.need("id"));
            String reason = REASONS.get(r.need("reasonId"));
            if (reason == null) throw new Fail(6, "参数错误：reasonId");
            need(Arrays.asList("1", "2", "-1").contains(str(c, "status")));
            c.addProperty("status", "5");
            c.addProperty("statusMsg", "商家取消：" + reason);
            c.addProperty("statusChangeAt", System.currentTimeMillis());
            for (JsonObject o : r.u.orders) if (o.get("orderId").equals(c.get("orderId"))) o.addProperty("deliver", false);
            return ok(view(c));
        });
        routes.put("v1/deliver/tips.do", r -> {
            JsonObject c = courier(r.u, r.need("id"));
            double tips;
            try {
                tips = Double.parseDouble(r.need("tips"));
            } catch (NumberFormatException e) {
                throw new Fail(6, "参数错误：tips");
            }
            if (tips <= 0) throw new Fail(7, "请先增加小费金额");
            need("1".equals(str(c, "status")) || "-1".equals(str(c, "status")));
            c.addProperty("currentTip", String.valueOf(num(c, "currentTip") + tips));
            return ok(view(c));
        });
        routes.put("v1/deliver/conf/info.do", r -> ok(r.u.conf));
        routes.put("v1/deliver/conf/save.do", r -> {
            JsonObject conf = new JsonObject();
            for (String k : new String[]{"normal_sec", "interval_sec", "gt_money", "delay_sec", "fixed_minute", "part_money", "gt_minute",
                    "max_money", "one_km_minute", "two_km_minute", "third_km_minute", "other_km_minute", "state"}) {
                conf.addProperty(k, (int) parseLong(r.need(k), 0));
            }
            conf.addProperty("auserId", Integer.parseInt(r.u.id));
            r.u.conf = conf;
            return ok(conf);
        });
        routes.put("v1/deliver/wifi/bound.do", r -> {
            String sn = r.need("sn");
            r.need("key");
            for (User u : users.values()) for (JsonObject w : u.wifis) if (sn.equals(str(w, "sn"))) throw new Fail(7, "设备已被绑定");
            JsonObject w = new JsonObject();
            w.addProperty("id", seq++);
            w.addProperty("sn", sn);
            w.addProperty("userId", r.u.id);
            r.u.wifis.add(w);
            return ok(w);
        });
        routes.put("v1/deliver/wifi/list.do", r -> ok(arr(r.u.wifis)));
        routes.put("v1/user/boundCode.do", r -> {
            r.need("inviteCode");
            throw new Fail(7, "激活码无效");
        });
        routes.put("v1/recharge.do", r -> {
            Buy b = new Buy();
            b.channel = r.need("channel");
            b.money = r.need("money");
            double money;
            try {
                money = Double.parseDouble(b.money);
            } catch (NumberFormatException e) {
                throw new Fail(6, "参数错误：money");
            }
            b.userId = r.u.id;
            b.code = "B" + System.currentTimeMillis() + seq++;
            buys.put(b.code, b);
            JsonObject charge = new JsonObject();
            charge.addProperty("id", "ch_" + b.code);
            charge.addProperty("object", "charge");
            charge.addProperty("channel", b.channel);
            charge.addProperty("amount", Math.round(money * 100));
            charge.addProperty("order_no", b.code);
            charge.addProperty("paid", false);
            charge.addProperty("livemode", false);
            JsonObject d = new JsonObject();
            d.addProperty("charge", charge.toString());
            d.addProperty("buyOrderCode", b.code);
            log("buy order " + b.code + " for user " + b.userId + ": " + b.money);
            return ok(d);
        });
        routes.put("v1/recharge/query.do", r -> {
            Buy b = buys.get(r.need("buyOrderCode"));
            if (b == null || !b.userId.equals(r.u.id)) throw new Fail(8, "订单不存在");
            if (!b.paid) throw new Fail(7, "订单未支付");
            JsonObject a = ok(null);
            a.addProperty("code", 200);
            a.addProperty("msg", "支付成功");
            return a;
        });
    }

    // ---- seed ----

    private void loadSeed(String path) throws IOException {
        try {
            loadSeed(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (Fail f) {
            throw new IOException("bad seed " + path + ": " + f.getMessage());
        }
    }

    private void loadSeed(JsonObject seed) throws Fail {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject s = e.getAsJsonObject();
            relTimes(s, now);
            User u = new User();
            u.id = str(s, "id");
            u.phone = str(s, "phone");
            u.pwd = str(s, "pwd");
            u.nick = str(s, "nick");
            u.name = str(s, "name");
            u.address = str(s, "address");
            u.expireAt = s.has("expireAt") ? s.get("expireAt").getAsLong() : 0;
            u.conf = s.getAsJsonObject("conf");
            u.conf.addProperty("auserId", Integer.parseInt(u.id));
            for (String k : new String[]{"shops", "delivers", "orders", "couriers"}) {
                List<JsonObject> l = k.equals("shops") ? u.shops : k.equals("delivers") ? u.delivers : k.equals("orders") ? u.orders : u.couriers;
                for (JsonElement x : s.getAsJsonArray(k)) l.add(x.getAsJsonObject());
            }
            for (JsonObject sh : u.shops) sh.addProperty("userId", Integer.parseInt(u.id));
            for (JsonObject d : u.delivers) d.addProperty("userId", u.id);
            for (JsonObject o : u.orders) fillOrder(u, o, now);
            for (JsonObject c : u.couriers) {
                relTimes(c, now);
                JsonObject o = order(u, str(c, "orderId"));
                for (String k : new String[]{"type", "daySn", "consigness", "phone", "deliverPoi", "dist", "totalPrice"}) c.add(k, o.get(k));
                if (!c.has("statusChangeAt")) c.addProperty("statusChangeAt", c.get("createAt").getAsLong());
            }
            users.put(u.id, u);
            nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
        }
    }

    private static void relTimes(JsonObject o, long now) {
        for (String k : new ArrayList<>(o.keySet())) {
            if (k.endsWith("Ago")) o.addProperty(k.substring(0, k.length() - 3), now - o.remove(k).getAsLong() * MIN);
            else if (k.endsWith("In")) o.addProperty(k.substring(0, k.length() - 2), now + o.remove(k).getAsLong() * MIN);
        }
    }

    /** Completes a seed order the way a platform sends it: item totals, fee groups and prices. */
    private static void fillOrder(User u, JsonObject o, long now) throws Fail {
        relTimes(o, now);
        String type = str(o, "type");
        JsonObject shop = shop(u, type);
        if (shop == null) throw new Fail(8, "seed order " + str(o, "orderId") + " has no " + type + " shop");
        o.addProperty("shopId", shop.get("shopId").getAsString());
        o.addProperty("shopName", u.name);
        o.addProperty("plfOrderId", type.toUpperCase(Locale.US) + "2024" + str(o, "orderId"));
        double sum = 0, pack = num(o, "packageFee"), fee = num(o, "deliverFee"), off = num(o, "discount");
        int qty = 0;
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            int q = it.get("quantity").getAsInt();
            sum += num(it, "price") * q;
            qty += q;
            it.addProperty("total", money(num(it, "price") * q));
            it.addProperty("price", money(num(it, "price")));
            it.addProperty("quantity", String.valueOf(q));
        }
        JsonArray groups = new JsonArray();
        groups.add(group("餐盒费", pack));
        groups.add(group("配送费", fee));
        if (off > 0) groups.add(group("满减优惠", -off));
        o.add("orderGroups", groups);
        o.remove("discount");
        o.addProperty("packageFee", money(pack));
        o.addProperty("deliverFee", money(fee));
        o.addProperty("totalQuantity", String.valueOf(qty));
        o.addProperty("oriPrice", money(sum + pack + fee));
        o.addProperty("totalPrice", money(sum + pack + fee - off));
        o.addProperty("income", money(sum + pack - off));
        if (!o.has("payType")) o.addProperty("payType", "在线支付");
        if (!o.has("deliverTime")) o.addProperty("deliverTime", o.get("createAt").getAsLong() + 45 * MIN);
        for (String k : new String[]{"book", "deliver"}) if (!o.has(k)) o.addProperty(k, false);
        if (!o.has("statusMsg")) o.addProperty("statusMsg", "");
    }

    private static JsonObject group(String name, double price) {
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("price", money(price));
        return g;
    }
}
