/*
 * Shows the screen for entering a new order or viewing and editing an existing one for a single
 * instrument. createIntent records in the extras which order to show: a plain order, a child of
 * another order, or an order attached to a position. onCreate uses those extras to find the
 * instrument and account, then builds a scroll area that hosts an OrderDialog fragment and a
 * bottom bar with Cancel and Submit. orderListener is started in onResume and cancelled in
 * onPause; it marks the screen finished once the shown order is canceled or done. The screen then
 * closes the next time its window gains focus.
 */
package com.veldefen.ui.trading;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.nfta.AnalisisDetailActivity;
import com.veldefen.ui.views.HoloButton;

import java.util.Iterator;

import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.OrderDialogFragment;
import unnamed.Quote2;
import unnamed.QuoteListener;
import unnamed.StringRes;
import unnamed.StyleIds2;
import unnamed.TradeListenerAdapter;
import unnamed.TradeMonitorTask;
import unnamed.TradingAccountService;

public class OrderActivity extends BaseActivity implements QuoteListener {

    /**
     * Trading account matched by the instrument's account id and username. OrderDialog's
     * constructor, order lookups and the monitor start/cancel calls all use it, so it must be set
     * before createOrderDialog runs.
     */
    public VeldeFenTradingAccount account3;
    public HoloButton actionButton;
    public LinearLayout buttonBar;
    /**
     * Created once in onCreate. The same instance is passed to TradeMonitorTask in onResume and to
     * cancelFilteredOrders in onPause, so each start has a matching cancel.
     */
    public TradeListenerAdapter orderListener;
    /**
     * Stays null until onCreate resolves it from the quote extra; if it is still null there, the
     * activity finishes before any layout is built.
     */
    public WorkspaceInstrument workspace = null;
    /**
     * Set by createOrderDialog from the extras. When it stays null the dialog opens as a new order
     * and the listener ignores every event.
     */
    public Order order;
    /**
     * Set when the dialog saves the order or the listener sees CANCELED or DONE.
     * onWindowFocusChanged reads it to decide whether to finish.
     */
    public boolean orderFinished = false;
    /**
     * Lets OrderDialog.onOrderSaved skip touching fragments and views once onDestroy has run.
     */
    public boolean destroyed;

    /**
     * With a null order, only the instrument id is written, which opens a new-order screen. A
     * child of another order stores the parent's id as order_id and its own ids as relatedId and
     * relatedClientId. A position-attached order stores the position's cache key instead of an
     * order id.
     */
    public static Intent createIntent(Order order, WorkspaceInstrument quote, TradingAccountService tradingService) {
        Intent intent = new Intent(AbstractBaseApplication.appContext, OrderActivity.class);
        intent.putExtra("com.veldefen.quote", quote.getInstrumentId());

        if (order != null) {
            if (order.isRelatedToOrder()) {
                intent.putExtra("order_id", order.getParentOrder().getOrderID());
                intent.putExtra("relatedId", order.getOrderID());
                intent.putExtra("relatedClientId", order.getClientOrderID());

            } else if (order.isRelatedToPosition()) {
                // addPosition returns the int key that createOrderDialog later passes to
                // getQuoteCache().getPosition to get this position back.
                intent.putExtra("positionId", tradingService.getQuoteCache().addPosition(order.getParentPosition()));
                intent.putExtra("relatedId", order.getOrderID());
                intent.putExtra("relatedClientId", order.getClientOrderID());

            } else {
                intent.putExtra("order_id", order.getOrderID());
            }
        }

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title is set before super.onCreate. An order_id extra means an existing order is
        // shown; without it the title reads as a new order.
        String orderID = getIntent().getStringExtra("order_id");

        if (orderID != null) {
            setPageTitle(AbstractBaseApplication.resources.getString(StringRes.order_label) + " " + orderID);
        } else {
            setPageTitle(AbstractBaseApplication.resources.getString(StringRes.new_order_label));
        }
        super.onCreate(savedInstanceState);

        // When canProceed is false, nothing below runs: no layout, no listener and no dialog.
        if (!canProceed()) {
            return;
        }

        var user = getUserSession();
        var config = user.getAppConfig();

        // A zoom of exactly -1 restarts the app's splash activity and closes this screen before
        // any instrument lookup.
        if (config.getZoom() == -1f) {
            startActivity(new Intent().setClass(this, getAppInstance().getSplashActivityClass()));
            finish();
            return;
        }

        // -1 is used when the extra is missing. The workspace lookup then yields nothing and the
        // null check below finishes the activity.
        int fquote = getIntent().getIntExtra("com.veldefen.quote", -1);

        var quote = user.getStreamHandler().getWorkspace(fquote);

        if (quote != null) {
            workspace = quote.getBasicQuote();
        }

        if (workspace == null) {
            finish();
            return;
        }

        // Both the account and the listener must exist before createOrderDialog, because
        // OrderDialog's constructor reads account3.
        account3 = user.getTradingClientOf().findAccount(workspace.getAccountId(), workspace.getUsername());
        orderListener = createOrderListener();

        RelativeLayout mainContentLayout = new RelativeLayout(this);
        mainContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainContentLayout.setId(1);
        mainContentLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

        setContentView(mainContentLayout);

        // Declared before the scroll view so its ABOVE rule can name the bar's id even though the
        // bar is added later. RelativeLayout resolves these rules by id at layout time.
        int buttonBarId = 55;

        actionBar.setDisplayOptions(44);

        // Id 2 is the container the fragment transaction below adds OrderDialog into.
        FrameLayout fl = new FrameLayout(this);
        fl.setId(2);
        fl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(this);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ABOVE, buttonBarId);
        scrollView.setLayoutParams(params);

