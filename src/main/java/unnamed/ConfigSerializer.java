/*
 * Turns a TradingState into one XML configuration string, with a config root that holds one child
 * section per area of the state. build creates an Android XmlSerializer over a StringWriter,
 * writes the root and its version attribute, then calls the section writers in a fixed order and
 * returns the collected text. Each section writer opens and closes its own elements. All writers
 * share the serializer field, so beginDocument must run before any of them, and build does this.
 * Field ids are translated through fieldMapper before output, and many optional values are left
 * out when null, false, zero or -1.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Xml;

import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;
import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;
import com.veldefen.core.trading.TradingProvider;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the state being written and the serializer that every write method appends to. A second
 * build on the same instance replaces the serializer field, so two builds running at once on one
 * instance would write into each other's output.
 */
public class ConfigSerializer {

    /**
     * Source of every section; each writer pulls its own part through a getter on this object.
     */
    public final TradingState config;
    /**
     * Translates field ids before they are written. Used directly by the global field lists and
     * passed into the workspace formatters so they use the same translation.
     */
    public final ShortMapping fieldMapper;
    /**
     * Null until beginDocument assigns a fresh serializer. Every write method dereferences it, so
     * calling one before beginDocument fails with a NullPointerException.
     */
    public XmlSerializer serializer;

    /**
     * Only stores both arguments; nothing is produced until build runs.
     */
    public ConfigSerializer(TradingState config, ShortMapping fieldMapper) {
        this.config = config;
        this.fieldMapper = fieldMapper;
    }

    /**
     * Writes each item as code:label, with ';' between items. For example, items (1, Open) and (2,
     * Close) give "1:Open;2:Close". Each pair is appended with a trailing ';' and the last one is
     * cut off afterwards. An empty collection yields the empty string, which writeAlertsConfig
     * treats as nothing to write.
     */
    public static String formatPairs(Collection<? extends IdLabel> items) {
        String res = "";

        for (IdLabel item : items) {
            res += item.getCode() + ":" + item.getLabel() + ";";
        }

        // Trims the single trailing ';'. The length check keeps substring from receiving -1 on
        // empty input.
        if (res.length() > 0) {
            return res.substring(0, res.length() - 1);
        } else {
            return res;
        }
    }

    /**
     * Builds one ';'-separated segment per column: each of its values followed by '|', then the
     * column name. For a column A with values x and y and an empty column B, the loop builds
     * "x|y|A;B;" and the trim returns "x|y|A;B". Empty input gives "", which writeChart uses to
     * skip the charts_denied element.
     */
    public static String joinChartEntries(Collection<NamedCollection> columns) {
        String res = "";

        for (NamedCollection column : columns) {
            if (column.getValues().isEmpty()) {
                res += column.getName() + ";";
            } else {
                // The values are cast to strings without a check, so a non-string element fails
                // here with a ClassCastException.
                for (String chart : (List<String>) column.getValues()) {
                    res += chart + "|";
                }

                res += column.getName() + ";";
            }
        }

        if (res.length() > 0) {
            return res.substring(0, res.length() - 1);
        } else {
            return res;
        }
    }

    /**
     * Entry point that creates a single-use instance, so callers never touch the serializer field
     * themselves.
     */
    public static String serialize(TradingState config, ShortMapping fieldMapper) throws IOException {
        return new ConfigSerializer(config, fieldMapper).build();
    }

    /**
     * Maps each id of getListB through fieldMapper and joins the results with '|'. If ids 3 and 7
     * mapped to 30 and 70, the result would be "30|70"; an empty list gives "". The text becomes
     * fixedFields in writeFieldsInfo.
     */
    public final String fixedFieldIds() {
        StringBuilder fa = new StringBuilder();

        List<Short> ids = (List<Short>) config.getQuoteData().getListB();
        for (Iterator<Short> i = ids.iterator(); i.hasNext(); ) {
            short fieldId = i.next();
            fa.append(fieldMapper.mapForward(fieldId));
            // The separator is added only when another id follows, so no trailing '|' needs
            // trimming.
            if (i.hasNext()) {
                fa.append("|");
            }
        }
        return fa.toString();
    }

    /**
     * Writes the timescale element only when the orders object exists and at least one of its two
     * values is set. Each attribute appears only for its own non-null value, so an element can
     * carry just all or just default.
     */
    public final void writeTimescale() throws IOException {
        CommaSeparatedIds b = config.getOrders();
        if (b != null && (b.getFirstValue() != null || b.getSecondValue() != null)) {
            serializer.startTag("", "timescale");
            if (b.getFirstValue() != null) {
                serializer.attribute("", "all", b.getFirstValue());
            }
            if (b.getSecondValue() != null) {
                serializer.attribute("", "default", b.getSecondValue());
            }
            serializer.endTag("", "timescale");
        }
    }

    /**
     * Same joining as fixedFieldIds but over getListA; the text becomes the top-level
     * visiblefields element.
     */
    public final String visibleFieldIds() {
        StringBuilder fa = new StringBuilder();
        List<Short> ids = (List<Short>) config.getQuoteData().getListA();
        for (Iterator<Short> i = ids.iterator(); i.hasNext(); ) {
            short fieldId = i.next();
            fa.append(fieldMapper.mapForward(fieldId));
            if (i.hasNext()) {
                fa.append("|");
            }
        }
        return fa.toString();
    }

    /**
     * Emitted only when getCode returns a value; otherwise the element is absent rather than
     * empty.
     */
    public final void writeUsResidentsUrl() throws IOException {
        String url = config.getCode();
        if (url != null) {
            serializer.startTag("", "usResidentsURL");
            serializer.attribute("", "url", url);
            serializer.endTag("", "usResidentsURL");
        }
    }

    /**
     * The whole section depends on getStatusInfo, and the interests list is read only after that
     * check. Each interest becomes a child with name, types and selected flag. The children follow
     * the parent's two attributes because XmlSerializer accepts attributes only before any child
     * content.
     */
    public final void writeUserInterests() throws IOException {
        if (config.getStatusInfo() == null) {
            return;
        }
        serializer.startTag("", "userInterests");
        serializer.attribute("", "showInterestsPage", String.valueOf(config.getStatusInfo().isShowInterestsPage()));
        serializer.attribute("", "ignoredTypes", config.getStatusInfo().getIgnoredTypes());

        for (int i = 0; i < config.getInterests().size(); i++) {
            InterestCategory ii = (InterestCategory) config.getInterests().get(i);
            serializer.startTag("", "interest");
            serializer.attribute("", "name", ii.getName());
            serializer.attribute("", "types", ii.getTypes());
            serializer.attribute("", "selected", String.valueOf(ii.isSelected()));
            serializer.endTag("", "interest");
        }
        serializer.endTag("", "userInterests");
    }

