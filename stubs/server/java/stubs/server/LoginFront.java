/*
 * Local replacement, for running the app on this machine: the TLS listener of the login pages (LoginServer; the
 * config's login_url points here). The app's trading-account pages (UserAccountApi: GetTradingAccounts,
 * AddTradingAccount, EditTradingAccount, DeleteTradingAccount) send the user id as id={USER-ID} with the braces as
 * they are, which a web server takes; the JDK's HttpServer refuses such a request line (400, not a strict URI). This
 * listener takes the app's connections, percent-encodes '{' and '}' in each request line (headers and bodies pass as
 * sent) and hands the requests to a plain local HttpServer that holds the login pages; the answers pass back as sent.
 */
package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class LoginFront {

    private final HttpServer pages;
    private final ServerSocket listener;
    private final ExecutorService executor;

    LoginFront(HttpHandler login, HttpHandler policies) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-login");
            t.setDaemon(true);
            return t;
        });
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64);
        pages.createContext(LoginServer.PATH, login);
        pages.createContext(LoginServer.PATH + "api/v2-1/users/disclaimers/", policies);
        pages.setExecutor(executor);
        pages.start();
        listener = LocalTls.serverContext().getServerSocketFactory().createServerSocket(0, 64, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);
    }

    /** https://127.0.0.1:PORT — the base the config's login_url joins LoginServer.PATH to. */
    String base() {
        return "https://127.0.0.1:" + listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pages.stop(0);
        executor.shutdownNow();
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                Socket app = listener.accept();
                Socket page = new Socket(InetAddress.getLoopbackAddress(), pages.getAddress().getPort());
                executor.execute(() -> pass(app, page, true));
                executor.execute(() -> pass(page, app, false));
            } catch (IOException | RuntimeException closed) {
                // listener closed (stop) or executor shut down
            }
        }
    }

    /** Copies from one socket to the other; requests (from the app) get their request lines' braces encoded. */
    private static void pass(Socket from, Socket to, boolean requests) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            boolean requestLine = true;
            long body = 0;
            for (int n; (n = in.read(buffer)) > 0; out.flush()) {
                if (!requests) {
                    out.write(buffer, 0, n);
                    continue;
                }
                for (int i = 0; i < n; i++) {
                    int b = buffer[i] & 0xff;
                    if (body > 0) {
                        out.write(b);
                        requestLine = --body == 0;
                    } else if (requestLine) {
                        out.write(b == '{' ? "%7B".getBytes(StandardCharsets.US_ASCII) : b == '}' ? "%7D".getBytes(StandardCharsets.US_ASCII) : new byte[] {(byte) b});
                        requestLine = b != '\n';
                    } else {
                        // a header line; the empty one ends the headers, then the body (Content-Length bytes)
                        out.write(b);
                        line.write(b);
                        if (b == '\n') {
                            String header = line.toString(StandardCharsets.ISO_8859_1).trim();
                            line.reset();
                            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                                body = -Long.parseLong(header.substring(15).trim()) - 1;
                            } else if (header.isEmpty()) {
                                body = body < 0 ? -body - 1 : 0;
                                requestLine = body == 0;
                            }
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException closed) {
            // either side closed
        } finally {
            try {
                from.close();
                to.close();
            } catch (IOException ignored) {
                // closed
            }
        }
    }
}
