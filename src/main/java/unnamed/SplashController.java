package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.login.DisclaimerActivity;
import com.veldefen.ui.splash.SplashScreenActivity;
import com.veldefen.ui.userinterests.UserInterestsActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Drives the splash screen. It runs one config load at a time, then queues the next screen
 * (disclaimer, user interests, tabs or login). It also shows the error and update dialogs and
 * optionally waits for an interstitial, bounded by a timeout. attempts and lastShownAttempt make
 * each finished load launch a screen at most once.
 */
public class SplashController
{
    /**
     * The activity that we operate on.
     */
    public Activity activity;


    /**
     * TASK: The last task to load stuff.
     */
    public AppConfigLoader preloadTask;


    /**
     * The last error that we got while loading.
     */
    public Exception error;


    /**
     * The number of download attempts that we did.
     */
    public int attempts;


    /**
     * The attempt number for which the last relevant screen was launched.
     */
    public int lastShownAttempt = -1;


    /**
     * The current dialog, if any.
     */
    public ThemedAlertDialog dialog;


    /**
     * The pending interstitial ad instance.
     */
    public Disposable interstitial;


    /**
     * The disclaimer instance to display.
     */
    public Disclaimer disclaimer;


    /**
     * The timeout task to start the app, if the interstitial is not ready.
     */
    public Runnable timeoutTask;


    /**
     * The flag to indicate that the disclaimer was accepted.
     */
    public boolean accepted;


    /**
     * The user name.
     */
    public String userName;


    /**
     * The flag to indicate that the activities are ready to be shown.
     */
    public boolean ready, mainReady;


    /**
     * The flag to indicate that the activity is paused.
     */
    public boolean paused;


    /**
     * The maximum number of milliseconds until we force loading.
     */
    public final int timeout = 10000;


    /**
     * The creates a new SplashScreen controller for the activity.
     *
     * @param activity The activity.
     */
    public SplashController(Activity activity)
    {
        this.activity = activity;
    }


    /**
     * Updates the activity to operate on.
     *
     * @param activity The activity.
     */
    public void setActivity(Activity activity)
    {
        // Later dialogs, intents and preference lookups all use this activity.
        this.activity = activity;
    }


    /**
     * Marks the UI as resumed and launches the next screen or (re)starts loading.
     */
    public void onResume()
    {
        // we have resumed
        paused = false;

        // nothing to do while finishing
        if (activity.isFinishing()) {
            return;
        }

        // launch directly if the data has already been loaded
        if ((attempts != 0) && canLaunchNext()) {
            // attempts is 0 on the first resume, so the first resume always starts loading. When a
            // task is still running, startPreloadTask returns at once.
            launchNextScreen();
            return;
        }

        // initialize the task
        startPreloadTask();
    }