    /**
     * Must run before any other write method: it creates the serializer they all share and binds
     * it to the given writer. startDocument writes the XML declaration with UTF-8 encoding and
     * standalone set to true.
     */
    public final void beginDocument(Writer writer) throws IOException {
        serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
    }

    /**
     * Called by writeProvider, so this exchanges element sits inside a providers element. The
     * exchange name goes in keys, and its search directory becomes the single search_dir child.
     */
    public final void writeExchange(ExchangeSearchEntry exchange) throws IOException {
        serializer.startTag("", "exchanges");
        serializer.attribute("", "keys", exchange.getName());
        writeSearchDir(exchange.getValue());
        serializer.endTag("", "exchanges");
    }

    /**
     * Writes one providers element: its key, then an exchanges child per entry when the entry list
     * is non-null, then the provider's default search directory last. The default directory is
     * written unconditionally, so a null default value fails inside writeSearchDir.
     */
    public final void writeProvider(SymbolLookup provider) throws IOException {
        serializer.startTag("", "providers");
        serializer.attribute("", "keys", provider.getKey());

        if (provider.getEntries() != null) {
            for (ExchangeSearchEntry exchange : (List<ExchangeSearchEntry>) provider.getEntries()) {
                writeExchange(exchange);
            }
        }

        writeSearchDir(provider.getDefaultValue());
        serializer.endTag("", "providers");
    }

    /**
     * The text comes from the workspace itself, formatted with the same fieldMapper that the
     * global field lists use.
     */
    public final void writeVisibleFields(WorkspaceDTO workspace) throws IOException {
        serializer.startTag("", "visiblefields");

        serializer.text(workspace.formatQuoteCodes(fieldMapper));

        serializer.endTag("", "visiblefields");
    }

    /**
     * Shared by workspaces, providers, exchanges, other listings and instrument search; each call
     * writes one search_dir element with no children. key and bestOnly are always written, while
     * name, mkt and type are optional.
     */
    public final void writeSearchDir(SearchDirectory searchDirectory) throws IOException {
        serializer.startTag("", "search_dir");
        serializer.attribute("", "key", searchDirectory.getName());

        if (searchDirectory.getSymbol() != null) {
            serializer.attribute("", "name", searchDirectory.getSymbol());
        }

        // mkt is written only for a non-empty list, which also guarantees the trim below has a
        // trailing ';' to remove. For example, categories A and B build "A;B;" and are written as
        // "A;B".
        if (searchDirectory.getCategories() != null && !searchDirectory.getCategories().isEmpty()) {
            String res = "";

            for (String market : (List<String>) searchDirectory.getCategories()) {
                res += market + ";";
            }
            serializer.attribute("", "mkt", res.substring(0, res.length() - 1));
        }

        serializer.attribute("", "bestOnly", String.valueOf(searchDirectory.isRealtime()));

        // -1 marks an unset precision, so the type attribute is dropped rather than written as -1.
        if (searchDirectory.getPrecision() != -1) {
            serializer.attribute("", "type", String.valueOf(searchDirectory.getPrecision()));
        }
        serializer.endTag("", "search_dir");
    }

    public final void writeSymbol(SearchSymbol symbol) throws IOException {
        serializer.startTag("", "symbol");
        serializer.attribute("", "searchSymbol", symbol.getName());
        serializer.endTag("", "symbol");
    }

    /**
     * Writes one wks element in a fixed order: all of its attributes, then the visiblefields and
     * fixedFields children, then the optional search_dir, symbol and newsProvider children. The
     * order matters because XmlSerializer rejects an attribute once element content has started,
     * so any new attribute must be added before writeVisibleFields. writeInstrumentTickers also
     * calls this for a ticker's target workspace.
     */
    public final void writeWorkspace(WorkspaceDTO workspace) throws IOException {
        serializer.startTag("", "wks");
        serializer.attribute("", "name", String.valueOf(workspace.getName3()));

        List<String> quotes = workspace.getQuotes();
        // Quotes pass through a HashSet, so duplicates are written once and their order follows
        // the set's iteration rather than the list. For example, [A, B, A] yields only A and B.
        if (quotes != null && quotes.size() > 0) {
            String joined = StringUtils3.joinSet(new HashSet<String>(quotes), "|");
            serializer.attribute("", "relatedMarkets", joined);
        }

        // For system-owned workspaces, the chart settings are flattened into news-style
        // attributes. The same flag later decides whether the settings' children are written as
        // newsProvider elements, so chart settings must be non-null whenever the flag is set.
        if (workspace.isSystemOwned()) {
            serializer.attribute("", "isNews", String.valueOf(workspace.isSystemOwned()));
            serializer.attribute("", "title", String.valueOf(workspace.getChartSettings().getTitle()));
            serializer.attribute("", "maxResults", String.valueOf(workspace.getChartSettings().getRowIndex()));
            serializer.attribute("", "fetchResults", String.valueOf(workspace.getChartSettings().getColIndex()));
            serializer.attribute("", "followURL", String.valueOf(workspace.getChartSettings().isVisible()));
            serializer.attribute("", "pageSources", String.valueOf(workspace.getChartSettings().getDepth()));
        }

        serializer.attribute("", "trading", String.valueOf(workspace.isCustomizable()));
        serializer.attribute("", "readonly", String.valueOf(workspace.isEditable()));
        serializer.attribute("", "timedetail", String.valueOf(workspace.isLocked()));

        if (workspace.getComment() != null) {
            serializer.attribute("", "dateformat", workspace.getComment());
        }

        serializer.attribute("", "login", String.valueOf(workspace.isHidden()));

        if (workspace.getSubtitle() != null) {
            serializer.attribute("", "message", workspace.getSubtitle());
        }

        // updateLite, like dummy and hasFieldsEditedByUser below, is written only when true, so a
        // false value leaves no attribute at all.
        if (workspace.isEnabled()) {
            serializer.attribute("", "updateLite", String.valueOf(workspace.isEnabled()));
        }

        if (workspace.getAlias() != null) {
            serializer.attribute("", "alias", workspace.getAlias());
        }

        serializer.attribute("", "market", String.valueOf(workspace.isMarket()));
        serializer.attribute("", "isVisible", String.valueOf(workspace.isSortable()));
        serializer.attribute("", "deletable", String.valueOf(workspace.isDeletable()));
        serializer.attribute("", "mergeWithBroker", String.valueOf(workspace.isDirtyFlag()));
        serializer.attribute("", "hasOrderedList", String.valueOf(workspace.isCollapsed()));

        if (workspace.getCaption() != null) {
            serializer.attribute("", "quotesOrderFrom", workspace.getCaption());
        }

        if (workspace.getTitle() != null) {
            serializer.attribute("", "otherListings", workspace.getTitle());
        }

        serializer.attribute("", "isCustom", String.valueOf(workspace.isPinned()));

        if (workspace.getParent() != null) {
            serializer.attribute("", "parent", String.valueOf(workspace.getParent()));
        }

        if (workspace.getIsoCode() != null) {
            serializer.attribute("", "isoCode", String.valueOf(workspace.getIsoCode()));
        }

        serializer.attribute("", "constituents", String.valueOf(workspace.isModified()));

        if (workspace.getCode() != null) {
            serializer.attribute("", "symbol", String.valueOf(workspace.getCode()));
        }

        // -1 is the unset marker for position, index, creation time and update time, and each such
        // attribute is left out in that case.
        if (workspace.getPosition() != -1) {
            serializer.attribute("", "w_lNo", String.valueOf(workspace.getPosition()));
        }

        if (workspace.getSortKey() != null) {
            serializer.attribute("", "w_lSuffix", String.valueOf(workspace.getSortKey()));
        }

        if (workspace.getIndex() != -1) {
            serializer.attribute("", "type", String.valueOf(workspace.getIndex()));
        }

        if (workspace.getWorkspaceKey() != null) {
            serializer.attribute("", "fields", String.valueOf(workspace.getWorkspaceKey()));
        }

        serializer.attribute("", "searchable", String.valueOf(workspace.isExpanded()));

        // Integer division by 1000 drops the remainder, so 5999 becomes "5". The -1 check comes
        // before the division, because -1 / 1000 would otherwise be written as 0.
        if (workspace.getCreatedAt() != -1) {
            serializer.attribute("", "lastServerUpdate", String.valueOf(workspace.getCreatedAt() / 1000));
        }

        if (workspace.getUpdatedAt() != -1) {
            serializer.attribute("", "lastUpdate", String.valueOf(workspace.getUpdatedAt() / 1000));
        }

        if (workspace.isDummyMarket()) {
            serializer.attribute("", "dummy", String.valueOf(workspace.isDummyMarket()));
        }

        if (workspace.isAutoSave()) {
            serializer.attribute("", "hasFieldsEditedByUser", String.valueOf(workspace.isAutoSave()));
        }

        // Child content starts here, so no attribute may be added to wks after this call.
        writeVisibleFields(workspace);

        serializer.startTag("", "fixedFields");

        serializer.text(workspace.formatSecondaryCodes(fieldMapper));
        serializer.endTag("", "fixedFields");

        if (workspace.getFilter() != null) {
            writeSearchDir(workspace.getFilter());
        }

        if (workspace.getLayout() != null) {
            writeSymbol(workspace.getLayout());
        }

        // Relies on getChartSettings being non-null, as in the attribute block above.
        if (workspace.isSystemOwned()) {
            for (FilterSettings instrument : workspace.getChartSettings().getChildren()) {
                writeNewsProvider(instrument);
            }
        }
        serializer.endTag("", "wks");
    }

