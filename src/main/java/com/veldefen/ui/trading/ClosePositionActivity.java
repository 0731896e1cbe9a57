/*
 * Hosts an embedded form for closing a single position. The Intent carries the instrument id and a
 * cached position handle, and createOrderDialog restores the position before building a
 * CloseDialog, whose constructor reads it through getPosition. Completion is noticed in two ways:
 * the trade listener watches for a CLOSED event on this position, and CloseDialog.onCloseSucceeded
 * reports success. Either path clears the fragments and hides the button bar. onResume also checks
 * the account's live position list and finishes or sets orderFinished once the position is gone or
 * closed.
 */
package com.veldefen.ui.trading;

import android.content.Intent;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.ui.AbstractBaseApplication;

import unnamed.ClosePositionDialog;
import unnamed.OrderDialogFragment;
import unnamed.Quote2;
import unnamed.StringRes;
import unnamed.TradeListenerAdapter;
import unnamed.TradingAccountService;
import unnamed.TradingUtils;

public class ClosePositionActivity extends OrderActivity {

    public PositionInfoWrapper position;
    public boolean wasDestroyed;

    /**
     * A null position falls back to the plain OrderActivity intent, which does not target this
     * activity.
     */
    public static Intent createClosePositionIntent(WorkspaceInstrument quote, PositionInfoWrapper position, TradingAccountService tradingAccountService) {
        Intent intent = new Intent(AbstractBaseApplication.appContext, ClosePositionActivity.class);
        intent.putExtra("com.veldefen.quote", quote.getInstrumentId());
        if (position != null) {
            intent.putExtra("positionId", tradingAccountService.getQuoteCache().addPosition(position));
        } else {
            intent = OrderActivity.createIntent(null, quote, tradingAccountService);
        }
        return intent;
    }

    @Override
    public OrderDialogFragment createOrderDialog() {
        final int quoteHandle = getIntent().getIntExtra("com.veldefen.quote", -1);
        final Quote2 quote2 = getUserSession().getStreamHandler().getWorkspace(quoteHandle);
        CloseDialog dialog = null;
        WorkspaceInstrument instrument = quote2 != null ? quote2.getBasicQuote() : null;

        int positionHandle = getIntent().getIntExtra("positionId", -1);
        final TradingAccountService tradingService = getUserSession().getTradingClientOf();
        final VeldeFenTradingAccount account = tradingService.findAccount(instrument.getAccountId(), instrument.getUsername());

        if(positionHandle != -1) {
            // This must come before the CloseDialog is built, because its constructor reads
            // activity.position through getPosition.
            position = (PositionInfoWrapper) tradingService.getQuoteCache().getPosition(positionHandle);

            dialog = new CloseDialog(this, account, instrument);
            dialog.setShowsDialog(false);
        }

        // The title is set even when no dialog is built, in which case the method returns null.
        actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.closePositionTitle));

        return dialog;
    }

    @Override
    public TradeListenerAdapter createOrderListener() {
        return new TradeListenerAdapter() {

            @Override
            public void onPositionEvent(PositionEvent positionEvent) {
                super.onPositionEvent(positionEvent);
                PositionStatus status = positionEvent.getPositionStatus();

                // Events are ignored if they concern a different position, or if they carry any
                // status other than CLOSED.
                if(!TradingUtils.isSamePosition(position, positionEvent.getPositionWrapper()) || status != PositionStatus.CLOSED) {
                    return;
                }

                // The follow-up touches activity state and views, so it is posted to the UI thread
                // with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // orderFinished is set before the destroyed check, so a close is recorded
                        // even for an activity that onDestroy has already run on.
                        orderFinished = true;

                        if(wasDestroyed(ClosePositionActivity.this)) {
                            return;
                        }

                        finishAfterClose(ClosePositionActivity.this);
                        //remove the button bar
                        hideButtonBar();
                    }
                });
            }

        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wasDestroyed = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Nothing is checked until createOrderDialog has restored a position.
        if(position == null) {
            return;
        }

        TradingAccountService tradingService = getUserSession().getTradingClientOf();
        // The position is looked up again in account3 by its track and symbol, so that a close
        // made elsewhere is also detected.
        PositionWrapper foundPosition = tradingService.findPosition(account3, position.getTrack(), position.getInstrumentInformation().getSymbol());
        if(foundPosition == null || foundPosition.isClosed()) {
            // With focus the activity closes at once. Without focus the flag is left for the close
            // path to act on later.
            if(hasWindowFocus()) {
                finish();
            } else {
                orderFinished = true;
            }
        }
    }

    public static boolean wasDestroyed(ClosePositionActivity activity) {
        return activity.wasDestroyed;
    }

    public static PositionInfoWrapper getPosition(ClosePositionActivity activity) {
        return activity.position;
    }

    public static void finishAfterClose(ClosePositionActivity activity) {
        activity.clearFragments();
    }

    public static void finishAfterPositionClose(ClosePositionActivity activity) {
        activity.clearFragments();
    }

    public static class CloseDialog extends ClosePositionDialog {

        public ClosePositionActivity activity;

        public CloseDialog(ClosePositionActivity activity, VeldeFenTradingAccount account, WorkspaceInstrument instrument) {
            super(getPosition(activity), account, instrument);
            this.activity = activity;
        }

        @Override
        public void onCloseSucceeded() {
            // Unlike the listener path, this path does not set orderFinished.
            super.onCloseSucceeded();

            if(wasDestroyed(activity)) {
                return;
            }

            finishAfterPositionClose(activity);

            //remove the button bar
            activity.hideButtonBar();
        }

    }
}
