/*
 * Supplies this app's own settings to the base application: the client identity, the session id
 * and title, the config suffix, the startup trackers, the ad and splash views, and the layout and
 * data providers. loadNetworkConfig turns stored preferences into a DisclaimerState. It does this
 * by logging in with the stored account, by a remote search that ends as a guest, or by returning
 * a failed state. fetchRemoteConfig, onRemoteConfigFetched and onRemoteConfigActivated form one
 * chain, each started from the completion listener of the step before. registerPushToken compares
 * the current FCM token with the stored registration id and re-registers the device only when the
 * two differ.
 */
package com.veldefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.chart.ChartWatermarkPosition;
import com.veldefen.ui.views.ads.StartTradingAdView;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xml.sax.SAXException;

import unnamed.ViewSupplier;
import unnamed.AppUtils;
import unnamed.AdBannerProvider;
import unnamed.DefaultLayoutProvider;
import unnamed.Startable;
import unnamed.BaseTradingSession;
import unnamed.AppAnalyticsTracker;
import unnamed.UserAccount;
import unnamed.CrashlyticsAnalyticsTracker;
import unnamed.RemoteSearchLoader;
import unnamed.CalendarSettings;
import unnamed.TextPair;
import unnamed.EventsConfigLoader;
import unnamed.BaseLoginTask;
import unnamed.WidgetProvider;
import unnamed.AccountLoadTask;
import unnamed.ApplicationConfigStore;
import unnamed.ClientIdentity;
import unnamed.JsonEntry;
import unnamed.LayoutProvider;
import unnamed.UserConfigStorage;
import unnamed.PreferenceStore;
import unnamed.DisclaimerState;
import unnamed.PushRequests;

public class VeldeFenApplication extends BaseApplication {

    /**
     * Returns the login activity class.
     */
    @Override
    public Class getChartClass() {
        return LoginActivity.class;
    }

    @Override
    public ClientIdentity getRenderer() {
        // A new ClientIdentity is built on every call, so it always carries the current session id
        // followed by the fixed client strings.
        return new ClientIdentity(getSessionId(), "SampleTrader", "android", "androidSampleTrader", "YOUR_GCM_SENDER_ID");
    }

    @Override
    public List getStartupTabs() {
        List tabs = new ArrayList();
        // The two trackers are returned in this order, the general analytics tracker first.
        tabs.add(new AppAnalyticsTracker());
        tabs.add(new CrashlyticsAnalyticsTracker());
        return tabs;
    }

    /**
     * Creates the ad view with the configured disclaimer texts.
     */
    @Override
    public ViewSupplier createActivityRouter(Context context) {
        // The disclaimer texts come from the layout pair of the active config. When that pair is
        // null, the ad view gets two empty texts instead of null.
        TextPair disclaimerTextPair = ((BaseApplication) getApplicationContext()).getActiveConfig().getSettings().getLayout();
        String disclaimer = "";
        String subDisclaimerText = "";
        if (disclaimerTextPair != null) {
            disclaimer = disclaimerTextPair.getText1();
            subDisclaimerText = disclaimerTextPair.getText2();
        }
        return new StartTradingAdView(context, disclaimer, subDisclaimerText);
    }

    @Override
    public boolean isDemoMode() {
        // Always true, whatever the stored login or config says.
        return true;
    }

    /**
     * Returns the session id to be used.
     */
    @Override
    public String getSessionId() {
        // The app name and version are joined, and then all whitespace is stripped. For example,
        // name "My App" and version "2.0" give "AndroidMy AppFX2.0", which becomes
        // "AndroidMyAppFX2.0".
        String title = AbstractBaseApplication.resources.getString(com.veldefen.R.string.app_name);
        String sessionId = "Android" + title + "FX" + AbstractBaseApplication.appVersionName;
        return sessionId.replaceAll("\\s+", "");
    }

    /**
     * Returns the base package name as key.
     */
    @Override
    public String getKey() {
        return "com.veldefen";
    }

