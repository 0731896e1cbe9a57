/*
 * Turns asynchronous connection callbacks into a login result that a caller can block on. Once
 * connected, onConnected sends a logon built from the stored credentials. The logon reply, an
 * error or a disconnect each store a LoginState through setLoginResult, which wakes a thread
 * waiting in awaitLoginResult.
 */
package unnamed;

import com.calravik.client_api.mt4.ClientApiMt4;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginEvent;
import com.veldefen.trade.api.login.LoginState;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoginSession implements TradingCallbacks {

    public volatile LoginAuthenticationResult loginResult = null;
    public final TradingApiClient client;
    public final String login;
    public final String password;

    public LoginSession(TradingApiClient client, String login, String password) {

        this.client = client;
        this.login = login;
        this.password = password;
    }

    @Override
    public void onDisconnected() {
        try {
            setLoginResult(new LoginAuthenticationResult(LoginState.CONNECTION_FAILED));
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }

    /**
     * Writes the volatile field before taking the monitor to notify; the waiter checks the field
     * while holding that same monitor, so a result set before or during the wait is returned. A
     * later call overwrites an earlier result, and notify wakes only one waiter.
     */
    public void setLoginResult(LoginAuthenticationResult loginResult) {
        this.loginResult = loginResult;
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Waits at most once, and only if no result is set yet; on timeout, or when an
     * InterruptedException ends the wait, it returns the current value, which may still be null.
     */
    public LoginAuthenticationResult awaitLoginResult(long timeoutMillis) {
        synchronized (this) {
            try {
                if (loginResult == null) {
                    wait(timeoutMillis);
                }
            } catch (InterruptedException ex) {
            }
            return loginResult;
        }
    }

    @Override
    public void onConnected() {

        ClientApiMt4.Logon logon = Mt4Converter.buildLogon(login, password);
        client.login(logon, new BaseSubscriber(client) {

            // A successful reply maps to AUTHENTICATED and any other reply to LOGIN_FAILED;
            // exceptions are logged, not rethrown.
            public void handleLogonResult(ClientApiMt4.LogonResult value) {
                try {
                    LoginState state = value.getIsSuccess() ? LoginState.AUTHENTICATED : LoginState.LOGIN_FAILED;
                    LoginSession.this.setLoginResult(new LoginAuthenticationResult(state));
                } catch (Exception ex) {
                    Logger.getGlobal().log(Level.WARNING, ex.toString());
                }
            }

            @Override
            public void onNext(Object value) {
                handleLogonResult((ClientApiMt4.LogonResult) value);
            }
        });
    }

    @Override
    public void onError(Throwable throwable) {
        try {
            System.err.println(throwable);
            // LOG_OUT_NOT_AUTHENTICATED counts as rejected credentials and gives LOGIN_FAILED; any
            // other error is reported as CONNECTION_FAILED.
            LoginEvent le = Mt4Converter.exceptionToLoginEvent(throwable);
            LoginState loginState = LoginState.CONNECTION_FAILED;
            if (le.getLoginError() == LoginError.LOG_OUT_NOT_AUTHENTICATED) {
                loginState = LoginState.LOGIN_FAILED;
            }
            setLoginResult(new LoginAuthenticationResult(loginState));
        } catch (Exception ex) {
            Logger.getGlobal().log(Level.WARNING, ex.toString());
        }
    }
}
