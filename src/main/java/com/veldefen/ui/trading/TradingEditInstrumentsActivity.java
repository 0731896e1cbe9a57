/*
 * Lets the user pick instruments for a trading provider's workspace. readIntent resolves the
 * account and workspace from the extras. setupAdapters registers a global session listener and
 * immediately loads instruments from the active or pending session. Updates are posted to the
 * handler, which calls loadInstruments. That method builds the instrument list once, from the
 * session or from the workspace entries, applies the current group's selection and then removes
 * the listener. The provider's instrument groups come from the event bus and drive the grouping,
 * the group names, the header and the save behaviour.
 */
package com.veldefen.ui.trading;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.quotelist.EditQuotesActivity;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import unnamed.AccountRecord;
import unnamed.BaseTradingSession;
import unnamed.BinaryTaskRunnable;
import unnamed.OrderCache;
import unnamed.QuoteMonitorManager;
import unnamed.StringUtils3;
import unnamed.TradingSessionAdapter;
import unnamed.TradingAccountService;
import unnamed.TradingSessionListener;
import unnamed.TradingOrderUtils;
import unnamed.TradingSessionManager;
import unnamed.AccountTradingSession;
import unnamed.WorkspaceDTO;
import unnamed.TradingWorkspaceSynchronizer;
import unnamed.WorkspaceSaveTask;

public class TradingEditInstrumentsActivity extends EditQuotesActivity {

    /**
     * Resolved from the tradingProviderId and tradingProviderUsername extras. It is used for
     * session matching, the save task and display names.
     */
    public VeldeFenTradingAccount account4;
    public Handler handler;
    /**
     * Registered in setupAdapters. It is removed after the first load that yields an instruments
     * list, or in onDestroy.
     */
    public TradingSessionListener instrumentListener;
    /**
     * Stays null until the first load. Once it is non-null, later loads skip rebuilding it and
     * only reapply the selection.
     */
    public List instruments;

    @Override
    public void readIntent(Intent intent) {
        // The Handler is bound to the thread calling readIntent, so posted session updates run
        // there.
        handler = new Handler();
        isUserMarket = false;
        account4 = getUserSession().getTradingClientOf().findAccount(
                intent.getStringExtra("tradingProviderId"),
                intent.getStringExtra("tradingProviderUsername")
        );
        workspace = createWorkspace(intent);

        this.isSymbolDisplay = intent.getBooleanExtra("workspace_is_symbol_display", false);
    }

    /**
     * By default this returns the trade connection; subclasses may override it to pick a different
     * workspace.
     */
    public AccountRecord createWorkspace(Intent intent) {
        return getUserSession().getTradingClientOf().getTradeConnection();
    }

    @Override
    public final void setupFilterLayout() {
        // The header is used only when the provider has instrument groups; otherwise the parent's
        // filter layout is kept.
        if (hasInstruments()) {
            setupHeader();
        } else {
            super.setupFilterLayout();
        }
    }

    @Override
    public final void setupAdapters(Workspace workspace,
                                    View header,
                                    Iterable en) {

        super.setupAdapters(workspace, header, en);

        // Session callbacks are not handled in place. The session and list are wrapped in a task
        // posted to the handler, so loadInstruments runs on the handler's thread.
        instrumentListener = new TradingSessionAdapter() {
            @Override
            public void onOrdersUpdate(AccountTradingSession session, List accounts) {
                BinaryTaskRunnable task = new BinaryTaskRunnable(session, accounts) {
                    @Override
                    public void execute(Object first, Object second) {
                        handle((AccountTradingSession) first, (List) second);
                    }

                    public void handle(AccountTradingSession taskSession, List list) {
                        TradingEditInstrumentsActivity.postInstruments(TradingEditInstrumentsActivity.this, taskSession, list);
                    }
                };
                // deliver the update on the handler's thread
                TradingEditInstrumentsActivity.getHandler(TradingEditInstrumentsActivity.this).post(task);
            }
        };

        TradingSessionManager tsm = getUserSession().getTradingClientOf().getCore();
        tsm.addGlobalListener(instrumentListener);
        // The active session is preferred and the pending one is used as a fallback. Loading now
        // covers instruments that are already present, and the listener covers later updates.
        AccountTradingSession s = tsm.getActiveSession();
        if (s == null) {
            s = tsm.getPendingSession();
        }

        if (s != null) {
            loadInstruments(s, s.getAvailableInstruments());
        }

    }

    @Override
    public AbstractAsyncTask startSaveTask(Integer id,
                                            Runnable runnable) {
        String name = workspace.getTitle();
        // Saves the workspace's title and entries under account4's provider name and id.
        return new WorkspaceSaveTask(
                this,
                id,
                name,
                account4.getProviderName(),
                account4.getProviderId(),
                workspace.getEntries(),
                runnable);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Null when setupAdapters never ran, in which case there is nothing to remove.
        if (instrumentListener != null) {
            unregisterListener();
        }
    }

