/*
 * Local replacement, for running the app on this machine: the entry point that starts the local stand-ins of the
 * servers the app talks to, all on one HTTPS listener on 127.0.0.1 (the app's "balancer" host, whose base URL the
 * app joins every relative server path to):
 *
 *   /Streaming/...xml      ConfigServer       the configuration XML (HEAD/GET, Last-Modified), hosts = this server
 *   /Streaming/Mobile/Android/sampletrader/userConfig.zip
 *                          ConfigServer       the user's workspace configuration (zip of one XML: quote lists of
 *                                             Market's instruments, tab order, quote fields, default chart)
 *   /License/Check.aspx    LicenseServer      the licence check: ALWAYS refuses ({"valid": false})
 *   /Login/*.aspx          LoginServer        login, registration, password, disclaimer and account pages
 *   /Subscriptions/*.aspx  SubscriptionServer subscription status/list/add (nothing is ever paid here)
 *   /Login/api/v2-1/users/disclaimers/emailpolicies
 *                          EmailPolicyServer  e-mail opt-in policies and the user's choices
 *   /Streaming/sws         StreamingServer    quotes, charts, headlines, alerts (AlertsServer) and workspaces
 *   (own gRPC port)        Mt4TradingServer   the MT4 trading server of the configuration's trading providers
 *
 * How to use (e.g. from com.veldefen.start.AppStart, inside the Robolectric test, after the Application is created
 * and before the first Activity starts):
 *
 *     LocalServers servers = LocalServers.start(0);   // 0 = a free port; the servers run until servers.stop()
 *     servers.balancerUrl();                          // https://127.0.0.1:PORT, the app's only balancer
 *
 * start() also (1) makes this JVM trust the run-time self-signed certificate of the listener (see LocalTls) and
 * (2) points the app at this machine through the app's own server setting: the balancer list of the active
 * configuration (AppEnvironment2.getInstance().getConfig() hosts, which AbstractBaseApplication.getWorkspaceList()
 * hands to BalancerConnector) is set to [balancerUrl()], so no default balancer of BalancerConnector (fixed names and
 * IP addresses) is ever called; the configuration served from here names only this server in its <hosts>, so the
 * list stays local after the app loads it. pointApp() can be called again if the app replaced its configuration
 * with one from elsewhere; it answers false (and prints why) while AppEnvironment2 is not in the build. Call start()
 * before launching SplashScreenActivity: its AppConfigLoader is the app's first server call (HEAD, then GET of
 * the config suffix on each balancer, then the licence check on balancer + the config's licence path).
 * The served configuration (ConfigServer.configXml) also carries the other addresses, as attributes of <groups>:
 * server_url / site_url = /Streaming/sws (relative: balancer + path, as CommunicationConfig joins it), license_url,
 * license_key (a placeholder the licence server refuses), login_url, subscriptions_url, policy_urls; the group
 * "demo" (the local user's group) has server_url = the user configuration's path (UserAccount.getServerAddress,
 * which ConfigLoader.loadUserConfig downloads at sign-in), and config_demo_url names it for demo accounts.
 * Nothing here needs the network beyond the loopback interface.
 */
