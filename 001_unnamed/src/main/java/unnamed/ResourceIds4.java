package unnamed;

/**
 * The app's layout resources, by the names that the code reads them under: each field points at
 * R.layout. Each part adds the fields of the layouts that its own files inflate.
 */
public final class ResourceIds4 {
    public static final int activity_splash = com.veldefen.stocks.R.layout.activity_splash;
    public static final int activity_login = com.veldefen.stocks.R.layout.activity_login;
    public static final int activity_about = com.veldefen.stocks.R.layout.activity_about;
    public static final int pairItemLayout = com.veldefen.stocks.R.layout.pair_item_layout;
    public static final int selectableItemLayout = com.veldefen.stocks.R.layout.selectable_item_layout;

    public static final int activity_dashboard = com.veldefen.stocks.R.layout.activity_dashboard;
    public static final int dashboard_widget = com.veldefen.stocks.R.layout.dashboard_widget;
    public static final int tickerWidget = com.veldefen.stocks.R.layout.ticker_widget;
    public static final int tickerItem = com.veldefen.stocks.R.layout.ticker_item;
    public static final int currencyConverter = com.veldefen.stocks.R.layout.currency_converter;

    public static final int quoteItemBasic = com.veldefen.stocks.R.layout.quote_item_basic;
    public static final int quoteItemDefault = com.veldefen.stocks.R.layout.quote_item_default;
    public static final int quoteItemTable = com.veldefen.stocks.R.layout.quote_item_table;
    public static final int buySellRow = com.veldefen.stocks.R.layout.buy_sell_row;
    public static final int quoteListFragment = com.veldefen.stocks.R.layout.quote_list_fragment;
    public static final int fullQuoteFragment = com.veldefen.stocks.R.layout.full_quote_fragment;
    public static final int sliderLayout = com.veldefen.stocks.R.layout.slider_layout;
    public static final int treeRowLayout = com.veldefen.stocks.R.layout.tree_row_layout;
    public static final int resourceUpperL2 = com.veldefen.stocks.R.layout.row_label_layout;
    public static final int item_delete_row = com.veldefen.stocks.R.layout.item_delete_row;
    public static final int quoteListRow = com.veldefen.stocks.R.layout.quote_list_row;
    public static final int checkableChildItem = com.veldefen.stocks.R.layout.checkable_child_item;
    public static final int account_activity = com.veldefen.stocks.R.layout.account_activity;
    public static final int account_details_activity = com.veldefen.stocks.R.layout.account_details_activity;
    public static final int account_details_title = com.veldefen.stocks.R.layout.account_details_title;
    public static final int fragmentAccounts = com.veldefen.stocks.R.layout.fragment_accounts;
    public static final int account_list_child = com.veldefen.stocks.R.layout.account_list_child;
    public static final int accountLoginForm = com.veldefen.stocks.R.layout.account_login_form;
    public static final int accountSetupPage = com.veldefen.stocks.R.layout.account_setup_page;
    public static final int fragmentAccountTabs = com.veldefen.stocks.R.layout.fragment_account_tabs;
    public static final int disclaimerLayout = com.veldefen.stocks.R.layout.disclaimer_layout;
    public static final int loadingLayout = com.veldefen.stocks.R.layout.loading_layout;
    public static final int linkSummaryLayout = com.veldefen.stocks.R.layout.link_summary_layout;
    public static final int dialog_trading_login = com.veldefen.stocks.R.layout.dialog_trading_login;
    public static final int fragment_search_history = com.veldefen.stocks.R.layout.fragment_search_history;
    public static final int orderDetailLayout = com.veldefen.stocks.R.layout.order_detail_layout;
    public static final int pagerLayout = com.veldefen.stocks.R.layout.pager_layout;
    public static final int reportFragmentLayout = com.veldefen.stocks.R.layout.report_fragment_layout;
    public static final int resourceLowerK2 = com.veldefen.stocks.R.layout.edit_tabs_layout;
    public static final int orderCheckableItem = com.veldefen.stocks.R.layout.order_checkable_item;
    public static final int fragmentTrading = com.veldefen.stocks.R.layout.fragment_trading;

    public static final int email_policy_activity = com.veldefen.stocks.R.layout.email_policy_activity;
    public static final int userInterestsLayout = com.veldefen.stocks.R.layout.user_interests;
    public static final int saveChartDialogLayout = com.veldefen.stocks.R.layout.save_chart_dialog;
    public static final int pushNotificationConfiguration = com.veldefen.stocks.R.layout.push_notification_configuration;
    public static final int pushNotificationsSettingsLayout = com.veldefen.stocks.R.layout.push_notifications_settings;
    public static final int pushSourceAnalysisFilterLayout = com.veldefen.stocks.R.layout.push_source_analysis_filter;
    public static final int pushSourceRow = com.veldefen.stocks.R.layout.push_source_row;

    private ResourceIds4() {
    }
}
