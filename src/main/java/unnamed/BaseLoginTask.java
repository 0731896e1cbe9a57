/*
 * Runs one login and leaves its outcome in public fields that the caller reads afterwards. The
 * constructor may fill a missing user name or password, and the server URL, from the encrypted
 * stored account. authenticate gets a session, from storage in demo mode or otherwise through
 * requestSession, and on success hands it to prepareSession and then applyTheme. requestSession
 * leaves responseCode, values and choices describing the server's answer. A code that marks the
 * password expired makes authenticate block on lock until a change-password dialog callback sets
 * dialogDone and notifies. fetchLoginResponse settles the feature type, picks the config, default
 * instrument and chart style, waits for ChartDataLoader and ends with syncConfig.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.bridge.Alert;
import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.AbstractBaseApplication;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Background task for logging in a user session.
 * <p>
 * In the process this does:
 * <ul>
 * <li>restore a stored session or request one from the trading server</li>
 * <li>save the user's data into the preferences</li>
 * <li>resolve the user's feature type</li>
 * <li>load the chart configuration and style for the user</li>
 * </ul>
 * <p>
 */
public class BaseLoginTask extends SessionInitializer {
    public String userName;
    public String password;
    public final String passwordKey;
    public String storeName;
    public final String token;
    public String serverUrl;
    /**
     * Set to TRUE only by requestSession on response code 13; cleared by onPasswordChanged, or by
     * authenticate when the dialog ends without a new password.
     */
    public Boolean passwordExpired = Boolean.FALSE;
    public JSONArray values;
    /**
     * The "r" value of the last parsed response, or 3 when a success answer yields a session with
     * no group; null until a response has been parsed.
     */
    public Integer responseCode;
    /**
     * After requestSession: one group id on success, the filtered alternatives for code 1, the "v"
     * string for code 4; other outcomes leave the previous contents.
     */
    public CharSequence[] choices;
    /**
     * Monitor shared by authenticate and the dialog callbacks; dialogDone is read and written only
     * while holding it.
     */
    public Object lock = new Object();
    /**
     * Flag checked around lock.wait, so a notify sent before authenticate reaches wait is not
     * lost, as happens when no dialog can be shown.
     */
    private boolean dialogDone;


    /**
     * Stored values are used only when storeName is set and either both password and token are
     * null or userName is null. Then only a missing userName or password is filled, while
     * serverUrl is always taken from the stored account. Example: userName given, password and
     * token null: the password comes from storage and userName is kept.
     */
    public BaseLoginTask(AbstractBaseApplication application, String userName, String passwordKey, String password, String token, String storeName, boolean isDemo) {

        super(application, null, isDemo);
        this.userName = userName;
        this.passwordKey = passwordKey;
        this.password = password;
        this.token = token;
        this.storeName = storeName;

        if (storeName != null) {

            // loadStoredSession reads the storeName and passwordKey fields, and on the preferences
            // path this.userName and this.password, so the assignments above must come first.
            UserAccount session = loadStoredSession();
            if (session != null && ((password == null && token == null) || this.userName == null)) {
                if (this.password == null) {
                    this.password = session.getPassword();
                }
                if (this.userName == null) {
                    this.userName = session.getEmail();
                }
                this.serverUrl = session.getRealUserGroup();
            }
        }
    }

    @Override
    public List getFeatures() {
        // Arrays.asList gives a fixed-size list backed by the returned array, so add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(application.getStringProvider().getNames());
    }

    public final JsonEntry loadSession() throws IOException, JSONException {
        JsonEntry session;

        // Demo mode never contacts the server; with no stored account this is null and
        // authenticate returns false.
        if (isDemo) {
            session = loadStoredSession();

        } else {
            // serverUrl, filled by the constructor from the stored account, takes priority over
            // the storeName the caller gave.
            String store = serverUrl != null ? serverUrl : storeName;
            session = requestSession(store);
        }

        return session;
    }

