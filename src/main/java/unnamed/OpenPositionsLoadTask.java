/*
 * A background task that fetches a trading session's open positions. It falls back to the bridge
 * items when there are no loaded instruments. On cancellation it runs the optional onFinished
 * callback and then hands the error to the subclass.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

import java.util.List;

public abstract class OpenPositionsLoadTask extends AbstractAsyncTask {

    public final AccountTradingSession positions;
    public final Runnable onFinished;

    public OpenPositionsLoadTask(AccountTradingSession positions, Runnable onFinished) {
        this.positions = positions;
        this.onFinished = onFinished;
    }

    @Override
    public final List runInBackground(Startable connection) throws InterruptedException {
        List result = positions.getLoadedInstruments();
        // The fallback applies when the loaded list is null or empty.
        return (result == null || result.isEmpty()) ? positions.getBridgeItems() : result;
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading the trading open positions.";
    }

    @Override
    public void onCancelled(Exception exc, Object o) {
        notifyError(exc, (List) o);
    }

    /**
     * onFinished runs before onLoadError, and only if it was given.
     */
    public final void notifyError(Exception exc, List symbols) {
        if (onFinished != null) {
            onFinished.run();
        }
        onLoadError(exc, positions, symbols);
    }

    public abstract void onLoadError(Exception exc, AccountTradingSession account, List symbols);
}
