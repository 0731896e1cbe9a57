/*
 * Builds a TradingState from an XML configuration document by wiring android.sax listeners onto an
 * element tree. buildRoot gives each known element a start or end-text listener; during parsing
 * these create objects and attach them either to appConfig or to the object last created for the
 * enclosing element. Between callbacks, that object is kept in a mutable field such as workspace,
 * jsonNewsSource, otherListing or widget. Workspace field ids are only collected during parsing,
 * keyed by workspace index; applyFieldMappings turns them into quote items once the whole document
 * has been read. parse runs these steps in order and returns appConfig.
 */
package unnamed;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.veldefen.core.config.user.entitlements.AccessType;
import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;
import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;

public class WorkspaceConfigParser {

    /**
     * Passed unchanged into every WorkspaceInstrument built for a workspace quote element.
     */
    public final Sized settings;
    /**
     * Translates every numeric field id read from the document through mapReverse before it is
     * stored or looked up. It is used for field lists, row column strings, quote field attributes
     * and the two built-in fixed-field defaults.
     */
    public final ShortMapping fieldMapper;
    /**
     * Second place to look up a field id when the quote data has no item for it. It may be null,
     * in which case applyFieldMappings skips this lookup.
     */
    public final SessionIndex catalog;
    /**
     * The result object. It is created once in the constructor and filled by the listeners, so a
     * second call to parse on the same instance keeps adding to the same TradingState and the same
     * field maps.
     */
    public final TradingState appConfig;
    /**
     * Mapped visible and table field ids for each workspace, keyed by the index that the workspace
     * group's addItem returned. An empty list tells applyFieldMappings to fall back to the default
     * list A of the quote data.
     */
    public final Map<Integer, List<Short>> fieldIdsByIndex;
    /**
     * Mapped fixed field ids for each workspace index. They are collected like fieldIdsByIndex but
     * added as secondary quotes, and an empty list falls back to the two built-in defaults.
     */
    public final Map<Integer, List<Short>> fixedFieldsByIndex;
    /**
     * Apart from currentIndex, each field from here down holds the object last created for an open
     * element, so the listeners of its child elements can attach to it. A field is overwritten
     * whenever a new element of that kind starts, which is why nested listeners always see the
     * innermost enclosing object.
     */
    public ValueGroup typeFilter;
    public AnalysesConfig analyses;
    public DualNameItem provider;
    public QuotePageList fullQuote;
    public FullQuotePageDTO currentPage;
    public FullQuoteRowDTO currentRow;
    public TargetHolder holding;
    public SearchResults tickerList;
    public NewsSourceGroup jsonNewsSource;
    public FilterSettings sourceConfig;
    public OtherListingConfig otherListing;
    public ResultGroup defaultPortfolio;
    public WorkspaceInstrument quoteWorkspace;
    public QuoteDto quoteEntry;
    /**
     * Index of the workspace being parsed. It stays -1 until the first wks element starts; after
     * that the workspace field-list listeners use it as their key.
     */
    public int currentIndex;
    public SignalsProvider providerGroup;
    public DashboardWidget widget;
    public WorkspaceDTO workspace;
    public ItemListHolder exchangeList;

    /**
     * Only stores the collaborators and creates empty containers; nothing is read until parse is
     * called. requestContext is kept in the settings field.
     */
    public WorkspaceConfigParser(Sized requestContext, ShortMapping fieldMapper, SessionIndex catalog) {
        this.settings = requestContext;
        this.fieldMapper = fieldMapper;
        this.catalog = catalog;
        this.appConfig = new TradingState();
        this.fieldIdsByIndex = new Hashtable<>();
        this.fixedFieldsByIndex = new Hashtable<>();
        this.currentIndex = -1;
    }

    /**
     * Reads four optional chart history limits. An absent attribute becomes null rather than a
     * default, so the IntervalConfig can tell a missing limit from zero. For example,
     * max_zoom_bars="500" gives 500, while an element carrying only allow_custom_interval="true"
     * leaves the three counts null. A present but non-numeric count throws NumberFormatException.
     */
    public static IntervalConfig parseHistoryLimits(Attributes attrs) {
        String requestedBars = attrs.getValue("max_requested_bars");
        String barsInIntervals = attrs.getValue("max_bars_in_intervals");
        String zoomBars = attrs.getValue("max_zoom_bars");
        String customInterval = attrs.getValue("allow_custom_interval");
        Integer maxRequestedBars = requestedBars != null ? Integer.parseInt(requestedBars) : null;
        Integer maxBarsInIntervals = barsInIntervals != null ? Integer.parseInt(barsInIntervals) : null;
        Integer maxZoomBars = zoomBars != null ? Integer.parseInt(zoomBars) : null;
        Boolean allowCustomInterval = customInterval != null ? Boolean.parseBoolean(customInterval) : null;
        return new IntervalConfig(maxRequestedBars, maxBarsInIntervals, maxZoomBars, allowCustomInterval);
    }

    /**
     * Builds a SearchDirectory from a search_dir element, or returns null when it has no key; most
     * callers then add nothing. mkt and prv are split on ';' and stay null when absent, so
     * mkt="A;B" gives [A, B]. A type attribute overrides defaultType. bestOnly and forex are false
     * when absent, because Boolean.parseBoolean(null) returns false.
     */
    public static SearchDirectory parseSearchDir(Attributes attrs, int defaultType) {
        String key = attrs.getValue("key");
        if (key == null) {
            return null;
        }
        List<String> markets = null;
        String marketsStr = attrs.getValue("mkt");
        if (marketsStr != null) {
            // String.split drops trailing empty strings, so "A;B;" gives the same two markets as
            // "A;B". An empty mkt attribute yields a list holding one empty string.
            String[] marketArr = marketsStr.split(";");
            List<String> marketList = new ArrayList<>();
            for (String m : marketArr) {
                marketList.add(m);
            }
            markets = marketList;
        }
        List<String> providers = null;
        String providersStr = attrs.getValue("prv");
        if (providersStr != null) {
            String[] providerArr = providersStr.split(";");
            List<String> providerList = new ArrayList<>();
            for (String p : providerArr) {
                providerList.add(p);
            }
            providers = providerList;
        }
        // Callers pass the level of the instrument search settings for the top-level search_dir
        // list, and -1 for search_dir elements nested in workspaces and other listings.
        int type = defaultType;
        String typeStr = attrs.getValue("type");
        if (typeStr != null) {
            type = Integer.parseInt(typeStr);
        }
        String name = attrs.getValue("name");
        boolean bestOnly = Boolean.parseBoolean(attrs.getValue("bestOnly"));
        boolean forex = Boolean.parseBoolean(attrs.getValue("forex"));
        return new SearchDirectory(key, name, forex, markets, providers, bestOnly, type, 4);
    }

    /**
     * Returns null when searchSymbol is missing; buildSymbol stores that null on the workspace as
     * it is.
     */
    public static SearchSymbol parseSearchSymbol(Attributes attrs) {
        String s = attrs.getValue("searchSymbol");
        if (s == null) {
            return null;
        }
        return new SearchSymbol(s);
    }

    /**
     * The same IntervalConfig goes to appConfig and to the ChartStateRegistry instance, so parsing a
     * document also changes that shared instance.
     */
    public final void parseChartHistoryCriteria(Attributes attrs) {
        IntervalConfig chartCriteria = parseHistoryLimits(attrs);
        appConfig.setCallback(chartCriteria);
        ChartStateRegistry.getInstance().applySettings(chartCriteria);
    }

    /**
     * Reads the whole stream into a string and parses it, then closes the stream whether or not
     * parsing succeeded. Only after that does it resolve the collected workspace field ids. Any
     * failure, checked or not, leaves through rethrowUnchecked, so callers receive the original
     * exception object without a throws clause.
     */
    public TradingState parse(InputStream input) {
        try {
            // A fresh listener tree on every call, but its listeners write into the appConfig and
            // field maps owned by this instance.
            RootElement root = buildRoot();
            try {
                // SAX Attributes objects are valid only during their start callback, which is why
                // every listener copies the values it needs right away.
                Xml.parse(AppUtils.readStreamAsString(input), root.getContentHandler());
            } finally {
                try {
                    input.close();
                } catch (IOException e) {
                    // A failure to close is only logged, so it cannot replace a parse exception
                    // already in flight or discard a finished result.
                    Log.e(getClass().getCanonicalName(), e.getMessage());
                }
            }
            // Must run after parsing: the per-workspace id lists are complete only once the
            // document has been read, and the quote items they refer to are added by the field
            // listeners.
            applyFieldMappings();
            return appConfig;
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns; writing throw in front lets the compiler see that
            // this branch ends.
            throw rethrowUnchecked(thrown);
        }
    }

    // Adds the configured fields of every workspace, falling back to the defaults when none were given.
    public final void applyFieldMappings() {
        // Both loops rely on fieldsinfo and workspaces having been parsed, because the quote data
        // and the workspace list are created by their start listeners.
        DateFormatter quoteData = appConfig.getQuoteData();
        List<WorkspaceDTO> workspacesItems = appConfig.getTradeInfo().getItems();

        // Hashtable iteration order is unspecified. Each entry touches only its own workspace,
        // though, so the order across workspaces does not change the result.
        for (Map.Entry<Integer, List<Short>> ix : fieldIdsByIndex.entrySet()) {
            int index = ix.getKey();
            List<Short> fieldsIds = ix.getValue();
            WorkspaceDTO wks = workspacesItems.get(index);
            if (fieldsIds.size() > 0) {
                for (int i = 0; i < fieldsIds.size(); i++) {
                    short id = fieldsIds.get(i);
                    // Ids that mapped to 25 are passed over here, just as buildField creates no
                    // item for them.
                    if (id != 25) {
                        Item field = quoteData.findItem(id);
                        // The catalog is consulted only when the quote data has no item for the id
                        // and a catalog was supplied. Quotes are appended in the order the ids
                        // appeared in the document.
                        if (field == null && catalog != null) {
                            field = catalog.findById(id);
                        }
                        wks.appendQuote(field);
                    }
                }
            } else {
                // With no ids for this workspace, it takes default list A. Both visiblefields and
                // tableFields under fieldsinfo append to that list.
                wks.addQuotesByIds(quoteData.getListA(), quoteData);
            }
        }

        for (Map.Entry<Integer, List<Short>> ix : fixedFieldsByIndex.entrySet()) {
            int index = ix.getKey();
            List<Short> fieldsIds = ix.getValue();
            WorkspaceDTO wks = workspacesItems.get(index);
            if (fieldsIds.size() > 0) {
                for (int i = 0; i < fieldsIds.size(); i++) {
                    short s = fieldsIds.get(i);
                    // Same skip of id 25 and the same two-step lookup as the visible fields, but
                    // each result is added as a secondary quote.
                    if (s != 25) {
                        Item field = quoteData.findItem(s);
                        if (field == null && catalog != null) {
                            field = catalog.findById(s);
                        }
                        wks.addSecondaryQuote(field);
                    }
                }
            } else {
                // Without fixed ids, the workspace gets two defaults made by passing 106 and 15
                // through the same mapper used for ids read from the document. List B, filled by
                // fieldsinfo/fixedFields, is not consulted here.
                List<Short> fixedFieldsIds = new ArrayList<>();
                short f1 = fieldMapper.mapReverse((short) 106);
                short f2 = fieldMapper.mapReverse((short) 15);
                fixedFieldsIds.add(f1);
                fixedFieldsIds.add(f2);
                wks.addSecondaryQuotesByIds(fixedFieldsIds, quoteData);
            }
        }
    }

