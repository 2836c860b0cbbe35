// Stand-in for the app's backend, which cannot be had: the api and portal hosts of com.zenlatia.Api, the
// membership server behind SessionManager and the place-search API. An HTTP server on 127.0.0.1 keeping
// devices, stays, accounts, members, door events and tracked data in memory, from stubs/data/sites.json.
package com.touchcamp.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Device {
        String id, secret, app, iv, rawKey, fcm, facebook, name, booking;
        JsonObject member;
        Stay stay;
        double[] pos;
        final List<Stay> visited = new ArrayList<>();
        final JsonArray events = new JsonArray();
    }

    static class Stay {
        final JsonObject site;
        final String key;
        String door, room, lastname, pass, invitation;
        JsonObject lock;
        LocalDate from, to;
        final Map<String, String> social = new HashMap<>();
        Stay(JsonObject site, String key) { this.site = site; this.key = key; }
    }

    static class Out {
        final int code; final String type; final byte[] body; final Map<String, String> headers = new HashMap<>();
        Out(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        Out(int code, String type, String body) { this(code, type, body.getBytes(StandardCharsets.UTF_8)); }
        Out header(String k, String v) { headers.put(k, v); return this; }
    }

    final JsonObject data;
    final List<JsonObject> all = new ArrayList<>();
    final LocalDate today = LocalDate.now();
    final SecureRandom rnd = new SecureRandom();
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Stay> stays = new HashMap<>(), resas = new HashMap<>(), sessions = new HashMap<>();
    final Map<String, JsonObject> accounts = new HashMap<>(), members = new HashMap<>(), pending = new HashMap<>();
    final Map<String, String> mail = new HashMap<>();
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    final JsonArray tracked = new JsonArray();
    int serial = 1000;
    HttpServer server;
    ExecutorService pool;
    String base;

    Backend(JsonObject data) {
        this.data = data;
        for (JsonElement e : arr(data, "sites")) {
            JsonObject s = e.getAsJsonObject();
            all.add(s);
            for (JsonElement x : arr(s, "reservations")) {
                JsonObject r = x.getAsJsonObject();
                Stay st = new Stay(s, s(r, "key"));
                st.door = s(r, "door"); st.room = s(r, "room"); st.lastname = s(r, "lastname"); st.lock = r.getAsJsonObject("lock");
                st.from = today.plusDays(r.get("from").getAsInt()); st.to = today.plusDays(r.get("to").getAsInt());
                stays.put(st.key.toUpperCase(), st);
                resas.put(s(r, "idresa").toUpperCase(), st);
            }
            for (JsonElement x : arr(s, "accounts")) {
                JsonObject a = x.getAsJsonObject().deepCopy();
                a.addProperty("site", s(s, "id")); a.addProperty("verified", true);
                accounts.put(s(a, "email").toLowerCase(), a);
            }
        }
        for (JsonElement e : arr(data, "members")) members.put(s(e.getAsJsonObject(), "email").toLowerCase(), e.getAsJsonObject().deepCopy());
    }

    /** Serves on 127.0.0.1 (port 0: a free one) the data file named by the system property touchcamp.stubs.data (default stubs/data/sites.json). */
    public static Backend start(int port) throws IOException {
        String file = System.getProperty("touchcamp.stubs.data", "stubs/data/sites.json");
        Backend b = new Backend(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.server.start();
        b.base = "http://127.0.0.1:" + b.server.getAddress().getPort();
        return b;
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** http://127.0.0.1:port, for Api.apiBaseUrl, portalBaseUrl and bestWesternBaseUrl. */
    public String url() { return base; }

    /** The last message "mailed" to this address (verification and stay codes). */
    public synchronized String mailbox(String to) { return mail.get(to.toLowerCase()); }

    /** The door events received (sites/track) from every device, as a JSON array. */
    public synchronized String doorEvents() { JsonArray a = new JsonArray(); devices.values().forEach(d -> a.addAll(d.events)); return a.toString(); }

    /** The requests served so far, as "METHOD /path -> code". */
    public List<String> requests() { return new ArrayList<>(requests); }

    public static void main(String[] args) throws Exception {
        if (args.length > 1) System.setProperty("touchcamp.stubs.data", args[1]);
        System.out.println("Backend stand-in serving on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    void handle(HttpExchange ex) throws IOException {
        Out out;
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) { out = route(ex, ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), text); }
        } catch (RuntimeException e) {
            out = json(400, err("bad request: " + e));
        }
        String line = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + out.code;
        requests.add(line);
        System.out.println("[backend] " + line);
        out.headers.forEach(ex.getResponseHeaders()::add);
        ex.getResponseHeaders().add("Content-Type", out.type);
        boolean empty = out.code == 204 || out.body.length == 0;
        ex.sendResponseHeaders(out.code, empty ? -1 : out.body.length);
        if (!empty) ex.getResponseBody().write(out.body);
        ex.close();
    }

    Out route(HttpExchange ex, String path, Map<String, String> q, String text) {
        String session = ex.getRequestHeaders().getFirst("X-ZENLATIA-SESSION");
        if (path.startsWith("/auth/")) return Accounts.auth(this, path, text, ex.getRequestHeaders().getFirst("Authorization"));
        if (path.startsWith("/maps/api/place/")) return Portal.places(this, path, q);
        if (path.startsWith("/v3/kiosk/download/")) return Portal.kiosk(this, path);
        if (path.startsWith("/p/")) return Portal.page(this, path.split("/")[2]);
        if (path.startsWith("/oauth/")) return Portal.oauth(this, path, q.getOrDefault("s", session));
        if (path.startsWith("/img/")) return new Out(200, "image/png", Base64.getDecoder().decode(Portal.PNG));
        if (path.equals("/analytics/track")) {
            tracked.add(o("event", q.get("event"), "data", q.get("data"), "info", q.get("info"), "session", session));
            return json(200, new JsonObject());
        }
        if (!path.startsWith("/v3/") && !path.startsWith("/locksprovider/")) return Portal.info(this, path);
        JsonObject b = JsonParser.parseString(text.isEmpty() ? "{}" : text).getAsJsonObject();
        if (path.equals("/v3/device/register")) {
            Device d = new Device();
            d.id = String.valueOf(++serial); d.secret = token(16);
            d.app = s(b, "app"); d.iv = s(b, "iv"); d.rawKey = s(b, "rawKey");
            String from = ex.getRemoteAddress().getAddress().getHostAddress();
            for (JsonElement e : arr(data, "geoip")) if (from.startsWith(s(e.getAsJsonObject(), "address"))) d.pos = ll(s(e.getAsJsonObject(), "location"));
            devices.put(d.id, d);
            return json(200, o("id", d.id, "secret", d.secret));
        }
        JsonObject auth = b.has("auth") && b.get("auth").isJsonObject() ? b.getAsJsonObject("auth") : null;
        Device d = auth == null ? null : devices.get(s(auth, "id"));
        if (d == null || !d.secret.equals(s(auth, "secret"))) return json(403, err("unknown device"));
        switch (path) {
            case "/v3/device/user":
                return json(200, o("id", d.id, "rawKey", d.rawKey, "iv", d.iv, "username", d.name, "anonymous", d.name == null));
            case "/v3/device/update":
                if (b.has("c2dmid")) d.fcm = s(b, "c2dmid");
                if (b.has("facebook")) d.facebook = s(b, "facebook");
                return json(200, "updated");
            case "/v3/device/clearUser":
                close(d); d.name = null; d.member = null; d.booking = null;
                return json(200, new JsonObject());
            case "/v3/sites/welcome": return json(200, welcome(d));
            case "/v3/sites/search/text": {
                String qy = fold(s(b, "query"));
                JsonArray l = new JsonArray();
                for (JsonObject s : sites(d))
                    if (qy.length() > 2 && (fold(s(s, "name")) + " " + fold(s(s, "address")) + " " + fold(s(s, "api_station"))).contains(qy)) l.add(pub(s, null));
                return json(200, o("itemsList", l));
            }
            case "/v3/sites/search/geo": {
                double[] at = d.pos = new double[]{b.get("lat").getAsDouble(), b.get("lng").getAsDouble()};
                List<JsonObject> near = new ArrayList<>();
                for (JsonObject s : sites(d)) if (km(at, ll(s(s, "coord"))) <= 50) near.add(s);
                near.sort(Comparator.comparingDouble(s -> km(at, ll(s(s, "coord")))));
                JsonArray l = new JsonArray();
                near.forEach(s -> l.add(pub(s, null)));
                return json(200, o("itemsList", l));
            }
            case "/v3/map/georeverse": {
                d.pos = new double[]{b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()};
                String best = "";
                double dist = 30;
                for (JsonElement e : arr(data, "places")) {
                    double k = km(d.pos, ll(s(e.getAsJsonObject(), "location")));
                    if (k <= dist) { dist = k; best = s(e.getAsJsonObject(), "description"); }
                }
                return json(200, o("reverse", best));
            }
            case "/v3/sites/login": return siteLogin(d, b);
            case "/v3/sites/logout":
                if (d.stay == null) return json(200, new JsonObject());
                close(d);
                return json(200, o("logout", true));
            case "/v3/sites/createAccount": return Accounts.createAccount(this, b);
            case "/v3/sites/track": {
                JsonArray ev = arr(b, "events");
                for (JsonElement e : ev) { JsonObject c = e.getAsJsonObject().deepCopy(); c.addProperty("received", LocalDateTime.now().toString()); d.events.add(c); }
                return json(200, o("received", ev.size(), "total", d.events.size()));
            }
            case "/v3/map/data": case "/v3/map/paths": {
                Stay st = sessions.getOrDefault(String.valueOf(session), d.stay);
                if (st == null || !st.site.has("map")) return json(404, err("no map for this visit"));
                JsonObject m = st.site.getAsJsonObject("map");
                if (path.endsWith("paths")) return json(200, o("paths", m.get("paths")));
                JsonObject c = m.getAsJsonObject("categories").deepCopy();
                for (Map.Entry<String, JsonElement> e : c.entrySet())
                    for (JsonElement p : e.getValue().getAsJsonArray()) abs(p.getAsJsonObject(), "image");
                return json(200, c);
            }
            case "/locksprovider/register": {
                Stay st = d.stay;
                if (st == null || st.door == null || !"assaabloy".equals(vendor(st))) return json(409, err("no mobile key for this stay"));
                if (st.invitation == null) st.invitation = token(8).toUpperCase().replaceAll("(.{4})(?!$)", "$1-");
                return json(200, o("invitationCode", st.invitation));
            }
            case "/v3/user/login": {
                JsonObject bk = b.has("booking") ? b.getAsJsonObject("booking") : new JsonObject();
                if (resa(s(bk, "idresa"), s(bk, "lastname")) == null) return json(409, err("no booking with this id and name"));
                d.booking = s(bk, "idresa").trim().toUpperCase();
                return json(200, o("user_account", base + "/account/" + s(bk, "idresa").trim().toUpperCase()));
            }
            case "/v3/booking/availableAround": return Portal.booking(this, d, b);
            default:
                if (path.startsWith("/v3/membership/")) return Accounts.membership(this, d, path.substring(15), b);
                if (path.startsWith("/v3/stay/create")) return Accounts.partnerStay(this, d, path.substring(15), b);
                return json(404, err("no such endpoint"));
        }
    }

    /** By password (site account), booking id + last name, stay or site key (events need an identity), or the device's current stay. */
    Out siteLogin(Device d, JsonObject b) {
        String loc = s(b, "location"), name = s(b, "name"), pass = s(b, "password");
        Stay st;
        if (pass != null) {
            JsonObject a = name == null ? null : accounts.get(name.toLowerCase());
            if (a == null || !a.get("verified").getAsBoolean() || !pass.equals(s(a, "password")) || !s(a, "site").equals(loc))
                return json(403, err("wrong e-mail, password or site"));
            st = newStay(site(loc), null);
            st.pass = pass; d.name = name;
        } else if (b.has("booking")) {
            st = resa(s(b.getAsJsonObject("booking"), "idresa"), s(b.getAsJsonObject("booking"), "lastname"));
        } else if (loc != null) {
            st = stays.getOrDefault(loc.toUpperCase(), resas.get(loc.toUpperCase()));
            if (st != null && st.lastname != null && name != null && !name.isEmpty() && !name.equalsIgnoreCase(st.lastname))
                return json(403, err("name does not match the booking"));
            if (st == null) {
                JsonObject s = null;
                for (JsonObject x : sites(d)) if (loc.equalsIgnoreCase(s(x, "key"))) s = x;
                if (s == null) return json(403, err("unknown key"));
                if (s.has("event")) {
                    JsonObject id = b.has("identity") ? b.getAsJsonObject("identity") : new JsonObject();
                    if (!id.has("email") && !id.has("lastname")) return json(403, err("this event needs your name or e-mail"));
                    st = newStay(s, s.getAsJsonObject("event_room"));
                    st.lastname = s(id, "lastname"); st.from = today; st.to = today.plusDays(1);
                    d.name = id.has("firstname") ? s(id, "firstname") : s(id, "email");
                } else st = d.stay != null && d.stay.key.equals(s(s, "key")) ? d.stay : new Stay(s, s(s, "key"));
            }
        } else st = d.stay;
        if (st == null) return json(403, err("no stay found"));
        if (st.to != null && st.to.isBefore(today)) return json(405, err("this stay has ended"));
        if (d.stay != null && d.stay != st) d.visited.add(d.stay);
        d.stay = st;
        String sid = token(12);
        sessions.put(sid, st);
        return json(200, loginJson(st, sid)).header("X-ZENLATIA-SESSION", sid);
    }

    /** A stay the stand-in opens (password, event or partner login), logged into again with its own key. */
    Stay newStay(JsonObject s, JsonObject room) {
        Stay st = new Stay(s, s(s, "key") + "-S" + (++serial));
        if (room != null && s.has("locks")) { st.door = s(room, "door"); st.room = s(room, "room"); }
        stays.put(st.key.toUpperCase(), st);
        return st;
    }

    JsonObject loginJson(Stay st, String sid) {
        JsonObject s = st.site, j = new JsonObject(), oauth = new JsonObject();
        for (String k : new String[]{"id", "name", "address", "currency", "image", "coord", "theme", "version"}) if (s.has(k)) j.add(k, s.get(k));
        abs(j, "image");
        j.add("timezone", o("name", s(s, "timezone")));
        j.addProperty("beacons", false);
        j.addProperty("maskLocation", false);
        j.addProperty("url", base + "/p/" + sid + "/app/");
        j.addProperty("api", "v1/sessions/" + sid);
        j.addProperty("start", st.from == null || !st.from.isAfter(today));
        if (s.has("map")) j.add("map", o("boundaries", s.getAsJsonObject("map").get("boundaries")));
        if (st.door != null) j.add("locks", o("vendor", vendor(st), "isInitialized", true));
        for (JsonElement m : arr(s, "oauth")) oauth.addProperty(m.getAsString(), base + "/oauth/" + m.getAsString() + "?s=" + sid);
        j.add("oauth", oauth);
        j.addProperty("expires", st.to == null ? 86400 : ChronoUnit.SECONDS.between(LocalDateTime.now(), st.to.atTime(12, 0)));
        return j;
    }

    JsonObject welcome(Device d) {
        JsonObject login = data.getAsJsonObject("login").deepCopy(), pw = new JsonObject(), c = new JsonObject();
        abs(login, "lost_password_url");
        JsonArray list = new JsonArray(), visited = new JsonArray(), promos = new JsonArray(), ops = new JsonArray();
        for (JsonObject s : sites(d)) {
            list.add(pub(s, null));
            if (s.has("accounts")) pw.addProperty(s(s, "id"), s(s, "name"));
            if (d.pos != null && km(d.pos, ll(s(s, "coord"))) <= 2) c.add("onsite", pub(s, null));
        }
        boolean withKey = false;
        for (Stay st : d.visited) {
            JsonObject v = pub(st.site, st.key);
            if (!visited.contains(v)) visited.add(v);
            withKey |= st.door != null;
        }
        login.add("list", list); login.add("passwordSites", pw);
        if (visited.size() > 0) login.add("visited", visited);
        login.addProperty("visited+key", withKey);
        c.add("login", login);
        if (d.stay != null) {
            JsonObject cur = pub(d.stay.site, d.stay.key);
            if (d.stay.pass != null) cur.addProperty("pass", d.stay.pass);
            if (d.stay.door != null) cur.addProperty("doorlock_door", d.stay.door);
            c.add("current", cur);
        }
        for (JsonElement e : arr(data, "promotions")) { JsonObject p = e.getAsJsonObject().deepCopy(); abs(p, "image"); abs(p, "link"); promos.add(p); }
        c.add("promotions", promos);
        c.add("user", o("name", d.name, "avatar", d.name == null ? null : base + "/img/avatar.png", "anonymous", d.name == null));
        if (data.has("partners")) data.getAsJsonObject("partners").keySet().forEach(ops::add);
        c.add("constants", o("tourOperator", ops));
        if (d.booking != null) c.add("bw", o("cancelBooking", base + "/account/" + d.booking));
        return c;
    }

    void close(Device d) {
        if (d.stay != null) d.visited.add(d.stay);
        d.stay = null;
    }

    Stay resa(String idresa, String lastname) {
        Stay st = idresa == null ? null : resas.get(idresa.trim().toUpperCase());
        return st != null && lastname != null && lastname.trim().equalsIgnoreCase(st.lastname) ? st : null;
    }

    String vendor(Stay st) { return s(st.site.getAsJsonObject("locks"), "vendor"); }

    /** LockActivity's lock data (Base64 JSON). ASCII without '?', '>' or '~' encodes without '/', so it fits one URL segment.
     *  A stay with a TR (Onity) key gives it instead of the generated value, with the TR sync server's URL (system property touchcamp.trsync). */
    String lockData(Stay st) {
        JsonObject j = o("value", Integer.toHexString(st.key.hashCode()) + st.door, "vendor", vendor(st), "door", st.door, "room", st.room,
                "message", "Room " + st.room, "image", base + "/img/door.png", "expires", st.to + "T12:00:00",
                "theme", o("buttonBackgroundColor", "#2E7D32", "buttonBorderRadius", "12px", "buttonTextColor", "#FFFFFF"));
        if (st.lock != null) { j.add("value", st.lock.get("value")); j.add("pin", st.lock.get("pin")); j.addProperty("sync", System.getProperty("touchcamp.trsync")); }
        return Base64.getEncoder().encodeToString(GSON.toJson(j).getBytes(StandardCharsets.US_ASCII));
    }

    /** The sites the device's app code sees: a site with an "apps" list shows only in those apps. */
    List<JsonObject> sites(Device d) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : all) if (!s.has("apps") || arr(s, "apps").contains(new JsonPrimitive(String.valueOf(d.app)))) l.add(s);
        return l;
    }

    JsonObject site(String id) {
        for (JsonObject s : all) if (s(s, "id").equals(id)) return s;
        return null;
    }

    /** A site as SiteParser reads it: its plain values, images made absolute, and the key that logs in. */
    JsonObject pub(JsonObject s, String key) {
        JsonObject p = new JsonObject();
        s.entrySet().forEach(e -> { if (e.getValue().isJsonPrimitive()) p.add(e.getKey(), e.getValue()); });
        abs(p, "image"); abs(p, "banner");
        if (key != null) p.addProperty("key", key);
        return p;
    }

    void abs(JsonObject o, String k) { if (s(o, k) != null && s(o, k).startsWith("/")) o.addProperty(k, base + s(o, k)); }

    String token(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", rnd.nextInt(256)));
        return sb.toString();
    }

    String code() { return String.format("%06d", rnd.nextInt(1000000)); }

    void send(String to, String text) {
        mail.put(to.toLowerCase(), text);
        System.out.println("[backend] mail to " + to + ": " + text);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject err(String msg) { return o("error", msg); }

    static Out json(int code, Object body) { return new Out(code, "application/json; charset=utf-8", GSON.toJson(body)); }

    static String fold(String s) { return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim(); }

    static double[] ll(String latLng) {
        String[] p = String.valueOf(latLng).split(",");
        return p.length < 2 ? new double[]{999, 999} : new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    /** Great-circle distance in km. */
    static double km(double[] a, double[] b) {
        if (a[0] > 90 || b[0] > 90) return Double.MAX_VALUE;
        double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8); }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
