/*
 * Loads and shows the news list for one fragment key, either for all selected sources or for a
 * single quote. refreshNews uses the symbol book's lookup map, the checked-source string and the
 * filter sub-items to choose a path. It fills the list from the live adapter, builds a monitor
 * request for the main adapter, or fetches the source catalogue first. loadNewsForQuery does the
 * same for one quote after an entitlement check, and also refreshes the live adapter with that
 * quote's symbols. onResume chooses between the two through pendingQuery, and onPause and every
 * manual reload cancel the main request and reset the live adapter first.
 */
package com.veldefen.ui.newsceltick;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.news.framework.app2.requests.MonitorRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.FilterSettings;
import unnamed.Quote2;
import unnamed.TradeReport;
import unnamed.ViewIds;

public class NewsListFragment extends AbstractCeltickFragment {
    public final List sourceList;
    public Quote2 pendingQuery;

    public NewsListFragment(final List list, final String id, final Quote2 monitorNews) {
        super(list, id, monitorNews, null);
        sourceList = list;
        // A click on the fragment's button cancels pending work and reloads all sources, ignoring
        // pendingQuery.
        super.setClickListener(view -> { resetCaches();refreshNews();});
        if (monitorNews != null) {
            this.pendingQuery = monitorNews;
        }
    }

    public void resetAndLoad(final Quote2 monitorNews) {
        // The quote is kept as the one to load on resume, so a list not resumed now loads it when it is.
        this.pendingQuery = monitorNews;
        try {
            resetCaches();
            loadNewsForQuery(monitorNews);
        } catch (Exception e) {
        }
    }
    
    public void prepareQuery (Quote2 show) {
    	// A quote without a source is first rebuilt as a new workspace instrument with the same
    	// key, name and decimals, and registered with the stream handler. The news load waits
    	// until that handler delivers a message.
    	if (show.getSource() != null) {
    		refreshForQuery(show);
    	} else {
    		final Quote2 created = new Quote2(new WorkspaceInstrument(show.getBasicQuote().getFullKey(), show.getBasicQuote().getName(), getComponent().getGlobalState())); 
    		
    		created.getBasicQuote().setAllDecimals(show.getBasicQuote().getAllDecimals());
    		getComponent().getStreamHandler().monitorList(Arrays.asList(created), new Handler() {
    			@Override
    			public void handleMessage(Message msg) {
    				super.handleMessage(msg);
    				refreshForQuery(created);
    			}
    		}, null);
    	}
    }

	public void refreshNews() {
		View sharedView = getView();
		// Here emptyView holds the news list view and loadingView holds the empty-text view, and
		// the list is shown at the start.
		final View emptyView = sharedView.findViewById(ViewIds.newsList);
		emptyView.setVisibility(View.VISIBLE);
		final View loadingView = sharedView.findViewById(ViewIds.emptyText);
		final TradeReport report = getComponent().getSymbolBook(getFragmentKey());
		Map lookUps;
		String minimizedChecked;
	
		// The time taken to read the stored selection is printed to standard error.
		long startTemp = System.currentTimeMillis();
		lookUps = report.getLookup();
		minimizedChecked = dataRequester.getMainAdapter().getMinimizedCheckedSources(getComponent(), getContext(), getFragmentKey());
		long endTemp = System.currentTimeMillis();
		System.err.println(">>>>total getChechedData"+getFragmentKey() +":" + (endTemp - startTemp));
		// Neither a lookup map nor a checked-source string is stored, so nothing has been selected
		// yet.
		if (lookUps.isEmpty() && minimizedChecked.isEmpty()) {
	
			loadingView.setVisibility(View.GONE);
			// With no filter sub-items, the source edits are applied and the list comes straight
			// from the live adapter for the visible filters.
			if (filterHelper.getAllSubItems().isEmpty()) {
				dataRequester.getMainAdapter().applySourceEdits(sourceList, report, dataRequester.getLiveAdapter());
				List<FilterSettings> filters = collectVisibleItems();
				dataRequester.getLiveAdapter().refresh(getItemList(), viewModel, filters, null, report);
			} else {
				// Book items from an earlier fetch are reused; otherwise the source catalogue for
				// this fragment type is fetched first.
				if (!report.getItems().isEmpty()) {
					final List tempSources = dataLoader.buildRequestSources(report.getItems(), sourceList);
					dataRequester.getMainAdapter().applyMonitorSources(tempSources, report, filterHelper.getAllSubItems(), getServices().getIsoCountryCode());
					applyCachedResults(report, minimizedChecked);
				} else {
					final List sources = filterHelper.filterByType(sourceList, getFragmentKey());
					dataLoader.requestAll(new CelltickSourceLoader.SourceCallback() {
						@Override
						public void onLoaded(List entries, int count) {
							
							report.setEntries(entries);
							List requestSources = dataLoader.buildRequestSources(entries, sourceList);
							report.setItems(requestSources);
							dataRequester.getMainAdapter().applyMonitorSources(requestSources, report, filterHelper.getAllSubItems(), getServices().getIsoCountryCode());
							// A busy main adapter keeps its current request, but the fetched
							// sources stay stored in the report.
							boolean idle = dataRequester.getMainAdapter().isIdle();
							if (!idle) {
								return;
							}
							applyCachedResults(report, minimizedChecked);
						}
	
						@Override
						public void onFailed(List entries, int count, String message) {
							
							report.setEntries(entries);
							// On failure the entries are still stored, and the empty-text view
							// replaces the list.
							loadingView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
	
						}
					}, sources);
	
				}
			}
	
		} else {
			loadingView.setVisibility(View.GONE);
			// A stored selection exists here. Without sub-items it is matched to the visible
			// filters locally; with them, a monitor request is built.
			if (filterHelper.getAllSubItems().isEmpty() ) {
				
				emptyView (emptyView, loadingView, lookUps, minimizedChecked);
			} else {
	
				buildAndSubmitRequest(emptyView, loadingView, report, lookUps, minimizedChecked);
			}
		}
	}