    /**
     * Returns the provider's instrument groups from the event bus, or null when there is no bus.
     */
    public final List getQuoteList() {
        OrderCache od = getAppInstance().getEventBus();
        if (od != null) {
            return od.getInstruments(account4.getProvider());
        }
        return null;
    }

    @Override
    public final List getSortedWorkspaceItems() {
        return Collections.emptyList();
    }

    /**
     * Keys child groups by their parent name and top-level groups by their display name; groups
     * without items are skipped. The TreeMap sorts the keys. Example: children X and Y under "FX"
     * plus a top-level group "Metals" give {"FX":[X,Y], "Metals":[Metals]}.
     */
    @Override
    public final TreeMap getGroupedWorkspaces() {
        Map quotes = new HashMap();
        List quoteList = getQuoteList();
        for (int i = 0; i < quoteList.size(); i++) {
            WorkspaceDTO workspaceItem = (WorkspaceDTO)quoteList.get(i);
            String parentName = workspaceItem.getParent();
            // a workspace with a parentName is inside a group
            if (parentName != null) {
                if (workspaceItem.getItems().size() > 0) {

                    List items = (List) quotes.get(parentName);
                    if (items == null) {
                        items = new ArrayList();
                        quotes.put(parentName, items);
                    }

                    items.add(workspaceItem);
                }
            } else {
                if (workspaceItem.getItems() != null && workspaceItem.getItems().size() > 0) {

                    List items = (List) quotes.get(workspaceItem.getDisplayName());
                    if (items == null) {
                        items = new ArrayList();
                        quotes.put(workspaceItem.getDisplayName(), items);
                    }

                    items.add(workspaceItem);
                }
            }
        }

        return new TreeMap<>(quotes);
    }

    @Override
    public final List collectGroupNames() {
        // When the workspace lists quotes, this returns the names of the provider groups it
        // contains, in provider order. Otherwise it returns the distinct display names of the
        // non-empty top-level groups.
        List groupItems = workspace.getBasicWorkspace().getQuotes();
        List groupList = new ArrayList();
        List quoteList = getQuoteList();

        if (groupItems != null && groupItems.size() != 0) {
            for (WorkspaceDTO workspace : (List<WorkspaceDTO>) quoteList) {
                if (groupItems.contains(workspace.getName3())) {
                    groupList.add(workspace.getName3());
                }
            }
        } else {
            for (int i = 0; i < quoteList.size(); i++) {

                WorkspaceDTO workspaceItem = (WorkspaceDTO)quoteList.get(i);
                String parentName = workspaceItem.getParent();


                if (parentName == null) {

                    if (workspaceItem.getItems() != null) {
                        if (workspaceItem.getItems().size() > 0) {
                            if (!groupList.contains(workspaceItem.getDisplayName())) {
                                groupList.add(workspaceItem.getDisplayName());
                            }
                        }
                    }

                }
            }
        }

        return groupList;
    }

    /**
     * True only when the event bus returns a non-empty group list for the provider.
     */
    public final boolean hasInstruments() {
        List list = getQuoteList();
        return list != null && list.size() > 0;
    }

    /**
     * Returns without effect when account4 is null or the session belongs to another account.
     * Session-supplied instruments are used only for a writable account whose settings supply the
     * list. Otherwise the workspace's instruments are copied first, then its broker instruments.
     */
    public final void loadInstruments(AccountTradingSession session, List account) {
        if (account4 == null) {
            return;
        }

        if (!account4.matchesAccount(session.getAccount())) {
            return;
        }

        // Load the available instruments supplied by the trading session
        if (!account4.isReadOnly() && session.getTradingSettings().isInstrumentListSupplied()) {
            // An empty or null category list leaves instruments null, so the listener stays
            // registered for a later update.
            if (account != null && account.size() > 0) {
                if (instruments == null) {
                    instruments = new ArrayList();

                    BaseTradingSession ts = getAppInstance().getCurrentSession();

                    TradingAccountService tas = getUserSession().getTradingClientOf();
                    QuoteMonitorManager qmm = ts.getStreamHandler();

                    HashMap symbolMap = new HashMap();
                    // This local list shadows the field. collectInstruments also fills symbolMap,
                    // keyed by symbol, with trading symbols.
                    List instruments = TradingOrderUtils.collectInstruments(account, symbolMap);

                    if (instruments != null) {
                        // noCategory is true only for a single category with a blank name.
                        // Example: one category named "" leaves trading symbols unset; two
                        // categories always set them.
                        boolean noCategory = account.size() == 1 ?
                                             StringUtils3.isBlank(((InstrumentCategory)account.get(0)).getName()) : false;

                        for (Object ii : instruments) {
                            WorkspaceInstrument inst = TradingWorkspaceSynchronizer.createInstrument((InstrumentInformation)ii, account4, qmm, tas);

                            if (!noCategory) {
                                inst.setTradingSymbol((String)symbolMap.get(inst.getSymbol()));
                            }

                            this.instruments.add(inst);
                        }
                    }
                }
            }
        } else {
            if (instruments == null) {
                instruments = new ArrayList();
                for (WorkspaceInstrument workspaceInstrument : (Iterable<WorkspaceInstrument>) workspace.getEntries().getInstruments()) {
                    instruments.add(workspaceInstrument);
                }
                for (WorkspaceInstrument workspaceInstrument : (Iterable<WorkspaceInstrument>) workspace.getEntries().getBrokerInstruments()) {
                    instruments.add(workspaceInstrument);
                }
            }
        }

        if (instruments != null) {
            if (hasInstruments()) {
                try {
                    // Uses the first child of the group popup's first group. Any exception while
                    // getting it falls back to the workspace's basic group.
                    WorkspaceDTO firstChild =
                            (WorkspaceDTO) createGroupPopupView().getExpandableListAdapter().getChild(0, 0);
                    addCategoryInstruments(firstChild);
                } catch (Exception e) {
                    addCategoryInstruments(workspace.getBasicWorkspace());
                }
            } else {
                // Without provider groups, all instruments are shown as available and none are
                // preselected.
                showAvailableInstruments(
                        Collections.emptyList(),
                        instruments);
            }
            // The listener is removed once instruments exist, so later session updates no longer
            // trigger loads.
            unregisterListener();
        }
    }

