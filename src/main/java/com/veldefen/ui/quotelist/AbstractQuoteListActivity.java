/*
 * Base activity for a workspace's quote list. It lays out a list fragment and, depending on which
 * containers the layout has, either a chart detail pane beside it or a pair of full-quote and
 * summary panes, with detailMode choosing what is shown. onCreate reads the intent; a missing
 * workspace triggers a fallback, otherwise initialize builds the fragments and commits them in one
 * transaction. instruments holds listeners that receive the selected quote and its updates, and
 * chartFragments collects chart fragments that search, refresh and overlay requests look through.
 * detailMode is restored from saved state or per-workspace preferences and written back in
 * onPause.
 */
package com.veldefen.ui.quotelist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.chart.BaseChartFragment;
import com.veldefen.ui.nfta.AnalisisDetailActivity;
import com.veldefen.ui.nfta.analysis.AnalysesTrendsView;
import com.veldefen.ui.ExpandState;
import com.veldefen.ui.search.GlobalSearchActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityController;
import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ChartFragment;
import unnamed.ChartHandler;
import unnamed.ChartStyle;
import unnamed.ChartView;
import unnamed.DrawableUtils;
import unnamed.FragmentCallback;
import unnamed.Metadata;
import unnamed.MultiChartFragment;
import unnamed.NewsMonitor;
import unnamed.Quote2;
import unnamed.QuoteListener;
import unnamed.ResultListener;
import unnamed.StringUtils3;
import unnamed.SymbolFilter;
import unnamed.TabManager;
import unnamed.TradingChartView;
import unnamed.UserAccount;
import unnamed.ViewIds;
import unnamed.WorkspaceAccess;
import unnamed.BaseQuoteFragment;
import unnamed.ChartOpenRequest;

public abstract class AbstractQuoteListActivity<FragmentType extends QuoteListFragment, FullquoteFragment extends BaseQuoteFragment> extends BaseActivity implements QuoteListFragment.QuoteListCallback, SymbolFilter, FragmentCallback, BaseChartFragment.ChartHost, WorkspaceAccess, ChartHandler, QuoteListener {

    /**
     * Filled by the subclass's readIntent; when it or its basic workspace is null, onCreate takes
     * the fallback path and initialize never runs.
     */
    public Workspace workspace;
    public final AppEnvironment2 quoteConfig = AppEnvironment2.getInstance();
    public BaseQuoteFragment fullQuoteFragment;
    public ChartFragment detailFragment;
    public QuoteListFragment listFragment;
    /**
     * Current selection: forwarded quote updates are matched against its full key, and newly
     * registered listeners get it at once.
     */
    public Quote2 selectedItem;
    /**
     * Created only in onCreate when the workspace is valid; isPreferred adds listeners and matches
     * removes them.
     */
    public List<ResultListener> instruments;
    public String title;
    public int selectedTabIndex = 0;
    /**
     * In the single-chart layout true means the detail chart pane is shown; in the two-pane layout
     * it means the summary pane replaces the full quote pane.
     */
    public boolean detailMode;
    public MultiChartFragment summaryFragment;
    /**
     * attachChartView appends to it; nothing in this class removes entries.
     */
    public List chartFragments = new ArrayList<>();

    public static ChartFragment getChartFragment(final AbstractQuoteListActivity activity) {
         return activity.findChartFragment();
    }

    /**
     * Returns the first ChartFragment whose chart view and renderer both exist, skipping ones not
     * yet drawn; null when none is ready.
     */
    private ChartFragment findChartFragment() {
        for (Fragment frag : (List<Fragment>) this.chartFragments) {
            if (frag instanceof ChartFragment) {
                ChartFragment chartFrag = (ChartFragment)frag;
                
                if(chartFrag.getChartView() != null && chartFrag.getChartView().getRenderer() != null) {
                    return chartFrag;
                }
            }
        }
        return null;
    }
    
    public final void openSearch(int flags) {
        // The search result is handled in onActivityResult, which checks for result code 123.
        this.startActivityForResult(this.createSearchIntent(flags), 123);
        this.overridePendingTransition(AnimRes.search_enter, 0);
    }

    public final Intent createSearchIntent(int flags) {
        final Intent search = new Intent(this, GlobalSearchActivity.class);
        // Requires a non-null workspace.
        search.putExtra("WORKSPACE_NAME", this.workspace.getBasicWorkspace().getName3());
        search.putExtra("can.search.in.workspace", true);

        // chart_visible is set only when a ready chart fragment exists; otherwise the extra is
        // absent.
        ChartFragment chartFragment = findChartFragment();
        if (chartFragment != null) {
            search.putExtra("chart_visible", true);
        }

        search.setFlags(flags);
        return search;
    }
    
