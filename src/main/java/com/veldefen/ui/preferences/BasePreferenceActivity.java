/*
 * Base class for the app's preference screens. It wraps the context with the app's language before
 * attaching it, and picks a theme from the chart style name before the base class builds any
 * views. While a screen is resumed it is registered as the current activity; pause and destroy
 * remove it again. On phones in landscape the window goes fullscreen. Subclasses call
 * checkAndRedirect in onCreate and skip their setup when it returns false.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.ActivityLauncher;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.LocaleWrapper;
import unnamed.StyleIds2;
import unnamed.UserAccount;

public abstract class BasePreferenceActivity extends PreferenceActivity {

    @Override
    public void attachBaseContext(Context newBase) {
	super.attachBaseContext(LocaleWrapper.wrapContext(newBase, AppNavigation.languageCode));
    }

    /**
     * Returns false and queues a launch of the splash activity while the default lot size is
     * unset. The caller must then skip the rest of its setup.
     */
    public final boolean checkAndRedirect() {
	if (getVeldefenApp().isDefaultLotSizeUnset()) {
	    Intent i = new Intent();
	    i.setClass(this, getVeldefenApp().getSplashActivityClass());
	    getVeldefenApp().setPendingNavigation(new ActivityLauncher(this, i, 0, 0, true));
	    return false;
	}
	return true;
    }

    public final AbstractBaseApplication getVeldefenApp() {
	return (AbstractBaseApplication) getApplication();
    }

    /**
     * Returns the application's service locator, not the current session.
     */
    public final AppEnvironment2 getSession() {
	return getVeldefenApp().getServiceLocator();
    }

    /**
     * Shortcut for the current session's settings.
     */
    public final UserAccount getAppConfig() {
	return getServices().getSettings();
    }

    public final BaseTradingSession getServices() {
	return getVeldefenApp().getCurrentSession();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// setTheme runs before the base class inflates its layout and subclasses inflate their
	// preferences. A style name not listed here
	// keeps the default theme.
	ChartStyle currentStyle = getVeldefenApp().getChartStyle();
	// The names are compared exactly, including case. Any other name keeps the default theme.
	if ("Black".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.BLACK_THEME);
	} else if ("White".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.WHITE_THEME);
	} else if ("Blue".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.BLUE_THEME);
	} else if ("Gray".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.GRAY_THEME);
	} else if ("NetStationDark".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.NET_STATION_DARK_THEME);
	} else if ("DirectFX".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.DIRECT_FX_THEME);
	} else if ("CFH".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.CFH_THEME);
	} else if ("VantageFX".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.VANTAGE_FX_THEME);
	} else if ("NoorLight".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.NOOR_LIGHT_THEME);
	} else if ("NoorDark".equals(currentStyle.getName())) {
	    setTheme(StyleIds2.NOOR_DARK_THEME);
	}
	// setTheme has to run before this call, because the call builds the views with the theme that
	// is set at that point.
	super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
	getVeldefenApp().clearCurrentActivity(this);
	super.onDestroy();
    }

    @Override
    public void onPause() {
	// The global pointer is cleared only if it still refers to this screen, so a screen that has
	// already registered itself is left alone.
	if (AppNavigation.getCurrentActivity() == this) {
	    AppNavigation.setCurrentActivity(null);
	}
	getVeldefenApp().clearCurrentActivity(this);
	super.onPause();
	getVeldefenApp().scheduleIdleTimeout(false);
    }

    @Override
    public void onResume() {
	AppNavigation.setCurrentActivity(this);
	AppNavigation.detailActivity = this;
	super.onResume();
	getVeldefenApp().setCurrentActivity(this);
	// Phones in landscape go fullscreen; tablets and portrait use a forced non-fullscreen window.
	// The opposite flag is cleared first, so only one of the two is ever set.
	if (!AbstractBaseApplication.isTablet
		&& AbstractBaseApplication.resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	} else {
	    this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
    }
}
