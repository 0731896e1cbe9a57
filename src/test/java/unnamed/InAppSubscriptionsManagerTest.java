/*
 * Runs InAppSubscriptionsManager against a local JDK HttpServer, plus a URL whose port has no
 * listener, to test server fallback and the request callbacks. isActive is checked with hand-made
 * subscriptions. The server is started before each test and stopped after it, so every test gets
 * its own port.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Subscriptions come from the first configured server that answers; a submit that reaches no
 * server is announced as started but never answered; only a stored, unexpired subscription
 * grants access.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppSubscriptionsManagerTest {

    /**
     * Shared between the setup and teardown methods, and created fresh for each test.
     */
    public HttpServer server;
    /**
     * Base URL of a port nothing listens on.
     */
    public String deadServer;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/subs/GetSubscriptions.aspx", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // Only a premium query gets a subscription, one that expires an hour (3600000 ms)
            // after the request. Any other feature type gets an empty array.
            String json = query.contains("featureType=premium")
                    ? "[{\"SubscriptionId\":\"p1\",\"FeatureType\":\"premium\",\"ExpirationTime\":"
                    + (System.currentTimeMillis() + 3600000L) + "}]"
                    : "[]";
            byte[] body = json.getBytes("UTF-8");
            // The fixed length is sent ahead of the body, so the body must be fully built first.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        // Binding port 0 lets the system pick a free port. Closing the socket right away leaves
        // that port with no listener, so requests to it fail to connect.
        ServerSocket free = new ServerSocket(0);
        deadServer = "http://127.0.0.1:" + free.getLocalPort() + "/subs/";
        free.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void readsFeatureFromFirstServerThatAnswers() throws Exception {
        String live = "http://127.0.0.1:" + server.getAddress().getPort() + "/subs";
        // The dead server is listed first, so a result proves the manager moved on to the next
        // one.
        InAppSubscriptionsManager manager = new InAppSubscriptionsManager(new String[]{deadServer, live});

        List premium = manager.fetchFeature("user", "premium").getItems();

        assertEquals(1, premium.size());
        Subscription subscription = (Subscription) premium.get(0);
        assertEquals("p1", subscription.getSubscriptionId());
        // The expiration time lies an hour ahead, so the subscription counts as active.
        assertTrue(InAppSubscriptionsManager.isActive(subscription));
        assertTrue(manager.fetchFeature("user", "signals").getItems().isEmpty());
    }

    @Test
    public void submitThatReachesNoServerGetsNoAnswer() {
        final List<String> calls = new ArrayList<String>();
        new InAppSubscriptionsManager(new String[]{deadServer}).submitRequest(
                new Subscription3("s", "u", "premium", "app", 0L, "t"),
                new DataLoadListener() {
                    @Override
                    public void onLoadStarted() {
                        calls.add("started");
                    }

                    @Override
                    public void onDataLoaded(JSONArray array) {
                        calls.add("loaded");
                    }
                });
        // The list holds exactly one entry, so onLoadStarted ran once and onDataLoaded never ran.
        assertEquals("[started]", calls.toString());
    }

    @Test
    public void expiredOrMissingSubscriptionGrantsNoAccess() {
        Subscription expired = new Subscription();
        // One second in the past is enough to count as expired.
        expired.setExpirationTime(System.currentTimeMillis() - 1000L);
        assertFalse(InAppSubscriptionsManager.isActive(expired));
        // isActive accepts null and answers false.
        assertFalse(InAppSubscriptionsManager.isActive(null));
    }
}
