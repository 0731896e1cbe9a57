package unnamed;

import android.content.Context;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.concurrent.Executor;

/**
 * Background task on one trading account of a user (password fetch, password save). The result
 * comes back on the UI thread through onResult.
 */
public abstract class AccountTask extends AbstractAsyncTask {
    public final VeldeFenTradingAccount tradingAccount;
    public final UserAccount userAccount;
    public final Context context;

    public AccountTask(VeldeFenTradingAccount tradingAccount, UserAccount userAccount, Context context) {
        super();
        this.tradingAccount = tradingAccount;
        this.userAccount = userAccount;
        this.context = context;
    }

    public final void execute(Executor executor) {
        start(executor);
    }

    /**
     * A finished run is delivered here by AbstractAsyncTask (the worker is still running when it
     * hands the result over), so it is passed on as the task's result.
     */
    @Override
    public void onCancelled(Exception error, Object result) {
        onResult(error, result);
    }

    /** The task's result callback, on the UI thread; error is null on success. */
    public void onResult(Exception error, Object result) {
    }
}
