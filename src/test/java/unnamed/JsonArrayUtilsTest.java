/*
 * Runs JsonArrayUtils against a real HTTP server on the loopback address and checks the query
 * string it sends and the JSON it gives back. Before each test the server is started on a free
 * port. The handler records the raw query of each request in a shared field that the test thread
 * reads afterwards. After each test the server is stopped. A separate case stops the server first
 * to check that a request with no answer yields null. One more case checks the static
 * JSONArray-to-labels conversion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.veldefen.core.login.LoginTypes;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A disclaimer request reaches the login server's page with its values as parameters and gives
 * back the server's JSON answer; a server that does not answer gives null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonArrayUtilsTest {

    /**
     * Made anew by startServer before each test and stopped by stopServer after it.
     */
    public HttpServer server;
    /**
     * Written on the server's handler thread and read by the test thread, so an atomic reference
     * is used.
     */
    public final AtomicReference<String> query = new AtomicReference<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and the tests read it back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/RequestDisclaimer.aspx", exchange -> {
            // The raw query is kept so the test can check the URL encoding exactly as it was sent.
            query.set(exchange.getRequestURI().getRawQuery());
            // The answer is a JSON array with one object, and the test reads "r" from it, so the
            // client evidently hands back an object, not the array.
            byte[] body = "[{\"r\":0,\"v\":[]}]".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsDisclaimerFromLoginServer() throws Exception {
        // The base has no trailing slash here, and the request still reaches the page registered
        // under /auth.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/auth";
        // The fourth value is null, and it shows up nowhere in the query that is checked below.
        JSONObject answer = new JsonArrayUtils(base, "u 1", "7", null).request(LoginTypes.REQUEST_DISCLAIMER);

        assertEquals(0, answer.getInt("r"));
        // null values are left out, the others are URL-encoded
        assertEquals("userId=u+1&disclaimerId=7", query.get());
    }

    @Test
    public void noAnswerGivesNull() {
        // The server is stopped before the request, so nothing answers on that port.
        server.stop(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/auth/";
        // This base ends in a slash and the last value is an empty string. With no server, execute
        // returns null rather than throwing.
        assertNull(new JsonArrayUtils(base, "u", "1", "").execute(LoginTypes.ACCEPT_DISCLAIMER));
    }

    @Test
    public void profileArrayBecomesLabels() throws Exception {
        // Labels keep the array's order, so index 1 holds the second string.
        CharSequence[] labels = JsonArrayUtils.toCharSequenceArray(new JSONArray("[\"demo\",\"live\"]"));
        assertEquals(2, labels.length);
        assertEquals("live", labels[1]);
    }
}