	public final void buildAndSubmitRequest(final View emptyView, final View loadingView, final TradeReport book, final Map lookUps, final String minimizedChecked) {

		MonitorRequest request = new MonitorRequest();
		long startTemp = System.currentTimeMillis();
		request = dataRequester.getMainAdapter().buildRequest(lookUps, minimizedChecked, book, getComponent(), getContext(), getFragmentKey(), filterHelper.getFirstId());
		long endTemp = System.currentTimeMillis();
		System.err.println(">>>>total buildReq"+getFragmentKey() +":" + (endTemp - startTemp));

		// A missing request, or one with no attachments, clears the live data, shows the
		// empty-text view and hides the button.
		if (request == null || request.getAttachments().isEmpty()) {
			viewModel.getLiveData().setValue(new ArrayList<>());
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			setButtonVisible(false);
		} else {
			List cachedItems = (List) viewModel.getLiveData().getValue();
			// The current list is passed on together with the new request.
			dataRequester.getMainAdapter().onRequestChanged(request, cachedItems);
		}
	}
	
	/**
	 * Picks the visible filters that the stored selection covers and refreshes the live adapter
	 * with only those.
	 */
	public final void emptyView (final View emptyView, final View loadingView, final Map lookUps,  final String minimizedChecked) {
		List filters = collectVisibleItems();
		List tempList = new ArrayList<>();
		Set keys = lookUps.keySet();
		final TradeReport book = getComponent().getSymbolBook(getFragmentKey());
		if (!lookUps.isEmpty()) {
			for (final Object object3 : keys) {
				final String key = (String)object3;
				for (Object item2 : filters) {
					FilterSettings filter = (FilterSettings) item2;
					final String iterName = filter.getName();
					final String keyItem = key;
					// A filter matches a key when its name equals the key with every "#null"
					// removed, ignoring case, and the key's list is not empty. For example, key
					// "Markets#null" with one entry selects filter "markets"; map values must be
					// Lists.
					final String keyReplaced = keyItem.replace("#null", "");
					if (((List) lookUps.get(key)).isEmpty() || (!iterName.toLowerCase().equals(keyReplaced.toLowerCase()))){
						continue;
					} else {
						tempList.add(filter);
					}
				}
			}
			if (tempList.isEmpty()) {
				ArrayList newList = new ArrayList<>();
				viewModel.getLiveData().setValue(newList);
				emptyView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			} else {
				dataRequester.getLiveAdapter().refresh(getItemList(), viewModel, tempList, null, book);
			}
		} else {
			// Without lookups, the checked-source string decides which visible filters are kept.
			tempList = dataRequester.getLiveAdapter().matchCheckedItems( minimizedChecked, filters);
			// No match clears the list and shows the empty-text view, as in the lookup branch.
			if (tempList.isEmpty()) {
				ArrayList newList = new ArrayList<>();
				viewModel.getLiveData().setValue(newList);
				emptyView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			} else {
				dataRequester.getLiveAdapter().refresh(getItemList(), viewModel, tempList, null, book);
			}
		}
	}

