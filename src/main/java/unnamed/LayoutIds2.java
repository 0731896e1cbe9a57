/*
 * Declares its ids only as static fields of an abstract class, so callers read them without making
 * an instance. Several field names differ from the layout they point at, so check the R.layout
 * target before renaming a field or reusing one elsewhere.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * Layout resource ids, by the names the code reads them under.
 */
public abstract class LayoutIds2 {

    public static final int checkableListItem = R.layout.checkable_list_item;
    public static final int frameContainerActivity = R.layout.frame_container_activity;
    public static final int gradusViewPreference = R.layout.gradus_view_preference;

    // part holders
    public static final int account_list_fragment = R.layout.account_list_fragment;
    public static final int activity_alert = R.layout.activity_alert;
    public static final int alert_edit = R.layout.alert_edit;
    public static final int alert_triggered = R.layout.alert_triggered;
    public static final int analysis_chart = R.layout.analysis_chart;
    /**
     * conditionEditor inflates the alert_dialog_frame layout, not a layout named after the
     * condition editor.
     */
    public static final int conditionEditor = R.layout.alert_dialog_frame;
    public static final int preferenceItem = R.layout.preference_item;
    public static final int preferenceSwitch = R.layout.preference_switch;
    public static final int progressIndicator = R.layout.progress_indicator;
    public static final int tradeDetailsFragment = R.layout.trade_details_fragment;
}
