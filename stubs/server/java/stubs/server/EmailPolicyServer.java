/*
 * Local replacement, for running the app on this machine: the e-mail policy (opt-in) server that the app's
 * PolicyApiClient calls through ServerRequest: GET base?uid=U&appId=A (the user's policies and whether each is
 * accepted), base with a JSON PolicyAcceptanceRequest body ({"UserId","AppId","Policies":[{"Accepted",
 * "DisclaimerId"}]}: records the choices and answers the updated policies), and base + "-disclaimers?lang=L" (the
 * policy texts). Answers are the JSON that EmailPolicy / EmailPolicyDisclaimer.fromJson read. It publishes two
 * policies and keeps each user's choices in memory.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class EmailPolicyServer implements HttpHandler {

    static final String PATH = LoginServer.PATH + "api/v2-1/users/disclaimers/emailpolicies";

    /** The published policies: id, type, version, and text per language ("en" when the language has none). */
    private static final Object[][] POLICIES = {
            {1, "MARKETING_EMAIL", 1, "You agree to receive e-mails about products and offers."},
            {2, "NEWSLETTER", 1, "You agree to receive the weekly market newsletter."},
    };

    /** Per user: disclaimer id to [accepted, change time]. */
    private final Map<String, Map<Integer, Object[]>> choices = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = Http.query(exchange);
        if (path.endsWith(PATH + "-disclaimers")) {
            JsonArray list = new JsonArray();
            for (Object[] p : POLICIES) {
                list.add(policy(p, null));
            }
            Http.sendJson(exchange, list.toString());
            return;
        }
        if (!path.endsWith(PATH)) {
            Http.notFound(exchange);
            return;
        }
        String body = new String(Http.body(exchange), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                Http.send(exchange, 400, "text/plain", "no JSON object".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String user = request.has("UserId") && !request.get("UserId").isJsonNull()
                    ? request.get("UserId").getAsString() : "";
            Map<Integer, Object[]> mine = choices.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
            if (request.has("Policies") && request.get("Policies").isJsonArray()) {
                for (JsonElement e : request.getAsJsonArray("Policies")) {
                    JsonObject p = e.getAsJsonObject();
                    mine.put(p.get("DisclaimerId").getAsInt(),
                            new Object[]{p.get("Accepted").getAsBoolean(), new Date()});
                }
            }
            Http.sendJson(exchange, userPolicies(user).toString());
            return;
        }
        String uid = q.get("uid");
        if (uid == null) {
            Http.send(exchange, 400, "text/plain", "uid missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Http.sendJson(exchange, userPolicies(uid).toString());
    }

    private JsonObject userPolicies(String user) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", user);
        JsonArray list = new JsonArray();
        Map<Integer, Object[]> mine = choices.get(user);
        for (Object[] p : POLICIES) {
            list.add(policy(p, mine == null ? null : mine.get((Integer) p[0])));
        }
        o.add("Policies", list);
        return o;
    }

    private static JsonObject policy(Object[] p, Object[] choice) {
        JsonObject d = new JsonObject();
        d.addProperty("DisclaimerId", (Integer) p[0]);
        d.addProperty("DisclaimerType", (String) p[1]);
        d.addProperty("Version", (Integer) p[2]);
        d.addProperty("Content", (String) p[3]);
        if (choice != null) {
            d.addProperty("Accepted", (Boolean) choice[0]);
            d.addProperty("ChangeDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
                    .format((Date) choice[1]));
        }
        return d;
    }
}