    /**
     * Wraps every workspace of the trade info group in one workspaces element. The refresh and
     * default-name attributes are optional; forceDisplay is always written.
     */
    public final void writeWorkspaces() throws IOException {
        // This local shadows the config field for the rest of the method; the field is reached
        // through this.config.
        WorkspaceGroup config = this.config.getTradeInfo();
        List<WorkspaceDTO> items = config.getItems();
        serializer.startTag("", "workspaces");
        // The refresh time is written only when set (the parser reads an absent one as null).
        if (config.getTtl() != null) {
            serializer.attribute("", "marketsRefresh", String.valueOf(config.getTtl()));
        }

        if (config.getName() != null) {
            serializer.attribute("", "default", config.getName());
        }

        // A positive timestamp is written one lower, so 1500 becomes "1499". Zero or negative
        // values are written unchanged, so 0 stays "0".
        long ts = config.getTimestamp();
        if (ts > 0) {
            ts -= 1;
        }

        serializer.attribute("", "forceDisplay", String.valueOf(ts));

        // Workspaces are written in list order, each as a complete wks element.
        for (WorkspaceDTO workspace : items) {
            writeWorkspace(workspace);
        }

        serializer.endTag("", "workspaces");
    }

    /**
     * Writes the field catalogue: one field element per available field with its id translated by
     * fieldMapper, then the global visible and fixed id lists, the quote date pattern and the
     * default chart choices. The local config shadows the field, so the pattern is fetched through
     * this.config.getQuoteData().
     */
    public final void writeFieldsInfo() throws IOException {
        DateFormatter config = this.config.getQuoteData();
        serializer.startTag("", "fieldsinfo");

        serializer.startTag("", "availablefields");

        for (Item field : (Iterable<Item>) config.getIndex()) {
            serializer.startTag("", "field");
            // The translated id is written, not the internal one. visibleFieldIds and
            // fixedFieldIds apply the same mapping, so all three outputs use translated ids.
            short fieldId = fieldMapper.mapForward(field.getId());
            serializer.attribute("", "id", String.valueOf(fieldId));
            serializer.attribute("", "name", field.getName());
            serializer.attribute("", "trading", String.valueOf(field.isSelected()));
            serializer.attribute("", "align", String.valueOf(field.getOffset()));
            serializer.attribute("", "color_update", String.valueOf(field.getSlot()));
            serializer.attribute("", "defw", String.valueOf(field.getLevel()));
            serializer.attribute("", "decimals", String.valueOf(field.getIndex()));
            serializer.attribute("", "suffix", field.getLabel());
            serializer.attribute("", "onAlert", String.valueOf(field.isEnabled()));
            serializer.endTag("", "field");
        }

        serializer.endTag("", "availablefields");

        serializer.startTag("", "visiblefields");

        serializer.text(visibleFieldIds());

        serializer.endTag("", "visiblefields");
        serializer.startTag("", "fixedFields");

        serializer.text(fixedFieldIds());

        serializer.endTag("", "fixedFields");
        serializer.startTag("", "dateformatq");
        serializer.text(this.config.getQuoteData().getPattern());
        serializer.endTag("", "dateformatq");

        // The val attribute has to be written before the default children below, because
        // attributes are only accepted right after startTag.
        String defaultChart = config.getNamedValues().getName();
        serializer.startTag("", "defaultChart");

        if (defaultChart != null) {
            serializer.attribute("", "val", defaultChart);
        }

        // Entries follow the map's own key order. A null chart code skips its key entirely instead
        // of writing an empty val.
        Map<Integer, String> defaultCharts = config.getNamedValues().getValues();
        for (int i : defaultCharts.keySet()) {
            String code = defaultCharts.get(i);
            if (code == null) {
                continue;
            }
            serializer.startTag("", "default");
            serializer.attribute("", "type", String.valueOf(i));
            serializer.attribute("", "val", code);
            serializer.endTag("", "default");
        }

        serializer.endTag("", "defaultChart");

        serializer.endTag("", "fieldsinfo");
    }

