package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.veldefen.ui.AbstractBaseApplication;

import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Trading account lists: the accounts kept on the device (local ones, and the last copy of the
 * accounts stored on the server) as account XML files in the app storage, the server's account
 * records, and the server calls that edit or delete one of them.
 */
public abstract class ListUtils2 {

    public static final String LOCAL_ACCOUNTS_FILE = "trading_accounts.xml";
    public static final String REMOTE_ACCOUNTS_FILE = "remote_trading_accounts.xml";

    /**
     * True when one of the accounts is a live (real) account; demo accounts do not count. A live
     * account gives the signals without a trial.
     */
    public static boolean hasPremiumAccount(List accounts) {
        for (int i = 0; i < accounts.size(); i++) {
            if (((VeldeFenTradingAccount) accounts.get(i)).isLiveAccount()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(Collection list) {
        return list == null || list.isEmpty();
    }

    public static void saveLocalAccounts(Context context, List accounts, VeldeFenTradingAccount added) throws IOException {
        new AccountXmlWriter().writeAccounts(new File(AppStorage.getStorageDir(context), LOCAL_ACCOUNTS_FILE), accounts, added);
    }

    public static void saveRemoteAccounts(Context context, List accounts, VeldeFenTradingAccount added) throws IOException {
        new AccountXmlWriter().writeAccounts(new File(AppStorage.getStorageDir(context), REMOTE_ACCOUNTS_FILE), accounts, added);
    }

    public static List loadLocalAccounts(TradingLookup lookup, Context context) throws IOException, SAXException {
        return loadAccounts(lookup, VeldeFenTradingAccount.TYPE.LOCAL, new File(AppStorage.getStorageDir(context), LOCAL_ACCOUNTS_FILE));
    }

    public static List loadStoredRemoteAccounts(TradingLookup lookup, Context context) throws IOException, SAXException {
        return loadAccounts(lookup, VeldeFenTradingAccount.TYPE.REMOTE, new File(AppStorage.getStorageDir(context), REMOTE_ACCOUNTS_FILE));
    }

    /**
     * A file not written yet gives an empty list.
     */
    private static List loadAccounts(TradingLookup lookup, VeldeFenTradingAccount.TYPE type, File file) throws IOException, SAXException {
        if (!file.exists()) {
            return new ArrayList();
        }
        InputStream in = new FileInputStream(file);
        try {
            return new TradingAccountParser(lookup, type).parseAccounts(in);
        } finally {
            in.close();
        }
    }

    /**
     * One account record of the server, with the values the app sent when it added the account
     * (UserAccountApi.buildAddTradingAccountUrl). Returns null when the record names no user or
     * a provider the app does not know.
     */
    public static VeldeFenTradingAccount parseAccount(TradingLookup lookup, JSONObject json) {
        String user = json.optString("user", null);
        String providerName = json.optString("provider", null);
        if (StringUtils3.isBlank(user) || StringUtils3.isBlank(providerName)) {
            return null;
        }
        TradingProviderInfo provider = lookup.findTradingByIdAndNameAlt(json.optInt("environment", 0), providerName);
        if (provider == null) {
            return null;
        }
        VeldeFenTradingAccount account = new VeldeFenTradingAccount(provider, VeldeFenTradingAccount.TYPE.REMOTE);
        account.setTradingUsername(user);
        account.setTradingPassword(json.optString("password", ""));
        account.setAutoLogin(Boolean.parseBoolean(json.optString("isDefault", "false")));
        XmlMapCodec.decodeMap(json.optString("properties", null), account.getAttributes(), true);
        String platform = json.optString("platform", null);
        if (!StringUtils3.isBlank(platform)) {
            account.setLabel(platform);
        }
        return account;
    }

    /**
     * True when the server confirms the deletion. The repository passes its trading-accounts base URL (getUserId, the
     * login address) and the user's id (getSessionToken), as to GetTradingAccounts and AddTradingAccount.
     */
    public static boolean deleteRemoteAccount(VeldeFenTradingAccount account, String baseUrl, String userId) {
        try {
            String url = UserAccountApi.buildDeleteTradingAccountUrl(baseUrl, userId, account);
            return UserAccountApi.isSuccess(UserAccountApi.requestJson(url));
        } catch (IOException | JSONException e) {
            AndroidLogger.logError("Exception while deleting the trading account.", e);
            return false;
        }
    }

    /**
     * Stores the new user name, password and default flag of the old account on the server and
     * returns the server's result code ("r"), -1 when there is no answer. Base URL and user id as for deleteRemoteAccount.
     */
    public static int updateRemoteAccount(VeldeFenTradingAccount oldAccount, VeldeFenTradingAccount newAccount, String baseUrl, String userId) {
        try {
            String url = UserAccountApi.buildEditTradingAccountUrl(baseUrl, userId, oldAccount,
                    newAccount.getTradingUsername(), newAccount.getTradingPassword(), newAccount.isAutoLogin());
            JSONObject json = UserAccountApi.requestJson(url);
            return json == null ? -1 : json.optInt("r", -1);
        } catch (IOException | JSONException e) {
            AndroidLogger.logError("Exception while editing the trading account.", e);
            return -1;
        }
    }
    /**
     * Asks whether to delete the trading account, named by its display name. The confirm listener
     * runs on the positive button. Without a title the delete-account title is shown; without a
     * cancel listener the negative button only closes the dialog.
     */
    public static void showDeleteConfirmDialog(Activity activity, VeldeFenTradingAccount account, AbstractBaseApplication app,
            String title, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        ThemedAlertDialog dialog = new ThemedAlertDialog(activity);
        dialog.setTitle(title != null ? title : app.getString(StringRes.delete_account));
        dialog.setMessage(app.getString(StringRes.accountDeleteConfirm, TradingOrderUtils.getAccountDisplayName(account, " ")));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, app.getString(StringRes.delete), confirmListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, app.getString(StringRes.cancel), cancelListener);
        dialog.show();
    }
}