        scrollView.addView(fl);
        scrollView.setId(3);

        mainContentLayout.addView(scrollView);

        // Also sets the order field and the action bar title as side effects, so the steps above
        // must already have run.
        final OrderDialogFragment orderDialog = createOrderDialog();

        // On a null dialog the screen keeps only the empty scroll area, with no button bar and no
        // click handlers.
        if (orderDialog == null) {
            return;
        }

        // commitAllowingStateLoss commits even if the activity's state was already saved; the cost
        // is that this add can be lost when that state is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .add(2, orderDialog, "OrderDialogFragment")
                .commitAllowingStateLoss();

        buttonBar = new LinearLayout(this);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonBarParams.setMargins(5, 0, 5, 0);
        buttonBar.setLayoutParams(buttonBarParams);
        buttonBar.setId(buttonBarId);
        // A weight sum of 2, with each button at weight 1 and width 0, gives each button half the
        // bar.
        buttonBar.setWeightSum(2);
        buttonBar.setGravity(Gravity.CENTER_HORIZONTAL);

        mainContentLayout.addView(buttonBar);

        ContextThemeWrapper ctw = new ContextThemeWrapper(this, StyleIds2.button_style);
        // This one params instance is shared by both buttons, so both get the same weight and
        // margins.
        ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        lp.setMargins(5, 5, 5, 5);

        actionButton = new HoloButton(ctw);
        actionButton.setText(AbstractBaseApplication.resources.getString(StringRes.submit_label));
        actionButton.setLayoutParams(lp);
        actionButton.setBackgroundColor(Color.TRANSPARENT);

