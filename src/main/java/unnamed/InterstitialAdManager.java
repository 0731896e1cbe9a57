/*
 * Drives an interstitial ad for one activity. init creates the ad through the application's data
 * provider and stamps the last display time in shared preferences. When shouldLoadAd allows, init
 * also loads the ad and starts a repeating timer. Showing is only requested indirectly, by setting
 * should_show_interstitial in the user's preferences: when a load completes with showOnLoad, when
 * the timer finds the ad disposed, or after the delay in scheduleDelayedShow. init must run first,
 * since it sets the context and handler that the other methods rely on.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class InterstitialAdManager {

	public Context context;
	public Handler handler;

	/**
	 * Name of the shared preferences file that holds the last display time.
	 */
	public final String prefsName = "Introduce local variable";
	public final String lastTimeKey = "last_time_display";

	public Disposable interstitial;
	public BaseTradingSession settings;

	public Timer timer;

	/**
	 * Placement flags, tested through FlagUtils; zero means no ad is created or loaded.
	 */
	public int placement;
	public int delaySeconds;
	public int intervalSeconds;

	public boolean ready;

	/**
	 * Set once the delayed task from scheduleDelayedShow has run; while true, it blocks further
	 * scheduling.
	 */
	public boolean showing = false;

	public AdCloseListener closeListener;
	public boolean pending = false;

	public void setUpdatePending(boolean pending) {
		this.pending = pending;
	}

	public InterstitialAdManager(BaseTradingSession app, int placement, int delaySeconds, int intervalSeconds) {
		this.settings = app;
		this.placement = placement;
		this.delaySeconds = delaySeconds;
		this.intervalSeconds = intervalSeconds;

	}

	public int getPlacement() {
		return placement;
	}

	public void init(Activity activity, String adCode) {
		this.context = activity;
		// The ad is only created when a provider exists and placement is non-zero; otherwise
		// shouldLoadAd fails and the load and timer steps below are skipped.
		WidgetProvider provider = ((BaseApplication) activity.getApplicationContext()).createDataProvider();
		if (provider != null && FlagUtils.isNonZero(placement)) {
			interstitial = provider.openDialog(activity, adCode);
		}

		handler = new Handler();
		// The display time is stamped at init, so refreshAdIfDue waits a full interval before
		// reloading.
		updateLastShownTime();
		if (shouldLoadAd()) {
			loadInterstitial(false);
			startTimer();
		}
	}

	public boolean isReady() {
		return ready;
	}

	public void maybeShowAd() {
		if (settings.getFilterSet().isAdsEnabled()) {
			scheduleDelayedShow();
		}
	}

	public void refreshAdIfDue() {
		final AppEnvironment2 env = AppEnvironment2.getInstance();
		final BrokerInfo2 adConfig = env.getAuthInfo();
		if (context != null && interstitial != null && adConfig != null) {
			if (env.getCallback().isPremium()
					|| env.getCallback().isTerminal()) {
				return;
			}
			// Interval in minutes, 200 when the config reports 0; 200 minutes means a reload is
			// due 12,000,000 ms after the last stamp.
			int interval = adConfig.getMaxLeverage() != 0 ? adConfig.getMaxLeverage() : 200;


			if (getLastShownTime() + interval * 60000 < System.currentTimeMillis()) {
				if (!SubscriptionManager2.Companion.hasFeature(context, settings.getSettings(), FeatureTypeEnum.ADS_FREE.toString())) {
					loadInterstitial(true);
					updateLastShownTime();
				}
			}

			// Runs whether or not a reload happened, so a delayed show can still be scheduled.
			scheduleDelayedShow();
		}
	}

	public interface AdCloseListener {
		void onClosed();
	}

	public final long getLastShownTime() {
		if (context != null) {
			return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
			              .getLong(lastTimeKey, 0);
		}
		return 0;
	}

	public final void startTimer() {
		// Allows at most one timer per manager, and none without an ad.
		if (timer != null || interstitial == null) {
			return;
		}

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// On the timer thread: the timer stops itself once the activity is finishing, and
				// otherwise hops to the UI thread and posts through the handler; any exception
				// from that hop is swallowed.
				if (((Activity) context).isFinishing()) {
					timer.cancel();
					timer = null;
					return;
				}
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handler.post(new Runnable() {

								@Override
								public void run() {
									if (!interstitial.isDisposed()) {
										loadInterstitial(true);
									} else {
										setShouldShowInterstitial();
									}
								}
							});
						}
					});
				} catch (Exception e) {
				}
			}
		};

		// The first run and the period are both intervalSeconds; 60 seconds gives 60000 ms for
		// each.
		timer.scheduleAtFixedRate(task, intervalSeconds * 1000, intervalSeconds * 1000);

	}

	public final void loadInterstitial(final boolean showOnLoad) {
		interstitial.dispose();

		interstitial.setListener(new AdEventListener() {
			@Override
			public void onAdFailed(Exception reason) {
				Log.d(InterstitialAdManager.class.getCanonicalName(), reason.getMessage());
			}

			@Override
			public void onAdLoaded() {
				if (showOnLoad) {
					setShouldShowInterstitial();
				}
			}

			// Closing the ad reports the interstitialAd_click event; the close listener runs only
			// when the session has a user id.
			@Override
			public void onAdClosed() {
				reportAdClick();
				if (closeListener != null) {
					if (settings.getSettings().getUserId() != null) {
						closeListener.onClosed();
					}
				}
			}
		});
	}

	public final void reportAdClick() {
		AbstractBaseApplication.sendAnalyticsEvent("interstitialAd_click", new HashMap<>());

	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setCloseListener(AdCloseListener listener) {
		closeListener = listener;
	}

	public final void updateLastShownTime() {
		if (context != null) {
			SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
			editor.putLong(lastTimeKey, System.currentTimeMillis());
			editor.apply();
		}
	}

	public final boolean shouldLoadAd() {
		if (FlagUtils.isNonZero(placement) && interstitial != null) {
			boolean isAndroidPlacement = FlagUtils.hasFlagEight(placement);
			// Premium status comes from the cached premium subscription; an active one blocks
			// loading.
			PurchaseCache purchaseCache = new PurchaseCache(context, settings.getSettings(), "premium");
			Subscription adsFreeSubscriptionInfo = purchaseCache.getSubscription();
			boolean isPremiumUser = InAppSubscriptionsManager.isActive(adsFreeSubscriptionInfo);
			if (isAndroidPlacement && !isPremiumUser) {
				return true;
			}
		}
		return false;
	}

	public final void setShouldShowInterstitial() {
		SharedPreferences userPrefs = UserWorkspaceStore.getUserPreferences(context, settings.getSettings());
		// commit writes synchronously, unlike the apply used for the display time.
		userPrefs.edit().putBoolean("should_show_interstitial", true).commit();
	}

	public final void scheduleDelayedShow() {
		final int delay = delaySeconds;
		// Scheduling only happens for a disposed ad that is not already showing; the Handler is
		// created on the UI thread, so the task runs there after delaySeconds, for example 5000 ms
		// for 5.
		if (interstitial != null && interstitial.isDisposed() && !showing) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setShouldShowInterstitial();
							showing = true;
						}
					}, delay * 1000);
				}
			});

		}
	}
}
