/*
 * Base Android Application: attachBaseContext caches device, display, font and version values in
 * static fields, and the instance holds the current trading session and chart studies, starting
 * their loading work only once both are attached. getActivity counts each handout of the
 * foreground activity, refresh releases one, and a navigation queued by setPendingNavigation
 * launches once that count is zero or below. Feed connection changes from foregroundListener
 * become messages 2, 3 or 4 on messageHandler and are shown as announcement text on the resumed
 * BaseActivity. buildNotificationDialog turns push bundles into an announcement, a direct story
 * launch or a dialog. Feature methods return defaults that subclasses may override.
 */
package com.veldefen.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDex;

import com.veldefen.core.config.events.EventDTO;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProvider;
import com.veldefen.datastorage.notifications.AdditionalInfos;
import com.veldefen.swsapi.PushSource;
import com.veldefen.swsapi.PushSourceType;
import com.veldefen.swsapi.PushSourceVersion;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.api.price.Quote;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.chart.DefaultChartInstrumentActivity;
import com.veldefen.ui.news.EditNewsProviderActivity;
import com.veldefen.ui.news.NewsSearchActivity;
import com.veldefen.ui.newsceltick.CelltickNewsStoryActivity;
import com.veldefen.ui.preferences.PushNotificationsSettingsActivity;
import com.veldefen.ui.quotelist.EditQuotesActivity;
import com.veldefen.ui.quotelist.QuoteAdapter;
import com.veldefen.ui.quotelist.SliderQuoteAdapter;
import com.veldefen.ui.quotelist.QuoteListFragment;
import com.veldefen.ui.quotelist.QuoteListFullQuoteActivity;
import com.veldefen.ui.quotelist.trading.TradingFullQuoteActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import com.veldefen.ui.trading.TradingChartInstrumentActivity;
import com.veldefen.ui.trading.TradingDefaultChartInstrumentActivity;
import com.veldefen.ui.trading.account.TradingAccountSettingsFragment;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.xml.sax.SAXException;

import unnamed.ActivityLauncher;
import unnamed.AlertDefaultsDto;
import unnamed.AnalysisRequestListener;
import unnamed.AnalysisDetail;
import unnamed.AnalyticsBridge;
import unnamed.AnimRes;
import unnamed.AnnouncementManager;
import unnamed.AppCallbacks;
import unnamed.StringArrayHolder;
import unnamed.AppEventBus;
import unnamed.AppEnvironment;
import unnamed.AppEnvironment2;
import unnamed.AppGlobals;
import unnamed.AppLifecycleTracker;
import unnamed.AppNavigation;
import unnamed.AccountPreferences;
import unnamed.AppSettings;
import unnamed.ApplicationConfigStore;
import unnamed.AuthToken;
import unnamed.StoppableWorker;
import unnamed.BalancerConnector;
import unnamed.BaseTradingSession;
import unnamed.AnalyticsEventListener;
import unnamed.ChartConfig;
import unnamed.ChartHolder;
import unnamed.ChartHost;
import unnamed.ChartOpenRequest;
import unnamed.ChartStyle;
import unnamed.ChartConfig2;
import unnamed.ConfigLoadTask;
import unnamed.ConfigParser3;
import unnamed.ConnectionEvent;
import unnamed.ConnectionListener;
import unnamed.DataEngine;
import unnamed.DeviceIdHelper;
import unnamed.DisclaimerState;
import unnamed.DisplayOptions;
import unnamed.EmailPolicyManager;
import unnamed.EventContent;
import unnamed.FontUtils;
import unnamed.IdGenerator;
import unnamed.ListenerGroup;
import unnamed.LocaleWrapper;
import unnamed.NamedSet;
import unnamed.ActivityController;
import com.veldefen.ui.newsceltick.CeltickTwoRowsView;
import unnamed.ProviderQuery;
import unnamed.RequestWrapper;
import unnamed.FeedRequestManager;
import unnamed.NotificationHelper;
import unnamed.TreeNode;
import unnamed.OrderCache;
import unnamed.OrderFactory;
import unnamed.OrderSettings;
import unnamed.PolicyApiClient;
import unnamed.PreferenceStore;
import unnamed.PushRequests;
import unnamed.PushSourceUtils;
import unnamed.Quote2;
import unnamed.FullQuoteFragment;
import unnamed.WorkspaceListFragment;
import unnamed.QuotePageList;
import unnamed.QuoteSubscriber;
import unnamed.QuoteSubscriptions;
import unnamed.ScreenHost;
import unnamed.SearchHandler;
import unnamed.SearchHandlerRegistry;
import unnamed.WorkspaceDTO;
import unnamed.ShortMapping;
import unnamed.Sized;
import unnamed.NewsItem;
import unnamed.SplashController;
import unnamed.Startable;
import unnamed.StoryRequest;
import unnamed.StreamingManager;
import unnamed.StringListProvider;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.StudyEngine;
import unnamed.ChartStudies;
import unnamed.SymbolResolver;
import unnamed.ThemeSource;
import unnamed.ThemedAlertDialog;
import unnamed.TimedLabel;
import unnamed.TradingEngine;
import unnamed.TradingInfoWithName;
import unnamed.SessionIndex;
import unnamed.TradingUtils;
import unnamed.TypefaceUtils;
import unnamed.UserAccount;
import unnamed.ViewSupplier;
import unnamed.WidgetProvider;

/**
 * Implements its own host, settings, theme and factory interfaces, so getChartHost and
 * getAppSettings return this same object, and the AppSettings methods near the end forward to
 * members declared earlier.
 */
public abstract class AbstractBaseApplication extends Application implements ChartHost, AppSettings, ScreenHost, ThemeSource, AppCallbacks, AppEnvironment, OrderFactory, AnalyticsEventListener {
    /**
     * ANDROID_ID from secure settings, or an id from DeviceIdHelper when that lookup returns null;
     * it is filled in attachBaseContext, so it is null before the base context is attached.
     */
    public static String deviceId;
    public static String deviceModel;
    public static String osVersion;
    /**
     * The package versionName, or a fixed fallback string when the package lookup fails;
     * appVersionCode is left null in that case.
     */
    public static String appVersionName;
    public static String appVersionCode;
    /**
     * Display density and font scale of the wrapped base context; density converts pixels to dp,
     * as in the isTablet test.
     */
    public static float density;
    public static float scaledDensity;
    public static int defaultTabIndex;
    public static int currentLayoutMode;
    public static Resources resources;
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    /**
     * Chart style read through getSessionOrDefault; setCurrentSession never writes null into it,
     * and because the field is volatile, readers on other threads see the newest reference.
     */
    public static volatile ChartStyle currentSession;
    /**
     * The locale-wrapped context made in attachBaseContext, not the Application object itself;
     * setCurrentSession and the notification code need it to be set first.
     */
    public static Context appContext;
    /**
     * True when the package is built with the FLAG_DEBUGGABLE bit.
     */
    public static boolean isDebuggable;
    /**
     * Both handlers are created without a Looper argument in the static initializer, so they post
     * to the looper of the thread that loads this class; mainHandler runs the quote subscriptions
     * and the idle-timeout tasks.
     */
    public static final Handler mainHandler;
    public static final Handler idleHandler;
    /**
     * Gate for logDebug; it starts false, so nothing is printed unless code sets it.
     */
    public static boolean logEnabled;
    public static Object syncLock;
    /**
     * Set in attachBaseContext from the smaller screen side in dp.
     */
    public static boolean isTablet;
    public static boolean isInitialized;
    /**
     * The running application, set as soon as it is built.
     */
    public static AbstractBaseApplication instance;

    static {
        // The no-argument Handler constructor needs a Looper on the current thread and throws
        // without one, so this class must first be loaded on a looper thread.
        mainHandler = new Handler();
        idleHandler = new Handler();

        logEnabled = false;
        syncLock = new Object();
        isTablet = false;
        isInitialized = false;
    }

    /**
     * The latest task posted by scheduleIdleTimeout; earlier tasks are not removed from the
     * handler, only flagged cancelled so that their run returns at once.
     */
    public IdleTimeoutTask idleTimeoutTask;
    /**
     * Built on the first call to getDisclaimerPolicies and then kept for the life of the process.
     */
    public EmailPolicyManager disclaimerPolicyManager;
    /**
     * Created once, then re-pointed at each activity passed to getOrCreateWindowController.
     */
    public SplashController windowController;
    /**
     * The foreground activity; setPendingNavigation clears it, and clearCurrentActivity clears it
     * only when given this same activity.
     */
    public Activity currentActivity;
    /**
     * Holds at most one queued launch; a second setPendingNavigation before the launch replaces
     * the first, and releaseActivityIfUnused launches it and then clears it.
     */
    public ActivityLauncher pendingNavigation;
    public AlertDefaultsDto configurator;
    public TreeNode notificationSettings;
    public Long lastEventTime = 0L;
    /**
     * Number of getActivity calls that returned an activity and have not yet been balanced by
     * refresh; navigation waits while this is above zero.
     */
    public int activityRefCount = 0;
    /**
     * Set by message 2 (connected) and cleared by messages 3 and 4, or by showFeedStatus once the
     * connected text has been accepted.
     */
    public boolean hasPendingFeed = false;
    /**
     * Holders for the BaseTradingSession and the ChartStudies; attachSession and attachDataEngine
     * fill them, and getCurrentSession and getChartStudies cast the values back.
     */
    public final ChartHolder sessionHolder = new ChartHolder(null);
    public final ChartHolder engineHolder = new ChartHolder(null);
    /**
     * Built during field initialisation, which runs before any subclass constructor body, so
     * overrides of isTradingSupported and isCompactMode must not read subclass fields.
     */
    public final StreamingManager streamingManager = new StreamingManager(isTradingSupported(), isCompactMode());
    /**
     * Cached singleton; getServiceLocator fetches the singleton again instead of reading this
     * field.
     */
    public final AppEnvironment2 serviceLocator = AppEnvironment2.getInstance();
    /**
     * Captured once at construction from the environment callback, whereas getUserConfig reads the
     * current session's settings.
     */
    public final UserAccount userConfig;
    public final OrderCache eventBus;
    /**
     * Bound to the main looper explicitly, so messages sent from any thread are handled on the UI
     * thread.
     */
    public final Handler messageHandler;
    public final Sized storageManager;
    public final SearchHandler storageFactory;
    public final ShortMapping subscriptionManager;
    /**
     * The last feed message handled (2, 3 or 4), or -1 before any; showFeedStatus switches on it
     * and does nothing for -1.
     */
    public byte pendingMessageType;
    /**
     * Routes connection state changes to the current session and drives the delayed disconnected
     * message.
     */
    public final ConnectionListener foregroundListener;
    /**
     * Routes info messages to the current session; its reconnect hooks do nothing.
     */
    public final ConnectionListener backgroundListener;