    @Override
    public void reset() {
    }

    public final void openSearchToAdd(int flags) {
        final Intent search = this.createSearchIntent(flags);
        search.putExtra("com.veldefen.extra_is_search_to_add_instrument", true);
        this.startActivityForResult(search, 123);
        this.overridePendingTransition(AnimRes.search_enter, 0);
    }

    @Override
    public boolean matches(final ResultListener listener) {
        // Removes the listener and returns whether it had been registered.
        return this.instruments.remove(listener);
    }

    public void showDefault() {
        setActionBarLogo(null);
    }

    public void toggleDetailMode() {
        detailMode = !detailMode;
        refreshUi();

        View detailContainer = getDetailContainer();
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The show branch needs a non-empty entry list; with no entries the hide branch runs even
        // though detailMode was just set to true.
        if (detailMode && workspace.getEntries() != null && !workspace.getEntries().isEmpty()) {
            detailContainer.setVisibility(View.VISIBLE);
            View main = this.getMainContainer();

            // The list container shrinks to wrap its content so the now-visible detail pane gets
            // the remaining width.
            main.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            listFragment.getView().requestLayout();
            // A new detail fragment is created for the current selection on every switch into
            // detail mode.
            detailFragment = this.createDetailFragment(selectedItem, workspace);
            ft.replace(detailContainer.getId(), detailFragment);

            // The list must be enabled first, because showDetailFragment returns early while the
            // list is disabled.
            this.listFragment.setListEnabled(true);
            this.showDetailFragment();
        } else {
            detailContainer.setVisibility(View.GONE);

            if (detailFragment != null) {
                ft.remove(detailFragment);
                detailFragment = null;
            }

            this.listFragment.setListEnabled(false);
            View main = this.getMainContainer();
            main.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            main.requestLayout();
            this.listFragment.expandPanelOnResume();

            // detailFragment is null by this point, so showing the shared view depends only on the
            // entitlement flag; selectedTabIndex is reset whenever it is shown.
            if (ActivityController.sharedView != null) {
                if (AppNavigation.hasEntitlement && isDetailDetached()) {
                    selectedTabIndex = 0;
                    ActivityController.sharedView.setVisibility(View.VISIBLE);
                } else {
                    ActivityController.sharedView.setVisibility(View.GONE);
                }
            }
        }

        // Executing pending transactions right after commit applies the fragment swap
        // synchronously, before the method returns.
        ft.commit();
        fm.executePendingTransactions();
    }

    public void toggleFragmentPanes() {
        // Uses detailMode from before the flip: the summary pane's chart is collapsed only when it
        // is shown and the workspace has entries; otherwise the full quote pane's expanded chart
        // is collapsed.
        if(detailMode && !workspace.getEntries().isEmpty()){
            if(summaryFragment.getExpandState().chartExpanded){
                summaryFragment.collapse();
            }
        }else{
            if(fullQuoteFragment.getExpandState().chartExpanded){
                fullQuoteFragment.collapse();
            }
        }
        
        detailMode = !detailMode;
        refreshUi();

        View fullQuoteContainer = getFullQuoteContainer();
        View summaryContainer = getSummaryContainer();

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (detailMode) {
            summaryContainer.setVisibility(View.VISIBLE);
            fullQuoteContainer.setVisibility(View.GONE);
            ft.replace(summaryContainer.getId(), summaryFragment);
            ft.remove(this.fullQuoteFragment);

            // Re-sends the current selection, with -1 and null as the other arguments, once the
            // summary pane has been swapped in.
            if (selectedItem != null) {
                this.onItemSelected(selectedItem, -1, null);
            }         
        } else {
            summaryContainer.setVisibility(View.GONE);
            fullQuoteContainer.setVisibility(View.VISIBLE);
            ft.replace(fullQuoteContainer.getId(), fullQuoteFragment);
            ft.remove(this.summaryFragment);
    
            // Same re-send after the full quote pane returns.
            if (selectedItem != null) {
                this.onItemSelected(selectedItem, -1, null);
            }
        }

        ft.commit();
        fm.executePendingTransactions();
    }

