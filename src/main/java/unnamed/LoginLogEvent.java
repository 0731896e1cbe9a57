/*
 * Log entry for a login event. The constructor reads the state, message and error from the
 * LoginEvent once and keeps them for the getters, and it sets the inherited description from the
 * application's string resources. A null loginEvent makes construction throw.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;

public class LoginLogEvent extends LogEvent {
   public LoginState loginState;
   public String message;
   public LoginError loginError;

   public LoginLogEvent(String logDate, LoginEvent loginEvent) {
      super(logDate);
      this.loginState = loginEvent.getLoginState();
      this.message = loginEvent.getMessage();
      this.loginError = loginEvent.getLoginError();
      this.description = AbstractBaseApplication.resources.getString(StringRes.loginEventDescription);
   }

   public LoginError getLoginError() {
      return this.loginError;
   }

   public LoginState getLoginState() {
      return this.loginState;
   }

   public String getMessage() {
      return this.message;
   }
}
