/*
 * Stand-in for the app's backend server (accounts, rides, SOS contacts, talk rooms, weather, app and
 * firmware versions, feedback and uploads), which can't be had here. Plain JDK HTTP server; data
 * lives in memory. The optional data folder holds what an operator would publish: releases.txt,
 * firmware/<version>.zip, weather.csv, channels.txt, statements/<identification>[.<lang>].html and
 * the web pages pages/<id>[.<lang>].html, served at <lang>/<id> (see README). Every reply is the app's envelope {code, msg, data}; code 0 is success.
 * Verification codes and SOS alerts it would send by SMS or mail are printed to its log instead.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer {
    /** Reply codes: 103 and 104 are the ones the app's ResponseLogInterceptor treats as a dead login. */
    public static final int OK = 0, BAD_REQUEST = 100, SERVER_ERROR = 101, TOKEN_UNKNOWN = 103, TOKEN_EXPIRED = 104,
            NOT_FOUND = 105, WRONG_CODE = 107, WRONG_PASSWORD = 108, BUSY = 109, EXISTS = 116;
    static final long CODE_LIFE_MS = 10 * 60_000L, TOKEN_LIFE_MS = 30L * 24 * 3600_000L, RTC_LIFE_S = 24 * 3600L;
    static final int PAGE_SIZE = 20;
    /** IM accounts are the user id behind this prefix, which the app's chat-room code strips off again. */
    static final String ACCID_PREFIX = "skiing_";
    static final String[] RIDE_NUMBERS = {"start_date", "end_date", "distance", "time_active", "active_nums", "max_speed",
            "max_drop", "max_slope", "skateboard_type"};
    static final String[] RIDE_TEXTS = {"activity_name", "feelings", "longitude", "latitude", "Coords", "Elevations",
            "Distances", "Speeds"};
    static final String[] CHANNEL_FIELDS = {"channel_tx", "channel_rx", "sub_audio_tx", "sub_audio_rx"};

    private final HttpServer http;
    private final File dataDir;
    private final SecureRandom random = new SecureRandom();
    /**
     * Accounts, sessions, codes, rooms and the other state below live only in these in-memory maps
     * and lists, so everything is lost when the process ends.
     */
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Object[]> rtcTokens = new HashMap<>();
    /**
     * Uploaded files and ride thumbnails are kept here as bytes and served back by this server
     * under files/up/, nowhere else.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, Object>> sosEvents = new ArrayList<>();
    private int nextUser = 10001, nextRide = 1, nextContact = 1, nextUpload = 1, nextRoom = 1;

    private StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on port " + port() + (dataDir != null ? ", data folder " + dataDir : ", no data folder"));
    }

    /** Starts a server on the given port (0 = a free one), reading published files from dataDir (may be null). */
    public static StandInServer start(int port, File dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? new File(args[1]) : null);
        log("base URL " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's API settings take, e.g. http://localhost:8080/ */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** For the IM stand-in: whether accid/imtoken is a login this server handed out (accid is "skiing_" + user id). */
    public synchronized boolean acceptsImLogin(String accid, String imToken) {
        try {
            User u = accid.startsWith(ACCID_PREFIX) ? users.get(Integer.valueOf(accid.substring(ACCID_PREFIX.length()))) : null;
            return u != null && u.imToken.equals(imToken);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The SOS alerts received so far: user_id, latitude, longitude, time and the contacts' ec_ids. */
    public synchronized List<Map<String, Object>> sosEvents() {
        return new ArrayList<>(sosEvents);
    }

    /** For the voice stand-in: whether rtcToken admits its holder to the channel (room code) and has not expired. */
    public synchronized boolean acceptsRoomToken(String channelName, String rtcToken) {
        Object[] t = rtcTokens.get(rtcToken);
        return t != null && ((Room) t[0]).code.equals(channelName) && (Long) t[2] > System.currentTimeMillis() / 1000;
    }

    static void log(String s) {
        System.out.println("[stand-in server] " + s);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Object[]> files = new HashMap<>();
        String base;

        String s(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new Fail(BAD_REQUEST, "missing " + k);
            return v;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        try {
            if (path.startsWith("files/")) {
                byte[] b = file(path.substring(6));
                log(ex.getRequestMethod() + " " + path + " -> " + (b == null ? 404 : 200));
                send(ex, b == null ? 404 : 200, "application/octet-stream", b == null ? new byte[0] : b);
                return;
            }
            if (path.matches("[a-z]{2}/[^/]+")) {
                // pages the app opens at <base>/<lang>/<id>: pages/<id>.<lang>.html, else pages/<id>.html
                String[] p = path.split("/");
                File f = data("pages/" + p[1] + "." + p[0] + ".html");
                f = f != null ? f : data("pages/" + p[1] + ".html");
                log(ex.getRequestMethod() + " " + path + " -> " + (f == null ? 404 : 200));
                send(ex, f == null ? 404 : 200, "text/html; charset=utf-8", f == null ? new byte[0] : Files.readAllBytes(f.toPath()));
                return;
            }
            Req r = parse(ex);
            Map<String, Object> reply;
            try {
                reply = obj("code", OK, "msg", "success", "data", route(path, r));
            } catch (Fail f) {
                reply = obj("code", f.code, "msg", f.getMessage());
            }
            log(ex.getRequestMethod() + " " + path + " -> code " + reply.get("code") + " " + reply.get("msg"));
            send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            log(path + " failed: " + e);
            send(ex, 500, "application/json; charset=utf-8",
                    json(obj("code", SERVER_ERROR, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** Query string, url-encoded form and multipart parts (text parts as fields, file parts kept as bytes). */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            String sep = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : all.split(Pattern.quote(sep))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (fileName.find()) {
                    r.files.put(name.group(1), new Object[]{fileName.group(1), content.getBytes(StandardCharsets.ISO_8859_1)});
                } else {
                    r.p.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
        return o.toByteArray();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        json(b, o);
        return b.toString();
    }

    private static void json(StringBuilder b, Object o) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                json(b, String.valueOf(e.getKey()));
                b.append(':');
                json(b, e.getValue());
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            for (Object e : (Collection<?>) o) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                json(b, e);
            }
            b.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** A number sent as text: whole values as long, others as double, anything unreadable as 0. */
    static Number num(String s) {
        try {
            double d = Double.parseDouble(s);
            if (Double.isNaN(d) || Double.isInfinite(d)) return 0L;
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : (Number) d;
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** Compares dotted versions part by part ("2.10.0" > "2.9.1"). */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (u != v) return u < v ? -1 : 1;
        }
        return 0;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- data folder and files

    private File data(String rel) {
        if (dataDir == null) return null;
        try {
            File f = new File(dataDir, rel).getCanonicalFile();
            return f.getPath().startsWith(dataDir.getCanonicalPath() + File.separator) && f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    private List<String> lines(String rel) throws IOException {
        File f = data(rel);
        List<String> out = new ArrayList<>();
        if (f != null) {
            for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!l.trim().isEmpty() && !l.trim().startsWith("#")) out.add(l.trim());
            }
        }
        return out;
    }

    /** files/up/... are uploads kept in memory, anything else a file of the data folder. */
    private byte[] file(String rel) throws IOException {
        if (uploads.containsKey(rel)) return uploads.get(rel);
        File f = data(rel);
        return f == null ? null : Files.readAllBytes(f.toPath());
    }

    private String store(Req r, String part) {
        Object[] f = r.files.get(part);
        if (f == null) throw new Fail(BAD_REQUEST, "missing file part " + part);
        String rel = "up/" + (nextUpload++) + "_" + String.valueOf(f[0]).replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(rel, (byte[]) f[1]);
        return r.base + "files/" + rel;
    }

    // ---------------------------------------------------------------- routes

    private Object route(String path, Req r) throws IOException {
        switch (path) {
            case "other/validate/sms":
                return sendCode(key("2", r.need("mobile"), r.s("zone")), "SMS to +" + zone(r.s("zone")) + " " + r.need("mobile"), r);
            case "other/validate/email":
                return sendCode(key("3", r.need("email"), null), "mail to " + r.need("email"), r);
            case "other/Validate/verification_code":
                return verifyForCancel(auth(r), r);
            case "user/register/index":
                return register(r);
            case "user/login":
                return login(r);
            case "user/login/anonymous":
                return loginResult(newUser(), null);
            case "user/resetpwd/index":
                return resetPassword(r);
            case "user/account": {
                User u = auth(r);
                return loginResult(u, r.s("token"));
            }
            case "user/account/update":
                return updateUser(auth(r), r);
            case "user/account/avatarUpload": {
                User u = auth(r);
                u.avatar = store(r, "file");
                return obj("avatar", u.avatar);
            }
            case "user/account/logout":
                if (r.s("token") != null) sessions.remove(r.s("token"));
                return null;
            case "user/account/cancel":
                return cancelAccount(auth(r), r);
            case "user/account/interIndex":
                return auth(r).logins;
            case "skiing/record/up":
                return uploadRide(auth(r), r);
            case "skiing/record/lists":
                return rideList(auth(r), r);
            case "skiing/record/detail":
                return ride(auth(r), r);
            case "skiing/record/delete":
                auth(r).rides.remove(ride(auth(r), r).get("activity_id"));
                return null;
            case "skiing/record/renameFeelings":
                ride(auth(r), r).put("feelings", r.p.containsKey("feelings") ? r.p.get("feelings") : "");
                return null;
            case "other/emergency/contacts":
                return auth(r).contacts;
            case "other/emergency/save":
                return saveContact(auth(r), r, null);
            case "other/emergency/update":
                saveContact(auth(r), r, contact(auth(r), r));
                return null;
            case "other/emergency/delete":
                auth(r).contacts.remove(contact(auth(r), r));
                return null;
            case "other/emergency/fall":
                return fall(auth(r), r);
            case "skiing/channel/index":
                return channels(r);
            case "chatroom/group/token":
                return roomToken(auth(r), r);
            case "chatroom/group/userInfoListByIds":
                return userInfos(auth(r), r);
            case "other/Lang":
                return statement(r);
            case "other/version/check":
                return versionCheck(r);
            case "other/Ota/getLastVersion":
                return firmware(r);
            case "other/weather/index":
                return weather(r);
            case "other/feedback/save":
                return saveFeedback(r);
            case "other/upload/img":
                return obj("url", store(r, "file"));
            default:
                if (path.startsWith("skiing/group/")) return group(path.substring(13), auth(r), r);
                throw new Fail(NOT_FOUND, "no such endpoint: " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    static final class User {
        int id;
        // a new account's height and weight are numbers: the app reads them with Integer.parseInt; its birthday
        // is a y-m-d date, the form the app's date picker splits
        String mobile = "", zone = "", email = "", password, nick = "", birth = "2000-01-01", height = "0", weight = "0", avatar = "",
                imToken, authorize;
        int gender;
        long reg = System.currentTimeMillis() / 1000, last;
        final List<String> keys = new ArrayList<>();
        final List<Map<String, Object>> logins = new ArrayList<>();
        final List<Map<String, Object>> contacts = new ArrayList<>();
        final Map<String, Map<String, Object>> rides = new LinkedHashMap<>();
    }

    static final class Session {
        final User user;
        final long until;

        Session(User user, long until) {
            this.user = user;
            this.until = until;
        }
    }

    static String zone(String z) {
        return z == null ? "" : z.replaceAll("[^0-9]", "");
    }

    /** Account key by login type: 2 phone (zone + number), 3 e-mail, 4..8 third-party uid. */
    static String key(String type, String name, String zone) {
        if ("2".equals(type)) return "m:" + zone(zone) + ":" + name.replaceAll("[^0-9]", "");
        if ("3".equals(type)) return "e:" + name.toLowerCase(Locale.ROOT);
        return "t" + type + ":" + name;
    }

    private User auth(Req r) {
        String token = r.s("token");
        Session s = token == null ? null : sessions.get(token);
        if (s == null) throw new Fail(TOKEN_UNKNOWN, "unknown token, log in again");
        if (s.until < System.currentTimeMillis()) {
            sessions.remove(token);
            throw new Fail(TOKEN_EXPIRED, "token expired, log in again");
        }
        return s.user;
    }

    private Object sendCode(String key, String to, Req r) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE_MS)});
        // The code is never sent to a phone or mailbox; it is only printed here, so whoever
        // registers or verifies must read it from this log.
        log(to + " (type " + r.s("type") + "): your verification code is " + code + ", valid 10 minutes");
        return null;
    }

    private void checkCode(String key, String code) {
        String[] c = codes.get(key);
        if (c == null || !c[0].equals(code)) throw new Fail(WRONG_CODE, "wrong verification code");
        codes.remove(key);
        if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail(WRONG_CODE, "verification code expired");
    }

    private User newUser() {
        User u = new User();
        u.id = nextUser++;
        u.imToken = randomHex(16);
        users.put(u.id, u);
        return u;
    }

    private void addLogin(User u, String key, int type, String uuid, String nick, String zone) {
        u.keys.add(key);
        accounts.put(key, u);
        u.logins.add(obj("uuid", uuid, "nick", nick, "zone", zone, "type", type));
    }

    private Object register(Req r) {
        String type = r.need("type"), name = r.need("name"), key = key(type, name, r.s("zone"));
        if (!"2".equals(type) && !"3".equals(type)) throw new Fail(BAD_REQUEST, "register by phone (2) or e-mail (3)");
        if (accounts.containsKey(key)) throw new Fail(EXISTS, "account already exists");
        String password = r.need("password");
        checkCode(key, r.need("code"));
        User u = newUser();
        u.password = hash(password);
        if ("2".equals(type)) {
            u.mobile = name;
            u.zone = zone(r.s("zone"));
        } else {
            u.email = name;
        }
        addLogin(u, key, Integer.parseInt(type), name, "", u.zone);
        return loginResult(u, null);
    }

    private Object login(Req r) {
        String type = r.need("loginType");
        User u;
        if ("2".equals(type) || "3".equals(type)) {
            u = accounts.get(key(type, r.need("name"), r.s("zone")));
            if (u == null) throw new Fail(NOT_FOUND, "account does not exist");
            if (!hash(r.need("password")).equals(u.password)) throw new Fail(WRONG_PASSWORD, "wrong password");
        } else {
            String uid = r.s("uuid") != null ? r.s("uuid") : r.need("unionid");
            u = accounts.get(key(type, uid, null));
            if (u == null) {
                u = newUser();
                u.nick = r.s("nick") != null ? r.s("nick") : "";
                addLogin(u, key(type, uid, null), (int) num(type).longValue(), uid, u.nick, "");
            }
        }
        return loginResult(u, null);
    }

    /** The LoginResult shape; a null token opens a new session. */
    private Object loginResult(User u, String token) {
        if (token == null) {
            token = randomHex(16);
            sessions.put(token, new Session(u, System.currentTimeMillis() + TOKEN_LIFE_MS));
            u.last = System.currentTimeMillis() / 1000;
        }
        double distance = 0, maxDrop = 0;
        long time = 0, runs = 0;
        for (Map<String, Object> ride : u.rides.values()) {
            distance += ((Number) ride.get("distance")).doubleValue();
            maxDrop = Math.max(maxDrop, ((Number) ride.get("max_drop")).doubleValue());
            time += ((Number) ride.get("time_active")).longValue();
            runs += ((Number) ride.get("active_nums")).longValue();
        }
        return obj("user_id", u.id, "user_name", !u.email.isEmpty() ? u.email : u.mobile, "user_mobile", u.mobile,
                "user_email", u.email, "last_logintime", u.last, "reg_time", u.reg, "user_mobile_zone", u.zone,
                "birth", u.birth, "height", u.height, "weight", u.weight, "nick", u.nick, "gender", u.gender,
                "avatar", u.avatar, "datetime", System.currentTimeMillis() / 1000, "token", token,
                "imtoken", u.imToken, "accid", ACCID_PREFIX + u.id,
                "act_max_drop", String.valueOf(num(String.valueOf(maxDrop))), "act_total_count", String.valueOf(u.rides.size()),
                "act_total_distance", String.valueOf(num(String.valueOf(distance))), "act_total_nums", String.valueOf(runs),
                "act_total_time", String.valueOf(time));
    }

    private Object resetPassword(Req r) {
        String key = key(r.need("type"), r.need("name"), r.s("zone"));
        User u = accounts.get(key);
        if (u == null) throw new Fail(NOT_FOUND, "account does not exist");
        String password = r.need("password");
        checkCode(key, r.need("code"));
        u.password = hash(password);
        for (Iterator<Session> i = sessions.values().iterator(); i.hasNext(); ) if (i.next().user == u) i.remove();
        return null;
    }

    private Object updateUser(User u, Req r) {
        if (r.s("nick") != null) u.nick = r.s("nick");
        if (r.s("birth") != null) u.birth = r.s("birth");
        if (r.s("height") != null) u.height = r.s("height");
        if (r.s("weight") != null) u.weight = r.s("weight");
        if (r.s("gender") != null) u.gender = num(r.s("gender")).intValue();
        return null;
    }

    /** Checks a code sent to the account's own phone or e-mail and hands out the authorize value that cancel takes. */
    private Object verifyForCancel(User u, Req r) {
        String key = r.s("email") != null ? key("3", r.s("email"), null) : key("2", r.need("mobile"), r.s("zone"));
        if (!u.keys.contains(key)) throw new Fail(NOT_FOUND, "not this account's phone or e-mail");
        checkCode(key, r.need("code"));
        u.authorize = randomHex(16);
        return obj("authorize", u.authorize);
    }

    private Object cancelAccount(User u, Req r) {
        boolean ownLogin = !u.mobile.isEmpty() || !u.email.isEmpty();
        if (ownLogin && (u.authorize == null || !u.authorize.equals(r.s("authorize")))) {
            throw new Fail(WRONG_CODE, "verify the account first");
        }
        for (String k : u.keys) accounts.remove(k);
        for (Iterator<Session> i = sessions.values().iterator(); i.hasNext(); ) if (i.next().user == u) i.remove();
        for (Room room : rooms.values()) room.members.remove(u.id);
        users.remove(u.id);
        log("account " + u.id + " cancelled");
        return null;
    }

    // ---------------------------------------------------------------- rides

    private Object uploadRide(User u, Req r) throws IOException {
        for (Map<String, Object> old : u.rides.values()) {
            if (old.get("start_date").equals(num(r.s("start_date")))) return uploadReply(old);
        }
        Map<String, Object> ride = new LinkedHashMap<>();
        String id = String.valueOf(nextRide++);
        ride.put("activity_id", id);
        for (String k : RIDE_NUMBERS) ride.put(k, num(r.s(k)));
        for (String k : RIDE_TEXTS) ride.put(k, r.p.containsKey(k) ? r.p.get(k) : "");
        Map<String, String> near = nearestWeather(ride.get("latitude") + "", ride.get("longitude") + "");
        ride.put("city", near == null ? "" : near.get("city"));
        byte[] thumb = thumbnail(String.valueOf(ride.get("Coords")));
        if (thumb != null) uploads.put("up/thumb_" + id + ".png", thumb);
        ride.put("ThumbURL", thumb == null ? "" : r.base + "files/up/thumb_" + id + ".png");
        u.rides.put(id, ride);
        return uploadReply(ride);
    }

    private static Object uploadReply(Map<String, Object> ride) {
        return obj("activity_id", ride.get("activity_id"), "ThumbURL", ride.get("ThumbURL"), "city", ride.get("city"));
    }

    /** The track drawn from Coords ("lat,lng" pairs) as a small PNG, or null without two points. */
    static byte[] thumbnail(String coords) throws IOException {
        List<double[]> pts = new ArrayList<>();
        Matcher m = Pattern.compile("(-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?),(-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?)").matcher(coords);
        while (m.find()) pts.add(new double[]{Double.parseDouble(m.group(2)), Double.parseDouble(m.group(1))});
        if (pts.size() < 2) return null;
        double minX = 1e9, minY = 1e9, maxX = -1e9, maxY = -1e9;
        for (double[] p : pts) {
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        double scale = 180 / Math.max(1e-9, Math.max(maxX - minX, maxY - minY));
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setColor(new Color(0x1E88E5));
        g.setStroke(new BasicStroke(3));
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            g.drawLine((int) (10 + (a[0] - minX) * scale), (int) (190 - (a[1] - minY) * scale),
                    (int) (10 + (b[0] - minX) * scale), (int) (190 - (b[1] - minY) * scale));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Object rideList(User u, Req r) {
        List<Map<String, Object>> all = new ArrayList<>(u.rides.values());
        all.sort(Comparator.comparing((Map<String, Object> x) -> ((Number) x.get("start_date")).longValue()).reversed());
        int page = Math.max(1, num(r.s("pageindex")).intValue());
        List<Map<String, Object>> lists = new ArrayList<>();
        double distance = 0, maxDrop = 0;
        long time = 0, runs = 0;
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> x = all.get(i);
            distance += ((Number) x.get("distance")).doubleValue();
            maxDrop = Math.max(maxDrop, ((Number) x.get("max_drop")).doubleValue());
            time += ((Number) x.get("time_active")).longValue();
            runs += ((Number) x.get("active_nums")).longValue();
            if (i >= (page - 1) * PAGE_SIZE && i < page * PAGE_SIZE) {
                lists.add(obj("activity_id", x.get("activity_id"), "start_date", x.get("start_date"),
                        "skateboard_type", x.get("skateboard_type"), "distance", x.get("distance"), "max_drop", x.get("max_drop"),
                        "max_slope", x.get("max_slope"), "active_nums", x.get("active_nums"), "ThumbURL", x.get("ThumbURL"),
                        "max_speed", x.get("max_speed")));
            }
        }
        return obj("total_distance", distance, "total_time", time, "total_nums", all.size(), "max_drop", maxDrop,
                "total_active_nums", runs, "lists", lists);
    }

    private Map<String, Object> ride(User u, Req r) {
        Map<String, Object> ride = u.rides.get(r.need("activity_id"));
        if (ride == null) throw new Fail(NOT_FOUND, "no such record");
        return ride;
    }

    // ---------------------------------------------------------------- SOS

    private Map<String, Object> contact(User u, Req r) {
        String id = r.need("ec_id");
        for (Map<String, Object> c : u.contacts) if (id.equals(c.get("ec_id"))) return c;
        throw new Fail(NOT_FOUND, "no such contact");
    }

    private Object saveContact(User u, Req r, Map<String, Object> c) {
        if (r.s("mobile") == null && r.s("email") == null) throw new Fail(BAD_REQUEST, "missing mobile or email");
        if (c == null) {
            c = obj("ec_id", String.valueOf(nextContact++));
            u.contacts.add(c);
        }
        String name = r.s("remarks") != null ? r.s("remarks") : "";
        c.put("name", name);
        c.put("remarks", name);
        c.put("mobile", r.s("mobile") != null ? r.s("mobile") : "");
        c.put("zone", zone(r.s("zone")));
        c.put("email", r.s("email") != null ? r.s("email") : "");
        return obj("ec_id", c.get("ec_id"));
    }

    private Object fall(User u, Req r) {
        String lat = r.need("latitude"), lng = r.need("longitude");
        List<Object> sentTo = new ArrayList<>();
        String who = u.nick.isEmpty() ? (u.mobile.isEmpty() ? u.email : u.mobile) : u.nick;
        for (Map<String, Object> c : u.contacts) {
            String to = !"".equals(c.get("mobile")) ? "SMS to +" + c.get("zone") + " " + c.get("mobile") : "mail to " + c.get("email");
            // No SMS or mail leaves this server: each contact's alert is only printed, and the
            // event is kept for sosEvents().
            log(to + ": SOS - " + who + " may have fallen at " + lat + "," + lng
                    + " https://www.openstreetmap.org/?mlat=" + lat + "&mlon=" + lng);
            sentTo.add(c.get("ec_id"));
        }
        sosEvents.add(obj("user_id", u.id, "latitude", lat, "longitude", lng, "time", System.currentTimeMillis() / 1000,
                "contacts", sentTo));
        return obj("contacts", sentTo.size());
    }

    // ---------------------------------------------------------------- talk

    static final class Room {
        String id, code;
        int creator;
        Integer talker;
        final Map<String, String> channel = new LinkedHashMap<>();
        final Set<Integer> members = new LinkedHashSet<>();
    }

    private Room newRoom(User creator, Req r) {
        Room room = new Room();
        do room.code = String.format("%06d", 100000 + random.nextInt(900000)); while (rooms.containsKey(room.code));
        room.id = String.valueOf(nextRoom++);
        room.creator = creator.id;
        for (String k : CHANNEL_FIELDS) room.channel.put(k, r.s(k) != null ? r.s(k) : "0");
        room.members.add(creator.id);
        rooms.put(room.code, room);
        log("room " + room.code + " created by " + creator.id);
        return room;
    }

    private Room room(String code) {
        Room room = code == null ? null : rooms.get(code);
        if (room == null) throw new Fail(NOT_FOUND, "no room with code " + code);
        return room;
    }

    /** The creator goes by its IM account: ChatRoomUtils.isCreator compares it with the account the IM logged in with. */
    private static Map<String, Object> session(Room room) {
        Map<String, Object> m = obj("roomid", room.id, "creator", ACCID_PREFIX + room.creator);
        m.putAll(room.channel);
        m.put("code", room.code);
        m.put("talker", room.talker == null ? "" : String.valueOf(room.talker));
        m.put("members", new ArrayList<>(room.members));
        return m;
    }

    /** skiing/group/chatroomCreate makes a room; other actions act on the room named by code: join/change its channel, quit, request or release the talk floor. */
    private Object group(String action, User u, Req r) {
        if ("chatroomCreate".equals(action)) return session(newRoom(u, r));
        Room room = room(r.s("code"));
        String a = action.toLowerCase(Locale.ROOT);
        if (a.contains("quit") || a.contains("leave") || a.contains("exit")) {
            room.members.remove(u.id);
            if (Integer.valueOf(u.id).equals(room.talker)) room.talker = null;
        } else if (a.contains("release")) {
            if (Integer.valueOf(u.id).equals(room.talker)) room.talker = null;
        } else if (r.s("channel_tx") == null && r.s("channel_rx") == null) {
            if (room.talker != null && room.talker != u.id && room.members.contains(room.talker)) {
                throw new Fail(BUSY, "someone else is talking");
            }
            room.members.add(u.id);
            room.talker = u.id;
        } else {
            room.members.add(u.id);
            for (String k : CHANNEL_FIELDS) if (r.s(k) != null) room.channel.put(k, r.s(k));
        }
        return session(room);
    }

    /** Voice-room token: no channel_name creates a room, a 6-digit code joins it (or renews the token). */
    private Object roomToken(User u, Req r) {
        Room room = r.s("channel_name") == null ? newRoom(u, r) : room(r.s("channel_name"));
        room.members.add(u.id);
        String token = randomHex(24);
        long until = System.currentTimeMillis() / 1000 + RTC_LIFE_S;
        rtcTokens.put(token, new Object[]{room, u.id, until});
        return obj("expiration_at", until, "rtc_token", token, "uid", u.id, "channel_name", room.code, "yx_chat_room_id", room.id);
    }

    private Object userInfos(User me, Req r) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String id : r.need("user_id_arr").split("[,\\s\\[\\]]+")) {
            User u = id.matches("\\d+") ? users.get(Integer.valueOf(id)) : null;
            if (u != null) out.put(id, obj("avatar", u.avatar, "nick", u.nick));
        }
        return out;
    }

    /** Public radio channels from channels.txt (en_name|cn_name|channel_tx|channel_rx|sub_audio_tx|sub_audio_rx), when newer than last_updatetime. */
    private Object channels(Req r) throws IOException {
        List<Object> out = new ArrayList<>();
        File f = data("channels.txt");
        if (f == null || f.lastModified() / 1000 <= num(r.s("last_updatetime")).longValue()) return out;
        Map<String, Map<String, Object>> areas = new LinkedHashMap<>();
        int n = 0;
        for (String line : lines("channels.txt")) {
            String[] c = line.split("\\|", -1);
            if (c.length < 6) continue;
            Map<String, Object> area = areas.get(c[0]);
            if (area == null) {
                area = obj("ca_id", String.valueOf(areas.size() + 1), "cn_name", c[1], "en_name", c[0], "list", new ArrayList<>());
                areas.put(c[0], area);
            }
            @SuppressWarnings("unchecked") List<Object> list = (List<Object>) area.get("list");
            list.add(obj("cl_id", String.valueOf(++n), "channel_tx", c[2], "channel_rx", c[3], "sub_audio_tx", c[4],
                    "sub_audio_rx", c[5], "type", 0));
        }
        out.addAll(areas.values());
        return out;
    }

    // ---------------------------------------------------------------- other

    /** statements/<identification>.<lang>.html, else statements/<identification>.html: first line title, the rest content. */
    private Object statement(Req r) throws IOException {
        String id = r.need("identification").replaceAll("[^A-Za-z0-9_-]", "");
        String lang = r.s("lang") == null ? "" : r.s("lang").replaceAll("[^A-Za-z0-9_-]", "");
        File f = data("statements/" + id + "." + lang + ".html");
        if (f == null) {
            f = data("statements/" + id + ".html");
            lang = "en";
        }
        if (f == null) throw new Fail(NOT_FOUND, "no statement " + id);
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
        int nl = text.indexOf('\n') < 0 ? text.length() : text.indexOf('\n');
        return obj("title", text.substring(0, nl).trim(), "content", text.substring(nl).trim(), "lang", lang);
    }

    /** releases.txt lines: version force(0|1) file-in-data-folder release notes... */
    private Object versionCheck(Req r) throws IOException {
        String current = r.need("version").replace("_debug", "");
        String[] latest = null;
        for (String line : lines("releases.txt")) {
            String[] c = line.split("\\s+", 4);
            if (c.length >= 3 && (latest == null || compareVersions(c[0], latest[0]) > 0)) latest = c;
        }
        if (latest == null || compareVersions(latest[0], current) <= 0) {
            return obj("isforce", "2", "version", latest == null ? current : latest[0], "url", "", "renew", "");
        }
        return obj("isforce", "1".equals(latest[1]) ? "1" : "0", "version", latest[0], "url", r.base + "files/" + latest[2],
                "renew", latest.length > 3 ? latest[3] : "");
    }

    /** The highest firmware/<version>.zip against the helmet's softVersion. */
    private Object firmware(Req r) {
        String current = r.s("softVersion") != null ? r.s("softVersion") : "0";
        String[] names = dataDir == null ? null : new File(dataDir, "firmware").list();
        String best = null;
        if (names != null) {
            for (String n : names) {
                if (n.endsWith(".zip") && (best == null || compareVersions(n, best) > 0)) best = n;
            }
        }
        if (best == null) throw new Fail(NOT_FOUND, "no firmware published");
        String version = best.substring(0, best.length() - 4);
        boolean newer = compareVersions(version, current) > 0;
        return obj("is_need_upgrade", newer ? "1" : "0", "hardware_version", r.s("hardwareVersion"), "soft_version", version,
                "prompt_type", "0", "url", r.base + "files/firmware/" + best, "id", best);
    }

    /** The weather.csv row (header: lat,lng,then WeatherData's fields) nearest to lat/lng, or null. */
    private Map<String, String> nearestWeather(String lat, String lng) throws IOException {
        List<String> rows = lines("weather.csv");
        if (rows.isEmpty() || lat.isEmpty() || lng.isEmpty()) return null;
        String[] head = rows.get(0).split(",", -1);
        double y = num(lat).doubleValue(), x = num(lng).doubleValue(), best = Double.MAX_VALUE;
        Map<String, String> found = null;
        for (String row : rows.subList(1, rows.size())) {
            String[] c = row.split(",", -1);
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < head.length && i < c.length; i++) m.put(head[i].trim(), c[i].trim());
            double dy = num(m.get("lat")).doubleValue() - y, dx = (num(m.get("lng")).doubleValue() - x) * Math.cos(Math.toRadians(y));
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                found = m;
            }
        }
        return found;
    }

    private Object weather(Req r) throws IOException {
        String[] lngLat = r.need("lng").split(",");
        if (lngLat.length < 2) throw new Fail(BAD_REQUEST, "lng must be \"lng,lat\"");
        Map<String, String> w = nearestWeather(lngLat[1].trim(), lngLat[0].trim());
        if (w == null) throw new Fail(NOT_FOUND, "no weather data");
        w.remove("lat");
        w.remove("lng");
        return w;
    }

    private Object saveFeedback(Req r) {
        if (r.s("content") == null) throw new Fail(BAD_REQUEST, "missing content");
        Map<String, Object> f = obj("time", System.currentTimeMillis() / 1000);
        for (String k : new String[]{"device", "version", "lang", "email", "content", "osversion", "photourl"}) f.put(k, r.s(k));
        feedback.add(f);
        log("feedback #" + feedback.size() + ": " + json(f));
        return null;
    }
}
