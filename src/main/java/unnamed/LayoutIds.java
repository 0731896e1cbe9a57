/*
 * Gathers layout resource ids under the names the rest of the code uses. Each constant copies one
 * R.layout id, and no id is computed or checked here. The class is abstract and holds only static
 * fields, so it is read and never instantiated.
 */
package unnamed;

import com.veldefen.stocks.R;

/**
 * Layout resource ids, by the names the code reads them under: each field points at R.layout.
 * Each part adds the fields of the layouts that its own files inflate.
 */
public abstract class LayoutIds {

    // part holders
    public static final int action_bar_logo = R.layout.action_bar_logo;
    /**
     * A name either turns the layout's snake_case file name into camelCase, as activityLines for
     * activity_lines, or keeps it unchanged, as activity_base, so a constant's name need not match
     * its file.
     */
    public static final int activityLines = R.layout.activity_lines;
    public static final int activity_base = R.layout.activity_base;
    public static final int add_alert_condition = R.layout.add_alert_condition;
    public static final int alertChartPanel = R.layout.alert_chart_panel;
    public static final int alertExecution = R.layout.alert_execution;
    public static final int alert_edit_instruments = R.layout.alert_edit_instruments;
    public static final int calendarEventItem = R.layout.calendar_event_item;
    public static final int candleStickItem = R.layout.candle_stick_item;
    public static final int checkable_list_item = R.layout.checkable_list_item;
    public static final int dialog_checkbox = R.layout.dialog_checkbox;
    public static final int instrumentFilter = R.layout.instrument_filter;
    public static final int item_subscription_purchase = R.layout.item_subscription_purchase;
    public static final int listItemRow = R.layout.list_item_row;
    public static final int list_item_content = R.layout.list_item_content;
    public static final int menuItem = R.layout.menu_item;
    public static final int pagerContainer = R.layout.pager_container;
    public static final int positionRow = R.layout.position_row;
    public static final int settingsSwitch = R.layout.settings_switch;
    /**
     * The four spinner constants point at four separate layout files, the plain, left, right and
     * selected item, one file each.
     */
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int spinnerItemLeft = R.layout.spinner_item_left;
    public static final int spinnerItemRight = R.layout.spinner_item_right;
    public static final int spinnerSelectedItem = R.layout.spinner_selected_item;
    public static final int stock_oco = R.layout.stock_oco;
    public static final int tabLayout = R.layout.tab_layout;
    public static final int toggleSwitch = R.layout.toggle_switch;
    public static final int toolbarIcon = R.layout.toolbar_icon;
    public static final int toolbarTitle = R.layout.toolbar_title;
    public static final int toolbarToggle = R.layout.toolbar_toggle;
    public static final int trade_quote_list = R.layout.trade_quote_list;
    public static final int tradingPositions = R.layout.trading_positions;
    public static final int transaction_row = R.layout.transaction_row;
    /**
     * Each constant is set once when the class loads. Adding a layout means adding one line here
     * that maps its R.layout id under the chosen name.
     */
    public static final int widget_subscription = R.layout.widget_subscription;
}
