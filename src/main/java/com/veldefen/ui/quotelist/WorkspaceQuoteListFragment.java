/*
 * Shows a workspace's quotes as a table list and handles the list-level actions around it.
 * setWorkspace either applies a workspace at once when the fragment is resumed or sets
 * pendingWorkspaceLoad so onResume replays it. onFullRefresh fills the adapter from entries the
 * workspace already holds or from a WorkspaceQuotesLoader run on the app executor, and both routes
 * end in populateList. populateList treats the first non-empty load specially by subscribing
 * columns, showing hint views and selecting and notifying the callback. The options menu, scroll
 * handling, column swaps, reset and delete persistence also live here.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.datastorage.statistics.StatisticsQuotelistType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandState;

import java.io.IOException;
import java.util.List;

import unnamed.AppEventBus;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.BaseTradingSession;
import unnamed.CreateQuoteListAction;
import unnamed.InterstitialAdManager;
import unnamed.Item;
import unnamed.MenuItemModel;
import unnamed.Quote2;
import unnamed.Sized;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.WorkspaceDTO;
import unnamed.WorkspaceModel;
import unnamed.WorkspaceQuotesLoader;
import unnamed.WorkspaceSaveTask;

public class WorkspaceQuoteListFragment extends QuoteListFragment {

    /**
     * Set when setWorkspace runs while the fragment is not resumed; onResume then calls
     * setWorkspace again and clears it.
     */
    public boolean pendingWorkspaceLoad;
    /**
     * A null or blank name changes behaviour in selectFirstItem, isPlaceholderMode and
     * getFragmentTag, and the name is passed to the loader as its quote filter.
     */
    public String workspaceName;
    /**
     * Kept as a field so its click handler can retitle the same menu entry after each toggle.
     */
    public MenuItemModel instrumentItem;
    /**
     * Reset in onPause and set by onResume or populateList, so list statistics are reported at
     * most once between pauses.
     */
    public boolean statisticsLogged = false;

    public WorkspaceQuoteListFragment() {
    }

    public WorkspaceQuoteListFragment(Workspace workspace, int position, ExpandState expanded) {
        super(workspace, position, expanded);
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    /**
     * Posted from populateList after the first non-empty load, so the table columns are laid out
     * for the current workspace once rows exist.
     */
    public final void subscribeWorkspace() {
        listView.getQuoteAdapter().getTableLayout().layoutColumns(workspace);
    }

    /**
     * selectedIndex must lie within the adapter; populateList clamps it before posting this call.
     */
    public final void notifySelectedItem() {
        if (callback != null) {
            Quote2 quote = listView.getQuoteAdapter().getItem(selectedIndex);
            callback.onItemSelected(quote, selectedIndex, this);
        }
    }

    /**
     * Same report as notifySelectedItem, posted by populateList for loads after the first.
     */
    public final void notifyFocusedItem() {
        if (callback != null) {
            Quote2 quote = listView.getQuoteAdapter().getItem(selectedIndex);
            callback.onItemSelected(quote, selectedIndex, this);
        }
    }

    @Override
    public List getItems() {
        // Extends the superclass menu; create list is always offered, while reset, rename and
        // delete are only added for deletable workspaces.
        final List<MenuItemModel> items = super.getItems();
        items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.createList), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateQuoteListAction(getActivity(), null).showDialog();
            }
        }));
        if (workspace.getBasicWorkspace().isDeletable()) {
            items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.resetList), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResetDialog(WorkspaceQuoteListFragment.this.getString(StringRes.resetList), WorkspaceQuoteListFragment.this.getString(StringRes.resetListMessage));
                }
            }));
            items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.renameList), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String msg = WorkspaceQuoteListFragment.this.getString(StringRes.renameListPrompt);
                    final String errorMsg = WorkspaceQuoteListFragment.this.getString(StringRes.emptyNameError);

                    showRenameDialog(msg, errorMsg);
                }
            }));
            items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.deleteList), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String msg = WorkspaceQuoteListFragment.this.getString(StringRes.deleteList);
                    final String okLabel = WorkspaceQuoteListFragment.this.getString(StringRes.deleteListMessage);

                    showActionDialog(msg, okLabel);
                }
            }));
        }
        // The display-mode toggle exists only when the component's instruments contain this key.
        // Each click flips displayNameMode, stores it as "1" or "0" under show_instrument_as,
        // applies it and retitles the entry using the same choice as at creation, so the title
        // stays in step with the mode.
        if (getComponent().getInstruments().contains("com.veldefen.show_instrument_as")) {
            final Context context = getContext();
            final AccountPreferences settings = new AccountPreferences(context, getComponent().getSettings());
            final SharedPreferences prefs = settings.getPrefs();
            final String mode = displayNameMode ? AbstractBaseApplication.resources.getString(StringRes.instrumentDisplaySymbol) : AbstractBaseApplication.resources.getString(StringRes.instrumentDisplayName);
            instrumentItem = new MenuItemModel(mode,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View button) {
                            // Toggle the instrument display mode
                            displayNameMode = !displayNameMode;
                            String value = displayNameMode ? "1" : "0";
                            prefs.edit().putString("show_instrument_as", value).apply();
                            setDisplayNameMode(displayNameMode);
                            // Update the menu title
                            final String buttonName = displayNameMode ? AbstractBaseApplication.resources.getString(StringRes.instrumentDisplaySymbol) : AbstractBaseApplication.resources.getString(StringRes.instrumentDisplayName);
                            instrumentItem.setTitle(buttonName);
                            if (listener != null) {
                                listener.onVisibilityChanged(displayNameMode);
                            }
                        }
                    });
            items.add(instrumentItem);
        }
        final FragmentActivity activity = getActivity();
        if (activity instanceof AbstractQuoteListActivity) {
            ((AbstractQuoteListActivity) activity).getDetailContainer();
        }
        return items;
    }

    public void setWorkspace(final Workspace workspace, final String workspaceName) {
        this.workspace = workspace;
        this.workspaceName = workspaceName;
        // When resumed the order is: enable subscription, apply the workspace, clear views, then
        // either run a full refresh for a workspace without entries or relayout all rows from
        // index 0.
        if (isResumed()) {
            pendingWorkspaceLoad = false;

            setFilterEnabled(true);

            applyWorkspace();
            clearListViews();

            if (workspace.getEntries() == null) {
                onFullRefresh();
            } else {
                QuoteAdapter adapter = listView.getQuoteAdapter();
                adapter.layoutTableRows(0, true);
                // This override ignores its flag and only schedules a redraw and a visible
                // refresh.
                setProgressVisible(true);
            }
        } else {
            pendingWorkspaceLoad = true;
        }
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    /**
     * Sorting is always off for workspace lists.
     */
    @Override
    public final boolean isSortingEnabled() {
        return false;
    }

    public final void refreshQuoteLayout() {
        QuoteAdapter adapter = listView.getQuoteAdapter();
        adapter.scheduleRedraw();
        adapter.scheduleVisibleRefresh();
    }

    @Override
    public void onFullRefresh() {
        if (listState != null) {
            listState.rerun();
        }
        // A workspace without entries is loaded asynchronously; one that already holds entries is
        // shown at once from its nested items.
        if (workspace.getEntries() == null) {
            final AbstractBaseApplication app = getApp();
            final BaseTradingSession session = app.getCurrentSession();

            final Sized support = app.getServiceLocator().getLogger();
            // The loader shows the empty view before running and hands its result, cast to
            // Iterable, to populateList. On error it hides the empty view through a post on the
            // list view, resets the section index in placeholder mode, and asks for missing quotes
            // if the session is connected.
            listState = new WorkspaceQuotesLoader(getActivity(), workspace, support, session) {
                public void onQuotesLoaded(Iterable quotes) {
                    populateList(quotes);
                }

                @Override
                public void onBeforeRun() {
                    showEmptyView();
                }

                @Override
                public void onResultPublished(Object result) {
                    onQuotesLoaded((Iterable) result);
                }

                @Override
                public void notifyError(Exception ex, Workspace workspace, boolean refresh, String method) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideEmptyView();
                        }
                    });
                    if (isPlaceholderMode()) {
                        updateSectionIndexBar(0);
                    }
                    if (getApp().getCurrentSession().getGlobalState().isSessionConnected()) {
                        onPanelShown();
                    }
                }
            };
            final WorkspaceQuotesLoader loader = listState;
            // The workspace name becomes the loader's filter before it starts on the application
            // executor.
            loader.setQuoteFilter(workspaceName);
            loader.start(app.getExecutor());
        } else {
            populateList(workspace.getEntries().getNestedItems());
        }
    }

    @Override
    public Bundle getSaveStateBundle() {
        // Saved state keeps the workspace, position and expand state, with -1 and null for the
        // other two arguments.
        return QuoteListFragment.createArguments(showActionBar, getBasicWorkspaceOf(), getCurrentPosition(), -1, null, isExpanded());
    }

    @Override
    public void onListScrollStateChanged(int scrollState) {
        // Pending redraw and refresh work is cancelled on every scroll state change. Idle clears
        // the scrolling flag and schedules both again; fling and touch scroll set the flag, which
        // makes QuoteRow skip trend updates and the handler ignore selection messages.
        QuoteAdapter quoteListAdapter = listView.getQuoteAdapter();
        quoteListAdapter.cancelRedraw();
        quoteListAdapter.cancelRefresh();

        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                listView.setScrolling(false);
                quoteListAdapter.scheduleRedraw();
                quoteListAdapter.scheduleVisibleRefresh();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                listView.setScrolling(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                listView.setScrolling(true);
                break;
        }
    }

    @Override
    public final void onInstrumentSelected(final int position) {
        QuoteAdapter quoteListAdapter = listView.getQuoteAdapter();
        Quote2 item = quoteListAdapter.getItem(position);
        // Detached items are ignored and leave selectedIndex unchanged.
        if (item.isDetached()) {
            return;
        }
        WorkspaceInstrument data = item.getBasicQuote();
        selectedIndex = position;
        final FragmentActivity activity = getActivity();
        // With the alert filter on and at least one stored count for this symbol, the click opens
        // the alert manager instead of selecting. Otherwise the callback receives the item, with
        // the adapter highlight moved only when listEnabled, or the quote opens directly when
        // there is no callback, and only then may an ad show.
        if (listView.alertFilterEnabled && getComponent().getSettings().getSymbolCount(data.getFullKey()) > 0) {
            AppNavigation.openAlertManager(activity, data, "com.veldefen.alert.FILTER_ALERT", getComponent().getStreamHandler());
        } else {
            if (callback != null) {
                if (listEnabled) {
                    quoteListAdapter.setSelectedPosition(position);
                }
                callback.onItemSelected(item, position, this);
            } else {
                AbstractBaseApplication app = getApp();
                app.openQuote(workspace, item, activity, false);
            }
            final InterstitialAdManager ifs = getComponent().getChartState();
            if (ifs != null) {
                ifs.maybeShowAd();
            }
        }
    }

    @Override
    public void onConfirmedAction() {
        // Deletes the workspace by its title from the app config, the provider tabs and the
        // workspace store, then saves; a failed save is only printed, so the in-memory removal
        // stays.
        final BaseTradingSession session = app.getCurrentSession();
        final WorkspaceModel appData = session.getAppConfig();

        final Context context = app.getApplicationContext();
        String workspaceTitle = workspace.getTitle();

        appData.removeStudy(workspaceTitle);
        session.getProviderRegistry().removeTab(workspaceTitle, app.getExecutor(), context);
        final UserWorkspaceStore manager = new UserWorkspaceStore(context, session.getSettings());
        manager.deleteWorkspace(appData, workspaceTitle);
        try {
            manager.saveWorkspaces(appData, false, app.getSubscriptionManager());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectFirstItem() {
        // With a filter name set, no first item is auto-selected.
        if (workspaceName == null) {
            super.selectFirstItem();
        }
    }

    @Override
    public Intent createLaunchIntent() {
        String workspaceName = getBasicWorkspaceOf().getName3();
        final Class editorClass = getApp().getQuoteEditorClass();
        final Intent intent = new Intent(getActivity(), editorClass);
        intent.putExtra("WORKSPACE_NAME", workspaceName);
        intent.putExtra("workspace_is_symbol_display", displayNameMode);
        // A deletable workspace or one named "My List" is marked as a user list in the editor
        // intent.
        final boolean isUserList = getBasicWorkspaceOf().isDeletable() || workspaceName.equals("My List");
        if (isUserList) {
            intent.putExtra("com.veldefen.user_wk_market", true);
        }
        return intent;
    }

    @Override
    public QuoteAdapter createAdapter(Handler handler, WorkspaceDTO dto, int displayMode, QuoteListFragment parent, boolean displayNameMode) {
        final AbstractBaseApplication app = getApp();
        return app.createQuoteListAdapter(handler, dto, displayMode, parent, displayNameMode);
    }

    @Override
    public void onResetRequested() {
        // Entries are reset in memory first, then saved on the executor; the completion runnable
        // fires bus event 4 once saving finishes.
        workspace.resetEntries();
        final WorkspaceSaveTask persister = new WorkspaceSaveTask(getActivity(), 2, workspace, new Runnable() {
            @Override
            public void run() {
                AppEventBus.getInstance().fire(4);
                Log.d(WorkspaceQuoteListFragment.class.getName(), "run: finishSavingWorkspaceQuotes");
            }
        });
        persister.start(app.getExecutor());
    }

    @Override
    public boolean isPlaceholderMode() {
        // Placeholder mode applies only when the superclass reports it and no workspace name is
        // set.
        return super.isPlaceholderMode() && workspaceName == null;
    }

    @Override
    public void onCallbackAttached() {
        // Message what 1 carries a Quote2 to select on the main thread, and it is dropped while
        // the list scrolls; every other message goes to the base Handler.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    QuotesListView lv = listView;
                    if (!lv.isScrolling()) {
                        Quote2 item = (Quote2) msg.obj;
                        selectQuoteItem(item);
                    }
                    return;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public String getFragmentTag() {
        // An empty tag for a blank name, else the filtered-list title.
        return StringUtils3.isBlank(workspaceName) ? "" : AbstractBaseApplication.resources.getString(StringRes.filteredListTitle);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        QuoteAdapter quoteListAdapter = listView.getQuoteAdapter();
        quoteListAdapter.scheduleRedraw();
        quoteListAdapter.scheduleVisibleRefresh();
    }

    @Override
    public void setFilterEnabled(boolean enabled) {
        // Tolerates a missing list view or adapter; pending redraws are cancelled before the
        // subscription flag changes.
        if (listView != null && listView.getQuoteAdapter() != null) {
            listView.getQuoteAdapter().cancelRedraw();
            listView.getQuoteAdapter().setSubscribed(enabled);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no message is handled after the fragment leaves its activity.
        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing re-enables subscription and allows statistics to be reported again on the next
        // resume or load.
        setFilterEnabled(true);
        statisticsLogged = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a setWorkspace call that arrived while the fragment was not resumed.
        if (pendingWorkspaceLoad) {
            setWorkspace(workspace, workspaceName);
        }
        int instrumentCount = listView.getQuoteAdapter().getCount();
        // Statistics are logged here only if items are already present; otherwise populateList
        // logs them when items arrive.
        if (!statisticsLogged && instrumentCount != 0) {

            reportQuoteListStatistics(StatisticsQuotelistType.USERLIST);
            statisticsLogged = true;
        }
    }

    @Override
    public void onColumnRangeChanged(short col1, short col2) {
        // Swaps the columns col1 and col2. When both exist, col1's slot is read, item1 is
        // appended, replaced by item2, and item2 is inserted at that slot, and both cell codes are
        // swapped. When one is missing from the workspace, the app config's item for it is
        // replaced by the other and only one cell code changes.
        final Item item1 = workspace.getItem(col1);
        final Item item2 = workspace.getItem(col2);
        if (item1 != null && item2 != null) {
            final Integer slot = workspace.getIntValue(col1);
            workspace.appendItem(item1);
            workspace.replaceItem(item1, item2);
            workspace.insertItem(slot, item2);
            QuoteAdapter adapter = listView.getQuoteAdapter();
            adapter.getTableLayout().updateCellCode(col1, col2);
            adapter.getTableLayout().updateCellCode(col2, col1);
        } else {
            if (item1 == null) {
                final Item item = getComponent().getAppConfig().getItem(col1);
                if (item != null && item2 != null) {
                    workspace.replaceItem(item, item2);
                    QuoteAdapter adapter = listView.getQuoteAdapter();
                    adapter.getTableLayout().updateCellCode(col2, col1);
                }
            }
            if (item2 == null) {
                final Item item = getComponent().getAppConfig().getItem(col2);
                if (item != null && item1 != null) {
                    workspace.replaceItem(item, item1);
                    QuoteAdapter adapter = listView.getQuoteAdapter();
                    adapter.getTableLayout().updateCellCode(col1, col2);
                }
            }
        }

        // Rows are always relaid from index 0, even when neither branch changed anything.
        QuoteAdapter adapter = listView.getQuoteAdapter();
        adapter.layoutTableRows(0, true);
    }

    @Override
    public void onPanelShown() {
        QuoteAdapter adapter = listView.getQuoteAdapter();
        // Asks the adapter to request quotes it does not hold yet; the loader error path also
        // calls this when connected.
        adapter.requestMissingQuotes();
    }

    public final void populateList(Iterable entries) {
        final QuoteAdapter adapter = listView.getQuoteAdapter();
        // The count before loading tells a first fill apart from later loads.
        int count = adapter.getCount();
        adapter.loadItems(entries);
        if (count == 0 && adapter.getCount() > 0) {
            // Buffer and hint views are only shown when a content view exists.
            if (getContentView() != null) {
                View buffer = getView().findViewById(ViewIds.listBuffer);
                View hint = getView().findViewById(ViewIds.listHint);
                buffer.setVisibility(View.VISIBLE);
                hint.setVisibility(View.VISIBLE);
            }
            // Posted so column layout runs after the current message, once the new rows are in
            // place.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    subscribeWorkspace();
                }
            });
            refreshQuoteLayout();
            if (callback != null) {
                if (listEnabled) {
                    // An out-of-range index falls back to 0, e.g. selectedIndex 5 with 3 loaded
                    // items becomes 0, before selection and notification.
                    if (selectedIndex >= adapter.getCount() || selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    refreshSelection(selectedIndex);
                    setActionItems(getItems());
                    if (isResumed()) {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                notifySelectedItem();
                            }
                        });
                    }
                }
            } else {
                // Without a callback the current index is highlighted unchanged, with no clamping.
                refreshSelection(selectedIndex);
            }
        } else if (count > 0 && adapter.getCount() > 0 && callback != null && listEnabled && selectedIndex >= 0 && selectedIndex < adapter.getCount()) {
            if (isResumed()) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFocusedItem();
                    }
                });
            }
        }

        if (getActivity() instanceof QuoteListActivity) {
            ((QuoteListActivity) getActivity()).onQuoteListPopulated();
        }

        // Reports list statistics on the first populate since the last pause, even when the list
        // is empty.
        if (!statisticsLogged) {
            reportQuoteListStatistics(StatisticsQuotelistType.USERLIST);
            statisticsLogged = true;
        }
    }
}