    /**
     * Restores the stored login, first replacing a stored plain password by its MD5 hash.
     */
    @Override
    public DisclaimerState loadNetworkConfig(Startable startable, ApplicationConfigStore configStore,
            boolean configLoaded, boolean isAsync, boolean remoteSearch)
            throws IOException, InterruptedException, JSONException, SAXException {
        // Each stored value defaults to null when its key is absent, and the checks below rely on
        // that.
        SharedPreferences pref = configStore.getPreferences();
        String userName = pref.getString("USERNAME", null);
        String userId = pref.getString("USERID", null);
        String passwordHash = pref.getString("PASSWORD_MD5", null);
        String group = pref.getString("GROUP", null);
        String password = pref.getString("PASSWORD", null);

        // A stored plain password is migrated once: it is cleared, and its MD5 hex is saved in its
        // place. The local passwordHash already holds the new hash, so the login below uses it
        // even though apply writes asynchronously.
        if (password != null) {
            SharedPreferences.Editor editor = pref.edit();
            // In SharedPreferences, putting a null string removes the key.
            editor.putString("PASSWORD", null);
            passwordHash = AppUtils.md5Hex(password);
            editor.putString("PASSWORD_MD5", passwordHash);
            editor.apply();
        }

        // There is no usable stored login when the group is missing, or when both the user id and
        // the user name are missing. In that case only a remote search can still give a result;
        // without one the method returns a failed state with no disclaimer.
        if (group == null || (userId == null && userName == null)) {
            if (remoteSearch) {
                RemoteSearchLoader loader = new RemoteSearchLoader(this, configLoaded, false);
                boolean result = loader.loadSilently(startable, isAsync);
                return new DisclaimerState(true, result, loader.getDisclaimer(), userName);
            }
            return new DisclaimerState(true, false, null, userName);
        }

        // passwordHash may still be null here if neither a hash nor a plain password was stored.
        BaseLoginTask task = new BaseLoginTask(this, userName, userId, passwordHash, null, group, configLoaded);
        boolean result;
        Disclaimer disclaimer;
        boolean guest;
        // A task that has a user name logs in normally. The user name in the returned state is
        // then the one the task reports, not the stored one.
        if (task.hasUserName()) {
            userName = task.getUserName();
            result = task.authenticate(startable, isAsync);
            disclaimer = task.getDisclaimer();
            guest = false;
        } else if (remoteSearch) {
            // The stored identity is removed before the guest search runs, so the next call finds
            // no group and takes the no-login path above. PASSWORD_MD5 is left in place.
            SharedPreferences.Editor editor = pref.edit();
            editor.remove("USERID");
            editor.remove("GROUP");
            editor.remove("USERNAME");
            editor.apply();
            RemoteSearchLoader loader = new RemoteSearchLoader(this, configLoaded, false);
            result = loader.loadSilently(startable, isAsync);
            disclaimer = loader.getDisclaimer();
            guest = true;
        } else {
            // Without a task user name and without remote search, the result matches the no-login
            // failure returned above.
            return new DisclaimerState(true, false, null, userName);
        }
        // The guest flag sits in the same constructor position as the leading true in the early
        // returns.
        return new DisclaimerState(guest, result, disclaimer, userName);
    }

    @Override
    public boolean performLogin(Startable startable, boolean isAsync)
            throws IOException, InterruptedException, JSONException, SAXException {
        // The current session settings are cast to JsonEntry. The account load then runs
        // synchronously on the caller's thread, with the given startable.
        JsonEntry config = (JsonEntry) getCurrentSession().getSettings();
        AccountLoadTask task = new AccountLoadTask(this, config);
        return task.runSync(startable);
    }

    @Override
    public View createSplashView(Context context) {
        // Unlike createActivityRouter, the splash ad is built without disclaimer texts.
        return new StartTradingAdView(context);
    }

    /**
     * Returns the title.
     */
    @Override
    public String getTitle() {
        // The title is the whitespace-free session id, for example "AndroidMyAppFX2.0".
        return getSessionId();
    }

    /**
     * Creates the data provider.
     */
    @Override
    public WidgetProvider createDataProvider() {
        return new AdBannerProvider();
    }

