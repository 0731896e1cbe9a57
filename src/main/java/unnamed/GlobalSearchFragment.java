/*
 * Runs an instrument search screen. Typed text is debounced, then matched first against instrument
 * lists held in memory: the trading account's instruments and the user's workspace lists. When
 * those give nothing, the query goes to an asynchronous search task whose results arrive through
 * searchCallback. Clicking a row in SearchResultAdapter carries out the action chosen in the
 * spinner (chart, list, portfolio, add or overlay), and that choice is kept in preferences per
 * overlayMode. Fields such as query, results, runningTask and pendingSearch link the steps, and
 * onCreateView must run before any search because it creates the handler, adapter and views the
 * other methods use.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.widget.HoloListView;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GlobalSearchFragment extends BaseFragment {
	/**
	 * Action labels read from resources. Every constructor reassigns these statics, and
	 * getActionOptions, the spinner listener and the click handlers compare selectedAction against
	 * them with equals.
	 */
	public static String actionChart, actionList, actionAdd, actionPortfolio,
			actionOverlay;

	/**
	 * Preference key for the saved queries. The same string is also kept as element 0 of
	 * recentHistory, so that list's size is above 1 only when at least one real query is stored.
	 */
	private static final String KEY_HISTORY = "recent_search_history";

	public Handler handler;
	/**
	 * Instruments of the trading account. They are built once by applyAccountInstruments, or taken
	 * from the trade connection or the workspace in initFromAccount; getTradingMatches returns
	 * null while this is unset.
	 */
	public WorkspaceCollection instrumentList;
	public VeldeFenTradingAccount account;
	/**
	 * All workspace-list entries merged by loadWorkspaceGroup(false); getWorkspaceInstruments
	 * searches this and gets null while it is unset.
	 */
	public WorkspaceCollection cachedList;
	public HoloListView resultList;
	public View listContainer;
	public SearchHandler.SearchCallback searchCallback;
	public String query;
	public SearchResultAdapter adapter;
	public ImageView searchIcon;
	public ProgressBar progressBar;
	public EditText searchInput;
	/**
	 * The debounced search posted on handler by onQueryChanged; it is replaced on every edit, so
	 * at most one is waiting.
	 */
	public Runnable pendingSearch;
	/**
	 * Results of the last remote search that finished without error. It is null until then and
	 * reset on every text change, which keeps loadSearchPage from paging stale results.
	 */
	public Collection results;
	public TextView emptyText;
	/**
	 * Task started through startTask; cancelTask calls rerun on it and then drops the reference.
	 */
	public AbstractAsyncTask runningTask;
	public String selectedAction;
	/**
	 * Recent queries in insertion order, with KEY_HISTORY at index 0. It is loaded in
	 * onCreateView, appended to by saveHistory and reset by onClearHistory.
	 */
	public List recentHistory;
	public AccountPreferences settingsStore;
	/**
	 * Global session listener that waits for the account's instrument categories. It is non-null
	 * only between its registration in initFromAccount and releasePendingRequest.
	 */
	public TradingSessionListener pendingRequest;
	/**
	 * Both flags are set only in onCreateView. accountMode enables account instrument matching and
	 * account-based search targets; includeWorkspace adds the workspace lists to local matches.
	 */
	public boolean accountMode = false;
	public boolean includeWorkspace = false;
	/**
	 * Instruments chosen for the current workspace that are not yet saved; submitPendingAdds
	 * writes them and finishes the activity.
	 */
	public List pendingAdds = new ArrayList();
	public boolean fromSearchContext = false;
	public Context overrideContext;
	public Workspace workspace;
	public boolean overlayMode;
	public boolean showExtra;

	/**
	 * Each construction re-reads the five action labels into the shared static fields from the
	 * application resources.
	 */
	public GlobalSearchFragment() {
		actionChart = AbstractBaseApplication.resources
				.getString(StringRes.actionChart);
		actionList = AbstractBaseApplication.resources
				.getString(StringRes.actionList);
		actionAdd = AbstractBaseApplication.resources
				.getString(StringRes.actionAdd);
		actionPortfolio = AbstractBaseApplication.resources
				.getString(StringRes.actionPortfolio);
		actionOverlay = AbstractBaseApplication.resources
				.getString(StringRes.actionOverlay);
	}

	/**
	 * ctx is kept as overrideContext, which setupListView prefers over the activity when it
	 * creates the adapter.
	 */
	public GlobalSearchFragment(Context ctx, Workspace workspace,
			boolean overlayMode, boolean showExtra) {
		this(workspace, overlayMode, showExtra);
		overrideContext = ctx;
	}

	/**
	 * showPortfolio is stored as showExtra and passed on to SearchResultAdapter.
	 */
	public GlobalSearchFragment(Workspace workspace, boolean overlayMode,
			boolean showPortfolio) {
		this();
		this.workspace = workspace;
		this.overlayMode = overlayMode;
		this.showExtra = showPortfolio;
	}

	/**
	 * Shows msg through the application, which decides from the activity whether a dialog can
	 * appear.
	 */
	private void showMessage(String msg) {
		getApp().showDialogIfActive(getActivity(), msg);
	}

	/**
	 * Returns null when the trading core has no active session, so callers must check the result
	 * before asking it anything.
	 */
	private VeldeFenTradingSettings getTradingSettings() {
		TradingAccountService client = getComponent().getTradingClientOf();
		AccountTradingSession session = client.getCore().getActiveSession();
		return session == null ? null : session.getTradingSettings();
	}

	/**
	 * Fills instrumentList from the given categories and adds the first local matches to the list.
	 * It runs from initFromAccount and from the posted session listener, so it can be reached more
	 * than once.
	 */
	private void applyAccountInstruments(AccountTradingSession session,
			final List categories) {
		// The session must belong to this fragment's account (compared by reference); events for
		// any other account are ignored.
		if (session.getAccount() != account) {
			return;
		}
		// An empty or null category list leaves instrumentList unset, so a later listener call
		// with real data can still fill it.
		if (categories == null || categories.size() <= 0) {
			return;
		}
		// Once instrumentList is built, later calls return here. The list is therefore filled at
		// most once while the field stays set, including across view recreation.
		if (instrumentList != null) {
			return;
		}
		instrumentList = new WorkspaceCollection();
		BaseTradingSession active = getApp().getCurrentSession();
		TradingAccountService client = getComponent().getTradingClientOf();
		QuoteMonitorManager stream = active.getStreamHandler();
		// Each instrument of each category becomes a custom workspace instrument bound to the
		// account and the active stream, and is added to the secondary list that
		// buildSearchResults also scans.
		for (int i = 0; i < categories.size(); i++) {
			InstrumentCategory category = (InstrumentCategory) categories.get(i);
			List<InstrumentInformation> instruments = category.getAllInstruments();
			if (instruments != null) {
				for (InstrumentInformation info : instruments) {
					WorkspaceInstrument instrument = TradingWorkspaceSynchronizer
							.createInstrument(info, account, stream, client);
					instrument.setCustom(true);
					instrumentList.addSecondary(instrument);
				}
			}
		}
		// Both result sets are inserted at position 0. The workspace rows go in first, so the
		// trading rows inserted next end up above them.
		if (includeWorkspace) {
			List workspaceResults = getWorkspaceInstruments();
			if (workspaceResults != null) {
				adapter.insertItems(0, workspaceResults);
			}
		}
		// getTradingMatches returns null while query is blank, so a first load before any typing
		// adds nothing here.
		List results = getTradingMatches();
		if (results != null) {
			adapter.insertItems(0, results);
		}
		if (adapter.getCount() > 0) {
			showResults();
		}
		// The listener has done its job once data arrived, so it is unregistered here;
		// onDestroyView does the same if no data ever came.
		releasePendingRequest();
	}

	private void releasePendingRequest() {
		if (pendingRequest != null) {
			getComponent().getTradingClientOf().getCore()
					.removeGlobalListener(pendingRequest);
			pendingRequest = null;
		}
	}

	/**
	 * Both the list and its container must be visible for rows or the empty text to show, since
	 * setupListView and setupViews start them hidden.
	 */
	public final void showResults() {
		resultList.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.VISIBLE);
		// The empty text shows in the list's place only while it has no rows.
		resultList.setEmptyView(emptyText);
	}

	/**
	 * The empty view is detached first so the empty text does not stay on screen while the list is
	 * hidden.
	 */
	public final void hideResults() {
		resultList.setEmptyView(null);
		resultList.setVisibility(View.GONE);
		listContainer.setVisibility(View.GONE);
	}

	/**
	 * loadSearchPage treats a progress bar that is not GONE as a task still running, so this pair
	 * of methods also guards paging.
	 */
	public final void showProgress() {
		searchIcon.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	public final void showIdle() {
		searchIcon.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Opens a quick-action popup anchored at the long-pressed row. Results from the adapter's own
	 * trading session, header and footer rows, and workspace entries without a provider id produce
	 * no menu.
	 */
	public void showItemMenu(final AdapterView parent, final View view,
			final int position, final long id) {
		QuickActionPopup quickmenu;
		int[] location;
		Rect itemRect;
		Object object;
		InstrumentSearchResult s;
		WorkspaceInstrument item;
		FragmentActivity activity;
		Resources resources;
		Drawable lightDrawable;
		Quote2 model;
		List myListWorkspaces;
		List modelList;
		List tradableWorkspaces;
		// The row's window coordinates plus its width and height give the rectangle the popup is
		// placed against; for example, a row at (0, 300) that is 720 by 96 gives Rect(0, 300, 720,
		// 396).
		location = new int[2];
		view.getLocationInWindow(location);
		itemRect = new Rect(location[0], location[1], location[0]
				+ view.getWidth(), location[1] + view.getHeight());

		quickmenu = new QuickActionPopup(getActivity(), view, itemRect);
		object = resultList.getItemAtPosition(position);
		s = null;
		item = null;

		if (object instanceof InstrumentSearchResult) {
			s = (InstrumentSearchResult) object;
			if (SearchResultAdapter.isOwnSession(s, adapter.getSession())) {
				return;
			}
			if (!s.header && !s.footer) {
				item = WorkspaceQuotesLoader.buildQuoteItem(s);
				// When the result comes from the same provider as the account, the item gets the
				// account's key, which later routes charts to the trading quote screen in
				// openChart.
				if (account != null
						&& account.getProvider().getId().equals(
								s.providerId)) {
					item.setTradingAccountKey(new InstrumentKey(account
							.getProviderId(), account.getTradingUsername()));
				}

			}
		} else if (object instanceof WorkspaceEntry) {
			if (workspace.getBasicWorkspace().getProviderId() != null) {
				item = ((WorkspaceEntry) object).getWorkspace();
			}
		}

		if (item == null)
			return;

		activity = getActivity();
		resources = getContext().getResources();
		lightDrawable = DrawableUtils.createTintedDrawable(
				ResourceIds2.listIcon, resources
						.getColor(ColorRes.iconColor));
		model = new Quote2(item);

		// The list entry and the portfolio entry appear only when at least one list does not yet
		// hold the instrument.
		myListWorkspaces = findMyListWorkspaces(model);
		if (myListWorkspaces.size() > 0) {
			modelList = new ArrayList();
			modelList.add(model);
			quickmenu.addItem(lightDrawable, actionList,
					new WorkspacePicker(activity, modelList,
							myListWorkspaces));

			if (isPortfolioInstalled()) {
				quickmenu.addItem(lightDrawable, actionPortfolio,
						new PortfolioActionListener((BaseActivity) activity,
								model, s));
			}
		}
		// A null username means the instrument cannot be traded, so no add-to-account entry is
		// offered.
		if (item.getUsername() != null) {
			tradableWorkspaces = findTradableWorkspaces(model);
			if (tradableWorkspaces.size() > 0) {
				modelList = new ArrayList();
				modelList.add(model);
				quickmenu.addItem(DrawableUtils.createTintedDrawable(
						ResourceIds2.accountIcon,
						resources.getColor(ColorRes.iconColor)),
						actionAdd,
						new AccountSelector(activity, modelList,
								tradableWorkspaces));
			}
		}

		// The chart entry is always added. With a workspace it uses that workspace's tab icon from
		// the provider registry, otherwise the default list icon, and its click runs the same path
		// as a plain row click.
		quickmenu.addItem(this.workspace != null ? DrawableUtils
				.createTintedDrawable(
						getComponent()
								.getProviderRegistry()
								.findTab(
										this.workspace.getBasicWorkspace()
												.getName3()).getIconResId(),
						resources.getColor(ColorRes.iconColor)) : lightDrawable,
				actionChart, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClick(parent, view, position, id);
					}
				});

		// Overlay returns the instrument's symbol, market and name to the calling activity through
		// sendOverlayResult.
		if (overlayMode) {
			quickmenu.addItem(DrawableUtils.createTintedDrawable(
					ResourceIds2.overlayIcon,
					resources.getColor(ColorRes.iconColor)),
					actionOverlay, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendOverlayResult(model.getBasicQuote().getSymbol(),
									model.getBasicQuote().getMarket(),
									model.getBasicQuote().getName());
						}
					});
		}
		quickmenu.show();
	}

	/**
	 * Opens a chart for a search result in a new locked one-item workspace. Which workspace type
	 * and which open call are used depends on whether the quote carries a trading account key.
	 */
	public final void openChart(InstrumentSearchResult s, Quote2 model) {
		FragmentActivity context;
		AbstractBaseApplication app;
		BaseTradingSession active;
		String category;
		WorkspaceInstrument item;
		boolean isForeign;
		WorkspaceDTO basic;
		Workspace ws;
		Workspace ws2;
		context = getActivity();
		app = getApp();
		active = app.getCurrentSession();
		category = s.category;
		// An empty category is treated like a missing one, so it cannot match the FX test below.
		if (category == null || category.equals("")) {
			category = null;
		} else {
			category = s.category;
		}
		item = model.getBasicQuote();
		isForeign = false;
		// The foreign flag is set only for instrument type 0 whose category starts with "FX"; for
		// example, category "FX Majors" with type 0 gives true, and type 1 gives false.
		if (item.getInstrumentType() == 0 && category != null
				&& category.startsWith("FX")) {
			isForeign = true;
		}

		basic = new WorkspaceDTO(s.symbol, false, isForeign);
		basic.setComment(active.getAppConfig().getDatePattern());
		basic.setEnabled(!active.getSettings().isRestricted());
		basic.setLocked(true);
		// Quotes without a trading account key open in a QuoteListItem through openQuote; keyed
		// quotes open in an AccountRecord at index 0 through openTradingFullQuote.
		if (model.getBasicQuote().getTradingAccountKey() == null) {
			ws = new QuoteListItem(basic);
			ws.addEntry(item);
			app.openQuote(ws, model, context, false);
		} else {
			ws2 = new AccountRecord(basic);
			ws2.addEntry(item);
			app.openTradingFullQuote(model, 0, getActivity(), ws2);
		}
	}

	/**
	 * The task is stored before it starts so cancelTask can reach it straight away; the progress
	 * bar stays up until the task's callback calls showIdle.
	 */
	public final void startTask(AbstractAsyncTask task) {
		logSearchEvent();
		showProgress();
		runningTask = task;
		task.start(getApp().getExecutor());
	}

	/**
	 * Fills the list for the current query. Local matches come first, and the remote task runs
	 * only when they are empty. A blank query shows the recent history instead.
	 */
	public final void performSearch() {
		cancelTask();
		List workspaceResults = null;
		List tradingResults = null;
		if (!StringUtils3.isBlank(query)) {
			VeldeFenTradingSettings settings = getTradingSettings();
			// Account instruments are matched only when the active session's settings say the
			// instrument list is supplied; otherwise no trading rows are added.
			if (accountMode && settings != null
					&& settings.isInstrumentListSupplied()) {
				tradingResults = getTradingMatches();
			}
			if (includeWorkspace) {
				workspaceResults = getWorkspaceInstruments();
			}
			// Trading rows are inserted first and workspace rows then go in at 0, so workspace
			// matches end up above trading matches.
			if (tradingResults != null) {
				adapter.insertItems(0, tradingResults);
			}
			if (workspaceResults != null) {
				adapter.insertItems(0, workspaceResults);
			}
			if (adapter.getCount() > 0) {
				showResults();
			} else {
				// With no local hits, the workspace lists are searched through
				// loadWorkspaceGroup(true), which covers only expanded lists, and those rows are
				// kept while the remote search runs.
				workspaceResults = getAccountInstruments();
				if (workspaceResults != null) {
					adapter.insertItems(0, workspaceResults);
				}
				// In accountMode the remote search runs over the account provider's collection;
				// otherwise it uses the network configuration's selection. A null target skips the
				// remote search.
				ItemCollection target = accountMode ? getAccountSearchTarget()
						: AppEnvironment2.getInstance().getNetworkConfig()
								.getSelection();
				if (target != null) {
					adapter.setSearchTarget(target.getItems());
					startTask(new FirstSearchLoadTask(query, target,
							searchCallback, getSearchScheduler()) {
						@Override
						public void reportError(Exception e,
								Collection foundResults, String msg) {
							showIdle();
							// Success keeps the found collection in results so that a later group
							// click can page it with loadSearchPage. Failure clears the list and
							// shows the search-failed message.
							if (e == null) {
								GlobalSearchFragment.this.results = foundResults;
								if (includeWorkspace) {
									getWorkspaceInstruments();
								}
							} else {
								resetResults();
								showMessage(getString(StringRes.searchFailed));
							}
						}
					});
				} else {
					// nothing more is searched: the list shows what was found, or its empty text
					showResults();
				}
			}
		} else {
			// Only KEY_HISTORY at index 0 means no saved queries, so nothing is shown.
			if (recentHistory.size() > 1) {
				showHistory(recentHistory);
			}
		}
	}

	/**
	 * Loads more rows for a result group through SearchInstrumentsLoader. It needs earlier remote
	 * results and no task in progress, checked by the progress bar being GONE.
	 */
	public final void loadSearchPage(SearchDirectory symbolInfo) {
		if (results == null || progressBar.getVisibility() != View.GONE) {
			return;
		}
		// Any running task is replaced; startTask then shows progress until handleResult hides it.
		cancelTask();
		startTask(new SearchInstrumentsLoader(query, symbolInfo,
				results, getSearchScheduler()) {
			@Override
			public void onCancelled(Exception error, Object result) {
				handleResult(error, (Void) result);
			}

			// Always returns the search icon. An error also shows the search-failed message, and
			// the row changes are left to the loader.
			public void handleResult(Exception exception, Void unused) {
				showIdle();
				if (exception != null) {
					showMessage(getString(StringRes.searchFailed));
				}
			}
		});
	}

	/**
	 * Does nothing without a running task. Otherwise it restores the idle icon, calls rerun on the
	 * task and drops the reference, so a second call does nothing.
	 */
	public void cancelTask() {
		if (runningTask != null) {
			showIdle();
			runningTask.rerun();
			runningTask = null;
		}
	}

	public final SearchHandler getSearchScheduler() {
		return getApp().getStorageFactory();
	}

	/**
	 * Returns the account provider's getIcon() collection as the remote search target, or null
	 * with no account, which makes performSearch skip the remote search.
	 */
	public final ItemCollection getAccountSearchTarget() {
		if (account == null) {
			return null;
		} else {
			return account.getProvider().getIcon();
		}
	}

	/**
	 * Returns null when there is no order cache or no account.
	 */
	public final Map getInstrumentMap() {
		// The map is keyed by category name, and each value is a list of WorkspaceDTO whose items
		// getTradingMatches and findTradableWorkspaces scan.
		Map result = null;
		OrderCache cache = getApp().getEventBus();
		if (cache != null && account != null) {
			result = cache.getOrdersFor(account.getProvider());
		}
		return result;
	}

	/**
	 * Matches the query against cachedList, which only loadWorkspaceGroup(false) fills with all
	 * workspace lists.
	 */
	public final List getWorkspaceInstruments() {
		return collectMatches(cachedList);
	}

	/**
	 * Loads the merged entries of the expanded lists only, without changing cachedList, and
	 * matches the query against them.
	 */
	public final List getAccountInstruments() {
		WorkspaceCollection cache = loadWorkspaceGroup(true);
		return collectMatches(cache);
	}

	/**
	 * Returns null for a null collection or a blank query. Otherwise it builds one group labelled
	 * "Instruments" over the main and secondary lists with limiting off, and returns that group's
	 * paged rows.
	 */
	public final List collectMatches(WorkspaceCollection cache) {
		if (cache == null || StringUtils3.isBlank(query)) {
			return null;
		}
		String headerForSearch = AbstractBaseApplication.resources
				.getString(StringRes.searchResultsLabel);
		List groups = new ArrayList();
		groups.add(buildSearchResults(cache, query, "Instruments", headerForSearch,
				false));
		List results = new ArrayList();
		for (int i = 0; i < groups.size(); i++) {
			WorkspaceItemGroup group = (WorkspaceItemGroup) groups.get(i);
			if (group.size() > 0) {
				results.addAll(group.getPagedItems(query));
			}
		}
		return results;
	}

	/**
	 * Matches the query against the account's instruments. Without an instrument map it uses one
	 * group over instrumentList with limiting on; with a map it makes one group per category.
	 */
	public final List getTradingMatches() {
		if (instrumentList == null || StringUtils3.isBlank(query)) {
			return null;
		}
		String headerForTrading = AbstractBaseApplication.resources
				.getString(StringRes.searchResultsLabel);
		// A query with a space turns on strong comparison in matchScore, where slashes in names
		// count as spaces.
		final boolean isRange = query.contains(" ");
		List groups = new ArrayList();
		Map list = getInstrumentMap();
		if (list == null || list.size() <= 0) {
			String allInstruments = AbstractBaseApplication.resources
					.getString(StringRes.allInstruments);
			groups.add(buildSearchResults(instrumentList, query, allInstruments,
					headerForTrading, true));
		} else {
			instrumentList.getSecondaryList();
			// Each category key becomes its own group header, and every item of every WorkspaceDTO
			// listed under it is scored; rows with score -1 are dropped.
			for (Map.Entry entry : (Set<Map.Entry>) list.entrySet()) {
				String category = (String) entry.getKey();
				List instruments = (List) entry.getValue();
				WorkspaceItemGroup group = new WorkspaceItemGroup(category, headerForTrading);
				groups.add(group);
				for (int i = 0; i < instruments.size(); i++) {
					List symbols = ((WorkspaceDTO) instruments.get(i))
							.getItems();
					for (int j = 0; j < symbols.size(); j++) {
						WorkspaceInstrument item = (WorkspaceInstrument) symbols
								.get(j);
						int score = GlobalSearchFragment.matchScore(item,
								query, isRange);
						if (score != -1) {
							group.addItem(item, score, true);
						}
					}
				}
			}
		}
		// Empty groups are skipped, so a category with no hits adds no header row.
		List results = new ArrayList();
		for (int i = 0; i < groups.size(); i++) {
			WorkspaceItemGroup group = (WorkspaceItemGroup) groups.get(i);
			if (group.size() > 0) {
				results.addAll(group.getPagedItems(query));
			}
		}
		return results;
	}

	/**
	 * Lists the spinner choices. Overlay mode gives three; multi-account mode gives chart and list
	 * plus portfolio when installed; any other case gives chart only. The spinner position indexes
	 * into this same array.
	 */
	public String[] getActionOptions() {
		if (overlayMode) {
			return new String[] { actionChart, actionList, actionOverlay };
		} else if (getComponent().getAppConfig().isMultiAccountEnabled()) {
			if (isPortfolioInstalled()) {
				return new String[] { actionChart, actionList, actionPortfolio };
			} else {
				return new String[] { actionChart, actionList };
			}
		} else {
			return new String[] { actionChart };
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View rootView;
		List history;

		// recentHistory is rebuilt from preferences on each view creation, and the KEY_HISTORY
		// marker is put at index 0 when the stored text lacks it.
		rootView = inflater.inflate(ResourceIds4.globalSearchLayout, container, false);
		recentHistory = new ArrayList();
		handler = new Handler();
		settingsStore = new AccountPreferences(
				AbstractBaseApplication.appContext, getComponent()
						.getSettings());
		String tempString = settingsStore.getPrefs()
				.getString(KEY_HISTORY, "");
		history = StringUtils3.splitPipe(tempString);
		recentHistory.addAll(history);
		if (!recentHistory.contains(KEY_HISTORY)) {
			recentHistory.add(0, KEY_HISTORY);
		}

		// An account workspace enables account matching only. Outside a search context, both modes
		// need no configured data fields and a workspace without a filter. A search context always
		// enables both.
		if (workspace instanceof AccountRecord) {
			accountMode = true;
		} else if (!fromSearchContext) {
			if (getComponent().getAppConfig().getDataFields()
					.size() == 0) {
				if (workspace != null
						&& workspace.getBasicWorkspace()
								.getFilter() == null) {
					includeWorkspace = true;
					accountMode = true;
				}
			}
		} else {
			includeWorkspace = true;
			accountMode = true;
		}
		// setupViews must come before initFromAccount because applyAccountInstruments writes rows
		// into the adapter created there.
		setupViews(rootView);
		if (accountMode) {
			initFromAccount();
			if (includeWorkspace) {
				loadWorkspaceGroup(false);
			}
		}
		return rootView;
	}

	/**
	 * Loads the stored workspace lists if needed and merges their entries into one collection.
	 * expandOnly limits both the load check and the merge to expanded lists. The result is null
	 * when no list has entries.
	 */
	public final WorkspaceCollection loadWorkspaceGroup(boolean expandOnly) {
		WorkspaceCollection result;
		List workspaces;
		int i;
		List myListWorkspaces;
		int j;
		Workspace underlying;
		WorkspaceCollection list;
		result = null;
		workspaces = getComponent().getAppConfig()
				.getPrimaryList();
		// Load the stored workspaces once if the first relevant one has no entries yet.
		for (i = 0; i < workspaces.size(); i++) {
			// A list is skipped when it is collapsed while expandOnly is set, or when its entries
			// are already loaded. The first list left triggers one loadData call for the whole
			// configuration, and the loop stops there.
			underlying = (QuoteListItem) workspaces.get(i);
			if (!underlying.getBasicWorkspace().isExpanded() && expandOnly
					|| underlying.getEntries() != null)
				continue;
			Sized requestContext = app.getServiceLocator()
					.getLogger();
			ShortMapping errorHandler = app.getSubscriptionManager();
			UserWorkspaceStore store = new UserWorkspaceStore(getContext(), getServices());
			try {
				getComponent().getAppConfig().loadData(
						getApp().getExecutor(),
						store, requestContext,
						errorHandler, false);
			} catch (Exception e) {
				// A failed load is only logged, and the merge below then works with whatever
				// entries exist.
				e.printStackTrace();
			}
			break;
		}
		myListWorkspaces = getComponent().getAppConfig()
				.getPrimaryList();
		// A copy of the first non-null entries collection becomes the result (so that list's own
		// entries stay its own), and each later non-null one is merged into it, including lists it
		// does not have yet.
		for (j = 0; j < myListWorkspaces.size(); j++) {
			underlying = (QuoteListItem) myListWorkspaces.get(j);
			// With expandOnly false every list is merged; with it true only expanded lists are,
			// matching the filter of the load loop above.
			if (underlying.getBasicWorkspace().isExpanded() || !expandOnly) {
				list = underlying.getEntries();
				if (result == null && list != null) {
					result = new WorkspaceCollection();
					result.mergeFromCollection(list);
				} else if (list != null) {
					result.mergeFromCollection(list);
					result.mergeMissingLists(underlying.getBasicWorkspace()
							.getItems(), underlying.getBasicWorkspace()
							.getNestedItems());
				}
			}
		}
		// cachedList is what getWorkspaceInstruments searches, so it is filled only when workspace
		// results are part of the search, and only with all the lists (not the expanded ones alone).
		if (includeWorkspace && !expandOnly) {
			cachedList = result;
		}
		return result;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		releasePendingRequest();
	}

	/**
	 * Styles the header and builds the icon, title, spinner, progress, empty text, list and input
	 * views in this order. searchIcon and progressBar must be found before showIdle, and the
	 * adapter must exist before showHistory.
	 */
	public final void setupViews(final View rootView) {
		ChartStyle style = getApp().getChartStyle();
		rootView.setBackgroundColor(style.getDecimals());
		final View header = rootView.findViewById(ViewIds.searchBar);
		header.setBackgroundColor(style.getDecimals());
		setupIconButton(rootView);
		styleTitle(rootView);
		setupActionSpinner(rootView);
		searchIcon = ((ImageView) rootView
				.findViewById(ViewIds.searchIcon));
		ViewStyles.applyImageTint(searchIcon,
				ResourceIds2.ndd_ic_menu_search_selector
				, style.getIndicatorStyle().getIconColor(),
				style.getIndicatorStyle().getPressedColor());

		progressBar = ((ProgressBar) rootView
				.findViewById(android.R.id.progress));
		showIdle();

		emptyText = (TextView) rootView.findViewById(ViewIds.emptyText);
		emptyText.setClickable(false);
		emptyText.setText(StringRes.emptyMessage);
		emptyText.setBackgroundColor(style.getDecimals());
		if (AbstractBaseApplication.getRegularTypeface() != null) {
			emptyText.setTypeface(AbstractBaseApplication
					.getRegularTypeface());
		}
		listContainer = rootView.findViewById(ViewIds.listContainer);
		// The container stays hidden until showResults or showHistory shows it.
		listContainer.setVisibility(View.GONE);
		listContainer.setBackgroundDrawable(DrawableUtils
				.createFadeDrawable(false));
		setupListView(rootView, style);
		setupSearchInput(rootView);

		if (recentHistory.size() > 1) {
			showHistory(recentHistory);
		}
	}

	/**
	 * Binds the action spinner and restores the last choice saved under a key that includes
	 * overlayMode, so overlay and normal screens remember their choices separately.
	 */
	public void setupActionSpinner(final View root) {
		final HoloSpinner spinner = ((HoloSpinner) root
				.findViewById(ViewIds.actionSpinner));
		AdapterView.OnItemSelectedListener selectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView parent,
					View view, int position, long id) {
				// The position indexes the array from a fresh getActionOptions call, which matches
				// the spinner's options as long as the configuration has not changed.
				selectedAction = getActionOptions()[position];
				SharedPreferences.Editor editor = settingsStore.getPrefs()
						.edit();
				editor.putString(
						"search_def_action_pref_" + overlayMode,
						selectedAction);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView parent) {
			}
		};
		List options = Arrays.asList(getActionOptions());
		SharedPreferences preferences = settingsStore.getPrefs();
		String selectedValue = preferences
				.getString("search_def_action_pref_" + overlayMode,
						(String) options.get(0));
		// A stored value missing from the current options leaves index 0. For example, a saved
		// portfolio choice with the portfolio no longer installed selects chart.
		int selectedIndex = 0;
		for (int i = 0; i < options.size(); i++) {
			if (selectedValue.equals(options.get(i))) {
				selectedIndex = i;
				break;
			}
		}
		HoloSpinner.bindSpinner(getContext(), options,
				selectedListener, spinner, selectedIndex,
				HoloSpinner.SpinnerAlignment.LEFT);
	}

	public void styleTitle(View root) {
		TextView textView = (TextView) root.findViewById(ViewIds.title);
		ViewStyles.applyDefaultTheme(textView);
	}

	/**
	 * The info button opens showErrorDialog, which shows the search info text.
	 */
	public void setupIconButton(View root) {
		ChartStyle style = getApp().getChartStyle();
		ImageView infoIcon = (ImageView) root.findViewById(ViewIds.infoButton);
		ViewStyles.applyImageTint(infoIcon,
				ResourceIds2.ndd_ic_menu_info_selector
				, style.getIndicatorStyle().getIconColor(),
				style.getIndicatorStyle().getPressedColor());
		infoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showErrorDialog();
			}
		});
	}

	/**
	 * Creates the result list and its adapter. Its context comes from overrideContext if set, else
	 * the activity, else getContext(), and its session is the active one or, failing that, the
	 * pending one.
	 */
	public final void setupListView(View root, ChartStyle style) {
		BaseTradingSession session = getComponent();
		List searchItems = session.getAppConfig()
				.getDataFields();
		TradingAccountService client = session.getTradingClientOf();
		resultList = ((HoloListView) root.findViewById(ViewIds.resultList));
		resultList.setFastScrollEnabled(true);
		resultList.setBackgroundColor(style.getDecimals());
		resultList.setCacheColorHint(style.getDecimals());
		resultList.setFastScrollEnabled(false);
		resultList.setVisibility(View.GONE);
		resultList.applyThemeSelector(style);
		Context ctx = getContext();
		if (getActivity() != null) {
			Log.d("GlobalSearch", "initListView: parent = " + getActivity()
					.getParent());
			ctx = getActivity();
		}
		if (overrideContext != null) {
			ctx = overrideContext;
		}
		AccountTradingSession session2 = client.getCore().getActiveSession();

		if (session2 == null) {
			session2 = client.getCore().getPendingSession();
		}
		adapter = new SearchResultAdapter(ctx, searchItems, client,
				session2, style, workspace, showExtra);
		// This needs the adapter assigned just above, since setResultsFiltered passes straight
		// through to it.
		setResultsFiltered(true);
		adapter.setMenuListener(new SearchMenuListener() {
			@Override
			public void onAddClick(View view, int position) {
				addToFirstWorkspace(view, position);
				Log.d(GlobalSearchFragment.class.getName(),
						"onMenuAddClick: position = " + position);
			}

			@Override
			public void onClearHistory() {
				recentHistory.clear();
				recentHistory.add(0, KEY_HISTORY);
				settingsStore.getPrefs().edit().remove(KEY_HISTORY)
						.apply();
				adapter.refresh();
			}

		});
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int pos, long id) {
						GlobalSearchFragment.this.onItemClick(parent, view,
								pos, id);
					}
				});
		// The long-click listener is optional, so a subclass returning null leaves long clicks
		// unhandled.
		AdapterView.OnItemLongClickListener listItemClickListener = createLongClickListener();
		if (listItemClickListener != null) {
			resultList.setOnItemLongClickListener(listItemClickListener);
		}
	}

	/**
	 * Sets account and instrumentList from the trading core. A pending session with instruments is
	 * applied directly; otherwise the trade connection's entries are used. An active read-only
	 * account, or one whose settings do not supply instruments, takes the workspace's entries; any
	 * other active account waits for category updates through a listener.
	 */
	public final void initFromAccount() {
		TradingAccountService client = getComponent().getTradingClientOf();
		TradingSessionManager core = client.getCore();
		AccountTradingSession active = core.getActiveSession();
		AccountTradingSession pending;
		AccountRecord connection;
		if (active == null) {
			pending = core.getPendingSession();
			if (pending != null
					&& pending.getAvailableInstruments() != null) {
				account = pending.getAccount();
				applyAccountInstruments(pending,
						pending.getAvailableInstruments());
			} else {
				connection = client.getTradeConnection();
				if (connection != null && connection.getEntries() != null) {
					account = connection.getAccount();
					instrumentList = connection.getEntries();
				}
			}
		} else {
			account = active.getAccount();
			VeldeFenTradingSettings settings = active
					.getTradingSettings();
			if (account.isReadOnly() || settings == null
					|| !settings.isInstrumentListSupplied()) {
				if (workspace != null) {
					instrumentList = workspace.getEntries();
				}
			} else {
				// Category updates arrive through this adapter. Each is posted to the handler
				// created in onCreateView, so applyAccountInstruments runs there.
				pendingRequest = new TradingSessionAdapter() {

					@Override
					public void onOrdersUpdate(
							AccountTradingSession session, List category) {
						// Apply the updated instrument list on the UI thread.
						handler.post(new BinaryTaskRunnable(session, category) {

							@Override
							public void execute(Object first, Object second) {
								apply((AccountTradingSession) first, (List) second);
							}

							public void apply(
									AccountTradingSession session,
									List categoryList) {
								applyAccountInstruments(session,
										categoryList);
							}
						});
					}

				};
				// The listener is added before the current instruments are applied, so an update
				// arriving while they are still empty is not lost. applyAccountInstruments removes
				// it once it succeeds.
				core.addGlobalListener(pendingRequest);
				applyAccountInstruments(active, active
						.getAvailableInstruments());
			}
		}
	}

	/**
	 * Gives the list to the adapter as its history rows and shows the list. searchCallback also
	 * uses it for remote search results.
	 */
	public final void showHistory(List history) {
		adapter.setHistory(history);
		showResults();
	}

	/**
	 * Appends the current query when it is non-blank and new, then stores the whole list,
	 * KEY_HISTORY marker included, as one joined string. A repeated query is never stored twice.
	 */
	public void saveHistory() {
		if (!recentHistory.contains(query) && !StringUtils3.isBlank(query)) {
			recentHistory.add(query);
			SharedPreferences.Editor editor = settingsStore.getPrefs().edit();
			String history = StringUtils3.joinListPipe(recentHistory);
			editor.putString(KEY_HISTORY, history);
			editor.commit();
		}
	}

	public interface SearchMenuListener {
		void onAddClick(View view, int position);

		void onClearHistory();
	}

	/**
	 * Handles a row click by its item type. Strings are history entries and restart the search,
	 * instrument results go to the group or instrument paths, and workspace entries either expand
	 * a layout or open through onWorkspaceAction after an entitlement check.
	 */
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The query is saved before the click is handled, so even clicks that leave the screen
		// record it.
		saveHistory();
		Object object = resultList.getItemAtPosition(position);
		if (object instanceof String) {
			searchFor((String) object);
		} else if (object instanceof InstrumentSearchResult) {
			InstrumentSearchResult instrument = (InstrumentSearchResult) object;
			if (instrument.isGroup() && !StringUtils3.isBlank(query)) {
				loadSearchPage(instrument.owner);
			} else {
				onInstrumentClick(instrument, view, position);
			}
		} else if (object instanceof WorkspaceEntry) {
			WorkspaceEntry entry = (WorkspaceEntry) object;
			WorkspaceInstrument ws = entry.getWorkspace();
			// An entry without an instrument but with a layout expands in place. Its paged rows
			// are inserted one position above the clicked row.
			if (ws == null && entry.getLayout() != null) {
				List paginated = entry.getLayout()
						.getPagedItems(query);
				adapter.insertItems(position - 1, paginated);
			} else if (ws != null) {
				Quote2 model = getComponent()
						.getStreamHandler().getOrCreateWorkspace(ws);
				EntitlementChecker checker = app
						.getCurrentSession().getMarketData();
				Boolean isVisible = checker
						.getWorkspaceEntitlement(
						model.getBasicQuote());
				// A non-TRUE entitlement, including null, shows the upgrade dialog instead of
				// opening the instrument.
				if (Boolean.TRUE.equals(isVisible)) {
					adapter.showMenuAt(view, position);
					onWorkspaceAction(model, view, entry.isVisible());
				} else {
					checker.showUpgradeDialog(getServices(), getActivity());
				}
			}
		}

	}

	/**
	 * Returns false when nothing is pending. Otherwise it puts all pending instruments at the head
	 * of the workspace's main list, saves with the task that fits the workspace's availability,
	 * and returns true; the activity finishes once the save task calls finishTask.
	 */
	public boolean submitPendingAdds() {
		if (pendingAdds.isEmpty()) {
			return false;
		}
		workspace.getEntries().insertAllMain(0, pendingAdds);
		final FragmentActivity context = getActivity();
		Runnable finishTask = new Runnable() {
			@Override
			public void run() {
				finishActivity(context);
			}
		};
		AbstractAsyncTask saveTask = null;
		if (workspace.isAvailable()) {
			saveTask = new WorkspaceSaveTask(context, 2, workspace, account,
					finishTask);
		} else {
			saveTask = new SimpleWorkspaceSaveTask(context, 2, workspace,
					finishTask);
		}
		saveTask.start(getApp().getExecutor());
		return true;
	}

	public static void finishActivity(FragmentActivity activity) {
		activity.finish();
	}

	/**
	 * Every text change clears the query, results and list, stops any task, and replaces the
	 * waiting search. For example, typing "EUR" quickly schedules three runs, and only the last
	 * runs, 500 ms after the final key.
	 */
	public final void onQueryChanged(Editable editable) {
		query = null;
		results = null;
		resetResults();
		cancelTask();
		if (pendingSearch != null) {
			handler.removeCallbacks(pendingSearch);
			pendingSearch = null;
		}
		// Debounce typing: search only after the input has been idle briefly.
		pendingSearch = new Runnable() {
			@Override
			public void run() {
				// The query is read from the input when the runnable runs and is trimmed, so "
				// eur " searches "eur" and is saved as such.
				query = searchInput.getText().toString().trim();
				performSearch();
				saveHistory();
			}
		};
		handler.postDelayed(pendingSearch, 500L);
	}

	public final void resetResults() {
		hideResults();
		adapter.refresh();
	}

	/**
	 * Setting the text fires the watcher, which clears query again and schedules a fresh search
	 * that reads the new text.
	 */
	public void searchFor(String queryString) {
		query = queryString;
		searchInput.setText(queryString);
	}

	public final void setupSearchInput(final View root) {
		searchInput = ((EditText) root.findViewById(ViewIds.searchInput));
		searchInput.setHintTextColor(AppNavigation.getAppState()
				.getHintColor());
		if (AbstractBaseApplication.getRegularTypeface() != null) {
			searchInput.setTypeface(AbstractBaseApplication
					.getRegularTypeface());
		}
		if (ViewStyles.isRtl()) {
			// align the text to the right for right-to-left layouts
			searchInput.setGravity(Gravity.RIGHT);
		}

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				onQueryChanged(editable);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Remote results may come from another thread, so they are posted to handler before
		// touching the adapter.
		searchCallback = new SearchHandler.SearchCallback() {
			@Override
			public void onResults(List results, String resultQuery,
					boolean acceptAllMatches) {
				BinaryTaskRunnable task = new BinaryTaskRunnable(results, resultQuery) {
					@Override
					public void execute(Object first, Object second) {
						handleResults((List) first, (String) second);
					}

					public void handleResults(List results, String query) {
						// ignore results of an outdated query
						if (query.equals(GlobalSearchFragment.this.query)) {
							showHistory(results);
						}

					}
				};
				handler.post(task);
			}
		};
	}

	/**
	 * Runs the action for a clicked instrument result. Groups page in more rows, and placeholders
	 * do nothing. Results from the adapter's own session are replaced by their related
	 * instruments. Other results go through the spinner action after the entitlement check.
	 */
	public void onInstrumentClick(InstrumentSearchResult searchResult,
			View view, Integer position) {
		if (searchResult.isGroup() && !StringUtils3.isBlank(query)) {
			loadSearchPage(searchResult.owner);
			return;
		}
		if (searchResult.isGroup() || searchResult.isPlaceholder())
			return;
		final AccountTradingSession bridgeSession = adapter.getSession();
		if (SearchResultAdapter.isOwnSession(searchResult, bridgeSession)) {

			List relatedInstruments = bridgeSession.getBridge()
					.getRelatedInstruments(searchResult.symbol);
			// Related instruments already known are shown at once as visible workspace entries;
			// otherwise a listener asks for them and shows them when the message arrives.
			if (relatedInstruments != null) {
				List clones = new ArrayList();
				for (InstrumentInformation information : (List<InstrumentInformation>) relatedInstruments) {
					WorkspaceInstrument instrument = TradingWorkspaceSynchronizer
							.createInstrument(information, bridgeSession.getAccount(),
									getComponent().getStreamHandler(),
									getComponent().getTradingClientOf());
					WorkspaceEntry wsEntry = new WorkspaceEntry(
							information.getName(), instrument, null);
					wsEntry.setVisible(true);
					clones.add(wsEntry);
				}
				adapter.setResults(clones);
			} else {
				bridgeSession.getBridge().addTradingListener(
						new TradeListenerAdapter() {
							@Override
							public void onInstrumentUpdate(
									InstrumentInformation information) {
								bridgeSession
										.getBridge()
										.requestRelatedInstruments(
												information.getSymbol());
							}

							@Override
							public void onMessageReceived(String event,
									List returnValues) {
								// The listener removes itself on the first message, so only one
								// reply is applied.
								bridgeSession.getBridge().removeTradingListener(this);
								final List clones = new ArrayList();
								for (InstrumentInformation information : (List<InstrumentInformation>) returnValues) {
									WorkspaceInstrument instrument = TradingWorkspaceSynchronizer
											.createInstrument(information,
													bridgeSession.getAccount(),
													getComponent()
															.getStreamHandler(),
													getComponent()
															.getTradingClientOf());
									WorkspaceEntry wsEntry = new WorkspaceEntry(
											information.getName(), instrument,
											null);
									wsEntry.setVisible(true);
									clones.add(wsEntry);
								}
								// isResumed is checked before posting and again when the post
								// runs, since the fragment may pause in between.
								if (GlobalSearchFragment.this.isResumed()) {
									AbstractBaseApplication.mainHandler
											.post(new Runnable() {
												@Override
												public void run() {
													publishResults(clones);
												}

											});
								}
							}

							public final void publishResults(List list) {
								if (GlobalSearchFragment.this.isResumed()) {
									adapter.setResults(list);
								}
							}

						});
				bridgeSession.getBridge().resolveInstrumentForGroup(
						searchResult.symbol);
			}
			return;
		}

		WorkspaceInstrument wsInstrument = WorkspaceQuotesLoader
				.buildQuoteItem(searchResult);
		Quote2 cachedQuote = getComponent()
				.getStreamHandler().getOrCreateWorkspace(wsInstrument);
		// The account key is added only when the account's provider id equals the result's
		// provider id, which sends charts down the trading path of openChart.
		if (account != null
				&& account.getProvider().getId().equals(searchResult.providerId)) {
			wsInstrument.setTradingAccountKey(new InstrumentKey(account
					.getProviderId(), account.getTradingUsername()));
		}
		EntitlementChecker checker = app.getCurrentSession()
				.getMarketData();
		boolean isVisible = Boolean.TRUE.equals(checker.getWorkspaceEntitlement(cachedQuote
				.getBasicQuote()));
		// Chart and overlay need entitlement; list, portfolio and add do not. Any other
		// selectedAction value, null included, ends in the overlay branch.
		if (actionChart.equals(selectedAction)) {
			if (isVisible) {
				openChart(searchResult, cachedQuote);
			} else {
				checker.showUpgradeDialog(getServices(), getActivity());
			}
		} else if (actionList.equals(selectedAction)) {
			showListOptions(cachedQuote, view, position);
		} else if (actionPortfolio.equals(selectedAction)) {
			showPortfolioMenu(cachedQuote, view, searchResult);
		} else if (actionAdd.equals(selectedAction)) {
			addToPendingList(cachedQuote, view);
		} else {
			if (isVisible) {
				sendOverlayResult(searchResult.symbol, searchResult.providerId,
						searchResult.name);
			} else {
				checker.showUpgradeDialog(getServices(), getActivity());
			}
		}

	}

	/**
	 * Checks whether the string "com.veldefen.portfolio" is in the component's getInstruments()
	 * list; the portfolio menu entries and spinner option depend on it.
	 */
	public final boolean isPortfolioInstalled() {
		return getComponent().getInstruments().contains(
				"com.veldefen.portfolio");
	}

	/**
	 * Queues the clicked row's instrument for the current workspace without touching its entries;
	 * submitPendingAdds writes it later. An instrument already in the main list, matched by full
	 * key, is skipped.
	 */
	public final void addToFirstWorkspace(View view, int position) {
		Object object = resultList.getItemAtPosition(position);
		WorkspaceInstrument item = null;
		if (object instanceof InstrumentSearchResult) {
			InstrumentSearchResult info = (InstrumentSearchResult) object;
			item = WorkspaceQuotesLoader.buildQuoteItem(info);
			if (account != null
					&& account.getProvider().getId().equals(
							info.providerId)) {
				item.setTradingAccountKey(new InstrumentKey(account
						.getProviderId(), account.getTradingUsername()));
			}
		} else if (object instanceof WorkspaceEntry) {
			WorkspaceEntry wEntry = (WorkspaceEntry) object;
			item = wEntry.getWorkspace();
		}

		if (item == null)
			return;
		if (workspace.getEntries().findInMain(item.getFullKey()) != null) {
			return;
		}
		// New items go to the front, so the most recently added instrument is first in
		// pendingAdds.
		pendingAdds.add(0, item);
		workspace.getBasicWorkspace()
				.setUpdatedAt(System.currentTimeMillis());
		Toast.makeText(getContext(),
				item.getName() + " added to " + workspace.getTag() + ".",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offers the instrument to the lists that do not hold it. The direct add happens only when the
	 * list action is the sole option; otherwise a WorkspacePicker over those lists opens.
	 */
	public final void showListOptions(final Quote2 model,
			final View view, Integer position) {
		List allLists = findMyListWorkspaces(model);
		List modelList = new ArrayList();
		modelList.add(model);
		String[] actions = getActionOptions();
		if (actions.length == 1 && actions[0].equalsIgnoreCase(actionList)) {
			ListActionListener action = new ListActionListener(getActivity(),
					modelList, workspace);
			// A row position means the instrument is queued for the workspace and the adapter
			// shows the row's menu; without a position the list action's click runs on the view.
			if (position != null) {
				addToFirstWorkspace(view, position);
				adapter.showMenuAt(view, position);
			} else {
				action.onClick(view);
			}
		} else {
			new WorkspacePicker(getActivity(), modelList, allLists)
					.onClick(view);
		}
	}

	public final void showListMenu(final Quote2 model, final View view) {
		showListOptions(model, view, null);
	}

	/**
	 * Tradable instruments, those with a username, are added straight into an account workspace
	 * when add is the only action. Otherwise an AccountSelector over the tradable workspaces
	 * opens. Untradable ones only get a toast.
	 */
	public final void addToPendingList(final Quote2 model, final View view) {
		if (model.getBasicQuote().getUsername() == null) {
			Toast.makeText(getContext(), "Instrument not tradable",
					Toast.LENGTH_LONG).show();
			return;
		}
		List allSub = findTradableWorkspaces(model);

		List modelList = new ArrayList();
		modelList.add(model);
		String[] actions = getActionOptions();
		if (actions.length == 1 && actions[0].equalsIgnoreCase(actionAdd)
				&& workspace != null && workspace instanceof AccountRecord) {
			// The instrument is skipped if its full key is already in the main list. Otherwise it
			// is inserted at the front right away and also appended to pendingAdds.
			if (workspace.getEntries().findInMain(
					model.getBasicQuote().getFullKey()) != null) {
				return;
			}
			WorkspaceInstrument item = model.getBasicQuote();
			pendingAdds.add(item);
			workspace.getEntries().insertMain(0, item);
			workspace.getBasicWorkspace().setUpdatedAt(
					System.currentTimeMillis());
			Toast.makeText(getContext(),
					item.getName() + " added to " + workspace.getTag() + ".",
					Toast.LENGTH_SHORT).show();
		} else {
			new AccountSelector(getActivity(), modelList, allSub).onClick(view);
		}
	}

	public final void showPortfolioMenu(final Quote2 model, final View view,
			InstrumentSearchResult item) {
		new PortfolioActionListener((BaseActivity) getActivity(), model, item)
				.onClick(view);
	}

	/**
	 * Runs the spinner action for a workspace entry. A null action opens the quote like chart
	 * does; list and add go to their menus; any other action goes to sendOverlayResult. Nothing
	 * happens without a workspace.
	 */
	public void onWorkspaceAction(final Quote2 model, View view,
			boolean isQuoteVisible) {
		if (workspace == null) {
			return;
		}
		if (selectedAction == null || actionChart.equals(selectedAction)) {
			WorkspaceCollection list = workspace.getEntries();
			if (list != null) {
				list.indexOf(model.getBasicQuote());
				AbstractBaseApplication app = getApp();
				int index = list.indexOf(model.getBasicQuote());
				// Visible entries open the trading full quote at the instrument's index in the
				// workspace; others open the regular quote screen.
				if (isQuoteVisible) {
					app.openTradingFullQuote(model, index, getActivity(),
							workspace);
				} else {
					app.openQuote(workspace, model, getActivity(),
							false);
				}
			}
		} else if (actionList.equals(selectedAction)) {
			showListMenu(model, view);
		} else if (actionAdd.equals(selectedAction)) {
			addToPendingList(model, view);
		} else {
			sendOverlayResult(model.getBasicQuote().getSymbol(), model
					.getBasicQuote().getMarket(), model.getBasicQuote()
					.getName());
		}
	}

	/**
	 * Returns the instrument to the calling activity with result code 123 and three string extras,
	 * then finishes that activity.
	 */
	public final void sendOverlayResult(String symbol, String provider, String name) {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("overlay_symbol", symbol);
		bundle.putString("overlay_provider", provider);
		bundle.putString("overlay_name", name);
		data.putExtras(bundle);
		getActivity().setResult(123, data);
		getActivity().finish();
	}

	/**
	 * Collects account workspaces that can take the instrument; it is empty with no active trading
	 * session. Workspaces without entries are loaded first with one shared AccountGroup per call;
	 * a failed load is only logged.
	 */
	public final List findTradableWorkspaces(Quote2 model) {
		List subAccounts = new ArrayList();
		AbstractBaseApplication app = getApp();
		BaseTradingSession active = app.getCurrentSession();
		TradingAccountService client = active.getTradingClientOf();
		AccountTradingSession session = client.getCore().getActiveSession();
		if (session != null) {
			VeldeFenTradingAccount account = session.getAccount();
			List data = session.getBridge().getVisibleSupportedInstruments();
			Sized context = app.getStorageManager();
			ShortMapping handler = app.getSubscriptionManager();
			List accounts = active.getAppConfig().getSecondaryList();
			UserAccount settings = active.getSettings();
			AccountGroup group = null;
			Boolean persistPerAccount = null;
			for (int i = 0; i < accounts.size(); i++) {
				AccountRecord profile = (AccountRecord) accounts.get(i);
				if (profile.getEntries() == null) {
					if (group == null) {
						group = new AccountGroup(app.getBaseContext(), active
								.getSettings());
						persistPerAccount = new AccountPreferences(app.getBaseContext(),
								active.getSettings())
								.isPersistTradeboardInstrumentsPerAccount();
					}
					try {
						profile.setWorkspace(account, group.loadWorkspaces(data,
								persistPerAccount, account, profile
										.getEntries(), context, handler,
								profile.getTitle()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Workspaces with quote keys qualify when any DTO under one of those keys in the
				// instrument map holds a matching instrument. Those without keys qualify when they
				// are at index 6 or deletable and do not yet hold the instrument.
				List workspaces = profile.getBasicWorkspace().getQuotes();
				Map map = getInstrumentMap();
				if (workspaces != null) {
					for (int j = 0; j < workspaces.size(); j++) {
						List list2 = map == null ? null : (List) map.get(workspaces.get(j));
						if (list2 != null) {
							for (int k = 0; k < list2.size(); k++) {
								WorkspaceDTO dto = (WorkspaceDTO) list2
										.get(k);
								WorkspaceInstrument match = findMatchingInstrument(
										dto, model.getCurrency(), model
												.getSymbolName());
								if (match != null) {
									subAccounts.add(profile);
									break;
								}
							}
						}
					}
				} else {
					if ((profile.getBasicWorkspace().getIndex() == 6 || profile
							.getBasicWorkspace().isDeletable())
							&& profile.getEntries() != null
							&& profile.getEntries().findByIdentity(
									model.getCurrency(), model.getSymbolName()) == null) {
						subAccounts.add(profile);
					}
				}
			}
		}
		return subAccounts;
	}

	/**
	 * Looks in the nested items first and returns any whose symbol equals currency and market
	 * equals name. Plain items match only when they are also custom. Returns null when neither
	 * list has a match.
	 */
	public WorkspaceInstrument findMatchingInstrument(
			WorkspaceDTO accountRecord, String currency, String name) {
		List nestedList = accountRecord.getNestedItems();
		WorkspaceInstrument instrument;
		for (int i = 0; i < nestedList.size(); i++) {
			instrument = (WorkspaceInstrument) nestedList.get(i);
			if (instrument.getSymbol().equals(currency)
					&& instrument.getMarket().equals(name)) {
				return instrument;
			}
		}
		List items = accountRecord.getItems();
		for (int i = 0; i < items.size(); i++) {
			instrument = (WorkspaceInstrument) items.get(i);
			if (instrument.getSymbol().equals(currency)
					&& instrument.getMarket().equals(name)
					&& instrument.isCustom())
				return instrument;
		}
		return null;
	}

	/**
	 * Returns the lists titled "My List" or marked deletable that do not yet hold the instrument.
	 * Lists without entries are filled through WorkspaceWriter first, and one that fails is
	 * skipped.
	 */
	public final List findMyListWorkspaces(Quote2 model) {
		AbstractBaseApplication app = getApp();
		BaseTradingSession active = app.getCurrentSession();
		List workspaces = active.getAppConfig().getPrimaryList();
		List result = new ArrayList();
		UserAccount settings = active.getSettings();
		Sized context = app.getServiceLocator().getLogger();
		ShortMapping handler = app.getSubscriptionManager();
		UserWorkspaceStore store = null;
		for (int i = 0; i < workspaces.size(); i++) {
			Workspace workspaceRecord = (QuoteListItem) workspaces.get(i);
			if (workspaceRecord.getTitle().equals("My List")
					|| workspaceRecord.getBasicWorkspace().isDeletable()) {
				if (workspaceRecord.getEntries() == null) {
					if (store == null) {
						store = new UserWorkspaceStore(getActivity(), settings);
					}
					try {
						WorkspaceWriter.write(workspaceRecord, store,
								context, settings.isDemoMode(), handler);
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}
				}
				if (workspaceRecord.getEntries().findByIdentity(
						model.getCurrency(), model.getSymbolName()) == null) {
					result.add(workspaceRecord);
				}
			}
		}
		return result;
	}

	/**
	 * Returns 0 when the name matches, 1 when the symbol matches and -1 otherwise.
	 */
	public static int matchScore(WorkspaceInstrument entry,
			String compareString, boolean strongCompare) {
		// With strongCompare set, slashes in the name become spaces. For example, name "EUR/USD"
		// and query "EUR USD" gives 0. With name "Euro Dollar", symbol "EURUSD" and query "usd",
		// the name misses and the symbol hits, giving 1.
		String compareValue = entry.getName();
		if (strongCompare && compareValue != null) {
			compareValue = compareValue.replace("/", " ");
		}
		if (compareValue != null
				&& StringUtils3.containsIgnoreCase(compareValue,
						compareString)) {
			return 0;
		} else {
			if (StringUtils3.containsIgnoreCase(entry.getSymbol(),
					compareString)) {
				return 1;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Scores every entry of the main list and then the secondary list and adds the hits to one
	 * group with their score. shouldLimit is passed through as the third argument of addItem.
	 */
	public static WorkspaceItemGroup buildSearchResults(
			WorkspaceCollection collection, String queryString,
			String headerLabel, String instrumentLabel, boolean shouldLimit) {
		WorkspaceItemGroup itemGroup = new WorkspaceItemGroup(
				headerLabel, instrumentLabel);
		boolean strongCompare = queryString.contains(" ");
		WorkspaceList items = collection.getMainList();
		int score;
		WorkspaceInstrument entry;
		for (int i = 0; i < items.getSize(); i++) {
			entry = (WorkspaceInstrument) items.getItem(i);
			score = matchScore(entry, queryString, strongCompare);
			if (score != -1) {
				itemGroup.addItem(entry, score, shouldLimit);
			}
		}
		items = collection.getSecondaryList();
		for (int i = 0; i < items.getSize(); i++) {
			entry = (WorkspaceInstrument) items.getItem(i);
			score = matchScore(entry, queryString, strongCompare);
			if (score != -1) {
				itemGroup.addItem(entry, score, shouldLimit);
			}
		}
		return itemGroup;
	}

	/**
	 * Sends an "instrument_search" analytics event whose "search_str" parameter is the current
	 * query; startTask calls it for every remote search.
	 */
	public void logSearchEvent() {
		HashMap params = new HashMap();
		params.put("search_str", query);
		getApp();
		AbstractBaseApplication.sendAnalyticsEvent("instrument_search", params);
	}

	public AdapterView.OnItemLongClickListener createLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				Object itemInList = resultList
						.getItemAtPosition(position);
				// Header rows take the long click without opening a menu; every other row opens
				// showItemMenu. The listener always reports the click as handled.
				if (itemInList instanceof InstrumentSearchResult) {
					InstrumentSearchResult result = (InstrumentSearchResult) itemInList;
					if (result.header) {
						return true; // do nothing
					}
				}
				showItemMenu(parent, view, position, id);
				return true;
			}

		};
	}

	public void setResultsFiltered(boolean filtered) {
		adapter.setFiltered(filtered);
	}

	/**
	 * Shows the search info text in an alert dialog whose OK button only dismisses it.
	 */
	public final void showErrorDialog() {
		ThemedAlertDialog dialog = new ThemedAlertDialog(getActivity());
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(getContext().getString(StringRes.searchInfo));
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(StringRes.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

}
