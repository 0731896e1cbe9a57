/*
 * Fetches news source lists for source configurations and turns the responses into source groups
 * stored on each configuration's TradeReport. requestAll sends, for each visible configuration,
 * one shared request plus a separate request for each strict option. It records the configuration
 * title and the callback for every request id. Each response arrives in onAlertsLoaded or
 * onAlertError, which add it to what all earlier responses gathered, persist the result, and
 * rebuild the groups through buildRequestSources. They then restore the checked sources into the
 * report's lookup and notify the callback. The static helpers build lookups and resolve names from
 * the same reports, using the shared sourceSets cache.
 */
package com.veldefen.ui.newsceltick;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.veldefen.news.framework.app2.requests.GetSourcesRequest;
import com.veldefen.ui.newsceltick.SourceTreeFragment.SourceBuilder;
import com.veldefen.ui.newsceltick.SourceTreeFragment.SourcePersistence;

import unnamed.AlertResultListener;
import unnamed.BaseTradingSession;
import unnamed.NewsSourceGroup;
import unnamed.NamedEntries;
import unnamed.RequestOptions;
import unnamed.SourceGroup;
import unnamed.SourcesBySource;
import unnamed.SourcesByType;
import unnamed.TradeReport;
import unnamed.UserWorkspaceStore;

public class CelltickSourceLoader implements AlertResultListener {
    public BaseTradingSession requestManager;
    /**
     * Receives the getLimit() value of every request that requestSource sends.
     */
    public List pendingRequestIds = new ArrayList();
    /**
     * Holds one entry per response in arrival order: the batch for a success, null for an error.
     * onAlertError scans it to choose between onLoaded and onFailed.
     */
    public List loadedBatches = new ArrayList();
    /**
     * Holds the items of every successful response so far, across all requests of this loader.
     * Each response rebuilds from this whole list, not only from its own batch.
     */
    public List accumulatedItems = new ArrayList();
    public Context context;
    /**
     * Both maps are keyed by the id that requestNews returns. requestKeys gives the configuration
     * title used to find the TradeReport, and callbacks gives the listener to notify.
     */
    public Map callbacks = new HashMap();
    public Map requestKeys = new HashMap();
    /**
     * Being static, one cache serves every instance; it is filled on the first getSourceSets call
     * and never rebuilt.
     */
    public static Map sourceSets;
    public List sources;

    public CelltickSourceLoader(BaseTradingSession requestManager, Context context, List sources) {
        this.requestManager = requestManager;
        this.context = context;
        this.sources = sources;
    }

    /**
     * Keeps, in input order, the groups whose isFrozen() is true; an empty input gives an empty
     * list.
     */
    public static List filterSelected(List sources) {
        ArrayList selected = new ArrayList();
        int i = 0;
        while (i < sources.size()) {
            NewsSourceGroup config = (NewsSourceGroup)sources.get(i);
            if (config.isFrozen()) {
                selected.add(config);
            }
            ++i;
        }
        return selected;
    }

    /**
     * Walks every group, every bySource entry and every detail whose source equals sourceName. For
     * each detail type equal to any entry of types, it records that type's name. Later matches
     * overwrite earlier ones, so the last match in scan order is returned, or null when nothing
     * matches. Groups without a bySource list are skipped.
     */
    public static String findMatchingValue(TradeReport tradeReport, String sourceName, List types) {
        String out = null;
        List items = tradeReport.getItems();
        int g = 0;
        while (g < items.size()) {
            SourceGroup group = (SourceGroup)items.get(g);
            List bySources = group.getBySource();
            if (bySources != null) {
                int s = 0;
                while (s < bySources.size()) {
                    SourcesBySource source = (SourcesBySource)bySources.get(s);
                    List sources = source.getSources();
                    int i = 0;
                    while (i < sources.size()) {
                        SourcesBySource.SourceDetails details = (SourcesBySource.SourceDetails)sources.get(i);
                        if (details.getSource().equals(sourceName)) {
                            List detailTypes = details.getTypes();
                            int j = 0;
                            while (j < detailTypes.size()) {
                                String type = ((SourcesBySource.SourceDetailsType)detailTypes.get(j)).getType();
                                int k = 0;
                                while (k < types.size()) {
                                    if (type.equals(types.get(k))) {
                                        out = ((SourcesBySource.SourceDetailsType)detailTypes.get(j)).getTypeName();
                                    }
                                    ++k;
                                }
                                ++j;
                            }
                        }
                        ++i;
                    }
                    ++s;
                }
            }
            ++g;
        }
        return out;
    }

