/*
 * Keeps one server subscription for analysis updates on the current quote and forwards matching
 * details to a TrendItemListener on the main handler. switchSymbol and start/stopSubscription keep
 * subscriptionId in step with symbol, and a value of 0 means no request is active. loadTrends
 * gives the latest stored trends for an initial fill, while onSeriesUpdated and onMessage deliver
 * later changes, ignoring events for other instruments.
 */
package com.veldefen.ui.nfta.analysis;

import com.veldefen.nfta.client.custom.RequestManager;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountSectionRegistry;
import unnamed.AnalysesConfig;
import unnamed.AnalysisDetail;
import unnamed.AnalysisHeadline;
import unnamed.AnalysisUtils;
import unnamed.BaseSeriesConfig;
import unnamed.BaseTradingSession;
import unnamed.MarketEventListener;
import unnamed.MonitorAnalysisParams;
import unnamed.Quote2;

public class TrendListPresenter implements MarketEventListener {
	public final AccountSectionRegistry dataStore;
	public TrendItemListener listener;
	public BaseTradingSession settings;

	public interface TrendItemListener {
		void onTrendItem(AnalysisDetail item);
	}

	public final RequestManager apiClient;
	/**
	 * Id returned by startRequest; 0 means no active request.
	 */
	public int subscriptionId;
	public Quote2 symbol;

	public TrendListPresenter(RequestManager arsClient, AccountSectionRegistry dataStore, TrendItemListener listener, BaseTradingSession settings) {
		this.apiClient = arsClient;
		this.dataStore = dataStore;
		this.listener = listener;
		this.settings = settings;
	}

	private BaseSeriesConfig buildRequest() {
		// The provider's own entry is preferred, with "Veldefen_General" as fallback. No entry, or
		// an entry without items, yields null and no subscription.
		AnalysesConfig section = dataStore.getEntry(AnalysisUtils.getDefaultProviderName(symbol));
		if (section == null) {
			section = dataStore.getEntry("Veldefen_General");
		}
		if (section == null || section.getItems() == null) {
			return null;
		}

		MonitorAnalysisParams request = new MonitorAnalysisParams(section, this);

		// The request registers this presenter as its listener. A false return from the
		// per-instrument profile step means no subscription, and it gets a fresh copy of the
		// session's symbol lists.
		if (!AnalysisUtils.applyProfileForInstrument(symbol, request, new HashMap<>(settings.getSymbolLists()))) {
			return null;
		}

		request.setMinCount(1);
		return request;
	}

	// Delivers the item to the listener on the main thread
	public final void notifyListener(final AnalysisDetail detail) {
		AbstractBaseApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onTrendItem(detail);
			}
		});
	}

	@Override
	public void onSeriesUpdated(String instr, int type, List details, boolean snapshot) {
		if (!instr.equals(symbol.getBasicQuote().getSymbol())) {
			return;
		}
		notifyListener((AnalysisDetail) details.get(0));
	}

	@Override
	public void onQuoteUpdated(String provider, int group, AnalysisHeadline headline, List affectedDetails) {

	}

	@Override
	public void onMessage(String instr, int eventType, AnalysisDetail detail) {
		if (!instr.equals(symbol.getBasicQuote().getSymbol())) {
			return;
		}
		notifyListener(detail);
	}

	/**
	 * Uses the same provider-then-"Veldefen_General" lookup as buildRequest; with no section it
	 * returns an empty list, otherwise every latest detail for the quote's source name.
	 */
	public List<AnalysisDetail> loadTrends() {
		AnalysesConfig section = dataStore.getEntry(AnalysisUtils.getDefaultProviderName(symbol));
		if (section == null) {
			section = dataStore.getEntry("Veldefen_General");
		}

		if (section == null) {
			return new ArrayList<>();
		}
		return apiClient.getAllLatest(AnalysisUtils.getSourceName(symbol));
	}

	public Quote2 getSymbol() {
		return symbol;
	}

	public boolean isSubscribed() {
		return subscriptionId != 0;
	}

	public void setSymbol(Quote2 quote) {
		symbol = quote;
	}

	/**
	 * A null quote stops the request and clears the symbol. The same quote only resubscribes if no
	 * request is active. A new quote replaces the old request.
	 */
	public void switchSymbol(Quote2 quote) {
		if (quote == null) {
			stopSubscription();
			symbol = null;
			return;
		}
		if (symbol == quote) {
			if (subscriptionId == 0) {
				startSubscription();
			}
			return;
		}
		// The symbol is set before startSubscription so that buildRequest uses the new quote.
		symbol = quote;
		stopSubscription();
		startSubscription();
	}

	public void startSubscription() {
		// The request is built even when already subscribed, but startRequest runs only when
		// subscriptionId is 0 and the request is not null, so calling this twice never opens two
		// requests.
		BaseSeriesConfig request = buildRequest();
		if (subscriptionId == 0 && request != null) {
			subscriptionId = apiClient.startRequest((MonitorAnalysisParams) request);
		}
	}

	@Override
	public void onSeriesLoaded(String instr, int type, List details, boolean snapshot) {

	}

	@Override
	public void onRequestFailed(String requestId, int error) {

	}

	public void stopSubscription() {
		if (subscriptionId != 0) {
			// Resetting to 0 after the release lets a later startSubscription open a new request.
			apiClient.releaseRequest(subscriptionId, this);
			subscriptionId = 0;
		}
	}
}
