package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and stores the live trading notice disclaimer.
 */
public class TradingNoticeHelper {

    /**
     * Callback for asynchronous trading notice loading.
     */
    public interface DisclaimerCallback {
        /**
         * Called when the disclaimer loading is complete.
         *
         * @param disclaimer the loaded disclaimer, or null if none.
         * @param saved      the flag paired with the disclaimer by {@link #loadNotice}, false if none was found.
         */
        void onResult(Disclaimer disclaimer, boolean saved);
    }

    /**
     * Reports whether the stored trading notice of the current user has no positive last update.
     *
     * @param context any context whose application is an {@link AbstractBaseApplication}.
     * @return true if a stored trading notice exists for this user and its last update is not positive, false otherwise.
     */
    public static boolean isNoticeRequired(Context context) {
        // Assumes the application object is an AbstractBaseApplication; any other class fails this
        // cast.
        AbstractBaseApplication app = (AbstractBaseApplication) context.getApplicationContext();
        UserAccount userConfig = app.getUserConfig();

        UserWorkspaceStore workspaceStore = new UserWorkspaceStore(context, userConfig);
        SharedPreferences prefs = workspaceStore.getPreferences();
        // Null when no notice was ever stored for this user, which ends in false below.
        String noticeUserJson = prefs.getString("trading_notice", null);

        boolean isRequired = false;
        try {
            // Any exception while decoding is swallowed, so an unreadable entry reports false.
            Disclaimer noticeUser = (Disclaimer) StringUtils3.deserializeFromBase64(noticeUserJson);
            if (null != noticeUser) {
                // Zero or a negative last update counts as required, e.g. 0 gives true and 5 gives
                // false.
                isRequired = noticeUser.getLastDisclaimerUpdate() <= 0;
            }
        } catch (Exception ignore) {
        }
        return isRequired;
    }

    /**
     * Persists the trading notice in both the app-level and the user workspace storage.
     *
     * @param workspaceStore the user workspace store to write the per-user notice into.
     * @param globalStore    the app-level storage holding the cached global notice.
     * @param notice         the disclaimer to persist.
     */
    public static void saveNotice(UserWorkspaceStore workspaceStore, UserConfigStorage globalStore, Disclaimer notice) {
        try {
            String noticeString = StringUtils3.serializeToBase64(notice);
            // The same string goes to the global store first and then the workspace, each written
            // synchronously by commit. Exceptions are swallowed, so a failure after the first
            // commit leaves only the global copy.
            globalStore.getPreferences().edit().putString("trading_notice", noticeString).commit();
            workspaceStore.getPreferences().edit().putString("trading_notice", noticeString).commit();
        } catch (Exception e) {
        }
    }

    /**
     * first holds the disclaimer and second the Boolean flag that loadNoticeAsync unboxes.
     */
    public final Pair toResult(Disclaimer disclaimer, boolean isNoticeShown2User) {
        return new Pair(disclaimer, isNoticeShown2User);
    }

