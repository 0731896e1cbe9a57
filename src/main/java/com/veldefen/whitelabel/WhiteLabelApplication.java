/*
 * Base for white-label apps. It sets the login activity as the splash screen, makes the shared
 * login flow optional and asks subclasses to build the trading API. At startup it can sign in on
 * its own with credentials saved in preferences, and it reports whether that connection worked
 * through a DisclaimerState.
 */
package com.veldefen.whitelabel;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.trading.account.TradingAccountSettingsFragment;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

import unnamed.ApplicationConfigStore;
import unnamed.BlowfishCipher;
import unnamed.DisclaimerState;
import unnamed.LoginDetails;
import unnamed.LocaleFieldTable;
import unnamed.LoginAction;
import unnamed.LoginController;
import unnamed.StringUtils3;
import unnamed.Startable;
import unnamed.WhiteLabelTradingAccountHandler;

public abstract class WhiteLabelApplication extends BaseApplication {


    public WhiteLabelApplication() {
        // A static field, so this value applies to every reader once an instance has been
        // constructed.
        LocaleFieldTable.defaultProtocol = 1;
    }

    @Override
    public Class getSplashActivityClass() {
        return WhiteLabelLoginActivity.class;
    }

    @Override
    public List getStartupTabs() {
        return null;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    public abstract VeldeFenTradingAPI createTradingApi(int protocol);

    @Override
    public TradingAccountSettingsFragment createTradingAccountHandler(Context context, VeldeFenTradingAccount veldeFenTradingAccount) {
        return new WhiteLabelTradingAccountHandler(context, veldeFenTradingAccount);
    }

    @Override
    public DisclaimerState loadNetworkConfig(final Startable startable, ApplicationConfigStore configStore, boolean isChangeProtocolReload, boolean noAutoRecover, boolean match) throws IOException, InterruptedException, SAXException {
        SharedPreferences preferences = configStore.getPreferences();

        String username = preferences.getString("USERNAME", null);
        String passwordMd5 = preferences.getString("PASSWORD_MD5", null);
        String external_user_name = preferences.getString("external_user_name", null);
        int environment = preferences.getInt("environment", -1);

        String password = null;
        // If the stored value decodes to nothing, the password stays null and auto-login then
        // needs an external user name instead.
        byte[] passwordBytes = BlowfishCipher.decryptBase64(null, passwordMd5);
        if (passwordBytes != null) {
            password = new String(passwordBytes);
        }

        // Needs a username, or match set to true, and a password or an external user name; for
        // example, a saved username with only an external user name still attempts a login.
        boolean autoLogin = ((username != null) || match) && ((password != null) || (external_user_name != null));
        if (autoLogin) {
            LoginDetails credentials = new LoginDetails(username, password);
            // The saved environment, which may be -1, is stored on the details through setCount.
            credentials.setCount(environment);
            credentials.setDescription(external_user_name);
            credentials.setEnabled(false);
            credentials.setSelected(true);
            LoginController session = newTradingSession(isChangeProtocolReload, match, credentials);

            // Auto-connect is turned off only when a non-blank password was recovered.
            if (!StringUtils3.isBlank(password)) {
                session.setAutoConnect(false);
            }

            // The connect result takes the place of the earlier flag, so a failed connection
            // reports that no automatic login happened.
            autoLogin = session.connect(startable, false);
        }

        return new DisclaimerState(false, autoLogin, null, username);
    }

    /**
     * A separate method so that subclasses can supply their own LoginController.
     */
    public LoginController newTradingSession(final boolean aBoolean, final boolean aBoolean1, final LoginDetails account) {
        return new LoginController(this, aBoolean, aBoolean1, account);
    }

    @Override
    public boolean performLogin(Startable startable, boolean enabled) throws IOException, InterruptedException, SAXException {
        return new LoginAction(this).login(startable, enabled);
    }

    @Override
    public String getAppName() {
        return super.getDefaultAppName();
    }
}
