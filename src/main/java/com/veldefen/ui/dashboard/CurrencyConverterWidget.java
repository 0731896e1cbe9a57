/*
 * Dashboard card that shows a currency converter for one workspace, which is identified by a token
 * in its first item. The superclass constructor calls bindItems, which builds the converter and
 * registers a fresh rate table with the current session, and then lays the converter's root view
 * into the card. Only after that does this constructor look up the workspace and start a quotes
 * loader on the shared executor. The workspace passed to the loader's notifyError callback is
 * stored and pushed into the converter.
 */
package com.veldefen.ui.dashboard;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.BaseActivity;

import java.util.List;

import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.CurrencyConverterView;
import unnamed.DrawableUtils;
import unnamed.RateTable;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.TokenHolder;
import unnamed.WidgetItem;
import unnamed.WorkspaceQuotesLoader;

public class CurrencyConverterWidget extends AbstractWidget {


    public CurrencyConverterView converter;
    public Workspace workspace;

    public CurrencyConverterWidget(Activity activity, ViewGroup parent, List<WidgetItem> items) {
        super(activity, parent, items);
        // items must be non-empty with a TokenHolder first, and activity must be a BaseActivity,
        // or get(0) and the casts throw.
        TokenHolder holder = (TokenHolder) items.get(0);
        String token = holder.getToken();
        loadWorkspace(((BaseActivity)activity).getAppInstance().getCurrentSession().findWorkspace(token));
    }

    @Override
    public Drawable getIcon() {
        return DrawableUtils.createTintedDrawable(ResourceIds2.ic_currency_converter, AppNavigation.getAppState().getTheme().getIconColor());
    }

    @Override
    public String getTitle() {
        return activity.getResources().getString(StringRes.currency_converter);
    }

    @Override
    public View getBodyView() {
        return converter.getRootView();
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public void bindItems(List items) {
        // items is not read here; the converter must exist before initViews calls getBodyView.
        converter = new CurrencyConverterView(activity);
        RateTable rateTable = new RateTable();
        ((BaseActivity)activity).getAppInstance().getCurrentSession().registerRateTable(rateTable);
        converter.setRates(rateTable);

    }

    @Override
    public void resume() {
        // Hands the stored workspace back to the converter; the field stays null until
        // setWorkspace has run.
        converter.setWorkspace(workspace);
    }

    @Override
    public void pause() {
        converter.onPause();
    }

    public final void loadWorkspace(Workspace workspace){
        WorkspaceQuotesLoader loader = new WorkspaceQuotesLoader(activity,workspace, AppEnvironment2.getInstance().getLogger(), ((BaseActivity)activity).getAppInstance().getCurrentSession()) {
            @Override
            public void notifyError(Exception error, Workspace workspace, boolean shouldRetry, String workspaceToken) {
                CurrencyConverterWidget.this.setWorkspace(workspace);
            }
        };
        loader.start(AppEnvironment2.getInstance().getExecutor());
    }

    public final void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
        converter.setWorkspace(workspace);
    }
}
