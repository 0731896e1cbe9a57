/*
 * Local replacement, for running the app on this machine: the balancer/config server. The app asks each balancer
 * base URL for its configuration XML (AppConfigLoader: HEAD for Last-Modified, then GET, through BalancerConnector);
 * this server answers any ".xml" path under /Streaming/ with a configuration document in the format that the app's
 * own parser (ConfigParser3, root element "config") reads. The document is generated from this machine's addresses:
 * its <hosts> (the balancer list the app uses from then on) name only the local server, and the streaming site,
 * licence and login addresses in <groups> point back at the local servers.
 *
 * It also serves the user's configuration (the workspace document that the app's WorkspaceConfigParser reads, root
 * element "config" with fieldsinfo and workspaces) at USER_CONFIG_PATH, as a zip whose first entry is that XML
 * (ConfigLoader.loadUserConfig downloads it and unzips it with FileUtils.unzipFromInternal). The groups' server_url
 * (UserAccount.getServerAddress: a signed-in user's configuration address) and config_demo_url (the same for demo
 * accounts) name that path. The document (userConfigXml) lists the instruments of Market in one quote list per
 * market, shown as tabs in that order (tabOrder), with the quote fields that the streaming server sends and a default
 * chart; the app ships the same document as its fallback asset (src/main/assets/config/
 * freeUserConfigFile.xml, which ConfigLoader.syncConfig opens when the download fails).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ConfigServer implements HttpHandler {

    /** The path the app's config suffix names (VeldeFenApplication.getConfigUrlSuffix). */
    /** The chart database and each skin's chart settings: ChartDatabase.XML (plot styles, studies, Fibonacci lines), White's ChartDatabase.WHITE. */
    static final String CHARTDB_PATH = "/Streaming/Mobile/Android/chartdb";
    static final String CONFIG_PATH = "/Streaming/Mobile/Android/sampletrader/ver453/configAndroidGlobalTrading.xml";
    /** The user's configuration (workspaces), zipped: the groups' server_url and config_demo_url. */
    static final String USER_CONFIG_PATH = "/Streaming/Mobile/Android/sampletrader/userConfig.zip";
    /** The web pages that the configurations name (tutorial videos, payments, the web tab); not served here. */
    static final String PAGES_PATH = "/Streaming/Mobile/Android/pages/";
    /** The tutorials catalog (the config's tutorials_url), which ConfigLoadTask loads through CategoryXmlReader. */
    static final String TUTORIALS_PATH = "/Streaming/Mobile/Android/tutorials/catalog.xml";

    private final String xml;
    private final String tutorials;
    private final byte[] userConfigZip;
    private final String lastModified;
    private volatile int gets;

    /**
     * @param base the local balancer base URL, e.g. https://127.0.0.1:40123 (no trailing slash)
     * @param loginBase the login pages' listener (LoginFront) base URL, the config's login_url without LoginServer.PATH
     */
    ConfigServer(String base, Market market, int tradingPort, String loginBase) {
        this.xml = configXml(base, tradingPort, loginBase);
        this.userConfigZip = zip("userConfigFile.xml", userConfigXml(market.all(), base));
        this.tutorials = tutorialsXml(base);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // the document is made once per start, so its modification time is the start time
        this.lastModified = http.format(new Date());
    }

    static String configXml(String base, int tradingPort, String loginBase) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<config version=\"1\" versionUser=\"1\" versionDemo=\"1\">\n"
                + "  <app versioncode=\"1\" forceUpdate=\"false\"/>\n"
                + "  <skins default=\"Black\">\n"
                + skin("Black", "000000", "FFFFFF", "1A1A1A", "2962FF", "333333", "9E9E9E", "7C7C7C", "00C853", "FF5252", "82B1FF", "FF6D00", "0D2B70")
                + skin("White", "FFFFFF", "000000", "EEEEEE", "2962FF", "CCCCCC", "616161", "707070", "00701A", "D50000", "0039CB", "A84300", "CFE0FF")
                + "  </skins>\n"
                + "  <chartdb url=\"" + base + CHARTDB_PATH + "\" version=\"1\">\n"
                + "    <chartSkin name=\"Black\" url=\"" + base + CHARTDB_PATH + "\" version=\"1\"/>\n"
                + "    <chartSkin name=\"White\" url=\"" + base + CHARTDB_PATH + "?skin=White\" version=\"1\"/>\n"
                + "  </chartdb>\n"
                + "  <gdpr showPhoneTextField=\"true\" privacyPolicyUrl=\"" + base + LoginServer.PATH + "privacy.html\""
                + " dpoInfo=\"Data protection officer&lt;br /&gt;dpo@localhost\" controllerInfo=\"Local test server\""
                + " processorInfo=\"Local test server\"/>\n"
                + "  <hosts>\n"
                + "    <host>" + base + "</host>\n"
                + "  </hosts>\n"
                + "  <groups name=\"sampletrader\" appID=\"androidSampleTrader\" use_group=\"true\" stats=\"false\""
                + " registration_group=\"demo\" qup=\"0\" showAds=\"0\" allowIAP=\"false\""
                + " server_url=\"" + StreamingServer.PATH + "\""
                + " config_url=\"" + base + CONFIG_PATH + "\" config_demo_url=\"" + base + USER_CONFIG_PATH + "\""
                + " site_url=\"" + StreamingServer.PATH + "\""
                + " login_url=\"" + loginBase + LoginServer.PATH + "\""
                + " license_url=\"" + LicenseServer.PATH + "\""
                + " license_key=\"unlicensed-local-copy\""
                + " subscriptions_url=\"" + base + SubscriptionServer.PATH + "\""
                + " policy_urls=\"" + base + EmailPolicyServer.PATH + "\""
                + (LoginServer.disclaimerType() == null ? "" : " disclaimer_type=\"" + LoginServer.disclaimerType() + "\"")
                + ">\n"
                + "    <group name=\"demo\" server_url=\"" + USER_CONFIG_PATH + "\"/>\n"
                + "  </groups>\n"
                // What can be bought (ConfigParser3: the purchase screen's categories, each feature's products with their
                // duration in months) and the subscriptions server that keeps the purchases.
                + "  <purchase_items daysToAnnounce=\"3\" server=\"" + base + SubscriptionServer.PATH + "\">\n"
                + "    <category type=\"premium\" features=\"premium\"/>\n"
                + "    <category type=\"analyses\" features=\"signals,forex_analyses,us_analyses\"/>\n"
                + "    <category type=\"ads_free\" features=\"ads_free\"/>\n"
                + "    <feature type=\"premium\" shortId=\"1\"><item id=\"com.veldefen.premium.1m\" expireIn=\"1m\"/>"
                + "<item id=\"com.veldefen.premium.12m\" expireIn=\"12m\"/></feature>\n"
                + "    <feature type=\"signals\" shortId=\"2\"><item id=\"com.veldefen.signals.1m\" expireIn=\"1m\"/></feature>\n"
                + "    <feature type=\"forex_analyses\" shortId=\"3\"><item id=\"com.veldefen.forex_analyses.1m\" expireIn=\"1m\"/></feature>\n"
                + "    <feature type=\"us_analyses\" shortId=\"4\"><item id=\"com.veldefen.us_analyses.1m\" expireIn=\"1m\"/></feature>\n"
                + "    <feature type=\"ads_free\" shortId=\"5\"><item id=\"com.veldefen.ads_free.12m\" expireIn=\"12m\"/></feature>\n"
                + "  </purchase_items>\n"
                + "  <tutorials tutorials_url=\"" + base + TUTORIALS_PATH + "\" version=\"1\"/>\n"
                + Mt4TradingServer.brokersXml(tradingPort)
                + "</config>\n";
    }

    /**
     * One complete skin: every element that the app's config parser reads for a skin, so no style is left unset; a row's
     * secondary text (timeFontColor: a quote's symbol line, a headline's source) in a grey that reads on its background;
     * the up and down colours, buttoncolor (the app's accent: links, page tab titles, which a page tab strip draws at 60%
     * for the pages beside the shown one; also the chart's defaultLineColor, a new drawing's) and the chart's alertColor
     * (also the account strip's figures) in tones that read on its page; the action bar's stateColor (a pressed item, a
     * list's selected row) in a tone under which the row's texts and secondary text read.
     */
    static String skin(String name, String bg, String fg, String container, String accent, String line, String secondary, String mid,
            String up, String down, String button, String alert, String state) {
        return "    <skin name=\"" + name + "\" displayname=\"" + name + "\" backgroundcolor=\"" + bg + "\""
                + " foregroundcolor=\"" + fg + "\" up=\"" + up + "\" down=\"" + down + "\" containercolor=\"" + container + "\""
                + " shadowcolor=\"" + mid + "\" viewpagercolor=\"" + mid + "\" buttoncolor=\"" + button + "\""
                + " crosshairtextcolor=\"" + fg + "\" crosshairbgcolor=\"" + bg + "\" switchthumbchecked=\"" + accent + "\""
                + " switchthumbunchecked=\"" + line + "\" switchtrack=\"" + container + "\" viewpagerselectedcolor=\"" + accent + "\">\n"
                + "      <upGradient><gradColor color=\"00C853\"/><gradColor color=\"1B5E20\"/></upGradient>\n"
                + "      <downGradient><gradColor color=\"D50000\"/><gradColor color=\"B71C1C\"/></downGradient>\n"
                + "      <headerskin foreColor=\"" + fg + "\" backColor=\"" + container + "\" fontColor=\"" + fg + "\"/>\n"
                + "      <lines oddBackColor=\"" + bg + "\" evenBackColor=\"" + container + "\" normalFontColor=\"" + fg + "\""
                + " timeFontColor=\"" + secondary + "\" separator=\"" + line + "\" newsSeparator=\"" + line + "\" quoteColor=\"" + fg + "\"/>\n"
                + "      <alerts unreadcolor=\"" + accent + "\"/>\n"
                + "      <chart alertColor=\"" + alert + "\" defaultLineColor=\"" + button + "\"/>\n"
                + "      <actionBar actionBarColor=\"" + container + "\" actionBarFontColor=\"" + fg + "\" iconColor=\"" + fg + "\""
                + " stateColor=\"" + state + "\" iconSecondaryColor=\"" + line + "\" abSeparatorColor=\"" + line + "\"/>\n"
                + "      <button roundButtonColor=\"" + accent + "\"/>\n"
                + "      <tabBar tabBarColor=\"" + container + "\" tabBarFontColor=\"" + fg + "\" tabIconColor=\"" + fg + "\""
                + " tabIconSecondaryColor=\"" + line + "\" tabSeparatorColor=\"" + line + "\" tabStateColor=\"" + accent + "\"/>\n"
                + "      <trading normalfontcolor=\"" + fg + "\"/>\n"
                + "      <studies colors=\"2962FF,FF6D00,00BFA5,AA00FF\"/>\n"
                + "      <calendar highColor=\"D50000\" mediumColor=\"FF6D00\" lowColor=\"FFD600\" highForeColor=\"FFFFFF\""
                + " mediumForeColor=\"000000\" lowForeColor=\"000000\"/>\n"
                + "      <analysis lastColor=\"" + fg + "\" pivotColor=\"" + accent + "\" resistanceColor=\"D50000\" supportColor=\"00C853\"/>\n"
                + "      <news topPadding=\"4\" bottomPadding=\"4\" leftPadding=\"8\" rightPadding=\"8\" imageAlign=\"left\"/>\n"
                + "      <ribbon normalFontColor=\"" + fg + "\" smallFontColor=\"" + line + "\" bannerHeight=\"48\" bannerPosition=\"top\""
                + " fontNormal=\"sans-serif|14\" fontSmall=\"sans-serif|11\" bannerColor=\"" + container + "\"/>\n"
                + "      <widget foreColor=\"" + fg + "\" oddBackColor=\"" + bg + "\" evenBackColor=\"" + container + "\""
                + " detailFontForeColor=\"" + line + "\" fontNormal=\"sans-serif|14\" fontHeader=\"sans-serif|16\" detailFont=\"sans-serif|11\"/>\n"
                + "    </skin>\n";
    }

    /**
     * The calendar account (NAME|MARKET) the app's CalendarManager requests its events from (StreamingServer): the
     * calendar's source; its name ("Calendar") is the calendar tab's key.
     */
    static final String CALENDAR = "Calendar|CALENDAR";

    /**
     * The trade boards (wks type 6, WorkspaceModel's secondary items, AccountRecord): "My board", one the user fills
     * (trading="true": instruments may be added, from the trading full quote's menu, and edited). A board's symbol is
     * its name: its tab (TabManager, a type 2 GeneralTabItem) is keyed by the name and finds the board by that code.
     * No board is named "Trade": the tab order's "Trade" is the trading tab (type 1, TradingQuoteListActivity), which
     * shows the app's own board of the trading account's instruments (TradingAccountService.getTradeConnection).
     */
    static final String TRADE_BOARDS =
            "    <wks name=\"My board\" symbol=\"My board\" type=\"6\" trading=\"true\" deletable=\"true\" isVisible=\"true\"/>\n";

    /**
     * The tabs after the quote lists, by the names that TabManager.buildDefaultTabs builds them from (the calendar
     * tab by the calendar's name, the payments and web tabs by the names of their elements); Markets, Tutorials,
     * Settings and Sign Out last, where TabManager.updateTabs keeps them.
     */
    static final String TABS = "News|Calendar|Alert Manager|Dashboard|Research|Trade|Positions|Accounts|Payments|Help"
            + "|Signals|Brokers|Account|Markets|Tutorials|Settings|Sign Out";

    /**
     * The full quote's page sets (WorkspaceConfigParser: fullquotes/fullquote type=instrument type/page/row columns),
     * which its pages show (FullQuoteFragment.buildPages: the first page, then the second). Type 2 is the set that
     * AbstractBaseApplication.findProviderById falls back to for any instrument type without its own.
     */
    static final String FULLQUOTES = "  <fullquotes>\n"
            + "    <fullquote type=\"2\">\n"
            + "      <page title=\"Quote\"><row columns=\"10|11\"/><row columns=\"6|17\"/><row columns=\"2|3\"/></page>\n"
            + "      <page title=\"Session\"><row columns=\"19|1\"/><row columns=\"2|3\"/></page>\n"
            + "    </fullquote>\n"
            + "  </fullquotes>\n";

    /**
     * The user's workspace document: the quote fields the streaming server sends (Market.quote tags), a default
     * chart, and one quote list per market holding its instruments ("SYMBOL|MARKET", as the app keys them).
     */
    static String userConfigXml(List<Market.Instrument> instruments, String base) {
        Map<String, StringBuilder> lists = new LinkedHashMap<>();
        for (Market.Instrument i : instruments) {
            lists.computeIfAbsent(i.market, m -> new StringBuilder())
                    .append("      <quote name=\"").append(i.name.replace("&", "&amp;")).append("\" mktCode=\"").append(i.symbol).append("\" ord=\"").append(i.market).append("\" decimals=\"").append(i.decimals)
                    .append("\">").append(i.key()).append("</quote>\n");
        }
        StringBuilder wks = new StringBuilder();
        for (Map.Entry<String, StringBuilder> list : lists.entrySet()) {
            wks.append("    <wks name=\"").append(list.getKey()).append("\" symbol=\"").append(list.getKey()).append("\" deletable=\"true\" isVisible=\"true\">\n")
                    .append(list.getValue()).append("      <fixedFields>10|11</fixedFields>\n    </wks>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<config version=\"1\">\n"
                + "  <fieldsinfo defw=\"80\">\n"
                + "    <availablefields>\n"
                + "      <field id=\"10\" name=\"Bid\"/>\n"
                + "      <field id=\"11\" name=\"Ask\"/>\n"
                + "      <field id=\"6\" name=\"Last\"/>\n"
                + "      <field id=\"2\" name=\"High\"/>\n"
                + "      <field id=\"3\" name=\"Low\"/>\n"
                + "      <field id=\"19\" name=\"Open\"/>\n"
                + "      <field id=\"1\" name=\"Prev. Close\"/>\n"
                + "      <field id=\"17\" name=\"Time\"/>\n"
                + "    </availablefields>\n"
                + "    <visiblefields>10|11|2|3|17</visiblefields>\n"
                + "    <fixedFields>6|17</fixedFields>\n"
                + "    <dateformatq>HH:mm:ss</dateformatq>\n"
                + "    <defaultChart val=\"type=3&amp;tscale=3600&amp;points=100\"/>\n"
                + "  </fieldsinfo>\n"
                + "  <workspaces default=\"" + lists.keySet().iterator().next() + "\">\n"
                + wks
                + TRADE_BOARDS
                + "  </workspaces>\n"
                + "  <tabOrder tabs=\"" + String.join("|", lists.keySet()) + "|" + TABS + "\"/>\n"
                + "  <userInterests showInterestsPage=\"false\" ignoredTypes=\"\">\n" + lists.keySet().stream().map(m -> "    <interest name=\"" + m + "\" types=\"" + m
                        + "\" selected=\"true\"/>\n").collect(java.util.stream.Collectors.joining()) + "  </userInterests>\n"
                + "  <alerts_config daysForSearch=\"30\" defaultMaxAlerts=\"" + AlertsServer.MAX_ALERTS + "\" defaultMaxIapAlerts=\"" + AlertsServer.MAX_ALERTS + "\"/>\n"
                + "  <instr_search count=\"20\"><search_dir key=\"instruments\" name=\"Instruments\"/></instr_search>\n"
                + "  <news fetchResults=\"20\" maxResults=\"100\">\n"
                + "    <newsProvider visible=\"true\" name=\"Local\" desc=\"Local news\">Local|NEWS</newsProvider>\n"
                + "    <newsProvider visible=\"true\" name=\"Local\" desc=\"Local forex news\">Local|FX</newsProvider>\n"
                + "    <jsonNewsSource name=\"Local\" searchType=\"1\" type=\"news\" hasSourcesTree=\"false\" hasTypesTree=\"false\" groupName=\"Local\" useForSearchInstrument=\"true\">"
                + "<newsProvider visible=\"true\" name=\"Local\" desc=\"Local news\">Local|NEWS</newsProvider></jsonNewsSource>\n"
                + "  </news>\n"
                + "  <copyrights><copyright provider=\"NEWS;FX\" text=\"Local news: prices of the VeldeFen local servers\"/></copyrights>\n"
                + "  <calendar name=\"Calendar\" source=\"" + CALENDAR + "\"/>\n"
                // the payments tab's page and a web tab (TabManager.createWebTab), both shown in the app's web view
                + "  <payments name=\"Payments\" url=\"" + base + PAGES_PATH + "payments.html\"/>\n"
                + "  <webPages><webPage name=\"Help\" url=\"" + base + PAGES_PATH + "help.html\"/></webPages>\n"
                + "  <analyses_config maxAnalyses=\"50\"><provider name=\"Local\"><partener code=\"LocalAnalyses\" featureType=\"analyses\"/></provider></analyses_config>\n"
                // The dashboard: one ticker of the first quote list's instruments (hourly bars, 50 a thumbnail). No
                // autoscroll: TickerWidget.startAutoScroll re-posts itself with no delay, which a paused Robolectric looper
                // runs without end (its trace record of every scroll filled the heap).
                + "  <instrumentTickers autoscroll=\"false\" timescale=\"3600\" chartPts=\"50\">\n"
                + "    <instrumentTicker name=\"Markets\" mirrorWks=\"" + lists.keySet().iterator().next() + "\"/>\n"
                + "  </instrumentTickers>\n"
                // the dashboard's widgets (DashBoardActivity builds them by class name), each with what it reads: the
                // ticker its instrument ticker; the subscription and the app's own trading banner (AdWidget) read none
                + "  <dashboard>\n"
                + "    <widget class=\"TickerWidget\"><params><instrumentTicker name=\"Markets\"/></params></widget>\n"
                + "    <widget class=\"SubscriptionWidget\"/>\n"
                + "    <widget class=\"AdWidget\"/>\n"
                + "  </dashboard>\n"
                + FULLQUOTES
                + "</config>\n";
    }

    /**
     * The tutorials catalog as CategoryXmlReader reads it: nested categories (node = the path that
     * TutorialsActivity opens, "root" for the tab and "alerts" for the analysis screen's help; name; desc) holding
     * videos (node, name, desc, href = the video's page).
     */
    static String tutorialsXml(String base) {
        String[][] categories = {
                {"quotes", "Quotes and lists", "Quote lists, full quotes and searching",
                        "Reading a quote list", "Editing lists and tabs"},
                {"charts", "Charts", "Charts, studies and lines", "Opening a chart", "Adding a study"},
                {"alerts", "Alerts", "Price and news alerts", "Creating an alert", "The alert manager"}};
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<category node=\"root\" name=\"Tutorials\" desc=\"How to use the app\">\n");
        for (String[] c : categories) {
            xml.append("  <category node=\"").append(c[0]).append("\" name=\"").append(c[1]).append("\" desc=\"")
                    .append(c[2]).append("\">\n");
            for (int i = 3; i < c.length; i++) {
                String node = c[0] + "-" + (i - 2);
                xml.append("    <video node=\"").append(node).append("\" name=\"").append(c[i]).append("\" desc=\"")
                        .append(c[1]).append(", part ").append(i - 2).append("\" href=\"").append(base).append(PAGES_PATH)
                        .append("tutorials/").append(node).append(".html\"/>\n");
            }
            xml.append("  </category>\n");
        }
        return xml.append("</category>\n").toString();
    }

    /** A zip holding one entry. */
    static byte[] zip(String name, String content) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(content.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
        if (path.equals(CHARTDB_PATH)) {
            Http.send(exchange, 200, "text/xml; charset=utf-8",
                    ("skin=White".equals(exchange.getRequestURI().getQuery()) ? ChartDatabase.WHITE : ChartDatabase.XML).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals(TUTORIALS_PATH)) {
            Http.send(exchange, 200, "text/xml; charset=utf-8", tutorials.getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals(USER_CONFIG_PATH)) {
            Http.send(exchange, 200, "application/zip", userConfigZip);
            return;
        }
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
