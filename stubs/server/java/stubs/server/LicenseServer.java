/*
 * Local replacement, for running the app on this machine: the licence server. LicenseChecker posts the licence key and
 * the client id as a form to the licence URL (a balancer base URL + the config's licence path) and passes only on an
 * explicit {"valid": true}. This stand-in ALWAYS refuses: it answers every well-formed check with 200 and
 * {"valid": false} (and a malformed one with 400), so the app's licence check stays in force here.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class LicenseServer implements HttpHandler {

    static final String PATH = "/License/Check.aspx";

    private final AtomicInteger checks = new AtomicInteger();

    int checks() {
        return checks.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            Http.send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = Http.parse(new String(Http.body(exchange), StandardCharsets.UTF_8));
        String key = form.get("key");
        if (key == null || key.isEmpty()) {
            Http.send(exchange, 400, "text/plain", "no key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        checks.incrementAndGet();
        String client = form.get("clientId") == null ? "" : form.get("clientId");
        Http.sendJson(exchange, "{\"valid\":false,\"clientId\":\"" + client.replace("\"", "")
                + "\",\"reason\":\"no licence is granted by the local licence server\"}");
    }
}