package stubs.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalServers {

    private static volatile LocalServers current;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final String base;
    final Market market = new Market();
    final ConfigServer config;
    final LicenseServer license = new LicenseServer();
    final LoginServer login = new LoginServer();
    final SubscriptionServer subscriptions = new SubscriptionServer();
    final EmailPolicyServer policies = new EmailPolicyServer();
    final AlertsServer alerts = new AlertsServer();
    final StreamingServer streaming;
    final Mt4TradingServer trading;
    final LoginFront loginFront = new LoginFront(login, policies);

    private LocalServers(int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.serverContext()));
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        trading = new Mt4TradingServer(market);
        login.tradingAccountTypes = Mt4TradingServer.accountTypes(trading.port());
        config = new ConfigServer(base, market, trading.port(), loginFront.base());
        streaming = new StreamingServer(market, alerts, login);
        server.createContext(StreamingServer.PATH, streaming);
        server.createContext("/Streaming/", config);
        server.createContext("/License/", license);
        server.createContext(LoginServer.PATH, login);
        server.createContext(SubscriptionServer.PATH, subscriptions);
        server.createContext(LoginServer.PATH + "api/v2-1/users/disclaimers/", policies);
        server.createContext("/", exchange -> Http.notFound(exchange));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-servers");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the local servers on 127.0.0.1:port (0 = a free port), makes this JVM trust them and points the app's
     * balancer list at them (see the header). Returns the running servers; {@link #current()} returns them too.
     */
    public static LocalServers start(int port) throws IOException {
        LocalServers servers = new LocalServers(port);
        current = servers;
        servers.pointApp();
        return servers;
    }

    /** The servers last started in this class loader, or null. */
    public static LocalServers current() {
        return current;
    }

    /** Stops the listener and the streaming ticker. */
    public void stop() {
        streaming.stop();
        trading.stop();
        server.stop(0);
        loginFront.stop();
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
    }

    /** https://127.0.0.1:PORT — the balancer base URL; every relative server path of the app is joined to it. */
    public String balancerUrl() {
        return base;
    }

    /** The port the listener took. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The configuration XML's address (the app's config suffix on this balancer). */
    public String configUrl() {
        return base + ConfigServer.CONFIG_PATH;
    }

    /** The licence check's path, relative to the balancer (as the config gives it). */
    public String licensePath() {
        return LicenseServer.PATH;
    }

    /** The streaming site's path, relative to the balancer (as the config gives it). */
    public String streamingPath() {
        return StreamingServer.PATH;
    }

    /** The streaming server's address: balancer + streaming path. */
    public String streamingUrl() {
        return base + StreamingServer.PATH;
    }

    /** The login server's base address (ends with "/"; JsonArrayUtils appends the page). */
    public String loginUrl() {
        return base + LoginServer.PATH;
    }

    /** The subscriptions server's base address (ends with "/"; InAppSubscriptionsManager appends the page). */
    public String subscriptionsUrl() {
        return base + SubscriptionServer.PATH;
    }

    /** The e-mail policy server's address (PolicyApiClient's server URL). */
    public String emailPolicyUrl() {
        return base + EmailPolicyServer.PATH;
    }

    /** The configuration document this server hands out. */
    public String configXml() {
        return config.xml();
    }

    /** The push messages the alerts server handed to the push service (each: "-1" the device token, then its data). */
    public java.util.List<java.util.Map<String, String>> pushes() {
        return alerts.pushes();
    }

    /** Files an alert for a user on the alerts server, as that user's ADD_ALERT request (a MapObject) does. */
    public void addAlert(String user, unnamed.MapObject request) {
        alerts.addAlert(request, user);
    }

    /** Closes the streaming server's sessions, as a lost network does: the app's clients connect again. */
    public void dropStreams() {
        streaming.dropSessions();
    }

    /** How many licence checks were answered (each one refused). */
    public int licenceChecks() {
        return license.checks();
    }

    /**
     * Sets the app's balancer list (the hosts of the active configuration, AppEnvironment2's config) to
     * [balancerUrl()]. The app's classes are reached by name, so this builds whatever of the app is in the build;
     * answers whether the setting was found and set.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean pointApp() {
        try {
            Class<?> env = Class.forName("unnamed.AppEnvironment2");
            Object instance = env.getMethod("getInstance").invoke(null);
            Object config = env.getMethod("getConfig").invoke(instance);
            boolean set = false;
            for (List hosts : hostLists(config)) {
                hosts.clear();
                hosts.add(base);
                set = true;
            }
            return set;
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("LocalServers: the app's balancer setting was not found (" + e + ")");
            return false;
        }
    }

    /**
     * The live host lists of a configuration: what getHosts() (filled by the config parser) and
     * getFilter().getItems() (read by AbstractBaseApplication.getWorkspaceList()) return, whichever exist.
     */
    private static List<List<?>> hostLists(Object config) throws ReflectiveOperationException {
        List<List<?>> lists = new java.util.ArrayList<>();
        if (config == null) {
            return lists;
        }
        try {
            Object hosts = config.getClass().getMethod("getHosts").invoke(config);
            if (hosts instanceof List) {
                lists.add((List<?>) hosts);
            }
        } catch (NoSuchMethodException e) {
            // no such accessor in this version of the configuration
        }
        try {
            Object filter = config.getClass().getMethod("getFilter").invoke(config);
            Object items = filter == null ? null : filter.getClass().getMethod("getItems").invoke(filter);
            if (items instanceof List && lists.stream().noneMatch(l -> l == items)) {
                lists.add((List<?>) items);
            }
        } catch (NoSuchMethodException e) {
            // no such accessor in this version of the configuration
        }
        return lists;
    }
}