    /**
     * Looks up the last element of name in the report's symbol map; for example, name [a, b] looks
     * up b. If that finds nothing and type has a non-null first element, it falls back to
     * findMatchingValue with the whole type list. Returns null when both steps fail or both lists
     * are null or empty.
     */
    public static String resolveValue(TradeReport tradeReport, String from, List name, List type) {
        Map items = tradeReport.getSymbols();
        String lastName = null;
        if (name != null && !name.isEmpty()) {
            int size = name.size() - 1;
            lastName = (String)name.get(size);
        }
        String value = null;
        if (lastName != null) {
            value = (String)items.get(lastName);
        }
        if (value != null) {
            return value;
        }
        String firstType = null;
        if (type != null && !type.isEmpty()) {
            firstType = (String)type.get(0);
        }
        if (firstType != null) {
            value = CelltickSourceLoader.findMatchingValue(tradeReport, from, type);
        }
        if (value != null) {
            return value;
        }
        return null;
    }

    /**
     * Builds the cache from the first configuration only. Each series option with a fieldsC array
     * maps its label to a set of those values, so duplicate values collapse. A null or empty
     * configs on the first call caches an empty map, and arguments on later calls are ignored.
     */
    public static Map getSourceSets(List configs) {
        if (sourceSets == null) {
            sourceSets = new HashMap();
            if (configs != null && !configs.isEmpty()) {
                NewsSourceGroup config = (NewsSourceGroup)configs.get(0);
                List series = config.getSeries();
                if (series != null) {
                    int i = 0;
                    while (i < series.size()) {
                        RequestOptions options = (RequestOptions)series.get(i);
                        String[] types = options.getFieldsC();
                        if (types != null) {
                            sourceSets.put((Object)options.getLabel(), (Object)new HashSet(Arrays.asList(types)));
                        }
                        ++i;
                    }
                }
            }
        }
        return sourceSets;
    }

    /**
     * Builds the edit sources once for all list items, then for each item collects those that
     * hasItemName matches to its name. With singleParent every match is kept; otherwise only
     * sources with no parent are kept. The same map goes to setLookup after each item, so it ends
     * with one entry per item name. A repeated name replaces the earlier entry, and an empty
     * listItems never calls setLookup.
     */
    public static void distributeSources(List listItems, TradeReport tradeReport, boolean singleParent, List sources) {
        List requestedSources = SourceBuilder.buildSources(listItems, CelltickSourceLoader.getSourceSets(sources));
        HashMap allSources = new HashMap();
        HashMap rootSources = new HashMap();
        int i = 0;
        while (i < listItems.size()) {
            SourceGroup item = (SourceGroup)listItems.get(i);
            String name = item.getName();
            ArrayList all = new ArrayList();
            ArrayList roots = new ArrayList();
            int k = 0;
            while (k < requestedSources.size()) {
                CelltickEditSource source = (CelltickEditSource)requestedSources.get(k);
                if (source.hasItemName(name)) {
                    all.add(source);
                }
                ++k;
            }
            if (singleParent) {
                allSources.put((Object)name, (Object)all);
                tradeReport.setLookup(allSources);
            } else {
                int j2 = 0;
                while (j2 < all.size()) {
                    if (((CelltickEditSource)all.get(j2)).getParent() == null) {
                        roots.add(all.get(j2));
                    }
                    ++j2;
                }
                rootSources.put((Object)name, (Object)roots);
                tradeReport.setLookup(rootSources);
            }
            ++i;
        }
    }

    /**
     * Runs once per successful response, and the order matters. Items are accumulated first, so
     * persistence and the rebuilt groups cover every response so far. The report's items are
     * replaced before applyCheckedSources restores the checked lookup, and the callback is told
     * last.
     */
    @Override
    public void onAlertsLoaded(List items, int requestId) {
        this.accumulatedItems.addAll(items);
        this.loadedBatches.add(items);
        // All requests of one configuration share its title, so every response for that
        // configuration updates the same report.
        String key = (String)this.requestKeys.get(requestId);
        TradeReport tradeReport = this.requestManager.getSymbolBook(key);
        SourcePersistence.setMinimizedSources(tradeReport, this.accumulatedItems);
        SourcePersistence.saveAllSources(this.context, this.requestManager, this.accumulatedItems, key, this.sources);
        List requestSources = this.buildRequestSources(this.accumulatedItems, this.sources);
        tradeReport.setItems(requestSources);
        this.applyCheckedSources(tradeReport, requestSources, key);
        ((SourceCallback)this.callbacks.get(requestId)).onLoaded(requestSources, requestId);
    }

