/*
 * Shows the stored alerts in an AlertsListView and gives the action bar three actions: a filter
 * dialog, mark all read and clear all. onCreate builds the list, attaches an AlertsAdapter and
 * points any still-running AlertDeleteTask at the new view. onResume reapplies the filter and
 * sends an analytics event. The filter choice is kept in selectedIndex, and
 * AppNavigation.pendingCount is set before each applyFilter call. Both bulk actions change the
 * shared pending list from AppEnvironment2 on the UI thread, then write to PreferenceStore on a
 * plain background thread.
 */
package com.veldefen.ui.notifications;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veldefen.datastorage.notifications.Alert2;
import com.veldefen.datastorage.statistics.StatisticsNewsType;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AlertDeleteTask;
import unnamed.AlertsAdapter;
import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.MenuItemModel;
import unnamed.PreferenceStore;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.ThemedArrayAdapter;
import unnamed.ViewIds;

public class AlertsListActivity extends BaseActivity {

	/**
	 * Stays null when canProceed() fails in onCreate, because the activity finishes before any
	 * view is found.
	 */
	public AlertsListView alertsListView;
	/**
	 * Index of the filter option last chosen, 0 to 3, used to preselect that option the next time
	 * the dialog opens. It is not saved in the Bundle, so a recreated activity starts back at 0.
	 */
	public int selectedIndex = 0;

	/** Reports the push news list to the statistics. */
	public void sendBannerAdClick() {
		HashMap extra = new HashMap();
		// Called from onResume, so every return to this screen sends another event.
		extra.put("type", StatisticsNewsType.PUSH_NEWS.getValue());
		AbstractBaseApplication appInstance = getAppInstance();
		appInstance.sendAnalyticsEvent("news", extra);
	}

	@Override
	public void goUp(View v) {
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing EditableTabActivity in
		// the task, this one included, instead of stacking a new copy on top.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, EditableTabActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Must follow super.onBackPressed(), which finishes the activity; the 0 gives the revealed
		// screen no enter animation, while this one leaves with activity_exit.
		this.overridePendingTransition(0, AnimRes.activity_exit);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setPageTitle(getResources().getString(StringRes.alerts_title));
		super.onCreate(savedInstanceState);

		// Android does not call onResume for an activity finished inside onCreate, so onResume
		// never reaches the null alertsListView.
		if (!canProceed()) {
			finish();
			return;
		}

		int resourceId = ResourceIds4.activity_alerts_list;
		setContentView(resourceId);

		RelativeLayout listLayout = (RelativeLayout) findViewById(ViewIds.alerts_root);
		listLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());

		int alertsRowBg = ResourceIds4.alerts_list_item;
		alertsListView = (AlertsListView) findViewById(ViewIds.alerts_list);
		alertsListView.bindEmptyView(findViewById(ViewIds.alerts_empty));
		alertsListView.setCacheColorHint(
				AppNavigation.getAppState().getBackgroundColor());
		alertsListView.setFastScrollEnabled(true);
		alertsListView.setAdapter(new AlertsAdapter(this, alertsRowBg,
				alertsListView));
		alertsListView.bindEmptyView(findViewById(ViewIds.alerts_empty));
		// The first filter pass runs here and again in the onResume that follows, using whatever
		// AppNavigation.pendingCount still holds from earlier.
		alertsListView.getAlertsAdapter().applyFilter();

		// A delete task started by an earlier instance of this screen may still be running. If so,
		// the empty view shows a loading text and the task is pointed at this new list view, so
		// its work reaches the view now on screen. The cast assumes the pending task is an
		// AlertDeleteTask.
		AsyncTask pendingTask = AppNavigation.pendingTask;
		if (pendingTask != null
				&& pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
			((TextView) alertsListView.getBoundEmptyView())
					.setText(StringRes.loading_alerts);
			((AlertDeleteTask) AppNavigation.pendingTask).alertsView = alertsListView;
		}

