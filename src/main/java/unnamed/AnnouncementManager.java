/*
 * Picks the announcement item matching the app language, decides which of its events are due, and
 * shows them as delayed dialogs. checkAnnouncements filters each event by user type, date window,
 * recurrence, app runs, time since first launch and impression count, reading counters stored in
 * SharedPreferences under keys suffixed with the event id. It then hands each winner to
 * showAnnouncement, which posts an AnnouncementTask on the main handler. The dialog's listeners
 * call back into dispatchCancel and dispatchDone, which store stop flags, route the done action
 * and report the close through trackClosed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veldefen.core.config.events.EventDTO;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.quotelist.QuoteListActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;
import com.veldefen.ui.views.editableTabs.TabItem;
import com.veldefen.ui.web.BrowserActivity;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AnnouncementManager {
	/**
	 * Locale code used to match items; it is refreshed from AppNavigation on each
	 * checkAnnouncements call.
	 */
	public static String appLocale = AppNavigation.languageCode;
	public static ItemBatch config;
	/**
	 * Item chosen by checkAnnouncements and shared by every instance; dispatchDone resolves done
	 * pages through it. It is only assigned on a match, so an earlier value stays when nothing
	 * matches.
	 */
	public static ListItem activeAnnouncement;
	/**
	 * Events shown by this instance, checked against the item's per-session limit; it is never
	 * decreased here.
	 */
	public int shownCount;
	public String language;
	public SharedPreferences prefs;
	public EditableTabHost tabHost;
	public BaseTradingSession session;
	public Activity activity;

	public AnnouncementManager(Activity activity, BaseTradingSession session, EditableTabHost tabHost) {
		this.session = session;
		this.activity = activity;
		// Every announcement counter and flag used below lives in this per-user workspace store.
		this.prefs = UserWorkspaceStore.getUserPreferences(activity,
				session.getSettings());
		this.tabHost = tabHost;
	}

	public static String getLanguage(AnnouncementManager manager) {
		return manager.language;
	}

	public static SharedPreferences getPrefs(AnnouncementManager manager) {
		return manager.prefs;
	}

	public static BaseTradingSession getSession(AnnouncementManager manager) {
		return manager.session;
	}

	public void checkAnnouncements() {
		config = AppEnvironment2.getInstance().getDelegate();
		this.language = AppNavigation.languageCode;
		appLocale = this.language;

		// Stays null when settings are missing, which throws here, or the flag is unknown; the
		// registered test below then falls back to account types.
		Boolean isRegistered = null;
		try {
			isRegistered = this.session.getSettings().getRegistered();
		} catch (NullPointerException e) {
			// no user account available
		}

		boolean isPartner = this.session.getFilterSet().isPartnerAccount();
		boolean isBroker = this.session.getFilterSet().isBrokerAccount();
		boolean isDealer = this.session.getFilterSet().isDealerAccount();
		boolean isUser = this.session.getSettings() == null ? false : true;

		// Collects the showing time and impression count; it is applied only when an event is
		// shown.
		final SharedPreferences.Editor editor = prefs.edit();
		List<ListItem> items = config.getItems();
		// The first matching item wins. A code with x or X acts as a prefix: item "enx" becomes
		// "en" and matches locale "en_US"; other codes must equal the locale.
		for (int i = 0; i < items.size(); i++) {
			String itemLang = items.get(i).getAndroid();
			if (itemLang.contains("x")) {
				int xIndex = itemLang.indexOf("x");
				itemLang = itemLang.substring(0, xIndex);
				if (appLocale.startsWith(itemLang)) {
					activeAnnouncement = items.get(i);
					break;
				}
			}
			else if (itemLang.contains("X")) {
				int xIndex = itemLang.indexOf("X");
				itemLang = itemLang.substring(0, xIndex);
				if (appLocale.startsWith(itemLang)) {
					activeAnnouncement = items.get(i);
					break;
				}
			}
			else if (appLocale.equals(itemLang)) {
				activeAnnouncement = items.get(i);
				break;
			}
		}

		// Cleared each run and raised again below only when a due event is held back by a pending
		// interstitial.
		prefs.edit().putBoolean(
				"should_show_announcement", false).apply();
		if (activeAnnouncement != null) {
			int moq = activeAnnouncement.getEventsPerSession();
			List<EventDTO> events = activeAnnouncement.getEvents();
			for (int i = 0; i < events.size(); i++) {
				// With a limit of 2, the third due event is skipped.
				if (this.shownCount < moq) {
					EventDTO event = events.get(i);
					final int id = event.getId();
					final int targetImpression = event.getTargetImpression();
					final Date expireDate = event.getExpireDate();
					final Date startDate = event.getStartDate();
					final Date now = new Date();
					final EventDTO.USER_CONDITION[] userConditions =
							event.getUserConditions();
					// No user conditions means every user qualifies; otherwise only the branches
					// below can allow the event.
					boolean shouldShowUserTarget = userConditions == null;
					if (userConditions != null) {
						final List<EventDTO.USER_CONDITION> userConditionsList =
								Arrays.asList(userConditions);
						if (userConditionsList.contains(
								EventDTO.USER_CONDITION.registered) && isUser) {
							// A known registered flag decides alone; when unknown, plain accounts
							// and premium-targeted events pass.
							if (isRegistered != null) {
								shouldShowUserTarget = isRegistered;
							}
							else if ((!isPartner && !isBroker && !isDealer)
									|| userConditionsList.contains(
											EventDTO.USER_CONDITION.premium)) {
								shouldShowUserTarget = true;
							}
						}
						else if (userConditionsList.contains(
								EventDTO.USER_CONDITION.unregistered) && !isUser) {
							shouldShowUserTarget = true;
						}
					}

					if (!shouldShowUserTarget) {
						continue;
					}
					if (expireDate != null && expireDate.compareTo(now) < 0) {
						continue;
					}
					if (startDate != null && startDate.compareTo(now) > 0) {
						continue;
					}

					final long recurrence = event.getRecurrence();
					long timeLeaked = prefs.getLong(
							"ANNOUNCEMENT_TIME_LEAKED" + id,
							0);

					// The stored value is the last showing time, turned into elapsed milliseconds;
					// 0 means never shown. Shown at T and checked at T+5000, the event is due if
					// its recurrence is at most 5000.
					if (timeLeaked != 0) {
						timeLeaked = System.currentTimeMillis() - timeLeaked;
					}

					long appRuns = prefs.getLong(
							"ANNOUNCEMENT_APPRUNS", 0);
					long firstLaunch = prefs.getLong(
							"ANNOUNCEMENT_FIRSTLAUNCH", 0);

					boolean isDoneStopRecurrence = prefs.getBoolean(
							"ANNOUNCEMENT_DONE_STOPS_RECURRENCE"
							+ event.getId(), false);
					boolean isCancelStopRecurrence = prefs.getBoolean(
							"ANNOUNCEMENT_CANCEL_STOPS_RECURRENCE"
							+ event.getId(), false);

					// All gates must hold. With a target of 3 and 2 stored impressions the event
					// shows and the count becomes 3, which blocks it on later runs.
					if ((!event.isDoneStopsRecurrence() || !isDoneStopRecurrence)
							&& (!event.isCancelStopsRecurrence() || !isCancelStopRecurrence)
							&& (timeLeaked >= recurrence || timeLeaked == 0)
							&& appRuns >= event.getAppRuns()
							&& System.currentTimeMillis() >= (firstLaunch + (event.getSecondsSinceFirstAppRun() * 1000))
							&& targetImpression > prefs
									.getLong("ANNOUNCEMENT_TARGET_IMPRESSION"
											+ id, 0)) {

						// A pending interstitial defers the event: nothing is stored and
						// should_show_announcement is raised instead.
						if (!prefs.getBoolean(
								"should_show_interstitial",
								false)) {
							editor
							.putLong(
									"ANNOUNCEMENT_TIME_LEAKED"
											+ id,
									System.currentTimeMillis());
							long count = prefs
									.getLong(
											"ANNOUNCEMENT_TARGET_IMPRESSION"
													+ id, 0);
							count++;
							editor.putLong(
									"ANNOUNCEMENT_TARGET_IMPRESSION"
											+ id, count);
							// Applied before showing, so the showing counts even if
							// showAnnouncement or the task later suppresses the dialog.
							editor.apply();
							showAnnouncement(activity, event);
							this.shownCount++;

						}
						else {
							prefs.edit()
							.putBoolean(
									"should_show_announcement",
									true).apply();
						}
					}
				}
			}
		}
		// Cleared after every run, so an interstitial defers announcements for one check only.
		prefs
		.edit()
		.putBoolean("should_show_interstitial",
				false).apply();
	}

	/**
	 * Only events that let cancel stop recurrence store the flag, which checkAnnouncements then
	 * honours.
	 */
	public final void dispatchCancel(EventDTO event) {
		if (event.isCancelStopsRecurrence()) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor
			.putBoolean(
					"ANNOUNCEMENT_CANCEL_STOPS_RECURRENCE"
							+ event.getId(), true);
			editor.apply();
		}
	}

	/**
	 * Routes in order: a done page with a class name, a done page naming a tab or quote list, else
	 * the done URL; the close is tracked last.
	 */
	public final void dispatchDone(EventDTO event) {
		final String donePage = event.getDonePage();
		if (event.isDoneStopsRecurrence()) {
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor
				.putBoolean(
						"ANNOUNCEMENT_DONE_STOPS_RECURRENCE"
								+ event.getId(), true);
				editor.apply();
			}
		}
		if (donePage != null) {
			final String donePageClassString = activeAnnouncement == null ? null
					: activeAnnouncement.getPageClassName(donePage);
			if (donePageClassString != null) {
				// Stays in the app: tabs are refreshed, the Trade tab and add-new-demo flag
				// stored, and event 8 fired on the main handler.
				if ("newDemoAccount".equals(donePage)) {
					this.session.getProviderRegistry().refreshTabs(activity);
					final AppEventBus bus = AppEventBus.getInstance();
					final SharedPreferences preferences = UserWorkspaceStore
							.getUserPreferences(activity,
									session.getSettings());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("last_tab_id", "Trade");
					editor.putBoolean(
							"add_new_demo", true);
					editor.apply();
					AbstractBaseApplication.mainHandler.post(new Runnable() {

						@Override
						public void run() {
							bus.fire(8);
						}
					});
				} else {
					// A class that cannot be loaded is only logged.
					try {
						Class<?> firstActivityClass = Class.forName(
								donePageClassString);
						Intent intent = new Intent(activity,
								firstActivityClass);
						intent.putExtra("com.veldefen.purchase.items.feature",
								"premium");
						activity.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				List<TabItem> tabItems = this.session.getProviderRegistry()
						.getTabs();
				String phoneTabId = null;
				// No break, so with duplicate tab names the last key wins.
				for (TabItem ti : tabItems) {
					if (donePage.equals(ti.getName())) {
						phoneTabId = ti.getKey();
					}
				}
				if (phoneTabId != null) {
					tabHost.setCurrentTabByTag(phoneTabId);
				}
				else {
					Intent intent = new Intent(activity,
							QuoteListActivity.class);
					intent.putExtra("quoteListCode", donePage);
					intent.putExtra(
							"ask.add.quotelist.as.tab",
							true);
					activity.startActivity(intent);
				}
			}
		}
		else {
			if (event.getEffectiveDoneUrlAndroid() != null) {
				final String url = event.getEffectiveDoneUrlAndroid();
				Intent intent = null;
				try {
					// A malformed URI leaves intent null and sends the URL to the browser branch
					// below.
					intent = Intent.parseUri(url, 0);
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				}
				// Non-web schemes launch only browsable activities, with component and selector
				// cleared so the URI cannot name a target.
				if (intent != null
						&& !"http"
								.equalsIgnoreCase(intent.getScheme())
						&& !"https"
								.equalsIgnoreCase(intent.getScheme())) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activity.startActivity(intent);
				}
				else {
					if (event.isOpenInternalBrowser()) {
						BrowserActivity.startWithDialog(activity, url, "title",
								EditableTabActivity.class, null);
					}
					else {
						AppUtils.openUrl(activity, url);
					}
				}
			}
		}

		trackClosed(event, true, false, false);
	}

	/**
	 * Reports one close with type, id, English title, stored impressions and Yes/No for each flag.
	 */
	public final void trackClosed(EventDTO event, final boolean donePressed,
			final boolean cancelPressed, final boolean dontShowAgain) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", event.getType().toString());
		map.put("id", Integer.toString(event.getId()));
		map.put("title", event.getContent().getDisplayName("en"));
		map.put("impressions",
				Long.toString(
						prefs.getLong("ANNOUNCEMENT_TARGET_IMPRESSION"
								+ event.getId(), 0)));
		map.put("cancelPressed", cancelPressed ? "Yes" : "No");
		map.put("donePressed", donePressed ? "Yes" : "No");
		map.put("dontShowAgain", dontShowAgain ? "Yes" : "No");
		BaseApplication baseApp = (BaseApplication) activity.getApplication();
		AbstractBaseApplication.sendAnalyticsEvent(
				"announcement_closed", map);
	}

	/**
	 * A stored don't-show-again flag stops scheduling; otherwise the delay in seconds becomes
	 * milliseconds, so 3 posts after 3000 ms.
	 */
	public void showAnnouncement(Activity activity, EventDTO event) {
		final boolean dontLoad = prefs.getBoolean(
				"ANNOUNCEMENT_DONT_SHOW_AGAIN"
						+ event.getId(), false);
		if (dontLoad) {
			return;
		}
		AbstractBaseApplication.mainHandler.postDelayed(new AnnouncementTask(
				this, event,
				activity), event.getSecondsDelay() * 1000);
	}
}
