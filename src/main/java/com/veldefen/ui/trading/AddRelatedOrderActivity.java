/*
 * Builds and hosts an order form for adding an order tied to an existing order or to a position.
 * createRelatedOrderIntent packs the instrument id, the order type, and either a cached position
 * handle or an order id into an Intent. createOrderDialog reads these back, looks up the account,
 * and builds an OrderDialog or a PositionDialog embedded in the activity. When either dialog
 * reports a saved order, it clears the fragments, hides the button bar and sets orderFinished, and
 * onResume finishes the activity once it has window focus. The wasDestroyed flag stops those
 * callbacks from touching an activity that onDestroy has already run on.
 */
package com.veldefen.ui.trading;

import android.content.Intent;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.ui.AbstractBaseApplication;

import unnamed.OrderDialogFragment;
import unnamed.PositionOrderAction;
import unnamed.Quote2;
import unnamed.StringRes;
import unnamed.TradingAccountService;
import unnamed.TradingOrderUtils;

public class AddRelatedOrderActivity extends OrderActivity {
    public boolean wasDestroyed;

    /**
     * A non-null position wins over a non-null order. When both are null, the result is the plain
     * OrderActivity intent from createIntent, which carries neither the order type nor this
     * activity class.
     */
    public static Intent createRelatedOrderIntent(WorkspaceInstrument quote, OrderType orderType, PositionInfoWrapper position, Order order, TradingAccountService tradingAccountService) {
        Intent intent = new Intent(AbstractBaseApplication.appContext, AddRelatedOrderActivity.class);
        intent.putExtra("com.veldefen.quote", quote.getInstrumentId());
        intent.putExtra("com.veldefen.order_type", orderType);
        if (position != null) {
            // The position is registered in the quote cache and only its int handle travels in the
            // Intent; createOrderDialog turns the handle back into the object with getPosition.
            intent.putExtra("positionId", tradingAccountService.getQuoteCache().addPosition(position));
        } else if (order != null) {
            intent.putExtra("order_id", order.getOrderID());
        } else {
            intent = OrderActivity.createIntent(null, quote, tradingAccountService);
        }
        return intent;
    }

    @Override
    public OrderDialogFragment createOrderDialog() {
        // Both handles default to -1 when the extra is absent, and -1 is the value the position
        // branch below tests against.
        final int quoteHandle = getIntent().getIntExtra("com.veldefen.quote", -1);
        final Quote2 quote2 = getUserSession().getStreamHandler().getWorkspace(quoteHandle);
        PositionOrderAction dialog = null;
        WorkspaceInstrument instrument = quote2 != null ? quote2.getBasicQuote() : null;

        final String orderID = getIntent().getStringExtra("order_id");
        final int positionHandle = getIntent().getIntExtra("positionId", -1);

        OrderType orderType = (OrderType) getIntent().getSerializableExtra("com.veldefen.order_type");
        final TradingAccountService tradingService = getUserSession().getTradingClientOf();
        // The account is resolved from the instrument's own account id and username rather than
        // from any Intent extra.
        final VeldeFenTradingAccount account = tradingService.findAccount(instrument.getAccountId(), instrument.getUsername());

        // Creates a related order to an existing order
        if(orderID != null) {
            // The order id is checked before the position handle, so an Intent carrying both
            // produces an OrderDialog.
            final Order order = tradingService.findOrder(account, orderID);

            dialog = new OrderDialog(this, order, account, instrument, orderType);
            // With setShowsDialog(false), the DialogFragment is shown as embedded content in the
            // activity instead of in a floating dialog window; the position branch below does the
            // same.
            dialog.setShowsDialog(false);
        } else if(positionHandle != -1) {
            // Creates a related order to a position
            final PositionInfoWrapper position = (PositionInfoWrapper) tradingService.getQuoteCache().getPosition(positionHandle);

            dialog = new PositionDialog(this, position, account, instrument, orderType);
            dialog.setShowsDialog(false);
        }

        // The title is formatted with the display text of the requested order type, so it is set
        // even when neither branch produced a dialog.
        actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.addRelatedOrderTitle, TradingOrderUtils.getOrderTypeText(orderType)));

        // Null when the Intent had neither an order id nor a position handle.
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that the dialogs' onOrderSaved callbacks can see the
        // activity is gone.
        wasDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the window lacks focus, orderFinished stays set and a later onResume that does have
        // focus finishes the activity.
        if(orderFinished && hasWindowFocus()) {
            finish();
        }
    }

    public static boolean wasDestroyed(AddRelatedOrderActivity activity) {
        return activity.wasDestroyed;
    }

    /**
     * Same body as finishPendingPosition; the two exist so each dialog type has its own entry
     * point.
     */
    public static void finishPendingOrder(AddRelatedOrderActivity activity) {
        activity.clearFragments();
    }

    public static void finishPendingPosition(AddRelatedOrderActivity activity) {
        activity.clearFragments();
    }

    public static class OrderDialog extends PositionOrderAction {

        public AddRelatedOrderActivity activity;

        public OrderDialog(AddRelatedOrderActivity activity, Order order, VeldeFenTradingAccount account, WorkspaceInstrument instrument, OrderType orderType) {
            super(order, account, instrument, orderType);
            this.activity = activity;
        }

        /**
         * super runs first in every case; only after it does the destroyed check decide whether
         * the UI is touched. The order then is clear the fragments, hide the buttons, and mark the
         * order finished for onResume.
         */
        @Override
        public void onOrderSaved(Order order) {
            super.onOrderSaved(order);

            if(wasDestroyed(activity)) {
                return;
            }

            finishPendingOrder(activity);
            //remove the button bar
            activity.hideButtonBar();
            activity.orderFinished = true;
        }

    }

    public static class PositionDialog extends PositionOrderAction {

        public AddRelatedOrderActivity activity;

        public PositionDialog(AddRelatedOrderActivity activity, PositionInfoWrapper position, VeldeFenTradingAccount account, WorkspaceInstrument instrument, OrderType orderType) {
            super(position, account, instrument, orderType);
            this.activity = activity;
        }

        /**
         * Mirrors OrderDialog.onOrderSaved, except that it finishes through finishPendingPosition.
         */
        @Override
        public void onOrderSaved(Order order) {
            super.onOrderSaved(order);

            if(wasDestroyed(activity)) {
                return;
            }

            finishPendingPosition(activity);
            //remove the button bar
            activity.hideButtonBar();
            activity.orderFinished = true;
        }

    }
}
