package unnamed;

import cfh.trading.impl.LoginError;
import cfh.trading.impl.LoginState;

public class CfhLoginEvent {
   public LoginError error;
   public LoginState state;

   public CfhLoginEvent(LoginState loginState, LoginError loginError) {
      this.state = loginState;
      this.error = loginError;
   }

   public LoginError getError() {
      return this.error;
   }

   public LoginState getState() {
      return this.state;
   }

   @Override
   public String toString() {
      // With no error, this prints the state followed by ", loginError=null]", because
      // StringBuilder.append writes null as the text "null".
      StringBuilder builder = new StringBuilder();
      builder.append("LoginEvent [loginState=");
      builder.append(this.state);
      builder.append(", loginError=");
      builder.append(this.error);
      builder.append("]");
      return builder.toString();
   }
}
