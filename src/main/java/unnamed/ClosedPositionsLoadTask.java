package unnamed;

import com.veldefen.trade.api.position.ClosedPositionsCallbackListener;
import com.veldefen.utils.AbstractAsyncTask;

/**
 * Requests the closed positions of one session in the background; the answer reaches the
 * listener through the trading API's closed-positions callback.
 */
public class ClosedPositionsLoadTask extends AbstractAsyncTask {

    public final AccountTradingSession session;
    public final ClosedPositionsCallbackListener listener;

    public ClosedPositionsLoadTask(AccountTradingSession session, ClosedPositionsCallbackListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public final Object runInBackground(Startable startable) {
        // The whole history up to now is asked for; the API narrows the range where it must.
        return session.getApi().getClosedPositions(0L, System.currentTimeMillis(), listener);
    }

    @Override
    public final String getLogTag() {
        return "Exception while loading the trading closed positions.";
    }
}