    /**
     * For each frozen configuration and each of its series options, adds every group whose name
     * equals the option's label, in that order. A group that matches several options is added once
     * per match.
     */
    public List selectSourcesWithItems(List sources, List initialConfig) {
        ArrayList selected = new ArrayList();
        int i = 0;
        while (i < initialConfig.size()) {
            NewsSourceGroup config = (NewsSourceGroup)initialConfig.get(i);
            if (config.isFrozen()) {
                List series = config.getSeries();
                int j = 0;
                while (j < series.size()) {
                    RequestOptions options = (RequestOptions)series.get(j);
                    int k = 0;
                    while (k < sources.size()) {
                        SourceGroup group = (SourceGroup)sources.get(k);
                        if (group.getName().equals(options.getLabel())) {
                            selected.add((Object)group);
                        }
                        ++k;
                    }
                    ++j;
                }
            }
            ++i;
        }
        return selected;
    }

    /**
     * Produces the groups to show for each series option of every configuration, in order. It does
     * not check whether a configuration is visible or frozen. fieldsD lists source names and
     * fieldsC lists types; when both are null, the existing groups named after the option's label
     * are reused unchanged.
     */
    public List buildRequestSources(List source, List initialConfig) {
        ArrayList allOptions = new ArrayList();
        int c = 0;
        while (c < initialConfig.size()) {
            allOptions.addAll(((NewsSourceGroup)initialConfig.get(c)).getSeries());
            ++c;
        }
        ArrayList result = new ArrayList();
        int o = 0;
        while (o < allOptions.size()) {
            RequestOptions option = (RequestOptions)allOptions.get(o);
            List groups = new ArrayList();
            String[] names = option.getFieldsD();
            String[] types = option.getFieldsC();
            // Each option gets one new group under its label, which carries the filtered bySource
            // and byType lists.
            SourceGroup to = new SourceGroup(option.getLabel(), null, null);
            if (names != null) {
                // Group the matching source details by language
                HashMap byLanguage = new HashMap();
                // Every language seen gets a list even when nothing matches; languages left empty
                // are dropped when the lists are built below.
                for (String name : names) {
                    int g = 0;
                    while (g < source.size()) {
                        List bySources = ((SourceGroup)source.get(g)).getBySource();
                        if (bySources == null) {
                            ++g;
                            continue;
                        }
                        int b = 0;
                        while (b < bySources.size()) {
                            SourcesBySource bySource = (SourcesBySource)bySources.get(b);
                            String language = bySource.getLanguage();
                            if (byLanguage.get(language) == null) {
                                byLanguage.put(language, new ArrayList());
                            }
                            List detailsList = bySource.getSources();
                            int d = 0;
                            while (d < detailsList.size()) {
                                SourcesBySource.SourceDetails details = (SourcesBySource.SourceDetails)detailsList.get(d);
                                if (details.getSource().equals(name)) {
                                    // With types given, a detail is kept only if it carries one of
                                    // them. The search stops at the first configured type that
                                    // matches, so the detail is added for one type at most.
                                    // Without types, every detail of the named source is kept.
                                    if (types != null) {
                                        boolean found = false;
                                        for (String type : types) {
                                            List detailTypes = details.getTypes();
                                            int t = 0;
                                            while (t < detailTypes.size()) {
                                                if (((SourcesBySource.SourceDetailsType)detailTypes.get(t)).getType().equals(type)) {
                                                    ((ArrayList)byLanguage.get(language)).add(details);
                                                    found = true;
                                                }
                                                ++t;
                                            }
                                            if (found) {
                                                break;
                                            }
                                        }
                                    } else {
                                        ((ArrayList)byLanguage.get(language)).add(details);
                                    }
                                }
                                ++d;
                            }
                            ++b;
                        }
                        ++g;
                    }
                }
                List bySourceList = new ArrayList();
                // HashMap iteration leaves the language order of the result unfixed.
                for (String key : (Set<String>)byLanguage.keySet()) {
                    ArrayList languageDetails = (ArrayList)byLanguage.get(key);
                    if (languageDetails != null && !languageDetails.isEmpty()) {
                        bySourceList.add(new SourcesBySource(key, languageDetails));
                    }
                }
                to.setBySource(bySourceList);
                groups.add(to);
            } else {
                // Without fieldsD, the existing groups whose name equals the label are taken as
                // they are.
                int g = 0;
                while (g < source.size()) {
                    SourceGroup group = (SourceGroup)source.get(g);
                    if (group.getName().equals(option.getLabel())) {
                        groups.add(group);
                    }
                    ++g;
                }
            }
            // A non-null fieldsC replaces the groups chosen above with the single new group, which
            // keeps any bySource from fieldsD and adds byType. Example: label L with fieldsD [X]
            // and fieldsC [t] yields one group L. Its bySource holds X's details that carry t, and
            // its byType holds the t entries per language.
            if (types != null) {
                groups = new ArrayList();
                HashMap byLanguage = new HashMap();
                for (String type : types) {
                    int g = 0;
                    while (g < source.size()) {
                        List byTypes = ((SourceGroup)source.get(g)).getByType();
                        if (byTypes == null) {
                            ++g;
                            continue;
                        }
                        int b = 0;
                        while (b < byTypes.size()) {
                            SourcesByType byType = (SourcesByType)byTypes.get(b);
                            String language = byType.getLanguage();
                            if (byLanguage.get(language) == null) {
                                byLanguage.put(language, new ArrayList());
                            }
                            List typeDetails = byType.getTypes();
                            int t = 0;
                            while (t < typeDetails.size()) {
                                SourcesByType.TypeDetails details = (SourcesByType.TypeDetails)typeDetails.get(t);
                                if (details.getType().equals(type)) {
                                    ((ArrayList)byLanguage.get(language)).add(details);
                                }
                                ++t;
                            }
                            ++b;
                        }
                        ++g;
                    }
                }
                List byTypeList = new ArrayList();
                for (String key : (Set<String>)byLanguage.keySet()) {
                    ArrayList languageDetails = (ArrayList)byLanguage.get(key);
                    if (languageDetails != null && !languageDetails.isEmpty()) {
                        byTypeList.add(new SourcesByType(key, languageDetails));
                    }
                }
                to.setByType(byTypeList);
                groups.add(to);
            }
            result.addAll(groups);
            ++o;
        }
        return result;
    }

