/*
 * Builds news list requests from a user's provider selections, sends them through a request
 * router, and merges the answers into one newest-first list that subclasses receive through
 * onItemsLoaded. A request can come from a selection map, from a stored or passed JSON array of
 * checked items, or from source groups, optionally narrowed to one quote. Each attached provider
 * entry is expected to answer once, through onItemsUpdated or onIndexSelected. Those callbacks add
 * to responses until its size equals pendingProviders, and only then merge and report.
 * onRequestChanged picks between a load-more request from the newest known item and a fresh
 * request that is sent only while requestId is zero.
 */
package com.veldefen.ui.newsceltick;

import android.content.Context;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.news.framework.app2.requests.SearchRequest;
import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NewsSourceGroup;
import unnamed.BaseTradingSession;
import unnamed.AppEnvironment2;
import unnamed.TaggedItem;
import unnamed.FilterSettings;
import unnamed.SeriesListener;
import unnamed.RequestOptions;
import unnamed.ItemLookup;
import unnamed.ConfigEntry;
import unnamed.SourcesBySource;
import unnamed.SourcesByType;
import unnamed.SourceGroup;
import unnamed.TradeReport;
import unnamed.NewsTypeEntry;
import unnamed.EntitlementChecker;
import unnamed.FilterQuery;
import unnamed.SourceSet;
import unnamed.RequestRouter;
import unnamed.DefaultNewsTypes;
import unnamed.UserWorkspaceStore;
import unnamed.ConfigBuilder;
import unnamed.NamedEntries;
import unnamed.Quote2;

public abstract class AbstractNewsListLoader implements SeriesListener {

    /**
     * Names of the provider entries attached to the request in flight; its size is the number of
     * callbacks that must arrive before a merged result is reported.
     */
    public List pendingProviders = new ArrayList();
    /**
     * One entry per provider callback, holding the converted item list, or null for a provider
     * that reported no data; cleared before every new dispatch.
     */
    public List responses = new ArrayList();

    /**
     * Market data from the current application session, used to skip providers for which allowAll
     * returns false.
     */
    public final EntitlementChecker config;
    /**
     * Id returned by the router for a full request; zero means idle, and cancelRequest resets it
     * to zero.
     */
    public int requestId;

    /**
     * Items already shown, kept newest-first, so index 0 is the newest and the last index the
     * oldest.
     */
    public List items;
    /**
     * Set by buildLoadMoreQuery; once true, the callbacks report hasMore as true whatever the page
     * fill.
     */
    public boolean loadingMore;

    /**
     * Page size of the last built or changed request; mergeResponses trims to it and hasFullPage
     * compares against it.
     */
    public int pageSize;

    public RequestRouter dispatcher;
    public MonitorRequest currentRequest;
    
    public List sourceGroups;
    
    public AbstractNewsListLoader(List sourceGroups, RequestRouter dispatcher) {
        this.sourceGroups = sourceGroups;
        this.dispatcher = dispatcher;
        // Resolved once at construction, so the application instance and its current session must
        // already exist.
        config = ((BaseApplication) AbstractBaseApplication.instance.getApplicationContext()).getCurrentSession().getMarketData();
    }

    public abstract void onItemAdded(CeltickListItemData item);

    public abstract void onItemsLoaded(List items, boolean hasMore);
    
    /**
     * Matching ignores case and anything from the first '@' on, so "ABC@X" and "abc" are the same
     * item; returns -1 when none matches.
     */
    public static int indexOfSameItem(CeltickListItemData item, List items) {
    	for (int i = 0; i < items.size(); i++) {
    		CeltickListItemData is = (CeltickListItemData) items.get(i);
    		if (stripAtSuffix(item.getValue()).equalsIgnoreCase(stripAtSuffix(is.getValue()))) {
    			return i;
    		}
    	}
    	return -1;
    }
    
    public static String stripAtSuffix(String s) {
    	int atIndex = s.indexOf("@");
    	if (atIndex == -1) {
    		return s;
    	} else {
    		return s.substring(0, atIndex);
    	}
    }
    
    /**
     * Orders by descending timestamp: with t1 = 200 and t2 = 100 the result is -1, so the later
     * item sorts first; equal timestamps compare as 0.
     */
    public static class NewestFirstComparator implements Comparator {

        public int compareItems(CeltickListItemData item1, CeltickListItemData item2) {

            long t1 = item1.getTimestamp();
            long t2 = item2.getTimestamp();

            if (t1 == t2) {
                return 0;
            }

            return t1 < t2 ? 1 : -1;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareItems((CeltickListItemData) o1, (CeltickListItemData) o2);
        }
    }
    
    /**
     * Sorts the list in place; every element must be a CeltickListItemData or the comparator
     * throws ClassCastException.
     */
    public static void sortNewestFirst(List items) {
        Collections.sort(items, new NewestFirstComparator());
    }