    /**
     * Omits the whole element when the holder, its list or the list's contents are missing, so an
     * empty list never produces an empty element. These exchange children carry symbol and
     * provider, unlike the exchanges elements that writeExchange nests inside providers.
     */
    public final void writeExchanges() throws IOException {
        ItemListHolder config = this.config.getConfig();
        if (config == null || config.getItems() == null || config.getItems().isEmpty()) {
            return;
        }

        serializer.startTag("", "exchanges");

        for (ExchangeEntry item : (List<ExchangeEntry>) config.getItems()) {
            serializer.startTag("", "exchange");
            serializer.attribute("", "symbol", item.getFirst());
            serializer.attribute("", "provider", item.getSecond());
            serializer.endTag("", "exchange");
        }

        serializer.endTag("", "exchanges");
    }

    /**
     * For each listing: quoteType, then any provider elements, then the listing's search_dir. The
     * search_dir is written even when the listing has no providers.
     */
    public final void writeOtherListings() throws IOException {
        ItemMap listings = config.getLevel();
        if (listings == null || listings.isEmpty()) {
            return;
        }
        serializer.startTag("", "otherListings");

        for (OtherListingConfig listing : listings.getAll()) {
            serializer.startTag("", "otherListing");
            serializer.attribute("", "quoteType", String.valueOf(listing.getQuoteType()));

            if (listing.getProviders() != null) {
                for (SymbolLookup provider : listing.getProviders()) {
                    writeProvider(provider);
                }
            }

            writeSearchDir(listing.getSearchDir());

            serializer.endTag("", "otherListing");
        }

        serializer.endTag("", "otherListings");
    }

    /**
     * Skipped when getConnection returns null. Otherwise it writes nine numeric or flag attributes
     * and one ad child per package. Every value goes through String.valueOf, which turns a null
     * object into the text "null" instead of throwing.
     */
    public final void writeAds() throws IOException {
        AnimationSequence config = this.config.getConnection();
        if (config == null) {
            return;
        }
        serializer.startTag("", "ads");
        serializer.attribute("", "duration", String.valueOf(config.getDuration()));
        serializer.attribute("", "show", String.valueOf(config.getShow()));
        serializer.attribute("", "width", String.valueOf(config.getWidth()));
        serializer.attribute("", "height", String.valueOf(config.getHeight()));
        serializer.attribute("", "step", String.valueOf(config.getStep()));
        serializer.attribute("", "quoteList", String.valueOf(config.getQuoteList()));
        serializer.attribute("", "interstitialTime", String.valueOf(config.getInterstitialTime()));
        serializer.attribute("", "smallBanner", String.valueOf(config.getSmallBanner()));
        serializer.attribute("", "news", String.valueOf(config.getNews()));

        for (AdPackage config2 : config.getAds()) {
            serializer.startTag("", "ad");
            serializer.attribute("", "url", String.valueOf(config2.getBaseUrl()));
            serializer.endTag("", "ad");
        }

        serializer.endTag("", "ads");
    }

    /**
     * Always written. Attributes come first, then one jsonNewsSource per group via
     * writeNewsSources, then one newsProvider per entry, so sources always precede providers in
     * the output.
     */
    public final void writeNews() throws IOException {
        EntryCollection config = this.config.getChart();

        serializer.startTag("", "news");
        serializer.attribute("", "maxResults", String.valueOf(config.getCapacity()));
        serializer.attribute("", "fetchResults", String.valueOf(config.getPriority()));
        serializer.attribute("", "followURL", String.valueOf(config.isActive()));
        serializer.attribute("", "pageSources", String.valueOf(config.getSize()));
        serializer.attribute("", "groupProvider", String.valueOf(config.getLabel()));

        // -1 means no update version is set.
        if (config.getIndex() != -1) {
            serializer.attribute("", "update_vers", String.valueOf(config.getIndex()));
        }
        writeNewsSources(config);

        for (FilterSettings provider : config.getEntries()) {
            writeNewsProvider(provider);
        }

        serializer.endTag("", "news");
    }