    /**
     * A given group supplies its items as the selection. With null, the first child group whose
     * display name equals the search text is used instead; if no group matches, nothing changes.
     */
    public final void addCategoryInstruments(WorkspaceDTO workspaceDTO) {
        if (workspaceDTO != null) {
            List selectedInstruments = workspaceDTO.getItems();
            updateSelection(instruments, selectedInstruments);
        } else {
            String category = getSearchText();
            List quoteList = getQuoteList();
            for (int i = 0; i < quoteList.size(); i++) {
                WorkspaceDTO workspaceItem = (WorkspaceDTO)quoteList.get(i);
                String parentName = workspaceItem.getParent();
                // a workspace with a parentName is inside a group

                if (parentName != null && workspaceItem.getDisplayName().equals(category)) {
                    List selectedInstruments = workspaceItem.getItems();
                    updateSelection(instruments, selectedInstruments);
                    break;
                }
            }
        }
    }

    public final void unregisterListener() {
        getUserSession().getTradingClientOf().getCore().removeGlobalListener(instrumentListener);
    }

    @Override
    public final String getFirstGroup(List eanemas, Map mappery) {
        // Returns null for an empty name list. If the first name maps to a non-empty list, that
        // list's first display name is returned; otherwise the name itself.
        if (eanemas.size() > 0) {
            String group = (String)eanemas.get(0);
            List filteredThings = (List) mappery.get(group);
            if (filteredThings != null && filteredThings.size() > 0) {
                return ((WorkspaceDTO)filteredThings.get(0)).getDisplayName(); // displayname
            } else {
                return group;
            }
        }
        return null;
    }

    @Override
    public final String getWorkspaceDisplayName(WorkspaceInstrument e) {
        // Example: "EUR/USD" with a provider display name of "demo" becomes "EUR/USD (DEMO)". A
        // blank provider name leaves just the instrument name.
        if (StringUtils3.isBlank(account4.getProvider().getDisplayName())) {
            return e.getName();
        } else {
            return e.getName() + " (" + account4.getProvider().getDisplayName().toUpperCase(Locale.ROOT) + ")";
        }
    }

    @Override
    public final void selectItem(String s, WorkspaceDTO workspaceItem) {
        // The search text is set first because addCategoryInstruments matches it when the group is
        // null.
        setSearchText(s);
        if (instruments != null) {
            addCategoryInstruments(workspaceItem);
        }
    }

    @Override
    public final void saveSelection(boolean isGroupSelected,
                                    List selectedSymbolGroups,
                                    HashMap selectedInstrumentsMap) {

        // A group selection is dropped when the provider has instrument groups; all other
        // selections go to the parent.
        if (isGroupSelected && hasInstruments()) {
            return;
        } else {
            super.saveSelection(isGroupSelected, selectedSymbolGroups, selectedInstrumentsMap);
        }
    }

    /**
     * These static bridges let the anonymous listener and its task reach loadInstruments and the
     * handler.
     */
    public static void postInstruments(TradingEditInstrumentsActivity calledFrom,
                                       AccountTradingSession session,
                                       List list) {
        calledFrom.loadInstruments(session, list);
    }

    public static Handler getHandler(TradingEditInstrumentsActivity calledFrom) {
        return calledFrom.handler;
    }
}
