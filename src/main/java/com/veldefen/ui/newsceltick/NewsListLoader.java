/*
 * Loads news list items for a StatusViewModel through the StudyEngine singleton. loadSources
 * fetches items older than the last one shown, refresh opens symbol subscriptions, and loadPage
 * fetches one page per key. Each round clears fetchedItems and requestedKeys, sends its requests,
 * then flushes. Callbacks append one batch, or null, per response; once the counts match, the
 * batches become CeltickListItemData, are merged into currentItems without duplicate values,
 * sorted, capped by pageSize and passed to onResult. reset cancels subscriptions, and subclasses
 * supply the display hooks.
 */
package com.veldefen.ui.newsceltick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEnvironment2;
import unnamed.NewsSourceGroup;
import unnamed.AppSettings;
import unnamed.CircularBuffer;
import unnamed.FilterSettings;
import unnamed.ItemArrayMessage;
import unnamed.NewsSearchCallback;
import unnamed.OrderDetails;
import unnamed.OrderEventListener;
import unnamed.QuoteListHelper;
import unnamed.StatusViewModel;
import unnamed.StringArrayHolder;
import unnamed.StudyEngine;
import unnamed.TradeReport;
import unnamed.WrappedRecord;

public abstract class NewsListLoader {
    /**
     * Holds the id of the latest subscription opened by refresh; 0 means none, as isIdle and reset
     * rely on.
     */
    public int requestId;
    /**
     * Holds one entry per request sent in the current round, or a single empty placeholder in
     * refresh. A round is complete when fetchedItems reaches the same size.
     */
    public List requestedKeys = new ArrayList();
    /**
     * Holds one entry per response in arrival order: a WrappedRecord array, or null when a source
     * was unavailable.
     */
    public List fetchedItems = new ArrayList();
    /**
     * A copy of the view model's list taken when a round starts; trimToLimit and extendToCount
     * merge new items into it in place.
     */
    public List currentItems;
    /**
     * Holds the subscription ids that refresh opens for target ids; reset cancels all of them.
     */
    public List requestIds = new ArrayList();
    /**
     * Set by refresh from the chart priority; it caps each page and decides hasFullPageItems.
     */
    public int pageSize;

    public NewsListLoader() {
    }

    /**
     * Cancels every subscription in requestIds and the one held in requestId, and flushes so the
     * cancels are sent. Afterwards isIdle reports true.
     */
    public void reset() {
        // The held requestId is skipped here so that it is cancelled only once, below.
        for (Object id : this.requestIds) {
            if (((Integer) id).intValue() != this.requestId) {
                StudyEngine.getInstance().cancelRequestById(((Integer) id).intValue());
            }
        }
        this.requestIds.clear();
        StudyEngine.getInstance().cancelRequestById(this.requestId);
        StudyEngine.getInstance().flush();
        this.requestId = 0;
    }

    /**
     * loadPage calls this with the items of every response so far.
     */
    public abstract void showItems(List items, boolean hasMore);

