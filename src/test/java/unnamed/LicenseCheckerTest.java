/*
 * Runs LicenseChecker.check against a loopback HTTP server whose status code and body each test
 * chooses. serve starts that server, records the request body it receives and returns the URL to
 * check. The checks cover a valid answer, answers that must be refused, a missing key (no request
 * should be sent) and a port where nothing listens (an IOException is expected). Only one server
 * is tracked at a time, so a test that serves more than once stops the previous server first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LicenseCheckerTest {

    private HttpServer server;
    /**
     * Set on the server's handler thread and read on the test thread, hence volatile. It stays
     * null until a request body arrives.
     */
    private volatile String received;

    /**
     * Each call starts a new server on a free port that answers any request to /license with the
     * given status and body. It returns the full URL to pass to check.
     */
    private String serve(final int status, final String answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/license", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[256];
            int n;
            // Reads the request body until end of stream, so a body longer than 256 bytes is still
            // recorded whole.
            while ((n = in.read(chunk)) != -1) {
                body.write(chunk, 0, n);
            }
            received = body.toString("UTF-8");
            byte[] bytes = answer.getBytes("UTF-8");
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
    }

    @After
    public void stop() {
        // unreachableServerThrows never calls serve, so there may be no server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void validLicensePassesAndSendsKeyAndClient() throws IOException {
        String url = serve(200, "{\"valid\":true}");
        assertTrue(LicenseChecker.check(url, "KEY-1", "client 7"));
        // The key and client id are sent form-encoded, with the space in "client 7" written as
        // "+".
        assertEquals("key=KEY-1&clientId=client+7", received);
    }

    @Test
    public void rejectedOrUnreadableAnswerFails() throws IOException {
        assertFalse(LicenseChecker.check(serve(200, "{\"valid\":false}"), "KEY-1", "c"));
        // Each serve call replaces the server field, so the earlier server is stopped here or it
        // would keep running unstopped.
        stop();
        assertFalse(LicenseChecker.check(serve(200, "OK"), "KEY-1", "c"));
        stop();
        // A 403 status fails the check even though the body says valid is true.
        assertFalse(LicenseChecker.check(serve(403, "{\"valid\":true}"), "KEY-1", "c"));
    }

    @Test
    public void missingKeyFailsWithoutAsking() throws IOException {
        String url = serve(200, "{\"valid\":true}");
        assertFalse(LicenseChecker.check(url, null, "c"));
        assertFalse(LicenseChecker.check(url, "", "c"));
        // received is still null, so neither call with a null or empty key sent any request.
        assertEquals(null, received);
    }

    @Test
    public void unreachableServerThrows() throws IOException {
        int port;
        // Binding port 0 takes a free port, and closing the socket right away leaves nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        try {
            LicenseChecker.check("http://127.0.0.1:" + port + "/license", "KEY-1", "c");
            // Reached only if check returns normally, true or false. Any return counts as a
            // failure, because only an IOException is accepted.
            fail("an unreachable license server must not pass");
        } catch (IOException expected) {
        }
    }
}
