/*
 * Base class for the app's screens. It wraps each subclass layout in a shared frame with an action
 * bar, an announcement list and an ad container, and it applies the theme and locale taken from
 * app-wide state. onCreate reads the service locator, account and style settings before
 * super.onCreate and picks a theme from the style's name. Each setContentView overload inflates
 * the base layout and then wires the action bar, the announcement controller and the ad banner, in
 * that order. onResume starts the user session, restarts the screen if the theme or language
 * changed, and listens for calendar changes. onDataChanged uses the stored "ask_update_calendar"
 * choice to ask, skip or commit calendar changes; when permissions are missing, it defers the
 * commit through pendingAction, which the permission result runs.
 */
package com.veldefen.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.emailpolicy.EmailPolicyActivity;
import com.veldefen.ui.login.AbstractLoginActivity;
import com.veldefen.ui.login.AbstractRegistrationActivity;
import com.veldefen.ui.news.EditNewsProviderActivity;
import com.veldefen.ui.preferences.PushNotificationConfigurationActivity;
import com.veldefen.ui.preferences.PushNotificationsSettingsActivity;
import com.veldefen.ui.search.GlobalSearchActivity;
import com.veldefen.ui.tutorials.TutorialsActivity;
import com.veldefen.ui.userinterests.UserInterestsActivity;
import com.veldefen.ui.views.announcement.InformationListItem;
import com.veldefen.ui.views.announcement.InformationMessageListView;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.HashMap;
import java.util.List;

import veldefen.alerts.map.Fields;

import unnamed.ConfigLoader;
import unnamed.ActivityLauncher;
import unnamed.AdEventListener;
import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.AppUtils;
import unnamed.ArrayIds;
import unnamed.BaseTradingSession;
import unnamed.CalendarManager;
import unnamed.ChartHost;
import unnamed.ColorRes;
import unnamed.DrawableIds;
import unnamed.DrawableUtils;
import unnamed.FilteredSignal;
import unnamed.InformationMessageController;
import unnamed.IntegerRes;
import unnamed.LayoutIds;
import unnamed.LocaleWrapper;
import unnamed.LogoutTask;
import unnamed.MapObject;
import unnamed.PanelView;
import unnamed.PreferenceStore;
import unnamed.StringRes;
import unnamed.StudyEngine;
import unnamed.StyleIds;
import unnamed.ThemedAlertDialog;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.WidgetProvider;

/**
 * Implements CalendarManager.DataChangeListener so onResume can register it with CalendarManager,
 * and InformationListItem.ItemActionListener so it can pass itself as the listener when adding
 * connection messages.
 */
