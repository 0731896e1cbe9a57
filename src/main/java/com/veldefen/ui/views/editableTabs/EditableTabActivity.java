/*
 * Hosts the app's main screen as an ActivityGroup whose tab host runs one child activity per tab.
 * It builds those tabs from the session's tab registry and derives icons and labels from resource
 * names. It keeps the selected tab key in AppNavigation's search text, saves it to user
 * preferences on pause, and reads it back when tabs are rebuilt. It also cycles an animated
 * banner, shows an ad panel held in static fields, and rebuilds or restarts itself when app event
 * flags arrive. Purchase and trial intents store a pendingAction that runs once a connect call
 * completes or when request 123 returns RESULT_OK.
 */
package com.veldefen.ui.views.editableTabs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.calendar.CalendarActivity;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;
import com.veldefen.ui.nfta.NftaTrialManager;
import com.veldefen.ui.quotelist.AbstractQuoteListActivity;
import com.veldefen.ui.quotelist.EditTabsActivity;
import com.veldefen.ui.userinterests.UserInterestsActivity;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AdEventListener;
import unnamed.AdPackage;
import unnamed.ActivityController;
import unnamed.AnimationSequence;
import unnamed.AppEnvironment2;
import unnamed.AppEventBus;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.ArgbColorUtils;
import unnamed.DialogHelper;
import unnamed.DisclaimerRepository;
import unnamed.FlagInfo;
import unnamed.FlagSet;
import unnamed.FlagUtils;
import unnamed.GridPopup;
import unnamed.InterstitialAdManager;
import unnamed.ListUtils2;
import unnamed.LoadingDialog;
import unnamed.LocaleWrapper;
import unnamed.LogoutTask;
import unnamed.MenuItemModel;
import unnamed.OrderRequestFactory;
import unnamed.PanelView;
import unnamed.Portfolio;
import unnamed.Holding;
import unnamed.PortfolioManager;
import unnamed.PremiumPromptHelper;
import unnamed.RatingPrompt;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ChartHost;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.StyleIds2;
import unnamed.ThemedAlertDialog;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.WidgetProvider;
import unnamed.WorkspaceDTO;
import unnamed.WorkspaceModel;

@SuppressWarnings("deprecation")
public class EditableTabActivity extends ActivityGroup implements PortfolioManager.PortfolioListener {
    /**
     * Resource ids of flag drawables, keyed by id with value true. getFlagDrawableId fills it, and
     * addTab reads it to give flag icons a different tint from plain tab icons.
     */
    public static HashMap flagIconIds = new HashMap();

    /**
     * Menu popup built by verticalMenu. A second menu press while it is showing dismisses it, and
     * onConfigurationChanged also dismisses it.
     */
    public GridPopup menuPopup;

    /**
     * Assigned in onContentChanged once a layout is set. It stays null until then, which is why
     * getTabHost calls ensureContentView first.
     */
    public EditableTabHost tabHost;

    /**
     * Theme read in onCreate. onResume compares it by reference with AppNavigation's app state and
     * restarts the activity when they differ.
     */
    public ChartStyle theme;

    /**
     * Listener on the app event bus, added in onCreate and removed and nulled in onDestroy. Its
     * addFlags override drives tab rebuilds and restarts.
     */
    public FlagSet stateFlags;

    /**
     * Class name taken from the "activity_name_to_open" intent extra. onResume launches it once
     * and then sets this back to null.
     */
    public String activityToOpen;

    /**
     * Language code in effect when onCreate ran. onResume restarts the activity when
     * AppNavigation.languageCode no longer equals it.
     */
    public String createdLanguageCode;

    /**
     * Fallback tab tag for onRestoreInstanceState when the saved tab cannot be selected. It is
     * tried before defaultTabIndex.
     */
    public String defaultTabTag = null;

    /**
     * Fallback tab index for onRestoreInstanceState. It is used only when defaultTabTag is null
     * and the value is 0 or more.
     */
    public int defaultTabIndex = -1;

    /**
     * Taken from session.getChartState() in onCreate. Its placement decides whether ads are set up
     * and whether a tab change refreshes it.
     */
    public InterstitialAdManager interstitialAdManager;

    /**
     * Session captured in onCreate and nulled in onDestroy. getAccountStateValue instead asks the
     * application for the current session on every call.
     */
    public BaseTradingSession accountState;

    public FrameLayout bannerFrame;

    /**
     * Text color for the header title. loadTextColor fills it from the palette, so
     * applyHeaderColors must run after loadTextColor.
     */
    public int textColor = 0;

    // Alternately shows and hides the animated banner and reschedules itself with the configured durations.
    public Runnable bannerRunnable = new Runnable() {

        @Override
        public void run() {
            // The frame whose height is toggled is looked up on every run rather than taken from
            // bannerFrame.
            FrameLayout frameLayout = (FrameLayout) EditableTabActivity.this.findViewById(ViewIds.tabBackground);
            EditableTabActivity.getSessionManagerOf(EditableTabActivity.this);
            // Without a session nothing is reposted, so the cycle stops until onResume posts the
            // runnable again.
            if (EditableTabActivity.this.getAccountStateValue() != null) {
                // Both durations are in seconds. For example, show = 5 gives 5000 ms of visible
                // banner before the next run hides it.
                int delayMillis = EditableTabActivity.this.getAccountStateValue().getAppConfig().getWorkspaceSettings().getShow() * 1000;
                if (frameLayout != null) {
                    ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                    // A nonzero height means the banner is showing. It collapses to 0 and waits
                    // getDuration seconds; otherwise it expands and waits the show time.
                    if (layoutParams.height != 0) {
                        layoutParams.height = 0;
                        delayMillis = EditableTabActivity.this.getAccountStateValue().getAppConfig().getWorkspaceSettings().getDuration() * 1000;
                    } else {
                        AnimationDrawable animationDrawable = (AnimationDrawable) frameLayout.getBackground();
                        // With no frames nothing is reposted, so the cycle ends here.
                        if (animationDrawable.getNumberOfFrames() == 0) {
                            return;
                        }
                        int height = ((BitmapDrawable) animationDrawable.getFrame(0)).getBitmap().getHeight();
                        int width = ((BitmapDrawable) animationDrawable.getFrame(0)).getBitmap().getWidth();
                        int width2 = frameLayout.getWidth();
                        // Keeps the first frame's aspect ratio at the frame's current width. A
                        // 320x50 bitmap in a 1080 px frame gives 50*1080/320 = 168 px with integer
                        // division. A frame not yet laid out (width 0) gets height 0 and expands
                        // on the next run.
                        layoutParams.height = (height * width2) / width;
                        animationDrawable.start();
                    }
                    frameLayout.requestLayout();
                }
                // getRefreshRunnable returns this same runnable, so it reschedules itself. onPause
                // removes it from idleHandler to stop the cycle.
                AbstractBaseApplication.idleHandler.postDelayed(EditableTabActivity.getRefreshRunnable(EditableTabActivity.this), (long) delayMillis);
            }
        }
    };

    /**
     * Deferred work that runs when a connect call completes (handleIntentAction) or when request
     * 123 returns RESULT_OK (onActivityResult). Both paths reset it to null.
     */
    public Runnable pendingAction;

    public int reservedValue = Integer.MIN_VALUE;
    /**
     * Static ad references shared by every instance. onDestroy clears adContainer and adPanel only
     * when the container is this instance's ad frame.
     */
    public static PanelView adPanel;
    public static FrameLayout adContainer;
    public static ActivityController adManager;