    /**
     * Rewrites keys of the form part|service for one target. Keys whose service contains rssnews
     * are joined into one semicolon-separated key, each part suffixed with #target when a target
     * is given. Other keys get the target as an isin field when their first part parses as a JSON
     * object, or a #target suffix when it does not. With no target they pass unchanged.
     */
    public List buildRequestKeys(String target, String[] keys) {
        List results = new ArrayList();
        ArrayList targetKeys = new ArrayList();
        String rssKeys = "";
        for (String key : keys) {
            String[] parts = key.split("\\|");
            if (parts.length == 2 && parts[1].contains("rssnews")) {
                String rssKey = rssKeys + parts[0];
                if (target != null) {
                    rssKey = rssKey + "#" + target;
                }
                rssKeys = rssKey + ";";
            } else if (target != null) {
                try {
                    JSONObject json = new JSONObject(parts[0]);
                    json.put("isin", (Object)target);
                    targetKeys.add(json.toString() + "|" + parts[1]);
                }
                catch (JSONException e) {
                    targetKeys.add(parts[0] + "#" + target + "|" + parts[1]);
                }
            } else {
                targetKeys.add(key);
            }
        }
        // Drops the trailing semicolon and puts the combined key first. Example: a|rssnews,
        // b|rssnews and {}|svc with target T give a#T;b#T|rssnews, then {"isin":"T"}|svc. A lone
        // semicolon, from an empty part with no target, fails the length check and is left out.
        if (rssKeys.length() > 1) {
            results.add(rssKeys.substring(0, rssKeys.length() - 1) + "|rssnews");
        }
        results.addAll(targetKeys);
        return results;
    }

    /**
     * Sends requests for every configuration in order; responses arrive later through
     * onAlertsLoaded or onAlertError.
     */
    public void requestAll(SourceCallback callback, List initialConfig) {
        int i = 0;
        while (i < initialConfig.size()) {
            NewsSourceGroup config = (NewsSourceGroup)initialConfig.get(i);
            this.requestSource(callback, config);
            ++i;
        }
    }