    /**
     * Marks the UI as paused and dismisses the current dialog.
     */
    public void dismissDialog()
    {
        // we have paused
        paused = true;

        // dismiss dialog
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a later dismissDialog does not dismiss the same dialog again.
            dialog = null;
        }
    }


    /**
     * Call this method from {@link Activity#onActivityResult(int, int, Intent)}.
     *
     * @param requestCode The request code, e.g. the one to identify the disclaimer activity.
     * @param resultCode  The result code from that activity.
     * @param data        The optional data.
     * @return False if the result came from the disclaimer activity, else true.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // we have returned from the disclaimer activity
        if (requestCode != 1) {
            // Request code 1 is the value launchIntent passes for the disclaimer screen. Any other
            // result is left to the caller.
            return true;
        }

        // check whether disclaimer was not accepted
        if (resultCode != Activity.RESULT_OK) {
            // The disclaimer was declined: log out when session settings exist, and close the
            // splash. The disclaimer is still cleared below.
            AbstractBaseApplication app = getApp();
            BaseTradingSession session = app.getCurrentSession();
            AppEnvironment2 services = app.getServiceLocator();

            if ((session != null) && (session.getSettings() != null)) {
                LogoutTask task = new LogoutTask(
                        activity,
                        services,
                        session.getSettings(),
                        null
                );
                task.start(services.getExecutor());
            }
            activity.finish();
        }

        // the disclaimer has been handled
        disclaimer = null;
        return false;
    }

    public void initLastAdTime(){
        AbstractBaseApplication app = getApp();
        // isInterstitialDue unboxes this value, so it must be set before that runs. Starting at 0
        // makes the first interval check compare against time 0.
        if(app.lastEventTime == null){
            app.lastEventTime = 0L;
        }
    }

    /**
     * Gets a flag to indicate whether we have the previously cached configuration.
     *
     * @return The flag to indicate whether we can use the configuration.
     */
    public final boolean canUseConfiguration()
    {
        AbstractBaseApplication app = getApp();

        // A version of -1 counts as no usable configuration. The session's trading client must
        // also report ready.
        return ((app.getActiveConfig().getMarginLeft() != -1.0F) &&
                (app.getChartStudies() != null) &&
                (null != app.getCurrentSession()) &&
                app.getCurrentSession().getTradingClientOf().getStatus().isReady());
    }


    /**
     * Returns whether an interstitial ad should be preloaded and stores the result in the preferences.
     *
     * @return Whether we should preload an interstitial ad.
     */
    public final boolean shouldPreloadInterstitial()
    {
        AbstractBaseApplication app = getApp();
        BaseTradingSession session = app.getCurrentSession();
        if (session == null) {
            return false;
        }

        // Side effect: with ads disabled, "preload_interst" is reset to false. Otherwise, unless
        // hidden permanently, it is set to true. isInterstitialDue reads this flag.
        boolean adsEnabled = session.getFilterSet().isAdsEnabled();
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(activity, session.getSettings());
        boolean hideInterstitialPermanently = prefs.getBoolean("should_show_announcement", false);

        // if ads are disabled, we should show nothing
        if (!adsEnabled) {
            prefs.edit().putBoolean("preload_interst", false).apply();
            return false;
        }

        if (hideInterstitialPermanently) {
            return false;
        }

        // Written only when it changes, which saves an extra apply.
        if (!prefs.getBoolean("preload_interst", false)) {
            prefs.edit().putBoolean("preload_interst", true).apply();
        }

        return true;
    }


    /**
     * Proceeds to the next activity.
     */
    public final void proceed()
    {
        // Lets canLaunchNext pass even while an update is required.
        startRequested = true;

        // With preloading wanted and a disposed interstitial, only the pending flag is stored and
        // no screen is launched here.
        if ((shouldPreloadInterstitial()) && (interstitial != null) && (interstitial.isDisposed())) {
            markInterstitialPending();
        } else if (canLaunchNext()) {
            launchNextScreen();
        }
    }


    /**
     * The flag to indicate that a start was requested.
     */
    public boolean startRequested = false;


    /**
     * Handles the resulting error from the task.
     *
     * @param error The error, if any.
     */
    public final void handleLoadError(Exception error)
    {
        // in case of error that we have no initial configs yet
        if (!ready) {
            String message = activity.getString(StringIds2.initialLoadFailed);
            getApp().refreshSession();
            showMessageDialog(message);
            return;
        }

        // let's handle the case of successful download
        if (error == null) {
            // act on the result
            AbstractBaseApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showUpdatePrompt();
                }
            });
            return;
        }

        // let's handle the case of errors
        boolean network = isNetworkException(error);
        boolean parse = isParseException(error);

        // we cannot handle unknown errors in any meaningful way
        if (network || parse) {
            // With a cached configuration still usable, a network or parse failure continues as if
            // the load had succeeded.
            if (canUseConfiguration()) {
                showUpdatePrompt();
                return;
            }
            String errorMessage = network ? getNetworkErrorMessage() : getFailureMessage();
            showErrorDialog(errorMessage);
            return;
        }

        // we cannot recover from this
        AndroidLogger.logErrorWithTag(
                "AndroidMobile",
                "Failed to start the application on downloading.",
                error
        );
        // Any other error is logged and rethrown, which ends the start-up.
        throw new RuntimeException(
                "Failed to start the application on downloading.",
                error
        );
    }

    public final void showUpdatePrompt() {
        // Nothing is shown while paused. The next onResume decides again.
        if (paused) {
            return;
        }
        if (isUpdateRequired()) {
            AbstractBaseApplication app = getApp();

            // only an update button, no cancellation
            if (app.isLowMemoryDevice()) {
                Placeholders.showOptionDialog(
                        activity,
                        StringIds2.updateDialogTitle,
                        StringIds2.updateDialogMessage,
                        StringIds2.updateButton,
                        false,
                        this::onUpdateConfirmClick
                );
            } else {
                Placeholders.showCancelableConfirmDialog(
                        activity,
                        StringIds2.updateDialogTitle,
                        StringIds2.updateDialogMessage,
                        StringIds2.updateButton,
                        StringIds2.cancelButton,
                        false,
                        this::onUpdateDialogClick
                );
            }
        } else {
            // No update is needed, so the start counts as requested.
            startRequested = true;
            proceed();
        }
    }

    /**
     * Initiate the next activity.
     */
    public final void launchNextScreen()
    {
        // load the extra parameters
        Intent intent = null;
        Bundle bundle = activity.getIntent().getExtras();
        // Extras of a launch marked "fromNotif" are kept in AppNavigation.sharedBundle, but only
        // while AppNavigation.retryCount is positive.
        if ((bundle != null) &&
                (bundle.getString("fromNotif") != null) &&
                (AppNavigation.retryCount > 0))
        {
            bundle.putString("fromNotif", "fromNotif");
            AppNavigation.sharedBundle = bundle;
        }

        boolean disclaimerNew = false;
        AbstractBaseApplication app = getApp();
        BaseTradingSession session = app.getCurrentSession();

        // disclaimer new or changed --> we need to display the disclaimer activity
        if ((disclaimer != null) && (!accepted)) {
            intent = new Intent(activity, DisclaimerActivity.class);
            intent.putExtra("com.veldefen.disclaimer_is_new_version", true);
        }

        // session available --> user interests or tabs
        else if (session != null && mainReady) {
            if (accepted) {
                if (Placeholders.needsInterestPage(activity, session)) {
                    intent = createUserInterestsIntent();
                    SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(
                            activity,
                            session.getSettings()
                    );
                    // The shown flag is written as the intent is built, before the screen actually
                    // opens.
                    prefs.edit()
                            .putBoolean("user_interest_page_shown", true)
                            .apply();
                } else {
                    intent = createTabsIntent();

                    // A default search text is filled in only when none is set and the config has
                    // search entries.
                    if ((AppNavigation.getInstance().getSearchText() == null)
                        && (session.getAppConfig().getSearchEntries().size() > 0)) {
                        AppNavigation.setSearchText(session.getAppConfig().getInstrumentName());
                    }
                }
            } else {
                intent = createTabsIntent();
            }
        }

        // otherwise the login screen
        else {
            intent = new Intent(activity, app.getChartClass());
            intent.putExtra("USERNAME", userName);

            if (!accepted) {
                // Without an accepted disclaimer, the login screen gets
                // "com.veldefen.override_back" set to false.
                intent.putExtra("com.veldefen.override_back", false);
            }
        }

        if (!mainReady) {
            // Without mainReady, the session is refreshed while the next screen is queued.
            getApp().refreshSession();
        }

        if (intent != null) {
            // A launch result is required only for the disclaimer screen.
            launchIntent(intent, disclaimerNew || ((disclaimer != null) && !accepted));

            if ((session != null)
                    && (session.getSettings() != null)
                    && (session.getSettings().getUserId() != null))
            {
                EmailPolicyManager policies = getApp().getDisclaimerPolicies();
                if (policies != null) {
                    policies.checkAndFetch(
                            getApp(),
                            activity,
                            0,
                            false,
                            session.getSettings().getUserId(),
                            false
                    );
                }
            }
        } else {
            activity.finish();
        }
        // Ties this launch to the current attempt. canLaunchNext needs lastShownAttempt below
        // attempts, so the same load never launches twice.
        lastShownAttempt = attempts;
    }

    /**
     * Launches the resulting intent.
     *
     * @param intent     The intent to launch.
     * @param disclaimer The flag to indicate whether to require a launch result.
     */
    public final void launchIntent(Intent intent, boolean disclaimer)
    {
        // no transition animation
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // create the action
        ActivityLauncher action;
        // Integer.valueOf(1) is the request code onActivityResult checks for. The action is queued
        // on the application, not started here.
        if (disclaimer) {
            action = new ActivityLauncher(
                    activity,
                    intent,
                    0,
                    RequestCodes.disclaimer,
                    false,
                    false,
                    Integer.valueOf(1)
            );
        } else {
            // pass on the launch data when asked to
            if ((activity.getIntent() != null) &&
                    (activity.getIntent().getBooleanExtra("com.veldefen.FILL_DATA", false)))
            {
                // FILL_IN_DATA copies the launching intent's data onto the new intent, replacing
                // any data it already had.
                intent.fillIn(
                        activity.getIntent(),
                        Intent.FILL_IN_DATA
                );
            }
            action = new ActivityLauncher(activity, intent);
        }

        // add to queue
        getApp().setPendingNavigation(action);
    }

    /**
     * Checks whether we can launch the next activity.
     *
     * @return The flag.
     */
    public final boolean canLaunchNext()
    {
        // let's see if we have a configuration to launch with
        return ((preloadTask == null) && (lastShownAttempt < attempts)) &&
                ((interstitial == null) || (timeoutTask == null))
                && (!isUpdateRequired() || startRequested);
    }

    /**
     * Starts the load task.
     */
    public final void startPreloadTask()
    {
        // task in progress
        if (preloadTask != null) {
            return;
        }

        // schedule task
        attempts++;

        AbstractBaseApplication app = getApp();
        preloadTask = new AppConfigLoader(app, attempts)
        {
            public void handleProgress(Integer progress)
            {
                // handle the task progress
                super.onResultPublished(progress);

                // handle configuration refresh
                if (progress == AppConfigLoader.PROGRESS_MAX) {
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AppEnvironment2.getInstance().getNetworkConfig().getWorkspaceSettings() != null) {
                                maybeLoadInterstitial();
                            }
                        }
                    });
                }
            }
            @Override
            public void onResultPublished(Object r) {
                // Published results must be Integers, or this cast throws.
                handleProgress((Integer) r);
            }
            @Override
            public void onError(int action, Exception error, Boolean maintenance)
            {
                // the task is over
                SplashController.this.preloadTask = null;
            }
            @Override
            public void onComplete(
                    int action,
                    Exception error,
                    boolean ready,
                    boolean accepted,
                    Boolean maintenance,
                    String userName,
                    Disclaimer disclaimer)
            {
                super.onComplete(
                        action,
                        error,
                        ready,
                        accepted,
                        maintenance,
                        userName,

                        disclaimer
                );

                // update the fields
                SplashController.this.error = error;
                SplashController.this.accepted = accepted;
                SplashController.this.ready = ready;
                SplashController.this.userName = userName;
                SplashController.this.disclaimer = disclaimer;
                // A null maintenance value counts as false.
                SplashController.this.mainReady = (maintenance == Boolean.TRUE);
                // the task is over
                SplashController.this.preloadTask = null;

                // ignore the result if we're paused
                if (SplashController.this.paused) {
                    // While paused, the result stays in the fields and the next onResume acts on
                    // it. No error dialog is shown for it.
                    return;
                }

                // handle the result
                handleLoadError(error);
            }
        };
        preloadTask.start(app.getExecutor());
    }

    /**
     * Gets whether the given exception relates to network errors.
     *
     * @param error The error to check.
     * @return The flag to indicate whether the error is related to the network.
     */
    public static boolean isNetworkException(Exception error)
    {
        return (error instanceof IOException) || (error instanceof SocketTimeoutException);
    }

    /**
     * Gets whether the given exception relates to parsing errors.
     *
     * @param error The error to check.
     * @return The flag to indicate whether the error is related to parsing.
     */
    public static boolean isParseException(Exception error)
    {
        // Matches by class name, ignoring case. For example, "JsonParseException" and
        // java.text.ParseException both count.
        String type = error.getClass().getName();
        return type.toLowerCase().contains("parseexception");
    }

    public final void maybeLoadInterstitial() {
        // Keeps at most one interstitial per controller.
        if (interstitial != null) {
            return;
        }
        if (!isInterstitialDue()) {
            return;
        }

        loadInterstitial();
    }

    /**
     * Returns whether the user's level allows interstitials, preloading is enabled
     * and the minimum interval since the last ad has passed.
     *
     * @return Whether an interstitial is due.
     */
    public final boolean isInterstitialDue() {
        AppEnvironment2 services = AppEnvironment2.getInstance();
        BrokerAccount group;
        if (getApp().getCurrentSession() != null) {
            group = getApp().getCurrentSession().getSettings().getGroup();
        } else{
            group  = null;
        }
        // The level comes from the session's group when one is found, otherwise from the default
        // level.
        int level = services.getAuthInfo().getPriority();
        int group_storage = level;
        if (group != null){
            group_storage = group.isShowAds();
        }
        if(!FlagUtils.isNonZero(group_storage)){
            return false;
        }
        SharedPreferences prefs = null;
        if (getApp().getCurrentSession() != null){
            prefs = UserWorkspaceStore.getUserPreferences(activity, getApp().getCurrentSession().getSettings());
        } else{
            prefs = UserConfigStorage.getPreferences(activity);
        }
        boolean hideInterstitialPermanently = prefs.getBoolean("should_show_announcement", false);
        if (hideInterstitialPermanently) {
            return false;
        }
        boolean preload_interst = prefs.getBoolean("preload_interst", false);
        if(!preload_interst){
            return false;
        }

        long timeFrequency = 0;
        AbstractBaseApplication app = getApp();
        long currentTime = System.currentTimeMillis();
        timeFrequency = app.getServiceLocator().getAuthInfo().getRank();
        // The integer division truncates to whole seconds before the cast, and the interval is
        // compared in seconds. For example, 59,999 ms elapsed gives 59, which is not due for an
        // interval of 60.
        if ((double)((currentTime - app.lastEventTime)/1000) >= timeFrequency){
            return true;
        }
        return false;
    }

    public final void markInterstitialPending() {
        BaseTradingSession session = getApp().getCurrentSession();
        if (session == null) {
            return;
        }

        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(activity, session.getSettings());
        // Only stores a per-user flag; no ad is shown here.
        prefs.edit().putBoolean("should_show_interstitial", true).apply();
    }

    /**
     * Shows the given message and a button "OK".
     *
     * @param message The message to show.
     */
    public final void showMessageDialog(String message)
    {
        if (message == null) {
            return;
        }
        // Kept in the field so dismissDialog can close it. Exceptions from show() are printed and
        // not rethrown.
        dialog = new ThemedAlertDialog(activity);
        dialog.setTitle(activity.getString(StringIds2.errorTitle));
        dialog.setMessage(message);
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(StringIds2.okButton),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do
                    }
                }
        );
        try {
            dialog.show();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }


    /**
     * Shows the given error message and buttons "Retry" and "Cancel".
     *
     * @param message The message to show.
     */
    public final void showErrorDialog(String message)
    {
        if (message == null) {
            return;
        }
        dialog = new ThemedAlertDialog(activity);
        dialog.setTitle(activity.getString(StringIds2.errorTitle));
        dialog.setMessage(message);
        dialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                activity.getString(StringIds2.retryButton),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // try loading again
                        startPreloadTask();
                    }
                }
        );
        dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                activity.getString(StringIds2.cancelButton),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // doing nothing
                    }
                }
        );
        try {
            dialog.show();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the message when the loaded data could not be read.
     *
     * @return displayed message.
     */
    public final String getFailureMessage() {
        return activity.getString(StringIds2.dataErrorMessage);
    }


    /**
     * Returns the message when failed to connect to network.
     *
     * @return displayed message.
     */
    public final String getNetworkErrorMessage() {
        return activity.getString(StringIds2.networkErrorMessage);
    }

    /**
     * Loads the interstitial ad and schedules the timeout to launch without it.
     */
    public final void loadInterstitial() {
        WidgetProvider provider = getApp().createDataProvider();
        // Loads only when no interstitial exists and a provider is present. The 10,000 ms timeout
        // starts together with the load.
        if ((interstitial == null) && (provider != null)) {
            String adUnitId = (getApp().getActiveConfig().getSettings().getTag() != null)
                    ? getApp().getActiveConfig().getSettings().getTag()
                    : activity.getString(StringIds2.defaultInterstitialId);
            // Falls back to the string resource when the config gives no interstitial id.
            interstitial = provider.openDialog(activity, adUnitId);
            interstitial.dispose();
            scheduleTimeout();
            final PerfTrace trace = PerformanceMonitor.getInstance().newTrace("interstitialLoad");
            trace.start();
            interstitial.setListener(new AdEventListener() {
                @Override
                public void onAdFailed(Exception error) {
                    trace.stop();
                    if (timeoutTask != null) {
                        // Cancelling the timeout and clearing the interstitial lets canLaunchNext
                        // pass right away.
                        getApp().getMessageHandler().removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                    interstitial = null;
                    if (paused) {
                        return;
                    }
                    if (canLaunchNext()) {
                        launchNextScreen();
                    }
                    Log.d(SplashScreenActivity.class.getCanonicalName(), error.getMessage());
                }

                @Override
                public void onAdClosed() {
                    // Records the close time that isInterstitialDue measures the interval from.
                    getApp().lastEventTime = System.currentTimeMillis();
                    interstitial = null;
                }

                @Override
                public void onAdLoaded() {
                    trace.stop();
                    if (timeoutTask != null) {
                        getApp().getMessageHandler().removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                    // When paused or while a load runs, the loaded ad is kept and nothing
                    // launches. Otherwise it is either marked pending, or dropped so the next
                    // screen launches.
                    if (!paused && preloadTask == null) {
                        if (shouldPreloadInterstitial()) {
                            markInterstitialPending();
                            return;
                        }
                        interstitial = null;
                        if (canLaunchNext()) {
                            launchNextScreen();
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks whether the installed version is older than the required one.
     *
     * @return Whether the update is required.
     */
    public final boolean isUpdateRequired()
    {
        try {
            PackageManager manager = activity.getPackageManager();
            PackageInfo pInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            // An update is required when the installed versionCode is below getPixelRatio()
            // truncated to int. An unknown package never requires one.
            return pInfo.versionCode < (int) getApp().getPixelRatio();
        } catch (PackageManager.NameNotFoundException error) {
            return false;
        }
    }

    public final Intent createTabsIntent() {
        Intent intent;
        intent = new Intent(activity, EditableTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public final Intent createUserInterestsIntent() {
        Intent intent = new Intent();
        intent.setClass(activity, UserInterestsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * The method that will be called when the user clicks the update dialog without a cancel button.
     *
     * @param dialog The dialog.
     * @param which The button.
     */
    public final void onUpdateConfirmClick(DialogInterface dialog, int which)
    {
        openStorePage();
    }


    /**
     * The method that will be called when the user clicks a button of the cancelable update dialog.
     *
     * @param dialog The dialog.
     * @param which The button.
     */
    public final void onUpdateDialogClick(DialogInterface dialog, int which)
    {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openStorePage();
            } else {
                // Any button other than the positive one continues without updating.
                proceed();
            }
    }


    /**
     * Schedules launching the next activity in case the interstitial takes too long to load.
     */
    public final void scheduleTimeout() {
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // the timeout has passed
                timeoutTask = null;
                if (paused) {
                    return;
                }
                // start the next activity
                if (canLaunchNext()) {
                    launchNextScreen();
                }
            }
        };

        // Runs once after timeout (10,000 ms) on the app's message handler, unless an ad callback
        // removes it first.
        getApp().getMessageHandler().postDelayed(timeoutTask, timeout);
    }

    /**
     * Opens the app store page.
     */
    public final void openStorePage()
    {
        try {
            // Set before opening the store, so on return canLaunchNext no longer waits on the
            // update.
            startRequested = true;
            ChartHost settings = AppEnvironment2.getInstance().getSession();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + settings.getAppId()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Reached when no app can handle the market URI.
            Toast.makeText(activity, StringIds2.storeNotFound, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the application instance.
     *
     * @return The application.
     */
    public final AbstractBaseApplication getApp()
    {
        // The activity's application must be an AbstractBaseApplication, or this cast throws.
        return (AbstractBaseApplication) activity.getApplication();
    }

}
