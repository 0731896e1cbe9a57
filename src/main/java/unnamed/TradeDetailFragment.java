/*
 * Shows the details of one position or one order in a single container, swapping a
 * PositionDetailView and an OrderDetailView in and out of it. Session callbacks reach
 * sessionListener and are forwarded as numbered messages to uiHandler, which runs on the main
 * looper and updates the shown view. Calls that arrive while the fragment is not resumed are
 * stored as pendingResumeAction (session or account work) and pendingViewAction (what to show).
 * onResume runs them in that order, and onPause drops them. The action callbacks check that the
 * account is ready, then open a dialog on tablets or an activity otherwise.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.trading.AddRelatedOrderActivity;
import com.veldefen.ui.trading.ClosePositionActivity;
import com.veldefen.ui.trading.OrderActivity;

import java.util.List;

public class TradeDetailFragment extends ExpandableFragment implements GridPopup.ItemProvider, ActionListener {

    /**
     * Set in onCreate from the hosting activity and cleared in onDestroy; while it is null,
     * getTradingSession returns null.
     */
    public PeProvider host;
    public PositionDetailView positionView;
    public OrderDetailView orderView;

    /**
     * Root view built in createContentView; the show methods keep at most one of the two detail
     * views in it.
     */
    public ViewGroup container;

    /**
     * Account used by the readiness checks in the action callbacks; it is replaced by the
     * session's account each time an item is shown.
     */
    public VeldeFenTradingAccount account;

    /**
     * Item last shown; each show method clears the other kind, and onViewCreated shows whichever
     * is set again when the view is rebuilt.
     */
    public PositionInfoWrapper selectedPosition;
    /**
     * Details fetched for the shown order; they are fetched again on each CHANGED event for that
     * order.
     */
    public OrderRequest selectedOrderInfo;
    public Order selectedOrder;

    /**
     * True from onResume until onPause; it decides whether the WhenReady methods act at once or
     * defer until resume.
     */
    public boolean resumed;

    /**
     * Applied to both detail views only in createContentView, so it must be set before the view is
     * created.
     */
    public boolean compact;

    /**
     * Refresh flag last passed to showPositionInternal; the handler reuses it for updates to both
     * the position and the order.
     */
    public boolean autoRefresh = true;

    /**
     * Only the latest deferred action of each kind is kept: a second call before onResume replaces
     * the first.
     */
    public Runnable pendingResumeAction;
    public Runnable pendingViewAction;

    /**
     * Refresh flag used when the order view is bound in showOrderInternal; loadOrder sets it.
     */
    public boolean forceRefresh = true;

    /**
     * False for an item shown as a done trade: its position is then shown without the modify
     * buttons. Set by the detail screen before the item is loaded.
     */
    public boolean tradeMode = true;

    /**
     * Its callbacks only post messages to uiHandler, so uiHandler must exist before this listener
     * is registered.
     */
    public TradeListenerAdapter sessionListener;

    /**
     * Message codes: 1 a Quote2 for the position view, 2 a position event, 3 an order event, 4 a
     * list checked against the shown position.
     */
    public Handler uiHandler;

    private void initUiHandler() {
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // price update
                    case 1:
                        // A quote is dropped while no position view exists.
                        if (positionView != null) {
                            Quote2 pe = (Quote2) msg.obj;
                            positionView.onDataChanged(pe);
                        }

                        break;
                    // position event
                    case 2:
                        PositionEvent positionEvent = (PositionEvent) msg.obj;
                        // Only an EDITED event for the position on screen that carries a
                        // PositionInfoWrapper updates the view; it also replaces selectedPosition,
                        // so a later re-show uses the newer data.
                        if (TradingUtils.isSamePosition(positionEvent.getPositionWrapper(),
                                positionView.getPosition())) {
                            if (positionEvent.getPositionStatus() == PositionStatus.EDITED) {
                                if (positionEvent.getPositionWrapper() instanceof PositionInfoWrapper) {
                                    VeldeFenTradingAccount ac = getTradingSession().getAccount();
                                    positionView.updateValues(
                                            (PositionInfoWrapper) positionEvent.getPositionWrapper(),
                                            ac, autoRefresh);

                                    selectedPosition = (PositionInfoWrapper) positionEvent
                                            .getPositionWrapper();

                                }
                            }
                        }

                        break;
                    // order event
                    case 3:
                        OrderEvent orderEvent = (OrderEvent) msg.obj;
                        // Only CHANGED events whose order ID equals the shown order's ID count.
                        // The details are fetched again from the trading client instead of being
                        // taken from the event.
                        if (orderEvent.getOrderStatus() == OrderStatus.CHANGED) {

                            if (orderView.getOrderModel() != null) {

                                if (orderEvent.getOrder().getOrderID()
                                        .equals(orderView.getOrderModel().getOrder().getOrderID())) {

                                    VeldeFenTradingAccount ac = getTradingSession().getAccount();

                                    selectedOrderInfo = getComponent().getTradingClientOf()
                                            .getOrderDetails(ac,
                                                    orderEvent.getOrder().getOrderID());

                                    orderView.setOrder(selectedOrderInfo, ac, autoRefresh);
                                }

                            }
                        }
                        break;
                    // list of positions
                    case 4:
                        if (positionView != null) {
                            AccountTradingSession session = getTradingSession();
                            if (session != null) {
                                VeldeFenTradingAccount account = session.getAccount();

                                // Each element is read as a PositionInfoWrapper; the first one
                                // matching the shown position replaces selectedPosition and
                                // updates the view, and then the loop stops.
                                List aps = (List) msg.obj;
                                for (int i = 0; i < aps.size(); i++) {
                                    PositionInfoWrapper ap = (PositionInfoWrapper) aps.get(i);

                                    if (TradingUtils.isSamePosition(ap, positionView.getPosition())) {
                                        TradeDetailFragment.this.selectedPosition = ap;
                                        positionView.updateValues(
                                                TradeDetailFragment.this.selectedPosition, account,
                                                autoRefresh);
                                        break;
                                    }
                                }
                            }
                        }

                        break;
                    default:
                        // Any other code gets the default Handler handling.
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    private void initSessionListener() {
        // Each callback calls super first, then posts its payload: order lists as code 4, position
        // events as 2 and order events as 3.
        sessionListener = new TradeListenerAdapter() {
            @Override
            public void onOrderList(List orders) {
                super.onOrderList(orders);
                uiHandler.obtainMessage(4, orders).sendToTarget();
            }

            @Override
            public void onPositionEvent(PositionEvent event) {
                super.onPositionEvent(event);
                uiHandler.obtainMessage(2, event).sendToTarget();
            }

            @Override
            public void onOrderEvent(OrderEvent orderEvent) {
                super.onOrderEvent(orderEvent);
                uiHandler.obtainMessage(3, orderEvent).sendToTarget();
            }
        };
    }

    private AccountTradingSession getTradingSession() {
        if (host == null) {
            return null;
        } else {
            return host.getTradingSession();
        }
    }

    /**
     * Adds the listener to the current session; nothing happens when no session is available.
     */
    public final void refreshSession() {
        AccountTradingSession session = getTradingSession();
        if (session != null) {
            session.addSubscriptionListener(sessionListener, false);
        }
    }

    /**
     * Called from onPause so the listener is removed from the session while the fragment is
     * paused.
     */
    public final void unregisterSessionListener() {
        AccountTradingSession session = getTradingSession();
        if (session != null) {
            session.removeSubscriptionListener(sessionListener);
        }
    }

    /**
     * When resumed, the session is bound at once; otherwise binding waits for onResume, which then
     * skips its own refreshSession because a resume action is pending.
     */
    public final void bindSessionWhenReady(final AccountTradingSession session,
            final boolean refresh) {
        if (resumed) {
            bindSession(session, refresh);
        } else {

            pendingResumeAction = new BinaryTaskRunnable<AccountTradingSession, Boolean>(session, refresh) {
                @Override
                public void execute(AccountTradingSession argA, Boolean argB) {
                    bindSession(argA, argB);
                }
            };
        }
    }

    /**
     * The listener is removed from the connection it reports before it is added to the new
     * session, so moving between sessions leaves it subscribed once.
     */
    private void bindSession(AccountTradingSession session, boolean refresh) {
        account = session.getAccount();
        if (sessionListener.getConnection() != null) {
            sessionListener.getConnection().removeSubscriptionListener(sessionListener);
        }
        session.addSubscriptionListener(sessionListener, false);
    }

    /**
     * The deferred form also calls refreshSession, because onResume registers the listener itself
     * only when no resume action is pending.
     */
    public final void applyAccountWhenReady(final VeldeFenTradingAccount account, final boolean refresh) {
        if (resumed) {
            clearViews(account, refresh);
        } else {

            pendingResumeAction = new BinaryTaskRunnable<VeldeFenTradingAccount, Boolean>(account, refresh) {

                @Override
                public void execute(VeldeFenTradingAccount argA, Boolean argB) {
                    clearViews(argA, argB);
                    refreshSession();
                }
            };
        }
    }

    /**
     * Follows the same rule as applyAccountWhenReady: the deferred form also registers the
     * listener, because onResume will not.
     */
    public final void clearWhenReady() {
        if (resumed) {
            clearViewsAndAccount();
        } else {

            pendingResumeAction = new Runnable() {
                @Override
                public void run() {
                    clearViewsAndAccount();
                    refreshSession();
                }
            };
        }
    }

    /**
     * Empties the container and drops the account; the next show call takes the account from the
     * session again.
     */
    public final void clearViewsAndAccount() {
        clearViews(null, false);
        account = null;
    }

    private void clearViews(VeldeFenTradingAccount newAccount, boolean refresh) {
        container.removeAllViews();

    }

    /**
     * Both detail views are created here with this fragment as their action callback, but neither
     * is added; the show methods attach one. The background color is the chart style's getDecimals
     * value.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final FragmentActivity act = getActivity();

        positionView = new PositionDetailView(act, getComponent().getTradingClientOf());
        orderView = new OrderDetailView(act, getComponent().getTradingClientOf());
        positionView.setActionCallbacks(this);
        orderView.setActionCallbacks(this);

        positionView.setCompact(compact);
        orderView.setCompact(compact);

        this.container = (ViewGroup) inflater.inflate(LayoutRes.TRADE_DETAIL_CONTAINER, container,
                false);

        ChartStyle style = getApp().getChartStyle();
        this.container.setBackgroundColor(style.getDecimals());

        return this.container;

    }

    /**
     * The host check throws ClassCastException naming the activity. The listener and handler are
     * created here, before onResume can register anything with a session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (!(activity instanceof PeProvider)) {
            throw new ClassCastException(activity + " must implement " + PeProvider.class.getName());
        }
        this.host = (PeProvider) activity;

        initSessionListener();
        initUiHandler();

    }

    /**
     * After this, getTradingSession returns null.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.host = null;
        this.sessionListener = null;
    }

    /**
     * Pending actions are dropped, so work deferred before a pause is not replayed on a later
     * resume; the listener is removed before super.onPause.
     */
    @Override
    public final void onPause() {
        resumed = false;
        pendingResumeAction = null;
        pendingViewAction = null;

        unregisterSessionListener();

        super.onPause();
    }

    /**
     * resumed is set before the pending actions run, so the bind and show calls inside them act at
     * once instead of deferring again. The resume action runs before the view action, so the
     * session and account are in place before an item is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        resumed = true;

        if (pendingResumeAction != null) {

            pendingResumeAction.run();
            pendingResumeAction = null;
        } else {

            refreshSession();
        }

        if (pendingViewAction != null) {
            pendingViewAction.run();
            pendingViewAction = null;
        }
    }

    /**
     * Shows the last selected item again when the view is rebuilt; a position is chosen if both
     * are set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (selectedPosition != null) {
            showPositionWhenReady(selectedPosition, autoRefresh);
        } else if (selectedOrder != null) {
            showOrderWhenReady(selectedOrder);
        }
    }

    @Override
    public String getFragmentTag() {
        return AbstractBaseApplication.resources.getString(StringRes.TRADE_DETAIL_TITLE);
    }

    /**
     * Supplies no grid items.
     */
    @Override
    public List getItems() {
        return null;
    }

    public void showOrderWhenReady(final Order order) {
        if (resumed) {
            showOrderInternal(order);
        } else {

            pendingViewAction = new ArgRunnable<Order>(order) {
                @Override
                public void handleArgument(Order pendingOrder) {
                    showOrderInternal(pendingOrder);
                }

            };
        }
    }

    public void showPositionWhenReady(final PositionInfoWrapper position, final boolean refresh) {
        if (resumed) {
            showPositionInternal(position, refresh);
        } else {

            pendingViewAction = new BinaryTaskRunnable<PositionInfoWrapper, Boolean>(position, refresh) {
                @Override
                public void execute(PositionInfoWrapper position, Boolean refresh) {
                    showPositionInternal(position, refresh);
                }
            };
        }

    }

    /**
     * Read only in showPositionInternal, so it must be set before the position is shown.
     */
    public void setTradeMode(boolean tradeMode) {
        this.tradeMode = tradeMode;
    }

    /**
     * Shows the order of the given request for the account; the refresh flag is the one the order
     * view is bound with. A null request shows nothing.
     */
    public void loadOrder(OrderRequest order, VeldeFenTradingAccount account, boolean refresh) {
        // This account is replaced by the session's account when the order is actually shown.
        this.account = account;
        this.forceRefresh = refresh;
        if (order != null) {
            showOrderWhenReady(order.getOrder());
        }
    }

    /**
     * The refresh flag goes straight to showPositionWhenReady; the account is replaced by the
     * session's account when the position is shown.
     */
    public void loadPosition(PositionInfoWrapper position, VeldeFenTradingAccount account, boolean refresh) {
        this.account = account;
        showPositionWhenReady(position, refresh);
    }

    /**
     * Views are swapped only when the order view is not attached: the position view is removed
     * from its parent, the container is emptied and the order view is added. An order view that is
     * already attached is only bound again.
     */
    public final void showOrderInternal(final Order order) {
        this.selectedOrder = order;
        this.selectedPosition = null;

        if (orderView.createContainer().getParent() == null) {

            if (positionView.getRootView().getParent() != null) {
                ((ViewGroup) positionView.getRootView().getParent()).removeView(positionView
                        .getRootView());
            }

            container.removeAllViews();
            container.addView(orderView.createContainer());
        }

        // The session's account replaces any account given to loadOrder and is the one used for
        // the details lookup.
        this.account = getTradingSession().getAccount();

        selectedOrderInfo = getComponent().getTradingClientOf().getOrderDetails(account, order.getOrderID());
        orderView.setOrder(this.selectedOrderInfo, account, forceRefresh);
    }

    /**
     * Mirrors showOrderInternal and also stores the refresh flag in autoRefresh for later position
     * updates.
     */
    public final void showPositionInternal(final PositionInfoWrapper position, final boolean refresh) {
        this.selectedOrder = null;
        this.selectedOrderInfo = null;
        this.selectedPosition = position;
        this.autoRefresh = refresh;

        if (positionView.getRootView().getParent() == null) {

            if (orderView.createContainer().getParent() != null) {
                ((ViewGroup) orderView.createContainer().getParent()).removeView(orderView
                        .createContainer());
            }

            container.removeAllViews();
            container.addView(positionView.getRootView());
        }

        // The trading settings decide the modify buttons and gross mode, and without settings the
        // view keeps its previous values. tradeMode is applied afterwards, so when it is false it
        // overrides the settings and hides the modify buttons.
        AccountTradingSession session = getTradingSession();
        VeldeFenTradingSettings config = session.getTradingSettings();
        if (config != null) {
            positionView.setShowModifyButtons(config.isPositionalOrdersSupported());
            positionView.setGrossMode(config.isHedgingControllable());
        }
        if (!tradeMode) {
            positionView.setShowModifyButtons(false);
        }

        this.account = session.getAccount();

        positionView.bind(position, this.account, refresh);
    }

    /**
     * Pattern shared by the order and position actions below: show a toast if the account is not
     * ready; otherwise build a workspace instrument from the item's instrument information, the
     * account, the stream handler and the trading client, then show a dialog fragment on tablets
     * or start an activity otherwise.
     */
    @Override
    public void onClosePosition(PositionInfoWrapper position) {

        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {

            if (AbstractBaseApplication.isTablet) {
                DialogFragment fragment = new ClosePositionDialog(position, account,
                        TradingWorkspaceSynchronizer.createInstrument(position.getInstrumentInformation(),
                                account, getComponent().getStreamHandler(), getComponent().getTradingClientOf()));

                fragment.setShowsDialog(true);

                fragment.show(getFragmentManager(), "AddOrderFragment");
            }

            else {
                Intent intent = ClosePositionActivity
                        .createClosePositionIntent(
                                TradingWorkspaceSynchronizer.createInstrument(
                                        position.getInstrumentInformation(), account, getComponent().getStreamHandler(),getComponent().getTradingClientOf()), position,
                                getComponent().getTradingClientOf());

                startActivity(intent);
            }
        }
    }

    /**
     * No tablet split here: a ready account shows the cancel-order dialog for the order.
     */
    @Override
    public void onModifyOrder(Order order) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {
            TradingOrderUtils.showCancelOrderDialog(getActivity(), order, account, getComponent().getTradingClientOf());
        }
    }

    /**
     * Take-profit form for a position; the phone intent gets the position and a null order.
     */
    @Override
    public void onAddTakeProfitPosition(PositionInfoWrapper ap) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {

            if (AbstractBaseApplication.isTablet) {

                DialogFragment fragment = new PositionOrderAction(ap, account,
                        TradingWorkspaceSynchronizer.createInstrument(ap.getInstrumentInformation(), account, getComponent().getStreamHandler(), getComponent().getTradingClientOf()),
                        OrderType.LIMIT_TP);

                fragment.setShowsDialog(true);
                fragment.show(getFragmentManager(), "AddOrderFragment");
            }

            else {
                Intent intent = AddRelatedOrderActivity
                        .createRelatedOrderIntent(
                                TradingWorkspaceSynchronizer
                                        .createInstrument(ap.getInstrumentInformation(), account, getComponent().getStreamHandler(),getComponent().getTradingClientOf()),
                        		OrderType.LIMIT_TP,
                                ap, null, getComponent().getTradingClientOf());

                startActivity(intent);
            }
        }
    }

    /**
     * Take-profit form for an order; the phone intent gets a null position and the order.
     */
    @Override
    public void onAddTakeProfitOrder(Order order) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {

            if (AbstractBaseApplication.isTablet) {

                DialogFragment fragment = new PositionOrderAction(order, account,
                        TradingWorkspaceSynchronizer.createInstrument(order.getInstrumentInformation(), account, getComponent().getStreamHandler(), getComponent().getTradingClientOf()),
                        OrderType.LIMIT_TP);

                fragment.setShowsDialog(true);
                fragment.show(getFragmentManager(), "AddOrderFragment");
            }

            else {
                Intent intent = AddRelatedOrderActivity
                        .createRelatedOrderIntent(
                                TradingWorkspaceSynchronizer
                                        .createInstrument(order.getInstrumentInformation(), account, getComponent().getStreamHandler(),getComponent().getTradingClientOf()),
                        		OrderType.LIMIT_TP,
                                null, order, getComponent().getTradingClientOf());

                startActivity(intent);
            }
        }
    }

    /**
     * Stop-loss form for a position; the phone intent gets the position and a null order.
     */
    @Override
    public void onAddStopLossPosition(PositionInfoWrapper ap) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {

            if (AbstractBaseApplication.isTablet) {
                DialogFragment fragment = new PositionOrderAction(ap,
                        account, TradingWorkspaceSynchronizer.createInstrument(
                                ap.getInstrumentInformation(),
                                account, getComponent().getStreamHandler(), getComponent().getTradingClientOf()),
                                OrderType.STOP_LOSS);

                fragment.setShowsDialog(true);
                fragment.show(getFragmentManager(), "AddOrderFragment");
            }

            else {
                Intent intent = AddRelatedOrderActivity
                        .createRelatedOrderIntent(
                                TradingWorkspaceSynchronizer
                                        .createInstrument(ap.getInstrumentInformation(), account, getComponent().getStreamHandler(),getComponent().getTradingClientOf()),
                                        OrderType.STOP_LOSS,
                                ap, null, getComponent().getTradingClientOf());

                startActivity(intent);
            }
        }
    }

    /**
     * Stop-loss form for an order; the phone intent gets a null position and the order.
     */
    @Override
    public void onAddStopLossOrder(Order order) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {

            if (AbstractBaseApplication.isTablet) {
                DialogFragment fragment = new PositionOrderAction(order,
                        account, TradingWorkspaceSynchronizer.createInstrument(
                                order.getInstrumentInformation(),
                                account, getComponent().getStreamHandler(), getComponent().getTradingClientOf()),
                        OrderType.STOP_LOSS);

                fragment.setShowsDialog(true);
                fragment.show(getFragmentManager(), "AddOrderFragment");
            }

            else {
                Intent intent = AddRelatedOrderActivity
                        .createRelatedOrderIntent(
                                TradingWorkspaceSynchronizer
                                        .createInstrument(order.getInstrumentInformation(), account, getComponent().getStreamHandler(),getComponent().getTradingClientOf()),
                        		OrderType.STOP_LOSS,
                                null, order, getComponent().getTradingClientOf());

                startActivity(intent);
            }
        }
    }

    @Override
    public void onEditOrder(Order order) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {

            // The instrument is built once and used by both the dialog and the activity path.
            WorkspaceInstrument ware = TradingWorkspaceSynchronizer
                    .createInstrument(order.getInstrumentInformation(), account, getComponent().getStreamHandler(), getComponent().getTradingClientOf());

            if (AbstractBaseApplication.isTablet) {

                DialogFragment fragment = new OrderDialogFragment(order,
                        account, ware);

                fragment.setShowsDialog(true);

                fragment.show(getFragmentManager(), "OrderDialog");
            }

            else {

                Intent i = OrderActivity.createIntent(order, ware, getComponent().getTradingClientOf());
                getActivity().startActivity(i);
            }
        }
    }

    /**
     * Edits the position's stop in the form that sets a stop on the position.
     */
    @Override
    public void onEditPosition(PositionInfoWrapper position) {
        onAddStopLossPosition(position);
    }

    /**
     * Cancels the position's related orders in one background task.
     */
    @Override
    public void onCancelAllOrders(PositionInfoWrapper position) {
        if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext,
                    AbstractBaseApplication.resources.getString(StringRes.ACCOUNT_NOT_READY),
                    Toast.LENGTH_LONG).show();
        } else {
            // The task gets the current session and the position's related orders and runs on the
            // app's executor.
            new DeleteOrdersTask(getTradingSession(), position.getRelatedOrdersList()).start(getApp().getExecutor());
        }
    }
}