    public final boolean authenticate(Startable progress, boolean environmentChanged)
            throws IOException, InterruptedException, JSONException, SAXException {
        // This can block in lock.wait below until a dialog listener notifies, so it must be called
        // off the thread that delivers those listener callbacks.
        final JsonEntry session = loadSession();

        // Blocks this thread until the change-password dialog notifies lock. If onPasswordChanged
        // cleared passwordExpired, the whole login is repeated with the current password;
        // otherwise passwordExpired is cleared and the login fails.
        if (passwordExpired) {
            synchronized (lock) {
                // Reset before the dialog is shown, because showChangePasswordDialog may set it
                // and notify on this same thread when no dialog can be shown.
                dialogDone = false;
            }
            showChangePasswordDialog();
            synchronized (lock) {
                // The loop makes a notify that arrived before wait harmless and waits again after
                // a spurious wakeup.
                while (!dialogDone) {
                    lock.wait();
                }
            }
            if (passwordExpired) {
                passwordExpired = Boolean.FALSE;
                return false;
            }
            // Each retry calls loadSession again with the new password; another code 13 opens the
            // dialog again, one call deeper.
            return authenticate(progress, environmentChanged);
        }

        // null covers these cases: no response, a non-zero code (except code 1 with a single
        // alternative, which retries), a success without group, or a demo run without readable
        // stored data. responseCode and choices tell the caller which.
        if (session == null) {
            return false;
        }
        prepareSession(session, progress, environmentChanged);

        applyTheme(session);

        return true;
    }

    //get account/broker configs on login
    @Override
    public WorkspaceLoadResult fetchLoginResponse(final UserAccount session, Startable progress) throws IOException, InterruptedException, JSONException, SAXException {
        // The previous country code is kept before the session's code overwrites it, and it is
        // passed to syncConfig at the end.
        final String lastCountryCode = configStore.getUserCountryCode();
        configStore.setUserCountryCode(session.getIsoCountryCode());


        AppEnvironment2.getInstance().setCallback(session);
        // Alerts are registered under the session's trading account key and the resolved user key.
        Alert.register(session.getTradingAccountKey(), AbstractBaseApplication.resolveUserKey());

        boolean isValidAccount = false;
        SubscriptionFeatureCache helper;
        List<Subscription> rows;

        // An account counts as valid only if its group is enabled and lists at least one
        // instrument; otherwise the feature lookups are skipped and the session's feature type
        // stays as it was.
        BrokerAccount group = session.getGroup();
        List<InstrumentEntry2> instruments = group.getInstruments();
        // check if account is valid
        if (group.isEnabled() && instruments != null && !instruments.isEmpty()) {
            isValidAccount = true;
        }

        // get feature that user has access to
        if (isValidAccount) {
            // get feature that are defined in config and in search filter
            String[] accountFeatures = application.getActiveConfig().getLayout().getSubtitle().split("\\|");
            // The layout subtitle is split on "|", escaped because split takes a regular
            // expression; for example "A|B" gives the two filter entries A and B.
            InAppSubscriptionsManager filter = new InAppSubscriptionsManager(accountFeatures);
            helper = new SubscriptionFeatureCache(filter);
            // FREE is set first so that it remains when neither lookup returns an active first
            // row.
            session.setFeatureType(FeatureTypeEnum.FREE.toString());
            // Only UnknownHostException falls back to the value saved by an earlier successful
            // lookup, or FREE if none was saved; any other IOException propagates out of this
            // method.
            try {
                // check if user has feature terminal
                rows = helper.getFeature(session.getUserId(), FeatureTypeEnum.TERMINAL.toString()).getItems();
                // Only the first row is checked. TERMINAL wins, and PREMIUM is queried only when
                // the TERMINAL row is absent or inactive.
                if (!rows.isEmpty() && InAppSubscriptionsManager.isActive(rows.get(0))) {
                    session.setFeatureType(FeatureTypeEnum.TERMINAL.toString());
                } else {
                    // check if user has premium feature
                    rows = helper.getFeature(session.getUserId(), FeatureTypeEnum.PREMIUM.toString()).getItems();
                    if (!rows.isEmpty() && InAppSubscriptionsManager.isActive(rows.get(0))) {
                        session.setFeatureType(FeatureTypeEnum.PREMIUM.toString());
                    }
                }

                // save the used feature type in preferences in case we have to use the app without an internet connection
                configStore.getPreferences().edit().putString("last_config_feature_type", session.getFeatureType()).apply();
            } catch (UnknownHostException e) {
                // if we can not fetch the features, then use the saved ones, for the time being
                session.setFeatureType(
                        configStore
                                .getPreferences()
                                .getString(
                                        "last_config_feature_type",
                                        FeatureTypeEnum.FREE.toString()
                                )
                );
            }
        }

        //get config
        final ChartConfig2 stored = application.loadStoredConfig(progress);
        // Holds the stored config when one exists, otherwise the bundled one; every later lookup
        // uses this single object.
        ChartConfig2 bundled = stored;
        if (bundled == null) {
            bundled = application.loadBundledConfig(progress);
        }

        StringPair sse = null;
        StringPair defaultInstrument = null;

        // Demo takes both the sse value and the default instrument from getParent of the
        // environment config and of this config; a real account uses the session's provider
        // instead.
        if (session.isDemoMode()) {
            sse = AppEnvironment2.getInstance().getConfig().getParent();
            defaultInstrument = bundled.getParent();
        } else {
            sse = session.getProvider();
            String accountId = group.getAccountType();
            List<InstrumentEntry2> ins = null;


            // The offline entry with the same account type must be enabled and non-empty. Its
            // first instrument whose code occurs in the feature type string is chosen; this is a
            // substring test, so a code TERM would match TERMINAL.
            BrokerAccount offlineAccount = bundled.getCache().findAccount(accountId);
            if (offlineAccount != null && offlineAccount.isEnabled() && offlineAccount.getInstruments() != null && offlineAccount.getInstruments().size() > 0) {
                ins = offlineAccount.getInstruments();
                for (InstrumentEntry2 instrument : ins) {
                    // use the first instrument that user has access to
                    if (session.getFeatureType().contains(instrument.getCode())) {
                        defaultInstrument = instrument.getPair();
                        break;
                    }
                }
            }
            // Falls back to the config defaults when no offline account qualifies or no instrument
            // code matches.
            if (defaultInstrument == null) {
                defaultInstrument = bundled.getDefaults();
            }
        }
        // The preferences are keyed by email, group name and user id; -1 means no theme was saved,
        // which selects findItem(null).
        int theme = UserWorkspaceStore.preferencesFor(application, session.getEmail(), session.getGroupName(), session.getUserId()).getInt("LOOK_THEME", -1);

        ChartStyle currentStyle;
        if (theme != -1) {
            currentStyle = AppEnvironment2.getInstance().getConfig().getStore().getItem(theme);
        } else {
            currentStyle = AppEnvironment2.getInstance().getConfig().getStore().findItem(null);
        }

        //handles reversed charts
        Locale locale = AppNavigation.locale;
        // Reversal depends only on the navigation locale's country: "CN" lowercases to "cn" and
        // gives true. Any country without "cn" gives false, which clears an earlier true.
        boolean isDefaultLocaleChat = locale.getCountry().toLowerCase(Locale.ROOT).contains("cn");
        currentStyle.setReversed(isDefaultLocaleChat);

        String styleKey = currentStyle.getName();
        // The style name keys both the environment config skin and the local one, and both go to
        // the loader.
        ChartSkinInfo cloudSkin = AppEnvironment2.getInstance().getConfig().findItem(styleKey);
        ChartSkinInfo localSkin = bundled.findItem(styleKey);

        // load the chart data and wait for it
        final ChartDataLoader loader = new ChartDataLoader(application, sse, cloudSkin, defaultInstrument, localSkin,
                false, currentStyle);
        application.getExecutor().execute(loader);
        // This thread blocks until the loader has run on the application executor, so syncConfig
        // starts only after await returns.
        loader.await();

        WorkspaceLoadResult result = syncConfig(session, lastCountryCode, this.isDemo, false);

        return result;
    }

