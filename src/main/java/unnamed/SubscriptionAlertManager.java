/*
 * Decides, per module, whether to warn the user that a subscription is expiring or has expired,
 * and shows the warning as a dialog or as an announcement in the current activity. initialize must
 * run first: it sets the application and per-user preferences, clears earlier state, then passes
 * each module's Subscription to handleSubscription, directly or through checkSubscription.
 * Expired-announcement alerts go to registerAlert, which queues them in pendingAlerts and replays
 * them when an activity resumes. Dialog alerts go to showAlertWhenResumed, which waits for a
 * usable activity before showPremiumDialog records the time and posts PremiumDialogRunnable.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;
import com.veldefen.ui.trading.account.TradingAccountDialogs;
import com.veldefen.ui.views.announcement.InformationListItem;
import com.veldefen.utils.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class SubscriptionAlertManager {
    /**
     * Per-user feature data; checkSubscription reads a module's Subscription items from it.
     */
    public final SubscriptionFeatureCache configRepository;
    /**
     * Set by setApplication and null until then, so handleSubscription and showPremiumDialog throw
     * NullPointerException if called earlier; holds the shown timestamps and the ask flags.
     */
    public SharedPreferences preferences;
    /**
     * Announcement ids returned by searchAnnouncements, mapped to module id and activity; filled
     * by ExpiredAlertRunnable, pruned on activity destroy or resume, emptied by clearState.
     */
    public HashMap activeDialogs; // Integer(uuid) -> Pair[String, BaseActivity]
    /**
     * Written by markDismissed and setDismissed and read by isDismissed; a missing key counts as
     * not dismissed.
     */
    public HashMap dismissedFlags; // java.lang.String -> Boolean
    public final BaseTradingSession subscriptionRepository;
    /**
     * Every alert queued by registerAlert; all access locks on the list itself because the resume
     * callback iterates it while other code may add to it or clear it.
     */
    public final List pendingAlerts; // Pair[java.lang.String, Subscription]
    /**
     * Shared resume/destroy callbacks, created once by registerAlert and unregistered by
     * markDismissed.
     */
    public ActivityLifecycleAdapter lifecycleCallbacks;
    /**
     * In-memory copy of the last dialog time in epoch seconds, under the same key as the
     * preference.
     */
    public final HashMap lastShownTimes; // java.lang.String -> java.lang.Integer

    /**
     * Empty bodies for all seven lifecycle callbacks, so the anonymous subclasses below override
     * only resume or destroy.
     */
    public abstract static class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        public ActivityLifecycleAdapter() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }

    /**
     * Only the collections are created here; application and preferences stay null until
     * setApplication or initialize runs.
     */
    public SubscriptionAlertManager(BaseTradingSession subscriptionRepository,
                              SubscriptionFeatureCache configRepository) {
        super();
        this.subscriptionRepository = subscriptionRepository;
        this.configRepository = configRepository;
        this.activeDialogs = new HashMap();
        this.dismissedFlags = new HashMap();
        this.pendingAlerts = new ArrayList();
        this.lastShownTimes = new HashMap();
    }

    /**
     * For example "signals" gives "ask_subscription_alert_signals"; DontShowAgainListener writes
     * the negated checkbox state under this key.
     */
    public final String askAlertKey(java.lang.String moduleId) {
        return ("ask_subscription_alert_" +moduleId);
    }

    /**
     * Returns false for every moduleId, which turns off the dialog branch of handleSubscription.
     */
    public final boolean isAlertEnabled(String moduleId) {
        return false;
    }

    /**
     * Returns at once unless one of the two gates is on. Otherwise each Subscription item of the
     * module's feature for the current user goes to handleSubscription; if reading fails with
     * IOException or JSONException, the single subscription from PurchaseCache is used instead,
     * and nothing happens when that is null.
     */
    public final void checkSubscription(String moduleId, String referenceProduct, int[] daysToCheck) {
        if (!isAlertEnabled(moduleId) && !shouldAlertOnExpiry(moduleId)) {
            return;
        }
        try {
            for (Subscription subscription : (List<Subscription>) configRepository.getFeature(
                    subscriptionRepository.getSettings().getUserId(), moduleId).getItems()) {
                handleSubscription(moduleId, subscription, daysToCheck);
            }
        } catch (IOException | JSONException ex) {
            ex.printStackTrace();
            Subscription subscription1 = (new PurchaseCache(AbstractBaseApplication.appContext,
                    subscriptionRepository.getSettings(), moduleId)).getSubscription();
            if (subscription1 != null) {
                handleSubscription(moduleId, subscription1, daysToCheck);
            }
        }
    }

    /**
     * Splits on a literal '|' (escaped because split takes a regex), so "7|3|1" gives {7, 3, 1}.
     * Any part that is not an integer, including the single empty part from an empty string, makes
     * Integer.parseInt throw NumberFormatException; a null argument throws NullPointerException.
     */
    public static int[] parseIntList(String arg) {
        String[] strings = arg.split("\\|");
        int[] daysToAnnounce = new int[strings.length];
        for (int i = 0; i < daysToAnnounce.length; i++) {
            daysToAnnounce[i] = Integer.parseInt(strings[i]);
        }
        return daysToAnnounce;
    }

    public final void clearState() {
        // Walks a snapshot of the entries; each posted task captures its own activity and id, so
        // the clear below does not affect tasks already posted.
        for (Map.Entry entry : new ArrayList<Map.Entry>(activeDialogs.entrySet())) {
            final BaseActivity activity = (BaseActivity) ((Pair) entry.getValue()).second;
            final Integer val = (Integer) entry.getKey();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.handleAnnouncementAt(val);
                }
            });
        }


        // Locked like every other access to pendingAlerts, so the resume callback never sees the
        // list mid-clear.
        synchronized (pendingAlerts) {
            pendingAlerts.clear();
        }
        dismissedFlags.clear();
        activeDialogs.clear();
    }

    /**
     * Boolean.TRUE.equals treats a missing key and a stored false alike, both giving false.
     */
    public boolean isDismissed(String moduleId) {
        return Boolean.TRUE.equals(dismissedFlags.get(moduleId));
    }

    /**
     * Holds the epoch seconds of the last dialog for the module; 0 or absent means none was
     * recorded, which handleSubscription relies on.
     */
    public final String subscriptionTimestampKey(String moduleId) {
        return ("subscription_dialog_ts__" + moduleId);
    }

    /**
     * Unregistering stops the shared resume replay for every queued module, not only this one, and
     * needs application to be set.
     */
    public final void markDismissed(String moduleId) {
        dismissedFlags.put(moduleId, Boolean.TRUE);
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public final void handleSubscription(String moduleId, Subscription subscription, int[] days) {
        int daysRemaining;

        // Expiry announcements are queued before the dialog check runs, so one module can get
        // both.
        if (shouldAlertOnExpiry(moduleId)) {
            registerAlert(moduleId, subscription);
        }

        if (isAlertEnabled(moduleId)) {
            if (subscription.isExpired()) {

                // Only these two module ids get a dialog once expired; days -1 makes
                // PremiumDialogRunnable pick the expired text.
                if ("premium".equals(moduleId) || "com_netstation_terminal".equals(moduleId)) {
                    showAlertWhenResumed(moduleId, subscription, -1);
                }
            } else {
                daysRemaining = subscription.getExpiresInDays();
                // A threshold fires when it equals the remaining days, or when it is larger and no
                // dialog was recorded yet. With days {7,3,1}, 5 days left and no timestamp, 7
                // fires and 3 and 1 do not; with a timestamp stored, only an exact match fires,
                // e.g. 3 when 3 days remain.
                for (int j = 0; j < days.length; j++) {
                    // Reread on every pass; when showPremiumDialog runs directly it has already
                    // written the new time, so a later larger threshold sees a dialog as shown.
                    boolean hasBeenShown = preferences.getInt(subscriptionTimestampKey(moduleId), 0) != 0;
                    int day = days[j];
                    if (day == daysRemaining || (!hasBeenShown && daysRemaining < day)) {
                        showAlertWhenResumed(moduleId, subscription, daysRemaining);
                    }
                }
            }

        }

    }

    /**
     * setApplication must come before anything that reads preferences, and clearState drops
     * dialogs and queued alerts from an earlier run.
     */
    public void initialize(AbstractBaseApplication application) {
        setApplication(application);

        clearState();

        TreeNode2 navigation = application.getActiveConfig().getLayout();
        AnalysesConfig analysesConfig = subscriptionRepository.getThemeProvider().getEntry("Veldefen_General");
        if (analysesConfig != null) {
            AnalysesDemoDto demo = analysesConfig.getDemo();

            if (demo != null) {

                String tokenName = demo.getServer();

                // Returning here ends initialize, so the navigation loop below is skipped too when
                // the server string is null.
                if (tokenName == null) {
                    return;
                }

                String[] services = tokenName.split("\\|");

                for (AnalysisDemoDto demoDto : (Iterable<AnalysisDemoDto>)demo.getAnalysisDemoList()) {
                    String demoFeature = demoDto.getFeatureType();

                    ItemGroup2 navigatorNode = (navigation != null) ? navigation.findChild(
                            demoFeature) : null;

                    // Only demo features absent from the navigation layout are checked, with
                    // thresholds from the demo's daysToAnnounce string.
                    if (navigatorNode == null) {
                        // If no such navigator node exists, this module is not
                        // available for this user, anyway.
                        checkSubscription((demoFeature), demoDto.getDemoId(),
                                parseIntList(demo.getDaysToAnnounce()));
                    } else {
                        // This module is enabled anyway, let's not check
                        continue;
                    }
                }
            }
        }

        // Each navigation child with a cached subscription goes to handleSubscription; the
        // thresholds come from the navigation title, which must be a '|'-separated integer list or
        // parseIntList throws.
        if (navigation != null){
            for (ItemGroup2 child : (List<ItemGroup2>) navigation.getChildren()) {
                java.lang.String base_product_name = child.getCode();
                Subscription sub = (new PurchaseCache(application.getApplicationContext(),
                                                                 subscriptionRepository.getSettings(),
                                                                 base_product_name)).getSubscription();
                if (sub != null){
                    handleSubscription(base_product_name, sub,
                                             parseIntList(navigation.getTitle()) );
                }
            }
        }
    }

    /**
     * Returns false for every argument, which turns off the announcement path in
     * handleSubscription and the replay branch of the resume callback.
     */
    public final boolean shouldAlertOnExpiry(String arg) {
        return false;
    }

    public final void showExpiredAlert(String moduleId, Subscription subscription,
                                  BaseActivity activity) {
        // Posted with runOnUiThread, so ExpiredAlertRunnable reads and writes activeDialogs on
        // that activity's UI thread.
        activity.runOnUiThread(new ExpiredAlertRunnable(this, activity, moduleId));
    }

    public final void openPurchase(String moduleId, BaseActivity activity) {
        // "signals" opens live-account options, passing the activity as AccountAddListener only
        // when it implements it; any other id starts the purchase screen with the module id in the
        // feature extra.
        if (moduleId.equals("signals")) {
            TradingAccountDialogs dialog = new TradingAccountDialogs(activity,
                    this.application.getChartStyle(),
                    ((activity instanceof TradingAccountDialogs.AccountAddListener)
                            ? (TradingAccountDialogs.AccountAddListener) activity : null ), null);
            dialog.showLiveAccountOptions(false);
        } else {
            Intent intent = new Intent().setClass(activity, NewVeldefenPurchaseActivity.class);
            intent.putExtra("com.veldefen.purchase.items.feature", moduleId);
            activity.startActivity(intent);
        }
    }

    public void setDismissed(String moduleId, boolean dismissed) {
        // Unlike markDismissed, this leaves the lifecycle callbacks registered.
        dismissedFlags.put(moduleId, dismissed);
    }

    public void setApplication(AbstractBaseApplication application) {
        // The preferences belong to the user in the session settings at the moment of this call.
        this.application = application;
        UserAccount settings = subscriptionRepository.getSettings();
        this.preferences = UserWorkspaceStore.getUserPreferences(application.getApplicationContext(), settings);
    }

    public AbstractBaseApplication application;

    /**
     * Queues first, then shows at once when the current activity is a BaseActivity; the queue lets
     * each later resumed activity get the alert too. Callbacks are registered only while the field
     * is null, so repeated calls share one set.
     */
    public final void registerAlert(String moduleId, Subscription subscription) {
        synchronized (pendingAlerts) {
            pendingAlerts.add(Pair.of(moduleId, subscription));
        }

        Activity activity = AppNavigation.getCurrentActivity();
        if (activity instanceof BaseActivity) {
            showExpiredAlert(moduleId, subscription, (BaseActivity) activity);
        }

        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ActivityLifecycleAdapter() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);

                    if (activity instanceof BaseActivity) {
                        Set<Map.Entry> keys = activeDialogs.entrySet();
                        for (Map.Entry entry : keys) {
                            if (((BaseActivity)((Pair) entry.getValue()).second).equals(activity)) {
                                // Removing through the entry set and leaving the loop at once
                                // avoids a ConcurrentModificationException on the next step; only
                                // the first entry for the activity is dropped.
                                keys.remove(entry);
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    if (activity instanceof BaseActivity) {

                        List l = pendingAlerts;
                        // Held for the whole replay so registerAlert and clearState cannot change
                        // the queue meanwhile.
                        synchronized (l) {

                            for (Iterator itPend = pendingAlerts.iterator(); itPend.hasNext(); ) {

                                Pair pendingAlert = (Pair) itPend.next();


                                if (shouldAlertOnExpiry((String) pendingAlert.first)) {
                                    showExpiredAlert((String) pendingAlert.first,
                                            (Subscription) pendingAlert.second, (BaseActivity) activity);
                                } else {

                                    // A copy is walked because entries are removed from
                                    // activeDialogs inside the loop; an entry goes only when
                                    // handleAnnouncementAt returns true for its id.
                                    List l2 = new ArrayList<>(activeDialogs.entrySet());
                                    for (Iterator itAct = l2.iterator(); itAct.hasNext(); ) {
                                        Map.Entry activeEntry = (Map.Entry) itAct.next();

                                        Integer uuid = (Integer) activeEntry.getKey();
                                        if (((String) ((Pair)activeEntry.getValue() ).first)
                                                    .equals(pendingAlert.first)) {
                                            if ( ((BaseActivity) activity).handleAnnouncementAt(uuid)) {
                                                activeDialogs.remove(uuid);
                                            }
                                        }
                                    }

                                }

                            }
                        }
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public final void showAlertWhenResumed(final String moduleId, final Subscription subscription,
                                        final int days) {
        // Showing waits when no BaseActivity is in front (a null current activity also fails
        // instanceof) or when the front one is a LoginActivity.
        Activity current = AppNavigation.getCurrentActivity();
        boolean flag;
        if (current instanceof BaseActivity) {
            flag = (current instanceof LoginActivity);
        } else {
            flag = true;
        }
        if (flag) {
            // One-shot: on the first resumed BaseActivity that is not a LoginActivity, it
            // unregisters itself before showing, so the dialog appears once.
            application.registerActivityLifecycleCallbacks(
                    new ActivityLifecycleAdapter() {
                        @Override
                        public void onActivityResumed(Activity activity) {
                            super.onActivityResumed(activity);
                            if (activity instanceof BaseActivity && !(activity instanceof LoginActivity)) {
                                application.unregisterActivityLifecycleCallbacks(this);
                                showPremiumDialog(moduleId, subscription, days, (BaseActivity) activity);
                            }
                        }
                    }
            );
        } else {
            showPremiumDialog(moduleId, subscription, days, (BaseActivity) current);
        }
    }

    public final void showPremiumDialog(String moduleId, Subscription subscription, int days,
                                   final BaseActivity activity) {
        // Epoch seconds cast to int; recording before posting means the next threshold check
        // already sees a dialog as shown, and both the preference and lastShownTimes get the same
        // value.
        int seconds = (int) (System.currentTimeMillis() / 1000L);
        preferences.edit().putInt(subscriptionTimestampKey(moduleId), seconds).apply();
        lastShownTimes.put(subscriptionTimestampKey(moduleId), seconds);
        activity.runOnUiThread(new PremiumDialogRunnable(this, moduleId, days, subscription, activity));
    }


    public static class PremiumDialogRunnable implements Runnable {
        public final SubscriptionAlertManager manager;
        public final String moduleId;
        public final int days;
        public final Subscription subscription;
        public final BaseActivity activity;
        public PremiumDialogRunnable(SubscriptionAlertManager subscriptionAlertManager,
                              String moduleId, int days,
                              Subscription subscription, BaseActivity activity) {
            manager = subscriptionAlertManager;
            this.moduleId = moduleId;
            this.days = days;
            this.subscription = subscription;
            this.activity = activity;
        }

        @Override
        public void run() {
            // value stays null for any other module id, and for "premium" in a terminal session;
            // the null check below then skips the dialog. days below zero selects expired text,
            // otherwise days fills the message.
            String value = null;
            String btnPositive = null;
            Resources resources = manager.application.getResources();
            if (moduleId.equals("com_netstation_terminal")) {
                if (days < 0) {
                    value = resources.getString(StringRes.premiumExpiredMessage);
                    btnPositive = resources.getString(StringRes.expiredPositiveButton);
                } else {
                    value = resources.getString(StringRes.premiumExpiringMessage, Integer.valueOf(days));
                    btnPositive = resources.getString(StringRes.expiringPositiveButton);
                }
                // Reuses the premium strings and swaps the word only in the message, not in the
                // button text.
                value = value.replace("Premium", "Terminal");


            } else if (moduleId.equals("premium")) {
                boolean flag = manager.subscriptionRepository.getSettings().isTerminal();
                if (!flag) {
                    boolean flag1;
                    if (days < 0) {
                        flag1 = true;
                    } else {
                        flag1 = false;
                    }
                    if (flag1) {
                        value = resources.getString(StringRes.premiumExpiredMessage);
                        btnPositive = resources.getString(StringRes.expiredPositiveButton);
                    } else {
                        value = resources.getString(StringRes.premiumExpiringMessage, Integer.valueOf(days));
                        btnPositive = resources.getString(StringRes.expiringPositiveButton);
                    }
                }
            } else if (moduleId.equals("signals")) {
                if (days < 0) {
                    value = resources.getString(StringRes.signalsExpiredMessage);
                } else {
                    value = resources.getString(StringRes.signalsExpiringMessage, Integer.valueOf(days));
                }
                btnPositive = resources.getString(StringRes.signalsPositiveButton);
            } else if (moduleId.equals("indian_analyses") ||
                       moduleId.equals("forex_analyses") || moduleId.equals("us_analyses")) {
                boolean demo = subscription.isTrial();
                if (days < 0) {
                    if (moduleId.equals("indian_analyses")) {
                        value = (demo ?
                                     resources.getString(StringRes.indianAnalysesTrialExpiredMessage)
                                     : resources.getString(StringRes.indianAnalysesExpiredMessage));
                    } else if (moduleId.equals("forex_analyses")) {
                        value = (demo ?
                                     resources.getString(StringRes.forexAnalysesTrialExpiredMessage)
                                     : resources.getString(StringRes.forexAnalysesExpiredMessage));
                    } else {
                        value = (demo ?
                                     resources.getString(StringRes.usAnalysesTrialExpiredMessage)
                                     : resources.getString(StringRes.usAnalysesExpiredMessage));
                    }
                    btnPositive = resources.getString(StringRes.expiredPositiveButton);
                } else {
                    if (moduleId.equals("indian_analyses")) {
                        if (demo) {
                            value = resources.getString(StringRes.indianAnalysesTrialExpiringMessage, Integer.valueOf(days));
                        } else {
                            value = resources.getString(StringRes.indianAnalysesExpiringMessage, Integer.valueOf(days));
                        }
                    } else if (moduleId.equals("forex_analyses")) {
                        if (demo) {
                            value = resources.getString(StringRes.forexAnalysesTrialExpiringMessage, Integer.valueOf(days));
                        } else {
                            value = resources.getString(StringRes.forexAnalysesExpiringMessage, Integer.valueOf(days));
                        }
                    } else {
                        if (demo) {
                            value = resources.getString(StringRes.usAnalysesTrialExpiringMessage, Integer.valueOf(days));
                        } else {
                            value = resources.getString(StringRes.usAnalysesExpiringMessage, Integer.valueOf(days));
                        }
                    }
                    btnPositive = resources.getString(StringRes.expiringPositiveButton);
                }
            }

            if (value == null) {
                return;
            }

            ThemedAlertDialog builder = new ThemedAlertDialog(activity);
            builder.setTitle(StringRes.subscriptionAlertTitle);
            View view = View.inflate(activity, ResourceIds4.subscriptionAlertLayout, null);


            TextView txtNotice = (TextView) view.findViewById(ViewIds.subscriptionMessage);
            ViewStyles.applyDefaultTheme(txtNotice);
            txtNotice.setText(value);
            txtNotice.setTextColor(AppNavigation.getAppState().getTextColor());
            CheckBox checker = (CheckBox) view.findViewById(ViewIds.dontShowAgainCheck);
            ViewStyles.applyDefaultTheme(checker);
            checker.setText(StringRes.dontShowAgain);
            checker.setTextColor(AppNavigation.getAppState().getTextColor());
            checker.setOnCheckedChangeListener(new DontShowAgainListener(this));

            builder.setView(view, 0, 0, 0, 0);
            // -1 and -3 are the values of DialogInterface.BUTTON_POSITIVE and BUTTON_NEUTRAL: the
            // positive button opens the purchase flow, the neutral one has an empty listener.
            builder.setButton(-1, btnPositive, new PurchaseClickListener(this));
            builder.setButton(-3, resources.getString(StringRes.dismissButton),
                              new DismissClickListener(this));
            builder.setOnDismissListener(new DialogDismissListener(this));
            builder.show();
            return;
        }

        public static class DialogDismissListener implements DialogInterface.OnDismissListener {
            public final PremiumDialogRunnable runnable;

            public DialogDismissListener(PremiumDialogRunnable premiumdialogrunnable) {
                super();
                runnable = premiumdialogrunnable;
            }

            @Override
            public void onDismiss(DialogInterface dialoginterface) {
            }
        }


        public static class DontShowAgainListener implements CompoundButton.OnCheckedChangeListener {
            public final PremiumDialogRunnable runnable;

            public DontShowAgainListener(PremiumDialogRunnable premiumdialogrunnable) {
                super();
                runnable = premiumdialogrunnable;
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
                SharedPreferences sharedpreferences = runnable.manager.preferences;
                String askAlertKey = runnable.manager.askAlertKey(runnable.moduleId);
                boolean checkedBoolean = checked;
                // Stores the inverse of the checkbox, so ticking it saves false under askAlertKey.
                sharedpreferences.edit().putBoolean(askAlertKey, !checkedBoolean).apply();
            }
        }

        public static class DismissClickListener implements DialogInterface.OnClickListener {
            public final PremiumDialogRunnable runnable;

            public DismissClickListener(PremiumDialogRunnable premiumdialogrunnable) {
                super();
                runnable = premiumdialogrunnable;
            }

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
            }
        }


        public static class PurchaseClickListener implements DialogInterface.OnClickListener {
            public final PremiumDialogRunnable runnable;

            public PurchaseClickListener(PremiumDialogRunnable premiumdialogrunnable) {
                super();
                runnable = premiumdialogrunnable;
            }

            @Override
            public void onClick(DialogInterface dialoginterface, int i) {
                // Uses the activity the dialog was built for, not whichever one is current.
                runnable.manager.openPurchase(runnable.moduleId, runnable.activity);
            }
        }


    }

    public static class ExpiredAlertRunnable implements Runnable {
        public final SubscriptionAlertManager manager;
        public final String moduleId;
        public final BaseActivity activity;
        public ExpiredAlertRunnable(SubscriptionAlertManager subscriptionAlertManager,
                             BaseActivity activity, String moduleId) {
            manager = subscriptionAlertManager;
            this.activity = activity;
            this.moduleId = moduleId;
        }

        @Override
        public void run() {
            // Stays -1 when no announcement exists for this activity and module; if several match,
            // the last in HashMap order wins.
            int previousId = -1;

           Set<Map.Entry> activeAlertInfo = manager.activeDialogs.entrySet();
            for (Map.Entry entry : activeAlertInfo) {
                if ( ((BaseActivity) ((Pair) entry.getValue()).second).equals(activity)
                        && ((String) ((Pair) entry.getValue()).first)
                                    .equals(moduleId)) {
                    previousId = ((Integer)entry.getKey()).intValue();
                }
            }

            // The returned id is stored with module and activity; for "signals" the text reads
            // "Your signals subscription has expired".
            int uuid = activity.searchAnnouncements("Your " + moduleId + " subscription has expired",
                     new ExpiredAlertListener(this), false, previousId);
            manager.activeDialogs.put(Integer.valueOf(uuid), com.veldefen.utils.Pair.of(moduleId, activity));
        }

         public static class ExpiredAlertListener implements InformationListItem.ItemActionListener {

            public final ExpiredAlertRunnable runnable;
                public ExpiredAlertListener(ExpiredAlertRunnable expiredalertrunnable)
                {
                    super();
                    runnable = expiredalertrunnable;
                }

             @Override
             public void onItemDismissed(View view, int i) {
                 // Sets the module's dismissed flag and unregisters the shared lifecycle
                 // callbacks.
                 runnable.manager.markDismissed(runnable.moduleId);
             }

             @Override
             public void onItemClicked(View view, int i) {
             }


         }

    }




}
