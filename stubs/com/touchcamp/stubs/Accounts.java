// Stand-in for the app's backend (see Backend): site accounts, membership accounts (the api's membership/*
// and the membership server's /auth/* that SessionManager calls) and stays registered with a partner.
package com.touchcamp.stubs;

import com.google.gson.*;

import java.time.LocalDate;
import java.util.Map;

import static com.touchcamp.stubs.Backend.*;

class Accounts {
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static Out fail(int code, String message) { return json(code, o("errorMessage", message)); }

    static Out res(boolean error, String message) { return json(200, o("error", error, "message", message)); }

    /** One endpoint for sign-up (password given), verification (code given) and resending the code (neither). */
    static Out createAccount(Backend k, JsonObject b) {
        String login = s(b, "login"), pw = s(b, "password"), code = s(b, "verification"), site = s(b, "site");
        if (login == null || !login.matches(EMAIL)) return res(true, "invalid_login");
        JsonObject a = k.accounts.get(login.toLowerCase());
        if (pw != null) {
            if (a != null) return res(true, a.get("verified").getAsBoolean() ? "account_already_exists" : "account_awaiting_verification");
            JsonObject s = site == null ? null : k.site(site);
            if (s == null || !s.has("accounts")) return res(true, "invalid_site");
            if (pw.length() < 8) return res(true, "invalid_password");
            a = o("email", login, "password", pw, "site", site, "verified", false);
            k.accounts.put(login.toLowerCase(), a);
        } else if (a == null) return res(true, "unknown_account");
        else if (a.get("verified").getAsBoolean()) return res(true, "account_already_verified");
        else if (code != null) {
            if (!code.trim().equals(s(a, "code"))) return res(true, "invalid_verification");
            a.addProperty("verified", true);
            a.remove("code");
            return res(false, "account_verified");
        }
        a.addProperty("code", k.code());
        k.send(login, "Your verification code: " + s(a, "code"));
        return res(false, "verification_code_sent");
    }

    /** Field of a request object whatever its spelling (email, Email, e_mail...). */
    static String f(JsonObject o, String... names) {
        for (String n : names)
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                if (e.getKey().replace("_", "").equalsIgnoreCase(n) && e.getValue().isJsonPrimitive()) return e.getValue().getAsString();
        return null;
    }

    static String name(JsonObject m) { return s(m, "firstname") + " " + s(m, "lastname"); }

    static JsonObject member(Backend k, JsonObject m) {
        return o("status", "Success", "user", o("id", s(m, "id"), "username", name(m), "avatar", k.base + "/img/avatar.png"),
                "membership_id", s(m, "id"), "membership_url", k.base + "/member/" + s(m, "id"));
    }

    static JsonObject byToken(Backend k, String token) {
        for (JsonObject m : k.members.values()) if (token != null && token.equals(s(m, "token"))) return m;
        return null;
    }

    static Out membership(Backend k, Device d, String op, JsonObject b) {
        JsonObject m;
        switch (op) {
            case "login":
                m = k.members.get(String.valueOf(s(b, "login")).toLowerCase());
                if (m == null || !s(m, "password").equals(s(b, "password"))) return json(403, err("wrong e-mail or password"));
                break;
            case "create": {
                for (String n : new String[]{"firstname", "lastname", "email", "password"})
                    if (s(b, n) == null || s(b, n).trim().isEmpty()) return json(400, o("status", "Error", "message", "Missing field: " + n));
                if (!s(b, "email").matches(EMAIL)) return json(400, o("status", "Error", "message", "Invalid e-mail"));
                if (s(b, "password").length() < 8) return json(400, o("status", "Error", "message", "The password needs 8 characters or more"));
                if (k.members.containsKey(s(b, "email").toLowerCase())) return json(409, o("status", "Error", "message", "Duplicate email: an account already exists"));
                m = b.deepCopy();
                m.remove("auth");
                m.addProperty("id", String.valueOf(++k.serial));
                k.members.put(s(b, "email").toLowerCase(), m);
                break;
            }
            case "forgotPassword": {
                String email = String.valueOf(s(b, "email") != null ? s(b, "email") : s(b, "login"));
                if (!k.members.containsKey(email.toLowerCase())) return json(404, o("status", "Error", "message", "Unknown e-mail"));
                k.send(email, "Reset your password at " + k.base + "/lost-password");
                return json(200, o("status", "Success"));
            }
            case "webviewUrl":
                m = b.has("bwtoken") ? byToken(k, s(b, "bwtoken")) : d.member;
                if (m == null) return json(403, err("not logged in"));
                break;
            default:
                return json(404, err("no such endpoint"));
        }
        d.member = m;
        d.name = name(m);
        return json(200, member(k, m));
    }

