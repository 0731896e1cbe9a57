package unnamed;

import com.veldefen.trade.api.login.LoginEvent;

/**
 * Callback for login events.
 */
public interface LoginListener3 {
    void onLoginEvent(LoginEvent loginEvent);
}