public abstract class BaseActivity extends FragmentActivity
        implements CalendarManager.DataChangeListener, InformationListItem.ItemActionListener {
    /**
     * Holds the position returned by addConnectionMessage in clearAnnouncementFilter and
     * refreshAnnouncements. That position is passed back on the next call and used by
     * showCurrentAnnouncement to remove the message; it is -1 before any message is added.
     */
    public int adStatus = -1;
    /**
     * Shared advertisement banner view
     */
    public static PanelView adBanner;
    /**
     * Set once in onCreate: false for the login, registration, email-policy, global-search and
     * user-interests screens, and whenever the session reports debug.
     */
    public boolean checksUpdates;
    /**
     * Sent as the "title" attribute of the page_view analytics event in onResume; when it is null,
     * the class's simple name is sent instead.
     */
    public String pageTitle;

    /**
     * Created by initAnnouncementView during setContentView. Until then it is null, so the
     * announcement helpers below return -1, false or their input unchanged.
     */
    public InformationMessageController announcementManager;
    /**
     * Compared with the clicked position in onItemClicked; a match restarts the app with the
     * current account's email.
     */
    public int announcementPosition = -1;
    /**
     * Set at the start of onDestroy, before super.onDestroy; it is separate from the framework's
     * isDestroyed().
     */
    public boolean destroyed;
    /**
     * True only from the end of onResume to the start of onPause. onDataChanged and wasResumed
     * read it so the calendar dialog is shown only while the screen is in front.
     */
    public boolean isResumed = false;

    /**
     * Built in setupActionBarDelegate, so it stays null until one of the setContentView overloads
     * has run. setActionBarTitle, setUpActionBar and setActionBarLogo must be called after that.
     */
    public ActionBarDelegate actionBar;

    /**
     * Deferred work that runs at most once, from onRequestPermissionsResult, when the calendar
     * request is granted. It is cleared after that result whether the request was granted or not.
     */
    public Runnable pendingAction;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise the calendar request.
     */
    private static final int PERMISSION_REQUEST_CALENDAR = 43852;
    /**
     * Service locator taken from the application in onCreate; isSubscribed, openProviderSettings
     * and getSettings read it.
     */
    public AppEnvironment2 session;
    /**
     * Taken from session.getCallback() in onCreate; it supplies the email in onItemClicked and is
     * passed to LogoutTask.
     */
    public UserAccount account;
    /**
     * Parent captured in onCreate; openProviderSettings uses it instead of this activity when the
     * screen is hosted inside another activity.
     */
    public Activity parentActivity;
    /**
     * Read in onCreate. Its name chooses the theme, and onResume compares it by reference with
     * AppNavigation.getAppState() to decide whether to restart.
     */
    public ChartStyle appSettings;
    /**
     * Computed once, in the constructor, from the subclass type.
     */
    public boolean showsTopBar;

    /**
     * instanceof works here because `this` already has the subclass's runtime type while the base
     * constructor runs. It is false for login, tutorials, both push-settings screens and user
     * interests.
     */
    public BaseActivity() {
        showsTopBar = (!(this instanceof AbstractLoginActivity)
                && !(this instanceof TutorialsActivity)
                && !(this instanceof PushNotificationsSettingsActivity)
                && !(this instanceof PushNotificationConfigurationActivity)
                && !(this instanceof UserInterestsActivity));
    }

    /**
     * Managed dialogs are keyed by id, and args may carry a title and message under the keys
     * showMessageDialog writes. Ids 1, 2, 4 and 13 are built here; any other id goes to the
     * framework.
     */
    @Override
    public Dialog onCreateDialog(final int id, Bundle args) {
        final ThemedAlertDialog dialogBuilder = new ThemedAlertDialog(this);
        // Title and message are applied only when present; showMessageDialog omits a key when its
        // resource id is 0.
        if (args != null) {
            final String message = args.getString("com.veldefen.extra_dialog_message");
            final String title = args.getString("com.veldefen.extra_dialog_title");
            if (message != null) {
                dialogBuilder.setMessage(message);
            }
            if (title != null) {
                dialogBuilder.setTitle(title);
            }
        }

        switch (id) {
            // The OK button calls removeDialog instead of only dismissing. That discards the
            // cached managed dialog, so the next showDialog(1, args) builds it again with the new
            // title and message.
            case 1:
                dialogBuilder.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(id);
                            }

                        });
                return dialogBuilder;
            case 2:
                // Uses its own builder, so the title and message from args are not applied to the
                // help dialog.
                final ThemedAlertDialog cDialog = new ThemedAlertDialog(this);
                cDialog.setCancelable(true);
                // The news-provider editor gets the provider help text; every other screen gets
                // the general help text.
                if (this instanceof EditNewsProviderActivity) {
                    cDialog.setMessage(Html.fromHtml(
                        getResources().getString(StringRes.news_provider_help),
                            new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(
                                        @SuppressWarnings("unused") String source) {
                                    // The source string is ignored, so each <img> tag in the help
                                    // HTML shows the same inline icon.
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                        DrawableIds.html_inline_icon);
                                    final Drawable d = new BitmapDrawable(bitmap);
                                    // Square bounds of 20 units scaled by screen density; for
                                    // example, a scaledDensity of 2.0 gives a 40 × 40 px icon.
                                    d.setBounds(0, 0, (int) (20 * AbstractBaseApplication.scaledDensity),
                                        (int) (20 * AbstractBaseApplication.scaledDensity));
                                    return d;
                                }
                            }, null));
                } else {
                    cDialog.setMessage(Html.fromHtml(
                        getResources().getString(StringRes.help_message),
                            new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(
                                        @SuppressWarnings("unused") String source) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                                        DrawableIds.html_inline_icon);
                                    final Drawable d = new BitmapDrawable(bitmap);

                                    d.setBounds(0, 0, (int) (20 * AbstractBaseApplication.scaledDensity),
                                        (int) (20 * AbstractBaseApplication.scaledDensity));
                                    return d;
                                }
                            }, null));
                }
                cDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(id);
                            }
                        });
                return cDialog;
            case 4:
                // Built by the application from AppNavigation.sharedBundle. onPrepareDialog
                // rebuilds its content each time it is shown.
                return AbstractBaseApplication.createNotificationDialog(AppNavigation.sharedBundle, this);
            // Confirmation for turning off push. "No" only dismisses; "Yes" does the unregistering
            // on a background thread.
            case 13:
                final Context context = this;
                dialogBuilder.setMessage(getResources()
                        .getString(StringRes.unregister_push_message));
                dialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE,
                        getResources().getString(StringRes.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                @SuppressWarnings("unused") int which) {
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.setButton(DialogInterface.BUTTON_POSITIVE,
                        getResources().getString(StringRes.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(@SuppressWarnings("unused") DialogInterface dialog,
                                                @SuppressWarnings("unused") int which) {
                                (new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UserAccount userAccount = getUserSession().getSettings();
                                        UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, userAccount);
                                        int cHandle = PreferenceStore.getPushDeviceId(context, userAccount);
                                        MapObject msg = new MapObject(39);
                                        msg.putInt(Fields.PUSH_DEVICES_ID.ordinal(), cHandle);
                                        msg.putStrings(Fields.PUSH_SOURCES.ordinal(), new String[]{"1|1"});
                                        StudyEngine.getInstance().submitSignal(new FilteredSignal(msg));
                                        StudyEngine.getInstance().flush();
                                        // The local push registration is cleared only after the
                                        // flush, so the unregister message is submitted first.
                                        PreferenceStore.unregisterPush(AbstractBaseApplication.appContext, getUserSession().getSettings());
                                    }
                                })).start();

                            }
                        });
                return dialogBuilder;
            default:
                return super.onCreateDialog(id, args);
        }
    }

    /**
     * This overload and the two-argument one both send id 4 through buildNotificationDialog, so a
     * cached dialog shows the current shared bundle. Other ids go to the two-argument super, which
     * gets no args.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == 4 && dialog instanceof ThemedAlertDialog) {
            AbstractBaseApplication.buildNotificationDialog(AppNavigation.sharedBundle, this, (ThemedAlertDialog) dialog);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        if (id == 4 && dialog instanceof ThemedAlertDialog) {
            AbstractBaseApplication.buildNotificationDialog(AppNavigation.sharedBundle, this, (ThemedAlertDialog) dialog);
        } else {
            super.onPrepareDialog(id, dialog);
        }
    }

    /**
     * Unlike the View overloads, this one is not final. The subclass layout goes into
     * content_frame of activity_base, and then the action bar, the announcement list and the ad
     * banner are set up; each of those steps looks up views that exist only in the base layout.
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(LayoutIds.activity_base);
        // With no style settings, the content background keeps the base layout's value.
        if(appSettings!=null){
            setContentBackground(appSettings.getLineWidthValue());
        }
        ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id,
                (ViewGroup) findViewById(ViewIds.content_frame), true);
        setupActionBarDelegate();
        initAnnouncementView();
        loadAdBanner();

    }


    /**
     * The fade drawable is set first; when style settings exist, setBackgroundColor replaces it
     * with a solid color. Home clicks go to onActionBarClick until setUpActionBar installs its own
     * listener.
     */
    public void setupActionBarDelegate() {
        View abBg = findViewById(ViewIds.action_bar_background);
        // Applied before the optional color, so it remains only when appSettings is null.
        abBg.setBackgroundDrawable(DrawableUtils.createFadeDrawable(false));
        if(appSettings!=null){
            abBg.setBackgroundColor(appSettings.getSizeConfigD());
        }
        ActionBarView view = (ActionBarView) findViewById(ViewIds.action_bar);
        actionBar = new ActionBarViewDelegate(view, abBg);
        actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(View v) {

                return onActionBarClick(v);
            }
        });
    }

    /**
     * Hook for subclasses; the boolean goes back to ActionBarView as the handled flag, and the
     * default reports the click as unhandled.
     */
    public boolean onActionBarClick(View v) {
        // for subclasses
        return false;
    }

    /**
     * Same sequence as the layout-id overload, but the given view is added to content_frame as it
     * is. The overload is final, so subclasses cannot bypass the wrapping.
     */
    @Override
    public final void setContentView(View contentView) {
        super.setContentView(LayoutIds.activity_base);
        if(appSettings!=null){
            setContentBackground(appSettings.getLineWidthValue());
        }
        ((ViewGroup) findViewById(ViewIds.content_frame)).addView(contentView);
        setupActionBarDelegate();
        initAnnouncementView();
        loadAdBanner();
    }

    @Override
    public final void setContentView(View contentView, ViewGroup.LayoutParams params) {
        super.setContentView(LayoutIds.activity_base);
        if(appSettings!=null){
            setContentBackground(appSettings.getLineWidthValue());
        }
        ((ViewGroup) findViewById(ViewIds.content_frame)).addView(contentView, params);
        setupActionBarDelegate();
        initAnnouncementView();
        loadAdBanner();
    }

    /**
     * Returns t unchanged when there is no controller; otherwise returns the position
     * addConnectionMessage reports, with this activity as the listener.
     */
    public int findAnnouncementPosition(String position, int t, boolean disableCategory,
                                        boolean showUpgradeChecked) {
        if (announcementManager != null) {
            t = announcementManager.addConnectionMessage(position, this, disableCategory, t,
                    showUpgradeChecked);
        }
        return t;
    }

    public void setPageTitle(String title) {
        pageTitle = title;
    }

    /**
     * A title or message id of 0 leaves that part out, and the resolved strings travel in args to
     * onCreateDialog.
     */
    public void showMessageDialog(int id, int title, int message) {
        Bundle args = new Bundle();
        if (title != 0) {
            args.putString("com.veldefen.extra_dialog_title",
                    AbstractBaseApplication.resources.getString(title));
        }
        if (message != 0) {
            args.putString("com.veldefen.extra_dialog_message",
                    AbstractBaseApplication.resources.getString(message));
        }
        showDialog(id, args);
    }

    /**
     * The text goes to the subtitle, not the title, after the display options are applied.
     */
    public final void setActionBarTitle(int settings, String title) {
        actionBar.setDisplayOptions(settings);
        actionBar.setSubtitle(title);
    }

    /**
     * Replaces the home listener from setupActionBarDelegate, so a home click now calls goUp,
     * which by default finishes the screen.
     */
    public final void setUpActionBar(int settings, String title) {
        actionBar.setTitle(title);
        actionBar.setDisplayOptions(settings);
        actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(View v) {
                goUp(v);
                return true;
            }
        });
    }

    /**
     * A null title keeps whatever title the bar already shows; the logo drawable comes from
     * ViewStyles for the current style settings.
     */
    public final void setActionBarLogo(String title) {
        actionBar.setDisplayOptions(48);
        if (title != null) {
            actionBar.setTitle(title);
        }
        View customView = View.inflate(this, LayoutIds.action_bar_logo,
                null);
        ((ImageView) customView.findViewById(ViewIds.action_bar_logo))
                .setImageDrawable(ViewStyles.getSecondaryDrawable(appSettings, getResources()));
        actionBar.setCustomView(customView);
    }

    /**
     * Runs on the UI thread. It returns early when there is no session or filter set, when banners
     * are disabled, or when the app creates no provider. The ad unit is the active config's
     * description, or default_ad_unit when that is null.
     */
    public final void loadAdBanner() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getUserSession() != null && getUserSession().getFilterSet() != null) {
                    if (!getUserSession().getFilterSet().isAdBannerEnabled())
                        return;
                    getResources().getInteger(IntegerRes.ad_widget_id);
                    String classTypeId = getAppInstance().getActiveConfig().getSettings().getDescription() != null ? getAppInstance()
                            .getActiveConfig().getSettings().getDescription() : getString(StringRes.default_ad_unit);
                    final WidgetProvider provider = getAppInstance().createDataProvider();
                    if (provider == null)
                        return;
                    if (provider != null) {
                        // Replaces the shared static banner with a new handler bound to this
                        // activity.
                        adBanner = provider.createHandler(BaseActivity.this, classTypeId);
                    }
                    adBanner.setProgress(1);
                    // Captured in a final local so the callbacks below act on this banner even
                    // after another activity replaces the static field.
                    final PanelView banner = adBanner;
                    final FrameLayout adContainer = (FrameLayout) findViewById(ViewIds.ad_container);
                    adContainer.addView(adBanner.getView());
                    String activities;
                    final UserAccount settings = getUserSession().getSettings();
                    // With no group, the config cache's string decides which screens show banners;
                    // otherwise the group's banner-screen string does.
                    if (settings.getGroup() == null) {
                        activities = getAppInstance().getActiveConfig().getCache().getSupportedCountries();
                    } else {
                        activities = getUserSession().getSettings().getGroup().getBannerScreens();
                    }

                    // A plain substring test on the list string. With
                    // "NewsActivity,ChartActivity", a screen named NewsActivity starts its banner.
                    // Screens hosted in EditableTabActivity always hide it and never start it.
                    if (getParent() instanceof EditableTabActivity
                            || !activities.contains(BaseActivity.this.getClass().getSimpleName())) {
                        adBanner.getView().setVisibility(View.GONE);
                        adContainer.setVisibility(View.GONE);
                    } else {
                        if (provider != null) {
                            provider.prepare(BaseActivity.this);
                        }
                        adBanner.start();
                    }
                    // A failure hides both the banner and its container, a load shows both, and
                    // closing the ad sends the bannerAd_click analytics event.
                    adBanner.setAdapter(new AdEventListener() {

                        @Override
                        public void onAdFailed(Exception exception) {
                            banner.getView().setVisibility(View.GONE);
                            adContainer.setVisibility(View.GONE);
                            // String.valueOf turns a null message into the text "null" before
                            // logging.
                            Log.d(BaseActivity.class.getCanonicalName(), String.valueOf(exception.getMessage()));
                        }

                        @Override
                        public void onAdClosed() {
                            sendBannerAdClick();
                        }

                        @Override
                        public void onAdLoaded() {
                            banner.getView().setVisibility(View.VISIBLE);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a new controller each time a content view is set, replacing any earlier one together
     * with its messages.
     */
    public final void initAnnouncementView() {
        InformationMessageListView messageListView = (InformationMessageListView) findViewById(ViewIds.information_messages);
        announcementManager = new InformationMessageController(messageListView);
    }

    @Override
    public void onItemClicked(View anchor, int position) {
        if (position == announcementPosition) {
            ConfigLoader.restartWithUser(this, account.getEmail(), false);
        }
    }

    @Override
    public void onItemDismissed(View anchor, int position) {
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    public final boolean isSubscribed() {
        return session.getSession().isDebug();
    }

    public final boolean isResumedState() {
        return isResumed;
    }

    /**
     * Starts a LogoutTask on the session's executor, passing the parent activity when the screen
     * is embedded.
     */
    public final void openProviderSettings() {
        Activity activity = parentActivity;
        if (activity == null) {
            activity = this;
        }
        LogoutTask logoutTask = new LogoutTask(activity, session, account, null);
        logoutTask.start(session.getExecutor());
    }

    /**
     * Removes every non-null top-level fragment in one transaction. commitAllowingStateLoss avoids
     * the exception a normal commit throws after state is saved. executePendingTransactions
     * applies the removal before the method returns.
     */
    public final void clearFragments() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            FragmentTransaction tr = fm.beginTransaction();
            for (Fragment f : fragments) {
                if (f != null) {
                    tr.remove(f);
                }
            }
            tr.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }

    public final boolean canProceed() {
        return canProceed(null);
    }

    public final boolean canProceed(Intent intent) {
        return isReadyOrRedirect(this, intent);
    }

    /**
     * While the application reports the default lot size as unset, it records a pending launch of
     * the splash activity and returns false, so callers should not continue. The redirect is
     * stored on the application rather than started here.
     */
    public static boolean isReadyOrRedirect(final Activity activity, Intent intent) {
        final AbstractBaseApplication application = (AbstractBaseApplication) activity.getApplication();
        if (application.isDefaultLotSizeUnset()) {
            final Intent redirect = new Intent(activity, application.getSplashActivityClass());
            if (intent != null) {
                // Copies the original intent's data into the redirect, flagged with FILL_DATA.
                // fillIn with FILL_IN_DATA copies the data only because the new redirect has none
                // of its own.
                redirect.putExtra("com.veldefen.FILL_DATA", true);
                redirect.fillIn(intent, Intent.FILL_IN_DATA);
            }
            application.setPendingNavigation(new ActivityLauncher(activity, redirect, 0, 0, true));
            return false;
        } else {
            return true;
        }
    }

    public final String getStringById(int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * Returns at once with no session. When confirmation is asked for and
     * "ask_permission_calendar" is true (its default), an explanation dialog comes first;
     * otherwise the system request is made directly.
     */
    public final void requestCalendarPermission(boolean needsConfirmation) {
        if (getUserSession() == null)
            return;
        final UserWorkspaceStore store = new UserWorkspaceStore(this,
                getUserSession().getSettings());
        final boolean askBeforeEnable = store.getPreferences().getBoolean(
                "ask_permission_calendar", true);
        if (needsConfirmation && askBeforeEnable) {
            final String message = getString(StringRes.calendar_permission_message);
            final ThemedAlertDialog dialog = new ThemedAlertDialog(this);
            dialog.setTitle(StringRes.calendar_permission_title);
            final View view = View.inflate(this, LayoutIds.dialog_checkbox, null);
            final TextView messageView = (TextView) view.findViewById(ViewIds.dialog_message);
            ViewStyles.applyDefaultTheme(messageView);
            messageView.setText(message);
            if(AppNavigation.getAppState() != null)
                messageView.setTextColor(AppNavigation.getAppState().getTextColor());

            final CheckBox checkBox = (CheckBox) view.findViewById(ViewIds.dialog_checkbox);
            ViewStyles.applyDefaultTheme(checkBox);
            checkBox.setText(StringRes.do_not_ask_again);
            if(AppNavigation.getAppState() != null)
                checkBox.setTextColor(AppNavigation.getAppState().getTextColor());

            // The preference changes as soon as the box is toggled, even if the dialog is then
            // cancelled. A checked box stores false, which skips the explanation next time.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    store.getPreferences()
                            .edit()
                            .putBoolean("ask_permission_calendar",
                                    (!isChecked)).apply();
                }
            });
            dialog.setView(view, 0, 0, 0, 0);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringRes.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-enters requestCalendarPermission with needsConfirmation false,
                            // which goes straight to the system request.
                            promptCalendarPermission(BaseActivity.this, false);
                        }
                    });

            // Cancel only closes the dialog; any pendingAction already set stays in place.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.show();
        } else {
            // Asks through the parent when the screen is embedded. Android delivers the result to
            // whichever activity made the request.
            ActivityCompat.requestPermissions(getParent() == null ? this : getParent(),
                    new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSION_REQUEST_CALENDAR);
        }
    }

    /**
     * Sends the event with an empty attribute map.
     */
    private void sendBannerAdClick() {
        HashMap<String, String> values = new HashMap<>();
        AbstractBaseApplication.sendAnalyticsEvent("bannerAd_click", values);
    }

    public static void notifyBannerAdClick(BaseActivity activity) {
        activity.sendBannerAdClick();
    }

    /**
     * Posts through a Handler on the calling thread's looper, so the caller needs a looper thread.
     * The null check runs at call time; the posted show or hide reads the static field again when
     * it runs.
     */
    public static void setBannerVisible(boolean visible) {
        if(adBanner != null) {
            if (visible) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showBannerAd();
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideBannerAd();
                    }
                });
            }
        }
    }

    /**
     * Needs adBanner to be set; setBannerVisible checks that before posting here.
     */
    public static void showBannerAd() {
        adBanner.getView().setVisibility(View.VISIBLE);
    }

    public static void hideBannerAd() {
        adBanner.getView().setVisibility(View.GONE);
    }

    public static PanelView getAdBanner() {
        return adBanner;
    }

    public static void setAdBanner(PanelView banner) {
        adBanner = banner;
    }

    /**
     * A one-shot alert: it is shown on the current activity and the flag is cleared, so it appears
     * once each time push is turned on.
     */
    public static void showStartupAlert() {
        if (AppNavigation.pushEnabled){
            AppUtils.showDialogWithBundle(AppNavigation.getCurrentActivity(), AbstractBaseApplication.resources.getString(StringRes.app_name),
                    AbstractBaseApplication.resources.getString(StringRes.push_conf_accept_toast_message));
            AppNavigation.pushEnabled = false;
        }
    }

    /**
     * Needs the base layout in place, since content_background exists only there; the
     * setContentView overloads call it with the style's value.
     */
    public void setContentBackground(int color) {
        findViewById(ViewIds.content_background).setBackgroundColor(color);
    }

    /**
     * Passes adStatus to handleAnnouncementAt, which removes the message stored at that position.
     */
    public void showCurrentAnnouncement() {
        handleAnnouncementAt(adStatus);
    }

    /**
     * Returns the position the controller assigns, or -1 when there is no controller yet.
     */
    public int searchAnnouncements(CharSequence position, InformationListItem.ItemActionListener listener,
                                   boolean messageStackTop, int x) {
        int t = -1;
        if (announcementManager != null) {
            t = announcementManager.addMessage(position, listener, messageStackTop, x);
        }
        return t;
    }

    /**
     * Adds through the controller with the top-of-stack flag false and the given listener; returns
     * -1 with no controller.
     */
    public final int findAnnouncement(CharSequence position, boolean messageStackTop, int x,
                                      InformationListItem.ItemActionListener listener) {
        int t = -1;
        if (announcementManager != null) {
            t = announcementManager.addMessage(position, listener, false, x);
        }
        return t;
    }

    /**
     * Differs from refreshAnnouncements only in the two flags: here they are false and true, there
     * true and false. Both store the returned position in adStatus and always return true.
     */
    public boolean clearAnnouncementFilter(String category) {
        if (announcementManager != null) {
            adStatus = announcementManager.addConnectionMessage(category, this, false, adStatus, true);
        }
        return true;
    }

    public boolean refreshAnnouncements(String category) {
        if (announcementManager != null) {
            adStatus = announcementManager.addConnectionMessage(category, this, true, adStatus, false);
        }
        return true;
    }

    /**
     * Returns the controller's removal result, or false before a content view has created the
     * controller.
     */
    public boolean handleAnnouncementAt(int t) {
        if (announcementManager != null) {
            return announcementManager.removeMessage(t);
        } else {
            return false;
        }
    }

    /**
     * Hands the given string and this activity to the application's openTradingChart.
     */
    public final void openVeldefenPage(String tipIndex) {
        getAppInstance().openTradingChart(this, tipIndex);
    }


    /**
     * The stored choice depends on the button and the checkbox. Yes with the box checked stores
     * entry 2, Yes without it stores entry 1, No with it stores entry 0, and No without it stores
     * entry 1. onDataChanged reads these as: commit on its own, ask again, and skip.
     */
    public final void showCalendarUpdateDialog() {
        final ThemedAlertDialog dialog = new ThemedAlertDialog(this);
        final View confirmView = View.inflate(this, LayoutIds.dialog_checkbox, null);
        ((TextView) confirmView.findViewById(ViewIds.dialog_message))
                .setText(StringRes.calendar_update_message);
        ((TextView) confirmView.findViewById(ViewIds.dialog_message))
                .setTextColor(AbstractBaseApplication.resources.getColor(ColorRes.dialog_text));

        final CheckBox calendarCheckBox = (CheckBox) confirmView.findViewById(ViewIds.dialog_checkbox);
        calendarCheckBox.setText(StringRes.do_not_ask_again);
        calendarCheckBox.setTextColor(AbstractBaseApplication.resources.getColor(ColorRes.dialog_text));
        dialog.setView(confirmView, 0, 0, 0, 0);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Commits now when permission is held. Otherwise it stores a deferred
                            // commit and asks for permission without the explanation dialog.
                            if (CalendarManager.hasCalendarPermissions()) {
                                final CalendarManager calendarManager = CalendarManager.getInstance();
                                calendarManager.commitChanges();
                            } else {
                                BaseActivity.setPendingAction(BaseActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checks the permission again when the deferred action
                                        // runs, since the grant may cover only part of the
                                        // request.
                                        if (CalendarManager.hasCalendarPermissions()) {
                                            try {
                                                final CalendarManager calendarManager = CalendarManager.getInstance();
                                                calendarManager.commitChanges();
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            } catch (OperationApplicationException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                BaseActivity.promptCalendarPermission(BaseActivity.this, false);
                            }
                            // The choice is saved right away with commit, even when the calendar
                            // commit is still waiting for a permission grant.
                            final String[] updateStateOptions = getResources().getStringArray(ArrayIds.ask_update_calendar_values);
                            UserAccount userAccount = getUserSession().getSettings();
                            UserWorkspaceStore.getUserPreferences(BaseActivity.this.getBaseContext(), userAccount).edit()
                                    .putString(
                                            "ask_update_calendar",
                                            calendarCheckBox.isChecked() ? updateStateOptions[2]
                                                    : updateStateOptions[1]).commit();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getString(StringRes.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String[] updateStateOptions = getResources().getStringArray(ArrayIds.ask_update_calendar_values);
                        UserAccount userAccount = getUserSession().getSettings();
                        UserWorkspaceStore.getUserPreferences(BaseActivity.this.getBaseContext(), userAccount).edit()
                                .putString(
                                        "ask_update_calendar",
                                        calendarCheckBox.isChecked() ? updateStateOptions[0]
                                                : updateStateOptions[1]).commit();
                    }
                });
        dialog.show();
    }

    /**
     * Called when home is pressed after setUpActionBar; subclasses can override it, and by default
     * the screen finishes.
     */
    public void goUp(View view) {
        finish();
    }

    /**
     * Static helpers that let the listeners above reach instance state and methods through an
     * explicit activity.
     */
    public static void setPendingAction(BaseActivity activity, Runnable runnable) {
        activity.pendingAction = runnable;
    }

    public static void promptCalendarPermission(BaseActivity activity, boolean add) {
        activity.requestCalendarPermission(add);
    }

    public static void promptCalendarUpdate(BaseActivity activity) {
        activity.showCalendarUpdateDialog();
    }

    /**
     * Wraps the base context with the app-wide language, so resources resolve in that locale from
     * the start. savedLocale records the same code so onResume can detect a later change.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase, AppNavigation.languageCode));
    }

    /**
     * ContextWrapper accepts a base context only once, so this works only before attachBaseContext
     * has run.
     */
    public void attachBaseContextWithLocale(Context newBase, String locale) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase, locale));
    }

    public String savedLocale;

    public static boolean wasResumed(BaseActivity activity) {
        return activity.isResumed;
    }

    @Override
    public void onActivityResult(int id, int resultCode, Intent data) {
        // The result intent may carry the id of the fragment that started the request; 0 means
        // none was given.
        int fragId = data != null ? data.getIntExtra("fragId", 0) : 0;

        // Route the result to the fragment that started the request, if it is known
        if (fragId != 0) {
            FragmentManager manager = getSupportFragmentManager();

            Fragment fragment = findFragmentById2(manager, fragId);
            if (fragment != null) {
                // Keeps only the low 16 bits of the request code; for example, 0x10007 reaches the
                // fragment as 7.
                fragment.onActivityResult(id & 0xffff, resultCode, data);
            } else {
                super.onActivityResult(id, resultCode, data);
            }
        } else {
            super.onActivityResult(id, resultCode, data);
        }
    }

    /**
     * Depth-first search: each fragment is matched on its own id, and if it does not match, its
     * child manager is searched. The first hit stops the loop, and null means no fragment at any
     * depth has that id.
     */
    public final Fragment findFragmentById2(FragmentManager fm, int id) {
        List<Fragment> frags = fm.getFragments();
        Fragment fragment = null;
        if (frags != null) {
            for (Fragment frag : frags) {
                if (frag != null) {
                    if (frag.getId() == id) {
                        fragment = frag;
                    } else {
                        fragment = findFragmentById2(frag.getChildFragmentManager(), id);
                    }

                    if (fragment != null) {
                        break;
                    }
                }
            }
        }
        return fragment;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        RelativeLayout actionbarLayout = (RelativeLayout) findViewById(ViewIds.action_bar);
        if (actionbarLayout != null) {
            // The drawable's name is read from a string resource and resolved by name.
            // getIdentifier returns 0 when nothing matches, and then the background is left
            // unchanged.
            int actionbarImage = AbstractBaseApplication.resources.getIdentifier(
                    AbstractBaseApplication.resources.getString(StringRes.action_bar_background), "drawable",
                    this.getPackageName());
            actionbarLayout.setDrawingCacheEnabled(false);
            if (actionbarImage != 0) {
                actionbarLayout
                        .setBackgroundDrawable(AbstractBaseApplication.resources.getDrawable(actionbarImage));
            }
        }
    }

    /**
     * The fields are filled before super.onCreate so the theme can be chosen from them. Passing
     * null to super.onCreate means saved fragment state is not restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        session = ((AbstractBaseApplication) getApplication()).getServiceLocator();
        account = session.getCallback();
        checksUpdates = !(this instanceof AbstractLoginActivity)
                && !(this instanceof AbstractRegistrationActivity)
                && !(this instanceof EmailPolicyActivity)
                && !session.getSession().isDebug()
                && !(this instanceof GlobalSearchActivity)
                && !(this instanceof UserInterestsActivity);
        parentActivity = getParent();
        // Also done in onStart and onResume, so the screen coming to the front is always
        // registered last.
        AppNavigation.setCurrentActivity(this);
        AppNavigation.detailActivity = this;
        appSettings = AbstractBaseApplication.getSessionOrDefault();
        savedLocale = AppNavigation.languageCode;
        super.onCreate(null);


        // setTheme runs after super.onCreate but before any setContentView, so the views inflate
        // with the chosen style. A name outside the known set keeps the theme declared for the
        // activity.
        if (appSettings != null) {
            if ("Black".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_black);
            } else if ("White".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_white);
            } else if ("Blue".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_blue);
            } else if ("Gray".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_gray);
            } else if ("NetStationDark".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_net_station_dark);
            } else if ("DirectFX".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_direct_fx);
            } else if ("CFH".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_cfh);
            } else if ("VantageFX".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_vantage_fx);
            } else if ("NoorLight".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_noor_light);
            } else if ("NoorDark".equals(appSettings.getName())) {
                setTheme(StyleIds.theme_noor_dark);
            }
        }
    }

    @Override
    public void onPause() {
        // Cleared first so that a calendar callback arriving during the pause does not post the
        // update dialog.
        isResumed = false;

        final AbstractBaseApplication application = getAppInstance();
        application.clearCurrentActivity(this);

        super.onPause();
        final BaseTradingSession session = application.getCurrentSession();
        // Detaches the calendar listener that onResume registers, but only when a session with a
        // source name exists and calendar permissions are held.
        if (session != null && session.getAppConfig() != null && session.getAppConfig().getSourceName() != null) {
            if (CalendarManager.hasCalendarPermissions()) {
                final CalendarManager cm = CalendarManager.getInstance();
                cm.removeListener(this);
            }
        }
        // Starts the idle countdown that onResume cancels when any screen comes back to the front.
        application.scheduleIdleTimeout(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CALENDAR) {
            // Only the first result is checked, which is the write permission in the order
            // requested. The deferred action runs once on a grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
            // Clears the deferred action on a denial too, so a denied request drops the pending
            // calendar commit.
            pendingAction = null;
        }
    }

    @Override
    public void onResume() {
        AppNavigation.setCurrentActivity(this);
        AppNavigation.detailActivity = this;
        final AbstractBaseApplication application = getAppInstance();
        final BaseTradingSession userSession = application.getCurrentSession();

        application.setCurrentActivity(this);

        // Starts the session for every screen except login, registration and email policy. If the
        // email policy has not been accepted, it shows managed dialog 4; otherwise it clears
        // notifications and the shared bundle.
        if (userSession != null && !(this instanceof AbstractLoginActivity)
                && !(this instanceof AbstractRegistrationActivity)
                && !(this instanceof EmailPolicyActivity)) {
            userSession.startTradingAsync(this, application.getExecutor(), application.getSessionId(),
                    application.getActiveConfig().getCache(), application.getWorkspaceList());
            if (userSession.getSettings().isEmailPolicyAccepted()) {
                AppUtils.cancelNotifications(AbstractBaseApplication.appContext);
                AppNavigation.sharedBundle = null;


            } else {
                showEmailPolicyDialog();
            }
        }
        // Runs before super.onResume, while isResumed is still false.
        showStartupAlert();
        super.onResume();
        // Set only after super.onResume, so the calendar dialog logic treats the screen as in
        // front from here on.
        isResumed = true;
        getAppInstance().cancelIdleTimeout();
        getAppInstance().notifyCurrentActivity();

        final RelativeLayout actionbarLayout = (RelativeLayout) findViewById(ViewIds.action_bar);
        if (actionbarLayout != null) {
            final int actionbarImage = AbstractBaseApplication.resources.getIdentifier(
                    AbstractBaseApplication.resources.getString(StringRes.action_bar_background), "drawable",
                    this.getPackageName());
            actionbarLayout.setDrawingCacheEnabled(false);
            if (actionbarImage != 0) {
                actionbarLayout.setBackgroundDrawable(AbstractBaseApplication.resources
                        .getDrawable(actionbarImage));
            }
        }

        // Restart when the theme or the language changed while this activity was in the background
        if (((appSettings != AppNavigation.getAppState()) && !(getParent() instanceof EditableTabActivity))
                || (AppNavigation.languageCode != null && !AppNavigation.languageCode.equals(savedLocale) && !(getParent() instanceof EditableTabActivity))) {
            startActivity(getIntent());
            finish();
            return;
        }

        if (userSession != null && userSession.getAppConfig().getSourceName() != null) {
            if (CalendarManager.hasWriteCalendarPermission()) {
                final CalendarManager cm = CalendarManager.getInstance();
                cm.addListener(this);
                // If a sync is already running, it reacts at once, so changes made while the
                // screen was paused are not missed.
                if (cm.isSyncing())
                    onDataChanged();
            }
        }

        // Phones in landscape go fullscreen, and everything else is forced out of fullscreen. The
        // opposite flag is cleared each time, so only one of the two is set.
        if (!AbstractBaseApplication.isTablet
                && AbstractBaseApplication.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        final HashMap<String, String> attributesMap = new HashMap<String, String>();
        if (pageTitle != null) {
            attributesMap.put("title", pageTitle);
        } else {
            attributesMap.put("title", this.getClass().getSimpleName());
        }
        attributesMap.put("object_type", this.getClass().getSimpleName());
        AbstractBaseApplication.sendAnalyticsEvent("page_view", attributesMap);
    }

    @Override
    public void onStart() {
        AppNavigation.setCurrentActivity(this);
        AppNavigation.detailActivity = this;
        super.onStart();
    }

    @Override
    public void onStop() {
        // Cleared only while this is still the current activity. A newer screen has usually
        // registered itself in onStart or onResume before this onStop runs.
        if (AppNavigation.getCurrentActivity() == this) {
            AppNavigation.setCurrentActivity(null);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        getAppInstance().clearCurrentActivity(this);
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key is forwarded to an EditableTabActivity parent and reported as
                // handled; any other key, or a screen with no such parent, gets the default
                // handling.
                if (getParent() != null && getParent() instanceof EditableTabActivity) {
                    getParent().onKeyUp(keyCode, event);
                    return true;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    public final AbstractBaseApplication getAppInstance() {
        return (AbstractBaseApplication) getApplication();
    }

    public final BaseTradingSession getUserSession() {
        return getAppInstance().getCurrentSession();
    }

    /**
     * Needs a current session, because its settings are read first. The stored value defaults to
     * "0" and is compared with the ask_update_calendar_values entries: entry 1 shows the dialog,
     * entry 0 does nothing, and entry 2 commits. A value that matches none of them does nothing.
     */
    @Override
    public final void onDataChanged() {
        final UserAccount settings = getUserSession().getSettings();
        final String askUpdateCalendar = UserWorkspaceStore.getUserPreferences(this, settings)
                .getString("ask_update_calendar", "0");
        final String[] updateStateOptions = getResources().getStringArray(ArrayIds.ask_update_calendar_values);
        if (askUpdateCalendar.equals(updateStateOptions[1])) {
            if (isResumed) {
                // Posted to the main handler, and isResumed is checked again when it runs, because
                // the screen may pause between posting and running.
                AbstractBaseApplication.mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (wasResumed(BaseActivity.this)) {
                            showCalendarUpdateDialog();
                        }
                    }
                });
            }
        } else {
            if (askUpdateCalendar.equals(updateStateOptions[0])) {
                return;
            } else if (askUpdateCalendar.equals(updateStateOptions[2])) {
                try {
                    if (CalendarManager.hasCalendarPermissions()) {
                        final CalendarManager calendarManager = CalendarManager.getInstance();
                        calendarManager.commitChanges();
                    } else {
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                if (CalendarManager.hasCalendarPermissions()) {
                                    try {
                                        final CalendarManager calendarManager = CalendarManager.getInstance();
                                        calendarManager.commitChanges();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (OperationApplicationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        // Unlike the dialog's Yes path, this passes true, so the explanation
                        // dialog may come before the system request.
                        promptCalendarPermission(this, true);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses managed dialog id 4, which the application builds and onPrepareDialog refreshes from
     * the shared bundle.
     */
    public void showEmailPolicyDialog() {
        showDialog(4, null);
    }

    public final ChartHost getSettings() {
        return session.getSession();
    }

    /**
     * Has the public void (View) signature that android:onClick handlers need. It opens AppAbout
     * with slide_in as the enter animation; the exit animation of 0 means none.
     */
    public void aboutVeldefen(View view) {
        final Intent intent = new Intent();
        startActivity(intent.setClass(this, AppAbout.class));
        overridePendingTransition(AnimRes.slide_in, 0);
    }
}
