/*
 * Callback interface that takes a LoginEvent through its one method.
 */
package unnamed;

import com.veldefen.trade.api.login.LoginEvent;

public interface LoginEventListener {
    void onLoginEvent(LoginEvent loginEvent);
}
