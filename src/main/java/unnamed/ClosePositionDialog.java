/*
 * Order dialog that closes all or part of one open position. createOrderView builds the close view
 * for the stored position. applyPositions merges matching updates from incoming position lists
 * into that position and refreshes the view through the main handler. submitOrder runs the close
 * on the trading session's executor: a full close goes through the account session's bridge, and a
 * partial one asks the trading client about a copy of the position with the amount chosen in the
 * view. The outcome is routed to onCloseSucceeded or onSubmitFailed.
 */
package unnamed;

import android.widget.Toast;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.views.BaseOrderView;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.Iterator;
import java.util.List;

public class ClosePositionDialog extends OrderDialogFragment {
    /**
     * Created in createOrderView; applyPositions and submitOrder read it, so they expect that view
     * to exist.
     */
    public ClosePositionView positionView;
    /**
     * Replaced whenever a matching update arrives, so a later close uses the latest merged state.
     */
    public PositionInfoWrapper position;

    public ClosePositionDialog(PositionInfoWrapper positionInfoWrapper, VeldeFenTradingAccount account, WorkspaceInstrument workspaceInstrument) {
        // The first argument is passed to the parent as null.
        super(null, account, workspaceInstrument);
        this.position = positionInfoWrapper;
    }

    /**
     * Dialog mode is set to the inverse of getShowsDialog().
     */
    @Override
    public BaseOrderView createOrderView() {
        this.positionView = new ClosePositionView(getActivity(), this.account, this.position, getTradingContext().getTradingClientOf());
        this.positionView.setDialogMode(!getShowsDialog());
        this.positionView.updatePosition(this.position, this.account, true);
        return this.positionView;
    }

    @Override
    public void applyPositions(List list) {
        super.applyPositions(list);
        // Every list entry is checked; the loop does not stop at the first match, so several
        // matching entries are merged in turn.
        Iterator it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                PositionInfoWrapper positionInfoWrapper = (PositionInfoWrapper) it.next();
                if (TradingUtils.isSamePosition(positionInfoWrapper, this.position)) {
                    // When this yields null, the stored position and the view stay as they are.
                    PositionInfoWrapper updatedTradeOrPosition = TradingOrderUtils.getUpdatedTradeOrPosition(this.position, positionInfoWrapper);
                    if (updatedTradeOrPosition != null) {
                        this.position = updatedTradeOrPosition;
                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the field when the runnable runs, so it shows the newest
                                // position even if another update replaced it before this posted
                                // task executed.
                                ClosePositionDialog.this.positionView.updatePosition(ClosePositionDialog.this.position, ClosePositionDialog.this.account, true);
                            }
                        });
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * Empty hook called after a successful close; subclasses can override it.
     */
    public void onCloseSucceeded() {
    }

    @Override
    public void onDialogCancelled() {
    }

    @Override
    public String getTitleText() {
        return AbstractBaseApplication.resources.getString(StringRes.close_position_title);
    }

    @Override
    public void submitOrder() {
        final BaseTradingSession baseTradingSession = getTradingContext();
        // Without a ready account the user gets a long toast and no task is started.
        if (!TradingUtils.isAccountReady(this.account, baseTradingSession.getTradingClientOf())) {
            Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.resources.getString(StringRes.account_not_ready), Toast.LENGTH_LONG).show();
            return;
        }
        new AbstractAsyncTask() {
            @Override
            public String getLogTag() {
                return "Error while closing position";
            }

            // Passes the task's exception and result to handleResult, which casts the result to
            // Boolean.
            @Override
            public void onCancelled(Exception exc, Object obj) {
                handleResult(exc, (Boolean) obj);
            }

            @Override
            public Boolean runInBackground(Startable startable) {
                boolean z;
                AccountTradingSession managerFor = baseTradingSession.getTradingClientOf().getAccountSession(ClosePositionDialog.this.account);
                // An order amount equal to the whole position's amount means a full close; any
                // other amount is treated as partial.
                if (ClosePositionDialog.this.position.getAmount() == ClosePositionDialog.this.positionView.getOrderAmount()) {
                    if (managerFor != null) {

                        InstrumentInformation instrumentInformation = ClosePositionDialog.this.position.getInstrumentInformation();
                        // Success means the bridge returned a non-blank string; without an account
                        // session the full close yields false.
                        z = !StringUtils3.isBlank(managerFor.getBridge().closePosition(instrumentInformation.getSymbol(), ClosePositionDialog.this.position.getTrack()));
                    } else {
                        z = false;
                    }
                } else {
                    // Partial close: submit a copy of the position with the amount chosen in the view
                    PositionWrapper positionWrapper = new PositionWrapper(ClosePositionDialog.this.position);
                    positionWrapper.setAmount(ClosePositionDialog.this.positionView.getOrderAmount());
                    // The result is the boolean returned by canModifyPosition for the copy; the
                    // stored position itself is not changed here.
                    z = baseTradingSession.getTradingClientOf().canModifyPosition(ClosePositionDialog.this.account, positionWrapper);
                }
                return Boolean.valueOf(z);
            }

            public void handleResult(Exception exc, Boolean bool) {
                // True leads to onCloseSucceeded and false to onSubmitFailed, both before
                // delegating to the parent's onCancelled.
                if (bool.booleanValue()) {
                    ClosePositionDialog.this.onCloseSucceeded();
                } else {
                    ClosePositionDialog.this.onSubmitFailed();
                }
                super.onCancelled(exc, bool);
            }
        }.start(baseTradingSession.getExecutor());
    }
}