    public final Disclaimer fetchNotice(AppEnvironment2 environment, UserAccount userConfig, Disclaimer defaultDisclaimer) {
        String token = environment.getAuthInfo().getTradingUrl();
        // Without a default disclaimer, empty id and update strings are sent.
        String lastId = "";
        String lastUpdate = "";
        if (defaultDisclaimer != null) {
            lastId = String.valueOf(defaultDisclaimer.getId());
            lastUpdate = String.valueOf(defaultDisclaimer.getLastDisclaimerUpdate());
        }

        // A null config sends a null user id, which loadNotice uses to ask for the notice without
        // a user.
        String userId = userConfig == null ? null : userConfig.getUserId();
        JsonArrayUtils requester = new JsonArrayUtils(token, userId, lastId, lastUpdate);

        JSONObject jObject = requester.request(LoginTypes.REQUEST_DISCLAIMER);

        try {
            // Only a response with r equal to 0 and a v array is read; a missing r throws
            // JSONException and the method returns null.
            if (jObject != null && jObject.getInt("r") == 0 && jObject.has("v")) {
                JSONArray jArray = jObject.getJSONArray("v");
                for (int i = 0, len = jArray.length(); i < len; i++) {
                    JSONObject obj = jArray.getJSONObject(i);
                    String disclaimer = obj.optString("disclaimer", null);
                    String type = obj.optString("type", "");
                    int id = obj.optInt("id", -1);

                    // The first entry whose type matches, ignoring case, is returned, and later
                    // entries are skipped.
                    if (disclaimer != null && "LIVE_TRADING_NOTICE".equalsIgnoreCase(type)) {
                        // Only JSONException is caught, so a malformed Base64 value throws
                        // IllegalArgumentException to the caller.
                        byte[] decoded = Base64.decode(disclaimer, Base64.DEFAULT);
                        // Bytes become text with the platform default charset.
                        String body = new String(ByteCodec.decode(decoded, 0, decoded.length));
                        return new Disclaimer(body, type, id);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /*
        Uses the notice stored for the user if there is one.
        Otherwise fetches the user's notice, then falls back to the stored global one,
        and finally to a notice fetched without a user.
        Returns null if no notice could be found.
     */
    public Pair loadNotice(Context context) {
        // The flag is false for a freshly fetched user notice and for a stored one without a
        // positive last update, and true otherwise.
        AppEnvironment2 environment = AppEnvironment2.getInstance();
        AbstractBaseApplication app = (AbstractBaseApplication) context.getApplicationContext();

        UserAccount userConfig = app.getUserConfig();
        UserWorkspaceStore workspaceStore = new UserWorkspaceStore(context, userConfig);
        SharedPreferences prefs = workspaceStore.getPreferences();
        String noticeUserJson = prefs.getString("trading_notice", null);
        ApplicationConfigStore appStorage = new ApplicationConfigStore(context);

        // The per-user fetch repeats on every call while no user notice is stored, because its
        // result is cached only in the app store.
        if (noticeUserJson == null) {
            Disclaimer noticeGlobal = fetchNotice(environment, userConfig, null);
            if (noticeGlobal != null) {
                SharedPreferences appPrefs = appStorage.getPreferences();
                String noticeGlobalJson = StringUtils3.serializeToBase64(noticeGlobal);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                appPrefs.edit().putString("trading_notice", noticeGlobalJson).apply();
                return toResult(noticeGlobal, false);
            } else {
                SharedPreferences appPrefs = appStorage.getPreferences();
                String noticeGlobalJson = appPrefs.getString("trading_notice", null);

                // The fetch without a user runs only when no global notice is cached.
                if (noticeGlobalJson == null) {
                    noticeGlobal = fetchNotice(environment, null, null);
                    if (noticeGlobal != null) {
                        try {
                            String noticeString = StringUtils3.serializeToBase64(noticeGlobal);
                            // A serialization failure is swallowed and the fetched notice is still
                            // returned.
                            appPrefs.edit().putString("trading_notice", noticeString).apply();
                        } catch (Exception e) {
                        }
                        return toResult(noticeGlobal, true);
                    }
                } else {
                    noticeGlobal = null;
                    try {
                        // An unreadable cached notice falls through to null without fetching
                        // again.
                        noticeGlobal = (Disclaimer) StringUtils3.deserializeFromBase64(noticeGlobalJson);
                    } catch (Exception ignore) {
                    }
                    if (noticeGlobal != null) {
                        return toResult(noticeGlobal, true);
                    }
                }
            }
        } else {
            Disclaimer disclaimer = null;
            try {
                disclaimer = (Disclaimer) StringUtils3.deserializeFromBase64(noticeUserJson);
            } catch (Exception ignore) {
            }
            // An unreadable user entry returns null, and the global notice is not tried.
            if (disclaimer != null) {
                if (disclaimer.getLastDisclaimerUpdate() > 0) {
                    return toResult(disclaimer, true);
                } else {
                    return toResult(disclaimer, false);
                }
            }
        }
        return null;
    }

    /**
     * Loads the trading notice on the environment's executor.
     *
     * @param context  application or activity context
     * @param callback receives the loaded disclaimer and its flag
     */
    public void loadNoticeAsync(final Context context, final DisclaimerCallback callback) {
        // Loading and the callback both run in this task on the executor, after loadNotice
        // returns.
        AppEnvironment2.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Pair result = loadNotice(context);
                if (callback != null) {
                    if (result != null) {
                        callback.onResult((Disclaimer) result.first, ((Boolean) result.second).booleanValue());
                    } else {
                        // A null result is reported as no disclaimer with false.
                        callback.onResult(null, false);
                    }
                }
            }
        });
    }
}
