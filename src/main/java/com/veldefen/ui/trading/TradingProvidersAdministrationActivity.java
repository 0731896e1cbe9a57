/*
 * Hosts the broker administration screen: a single TradingProvidersFragment inside a root
 * RelativeLayout. The toolbar offers an add-provider menu item only when the chart host reports
 * debug mode.
 */
package com.veldefen.ui.trading;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartHost;
import unnamed.MenuItemModel;
import unnamed.StringRes;
import unnamed.TradingProvidersFragment;

public class TradingProvidersAdministrationActivity extends BaseActivity {

    public TradingProvidersFragment brokerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page title is set before super.onCreate; when canProceed is false, no content is
        // built.
        setPageTitle("Brokers");
        super.onCreate(savedInstanceState);

        if (!canProceed()){
            return;
        }

        initContent();
    }

    public final void initContent() {
        RelativeLayout rl = new RelativeLayout(this);
        int id = 2394943;
        rl.setId(id);
        setContentView(rl);
        setupToolbar();

        String TRADING_PROVIDERS_ADMINISTRATION_FRAGMENT_TAG = "TRADING_PROVIDERS_ADMINISTRATION_FRAGMENT_TAG";
        // An existing fragment with this tag is reused, so recreating the activity does not add a
        // second copy.
        brokerFragment = (TradingProvidersFragment) getSupportFragmentManager().findFragmentByTag(TRADING_PROVIDERS_ADMINISTRATION_FRAGMENT_TAG);

        if (brokerFragment == null) {
            brokerFragment = new TradingProvidersFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(rl.getId(), brokerFragment, TRADING_PROVIDERS_ADMINISTRATION_FRAGMENT_TAG);
            ft.commit();
        }

        // Runs the add immediately, so the fragment is attached before the toolbar's add action
        // can call showAddProvider.
        getSupportFragmentManager().executePendingTransactions();
    }

    private void setupToolbar() {
        actionBar.setDisplayOptions(32);
        actionBar.setTitle("Brokers");

        ChartHost debugSettings = getAppInstance().getChartHost();
        // Settings are refreshed before isDebug is read, so the menu reflects their current value.
        debugSettings.refresh();
        boolean isDebugMenuVisible = debugSettings.isDebug();

        List<MenuItemModel> menuItemModels = new ArrayList<>();

        // Outside debug mode the tab list is empty and there is no add action.
        if (isDebugMenuVisible) {
            View.OnClickListener addClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    brokerFragment.showAddProvider();
                }
            };
            menuItemModels.add(new MenuItemModel(getString(StringRes.add_label), addClickListener));
        }
        actionBar.setTabs(menuItemModels);
    }

}
