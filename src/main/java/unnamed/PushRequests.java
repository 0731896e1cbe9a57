/*
 * Builds push-service commands as MapObjects keyed by Fields ordinals, each created with a numeric
 * command code. Most of them go to send, which wraps the map in a FilteredSignal with no listener,
 * and dispatch hands it to AlternateStudyEngine when AppUtils.hasDomainMismatch() is true, else to
 * StudyEngine. sendLocale instead goes through sendRequest, which passes a listener for the reply
 * and uses the same engine choice. bindDevice and unbindDevice set the shared bound flag.
 * syncAlerts loads cached alerts into AppEnvironment2's pending items under
 * AbstractBaseApplication.syncLock, posts a screen refresh, then sends a sync command.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import com.veldefen.alerts.component.Device;
import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.news.NewsListActivity;
import com.veldefen.ui.newsceltick.CeltickNewsListActivity;
import com.veldefen.ui.notifications.AlertsListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import veldefen.alerts.map.Fields;

/**
 * Requests for the push component.
 */
public abstract class PushRequests {

	/**
	 * A deviceId of -1 means there is no device, and nothing is sent. Every command in this class
	 * carries LocalizedProtocolMessage.protocolVersion.
	 */
	public static void sendSources(final String[] sources, final int deviceId) {
		if (deviceId == -1 || sources == null) {
			return;
		}
		final String[] removedNullValue = ArrayUtils.removeValue(sources, null);
		final MapObject cmd = new MapObject(39);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		cmd.putStrings(Fields.PUSH_SOURCES.ordinal(), removedNullValue);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	public static void sendSourceStatus(final int deviceId, DevicePushSourceStatus status) {
		if (deviceId == -1) {
			return;
		}
		final PushSourceStatusRequest fpr = new PushSourceStatusRequest(deviceId, status, null);
		send(fpr.getFieldTable());
	}

	public static void requestNews(final int[] news) {
		// A null or empty array sends nothing.
		if (news == null || news.length == 0) {
			return;
		}
		final MapObject cmd = new MapObject(19);
		cmd.putInts(Fields.NEWS_ID.ordinal(), news);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	/**
	 * Unlike sendSources there is no check for a deviceId of -1, so the command is built and sent
	 * for any id.
	 */
	public static void removeAlert(final int deviceId, final int alert) {
		final MapObject cmd = new MapObject(22);
		cmd.putInt(Fields.ALERT_ID.ordinal(), alert);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	public static void removeAlerts(final int[] alerts, final int deviceId) {
		if (alerts == null || alerts.length == 0) {
			return;
		}
		final MapObject cmd = new MapObject(21);
		cmd.putInts(Fields.ALERT_ID.ordinal(), alerts);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	/**
	 * Builds the same fields as removeAlert, but under command code 42 instead of 22.
	 */
	public static void removeAlertFromDevice(final int deviceId, final int alert) {
		final MapObject cmd = new MapObject(42);
		cmd.putInt(Fields.ALERT_ID.ordinal(), alert);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	public static void removeAlertsFromDevice(final int[] removeAlertsId, final int deviceId) {
		if (removeAlertsId == null || removeAlertsId.length == 0) {
			return;
		}
		final MapObject cmd = new MapObject(43);
		cmd.putInts(Fields.ALERT_ID.ordinal(), removeAlertsId);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	/**
	 * Device ids travel as strings here, under the PUSH_DEVICES_ID key that other commands fill
	 * with an int.
	 */
	public static void removeDevices(final String[] devices) {
		if (devices == null) {
			return;
		}
		final String[] removedNullValue = ArrayUtils.removeValue(devices, null);
		final MapObject cmd = new MapObject(2);
		cmd.putStrings(Fields.PUSH_DEVICES_ID.ordinal(), removedNullValue);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	/**
	 * Turns the int into its decimal text, so 17 becomes "17", and reuses removeDevices for the
	 * rest.
	 */
	public static void removeDevice(final int devices) {
		removeDevices(new String[]{String.valueOf(devices)});
	}

	public static void removeDeviceNames(final String[] names) {
		if (names == null) {
			return;
		}
		final String[] removedNullValue = ArrayUtils.removeValue(names, null);
		final MapObject cmd = new MapObject(40);
		cmd.putStrings(Fields.PUSH_DEVICE_NAME.ordinal(), removedNullValue);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(cmd);
	}

	/**
	 * Unlike the other array methods, there is no null or empty check; the array goes straight to
	 * putInts.
	 */
	public static void deleteDevices(final int[] devices) {
		MapObject object = new MapObject(41);
		object.putInts(Fields.DELETE_DEVICES.ordinal(), devices);
		object.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(object);
	}

	/**
	 * Returns without sending and leaves bound unchanged if any of these is missing, checked in
	 * this order: the account, its group name, a non-blank trading account key, the session
	 * renderer.
	 */
	public static void bindDevice(final String pushToken, final int deviceId) {
		final UserAccount account = AppEnvironment2.getInstance().getCallback();
		if (account == null) {
			return;
		}
		if (account.getGroupName() == null) {
			return;
		}
		// This brand-and-device name is used only when PushDeviceManager has no active device.
		final String deviceName = Build.BRAND + " " + Build.DEVICE;
		MapObject object = new MapObject(1);
		object.putString(Fields.USER_GROUP.ordinal(), account.getGroupName());

		String tradingAccountKey = account.getTradingAccountKey();
		if (StringUtils3.isBlank(tradingAccountKey)) {
			return;
		}
		object.putString(Fields.USER_ID.ordinal(), tradingAccountKey);
		// check session type
		final ClientIdentity pushSessionInfo = AppEnvironment2.getInstance().getSession().getRenderer();
		if (pushSessionInfo == null) {
			return;
		}
		Device activeDevice = PushDeviceManager.getInstance().getActiveDevice();
		final String name = activeDevice != null ? activeDevice.getDeviceName() : deviceName;

		object.putString(Fields.PUSH_DEVICES_TYPE.ordinal(), pushSessionInfo.platform);
		object.putString(Fields.PUSH_DEVICES_TOKEN.ordinal(), pushToken);
		object.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		object.putString(Fields.PUSH_DEVICES_NAME.ordinal(), name);
		object.putInt(Fields.TOKEN_VERSION.ordinal(), 3);
		// The country field is present only when the account has an ISO country code.
		if (account.getIsoCountryCode() != null) {
			object.putString(Fields.PUSH_COUNTRY.ordinal(), account.getIsoCountryCode());
		}
		object.putString(Fields.PUSH_APP_NAME.ordinal(), pushSessionInfo.clientName);
		object.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);

		// the request carries the push token, so only the device id is logged
		Log.d(PushRequests.class.getName(), "bind: " + deviceId);
		// bound is set to true as the command is handed to send, before any reply.
		bound = true;
		send(object);
	}

	/**
	 * Shared by all callers; only bindDevice and unbindDevice write it.
	 */
	public static boolean bound;

	/**
	 * Uses command code 1 like bindDevice, but carries only the device id and protocol version,
	 * and clears bound.
	 */
	public static void unbindDevice(int deviceId) {
		final MapObject cmd = new MapObject(1);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		bound = false;
		send(cmd);
	}

	public static void syncAlerts(final int deviceId, final String primarKey) {
		if (deviceId == -1) {
			return;
		}

		// The cache load, the account checks and the final filtering all happen while holding
		// syncLock.
		synchronized (AbstractBaseApplication.syncLock) {

			String tradingAccountKey = AppEnvironment2.getInstance().getCallback().getTradingAccountKey();
			String type = AppEnvironment2.getInstance().getCallback().getSecondaryText();
			if (tradingAccountKey == null || primarKey == null) {
				return;
			}

			// If the caller's key no longer matches the current account, pending items are
			// cleared, waiters are woken and no sync command is sent.
			if (!primarKey.equals(tradingAccountKey)) {
				AppEnvironment2.getInstance().setPendingItems(null);
				AbstractBaseApplication.syncLock.notifyAll();
				return;
			}


			String json = null;
			// The new-format cache is read only when no pending items exist; otherwise json stays
			// null and the legacy branch below runs instead.
			if (AppEnvironment2.getInstance().getPendingItems() == null) {
				json = PreferenceStore.getPushLast30DaysNew(AbstractBaseApplication.appContext, primarKey, type);
			}
			if (json != null) {
				final List alerts = (List) StringUtils3.deserializeFromBase64(json);
				AppEnvironment2.getInstance().setPendingItems(alerts);
			}else {
				// Legacy data is converted item by item with Alert2.fromAlert and then cleared, so
				// a later call finds no legacy entry and keeps whatever is pending.
				json = PreferenceStore.getPushLast30Days(AbstractBaseApplication.appContext, primarKey);



				if (json != null) {
					final List<?> alerts = (List<?>) StringUtils3.deserializeFromBase64(json);

					List<Alert2> list = new ArrayList<Alert2>(alerts.size());
					for (Object o : alerts) {
						Alert2 alert2 = Alert2.fromAlert(o);
						list.add(alert2);
					}
					AppEnvironment2.getInstance().setPendingItems(list);
					PreferenceStore.clearPushLast30Days(AbstractBaseApplication.appContext, primarKey);
				}
			}

			if (!primarKey.equals(tradingAccountKey)) {
				AppEnvironment2.getInstance().setPendingItems(null);
				AbstractBaseApplication.syncLock.notifyAll();
				return;
			}

			// Guarantees a non-null list before filterRecent. With no cache and nothing pending,
			// the result is an empty list.
			if (AppEnvironment2.getInstance().getPendingItems() == null) {
				AppEnvironment2.getInstance().setPendingItems(new ArrayList<Alert2>());
			}

			// Threads woken here must first reacquire syncLock, so they resume only after the
			// block ends and see the filtered list.
			AbstractBaseApplication.syncLock.notifyAll();

			AppEnvironment2.getInstance().setPendingItems(Alert2.filterRecent(AppEnvironment2.getInstance().getPendingItems()));

		}

		// The refresh is posted, not run inline. It acts only when the current activity is one of
		// the three list screens checked below.
		AbstractBaseApplication.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (AppNavigation.getCurrentActivity() != null && AppNavigation.getCurrentActivity() instanceof AlertsListActivity) {
					if (((AlertsListActivity) AppNavigation.getCurrentActivity()).alertsListView != null) {
						((AlertsListActivity) AppNavigation.getCurrentActivity()).alertsListView.getAlertsAdapter().applyFilter();
					}
				}

				if (AppNavigation.getCurrentActivity() instanceof CeltickNewsListActivity) {
					CeltickNewsListActivity activity = (CeltickNewsListActivity) AppNavigation.getCurrentActivity();
					activity.updateUnreadCount(AppEnvironment2.getInstance().getCallback().getPendingCount());
				}
				if (AppNavigation.getCurrentActivity() instanceof NewsListActivity) {
					NewsListActivity activity = (NewsListActivity) AppNavigation.getCurrentActivity();
					activity.setUnreadCount(AppEnvironment2.getInstance().getCallback().getPendingCount());
				}
			}
		});


		// send sync
		final MapObject cmd = new MapObject(17);
		cmd.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);

		// A single sync asks for news, alerts and trades together.
		cmd.putBoolean(Fields.NEWS_INCLUDED.ordinal(), true);
		cmd.putBoolean(Fields.ALERTS_INCLUDED.ordinal(), true);
		cmd.putBoolean(Fields.TRADE_INCLUDED.ordinal(), true);
		cmd.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);

		send(cmd);
	}


	/**
	 * The same listener is given both to LocaleFieldTable and to sendRequest, which receives the
	 * reply.
	 */
	public static void sendLocale(final Locale locale, FilteredSignal.FilterListener filterListener) {

		 sendRequest(new LocaleFieldTable(locale, filterListener), filterListener);
	}

	public static void updateBinding(final int deviceId, final String token, final boolean remove) {
		final MapObject object = new MapObject(2);
		object.putInt(Fields.PUSH_DEVICES_ID.ordinal(), deviceId);

		final ClientIdentity pushSessionInfo = AppEnvironment2.getInstance().getSession().getRenderer();
		object.putString(Fields.PUSH_DEVICES_TYPE.ordinal(), pushSessionInfo.platform);
		object.putBoolean(Fields.DELETE_BIND.ordinal(), remove);

		// The token is included only when removing. With remove false, the command carries the id,
		// the platform and a false DELETE_BIND.
		if (remove) {
			object.putString(Fields.PUSH_DEVICES_TOKEN.ordinal(), token);
		}

		object.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
		send(object);
	}

	/**
	 * Fire-and-forget: the FilteredSignal has no listener, so nothing reports a reply.
	 */
	public static void send(MapObject object) {
		final FilteredSignal cmd = new FilteredSignal(object);
		dispatch(cmd);
	}

	public static void sendRequest(final BaseRequest command, FilteredSignal.FilterListener filterListener) {

		// The same hasDomainMismatch test as in dispatch picks the engine, so requests and signals
		// follow one route while its result stays unchanged.
		if (AppUtils.hasDomainMismatch()) {
			AlternateStudyEngine.getInstance().requestWithCallback(command, filterListener);
		} else {
			StudyEngine.getInstance().requestWithCallback(command, filterListener);
		}
	}

	public static void dispatch(final FilteredSignal command) {
		if (AppUtils.hasDomainMismatch()) {
			AlternateStudyEngine.getInstance().submitSignal(command);
		} else {
			StudyEngine.getInstance().submitSignal(command);
		}
	}

}
