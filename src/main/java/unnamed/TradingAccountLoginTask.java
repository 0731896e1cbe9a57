/*
 * Background login for one trading account through the session manager, with the result reported
 * as a Boolean. Completion goes through onCancelled into saveDefaultAccount, which runs the base
 * handling and then may record the account as the default under a shared key.
 */
package unnamed;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

/**
 * Background task that logs a trading account in. When the login runs and connectAsDefault is set, it
 * records that account as the default trading account.
 */
public class TradingAccountLoginTask extends AbstractAsyncTask
{
    public final TradingSessionManager listener;
    public final VeldeFenTradingAccount tradingAccount;
    public final boolean connectAsDefault;
    public final LoginEventListener callback;
    public final ClientNotificationListener settings;
    public final AbstractBaseApplication application;
    
    public TradingAccountLoginTask(final TradingSessionManager listener, final VeldeFenTradingAccount tradingAccount, final LoginEventListener callback, final boolean connectAsDefault, final ClientNotificationListener settings, final AbstractBaseApplication application) {
        this.listener = listener;
        this.tradingAccount = tradingAccount;
        this.connectAsDefault = connectAsDefault;
        this.callback = callback;
        this.settings = settings;
        this.application = application;
    }
    
    @Override
    public final String getLogTag() {
        // The log message includes the provider name, the trading user name and the provider's
        // class name.
        return "Exception while connecting the trading account: provider name '" + this.tradingAccount.getProviderName() + "', user name '" + this.tradingAccount.getTradingUsername() + "', protocol '" + this.tradingAccount.getProvider().getClassName() + "'.";
    }
    
    @Override
    public void onCancelled(final Exception ex, final Object result) {
        this.saveDefaultAccount(ex, (Boolean) result);
    }
    
    @Override
    public final Boolean runInBackground(final Startable startable) {
        // A null account never logs in. Demo accounts always do, and live accounts only when their
        // provider status ordinal is 3.
        if (this.tradingAccount != null && (!this.tradingAccount.isLiveAccount() || this.tradingAccount.getProviderStatus().ordinal() == 3)) {
            this.listener.login(this.tradingAccount, this.callback, this.settings);
            // TRUE means only that login was called, since runInBackground returns right after
            // calling it.
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    public void saveDefaultAccount(final Exception ex, final Boolean b) {
        super.onCancelled(ex, (Object)b);
        // Nothing is stored for a null or FALSE result or when connectAsDefault is off. The value
        // is the provider id plus "_LIVE" or "_DEMO", for example "7_DEMO".
        if (b != null && (boolean)b && this.connectAsDefault) {
            ListenerGroup.getInstance().put("defaultTradingAccount", this.tradingAccount.getProvider().getId() + "_" + (this.tradingAccount.isLiveAccount() ? "LIVE" : "DEMO"));
        }
    }
}