	public final void applyCachedResults(final TradeReport book, final String minimizedChecked) {
		Map lookUps = book.getLookup();
		MonitorRequest request;
		request = dataRequester.getMainAdapter().buildRequest(lookUps, minimizedChecked, book, getComponent(), getContext(), getFragmentKey(), filterHelper.getFirstId());
		if (request == null || request.getAttachments().isEmpty()) {
			// The argument is always true in this branch, so the empty-text view is shown and the
			// list hidden.
			setEmptyState(request == null || request.getAttachments().isEmpty());
		} else {
			// Without a view model the request is built but not sent.
			if (viewModel != null) {
				final List cachedItems = (List) viewModel.getLiveData().getValue();
				dataRequester.getMainAdapter().onRequestChanged(request, cachedItems);
			}
		}
	}

	public final void loadNewsForQuery(Quote2 monitorNews) {
		// Does nothing unless the fragment is resumed; onResume calls it again through
		// prepareQuery.
		if (!isResumed()) {
			return;
		}
		Quote2 quoteArg = monitorNews;
		boolean quoteAvailable = getComponent().getMarketData().hasNewsEntitlement(quoteArg.getBasicQuote());
		// Without a news entitlement for the quote, an empty list is shown and no source request
		// is made.
		if (!quoteAvailable) {
			final List emptyList = new ArrayList<>();
			updateList(emptyList, false, quoteAvailable);
			return;
		}
		TradeReport book = getComponent().getSymbolBook(getFragmentKey());
		// With an empty book, sources are fetched and the request is built in the callback, while
		// the live-adapter refresh below runs at once with the quote's symbols. A non-empty book
		// runs both steps immediately from its stored items.
		if (book.getItems().isEmpty()) {
			final List sources = filterHelper.filterByType(sourceList, getFragmentKey());
			dataLoader.requestAll(new CelltickSourceLoader.SourceCallback() {
				@Override
				public void onLoaded(final List entries, final int count) {
					// The fragment can be paused while the fetch runs, so the result is dropped
					// unless it is still resumed.
					if (!isResumed()) {
						return;
					}
					List selectedList = dataLoader.selectSourcesWithItems(entries, sourceList);
					SourceTreeFragment.removeUnavailable(selectedList, getComponent().getMarketData());
					final MonitorRequest request = dataRequester.getMainAdapter().buildRequestFromSources(selectedList, quoteArg, filterHelper.getFirstId());
					if (request == null || request.getAttachments().size() <= 0) {
						showItems(new ArrayList<>(), false);
					} else {
						final List cachedItems = (List) viewModel.getLiveData().getValue();
						dataRequester.getMainAdapter().onRequestChanged(request, cachedItems);
					}
				}

				@Override
				public void onFailed(final List entries, final int count, final String message) {
				}
			}, sources);
			List filters = collectVisibleItems();
			String[] symbols = buildSymbols(quoteArg);
			dataRequester.getLiveAdapter().refresh(sourceList, viewModel, filters, symbols, book);
		} else {
			List existingItems = book.getItems();
			List selectedList = dataLoader.selectSourcesWithItems(existingItems, sourceList);
			SourceTreeFragment.removeUnavailable(selectedList, getComponent().getMarketData());
			MonitorRequest monitorRequest = dataRequester.getMainAdapter().buildRequestFromSources(selectedList, quoteArg, filterHelper.getFirstId());
			if (monitorRequest != null && monitorRequest.getAttachments().size() > 0) {
				List cachedItems = (List) viewModel.getLiveData().getValue();
				dataRequester.getMainAdapter().onRequestChanged(monitorRequest, cachedItems);
			} else {
				showItems(new ArrayList<>(), false);
			}
			List filters = collectVisibleItems();
			String[] symbols = buildSymbols(quoteArg);
			dataRequester.getLiveAdapter().refresh(sourceList, viewModel, filters, symbols, book);
		}
	}

	public final void refreshForQuery(final Quote2 quote) {
		loadNewsForQuery(quote);
	}

	public void setEmptyState(boolean isLoading) {
		View containerView = getView();
		final View emptyView = containerView.findViewById(ViewIds.newsList);
		final View loadingView = containerView.findViewById(ViewIds.emptyText);
		// The visibility change is applied later through the fragment's handler, not at once.
		handler.post(new Runnable() {
			@Override
			public void run() {

				// True shows the empty-text view over the list, and false does the reverse.
				if (isLoading) {
					loadingView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public final void resetCaches() {
		// onPause, the reload button and resetAndLoad all call this before loading.
		dataRequester.getMainAdapter().cancelRequest();
		dataRequester.getLiveAdapter().reset();
	}

	@Override
	public void onPause() {
		super.onPause();
		resetCaches();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A set pendingUpdate skips the load for exactly one resume and is then cleared.
		if (pendingUpdate) {
			pendingUpdate = false;
			return;
		}
		// With a pending quote, resume loads news for that quote; otherwise all sources are
		// refreshed.
		Quote2 toLoad = pendingQuery;
		if (toLoad == null) {
			refreshNews();
		} else {
			prepareQuery(toLoad);
		}
	}
}