    /**
     * Inflates one tab indicator, colors its label and icon from the theme, and adds a tab tagged
     * with the item key. Keys "Sign In" and "Sign Out" get a click listener instead of intent
     * content; every other key runs the child activity built by item.createIntent. The z argument
     * decides whether the indicator bar is visible.
     */
    public final void addTab(BaseTradingSession baseTradingSession, TabItem item, boolean z) {
        EditableTabHost tabHost = getTabHost();
        LayoutInflater from = LayoutInflater.from(this);
        int i = ResourceIds4.tabIndicatorLayout;
        EditableTabWidgetList tabWidgetList = getTabWidgetList();
        View inflate = from.inflate(i, tabWidgetList, false);
        TextView textView = (TextView) inflate.findViewById(ViewIds.tabLabel);
        textView.setText(item.getName());
        textView.setTextColor(ViewStyles.createColorList(this.theme, true));
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            textView.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
        ImageView imageView = (ImageView) inflate.findViewById(ViewIds.tabIcon);
        int highlightColorValue = this.theme.getHighlightColorValue();
        // Flag icons, recorded in flagIconIds, use the indicator style's icon color with the
        // highlight at alpha 99. Other icons use the palette icon color and the full highlight
        // color.
        if (flagIconIds.get(Integer.valueOf(item.getIconResId())) == Boolean.TRUE) {
            imageView.setImageDrawable(ViewStyles.createStateDrawable(item.getIconResId(), this.theme.getIndicatorStyle().getIconColor(), ArgbColorUtils.withAlpha(highlightColorValue, 99)));
        } else {
            imageView.setImageDrawable(ViewStyles.createStateDrawable(item.getIconResId(), this.theme.getPalette().getIconColor(), highlightColorValue));
        }
        // 8 and 0 are View.GONE and View.VISIBLE, so z == true shows the indicator view.
        int i2 = 8;
        View findViewById = inflate.findViewById(ViewIds.tabIndicator);
        if (z) {
            i2 = 0;
        }
        findViewById.setVisibility(i2);
        // The tag is the item key, so setCurrentTabByTag with a key, as refreshTabs and onResume
        // do, selects this tab.
        EditableTabHost.TabSpec newTabSpec = tabHost.newTabSpec(item.getKey());
        newTabSpec.setIndicatorView(inflate);
        if ("Sign In".equals(item.getKey())) {
            newTabSpec.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // This listener skips the logout task when the session is null; the "Sign Out"
                    // listener below calls the session without a check.
                    if (baseTradingSession != null) {
                        new LogoutTask(EditableTabActivity.this, AppEnvironment2.getInstance(), baseTradingSession.getSettings(), null).start(AppEnvironment2.getInstance().getExecutor());
                    }
                }
            });
        } else if ("Sign Out".equals(item.getKey())) {
            newTabSpec.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserAccount userAccount = baseTradingSession.getSettings();
                    // Confirmation dialog with the sign-out title, message and confirm label,
                    // built with the activity's service locator and the session's account.
                    new DialogHelper(EditableTabActivity.this, EditableTabActivity.getSessionManagerOf(EditableTabActivity.this), userAccount).showConfirmDialog(EditableTabActivity.this.getString(StringRes.signOutTitle), StringRes.signOutMessage, StringRes.signOutConfirm);
                }
            });
        } else {
            newTabSpec.setIntentContent(item.createIntent(baseTradingSession, this));
        }
        tabHost.addTab(newTabSpec);
    }

    // Fills the banner background with the portrait or landscape frames that match the rotation.
    public final void setupBannerAnimation(FrameLayout frameLayout, int i) {
        AppEnvironment2 instance = AppEnvironment2.getInstance();
        AnimationSequence animationSequence = null;
        // When the network config has no workspace settings, no drawable is set and the frame
        // keeps its current background.
        if (instance.getNetworkConfig().getWorkspaceSettings() != null) {
            animationSequence = instance.getNetworkConfig().getWorkspaceSettings();
        }
        AnimationSequence sequence = animationSequence;
        if (sequence != null) {
            AnimationDrawable animationDrawable = new AnimationDrawable();
            // Looping playback, so the banner animates for as long as bannerRunnable keeps it
            // expanded.
            animationDrawable.setOneShot(false);
            frameLayout.setBackgroundDrawable(animationDrawable);
            for (AdPackage adPackage : sequence.getPackages()) {
                // Rotations 0 and 2 take each package's portrait images, and rotations 1 and 3
                // take its landscape images. Each frame lasts the package's seconds times 1000, so
                // 3 gives 3000 ms.
                if (i == 0 || i == 2) {
                    for (FlagInfo image : (List<FlagInfo>) adPackage.getPortraitImages()) {
                        animationDrawable.addFrame(new BitmapDrawable(image.getFlag()), adPackage.getDurationSeconds() * 1000);
                    }
                }
                if (i == 1 || i == 3) {
                    for (FlagInfo image2 : (List<FlagInfo>) adPackage.getLandscapeImages()) {
                        animationDrawable.addFrame(new BitmapDrawable(image2.getFlag()), adPackage.getDurationSeconds() * 1000);
                    }
                }
            }
        }
    }

    /**
     * Looks up a drawable by exact name in the app package and returns 0 if none exists. A found
     * id whose name contains "ic_flag_" is recorded in flagIconIds; for example, "ic_flag_de" is
     * recorded when that drawable exists.
     */
    public static int getFlagDrawableId(String str) {
        int identifier = AbstractBaseApplication.resources.getIdentifier(str, "drawable", AbstractBaseApplication.appContext.getPackageName());
        if (identifier != 0 && str.contains("ic_flag_")) {
            flagIconIds.put(Integer.valueOf(identifier), true);
        }
        return identifier;
    }

    private AbstractBaseApplication getBaseApplication() {
        return (AbstractBaseApplication) getApplication();
    }

    /**
     * Builds the name from str plus "_light", lowercased, with spaces turned into underscores and
     * dots removed. For example, "ic_tab_U.S. Stocks" becomes "ic_tab_us_stocks_light". It returns
     * 0 when no such drawable exists.
     */
    public static int getLightDrawableId(String str) {
        return AbstractBaseApplication.resources.getIdentifier((str + "_light").toLowerCase(Locale.US).replaceAll(" ", "_").replace(".", ""), "drawable", AbstractBaseApplication.appContext.getPackageName());
    }

    /**
     * Gives the banner runnable the reference it needs to repost itself.
     */
    public static Runnable getRefreshRunnable(EditableTabActivity editableTabActivity) {
        return editableTabActivity.bannerRunnable;
    }

    private AppEnvironment2 getSessionManager() {
        return getBaseApplication().getServiceLocator();
    }

    /**
     * Numeric strings map to 0 without any lookup. Other strings lose their spaces and are
     * lowercased before the string lookup in package str2, so "Alert Manager" is looked up as
     * "alertmanager".
     */
    public static int getStringResourceId(String str, String str2) {
        try {
            Integer.parseInt(str);
            return 0;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char charAt = str.charAt(i);
                if (charAt != ' ') {
                    sb.append(charAt);
                }
            }
            return AbstractBaseApplication.resources.getIdentifier(sb.toString().toLowerCase(Locale.US), "string", str2);
        }
    }

    /**
     * Unlike getLightDrawableId, this keeps dots. "Alert Manager" becomes
     * "ic_tab_alert_manager_light".
     */
    public static int getTabIconDrawableId(String str) {
        return AbstractBaseApplication.resources.getIdentifier(("ic_tab_" + str + "_light").toLowerCase(Locale.US).replaceAll(" ", "_"), "drawable", AbstractBaseApplication.appContext.getPackageName());
    }

    /**
     * Tries the light tab icon named after name3 first, then falls back to the flag for the ISO
     * code. For example, ISO code "DE" is looked up as "ic_flag_de". The result is 0 when both
     * lookups fail or the ISO code is null.
     */
    public static int getTabIconResId(WorkspaceDTO workspace) {
        int iconId = getLightDrawableId("ic_tab_" + workspace.getName3());
        if (iconId == 0 && workspace.getIsoCode() != null) {
            iconId = getFlagDrawableId("ic_flag_" + workspace.getIsoCode().toLowerCase(Locale.US));
            if (iconId != 0) {
                flagIconIds.put(Integer.valueOf(iconId), true);
            }
        }
        return iconId;
    }

    private UserAccount getUserAccount() {
        return getBaseApplication().getUserConfig();
    }

    /**
     * True only when the current child is a quote list activity whose detail view is detached.
     * onResume and the tab change listener use it to choose between adManager.refresh and
     * adManager.bindViews.
     */
    private boolean isQuoteListShowing() {
        Activity currentActivity = getCurrentActivity();
        return (currentActivity instanceof AbstractQuoteListActivity) && ((AbstractQuoteListActivity) currentActivity).isDetailDetached();
    }

    /**
     * Passed to the data provider's showPrompt in onCreate as its completion callback, and does
     * nothing.
     */
    public static void onInterstitialClosed() {
    }

    /**
     * Both the panel view and the container change visibility together. These run through
     * setAdVisible, which checks only that the panel exists, so adContainer must also be set, as
     * onCreate does before creating the panel.
     */
    public static void showAd() {
        getAdBanner().getView().setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
    }

    public static void hideAd() {
        getAdBanner().getView().setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the visibility change runs later on
     * that thread. A null banner makes this a no-op.
     */
    public static void setAdVisible(boolean z) {
        if (getAdBanner() != null) {
            if (z) {
                new Handler().post(new Runnable() {

                    @Override
                    public final void run() {
                        showAd();
                    }
                });
            } else {
                new Handler().post(new Runnable() {

                    @Override
                    public final void run() {
                        hideAd();
                    }
                });
            }
        }
    }

    // Shows the ad banner only when the current child activity is one of the configured tabs.
    private void updateAdVisibility() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Nothing changes when ads are disabled for the session, so the banner keeps
                // whatever visibility it had.
                if (EditableTabActivity.this.getAccountStateValue().getFilterSet().isAdsEnabled()) {
                    // Banner screens come from the user's group, or from the active config's
                    // cached list when there is no group.
                    String tabNames = EditableTabActivity.getUserAccountOf(EditableTabActivity.this).getGroup() == null ? EditableTabActivity.getBaseApplicationOf(EditableTabActivity.this).getActiveConfig().getCache().getSupportedCountries() : EditableTabActivity.getUserAccountOf(EditableTabActivity.this).getGroup().getBannerScreens();
                    if (EditableTabActivity.getAdBanner() != null) {
                        Activity currentActivity = EditableTabActivity.this.getLocalActivityManager().getCurrentActivity();
                        if (currentActivity != null) {
                            // This is plain substring containment on the raw string, so any class
                            // simple name that occurs anywhere in it matches.
                            if (tabNames.contains(currentActivity.getClass().getSimpleName())) {
                                EditableTabActivity.setAdVisible(true);
                                // A fresh listener is set on every tab change. An ad load failure
                                // then hides the banner through setAdVisible(false).
                                EditableTabActivity.getAdBanner().setAdapter(new AdEventListener() {

                                    @Override
                                    public void onAdClosed() {
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                    }

                                    @Override
                                    public void onAdFailed(Exception exc) {
                                        EditableTabActivity.setAdVisible(false);
                                    }
                                });
                                EditableTabActivity.getAdBanner().start();
                                return;
                            }
                            EditableTabActivity.setAdVisible(false);
                            return;
                        }
                        // With no current child, the banner is hidden.
                        EditableTabActivity.setAdVisible(false);
                    }
                }
            }
        });
    }

    public static PanelView getAdBanner() {
        return adPanel;
    }

    /**
     * Static pass-throughs that let the anonymous inner classes reach instance fields and private
     * helpers.
     */
    public static Runnable getPendingAction(EditableTabActivity editableTabActivity) {
        return editableTabActivity.pendingAction;
    }

    public static FlagSet getStateListener(EditableTabActivity editableTabActivity) {
        return editableTabActivity.stateFlags;
    }

    public static void handlePurchaseResult(EditableTabActivity editableTabActivity, Bundle bundle) {
        editableTabActivity.openPurchaseActivity(bundle);
    }

    public static InterstitialAdManager getActionDispatcher(EditableTabActivity editableTabActivity) {
        return editableTabActivity.interstitialAdManager;
    }

    public static BaseTradingSession getAccountState(EditableTabActivity editableTabActivity) {
        return editableTabActivity.accountState;
    }

    public static Context getContextOf(EditableTabActivity editableTabActivity) {
        return editableTabActivity.getContextSelf();
    }

    private Context getContextSelf() {
        return this;
    }

    public static AppEnvironment2 getSessionManagerOf(EditableTabActivity editableTabActivity) {
        return editableTabActivity.getSessionManager();
    }

    public static void setPendingAction(EditableTabActivity editableTabActivity, Runnable runnable) {
        editableTabActivity.pendingAction = runnable;
    }

    public static void runUpdateTabs(EditableTabActivity editableTabActivity) {
        editableTabActivity.updateAdVisibility();
    }

    public static boolean isQuoteListShowingOf(EditableTabActivity editableTabActivity) {
        return editableTabActivity.isQuoteListShowing();
    }

    public static UserAccount getUserAccountOf(EditableTabActivity editableTabActivity) {
        return editableTabActivity.getUserAccount();
    }

    public static AbstractBaseApplication getBaseApplicationOf(EditableTabActivity editableTabActivity) {
        return editableTabActivity.getBaseApplication();
    }

    /**
     * onCreate skips all of its setup when this returns false, leaving the tab host, session
     * fields and listeners unset.
     */
    private boolean isValidLaunch() {
        return BaseActivity.isReadyOrRedirect(this, getIntent());
    }

    // Resolves a localized tab title, falling back to a translated base name plus a two-letter suffix.
    public static String getTabDisplayName(WorkspaceDTO workspace, String packageName) {
        String name;
        if (workspace.getDisplayName() != null) {
            name = workspace.getDisplayName();
        } else {
            name = workspace.getName3();
        }
        // Deletable (user-made) workspaces keep their raw name and are never translated.
        if (workspace.isDeletable()) {
            return name;
        }
        int resId;
        // The display name, when present, is the text looked up as a string resource; otherwise
        // name3 is used.
        if (workspace.getDisplayName() != null) {
            resId = AppUtils.getStringResourceId(workspace.getDisplayName(), packageName);
        } else if (workspace.getName3() != null) {
            resId = AppUtils.getStringResourceId(workspace.getName3(), packageName);
        } else {
            resId = 0;
        }
        if (resId != 0) {
            name = AbstractBaseApplication.resources.getString(resId);
        } else if (!workspace.isDeletable() && workspace.getName3().contains(" ")) {
            int lastSpace = workspace.getName3().lastIndexOf(" ");
            String suffix = workspace.getName3().substring(lastSpace + 1);
            if (suffix.length() == 2) {
                int baseId = getStringResourceId(workspace.getName3().substring(0, lastSpace), packageName);
                if (baseId != 0) {
                    name = AbstractBaseApplication.resources.getString(baseId) + suffix;
                }
            }
        }
        return name;
    }

    /**
     * ensureContentView may call setContentView, which runs onContentChanged and assigns tabHost,
     * so this never hands back an unset field once a layout is in place.
     */
    public EditableTabHost getTabHost() {
        ensureContentView();
        return this.tabHost;
    }

    /**
     * Reads tabHost directly, so it needs getTabHost or a layout to have run first.
     */
    public EditableTabWidgetList getTabWidgetList() {
        return this.tabHost.getTabWidgetList();
    }

    public final void loadTextColor() {
        this.textColor = AppNavigation.getAppState().getPalette().getTextColor();
    }

    /**
     * Sets an empty tab-host layout only when no layout has provided a tab host yet.
     * onContentChanged throws if the layout lacks android.R.id.tabhost.
     */
    public final void ensureContentView() {
        if (this.tabHost == null) {
            setContentView(ResourceIds4.emptyTabHostLayout);
        }
    }

    /**
     * Needs textColor filled first; onCreate calls loadTextColor just before this.
     */
    public final void applyHeaderColors() {
        findViewById(ViewIds.headerBackground).setBackgroundDrawable(getTabWidgetList().createTabBackground(false));
        findViewById(ViewIds.headerContainer).setBackgroundColor(AppNavigation.getAppState().getPalette().getBackgroundColor());
        findViewById(ViewIds.footerContainer).setBackgroundColor(AppNavigation.getAppState().getPalette().getBackgroundColor());
        ((TextView) findViewById(ViewIds.headerTitle)).setTextColor(this.textColor);
    }

    /**
     * These PortfolioListener callbacks are left empty; only onRefreshed and onChanged react.
     */
    @Override
    public void onClosed() {
    }

    @Override
    public void onItemRemoved(Portfolio portfolio) {
    }

    @Override
    public void onItemUpdated(Holding event, Portfolio portfolio) {
    }

    /**
     * A refresh with z == true rebuilds tabs through detachListeners.
     */
    @Override
    public void onRefreshed(boolean z) {
        if (z) {
            detachListeners();
        }
    }

    /**
     * Rebuilds every tab from the provider registry and then picks which tab to select. The choice
     * comes from navigation search text, then the saved "last_tab_id", then the saved
     * "last_tab_index". When z is true, the config start time is positive and the account has
     * credentials, saved state is ignored. In that case the tab named by the config's instrument
     * name is chosen. Each item also gets an icon and a localized name before being added.
     */
    public void refreshTabs(boolean z) {
        String str;
        int i;
        if (getAccountStateValue() != null) {
            EditableTabHost tabHost = getTabHost();
            // Clearing first means repeated calls, such as the rebuild on event flag 8, do not
            // duplicate tabs.
            tabHost.clearTabs();
            WorkspaceModel appConfig = getAccountStateValue().getAppConfig();
            UserAccount account = getAccountStateValue().getSettings();
            String searchText = AppNavigation.getSearchText();
            SharedPreferences userPreferences = UserWorkspaceStore.getUserPreferences(this, account);
            if (StringUtils3.isBlank(searchText)) {
                searchText = userPreferences.getString("last_tab_id", "");
            }
            int i2 = -1;
            if (StringUtils3.isBlank(searchText)) {
                i2 = userPreferences.getInt("last_tab_index", -1);
                // The saved index is removed once read, so it applies to a single rebuild only.
                if (i2 > -1) {
                    userPreferences.edit().remove("last_tab_index").apply();
                }
            }
            // For example, z == true, a start time of 10 and credentials set give i = -1 and str =
            // "". Selection then falls to the instrument-name default below. Any failed condition
            // keeps the saved tag or index.
            if (getAccountStateValue().getAppConfig().getContext().getStartTime().getValue() <= 0 || account == null || !account.isCredentialsSet() || !z) {
                str = searchText;
                i = i2;
            } else {
                i = -1;
                str = "";
            }
            for (TabItem item : (List<TabItem>) getAccountStateValue().getProviderRegistry().getTabs()) {
                WorkspaceDTO study = appConfig.findStudy(item.getKey());
                // Icons are resolved only when the item has none. The light icon named after the
                // key comes first, then the study's flag, the parent study's flag, or the "My
                // List" icon for deletable studies. Items without a study use the fixed key icons
                // and then the default icon.
                if (item.getIconResId() == 0) {
                    // For example, key "Alert Manager" becomes "ic_tab_alert_manager", which
                    // getLightDrawableId turns into "ic_tab_alert_manager_light".
                    int lightDrawableId = getLightDrawableId("ic_tab_" + item.getKey().toLowerCase(Locale.US).replaceAll(" ", "_"));
                    if (lightDrawableId != 0) {
                        item.setIconResId(lightDrawableId);
                    } else if (study != null) {
                        if (study.getIsoCode() != null) {
                            item.setIconResId(getFlagDrawableId("ic_flag_" + study.getIsoCode().toLowerCase(Locale.US)));
                        } else if (study.getParent() != null) {
                            WorkspaceDTO parentStudy = appConfig.findStudy(study.getParent());
                            if (!(parentStudy == null || parentStudy.getIsoCode() == null)) {
                                item.setIconResId(getFlagDrawableId("ic_flag_" + parentStudy.getIsoCode().toLowerCase(Locale.US)));
                            }
                        } else if (study.isDeletable()) {
                            item.setIconResId(getTabIconDrawableId("My List"));
                        }
                    } else if (item.getKey().equalsIgnoreCase("News")) {
                        item.setIconResId(getTabIconDrawableId("News"));
                    } else if (item.getKey().equalsIgnoreCase("Alert Manager")) {
                        item.setIconResId(getTabIconDrawableId("Alert Manager"));
                    } else if (item.getKey().equalsIgnoreCase("Markets")) {
                        item.setIconResId(getTabIconDrawableId("Markets"));
                    } else if (item.getKey().equalsIgnoreCase("MT4")) {
                        item.setIconResId(ResourceIds2.mt4TabIcon);
                    } else {
                        item.setIconResId(getLightDrawableId("ic_tab_default_wk"));
                    }
                }
                // Catches every branch above that produced 0, including a missing flag drawable,
                // so no tab is added with icon id 0 unless the default icon is missing too.
                if (item.getIconResId() == 0) {
                    item.setIconResId(getLightDrawableId("ic_tab_default_wk"));
                }
                if (study != null) {
                    item.setName(getTabDisplayName(study, getPackageName()));
                } else {
                    int stringResourceId = AppUtils.getStringResourceId(item.getKey(), getPackageName());
                    if (stringResourceId != 0) {
                        item.setName(getResources().getString(stringResourceId));
                    }
                    // With the portfolio instrument enabled, a portfolio named by the key gets its
                    // archived flag set to the tab's visibility value.
                    if (getAccountStateValue().getInstruments().contains("com.veldefen.portfolio")) {
                        Portfolio findItem = getAccountStateValue().getTradeEvents().findItem(item.getKey());
                        if (findItem != null) {
                            findItem.setArchived(item.isVisible());
                        }
                    }
                }
                if (item.isVisible()) {
                    addTab(getAccountStateValue(), item, true);
                    // Only the first visible tab whose key matches the instrument name is chosen,
                    // and only when nothing was selected yet. Its key becomes the navigation
                    // search text unless it is a sign-in or sign-out tab.
                    if (StringUtils3.isBlank(str) && i == -1 && appConfig.getInstrumentName() != null && item.getKey().equalsIgnoreCase(appConfig.getInstrumentName())) {
                        str = item.getKey();
                        if (!"Sign In".equals(str) && !"Sign Out".equals(str)) {
                            AppNavigation.setSearchText(item.getKey());
                        }
                    }
                }
            }
            // A saved index wins over a tag. A tag that matches no key leaves the host's selection
            // to setCurrentTabByTag.
            if (i != -1) {
                tabHost.setCurrentTab(i);
            } else {
                tabHost.setCurrentTabByTag(str);
            }
            // The tab strip is laid out again only when the host is attached and measured, because
            // the layout needs a width above zero.
            if (tabHost.isAttached() && tabHost.getMeasuredWidth() > 0) {
                tabHost.rebuildTabs(tabHost.getMeasuredWidth());
            }
        }
    }

    /**
     * Asks the application for the live session on every call and may return null; refreshTabs and
     * bannerRunnable check for that.
     */
    public final BaseTradingSession getAccountStateValue() {
        AbstractBaseApplication baseApp = getBaseApplication();
        return baseApp.getCurrentSession();
    }

    @Override
    public void onChanged(boolean z) {
        if (!z) {
            detachListeners();
        }
    }

    public final void openPurchaseActivity(Bundle bundle) {
        Intent className = new Intent().setClass(this, NewVeldefenPurchaseActivity.class);
        // The "feature" extra is forwarded under the purchase feature key and is null when absent.
        className.putExtra("com.veldefen.purchase.items.feature", bundle.getString("feature", null));
        startActivity(className);
    }

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context with the navigation language so resources resolve in that locale.
        // onResume restarts the activity when the language later changes.
        super.attachBaseContext(LocaleWrapper.wrap(context, AppNavigation.languageCode));
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        // Request 123 is handled here. pendingAction runs only on RESULT_OK (-1) and is cleared
        // either way. Other requests go to ActivityGroup.
        if (i == 123) {
            if (i2 == -1) {
                Runnable runnable = this.pendingAction;
                if (runnable != null) {
                    runnable.run();
                }
            }
            this.pendingAction = null;
            return;
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onChildTitleChanged(Activity activity, CharSequence charSequence) {
        // Only the visible child's title is applied, and only when the current tab content is a
        // TextView.
        if (super.getLocalActivityManager().getCurrentActivity() == activity) {
            View currentView = this.tabHost.getCurrentView();
            if (currentView != null && (currentView instanceof TextView)) {
                ((TextView) currentView).setText(charSequence);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        PopupWindow popupWindow = this.menuPopup;
        // An open menu popup is dismissed before the change is forwarded. The forward requires a
        // current child activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            this.menuPopup.dismiss();
        }
        super.getLocalActivityManager().getCurrentActivity().onConfigurationChanged(configuration);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // 16908306 is android.R.id.tabhost, as the exception text states.
        this.tabHost = (EditableTabHost) findViewById(16908306);
        EditableTabHost editableTabHost = this.tabHost;
        if (editableTabHost == null) {
            throw new RuntimeException("Your content must have a TabHost whose id attribute is 'android.R.id.tabhost'");
        }
        // Setup with the local activity manager is what lets intent-content tabs host child
        // activities.
        editableTabHost.setup(getLocalActivityManager());
        this.tabHost.setOnTabChangeListener(new EditableTabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(int i, String str) {
                // On each tab change the ad banner visibility is updated for the new child first.
                EditableTabActivity.runUpdateTabs(EditableTabActivity.this);
                UserAccount account = EditableTabActivity.this.getAccountStateValue().getSettings();
                UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, account);
                // The interstitial is refreshed only when its placement is nonzero, a previous tab
                // key is recorded, and that key differs from the new one. Reselecting the same tab
                // or the first selection does not trigger it.
                if (!(EditableTabActivity.getActionDispatcher(EditableTabActivity.this) == null || EditableTabActivity.getActionDispatcher(EditableTabActivity.this).getPlacement() == 0 || "".equals(AppNavigation.getSearchText()) || AppNavigation.getSearchText().equals(str))) {
                    EditableTabActivity.getActionDispatcher(EditableTabActivity.this).refreshAdIfDue();
                }
                // The recorded key is what onPause writes to "last_tab_id" and what onResume uses
                // to restore the tab.
                AppNavigation.setSearchText(str);
                if (ActivityController.sharedView != null) {
                    if (EditableTabActivity.isQuoteListShowingOf(EditableTabActivity.this)) {
                        EditableTabActivity.adManager.refresh();
                    } else {
                        EditableTabActivity.adManager.bindViews();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // -1 is MODE_NIGHT_FOLLOW_SYSTEM.
        AppCompatDelegate.setDefaultNightMode(-1);
        // Requested only while the permission is denied. The result is forwarded to the current
        // child in onRequestPermissionsResult.
        requestPermission("android.permission.POST_NOTIFICATIONS", 1000);
        if (isValidLaunch()) {
            // Dialog 7, the rating prompt in onCreateDialog, is shown on a fresh start but not
            // when the activity is recreated from saved state.
            if (bundle == null) {
                showDialog(7, null);
            }
            // addFlags reacts after every add, checking which flag combinations are now present in
            // the set.
            this.stateFlags = new FlagSet() {

                @Override
                public synchronized void addFlags(int i) {
                    super.addFlags(i);
                    // Flag 8 rebuilds the tabs on the UI thread. runOnUiThread runs at once when
                    // addFlags is called on the UI thread, so clear() then empties the set before
                    // the checks below. From another thread the work is queued, and the checks
                    // below still see the flags.
                    if (EditableTabActivity.getStateListener(EditableTabActivity.this).containsAll(8)) {
                        ((Activity) EditableTabActivity.getContextOf(EditableTabActivity.this)).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Flag 8192 together with 8 also empties the tab list and restores
                                // it from the user's preferences before rebuilding.
                                if (EditableTabActivity.getStateListener(EditableTabActivity.this).containsAll(8192)) {
                                    EditableTabActivity.getAccountState(EditableTabActivity.this).getProviderRegistry().getTabs().clear();
                                    EditableTabActivity.getAccountState(EditableTabActivity.this).getProviderRegistry().restoreTabs(UserWorkspaceStore.getUserPreferences(EditableTabActivity.this, EditableTabActivity.getAccountState(EditableTabActivity.this).getSettings()), EditableTabActivity.getSessionManagerOf(EditableTabActivity.this), EditableTabActivity.this);
                                }
                                clear();
                                EditableTabActivity.this.refreshTabs(false);
                                // The child registered under tag "Markets" is refreshed when it is
                                // running.
                                EditTabsActivity editTabsActivity = (EditTabsActivity) EditableTabActivity.this.getLocalActivityManager().getActivity("Markets");
                                if (editTabsActivity != null) {
                                    editTabsActivity.refreshLists();
                                }
                            }
                        });
                    }
                    // Flag 2048 or 4096 restarts this screen with its own intent and no transition
                    // animation.
                    if (EditableTabActivity.getStateListener(EditableTabActivity.this).containsAll(2048) || EditableTabActivity.getStateListener(EditableTabActivity.this).containsAll(4096)) {
                        Intent intent = EditableTabActivity.this.getIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        EditableTabActivity.this.finish();
                        EditableTabActivity.this.startActivity(intent);
                        EditableTabActivity.this.overridePendingTransition(0, 0);
                    }
                    // Flag 64 opens the interests screen when AppUtils says it is needed, and
                    // otherwise restarts this screen the same way.
                    if (EditableTabActivity.getStateListener(EditableTabActivity.this).containsAll(64)) {
                        if (AppUtils.needsInterestPage(EditableTabActivity.this, EditableTabActivity.getAccountState(EditableTabActivity.this))) {
                            Intent intent2 = new Intent();
                            intent2.setClass(EditableTabActivity.getContextOf(EditableTabActivity.this), UserInterestsActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            EditableTabActivity.this.startActivity(intent2);
                            return;
                        }
                        Intent intent3 = EditableTabActivity.this.getIntent();
                        intent3.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        EditableTabActivity.this.finish();
                        EditableTabActivity.this.startActivity(intent3);
                        EditableTabActivity.this.overridePendingTransition(0, 0);
                    }
                }
            };
            AppEventBus.getInstance().addListener(this.stateFlags);
            this.theme = AbstractBaseApplication.getSessionOrDefault();
            // Theme names without a match keep the activity's manifest theme.
            if ("Black".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeBlack);
            } else if ("White".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeWhite);
            } else if ("Blue".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeBlue);
            } else if ("Gray".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeGray);
            } else if ("NetStationDark".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeStationDark);
            } else if ("DirectFX".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeFxPartner);
            } else if ("CFH".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeClearingPartner);
            } else if ("VantageFX".equals(this.theme.getName())) {
                setTheme(StyleIds2.themeBrokerPartner);
            } else if ("NoorLight".equals(this.theme.getName())) {
                setTheme(StyleIds2.themePartnerLight);
            } else if ("NoorDark".equals(this.theme.getName())) {
                setTheme(StyleIds2.themePartnerDark);
            }
            this.createdLanguageCode = AppNavigation.languageCode;
            setContentView(ResourceIds4.activityLayout);
            this.activityToOpen = getIntent().getStringExtra("activity_name_to_open");
            SharedPreferences userPreferences = UserWorkspaceStore.getUserPreferences(this, getUserAccount());
            UserAccount callbackAccount = AppEnvironment2.getInstance().getCallback();
            // The entitlement defaults to the callback account's trial-group status. With
            // preferences present, the stored "showNewsInWk" value wins.
            boolean isTrialGroup = callbackAccount != null ? callbackAccount.isTrialGroup() : false;
            if (userPreferences == null) {
                AppNavigation.hasEntitlement = isTrialGroup;
            } else {
                AppNavigation.hasEntitlement = userPreferences.getBoolean("showNewsInWk", isTrialGroup);
            }
            FrameLayout frameLayout = (FrameLayout) findViewById(ViewIds.topBar);
            if (AppNavigation.getAppState() != null) {
                frameLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            }
            this.bannerFrame = (FrameLayout) findViewById(ViewIds.tabBackground);
            // Display rotation 0–3 picks portrait or landscape banner frames in
            // setupBannerAnimation.
            int rotation = ((WindowManager) getSystemService("window")).getDefaultDisplay().getRotation();
            setupBannerAnimation(this.bannerFrame, rotation);
            // Static controller shared with the tab change listener and onResume, which call
            // refresh or bindViews on it.
            adManager = getBaseApplication().showDialog(this, getAccountStateValue());
            getTabHost().setDrawer((SlidingDrawer) findViewById(ViewIds.slidingDrawer));
            this.accountState = getAccountStateValue();
            loadTextColor();
            applyHeaderColors();
            // true allows the first build to select the instrument-name tab instead of the saved
            // one.
            refreshTabs(true);
            // 48 is SOFT_INPUT_ADJUST_NOTHING.
            getWindow().setSoftInputMode(48);
            BaseTradingSession session = this.accountState;
            List items = session.getTradingClientOf().getAccountProvider().getAllAccounts();
            this.interstitialAdManager = session.getChartState();
            // The settings tag is passed when set, and the default title string otherwise.
            this.interstitialAdManager.init(this, getBaseApplication().getActiveConfig().getSettings().getTag() != null ? getBaseApplication().getActiveConfig().getSettings().getTag() : getString(StringRes.defaultTitle));
            int placement = this.interstitialAdManager.getPlacement();
            boolean isNullOrEmpty = ListUtils2.isEmpty(items);
            // With no accounts the session switches to background mode, and the ad setup below is
            // skipped.
            if (isNullOrEmpty) {
                session.setBackgroundMode(true);
            }
            // Ads need a nonzero placement and at least one account. The banner also needs ads
            // enabled. adContainer is assigned even when no data provider exists, but adPanel only
            // when one does.
            if (FlagUtils.isNonZero(placement) && !isNullOrEmpty) {
                if (session.getFilterSet().isAdsEnabled()) {
                    String fallbackTitle = getBaseApplication().getActiveConfig().getSettings().getDescription() != null ? getBaseApplication().getActiveConfig().getSettings().getDescription() : getString(StringRes.defaultAdTitle);
                    adContainer = (FrameLayout) findViewById(ViewIds.adFrame);
                    WidgetProvider createDataProvider = getBaseApplication().createDataProvider();
                    if (createDataProvider != null) {
                        createDataProvider.prepare(this);
                        createDataProvider.showPrompt(this, false, new Runnable() {

                            @Override
                            public final void run() {
                                onInterstitialClosed();
                            }
                        });
                        adPanel = createDataProvider.createHandler(this, fallbackTitle);
                        adPanel.setProgress(1);
                        adContainer.addView(adPanel.getView());
                    }
                    updateAdVisibility();
                }
                // Closing the interstitial shows dialog 32, the premium prompt. Any exception from
                // showDialog is ignored.
                this.interstitialAdManager.setCloseListener(new InterstitialAdManager.AdCloseListener() {

                    @Override
                    public void onClosed() {
                        try {
                            EditableTabActivity.this.showDialog(32, null);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            // Handles the launching intent. Later intents arrive through onNewIntent.
            handleIntentAction(getIntent());
            // Remote config is fetched only outside the white-label application and while the
            // interstitial manager is not ready. The cast requires the application context to be a
            // BaseApplication.
            if (!(getApplication() instanceof WhiteLabelApplication) && !this.interstitialAdManager.isReady()) {
                BaseApplication baseApplication = (BaseApplication) getApplicationContext();
                baseApplication.fetchRemoteConfig(this, getTabHost());
            }
            // The listener is removed again in onDestroy.
            if (session.getInstruments().contains("com.veldefen.portfolio")) {
                session.getTradeEvents().addListener(this);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(final int i, Bundle bundle) {
        String str;
        ThemedAlertDialog dialog = new ThemedAlertDialog(this);
        String str2 = null;
        if (bundle != null) {
            str2 = bundle.getString("com.veldefen.extra_dialog_title");
            str = bundle.getString("com.veldefen.extra_dialog_message");
        } else {
            str = null;
        }
        if (str2 != null) {
            dialog.setTitle(str2);
        }
        if (str != null) {
            dialog.setMessage(str);
        }
        if (i != 5) {
            if (i != 7) {
                if (i != 10) {
                    if (i != 32) {
                        if (i != 33) {
                            return super.onCreateDialog(i, bundle);
                        }
                        return null;
                    } else {
                        return PremiumPromptHelper.Companion.showPremiumPromptIfNeeded(this);
                    }
                } else {
                    LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.loadingMessage));
                    loadingDialog.setCancelable(false);
                    return loadingDialog;
                }
            } else {
                return RatingPrompt.createRatingDialog(this);
            }
        } else {
            dialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.updateMessage));
            // -3 is the neutral button. It opens the store page for the session's app id and shows
            // a toast when no activity can handle the market URI.
            dialog.setButton(-3, AbstractBaseApplication.resources.getString(StringRes.updateButton), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        ChartHost storeInfo = AppEnvironment2.getInstance().getSession();
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse("market://details?id=" + storeInfo.getAppId()));
                        EditableTabActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException unused) {
                        Toast.makeText(EditableTabActivity.this.getApplicationContext(), StringRes.marketErrorMessage, Toast.LENGTH_LONG).show();
                    }
                    // removeDialog drops the cached instance, so the next showDialog(5) builds a
                    // new one.
                    EditableTabActivity.this.removeDialog(i);
                }
            });
            // -1 is the positive button, labeled cancel here, and it only removes the dialog.
            dialog.setButton(-1, AbstractBaseApplication.resources.getString(StringRes.cancelButton), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    EditableTabActivity.this.removeDialog(i);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The activity stops being the application's current activity before teardown.
        getBaseApplication().clearCurrentActivity(this);
        super.onDestroy();
        AppEventBus.getInstance().removeListener(this.stateFlags);
        BaseTradingSession session = this.accountState;
        if (session != null) {
            session.getTradeEvents().removeListener(this);
        }
        this.stateFlags = null;
        this.accountState = null;
        // The static ad references are cleared only when they point to this instance's ad frame,
        // so a newer instance's ad references stay in place.
        if (adContainer != null && adContainer == findViewById(ViewIds.adFrame)) {
            adContainer = null;
            adPanel = null;
        }
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // 82 is KEYCODE_MENU. Other keys go to the superclass.
        if (i != 82) {
            return super.onKeyUp(i, keyEvent);
        }
        View findViewById = findViewById(ViewIds.menuButton);
        // A missing menu button, or a canceled key event (flag 32, FLAG_CANCELED), falls back to
        // default handling.
        if (findViewById == null || (keyEvent.getFlags() & 32) == 32) {
            return super.onKeyUp(i, keyEvent);
        }
        verticalMenu(findViewById);
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying an action are handled.
        if (intent.getAction() != null) {
            handleIntentAction(intent);
        }
    }

    @Override
    public void onPause() {
        getBaseApplication().clearCurrentActivity(this);
        // Stops the banner cycle; onResume posts it again.
        AbstractBaseApplication.idleHandler.removeCallbacks(this.bannerRunnable);
        final BaseTradingSession accountStateValue = getAccountStateValue();
        if (accountStateValue != null) {
            // The current tab key is written with a synchronous commit on a separate thread, away
            // from the UI thread. refreshTabs reads it back as "last_tab_id".
            new Thread(new Runnable() {

                @Override
                public void run() {
                    UserAccount account = accountStateValue.getSettings();
                    UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, account).edit().putString("last_tab_id", AppNavigation.getSearchText()).commit();
                }
            }).start();
        }
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        ensureContentView();
        // Selects the first tab when nothing was selected during creation.
        if (this.tabHost.getCurrentTab() == -1) {
            this.tabHost.setCurrentTab(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Forwards permission results, including the notification request from onCreate, to the
        // visible child.
        if (getCurrentActivity() != null) {
            getCurrentActivity().onRequestPermissionsResult(i, strArr, iArr);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        ensureContentView();
        // The tag comes from onSaveInstanceState.
        String string = bundle.getString("currentTab");
        if (string != null) {
            this.tabHost.setCurrentTabByTag(string);
        }
        // The fallbacks apply only when the saved tag selected no tab.
        if (this.tabHost.getCurrentTab() < 0) {
            String str = this.defaultTabTag;
            if (str != null) {
                this.tabHost.setCurrentTabByTag(str);
                return;
            }
            int i = this.defaultTabIndex;
            if (i >= 0) {
                this.tabHost.setCurrentTab(i);
            }
        }
    }

    @Override
    public void onResume() {
        // Uses the session captured in onCreate, so it relies on onCreate having passed
        // isValidLaunch.
        BaseTradingSession session = this.accountState;
        AppUtils.sendAlertIfNeeded(session, session.getTradingClientOf().getAccountProvider().getAllAccounts());
        boolean isLoggedIn = !getAccountStateValue().getSettings().isGuest();
        String currentTabTag = getTabHost().getCurrentTabTag();
        // Switches to the tab recorded in AppNavigation when another screen changed it while this
        // one was paused.
        if (!(currentTabTag == null || currentTabTag.equals(AppNavigation.getSearchText()))) {
            getTabHost().setCurrentTabByTag(AppNavigation.getSearchText());
        }
        // Restart when the theme or the language changed while this activity was in the background.
        if (this.theme != AppNavigation.getAppState() && !(getParent() instanceof EditableTabActivity)
                || AppNavigation.languageCode != null && !AppNavigation.languageCode.equals(this.createdLanguageCode) && !(getParent() instanceof EditableTabActivity)) {
            Intent intent2 = getIntent();
            finish();
            startActivity(intent2);
        } else if (isLoggedIn && getAccountStateValue().getAppConfig().getWorkspaceSettings() != null) {
            AbstractBaseApplication.idleHandler.post(this.bannerRunnable);
        }
        getBaseApplication().setCurrentActivity(this);
        super.onResume();
        // Fullscreen is applied only to phones in landscape. Tablets and other orientations force
        // non-fullscreen.
        if (AbstractBaseApplication.isTablet || AbstractBaseApplication.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // One-shot launch of the class named in the intent extra, with all of this intent's extras
        // copied. A missing class is only logged, and the field is cleared either way.
        String str = this.activityToOpen;
        if (str != null) {
            try {
                Intent intent = new Intent(this, Class.forName(str));
                intent.putExtras(getIntent());
                startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            this.activityToOpen = null;
        }
        // AppNavigation's view defaults to the controller's shared view when unset.
        if (AppNavigation.view == null) {
            AppNavigation.view = ActivityController.sharedView;
        }
        if (ActivityController.sharedView != null) {
            if (isQuoteListShowing()) {
                adManager.refresh();
            } else {
                adManager.bindViews();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        String currentTabTag = this.tabHost.getCurrentTabTag();
        if (currentTabTag != null) {
            // Saved under "currentTab", which onRestoreInstanceState reads back.
            bundle.putString("currentTab", currentTabTag);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
    }

    /**
     * Asks the provider registry to refresh tabs for this activity, then posts event 8 to the
     * event bus on the main handler. 8 is also the flag that stateFlags.addFlags checks to rebuild
     * tabs.
     */
    public final void detachListeners() {
        final BaseTradingSession accountStateValue = getAccountStateValue();
        if (accountStateValue != null) {
            accountStateValue.getProviderRegistry().refreshTabs(this);
            final AppEventBus instance = AppEventBus.getInstance();
            AbstractBaseApplication.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    instance.fire(8);
                }
            });
        }
    }

    /**
     * Acts on the intent action, and only when extras exist. A deposit notification sends an
     * analytics event. A purchase either opens the purchase screen directly or defers it until a
     * connect call completes. A trial either asks for confirmation or starts a demo account for
     * the matching trial feature after connecting.
     */
    public final void handleIntentAction(Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            if ("com.veldefen.DEPOSIT_NOTIFICATION".equals(intent.getAction())) {
                AbstractBaseApplication.sendAnalyticsEvent(OrderRequestFactory.getAccountId(), OrderRequestFactory.buildRequest(extras.getString("username"), extras.getString("depositAmnt"), extras.getString("curr"), extras.getString("success")));
                return;
            }
            final BaseTradingSession accountStateValue = getAccountStateValue();
            if ("com.veldefen.PURCHASE".equals(intent.getAction())) {
                // With the subscription instrument, the purchase screen opens only after connect
                // completes. onComplete runs the stored pendingAction and then clears it.
                if (accountStateValue.getInstruments().contains("com.veldefen.iap_subscription")) {
                    this.pendingAction = new Runnable() {

                        @Override
                        public void run() {
                            EditableTabActivity.handlePurchaseResult(EditableTabActivity.this, extras);
                        }
                    };
                    accountStateValue.getConnectionInfo().connect(null, this, accountStateValue.getSettings().getUserId(), AppNavigation.languageCode, false, new DisclaimerRepository.CompletionListener() {

                        @Override
                        public void onComplete() {
                            EditableTabActivity.getPendingAction(EditableTabActivity.this).run();
                            EditableTabActivity.setPendingAction(EditableTabActivity.this, null);
                        }
                    });
                } else if (accountStateValue.getInstruments().contains("com.veldefen.iap_subscription_show")) {
                    openPurchaseActivity(extras);
                }
            } else if ("com.veldefen.TRIAL".equals(intent.getAction())) {
                String string = extras.getString("trial", null);
                // Without the subscription instrument, a confirmation dialog carrying this intent
                // is shown instead.
                if (!accountStateValue.getInstruments().contains("com.veldefen.iap_subscription")) {
                    new DialogHelper(this, getSessionManager(), accountStateValue.getSettings()).showConfirmDialogWithIntent(getString(StringRes.trialDialogTitle), StringRes.trialPositiveLabel, StringRes.trialNegativeLabel, null, intent);
                    return;
                }
                // Each trial list in the snapshot is scanned for an entry that matches the "trial"
                // extra (ignoring case), has no trial in its history, and has a demo found. Each
                // matching entry stores its own pendingAction and starts a connect call.
                Iterator iterator = accountStateValue.getTrialManager().snapshotTrials().values().iterator();
                while (iterator.hasNext()) {
                    for (final NftaTrialManager.TrialEntry entry : (List<NftaTrialManager.TrialEntry>) iterator.next()) {
                        if (entry.getFeatureType().equalsIgnoreCase(string) && entry.getTrialStatus() == NftaTrialManager.TrialStatus.NO_TRIAL_IN_HISTORY && entry.isDemoFound()) {
                            this.pendingAction = new Runnable() {

                                @Override
                                public void run() {
                                    // The failure dialog text depends on the feature type. The
                                    // signals text takes no period, and the other texts take the
                                    // trial period as an integer.
                                    accountStateValue.getTrialManager().createDemoAccount(entry, EditableTabActivity.getBaseApplicationOf(EditableTabActivity.this), new NftaTrialManager.TrialRequestListener() {

                                        @Override
                                        public void onRequestFailed() {
                                            Context context = EditableTabActivity.this;
                                            if (entry.getFeatureType().equalsIgnoreCase("forex_analyses")) {
                                                AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialFailedForexAnalyses, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                            } else if (entry.getFeatureType().equalsIgnoreCase("us_analyses")) {
                                                AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialFailedUsAnalyses, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                            } else if (entry.getFeatureType().equalsIgnoreCase("signals")) {
                                                AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialFailedSignals));
                                            } else {
                                                AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialFailedDefault, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                            }
                                        }

                                        @Override
                                        public void onRequestCompleted() {
                                            // Success is handled on the UI thread. It shows the
                                            // matching message, then resets NFTA access for the
                                            // user's email, or for signals releases each trading
                                            // account.
                                            EditableTabActivity.this.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    Context context = EditableTabActivity.this;
                                                    if (entry.getFeatureType().equalsIgnoreCase("forex_analyses")) {
                                                        AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialStartedForexAnalyses, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                                        accountStateValue.getNftaAccess().resetUser(accountStateValue.getSettings().getEmail());
                                                    } else if (entry.getFeatureType().equalsIgnoreCase("us_analyses")) {
                                                        AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialStartedUsAnalyses, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                                        accountStateValue.getNftaAccess().resetUser(accountStateValue.getSettings().getEmail());
                                                    } else if (entry.getFeatureType().equalsIgnoreCase("signals")) {
                                                        AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialStartedSignals, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                                        for (VeldeFenTradingAccount account : (List<VeldeFenTradingAccount>) accountStateValue.getTradingClientOf().getAccountProvider().getAllAccounts()) {
                                                            accountStateValue.getNftaAccess().releaseAccount(account);
                                                        }
                                                    } else {
                                                        AppUtils.showDialogWithBundle(context, null, context.getString(StringRes.trialStartedDefault, Integer.valueOf(AppUtils.parseIntWithoutSuffix(entry.getTrialPeriod()))));
                                                        accountStateValue.getNftaAccess().resetUser(accountStateValue.getSettings().getEmail());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // This runnable is the stored pendingAction, so the pending
                                    // slot is cleared right after the request starts.
                                    EditableTabActivity.setPendingAction(EditableTabActivity.this, null);
                                }
                            };
                            accountStateValue.getConnectionInfo().connect(null, this, accountStateValue.getSettings().getUserId(), AppNavigation.languageCode, false, new DisclaimerRepository.CompletionListener() {

                                @Override
                                public void onComplete() {
                                    EditableTabActivity.getPendingAction(EditableTabActivity.this).run();
                                    EditableTabActivity.setPendingAction(EditableTabActivity.this, null);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public void requestPermission(String str, int i) {
        // -1 is PERMISSION_DENIED, so the request is made only while the permission is not yet
        // granted.
        if (ContextCompat.checkSelfPermission(this, str) == -1) {
            ActivityCompat.requestPermissions(this, new String[]{str}, i);
        }
    }

    public void verticalMenu(View view) {
        PopupWindow popupWindow = this.menuPopup;
        // Acts as a toggle: a press while the popup is showing only dismisses it.
        if (popupWindow != null && popupWindow.isShowing()) {
            this.menuPopup.dismiss();
            return;
        }
        this.menuPopup = new GridPopup(this, view);
        ArrayList arrayList = new ArrayList();
        // The only item offered is the calendar filter, and only when the current child is a
        // CalendarActivity. Otherwise the list passed on is empty.
        if (getCurrentActivity() instanceof CalendarActivity) {
            arrayList.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.calendarFilter), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((CalendarActivity) EditableTabActivity.this.getCurrentActivity()).openFilter();
                }
            }));
        }
        this.menuPopup.setPortraitItems(arrayList, 0);
        this.menuPopup.hide();
    }
}