    /**
     * Writes a jsonNewsSource for each non-null group; null entries in the group list are skipped
     * without output. Inside each source, provider children come first, each with optional lists
     * and optional default_sources and default_types trees. newsProvider children for the group's
     * overlays follow them.
     */
    public final void writeNewsSources(EntryCollection news) throws IOException {
        for (NewsSourceGroup newsSource : news.getGroups()) {
            if (newsSource != null) {
                serializer.startTag("", "jsonNewsSource");
                serializer.attribute("", "name", newsSource.getTitle());
                serializer.attribute("", "searchType", newsSource.getSymbolName());
                serializer.attribute("", "type", newsSource.getSymbolCode());
                serializer.attribute("", "hasSourcesTree", String.valueOf(newsSource.isVisible()));
                serializer.attribute("", "hasTypesTree", String.valueOf(newsSource.isEnabled()));
                serializer.attribute("", "groupName", newsSource.getLabel());
                serializer.attribute("", "maxResults", String.valueOf(newsSource.getWidth()));
                serializer.attribute("", "fetchResults", String.valueOf(newsSource.getHeight()));
                serializer.attribute("", "ribbonShowCircular", String.valueOf(newsSource.isShowGrid()));
                serializer.attribute("", "ribbonShuffle", String.valueOf(newsSource.isShowVolume()));
                serializer.attribute("", "ribbonScrollTime", String.valueOf(newsSource.getPeriod()));
                serializer.attribute("", "showTimeAsDifference", String.valueOf(newsSource.isPinned()));
                serializer.attribute("", "showSummary", String.valueOf(newsSource.isHidden()));
                serializer.attribute("", "useForSearchInstrument", String.valueOf(newsSource.isFrozen()));
                serializer.attribute("", "usedInQuoteList", String.valueOf(newsSource.isDirty()));
                List<RequestOptions> series = newsSource.getSeries();
                for (int i = 0; i < series.size(); i++) {
                    RequestOptions provider = series.get(i);
                    serializer.startTag("", "provider");
                    serializer.attribute("", "id", provider.getLabel());
                    // followURL is emitted only when the flag is set.
                    if (provider.isFlagged()) {
                        serializer.attribute("", "followURL", String.valueOf(provider.isFlagged()));
                    }
                    // Each of the four string arrays is comma-joined with TextUtils.join and
                    // written only when non-null. For example, {en, de} becomes "en,de", and an
                    // empty array yields an empty attribute.
                    String[] langs = provider.getFieldsA();
                    if (langs != null) {
                        String l = TextUtils.join(",", langs);
                        serializer.attribute("", "languages", l);
                    }

                    String[] categories = provider.getFieldsB();
                    if (categories != null) {
                        String c = TextUtils.join(",", categories);
                        serializer.attribute("", "category_pbl", c);
                    }

                    String[] keepCategories = provider.getFieldsC();
                    if (keepCategories != null) {
                        String k = TextUtils.join(",", keepCategories);
                        serializer.attribute("", "keepCategories", k);
                    }

                    String[] sources = provider.getFieldsD();
                    if (sources != null) {
                        String k = TextUtils.join(",", sources);
                        serializer.attribute("", "keepSources", k);
                    }
                    // These two flags come after the optional lists but must still precede the
                    // default_sources child, for the same attribute-before-content reason.
                    serializer.attribute("", "hasTypesTree", String.valueOf(provider.isStrict()));
                    serializer.attribute("", "featuredContent", String.valueOf(provider.isEnabled()));


                    // default_sources nests one language element per item, each holding one source
                    // element per entry with id, type and countries.
                    SourceSet defaultSources = provider.getSortOrder();
                    if (defaultSources != null) {
                        serializer.startTag("", "default_sources");
                        for (int j = 0, items2Size = defaultSources.getItems().size(); j < items2Size; j++) {
                            serializer.startTag("", "language");
                            ConfigBuilder language = (ConfigBuilder) defaultSources.getItems().get(j);
                            serializer.attribute("", "id", language.getName());
                            for (int k = 0, entriesSize = language.getEntries().size(); k < entriesSize; k++) {
                                serializer.startTag("", "source");
                                ConfigEntry source = (ConfigEntry) language.getEntries().get(k);
                                serializer.attribute("", "id", source.getId());
                                serializer.attribute("", "type", source.getType());
                                serializer.attribute("", "countries", source.getCountries());
                                serializer.endTag("", "source");
                            }
                            serializer.endTag("", "language");
                        }
                        serializer.endTag("", "default_sources");
                    }

                    // default_types has the same layout but reads the language's notes and writes
                    // type elements carrying id and countries only.
                    DefaultNewsTypes defaultTypes = provider.getFilter();
                    if (defaultTypes != null) {
                        serializer.startTag("", "default_types");
                        for (int j = 0, items2Size = defaultTypes.getItems().size(); j < items2Size; j++) {
                            serializer.startTag("", "language");
                            ConfigBuilder language = (ConfigBuilder) defaultTypes.getItems().get(j);
                            serializer.attribute("", "id", language.getName());
                            for (int k = 0, notesSize = language.getNotes().size(); k < notesSize; k++) {
                                serializer.startTag("", "type");
                                NewsTypeEntry type = (NewsTypeEntry) language.getNotes().get(k);
                                serializer.attribute("", "id", type.getName());
                                serializer.attribute("", "countries", type.getValue());
                                serializer.endTag("", "type");
                            }
                            serializer.endTag("", "language");
                        }
                        serializer.endTag("", "default_types");
                    }
                    serializer.endTag("", "provider");
                }

                // Overlays become newsProvider elements directly inside the source, after all
                // provider children.
                List<FilterSettings> lp = newsSource.getOverlays();
                for (int j = 0; j < lp.size(); j++) {
                    writeNewsProvider(lp.get(j));
                }
                serializer.endTag("", "jsonNewsSource");
            }
        }
    }

    /**
     * Writes one newsProvider element whose text content is the provider name, placed after all
     * attributes. The thirteen leading attributes are always present and go through
     * String.valueOf. Later boolean attributes appear only when true, object ones only when
     * non-null, and a rank of -1 means no update_vers. Called from writeNews, writeNewsSources and
     * writeWorkspace.
     */
    public final void writeNewsProvider(FilterSettings provider) throws IOException {
        serializer.startTag("", "newsProvider");
        serializer.attribute("", "maxResults", String.valueOf(provider.getVersion()));
        serializer.attribute("", "login", String.valueOf(provider.getExpanded()));
        serializer.attribute("", "message", String.valueOf(provider.getSubtitle()));
        serializer.attribute("", "desc", String.valueOf(provider.getTitle()));
        serializer.attribute("", "name", String.valueOf(provider.getIconUrl()));
        serializer.attribute("", "realtime", String.valueOf(provider.getVisible()));
        serializer.attribute("", "visible", String.valueOf(provider.getMatched()));
        serializer.attribute("", "rightAlign", String.valueOf(provider.getEnabled()));
        serializer.attribute("", "countryCode", String.valueOf(provider.getKeyword()));
        serializer.attribute("", "share", String.valueOf(provider.getActive()));
        serializer.attribute("", "countryDef", String.valueOf(provider.getSelected()));
        serializer.attribute("", "followURL", String.valueOf(provider.getLocked()));
        serializer.attribute("", "preferServerDisplayName", String.valueOf(provider.getDirty()));
        if (provider.getDescription() != null) {
            serializer.attribute("", "mkt", String.valueOf(provider.getDescription()));
        }
        if (provider.getRoot()) {
            serializer.attribute("", "autoGenerated", String.valueOf(provider.getRoot()));
        }
        if (provider.getHint() != null) {
            serializer.attribute("", "countriesDef", String.valueOf(provider.getHint()));
        }
        if (provider.getTag() != null) {
            serializer.attribute("", "visibleExcept", String.valueOf(provider.getTag()));
        }
        if (provider.getHidden()) {
            serializer.attribute("", "hideInNews", String.valueOf(provider.getHidden()));
        }
        if (provider.getPinned()) {
            serializer.attribute("", "search", String.valueOf(provider.getPinned()));
        }
        if (provider.getChecked()) {
            serializer.attribute("", "openBrowser", String.valueOf(provider.getChecked()));
        }
        if (provider.getLink() != null) {
            serializer.attribute("", "lang", String.valueOf(provider.getLink()));
        }
        if (provider.getSummary() != null) {
            serializer.attribute("", "protocol", String.valueOf(provider.getSummary()));
        }
        if (provider.getRank() != -1) {
            serializer.attribute("", "update_vers", String.valueOf(provider.getRank()));
        }
        // The text must follow the last attribute; moving it earlier would make any later
        // attribute call fail.
        serializer.text(provider.getName());
        serializer.endTag("", "newsProvider");
    }

