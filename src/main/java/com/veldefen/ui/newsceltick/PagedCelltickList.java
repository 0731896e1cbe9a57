/*
 * Collects search result pages for a news item list and hands a merged, newest-first list to a
 * subclass. applyRequestWithItems stores the request, records one expected reply per attachment in
 * requestIds and passes the request to the RequestRouter. Replies come in through onItemsUpdated
 * (a page) or onIndexSelected (an empty slot) and are appended to pageBuffers. Once their count
 * equals the number of ids, collectItems merges them into currentItems, onPageLoaded or
 * onPageRefreshed receives the result depending on fullRefresh, and the buffers are cleared for
 * the next round.
 */
package com.veldefen.ui.newsceltick;

import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.news.framework.app2.requests.SearchRequest;
import com.veldefen.news.framework.model.send.query.AdvancedSearchQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import unnamed.NamedEntries;
import unnamed.RequestRouter;
import unnamed.SeriesListener;
import unnamed.TaggedItem;

public abstract class PagedCelltickList implements SeriesListener {

    /**
     * Yields the hasMore flag: it is true as soon as any non-null buffer holds exactly the page
     * size. With a page size of 20, buffers of 20 and 7 items give true, while buffers of 7 and
     * null give false.
     */
    private boolean allPagesLoaded(List<List<CeltickListItemData>> lastItems) {
        for (List<CeltickListItemData> items : lastItems) {
            if (items != null) {
                if (items.size() == request.getPageSize()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops from uiItems every item whose value equals that of an item in newList, appends what
     * remains to newList and sorts it newest first. newList is changed in place and returned, so
     * in collectItems the merged result is currentItems itself.
     */
    private List<CeltickListItemData> mergeItems(List<CeltickListItemData> uiItems, List<CeltickListItemData> newList) {
        List<CeltickListItemData> redundant = new ArrayList<CeltickListItemData>();
        for (CeltickListItemData innerItem : uiItems) {
            String outerValue = innerItem.getValue();
            for (CeltickListItemData compare : newList) {
                if (outerValue.equals(compare.getValue())) {
                    redundant.add(innerItem);
                }
            }
        }
        uiItems.removeAll(redundant);
        newList.addAll(uiItems);
        sortItems(newList);
        return newList;
    }

    private List<CeltickListItemData> toItemData(List<TaggedItem> taggedItems){
        List<CeltickListItemData> itemDataList = new ArrayList<CeltickListItemData>();

        for (TaggedItem taggedItem : taggedItems) {
            itemDataList.add(new CeltickListItemData(taggedItem));
        }
        return itemDataList;
    }

    private void sortItems(List<CeltickListItemData> itemList) {
        Collections.sort(itemList, new AbstractNewsListLoader.NewestFirstComparator());
    }

    /**
     * Receives the request in applyRequestWithItems, and its return value becomes totalCount.
     */
    public RequestRouter countSource;
    /**
     * Holds one id per attachment of the current request; its size is the number of replies that
     * completes a round.
     */
    public List<String> requestIds;
    public SearchRequest request;
    public int pageSize;
    public int totalCount = -1;
    /**
     * Holds one entry per reply in arrival order; onIndexSelected adds null, which collectItems
     * skips and allPagesLoaded ignores.
     */
    public List<List<CeltickListItemData>> pageBuffers = new ArrayList<List<CeltickListItemData>>();

    public List<CeltickListItemData> currentItems;
    public boolean fullRefresh = false;

    public PagedCelltickList(RequestRouter countSource) {
        this.countSource = countSource;
    }

    @Override
    public void onSeriesChanged(TaggedItem newlyAddedItem, boolean stale, int orderId) {

    }


    /**
     * The order starts from getOrder and is then overwritten by each non-null monitor request, so
     * the last of them decides it. Attachments of all non-null monitor requests are added in list
     * order.
     */
    public SearchRequest buildRequest(String query, List<MonitorRequest> monitorRequests, int pageSize) {
        SearchRequest result = new SearchRequest();
        this.pageSize = pageSize;
        result.setCallback(this);
        result.setPageSize(this.pageSize);
        result.setOrderBy(getOrder());
        result.addKeyword(query);

        long[] period = getDateRange();

        result.setSince(period[0]);
        result.setTimestamp(period[1]);
        for (MonitorRequest monitorRequest : monitorRequests) {
            if (monitorRequest != null) {
                result.addAttachments(monitorRequest.getAttachments());
                result.setOrderBy(monitorRequest.getOrderBy());
            }
        }
        return result;
    }

    /** Extracts attachment ids from a SearchRequest and put them in the requestIds list. */
    public List<String> extractIds(SearchRequest request) {
        List<NamedEntries> attachments = request.getAttachments();

        requestIds = new ArrayList<String>();

        for (NamedEntries namedEntries : attachments) {
            String id = namedEntries.getName();
            requestIds.add(id);
        }

        return requestIds;
    }


    /**
     * Caps the result at what is shown plus one more page: with 20 items shown and a page size of
     * 20, at most 40 come back. The result is currentItems after the merge, or a subList view of
     * it when the cap applies.
     */
    public final List<CeltickListItemData> collectItems() {
        List<CeltickListItemData> shown = currentItems;
        List<CeltickListItemData> allItems = new ArrayList<CeltickListItemData>();

        for (List<CeltickListItemData> list : pageBuffers) {
            if (list == null) {
                continue;
            }
            allItems.addAll(list);
        }

        int newPageSize = request.getPageSize();
        int newShownSize = shown.size() + newPageSize;

        allItems = mergeItems(allItems, shown);
        if (allItems.size() >= newShownSize) {
            return allItems.subList(0, newShownSize);
        }
        return allItems;
    }

    @Override
    public void onIndexSelected(int index) {
        // A null entry counts as a reply for the completion check but adds no items.
        pageBuffers.add(null);

        if (isComplete(pageBuffers.size(), requestIds.size())) {

            List<CeltickListItemData> allItems = collectItems();
            boolean loadMore = allPagesLoaded(pageBuffers);
            if (fullRefresh) {
                onPageLoaded(allItems, loadMore);
            } else {
                onPageRefreshed(allItems, loadMore);
            }
            pageBuffers.clear();
            totalCount = -1;
        }

    }

    @Override
    public void onItemsUpdated(List<TaggedItem> items, int timelineSize) {
        final List<CeltickListItemData> uiItems = toItemData(items);
        pageBuffers.add(uiItems);

        if (isComplete(pageBuffers.size(), requestIds.size())) {
            List<CeltickListItemData> allItems = collectItems();
            boolean loadMore = allPagesLoaded(pageBuffers);
            if (fullRefresh) {
                onPageLoaded(allItems, loadMore);
            } else {
                onPageRefreshed(allItems, loadMore);
            }

            pageBuffers.clear();
            totalCount = -1;
        }
    }

    public AdvancedSearchQuery.ResultsOrderBy getOrder() {
        return AdvancedSearchQuery.ResultsOrderBy.MOST_RECENT;
    }

    public abstract void onPageLoaded(List<CeltickListItemData> uiItems, boolean hasMore);

    public abstract void onPageRefreshed(List<CeltickListItemData> uiItems, boolean hasMore);

    public SearchRequest getRequest() {
        return request;
    }

    /**
     * Calendar months are zero-based, so month 1 is February in the default time zone; the upper
     * bound is the current time in milliseconds.
     */
    public final long[] getDateRange(){
        GregorianCalendar cal = new GregorianCalendar(1970, 1, 1);
        long from = cal.getTimeInMillis();

        long to = System.currentTimeMillis();

        return new long[]{from, to};
    }

    /**
     * Only an exact match completes a round; with three attachment ids, the third reply, page or
     * null, triggers delivery.
     */
    public boolean isComplete(int pageDataSize, int attachmentsSize){
        return pageDataSize == attachmentsSize;
    }

    public void applyRequest(SearchRequest newRequest) {
        applyRequestWithItems(newRequest, currentItems);
    }

    /**
     * Copies the given items so that merging changes only this object's list, and null starts an
     * empty one. requestIds and the cleared buffers are set before the router call, so replies are
     * counted against this request's attachments.
     */
    public void applyRequestWithItems(SearchRequest newRequest, List<CeltickListItemData> items) {
        if (items != null) {
            currentItems = new ArrayList<CeltickListItemData>(items);
        } else {
            currentItems = new ArrayList<CeltickListItemData>();
        }
        this.request = newRequest;
        extractIds(request);
        pageBuffers.clear();

        totalCount = countSource.requestTimeline(newRequest);
    }
}
