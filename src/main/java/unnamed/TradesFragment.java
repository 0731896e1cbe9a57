/*
 * Shows the trades of one selected position in a list and lets the user open a trade or close a
 * position. createContentView returns an empty frame, and onActivityCreated fills it with a list
 * backed by TradePositionAdapter plus an empty-state view. Outside callers attach a session, an
 * account or a position. If the fragment is not resumed, the call is stored as a pending runnable
 * and run in onResume. While resumed, a listener on the session calls refreshSelection for
 * matching events of the same account. That method finds the selected position again in the
 * session and re-shows its trades. onPause drops the pending work and unsubscribes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.trading.ClosePositionActivity;

import java.util.List;

public class TradesFragment extends ExpandableFragment {

    /**
     * The listener registered on tradeSource. subscribeTrades skips registering again while this
     * listener's connection equals tradeSource.
     */
    public TradeListenerAdapter positionListener;
    public TradePositionAdapter tradeAdapter;
    public AccountTradingSession tradeSource;
    /**
     * The position whose trades are listed. Incoming events are matched against it by symbol and
     * track.
     */
    public PositionInfoWrapper selectedPosition;

    /**
     * Only one account-level action can wait. attachAccount, attachTradeSource and
     * refreshWhenResumed all write this field, so the last call before resume replaces earlier
     * ones.
     */
    public Runnable pendingAccountAction;
    public Runnable pendingPositionAction;
    /**
     * True between onResume and onPause; it decides whether a call runs now or is deferred.
     */
    public boolean resumed;

    public TradesFragment() {
        super(null);
    }

    private View createEmptyView() {
        TextView emptyView = new TextView(getActivity());
        emptyView.setId(ResourceIds.trades_empty_view);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.setText(AbstractBaseApplication.resources.getString(ResourceStrings.empty_trades));

        ViewStyles.applyDefaultTheme(emptyView);

        return emptyView;
    }

    private ListView createListView(Context context) {
        ListView lv = new ListView(context);

        // The adapter is created here and read by the click handler and by createWorkspace, so the
        // list must exist before either runs.
        tradeAdapter = new TradePositionAdapter(context, getComponent().getTradingClientOf());
        tradeAdapter.setHideCloseButton(true);
        tradeAdapter.setListener(new PositionActionListener());
        lv.setAdapter(tradeAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                PositionInfoWrapper wrapper = (PositionInfoWrapper) parent.getItemAtPosition(position);
                // A workspace for the clicked trade's instrument is created or reused before the
                // position screen opens.
                WorkspaceInstrument wsi = createWorkspace(wrapper.getInstrumentInformation());
                AppNavigation.openPosition(wrapper, getActivity(), wsi, true, getComponent().getTradingClientOf(), true);
            }
        });
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return lv;
    }

    private WorkspaceInstrument createWorkspace(InstrumentInformation instrumentInformation) {
        // Relies on the account that showSelectedPosition set on the adapter; with no account set,
        // the next line fails.
        VeldeFenTradingAccount tradingAccount = tradeAdapter.getAccount();
        String tradeProvider = tradingAccount.getProvider().getProviderName();

        WorkspaceInstrument wsi = new WorkspaceInstrument(instrumentInformation, tradingAccount, tradeProvider, getPreferences().getLogger());
        getComponent().getStreamHandler().getOrCreateWorkspace(wsi);
        return wsi;
    }

    @Override
    public List getItems() {
        return null;
    }

    public String getScreenName() {
        return "Trades";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup cv = (ViewGroup) getContentView();
        cv.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        // Clearing the content view first keeps a second call from stacking another list and empty
        // view.
        cv.removeAllViews();

        ListView lv = createListView(getActivity());
        cv.addView(lv);

        View emptyView = createEmptyView();
        // The ListView shows either itself or emptyView, depending on whether the adapter has
        // rows. Both live in the same frame.
        lv.setEmptyView(emptyView);
        cv.addView(emptyView);

        actionBar.setDisplayOptions(26);
        actionBar.setTitle(AbstractBaseApplication.resources.getString(ResourceStrings.trades_title));
    }

    @Override
    public void onPause() {
        resumed = false;
        // Deferred work is discarded on pause, not carried over to the next resume.
        pendingAccountAction = null;
        pendingPositionAction = null;

        unsubscribeTrades();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // The account action runs before the position action. reloadAccount and reloadTrades empty
        // the adapter, so running them first keeps the trades shown by a pending position.
        if (pendingAccountAction != null) {
            pendingAccountAction.run();
            pendingAccountAction = null;
        }

        if (pendingPositionAction != null) {
            pendingPositionAction.run();
            pendingPositionAction = null;
        }

        // Subscribes only after the pending actions, so any session they set is the one listened
        // to. refreshSelection then reloads the selected position from it.
        subscribeTrades();
        refreshSelection();
    }

    @Override
    public final void setExpandState(ExpandableFragment.ExpandState state) {
        // A null state hides the action bar instead of being passed to the base class.
        if (state == null) {
            setActionBarVisible(false);
        } else {
            super.setExpandState(state);
        }
    }

    private void setTradeSource(AccountTradingSession tradeSource, boolean isAllowAll) {
        // The old listener is removed from the old session before the switch. Nulling it forces
        // subscribeTrades to build a fresh listener for the new session.
        unsubscribeTrades();
        positionListener = null;
        this.tradeSource = tradeSource;
        subscribeTrades();
    }

    private void reloadAccount(VeldeFenTradingAccount tradingAccount, boolean isAllowAll) {
        // Empties the list and detaches the listener from the current session.
        tradeAdapter.clearItems();
        unsubscribeTrades();
    }

    private void reloadTrades() {
        tradeAdapter.clearItems();
        unsubscribeTrades();
    }

    private void showSelectedPosition(PositionInfoWrapper position, VeldeFenTradingAccount tradingAccount, boolean isAllowAll) {
        // The selection is stored before the list is filled, so later events match against it. A
        // null position, or one without trades, leaves the list empty.
        selectedPosition = position;
        tradeAdapter.setAccount(tradingAccount);

        if (position != null && position.getTrades() != null) {
            final List<PositionInfoWrapper> trades = position.getTrades();
            tradeAdapter.setItems(trades);
        } else {
            tradeAdapter.clearItems();
        }
    }

    /**
     * Matches only when both symbol and track equal those of the selected position. A null event
     * or no selection gives false. For example, an event for the same symbol on another track does
     * not match.
     */
    public final boolean matchesPositionEvent(PositionEvent event) {
        if (event == null) {
            return false;
        }

        boolean matches = false;

        if (selectedPosition != null) {
            PositionWrapper wr = event.getPositionWrapper();
            if (selectedPosition.getInstrumentInformation().getSymbol().equals(wr.getInstrumentInformation().getSymbol()) &&
                    selectedPosition.getTrack().equals(wr.getTrack())) {
                matches = true;
            }
        }

        return matches;
    }


    public final boolean matchesTradeData(TradeData data) {
        if (data == null) {
            return false;
        }

        boolean matches = false;

        if (selectedPosition != null) {
            if (selectedPosition.getInstrumentInformation().getSymbol().equals(data.getInstrumentInformation().getSymbol()) &&
                    selectedPosition.getTrack().equals(data.getTrack())) {
                matches = true;
            }
        }

        return matches;
    }

    private void refreshSelection() {
        if (tradeSource == null) {
            return;
        }

        if (selectedPosition != null) {
            // Takes the first session position that TradingUtils.isSamePosition treats as the
            // selection, and shows it through mainHandler instead of inline. That fresh object
            // then replaces selectedPosition.
            for (final PositionInfoWrapper candidate : (List<PositionInfoWrapper>) tradeSource.getBridge().getPositions()) {
                if (TradingUtils.isSamePosition(candidate, selectedPosition)) {
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showPositionWhenResumed(candidate, tradeSource.getAccount(), true);
                        }
                    });
                    break;
                }
            }
        }
    }

    private void subscribeTrades() {
        if (tradeSource == null) {
            return;
        }

        // Stops a second registration when the current listener is already bound to this session.
        if (positionListener != null && tradeSource.equals(positionListener.getConnection())) {
            return;
        }

        // Each callback first lets the base adapter handle the event. It then ignores the event
        // once no session is attached, and refreshes only for this session's account.
        positionListener = new TradeListenerAdapter() {
            @Override
            public void onTrade(TradeData tradeData) {
                super.onTrade(tradeData);

                if (tradeSource == null) {
                    return;
                }

                if (getConnection().getAccount().matchesAccount(tradeSource.getAccount())) {
                    if (matchesTradeData(tradeData)) {
                        refreshSelection();
                    }
                }
            }

            @Override
            public void onOrderList(List orderWrappers) {
                super.onOrderList(orderWrappers);

                if (tradeSource == null) {
                    return;
                }

                // An order list for this account refreshes the selection whatever orders it holds;
                // here getConnection() is also checked for null.
                if (getConnection() != null && getConnection().getAccount().matchesAccount(tradeSource.getAccount()))
                    refreshSelection();
            }

            @Override
            public void onPositionEvent(PositionEvent position) {
                super.onPositionEvent(position);

                if (tradeSource == null) {
                    return;
                }

                if (getConnection().getAccount().matchesAccount(tradeSource.getAccount())) {
                    if (matchesPositionEvent(position)) {
                        refreshSelection();
                    }
                }
            }
        };
        tradeSource.addSubscriptionListener(positionListener, false);
    }

    private void unsubscribeTrades() {
        // Leaves positionListener set; only setTradeSource clears it.
        if (tradeSource != null && positionListener != null) {
            tradeSource.removeSubscriptionListener(positionListener);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FrameLayout contentView = new FrameLayout(container.getContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return contentView;
    }

    public final void attachAccount(final VeldeFenTradingAccount tradingAccount, final boolean isAllowAll) {
        // While resumed the reload runs at once. Otherwise it waits in pendingAccountAction,
        // replacing any earlier pending action.
        if (resumed) {
            reloadAccount(tradingAccount, isAllowAll);
        } else {
            // deferred until the fragment is resumed
            pendingAccountAction = new BinaryTaskRunnable<VeldeFenTradingAccount, Boolean>(tradingAccount, isAllowAll) {
                @Override
                public void execute(VeldeFenTradingAccount tradingAccount, Boolean isAllowAll) {
                    reloadAccount(tradingAccount, isAllowAll);
                }
            };
        }
    }

    public final void attachTradeSource(final AccountTradingSession tradeSession, final boolean isAllowAll) {
        if (resumed) {
            setTradeSource(tradeSession, isAllowAll);
        } else {
            // Shares the pendingAccountAction slot with attachAccount and refreshWhenResumed, so
            // only the latest of the three survives until resume.
            pendingAccountAction = new BinaryTaskRunnable<AccountTradingSession, Boolean>(tradeSession, isAllowAll) {
                @Override
                public void execute(AccountTradingSession tradeSession, Boolean isAllowAll) {
                    setTradeSource(tradeSession, isAllowAll);
                }
            };
        }
    }

    public final void refreshWhenResumed() {
        if (resumed) {
            reloadTrades();
        } else {
            pendingAccountAction = new Runnable() {
                @Override
                public void run() {
                    reloadTrades();
                }
            };
        }
    }

    public void showPositionWhenResumed(final PositionInfoWrapper position, final VeldeFenTradingAccount tradingAccount, final boolean isAllowAll) {
        if (resumed) {
            showSelectedPosition(position, tradingAccount, isAllowAll);
        } else {
            // Kept in its own slot, so a pending position is not overwritten by later account
            // calls. Arguments travel as Object and are cast back on invoke.
            pendingPositionAction = new ArgsRunnable(position, tradingAccount, isAllowAll) {
                @Override
                public void invoke(Object position, Object tradingAccount, Object isAllowAll) {
                    showSelectedPosition((PositionInfoWrapper) position, (VeldeFenTradingAccount) tradingAccount, (Boolean) isAllowAll);
                }
            };
        }
    }

    /**
     * Handles row actions. Position actions and closing are implemented, while the order and
     * details callbacks do nothing.
     */
    public class PositionActionListener implements TradingListAdapter.Listener {

        // The row's action button closes its position.
        @Override
        public void onPositionAction(PositionInfoWrapper wrapper) {
            onClosePosition(wrapper);
        }

        @Override
        public void onCancelOrder(Order orderWrapper) {

        }

        @Override
        public void onModifyOrder(Order orderWrapper) {

        }

        @Override
        public void onClosePosition(PositionInfoWrapper wrapper) {
            // nac is null when no session is attached. The check below refuses to close, and shows
            // a toast, when there is no session or the account is not ready.
            final VeldeFenTradingAccount nac = tradeSource == null ? null : tradeSource.getAccount();
            if (tradeSource == null || !TradingUtils.isAccountReady(nac, getComponent().getTradingClientOf())) {

                Toast toast = Toast.makeText(
                        AbstractBaseApplication.appContext,
                        AbstractBaseApplication.resources.getString(ResourceStrings.trading_not_available),
                        Toast.LENGTH_LONG);
                toast.show();
                return;
            }

            // Tablets get a dialog and other devices open ClosePositionActivity. Both paths build
            // the instrument through TradingWorkspaceSynchronizer.createInstrument.
            if (AbstractBaseApplication.isTablet) {
                final ClosePositionDialog closePositionDialog = new ClosePositionDialog(
                        wrapper,
                        nac,
                        TradingWorkspaceSynchronizer.createInstrument(
                                wrapper.getInstrumentInformation(),
                                nac,
                                getComponent().getStreamHandler(),
                                getComponent().getTradingClientOf()
                        )
                );
                closePositionDialog.setShowsDialog(true);
                closePositionDialog.show(getFragmentManager(), "AddOrderFragment");
            } else {
                final Intent intent = ClosePositionActivity.createClosePositionIntent(
                        TradingWorkspaceSynchronizer.createInstrument(
                                wrapper.getInstrumentInformation(),
                                nac,
                                getComponent().getStreamHandler(),
                                getComponent().getTradingClientOf()
                        ),
                        wrapper,
                        getComponent().getTradingClientOf()
                );

                startActivity(intent);
            }
        }

        @Override
        public void onOrderClicked(Order orderWrapper) {

        }

        @Override
        public void onPositionDetails(PositionInfoWrapper infoWrapper) {

        }

        @Override
        public void onOrderDetails(Order orderWrapper) {

        }

        @Override
        public void onModifyPosition(PositionInfoWrapper infoWrapper) {

        }
    }
}
