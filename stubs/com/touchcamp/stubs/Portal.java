// Stand-in for the app's portal and web services (see Backend): the visit page with the links the portal
// web view routes, social sign-in, PDF downloads (whole and split), booking availability, place search,
// and pages for accounts, members and bookings; all computed from the data file and the Backend's state.
package com.touchcamp.stubs;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;

import static com.touchcamp.stubs.Backend.*;

class Portal {
    /** A 1x1 PNG, served for every image of the data file. */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    static String esc(String s) { return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    static Out html(int code, String title, String body) {
        return new Out(code, "text/html; charset=utf-8", "<html><head><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
    }

    static void li(StringBuilder h, String href, String text) { h.append("<li><a href=\"").append(esc(href)).append("\">").append(esc(text)).append("</a></li>"); }

    /** The portal page of a visit (its URL is the "url" of the site login). */
    static Out page(Backend k, String sid) {
        Stay st = k.sessions.get(sid);
        if (st == null) return html(404, "Visit ended", "<p>Log in again from the app.</p>");
        JsonObject s = st.site;
        String b = k.base;
        StringBuilder h = new StringBuilder();
        if (st.room != null) h.append("<p>Room ").append(esc(st.room)).append(", ").append(st.from).append(" - ").append(st.to).append("</p>");
        h.append("<ul>");
        if (s.has("map")) {
            JsonObject m = s.getAsJsonObject("map");
            li(h, b + "/module/map", "Map");
            for (Map.Entry<String, JsonElement> c : m.getAsJsonObject("categories").entrySet())
                for (JsonElement e : c.getValue().getAsJsonArray()) {
                    JsonObject p = e.getAsJsonObject();
                    li(h, b + "/module/map/" + s(p, "location") + "/" + enc(s(p, "title")) + "/" + enc(s(p, "address")), c.getKey() + ": " + s(p, "title"));
                }
            for (JsonElement e : arr(m, "paths")) li(h, b + "/module/paths/" + s(e.getAsJsonObject(), "id"), "Path: " + s(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : arr(s, "documents")) {
            JsonObject d = e.getAsJsonObject();
            String read = b + "/module/kiosk/read/" + s(d, "id") + "/" + s(d, "token") + "/" + enc(s(d, "title"));
            li(h, read, s(d, "title"));
            li(h, read + "/split", s(d, "title") + " (in parts)");
        }
        if (st.door != null) li(h, b + "/module/locks/" + k.vendor(st) + "/" + k.lockData(st), "Open door " + st.room);
        for (JsonElement e : arr(s, "oauth")) li(h, b + "/social/" + e.getAsString() + "/login", "Sign in with " + e.getAsString());
        if (s.has("telephone")) li(h, "tel:" + s(s, "telephone"), "Call the reception");
        if (s.has("api_url_web")) li(h, s(s, "api_url_web"), "Web site");
        if (s.has("webcam")) li(h, s(s, "webcam"), "Webcam");
        li(h, "http://portal.example/logout", "Log out");
        return html(200, s(s, "name"), h + "</ul>").header("Set-Cookie", "ZenlaTiaSession=" + sid + "; Path=/");
    }

    /** /oauth/{method}?s={session}: the sign-in page; /oauth/{method}/callback: answers the token in X-ZenlaTia-OAuth. */
    static Out oauth(Backend k, String path, String sid) {
        String[] p = path.split("/");
        Stay st = k.sessions.get(String.valueOf(sid));
        if (st == null || p.length < 3) return html(403, "Sign-in", "<p>No visit for this sign-in.</p>");
        String m = p[2];
        if (p.length > 3 && p[3].equals("callback"))
            return html(200, "Signed in", "<p>Signed in with " + esc(m) + "</p>").header("X-ZenlaTia-OAuth", st.social.computeIfAbsent(m, x -> String.valueOf(1 + k.rnd.nextInt(Integer.MAX_VALUE))));
        return html(200, "Sign in with " + m, "<p><a href=\"" + k.base + "/oauth/" + esc(m) + "/callback?s=" + sid + "\">Continue</a></p>");
    }

    /** /v3/kiosk/download/p/{token}: the PDF; split/p/{token}: the URLs of its parts; part/{token}/{i}: part i. */
    static Out kiosk(Backend k, String path) {
        String[] p = path.split("/");
        String token = p[4].equals("split") ? p[6] : p[5];
        for (JsonObject s : k.all)
            for (JsonElement e : arr(s, "documents")) {
                JsonObject d = e.getAsJsonObject();
                if (!token.equals(s(d, "token"))) continue;
                List<JsonElement> pages = arr(d, "pages").asList();
                byte[] pdf = pdf(s(d, "title"), pages);
                int n = Math.max(2, pages.size());
                if (p[4].equals("p")) return new Out(200, "application/pdf", pdf);
                if (p[4].equals("split")) {
                    JsonArray urls = new JsonArray();
                    for (int i = 0; i < n; i++) urls.add(k.base + "/v3/kiosk/download/part/" + token + "/" + i);
                    return json(200, o("urls", urls));
                }
                int i = Integer.parseInt(p[6]);
                return new Out(200, "application/pdf", Arrays.copyOfRange(pdf, i * pdf.length / n, (i + 1) * pdf.length / n));
            }
        return json(404, err("no document for this token"));
    }

    /** A PDF with one page of text per entry. */
    static byte[] pdf(String title, List<JsonElement> pages) {
        StringBuilder out = new StringBuilder("%PDF-1.4\n"), kids = new StringBuilder();
        String[] obj = new String[3 + 2 * pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
            String text = "BT /F1 20 Tf 50 780 Td (" + title + ") Tj /F1 14 Tf 0 -40 Td (" + pages.get(i).getAsString() + ") Tj ET";
            text = text.replaceAll("[^\\x20-\\x7e]", "?");
            obj[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>";
            obj[4 + 2 * i] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        obj[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        obj[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>";
        obj[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        int[] at = new int[obj.length];
        for (int i = 0; i < obj.length; i++) {
            at[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) out.append(String.format("%010d 00000 n \n", a));
        out.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** booking/availableAround: the sites with room for the guests within 150 km, priced for the nights (coupon applied). */
    static Out booking(Backend k, Device d, JsonObject b) {
        LocalDate from = LocalDate.parse(s(b, "start_date")), to = LocalDate.parse(s(b, "end_date"));
        long nights = ChronoUnit.DAYS.between(from, to);
        if (nights <= 0) return json(400, err("end_date must follow start_date"));
        int guests = b.get("adults").getAsInt() + arr(b, "children").size();
        double[] at = {b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()};
        JsonArray av = new JsonArray();
        TreeSet<String> amenities = new TreeSet<>(), districts = new TreeSet<>(), categories = new TreeSet<>();
        double lo = Double.MAX_VALUE, hi = 0;
        String symbol = "";
        for (JsonObject s : k.sites(d)) {
            JsonObject bk = s.getAsJsonObject("booking");
            double km = km(at, ll(s(s, "coord")));
            if (bk == null || bk.get("capacity").getAsInt() < guests || km > 150) continue;
            double price = bk.get("price").getAsDouble() * nights;
            if (bk.has("coupon") && s(bk, "coupon").equalsIgnoreCase(s(b, "coupon"))) price = price * (100 - bk.get("discount").getAsDouble()) / 100;
            price = Math.round(price * 100) / 100.0;
            lo = Math.min(lo, price);
            hi = Math.max(hi, price);
            symbol = Currency.getInstance(s(s, "currency")).getSymbol(Locale.FRANCE);
            JsonObject a = o("id_zenlatia", s.get("id"), "name_formatted", s(s, "name"), "address", s(s, "address"), "image", k.base + s(s, "image"),
                    "distance", Math.round(km * 10) / 10.0, "low_price", price, "currency_symbol", symbol,
                    "resa_url", k.base + "/book/" + s(s, "id") + "?start=" + from + "&end=" + to + "&guests=" + guests,
                    "tripadvisor_average", bk.get("rating"), "tripadvisor_count", bk.get("reviews"), "amenities", bk.get("amenities"),
                    "districts", List.of(s(bk, "district")), "categories", List.of(s(bk, "category")));
            av.add(a);
            arr(bk, "amenities").forEach(e -> amenities.add(e.getAsString()));
            districts.add(s(bk, "district"));
            categories.add(s(bk, "category"));
        }
        return json(200, av.size() == 0 ? o("availabilities", av) : o("availabilities", av, "low_price", lo, "high_price", hi,
                "currency_symbol", symbol, "amenities", amenities, "districts", districts, "categories", categories));
    }

    /** The place-search API: autocomplete on the data file's places, and their details. */
    static Out places(Backend k, String path, Map<String, String> q) {
        // Any non-empty key is accepted and only a missing or empty key gets REQUEST_DENIED,
        // whereas the Google Places web service also answers REQUEST_DENIED for a key it does not
        // accept.
        if (q.get("key") == null || q.get("key").isEmpty()) return json(200, o("status", "REQUEST_DENIED", "predictions", new JsonArray()));
        String input = fold(q.get("input"));
        JsonArray preds = new JsonArray();
        for (JsonElement e : arr(k.data, "places")) {
            JsonObject p = e.getAsJsonObject();
            if (path.endsWith("details/json") && s(p, "place_id").equals(q.get("placeid"))) {
                double[] ll = ll(s(p, "location"));
                // The details result carries only place_id, formatted_address and
                // geometry.location, whereas a Google Places details answer with no field
                // restriction also carries fields such as name and address_components.
                return json(200, o("status", "OK", "result", o("place_id", s(p, "place_id"), "formatted_address", s(p, "description"),
                        "geometry", o("location", o("lat", ll[0], "lng", ll[1])))));
            }
            if (!input.isEmpty() && fold(s(p, "description")).contains(input)) preds.add(o("description", s(p, "description"), "place_id", s(p, "place_id")));
        }
        if (path.endsWith("details/json")) return json(200, o("status", "NOT_FOUND"));
        return json(200, o("status", preds.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", preds));
    }

    /** Pages the app opens from links it gets: booking account, member account, booking page, lost password. */
    static Out info(Backend k, String path) {
        String[] p = path.split("/");
        String id = p.length > 2 ? p[2] : "";
        switch (p.length > 1 ? p[1] : "") {
            case "account": {
                Stay st = k.resas.get(id.toUpperCase());
                if (st == null) return html(404, "Unknown booking", "");
                return html(200, "Booking " + id, "<p>" + esc(s(st.site, "name")) + ", " + esc(st.lastname) + ", room " + esc(st.room) + ", " + st.from + " - " + st.to + "</p>");
            }
            case "member":
                for (JsonObject m : k.members.values())
                    if (id.equals(s(m, "id"))) return html(200, Accounts.name(m), "<p>Member " + esc(id) + ", " + esc(s(m, "email")) + "</p>");
                return html(404, "Unknown member", "");
            case "book": {
                JsonObject s = k.site(id);
                return s == null ? html(404, "Unknown site", "") : html(200, "Book " + s(s, "name"), "<p>" + esc(s(s, "address")) + "</p>");
            }
            case "lost-password":
                return html(200, "Lost password", "<p>Ask the reception of your site for a new password.</p>");
            default:
                return html(404, "Not found", "<p>" + esc(path) + "</p>");
        }
    }
}