    public List getItems() {
		return items;
	}
    
    /**
     * Reads a per-user preference whose name is the fixed prefix plus key, with the user taken
     * from the session's group name, email and user id; returns an empty string when nothing is
     * stored.
     */
    public String getMinimizedCheckedSources(BaseTradingSession context, Context fragmentContext, String key) {
        return UserWorkspaceStore.preferencesFor(
                fragmentContext,
                context.getSettings().getGroupName(),
                context.getSettings().getEmail(),
                context.getSettings().getUserId())
                .getString("celltick_minimized_checked_sources" + key, "");
    }

    /**
     * Copies the given items, builds a query for the page older than them and hands it to
     * pagedList. Returns the number of items expected afterwards, e.g. 30 existing items and a
     * page size of 20 give 50. items must not be empty, because buildQuery reads the oldest item's
     * time.
     */
    public int beginLoad(int pageSize, List items, String keyword, PagedCelltickList pagedList) {
        this.items = new ArrayList(items);
        SearchRequest q = buildQuery(pagedList, pageSize, keyword);
        int requestCount = getItems().size() + getRequestCount(q);
        pagedList.extractIds(q);
        pagedList.applyRequestWithItems(q, items);

        return requestCount;
    }

    /**
     * Created lazily, so callers always get a request object, even before onRequestChanged has
     * run.
     */
    public MonitorRequest getCurrentRequest() {
        if (currentRequest == null) {
            currentRequest = new MonitorRequest();
        }
        return currentRequest;
    }

    /**
     * Newest item's time; throws if items is empty.
     */
    public final long getFirstItemTime() {
        return ((CeltickListItemData) this.items.get(0)).getTimestamp();
    }

    /**
     * Oldest item's time; throws if items is empty.
     */
    public final long getLastItemTime() {
        return ((CeltickListItemData) this.items.get(items.size() - 1)).getTimestamp();
    }

    /**
     * Subclasses may override this; every request built here takes its order from it.
     */
    public AdvancedSearchQuery.ResultsOrderBy getResultsOrderBy() {
        return AdvancedSearchQuery.ResultsOrderBy.MOST_RECENT;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public final int getRequestCount(SearchRequest q) {
        return q.getPageSize();
    }

    /**
     * Used to decide when the number of received responses has reached the number of pending
     * providers.
     */
    public boolean isSameCount(int count1, int count2) {
        return (count1 == count2);
    }

    public boolean isIdle() {
        return requestId == 0;
    }

    /**
     * Wraps each TaggedItem in a CeltickListItemData and keeps the order; the input must hold only
     * TaggedItem objects.
     */
    public List toItems(List items) {
        List res = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            TaggedItem item = (TaggedItem) items.get(i);
            res.add(new CeltickListItemData(item));
        }
        return res;
    }

