/*
 * Base for a background task that loads positions for one trading account: the final
 * runInBackground hands the stored account and parameter to the subclass's loadPositions and
 * returns its result. getLogTag supplies a fixed message as the log tag.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

public abstract class PositionsLoadTask
        extends AbstractAsyncTask {

    public final VeldeFenTradingAccount account;
    public final Object param;

    public PositionsLoadTask(VeldeFenTradingAccount account, Object param) {
        this.account = account;
        this.param = param;
    }

    @Override
    public final Object runInBackground(Startable context) {
        return loadPositions(context, account, param);
    }

    public abstract Object loadPositions(Startable context,
            VeldeFenTradingAccount account, Object param);

    @Override
    public String getLogTag() {
        return "Exception while loading the trading account positions.";
    }
}