		setupActionItems();

	}

	private void setupActionItems() {
		// The three MenuItemModel entries become tabs in list order: filter, mark all read, clear
		// all.
		actionBar.setTabs(buildActionItems());

		actionBar.setTitleResource(StringRes.alerts_title);
		actionBar.setDisplayOptions(14);
	}

	private List buildActionItems() {
		List items = new ArrayList();

		items.add(new MenuItemModel(
				AbstractBaseApplication.resources.getString(StringRes.filter_alerts),

				new View.OnClickListener() {
					public void onClick(View view) {
						// A fresh dialog is built on each tap, themed through a
						// ContextThemeWrapper.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(AlertsListActivity.this, ThemedAlertDialog.getThemeResId()));
						builder.setTitle(StringRes.filter_alerts);

						CharSequence optNews = AbstractBaseApplication.resources
								.getString(StringRes.filter_all);
						CharSequence optBrnews = AbstractBaseApplication.resources
								.getString(StringRes.filter_price_alerts);
						CharSequence optIdea = AbstractBaseApplication.resources
								.getString(StringRes.filter_news_alerts);
						CharSequence optPrice = AbstractBaseApplication.resources
								.getString(StringRes.filter_trade_alerts);
						// The order of this array sets the index that the dialog's onClick
						// receives: 0 all, 1 price, 2 news, 3 trade.
						CharSequence[] scopes = { optNews, optBrnews, optIdea,
								optPrice };

						ListAdapter dataAdapter = new ThemedArrayAdapter(
								AlertsListActivity.this, ResourceIds4.dialog_choice_item,
								Arrays.asList(scopes));

						builder.setSingleChoiceItems(dataAdapter,
								selectedIndex,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										// Each index maps to a pendingCount code before the filter
										// runs: 1 gives 9, 2 gives 16, 3 gives 44, and any other
										// index, including 0, gives 0. The nonzero codes are the
										// same object ids that AlertsListView switches on when an
										// alert is tapped.
										selectedIndex = item;
										dialog.dismiss();
										if (item == 1)
										{
											AppNavigation.pendingCount = 9;
											alertsListView.getAlertsAdapter()
													.applyFilter();
										} else if (item == 2)
										{
											AppNavigation.pendingCount = 16;
											alertsListView.getAlertsAdapter()
													.applyFilter();
										} else if (item == 3)
										{
											AppNavigation.pendingCount = 44;
											alertsListView.getAlertsAdapter()
													.applyFilter();
										} else {
											AppNavigation.pendingCount = 0;
											alertsListView.getAlertsAdapter()
													.applyFilter();
										}
									}
								});

						AlertDialog alert = builder.create();
						alert.show();
					}
				}));

		items.add(new MenuItemModel(
				AbstractBaseApplication.resources.getString(StringRes.mark_all_read),
				new View.OnClickListener() {
					public void onClick(View view) {
						// Does nothing when there is no pending list.
						if (AppEnvironment2.getInstance().getPendingItems() == null) {
							return;
						}

						// The copy holds the same Alert2 objects, so flagging them below also
						// flags the entries in the shared list. The copy fixes the set that the
						// background thread serializes, even if the shared list changes meanwhile.
						final List<Alert2> readAlerts = new ArrayList<Alert2>(
								AppEnvironment2.getInstance().getPendingItems());
						// The pending counter drops to 0 at once, before anything is written to
						// storage.
						getUserSession().getSettings().setPendingCount(0);
						Iterator<Alert2> iterator = readAlerts.iterator();
						while (iterator.hasNext()) {
							Alert2 item = iterator.next();
							item.markedReadByUser = true;
						}

						// Redraws the rows after the flags change, without running the filter
						// again.
						alertsListView.getAlertsAdapter().notifyDataSetChanged();
						// Serializing to Base64 and storing under the trading account key run off
						// the UI thread; nothing waits for the thread or checks its outcome.
						Thread clearAlerts = new Thread(new Runnable() {
							public void run() {
								PreferenceStore.setPushLast30DaysNew(AbstractBaseApplication.appContext,
										getUserSession().getSettings().getTradingAccountKey(),
										StringUtils3.serializeToBase64(readAlerts));
							}
						});
						clearAlerts.start();
					}
				}));

		items.add(new MenuItemModel(
				AbstractBaseApplication.resources.getString(StringRes.clear_all),
				new View.OnClickListener() {
					public void onClick(View view) {

						if (AppEnvironment2.getInstance().getPendingItems() == null) {
							return;
						}
						List<Alert2> alerts = AppEnvironment2.getInstance().getPendingItems();
						getUserSession().getSettings().setPendingCount(0);
						// Clears the shared list in place, so every holder of that list, including
						// the adapter through updateAlerts, now sees it empty.
						alerts.clear();
						alertsListView.getAlertsAdapter().updateAlerts(alerts);

						// Stored alerts for the account key and the settings' secondary text are
						// cleared on a background thread that nothing waits for.
						Thread clearAlerts = new Thread(new Runnable() {
							public void run() {
								PreferenceStore
										.clearPushLast30DaysNew(
												AbstractBaseApplication.appContext,
												getUserSession().getSettings().getTradingAccountKey(),
												getUserSession().getSettings().getSecondaryText());

							}
						});
						clearAlerts.start();
					}
				}));

		return items;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refilters on each return, so the list reflects any change made to the pending alerts or
		// to pendingCount while the screen was hidden.
		alertsListView.getAlertsAdapter().applyFilter();
		sendBannerAdClick();
	}

}
