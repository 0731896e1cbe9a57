package unnamed;

import com.veldefen.stocks.R;

/**
 * Preference screen (res/xml) ids, by the names the code reads them under.
 */
public abstract class PrefResIds {

    public static final int PREFS_ALERT_RECIPIENTS = R.xml.alert_recipients;
    public static final int chartSettings = R.xml.chart_settings;
    public static final int pref_layout = R.xml.app_preferences;
    public static final int defaultChartSettings = R.xml.default_chart_settings;
    public static final int pushDevicesSettings = R.xml.push_devices_settings;
}