    /** The membership server: login answers a token as plain text, profile creates a member, password sets its password. */
    static Out auth(Backend k, String path, String text, String authorization) {
        switch (path) {
            case "/auth/login": {
                JsonObject r = JsonParser.parseString(text).getAsJsonObject();
                JsonObject m = k.members.get(String.valueOf(f(r, "email", "username", "login")).toLowerCase());
                if (m == null || !s(m, "password").equals(f(r, "password"))) return fail(401, "Invalid e-mail or password");
                m.addProperty("token", k.token(16));
                return new Out(200, "text/plain; charset=utf-8", s(m, "token"));
            }
            case "/auth/profile": {
                JsonObject r = JsonParser.parseString(text).getAsJsonObject();
                String email = f(r, "email");
                if (email == null || !email.matches(EMAIL)) return fail(400, "A valid email is required");
                if (k.members.containsKey(email.toLowerCase())) return fail(409, "Duplicate email: a member already has this email");
                JsonObject m = o("id", String.valueOf(++k.serial), "email", email, "firstname", f(r, "firstname"), "lastname", f(r, "lastname"),
                        "title", f(r, "title"), "password", "", "token", k.token(16));
                k.members.put(email.toLowerCase(), m);
                return new Out(200, "text/plain; charset=utf-8", s(m, "token"));
            }
            case "/auth/password": {
                JsonObject m = byToken(k, authorization == null ? null : authorization.replaceFirst("^Bearer ", ""));
                if (m == null) return fail(401, "Session expired, please sign in again");
                if (text.length() < 8) return fail(400, "The password needs 8 characters or more");
                m.addProperty("password", text);
                return new Out(204, "text/plain", "");
            }
            case "/auth/password-help": {
                String email = text.replace("\"", "").trim();
                if (!k.members.containsKey(email.toLowerCase())) return fail(404, "Unknown email");
                k.send(email, "Reset your password at " + k.base + "/lost-password");
                return new Out(204, "text/plain", "");
            }
            default:
                return fail(404, "No such endpoint");
        }
    }

    /** stay/create sends a code to the guest, stay/create/resend a new one, stay/create/confirm opens the stay at the partner's site. */
    static Out partnerStay(Backend k, Device d, String op, JsonObject b) {
        if (op.isEmpty()) {
            for (String n : new String[]{"firstname", "lastname", "email", "partner", "arrival", "departure"})
                if (s(b, n) == null || s(b, n).trim().isEmpty()) return json(400, o("success", false, "error", "Missing field: " + n));
            if (!s(b, "email").matches(EMAIL)) return json(400, o("success", false, "error", "Invalid e-mail"));
            JsonElement site = k.data.has("partners") ? k.data.getAsJsonObject("partners").get(s(b, "partner")) : null;
            if (site == null) return json(409, o("success", false, "error", "Unknown partner"));
            if (!LocalDate.parse(s(b, "departure")).isAfter(LocalDate.parse(s(b, "arrival")))) return json(400, o("success", false, "error", "Departure must follow arrival"));
            String checksum = k.token(8);
            JsonObject p = o("device", d.id, "site", site.getAsString(), "lastname", s(b, "lastname"), "email", s(b, "email"),
                    "arrival", s(b, "arrival"), "departure", s(b, "departure"), "code", k.code());
            k.pending.put(checksum, p);
            k.send(s(p, "email"), "Your stay code: " + s(p, "code"));
            return json(200, o("success", true, "checksum", checksum));
        }
        JsonObject p = k.pending.get(String.valueOf(s(b, "checksum")));
        if (p == null || !d.id.equals(s(p, "device"))) return json(404, o("success", false, "error", "No stay waiting for a code"));
        if (op.equals("/resend")) {
            p.addProperty("code", k.code());
            k.send(s(p, "email"), "Your stay code: " + s(p, "code"));
            return json(200, o("success", true));
        }
        if (!op.equals("/confirm")) return json(404, err("no such endpoint"));
        if (!s(p, "code").equals(String.valueOf(s(b, "code")).trim())) return json(403, o("success", false, "error", "Wrong code"));
        k.pending.remove(s(b, "checksum"));
        int room = 100 + k.serial % 900;
        Stay st = k.newStay(k.site(s(p, "site")), o("door", "P" + room, "room", String.valueOf(room)));
        st.lastname = s(p, "lastname");
        st.from = LocalDate.parse(s(p, "arrival"));
        st.to = LocalDate.parse(s(p, "departure"));
        return k.siteLogin(d, o("location", st.key));
    }
}
