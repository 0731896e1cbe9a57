/*
 * Shows an account's closed positions, newest first, and reloads them when the trading session
 * reports a closed position or new quotes. loadPositions builds a ClosedPositionsCallback and
 * hands it to a ClosedPositionsLoadTask. When the task delivers a list, the callback posts
 * onFinish and then a sort-and-notify step to the app's message handler, so the list reaches
 * onPositionsChanged from that handler. The dataListener built in beforeViewCreated posts its
 * reloads and currency updates to the same handler.
 */
package com.veldefen.ui.trading;

import android.os.Handler;

import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.notification.RequestErrorReason;
import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.ArgRunnable;
import unnamed.BinaryTaskRunnable;
import unnamed.ClosedPositionsLoadTask;
import unnamed.StringRes;
import unnamed.TradeListenerAdapter;
import unnamed.AccountTradingSession;

public class HistoricalPositionsFragment extends CopyOfPositionsListFragment_ {

    public HistoricalPositionsFragment() {
        super(PositionsType.HISTORICAL, false);
    }

    @Override
    public void loadPositions(AccountTradingSession connection_manager, Runnable onFinish) {
        // A read-only account gets no request: the method returns before the loading text is set,
        // and the given onFinish is not run. A null session skips this check and still starts the
        // load task with it.
        if (connection_manager != null && connection_manager.getAccount().isReadOnly())
            return;
        // The handler is the application's message handler, so the success and error paths post
        // their work there instead of doing it inside the callback.
        ClosedPositionsCallback callback = new ClosedPositionsCallback(connection_manager, onFinish, getApp().getMessageHandler()) {
            @Override
            public void onPositionsLoaded(AccountTradingSession connection_manager, List<PositionInfoWrapper> positions) {
                // Reached from the posted sort step, after onFinish was already posted; the list
                // arrives newest first, or as null if the task delivered null.
                onPositionsChanged(connection_manager, positions);
                // Setting this after the list is applied means an empty result shows the
                // no-closed-positions text instead of the loading text.
                setEmptyText(HistoricalPositionsFragment.this.getResources().getText(StringRes.no_closed_positions));
            }

            @Override
            public void errorReceived(RequestErrorReason reason, final String errorMessage) {
                if (onFinish != null)
                    handler.post(onFinish);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setEmptyText(errorMessage != null ? errorMessage
                                : HistoricalPositionsFragment.this.getResources().getText(StringRes.no_closed_positions));
                    }
                });
            }
        };
        // The empty text shows the loading message until the callback replaces it. If the load
        // fails, errorReceived runs onFinish and replaces the loading text with the error message.
        setEmptyText(getResources().getText(StringRes.loading));
        startLoadTask(new ClosedPositionsLoadTask(connection_manager, callback));
    }

    @Override
    public String getFragmentTag() {
        // The tag is the localized history title, so it follows the device language.
        return AbstractBaseApplication.resources.getString(StringRes.history_title);
    }

    @Override
    public void beforeViewCreated() {
        // Each callback reads the current session with getConnection when the event arrives, does
        // nothing if it is null, and posts the real work to the app's message handler.
        dataListener = new TradeListenerAdapter() {

            @Override
            public void onPositionEvent(PositionEvent positionEvent) {
                // Any status other than CLOSED is ignored.
                if (positionEvent.getPositionStatus() != PositionStatus.CLOSED) {
                    return;
                }
                AccountTradingSession connection_manager = getConnection();
                if (connection_manager != null) {
                    // reload positions.
                    getApp().getMessageHandler().post(
                            new ArgRunnable<AccountTradingSession>(connection_manager) {

                                @Override
                                public void handleArgument(AccountTradingSession arg) {
                                    reload(arg);
                                }

                                public void reload(AccountTradingSession connection_manager) {
                                    // Passes a null onFinish, so an event-driven reload has
                                    // nothing to run when it ends; it also resets the empty text
                                    // to the loading message.
                                    loadPositions(connection_manager, null);
                                }
                            });
                }
            }

            @Override
            public void onQuotesLoaded(List quotes) {
                AccountTradingSession connection_manager = getConnection();
                if (connection_manager != null) {
                    getApp().getMessageHandler().post(
                            new ArgRunnable<AccountTradingSession>(connection_manager) {

                                @Override
                                public void handleArgument(AccountTradingSession arg) {
                                    reload(arg);
                                }

                                public void reload(AccountTradingSession connection_manager) {
                                    loadPositions(connection_manager, null);
                                }
                            });
                }
            }

            @Override
            public void onAccountData(final AccountData data) {
                AccountTradingSession connection_manager = getConnection();
                if (connection_manager != null) {
                    // Account data never reloads the list; it only hands the session and data to
                    // updateCurrency.
                    getApp().getMessageHandler().post(new BinaryTaskRunnable<AccountTradingSession, AccountData>(connection_manager, data) {

                        @Override
                        public void execute(AccountTradingSession t, AccountData u) {
                            updateCurrency(t, u);
                        }
                    });
                }
            }
        };
    }

    @Override
    public String getEmptyMessage() {
        return getResources().getText(StringRes.loading).toString();
    }

    /**
     * The session, onFinish and handler are fixed at construction; subclasses supply
     * onPositionsLoaded and the error handling.
     */
    public static abstract class ClosedPositionsCallback implements ClosedPositionsCallbackListener {

        public final AccountTradingSession connection_manager;
        public final Runnable onFinish;
        public final Handler handler;

        /**
         * Private, so only code inside HistoricalPositionsFragment, such as the anonymous subclass
         * in loadPositions, can create one.
         */
        private ClosedPositionsCallback(AccountTradingSession connection_manager, Runnable onFinish, Handler h) {
            this.connection_manager = connection_manager;
            this.onFinish = onFinish;
            this.handler = h;
        }

        @Override
        public final void closedPositionReceived(final List<PositionInfoWrapper> positions) {
            // onFinish is posted before the sort step, so on the same handler it runs before
            // onPositionsLoaded sees the list.
            if (this.onFinish != null) {
                handler.post(onFinish);
            }
            handler.post(new BinaryTaskRunnable<AccountTradingSession, List<PositionInfoWrapper>>(connection_manager, positions) {

                @Override
                public void execute(AccountTradingSession t, List<PositionInfoWrapper> u) {
                    sortAndNotify(t, u);
                }

                public void sortAndNotify(AccountTradingSession connection_manager, List<PositionInfoWrapper> positions) {
                    // A null list is passed on unsorted. Otherwise the delivered list is reordered
                    // in place, newest first, because the arguments are swapped: update times 5
                    // and 9 come out as 9 then 5.
                    if (positions != null)
                        Collections.sort(positions, new Comparator<PositionInfoWrapper>() {

                            private int compareByLastUpdate(PositionInfoWrapper p1, PositionInfoWrapper p2) {
                                return p2.getLastUpdateTime().compareTo(p1.getLastUpdateTime());
                            }

                            @Override
                            public int compare(PositionInfoWrapper object1, PositionInfoWrapper object2) {
                                return compareByLastUpdate(object1, object2);
                            }
                        });
                    onPositionsLoaded(connection_manager, positions);
                }
            });
        }

        public abstract void onPositionsLoaded(AccountTradingSession connection_manager, List<PositionInfoWrapper> positions);

    }

}
