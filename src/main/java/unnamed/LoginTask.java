/*
 * Sends a login-family request chosen by loginType, with the fields given to the constructor, in
 * performTask, and reports the outcome in showResult through onTaskFinished. Result code 0 copies
 * the request fields into the session's UserAccount and saves it encrypted. When newPassword
 * differs from the account's previous getIsoCountryCode value, it also swaps the user's tabs,
 * quote lists and screen settings and requests the remote accounts again. Codes 1 and 4 fill
 * messages from the "v" field, and code 1 shows choices; picking one in onChoiceSelected starts a
 * new task with the chosen deviceKey. performTask returns null without a response, true on code 0
 * and false otherwise.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.TabItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an authentication related request and, on success, updates the stored account and the workspace.
 */
public class LoginTask extends ProgressTask {

    public final LoginTypes loginType;
    public final String userName;
    public final String password;
    public final String pin;
    public final String token;
    public final String newPassword;
    public final String nickname;
    public final String email;
    /**
     * Phone number
     */
    public final String phone;
    public final String deviceKey;
    /**
     * Null until a response arrives. showResult compares it only on its false branch, which
     * performTask reaches only after assigning it.
     */
    public Integer resultCode;
    /**
     * Filled only for result codes 1 and 4.
     */
    public CharSequence[] messages;

    public LoginTask(Activity activity, LoginTypes loginType, String userName, String password, String pin, String token, String newPassword, String nickname, String email, String phone, String deviceKey) {
        super(activity);

        this.loginType = loginType;
        this.userName = userName;
        this.password = password;
        this.pin = pin;
        this.token = token;
        this.newPassword = newPassword;
        this.nickname = nickname;
        this.email = email;
        this.phone = phone;
        this.deviceKey = deviceKey;
    }

    @Override
    public Boolean performTask(Startable api) throws IOException, JSONException {
        final AbstractBaseApplication cc = getBaseApplication();
        final BaseTradingSession mts = cc.getCurrentSession();
        final UserAccount account = mts.getSettings();
        final String lastUsername = account.getUserName();
        AppEnvironment2 env = cc.getServiceLocator();
        // The server address comes from the task session's settings, and lastUsername is the
        // current account's user name before any update.
        final JsonArrayUtils request = new JsonArrayUtils(getSession().getSettings().getServerAddress(), userName, password, pin, token, newPassword,
                lastUsername, nickname, email, phone, deviceKey);
        // A null response becomes login_no_response in showResult.
        final JSONObject response = request.execute(loginType);
        if (response == null) {
            return null; //something went wrong..
        }
        // getInt throws JSONException when "r" is missing or not numeric.
        resultCode = response.getInt("r");
        if (resultCode == 0) {
            // Read before setIsoCountryCode(newPassword) below overwrites it, so the comparison
            // and tab swap further down see the previous value.
            String oldPassword = account.getIsoCountryCode();
            BrokerInfo2 binfo = env.getAuthInfo();
            //save the new info in the memory stored model
            account.setFirstName(userName);
            account.setLastName(password);
            account.setPassword(email);
            account.setPhone(nickname);
            account.setCompany(pin);
            account.setCountry(token);
            account.setIsoCountryCode(newPassword);
            if (loginType == LoginTypes.CHANGE_PASSWORD) {
                account.setTempPassword(null);
            }
            // The account's group comes from the broker info, looked up or created for deviceKey.
            account.setGroup(binfo.findOrCreateAccount(deviceKey));
            saveUserProfile(account);
            // newPassword must be non-null on this path. A change in letter case only counts as
            // equal and skips the whole workspace update.
            if(!newPassword.equalsIgnoreCase(oldPassword)) {
                UserWorkspaceStore workspaceStore = new UserWorkspaceStore(activity, account);
                workspaceStore.setUserCountryCode(newPassword);
                //Update the quotes with the new password
                Map quoteMap = workspaceStore.getModifiedNewsProviders();
                WorkspaceModel workspaceModel = mts.getAppConfig();
                List quotes = workspaceModel.getPrimaryList();
                for (int i = 0; i < quotes.size(); i++) {
                    // System-owned lists and items without a quote list are left unchanged.
                    if (!((QuoteListItem) quotes.get(i)).getDto().isSystemOwned() && ((QuoteListItem) quotes.get(i)).getQuoteList() != null) {
                        ((QuoteListItem) quotes.get(i)).getQuoteList().setIsoCode(newPassword);
                    }
                }
                TabManager tm = mts.getProviderRegistry();
                // Remove the tabs of the previous password, except the common tabs.
                String[] oldTabOfUser = workspaceModel.parseList(oldPassword);
                String[] commonTabs = workspaceModel.getContext().getPreferences().getDefaults();
                // Common default tabs are subtracted so they survive the removal below.
                List tabsNamesScreenFromPreviousPassword = diffNames(oldTabOfUser, commonTabs);
                tm.removeByNames(tabsNamesScreenFromPreviousPassword);
                //Add the tabs of the new password.
                String[] tabsscreen = workspaceModel.parseList(newPassword);
                List tabsNamesScreen = diffNames(tabsscreen, commonTabs);
                List<TabItem> tabs = new ArrayList<>();
                // All new tabs are created first and then inserted at the position of their name
                // or key in the new list.
                for (int i = 0; i < tabsNamesScreen.size(); i++) {
                    TabItem ti = tm.createTabItem(workspaceModel.findStudy((String) tabsNamesScreen.get(i)), true, activity);
                    tabs.add(ti);
                }
                for (int i = 0; i < tabs.size(); i++) {
                    // indexOfTab returns 0 when no name matches, so such a tab is inserted first.
                    int index = indexOfTab(tabs.get(i), tabsscreen);
                    tm.insertTab(tabs.get(i), index);
                }
                tm.saveTabsAsync(cc.getExecutor(), activity, mts.getSettings());
                AppEventBus.getInstance().fire(8);
                EntryCollection screenset = workspaceModel.getContext().getChart();
                // With a blank previous value only the new value is applied. Otherwise
                // applyDefaults gets both the old and the new value.
                if (StringUtils3.isBlank(oldPassword)) {
                    screenset.applyValues(quoteMap, newPassword, null);
                } else {
                    screenset.applyDefaults(quoteMap, oldPassword, newPassword);
                }
                workspaceStore.saveWorkspaces(workspaceModel, false, cc.getSubscriptionManager());
                List conns = cc.getTradingProviders();
                List quotesN = workspaceModel.getContext().getProviders();
                mts.getTradingClientOf().requestRemoteAccounts(false, conns, quotesN, account);
            }
            return true;
        }

        if (resultCode == 1) {

            JSONArray a = response.getJSONArray("v");
            // The "v" array is parsed and then filtered against the broker account info before
            // being shown as choices.
            messages = env.getAuthInfo().filterWithAccount(JsonArrayUtils.parseArray(a));
        } else if (resultCode == 4) {
            //use the "v" string as the message
            messages = new CharSequence[1];
            messages[0] = response.getString("v");
        }
        return false;
    }

