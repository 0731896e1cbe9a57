/*
 * Supplies two fixed lists of feature keys: getShortKeyList returns the 7-entry FIRST_KEYS, and
 * getFullKeyList returns the 26-entry SECOND_KEYS. Every short key except the info_demo_status key
 * also appears in the full list.
 */
package unnamed;

public class FeatureKeys extends FeatureKeySet {

	/**
	 * Callers receive these arrays themselves, not copies, so writing an element changes the list
	 * for every user.
	 */
	public static final String[] FIRST_KEYS = {
		"com.veldefen.alert",
		"com.veldefen.calendar",
		"com.veldefen.tutorials",
		"com.veldefen.info_demo_status",
		"com.veldefen.show_lines_from_higher_timescales",
		"com.veldefen.iap_subscription_show",
		"com.veldefen.user_login",
	};

	public static final String[] SECOND_KEYS = {
		"com.veldefen.alert",
		"com.veldefen.alert.place_alert",
		"com.veldefen.quotelist.create_user_list",
		"com.veldefen.trading",
		"com.veldefen.trading.settings",
		"com.veldefen.iap_subscription_show",
		"com.veldefen.iap_subscription",
		"com.veldefen.calendar",
		"com.veldefen.calendar.filter",
		"com.veldefen.calendar.next_week",
		"com.veldefen.calendar_prev_week",
		"com.veldefen.calendar.this_week",
		"com.veldefen.tutorials",
		"com.veldefen.show_lines_from_higher_timescales",
		"com.veldefen.save_mode",
		"com.veldefen.change_account_info",
		"com.veldefen.user_login",
		"com.veldefen.modify_tradeboards",
		"com.veldefen.modify_calendar",
		"com.veldefen.modify_alerts",
		"com.veldefen.modify_push_notifs",
		"com.veldefen.show_instrument_as",
		"com.veldefen.show_empolicy",
		"com.veldefen.show_tc",
		"com.veldefen.show_tc_disclaimer",
		"com.veldefen.account_info_view_in_trading_quotelist",
	};


	@Override
	public String[] getFullKeyList() {
		return SECOND_KEYS;
	}


	@Override
	public String[] getShortKeyList() {
		return FIRST_KEYS;
	}

}
