package com.veldefen.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.veldefen.ui.chart.ChartWatermarkPosition;
import com.veldefen.ui.news.NewsListActivity;
import com.veldefen.ui.news.NewsStoryActivity;
import com.veldefen.ui.views.editableTabs.EditableTabHost;

import java.util.Map;

import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.CalendarSettings;
import unnamed.ChartHost;
import unnamed.ChartStudies;
import unnamed.ChartStyle;
import unnamed.ClientIdentity;
import unnamed.InstrumentsDirectoryHandler;
import unnamed.LayoutProvider;
import unnamed.OrderCache;
import unnamed.SearchHandler;
import unnamed.ShortMapFiller;
import unnamed.ShortMapping;
import unnamed.Startable;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;

/**
 * The application of the app's builds (VeldeFenApplication and the white-label ones), on
 * AbstractBaseApplication. It fills in what the interfaces of AbstractBaseApplication ask for from
 * the state that AbstractBaseApplication keeps, and leaves to each build its identity (login screen,
 * key, session id, title, client identity, layout, watermark), its remote config and its push token
 * registration.
 */
public abstract class BaseApplication extends AbstractBaseApplication {
    public abstract ClientIdentity getRenderer();

    public abstract LayoutProvider getLayout();

    public abstract ChartWatermarkPosition getWatermarkPosition();

    /**
     * Fetches the remote config and applies it to the tab host of the given activity.
     */
    public abstract void fetchRemoteConfig(Activity activity, EditableTabHost host);

    /**
     * Stores the push token of this device and binds it to the user's push settings.
     */
    public abstract void registerPushToken(Context context, CalendarSettings calendarSettings);

    /**
     * The app is published under its package name.
     */
    @Override
    public String getAppId() {
        return getPackageName();
    }

    public String getAppName() {
        return getDefaultAppName();
    }

    public final String getDefaultAppName() {
        return getString(com.veldefen.R.string.app_name);
    }

    public Class getNewsActivityClass() {
        return NewsListActivity.class;
    }

    public Class getStoryActivityClass() {
        return NewsStoryActivity.class;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public SearchHandler createStorageFactory() {
        return new InstrumentsDirectoryHandler(getStudyEngine());
    }

    @Override
    public ShortMapping createSubscriptionManager() {
        return new ShortMapFiller();
    }

    @Override
    public boolean isDebug() {
        return isDebuggable;
    }

    @Override
    public ChartHost getAccount() {
        return this;
    }

    /** The login server's base URL, which the trading-account requests are joined to (AccountRepository). */
    @Override
    public String getLanguage() {
        return getServiceLocator().getAuthInfo().getTradingUrl();
    }

    @Override
    public OrderCache getSettings2() {
        return getEventBus();
    }

    @Override
    public CalendarSettings getNavigator() {
        return getUserConfig();
    }

    @Override
    public void runOnUi(Runnable action) {
        postRunnable(action);
    }

    @Override
    public ChartStudies getColorScheme() {
        return (ChartStudies) engineHolder.get();
    }

    @Override
    public ChartStyle getPresenter() {
        return getChartStyle();
    }

    @Override
    public Typeface getTypefaceRegular() {
        return getRegularTypeface();
    }

    @Override
    public Typeface getTypefaceMedium() {
        return getBoldTypeface();
    }

    /**
     * Redraws the views of the current screen, so that a changed theme or font shows.
     */
    @Override
    public void invalidateViews() {
        Activity activity = currentActivity;
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().invalidate();
        }
    }

    /**
     * Applies the news providers the user saved to the current session's news sources, as the
     * config load does.
     */
    public void reloadNewsSources(Startable worker) {
        BaseTradingSession session = getCurrentSession();
        UserAccount account = session.getSettings();
        Map providers = new UserWorkspaceStore(this, account).getModifiedNewsProviders();
        session.getNewsSources().applyValues(providers, account.getIsoCountryCode(), null);
    }
}
