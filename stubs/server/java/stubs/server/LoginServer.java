/*
 * Local replacement, for running the app on this machine: the login server, i.e. the ".aspx" pages that the app's
 * login clients call (JsonArrayUtils with LoginTypes pages, and UserAccountApi's URLs): login, login with password
 * update, registration and account change, password change/reset, confirmation mail, disclaimers, countries and the
 * user's trading accounts. Both clients' parameter spellings are read (username/password, email/passw,
 * md5Password/sha256Password, id={userId}), from the query or, for a POST, from a JSON body.
 *
 * It keeps an in-memory user store (one user "demo@localhost" / "demo", user name "demo", to start with) and
 * answers every page with the JSON object the app reads, {"r": result code, "v": value}:
 *   0 done (login: "v" = [the user record: id, email, password, user_group, firstName, lastName, phone, company,
 *     country, isoCountryCode]), 1 several user groups for the login ("v" = their names, none here),
 *   4 refused with a message for the user ("v" = the text), 5 values missing, 6 already registered.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class LoginServer implements HttpHandler {

    static final String PATH = "/Login/";

    static final int OK = 0;
    static final int SEVERAL_GROUPS = 1;
    static final int REFUSED = 4;
    static final int MISSING = 5;
    static final int TAKEN = 6;

    /**
     * The one disclaimer this server can publish: its id and text; its type is the system property
     * local.disclaimer_type, which the served config then names as disclaimer_type (the type the app matches
     * disclaimers against). Unset (the default), no disclaimer is published and the config names no type: a
     * configured type also makes the app start a guest session at the splash (AbstractBaseApplication.loadConfig).
     */
    static String disclaimerType() {
        return System.getProperty("local.disclaimer_type");
    }

    static final int DISCLAIMER_ID = 1;
    static final String DISCLAIMER_TEXT = "<html><body><h3>Disclaimer</h3><p>Prices and data on this local test server"
            + " are simulated. Nothing shown here is investment advice.</p></body></html>";

    /** One user of the store: its values by the record's names. */
    static final class Account {
        final Map<String, String> values = new ConcurrentHashMap<>();
        final Map<String, String> acceptedDisclaimers = new ConcurrentHashMap<>();
        final List<JsonObject> tradingAccounts = new CopyOnWriteArrayList<>();

        String get(String key) {
            return values.get(key);
        }

        void put(String key, String value) {
            if (value != null) {
                values.put(key, value);
            }
        }
    }

    private final Map<String, Account> byId = new ConcurrentHashMap<>();
    private final AtomicInteger tradingAccountIds = new AtomicInteger(1);
    /** The trading account types this server offers (the local trading server's providers; LocalServers sets them). */
    volatile JsonArray tradingAccountTypes = new JsonArray();

    LoginServer() {
        Account demo = new Account();
        demo.put("id", "00000000-0000-0000-0000-000000000001");
        demo.put("email", "demo@localhost");
        demo.put("username", "demo");
        demo.put("password", "demo");
        demo.put("nickname", "Demo");
        demo.put("user_group", "demo");
        demo.put("firstName", "Demo");
        demo.put("lastName", "User");
        demo.put("phone", "");
        demo.put("country", "United Kingdom");
        demo.put("isoCountryCode", "GB");
        // the demo user has accepted the disclaimer already, so signing in leads straight to the app
        demo.acceptedDisclaimers.put(String.valueOf(DISCLAIMER_ID), "0");
        byId.put(demo.get("id"), demo);
    }

    /** The user with this user name, e-mail or id (ids may come wrapped in braces), or null. */
    Account account(String who) {
        if (who == null || who.isEmpty()) {
            return null;
        }
        String key = who.startsWith("{") && who.endsWith("}") ? who.substring(1, who.length() - 1) : who;
        Account a = byId.get(key);
        if (a != null) {
            return a;
        }
        for (Account each : byId.values()) {
            if (key.equalsIgnoreCase(each.get("username")) || key.equalsIgnoreCase(each.get("email"))) {
                return each;
            }
        }
        return null;
    }

    /** Whether the given password matches, as plain text or as the MD5 or SHA-256 hex of the stored one. */
    static boolean passwordMatches(Account a, String given) {
        String stored = a.get("password");
        if (given == null || stored == null) {
            return false;
        }
        return given.equals(stored) || given.equalsIgnoreCase(hex("MD5", stored))
                || given.equalsIgnoreCase(hex("SHA-256", stored));
    }

    static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            String h = new BigInteger(1, digest).toString(16);
            StringBuilder padded = new StringBuilder();
            for (int i = h.length(); i < digest.length * 2; i++) {
                padded.append('0');
            }
            return padded.append(h).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's values: the query's, and for a POST those of its JSON body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> q = new LinkedHashMap<>(Http.query(exchange));
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            String body = new String(Http.body(exchange), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                try {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                        q.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
                    }
                } catch (RuntimeException unreadable) {
                    // not a JSON object: the query alone
                }
            } else if (!body.isEmpty()) {
                q.putAll(Http.parse(body));
            }
        }
        return q;
    }

    private static String first(Map<String, String> q, String... keys) {
        for (String k : keys) {
            String v = q.get(k);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = params(exchange);
        String page = Http.page(exchange).toLowerCase(Locale.ROOT);
        JsonObject answer;
        switch (page) {
            case "login.aspx":
                answer = login(q, false);
                break;
            case "loginandupdatepassword.aspx":
                answer = login(q, true);
                break;
            case "registernew.aspx":
                answer = q.containsKey("firstName") || q.containsKey("passwordMd5") ? register(q) : changeAccount(q);
                break;
            case "resetpassword.aspx":
                answer = resetPassword(q);
                break;
            case "resendconfemail.aspx":
                answer = account(first(q, "id", "username", "email")) != null ? result(OK)
                        : refused("No user is registered under this name.");
                break;
            case "registerlogin.aspx":
                answer = account(first(q, "id", "username", "email")) != null ? result(OK)
                        : refused("Unknown user.");
                break;
            case "isocountries.aspx":
                answer = countries();
                break;
            case "requestdisclaimer.aspx":
                answer = requestDisclaimer(q);
                break;
            case "acceptdisclaimer.aspx":
                answer = acceptDisclaimer(q);
                break;
            case "gettradingaccounttypes.aspx":
                answer = result(OK);
                answer.add("v", tradingAccountTypes);
                break;
            case "gettradingaccounts.aspx":
                answer = tradingAccounts(q);
                break;
            case "addtradingaccount.aspx":
            case "requesttradingdemoaccount2.aspx":
                answer = addTradingAccount(q, page.startsWith("request"));
                break;
            case "edittradingaccount.aspx":
                answer = editTradingAccount(q);
                break;
            case "deletetradingaccount.aspx":
                answer = deleteTradingAccount(q);
                break;
            default:
                Http.notFound(exchange);
                return;
        }
        // the pages answer a JSON array that holds the result object first
        Http.sendJson(exchange, "[" + answer + "]");
    }

    private static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("r", code);
        return o;
    }

    private static JsonObject refused(String message) {
        JsonObject o = result(REFUSED);
        o.addProperty("v", message);
        return o;
    }

    /** The user record as the app reads it (UserAccount's JSON constructor). */
    private static JsonObject record(Account a) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"id", "email", "password", "user_group", "firstName", "lastName", "phone",
                "country", "isoCountryCode", "username", "nickname"}) {
            v.addProperty(key, a.get(key) == null ? "" : a.get(key));
        }
        v.addProperty("temp_password", "");
        v.addProperty("realUg", a.get("user_group") == null ? "" : a.get("user_group"));
        if (a.get("company") != null) {
            v.addProperty("company", a.get("company"));
        }
        return v;
    }

    private static JsonObject withRecord(Account a) {
        JsonObject o = result(OK);
        JsonArray v = new JsonArray();
        v.add(record(a));
        o.add("v", v);
        return o;
    }

    private JsonObject login(Map<String, String> q, boolean update) {
        String who = first(q, "username", "email");
        String password = first(q, "password", "passw", "sha256Password", "md5Password");
        if (who == null || password == null) {
            return result(MISSING);
        }
        Account a = account(who);
        if (a == null || !(passwordMatches(a, password) || passwordMatches(a, q.get("md5Password")))) {
            return refused("Wrong e-mail or password.");
        }
        // "group" names the store the app logs in from (its callers send the device or client id there), not the
        // user's group: it selects nothing here.
        if (update && first(q, "newPassword") != null) {
            a.put("password", q.get("newPassword"));
        }
        for (String key : new String[]{"pin", "token", "deviceKey"}) {
            a.put(key, q.get(key));
        }
        return withRecord(a);
    }

    private JsonObject register(Map<String, String> q) {
        String user = first(q, "username", "email");
        String email = q.get("email");
        String password = first(q, "passwordMd5", "tempPassword");
        if (user == null || user.isEmpty() || email == null || email.isEmpty() || password == null) {
            return result(MISSING);
        }
        synchronized (byId) {
            if (account(user) != null || account(email) != null) {
                JsonObject taken = result(TAKEN);
                taken.addProperty("v", "This user name or e-mail is already registered.");
                return taken;
            }
            Account a = new Account();
            for (Map.Entry<String, String> e : q.entrySet()) {
                a.put(e.getKey(), e.getValue());
            }
            a.put("id", UUID.randomUUID().toString());
            a.put("password", password);
            a.put("user_group", q.get("profile") != null ? q.get("profile") : "demo");
            a.put("isoCountryCode", q.get("country"));
            byId.put(a.get("id"), a);
            // the registration task keeps the new user's id from "uid" (and accepts the disclaimer under it)
            JsonObject o = withRecord(a);
            o.addProperty("uid", a.get("id"));
            return o;
        }
    }

    private JsonObject changeAccount(Map<String, String> q) {
        Account a = account(first(q, "username", "email", "id"));
        if (a == null) {
            return refused("Unknown user.");
        }
        if (!passwordMatches(a, first(q, "password", "passw"))) {
            return refused("Wrong e-mail or password.");
        }
        for (String key : new String[]{"nickname", "email", "phone", "pin"}) {
            a.put(key, q.get(key));
        }
        return withRecord(a);
    }

    private JsonObject resetPassword(Map<String, String> q) {
        Account a = account(first(q, "username", "email", "id"));
        if (a == null) {
            return refused("No user is registered under this name.");
        }
        String newPassword = q.get("newPassword");
        if (newPassword == null || newPassword.isEmpty()) {
            // a forgotten password: the reset mail would leave from here
            return result(OK);
        }
        if (!passwordMatches(a, first(q, "password", "passw"))) {
            return refused("Wrong e-mail or password.");
        }
        a.put("password", newPassword);
        return result(OK);
    }

    private static JsonObject countries() {
        JsonArray list = new JsonArray();
        for (String iso : Locale.getISOCountries()) {
            JsonObject c = new JsonObject();
            c.addProperty("code", iso);
            c.addProperty("name", new Locale("", iso).getDisplayCountry(Locale.ENGLISH));
            list.add(c);
        }
        JsonObject o = result(OK);
        o.add("v", list);
        return o;
    }

    /**
     * The disclaimers the user has to see: the published one, unless the user (userId) has accepted it; a request
     * without a user (a guest, or a registration to come) gets it too. Each entry is {id, type, disclaimer: the text
     * zlib-deflated and Base64-encoded, as DisclaimerLoader and TradingNoticeHelper decode it}.
     */
    private JsonObject requestDisclaimer(Map<String, String> q) {
        JsonObject o = result(OK);
        JsonArray v = new JsonArray();
        Account a = account(q.get("userId"));
        if (disclaimerType() != null && (a == null || !a.acceptedDisclaimers.containsKey(String.valueOf(DISCLAIMER_ID)))) {
            java.util.zip.Deflater deflater = new java.util.zip.Deflater();
            deflater.setInput(DISCLAIMER_TEXT.getBytes(StandardCharsets.UTF_8));
            deflater.finish();
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                zipped.write(buffer, 0, deflater.deflate(buffer));
            }
            deflater.end();
            JsonObject d = new JsonObject();
            d.addProperty("id", DISCLAIMER_ID);
            d.addProperty("type", disclaimerType());
            d.addProperty("disclaimer", java.util.Base64.getEncoder().encodeToString(zipped.toByteArray()));
            v.add(d);
        }
        o.add("v", v);
        return o;
    }

    private JsonObject acceptDisclaimer(Map<String, String> q) {
        Account a = account(q.get("userId"));
        String id = q.get("disclaimerId");
        if (a == null || id == null) {
            return result(MISSING);
        }
        a.acceptedDisclaimers.put(id, q.get("lastUpdate") == null ? "0" : q.get("lastUpdate"));
        return result(OK);
    }

    private JsonObject tradingAccounts(Map<String, String> q) {
        Account a = account(first(q, "id", "username", "email"));
        if (a == null) {
            return refused("Unknown user.");
        }
        JsonObject o = result(OK);
        JsonArray v = new JsonArray();
        for (JsonObject t : a.tradingAccounts) {
            v.add(t);
        }
        o.add("v", v);
        return o;
    }

    /** Keeps the trading account the request describes (its values as sent) under a new account id. */
    private JsonObject addTradingAccount(Map<String, String> q, boolean demo) {
        Account a = account(first(q, "id", "email", "username"));
        if (a == null || demo && !passwordMatches(a, first(q, "passw", "password"))) {
            return refused(a == null ? "Unknown user." : "Wrong e-mail or password.");
        }
        JsonObject t = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("passw") && !e.getKey().equals("id") && e.getValue() != null) {
                t.addProperty(e.getKey(), e.getValue());
            }
        }
        t.addProperty("accountId", String.valueOf(tradingAccountIds.getAndIncrement()));
        if (demo) {
            t.addProperty("user", "demo" + t.get("accountId").getAsString());
            t.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
        }
        a.tradingAccounts.add(t);
        JsonObject o = result(OK);
        JsonArray v = new JsonArray();
        v.add(t);
        o.add("v", v);
        return o;
    }

    private JsonObject editTradingAccount(Map<String, String> q) {
        Account a = account(q.get("id"));
        if (a == null) {
            return refused("Unknown user.");
        }
        // the record is stored under its present name, oldUser; "user" carries the (new) name it is to have
        String oldUser = first(q, "oldUser", "user");
        for (JsonObject t : a.tradingAccounts) {
            if (t.has("user") && t.get("user").getAsString().equals(oldUser) && same(t, q, "provider")) {
                for (Map.Entry<String, String> e : q.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("oldUser") && e.getValue() != null) {
                        t.addProperty(e.getKey(), e.getValue());
                    }
                }
                return result(OK);
            }
        }
        return refused("No such trading account.");
    }

    private JsonObject deleteTradingAccount(Map<String, String> q) {
        Account a = account(q.get("id"));
        if (a == null) {
            return refused("Unknown user.");
        }
        List<JsonObject> gone = new ArrayList<>();
        for (JsonObject t : a.tradingAccounts) {
            if (same(t, q, "user") && same(t, q, "provider")) {
                gone.add(t);
            }
        }
        a.tradingAccounts.removeAll(gone);
        return gone.isEmpty() ? refused("No such trading account.") : result(OK);
    }

    private static boolean same(JsonObject t, Map<String, String> q, String key) {
        String want = q.get(key);
        return want == null || t.has(key) && want.equals(t.get(key).getAsString());
    }
}
