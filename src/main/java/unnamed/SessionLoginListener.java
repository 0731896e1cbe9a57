/*
 * Receives the session manager and its LoginEvent on each login.
 */
package unnamed;

import com.veldefen.trade.api.login.LoginEvent;

public interface SessionLoginListener {

    void onLogin(AccountTradingSession sessionManager, LoginEvent event);
}
