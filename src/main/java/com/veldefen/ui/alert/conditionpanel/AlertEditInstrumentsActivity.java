/*
 * Lets the user pick the instruments an alert applies to and returns their ids to the caller.
 * onCreate builds an AlertInstrumentsPanel inside the layout container from the launching intent's
 * extras and registers the activity as the panel's listener. The top bar first shows the title and
 * an Info tab; the confirm button appears only after onComplete calls refreshTopBar. Confirming
 * walks the panel's top items, registers each instrument's workspace, collects the ids and
 * finishes.
 */
package com.veldefen.ui.alert.conditionpanel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.quotelist.AbstractEditActivity;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import unnamed.MenuItemModel;
import unnamed.AlertInstrumentsPanel;
import unnamed.AppNavigation;
import unnamed.DrawableIds;
import unnamed.ViewStyles;
import unnamed.InstrumentHolder;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ViewIds;

public class AlertEditInstrumentsActivity extends AbstractEditActivity<Integer> implements AbstractEditActivity.Callback
{
    public AlertInstrumentsPanel instrumentPanel;

    public TextView confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The title is set ahead of the base onCreate, so it is in place even if canProceed stops
        // setup.
        setPageTitle(AbstractBaseApplication.resources.getString(StringIds.edit_instruments_title));
        super.onCreate(savedInstanceState);

        if (!canProceed()) {
            return;
        }

        setContentView(LayoutIds.alert_edit_instruments);

        initInstrumentPanel((FrameLayout) findViewById(ViewIds.instrument_panel_container));

        setupTopBar();
    }

    @Override
    public AbstractAsyncTask startSaveTask(Integer item, Runnable onCompletedCallback)
    {
        return null;
    }

    @Override
    public boolean hasUnsavedChanges()
    {
        return false;
    }

    @Override
    public int getItemKey(Integer item)
    {
        return 0;
    }

    /**
     * This Callback method is the only path that places the confirm button in the bar, through
     * refreshTopBar.
     */
    @Override
    public void onComplete()
    {
        refreshTopBar();
    }

    @Override
    public Integer getSavingItem()
    {
        return null;
    }

    public void refreshTopBar()
    {
        // Option set 16 replaces the 14 used by setupTopBar, and is applied before the confirm
        // button becomes the custom view.
        actionBar.setDisplayOptions(16);
        actionBar.setCustomView(confirmButton);
    }

    private void setupTopBar()
    {
        // The button is created here but not attached to the bar; refreshTopBar attaches it later.
        createConfirmButton();
        actionBar.setDisplayOptions(14);
        actionBar.setTitleResource(StringIds.edit_instruments_title);

        // A single Info entry is shown as a tab, and tapping it calls showInfoToast with the
        // tapped view.
        List<MenuItemModel> firstMenu = new ArrayList<>(1);
        MenuItemModel action = new MenuItemModel("Info", new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                showInfoToast(v);
            }

        });
        action.setIconRes(DrawableIds.info_icon);
        firstMenu.add(action);
        actionBar.setTabs(firstMenu);
    }

    /**
     * Styles the confirm button from the palette with 3 dp of icon padding. Its click returns the
     * panel's instrument ids and closes the screen without any validity check.
     */
    @SuppressWarnings("unchecked")
    private void createConfirmButton()
    {
        confirmButton = new TextView(this);
        confirmButton.setText(AbstractBaseApplication.resources.getString(StringIds.confirm));
        confirmButton.setCompoundDrawablesWithIntrinsicBounds(
                ViewStyles.createTintedDrawable(DrawableIds.confirm_icon,
                      AppNavigation.getAppState().getPalette().getBackgroundColor(),
                      AppNavigation.getAppState().getPalette().getTextColor()), null, null, null);
        confirmButton.setCompoundDrawablePadding((int) (3 * AbstractBaseApplication.density));
        confirmButton.setBackgroundColor(AppNavigation.getAppState().getPalette().getColorScheme().getNearBlack());
        confirmButton.setTextColor(AppNavigation.getAppState().getPalette().getColorScheme().getGray());
        confirmButton.setTypeface(AbstractBaseApplication.getRegularTypeface());
        confirmButton.setGravity(Gravity.CENTER_VERTICAL);
        confirmButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent data = new Intent();
                ArrayList<Integer> quoteIds = new ArrayList<Integer>();

                List<HashMap<String, InstrumentHolder>> topItems = instrumentPanel.getTopItems();
                // Ids follow the order of topItems, but within one map they follow HashMap key
                // order, which is unspecified. An instrument present in several maps is added once
                // per map.
                for (int i = 0; i < topItems.size(); i++) {
                    HashMap<String, InstrumentHolder> map = topItems.get(i);
                    Set<String> idSet = map.keySet();
                    for (String instId : idSet) {
                        InstrumentHolder instInfo = map.get(instId);
                        WorkspaceInstrument info = instInfo.getInstrument();
                        // Each instrument is passed to getOrCreateWorkspace before its id is
                        // collected; the call's return value is not used.
                        getUserSession().getStreamHandler().getOrCreateWorkspace(info);
                        quoteIds.add(info.getInstrumentId());
                    }
                }
                // An empty panel still produces an empty list, returned with the same result code.
                data.putIntegerArrayListExtra("com.veldefen.quote_ids", quoteIds);
                // The caller receives code 345 with the ids under "com.veldefen.quote_ids".
                setResult(345, data);
                finish();
            }
        });
    }

    private void initInstrumentPanel(FrameLayout contentView)
    {
        setContentBackground(AppNavigation.getAppState().getBackgroundColor());

        Bundle b = getIntent().getExtras();

        // The panel receives the launching intent's whole extras bundle, so the caller configures
        // the panel through those extras. This activity is then registered as the panel's
        // listener.
        instrumentPanel = new AlertInstrumentsPanel(this, contentView, b, getUserSession(), false);
        instrumentPanel.setListener(this);
    }
}