    @Override
    public final DisclaimerLoader startDisclaimerTask(String code, boolean fromLogin) {
        // in demo, do not show any disclaimers
        if (isDemo) {
            // Callers must handle null, which is returned for every demo request.
            return null;
        }
        return super.startDisclaimerTask(code, fromLogin);
    }


    public JSONArray getValues() {
        return values;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public CharSequence[] getChoices() {
        return choices;
    }

    public String getUserName() {
        return userName;
    }

    public boolean hasUserName() {
        // Also true when the constructor took the name from the stored account.
        return userName != null;
    }

    /**
     * The parameter shadows the storeName field, which this method never changes. With a token,
     * the login-and-update-password URL is built and storeName is not used.
     */
    public final JsonEntry requestSession(String storeName) throws IOException, JSONException {
        // load broker info
        BrokerInfo2 brokerInfo = AppEnvironment2.getInstance().getAuthInfo();
        // trading URL from the broker info
        String url = brokerInfo.getTradingUrl();
        JSONObject response = UserAccountApi.requestJsonFromUrls(token != null
                ? UserAccountApi.buildLoginAndUpdatePasswordUrl(url, userName, password, token)
                : UserAccountApi.buildLoginUrl(url, userName, password, storeName));
        // Captured up front; only response code 12 uses it.
        Activity currentActivity = AppNavigation.getCurrentActivity();

        if (response != null) {
            // A missing "r" throws JSONException to the caller. A missing or non-array "v" is only
            // printed, and values then keeps its previous contents.
            responseCode = response.getInt("r");
            try {
                values = response.getJSONArray("v");
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
            if (responseCode == 0/*success*/) {
                // The first element of "v" must be the user group object; it supplies the session
                // and the id stored in choices.
                JSONObject userGroup = (JSONObject) response.getJSONArray("v").get(0);
                JsonEntry session = new JsonEntry(brokerInfo, userGroup, false);
                if (session.getGroup() != null) {
                    // A non-zero disclaimer_last_update, read from preferences keyed by account
                    // type, userName and passwordKey, triggers a register-login request whose
                    // response is ignored.
                    SharedPreferences sharedPreferences = UserWorkspaceStore.preferencesFor(AbstractBaseApplication.appContext, session.getGroup().getAccountType(),userName,passwordKey);
                    int lastUpdate = sharedPreferences.getInt("disclaimer_last_update", 0);
                    if (lastUpdate != 0) {
                        UserAccountApi.requestJsonFromUrls(UserAccountApi.buildRegisterLoginUrl(url, session.getUserId(), AbstractBaseApplication.deviceId));
                    }
                    // Saving also replaces configSource; see saveUserPreferences.
                    saveUserPreferences(session);
                    choices = new CharSequence[1];
                    choices[0] = userGroup.getString("id");
                    return session;
                } else {
                    // A success without group is reported as code 3 and the method returns null.
                    responseCode = 3;
                }
            } else if (responseCode == 1/*alternatives*/) {
                JSONArray json = response.getJSONArray("v");
                // there're several alternatives to the same username provided
                CharSequence[] fromJSONarray = JsonArrayUtils.toCharSequenceArray(json);
                // Alternatives are filtered by the broker info. If exactly one is left, a
                // recursive request uses that name, and its result and fields replace these; with
                // zero or several, null is returned and choices stays for the user to pick from.
                choices = brokerInfo.filterWithAccount(fromJSONarray);
                if (choices.length == 1) {
                    // there's only one alternative!
                    storeName = choices[0].toString();
                    return requestSession(storeName);
                }
            } else if (responseCode == 4) {
                // copy the value for the UI to later display it
                choices = new CharSequence[1];
                choices[0] = response.getString("v");
            } else if (responseCode == 12) {
                // Code 12 restarts with this user on the current activity, and the login returns
                // null.
                ConfigLoader.restartWithUser(currentActivity, userName, true);
            } else if (responseCode == 13) {
                // authenticate reads this right after loadSession and opens the change-password
                // dialog.
                passwordExpired = Boolean.TRUE;
            }
        }

        // Reached on every path except a success with a group and the single-alternative retry.
        return null;
    }

    /**
     * Any exception from decrypt returns null; the storage is opened with the storeName field.
     */
    public final JsonEntry loadStoredSession() {
        JsonEntry session = null;

        final UserConfigStorage as = new UserConfigStorage(application.getBaseContext(), storeName);
        String data;

        // decrypt user account data
        try {
            data = as.decrypt(passwordKey);

        } catch (Exception ignored) {
            return session;
        }

        final BrokerInfo2 brokerInfo = AppEnvironment2.getInstance().getAuthInfo();

        try {
            if (data != null) {
                JSONObject json = new JSONObject(data);
                // JSON without a "password" key throws here; the exception is caught below and
                // null is returned.
                String decryptedPassword = json.getString("password");

                // A non-empty password builds the session from the decrypted JSON; a null or empty
                // one falls back to the plain preferences, as null data does.
                if (decryptedPassword == null || decryptedPassword.isEmpty()) {
                    // no stored password, fall back to the plain preferences
                    session = createSessionFromPreferences(as, brokerInfo);
                } else {
                    session = new JsonEntry(brokerInfo, json, false);
                }
            } else {
                // no encrypted data, the user data is obtained from the shared preferences
                session = createSessionFromPreferences(as, brokerInfo);
            }
        } catch (JSONException e) {
            // Parse failures are printed and null is returned.
            e.printStackTrace();
        }
        return session;
    }


    public final JsonEntry createSessionFromPreferences(UserConfigStorage as, BrokerInfo2 brokerInfo) {
        // Credentials come from the current userName and password fields, which during the
        // constructor are still the caller's values. The group is looked up by the storeName
        // field, and every detail is null when its key is missing.
        String escapedUsername = this.userName;
        String escapedPasswordMd5 = this.password;
        BrokerAccount group = brokerInfo.findAccount(storeName);
        boolean isAnonymous = false;
        String userId;
        String firstName;
        String lastName;
        String phone;
        String company;
        String country;
        String isoCountryCode;
        SharedPreferences prefs = as.getPreferences();

        // USERID may be null and is passed to the session unchanged.
        userId = prefs.getString("USERID", null);
        // create the session from the username and password
        JsonEntry session = new JsonEntry(escapedUsername, escapedPasswordMd5, group, isAnonymous, userId);
        // set the existing details
        firstName = prefs.getString("USER_FIRST_NAME", null);
        session.setFirstName(firstName);
        lastName = prefs.getString("USER_LAST_NAME", null);
        session.setLastName(lastName);
        phone = prefs.getString("USER_PHONE", null);
        session.setPhone(phone);
        company = prefs.getString("USER_COMPANY", null);
        session.setCompany(company);
        country = prefs.getString("USER_COUNTRY", null);
        session.setCountry(country);
        isoCountryCode = prefs.getString("USER_COUNTRY_CODE", null);
        session.setIsoCountryCode(isoCountryCode);
        return session;
    }

    /**
     * Replaces configSource with storage for the session's group. The local storeName shadows the
     * field, which stays unchanged.
     */
    public final void saveUserPreferences(UserAccount session) {
        String escapedUsername = session.getEmail();
        String userId = session.getUserId();
        String storeName = session.getGroupName();

        // Later reads through configSource go to this group's storage.
        configSource = new UserConfigStorage(application.getBaseContext(), storeName);
        SharedPreferences.Editor prefEdt = configSource.getPreferences().edit();

        try {
            // The whole session JSON is encrypted under the user id. A JSONException skips only
            // this step; the plain fields below are still written.
            configSource.encrypt(session.getUserId(), session.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        prefEdt.putString("USERNAME", escapedUsername);
        // PASSWORD_MD5 is removed from these preferences while the other user fields are
        // rewritten.
        prefEdt.remove("PASSWORD_MD5");
        prefEdt.putString("USERID", userId);
        prefEdt.putString("GROUP", storeName);
        prefEdt.putString("USER_FIRST_NAME", session.getFirstName());
        prefEdt.putString("USER_LAST_NAME", session.getLastName());
        prefEdt.putString("USER_PHONE", session.getPhone());
        prefEdt.putString("USER_COMPANY", session.getCompany());
        prefEdt.putString("USER_COUNTRY", session.getCountry());
        prefEdt.putString("USER_COUNTRY_CODE", session.getIsoCountryCode());

        Set<String> registeredUsers = configSource.getRegisteredUsers();
        // REGISTERED_USERS is a comma-joined list, rewritten only when this email is new, so
        // repeated logins do not add duplicates.
        if (!registeredUsers.contains(escapedUsername)) {
            registeredUsers.add(escapedUsername);
            prefEdt.putString("REGISTERED_USERS", StringUtils3.joinSet(registeredUsers, ","));
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefEdt.apply();
    }


    /**
     * authenticate waits on lock, so each path here must end in a notify. With no FragmentActivity
     * the notify is immediate. When a dialog with this tag already exists, nothing is shown and
     * the notify is immediate as well.
     */
    public final void showChangePasswordDialog() {
        FragmentActivity activity = null;
        if (AppNavigation.getCurrentActivity() instanceof FragmentActivity) {
            activity = ((FragmentActivity) AppNavigation.getCurrentActivity());
        }

        if (activity != null) {
            if (activity.getSupportFragmentManager().findFragmentByTag("ChangePasswordFragment") == null) {
                // The dialog is prefilled with the current userName and password.
                ChangePasswordDialog dialog = new ChangePasswordDialog(null, userName, password, Boolean.TRUE);
                dialog.setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button releases authenticate without touching
                        // passwordExpired, so the login ends with false.
                        if (DialogInterface.BUTTON_NEUTRAL == which) {
                            synchronized (lock) {
                                dialogDone = true;
                                lock.notify();
                            }
                        }
                    }
                });
                dialog.setResultListener(new PasswordChangeEvents.PasswordChangeListener() {
                    @Override
                    public void onPasswordChanged(String password) {
                        // The new password and the cleared flag are written before the
                        // synchronized notify, so the woken thread sees both and retries.
                        BaseLoginTask.this.password = password;
                        passwordExpired = Boolean.FALSE;
                        synchronized (lock) {
                            dialogDone = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel leaves passwordExpired TRUE, so authenticate returns false.
                        synchronized (lock) {
                            dialogDone = true;
                            lock.notify();
                        }
                    }
                });
                dialog.setShowsDialog(true);
                dialog.show(activity.getSupportFragmentManager(), "ChangePasswordFragment");
            } else {
                // Here and in the branch below, passwordExpired stays TRUE, so the login fails at
                // once.
                synchronized (lock) {
                    dialogDone = true;
                    lock.notify();
                }
            }
        } else {
            synchronized (lock) {
                dialogDone = true;
                lock.notify();
            }
        }
    }
}
