/*
 * Starts a local HTTP server on a free port that answers requests under /policies-disclaimers with
 * one fixed JSON disclaimer. It then asks PolicyApiClient for disclaimers through two base URLs,
 * the first pointing at a port where nothing listens. The test passes only if the client gets past
 * the unreachable URL, reaches the second server with the language as a lang query, and maps the
 * JSON fields onto EmailPolicyDisclaimer.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.veldefen.communication.emailpolicy.EmailPolicyDisclaimer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The e-mail policy service is offered by several servers: the disclaimers come from the first
 * one that answers, for the language asked for.
 */
public class PolicyApiClientTest {

    private HttpServer server;
    /**
     * Holds the query string of the last request; the server's handler writes it and the test
     * reads it afterwards.
     */
    private String requestedQuery;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/policies-disclaimers", exchange -> {
            requestedQuery = exchange.getRequestURI().getQuery();
            byte[] body = "[{\"DisclaimerType\":\"marketing\",\"Content\":\"Offers by e-mail\",\"Version\":3,\"DisclaimerId\":7}]"
                    .getBytes(StandardCharsets.UTF_8);
            // Passing the body length sends a fixed-length response, so the client has the
            // complete body once the stream closes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void disclaimersComeFromTheFirstServerThatAnswers() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // the first URL fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String down = "http://localhost:" + closedPort + "/policies";
        String up = "http://localhost:" + server.getAddress().getPort() + "/policies";

        // The callback does nothing; the test checks only the returned array.
        EmailPolicyDisclaimer[] disclaimers = new PolicyApiClient(new String[] {down, up}).fetchDisclaimers(new JsonResponseCallback() {
            @Override public void onObject(JSONObject jsonObject) { }
            @Override public void onArray(JSONArray jsonArray) { }
            @Override public void onStatus(int statusCode) { }
            @Override public void onEmpty() { }
        }, "de");

        assertEquals("lang=de", requestedQuery);
        assertEquals(1, disclaimers.length);
        assertEquals("marketing", disclaimers[0].getDisclaimerType());
        assertEquals("Offers by e-mail", disclaimers[0].getContent());
        assertEquals(7, disclaimers[0].getDisclaimerId());
    }
}
