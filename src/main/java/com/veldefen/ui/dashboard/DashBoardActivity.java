/*
 * Dashboard screen that builds its cards from the session's configured widget list and forwards
 * lifecycle events to them. onCreate sets the page title before the base setup, then builds the
 * widgets, and afterwards configures the action bar, which depends on whether the activity is
 * hosted inside an EditableTabActivity. Each configured entry names an AbstractWidget subclass in
 * this package that is created by reflection; all of them are constructed first and only then
 * added to the container in list order. onPause and onResume pass through to every widget and
 * switch the host window's soft-input mode.
 */
package com.veldefen.ui.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AnimRes;
import unnamed.AppNavigation;
import unnamed.DashboardWidget;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.SubscriptionManager2;
import unnamed.ViewIds;

public class DashBoardActivity extends BaseActivity {

    public List widgets;

    private void configureWindow() {
        // When hosted inside the tab container, the bar gets its own display options, the
        // dashboard string as logo text and an empty tab list; when standalone it uses the other
        // option set.
        if(getParent() instanceof EditableTabActivity){
            actionBar.setDisplayOptions(48);
            setActionBarLogo(getString(StringRes.dashboard));
            actionBar.setTabs(createEmptyTabList());
        } else {
            actionBar.setDisplayOptions(14);
        }
    }

    private void setupWidgets() {
        setContentView(ResourceIds4.activity_dashboard);
        setContentBackground(AppNavigation.getAppState().getBackgroundColor());
        ViewGroup contentFromResource = (ViewGroup) findViewById(ViewIds.dashboard_container);
        widgets = new ArrayList<AbstractWidget>();
        List<DashboardWidget> groups =
            getAppInstance().getCurrentSession().getAppConfig().getContext().getSettings().getWidgets();
        for(int i = 0; i < groups.size(); i++) {
            DashboardWidget itemGroup = groups.get(i);
            try {
                // The ad widget is skipped when the ads-free feature is enabled
                if("AdWidget".equals(itemGroup.getTitle()) && SubscriptionManager2.Companion.hasFeatureForApp(getAppInstance(), FeatureTypeEnum.ADS_FREE.toString())) {
                    continue;
                } else {
                    // Widgets are instantiated by class name from the dashboard configuration
                    Class<?> widgetClass = Class.forName("com.veldefen.ui.dashboard." + itemGroup.getTitle());
                    Constructor<?> constructor = widgetClass.getConstructor(Activity.class, android.view.ViewGroup.class, List.class);
                    AbstractWidget instance = (AbstractWidget) constructor.newInstance(this, contentFromResource, itemGroup.getItems());
                    widgets.add(instance);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Cards are inflated without being attached, so this loop is what places them in the
        // container, in configuration order.
        for(int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = (AbstractWidget) widgets.get(i);
            contentFromResource.addView(widget.getRootLayout());
        }
    }

    private ArrayList createEmptyTabList() {
        return new ArrayList(0);
    }

    @Override
    public void aboutVeldefen(View view) {
        startActivity(new Intent().setClass(this, AppAbout.class));
        overridePendingTransition(AnimRes.about_enter, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageTitle("Dashboard");
        super.onCreate(savedInstanceState);
        setupWidgets();
        configureWindow();
    }

    @Override
    public void onPause() {
        super.onPause();
        for(int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = (AbstractWidget) widgets.get(i);
            widget.pause();
        }
        // Sets ADJUST_NOTHING on the host window while the screen is paused; onResume switches it
        // to ADJUST_PAN, which lets the window pan to keep the focused field visible.
        if(getParent() instanceof EditableTabActivity) {
            ((EditableTabActivity)getParent()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getParent() instanceof EditableTabActivity) {
            ((EditableTabActivity)getParent()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
        }
        for(int i = 0; i < widgets.size(); i++) {
            AbstractWidget widget = (AbstractWidget) widgets.get(i);
            widget.resume();
        }
    }
}
