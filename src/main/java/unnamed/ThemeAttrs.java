package unnamed;

import com.veldefen.stocks.R;

/**
 * Icons that the alert, condition and event screens take from the theme, by the names they read: each
 * field points at R.drawable (the callers load them as drawables).
 */
public final class ThemeAttrs {
    public static final int arrowUp = R.drawable.arrow_up;
    public static final int arrowDown = R.drawable.arrow_down;
    public static final int conditionsIcon = R.drawable.conditions_icon;
    public static final int validIcon = R.drawable.ic_status_valid;
    public static final int invalidIcon = R.drawable.ic_status_invalid;
    public static final int icAlerts = R.drawable.ic_alert;
    public static final int icAddAlert = R.drawable.ic_add_alert;
    public static final int icAlertManager = R.drawable.ic_alert_manager;

    private ThemeAttrs() {
    }
}
