/*
 * Background task that closes positions through the trading session's bridge: every position when
 * no symbol is given, otherwise only the positions for that symbol.
 */
package unnamed;

import com.veldefen.utils.AbstractAsyncTask;

public class ClosePositionsTask extends AbstractAsyncTask {

    public final AccountTradingSession tradingSession;

    public String symbol;

    public ClosePositionsTask(AccountTradingSession tradingSession, String symbol) {
        this.tradingSession = tradingSession;
        this.symbol = symbol;
    }

    @Override
    public String getLogTag() {
        return "Exception while closing all poistions.";
    }

    @Override
    public final Void runInBackground(Startable context) {
        // Only a null symbol selects the close-all path; any other value goes to the per-symbol
        // call.
        if (symbol == null) {
            tradingSession.getBridge().closeAllPositions();
        } else {
            tradingSession.getBridge().closePositions(symbol);
        }
        // The task produces nothing for its caller, so the Void result is always null.
        return null;
    }

}
