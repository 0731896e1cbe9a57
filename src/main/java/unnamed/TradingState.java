package unnamed;

import com.veldefen.core.trading.TradingProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TradingState {
    public AnalysesConfig sink;
    public UserInterests statusInfo;
    public TimedItemList quote;
    public EntryCollection chart;
    public ItemMap level;
    public EntryList handler;
    public AlertSettings feed;
    public DateFormatter quoteData;
    public DashboardConfig settings;
    public List<QuotePageList> events;
    public WorkspaceGroup tradeInfo;
    public AuthInfo auth;
    public AnimationSequence connection;
    public IntervalConfig callback;
    public List watchlist;
    public ItemListHolder config;
    public String code;
    public String label;
    public String name;
    public String description;
    public ItemGroup listener;
    public ItemCollection tradeRules;
    public SearchResults sessionState;
    public CalendarEntry account;
    public CustomTabRegistry marketInfo;
    public List<TradingProvider> providers;
    /**
     * Stays -1 until setRatio is called.
     */
    public float ratio=-1;
    public CommaIntSetValue positions;
    public CommaSeparatedIds orders;
    public List extraItems;
    public LocalizedStringTable preferences;
    public Map cache;
    public AnalysesConfig analyses;
    public EntitlementList entitlements;
    /** The providers' copyright notices (the copyrights element); empty when the config has none. */
    public List<ProviderCopyright> copyrights = new ArrayList<>();
    public List interests;
    /** When the tab screen starts on its first tab instead of the last one shown; 0 (the default) keeps the last tab. */
    public final IntValueHolder startTime = new IntValueHolder();

    /**
     * Returns the quote list, the same as getTimedItems; the list filled by addExtraItem is
     * returned by getExtraItems2.
     */
    public TimedItemList getExtraItems() { return quote; }

    public TimedItemList getTimedItems() { return quote; }

    public Map getCache() { return cache; }

    public MarketFilter marketFilter;

    /**
     * The first read creates an empty filter, which offers every market group.
     */
    public MarketFilter getMarketFilter() {
        if (marketFilter == null) {
            marketFilter = new MarketFilter();
        }
        return marketFilter;
    }

    public LocalizedStringTable getPreferences() {
        if(preferences == null) {
            // Default table built from a null argument, created once and then reused.
            preferences = new LocalizedStringTable(null);
        }
        return preferences;
    }

    public CommaIntSetValue getPositions() { return positions; }

    public CommaSeparatedIds getOrders() { return orders; }

    /**
     * Null until addProvider or a direct assignment creates the list.
     */
    public List<TradingProvider> getProviders() { return providers; }

    public String getCode() { return code; }

    public UserInterests getStatusInfo() { return statusInfo; }

    public float getRatio() { return ratio; }

    public CustomTabRegistry getMarketInfo() { return marketInfo; }



    public WorkspaceGroup getTradeInfo() {
        if(tradeInfo == null) {
            // Default group built from null, 0 and null, kept for every later call.
            tradeInfo = new WorkspaceGroup(null, 0L, null);
        }
        return tradeInfo;
    }

    public void setConnection(AnimationSequence connection) {this.connection = connection;}

    public void setFeed(AlertSettings feed) {this.feed = feed;}

    public void setSink(AnalysesConfig sink) {this.sink = sink;}

    public void setAccount(CalendarEntry account) {this.account = account;}

    public void setListener(ItemGroup listener) {this.listener = listener;}

    public void setCallback(IntervalConfig callback) {this.callback = callback;}

    public void setWatchlist(List watchlist) {this.watchlist = watchlist;}

    public void setHandler(EntryList handler) {this.handler = handler;}

    public void setConfig(ItemListHolder config) {this.config = config;}

    public void setQuoteData(DateFormatter quoteData) {this.quoteData = quoteData;}

    public void setEvents(List events) {this.events = events;}

    public void setName(String name) {this.name = name;}

    public void setTradeRules(ItemCollection tradeRules) {this.tradeRules = tradeRules;}

    public void setSessionState(SearchResults sessionState) {this.sessionState = sessionState;}

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Requires setWatchlist to have been given a modifiable list first; a null watchlist throws
     * NullPointerException here.
     */
    public void addWatchEntry(StringPair2 bindWatch) {this.watchlist.add(bindWatch);}

    public void setDescription(String description) {this.description = description;}

    /**
     * Goes through getEvents, so the first event creates the list.
     */
    public void addEvent(QuotePageList event) {getEvents().add(event);}

    public void setChart(EntryCollection chart) {this.chart = chart;}

    /**
     * Creates the list on the first add; until then getExtraItems2 returns null.
     */
    public void addExtraItem(ResultGroup item) {
        if(extraItems == null) {
            extraItems = new ArrayList();
        }
        extraItems.add(item);
    }

    public void setLevel(ItemMap level) {this.level = level;}

    public void addProvider(TradingProvider provider) {
        if(providers==null){
            providers = new ArrayList();
        }
        providers.add(provider);
    }

    public void setAuth(AuthInfo auth) {this.auth = auth;}

    public AnimationSequence getConnection() {return connection;}

    public void setQuote(TimedItemList quote) {this.quote = quote;}

    public AlertSettings getFeed() {
        if(feed==null) {
            // Created with its no-argument constructor on the first read, then reused.
            feed = new AlertSettings();
        }
        return feed;
    }

    public void setPreferences(LocalizedStringTable preferences) {this.preferences = preferences;}

    public AnalysesConfig getSink() {return sink;}

    public void setPositions(CommaIntSetValue positions) {this.positions = positions;}

    public CalendarEntry getAccount() {
        if(account == null) {
            // Default entry built from two nulls, kept for every later call.
            account = new CalendarEntry(null,null);
        }
        return account;
    }

    public void setOrders(CommaSeparatedIds orders) {this.orders = orders;}

    public ItemGroup getListener() {return listener;}

    public void setCode(String code) {this.code = code;}

    public IntervalConfig getCallback() {return callback;}

    public void setStatusInfo(UserInterests statusInfo) {this.statusInfo = statusInfo;}

    public List getWatchlist() {
        // With no watchlist, the shared immutable empty list is returned, so adding to it throws
        // UnsupportedOperationException; use setWatchlist and addWatchEntry instead.
        return (watchlist == null) ? Collections.EMPTY_LIST : watchlist;
    }

    public void setRatio(float ratio) {this.ratio = ratio;}

    public DashboardConfig getSettings() {
        if(settings == null) {
            // Created on the first read, then the same instance is returned each time.
            settings = new DashboardConfig();
        }
        return settings;
    }

    public void setMarketInfo(CustomTabRegistry marketInfo) {this.marketInfo = marketInfo;}

    public List getExtraItems2(){ return extraItems;}

    public void setTradeInfo(WorkspaceGroup tradeInfo) {this.tradeInfo = tradeInfo;}

    public EntryList getHandler() {return handler;}

    /**
     * The holder is final, so every caller gets the same instance and sees changes made through
     * it.
     */
    public IntValueHolder getStartTime() {return startTime;}

    public ItemListHolder getConfig() {return config;}

    /**
     * Alias for getQuoteData, so it also creates the formatter on the first call.
     */
    public DateFormatter getDateFormatter() { return getQuoteData(); }

    public DateFormatter getQuoteData() {
        if(quoteData == null) {
            quoteData = new DateFormatter();
        }
        return quoteData;
    }

    public List<QuotePageList> getEvents() {
        if(events == null) {
            // Created on demand so addEvent and callers never see null.
            events = new ArrayList<QuotePageList>();
        }
        return events;
    }

    public String getName() {return name;}

    public ItemCollection getTradeRules() {return tradeRules;}

    public SearchResults getSessionState() {return sessionState;}

    public String getLabel() {return label;}

    public String getDescription() {return description;}

    public EntryCollection getChart() {
        if(chart == null) {
            // Created empty on the first read, so queryChart always has a collection to search.
            chart = new EntryCollection();
        }
        return chart;
    }

    public RequestOptions queryChart(String propertyName){
        // Searches the chart collection for the named field; with no chart set, an empty one is
        // created first.
        EntryCollection chart = getChart();
        return chart.findField(propertyName);
    }

    public ItemMap getLevel() {return level;}

    public AuthInfo getAuth() {
        if(auth == null) {
            // Default info with a null label, token and status.
            auth = new AuthInfo(null,null);
        }
        return auth;
    }

    public void setAnalyses(AnalysesConfig analyses) {this.analyses = analyses;}

    public AnalysesConfig getAnalysesConfig() {return analyses;}

    public void setEntitlements(EntitlementList entitlements) {this.entitlements = entitlements;}

    public EntitlementList getEntitlements() {return entitlements;}

    /**
     * Replaces the list as given; passing null makes a later addCopyright throw
     * NullPointerException.
     */
    public void setCopyrights(List<ProviderCopyright> copyrights) {this.copyrights = copyrights;}

    /**
     * Adds to the list that setCopyrights opened at the copyrights element.
     */
    public void addCopyright(ProviderCopyright copyright) {copyrights.add(copyright);}

    public List getInterests() {
        if(interests == null) {
            // Created on the first read and kept for later calls.
            interests = new ArrayList();
        }
        return interests;
    }

}