    // Switches between list/chart or full quote/summary panes, depending on the layout
    public void togglePanels() {
        // No full quote fragment means the single-chart layout, toggled only if it has a detail
        // container; with a full quote fragment the panes switch only if a summary container
        // exists; otherwise nothing happens.
        if (this.fullQuoteFragment == null) {
            if (getDetailContainer() != null) {
                toggleDetailMode();
            }
        } else if (getSummaryContainer() != null) {
            toggleFragmentPanes();
        }
    }

    @Override
    public void onItemDeselected(Quote2 field) {
        // The list hands on each shown row's new figures: the selected quote's reach the panes registered for it (a
        // large screen's full quote pages), from the last, as a full quote screen hands its stream's on (one may unregister).
        if (this.instruments != null && this.selectedItem != null && field.getBasicQuote().getFullKey().equals(this.selectedItem.getBasicQuote().getFullKey())) {
            for (int i = this.instruments.size() - 1; i >= 0; i--) {
                this.instruments.get(i).onResult(field);
            }
        }
    }

    @Override
    public void onEditRequested(QuoteListFragment fragment) {
        // NO_HISTORY keeps the search screen out of the back stack once it has finished.
        this.openSearchToAdd(Intent.FLAG_ACTIVITY_NO_HISTORY);
    }

    @Override
    public boolean isPreferred(final ResultListener listener) {
        // The listener is registered, then immediately given the current selection, which may be
        // null.
        final boolean added = this.instruments.add(listener);
        listener.onResult(selectedItem);
        return added;
    }

    @Override
    public void attachChartView(com.veldefen.ui.chart.ChartFragment fragment, ChartView view) {
        // The most recently attached chart fragment is also handed to the list as its listener.
        this.chartFragments.add(fragment);
        this.listFragment.setListener(fragment);
    }

