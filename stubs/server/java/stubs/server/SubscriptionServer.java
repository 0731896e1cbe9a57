/*
 * Local replacement, for running the app on this machine: the subscriptions server that InAppSubscriptionsManager
 * calls (GetSubscriptionStatus.aspx?token=, GetSubscriptions.aspx?userId=[&featureType=][&subscriptionId=], POST
 * AddSubscription.aspx with a Subscription3 JSON). It keeps the submitted subscriptions in memory and answers JSON
 * arrays of subscription records. No purchase can be validated here (there is no store receipt check), so every
 * submitted subscription is recorded unpaid: Status 0 (CANNOT_VALIDATE), already expired, granting nothing.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class SubscriptionServer implements HttpHandler {

    static final String PATH = "/Subscriptions/";

    private final List<JsonObject> records = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String page = Http.page(exchange).toLowerCase(Locale.ROOT);
        Map<String, String> q = Http.query(exchange);
        JsonArray answer = new JsonArray();
        switch (page) {
            case "getsubscriptionstatus.aspx": {
                String token = q.get("token");
                for (JsonObject r : records) {
                    if (token != null && token.equals(str(r, "UserId"))) {
                        answer.add(r);
                    }
                }
                break;
            }
            case "getsubscriptions.aspx": {
                for (JsonObject r : records) {
                    if (matches(r, "UserId", q.get("userId")) && matches(r, "FeatureType", q.get("featureType"))
                            && matches(r, "SubscriptionId", q.get("subscriptionId"))) {
                        answer.add(r);
                    }
                }
                break;
            }
            case "addsubscription.aspx": {
                if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                    Http.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JsonElement body;
                try {
                    body = JsonParser.parseString(new String(Http.body(exchange), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    Http.send(exchange, 400, "text/plain", "no JSON".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                if (!body.isJsonObject()) {
                    Http.send(exchange, 400, "text/plain", "no JSON object".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                answer.add(record(body.getAsJsonObject()));
                break;
            }
            default:
                Http.notFound(exchange);
                return;
        }
        Http.sendJson(exchange, answer.toString());
    }

    /** The stored record of a submitted subscription: unpaid, not validated, expired at once. */
    private JsonObject record(JsonObject request) {
        JsonObject r = new JsonObject();
        long now = System.currentTimeMillis();
        r.addProperty("UserSubscriptionId", String.valueOf(ids.incrementAndGet()));
        for (String key : new String[]{"SubscriptionId", "UserId", "FeatureType", "AppId", "Duration",
                "TransactionId"}) {
            if (request.has(key) && !request.get(key).isJsonNull()) {
                r.addProperty(key, request.get(key).getAsString());
            }
        }
        r.addProperty("StartDate", now);
        r.addProperty("PaymentTime", 0L);
        r.addProperty("ExpirationTime", now);
        r.addProperty("ExpiresIn", "0");
        r.addProperty("IsExpired", true);
        r.addProperty("IsStarted", false);
        r.addProperty("IsAutorenewable", false);
        r.addProperty("IsCanceled", false);
        r.addProperty("IsTrial", false);
        r.addProperty("Status", 0);
        records.add(r);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static boolean matches(JsonObject o, String key, String wanted) {
        return wanted == null || wanted.equals(str(o, key));
    }
}
