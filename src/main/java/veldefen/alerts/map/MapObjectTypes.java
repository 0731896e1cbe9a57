/*
 * Lists integer codes for kinds of map objects: requests on alerts, users, push devices, monitors
 * and alert templates, result objects such as ALERT, USER_DETAILS and TRADE, and the OK and ERROR
 * status codes. The codes are constants on an interface, so they are implicitly public, static and
 * final, and any implementing class can use them unqualified. MIN_OBJECT_ID and MAX_OBJECT_ID
 * bound the range at 0 to 255, which fits in one unsigned byte.
 */
package veldefen.alerts.map;

public interface MapObjectTypes {

	/**
	 * ERROR shares 255 with MAX_OBJECT_ID and OK shares 0 with MIN_OBJECT_ID, so both status codes
	 * sit at the two ends of the id range.
	 */
	final int ERROR = 255;
	final int OK = 0;

	final int BIND_PUSH_DEVICE = 1;
	final int UNBIND_PUSH_DEVICE = 2;
	final int GET_PUSH_DEVICES = 3;
	final int GET_PUSH_BINDINGS = 4;
	final int SET_PUSH_BADGE = 5;
	final int ADD_ALERT = 6;
	final int GET_USER_INFORMATION = 7;
	final int USER_DETAILS = 8;
	final int ALERT = 9;
	final int USER_ALERTS = 10;
	final int GET_SINGLE_ALERT = 11;
	final int GET_TRIGGERED_ALERTS = 12;
	final int GET_DELETED_ALERTS = 13;
	final int EDIT_ALERT = 14;
	final int MONITOR_USER = 15;
	final int NEWS = 16;
	final int GET_UNREAD_PUSH = 17;
	final int MONITOR_USER_GROUP = 18;
	final int MARK_UNREAD_PUSH_NEWS = 19;
	final int SEND_PUSH_MESSAGE = 20;
	final int MARK_UNREAD_PUSH_ALERTS = 21;
	final int GET_PUSH_ALERT_INFO = 22;
	final int SEND_NEWS_FLASH = 23;
	final int ADD_USER = 24;
	final int NOTIFICATION = 25;
	final int MONITOR_USER_ACTIVITIES = 26;
	final int DISCONNECT_USER_ACTIVITIES = 27;
	final int DELETE_USER = 28;
	final int DELETE_ALERT = 29;
	final int GET_USERGROUP_USERS = 30;
	final int DELETE_ALERT_LIST = 31;
	final int MOVE_ALERTS = 32;
	final int UPDATE_USER = 33;
	final int DISCONNECT_USER = 34;
	final int GET_SENT_MESSAGES = 35;
	final int REMOVE_MONITOR = 36;
	final int HEARTBEAT = 37;
	final int TRADING_EVENT_SUBSCRIBE = 38;
	final int SET_PUSH_SOURCES = 39;
	final int SET_DEVICE_NAME = 40;
	final int DELETE_PUSH_DEVICES = 41;
	final int GET_PUSH_TRADE_INFO = 42;
	final int MARK_UNREAD_PUSH_TRADES = 43;
	final int TRADE = 44;
	/**
	 * Codes are not contiguous: 45, 47 to 56, 59, 60, 72, 73 and everything from 78 to 254 have no
	 * constant here.
	 */
	final int DEVICE_PUSH_SOURCE_STATUS = 46;

	final int GET_PUSH_SOURCES_FOR_USER_GROUP = 57;
	final int GET_ACTIVE_ALERTS = 58;
	
	final int GET_TRIGGERED_ALERT = 61;
	final int GET_DELETED_ALERT = 62;
	final int ADD_ALERT_TEMPLATE = 63;
	final int DELETE_ALERT_TEMPLATE = 64;
	final int EDIT_ALERT_TEMPLATE = 65;
	final int GET_ALERT_TEMPLATE_DETAILS = 66;
	final int GET_NETWORK_ALERTS_TEMPLATES = 67;
	final int GET_PRIVATE_ALERTS_TEMPLATES = 68;
	final int GET_SHARED_ALERTS_TEMPLATES = 69;
	final int SHARE_ALERT_TEMPLATE = 70;
	final int UNSHARE_ALERT_TEMPLATE = 71;
	final int CHANGE_DEFAULT_ALERT_TEMPLATE = 74;
	final int GET_DEFAULT_ALERT_TEMPLATE = 75;
	
	final int CHANGE_PUSH_SOURCE_OF_PUSH_DEVICE = 76;
	final int GET_PUSH_DEVICES_NEW = 77;
	
	
	final int MAX_OBJECT_ID = 255;
	final int MIN_OBJECT_ID = 0;
	
}
