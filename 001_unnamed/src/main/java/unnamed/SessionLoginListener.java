package unnamed;

import com.veldefen.trade.api.login.LoginEvent;

/**
 * Receives the session manager together with each login event.
 */
public interface SessionLoginListener {

    void onLogin(TradingSessionManager2 sessionManager, LoginEvent event);
}
