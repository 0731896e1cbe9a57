/*
 * Local replacement, for running the app on this machine: the chart database the configuration names (<chartdb>
 * and each <chartSkin>), in the format the app's readers take (unnamed.ChartConfigLoader for the database,
 * unnamed.ChartSkinParser for a skin; both read the same document here, White's with its own up and Fibonacci colours): the plot styles of every chart type
 * (plots: line, area, candle, bar, OHLC, HLC, pattern), the Heikin-Ashi and line charts (its/ct), the studies offered (its/st by study code; their output
 * series take the plot defaults), the Fibonacci line levels and their colour (its/fbln) and each market's default chart (df).
 */
package stubs.server;

final class ChartDatabase {

    private ChartDatabase() {
    }

    /** Study codes offered (codes of the app's StudyAlgorithm). */
    static final String[] STUDIES = {"SMA", "EMA", "WMA", "BB", "RSI", "MACD", "WILLIAMSR", "ATR", "CCI", "MOM",
            "STC", "SAR", "ICHIMOKU", "VOL"};

    /**
     * The markets of Market's instruments, and the MT4 back-end's: a trading account's instruments are quoted in the
     * market of their provider (its providerName, as TradingPositionsActivity.createWorkspace makes their quotes;
     * Mt4TradingServer.PROVIDER_NAME).
     */
    static final String[] MARKETS = {"FX", "IDX", "NASDAQ", "CRYPTO", Mt4TradingServer.PROVIDER_NAME};

    static final String XML = build();

    /**
     * The White skin's chart skin: its up bars in the White skin's up colour (00C853 is 2.2:1 on white), its Fibonacci
     * levels in the White skin's default line colour (82B1FF is 2.2:1 on white).
     */
    static final String WHITE = XML.replace("00C853", "00701A").replace("82B1FF", "0039CB");

    private static String build() {
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<chartconf>\n  <plots>\n")
                .append("    <lnp vis=\"true\" sw=\"1.5\" ls=\"solid\" cfl=\"2962FF\">\n")
                .append("      <stks><clr nam=\"blue\" rgba=\"2962FF\"/><clr nam=\"orange\" rgba=\"FF6D00\"/>")
                .append("<clr nam=\"teal\" rgba=\"00BFA5\"/><clr nam=\"purple\" rgba=\"AA00FF\"/></stks>\n")
                .append("      <syms><sym tp=\"circle\" vis=\"false\" cfl=\"2962FF\" stk=\"2962FF\" w=\"4\" h=\"4\" nam=\"dot\"/></syms>\n")
                .append("    </lnp>\n")
                .append("    <arp vis=\"true\"><cfls><clr nam=\"fill\" rgba=\"402962FF\"/></cfls></arp>\n")
                .append("    <csp vis=\"true\" sw=\"1\" stk=\"9E9E9E\" ucfl=\"00C853\" dcfl=\"D50000\" bw=\"0.7\"/>\n")
                .append("    <barp vis=\"true\" sw=\"1\" bw=\"0.7\"><cfls><clr nam=\"up\" rgba=\"00C853\"/>")
                .append("<clr nam=\"down\" rgba=\"D50000\"/></cfls></barp>\n")
                .append("    <ohlcp vis=\"true\" ostk=\"9E9E9E\" dstk=\"D50000\" ustk=\"00C853\" cstk=\"2962FF\" sw=\"1\"/>\n")
                .append("    <hlcp vis=\"true\" dstk=\"D50000\" ustk=\"00C853\" cstk=\"2962FF\" sw=\"1\"/>\n")
                .append("    <patp vis=\"true\" cfl=\"FF6D00\" stk=\"FF6D00\" sw=\"1\"/>\n")
                .append("  </plots>\n  <its>\n")
                // The Heikin-Ashi chart type (a study drawn as candles).
                .append("    <ct cd=\"HA\" nam=\"Heikin Ashi\"><stl><csp ref=\"opens|highs|lows|closes\"/></stl></ct>\n")
                // The line chart type (the closes drawn as a line), which the dashboard ticker's thumbnails use.
                .append("    <ct cd=\"CHART\" nam=\"Line\"><stl><lnp ref=\"closes\"/></stl></ct>\n");
        for (String code : STUDIES) {
            x.append("    <st cd=\"").append(code).append("\"/>\n");
        }
        String[][] fibonacci = {
                {"retracements", "0|23.6|38.2|50|61.8|100"},
                {"fans", "38.2|50|61.8"},
                {"arcs", "38.2|50|61.8"},
                {"extensions", "0|61.8|100|161.8|261.8"},
                {"timezones", "0|1|2|3|5|8|13|21"}};
        for (String[] f : fibonacci) {
            x.append("    <fbln tp=\"").append(f[0]).append("\" expl=\"false\" expr=\"true\" shv=\"true\" shp=\"true\">")
                    .append("<lnp stk=\"82B1FF\"/><pcts>");
            for (String level : f[1].split("\\|")) {
                x.append("<p val=\"").append(level).append("\" vis=\"true\"/>");
            }
            x.append("</pcts></fbln>\n");
        }
        // Each market's default chart (ChartConfigLoader: df/instr, val = the markets it serves): one hour candles. The
        // chart's items sit under its "its", as the chart reader (ConfigParser: conf > chart > its > ct) takes them, the
        // main chart with its series id (id; the app's chart writers number the main chart 0).
        x.append("  </its>\n  <df>\n    <instr val=\"").append(String.join("|", MARKETS)).append("\">")
                .append("<chart ts=\"3600\" period=\"100\"><its><ct id=\"0\" cd=\"CHART\" ovl=\"false\"><stl><csp ref=\"opens|highs|lows|closes\"/>")
                .append("</stl></ct></its></chart></instr>\n  </df>\n");
        return x.append("</chartconf>\n").toString();
    }
}
