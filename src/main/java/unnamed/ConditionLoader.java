/*
 * Loads analysis rows for one Quote2 condition through the inherited quote engine. setCondition
 * chooses a path: an engine without hasNftaSupport gets a one-shot snapshot built from the
 * AnalysesConfig for the condition's source name, falling back to the Veldefen_General entry; an
 * engine with it gets a monitored request for at least 20 items whose id is kept for paging and
 * release. A requestId of 0 means no live request, and clearViews releases the current one and
 * resets it to 0.
 */
package unnamed;

import com.veldefen.nfta.client.custom.RequestManager;

public class ConditionLoader extends NftaAnalysisBaseFragment {


	public Quote2 condition;
	public int requestId;
	public String sourceName = null;

	/**
	 * No condition gives a null key.
	 */
	@Override public String getRequestKey() {
		return condition == null ? null : AnalysisUtils.getSourceName(condition);
	}

	/**
	 * Initiate loading per condition.
	 */
	public void setCondition(Quote2 condition) {
		this.condition = condition;
		sourceName = AnalysisUtils.getDefaultProviderName(condition);

		// Without a condition, its source or an engine nothing can load, so the list is only
		// reset.
		if (condition == null || condition.getSource() == null || quoteEngine == null) {
			if (analysisListView != null) {
				analysisListView.reset();
			}

			return;
		}

		// The snapshot path runs loadInto with no session, so the request is built against
		// getComponent(); the listener is then told to dismiss.
		if (!hasNftaSupport(quoteEngine)) {
			loadForQuote2(quoteEngine, preferences);

			if (listener != null) {
				listener.onDismissed();
			}

			return;
		}

		if (listener != null) {
			listener.onDetailSelected(null, null);
		}

		if (analysisListView == null) {
			return;
		}

		// Release of the previous request in clearViews must come before loadData stores the new
		// requestId, or the old one would be lost unreleased.
		analysisListView.reset();

		clearViews();

		loadData();
	}

	public void loadFromRequest(BaseTradingSession session) {
		loadInto(session.getWorkspaceManager(), session.getThemeProvider(), session);
	}

	public void loadForQuote2(RequestManager quoteEngine, AccountSectionRegistry preferences) {
		loadInto(quoteEngine, preferences, null);
	}

	public void loadInto(RequestManager quoteEngine, AccountSectionRegistry preferences, BaseTradingSession session
	) {
		// loadInto needs setCondition to have stored a condition first.
		if (this.condition == null) {
			throw new RuntimeException("loadForQuote() must be called before this.");
		}

		if (hasNftaSupport(quoteEngine)) {
			onDetailChanged(null, null);
		} else {
			AnalysesConfig config = preferences.getEntry(sourceName);

			if (config == null) {
				config = preferences.getEntry("Veldefen_General");
			}

			if (config != null) {
				// Without an explicit session the component's symbol lists are used to apply the
				// instrument profile.
				SnapshotAnalysisParams request = buildRequestFor(preferences, session == null ? getComponent() : session);
				if (request != null) {
					quoteEngine.startSnapshot(request);

					// Support is checked again after the snapshot starts, so detail changes are
					// signalled if starting it enabled support.
					if (hasNftaSupport(quoteEngine)) {
						onDetailChanged(null, null);
					}
				}
			}
		}
	}

	public final SnapshotAnalysisParams buildRequestFor(AccountSectionRegistry preferences, BaseTradingSession session) {
		AnalysesConfig config = preferences.getEntry(sourceName);

		if (config == null) {
			config = preferences.getEntry("Veldefen_General");
		}

		SnapshotAnalysisParams request = new SnapshotAnalysisParams(config, this);

		// Returns null when the instrument profile cannot be applied to the condition, so no
		// snapshot is started.
		if (!AnalysisUtils.applyProfileForInstrument(this.condition, request, session.getSymbolLists())) {
			return null;
		}

		return request;
	}

	public final BaseSeriesConfig buildRequest() {
		AnalysesConfig config = preferences.getEntry(sourceName);

		if (config == null) {
			config = preferences.getEntry("Veldefen_General");
		}

		// With neither the source entry nor the general entry there is nothing to request.
		if (config == null) {
			return null;
		}

		MonitorAnalysisParams request = new MonitorAnalysisParams(config, this);

		if (!AnalysisUtils.applyProfileForInstrument(this.condition, request, getComponent().getSymbolLists())) {
			return null;
		}

		// Asks for at least 20 items, the same page size requestData uses.
		request.setMinCount(20);

		return request;
	}

	@Override public void loadData() {
		BaseSeriesConfig request = buildRequest();

		if (request == null) {
			return;
		}

		// An engine already listening for this request on this loader gets no second start.
		if (quoteEngine.isListening(request, this)) {
			return;
		}

		requestId = quoteEngine.startRequest((MonitorAnalysisParams) request);
	}

	@Override public void showAnalysisDetail(OrderAdapter instr, SelectionCallback callback) {
		callback.onSelected(condition);
	}

	@Override public void refreshView() {
		setCondition(condition);
	}

	@Override public void requestData() {
		if (requestId != 0) {
			// Pages by passing the current list count and a size of 20, only while a request is
			// live.
			quoteEngine.requestMore(requestId, getListCount(), 20);
		}
	}

	@Override public void clearViews() {
		if (requestId != 0) {
			quoteEngine.releaseRequest(requestId, this);
			requestId = 0;
		}
	}

}