    /**
     * Writes one widget per entry, with its title as class and, when it has parameters, a params
     * child. Only two parameter kinds are written: ClientDataRef becomes instrumentTicker and
     * TokenHolder becomes source. Any other object in the list is skipped without output.
     */
    public final void writeDashboard() throws IOException {
        DashboardConfig settings = config.getSettings();
        if (settings == null) {
            return;
        }

        serializer.startTag("", "dashboard");
        List<DashboardWidget> widgets = settings.getWidgets();
        if (widgets != null) {
            for (DashboardWidget widget : widgets) {
                serializer.startTag("", "widget");
                serializer.attribute("", "class", widget.getTitle());
                List<Object> params = widget.getItems();
                // A null or empty parameter list leaves the widget without a params child instead
                // of writing an empty one.
                if (params != null && !params.isEmpty()) {
                    serializer.startTag("", "params");
                    for (int i = 0; i < params.size(); i++) {
                        if (params.get(i) instanceof ClientDataRef) {
                            serializer.startTag("", "instrumentTicker");
                            serializer.attribute("", "name", ((ClientDataRef) params.get(i)).getName());
                            serializer.endTag("", "instrumentTicker");
                        } else if (params.get(i) instanceof TokenHolder) {
                            serializer.startTag("", "source");
                            serializer.attribute("", "wksName", ((TokenHolder) params.get(i)).getToken());
                            serializer.endTag("", "source");
                        }
                    }
                    serializer.endTag("", "params");
                }
                serializer.endTag("", "widget");
            }
        }
        serializer.endTag("", "dashboard");
    }

    /**
     * Unlike the workspace times, lastServerUpdate is written here as stored, without dividing by
     * 1000.
     */
    public final void writePush() throws IOException {
        TimedItemList items = config.getExtraItems();
        if (items == null) {
            return;
        }
        serializer.startTag("", "push");
        serializer.attribute("", "lastServerUpdate", String.valueOf(items.getTimestamp()));
        List<PushNotification> notifications = (List) items.getItems();
        for (int i = 0; i < notifications.size(); i++) {
            PushNotification n = notifications.get(i);
            serializer.startTag("", "notification");
            serializer.attribute("", "id", String.valueOf(n.getId()));
            serializer.attribute("", "name", n.getName());
            serializer.attribute("", "source", n.getSource());
            serializer.attribute("", "provider", n.getProvider());
            serializer.attribute("", "default", String.valueOf(n.isDefault()));
            serializer.attribute("", "configure", String.valueOf(n.isConfigurable()));
            serializer.endTag("", "notification");
        }

        serializer.endTag("", "push");
    }

    /**
     * Needs both the account entry and its source; a missing source drops the element even when a
     * name exists.
     */
    public final void writeCalendar() throws IOException {
        CalendarEntry config = this.config.getAccount();
        if (config == null || config.getSource() == null) {
            return;
        }
        serializer.startTag("", "calendar");
        serializer.attribute("", "name", config.getName());
        serializer.attribute("", "source", config.getSource());
        serializer.endTag("", "calendar");
    }

    /**
     * Writes nothing. build still calls it between writeAnalysesConfig and writeUserInterests,
     * with no effect on the output.
     */
    public final void writeEmpty() {
        //nothing to do
    }

    /**
     * Iterates by index from 0 to count() - 1 and delegates each entry. An empty list still
     * produces an empty entitlements element.
     */
    public final void writeEntitlements() throws IOException {
        EntryList entitlements = config.getHandler();
        if (entitlements == null) {
            return;
        }
        serializer.startTag("", "entitlements");

        for (int i = 0; i < entitlements.count(); i++) {
            writeEntitlement(entitlements.getEntry(i));
        }
        serializer.endTag("", "entitlements");
    }

    /**
     * accessType is the enum constant's name, and the allowed and denied lists are flattened by
     * the entitlement's own join. Next come one regex child per pattern and one exactMatch child
     * per exact name; either list may be null and is then skipped.
     */
    public final void writeEntitlement(AccessRule entitlement) throws IOException {
        serializer.startTag("", "entitlement");
        serializer.attribute("", "accessType", entitlement.getAccessType().name());
        serializer.attribute("", "applyTo", entitlement.join(entitlement.getAllowedList()));
        serializer.attribute("", "providers", entitlement.join(entitlement.getDeniedList()));

        if (entitlement.getPatterns() != null) {
            for (String regex : entitlement.getPatterns()) {
                serializer.startTag("", "regex");
                serializer.attribute("", "value", regex);
                serializer.endTag("", "regex");
            }
        }

        if (entitlement.getExactNames() != null) {
            for (String match : entitlement.getExactNames()) {
                serializer.startTag("", "exactMatch");
                serializer.attribute("", "value", match);
                serializer.endTag("", "exactMatch");
            }
        }

        serializer.endTag("", "entitlement");
    }

    /**
     * Skipped when getListener returns null. The sizes, colours and date format are written as
     * given, and charts_denied holds the joinChartEntries text only when that text is non-empty.
     */
    public final void writeChart() throws IOException {
        ItemGroup config = this.config.getListener();
        if (config == null) {
            return;
        }
        serializer.startTag("", "chart");
        serializer.attribute("", "chartheight", String.valueOf(config.getOrder()));
        serializer.attribute("", "chartwidth", String.valueOf(config.getPriority()));
        serializer.attribute("", "backgroundcolor", config.getSubtitle());
        serializer.attribute("", "foregroundcolor", config.getTag());
        serializer.attribute("", "dateformat", config.getTitle());

        String charts = joinChartEntries(config.getItems());
        if (charts.length() > 0) {
            serializer.startTag("", "charts_denied");
            serializer.text(charts);
            serializer.endTag("", "charts_denied");
        }

        serializer.endTag("", "chart");
    }

    /**
     * Always written. It writes seven limit attributes, then the alerts_fields text from
     * formatPairs when non-empty, then a fields_type group with one type element per listener
     * group.
     */
    public final void writeAlertsConfig() throws IOException {
        AlertSettings config = this.config.getFeed();
        serializer.startTag("", "alerts_config");
        serializer.attribute("", "daysUntilExpire", String.valueOf(config.getLowerBound()));
        serializer.attribute("", "daysForSearch", String.valueOf(config.getUpperBound()));
        serializer.attribute("", "dateFormat", String.valueOf(config.getDateFormatPattern()));
        serializer.attribute("", "defaultMaxAlerts", String.valueOf(config.getHoursOffset()));
        serializer.attribute("", "defaultMaxIapAlerts", String.valueOf(config.getMinutesOffset()));
        serializer.attribute("", "defaultMaxTemplates", String.valueOf(config.getMillisOffset()));
        serializer.attribute("", "defaultMaxIapTemplates", String.valueOf(config.getSecondsOffset()));

        String fieldsDenied = formatPairs(config.getAlerts());
        if (fieldsDenied.length() > 0) {
            serializer.startTag("", "alerts_fields");
            serializer.text(fieldsDenied);
            serializer.endTag("", "alerts_fields");
        }

        if (!config.getListeners().isEmpty()) {
            serializer.startTag("", "fields_type");
            for (ValueGroup entry : (Collection<ValueGroup>) config.getListeners()) {
                serializer.startTag("", "type");
                serializer.attribute("", "value", String.valueOf(entry.getKey()));
                String res = "";
                // Values are joined with ';' and the trailing one trimmed, so 4 and 9 give "4;9".
                // The isEmpty check keeps an empty list from calling substring with -1.
                for (int v : (List<Integer>) entry.getValues()) {
                    res += v + ";";
                }
                res = res.isEmpty() ? res : res.substring(0, res.length() - 1);
                serializer.text(res);
                serializer.endTag("", "type");
            }
            serializer.endTag("", "fields_type");
        }
        serializer.endTag("", "alerts_config");
    }