    /**
     * Wires listeners onto the element tree and returns its root for Xml.parse. Registration order
     * does not decide when listeners fire, since SAX events follow the document. What matters is
     * nesting: each builder receives the parent element whose child it configures. For example,
     * quote listeners see the workspace created by the wks start listener because quote is
     * registered under wks.
     */
    public final RootElement buildRoot() {
        RootElement config = new RootElement("config");
        config.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String s = attrs.getValue("version");
                // The version attribute is required: Float.parseFloat(null) throws
                // NullPointerException, which parse passes on to the caller.
                appConfig.setRatio(Float.parseFloat(s));
            }
        });

        Element fieldsInfo = buildFieldsInfo(config);
        // Field definitions live at fieldsinfo/availablefields/field. The placeholder element only
        // supplies that middle level of nesting.
        buildField(buildAvailableFieldsPlaceholder(fieldsInfo));
        buildVisibleFieldsDefault(fieldsInfo);
        buildTableFieldsDefault(fieldsInfo);
        buildFixedFieldsDefault(fieldsInfo);
        buildDateFormatQ(fieldsInfo);
        buildDefault(buildDefaultChart(fieldsInfo));
        buildOtherListing(buildOtherListings(config));
        Element workspaces = buildWorkspaces(config);
        // Every builder below that receives this element (quote, visiblefields, tableFields,
        // fixedFields, search_dir, symbol, newsProvider) is registered under workspaces/wks.
        Element workspace = buildWks(workspaces);
        Element exchanges = buildExchanges(config);
        buildQuote(workspace);
        buildExchange(exchanges);
        buildVisibleFields(workspace);
        buildTableFieldsAll(workspace);
        buildFixedFields(workspace);
        buildSearchDirForSymbol(workspace);
        buildSymbol(workspace);
        buildNewsProviderFinal(workspace);
        buildWebPage(buildWebPages(config));
        // Full quote pages nest as fullquotes/fullquote/page/row, and each level attaches to the
        // object created by the level above it.
        buildRow(buildPage(buildFullQuote(buildFullQuotes(config))));
        buildCountry(buildTabOrder(config));
        buildChartsDenied(buildChart(config));
        Element alertsConfig = buildAlertsConfig(config);
        buildAlertsFields(alertsConfig);
        buildFieldType(buildFieldsType(alertsConfig));
        buildCalendar(config);
        buildPayments(config);
        buildCopyright(buildCopyrights(config));
        buildTimescale(config);
        buildTimeperiod(config);
        buildNotification(buildPush(config));
        // The news subtree: news holds jsonNewsSource elements, and those hold provider series,
        // each with default_sources and default_types subtrees. newsProvider is registered both
        // under news and under jsonNewsSource, and each registration has its own destination.
        Element newsElement = buildNews(config);
        Element newsSource = buildJsonNewsSource(newsElement);
        Element newsSeries = buildProviderQuote(newsSource);
        buildJsonNewsProvider(newsSource);
        buildSource(buildLanguage(buildDefaultSources(newsSeries)));
        buildType(buildLanguageTypes(buildDefaultTypes(newsSeries)));
        buildNewsProviderRegister(newsElement);
        buildAd(buildAds(config));
        buildSearchDir(buildInstrSearch(config));
        buildNewLiveTradingAccount(config);
        buildVeldefenMarketsTradingRoot(config);
        buildUsResidentsUrl(config);
        buildFxcmLod(config);
        // Broker elements are handled by TradingBrokerParser. This anonymous subclass routes each
        // provider it produces into appConfig.
        new TradingBrokerParser("default", "0.0") {
            @Override
            public void addProvider(TradingProvider provider) {
                appConfig.addProvider(provider);
            }
        }.bindBrokerElement(config);
        buildAnalysesConfig(config);
        buildSignalsConfig(config);
        buildInterest(buildUserInterests(config));
        // default_portfolio is a child of workspaces, not of the root, so it needs the workspaces
        // element.
        buildDefaultPortfolio(workspaces);
        // Ticker workspaces reuse the wks listeners under instrumentTickers. They therefore enter
        // the same workspace list, the same field maps and the same currentIndex sequence as
        // top-level workspaces.
        buildInstrumentTickersRoot(config);
        buildDashboard(config);
        buildEntitlements(config);
        buildChartHistoryCriteria(config);
        return config;
    }

    /**
     * Each time fieldsinfo starts, it replaces the quote data with a new DateFormatter. The align
     * and defw values set here are read by the field listener for fields that omit those
     * attributes; for example, with defw="80" here, a field without defw gets level 80.
     */
    public final Element buildFieldsInfo(RootElement config) {
        Element fieldsinfo = config.getChild("fieldsinfo");
        fieldsinfo.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                DateFormatter quoteData = new DateFormatter();
                appConfig.setQuoteData(quoteData);
                String s = attrs.getValue("align");
                if (s != null) {
                    quoteData.setXOffset(Integer.parseInt(s));
                }
                String c = attrs.getValue("color_update");
                if (c != null) {
                    quoteData.setYOffset(Integer.parseInt(c));
                }
                String w = attrs.getValue("defw");
                if (w != null) {
                    quoteData.setSize(Integer.parseInt(w));
                }
                String d = attrs.getValue("decimals");
                if (d != null) {
                    quoteData.setMode(Integer.parseInt(d));
                }
            }
        });
        return fieldsinfo;
    }

    public final Element buildAvailableFieldsPlaceholder(Element fieldsInfo) {
        return fieldsInfo.getChild("availablefields");
    }

    /**
     * Creates one Item per available field under its mapped id. The item is added to the quote
     * data before the optional attributes are applied, so the later setters change the stored
     * item. align and defw fall back to the fieldsinfo values. color_update and decimals have no
     * fallback and keep whatever the Item starts with.
     */
    public final Element buildField(Element availableFields) {
        Element field = availableFields.getChild("field");
        field.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String id = attrs.getValue("id");
                // id is required: Short.parseShort(null) throws NumberFormatException. The mapped
                // value, not the value in the document, becomes the item key.
                short key = fieldMapper.mapReverse(Short.parseShort(id));
                if (key != 25) {
                    String name = attrs.getValue("name");
                    Item item = new Item(key, name);
                    appConfig.getQuoteData().addItem(item);
                    String trading = attrs.getValue("trading");
                    if (trading != null) {
                        item.setSelected(Boolean.parseBoolean(trading));
                    }
                    String align = attrs.getValue("align");
                    if (align != null) {
                        item.setOffset(Integer.parseInt(align));
                    } else {
                        item.setOffset(appConfig.getQuoteData().getXOffset());
                    }
                    String colorUpdate = attrs.getValue("color_update");
                    if (colorUpdate != null) {
                        item.setSlot(Integer.parseInt(colorUpdate));
                    }
                    String defaultWidth = attrs.getValue("defw");
                    if (defaultWidth != null) {
                        item.setLevel(Integer.parseInt(defaultWidth));
                    } else {
                        item.setLevel(appConfig.getQuoteData().getSize());
                    }
                    String decimals = attrs.getValue("decimals");
                    if (decimals != null) {
                        item.setIndex(Integer.parseInt(decimals));
                    }
                    String suffix = attrs.getValue("suffix");
                    if (suffix != null) {
                        item.setLabel(suffix);
                    }
                    String onAlert = attrs.getValue("onAlert");
                    if (onAlert != null) {
                        item.setEnabled(Boolean.parseBoolean(onAlert));
                    }
                }
            }
        });
        return field;
    }

    /**
     * Appends the mapped ids of a '|'-separated body to list A of the quote data, in document
     * order. "3|7" adds the mapped values of 3 and then 7. "3||7" still gives two ids, because
     * StringTokenizer skips empty tokens.
     */
    public final Element buildVisibleFieldsDefault(Element fieldsInfo) {
        Element visiblefields = fieldsInfo.getChild("visiblefields");
        visiblefields.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                StringTokenizer st = new StringTokenizer(body, "|");
                DateFormatter data = appConfig.getQuoteData();
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    short key = fieldMapper.mapReverse(Short.parseShort(id));
                    data.addToListA(key);
                }
            }
        });
        return visiblefields;
    }

    /**
     * Parses like the fieldsinfo version but writes to the list of the current workspace. That
     * list exists because the wks start listener created it under currentIndex before any child
     * element can start.
     */
    public final Element buildVisibleFields(Element fieldsInfo) {
        Element visiblefields = fieldsInfo.getChild("visiblefields");
        visiblefields.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                int index = currentIndex;
                List<Short> fields = fieldIdsByIndex.get(index);
                StringTokenizer st = new StringTokenizer(body, "|");
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    short key = fieldMapper.mapReverse(Short.parseShort(id));
                    fields.add(key);
                }
            }
        });
        return visiblefields;
    }

    /**
     * Fixed fields for the current workspace; applyFieldMappings adds them as secondary quotes.
     */
    public final Element buildFixedFields(Element workspaces) {
        Element element = workspaces.getChild("fixedFields");
        element.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                StringTokenizer st = new StringTokenizer(body, "|");
                int index = currentIndex;
                List<Short> fields = fixedFieldsByIndex.get(index);
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    short key = fieldMapper.mapReverse(Short.parseShort(id));
                    fields.add(key);
                }
            }
        });
        return element;
    }

    /**
     * Fills list B of the quote data, using the same '|' tokenizing and id mapping as the other
     * field lists.
     */
    public final Element buildFixedFieldsDefault(Element fieldsInfo) {
        Element fixedFields = fieldsInfo.getChild("fixedFields");
        fixedFields.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                StringTokenizer st = new StringTokenizer(body, "|");
                DateFormatter data = appConfig.getQuoteData();
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    short key = fieldMapper.mapReverse(Short.parseShort(id));
                    data.addToListB(key);
                }
            }
        });
        return fixedFields;
    }

    /**
     * Appends to the same list A as visiblefields. When both elements appear under fieldsinfo, the
     * default list holds both sets, in the order the elements occur in the document.
     */
    public final Element buildTableFieldsDefault(Element fieldsInfo) {
        Element tablefields = fieldsInfo.getChild("tableFields");
        tablefields.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                StringTokenizer st = new StringTokenizer(body, "|");
                DateFormatter data = appConfig.getQuoteData();
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    short key = fieldMapper.mapReverse(Short.parseShort(id));
                    data.addToListA(key);
                }
            }
        });
        return tablefields;
    }

    /**
     * A blank body leaves any earlier pattern in place. wks falls back to this pattern for its
     * date format, which only works if fieldsinfo comes before workspaces in the document.
     */
    public final Element buildDateFormatQ(Element fieldsInfo) {
        Element dateFormat = fieldsInfo.getChild("dateformatq");
        dateFormat.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                if (!StringUtils3.isBlank(body)) {
                    appConfig.getQuoteData().setPattern(body);
                }
            }
        });
        return dateFormat;
    }

    /**
     * Creates the NamedValues from the val attribute and stores it on the quote data; the default
     * children then add per-type entries to this same object.
     */
    public final Element buildDefaultChart(Element charts) {
        Element defaultChart = charts.getChild("defaultChart");
        defaultChart.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                NamedValues intValues = new NamedValues(attrs.getValue("val"));
                appConfig.getQuoteData().setNamedValues(intValues);
            }
        });
        return defaultChart;
    }

    /**
     * Stores val under every ';'-separated type. type="1;3" with val="x" adds two entries, 1 and
     * 3, both mapped to "x". type is required, and each part must parse as an int.
     */
    public final Element buildDefault(Element defaultChart) {
        Element defaultElement = defaultChart.getChild("default");
        defaultElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String data = attrs.getValue("val");
                String[] types = attrs.getValue("type").split(";");
                NamedValues defaultChart = appConfig.getQuoteData().getNamedValues();
                for (String type : types) {
                    defaultChart.putValue(Integer.parseInt(type), data);
                }
            }
        });
        return defaultElement;
    }

    /**
     * Creates the workspace group that every wks element, including ticker workspaces, adds itself
     * to. marketsRefresh stays null when absent, and forceDisplay becomes 0.
     */
    public final Element buildWorkspaces(RootElement config) {
        Element element = config.getChild("workspaces");
        element.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String marketsRefreshStr = attrs.getValue("marketsRefresh");
                Integer marketsRefresh = null;
                if (marketsRefreshStr != null) {
                    marketsRefresh = Integer.parseInt(marketsRefreshStr);
                }
                long forceDisplay = 0;
                String forceDisplayStr = attrs.getValue("forceDisplay");
                if (forceDisplayStr != null) {
                    forceDisplay = Long.valueOf(attrs.getValue("forceDisplay"));
                }
                WorkspaceGroup workspaceGroup = new WorkspaceGroup(attrs.getValue("default"), forceDisplay, marketsRefresh);
                appConfig.setTradeInfo(workspaceGroup);
            }
        });
        return element;
    }

    /**
     * Creates the exchange list, sets it on appConfig and keeps it in exchangeList so each
     * exchange child can append to it.
     */
    public final Element buildExchanges(RootElement config) {
        Element objects = config.getChild("exchanges");
        objects.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                exchangeList = new ItemListHolder();
                appConfig.setConfig(exchangeList);
            }
        });
        return objects;
    }

    public final Element buildExchange(Element objects) {
        Element objects2;
        objects2 = objects.getChild("exchange");
        objects2.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String symbol = attrs.getValue("symbol");
                String provider = attrs.getValue("provider");
                exchangeList.addItem(new ExchangeEntry(symbol, provider));
            }
        });
        return objects2;
    }

    /**
     * Builds one WorkspaceDTO per wks element and registers it. The index the workspace group
     * returns becomes currentIndex, and empty id lists are created under it so the field listeners
     * of child elements have somewhere to write. Boolean attributes read with parseBoolean default
     * to false when missing. The setters guarded by a null check are only called when their
     * attribute is present, so the DTO keeps its own default otherwise.
     */
    public final Element buildWks(Element workspaces) {
        Element element = workspaces.getChild("wks");
        element.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                boolean isNews = Boolean.parseBoolean(attrs.getValue("isNews"));
                boolean trading = Boolean.parseBoolean(attrs.getValue("trading"));
                boolean deletable = Boolean.parseBoolean(attrs.getValue("deletable"));
                boolean readonly = Boolean.parseBoolean(attrs.getValue("readonly"));
                boolean dummy = Boolean.parseBoolean(attrs.getValue("dummy"));
                boolean market = Boolean.parseBoolean(attrs.getValue("market"));
                String name = attrs.getValue("name");
                String relatedMarkets = attrs.getValue("relatedMarkets");
                String mergeWithBroker = attrs.getValue("mergeWithBroker");
                String quotesOrderFrom = attrs.getValue("quotesOrderFrom");
                String hasOrderedList = attrs.getValue("hasOrderedList");
                String otherListings = attrs.getValue("otherListings");
                String isCustom = attrs.getValue("isCustom");

                // workspace keeps pointing at this DTO until the next wks starts, so its quote,
                // search_dir, symbol and newsProvider children attach here.
                workspace = new WorkspaceDTO(name, deletable, trading, isNews, readonly, market, dummy);
                workspace.setDirty(Boolean.valueOf(mergeWithBroker));
                workspace.setCollapsed(Boolean.valueOf(hasOrderedList));
                workspace.setCaption(quotesOrderFrom);
                workspace.setTitle(otherListings);
                workspace.setPinned(Boolean.parseBoolean(isCustom));
                // relatedMarkets is '|'-separated: "A|B" becomes [A, B], and empty tokens are
                // skipped.
                if (relatedMarkets != null) {
                    List<String> quotes = new ArrayList<>();
                    StringTokenizer st = new StringTokenizer(relatedMarkets, "|");
                    while (st.hasMoreTokens()) {
                        quotes.add(st.nextToken());
                    }
                    workspace.setQuotes(quotes);
                }

                // applyFieldMappings later uses this same index to fetch the workspace back from
                // the group's item list, so both maps must be keyed by it.
                currentIndex = appConfig.getTradeInfo().addItem(workspace);
                fieldIdsByIndex.put(currentIndex, new ArrayList<>());
                fixedFieldsByIndex.put(currentIndex, new ArrayList<>());

                // Only these workspaces get a WorkspaceNewsSettings, and the workspace-level
                // newsProvider listener adds its entries there.
                if (workspace.isSystemOwned()) {
                    WorkspaceNewsSettings itemGroup = new WorkspaceNewsSettings(workspace.getName3());
                    workspace.setChartSettings(itemGroup);
                    String fetchResults = attrs.getValue("fetchResults");
                    if (fetchResults != null) {
                        itemGroup.setColIndex(Integer.valueOf(fetchResults));
                    }
                    String maxResults = attrs.getValue("maxResults");
                    if (maxResults != null) {
                        itemGroup.setRowIndex(Integer.valueOf(maxResults));
                    }
                    String followURL = attrs.getValue("followURL");
                    if (followURL != null) {
                        itemGroup.setVisible(Boolean.valueOf(followURL));
                    }
                    String pageSources = attrs.getValue("pageSources");
                    if (pageSources != null) {
                        itemGroup.setDepth(Integer.valueOf(pageSources));
                    }
                    itemGroup.setTitle(attrs.getValue("title"));
                }
                String timeDetails = attrs.getValue("timedetail");
                if (timeDetails != null) {
                    workspace.setLocked(Boolean.parseBoolean(timeDetails));
                }

                // The date format is chosen in three steps: the wks attribute, then the pattern
                // from fieldsinfo/dateformatq, then the fixed "dd. kk:mm:ss" pattern.
                String dateTimeFormat = attrs.getValue("dateformat");
                if (dateTimeFormat == null) {
                    dateTimeFormat = appConfig.getQuoteData().getPattern();
                    if (dateTimeFormat == null) {
                        workspace.setComment("dd. kk:mm:ss");
                    } else {
                        workspace.setComment(dateTimeFormat);
                    }
                } else {
                    workspace.setComment(dateTimeFormat);
                }
                String login = attrs.getValue("login");
                if (login != null) {
                    workspace.setHidden(Boolean.parseBoolean(login));
                }
                String updateLite = attrs.getValue("updateLite");
                if (updateLite != null) {
                    workspace.setEnabled(Boolean.parseBoolean(updateLite));
                }
                workspace.setSubtitle(attrs.getValue("message"));
                workspace.setAlias(attrs.getValue("alias"));
                // isVisible wins when both attributes are present. With neither, the sortable flag
                // is left untouched.
                String isVisible = attrs.getValue("isVisible");
                if (isVisible == null) {
                    isVisible = attrs.getValue("visible");
                }
                if (isVisible != null) {
                    workspace.setSortable(Boolean.parseBoolean(isVisible));
                }
                workspace.setParent(attrs.getValue("parent"));
                workspace.setCode(attrs.getValue("symbol"));
                workspace.setIsoCode(attrs.getValue("isoCode"));
                workspace.setModified(Boolean.parseBoolean(attrs.getValue("constituents")));
                workspace.setSortKey(attrs.getValue("w_lSuffix"));
                String w_lNo = attrs.getValue("w_lNo");
                if (w_lNo != null) {
                    workspace.setPosition(Integer.parseInt(w_lNo));
                }
                String wksType = attrs.getValue("type");
                if (wksType != null) {
                    workspace.setIndex(Integer.parseInt(wksType));
                }
                workspace.setWorkspaceKey(attrs.getValue("fields"));
                workspace.setExpanded(Boolean.parseBoolean(attrs.getValue("searchable")));
                // Both update times arrive in seconds and are stored in milliseconds, so "60"
                // becomes 60000.
                String lastServerUpdate = attrs.getValue("lastServerUpdate");
                if (lastServerUpdate != null) {
                    workspace.setCreatedAt(Long.parseLong(lastServerUpdate) * 1000);
                }
                String lastUpdate = attrs.getValue("lastUpdate");
                if (lastUpdate != null) {
                    workspace.setUpdatedAt(Long.parseLong(lastUpdate) * 1000);
                    // An explicit "0" is still 0 after scaling and is then stored as -1.
                    if (workspace.getUpdatedAt() == 0) {
                        workspace.setUpdatedAt(-1);
                    }
                }
                workspace.setAutoSave(Boolean.parseBoolean(attrs.getValue("hasFieldsEditedByUser")));
            }
        });
        return element;
    }

    /**
     * Builds an instrument when a quote element starts, but adds it to the current workspace only
     * when the element's text ends. By then parseKey has read the body, so the workspace receives
     * the instrument fully set up.
     */
    public final Element buildQuote(Element workspaces) {
        Element quote = workspaces.getChild("quote");
        quote.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                quoteWorkspace = new WorkspaceInstrument(attrs.getValue("name"), settings);
                quoteWorkspace.setDescription(attrs.getValue("groupName"));
                if (attrs.getValue("type") != null) {
                    quoteWorkspace.setInstrumentType(Integer.valueOf(attrs.getValue("type")));
                }
                quoteWorkspace.setDisplayName(attrs.getValue("mktCode"));
                quoteWorkspace.setSource(attrs.getValue("ord"));

                // The fields attribute is parsed with the same field mapper, so its ids are
                // translated the same way as the workspace field lists.
                String customize = attrs.getValue("fields");
                quoteWorkspace.parseAttributes(customize, fieldMapper);

                String decimals = attrs.getValue("decimals");
                if (decimals != null) {
                    quoteWorkspace.setAllDecimals(Integer.parseInt(decimals));
                }
                // The visible attribute is inverted: visible="false" marks the instrument custom,
                // while visible="true" or a missing attribute leaves it not custom.
                String customizeWorkspace = attrs.getValue("visible");
                if (customizeWorkspace == null) {
                    quoteWorkspace.setCustom(false);
                } else {
                    quoteWorkspace.setCustom(!Boolean.parseBoolean(customizeWorkspace));
                }

                String delay = attrs.getValue("delay");
                if (delay != null) {
                    quoteWorkspace.setDelay(Integer.parseInt(delay));
                }

                String tradingUsername = attrs.getValue("tradingUsername");
                String tradingProviderId = attrs.getValue("tradingProviderId");
                String pipDecimals = attrs.getValue("pipDecimals");
                if (pipDecimals != null) {
                    int pDecimals = Integer.parseInt(pipDecimals);
                    quoteWorkspace.setPipDecimals(pDecimals);
                }

                // The trading account is set only when both the provider id and the username are
                // present; either one alone is ignored.
                if (tradingProviderId != null && tradingUsername != null) {
                    quoteWorkspace.setTradingAccount(tradingProviderId, tradingUsername);
                }
            }
        });
        quote.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                quoteWorkspace.parseKey(body);
                workspace.addItem(quoteWorkspace);
            }
        });
        return quote;
    }

    /**
     * Creates the ticker list, whose attributes supply defaults for every instrumentTicker, and
     * sets it on appConfig. Each ticker then holds its own wks subtree, handled by the same
     * listeners as top-level workspaces.
     */
    public final void buildInstrumentTickersRoot(RootElement root) {
        Element instrumentTickers = root.getChild("instrumentTickers");
        instrumentTickers.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                tickerList = new SearchResults();
                String autoscroll = attrs.getValue("autoscroll");
                if (autoscroll != null) {
                    tickerList.setEnabled(Boolean.parseBoolean(autoscroll));
                }
                String timescale = attrs.getValue("timescale");
                if (timescale != null) {
                    tickerList.setCount(Integer.parseInt(timescale));
                }
                String chartPts = attrs.getValue("chartPts");
                if (chartPts != null) {
                    tickerList.setTotal(Integer.parseInt(chartPts));
                }
                appConfig.setSessionState(tickerList);
            }
        });
        // Each ticker carries its own workspace definition.
        Element tickerWorkspace = buildWks(buildInstrumentTicker(instrumentTickers));
        buildQuote(tickerWorkspace);
        buildVisibleFields(tickerWorkspace);
        buildSearchDirForSymbol(tickerWorkspace);
        buildSymbol(tickerWorkspace);
        buildNewsProviderFinal(tickerWorkspace);
    }

    /**
     * Any attribute a ticker omits is taken from the enclosing instrumentTickers element. With
     * timescale="5" there and none on the ticker, its rank is 5; a ticker with timescale="2" gets
     * 2.
     */
    public final Element buildInstrumentTicker(Element tickers) {
        Element ticker = tickers.getChild("instrumentTicker");
        ticker.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                SettingsEntry settingsEntry = new SettingsEntry(name);
                String autoscroll = attrs.getValue("autoscroll");
                if (autoscroll != null) {
                    settingsEntry.setEnabled(Boolean.parseBoolean(autoscroll));
                } else {
                    settingsEntry.setEnabled(tickerList.isEnabled());
                }
                String timescale = attrs.getValue("timescale");
                if (timescale != null) {
                    settingsEntry.setRank(Integer.parseInt(timescale));
                } else {
                    settingsEntry.setRank(tickerList.getCount());
                }
                String chartPts = attrs.getValue("chartPts");
                if (chartPts != null) {
                    settingsEntry.setLevel(Integer.parseInt(chartPts));
                } else {
                    settingsEntry.setLevel(tickerList.getTotal());
                }
                settingsEntry.setLabel(attrs.getValue("mirrorWks"));
                tickerList.addItem(settingsEntry);
            }
        });
        return ticker;
    }

    /**
     * Top-level search directories take their default type from the level of the instr_search
     * settings, and entries without a key are dropped.
     */
    public final Element buildSearchDir(Element instrSearch) {
        Element searchDir;
        searchDir = instrSearch.getChild("search_dir");
        searchDir.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                // getTradeRules returns the settings created by the instr_search start listener,
                // which runs before any of its children.
                int type = appConfig.getTradeRules().getLevel();
                SearchDirectory searchExtras = parseSearchDir(attrs, type);
                if (searchExtras != null) {
                    appConfig.getTradeRules().add(searchExtras);
                }
            }
        });
        return searchDir;
    }

    /**
     * The workspace filter is set even when parseSearchDir returns null for a missing key.
     */
    public final Element buildSearchDirForSymbol(Element workspaces) {
        Element searchDir = workspaces.getChild("search_dir");
        searchDir.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                SearchDirectory searchExtras = parseSearchDir(attrs, -1);
                workspace.setFilter(searchExtras);
            }
        });
        return searchDir;
    }

    /**
     * Stores the parsed search symbol, or null when the attribute is missing, as the workspace
     * layout.
     */
    public final Element buildSymbol(Element workspaces) {
        Element symbols;
        symbols = workspaces.getChild("symbol");
        symbols.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                SearchSymbol searchSymbol = parseSearchSymbol(attrs);
                workspace.setLayout(searchSymbol);
            }
        });
        return symbols;
    }

    /**
     * tableFields under a workspace feeds the same per-workspace list as visiblefields, so the two
     * are concatenated for that workspace in document order.
     */
    public final Element buildTableFieldsAll(Element workspaces) {
        Element tablefields = workspaces.getChild("tableFields");
        tablefields.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                int index = currentIndex;
                List<Short> fields = fieldIdsByIndex.get(index);
                StringTokenizer st = new StringTokenizer(body, "|");
                while (st.hasMoreTokens()) {
                    String id = st.nextToken();
                    short key = fieldMapper.mapReverse(Short.parseShort(id));
                    fields.add(key);
                }
            }
        });
        return tablefields;
    }

    /**
     * type defaults to 0. Each fullquote is added to appConfig as an event and kept in fullQuote,
     * so the following pages attach to it.
     */
    public final Element buildFullQuote(Element fullQuotes) {
        Element element = fullQuotes.getChild("fullquote");
        element.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                int fullQuoteType = 0;
                String type = attrs.getValue("type");
                if (type != null) {
                    fullQuoteType = Integer.parseInt(type);
                }

                fullQuote = new QuotePageList(fullQuoteType);
                appConfig.addEvent(fullQuote);
            }
        });
        return element;
    }

    /**
     * Starting fullquotes replaces the event list with an empty one, so the list contains only the
     * fullquote elements of this block.
     */
    public final Element buildFullQuotes(RootElement element) {
        Element childElement = element.getChild("fullquotes");
        childElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                appConfig.setEvents(new ArrayList<>());
            }
        });
        return childElement;
    }

    public final Element buildPage(Element element) {
        Element childElement = element.getChild("page");
        childElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                // Each page is kept in currentPage so its rows attach to it.
                currentPage = new FullQuotePageDTO(attrs.getValue("title"));
                fullQuote.addPage(currentPage);
            }
        });
        return childElement;
    }

    /**
     * Creates a row on the current page and applies its attributes. Column ids inside the columns
     * string are translated in place: every run of digits goes through mapReverse while the
     * separators stay. If the mapper turned 12 into 40 and 7 into 9, "12,7" would become "40,9".
     */
    public final Element buildRow(Element page) {
        Element row = page.getChild("row");
        row.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                currentRow = new FullQuoteRowDTO();
                currentPage.addRow(currentRow);

                String columns = attrs.getValue("columns");
                String align = attrs.getValue("align");
                String names = attrs.getValue("names");
                String padOnly = attrs.getValue("padOnly");
                String isSeparator = attrs.getValue("isSeparator");
                String name = attrs.getValue("name");
                String height = attrs.getValue("height");
                String fontSize = attrs.getValue("fontSize");
                if (align != null) {
                    currentRow.setAlign(Integer.parseInt(align));
                }
                if (columns != null) {
                    Pattern pattern = Pattern.compile("\\d+");
                    Matcher matcher = pattern.matcher(columns);
                    StringBuffer rewritten = new StringBuffer();
                    while (matcher.find()) {
                        String group = matcher.group();
                        short key = fieldMapper.mapReverse(Short.parseShort(group));
                        // The replacement text is only digits and possibly a minus sign, so
                        // appendReplacement finds no '$' or '\' to interpret.
                        matcher.appendReplacement(rewritten, String.valueOf(key));
                    }
                    matcher.appendTail(rewritten);
                    columns = rewritten.toString();
                    currentRow.parseColumns(columns, names);
                }
                // names takes precedence over name for the row name. names is also handed to
                // parseColumns together with the translated columns.
                if (names != null) {
                    currentRow.setName(names);
                } else if (name != null) {
                    currentRow.setName(name);
                }
                if (padOnly != null) {
                    currentRow.setPadOnly(Boolean.parseBoolean(padOnly));
                }
                if (isSeparator != null) {
                    currentRow.setSeparator(Boolean.parseBoolean(isSeparator));
                }
                if (height != null) {
                    currentRow.setRowHeight(Integer.parseInt(height));
                }
                if (fontSize != null) {
                    currentRow.setFontSize(Integer.parseInt(fontSize));
                }
            }
        });
        return row;
    }

    /**
     * Creates the news settings. jsonNewsSource groups and news-level newsProvider entries are
     * added to it, and absent attributes leave the EntryCollection defaults.
     */
    public final Element buildNews(RootElement config) {
        Element news = config.getChild("news");
        news.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                EntryCollection itemGroup2 = new EntryCollection();
                String fetchResults = attrs.getValue("fetchResults");
                if (fetchResults != null) {
                    itemGroup2.setPriority(Integer.parseInt(fetchResults));
                }
                String maxResults = attrs.getValue("maxResults");
                if (maxResults != null) {
                    itemGroup2.setCapacity(Integer.parseInt(maxResults));
                }
                String followURL = attrs.getValue("followURL");
                if (followURL != null) {
                    itemGroup2.setActive(Boolean.parseBoolean(followURL));
                }
                String pageSources = attrs.getValue("pageSources");
                if (pageSources != null) {
                    itemGroup2.setSize(Integer.parseInt(pageSources));
                }
                String groupProvider = attrs.getValue("groupProvider");
                if (groupProvider != null) {
                    itemGroup2.setLabel(groupProvider);
                }
                String updateVers = attrs.getValue("update_vers");
                if (updateVers != null) {
                    itemGroup2.setIndex(Integer.parseInt(updateVers));
                }
                appConfig.setChart(itemGroup2);
            }
        });
        return news;
    }

    /**
     * Each jsonNewsSource is added as a group to the news settings and kept in jsonNewsSource, so
     * its provider series, default sources and types, and newsProvider overlays attach to it.
     */
    public final Element buildJsonNewsSource(Element children) {
        Element rareSource = children.getChild("jsonNewsSource");
        rareSource.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                String searchType = attrs.getValue("searchType");
                String type = attrs.getValue("type");
                String hasSourcesTree = attrs.getValue("hasSourcesTree");
                String hasTypesTree = attrs.getValue("hasTypesTree");
                String groupName = attrs.getValue("groupName");

                String maxResults = attrs.getValue("maxResults");
                String fetchResults = attrs.getValue("fetchResults");
                String ribbonShowCircular = attrs.getValue("ribbonShowCircular");
                String ribbonShuffle = attrs.getValue("ribbonShuffle");
                String ribbonScrollTime = attrs.getValue("ribbonScrollTime");
                String showTimeAsDifference = attrs.getValue("showTimeAsDifference");
                String showSummary = attrs.getValue("showSummary");
                String useForSearchInstrument = attrs.getValue("useForSearchInstrument");

                String usedInQuoteList = attrs.getValue("usedInQuoteList");

                jsonNewsSource = new NewsSourceGroup();
                jsonNewsSource.setTitle(name);
                jsonNewsSource.withSymbolName(searchType);
                jsonNewsSource.withSymbolCode(type);
                // hasSourcesTree and hasTypesTree default to false when absent; every attribute
                // below is applied only when present.
                jsonNewsSource.withVisible(Boolean.parseBoolean(hasSourcesTree));
                jsonNewsSource.withEnabled(Boolean.parseBoolean(hasTypesTree));
                jsonNewsSource.withLabel(groupName);
                if (maxResults != null) {
                    jsonNewsSource.withWidth(Integer.parseInt(maxResults));
                }
                if (fetchResults != null) {
                    jsonNewsSource.withHeight(Integer.parseInt(fetchResults));
                }
                if (ribbonShowCircular != null) {
                    jsonNewsSource.setShowGrid(Boolean.parseBoolean(ribbonShowCircular));
                }
                if (ribbonShuffle != null) {
                    jsonNewsSource.setShowVolume(Boolean.parseBoolean(ribbonShuffle));
                }
                if (ribbonScrollTime != null) {
                    jsonNewsSource.setPeriod(Integer.parseInt(ribbonScrollTime));
                }
                if (showTimeAsDifference != null) {
                    jsonNewsSource.setPinned(Boolean.parseBoolean(showTimeAsDifference));
                }
                if (showSummary != null) {
                    jsonNewsSource.setHidden(Boolean.parseBoolean(showSummary));
                }
                if (useForSearchInstrument != null) {
                    jsonNewsSource.setFrozen(Boolean.parseBoolean(useForSearchInstrument));
                }

                if (usedInQuoteList != null) {
                    jsonNewsSource.setDirty(Boolean.parseBoolean(usedInQuoteList));
                }
                appConfig.getChart().addGroup(jsonNewsSource);
            }
        });
        return rareSource;
    }

    /**
     * Each widget is appended to the appConfig settings list and kept in the field so its params
     * children can add items to it.
     */
    public final Element buildWidget(Element dashboard) {
        Element widget = dashboard.getChild("widget");
        widget.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String widgetClass = attrs.getValue("class");
                // The qualified name is needed because the local variable widget, the Element,
                // shadows the field.
                WorkspaceConfigParser.this.widget = new DashboardWidget(widgetClass);
                appConfig.getSettings().add(WorkspaceConfigParser.this.widget);
            }
        });
        return widget;
    }

    /**
     * Inside params, each instrumentTicker adds a reference by name and each source adds a holder
     * for its wksName. Both go, in document order, into the items of the current widget.
     */
    public final void buildInstrumentTickerAndSource(Element widget) {
        Element tickerNode = widget.getChild("instrumentTicker");
        tickerNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                ClientDataRef clientDataRef = new ClientDataRef(name);
                WorkspaceConfigParser.this.widget.getItems().add(clientDataRef);
            }
        });
        Element sourceNode = widget.getChild("source");
        sourceNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String wksName = attrs.getValue("wksName");
                TokenHolder tokenHolder = new TokenHolder(wksName);
                WorkspaceConfigParser.this.widget.getItems().add(tokenHolder);
            }
        });
    }

    /**
     * dashboard/widget/params: the instrumentTicker and source listeners sit under params, not
     * directly under widget.
     */
    public final void buildDashboard(RootElement config) {
        Element dashboard = config.getChild("dashboard");
        Element widget = buildWidget(dashboard);
        Element params = widget.getChild("params");
        buildInstrumentTickerAndSource(params);
    }

    /**
     * Creates the chart settings group and sets it as the appConfig listener; charts_denied later
     * fills it. Attributes that are absent are not applied.
     */
    public final Element buildChart(RootElement config) {
        Element chart = config.getChild("chart");
        chart.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                ItemGroup itemGroup = new ItemGroup();
                appConfig.setListener(itemGroup);

                String height = attrs.getValue("chartheight");
                String width = attrs.getValue("chartwidth");
                String backgroundcolor = attrs.getValue("backgroundcolor");
                String foregroundcolor = attrs.getValue("foregroundcolor");
                String dateformat = attrs.getValue("dateformat");
                if (height != null) {
                    itemGroup.setOrder(Integer.parseInt(height));
                }
                if (width != null) {
                    itemGroup.setPriority(Integer.parseInt(width));
                }
                if (backgroundcolor != null) {
                    itemGroup.setSubtitle(backgroundcolor);
                }
                if (foregroundcolor != null) {
                    itemGroup.setTag(foregroundcolor);
                }
                if (dateformat != null) {
                    itemGroup.setTitle(dateformat);
                }
            }
        });
        return chart;
    }

    /**
     * Attaches a new SourceSet to the last series added to the current jsonNewsSource, which is
     * the provider element enclosing this one.
     */
    public final Element buildDefaultSources(Element chart) {
        Element sources = chart.getChild("default_sources");
        sources.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                SourceSet sources = new SourceSet();
                // The series list is non-empty here, because default_sources is registered only
                // inside a provider element whose start listener appended a series.
                List<RequestOptions> series = jsonNewsSource.getSeries();
                series.get(series.size() - 1).setSortOrder(sources);
            }
        });
        return sources;
    }

    /**
     * Adds a language entry to the SourceSet of the last series, and skips it when that series has
     * none.
     */
    public final Element buildLanguage(Element sources) {
        Element language = sources.getChild("language");
        language.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String languageId = attrs.getValue("id");
                ConfigBuilder languageItem = new ConfigBuilder();
                languageItem.setName(languageId);
                List<RequestOptions> series = jsonNewsSource.getSeries();
                SourceSet sources = series.get(series.size() - 1).getSortOrder();
                if (sources != null) {
                    sources.addItem(languageItem);
                }
            }
        });
        return language;
    }

    /**
     * Creates a source entry and adds it to the last language of the last series' SourceSet, so
     * each source lands under the language element that encloses it.
     */
    public final void buildSource(Element chart) {
        Element sourceRoot = chart.getChild("source");
        sourceRoot.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String id = attrs.getValue("id");
                String type = attrs.getValue("type");
                String countries = attrs.getValue("countries");
                ConfigEntry sourceEntry = new ConfigEntry();
                sourceEntry.setId(id);
                sourceEntry.setType(type);
                sourceEntry.setCountries(countries);

                List<RequestOptions> series = jsonNewsSource.getSeries();
                int size = series.size();
                SourceSet sources = series.get(size - 1).getSortOrder();
                if (sources != null) {
                    List<ConfigBuilder> languageItems = sources.getItems();
                    int s2 = languageItems.size();
                    // The last language item is the one just added by the enclosing language
                    // element, since it is added whenever this same SourceSet exists.
                    ConfigBuilder languageItem = languageItems.get(s2 - 1);
                    languageItem.addEntry(sourceEntry);
                }
            }
        });
    }

    /**
     * The start listener builds the settings from attributes, and the end listener takes the
     * element text as the name and adds the result as an overlay on the current jsonNewsSource.
     * sourceConfig is shared with the other two newsProvider handlers, which works because each
     * start is followed by the end of the same element.
     */
    public final Element buildJsonNewsProvider(Element children) {
        Element provider = children.getChild("newsProvider");
        provider.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                sourceConfig = parseSourceConfig(attrs);
            }
        });
        provider.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                sourceConfig.setName(body);
                jsonNewsSource.addOverlay(sourceConfig);
            }
        });
        return provider;
    }

    /**
     * A newsProvider directly under news is added as an entry to the news settings created by the
     * news start listener.
     */
    public final void buildNewsProviderRegister(Element children) {
        Element provider = children.getChild("newsProvider");
        provider.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                sourceConfig = parseSourceConfig(attrs);
            }
        });
        provider.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                sourceConfig.setName(body);
                appConfig.getChart().addEntry(sourceConfig);
            }
        });
    }

    /**
     * A newsProvider inside a workspace is added to the WorkspaceNewsSettings that the wks
     * listener attached to that workspace.
     */
    public final Element buildNewsProviderFinal(Element children) {
        Element provider = children.getChild("newsProvider");
        provider.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                sourceConfig = parseSourceConfig(attrs);
            }
        });
        provider.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                sourceConfig.setName(body);
                workspace.getChartSettings().addChild(sourceConfig);
            }
        });
        return provider;
    }

    /**
     * Maps the attributes of a newsProvider element onto FilterSettings. Most values are applied
     * only when present. countriesDef, visibleExcept and update_vers are also skipped when blank.
     * search, openBrowser and preferServerDisplayName become false when absent, and lang is set
     * even when null.
     */
    public final FilterSettings parseSourceConfig(Attributes attrs) {
        String autoGenerated = attrs.getValue("autoGenerated");
        boolean isAutoGenerated = autoGenerated == null ? false : Boolean.parseBoolean(autoGenerated);
        FilterSettings filterSettings = new FilterSettings(isAutoGenerated);
        String maxResults = attrs.getValue("maxResults");
        String login = attrs.getValue("login");
        String message = attrs.getValue("message");
        String name = attrs.getValue("name");
        String desc = attrs.getValue("desc");
        String realtime = attrs.getValue("realtime");
        String visible = attrs.getValue("visible");
        String rightAlign = attrs.getValue("rightAlign");
        String countryCode = attrs.getValue("countryCode");
        String share = attrs.getValue("share");
        String countryDef = attrs.getValue("countryDef");
        String followURL = attrs.getValue("followURL");
        String market = attrs.getValue("mkt");
        String countriesDef = attrs.getValue("countriesDef");
        String visibleExcept = attrs.getValue("visibleExcept");
        String hideInNews = attrs.getValue("hideInNews");
        String search = attrs.getValue("search");
        String openBrowser = attrs.getValue("openBrowser");
        String lang = attrs.getValue("lang");
        String protocol = attrs.getValue("protocol");
        String updateVers = attrs.getValue("update_vers");
        String preferServerDisplayName = attrs.getValue("preferServerDisplayName");
        if (maxResults != null) {
            filterSettings.setVersion(Integer.valueOf(maxResults));
        }
        if (login != null) {
            filterSettings.setExpanded(Boolean.valueOf(login));
        }
        if (message != null) {
            filterSettings.setSubtitle(message);
        }
        if (name != null) {
            filterSettings.setIconUrl(name);
        }
        if (desc != null) {
            filterSettings.setTitle(desc);
        }
        if (realtime != null) {
            filterSettings.setVisible(Boolean.parseBoolean(realtime));
        }
        if (visible != null) {
            filterSettings.setMatched(Boolean.parseBoolean(visible));
        }
        if (rightAlign != null) {
            filterSettings.setEnabled(Boolean.parseBoolean(rightAlign));
        }
        if (countryCode != null) {
            filterSettings.setKeyword(countryCode);
        }
        if (share != null) {
            filterSettings.setActive(Boolean.parseBoolean(share));
        }
        if (countryDef != null) {
            filterSettings.setSelected(Boolean.parseBoolean(countryDef));
        }
        if (followURL != null) {
            filterSettings.setLocked(Boolean.parseBoolean(followURL));
        }
        if (market != null) {
            filterSettings.setDescription(market);
        }
        if (hideInNews != null) {
            filterSettings.setHidden(Boolean.parseBoolean(hideInNews));
        }
        if (protocol != null) {
            filterSettings.setSummary(protocol);
        }
        if (!StringUtils3.isBlank(countriesDef)) {
            filterSettings.setHint(countriesDef);
        }
        if (!StringUtils3.isBlank(visibleExcept)) {
            filterSettings.setTag(visibleExcept);
        }
        if (!StringUtils3.isBlank(updateVers)) {
            filterSettings.setRank(Integer.parseInt(updateVers));
        }
        filterSettings.setPinned(Boolean.parseBoolean(search));
        filterSettings.setChecked(Boolean.parseBoolean(openBrowser));
        filterSettings.setLink(lang);
        filterSettings.setDirty(Boolean.parseBoolean(preferServerDisplayName));
        return filterSettings;
    }

    /**
     * Sets the orders only when the all attribute is present; default is passed on as is and may
     * be null.
     */
    public final Element buildTimescale(RootElement config) {
        Element timescale = config.getChild("timescale");
        timescale.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String availability = attrs.getValue("all");
                if (availability != null) {
                    String defaultValue = attrs.getValue("default");
                    CommaSeparatedIds levelOrderList = new CommaSeparatedIds(availability, defaultValue);
                    appConfig.setOrders(levelOrderList);
                }
            }
        });
        return timescale;
    }

    /**
     * Same rule as timescale: without all, appConfig positions are left unchanged.
     */
    public final Element buildTimeperiod(RootElement config) {
        Element timescale = config.getChild("timeperiod");
        timescale.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String availability = attrs.getValue("all");
                if (availability != null) {
                    String defaultValue = attrs.getValue("default");
                    CommaIntSetValue positionItemList = new CommaIntSetValue(availability, defaultValue);
                    appConfig.setPositions(positionItemList);
                }
            }
        });
        return timescale;
    }

    /**
     * The interests status is set on appConfig before its attributes are read, so it exists even
     * when both attributes are missing.
     */
    public final Element buildUserInterests(RootElement config) {
        Element userInterests = config.getChild("userInterests");
        userInterests.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                UserInterests statusInfo = new UserInterests();
                appConfig.setStatusInfo(statusInfo);
                String showInterestsPage = attrs.getValue("showInterestsPage");
                if (showInterestsPage != null) {
                    statusInfo.setShowInterestsPage(Boolean.parseBoolean(showInterestsPage));
                }
                String ignoredTypes = attrs.getValue("ignoredTypes");
                if (ignoredTypes != null) {
                    statusInfo.setIgnoredTypes(ignoredTypes);
                }
            }
        });
        return userInterests;
    }

    /**
     * Each interest is appended to the appConfig interests list. selected is applied only when
     * present, and types is set even when null.
     */
    public final void buildInterest(Element userInterests) {
        userInterests.getChild("interest").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                InterestCategory interest = new InterestCategory(name);
                String selected = attrs.getValue("selected");
                if (selected != null) {
                    interest.setSelected(Boolean.parseBoolean(selected));
                }
                interest.setTypes(attrs.getValue("types"));
                appConfig.getInterests().add(interest);
            }
        });
    }

    /**
     * Stores a CalendarEntry built from the name and source attributes as the appConfig account.
     */
    public final Element buildCalendar(RootElement config) {
        Element calendar = config.getChild("calendar");
        calendar.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String domain = attrs.getValue("name");
                String source = attrs.getValue("source");
                CalendarEntry source1 = new CalendarEntry(domain, source);
                appConfig.setAccount(source1);
            }
        });
        return calendar;
    }

    /**
     * name is the first AuthInfo argument and url the second; alias is optional and applied as the
     * status.
     */
    public final Element buildPayments(RootElement config) {
        Element payments = config.getChild("payments");
        payments.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String domain = attrs.getValue("url");
                String name = attrs.getValue("name");
                String alias = attrs.getValue("alias");
                AuthInfo auth = new AuthInfo(name, domain);
                if (alias != null) {
                    auth.setStatus(alias);
                }
                appConfig.setAuth(auth);
            }
        });
        return payments;
    }

    public final Element buildCopyright(Element root) {
        Element copyright = root.getChild("copyright");
        copyright.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String p = attrs.getValue("provider");
                String c = attrs.getValue("text");
                if (p != null && c != null) {
                    appConfig.addCopyright(new ProviderCopyright(p, c));
                }
            }
        });
        return copyright;
    }

    /**
     * lastServerUpdate is stored as given, without the seconds-to-milliseconds scaling used for
     * workspaces. When absent, the value is -1.
     */
    public final Element buildPush(RootElement config) {
        Element push = config.getChild("push");
        push.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String lastServerUpdate = attrs.getValue("lastServerUpdate");
                long type = -1;
                if (lastServerUpdate != null) {
                    type = Long.parseLong(lastServerUpdate);
                }
                appConfig.setQuote(new TimedItemList(type));
            }
        });
        return push;
    }

    /**
     * id is required, since Integer.parseInt(null) throws NumberFormatException. Each notification
     * goes to the appConfig extra items, and default and configure are applied only when present.
     */
    public final void buildNotification(Element push) {
        Element notification = push.getChild("notification");
        notification.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String id = attrs.getValue("id");
                String name = attrs.getValue("name");
                String source = attrs.getValue("source");
                String provider = attrs.getValue("provider");
                String default_ = attrs.getValue("default");
                String configure = attrs.getValue("configure");
                PushNotification notificationEntry = new PushNotification();
                notificationEntry.setId(Integer.parseInt(id));
                notificationEntry.setName(name);
                notificationEntry.setSource(source);
                notificationEntry.setProvider(provider);
                if (default_ != null) {
                    notificationEntry.setDefaultFlag(Boolean.parseBoolean(default_));
                }
                if (configure != null) {
                    notificationEntry.setConfigurable(Boolean.parseBoolean(configure));
                }
                appConfig.getExtraItems().add(notificationEntry);
            }
        });
    }

    /**
     * Creates the alert settings and raises each of the four maximums to at least 5.
     * defaultMaxAlerts "3" is stored as 5, "10" stays 10, and an absent attribute gives 5. The
     * check reads the value back through its getter, so it tests what the setter actually kept.
     */
    public final Element buildAlertsConfig(RootElement config) {
        Element alerts2 = config.getChild("alerts_config");
        alerts2.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                AlertSettings alertSettings = new AlertSettings();
                appConfig.setFeed(alertSettings);
                // daysUntilExpire and daysForSearch have no minimum and no default.
                String daysUntilExpire2 = attrs.getValue("daysUntilExpire");
                if (daysUntilExpire2 != null) {
                    int value = Integer.parseInt(daysUntilExpire2);
                    alertSettings.setLowerBound(value);
                }
                String daysForSearch2 = attrs.getValue("daysForSearch");
                if (daysForSearch2 != null) {
                    int value = Integer.parseInt(daysForSearch2);
                    alertSettings.setUpperBound(value);
                }
                String dateFormat2 = attrs.getValue("dateFormat");
                if (dateFormat2 != null) {
                    alertSettings.setDateFormatPattern(dateFormat2);
                }
                String defaultMaxAlerts = attrs.getValue("defaultMaxAlerts");
                if (defaultMaxAlerts != null) {
                    int value = Integer.parseInt(defaultMaxAlerts);
                    alertSettings.setHoursOffset(value);
                    if (alertSettings.getHoursOffset() < 5) {
                        alertSettings.setHoursOffset(5);
                    }
                } else {
                    alertSettings.setHoursOffset(5);
                }
                String defaultMaxIapAlerts = attrs.getValue("defaultMaxIapAlerts");
                if (defaultMaxIapAlerts != null) {
                    int value = Integer.parseInt(defaultMaxIapAlerts);
                    alertSettings.setMinutesOffset(value);
                    if (alertSettings.getMinutesOffset() < 5) {
                        alertSettings.setMinutesOffset(5);
                    }
                } else {
                    alertSettings.setMinutesOffset(5);
                }
                String defaultMaxTemplates = attrs.getValue("defaultMaxTemplates");
                if (defaultMaxTemplates != null) {
                    int value = Integer.parseInt(defaultMaxTemplates);
                    alertSettings.setMillisOffset(value);
                    if (alertSettings.getMillisOffset() < 5) {
                        alertSettings.setMillisOffset(5);
                    }
                } else {
                    alertSettings.setMillisOffset(5);
                }
                String defaultMaxIapTemplates = attrs.getValue("defaultMaxIapTemplates");
                if (defaultMaxIapTemplates != null) {
                    int value = Integer.parseInt(defaultMaxIapTemplates);
                    alertSettings.setSecondsOffset(value);
                    if (alertSettings.getSecondsOffset() < 5) {
                        alertSettings.setSecondsOffset(5);
                    }
                } else {
                    alertSettings.setSecondsOffset(5);
                }
            }
        });
        return alerts2;
    }

    /**
     * The body is a ';'-separated list of id:label pairs: "1:Open;2:Close" adds IdLabel(1, "Open")
     * and IdLabel(2, "Close"). Every pair needs an int before a colon, and text after a second
     * colon is dropped.
     */
    public final Element buildAlertsFields(Element alerts2) {
        Element alertsFields = alerts2.getChild("alerts_fields");
        alertsFields.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                AlertSettings alertsConfig = appConfig.getFeed();
                String[] pairs = body.split(";");
                for (String pair : pairs) {
                    String[] keyValue = pair.split(":");
                    int id = Integer.parseInt(keyValue[0]);
                    alertsConfig.addAlert(new IdLabel(id, keyValue[1]));
                }
            }
        });
        return alertsFields;
    }

    /**
     * fields_type has no listener of its own and only provides the parent for the type elements.
     */
    public final Element buildFieldsType(Element alertsConfig) {
        Element fields = alertsConfig.getChild("fields_type");
        return fields;
    }

    /**
     * Each type element adds a ValueGroup, whose value defaults to -1, to the alert settings and
     * keeps it in typeFilter so the end listener can fill it.
     */
    public final Element buildFieldType(Element fields) {
        Element fieldType = fields.getChild("type");
        fieldType.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String value = attrs.getValue("value");
                int type = -1;
                if (value != null) {
                    type = Integer.parseInt(value);
                }
                typeFilter = new ValueGroup(type);
                appConfig.getFeed().addListener(typeFilter);
            }
        });
        fieldType.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The body is a ';'-separated list of ints; for example, "2;5" adds 2 and 5.
                // An empty body, as written for a type without values, adds nothing.
                String[] split = body.isEmpty() ? new String[0] : body.split(";");
                for (String type2 : split) {
                    typeFilter.addValue(Integer.parseInt(type2));
                }
            }
        });
        return fieldType;
    }

    /**
     * Each ';'-separated item is either a bare name or a list of intervals followed by a name,
     * joined with '|'. "1|5|X;Y" adds X with intervals [1, 5] and Y with none; the last '|' token
     * is always the name.
     */
    public final Element buildChartsDenied(Element chartNode) {
        Element chartsDenied = chartNode.getChild("charts_denied");
        chartsDenied.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                ItemGroup listener = appConfig.getListener();
                // An empty body still yields one entry, with an empty name, because split returns
                // a single empty string.
                String[] sources = body.split(";");
                for (String source : sources) {
                    if (source.contains("|")) {
                        String[] tokens = source.split("\\|");
                        List<String> intervalList = new ArrayList<>();
                        for (int i = 0; i < tokens.length - 1; i++) {
                            intervalList.add(tokens[i]);
                        }
                        NamedCollection entry = new NamedCollection(tokens[tokens.length - 1], intervalList);
                        listener.addItem(entry);
                    } else {
                        listener.addItem(new NamedCollection(source, new ArrayList<>()));
                    }
                }
            }
        });
        return chartsDenied;
    }

    /**
     * Builds the other-listing tree. Each otherListing gets a config added to the appConfig
     * ItemMap, which is created on first use. Nested search_dir, providers, provider search_dir,
     * exchanges and exchange search_dir elements each attach to the latest listing, provider or
     * exchange entry.
     */
    public final void buildOtherListing(Element otherListings) {
        Element otherListingElement = otherListings.getChild("otherListing");
        otherListingElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String quoteType = attrs.getValue("quoteType");
                int otherListingType;
                // A missing quoteType also ends up in the catch, because Integer.parseInt(null)
                // throws NumberFormatException. A new config is still assigned so that the
                // children have a target, but it is not added to the settings.
                try {
                    otherListingType = Integer.parseInt(quoteType);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    otherListing = new OtherListingConfig();
                    return;
                }
                ItemMap otherListingSettings = appConfig.getLevel();
                if (otherListingSettings == null) {
                    otherListingSettings = new ItemMap();
                    appConfig.setLevel(otherListingSettings);
                }
                otherListing = new OtherListingConfig();
                otherListing.setQuoteType(otherListingType);
                otherListingSettings.add(otherListing);
            }
        });
        Element searchDir = otherListingElement.getChild("search_dir");
        searchDir.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                SearchDirectory searchExtras = parseSearchDir(attrs, -1);
                if (searchExtras != null) {
                    otherListing.addSearchDir(searchExtras);
                }
            }
        });

        Element providers = otherListingElement.getChild("providers");
        providers.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String keys = attrs.getValue("keys");
                SymbolLookup dataProvider = new SymbolLookup();
                dataProvider.setKey(keys);
                otherListing.addProvider(dataProvider);
            }
        });
        Element searchDir2 = providers.getChild("search_dir");
        searchDir2.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                SearchDirectory searchExtras = parseSearchDir(attrs, -1);
                if (searchExtras != null) {
                    List<SymbolLookup> providers = otherListing.getProviders();
                    // The last provider is the one whose element encloses this search_dir, because
                    // the providers start listener appended it.
                    SymbolLookup dataProvider = providers.get(providers.size() - 1);
                    dataProvider.setDefaultValue(searchExtras);
                }
            }
        });
        Element exchanges = providers.getChild("exchanges");
        exchanges.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String keys = attrs.getValue("keys");
                ExchangeSearchEntry exchangeData = new ExchangeSearchEntry();
                exchangeData.setName(keys);
                List<SymbolLookup> providers = otherListing.getProviders();
                // Exchange entries join the last provider, so they must appear inside a providers
                // element.
                SymbolLookup dataProvider = providers.get(providers.size() - 1);
                dataProvider.addEntry(exchangeData);
            }
        });
        Element searchDir3 = exchanges.getChild("search_dir");
        searchDir3.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                SearchDirectory searchExtras = parseSearchDir(attrs, -1);
                if (searchExtras != null) {
                    List<SymbolLookup> providers = otherListing.getProviders();
                    SymbolLookup dataProvider = providers.get(providers.size() - 1);
                    List<ExchangeSearchEntry> entries = dataProvider.getEntries();
                    // The last entry is the one the enclosing exchanges element just added.
                    ExchangeSearchEntry exchangeData = entries.get(entries.size() - 1);
                    exchangeData.setValue(searchExtras);
                }
            }
        });
    }

    public final Element buildOtherListings(RootElement config) {
        return config.getChild("otherListings");
    }

    /**
     * Creates the tab registry; each webPage child appends a WebTabSource to it.
     */
    public final Element buildWebPages(RootElement config) {
        Element webPages = config.getChild("webPages");
        webPages.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                CustomTabRegistry marketInfo = new CustomTabRegistry();
                appConfig.setMarketInfo(marketInfo);
            }
        });
        return webPages;
    }

    /**
     * name and url go in as given, without checks for null.
     */
    public final Element buildWebPage(Element webPages) {
        Element webPage = webPages.getChild("webPage");
        webPage.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                String url = attrs.getValue("url");
                WebTabSource marketInfo = new WebTabSource(name, url);
                appConfig.getMarketInfo().add(marketInfo);
            }
        });
        return webPage;
    }

    public final Element buildAds(RootElement config) {
        Element ads = config.getChild("ads");
        ads.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                AnimationSequence settings = new AnimationSequence();
                appConfig.setConnection(settings);
                String duration = attrs.getValue("duration");
                if (duration != null) {
                    settings.setDuration(Integer.valueOf(duration));
                }
                String show = attrs.getValue("show");
                if (show != null) {
                    settings.setShow(Integer.valueOf(show));
                }
                String height = attrs.getValue("height");
                if (height != null) {
                    settings.setHeight(Integer.valueOf(height));
                }
                String width = attrs.getValue("width");
                if (width != null) {
                    settings.setWidth(Integer.valueOf(width));
                }
                String step = attrs.getValue("step");
                if (step != null) {
                    settings.setStep(Integer.valueOf(step));
                }
                String quoteList = attrs.getValue("quoteList");
                if (quoteList != null) {
                    settings.setQuoteList(Boolean.parseBoolean(quoteList));
                }
                String news = attrs.getValue("news");
                if (news != null) {
                    settings.setNews(Boolean.parseBoolean(news));
                }
                String smallBanner = attrs.getValue("smallBanner");
                if (smallBanner != null) {
                    settings.setSmallBanner(Boolean.parseBoolean(smallBanner));
                }
                String interstitialTime = attrs.getValue("interstitialTime");
                if (interstitialTime != null) {
                    settings.setInterstitialTime(Integer.parseInt(interstitialTime));
                }
            }
        });
        return ads;
    }

    /**
     * Each ad with a url is added to the ad settings and then extracted into user_configs under
     * app storage, which is created when missing. An IOException from extraction is ignored, so
     * the ad stays listed either way.
     */
    public final Element buildAd(Element ads) {
        Element ad = ads.getChild("ad");
        ad.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String url = attrs.getValue("url");
                if (url != null) {
                    AdPackage advertisement = new AdPackage(url);
                    appConfig.getConnection().add(advertisement);
                    try {
                        File storageDir = AppStorage.getStorageDir(AbstractBaseApplication.instance);
                        final File configStorage = new File(storageDir, "user_configs");
                        if (!configStorage.exists()) {
                            configStorage.mkdir();
                        }
                        advertisement.extractTo(configStorage);
                    } catch (IOException ignored) {
                    }
                }
            }
        });
        return ad;
    }

    /**
     * The url is stored in the appConfig label only when it is not blank.
     */
    public final Element buildVeldefenMarketsTradingRoot(RootElement config) {
        Element veldefenMarketsAnalysis = config.getChild("veldefenMarketsTrading");
        veldefenMarketsAnalysis.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String url = attrs.getValue("url");
                if (!StringUtils3.isBlank(url)) {
                    appConfig.setLabel(url);
                }
            }
        });
        return veldefenMarketsAnalysis;
    }

    /**
     * The url is stored as the appConfig code only when it is not blank.
     */
    public final Element buildUsResidentsUrl(RootElement config) {
        Element traderFuseTrading = config.getChild("usResidentsURL");
        traderFuseTrading.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String url = attrs.getValue("url");
                if (!StringUtils3.isBlank(url)) {
                    appConfig.setCode(url);
                }
            }
        });
        return traderFuseTrading;
    }

    /**
     * The url is stored as the appConfig description only when it is not blank.
     */
    public final Element buildNewLiveTradingAccount(RootElement config) {
        Element newLiveTradingAccount = config.getChild("newLiveTradingAccount");
        newLiveTradingAccount.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String url = attrs.getValue("url");
                if (!StringUtils3.isBlank(url)) {
                    appConfig.setDescription(url);
                }
            }
        });
        return newLiveTradingAccount;
    }

    /**
     * The url is stored as the appConfig name only when it is not blank.
     */
    public final Element buildFxcmLod(RootElement config) {
        Element fxcmLod = config.getChild("fxcmLOD");
        fxcmLod.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String url = attrs.getValue("url");
                if (!StringUtils3.isBlank(url)) {
                    appConfig.setName(url);
                }
            }
        });
        return fxcmLod;
    }

    public final Element buildCopyrights(RootElement config) {
        Element copyrights = config.getChild("copyrights");
        copyrights.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                appConfig.setCopyrights(new ArrayList<>());
            }
        });
        return copyrights;
    }

    /**
     * Creates the instrument search settings. Their level becomes the default type for the
     * search_dir children.
     */
    public final Element buildInstrSearch(RootElement config) {
        Element instrSearch = config.getChild("instr_search");
        instrSearch.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                ItemCollection instrSearchSettings = new ItemCollection();
                appConfig.setTradeRules(instrSearchSettings);
                String count = attrs.getValue("count");
                if (count != null) {
                    instrSearchSettings.setLimit(Integer.parseInt(count));
                }
                String type = attrs.getValue("type");
                if (type != null) {
                    instrSearchSettings.setLevel(Integer.parseInt(type));
                }
            }
        });
        return instrSearch;
    }

    /**
     * country entries go into the preferences created by tabOrder and are added only when both
     * name and tabs are present.
     */
    public final Element buildCountry(Element tabOrder) {
        Element country = tabOrder.getChild("country");
        country.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                String tabs = attrs.getValue("tabs");
                if (name != null && tabs != null) {
                    appConfig.getPreferences().addEntry(new PipeRecord(name, tabs));
                }
            }
        });
        return country;
    }

    /**
     * tabs="a|b" becomes [a, b]. Without tabs, the table is built from a null array.
     */
    public final Element buildTabOrder(RootElement config) {
        Element tabOrder = config.getChild("tabOrder");
        tabOrder.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String tabs = attributes.getValue("tabs");
                String[] tabSplits = null;
                if (tabs != null) {
                    tabSplits = tabs.split("\\|");
                }
                LocalizedStringTable preferences = new LocalizedStringTable(tabSplits);
                appConfig.setPreferences(preferences);
            }
        });
        return tabOrder;
    }

    /**
     * Creates the analyses settings and registers quote_providers, provider and signals_demo
     * beneath it. All three attach to the analyses object held in the field.
     */
    public final Element buildAnalysesConfig(RootElement config) {
        Element analysesConfig = config.getChild("analyses_config");
        analysesConfig.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                analyses = new AnalysesConfig();
                String maxAnalyses = attrs.getValue("maxAnalyses");
                if (maxAnalyses != null) {
                    analyses.setMaxAnalyses(Integer.parseInt(maxAnalyses));
                }
                appConfig.setAnalyses(analyses);
            }
        });
        buildQuoteProviders(analysesConfig);
        buildProvider(analysesConfig);
        buildSignalsDemo(analysesConfig);
        return analysesConfig;
    }

    /**
     * quote_providers/provider adds partners directly to the analyses, unlike
     * analyses_config/provider, which creates a named provider.
     */
    public final Element buildQuoteProviders(Element analysesConfig) {
        Element quoteProviders2 = analysesConfig.getChild("quote_providers");
        buildProviderPartener(quoteProviders2);
        return quoteProviders2;
    }

    /**
     * Adds a series to the current jsonNewsSource. languages, category_pbl, keepCategories and
     * keepSources are comma-separated, so languages="en,de" gives [en, de]. hasTypesTree and
     * featuredContent default to false.
     */
    public final Element buildProviderQuote(Element quoteProviders) {
        Element provider = quoteProviders.getChild("provider");
        provider.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String id = attributes.getValue("id");
                String followURL = attributes.getValue("followURL");
                String languages = attributes.getValue("languages");
                String categories = attributes.getValue("category_pbl");
                String hasTypesTree = attributes.getValue("hasTypesTree");
                String featuredContent = attributes.getValue("featuredContent");
                String fromIds = attributes.getValue("keepCategories");
                String fromSources = attributes.getValue("keepSources");
                RequestOptions series = new RequestOptions();
                series.setLabel(id);
                if (followURL != null) {
                    series.setFlagged(Boolean.parseBoolean(followURL));
                }
                if (languages != null) {
                    String[] languageSplits = languages.split(",");
                    series.setFieldsA(languageSplits);
                }
                if (categories != null) {
                    String[] categoriesSplits = categories.split(",");
                    series.setFieldsB(categoriesSplits);
                }
                if (fromIds != null) {
                    String[] fromIdsSplits = fromIds.split(",");
                    series.setFieldsC(fromIdsSplits);
                }
                if (fromSources != null) {
                    String[] fromSourcesSplits = fromSources.split(",");
                    series.setFieldsD(fromSourcesSplits);
                }

                series.setStrict(Boolean.parseBoolean(hasTypesTree));
                series.setEnabled(Boolean.parseBoolean(featuredContent));

                jsonNewsSource.addSeries(series);
            }
        });
        return provider;
    }

    public final Element buildProviderPartener(Element quoteProviders) {
        Element provider = quoteProviders.getChild("provider");
        provider.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String code = attrs.getValue("code");
                String partener = attrs.getValue("partener");
                QuoteProvider partener1 = new QuoteProvider(code, partener);
                analyses.addPartner(partener1);
            }
        });
        return provider;
    }

    /**
     * Each provider is added to the analyses and kept in the provider field, so its partener
     * children attach to it.
     */
    public final Element buildProvider(Element analysesConfig) {
        Element providerElement;
        providerElement = analysesConfig.getChild("provider");
        providerElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                provider = new DualNameItem(name);
                analyses.add(provider);
            }
        });

        buildPartener(providerElement);
        return providerElement;
    }

    /**
     * Partners here carry no timeframe, so the middle constructor argument is null and featureType
     * becomes the description.
     */
    public final Element buildPartener(Element providerElement) {
        Element partner = providerElement.getChild("partener");
        partner.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String code = attributes.getValue("code");
                String desc = attributes.getValue("featureType");
                Partner partnerEntry = new Partner(code, null, desc);
                provider.addPartner(partnerEntry);
            }
        });
        return partner;
    }

    /**
     * timeframe is required and holds '|'-separated ints: "1|5|15" gives {1, 5, 15}. The entry
     * goes to the signals provider created by the enclosing provider element.
     */
    public final Element buildPartenerTimeframe(Element provider) {
        Element partener = provider.getChild("partener");
        partener.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String code = attributes.getValue("code");
                String timeframe = attributes.getValue("timeframe");
                String desc = attributes.getValue("desc");
                String[] timeframeSplits = timeframe.split("\\|");
                int[] timeframeTokens = new int[timeframeSplits.length];
                for (int i = 0; i < timeframeTokens.length; i++) {
                    timeframeTokens[i] = Integer.parseInt(timeframeSplits[i]);
                }
                PartnerTimeframe timeframe1 = new PartnerTimeframe(code, timeframeTokens, desc);
                providerGroup.add(timeframe1);
            }
        });
        return partener;
    }

    /**
     * Sets the demo on the analyses object. Each signal child is added to that demo, so signal
     * elements rely on signals_demo having started.
     */
    public final Element buildSignalsDemo(Element analysesConfig) {
        Element signalsDemo = analysesConfig.getChild("signals_demo");
        signalsDemo.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String daysToAnnounce = attrs.getValue("daysToAnnounce");
                String server = attrs.getValue("server");
                analyses.setDemo(new AnalysesDemoDto(daysToAnnounce, server));
            }
        });
        signalsDemo.getChild("signal").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String demoId = attributes.getValue("demoId");
                String demoPeriod = attributes.getValue("demoPeriod");
                String featureType = attributes.getValue("featureType");
                analyses.getDemo().addAnalysis(new AnalysisDemoDto(demoId, demoPeriod, featureType));
            }
        });
        return signalsDemo;
    }

    public final Element buildSignalsConfig(RootElement config) {
        Element signalsRoot = config.getChild("signals_config");
        signalsRoot.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
            }
        });
        // Under signals_config, each provider creates the signals provider that its partener
        // children add timeframes to.
        buildProviderRoot(signalsRoot);
        return signalsRoot;
    }

    /**
     * Each provider element replaces providerGroup, and the partener timeframe listener adds to
     * whichever provider is current.
     */
    public final Element buildProviderRoot(Element provider) {
        Element providerRoot = provider.getChild("provider");
        providerRoot.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String name = attrs.getValue("name");
                providerGroup = new SignalsProvider(name);
            }
        });
        buildPartenerTimeframe(providerRoot);
        return providerRoot;
    }

    /**
     * Builds the default portfolio: a named ResultGroup added to the appConfig extra items, one
     * TargetHolder per Holding, and one QuoteDto per quote set as that holding's target.
     */
    public final void buildDefaultPortfolio(Element workspaces) {
        Element portfolio = workspaces.getChild("default_portfolio");
        portfolio.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String domain = attrs.getValue("name");
                defaultPortfolio = new ResultGroup();
                defaultPortfolio.setName(domain);
                appConfig.addExtraItem(defaultPortfolio);
            }
        });

        Element holdingElement = portfolio.getChild("Holding");
        holdingElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                holding = new TargetHolder();
                defaultPortfolio.addItem(holding);
            }
        });
        Element quote = holdingElement.getChild("quote");
        quote.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                quoteEntry = new QuoteDto();
                quoteEntry.setName(attrs.getValue("name"));
                if (attrs.getValue("type") != null) {
                    quoteEntry.setDecimals(Integer.valueOf(attrs.getValue("type")));
                }
                quoteEntry.setMktCode(attrs.getValue("mktCode"));
                quoteEntry.setGroupName(attrs.getValue("fields"));
                String quoteType = attrs.getValue("decimals");
                if (quoteType != null) {
                    int q = Integer.parseInt(quoteType);
                    quoteEntry.setType(q);
                }
                String quoteDelay = attrs.getValue("delay");
                if (quoteDelay != null) {
                    int q = Integer.parseInt(quoteDelay);
                    quoteEntry.setPipDecimals(q);
                }
                String pipDecimals = attrs.getValue("pipDecimals");
                if (pipDecimals != null) {
                    int pDecimals = Integer.parseInt(pipDecimals);
                    quoteEntry.setDelay(pDecimals);
                }
                holding.setTarget(quoteEntry);
            }
        });
        // The symbol provider comes from the element text, so it is set after the start listener
        // has created the entry.
        quote.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                quoteEntry.setSymbolProvider(body);
            }
        });
    }

    /**
     * Works like buildLanguage but adds to the DefaultNewsTypes of the last series, skipping when
     * that series has none.
     */
    public final Element buildLanguageTypes(Element languageTypes) {
        Element language = languageTypes.getChild("language");
        language.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String languageId = attrs.getValue("id");
                ConfigBuilder languageItem = new ConfigBuilder();
                languageItem.setName(languageId);
                List<RequestOptions> series = jsonNewsSource.getSeries();
                DefaultNewsTypes types = series.get(series.size() - 1).getFilter();
                if (types != null) {
                    types.addItem(languageItem);
                }
            }
        });
        return language;
    }

    /**
     * Attaches a new DefaultNewsTypes to the last series, the provider element that encloses this
     * one.
     */
    public final Element buildDefaultTypes(Element chart) {
        Element types = chart.getChild("default_types");
        types.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                DefaultNewsTypes types = new DefaultNewsTypes();
                List<RequestOptions> series = jsonNewsSource.getSeries();
                series.get(series.size() - 1).setFilter(types);
            }
        });
        return types;
    }

    /**
     * Each type becomes a note on the last language item of the last series' types, with id as the
     * name and countries as the value.
     */
    public final void buildType(Element languages) {
        Element type = languages.getChild("type");
        type.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String languageId = attrs.getValue("id");
                String countries = attrs.getValue("countries");
                NewsTypeEntry languageItem = new NewsTypeEntry();
                languageItem.setName(languageId);
                languageItem.setValue(countries);

                List<RequestOptions> series = jsonNewsSource.getSeries();
                int size = series.size();
                DefaultNewsTypes types = series.get(size - 1).getFilter();
                if (types != null) {
                    List<ConfigBuilder> languageItems = types.getItems();
                    int s2 = languageItems.size();
                    ConfigBuilder languageItem1 = languageItems.get(s2 - 1);
                    languageItem1.addNote(languageItem);
                }
            }
        });
    }

    /**
     * Starting entitlements replaces the entitlement list; its entitlement children append to it.
     */
    public final void buildEntitlements(RootElement config) {
        Element entitlements = config.getChild("entitlements");
        entitlements.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                appConfig.setEntitlements(new EntitlementList());
            }
        });
        buildEntitlement(entitlements);
    }

    /**
     * accessType, applyTo and providers are all required. accessType is upper-cased with the root
     * locale and must match an AccessType constant, or valueOf throws IllegalArgumentException.
     * applyTo and providers are lower-cased and split on ';', so applyTo="Charts;News" gives
     * [charts, news]. Locale.ROOT keeps the case mapping independent of the device language.
     */
    public final void buildEntitlement(Element entitlements) {
        Element entitlement = entitlements.getChild("entitlement");
        entitlement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                String accessType = attrs.getValue("accessType");
                Locale locale = Locale.ROOT;
                String upperAccessType = accessType.toUpperCase(locale);
                String applyTo = attrs.getValue("applyTo").toLowerCase(locale);
                String providers = attrs.getValue("providers").toLowerCase(locale);
                List<String> applyToList = Arrays.asList(applyTo.split(";"));
                List<String> providerList = Arrays.asList(providers.split(";"));
                appConfig.getEntitlements().add(
                        new Entitlement(AccessType.valueOf(upperAccessType), applyToList, providerList));
            }
        });
        // regex and exactMatch children add their value to the entitlement their enclosing element
        // just created.
        entitlement.getChild("regex").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                addEntitlementPattern(attrs.getValue("value"), "regex");
            }
        });
        entitlement.getChild("exactMatch").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                addEntitlementPattern(attrs.getValue("value"), "exactMatch");
            }
        });
    }

    // Adds the pattern to the most recently parsed entitlement.
    public final void addEntitlementPattern(String value, String kind) {
        // The list is non-empty here, because regex and exactMatch are registered only under
        // entitlement, whose start listener has already appended one.
        Entitlement entitlement = appConfig.getEntitlements().get(appConfig.getEntitlements().size() - 1);
        if (entitlement != null) {
            if (kind == "regex") {
                entitlement.addRegex(value);
            } else if (kind == "exactMatch") {
                entitlement.addExactMatch(value);
            }
        }
    }

    /**
     * Only the attributes of chart_history_criteria are read; it has no children or body listener.
     */
    public final Element buildChartHistoryCriteria(RootElement config) {
        Element chartHistoryCriteria = config.getChild("chart_history_criteria");
        if (chartHistoryCriteria != null) {
            chartHistoryCriteria.setStartElementListener(attrs -> parseChartHistoryCriteria(attrs));
        }
        return chartHistoryCriteria;
    }

    // Rethrows checked exceptions from the XML parser without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so no check runs at run time and the original throwable
        // propagates unchanged. The RuntimeException return type exists only so that callers can
        // write throw in front of the call.
        throw (T) thrown;
    }
}