    /**
     * Mutates both lists: values of items that also occur in items2 are removed from items, the
     * rest is appended to items2, and items2 is sorted newest-first and returned. Example: items
     * [A, B] and items2 [B, C] give [B, C, A] before sorting. Values are compared with
     * case-sensitive equals, unlike indexOfSameItem.
     */
    public final List mergeItems(List items, List items2) {
        List duplicates = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            for (int c = 0; c < items2.size(); c++) {
                if (((CeltickListItemData) items.get(i)).getValue().equals(((CeltickListItemData) items2.get(c)).getValue())) {
                    duplicates.add(items.get(i));
                }
            }
        }
        items.removeAll(duplicates);
        items2.addAll(items);
        sortNewestFirst(items2);
        return items2;
    }

    /**
     * True when any non-null response holds exactly a page of items, which is taken to mean that
     * provider may have more; null entries from onIndexSelected are skipped.
     */
    public final boolean hasFullPage(List items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && ((List) items.get(i)).size() == this.getPageSize()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a query for items older than the oldest one held: the timestamp is set to the last
     * item's time.
     */
    public final SearchRequest buildQuery(PagedCelltickList pagedList,
                                              int pageSize,
                                              String keyword) {
        SearchRequest q = new SearchRequest();
        // The shared current request also receives the new page size.
        MonitorRequest timeline = getCurrentRequest();
        timeline.setPageSize(pageSize);
        q.setCallback(pagedList);

        if (keyword != null) {
            q.addKeyword(keyword);
        }

        q.setPageSize(pageSize);

        // Attachments of the current request take priority; only when it has none are order and
        // attachments copied from the paged list's own request.
        List cappedProviders = timeline.getAttachments();

        if (cappedProviders.isEmpty()) {
            try {
                q.setOrderBy(pagedList.getRequest().getOrderBy());
                q.addAttachments(pagedList.getRequest().getAttachments());
            } catch (NullPointerException npe) {
                q.setOrderBy(AdvancedSearchQuery.ResultsOrderBy.POPULARITY);
            }
        } else {
            q.setOrderBy(timeline.getOrderBy());
            q.addAttachments(cappedProviders);
        }

        // Fixed lower bound near the start of 1970, so the since limit does not cut off any older
        // items.
        q.setSince(new GregorianCalendar(1970, 1, 1).getTimeInMillis());
        q.setTimestamp(getLastItemTime());

        return q;
    }

    /**
     * Builds a query for items newer than those held: since is the newest item's time and the
     * upper bound is now. The loader itself is the callback, so answers go to onItemsUpdated and
     * onIndexSelected.
     */
    public SearchRequest buildLoadMoreQuery(MonitorRequest cappedRequest, int pageSize) {
        loadingMore = true;
        SearchRequest q = new SearchRequest();
        q.setCallback(this);
        q.addAttachments(cappedRequest.getAttachments());
        long since = getFirstItemTime();
        long now = System.currentTimeMillis();
        q.setSince(since);
        q.setTimestamp(now);
        q.setPageSize(pageSize);
        q.setOrderBy(cappedRequest.getOrderBy());
        return q;
    }

    /**
     * Replaces pendingProviders with the name of each attached entry; each attachment must be a
     * NamedEntries. An empty attachment list means no callback is counted.
     */
    public List collectProviders(MonitorRequest cappedRequest) {
        List attachments = cappedRequest.getAttachments();
        pendingProviders = new ArrayList();
        for (int i = 0; i < attachments.size(); i++) {
            NamedEntries ne = (NamedEntries) attachments.get(i);
            String key = ne.getName();
            pendingProviders.add(key);
        }
        return pendingProviders;
    }

    /**
     * Order matters: providers are counted and responses cleared before dispatch, so answers from
     * an earlier batch cannot complete this one.
     */
    public final void sendRequest(MonitorRequest cappedRequest, RequestRouter dispatcher, int count) {

        collectProviders(cappedRequest);
        SearchRequest loadMoreRequest = buildLoadMoreQuery(cappedRequest, count);
        responses.clear();
        dispatcher.requestTimeline(loadMoreRequest);
    }

    /**
     * Folds every non-null response into the held items, or into a new list when there are none.
     * After merging a response that filled a page, the result is cut to pageSize: with pageSize 20
     * and 35 merged items only the newest 20 remain, because older ones beyond the page may still
     * be missing from that provider.
     */
    public List mergeResponses() {
        List mergedResponses = (items != null) ? items : new ArrayList();
        for (int i = 0; i < responses.size(); i++) {
            if (responses.get(i) == null) {
                continue;
            }
            mergedResponses = mergeItems((List) responses.get(i), mergedResponses);
            if (((List) responses.get(i)).size() == pageSize) {
                mergedResponses = mergedResponses.subList(0, pageSize);
            }
        }
        return mergedResponses;
    }

    /**
     * Returns null and prints the stack trace when the text is not a JSON array, so callers must
     * check for null.
     */
    public final JSONArray parseJsonArray(String json) {
        JSONArray serialized = null;
        try {
            serialized = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serialized;
    }

    /**
     * When the same request object comes back with items, only newer items are fetched, and the
     * held items are the given ones. Any other case starts over with an empty list and a full
     * request, sent only if none is in flight. The request is stored last, so the identity check
     * compares against the previous call's request.
     */
    public void onRequestChanged(MonitorRequest request, List items) {
        pageSize = request.getPageSize();
        if (items != null && !items.isEmpty() && this.currentRequest != null && this.currentRequest == request) {
            this.items = new ArrayList(items);
            sendRequest(request, dispatcher, pageSize);
        } else {
            this.items = new ArrayList();
            requestIfIdle(request);
        }
        this.currentRequest = request;
    }

    /**
     * When a request is already in flight nothing is sent, and the provider list and responses of
     * that request stay as they are.
     */
    public void requestIfIdle(MonitorRequest request) {
        if (isIdle()) {
            collectProviders(request);
            responses.clear();
            requestId = dispatcher.requestQuotes(request);

        }
    }

    /**
     * Frees the loader for a new full request; responses collected so far stay until the next
     * dispatch clears them.
     */
    public void cancelRequest() {
        dispatcher.cancel(requestId);
        requestId = 0;
        pendingProviders.clear();
    }

    /**
     * Each element must be a CelltickEditSource; each is serialized together with the provider
     * name.
     */
    public final JSONArray toJsonArray(String provider, List items) {
        JSONArray itemArray = new JSONArray();
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            CelltickEditSource source = (CelltickEditSource) it.next();
            itemArray.put(SourceTreeFragment.SourcePersistence.toJson(provider, source));
        }
        return itemArray;
    }

    /**
     * Each key is a provider name mapped to its selected edit sources. Providers not allowed by
     * config and those with an empty list are skipped. Returns null for a null map or when no
     * provider gives an attachment; pageSize is stored before that check either way.
     */
    public MonitorRequest buildRequestFromMap(Map groupSelectMap, int pageSize) {
        this.pageSize = pageSize;
        if (groupSelectMap == null) {
            return null;
        }

        MonitorRequest request = new MonitorRequest();
        request.setPageSize(pageSize);
        request.setOrderBy(getResultsOrderBy());
        request.setCallback(this);
        request.setSince(new GregorianCalendar(1970, 1, 1).getTimeInMillis());

        Set providers = groupSelectMap.keySet();
        for (Iterator it = providers.iterator(); it.hasNext(); ) {

            String provider = (String) it.next();
            if (!config.allowAll(provider)) {
                continue;
            }

            List items = (List) groupSelectMap.get(provider);
            if (!items.isEmpty()) {
                JSONArray itemArray = toJsonArray(provider, items);
                request.addAttachment(buildProviderFilter(provider, itemArray));
            }
        }

        if (request.getAttachments().isEmpty()) {
            return null;
        }
        return request;
    }

    /**
     * Maps itemName to displayName for each entry and hands the map to the handler; every entry
     * needs both keys or a JSONException is thrown.
     */
    public final void putDisplayNames(JSONArray serialized, TradeReport handler) throws JSONException {
        Map map = new HashMap();
        for (int i = 0; i < serialized.length(); i++) {
            JSONObject source = serialized.getJSONObject(i);
            String itemName = source.getString("itemName");
            String name = source.getString("displayName");
            map.put(itemName, name);
            handler.setSymbols(map);
        }
    }

    /**
     * Each array element needs "provider" and "minimizedCheckedItems"; an element missing either
     * is logged and skipped. Display names are recorded for every allowed provider, but filters
     * are attached only while no full request is in flight. Returns null for null or unparsable
     * input or when nothing was attached.
     */
    public MonitorRequest buildRequestFromJson(int pageSize, String jsonSources, TradeReport handler) {
        this.pageSize = pageSize;
        if (jsonSources != null) {
            MonitorRequest request = new MonitorRequest();
            this.pageSize = pageSize;
            request.setPageSize(pageSize);
            request.setOrderBy(getResultsOrderBy());
            request.setCallback(this);
            request.setSince(new GregorianCalendar(1970, 1, 1).getTimeInMillis());

            JSONArray sources = parseJsonArray(jsonSources);
            if (sources == null) {
                return null;
            }

            for (int i = 0; i < sources.length(); i++) {
                try {
                    JSONObject source = sources.getJSONObject(i);
                    String provider = source.getString("provider");
                    if (config.allowAll(provider)) {
                        JSONArray minifiedItems = source.getJSONArray("minimizedCheckedItems");
                        if (minifiedItems != null) {
                            putDisplayNames(minifiedItems, handler);
                            if (isIdle()) {
                                request.addAttachment(buildProviderFilter(provider, minifiedItems));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (request.getAttachments().isEmpty()) {
                return null;
            }

            return request;
        }
        return null;
    }

    /**
     * Returns the chain of ancestor names joined by '|', nearest first, appended to path; an item
     * without a parent contributes its own name. Example: C with parent B whose parent is A gives
     * "B|A", while a top-level A gives "A". The child's own name is not part of the key when it
     * has a parent.
     */
    public final String buildParentPath(JSONObject item, String path) {
        String tmpPath = path;
        try {
            JSONObject parent = item.optJSONObject("parent");
            if (parent == null) {
                String parentPath = item.getString("itemName");
                if (!tmpPath.isEmpty()) {
                    tmpPath += "|" + parentPath;
                } else {
                    tmpPath = parentPath;
                }
                return tmpPath;
            } else {
                String itemName = parent.getString("itemName");
                if (!tmpPath.isEmpty()) {
                    tmpPath = tmpPath + "|" + itemName;
                } else {
                    tmpPath = itemName;
                }
                if (parent.has("parent")) {
                    tmpPath = buildParentPath(parent, tmpPath);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpPath;
    }

    /**
     * Example: "B|A" gives "A", while a path without '|' gives an empty string.
     */
    public final String stripFirstSegment(String path) {
        int firstPipeIndex = path.indexOf("|");
        String tmp = "";
        if (firstPipeIndex != -1) {
            tmp = path.substring(firstPipeIndex + 1);
        }
        return tmp;
    }

    // Drops leading path segments until a key present in the map is found (or nothing is left).
    public final String resolveKey(HashMap map, String key) {
        if (!map.containsKey(key)) {

            if (!key.isEmpty()) {
                key = stripFirstSegment(key);
                key = resolveKey(map, key);
            }
        }
        return key;
    }

    /**
     * Returns the list to store back, because a null list is replaced by a new one holding just
     * the item; a duplicate is not added again.
     */
    public final List addUnique(List list, String item) {
        if (list != null) {
            if (!list.contains(item)) {
                list.add(item);
            }
        } else {
            list = new ArrayList();
            list.add(item);
        }
        return list;
    }

    /**
     * Fills filter from one checked item and then from each of its ancestors in turn, for every
     * option in the source groups whose label equals the provider. LANGUAGE replaces the language,
     * while SOURCE and TYPE names are added without duplicates. Options are found by label only,
     * so several matching options each apply the item again and the last sets the sort order.
     */
    public final FilterQuery applyFilterFromJson(FilterQuery filter, JSONObject item, String provider) throws JSONException {
        String type = item.getString("type");
        String itemName = item.getString("itemName");
        // Reading the key makes an item without displayName fail with a JSONException.
        item.getString("displayName");

        List options = new ArrayList();
        int len = sourceGroups.size();
        for (int i = 0; i < len; i++) {
            NewsSourceGroup group = (NewsSourceGroup) sourceGroups.get(i);
            List sources = group.getSeries();
            options.addAll(sources);
        }
        len = options.size();
        for (int i = 0; i < len; i++) {
            RequestOptions o = (RequestOptions) options.get(i);
            if (!o.getLabel().equals(provider)) {
                continue;
            }

            filter.setSortOrder(o.getSortOrder());

            // Enabled options swap how SOURCE and TYPE entries are stored.
            if (o.isEnabled()) {
                if (type.equals("LANGUAGE")) {
                    filter.setLanguage(itemName);
                } else if (type.equals("SOURCE")) {
                    filter.setTypes(addUnique(filter.getTypes(), itemName));
                } else if (type.equals("TYPE")) {
                    filter.setSources(addUnique(filter.getSources(), itemName));
                }
            } else {
                if (type.equals("LANGUAGE")) {
                    filter.setLanguage(itemName);
                } else if (type.equals("SOURCE")) {
                    filter.setSources(addUnique(filter.getSources(), itemName));
                } else if (type.equals("TYPE")) {
                    filter.setTypes(addUnique(filter.getTypes(), itemName));
                }
            }
        }

        if (item.has("parent")) {
            JSONObject parent = item.getJSONObject("parent");
            if (parent != null) {
                filter = applyFilterFromJson(filter, parent, provider);
            }
        }
        return filter;
    }

    /**
     * The search label is label 39 of the full quote unless that is "N/A"; labels containing one
     * of the four listed codes are replaced by the matching fixed code ending in "USD". Without
     * such a label the basic quote's label is used. Only when that is null too does the term use a
     * symbol instead, from label 147 or else the basic quote's symbol.
     */
    public final List buildFilterList(Quote2 quote, String filterType) {
        List filter = new ArrayList();
        String searchLabel = null;
        WorkspaceInstrument basicQuote = quote.getBasicQuote();
        ItemLookup fullQuote = quote.getSource();
        // Requires labelOf(39) to return non-null whenever a full quote exists.
        if (fullQuote != null && !fullQuote.labelOf((short) 39).equalsIgnoreCase("N/A")) {
            if (fullQuote.labelOf((short) 39).contains("FXXAU")) {
                searchLabel = "FXXAUUSD";
            } else if (fullQuote.labelOf((short) 39).contains("FXXAG")) {
                searchLabel = "FXXAGUSD";
            } else if (fullQuote.labelOf((short) 39).contains("FXXPT")) {
                searchLabel = "FXXPTUSD";
            } else if (fullQuote.labelOf((short) 39).contains("FXXPD")) {
                searchLabel = "FXXPDUSD";
            } else {
                searchLabel = fullQuote.labelOf((short) 39);
            }
        }
        if (searchLabel == null) {
            searchLabel = quote.getBasicQuote().getLabel();
        }

        if (searchLabel != null) {
            filter.add(new FilterQuery.Term(searchLabel, null, filterType));
        } else {

            String searchSymbol = null;
            if (fullQuote != null && !fullQuote.labelOf((short) 147).equalsIgnoreCase("N/A")) {
                searchSymbol = fullQuote.labelOf((short) 147);
            }

            if (searchSymbol != null) {
                filter.add(new FilterQuery.Term(null, searchSymbol, filterType));
            } else {
                String symbol = basicQuote.getSymbol();
                filter.add(new FilterQuery.Term(null, symbol, filterType));
            }
        }

        return filter;
    }

    /**
     * Builds one NamedEntries per group, named after the group. A group's by-source lists are used
     * when present, otherwise its by-type lists, each language giving one FilterQuery of source or
     * type codes. When a quote is given, every filter also gets terms that narrow results to that
     * instrument. Groups that produce no filter are left out, but the request is returned even
     * with no attachments.
     */
    public MonitorRequest buildRequestFromSources(List sourceGroups, Quote2 quote, int pageSize) {
        MonitorRequest request = new MonitorRequest();
        request.setPageSize(pageSize);
        request.setOrderBy(getResultsOrderBy());
        request.setCallback(this);
        request.setSince(new GregorianCalendar(1970, 1, 1).getTimeInMillis());

        for (Iterator gIt = sourceGroups.iterator(); gIt.hasNext(); ) {
            SourceGroup group = (SourceGroup) gIt.next();
            List usedLanguages = new ArrayList();
            NamedEntries namedEntries = new NamedEntries();
            List sourcesFilters = new ArrayList();
            
            String groupName = group.getName();
            namedEntries.setName(groupName);

            List sourcesBySource = group.getBySource();
            if (sourcesBySource != null) {
                for (Iterator lIt = sourcesBySource.iterator(); lIt.hasNext(); ) {
                    SourcesBySource sources = (SourcesBySource) lIt.next();
                    String language = sources.getLanguage();
                    usedLanguages.add(language);
                    List sourceItems = sources.getSources();
                    Map sourceNames = new HashMap();
                    List tmpItems = new ArrayList();
                    for (Iterator srcIt = sourceItems.iterator(); srcIt.hasNext(); ) {
                        SourcesBySource.SourceDetails sourceDetail = (SourcesBySource.SourceDetails) srcIt.next();
                        String sourceItem = sourceDetail.getSource();
                        sourceNames.put(sourceItem, sourceDetail.getSourceName());
                        tmpItems.add(sourceItem);
                    }

                    FilterQuery filter = new FilterQuery();
                    filter.setLanguage(language);
                    filter.setSources(tmpItems);

                    if (quote != null) {
                        List filterList = buildFilterList(quote, groupName);
                        filter.setFilterList(filterList);
                    }

                    // Equal filters for the same group are added only once.
                    if (!sourcesFilters.contains(filter)) {
                        sourcesFilters.add(filter);
                    }
                }
            } else {
                List sourcesTypes = group.getByType();

                for (Iterator lIt = sourcesTypes.iterator(); lIt.hasNext(); ) {
                    SourcesByType sourcesType = (SourcesByType) lIt.next();
                    String language = sourcesType.getLanguage();
                    usedLanguages.add(language);
                    List typeItems = sourcesType.getTypes();
                    Map typeNames = new HashMap();
                    List tmpItems = new ArrayList();
                    for (Iterator tpIt = typeItems.iterator(); tpIt.hasNext(); ) {
                        SourcesByType.TypeDetails typeDetail = (SourcesByType.TypeDetails) tpIt.next();
                        String type = typeDetail.getType();
                        typeNames.put(type, typeDetail.getTypeName());
                        tmpItems.add(type);
                    }

                    FilterQuery filter = new FilterQuery();
                    filter.setLanguage(language);
                    filter.setTypes(tmpItems);

                    if (quote != null) {
                        List filterList = buildFilterList(quote, groupName);
                        filter.setFilterList(filterList);
                    }

                    if (!sourcesFilters.contains(filter)) {
                        sourcesFilters.add(filter);
                    }
                }
            }

            if (!sourcesFilters.isEmpty()) {
                namedEntries.setEntries(sourcesFilters);
                request.addAttachment(namedEntries);
            }
        }
        return request;
    }

    /**
     * Choice order: a non-empty selection map wins; otherwise the given JSON text; when that is
     * empty, the JSON stored in preferences under key. Both the map and the string must be
     * non-null.
     */
    public MonitorRequest buildRequest(Map groupSelectMap, String jSonStrCheckedItems, TradeReport handler,
                                          BaseTradingSession context, Context fragmentContext, String key, int pageSize) {
        this.pageSize = pageSize;
        if (!groupSelectMap.isEmpty()) {
            return buildRequestFromMap(groupSelectMap, this.pageSize);
        } else {
            if (jSonStrCheckedItems.isEmpty()) {
                return buildRequestFromJson(this.pageSize, getMinimizedCheckedSources(context, fragmentContext, key), handler);
            } else {
                return buildRequestFromJson(this.pageSize, jSonStrCheckedItems, handler);
            }
        }
    }

    /**
     * Returns the first source whose own item name for customProvider equals category and whose
     * parent, and then grandparent when selectionLabel is given, match selectionLabel and
     * optionLabel. languages is "*" for any language or a ';' list such as "en;de", matched
     * without case. Sources without an item name for the provider are skipped; returns null when
     * none fits.
     */
    public CelltickEditSource findEditSource(String customProvider, String optionLabel, String selectionLabel,
                                             String category, String languages, List sources, String language) {
        for (int i = 0; i < sources.size(); i++) {
            CelltickEditSource source = (CelltickEditSource) sources.get(i);
            if (!source.hasItemName(customProvider)) {
                continue;
            }
            if (!source.getItemName(customProvider).equalsIgnoreCase(category)) {
                continue;
            }
            if (!"*".equals(languages)) {
                String[] langList = languages.split(";");
                boolean containsLang = false;
                for (int y = 0; y < langList.length; y++) {
                    if (langList[y].equalsIgnoreCase(language)) {
                        containsLang = true;
                        break;
                    }
                }
                if (!containsLang) {
                    continue;
                }
            }
            CelltickEditSource parent = source.getParent();
            if (selectionLabel != null) {
                if (!parent.getItemName(customProvider).equalsIgnoreCase(selectionLabel)) {
                    continue;
                }
                parent = parent.getParent();
            }
            if (!parent.getItemName(customProvider).equalsIgnoreCase(optionLabel)) {
                continue;
            }
            return source;
        }
        return null;
    }
    
    /**
     * Marks matching sources of the built tree as CHECKED and returns them. With a sort order, an
     * entry's id must match the source, its type the parent and the item's name the grandparent.
     * Otherwise the filter's notes are used: a note's name must match the source and the item's
     * name the parent, as no middle level is checked.
     */
    public List buildEditSources(RequestOptions filter, List celltickSourceTree, String language) {
        List editSources = new ArrayList();
        String customProvider = filter.getLabel();
        List sourceTree = SourceTreeFragment.SourceBuilder.buildSources(celltickSourceTree, 
        		CelltickSourceLoader.getSourceSets(sourceGroups));
        List selectedEditSources = new ArrayList();
        ConfigBuilder sourceItem = null;
        ConfigEntry sourceValue = null;
        SourceSet fields = filter.getSortOrder();
        List sourceLabels;
        if (fields != null) {
            sourceLabels = fields.getItems();
            for (int u = 0; u < sourceLabels.size(); u++) {
                sourceItem = (ConfigBuilder) sourceLabels.get(u);
                String sourceLabel = sourceItem.getName();
                for (int v = 0; v < sourceItem.getEntries().size(); v++) {
                    sourceValue = (ConfigEntry) sourceItem.getEntries().get(v);
                    String optionLabel = sourceValue.getType();
                    String selectionLabel = sourceValue.getId();
                    String languages = sourceValue.getCountries();
                    // Arguments are positional: sourceLabel fills optionLabel, this optionLabel
                    // fills selectionLabel and selectionLabel fills category.
                    CelltickEditSource foundSource = findEditSource(customProvider, sourceLabel, optionLabel,
                                                        selectionLabel, languages, sourceTree, language);
                    if (foundSource != null) {
                        foundSource.setState(State.CHECKED);
                        selectedEditSources.add(foundSource);
                    }
                }
            }
        } else {
            DefaultNewsTypes itemList = filter.getFilter();
            if (itemList != null) {
                sourceLabels = itemList.getItems();
                for (int u = 0; u < sourceLabels.size(); u++) {
                    sourceItem = (ConfigBuilder) sourceLabels.get(u);
                    String sourceLabel = sourceItem.getName();
                    for (int v = 0; v < sourceItem.getNotes().size(); v++) {
                        NewsTypeEntry noteLabel = (NewsTypeEntry) sourceItem.getNotes().get(v);
                        String optionLabel = null;
                        String selectionLabel = noteLabel.getName();
                        String languages = noteLabel.getValue();
                        CelltickEditSource foundSource = findEditSource(customProvider, sourceLabel, optionLabel,
                                                            selectionLabel, languages, sourceTree, language);

                        if (foundSource != null) {
                            foundSource.setState(State.CHECKED);
                            selectedEditSources.add(foundSource);
                        }
                    }
                }
            }
        }
        editSources = selectedEditSources;

        return editSources;
    }

    /**
     * Monitors without a sort order or filter have their sources spread over the tree by
     * CelltickSourceLoader; every other monitor gets its checked edit sources stored under its
     * label. The same map is set on the handler each time, so it ends holding one entry per such
     * monitor.
     */
    public TradeReport applyMonitorSources(List celltickSourceTree, TradeReport handler, List monitors, String languageMonitor) {
        Map fields = new HashMap();
        for (int i = 0; i < monitors.size(); i++) {
            RequestOptions monitor = (RequestOptions) monitors.get(i);
            // A monitor counts as custom when any of its three field sets is present.
            boolean customMonitor = monitor.getFieldsD() != null || monitor.getFieldsA() != null || monitor.getFieldsB() != null;

            if (monitor.getSortOrder() == null && monitor.getFilter() == null) {
                CelltickSourceLoader.distributeSources(celltickSourceTree, handler, customMonitor, sourceGroups);
                continue;
            }
            if (monitor.getSortOrder() == null && monitor.getFilter() == null && monitor.getFieldsD() == null) {
                throw new RuntimeException("No monitorNews!");
            }

            List editSources = buildEditSources(monitor, celltickSourceTree, languageMonitor);
            fields.put(monitor.getLabel(), editSources);
            handler.setLookup(fields);
        }

        return handler;
    }

    /**
     * Looks only at the first group, and acts only when it has overlays but no series. Every
     * overlay name becomes a section header. Each visible overlay adds a checked SOURCE entry
     * keyed by the first built source key, and all such keys map to the one shared list of
     * entries. handler.getLookup() must not be null here.
     */
    public TradeReport applySourceEdits(List sourceGroups2, TradeReport handler, NewsListLoader newsLoader) {
        if (!sourceGroups2.isEmpty()) {
            List selectedEditSources = new ArrayList();

            Map fields = handler.getLookup();
            if (!((NewsSourceGroup) sourceGroups2.get(0)).getOverlays().isEmpty() && ((NewsSourceGroup) sourceGroups2.get(0)).getSeries().isEmpty()) {

                List sectionHeaders = new ArrayList();
                for (int i = 0; i < ((NewsSourceGroup) sourceGroups2.get(0)).getOverlays().size(); i++) {
                    FilterSettings tmpFilter = (FilterSettings) ((NewsSourceGroup) sourceGroups2.get(0)).getOverlays().get(i);
                    String category = tmpFilter.getName();
                    sectionHeaders.add(category);
                    List tmpFilters = new ArrayList();
                    tmpFilters.add(tmpFilter);
                    List tmpKeys = newsLoader.buildSourceKeys(null,
                            AppEnvironment2.getInstance().getNetworkConfig().getVisibleNames(tmpFilters));
                    if (!tmpFilter.getHidden()) {
                        CelltickEditSource source = new CelltickEditSource(1, CelltickEditSource.Type.SOURCE);
                        source.setName(tmpFilter.getTitle());
                        source.setState(State.CHECKED);
                        source.putItemName((String) tmpKeys.get(0), tmpFilter.getName());
                        selectedEditSources.add(source);

                        fields.put((String) tmpKeys.get(0), selectedEditSources);
                    }
                }
                handler.setSections(sectionHeaders);
            }

        }
        return handler;
    }

    /**
     * Groups the checked items into filters keyed by their ancestor path. If the path, or any
     * shorter tail of it, already has a filter, the item is merged into that filter, which is then
     * re-keyed under the full path. Example: a filter at "A" absorbs an item whose path is "B|A"
     * and is then stored as "B|A". Items with an empty path are skipped, and each distinct filter
     * appears once among the entries.
     */
    public final NamedEntries buildProviderFilter(String provider, JSONArray items) {

        NamedEntries c = new NamedEntries();
        c.setName(provider);
        List tmpItems = new ArrayList();

        HashMap sFilterKeys = new HashMap();
        String nestedKey = "";
        FilterQuery lastFilter = new FilterQuery();
        for (int n = 0; n < items.length(); n++) {
            try {
                JSONObject item = items.getJSONObject(n);
                nestedKey = buildParentPath(item, "");

                if (nestedKey.isEmpty()) {
                    continue;
                }

                String key = resolveKey(sFilterKeys, nestedKey);
                if (!key.isEmpty()) {
                    lastFilter = (FilterQuery) sFilterKeys.get(key);
                    sFilterKeys.remove(key);
                    lastFilter = applyFilterFromJson(lastFilter, item, provider);
                    sFilterKeys.put(nestedKey, lastFilter);
                } else {
                    lastFilter = new FilterQuery();
                    lastFilter = applyFilterFromJson(lastFilter, item, provider);
                    sFilterKeys.put(nestedKey, lastFilter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // After a JSONException, lastFilter still holds the previous item's filter, so the
            // contains check keeps it from being added twice.
            if (!tmpItems.contains(lastFilter)) {
                tmpItems.add(lastFilter);
            }
        }
        if (!tmpItems.isEmpty()) {
            c.setEntries(tmpItems);
        }

        return c;
    }

    @Override
    public void onItemsUpdated(List items, int i) {
        List celltickItems = toItems(items);
        responses.add(celltickItems);
        if (isSameCount(responses.size(), pendingProviders.size())) {
            boolean hasMore = loadingMore ? true : hasFullPage(responses);
            onItemsLoaded(mergeResponses(), hasMore);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // Records an empty answer so the batch can still complete when a provider gives no data.
        System.err.println(">>>onUnavailable");
        responses.add(null);
        if (isSameCount(responses.size(), pendingProviders.size())) {
            boolean hasMore = loadingMore ? true : hasFullPage(responses);
            onItemsLoaded(mergeResponses(), hasMore);
        }
    }

    @Override
    public void onSeriesChanged(TaggedItem taggedItem, boolean isNewItem, int index) {
        onItemAdded(new CeltickListItemData(taggedItem));
    }

}