    /**
     * Configurations that are hidden or have no series send nothing. Otherwise each strict option
     * gets its own type 2 request with one attachment, and the other options share one type 1
     * request with one attachment each. Every id sent is mapped to the configuration title and to
     * the callback.
     */
    public void requestSource(SourceCallback callback, NewsSourceGroup config) {
        if (!config.isVisible()) {
            return;
        }
        List series = config.getSeries();
        if (series.isEmpty()) {
            return;
        }
        ArrayList list = new ArrayList();
        GetSourcesRequest request = new GetSourcesRequest(this, 1);
        int i = 0;
        while (i < series.size()) {
            RequestOptions options = (RequestOptions)series.get(i);
            String[] types = options.getFieldsB();
            // Takes a fresh copy of fieldsB for each option, so the shared request's earlier
            // filters can be put in front of it.
            ArrayList<String> toAdd = new ArrayList<String>();
            if (types != null) {
                String[] stringArray = types;
                int n = types.length;
                int n2 = 0;
                while (n2 < n) {
                    String add = stringArray[n2];
                    toAdd.add(add);
                    ++n2;
                }
            }
            NamedEntries entry = new NamedEntries();
            if (options.isStrict()) {
                // Options flagged as separate get a request of their own
                GetSourcesRequest separateRequest = new GetSourcesRequest(this, 2);
                ArrayList save = new ArrayList();
                separateRequest.setNames(options.getFieldsA());
                separateRequest.setFilters(toAdd);
                entry.setName(options.getLabel());
                save.add((Object)entry);
                separateRequest.addAttachments(save);
                this.pendingRequestIds.add((Object)separateRequest.getLimit());
                int id = this.requestManager.getAlertManager().requestNews(separateRequest);
                this.requestKeys.put(id, (Object)config.getTitle());
                this.callbacks.put(id, (Object)callback);
            } else {
                // Each option adds its names and filters to those of the options before it, since
                // the shared request asks the same ones for every attachment.
                ArrayList<String> names = new ArrayList<String>();
                if (request.getNames() != null) {
                    names.addAll(Arrays.asList(request.getNames()));
                }
                if (options.getFieldsA() != null) {
                    names.addAll(Arrays.asList(options.getFieldsA()));
                }
                request.setNames(names.toArray(new String[0]));
                if (request.getFilters() != null) {
                    // Earlier filters go first, so the combined list keeps the options' order.
                    toAdd.addAll(0, request.getFilters());
                }
                request.setFilters(toAdd);
                entry.setName(options.getLabel());
                list.add((Object)entry);
            }
            ++i;
        }
        // The shared request is sent after the loop even when every option was strict, in which
        // case it carries no attachments.
        request.addAttachments((List)list);
        this.pendingRequestIds.add((Object)request.getLimit());
        int requestId = this.requestManager.getAlertManager().requestNews(request);
        this.requestKeys.put(requestId, (Object)config.getTitle());
        this.callbacks.put(requestId, (Object)callback);
    }

    /**
     * Reads the checked-source string saved for this report key, from the preferences of the
     * current group name, email and user id. It turns that string into the report's lookup against
     * sources built from requestSources. Example: key Markets reads
     * celltick_minimized_checked_sourcesMarkets, and a missing entry reads as an empty string.
     */
    public final void applyCheckedSources(TradeReport tradeReport, List requestSources, String key) {
        String principal = this.requestManager.getSettings().getGroupName();
        String scope = this.requestManager.getSettings().getEmail();
        String keySuffix = this.requestManager.getSettings().getUserId();
        SharedPreferences settings = UserWorkspaceStore.preferencesFor(this.context, principal, scope, keySuffix);
        List items = SourceBuilder.buildSources(requestSources, CelltickSourceLoader.getSourceSets(this.sources));
        tradeReport.setLookup(SourceBuilder.loadCheckedSources(settings.getString("celltick_minimized_checked_sources" + key, ""), items));
    }

    /**
     * Runs once per failed response. It records a null batch and runs the same persistence and
     * lookup steps on the items gathered so far, but leaves the report's items as they were.
     */
    @Override
    public void onAlertError(int requestId, String s) {
        this.loadedBatches.add(null);
        String key = (String)this.requestKeys.get(requestId);
        TradeReport tradeReport = this.requestManager.getSymbolBook(key);
        SourcePersistence.setMinimizedSources(tradeReport, this.accumulatedItems);
        SourcePersistence.saveAllSources(this.context, this.requestManager, this.accumulatedItems, key, this.sources);
        List requestSources = this.buildRequestSources(this.accumulatedItems, this.sources);
        this.applyCheckedSources(tradeReport, requestSources, key);
        // Report success when at least one batch was loaded
        int k = 0;
        while (k < this.loadedBatches.size()) {
            if (this.loadedBatches.get(k) != null) {
                ((SourceCallback)this.callbacks.get(requestId)).onLoaded(requestSources, requestId);
                return;
            }
            ++k;
        }
        ((SourceCallback)this.callbacks.get(requestId)).onFailed(requestSources, requestId, s);
    }

    /**
     * Listener stored per request id; both methods receive the groups rebuilt from all items
     * gathered so far.
     */
    public interface SourceCallback {
        void onLoaded(List items, int requestId);

        void onFailed(List items, int requestId, String error);
    }

}