    @Override
    public void onTaskFinished(Exception e, Object o) {
        showResult(e, (Boolean) o);
    }

    /**
     * The progress dialog is dismissed first in every case. A thrown exception shows
     * login_request_failed, and a null result shows login_no_response. Codes 2, 4, 5 and 11 have
     * their own messages; 3 and any other code such as 7 fall back to login_error.
     */
    public void showResult(Exception e, Boolean success) {
        this.progressDialog.dismiss();
        if (e == null) {
            if (success == null) {
                showError(activity.getString(StringRes.login_no_response));
            } else if (success) {
                showMessage(activity.getString(StringRes.login_success), true);
            } else {
                int msgId;
                if (resultCode == 1) {
                    // Code 1 shows the choices instead of an error, and the selection is handled
                    // in onChoiceSelected.
                    showChoices(messages);
                    return;
                } else if (resultCode == 2) {
                    msgId = StringRes.login_error_code_2;
                } else if (resultCode == 4) {
                    msgId = StringRes.login_error_code_4;
                } else if (resultCode == 3) {
                    msgId = StringRes.login_error;
                } else if (resultCode == 5) {
                    msgId = StringRes.login_error_code_5;
                } else if (resultCode == 11) {
                    msgId = StringRes.login_error_code_11;
                } else {
                    msgId = StringRes.login_error;
                }
                showError(activity.getString(msgId));
            }
        } else {
            showError(activity.getString(StringRes.login_request_failed));
        }
    }

    @Override
    public String getProgressMessage() {
        return activity.getString(StringRes.login_in_progress);
    }

    @Override
    public void onChoiceSelected(String deviceKey) {
        Toast.makeText(activity, "Profile: " + deviceKey, Toast.LENGTH_SHORT).show();
        LoginTask task2 = new LoginTask(activity,
                this.loginType,
                this.userName,
                this.password,
                this.pin,
                this.token,
                this.newPassword,
                this.nickname,
                this.email,
                this.phone,
                deviceKey);
        task2.start(getBaseApplication().getExecutor());
    }

    /**
     * Storage is keyed by this task's deviceKey, and the account JSON is encrypted under the user
     * id. A JSONException is only printed, so performTask still returns true.
     */
    public final void saveUserProfile(UserAccount userAccount) {
        UserConfigStorage accountProfile = new UserConfigStorage(activity, this.deviceKey);
        try {
            accountProfile.encrypt(userAccount.getUserId(), userAccount.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first array's order and any duplicates, dropping entries present in commonTabs;
     * for example ["A","B","C"] minus ["B"] gives ["A","C"].
     */
    public final List diffNames(String[] oldPassword, String[] commonTabs) {
        List result = new ArrayList();
        List common = Arrays.asList(commonTabs);
        for (int i = 0; i < oldPassword.length; i++) {
            if (!common.contains(oldPassword[i])) {
                result.add(oldPassword[i]);
            }
        }
        return result;
    }

    /**
     * Matches either the tab's name or its key and returns the first matching index, or 0 when
     * none matches.
     */
    public final int indexOfTab(TabItem tabItem, String[] tabsnames) {
        int result = 0;
        for (int i = 0; i < tabsnames.length; i++) {
            if (tabsnames[i].equals(tabItem.getName()) || tabsnames[i].equals(tabItem.getKey())) {
                return i;
            }
        }
        return result;
    }

}