    /**
     * Runs after activation finishes. With no current session, nothing is loaded and no chart
     * update is flagged.
     */
    public final void onRemoteConfigActivated(final FirebaseRemoteConfig mFirebaseRemoteConfig, Activity activity, final EditableTabHost host, Task<Boolean> task) {
        if (task.isSuccessful()) {
            String configJson = mFirebaseRemoteConfig.getString("major_events_config");
            BaseTradingSession session = getCurrentSession();
            if (session == null) {
                return;
            }
            UserAccount userAccount = getUserConfig();
            // A signed-in user gets a per-user config storage for the events loader. Otherwise the
            // loader is given null storage.
            if (userAccount.getUserId() != null) {
                UserConfigStorage appStorage = new UserConfigStorage(activity, userAccount.getUserId());
                new EventsConfigLoader(activity, configJson, appStorage, session, host).executeOnThreadPool(new Void[0]);
            } else {
                new EventsConfigLoader(activity, configJson, null, session, host).executeOnThreadPool(new Void[0]);
            }
            // The chart state is flagged for an update right after the loader is handed to the
            // thread pool.
            session.getChartState().setUpdatePending(true);
        } else {
            Log.e(EditableTabActivity.class.getName(), "FirebaseRemoteConfig activate error: " + task.getException());
        }
    }

    public final void onRemoteConfigFetched(final FirebaseRemoteConfig mFirebaseRemoteConfig, final Activity activity, final EditableTabHost host, Task<Void> task) {
        if (task.isSuccessful()) {
            // Activation starts only after a successful fetch. Its listener is scoped to the
            // activity, so it is dropped if the activity stops before activation completes.
            mFirebaseRemoteConfig.activate().addOnCompleteListener(activity, activateTask -> onRemoteConfigActivated(mFirebaseRemoteConfig, activity, host, activateTask));
        } else {
            Log.e(EditableTabActivity.class.getName(), "FirebaseRemoteConfig fetch error: " + task.getException());
        }
    }

    @Override
    public void fetchRemoteConfig(Activity activity, EditableTabHost host) {
        // When no FirebaseApp has been initialized, remote config is skipped entirely and neither
        // callback ever runs.
        int firebaseAppCount = FirebaseApp.getApps(this).size();
        if (firebaseAppCount == 0) {
            return;
        }
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // A cache expiration of 0 seconds means cached values are never treated as fresh, so each
        // call asks the server.
        mFirebaseRemoteConfig.fetch(0L).addOnCompleteListener(activity, task -> onRemoteConfigFetched(mFirebaseRemoteConfig, activity, host, task));
    }

    @Override
    public LayoutProvider getLayout() {
        return new DefaultLayoutProvider();
    }

    /**
     * Returns the configuration file suffix.
     */
    @Override
    public String getConfigUrlSuffix() {
        return "/Streaming/Mobile/Android/sampletrader/ver453/configAndroidGlobalTrading.xml";
    }

    /**
     * Stores and binds the FCM token when it differs from the stored registration id.
     */
    @Override
    public void registerPushToken(final Context context, CalendarSettings calendarSettings) {
        // The instance id is fetched asynchronously, and the listener runs when that task
        // completes.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (!task.isSuccessful()) {
                            Log.w("TokenFCM", "getInstanceId failed", task.getException());
                        } else {
                            InstanceIdResult result = (InstanceIdResult) task.getResult();
                            String refreshedToken = result.getToken();
                            String registrationId = PreferenceStore.getGcmRegistrationId(context);
                            // When the token is unchanged, nothing happens. When it differs, the
                            // old push device ids are cleared and the new token is saved, and only
                            // then is the device bound with it.
                            if (!registrationId.equals(refreshedToken)) {
                                C2DMessaging.clearOldPushDeviceIds(context);
                                PreferenceStore.saveGcmRegistration(context, refreshedToken);
                                // The push device id passed to the bind call depends on the
                                // calendar settings given to this method.
                                PushRequests.bindDevice(refreshedToken, PreferenceStore.getPushDeviceId(context, calendarSettings));
                            }
                        }
                    }
                });
    }

    @Override
    public ChartWatermarkPosition getWatermarkPosition() {
        return ChartWatermarkPosition.LEFT_BOTTOM;
    }
}