    /**
     * Expects a JSON array of objects, each with a minimizedCheckedItems array of objects carrying
     * itemName. Each name maps to the first available FilterSettings with that name, and names
     * without a match are skipped. On a parse error the stack trace is printed and the matches
     * found so far are returned.
     */
    public List matchCheckedItems(String json, List availableSources) {
        List selected = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject group = array.getJSONObject(i);
                JSONArray items = group.getJSONArray("minimizedCheckedItems");
                for (int j = 0; j < items.length(); j++) {
                    String itemName = items.getJSONObject(j).getString("itemName");
                    for (int k = 0; k < availableSources.size(); k++) {
                        FilterSettings fs = (FilterSettings) availableSources.get(k);
                        if (itemName.equals(fs.getName())) {
                            selected.add(fs);
                            break;
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return selected;
    }

    /**
     * Merges into currentItems, or into a new list when it is null, and keeps at most pageSize
     * items. Example: pageSize 20, with 15 current items and 10 new ones with distinct values,
     * gives 25, cut to the first 20 after sorting.
     */
    public final List trimToLimit(List newItems, StatusViewModel viewModel) {
        List all = this.currentItems == null ? new ArrayList() : this.currentItems;
        all = this.mergeAndSort(newItems, all);
        if (all.size() >= this.pageSize) {
            all = all.subList(0, this.pageSize);
        }
        return all;
    }

    /**
     * The limit is taken before merging because mergeAndSort grows currentItems in place, and
     * currentItems must already be set. Example: 20 shown with pageSize 20 gives limit 40, so up
     * to 20 more items can be added.
     */
    public final List extendToCount(List newItems, StatusViewModel viewModel) {
        List all = this.currentItems;
        int limit = all.size() + this.pageSize;
        all = this.mergeAndSort(newItems, all);
        if (all.size() >= limit) {
            all = all.subList(0, limit);
        }
        return all;
    }

    /**
     * A batch exactly pageSize long means its source filled a page and may have more; null batches
     * are ignored.
     */
    public final boolean hasFullPageItems(List items) {
        for (int i = 0; i < items.size(); i++) {
            WrappedRecord[] batch = (WrappedRecord[]) items.get(i);
            if (batch != null && batch.length == this.getPageSizeValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * New items whose value equals an existing item's value are removed from newItems itself. The
     * rest are appended to existingItems, which is sorted and returned, so both lists change.
     * Duplicates within newItems are kept.
     */
    public final List mergeAndSort(List newItems, List existingItems) {
        int j;
        List toRemove = new ArrayList();
        int i = 0;
        while (i < newItems.size()) {
            CeltickListItemData newItem = (CeltickListItemData) newItems.get(i);
            String newValue = newItem.getValue();
            j = 0;
            while (j < existingItems.size()) {
                CeltickListItemData existing = (CeltickListItemData) existingItems.get(j);
                if (newValue.equals(existing.getValue())) {
                    toRemove.add(newItem);
                }
                ++j;
            }
            ++i;
        }
        newItems.removeAll(toRemove);
        existingItems.addAll(newItems);
        this.sortList(existingItems);
        return existingItems;
    }

    /**
     * Flattens the batches in order, skipping null ones, and wraps each record with the given
     * configurations.
     */
    public final List toListItems(List rawBatches, List sources) {
        ArrayList items = new ArrayList();
        int i = 0;
        while (i < rawBatches.size()) {
            WrappedRecord[] batch = (WrappedRecord[]) rawBatches.get(i);
            if (batch != null) {
                int j = 0;
                while (j < batch.length) {
                    WrappedRecord wrapped = batch[j];
                    OrderDetails record = wrapped.getRecord();
                    CeltickListItemData item = new CeltickListItemData(record, sources);
                    items.add(item);
                    ++j;
                }
            }
            ++i;
        }
        return items;
    }

    /**
     * loadSources and refresh call this with the merged, capped list and whether any batch was
     * full.
     */
    public abstract void onResult(List items, boolean hasMore);

    /**
     * refresh calls this for each record pushed singly to its listener, with no merging or
     * capping.
     */
    public abstract void onItemAdded(CeltickListItemData item);

    public int getPageSizeValue() {
        return this.pageSize;
    }

    /**
     * The live list must be non-null and non-empty; its last item's timestamp becomes the upper
     * time bound in loadSources.
     */
    public final long getLastTimestamp(StatusViewModel viewModel) {
        List current = (List)viewModel.getLiveData().getValue();
        CeltickListItemData lastItem = (CeltickListItemData)current.get(current.size() - 1);
        return lastItem.getTimestamp();
    }

    /**
     * Applies the same rewriting as CelltickSourceLoader.buildRequestKeys. Keys whose service
     * contains rssnews are joined with semicolons into one key placed first, each part suffixed
     * with #isin. Other keys get the isin inserted as a JSON field, or appended after # when their
     * first part is not JSON. With a null isin, non-rss keys pass unchanged.
     */
    public List buildSourceKeys(String isin, String[] keys) {
        List results = new ArrayList();
        ArrayList isinKeys = new ArrayList();
        String rssKeys = "";
        for (String key : keys) {
            String[] parts = key.split("\\|");
            if (parts.length == 2 && parts[1].contains("rssnews")) {
                String rssKey = rssKeys + parts[0];
                if (isin != null) {
                    rssKey = rssKey + "#" + isin;
                }
                rssKeys = rssKey + ";";
                continue;
            }
            if (isin != null) {
                try {
                    JSONObject obj = new JSONObject(parts[0]);
                    obj.put("isin", (Object)isin);
                    isinKeys.add(obj.toString() + "|" + parts[1]);
                    continue;
                }
                catch (JSONException e) {
                    isinKeys.add(parts[0] + "#" + isin + "|" + parts[1]);
                    continue;
                }
            }
            isinKeys.add(key);
        }
        if (rssKeys.length() > 1) {
            results.add(rssKeys.substring(0, rssKeys.length() - 1) + "|rssnews");
        }
        results.addAll(isinKeys);
        return results;
    }

    public boolean isIdle() {
        return this.requestId == 0;
    }

    /**
     * Fetches items older than the last one shown. Every key sent is recorded in requestedKeys,
     * and the callback runs once per response; when the counts match, all batches are merged with
     * the snapshot and passed to onResult.
     */
    public void loadSources(final List configs, final StatusViewModel statusViewModel, String[] isins, String targetId, final List checkedSources) {
        String[] keys;
        List items;
        NewsSearchCallback callback = new NewsSearchCallback(){

            @Override
            public void onResponse(ItemArrayMessage message) {
                fetchedItems.add(message.getItems());
                if (requestedKeys.size() == fetchedItems.size()) {
                    List newItems = toListItems(fetchedItems, configs);
                    // Sorting and cutting before the merge lets at most pageSize new items enter
                    // it this round.
                    sortList(newItems);
                    newItems = newItems.subList(0, Math.min(pageSize, newItems.size()));
                    newItems = extendToCount(newItems, statusViewModel);
                    int count = currentItems.size();
                    boolean hasMore = hasFullPageItems(fetchedItems);
                    onResult(newItems, hasMore);
                }
            }

            @Override
            public void onUnavailable(int requestId, byte feedIndex) {
                // A null batch still counts toward completion, so an unavailable source does not
                // stall the round.
                fetchedItems.add(null);
                if (requestedKeys.size() == fetchedItems.size()) {
                    List newItems = toListItems(fetchedItems, configs);
                    newItems = extendToCount(newItems, statusViewModel);
                    boolean hasMore = hasFullPageItems(fetchedItems);
                    onResult(newItems, hasMore);
                }
            }
        };
        AppEnvironment2 env = AppEnvironment2.getInstance();
        ArrayList series = new ArrayList();
        int i = 0;
        while (i < configs.size()) {
            NewsSourceGroup c = (NewsSourceGroup)configs.get(i);
            series.addAll(c.getOverlays());
            ++i;
        }
        // The keys come from the overlays of all configurations together.
        keys = env.getNetworkConfig().getVisibleNames(series);
        long now = this.getLastTimestamp(statusViewModel);
        long from = new GregorianCalendar(1970, 1, 1, 1, 1, 1).getTimeInMillis();
        // Both lists are cleared before any request, so the completion count covers only this
        // round.
        this.fetchedItems.clear();
        this.requestedKeys.clear();
        QuoteListHelper helper = new QuoteListHelper(configs);
        // The snapshot is a copy, so merging leaves the view model's own list untouched.
        this.currentItems = new ArrayList((Collection)statusViewModel.getLiveData().getValue());
        if (isins != null) {
            for (String isin : isins) {
                items = this.buildSourceKeys(isin, keys);
                for (String key : (List<String>) items) {
                    // Each part is recorded separately, so requestedKeys matches the number of
                    // responses expected. A key from the JSON fallback also contains # but has no
                    // semicolon, so it is sent once.
                    if (key.contains("#")) {
                        // Combined rss keys are sent one by one, each with the service suffix
                        String service = key.split("\\|")[1];
                        for (String k : key.split("\\|")[0].split(";")) {
                            String filterKey = k + "|" + service;
                            StudyEngine.getInstance().startRequestWithHandler(filterKey, targetId, helper.getFirstId(), from, now, (byte)0, callback);
                            this.requestedKeys.add(filterKey);
                        }
                        continue;
                    }
                    StudyEngine.getInstance().startRequestWithHandler(key, targetId, helper.getFirstId(), from, now, (byte)0, callback);
                    this.requestedKeys.add(key);
                }
            }
            StudyEngine.getInstance().flush();
        } else {
            // With no isins, checked sources replace the visible keys with their names, and
            // requests go out with an empty target.
            if (checkedSources != null && !checkedSources.isEmpty()) {
                keys = new String[checkedSources.size()];
                for (int i2 = 0; i2 < checkedSources.size(); ++i2) {
                    keys[i2] = ((FilterSettings)checkedSources.get(i2)).getName();
                }
            }
            for (String key : keys) {
                this.requestedKeys.add(key);
                StudyEngine.getInstance().startRequestWithHandler(key, "", helper.getFirstId(), from, now, (byte)0, callback);
            }
            StudyEngine.getInstance().flush();
        }
    }

    /**
     * Opens one symbol subscription per target id, or one without a target, built through the
     * session's buildQuery. The listener receives a whole mailbox, a single pushed record, or an
     * unavailable feed.
     */
    public void refresh(final List configs, final StatusViewModel viewModel, List selectedFilters, String[] targetIds, TradeReport tradeReport) {
        OrderEventListener listener = new OrderEventListener(){

            @Override
            public void onByteReceived(int requestId, byte feedIndex) {
                // requestedKeys holds one placeholder, so this single null completes the round.
                fetchedItems.add(null);
                if (requestedKeys.size() == fetchedItems.size()) {
                    List newItems = toListItems(fetchedItems, configs);
                    newItems = trimToLimit(newItems, viewModel);
                    boolean hasMore = hasFullPageItems(fetchedItems);
                    onResult(newItems, hasMore);
                }
            }

            @Override
            public void addObserver(WrappedRecord notify) {
                CeltickListItemData newItem = new CeltickListItemData(notify.getRecord(), configs);
                NewsListLoader.this.onItemAdded(newItem);
            }

            @Override
            public void removeObserver(CircularBuffer mailBox) {
                // Unlike the other paths, this publishes on every mailbox rather than waiting for
                // the counts to match.
                WrappedRecord[] records = mailBox.toArray();
                if (!NewsListLoader.this.fetchedItems.isEmpty()) {
                    // Keep only the records that no earlier batch already contains
                    ArrayList spam = new ArrayList();
                    int i = 0;
                    while (i < records.length) {
                        WrappedRecord record = records[i];
                        int j = 0;
                        while (true) {
                            if (j < NewsListLoader.this.fetchedItems.size()) {
                                WrappedRecord[] batch = (WrappedRecord[])NewsListLoader.this.fetchedItems.get(j);
                                if (batch == null || !Arrays.asList(batch).contains(record)) {
                                    ++j;
                                    continue;
                                }
                            } else {
                                spam.add(record);
                            }
                            ++i;
                            break;
                        }
                    }
                    records = new WrappedRecord[spam.size()];
                    spam.toArray(records);
                }
                NewsListLoader.this.fetchedItems.add(records);
                List newItems = NewsListLoader.this.toListItems(NewsListLoader.this.fetchedItems, configs);
                newItems = NewsListLoader.this.trimToLimit(newItems, viewModel);
                boolean hasMore = NewsListLoader.this.hasFullPageItems(NewsListLoader.this.fetchedItems);
                NewsListLoader.this.onResult(newItems, hasMore);
            }
        };
        AppEnvironment2 env = AppEnvironment2.getInstance();
        AppSettings chart = env.getSession();
        String[] keys = env.getNetworkConfig().getVisibleNames(selectedFilters);
        if (targetIds != null) {
            String[] stringArray = targetIds;
            int n = targetIds.length;
            int n2 = 0;
            while (n2 < n) {
                String targetId = stringArray[n2];
                List keyList = this.buildSourceKeys(targetId, keys);
                // The lists are cleared for each target, so they track only the latest target's
                // subscription.
                this.requestedKeys.clear();
                this.fetchedItems.clear();
                // When the report is marked loaded, the shown list is emptied and the report
                // marked not loaded before the new subscription.
                if (tradeReport.isLoaded()) {
                    tradeReport.setLoaded(false);
                    viewModel.getLiveData().setValue(new ArrayList());
                }
                // A target with no keys sends nothing, though the lists have already been cleared.
                if (!keyList.isEmpty()) {
                    String[] requestKeys = (String[])keyList.toArray(new String[keyList.size()]);
                    this.pageSize = env.getNetworkConfig().getContext().getChart().getPriority();
                    this.requestedKeys.add("");
                    if (viewModel.getLiveData().getValue() != null) {
                        this.currentItems = new ArrayList((Collection)viewModel.getLiveData().getValue());
                    }
                    StringArrayHolder builtKeys = chart.buildQuery(requestKeys, targetId, this.pageSize);
                    this.requestId = StudyEngine.getInstance().requestSymbolsWithHandler(builtKeys.getValues(), this.pageSize, listener);
                    // Each target's id is kept so reset can cancel all of them; requestId holds
                    // only the last one.
                    this.requestIds.add(this.requestId);
                    StudyEngine.getInstance().flush();
                }
                ++n2;
            }
        } else {
            this.requestedKeys.clear();
            this.fetchedItems.clear();
            if (tradeReport.isLoaded()) {
                tradeReport.setLoaded(false);
                viewModel.getLiveData().setValue(new ArrayList());
            }
            this.pageSize = env.getNetworkConfig().getContext().getChart().getPriority();
            this.requestedKeys.add("");
            if (viewModel.getLiveData().getValue() != null) {
                this.currentItems = new ArrayList((Collection)viewModel.getLiveData().getValue());
            }
            StringArrayHolder builtKeys = chart.buildQuery(keys, null, this.pageSize);
            // Without targets the id is not added to requestIds; reset cancels it through
            // requestId.
            this.requestId = StudyEngine.getInstance().requestSymbolsWithHandler(builtKeys.getValues(), this.pageSize, listener);
            StudyEngine.getInstance().flush();
        }
    }

    /**
     * Loads one page per key, from a fixed lower bound near the epoch up to now, with at most
     * limit items per key. Unlike loadSources, each response is shown at once with all batches so
     * far, without merging or sorting. hasMore is true only when that combined count equals limit.
     */
    public void loadPage(List sources, String targetId, final int limit, final List configs, StatusViewModel viewModel) {
        NewsSearchCallback callback = new NewsSearchCallback(){

            @Override
            public void onResponse(ItemArrayMessage message) {
                fetchedItems.add(message.getItems());
                List items = NewsListLoader.this.toListItems(fetchedItems, configs);
                if (items != null && !items.isEmpty()) {
                    boolean hasMore = items.size() == limit;
                    NewsListLoader.this.showItems(items, hasMore);
                }
            }

            @Override
            public void onUnavailable(int requestId, byte feedIndex) {
                // Any unavailable source shows an empty list with no further pages.
                fetchedItems.add(null);
                NewsListLoader.this.showItems(new ArrayList(), false);
            }
        };
        String[] keys = AppEnvironment2.getInstance().getNetworkConfig().getVisibleNames(sources);
        long from = new GregorianCalendar(1970, 1, 1).getTimeInMillis();
        long now = System.currentTimeMillis();
        this.fetchedItems.clear();
        this.requestedKeys.clear();
        String[] stringArray = keys;
        int n = keys.length;
        int n2 = 0;
        while (n2 < n) {
            String key = stringArray[n2];
            StudyEngine.getInstance().startRequestWithHandler(key, targetId, limit, from, now, (byte)0, callback);
            this.requestedKeys.add(key);
            ++n2;
        }
        StudyEngine.getInstance().flush();
    }

    /**
     * Sorts in place with AbstractNewsListLoader.NewestFirstComparator.
     */
    public final void sortList(List list) {
        Collections.sort(list, new AbstractNewsListLoader.NewestFirstComparator());
    }

}
