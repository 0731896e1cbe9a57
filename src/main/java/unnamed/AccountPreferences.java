/*
 * Wraps one account's SharedPreferences file and offers typed getters and setters for per-account
 * UI and trading options. The constructor picks the file once from the calendar settings' three
 * texts, and each accessor then reads or writes that same instance. Reads supply a default when a
 * key is absent. Writes go through an Editor committed with apply(), which updates memory at once
 * and persists in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreferences {
    /**
     * Fixed at construction; getPrefs hands out this same object, so edits made through it share
     * these keys.
     */
    public final SharedPreferences prefs;

    public AccountPreferences(Context context, CalendarSettings calendarSettings) {
        // A null tertiary or primary text is replaced by the literal "null" once the environment
        // is initialized and by "demo" before that; the secondary text is passed through
        // unchanged.
        if(AppEnvironment2.getInstance().isInitialized()) {
            this.prefs = UserWorkspaceStore.preferencesFor(context, calendarSettings.getTertiaryText() == null?"null":calendarSettings.getTertiaryText(), calendarSettings.getPrimaryText() != null?calendarSettings.getPrimaryText():"null", calendarSettings.getSecondaryText());
        } else {
            this.prefs = UserWorkspaceStore.preferencesFor(context, calendarSettings.getTertiaryText() == null?"demo":calendarSettings.getTertiaryText(), calendarSettings.getPrimaryText() != null?calendarSettings.getPrimaryText():"demo", calendarSettings.getSecondaryText());
        }
    }

    public boolean isPersistTradeboardInstrumentsPerAccount() {
        return this.prefs.getBoolean("persistTradeboardInstrumentsPerAccount", false);
    }

    /**
     * The caller chooses the value returned when the key has never been written.
     */
    public boolean isPrefillWithLastTicket(boolean b) {
        return this.prefs.getBoolean("prefillWithLastTicket", b);
    }

    /**
     * Keys are per workspace: a workspace whose getName3() is "Main" uses
     * "Main.SelectMultiChartView", so each workspace keeps its own flag; a null name gives the key
     * "null.SelectMultiChartView".
     */
    public boolean isSelectMultiChartView(WorkspaceDTO workspaceDTO) {
        String str2 = workspaceDTO.getName3();
        String str = str2 + ".SelectMultiChartView";
        return this.prefs.getBoolean(str, false);
    }

    public boolean isShowNewsInWk() {
        // The default is not fixed: while the key is unset, the answer follows the callback's
        // trial-group flag at call time.
        return this.prefs.getBoolean("showNewsInWk", AppEnvironment2.getInstance().getCallback().isTrialGroup());
    }

    public boolean isShowTradingNotifications() {
        // Returns true when the key has never been set.
        return this.prefs.getBoolean("showTradingNotifications", true);
    }

    public SharedPreferences getPrefs() {
        return this.prefs;
    }

    public boolean isInvertUpDownColors() {
        return this.prefs.getBoolean("invert_up_down_colors", false);
    }

    /**
     * Returns null when nothing was stored; stored text that is not valid JSON makes the
     * JSONObject constructor throw JSONException.
     */
    public JSONObject getRemoteTradingBrokers() throws JSONException{
        String str2 = this.prefs.getString("remoteTradingBrokers", null);
        JSONObject object = null;
        if(str2 != null) {
            object = new JSONObject(str2);
        }

        return object;
    }

    public void setInvertUpDownColors(boolean z) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("invert_up_down_colors", z);
        editor.apply();
    }

    public void setPersistTradeboardInstrumentsPerAccount(boolean z) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("persistTradeboardInstrumentsPerAccount", z);
        editor.apply();
    }

    public void setPrefillWithLastTicket(boolean z) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("prefillWithLastTicket", z);
        editor.apply();
    }

    /**
     * The whole object is stored as its JSON text under one key, replacing any earlier value;
     * jSONObject must not be null.
     */
    public void setRemoteTradingBrokers(JSONObject jSONObject) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("remoteTradingBrokers", jSONObject.toString());
        editor.apply();
    }

    public void setSelectMultiChartView(WorkspaceDTO workspaceDTO,boolean z) {
        String str2 = workspaceDTO.getName3()+".SelectMultiChartView";
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(str2, z);
        editor.apply();
    }

    public void setLookTheme(int i) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("LOOK_THEME", i);
        edit.apply();
    }
}