    @Override
    public final Quote2 findItem(final String symbol) {
        final QuoteAdapter adapter = this.listFragment.getListView().getQuoteAdapter();
        final int size = adapter.getCount();
    
        for (int i = 0; i < size; i++) {
            final Quote2 field = adapter.getItem(i);
    
            // Linear scan comparing full keys case-insensitively; returns the first match or null.
            if (field.getBasicQuote().getFullKey().equalsIgnoreCase(symbol)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public void onQuoteUpdate(int accountId, int widgetId, String partnerKey, String provider, String symbol, long timestamp, Quote2 quote) {
        AnalisisDetailActivity.launch(this, quote, provider, symbol, widgetId, accountId, partnerKey, timestamp);
    }

    public abstract BaseQuoteFragment createFullQuoteFragment(ExpandState state);
    public abstract QuoteListFragment createListFragment(int mode, ExpandState expandState);
    public abstract MultiChartFragment createSummaryFragment();
    public abstract ChartFragment createDetailFragment(final Quote2 fullQuote, final Workspace workspace);

    @Override
    public final Quote2 getItemAt(final int index) {
        final QuoteAdapter adapter = this.listFragment.getListView().getQuoteAdapter();
        final int size = adapter.getCount();

        // Out-of-range indexes, including negatives, return null instead of throwing.
        if (index >= 0 && index < size) {
            return adapter.getItem(index);
        }
        return null;
    }

    @Override
    public final Workspace getWorkspace() {
        return this.workspace;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        // When canProceed is false, the intent is not read and no layout is built.
        if (!this.canProceed()) {
            return;
        }

        this.readIntent(this.getIntent());

        this.setPageTitle(this.workspace == null ? null : this.workspace.getTag());

        // Fallback: inside an editable tab host, hidden tabs are removed, saved asynchronously
        // only if something was removed and the user is not a guest, and the host refreshes its
        // tabs; a standalone activity finishes.
        if (this.workspace == null || this.workspace.getBasicWorkspace() == null) {
            final Activity parent = this.getParent();
            
            if (parent instanceof EditableTabActivity) {
                final BaseTradingSession session = this.getUserSession();
                final TabManager registry = session.getProviderRegistry();
                final boolean removed = registry.removeHiddenTabs();

                if (removed && !session.getSettings().isGuest()) {
                    registry.saveTabsAsync(session.getExecutor(), this, session.getSettings());
                }
                ((EditableTabActivity) parent).refreshTabs(false);
            } else {
                this.finish();
            }
        } else {
            // The listener list exists only on this path, so listener methods rely on the
            // workspace having been valid.
            this.instruments = new ArrayList<ResultListener>();
            this.initialize(savedState);
        }
    }

    public boolean hasPanels() {
        View detail = getDetailContainer();
        View summary = getSummaryContainer();
        View fullQuote = getFullQuoteContainer();

        // True when the layout has any of the three panel containers; initialize restores saved
        // state only in that case.
        return detail != null || summary != null || fullQuote != null;
    }
    
    public abstract void readIntent(Intent intent);
    
    public abstract int getLayoutId();

    public View getDetailContainer() {
        return this.findViewById(ViewIds.detail_container);
    }
    
    public View getSummaryContainer() {
        return this.findViewById(ViewIds.summary_container);
    }

    public View getFullQuoteContainer() {
        return this.findViewById(ViewIds.full_quote_container);
    }

    public View getMainContainer() {
        return this.findViewById(ViewIds.main_container);
    }

    @Override
    public final void refresh() {
    }

    public abstract void refreshUi();

    public abstract void refreshData();

    public void initialize(final Bundle savedState) {
        // Subclasses can return false to defer setup; then not even the content view is set.
        if (!this.isDataReady()) {
            return;
        }

        this.setContentView(this.getLayoutId());
        // The per-workspace preference is the default; a saved instance state may override it
        // below.
        this.detailMode = new AccountPreferences(this, this.getUserSession().getSettings()).isSelectMultiChartView(this.workspace.getBasicWorkspace());
        Parcelable lastScrollPosition = null;
        int savedPosition = -1;

        // Values come back as the strings onSaveInstanceState wrote, e.g. "true" sets detailMode
        // and "3" sets savedPosition to 3; missing keys keep the defaults.
        if (savedState != null && this.hasPanels()) {
            String isExpandedStr = savedState.getString("isDetailMode");
            if (isExpandedStr != null) {
                this.detailMode = Boolean.parseBoolean(isExpandedStr);
            }

            String indexStr = savedState.getString("SelectedTableInstrumentIndex");
            if (indexStr != null) {
                savedPosition = Integer.parseInt(indexStr);
            }

            lastScrollPosition = savedState.getParcelable("TableInstrumentScrollPosition");
        }

        this.showDefault();

        int collapsedContainerId = ViewIds.expand_container;
        ChartStyle style = this.getAppInstance().getChartStyle();
        this.setContentBackground(style.getLineWidthValue());
       
        View mainContainer = this.getMainContainer();
        View detailContainer = this.getDetailContainer();
        View fullQuoteContainer = this.getFullQuoteContainer();
        View summaryContainer = this.getSummaryContainer();

        // 0 by default and 2 when both full quote and summary containers exist; passed to
        // createListFragment.
        int listMode = 0;
        
        mainContainer.setVisibility(View.VISIBLE);
        // The main container gets a background only in the layout with a full quote container.
        mainContainer.setBackgroundDrawable(fullQuoteContainer != null ? DrawableUtils.createSeriesIcon(style) : null);
        
        if (fullQuoteContainer != null && summaryContainer != null) {
            listMode = 2;
            summaryContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
            this.summaryFragment = this.createSummaryFragment();

            Bundle args = new Bundle();
            args.putBoolean("isExpanded", false);
            args.putBoolean("isExpandable", true);
            // The summary expands into the shared expand container and collapses back into its own
            // container; the full quote ExpandState below uses the same pair of ids.
            args.putInt("expandIntoContainerId", collapsedContainerId);
            args.putInt("collapseIntoContainerId", summaryContainer.getId());
            this.summaryFragment.setArguments(args);
            fullQuoteContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
            this.fullQuoteFragment = this.createFullQuoteFragment(new ExpandState(false, true, collapsedContainerId, fullQuoteContainer.getId()));
        } else if (detailContainer != null) {
            // Single-chart layout: the detail fragment is created only in detail mode, from a
            // selection that may still be null.
            if (this.detailMode) {
                detailContainer.setVisibility(View.VISIBLE);
                this.detailFragment = this.createDetailFragment(this.selectedItem, this.workspace);
            } else {
                detailContainer.setVisibility(View.GONE);
            }
        }

        this.listFragment = this.createListFragment(listMode, new ExpandState(false, true, collapsedContainerId, mainContainer.getId()));
        // Without a full quote container the list is enabled only if the detail fragment is
        // already added; it is enabled explicitly later in this method when the detail fragment is
        // placed.
        this.listFragment.setListEnabled((this.getFullQuoteContainer() == null) ? (detailFragment != null && detailFragment.isAdded()) : true);

        // With full quote panes and a selection, the list selects that quote's index among the
        // workspace entries, which is -1 if absent; otherwise the saved position and scroll state
        // are restored.
        if (this.selectedItem != null && this.fullQuoteFragment != null) {
            this.listFragment.refreshSelection(this.workspace.getEntries().indexOf(this.selectedItem.getBasicQuote()));
        } else {
            this.listFragment.refreshSelection(savedPosition);
            this.listFragment.setSavedListState(lastScrollPosition);
        }

        this.listFragment.setActionBarVisible((fullQuoteFragment != null));
        
        this.clearFragments();
        final FragmentManager fm = this.getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        ft.replace(mainContainer.getId(), this.listFragment);
        
        // In the two-pane layout only one of summary and full quote is placed, picked by
        // detailMode.
        if (this.fullQuoteFragment != null && this.summaryFragment != null && summaryContainer != null && fullQuoteContainer != null) {
            if (this.detailMode) {
                summaryContainer.setVisibility(View.VISIBLE);
                fullQuoteContainer.setVisibility(View.GONE);
                ft.replace(summaryContainer.getId(), summaryFragment);
            }else {
                summaryContainer.setVisibility(View.GONE);
                fullQuoteContainer.setVisibility(View.VISIBLE);
                ft.replace(fullQuoteContainer.getId(), fullQuoteFragment);
            }
        } else if(this.detailFragment != null && detailContainer != null){
            ft.replace(detailContainer.getId(), this.detailFragment);
            // Enabling the list before showDetailFragment is required, since that method does
            // nothing for a disabled list.
            this.listFragment.setListEnabled(true);
            this.showDetailFragment();
        }

        // Applied synchronously so the fragments are attached before refreshUi runs.
        ft.commit();
        fm.executePendingTransactions();

        // The trends view is looked up only when runAsyncIfEnabled returns true, and gets this
        // activity as its click listener.
        if (AppUtils.runAsyncIfEnabled(this.workspace, this.getUserSession())) {
            trendsView = (AnalysesTrendsView) findViewById(ViewIds.analyses_trends_view);
            
            if(trendsView != null) {
                trendsView.setClickListener(this);
            }
        }

        this.refreshUi();

    }
    
    public boolean isDataReady() {
        return true;
    }
    
    /**
     * Restricted when the workspace is editable, or for an unsubscribed guest unless the
     * white-label check passes; that check is true only in a WhiteLabelApplication whose config
     * entry value is blank, so elsewhere every unsubscribed guest is restricted.
     */
    public boolean isRestricted() {
        final BaseTradingSession session = this.getUserSession();
        boolean whiteLabelCheck = false;

        if (this.getAppInstance() instanceof WhiteLabelApplication) {
            whiteLabelCheck = StringUtils3.isBlank(this.getAppInstance().getActiveConfig().getSection().getEntry().getValue());
        }

        return this.workspace.getBasicWorkspace().isEditable() || (session.getSettings().isGuest() && !isSubscribed() && !whiteLabelCheck);
    }
    
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // Stored as strings to match the parsing in initialize.
        bundle.putString("isDetailMode", Boolean.toString(this.detailMode));
        
        if (listFragment != null) {
            bundle.putString("SelectedTableInstrumentIndex", Integer.toString(this.listFragment.getCurrentPosition()));
            bundle.putParcelable("TableInstrumentScrollPosition", this.listFragment.getListView().onSaveInstanceState());
        }
        
        // The open chart's request is kept in the session; findSeries takes it back by entry id,
        // and onResumeFragments clears stored requests when there is no detail fragment.
        if (this.detailFragment != null && this.detailFragment.getChartModel() != null) {
            final AbstractBaseApplication app = this.getAppInstance();
            ChartOpenRequest chart = detailFragment.buildChartRequest();
            app.getCurrentSession().storeOrder(chart);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        // Trackball events are consumed here and never reach the views.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the app's own search screen and returns false.
        this.openSearch(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return false;
    }
    
     public abstract void onInstrumentSelected(ChartOpenRequest entry);
    
     @Override
     public final void addSeries(ChartOpenRequest entry2) {
         this.onInstrumentSelected(entry2);
     }

    public void refreshChartData() {
        ChartFragment frag = findChartFragment();
        // Schedules a refresh on the first ready chart's line renderer; does nothing when no chart
        // is ready.
        if (frag != null){
            ((TradingChartView)frag.getChartView().getRenderer()).getLineRenderer().scheduleRefresh();
        }
    }

    @Override
    public final boolean isReady() {
        return false;
    }
        
    @Override
    public final ChartOpenRequest findSeries(Integer workspaceEntryId) {
        // Takes back a request stored by onSaveInstanceState for the given workspace entry id.
        return this.getAppInstance().getCurrentSession().takeOrder(workspaceEntryId);
    }

    @Override
    public Integer findIndex(com.veldefen.ui.chart.ChartFragment arg0) {
        return null;
    }
    
    public void updateChartInstruments(List entries) {
        ChartFragment frag = findChartFragment();
        if (frag != null){
            ((TradingChartView)frag.getChartView().getRenderer()).getLineRenderer().syncAlerts(entries, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        final BaseTradingSession session = this.getUserSession();
        
        if(session != null){
            final UserAccount settings = session.getSettings();

            // Save single or multi chart view for this workspace
            if (this.workspace != null && this.workspace.getBasicWorkspace() != null) {
                // Saves detailMode per workspace so the next initialize starts in the same mode.
                new AccountPreferences(this, settings).setSelectMultiChartView(this.workspace.getBasicWorkspace(), detailMode);
            }
    
            if(newsObserver != null){
                NewsMonitor.removeListener("App_global_news", newsObserver);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshChartData();
        this.refreshData();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        // Stored chart requests are only kept while a detail fragment exists.
        if (this.detailFragment == null) {
            this.getUserSession().clearOrders();
        }

        // Starts true and is cleared at the first fragment resume.
        if (needsInitialResume) {
            needsInitialResume = false;
        }
    }
    
    public boolean needsInitialResume = true;
    public AnalysesTrendsView trendsView;
    public NewsMonitor.NewsListener newsObserver;
    
    public final void showDetailFragment() {
        if (!this.listFragment.isListEnabled()) {
            return;
        }

        // Without a selection, the first row is selected only if no index is set, then the item is
        // read again; an empty list still yields null and nothing is loaded.
        Quote2 item = this.listFragment.getSelectedItem();

        if (item == null) {
            if (this.listFragment.getSelectedIndex() < 0) {
                this.listFragment.refreshSelection(0);
            }
            item = this.listFragment.getSelectedItem();
        }

        if (item != null) {
            this.detailFragment.loadWhenReady(item);
        }

        // Landscape collapses the list panel; any other orientation expands it.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.listFragment.collapsePanelOnResume();
        } else {
            this.listFragment.expandPanelOnResume();
        }

        // The shared view is hidden while a detail pane is shown; toggleDetailMode may show it
        // again when leaving.
        if (ActivityController.sharedView != null) {
            ActivityController.sharedView.setVisibility(View.GONE);
        }
    }

    public boolean isDetailDetached() {
        // True only with the entitlement flag set and no detail fragment attached.
        if (AppNavigation.hasEntitlement && (detailFragment == null || !detailFragment.isAdded())) {
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentChanged(Metadata arg0, Fragment arg1) {
        AppNavigation.openNewsStory(AbstractQuoteListActivity.this, arg0);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Overlay extras are read only for result code 123, and data must then be non-null.
        if (resultCode == 123) {
            final String overlaySymbol = data.getStringExtra("overlay_symbol");
            final String overlayProvider = data.getStringExtra("overlay_provider");
            final String overlayName = data.getStringExtra("overlay_name");

            // The overlay is applied 1000 ms later on a Handler bound to the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChartFragment frag = getChartFragment(AbstractQuoteListActivity.this);

                    // A visible summary pane takes the overlay; otherwise the first ready chart
                    // gets it, only if its renderer is a TradingChartView, always with the BID
                    // field.
                    if (summaryFragment != null && summaryFragment.isVisible()) {
                        summaryFragment.updateChartFields(overlaySymbol, overlayProvider, overlayName, NDChartField.BID);
                    } else {
                        if (frag != null) {
                            if (frag.getChartView().getRenderer() instanceof TradingChartView) {
                                ((TradingChartView) frag.getChartView().getRenderer()).requestOverlay(overlaySymbol, overlayProvider, overlayName, NDChartField.BID);
                            }
                        }
                    }
                    
                }
            }, 1000);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        final Activity parent = this.getParent();

        if (parent instanceof EditableTabActivity) {
            final EditableTabActivity tabActivity = (EditableTabActivity) parent;

            // An open drawer in the parent tab host is closed first and consumes the back press.
            if (tabActivity.getTabHost().isDrawerOpened()) {
                tabActivity.getTabHost().closeDrawer();
                return;
            }
        }
        super.onBackPressed();
    }

    
}
