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
    public static final int activity_tc_disclaimer = com.veldefen.stocks.R.layout.activity_tc_disclaimer;
    public static final int calendarSearchLayout = com.veldefen.stocks.R.layout.calendar_search;
    public static final int activity_alerts_list = com.veldefen.stocks.R.layout.activity_alerts_list;
    public static final int alerts_list_item = com.veldefen.stocks.R.layout.alerts_list_item;
    public static final int dialog_choice_item = com.veldefen.stocks.R.layout.dialog_choice_item;
    public static final int saveChartDialogLayout = com.veldefen.stocks.R.layout.save_chart_dialog;
    public static final int pushNotificationConfiguration = com.veldefen.stocks.R.layout.push_notification_configuration;
    public static final int pushNotificationsSettingsLayout = com.veldefen.stocks.R.layout.push_notifications_settings;
    public static final int pushSourceAnalysisFilterLayout = com.veldefen.stocks.R.layout.push_source_analysis_filter;
    public static final int pushSourceRow = com.veldefen.stocks.R.layout.push_source_row;
    public static final int actionBarLayout = com.veldefen.stocks.R.layout.action_bar_layout;
    public static final int actionBarLogoLayout = com.veldefen.stocks.R.layout.action_bar_logo_layout;
    public static final int action_bar_home = com.veldefen.stocks.R.layout.action_bar_home;
    public static final int action_menu_image_item = com.veldefen.stocks.R.layout.action_menu_image_item;
    public static final int action_menu_text_item = com.veldefen.stocks.R.layout.action_menu_text_item;
    public static final int activityContact = com.veldefen.stocks.R.layout.activity_contact;
    public static final int activityDisclaimer = com.veldefen.stocks.R.layout.activity_disclaimer;
    public static final int activityLayout = com.veldefen.stocks.R.layout.activity_layout;
    public static final int activityRegistration = com.veldefen.stocks.R.layout.activity_registration;
    public static final int alertConditionLayout = com.veldefen.stocks.R.layout.alert_condition_layout;
    public static final int alertContactLayout = com.veldefen.stocks.R.layout.alert_contact_layout;
    public static final int alertDialogFrame = com.veldefen.stocks.R.layout.alert_dialog_frame;
    public static final int alertInstruments = com.veldefen.stocks.R.layout.alert_instruments;
    public static final int analysesTrendsLayout = com.veldefen.stocks.R.layout.analyses_trends_layout;
    public static final int buySellLayout = com.veldefen.stocks.R.layout.buy_sell_layout;
    public static final int changePasswordLayout = com.veldefen.stocks.R.layout.change_password_layout;
    public static final int choiceListItem = com.veldefen.stocks.R.layout.choice_list_item;
    public static final int conditionEditor = com.veldefen.stocks.R.layout.condition_editor;
    public static final int conditionPage = com.veldefen.stocks.R.layout.condition_page;
    public static final int countryListItem = com.veldefen.stocks.R.layout.country_list_item;
    public static final int currencyPickerLayout = com.veldefen.stocks.R.layout.currency_picker_layout;
    public static final int defaultLayout = com.veldefen.stocks.R.layout.default_layout;
    public static final int dialogWithTitle = com.veldefen.stocks.R.layout.dialog_with_title;
    public static final int emptyTabHostLayout = com.veldefen.stocks.R.layout.empty_tab_host_layout;
    public static final int header_icon = com.veldefen.stocks.R.layout.header_icon;
    public static final int iconImageLayout = com.veldefen.stocks.R.layout.icon_image_layout;
    public static final int indicator_settings = com.veldefen.stocks.R.layout.indicator_settings;
    public static final int itemPairRow = com.veldefen.stocks.R.layout.item_pair_row;
    public static final int layoutToolBarLight = com.veldefen.stocks.R.layout.layout_tool_bar_light;
    public static final int newsTabsLayout = com.veldefen.stocks.R.layout.news_tabs_layout;
    public static final int otpInputDialog = com.veldefen.stocks.R.layout.otp_input_dialog;
    public static final int otpSecretDialog = com.veldefen.stocks.R.layout.otp_secret_dialog;
    public static final int pageHolderLayout = com.veldefen.stocks.R.layout.page_holder_layout;
    public static final int popupList = com.veldefen.stocks.R.layout.popup_list;
    public static final int preferenceLayout = com.veldefen.stocks.R.layout.preference_layout;
    public static final int quoteInfoLayout = com.veldefen.stocks.R.layout.quote_info_layout;
    public static final int selectDialogItem = com.veldefen.stocks.R.layout.select_dialog_item;
    public static final int shareTemplateLayout = com.veldefen.stocks.R.layout.share_template_layout;
    public static final int subscriptionAlertLayout = com.veldefen.stocks.R.layout.subscription_alert_layout;
    public static final int switchWidgetLayout = com.veldefen.stocks.R.layout.switch_widget_layout;
    public static final int tabIndicator = com.veldefen.stocks.R.layout.tab_indicator;
    public static final int tabIndicatorLayout = com.veldefen.stocks.R.layout.tab_indicator_layout;
    public static final int tabLayout = com.veldefen.stocks.R.layout.tab_layout;
    public static final int tradingLogLayout = com.veldefen.stocks.R.layout.trading_log_layout;
    public static final int tradingProviderDialog = com.veldefen.stocks.R.layout.trading_provider_dialog;
    public static final int treeItemLayout = com.veldefen.stocks.R.layout.tree_item_layout;
    public static final int treeNodeRow = com.veldefen.stocks.R.layout.tree_node_row;
    public static final int treeRow = com.veldefen.stocks.R.layout.tree_row;
    public static final int trendListItem = com.veldefen.stocks.R.layout.trend_list_item;
    public static final int videoListItem = com.veldefen.stocks.R.layout.video_list_item;
    public static final int webPageLayout = com.veldefen.stocks.R.layout.web_page_layout;
    public static final int workspacePicker = com.veldefen.stocks.R.layout.workspace_picker;
    public static final int listItemLayout = com.veldefen.stocks.R.layout.dialog_list_item;
    public static final int dialog_list_item = com.veldefen.stocks.R.layout.dialog_list_item;
    public static final int DIALOG_LIST_ITEM = com.veldefen.stocks.R.layout.dialog_list_item;
    public static final int resourceUpperY = com.veldefen.stocks.R.layout.btn_radio_dark;
    public static final int resourceUpperZ = com.veldefen.stocks.R.layout.btn_radio_light;
    public static final int mail_app_item = com.veldefen.stocks.R.layout.pair_item_layout;
    public static final int action_bar_logo = com.veldefen.stocks.R.layout.action_bar_logo;
    public static final int toolbarChartLayout = com.veldefen.stocks.R.layout.toolbar_chart;

    private ResourceIds4() {
    }
}
