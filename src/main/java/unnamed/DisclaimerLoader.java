/*
 * Refreshes the account's disclaimer in the background and keeps it for getDisclaimer, which first
 * waits for that work to finish. execute2 reads the last-update and version markers from stored
 * preferences. It resets them when the saved disclaimer's type no longer matches the current
 * region, then queries the trading server through fetchDisclaimer and saves the result.
 * fetchDisclaimer also stores any live trading notice found in the response. When no disclaimer
 * comes back, a request is sent to the URL built by buildRegisterLoginUrl.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.login.DisclaimerActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisclaimerLoader extends StoppableWorker {
    public final UserConfigStorage settings;
    public final UserWorkspaceStore session;
    public final String accountId;
    /**
     * Chooses which preferences supply the last-update and version markers: settings when true,
     * session when false. The saved disclaimer itself is always read from settings.
     */
    public final boolean useSettings;
    public Disclaimer disclaimer;

    public DisclaimerLoader(UserConfigStorage settings, UserWorkspaceStore session, String accountId, boolean useSettings) {
        this.settings = settings;
        this.session = session;
        this.accountId = accountId;
        this.useSettings = useSettings;
    }

    /**
     * Blocks in waitUntilDone before reading. Callers see the value execute2 set, or null if it
     * found none or failed first.
     */
    public final Disclaimer getDisclaimer() {
        waitUntilDone();
        return disclaimer;
    }

    /**
     * Returns the disclaimer whose type equals the current region, ignoring case; when several
     * items match, the last one wins. Returns null when the response is null, its "r" code is not
     * 0, it has no "v" array, or nothing matches. A missing "r" throws JSONException to the
     * caller.
     */
    public static Disclaimer fetchDisclaimer(String lastUpdate, String version, String accountId, UserWorkspaceStore session, UserConfigStorage settings) throws JSONException {
        AppEnvironment2 env = AppEnvironment2.getInstance();
        BrokerInfo2 auth = env.getAuthInfo();
        JsonArrayUtils builder = new JsonArrayUtils(auth.getTradingUrl(), accountId, version, lastUpdate);
        Disclaimer result = null;
        JSONObject json = builder.request(LoginTypes.REQUEST_DISCLAIMER);
        if (json != null) {
            int code = json.getInt("r");
            if (code == 0 && json.has("v")) {
                JSONArray list = json.getJSONArray("v");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    String disclaimerText = item.optString("disclaimer", null);
                    String type = item.optString("type", "");
                    int id = item.optInt("id", -1);

                    String currentType = AppEnvironment2.getInstance().getAuthInfo().getRegions();

                    if (disclaimerText != null && currentType.equalsIgnoreCase(type)) {
                        // The text is Base64-decoded, passed through ByteCodec, then built with
                        // the platform default charset.
                        byte[] decoded = Base64.decode(disclaimerText, 0);
                        String text = new String(ByteCodec.decode(decoded, 0, decoded.length));
                        result = new Disclaimer(text, type, id);
                    }
                    // This check is independent of the region match, so one item can both become
                    // the result and be saved as a trading notice.
                    if (disclaimerText != null && type.equalsIgnoreCase("LIVE_TRADING_NOTICE")) {
                        byte[] decoded2 = Base64.decode(disclaimerText, 0);
                        String text2 = new String(ByteCodec.decode(decoded2, 0, decoded2.length));
                        TradingNoticeHelper.saveNotice(session, settings, new Disclaimer(text2, type, id));
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void execute2() {
        try {
            SharedPreferences prefs = (useSettings ? settings : session).getPreferences();
            // The defaults 0 and -1 are used when nothing is stored. They are the same values
            // forced below to request a full refresh.
            String lastUpdate = String.valueOf(prefs.getInt("disclaimer_last_update", 0));
            String version = String.valueOf(prefs.getInt("disclaimer_version", -1));
            Disclaimer saved = null;
            // A missing or unreadable saved disclaimer is printed and treated as absent.
            try {
                String savedRaw = settings.getPreferences().getString("disclaimer", null);
                saved = (Disclaimer) StringUtils3.deserializeFromBase64(savedRaw);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String currentType = AppEnvironment2.getInstance().getAuthInfo().getRegions();
            // A saved type that differs from the current region, even only in letter case, resets
            // lastUpdate to "0" and version to "-1".
            if (saved == null || !currentType.equals(saved.getNewType())) {
                lastUpdate = "0";
                version = "-1";
            }
            disclaimer = fetchDisclaimer(lastUpdate, version, accountId, session, settings);
            if (disclaimer == null) {
                AppEnvironment2 env = AppEnvironment2.getInstance();
                try {
                    String logoutUrl = UserAccountApi.buildRegisterLoginUrl(env.getAuthInfo().getTradingUrl(), accountId, env.getSessionToken());
                    UserAccountApi.requestJsonFromUrls(logoutUrl);
                } catch (IOException e) {
                    // The RuntimeException is caught by the outer handler below and logged, so it
                    // does not leave execute2.
                    throw new RuntimeException(e);
                } catch (JSONException e) {
                    Log.e(DisclaimerActivity.class.getCanonicalName(), e.getMessage());
                }
            }
            // Only a non-null result is written back, so a failed fetch leaves the stored
            // disclaimer untouched.
            if (disclaimer != null) {
                settings.saveDisclaimer(disclaimer);
            }
        } catch (Exception e) {
            AndroidLogger.logErrorWithTag("AndroidMobile", "Exception while refreshing the disclaimer.", e);
        }
    }
}