    /**
     * Writes maxAnalyses, then one provider element per provider with a partener child per
     * partner. quote_providers follows only when its list is non-empty, then signals_demo when
     * demo settings exist. The provider element name appears both directly under analyses_config
     * and inside quote_providers, with different attributes.
     */
    public final void writeAnalysesConfig() throws IOException {
        AnalysesConfig config = this.config.getSink();
        if (config == null) {
            return;
        }
        serializer.startTag("", "analyses_config");
        serializer.attribute("", "maxAnalyses", String.valueOf(config.getMaxAnalyses()));

        List<ProviderDto> providers = config.getProviders();
        if (providers != null) {
            for (ProviderDto provider : providers) {
                serializer.startTag("", "provider");
                serializer.attribute("", "name", provider.getName());
                for (Partner part : (List<Partner>) provider.getPartners()) {

                    serializer.startTag("", "partener");
                    serializer.attribute("", "code", part.getName());
                    if (part.getFeatureType() != null) {
                        serializer.attribute("", "featureType", part.getFeatureType());
                    }
                    serializer.endTag("", "partener");
                }
                serializer.endTag("", "provider");
            }
        }
        List<QuoteProvider> quoteProvider = config.getQuoteProviders();
        if (!quoteProvider.isEmpty()) {
            serializer.startTag("", "quote_providers");
            for (int i = 0; i < quoteProvider.size(); i++) {
                QuoteProvider qProvider = quoteProvider.get(i);
                serializer.startTag("", "provider");
                serializer.attribute("", "code", qProvider.getCode());
                serializer.attribute("", "partener", qProvider.getPartener());
                serializer.endTag("", "provider");
            }
            serializer.endTag("", "quote_providers");
        }

        AnalysesDemoDto analysesDemo = config.getDemo();
        if (analysesDemo != null) {
            serializer.startTag("", "signals_demo");
            serializer.attribute("", "daysToAnnounce", analysesDemo.getDaysToAnnounce());
            serializer.attribute("", "server", analysesDemo.getServer());

            for (AnalysisDemoDto analDemo : (List<AnalysisDemoDto>) analysesDemo.getAnalysisDemoList()) {
                serializer.startTag("", "signal");
                serializer.attribute("", "demoId", analDemo.getDemoId());
                serializer.attribute("", "demoPeriod", analDemo.getDemoPeriod());
                serializer.attribute("", "featureType", analDemo.getFeatureType());
                serializer.endTag("", "signal");
            }
            serializer.endTag("", "signals_demo");
        }
        serializer.endTag("", "analyses_config");
    }

    /**
     * The three limits are written with toString, so each must be a non-null object; the flag goes
     * through String.valueOf.
     */
    public final void writeChartHistoryCriteria() throws IOException {
        IntervalConfig config = this.config.getCallback();
        if (config == null) {
            return;
        }
        serializer.startTag("", "chart_history_criteria");
        serializer.attribute("", "max_requested_bars", config.getFirst().toString());
        serializer.attribute("", "allow_custom_interval", String.valueOf(config.getFlag()));
        serializer.attribute("", "max_bars_in_intervals", config.getSecond().toString());
        serializer.attribute("", "max_zoom_bars", config.getThird().toString());
        serializer.endTag("", "chart_history_criteria");
    }

    /**
     * Parent attributes describe the whole ticker set, then each ticker gets one instrumentTicker
     * element with the same three attribute names. A ticker with a target workspace embeds a full
     * wks element via writeWorkspace, so everything about workspace output also applies inside
     * tickers.
     */
    public final void writeInstrumentTickers() throws IOException {
        SearchResults config = this.config.getSessionState();
        if (config == null) {
            return;
        }
        serializer.startTag("", "instrumentTickers");
        serializer.attribute("", "autoscroll", String.valueOf(config.isEnabled()));
        serializer.attribute("", "timescale", String.valueOf(config.getCount()));
        serializer.attribute("", "chartPts", String.valueOf(config.getTotal()));
        List<SettingsEntry> instrumentTickers = config.getItems();

        if (instrumentTickers != null) {
            for (SettingsEntry ticker : instrumentTickers) {
                serializer.startTag("", "instrumentTicker");
                serializer.attribute("", "name", ticker.getName());
                serializer.attribute("", "autoscroll", String.valueOf(ticker.isEnabled()));
                serializer.attribute("", "timescale", String.valueOf(ticker.getRank()));
                serializer.attribute("", "chartPts", String.valueOf(ticker.getLevel()));
                if (ticker.getLabel() != null) {
                    serializer.attribute("", "mirrorWks", ticker.getLabel());
                }
                if (ticker.getTarget() != null) {
                    writeWorkspace(ticker.getTarget());
                }
                serializer.endTag("", "instrumentTicker");
            }
        }
        serializer.endTag("", "instrumentTickers");
    }

    /**
     * Emits the element with getLabel as its url only when that value exists.
     */
    public final void writeVeldefenMarketsTrading() throws IOException {
        String url = config.getLabel();
        if (url != null) {
            serializer.startTag("", "veldefenMarketsTrading");
            serializer.attribute("", "url", url);
            serializer.endTag("", "veldefenMarketsTrading");
        }
    }

    /**
     * Same pattern as writeUsResidentsUrl, reading getDescription.
     */
    public final void writeNewLiveTradingAccount() throws IOException {
        String url = config.getDescription();
        if (url != null) {
            serializer.startTag("", "newLiveTradingAccount");
            serializer.attribute("", "url", url);
            serializer.endTag("", "newLiveTradingAccount");
        }
    }

    /**
     * The token decides whether the element exists and is written as url; alias is optional.
     */
    public final void writePayments() throws IOException {
        AuthInfo config = this.config.getAuth();
        if (config == null || config.getToken() == null) {
            return;
        }

        serializer.startTag("", "payments");
        serializer.attribute("", "name", config.getLabel());
        serializer.attribute("", "url", config.getToken());
        if (config.getStatus() != null) {
            serializer.attribute("", "alias", config.getStatus());
        }
        serializer.endTag("", "payments");

    }

    /**
     * Reads getName; a null value means no element.
     */
    public final void writeFxcmLod() throws IOException {
        String url = config.getName();
        if (url != null) {
            serializer.startTag("", "fxcmLOD");
            serializer.attribute("", "url", url);
            serializer.endTag("", "fxcmLOD");
        }
    }