    public AbstractBaseApplication() {
        // instance and the service locator's session are set before the remaining fields are
        // built, so code reached from createStorageFactory and createSubscriptionManager already
        // finds this application.
        instance = this;
        serviceLocator.setSession(this);
        userConfig = AppEnvironment2.getInstance().getCallback();
        eventBus = new OrderCache();
        // Messages that handleInternalMessage does not claim fall back to the standard Handler
        // processing.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message message) {
                if (!handleInternalMessage(message)) {
                    super.handleMessage(message);
                }
            }
        };
        storageManager = new IdGenerator();
        // Both factories are abstract and are called from this constructor, so subclass
        // implementations run before the subclass fields are initialised.
        storageFactory = createStorageFactory();
        subscriptionManager = createSubscriptionManager();
        // -1 means that no feed message has been seen yet.
        pendingMessageType = -1;
        foregroundListener = new ConnectionListener() {
            @Override
            public void onEvent(final ConnectionEvent qp) {
                // Events are dropped while no session is attached.
                final BaseTradingSession session = getCurrentSession();
                if (session != null) {
                    session.getStreamHandler().onStateChange(qp);
                }
            }

            @Override
            public void scheduleReconnect() {
                Handler handler = AbstractBaseApplication.this.messageHandler;
                // Posts message 3 (disconnected) after 4000 ms; if cancelReconnect runs within
                // those 4 seconds, the pending 3 is removed and message 2 is sent at once, so a
                // short drop never shows the disconnected text.
                handler.sendMessageDelayed(handler.obtainMessage(3), 4000L);
            }

            @Override
            public void cancelReconnect() {
                // Removing message 3 before sending 2 keeps a stale disconnected message from
                // arriving after the connected one.
                AbstractBaseApplication.this.messageHandler.removeMessages(3);
                AbstractBaseApplication.this.messageHandler.obtainMessage(2).sendToTarget();
            }
        };
        backgroundListener = new ConnectionListener() {
            @Override
            public void onEvent(final ConnectionEvent qp) {
                // Same null check as in the foreground listener, but it forwards to onInfoMessage
                // instead of onStateChange.
                final BaseTradingSession session = getCurrentSession();
                if (session != null) {
                    session.getStreamHandler().onInfoMessage(qp);
                }
            }

            @Override
            public void scheduleReconnect() {
            }

            @Override
            public void cancelReconnect() {
            }
        };
        // Registers the factory built above with the SearchHandlerRegistry singleton; this needs
        // createStorageFactory to have returned already.
        SearchHandlerRegistry.getInstance().register(storageFactory);
    }

    public static void setCurrentLayoutMode(int layoutMode) {
        currentLayoutMode = layoutMode;
    }

    public static Typeface getRegularTypeface() {
        return regularTypeface;
    }

    public static void setDefaultTabIndex(int index) {
        defaultTabIndex = index;
    }

    public static Typeface getBoldTypeface() {
        return boldTypeface;
    }

    /**
     * Stores the style and, when a session exists, applies that session's invert-up/down-colours
     * preference to the style and to the chart studies; a null style is ignored and leaves the
     * previous one in place.
     */
    public static void setCurrentSession(ChartStyle session) {
        if (session == null) return;
        currentSession = session;
        // The application context is cast to BaseApplication, so this works only when the running
        // Application is that subclass; it also needs attachBaseContext to have set appContext.
        AbstractBaseApplication app = (BaseApplication) appContext.getApplicationContext();
        final BaseTradingSession current = app.getCurrentSession();
        if (current != null) {
            final AccountPreferences preferences = new AccountPreferences(appContext, current.getSettings());
            // Example: with the preference on, the style is reversed, and if chart studies are
            // loaded, setHistorical(true) is called on them too.
            session.setReversed(preferences.isInvertUpDownColors());

            ChartStudies engine = app.getChartStudies();
            if (engine != null) {
                engine.setHistorical(preferences.isInvertUpDownColors());
            }
        }
    }

    /**
     * Linear scan that compares each entry's getPageSize() with id; the first match wins. Example:
     * id 5 over page sizes [2, 5] returns the second entry, while id 7 matches nothing and returns
     * the entry for 2 through the retry.
     */
    public static QuotePageList findProviderById(int id, List providers) {
        for (QuotePageList provider : (List<QuotePageList>) providers) {
            if (provider.getPageSize() == id)
                return provider;
        }
        // fall back to the provider with id 2
        return findProviderById(2, providers);
    }

    /**
     * A demo account is keyed by its group name and any other account by its user name; the
     * callback must be non-null.
     */
    public static String resolveUserKey() {
        final AppEnvironment2 env = AppEnvironment2.getInstance();
        final UserAccount provider = AppEnvironment2.getInstance().getCallback();
        return provider.isDemoMode() ? provider.getGroupName() : provider.getUserName();
    }

    /**
     * Falls back to the theme's findItem(null) result when no style has been set.
     */
    public static ChartStyle getSessionOrDefault() {
        return currentSession != null ? currentSession : AppEnvironment2.getInstance().getTheme().findItem(null);
    }

    /**
     * Called by PushDialogClickListener; passes every argument unchanged to fetchAndShowAnalysis.
     */
    public static void openAnalysisDetail(Activity activity, int tfCode, int articleId, String sourceDescr, String story, SymbolResolver.ResolveCallback callback) {
        fetchAndShowAnalysis(activity, tfCode, articleId, sourceDescr, story, callback);
    }

    /**
     * Live trading is blocked unless both the data engine and the trading engine report ready; the
     * data engine is checked first.
     */
    public static boolean isLiveTradingBlocked() {
        if (!DataEngine.getInstance().isReady()) {
            return true;
        }

        return !TradingEngine.getInstance().isReady();
    }

    /**
     * Prints to standard output, not logcat, and only while logEnabled is true.
     */
    public static final void logDebug(final String text) {
        if (AbstractBaseApplication.logEnabled) {
            System.out.println(text);
        }
    }

    /**
     * Forwards to the ListenerGroup singleton; onMessage routes analytics events here as well.
     */
    public static void sendAnalyticsEvent(final String action, HashMap parameters) {
        ListenerGroup.getInstance().putAttributes(action, parameters);
    }

    /**
     * Builds into a fresh ThemedAlertDialog; the caller shows the returned dialog and must handle
     * null, which means that nothing is to be shown.
     */
    public static Dialog createNotificationDialog(final Bundle bundle, final Activity activity) {
        return buildNotificationDialog(bundle, activity, new ThemedAlertDialog(activity));
    }

    /**
     * Returns null when there is no shared bundle or session, when the bundle was an announcement,
     * when a news source is unknown, or when the story screen was launched directly; otherwise it
     * returns the dialog with its buttons set. The checks run in order: announcement, then news,
     * then alert.
     */
    public static Dialog buildNotificationDialog(final Bundle bundle, final Activity activity, final ThemedAlertDialog dialog) {
        // Clears every shown notification first, even when the method then returns null.
        NotificationHelper.cancelAll(appContext);

        final BaseBundle sharedBundle = AppNavigation.sharedBundle;
        // AppNavigation.sharedBundle is the pending push; without one there is nothing to build,
        // whatever the bundle argument holds.
        if (sharedBundle == null) {
            return null;
        }
        boolean isNewAlertFlag = true;
        // A shared bundle that carries fromNotif was opened from the notification itself, so the
        // news and alert branches below skip the dialog and start the story screen directly.
        if (sharedBundle != null && sharedBundle.containsKey("fromNotif")) {
            //do nothing it's not new
            isNewAlertFlag = false;
        }
        AppNavigation.retryCount = 0;

        final BaseTradingSession current = ((AbstractBaseApplication) activity.getApplication()).getCurrentSession();
        if (current == null) return null;

        // Expired settings drop the shared bundle so it is not handled again, but the current
        // bundle is still processed.
        if (current.getSettings().isExpired()) {
            AppNavigation.sharedBundle = null;
        }

        String pushtext = bundle.getString("payload");

        // Without a payload entry, the bundle is first read as an announcement and is shown
        // through AnnouncementManager only when that yields a non-default EventDTO; otherwise the
        // text and title come from the gcm.notification keys.
        if (bundle.get("payload") == null) {
            EventDTO event = parseEventFromBundle(bundle);

            if (EventDTO.isNotDefault(event)) {
                EditableTabHost tabHost;
                if (activity instanceof EditableTabActivity) {
                    tabHost = ((EditableTabActivity) activity).getTabHost();
                } else {
                    // When the activity is not itself an EditableTabActivity, its parent must be
                    // one; any other parent makes this cast throw.
                    tabHost = ((EditableTabActivity) activity.getParent()).getTabHost();
                }
                new AnnouncementManager(activity, current, tabHost).showAnnouncement(activity, event);
                AppNavigation.sharedBundle = null;
                return null;
            }
            pushtext = (String) bundle.get("gcm.notification.body");
            dialog.setTitle((String) bundle.get("gcm.notification.title"));
        }

        final UserAccount config = current.getSettings();

        // Sends the push device id and the trading account key each time a notification is
        // handled, before the message type is known.
        PushRequests.syncAlerts(
                PreferenceStore.getPushDeviceId(appContext, config),
                config.getTradingAccountKey()
        );

        // Types are matched as the decimal string of an enum ordinal, and the bundle key is itself
        // the string of another ordinal, so reordering the MessageTypes or AdditionalInfos
        // constants changes what payload the server must send.
        final String[] resultsKind = new String[]{
                String.valueOf(AdditionalInfos.MessageTypes.NEWS.ordinal()),
                String.valueOf(AdditionalInfos.MessageTypes.PRICE_ALERT.ordinal()),
                String.valueOf(AdditionalInfos.MessageTypes.TREND_ALERT.ordinal()),
                String.valueOf(AdditionalInfos.MessageTypes.TRADE_ALERT.ordinal()),
                String.valueOf(AdditionalInfos.MessageTypes.COMPLEX_ALERT.ordinal())
        };
        String kindOfNotification = bundle.getString(String.valueOf(AdditionalInfos.MESSAGE_TYPE.ordinal()));
        // Label for the neutral button: OK by default, replaced with Close whenever a read or view
        // button is added.
        String positiveButtonTitle = resources.getString(StringRes.ok);

        final String story = pushtext;
        final boolean isNews = resultsKind[0].equals(kindOfNotification);
        // A missing message type matches neither flag, which leaves a dialog with the message and
        // only the neutral button.
        final boolean isAlert = resultsKind[1].equals(kindOfNotification) || resultsKind[2].equals(kindOfNotification) || resultsKind[3].equals(kindOfNotification) || resultsKind[4].equals(kindOfNotification);

        dialog.setMessage(story);
        dialog.setCancelable(false);

        // One intent object is shared by the direct-launch path and by the button listeners, which
        // fill in its extras only when they fire.
        final Intent pushedStoryIntent = new Intent(activity, CelltickNewsStoryActivity.class);

        if (isNews) {
            final String storyId = bundle.getString(String.valueOf(AdditionalInfos.STORY_ID.ordinal()));
            final String sourceDescr = bundle.getString(String.valueOf(AdditionalInfos.DATA_SETTINGS.ordinal()));
            final String sourceName = NewsItem.withPrefix(sourceDescr, storyId);

            // The source is looked up by the descriptor from the bundle and then walked up to its
            // root, whose name becomes the dialog title.
            final PushSource pushSource = PushSourceUtils.findByIdString(
                    current.getNftaRouter().getSources(), sourceDescr
            );
            final PushSource mainSource = PushSourceUtils.findRoot(
                    current.getNftaRouter().getSources(), pushSource
            );

            // An unknown source yields no dialog at all, even though the notifications were
            // already cancelled and the alerts synced.
            if (pushSource == null || mainSource == null) {
                return null;
            }
            // A root source with this fixed name first makes the session's connection info
            // connect, but only when that info exists and is disconnected.
            if (mainSource.getName().equals("Trading Central")) {
                if (current.getConnectionInfo() != null && !current.getConnectionInfo().isConnected()) {
                    current.getConnectionInfo().connect(
                        null,
                        appContext,
                        current.getSettings().getUserId(),
                        AppNavigation.languageCode,
                        true,
                        null
                    );
                }
            }
            dialog.setTitle(mainSource.getName());
            // Opened from the notification: the story screen starts straight away with the source
            // type, version and story, and no dialog is returned.
            if (isNewAlertFlag == false) {
                AppNavigation.sharedBundle = null;
                final PushSourceType srcType = pushSource.getType();
                final PushSourceVersion srcVer = pushSource.getVersion();
                pushedStoryIntent.putExtra("com.veldefen.push.source.type", srcType.getValue());
                pushedStoryIntent.putExtra("com.veldefen.push.source.version", srcVer.getValue());
                pushedStoryIntent.putExtra("source", sourceName);
                pushedStoryIntent.putExtra("sourceDescr", sourceDescr);
                // alertId joins the story id and the descriptor with no separator; for example,
                // "42" and "src" give "42src".
                pushedStoryIntent.putExtra("alertId", storyId + sourceDescr);
                pushedStoryIntent.putExtra("isNewAlert", true);
                pushedStoryIntent.putExtra("story", story);
                pushedStoryIntent.putExtra("com.veldefen.alert.extra_from_push", true);
                AppNavigation.sharedBundle = null;
                // Dialog id 4 is removed before leaving; every button in this method does the
                // same.
                activity.removeDialog(4);

                activity.startActivity(pushedStoryIntent);
                return null;
            }
            else {
                // Read story defers to PushDialogClickListener, which treats analysis sources
                // differently from plain stories.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        resources.getString(StringRes.read_story),
                        new PushDialogClickListener(pushSource, storyId, activity, sourceDescr, story, pushedStoryIntent, sourceName)
                );

                // Settings opens the push settings screen for this source's name.
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        resources.getString(StringRes.settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                Intent notifIntent = new Intent(activity, PushNotificationsSettingsActivity.class);
                                notifIntent.putExtra("pushSourceName", pushSource.getName());
                                AppNavigation.sharedBundle = null;
                                activity.removeDialog(4);
                                activity.startActivity(notifIntent);
                            }
                        }
                );
                positiveButtonTitle = resources.getString(StringRes.close);
            }
        }

        if (isAlert) {
            // Trade alerts read their id from TRADEALERT_ID and other alerts from ALERT_ID.
            final boolean isTradeAlert = resultsKind[3].equals(kindOfNotification);
            final String alertId;
            if (isTradeAlert) {
                alertId = bundle.getString(String.valueOf(AdditionalInfos.TRADEALERT_ID.ordinal()));
            } else {
                alertId = bundle.getString(String.valueOf(AdditionalInfos.ALERT_ID.ordinal()));
            }
            final String alertDeviceId = bundle.getString(String.valueOf(AdditionalInfos.DEVICE_ID.ordinal()));

            String name = null;
            // parseInt throws NumberFormatException for a missing or non-numeric id; the catch
            // leaves name null, so the title falls back to the alert-kind string.
            try {
                name = config.findSymbolName(Integer.parseInt(alertId));
            } catch (NumberFormatException ex) {}
            if (name != null && name.length() > 0) {
                dialog.setTitle(name);
            }
            else {
                dialog.setTitle(isTradeAlert ? StringRes.trade_alert : StringRes.price_alert);
            }
            // Same direct-launch rule as for news: when opened from the notification, the story
            // screen starts with the alert extras and no dialog is returned.
            if (isNewAlertFlag == false) {
                AppNavigation.sharedBundle = null;
                pushedStoryIntent.putExtra("price", story);
                pushedStoryIntent.putExtra("alertId", alertId);
                pushedStoryIntent.putExtra("deviceId", alertDeviceId);
                pushedStoryIntent.putExtra("isNewAlert", true);
                pushedStoryIntent.putExtra("com.veldefen.alert.extra_from_push", true);
                pushedStoryIntent.putExtra("com.veldefen.is_trade_alert", isTradeAlert);
                pushedStoryIntent.putExtra("story", story);
                activity.removeDialog(4);
                activity.startActivity(pushedStoryIntent);
                return null;
            }
            else {
                // The pushed text is sent as both the price and the story.
                final String price = story;
                // else display the message in a dialog, which redirects to the story
                // when clicked
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        resources.getString(StringRes.view_alert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                AppNavigation.sharedBundle = null;
                                pushedStoryIntent.putExtra("price", price);
                                pushedStoryIntent.putExtra("alertId", alertId);
                                pushedStoryIntent.putExtra("deviceId", alertDeviceId);
                                pushedStoryIntent.putExtra("isNewAlert", true);
                                pushedStoryIntent.putExtra("com.veldefen.alert.extra_from_push", true);
                                pushedStoryIntent.putExtra("com.veldefen.is_trade_alert", isTradeAlert);
                                pushedStoryIntent.putExtra("story", price);
                                activity.removeDialog(4);
                                activity.startActivity(pushedStoryIntent);
                            }
                        }
                );
                positiveButtonTitle = resources.getString(StringRes.close);
            }
        }

        // The neutral button is added in every case that gets this far, and it only clears the
        // shared bundle and removes dialog 4.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, positiveButtonTitle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        AppNavigation.sharedBundle = null;
                        activity.removeDialog(4);
                    }
                }
        );

        // checkShowing is called only on a dialog that is already visible; a fresh dialog skips
        // it.
        if (dialog.isShowing()) {
            dialog.checkShowing();
        }
        return dialog;
    }

    /**
     * Every key is optional and keeps its default when absent. A flag is true only for the text
     * "1"; numeric and enum fields throw NumberFormatException or IllegalArgumentException on bad
     * text, a non-String value under a string key throws ClassCastException, and date parse errors
     * are only printed.
     */
    public static EventDTO parseEventFromBundle(final Bundle bundle) {
        EventDTO announcementObj = new EventDTO();
        Object value;

        value = bundle.get("type");
        if (value != null) {
            // The type text must be the exact name of an ANNOUNCEMENT_TYPE constant.
            announcementObj.setType(EventDTO.ANNOUNCEMENT_TYPE.valueOf((String) value));
        }

        value = bundle.get("onPage");
        if (value != null) {
            announcementObj.setOnPage((String) value);
        }

        value = bundle.get("donePage");
        if (value != null) {
            announcementObj.setDonePage((String) value);
        }

        value = bundle.get("allowDontShow");
        if (value != null) {
            // toString lets a flag arrive as a String or as a number: "1" and 1 both give true,
            // and anything else gives false.
            announcementObj.setAllowDontShow(value.toString().equals("1"));
        }

        value = bundle.get("appRuns");
        if (value != null) {
            announcementObj.setAppRuns(Integer.parseInt((String) value));
        }

        value = bundle.get("cancelStopsRecurrence");
        if (value != null) {
            announcementObj.setCancelStopsRecurrence(value.toString().equals("1"));
        }

        value = bundle.get("doneStopsRecurrence");
        if (value != null) {
            announcementObj.setDoneStopsRecurrence(value.toString().equals("1"));
        }

        value = bundle.get("doneUrl");
        if (value != null) {
            announcementObj.setDoneUrl((String) value);
        }

        value = bundle.get("doneUrlAndroid");
        if (value != null) {
            announcementObj.setDoneUrlAndroid((String) value);
        }

        value = bundle.get("openInternalBrowser");
        if (value != null) {
            announcementObj.setOpenInternalBrowser(value.toString().equals("1"));
        }

        value = bundle.get("content");
        if (value != null) {
            EventContent announcementContentObj = new EventContent();
            String contentStr = (String) value;

            // Content that is a valid URL becomes the handler; any other text becomes the title.
            if (URLUtil.isValidUrl(contentStr)) {
                announcementContentObj.setHandler(new NamedSet(contentStr));
            } else {
                announcementContentObj.setTitle(contentStr);
            }

            announcementObj.setContent(announcementContentObj);
        }

        value = bundle.get("expireDate");
        if (value != null) {
            try {
                // expireDate uses EventDTO.dateFormat while startDate uses dateTimeFormat, so the
                // two fields expect different formats.
                announcementObj.setExpireDate(((SimpleDateFormat) EventDTO.dateFormat.get()).parse((String) value));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        value = bundle.get("isFullScreen");
        if (value != null) {
            announcementObj.setFullScreen(value.toString().equals("1"));
        }

        value = bundle.get("cancelButtonExpireTime");
        if (value != null) {
            announcementObj.setCancelButtonExpireTime(Long.valueOf((String) value));
        }

        value = bundle.get("hasNavigationBar");
        if (value != null) {
            announcementObj.setHasNavigationBar(value.toString().equals("1"));
        }

        value = bundle.get("id");
        if (value != null) {
            announcementObj.setId(Integer.parseInt((String) value));
        }

        value = bundle.get("js");
        if (value != null) {
            announcementObj.setJs((String) value);
        }

        value = bundle.get("recurrence");
        if (value != null) {
            announcementObj.setRecurrence(EventDTO.parseRecurrenceMillis((String) value));
        }

        value = bundle.get("secondsDelay");
        if (value != null) {
            announcementObj.setSecondsDelay(Integer.parseInt((String) value));
        }

        value = bundle.get("secondsSinceFirstAppRun");
        if (value != null) {
            announcementObj.setSecondsSinceFirstAppRun(Integer.parseInt((String) value));
        }

        value = bundle.get("showCancel");
        if (value != null) {
            announcementObj.setShowCancel(value.toString().equals("1"));
        }

        value = bundle.get("startDate");
        if (value != null) {
            try {
                announcementObj.setStartDate(((SimpleDateFormat) EventDTO.dateTimeFormat.get()).parse((String) value));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        value = bundle.get("targetImpression");
        if (value != null) {
            announcementObj.setTargetImpression(Integer.parseInt((String) value));
        }

        value = bundle.get("userConditions");
        if (value != null) {
            // Conditions are separated by "|"; for example, "A|B" gives two entries, each looked
            // up with valueOf, and an unknown name throws.
            String[] userConditionsArr = value.toString().split("\\|");
            EventDTO.USER_CONDITION[] userConditionsArr2 = new EventDTO.USER_CONDITION[userConditionsArr.length];
            for (int i = 0; i < userConditionsArr.length; i++) {
                userConditionsArr2[i] = EventDTO.USER_CONDITION.valueOf(userConditionsArr[i]);
            }
            announcementObj.setUserConditions(userConditionsArr2);
        }

        return announcementObj;
    }

    /**
     * Requests the story on the session's chart engine connection; once it loads, the analysis's
     * symbol is resolved against each balancer URL joined with the site URL, and a failed request
     * reports onNotFound. A current session is required.
     */
    public static void fetchAndShowAnalysis(final Activity activity, int tfCode, int articleId, final
    String sourceDescr, final String story, final SymbolResolver.ResolveCallback callback) {
        final BaseTradingSession current = ((AbstractBaseApplication) activity.getApplication()).getCurrentSession();
        // The site URL is read now, at request time, whereas the balancer URLs are read when the
        // response arrives.
        final String serviceUrl = ((AbstractBaseApplication) activity.getApplication()).getActiveConfig().getCache().getSiteUrl();

        FeedRequestManager queue = current.getChartEngine().getConnection();
        StoryRequest storyRequest = new StoryRequest(tfCode, articleId);
        queue.issueStoryRequest(new RequestWrapper(storyRequest, "nada", new AnalysisRequestListener() {
            @Override
            public void onLoaded(AnalysisDetail analysis) {
                super.onLoaded(analysis);
                List urls = ((AbstractBaseApplication) activity.getApplication()).getWorkspaceList().getBalancerUrls();
                String[] resolverUrls = new String[urls.size()];
                for (int i = 0; i < urls.size(); i++) {
                    // Example: balancer URLs ["u1", "u2"] and site URL "s" give resolver URLs
                    // ["u1s", "u2s"].
                    resolverUrls[i] = (String) urls.get(i) + serviceUrl;
                }
                current.getNotifications().resolveSymbol(resolverUrls, current, analysis, callback);
            }

            @Override
            public void onFailed(RequestWrapper request) {
                super.onFailed(request);
                callback.onNotFound();
            }
        }), sourceDescr);
    }

    /**
     * Delay before the idle task runs while the extended timeout is off; scheduleIdleTimeout uses
     * a fixed 120000 ms instead when usesExtendedIdleTimeout is true.
     */
    public long getIdleTimeoutMillis() {
        return 5000L;
    }

    public final BaseTradingSession getDefaultSession() {
        return null;
    }

    /**
     * Returns -1 for null, non-numeric or out-of-range text; for example, "12" gives 12 and "200"
     * gives -1, since a byte holds at most 127. getLevel forwards here.
     */
    @Override
    public byte parseByte(String s) {
        try {
            return Byte.parseByte(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public Class getNewsProviderEditorClass() {
        return EditNewsProviderActivity.class;
    }

    public void setConfigurator(final AlertDefaultsDto v) {
        configurator = v;
    }

    @Override
    public Typeface getRegularFont() {
        return regularTypeface;
    }

    public Class getQuoteEditorClass() {
        return EditQuotesActivity.class;
    }

    /**
     * Both refreshes also need a session, so the engine and the session can be attached in either
     * order: whichever arrives second starts the loading.
     */
    public void attachDataEngine(final ChartStudies engine) {
        engineHolder.set(engine);

        refreshEngineState();
        refreshStreamingState();
    }

    @Override
    public FullQuoteFragment createQuoteFragment(Quote2 records, Workspace settings, ExpandableFragment.ExpandState tracker) {
        return new WorkspaceListFragment(records, settings, tracker);
    }

    public final StreamingManager getStreamingManager() {
        return streamingManager;
    }

    public void applyConfig(final ChartConfig2 v) {
        serviceLocator.setConfig(v);
    }

    @Override
    public final SearchHandler getStorageFactory() {
        return storageFactory;
    }

    /**
     * Built once and cached, even with a null client when no trading URL is configured, so a later
     * config change does not rebuild it. Example: "a/|b/" gives two endpoints, "a/" and "b/", each
     * followed by the email-policies path.
     */
    public EmailPolicyManager getDisclaimerPolicies() {
        if (disclaimerPolicyManager == null) {
            final String urls = getActiveConfig().getCache().getTradingUrl();
            PolicyApiClient client;
            if (urls != null) {
                String[] policyUrls = urls.split("\\|");
                for (int i = 0; i < policyUrls.length; ++i) {
                    policyUrls[i] = policyUrls[i] + "api/v2-1/users/disclaimers/emailpolicies";
                }
                client = new PolicyApiClient(policyUrls);
            } else {
                client = null;
            }

            disclaimerPolicyManager = new EmailPolicyManager(client);
        }
        return disclaimerPolicyManager;
    }

    /**
     * onActivitySet is a hook that runs after every assignment.
     */
    public final void setCurrentActivity(final Activity activity) {
        currentActivity = activity;
        onActivitySet();
    }

    @Override
    public DisplayOptions createDisplayOptions() {
        return new DisplayOptions();
    }

    public final SessionIndex getDefaultTradingSource() {
        return null;
    }

    @Override
    public ProviderQuery createLabeledValue(String s, TimedLabel label) {
        return new ProviderQuery(s, label);
    }

    public void setNotificationSettings(final TreeNode v) {
        notificationSettings = v;
    }

    /**
     * Stores the session, then starts provider loading, indicator sync and market metadata
     * loading; the first and last of these also wait for the chart studies.
     */
    public final void attachSession(final BaseTradingSession session) {
        sessionHolder.set(session);

        refreshEngineState();
        refreshSessionData();
        refreshStreamingState();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    public final AppEnvironment2 getServiceLocator() {
        return AppEnvironment2.getInstance();
    }

    public boolean isPremiumUser() {
        return isPremium();
    }

    @Override
    public boolean isPremium() {
        return false;
    }

    public final Handler getMessageHandler() {
        return messageHandler;
    }

    public boolean isDemoMode() {
        return false;
    }

    @Override
    public Typeface getBoldFont() {
        return getBoldTypeface();
    }

    /**
     * A new connector is built from the active config's filter items on each call.
     */
    public BalancerConnector getWorkspaceList() {
        final ArrayList items = getActiveConfig().getFilter().getItems();
        return new BalancerConnector(items);
    }

    public boolean isRatingPromptEnabled() {
        return true;
    }

    /**
     * Null while no session is attached.
     */
    @Override
    public final UserAccount getSettingsProvider() {
        if (getCurrentSession() == null) {
            return null;
        }
        return getCurrentSession().getSettings();
    }

    /**
     * Resets activityRefCount to 0, which forgets any outstanding handouts, so a pending
     * navigation can launch at the next release.
     */
    public SplashController getOrCreateWindowController(final Activity activity) {
        if (windowController == null) {
            windowController = new SplashController(activity);
        }

        windowController.setActivity(activity);
        activityRefCount = 0;
        return windowController;
    }

    public final boolean showDialogIfActive(final Activity activity, final String message) {
        return showDialogIfActivityActive(activity, message, null);
    }

    /**
     * Releases one getActivity handout, then launches a pending navigation if no handouts remain.
     */
    @Override
    public final void refresh() {
        activityRefCount--;
        releaseActivityIfUnused();
    }

    public Class getNewsSearchActivityClass() {
        return NewsSearchActivity.class;
    }

    /**
     * Shows an OK dialog and returns true only when the given activity is the foreground one;
     * otherwise it returns false. The getActivity handout taken here is released at once on a
     * mismatch, or in onDismiss once the dialog closes.
     */
    public final boolean showDialogIfActivityActive(final Activity activity, String message, final Runnable callback) {
        final Context current = getActivity();
        if (current != null) {
            if (current == activity) {
                final ThemedAlertDialog dialog = new ThemedAlertDialog(current);
                dialog.setTitle(getString(StringRes.message_title));
                dialog.setMessage(message);
                // A one-element array lets both listeners share a mutable flag, so the callback
                // runs at most once, whether OK is pressed or the dialog is dismissed.
                final boolean[] callbackRun = new boolean[1];
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, current.getString(StringRes.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dw, final int iw) {
                        final Runnable runnable = callback;
                        if (runnable != null && !callbackRun[0]) {
                            callbackRun[0] = true;
                            runnable.run();
                        }
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(final DialogInterface dw) {
                        // Releasing the handout here means that a navigation queued while the
                        // dialog was up launches once it closes.
                        AbstractBaseApplication.this.refresh();
                        final Runnable runnable = callback;
                        if (runnable != null && !callbackRun[0]) {
                            callbackRun[0] = true;
                            runnable.run();
                        }
                    }
                });
                dialog.show();
                return true;
            }
            // Balances the getActivity call in the mismatch case.
            refresh();
        }
        return false;
    }

    @Override
    public StringArrayHolder buildQuery(String[] str, String s, int len) {
        return new StringArrayHolder(str);
    }

    public Class getLaunchActivityClass() {
        return null;
    }

    public boolean isTradeSignalsEnabled() {
        return false;
    }

    /**
     * Runs on the main looper through messageHandler.
     */
    @Override
    public final void postRunnable(final Runnable r) {
        messageHandler.post(r);
    }

    public ConnectionListener getBackgroundListener() {
        return backgroundListener;
    }

    public boolean isPushRegistered() {
        return false;
    }

    @Override
    public TimedLabel createTimedLabel(String s, long time, String s1, String s2, String s3, String s4, Boolean flag) {
        return new TimedLabel(s, time);
    }

    public final ConnectionListener getForegroundListener() {
        return foregroundListener;
    }

    public boolean isWidgetEnabled() {
        return false;
    }

    @Override
    public void applyLocale() {
        LocaleWrapper.applyLocale(appContext, AppNavigation.locale);
    }

    public boolean isLandscapeOnly() {
        return false;
    }

    public Class getSplashActivityClass() {
        return SplashScreenActivity.class;
    }

    /**
     * Does nothing when request is null. Otherwise the request is stored on the session, which
     * must exist, and the chart launch is queued through setPendingNavigation instead of being
     * started at once; ChartId carries the tag's string or null.
     */
    public final void openChart(Activity activity, ChartOpenRequest request, Class activityClass, Integer requestCode, boolean finishOnConfigChange) {
        final BaseTradingSession session = getCurrentSession();
        Intent intent = new Intent(this, activityClass);
        if (request != null) {
            session.storeOrder(request);
            intent.putExtra("ChartId", request.getTag() != null ? request.getTag().toString() : null);
            intent.putExtra("FinishWhenConfigurationChanged", finishOnConfigChange);
            setPendingNavigation(new ActivityLauncher(activity, intent, 0, 0, false, false, requestCode));
        }
    }

    @Override
    public final void logError(final String message, final Exception exception) {
        Log.e("AndroidMobile", message, exception);
    }

    /**
     * The returned list becomes the ListenerGroup delegates in onCreate.
     */
    public abstract List getStartupTabs();

    public final void openDefaultChart(Activity activity, ChartOpenRequest request, Integer requestCode, boolean finishOnConfigChange) {
        openChart(activity, request, DefaultChartInstrumentActivity.class, requestCode, finishOnConfigChange);
    }

    public ViewSupplier createActivityRouter(final Context context) {
        return null;
    }

    public final void openTradingDefaultChart(Activity activity, ChartOpenRequest request, Integer requestCode, boolean finishOnConfigChange) {
        openChart(activity, request, TradingDefaultChartInstrumentActivity.class, requestCode, finishOnConfigChange);
    }

    public abstract SearchHandler createStorageFactory();

    /**
     * A WhiteLabelApplication builds providers from its trading APIs 0 and 1, both marked LOCAL;
     * if API 0 is null, the list is empty and API 1 is not queried. Other apps take the providers
     * from the active config. getEnvironment must parse as an int, or NumberFormatException is
     * thrown.
     */
    public List getTradingProviders() {
        if (this instanceof WhiteLabelApplication) {
            final List space = new ArrayList<>();
            final WhiteLabelApplication custom = (WhiteLabelApplication) this;

            final VeldeFenTradingAPI source = custom.createTradingApi(0);
            if (source != null) {
                final VeldeFenTradingInfo info = source.getTradingInfo();
                final int environment = Integer.parseInt(info.getEnvironment());
                final String platform = info instanceof TradingInfoWithName ?
                        ((TradingInfoWithName) info).getName() : null;
                final TradingProvider.Source providerSource = TradingProvider.Source.LOCAL;
                space.add(new TradingProvider(providerSource, environment,
                        null, info.getProviderName(), platform,
                        source.getClass().getName(), info.getProviderDisplayName()));

                final VeldeFenTradingAPI secondSource = custom.createTradingApi(1);
                final VeldeFenTradingInfo secondInfo = secondSource.getTradingInfo();
                final int secondEnvironment = Integer.parseInt(secondInfo.getEnvironment());
                space.add(new TradingProvider(providerSource, secondEnvironment,
                        null, secondInfo.getProviderName(), platform,
                        secondSource.getClass().getName(), secondInfo.getProviderDisplayName()));
            }

            return space;
        }

        return getActiveConfig().getListeners();
    }

    /**
     * As with openNewsSearch, the editor opens through the pending-navigation queue with the
     * slide-in animation.
     */
    public final void openNewsProviderEditor(Activity activity) {
        Class activityClass = getNewsProviderEditorClass();
        Intent intent = new Intent(this, activityClass);
        setPendingNavigation(new ActivityLauncher(activity, intent, AnimRes.slide_in, 0, false));
    }

    public abstract ShortMapping createSubscriptionManager();

    public TreeNode getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * Never marks the screen as started from a notification.
     */
    public final void openQuote(Workspace workspace, Quote2 quote, Activity activity, boolean showChart) {
        openQuoteScreen(workspace, quote, activity, showChart, false);
    }

    public boolean isSmartTradingEnabled() {
        return false;
    }

    public final UserAccount getUserConfig() {
        return getCurrentSession() == null ? null : getCurrentSession().getSettings();
    }

    /**
     * Restore defaults (AppPreferences): drops the current user's stored settings, so the
     * defaults apply again; RestoreDefaultsTask then reloads the configuration.
     */
    public final void resetSettings() {
        SharedPreferences prefs = unnamed.UserWorkspaceStore.getUserPreferences(this, getUserConfig());
        if (prefs != null) {
            // commit writes synchronously before it returns; nothing happens when the store gives
            // no preferences.
            prefs.edit().clear().commit();
        }
    }

    /**
     * True while a session with a signed-in user exists; a guest (no user name) is not logged in.
     */
    public boolean isLoggedIn() {
        final UserAccount user = getUserConfig();
        return user != null && !user.isGuest();
    }

    /**
     * With showChart, a chart screen opens through the pending queue, the trading one when the
     * quote has a trading symbol. Otherwise the quote is subscribed if it has a symbol, the quote
     * and workspace are registered on the session, and the full quote screen starts at once with
     * their ids as extras. A session is required.
     */
    public final void openQuoteScreen(Workspace workspace, Quote2 quote, Activity activity, boolean showChart, boolean fromNotification) {
        WorkspaceInstrument settings = quote.getBasicQuote();
        if (showChart) {
            ChartOpenRequest request = new ChartOpenRequest(null, null, quote, workspace);
            if (settings.getTradingSymbol() == null) {
                openQuoteListChart(activity, request, null, false);
            } else {
                openTradingChart(activity, request, null, false);
            }
        } else {
            final BaseTradingSession session = getCurrentSession();
            if (settings.getSymbol() != null) {
                QuoteSubscriber subscriber = new QuoteSubscriber(session.getStreamHandler(), mainHandler);
                QuoteSubscriptions.subscribe(quote, true, AppNavigation.getInstance().getWorkspaceSettings(), subscriber);
            }
            // Only integer handles travel in the intent, so the screen must look the objects up on
            // the same session.
            int quoteId = session.addHandle(quote);
            int workspaceId = session.setPendingWorkspace(workspace);
            Intent intent = new Intent(activity, QuoteListFullQuoteActivity.class);
            intent.putExtra("quote.id", quoteId);
            intent.putExtra("workspace.id", workspaceId);
            if (fromNotification) {
                intent.putExtra("com.veldefen.extra_is_started_from_notification", true);
            }
            intent.putExtras(new Bundle());
            activity.startActivity(intent);
        }
    }

    public boolean isTradingSupported() {
        return false;
    }

    public final BaseTradingSession getCurrentSession() {
        return (BaseTradingSession) sessionHolder.get();
    }

    /**
     * Clears currentActivity so that getActivity returns null until the next setCurrentActivity,
     * and launches at once if no handouts are outstanding; otherwise the launch waits for refresh.
     */
    public final void setPendingNavigation(final ActivityLauncher launcher) {
        currentActivity = null;
        pendingNavigation = launcher;
        releaseActivityIfUnused();
    }

    @Override
    public StudyEngine getStudyEngine() {
        return StudyEngine.getInstance();
    }

    /**
     * The chart database that attachDataEngine stored; null until it is loaded.
     */
    public ChartStudies getChartStudies() {
        return (ChartStudies) engineHolder.get();
    }

    public boolean isNoOp() {
        return false;
    }

    public float getPixelRatio() {
        return serviceLocator.getChartScale();
    }

    public final void openNewsSearch(Activity activity) {
        Class activityClass = getNewsSearchActivityClass();
        Intent intent = new Intent(this, activityClass);
        setPendingNavigation(new ActivityLauncher(activity, intent, AnimRes.slide_in, 0, false));
    }

    @Override
    public final void attachBaseContext(final Context base) {
        // The locale wrapper is applied before super, so the Application's own resources use it;
        // MultiDex is installed straight after, before the values below are loaded.
        final Context baseContext = LocaleWrapper.wrap(base);
        super.attachBaseContext(baseContext);
        MultiDex.install(this);

        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // Cache common objects
        appContext = baseContext;
        density = baseContext.getResources().getDisplayMetrics().density;
        scaledDensity = appContext.getResources().getDisplayMetrics().scaledDensity;

        resources = appContext.getResources();

        // ANDROID_ID can be null, in which case DeviceIdHelper supplies an id.
        deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            deviceId = DeviceIdHelper.generate(appContext);
        }

        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;

        ChartConfig.loadResources(appContext.getResources());

        try {
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionCode = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // Only the name gets a fallback; appVersionCode stays null when the package is not
            // found.
            appVersionName = "2.1.1";
        }

        // The smaller screen side in dp is compared with 552. Example: 1080×1920 px at density 3
        // gives 360 dp, not a tablet; 1600×2560 px at density 2 gives 800 dp, a tablet.
        isTablet = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels)
                / density >= 552.0F;

        final String fontFamily = resources.getString(StringRes.font_family);
        // Fonts are loaded only when font_family is not empty, otherwise both typefaces stay null;
        // the assets must be named after the family plus "-Regular.ttf" and "-Bold.ttf".
        if (!"".equals(fontFamily)) {
            regularTypeface = Typeface.createFromAsset(appContext.getAssets(), fontFamily + "-Regular.ttf");
            boldTypeface = Typeface.createFromAsset(appContext.getAssets(), fontFamily + "-Bold.ttf");
        }

        // Environment setup, globals and font registration come last, after appContext and
        // resources are set.
        AppEnvironment2.getInstance().setContext(appContext);
        AppGlobals.init(appContext, this);
        FontUtils.registerFontFamily();
    }

    @Override
    public final Context getContext() {
        return getApplicationContext();
    }

    public boolean isBetaBuild() {
        return false;
    }

    // messages 2, 3 and 4 report the feed state to the current activity
    public boolean handleInternalMessage(final Message message) {
        final int what = message.what;
        if (what != 4 && what != 3 && what != 2) {
            return false;
        }
        hasPendingFeed = (what == 2);
        pendingMessageType = (byte) what;
        notifyCurrentActivity();
        return true;
    }

    public final void openQuoteListChart(Activity activity, ChartOpenRequest request, Integer requestCode, boolean finishOnConfigChange) {
        openChart(activity, request, DefaultChartInstrumentActivity.class, requestCode, finishOnConfigChange);
    }

    @Override
    public final Executor getExecutor() {
        return serviceLocator.getExecutor();
    }

    /**
     * Runs the load on the shared executor and returns the task so the caller can stop it.
     */
    public StoppableWorker startConfigDownload(final ChartConfig2 current, final ChartConfig2 update) {
        final ConfigLoadTask task = new ConfigLoadTask(getBaseContext(), this, current, update);
        getExecutor().execute(task);
        return task;
    }

    public abstract boolean isLoginRequired();

    /** The news list screen class (BaseApplication gives NewsListActivity). */
    public abstract Class getNewsActivityClass();

    /**
     * Opens the tutorials screen at the named tips page (BaseActivity.openVeldefenPage; the
     * analysis screen opens "alerts", the tutorials tab "root").
     */
    public void openTradingChart(Activity activity, String tipIndex) {
        Intent intent = new Intent(activity, com.veldefen.ui.tutorials.TutorialsActivity.class);
        intent.putExtra("com.veldefen.tutorials.path", tipIndex);
        activity.startActivity(intent);
    }

    public final void openTradingChart(Activity activity, ChartOpenRequest request, Integer requestCode, boolean finishOnConfigChange) {
        openChart(activity, request, TradingChartInstrumentActivity.class, requestCode, finishOnConfigChange);
    }

    /**
     * Only empties the session holder; the static chart style and any idle task are left as they
     * are.
     */
    public final void clearCurrentSession() {
        sessionHolder.set(null);
    }

    /** The activity last attached to the app (null when none is). */
    public final Activity getCurrentActivity() {
        return currentActivity;
    }

    public final boolean isActivityAttached() {
        return currentActivity != null;
    }

    /**
     * Unlike openQuoteScreen, this subscribes with the workspace's own basic workspace and queues
     * the launch through setPendingNavigation. The extras carry the item position, the workspace
     * title and the hidden state, and the chart is not forced open. A session is required.
     */
    public final void openTradingFullQuote(Quote2 quote, int itemPos, Activity activity, Workspace workspace) {
        final BaseTradingSession session = getCurrentSession();
        WorkspaceInstrument settings = quote.getBasicQuote();
        if (settings.getSymbol() != null) {
            QuoteSubscriber subscriber = new QuoteSubscriber(session.getStreamHandler(), mainHandler);
            QuoteSubscriptions.subscribe(quote, true, workspace.getBasicWorkspace(), subscriber);
        }
        int quoteId = session.addHandle(quote);
        int workspaceId = session.setPendingWorkspace(workspace);
        Intent intent = new Intent(activity, TradingFullQuoteActivity.class);
        intent.putExtra("quote.id", quoteId);
        intent.putExtra("workspace.id", workspaceId);
        Bundle bundle = new Bundle();
        bundle.putInt("itemPos", itemPos);
        bundle.putString("WORKSPACE_NAME", workspace.getTitle());
        bundle.putBoolean("com.veldefen.trade.IS_QUOTE_HIDDEN", settings.isHidden());
        bundle.putBoolean("com.veldefen.force_chart_expanded", false);
        intent.putExtras(bundle);
        setPendingNavigation(new ActivityLauncher(activity, intent, 0, 0, false, false));
    }

    /**
     * Instrument types with no matching page set fall back to page set 2 through findProviderById.
     */
    @Override
    public QuotePageList findQuotePage(Quote2 quote, List providers) {
        // The page sets are the config's <fullquote type="..."> entries, keyed by instrument type.
        return findProviderById(quote.getBasicQuote().getInstrumentType(), providers);
    }

    public TradingAccountSettingsFragment createTradingAccountHandler(final Context context, final VeldeFenTradingAccount account) {
        return new TradingAccountSettingsFragment(context, account);
    }

    /**
     * True when the config's getMarginRight value, read through getVersionValue, is exactly -1.
     */
    public boolean isDefaultLotSizeUnset() {
        return getVersionValue() == -1.0F;
    }

    /**
     * Only flags the task cancelled, and only while a session exists; the posted runnable stays
     * queued and returns early when it runs.
     */
    public void cancelIdleTimeout() {
        if (getCurrentSession() != null) {
            final IdleTimeoutTask task = idleTimeoutTask;
            if (task != null) {
                task.cancelled = true;
            }
        }
    }

    @Override
    public final OrderCache getEventBus() {
        return eventBus;
    }

    /**
     * The app-wide bus that screens register their FlagSet listeners with and that settings changes are
     * announced on (AppEventBus, one per process).
     */
    public AppEventBus getConfigStore() {
        return AppEventBus.getInstance();
    }

    /**
     * variant true selects SliderQuoteAdapter; both adapters receive the same arguments.
     */
    public QuoteAdapter createQuoteListAdapter(final Handler handler, final WorkspaceDTO items, final int context, final QuoteListFragment tag, final boolean variant) {
        if (variant)
            return new SliderQuoteAdapter(handler, items, context, tag, variant);
        return new QuoteAdapter(handler, items, context, tag, variant);
    }

    public boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public OrderSettings createOrder(double price, VeldeFenTradingSettings settings, OrderSide side, PriceBook book, int decimals) {
        OrderSettings orderSettings = new OrderSettings();
        orderSettings.setLimitEnabled(settings.isDefaultTakeProfitOn());
        orderSettings.setStopEnabled(settings.isDefaultStopLossOn());
        orderSettings.setAmount(price);
        orderSettings.setLimitPipsMode(true);
        double takeProfitPips = 100;
        orderSettings.setLimitPips(takeProfitPips);
        orderSettings.setStopPipsMode(true);
        double stopLossPips = 50;
        orderSettings.setStopPips(stopLossPips);
        if (settings.isSpreadMinDistanceForStopLossAndTakeProfit()) {
            Quote bidsTopOfBook = book.getBidsTopOfBook();
            // A buy is measured from the best ask and a sell from the best bid.
            Quote referenceQuote = book.getAsksTopOfBook();
            OrderSide buy = OrderSide.BUY;
            if (side != buy) {
                referenceQuote = bidsTopOfBook;
            }
            // keep the stop loss and take profit at least one spread away from the price
            double spreadOffset = Math.abs(book.getSpread()) * TradingUtils.pipValues[decimals];
            // decimals must be a valid index into pipValues.
            double takeProfit = TradingUtils.offsetPrice(referenceQuote.getPrice(), takeProfitPips, decimals, side, false);
            double stopLoss = TradingUtils.offsetPrice(referenceQuote.getPrice(), stopLossPips, decimals, side, true);
            // Each level is pushed one spread further from the entry. Example for a buy: a take
            // profit of 1.1100, a stop of 1.0950 and a spread offset of 0.0002 give a limit of
            // 1.1102 and a stop of 1.0948; a sell subtracts from the limit and adds to the stop.
            orderSettings.setLimitPrice(side == buy ? takeProfit + spreadOffset : takeProfit - spreadOffset);
            orderSettings.setStopPrice(side == buy ? stopLoss - spreadOffset : stopLoss + spreadOffset);
            // Pips modes are switched off so that the absolute prices just set are used.
            orderSettings.setLimitPipsMode(false);
            orderSettings.setStopPipsMode(false);
        }
        return orderSettings;
    }

    /**
     * Empty hook that setCurrentActivity calls after each assignment.
     */
    public void onActivitySet() {}

    public boolean isSoundEnabled() {
        return true;
    }

    public boolean isNotificationsEnabled() {
        return true;
    }

    public boolean isVibrationEnabled() {
        return true;
    }

    /**
     * True when either config value differs from the current one; the comparisons use exact float
     * equality, so any difference counts.
     */
    public final boolean isConfigChanged(ChartConfig2 config) {
        boolean sameVersion = getVersionValue() == config.getMarginRight();
        boolean sameScale = getPixelRatio() == config.getMarginLeft();
        return !sameVersion || !sameScale;
    }

    public boolean isWatchlistEnabled() {
        return true;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /**
     * The count is reset to 0 before the launch, and the queued launcher is cleared after it, so
     * each one runs once.
     */
    public final void releaseActivityIfUnused() {
        if (activityRefCount <= 0) {
            ActivityLauncher launcher = pendingNavigation;
            if (launcher != null) {
                activityRefCount = 0;
                launcher.launch();
                pendingNavigation = null;
            }
        }
    }

    public boolean isCompactMode() {
        return false;
    }

    public boolean isTradeHistoryEnabled() {
        return true;
    }

    /**
     * Passes upd and policies on as the third and fourth arguments and, as the fifth, whether the
     * config cache's regions text is non-blank.
     */
    public final DisclaimerState loadConfig(final Startable init, final ChartConfig2 config, final ApplicationConfigStore cache, final boolean upd, final boolean policies) throws IOException, InterruptedException, JSONException, SAXException {
        return loadNetworkConfig(init, cache, upd, policies, !unnamed.StringUtils3.isBlank(config.getCache().getRegions()));
    }

    public boolean usesExtendedIdleTimeout() {
        return false;
    }

    public boolean isAutoLoginEnabled() {
        return true;
    }

    public abstract DisclaimerState loadNetworkConfig(Startable event, ApplicationConfigStore cache, boolean required, boolean update, boolean emailPolicies) throws IOException, InterruptedException, JSONException, SAXException;

    /**
     * Loads market metadata only when both a session and chart studies are attached; otherwise it
     * does nothing, and the later attach call starts it.
     */
    public final void refreshStreamingState() {
        final BaseTradingSession session = getCurrentSession();
        final ChartStudies engine = getChartStudies();

        if (session != null && engine != null) {
            session.loadMarketMetadata(getExecutor(), getBaseContext(), engine);
        }
    }

    public boolean isAutoRefreshEnabled() {
        return true;
    }

    public abstract boolean performLogin(Startable event, boolean required) throws IOException, InterruptedException, JSONException, SAXException;

    /**
     * Same guard as refreshStreamingState, but loads the providers.
     */
    public final void refreshEngineState() {
        final BaseTradingSession session = getCurrentSession();
        final ChartStudies engine = getChartStudies();

        if (session != null && engine != null) {
            session.loadProviders(getExecutor(), getBaseContext(), engine);
        }
    }

    public boolean isChartToolbarEnabled() {
        return true;
    }

    /**
     * Whether quote lists show the instrument's base symbol and, below it, its name, as the chart
     * does; apps that sync the two override this.
     */
    public boolean isChartSyncEnabled() {
        return false;
    }

    /**
     * Whether a guest's edits are saved to the server as well; apps that allow it override this.
     */
    public boolean canSaveRemotely() {
        return false;
    }

    /**
     * Whether the pages of a full quote are shown as tabs in their standard order (overview,
     * trends, news...) rather than in the order they were added.
     */
    public boolean areTabsEnabled() {
        return true;
    }

    public boolean isOrderPanelEnabled() {
        return true;
    }

    public AuthToken createAuthToken(String key, String token) {
        return null;
    }

    /**
     * Needs only a session, not the chart studies.
     */
    public final void refreshSessionData() {
        final BaseTradingSession session = getCurrentSession();
        if (session != null) {
            session.startIndicatorSync(getExecutor(), getBaseContext());
        }
    }

    public boolean isKioskMode() {
        return false;
    }

    /**
     * Each non-null return counts as a handout that must be balanced by refresh, and a pending
     * navigation stays queued until then; a null return is not counted.
     */
    @Override
    public final Activity getActivity() {
        Activity current = this.currentActivity;
        if (current != null) {
            activityRefCount++;
        }
        return current;
    }

    public View createSplashView(final Context context) {
        return null;
    }

    /**
     * The upsell banner shown at the foot of quote pages to users without a subscription; the base
     * app has none, apps with an upsell offer override this.
     */
    public View createBannerView(final Context context) {
        return null;
    }

    public boolean isPriceAlertsEnabled() {
        return true;
    }

    public WidgetProvider createDataProvider() {
        return null;
    }

    public boolean isStreamingEnabled() {
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Registers one tracker for both activity and component callbacks, replaces the SERIF typeface
     * with a bundled regular font, and sets the analytics listener delegates before registering
     * them with the context.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AppLifecycleTracker tracker = new AppLifecycleTracker();
        registerActivityLifecycleCallbacks(tracker);
        registerComponentCallbacks(tracker);
        TypefaceUtils.replaceTypeface(getApplicationContext(), "SERIF", "Roboto-Regular.ttf");
        ListenerGroup.getInstance().setDelegates(getStartupTabs());
        ListenerGroup.getInstance().register(getContext());
        AnalyticsBridge.attach(ListenerGroup.getInstance());
    }

    @Override
    public Handler getHandler() {
        return mainHandler;
    }

    public AlertDefaultsDto getConfigurator() {
        return configurator;
    }

    public boolean isLocationEnabled() {
        return true;
    }

    @Override
    public final ChartStyle getChartStyle() {
        return getSessionOrDefault();
    }

    public float getTextScale() {
        return serviceLocator.getFontSize();
    }

    public boolean isQuoteSubscriptionEnabled() {
        return true;
    }

    /** Whether the quote screens open with their quote selector; variants without it override this. */
    public boolean shouldStartOnLaunch() {
        return true;
    }

    @Override
    public ChartHost getChartHost() {
        return this;
    }

    public ChartConfig2 getActiveConfig() {
        return serviceLocator.getConfig();
    }

    /**
     * Does nothing when connected is true or no session exists; otherwise it flags any earlier
     * task cancelled and posts a new one for the current session on mainHandler. A connected call
     * does not cancel a pending task; cancelIdleTimeout does that.
     */
    public final void scheduleIdleTimeout(final boolean connected) {
        if (!connected) {
            final BaseTradingSession session = getCurrentSession();
            if (session != null) {
                final IdleTimeoutTask previous = this.idleTimeoutTask;
                if (previous != null) {
                    previous.cancelled = true;
                }

                idleTimeoutTask = new IdleTimeoutTask(session);
                if (usesExtendedIdleTimeout()) {
                    mainHandler.postDelayed(idleTimeoutTask, 120000L);
                }
                else {
                    // Example: with the defaults, the task runs 5000 ms later, or 120000 ms later
                    // when usesExtendedIdleTimeout returns true.
                    mainHandler.postDelayed(idleTimeoutTask, getIdleTimeoutMillis());
                }
            }
        }
    }

    public boolean isNewsFeedEnabled() {
        return true;
    }

    @Override
    public final ShortMapping getSubscriptionManager() {
        return subscriptionManager;
    }

    public final AppSettings getAppSettings() {
        return this;
    }

    // AppSettings: the application's settings interface. Where the app already has the member
    // under its own name, the AppSettings name hands over to it.

    @Override
    public ShortMapping getSettings() {
        return getSubscriptionManager();
    }

    @Override
    public String translate(String in) {
        return localize(in);
    }

    @Override
    public byte getLevel(String ability) {
        // Unparsable ability text yields -1, which is what parseByte returns for it.
        return parseByte(ability);
    }

    @Override
    public QuotePageList createSeries(Quote2 symbol, List options) {
        return findQuotePage(symbol, options);
    }

    @Override
    public ProviderQuery createIndicator(String id, TimedLabel head) {
        return createLabeledValue(id, head);
    }

    @Override
    public TimedLabel createLabel(String label, long date, String a, String h, String l, String c, Boolean flag) {
        return createTimedLabel(label, date, a, h, l, c, flag);
    }

    @Override
    public FullQuoteFragment createChart(Quote2 item, Workspace source, com.veldefen.ui.ExpandState range) {
        return createQuoteFragment(item, source, range);
    }

    @Override
    public SearchHandler getOptions() {
        return getStorageFactory();
    }

    /** The tab screen's news ticker (CeltickTwoRowsView is the app's ActivityController). */
    @Override
    public ActivityController showDialog(Activity activity, BaseTradingSession session) {
        return new CeltickTwoRowsView(activity, session);
    }

    /** The app's client id for the licence check: the session id its ClientIdentity carries. */
    @Override
    public String getClientId() {
        return getSessionId();
    }

    /** Hours a failed licence check still passes on a fresh config: the app's mode byte. */
    @Override
    public byte getLicenseGracePeriod() {
        return getMode();
    }

    /** The news search suggestions provider is declared under the app's package. */
    @Override
    public String getAuthority() {
        return getPackageName() + ".NewsSuggestionsProvider";
    }

    /** The calendar search suggestions provider is declared under the app's package. */
    @Override
    public String getSearchAuthority() {
        return getPackageName() + ".CalendarSuggestionsProvider";
    }

    // Per-app flags: builds override them (DemoTradingApplication turns running and visible off
    // and sets mode 0).

    /** Trading accounts are fetched from the server (AccountRepository.loadAccounts). */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public byte getMode() {
        return 0;
    }

    /**
     * True while an activity is attached.
     */
    @Override
    public boolean isActive() {
        return isActivityAttached();
    }

    @Override
    public boolean isEnabled() {
        // Reads the service locator singleton, not the cached field.
        return getServiceLocator().isFeatureEnabled();
    }

    @Override
    public Class getDefaultClass() {
        return getLaunchActivityClass();
    }

    @Override
    public String getDescription() {
        // The application label as loaded through the package manager.
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    @Override
    public unnamed.NewsListFragment getDataSource() {
        return new unnamed.NewsListFragment();
    }

    @Override
    public String getVersion() {
        return appVersionName;
    }

    /**
     * Parses the bundled config asset; the stream is closed in finally even when parsing throws,
     * and null is returned when there is no asset stream.
     */
    public ChartConfig2 loadBundledConfig(final Startable event) throws IOException, SAXException {
        final InputStream stream = new ApplicationConfigStore(getBaseContext()).openApplicationConfigAsset();
        ChartConfig2 result = null;
        if (stream != null) {
            try {
                result = new ConfigParser3(event).parse(stream);
            }
            finally {
                stream.close();
            }
        }
        return result;
    }

    public boolean isLowMemoryDevice() {
        return serviceLocator.isLowMemory();
    }

    @Override
    public StringListProvider getStringProvider() {
        // A new provider with empty names and values is made on each call.
        return new StringListProvider() {
            @Override
            public String[] getNames() {
                return new String[0];
            }

            @Override
            public String[] getValues() {
                return new String[0];
            }
        };
    }

    public abstract String getConfigUrlSuffix();

    /**
     * Parses the stored config only when no last_config_url is recorded or the recorded one ends
     * with getConfigUrlSuffix. Example: a stored "x/b.xml" with suffix "a.xml" returns null
     * without opening the file, while a stored "x/a.xml", or no entry at all, opens it.
     */
    public ChartConfig2 loadStoredConfig(final Startable event) throws IOException, SAXException {
        final ApplicationConfigStore resource = new ApplicationConfigStore(getBaseContext());
        final SharedPreferences preferences = resource.getPreferences();
        ChartConfig2 result = null;

        String urlSuffix = preferences.getString("last_config_url", null);

        InputStream stream;
        if (urlSuffix != null && !urlSuffix.endsWith(getConfigUrlSuffix())) {
            stream = null;
        } else {
            stream = resource.openApplicationConfig();
        }

        if (stream != null) {
            try {
                result = new ConfigParser3(event).parse(stream);
            }
            finally {
                stream.close();
            }
        }
        return result;
    }

    @Override
    public void onMessage(String message, HashMap parameters) {
        sendAnalyticsEvent(message, parameters);
    }

    /**
     * Reads getMarginRight of the active config; isDefaultLotSizeUnset and isConfigChanged compare
     * against this value.
     */
    public float getVersionValue() {
        return serviceLocator.getConfig().getMarginRight();
    }

    /**
     * Nothing is shown while no activity is attached; the state stays in pendingMessageType until
     * the next feed message.
     */
    public void notifyCurrentActivity() {
        final Activity current = this.currentActivity;
        if (current != null) {
            showFeedStatus(current);
        }
    }

    public Sized getStorageManager() {
        return storageManager;
    }

    /**
     * Finds the BaseActivity directly or as an ActivityGroup's current child, and returns unless
     * that activity is resumed.
     */
    public void showFeedStatus(final Activity activity) {
        final BaseActivity host;
        if (activity instanceof BaseActivity) {
            host = (BaseActivity) activity;
        }
        else if (activity instanceof ActivityGroup) {
            final ActivityGroup group = (ActivityGroup) activity;
            host = (group.getCurrentActivity() instanceof BaseActivity) ? (BaseActivity) group.getCurrentActivity() : null;
        }
        else
            host = null;
        if (host == null || !host.isResumed) {
            return;
        }
        switch (pendingMessageType) {
            case 2: {
                if (hasPendingFeed) {
                    // The connected text is applied once: hasPendingFeed is cleared only when
                    // refreshAnnouncements accepts the text, and later calls with the flag clear
                    // show the current announcement instead.
                    if (host.refreshAnnouncements(getString(StringRes.app_name) + " Feed " + getString(StringRes.feed_connected))) {
                        hasPendingFeed = false;
                    }
                    break;
                }
                host.showCurrentAnnouncement();
                break;
            }
            case 3: {
                // Messages 3 and 4 differ only in the disconnected or unavailable text.
                host.clearAnnouncementFilter(getString(StringRes.app_name) + " Feed " + getString(StringRes.feed_disconnected));
                break;
            }
            case 4: {
                host.clearAnnouncementFilter(getString(StringRes.app_name) + " Feed " + getString(StringRes.feed_unavailable));
                break;
            }
        }
    }

    /**
     * Identity by default; translate forwards here.
     */
    @Override
    public String localize(String s) {
        return s;
    }

    public Class getRegistrationActivityClass() {
        return VeldeFenRegistrationActivity.class;
    }

    /**
     * Casts, so a current activity that is not a FragmentActivity throws ClassCastException; null
     * is returned as null.
     */
    public FragmentActivity getCurrentFragmentActivity() {
        return (FragmentActivity) currentActivity;
    }

    /**
     * Clears only when given the same activity, so a late call from a closing activity leaves a
     * newer one in place.
     */
    public final void clearCurrentActivity(final Activity activity) {
        Activity current = this.currentActivity;
        if (current != null && current.equals(activity)) {
            this.currentActivity = null;
        }
    }

    public String[] getExtraPermissions() {
        return new String[0];
    }

    /**
     * Stops services with the flags (true, false), whereas the idle task uses (false, true).
     */
    public final void refreshSession() {
        final BaseTradingSession session = getCurrentSession();
        if (session != null) {
            session.stopServicesAsync(getBaseContext(), true, false);
        }
    }

    /**
     * Runnable posted by scheduleIdleTimeout. It is skipped once cancelled; otherwise it stops the
     * captured session's services when no activity is attached or that session is no longer
     * current. If an activity has reattached within the delay and the session is unchanged,
     * nothing is stopped.
     */
    public final class IdleTimeoutTask implements Runnable {
        /**
         * Volatile, so a cancel set on one thread is seen when run executes on the handler's
         * thread.
         */
        public volatile boolean cancelled;
        public final BaseTradingSession session;

        public IdleTimeoutTask(final BaseTradingSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            if (cancelled) return;

            if (!isActivityAttached() || session != getCurrentSession()) {
                session.stopServicesAsync(getBaseContext(), false, true);
            }
        }
    }
}
