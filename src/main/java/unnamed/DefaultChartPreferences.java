/*
 * Stores default chart settings and a time period index for one set of credentials in two
 * SharedPreferences stores. The chart store is named from the credentials' tertiary text and
 * opened through the migration helper, and the user store is the user's workspace store. Each
 * setter commits at once, so the value is written when the setter returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.achartengine.finchart.SerializableChartBundle;

public class DefaultChartPreferences {

	public final SharedPreferences	chartPrefs;
	public final SharedPreferences	userPrefs;

	public DefaultChartPreferences(Context context, TextSource credentials) {
		chartPrefs = PreferencesMigration.getPreferences(context, "veldefen_default_chart_" + credentials.getTertiaryText() + "_", credentials.getPrimaryText(), credentials.getSecondaryText());
		userPrefs = UserWorkspaceStore.getUserPreferences(context, credentials);
	}

	/**
	 * Both stores are emptied, the user store first; commit writes synchronously.
	 */
	public void clearPreferences() {
		SharedPreferences.Editor edit = userPrefs.edit();
		edit.clear();
		edit.commit();

		edit = chartPrefs.edit();
		edit.clear();
		edit.commit();
	}

	public SerializableChartBundle loadDefaultChart() {
		final String key1 = "CHART_BUNDLE_V5" + "user_default_chart";
		// The V5 key takes precedence; the older key is read only when the V5 entry is absent.
		String chartbundle = userPrefs.getString(key1, null);

		// the stored bundle is decoded and checked, but no bundle is handed back
		if (chartbundle != null) {
			NullCheck.checkNull(StringUtils3.deserializeFromBase64(chartbundle));
		} else {
			final String key2 = "CHART_BUNDLE" + "user_default_chart";
			String oldchartbundle = userPrefs.getString(key2, null);
			if (oldchartbundle != null) {
				NullCheck.checkNull(StringUtils3.deserializeFromBase64(oldchartbundle));
			}
		}
		return null;
	}

	public String getDefaultChartSettings() {
		// Returns null when no settings were saved.
		return chartPrefs.getString("default_chart_settings", null);
	}

	public int getTimePeriodIndex() {
		// Returns 0 when no index was saved.
		return userPrefs.getInt("time_period_index_default", 0);
	}

	public void setDefaultChartSettings(String string) {
		SharedPreferences.Editor edit = chartPrefs.edit();
		edit.putString("default_chart_settings", string);
		edit.commit();
	}

	public void setTimePeriodIndex(int index) {
		SharedPreferences.Editor edit = userPrefs.edit();
		edit.putInt("time_period_index_default", index);
		edit.commit();
	}
}