    /**
     * Always written. Each quote page list becomes a fullquote with its page size as type, holding
     * its pages and their rows. Row attributes carry only non-default values: names and columns
     * when non-null, the two flags when true, font size and height when non-zero, and align when
     * not -1. A row with all default values is therefore an empty row element.
     */
    public final void writeFullQuotes() throws IOException {
        List<QuotePageList> tags = config.getEvents();

        serializer.startTag("", "fullquotes");
        for (QuotePageList tag : tags) {
            serializer.startTag("", "fullquote");
            serializer.attribute("", "type", String.valueOf(tag.getPageSize()));
            for (FullQuotePageDTO page : (List<FullQuotePageDTO>) tag.getPages()) {
                serializer.startTag("", "page");
                serializer.attribute("", "title", String.valueOf(page.getTitle()));
                for (FullQuoteRowDTO row : (List<FullQuoteRowDTO>) page.getRows()) {
                    serializer.startTag("", "row");
                    if (row.getName() != null) {
                        serializer.attribute("", "names", row.getName());
                    }
                    if (row.isSeparator()) {
                        serializer.attribute("", "isSeparator", String.valueOf(row.isSeparator()));
                    }
                    if (row.isPadOnly()) {
                        serializer.attribute("", "padOnly", String.valueOf(row.isPadOnly()));
                    }
                    if (row.getFontSize() != 0) {
                        serializer.attribute("", "fontSize", String.valueOf(row.getFontSize()));
                    }
                    if (row.getRowHeight() != 0) {
                        serializer.attribute("", "height", String.valueOf(row.getRowHeight()));
                    }
                    if (row.getOriginalColumns() != null) {
                        serializer.attribute("", "columns", row.getOriginalColumns());
                    }
                    if (row.getAlign() != -1) {
                        serializer.attribute("", "align", String.valueOf(row.getAlign()));
                    }
                    serializer.endTag("", "row");
                }
                serializer.endTag("", "page");
            }
            serializer.endTag("", "fullquote");
        }
        serializer.endTag("", "fullquotes");
    }

    /**
     * Always written. The default tabs and each country's tabs are joined with
     * StringUtils3.joinPipe, and countries follow list order.
     */
    public final void writeTabOrder() throws IOException {

        serializer.startTag("", "tabOrder");
        serializer.attribute("", "tabs", StringUtils3.joinPipe(config.getPreferences().getDefaults()));

        for (PipeRecord prefs : (List<PipeRecord>) config.getPreferences().getEntries()) {
            serializer.startTag("", "country");
            serializer.attribute("", "name", prefs.getKey());
            serializer.attribute("", "tabs", StringUtils3.joinPipe(prefs.getParts()));
            serializer.endTag("", "country");
        }

        serializer.endTag("", "tabOrder");

    }

    /**
     * Skipped when trade rules are absent. Otherwise the count and type attributes precede one
     * search_dir per directory.
     */
    public final void writeInstrSearch() throws IOException {
        if (config.getTradeRules() == null) {
            return;
        }
        serializer.startTag("", "instr_search");
        serializer.attribute("", "count", String.valueOf(config.getTradeRules().getLimit()));
        serializer.attribute("", "type", String.valueOf(config.getTradeRules().getLevel()));

        for (SearchDirectory searchDirectory : config.getTradeRules().getItems()) {
            writeSearchDir(searchDirectory);
        }
        serializer.endTag("", "instr_search");
    }

    public final void writeCopyrights() throws IOException {
        List<? extends StringPair2> values = config.copyrights;

        if (values != null && values.size() > 0) {
            serializer.startTag("", "copyrights");

            ProviderCopyright v;
            for (StringPair2 value : values) {
                if (value instanceof ProviderCopyright) {
                    serializer.startTag("", "copyright");
                    v = (ProviderCopyright) value;
                    serializer.attribute("", "provider", v.getFirst());
                    serializer.attribute("", "text", v.getSecond());
                    serializer.endTag("", "copyright");
                }
            }
            serializer.endTag("", "copyrights");
        }
    }

    /**
     * Produces the whole document. It creates the serializer over a StringWriter, writes the
     * config root with its version, then writes each section in a fixed order that sets the
     * element order in the output, and returns the writer's text after endDocument. Sections whose
     * data is missing write nothing, while fields info, workspaces, tab order, full quotes, alerts
     * config and news are always written.
     */
    public String build() throws IOException {
        StringWriter writer = new StringWriter();
        beginDocument(writer);
        serializer.startTag("", "config");
        // The version attribute must come before any section starts writing child elements.
        serializer.attribute("", "version", String.valueOf(config.getRatio()));
        writeFieldsInfo();
        writeExchanges();
        writeOtherListings();
        writeWorkspaces();
        writeWebPages();
        writeTabOrder();
        writeInstrSearch();
        writeFullQuotes();
        writeChart();
        writeAlertsConfig();
        writeNews();
        writeCalendar();
        writePayments();
        writeCopyrights();
        writeTimescale();
        writePush();


        // Broker output is delegated to TradingBrokersXml with the shared serializer, and only for
        // a non-empty list, so it lands between push and ads.
        List<TradingProvider> brokers = config.getProviders();
        if (brokers != null && brokers.size() > 0) {
            TradingBrokersXml.writeBrokers(serializer, brokers);
        }

        writeAds();
        writeNewLiveTradingAccount();
        writeVeldefenMarketsTrading();
        writeUsResidentsUrl();
        writeFxcmLod();
        writeAnalysesConfig();
        writeEmpty();
        writeUserInterests();
        writeInstrumentTickers();
        writeDashboard();
        writeEntitlements();
        writeChartHistoryCriteria();

        serializer.endTag("", "config");
        // endDocument closes any open tags and flushes the serializer, so the StringWriter holds
        // the complete text only after this call.
        serializer.endDocument();

        return writer.toString();
    }

    /**
     * build calls this between writeWorkspaces and writeTabOrder. It writes one webPage with name
     * and url per tab, and is omitted when no tab registry exists.
     */
    public final void writeWebPages() throws IOException {
        CustomTabRegistry source = config.getMarketInfo();
        if (source == null) {
            return;
        }
        List<WebTabSource> pageConfigs = source.getTabs();
        serializer.startTag("", "webPages");
        for (int i = 0; i < pageConfigs.size(); i++) {
            WebTabSource page = pageConfigs.get(i);

            serializer.startTag("", "webPage");
            serializer.attribute("", "name", page.getName());
            serializer.attribute("", "url", page.getUrl());
            serializer.endTag("", "webPage");
        }
        serializer.endTag("", "webPages");
    }
}
