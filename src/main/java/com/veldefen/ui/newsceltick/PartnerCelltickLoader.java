/*
 * Sets up the item list for a partner's source groups when the view is created. Groups without
 * series load their overlays through the live adapter. Every other group becomes a MonitorRequest,
 * is stripped of attachments that earlier requests already cover, and is combined into one
 * SearchRequest for the delta adapter. Groups whose request can't be resolved yet are deferred
 * until the data loader reports back, on success or failure alike.
 */
package com.veldefen.ui.newsceltick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.news.framework.app2.requests.MonitorRequest;
import com.veldefen.news.framework.app2.requests.SearchRequest;

import java.util.ArrayList;
import java.util.List;

import unnamed.NewsSourceGroup;
import unnamed.FilterSettings;
import unnamed.NamedEntries;
import unnamed.Quote2;

public class PartnerCelltickLoader extends AbstractCeltickFragment {

    public final String provider;
    public final String partner;
    public final List<NewsSourceGroup> sources;

    public PartnerCelltickLoader(String provider, String partner, List<NewsSourceGroup> sources, Quote2 quote) {
        super(sources, partner, quote, provider);
        this.provider = provider;
        this.partner = partner;
        this.sources = sources;
    }

    public String getScreenName() {
        return "";

    }

    /**
     * Gathers the attachment names of all currentRequests and removes from currentRequest's
     * attachment list each entry whose name already occurs. For example, earlier requests with A
     * and B and a current one with B and C leave only C. Matches are collected first and removed
     * afterwards, so the list is not changed while it is being indexed.
     */
    public final void removeDuplicateSources(List<MonitorRequest> currentRequests, MonitorRequest currentRequest) {
        List<String> sourceNames = new ArrayList<String>();
        for (MonitorRequest request : currentRequests) {
            List<NamedEntries> nameCollection = request.getAttachments();
            for (NamedEntries namedEntries : nameCollection) {
                sourceNames.add(namedEntries.getName());
            }
        }

        List<NamedEntries> monitorRequestSources = currentRequest.getAttachments();
        List<NamedEntries> duplicates = new ArrayList<NamedEntries>();
        for (int i = 0; i < monitorRequestSources.size(); i++) {
            if (sourceNames.contains(monitorRequestSources.get(i).getName())) {
                duplicates.add(monitorRequestSources.get(i));
            }
        }

        for (int i = 0; i < duplicates.size(); i++) {
            monitorRequestSources.remove(duplicates.get(i));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final List<MonitorRequest> requests = new ArrayList<MonitorRequest>();
        final List<NewsSourceGroup> otherSources = new ArrayList<NewsSourceGroup>();
        // Starts as a refresh; any group that has series switches the delta adapter to full
        // loading, so the end-of-round callback becomes onPageLoaded.
        dataRequester.getDeltaAdapter().fullRefresh = false;
        for (NewsSourceGroup config : sources) {
            if (config.getSeries().isEmpty()) {
                List<FilterSettings> children = config.getOverlays();
                // A page size of 20 is used here and in every buildRequest call below.
                dataRequester.getLiveAdapter().loadPage(children, provider, 20, sources, viewModel);
                continue;
            }
            dataRequester.getDeltaAdapter().fullRefresh = true;
            MonitorRequest currentReq = resolveRequest(config, config.getTitle());
            if (currentReq == null) {
                otherSources.add(config);
                continue;
            }
            // Deduplication runs against the requests kept so far, so the earliest group keeps a
            // shared attachment, and a request left with no attachments is not added.
            removeDuplicateSources(requests, currentReq);
            if (!currentReq.getAttachments().isEmpty()) {
                requests.add(currentReq);
            }
        }

        if (!otherSources.isEmpty()) {
            // Sources without a ready request are resolved once the source list has been loaded
            dataLoader.requestAll(new CelltickSourceLoader.SourceCallback() {
                @Override
                public void onLoaded(List list, int status) {
                    // Each deferred group adds its request and re-applies a request built from the
                    // whole list. With two deferred groups, applyRequest runs twice, the second
                    // time with both.
                    for (NewsSourceGroup config : otherSources) {
                        String title = config.getTitle();
                        MonitorRequest newReq = resolveRequest(config, title);
                        requests.add(newReq);
                        SearchRequest newRequest = dataRequester.getDeltaAdapter().buildRequest(PartnerCelltickLoader.this.provider, requests, 20);
                        dataRequester.getDeltaAdapter().applyRequest(newRequest);
                    }
                }

                @Override
                public void onFailed(List list, int status, String message) {
                    // Takes the same steps as onLoaded, so a failed load still applies the
                    // deferred groups.
                    for (NewsSourceGroup config : otherSources) {
                        String title = config.getTitle();
                        MonitorRequest newReq = resolveRequest(config, title);
                        requests.add(newReq);
                        SearchRequest newRequest = dataRequester.getDeltaAdapter().buildRequest(PartnerCelltickLoader.this.provider, requests, 20);
                        dataRequester.getDeltaAdapter().applyRequest(newRequest);
                    }
                }
            }, otherSources);
        } else {
            // The provider string is passed as the search keyword.
            SearchRequest request = dataRequester.getDeltaAdapter().buildRequest(PartnerCelltickLoader.this.provider, requests, 20);
            dataRequester.getDeltaAdapter().applyRequest(request);
        }
        return view;
    }
}