        HoloButton cancelButton = new HoloButton(ctw);
        cancelButton.setText(AbstractBaseApplication.resources.getString(StringRes.cancel_label));
        cancelButton.setLayoutParams(lp);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);

        // Cancel is added first, so it sits on the left and Submit on the right.
        buttonBar.addView(cancelButton);
        buttonBar.addView(actionButton);
        buttonBar.requestLayout();

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open until the outcome of submitOrder is known.
                orderDialog.submitOrder();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the screen; it makes no order call.
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set after super.onDestroy and is only read by the dialog's save callback.
        destroyed = true;
    }

    @Override
    public void onQuoteUpdate(int fquote, int sid, String name, String subId, String exchangeSymbol, long quoteTime, Quote2 quote) {
        // Every field of the quote update is passed unchanged to open the analysis detail screen.
        AnalisisDetailActivity.launch(this, quote, subId, exchangeSymbol, sid, fquote, name, quoteTime);
    }

    /**
     * Order form fragment bound to its activity. Its super constructor reads the activity's order,
     * account3 and workspace, so it can only be built after onCreate has resolved them.
     */
    public static class OrderDialog extends OrderDialogFragment {
        public OrderActivity activity;

        public OrderDialog(OrderActivity activity, OrderType type, OrderSide side) {
            super(OrderActivity.getOrder(activity), activity.account3, OrderActivity.getWorkspace(activity), type, side);
            this.activity = activity;
        }

        @Override
        public void onDialogCancelled() {

        }

        @Override
        public void onOrderSaved(Order order) {
            // orderFinished is set before the destroyed check, so the outcome is recorded even
            // when the UI is already gone.
            super.onOrderSaved(order);
            activity.orderFinished = true;
            if (OrderActivity.isDestroyed2(activity)){
                return;
            }

            // After a save, the fragments are cleared and the button bar is hidden. The activity
            // itself closes later, through onWindowFocusChanged.
            OrderActivity.refreshOrderState(activity);
            activity.hideButtonBar();
        }

        @Override
        public void setOrderEnabled(boolean enabled) {
            super.setOrderEnabled(enabled);
            // Keeps the Submit button's enabled state in step with the form's own enabled state.
            OrderActivity.getActionButton(activity).setEnabled(enabled);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Closing waits until the window regains focus rather than happening the moment the order
        // finishes.
        if (hasFocus && orderFinished) {
            finish();
        }
    }

    /**
     * Reacts only to events whose order equals the shown one. For a new order, where order is
     * null, every event is ignored.
     */
    public TradeListenerAdapter createOrderListener() {
        return new TradeListenerAdapter() {

            @Override
            public void onOrderEvent(final OrderEvent event) {
                super.onOrderEvent(event);
                final Order matchingOrder = OrderActivity.getOrder(OrderActivity.this);
                if (matchingOrder == null) return;

                if (matchingOrder.equals(event.getOrder())) {
                    // The view and fragment changes are posted with runOnUiThread so they always
                    // run on the UI thread.
                    OrderActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only CANCELED or DONE end the screen; any other status leaves the
                            // form and buttons as they are.
                            if (event.getOrderStatus() == OrderStatus.CANCELED || event.getOrderStatus() == OrderStatus.DONE) {
                                OrderActivity.refreshOrder(OrderActivity.this);
                                OrderActivity.this.hideButtonBar();
                                OrderActivity.this.orderFinished = true;
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Picks the order from the extras in this order of priority. A positionId searches that
     * position's related orders for relatedId. Otherwise a relatedId selects the limit or stop
     * child of the order named by order_id. Otherwise order_id is looked up directly. Example:
     * order_id "A" and relatedId "B", where A's stop order has id "B", gives A's stop order.
     */
    public OrderDialogFragment createOrderDialog() {
        String orderID = getIntent().getStringExtra("order_id");
        String relatedID = getIntent().getStringExtra("relatedId");

        // -1 means no positionId extra; createIntent stores the key returned by addPosition.
        int positionID = getIntent().getIntExtra("positionId", -1);
        OrderType type = (OrderType) getIntent().getSerializableExtra("com.veldefen.order_type");

        TradingAccountService client = getUserSession().getTradingClientOf();

        if (positionID != -1) {
            PositionWrapper p = client.getQuoteCache().getPosition(positionID);
            if (p != null) {
                Iterator<Order> it = p.getRelatedOrders();
                while (it.hasNext()) {
                    Order ro = it.next();
                    if (ro.getOrderID().equals(relatedID)) {
                        // Stops at the first related order whose id equals relatedId. If none
                        // matches, or the position is missing, order stays null.
                        order = ro;
                        break;
                    }
                }
            }
        } else if (relatedID != null) {
            Order o = client.findOrder(account3, orderID);
            // The limit child is checked before the stop child, and each must match relatedId.
            if (o != null && o.hasLimit() && o.getLimitOrder().getOrderID().equals(relatedID)) {
                order = o.getLimitOrder();
            } else if (o != null && o.hasStop() && o.getStopOrder().getOrderID().equals(relatedID)) {
                order = o.getStopOrder();
            }
        } else {
            order = client.findOrder(account3, orderID);
        }

        // The side is read from the extras only for a new order; an existing order passes a null
        // side.
        OrderSide side = null;

        if (order != null) {
            actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.order_label) + " " + order.getOrderID());
        } else {
            actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.new_order_label));
            side = (OrderSide) getIntent().getSerializableExtra("order_side");
        }

        OrderDialog orderFragment = new OrderDialog(this, type, side);
        orderFragment.setShowsDialog(false);//set it false to appear as fragment, not dialog

        return orderFragment;
    }

    public void hideButtonBar() {
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the same listener that onResume registered, so no events reach a paused screen.
        getUserSession().getTradingClientOf().cancelFilteredOrders(account3, orderListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh monitor task is started on the app executor on every resume, always with the
        // same listener.
        new TradeMonitorTask(
                null,
                account3,
                null,
                orderListener,
                true,
                getUserSession().getTradingClientOf())
                .start(AppEnvironment2.getInstance().getExecutor());
    }

    /**
     * Static accessors like this one let OrderDialog and the listener read or act on the
     * activity's fields.
     */
    public static HoloButton getActionButton(OrderActivity calledFrom) {
        return calledFrom.actionButton;
    }

    public static boolean isDestroyed2(OrderActivity calledFrom) {
        return calledFrom.destroyed;
    }

    public static Order getOrder(OrderActivity calledFrom) {
        return calledFrom.order;
    }

    public static WorkspaceInstrument getWorkspace(OrderActivity calledFrom) {
        return calledFrom.workspace;
    }

    /**
     * Both refreshOrder and refreshOrderState do nothing beyond clearing the activity's fragments.
     */
    public static void refreshOrder(OrderActivity calledFrom) {
        calledFrom.clearFragments();
    }

    public static void refreshOrderState(OrderActivity calledFrom) {
        calledFrom.clearFragments();
    }
}
