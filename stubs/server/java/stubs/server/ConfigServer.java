/*
 * Local replacement, for running the app on this machine: the balancer/config server. The app asks each balancer
 * base URL for its configuration XML (AppConfigLoader: HEAD for Last-Modified, then GET, through BalancerConnector);
 * this server answers any ".xml" path under /Streaming/ with a configuration document in the format that the app's
 * own parser (ConfigParser3, root element "config") reads. The document is generated from this machine's addresses:
 * its <hosts> (the balancer list the app uses from then on) name only the local server, and the streaming site,
 * licence and login addresses in <groups> point back at the local servers.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class ConfigServer implements HttpHandler {

    /** The path the app's config suffix names (VeldeFenApplication.getConfigUrlSuffix). */
    static final String CONFIG_PATH = "/Streaming/Mobile/Android/sampletrader/ver453/configAndroidGlobalTrading.xml";

    private final String xml;
    private final String lastModified;
    private volatile int gets;

    /**
     * @param base the local balancer base URL, e.g. https://127.0.0.1:40123 (no trailing slash)
     */
    ConfigServer(String base) {
        this.xml = configXml(base);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // the document is made once per start, so its modification time is the start time
        this.lastModified = http.format(new Date());
    }

    static String configXml(String base) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<config version=\"4.53\" versionUser=\"1\" versionDemo=\"1\">\n"
                + "  <app versioncode=\"453\" forceUpdate=\"false\"/>\n"
                + "  <skins default=\"Black\">\n"
                + "    <skin name=\"Black\" displayname=\"Black\" backgroundcolor=\"000000\" foregroundcolor=\"FFFFFF\""
                + " up=\"00C853\" down=\"D50000\" containercolor=\"1A1A1A\" buttoncolor=\"2962FF\">\n"
                + "      <studies colors=\"2962FF,FF6D00,00BFA5,AA00FF\"/>\n"
                + "    </skin>\n"
                + "    <skin name=\"White\" displayname=\"White\" backgroundcolor=\"FFFFFF\" foregroundcolor=\"000000\""
                + " up=\"00C853\" down=\"D50000\" containercolor=\"EEEEEE\" buttoncolor=\"2962FF\">\n"
                + "      <studies colors=\"2962FF,FF6D00,00BFA5,AA00FF\"/>\n"
                + "    </skin>\n"
                + "  </skins>\n"
                + "  <hosts>\n"
                + "    <host>" + base + "</host>\n"
                + "  </hosts>\n"
                + "  <groups name=\"sampletrader\" appID=\"androidSampleTrader\" use_group=\"true\" stats=\"false\""
                + " registration_group=\"demo\" qup=\"0\" showAds=\"0\" allowIAP=\"false\""
                + " server_url=\"" + StreamingServer.PATH + "\""
                + " site_url=\"" + StreamingServer.PATH + "\""
                + " login_url=\"" + base + LoginServer.PATH + "\""
                + " license_url=\"" + LicenseServer.PATH + "\""
                + " license_key=\"unlicensed-local-copy\""
                + " subscriptions_url=\"" + base + SubscriptionServer.PATH + "\""
                + " policy_urls=\"" + base + EmailPolicyServer.PATH + "\">\n"
                + "    <group name=\"demo\" server_url=\"" + StreamingServer.PATH + "\"/>\n"
                + "  </groups>\n"
                + "</config>\n";
    }

    String xml() {
        return xml;
    }

    int downloads() {
        return gets;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (!path.endsWith(".xml") || !("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method))) {
            Http.notFound(exchange);
            return;
        }
        if ("GET".equalsIgnoreCase(method)) {
            gets++;
        }
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        Http.send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
