/*
 * Lets the user move tabs between two tree lists: the active tabs and the available ones. onCreate
 * builds both lists from the tab registry through buildTabItems, which also fills tabParents, an
 * ISO-code map that both adapters share as countryFlags. A search field filters both adapters, by
 * code or by name depending on the radio choice. Any change reported by an adapter sets editMode
 * and puts a Done button in the action bar. Done calls saveChanges, and getSavingItem writes the
 * new order into the TabManager; discardChanges resets the screen and rebuilds both lists.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.views.HoloRadioButton;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.TabItem;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AnimRes;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ColorRes;
import unnamed.CountryNameComparator;
import unnamed.TabTreeItem;
import unnamed.MenuItemModel;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.TabManager;
import unnamed.TabsSaveTask;
import unnamed.TreeNodeInfo;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.WorkspaceDTO;
import unnamed.WorkspaceModel;

public class EditTabsActivity extends AbstractEditActivity<Integer> {

    /**
     * Maps row ids, and the name3 of a dummy study with or without a "Parent" suffix, to ISO
     * codes. buildTabItems fills it as a side effect, and the code here never removes entries, so
     * refreshLists adds to or overwrites the existing map.
     */
    public HashMap tabParents = new HashMap();

    public TreeViewList activeList;
    public TreeViewList availableList;

    public QuoteTreeAdapter activeAdapter;
    public QuoteTreeAdapter availableAdapter;

    public TreeStateManager activeStateManager;
    public TreeStateManager availableStateManager;

    public EditText searchField;
    /**
     * Becomes true when either adapter calls back. Together with the active adapter's order check,
     * it decides hasUnsavedChanges.
     */
    public boolean editMode;
    public TextView doneButton;

    /**
     * Creates a new Done view, which replaces the previous instance. It then sets the action bar
     * tabs to the info buttons (null when analytics is off) and clears the logo.
     */
    public void reloadTabs() {
        setupDoneButton();
        actionBar.setTabs(buildInfoButtons());
        setActionBarLogo(null);
    }

    /**
     * Returns null, not an empty list, when analytics is disabled; otherwise it returns a single
     * "Info" entry that shows an info toast.
     */
    public final List buildInfoButtons() {
        List items = null;
        if (getAppInstance().isAnalyticsEnabled()) {
            items = new ArrayList();
            MenuItemModel feedback = new MenuItemModel("Info", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInfoToast(view);
                }
            });
            feedback.setIconRes(ResourceIds2.drawableLowerT);
            items.add(feedback);
        }

        return items;
    }

    /**
     * Builds the Done view from the current theme colours, with the icon padding at 3dp. A click
     * does nothing unless hasUnsavedChanges is true. Otherwise the runnable passed to saveChanges
     * hides the button, rebuilds the action bar, leaves edit mode, and commits "Markets" as the
     * last tab id in the user's preferences.
     */
    private void setupDoneButton() {
        doneButton = new TextView(this);
        doneButton.setText("Done");
        Drawable iconDrawable = ViewStyles.createTintedDrawable(ResourceIds2.drawableLowerU, AppNavigation.getAppState().getTheme().getIconColor(), AppNavigation.getAppState().getTheme().getIconTint());
        doneButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        doneButton.setCompoundDrawablePadding((int) (AbstractBaseApplication.density * 3f));
        doneButton.setBackgroundColor(AppNavigation.getAppState().getTheme().getBackgroundColor());
        doneButton.setTextColor(AppNavigation.getAppState().getTheme().getTextColor());
        doneButton.setTypeface(AbstractBaseApplication.getBoldTypeface());
        doneButton.setGravity(Gravity.CENTER_VERTICAL);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasUnsavedChanges()) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            doneButton.setVisibility(View.GONE);
                            reloadTabs();
                            editMode = false;
                            SharedPreferences sp = UserWorkspaceStore.getUserPreferences(asContext(), account);
                            sp.edit().putString("last_tab_id", "Markets").commit();
                        }
                    };
                    saveChanges(runnable);
                }
            }
        });
    }

    private void setupSearchField() {
        searchField = (EditText) findViewById(ViewIds.yc);
        searchField.setHintTextColor(AppNavigation.getAppState().getHintColor());

        // Switching between code and name search re-applies the current text. The available
        // adapter gets filterBy..., the active adapter gets apply..., and the active list scrolls
        // back to its saved position.
        final RadioGroup radioGroup = (RadioGroup) findViewById(ViewIds.y5);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                String text = searchField.getText().toString();
                if (id == ViewIds.ob) {
                    availableAdapter.filterByCode(text);
                    activeAdapter.applyCodeFilter(text);
                    scrollToSavedPosition(activeAdapter, activeList);
                }
                if (id == ViewIds.pb) {
                    availableAdapter.filterByName(text);
                    activeAdapter.applyNameFilter(text);
                    scrollToSavedPosition(activeAdapter, activeList);
                }
            }
        });
        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The radio group is visible only while the field has focus. With focus its height
                // is 40dp (at density 2.0, 40 * 2.0 = 80 px); without focus the height is 0, which
                // collapses it.
                ViewGroup.LayoutParams params = radioGroup.getLayoutParams();
                if (hasFocus) {
                    int h = (int) (AbstractBaseApplication.density * 40);
                    params.height = h;
                } else {
                    params.height = 0;
                }
                radioGroup.requestLayout();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters with the same calls as the radio listener, chosen by the checked button,
                // and applies no filter when neither button is checked. After every change it
                // calls expandNode(null) on the available tree.
                int id = radioGroup.getCheckedRadioButtonId();
                if (id == ViewIds.ob) {
                    availableAdapter.filterByCode(s);
                    activeAdapter.applyCodeFilter(s);
                    scrollToSavedPosition(activeAdapter, activeList);
                }
                if (id == ViewIds.pb) {
                    availableAdapter.filterByName(s);
                    activeAdapter.applyNameFilter(s);
                    scrollToSavedPosition(activeAdapter, activeList);
                }

                availableStateManager.expandNode(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        availableList.setSearchBox(searchField);
    }

    private void setupHeaderStyle() {
        View toolButton = findViewById(ViewIds.oc);
        toolButton.setBackgroundColor(AppNavigation.getAppState().getHeaderBackgroundColor());
        HoloRadioButton codeButton = (HoloRadioButton) findViewById(ViewIds.ob);
        HoloRadioButton nameButton = (HoloRadioButton) findViewById(ViewIds.pb);
        codeButton.setTextColor(AppNavigation.getAppState().getGridStyle().getSecondaryColor());
        nameButton.setTextColor(AppNavigation.getAppState().getGridStyle().getSecondaryColor());
    }

    /**
     * getSavingItem appends fixed tab ids to the returned list, so the list must accept add.
     */
    public final List getActiveTagList() {
        return activeStateManager.getSelectedNodes();
    }

    /**
     * The active list uses row type 1 and keeps only visible tabs.
     */
    public List filterActiveTabs(List tabs) {
        return buildTabItems(tabs, true, 1);
    }

    /**
     * The available list uses row type -1, keeps hidden tabs and also receives the
     * extra-permission rows.
     */
    public List filterAvailableTabs(List tabs) {
        return buildTabItems(tabs, false, -1);
    }

    public final List buildTabItems(List tabs, boolean active, int type) {
        List result = new ArrayList();

        // Used only for the available list. It counts tabs per parent key for tabs that have no
        // parent or are hidden, and only its key set is read later. Example: A (parent null,
        // hidden), B (parent "X", hidden) and C (parent "X", visible) give {null:1, X:1}; C is not
        // counted.
        HashMap countryIdCount = new HashMap();
        if (!active) {
            for (Iterator iterator = tabs.iterator(); iterator.hasNext(); ) {
                TabItem item = (TabItem) iterator.next();
                if (item.getParent() == null || !item.isVisible()) {
                    // Count the sub tabs of each group
                    Integer num = (Integer) countryIdCount.get(item.getParent());
                    countryIdCount.put(item.getParent(), (num != null ? ++num : Integer.valueOf(1)));
                }
            }
        }

        for (int i = 0; i < tabs.size(); i++) {
            TabItem item = (TabItem) tabs.get(i);
            String tag = item.getKey();
            WorkspaceDTO study = getUserSession().getAppConfig().findStudy(tag);
            String isoCode = null;
            // A tab without a study takes its name from a string resource matching its key, if one
            // exists. It gets a row only when its visibility matches the list and it is not one of
            // the five fixed tabs, which getSavingItem adds back itself.
            if (study == null) {
                int viewResId = AppUtils.getStringResourceId(tag, getPackageName());
                if (viewResId != 0) {
                    item.setName(getString(viewResId));
                }
                TabTreeItem instr = new TabTreeItem(type, tag, item.getName(), item.getParent(), item.getOrder(), null);
                instr.setPosition(item.getPosition());
                if (item.isVisible() == active &&
                        !"Markets".equals(tag) &&
                        !"Settings".equals(tag) &&
                        !"Tutorials".equals(tag) &&
                        !"Sign In".equals(tag) &&
                        !"Sign Out".equals(tag)) {
                    result.add(instr);
                }
            } else {
                // Studies with index 5, and pinned studies, never appear in either list.
                if (study.getIndex() == 5 || study.isPinned()) {
                    continue;
                }
                item.setName(EditableTabActivity.getTabDisplayName(study, getPackageName()));
                // Non-dummy studies, and dummy studies whose name3 is a counted parent key, get a
                // row. The row carries the study's ISO code, or the parent study's code when the
                // study's own code is null. In that fallback `study` now refers to the parent (or
                // null), so the check below tests the parent's code.
                if (!study.isDummyMarket() || countryIdCount.containsKey(study.getName3())) {
                    isoCode = study.getIsoCode();
                    if (isoCode == null
                            && study.getParent() != null) {
                        study = getUserSession().getAppConfig().findStudy(study.getParent());
                        if (study != null) {
                            isoCode = study.getIsoCode();
                        }
                    }
                    TabTreeItem instr = new TabTreeItem(type, tag, item.getName(), item.getParent(), item.getOrder(), isoCode);
                    if (item.isVisible() == active) {
                        result.add(instr);
                    }
                    // Stores the row's extra under its id unless the ISO code is the empty string;
                    // a null code still passes this test.
                    if (study != null && !"".equals(study.getIsoCode())) {
                        tabParents.put(instr.getId(), instr.extra);
                    }
                } else {
                    // Any other dummy study gets no row. Only its ISO code is recorded, under
                    // name3 and under name3 + "Parent".
                    if (study.getIsoCode() != null) {
                        isoCode = study.getIsoCode();
                        tabParents.put(study.getName3(), isoCode);
                        tabParents.put(study.getName3() + "Parent", isoCode);
                    }
                }
            }
        }

        if (type == -1) {
            // Each extra-permission tag that matches neither a tab name nor a row id becomes a
            // top-level row named by the tag, with order 0.
            for (String tag : getAppInstance().getExtraPermissions()) {
                if (!containsTab(tabs, result, tag)) {
                    TabTreeItem instr = new TabTreeItem(type, tag, tag, null, 0L, null);
                    result.add(instr);
                }
            }
        }

        return result;
    }

    /**
     * Checks tab names first, then the ids of rows built so far, ignoring case in both.
     */
    public final boolean containsTab(List tabItems, List instruments, String tag) {
        boolean exists = false;
        for (int i = 0; i < tabItems.size(); i++) {
            TabItem item = (TabItem) tabItems.get(i);
            String key = item.getName();
            if (key.equalsIgnoreCase(tag.toLowerCase(Locale.ROOT))) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            for (int i = 0; i < instruments.size(); i++) {
                TabTreeItem item = (TabTreeItem) instruments.get(i);
                String key = item.getId();
                if (key.equalsIgnoreCase(tag.toLowerCase(Locale.ROOT))) {
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    @Override
    public final int getItemKey(Integer saveAction) {
        return saveAction;
    }

    /**
     * Rebuilds both lists from the registry's current tabs; the available rows are sorted with
     * CountryNameComparator, as in onCreate.
     */
    public void refreshLists() {
        List activeTabs = getUserSession().getProviderRegistry().getTabs();
        activeAdapter.reload(filterActiveTabs(activeTabs));

        List availableTabs = filterAvailableTabs(activeTabs);
        Collections.sort(availableTabs, new CountryNameComparator());
        availableAdapter.reload(availableTabs);
    }

    /**
     * Gathers the selected nodes of both trees and appends the fixed tab ids found in the list
     * from parseList, in that list's order. It passes both lists to setTabOrder, refreshes the
     * active order and returns 8. Example: a parsed list of ["Markets", "Quotes", "Sign In"]
     * appends "Markets" and then "Sign In"; "Quotes" is skipped.
     */
    @Override
    public Integer getSavingItem() {
        List active = getActiveTagList();
        List available = availableStateManager.getSelectedNodes();
        BaseTradingSession session = getUserSession();

        TabManager tabs = session.getProviderRegistry();

        WorkspaceModel workspaceStore = session.getAppConfig();
        UserAccount account = session.getSettings();
        boolean guest = account.isGuest();
        // A guest account passes null instead of its country code.
        List userStudyMap = Arrays.asList(workspaceStore.parseList(guest ? null : account.getIsoCountryCode()));

        for (Iterator userTabIterator = userStudyMap.iterator(); userTabIterator.hasNext(); ) {
            String id = (String) userTabIterator.next();
            String key;
            key = "Markets";
            if (id.equals(key)) {
                active.add(key);
                continue;
            }
            key = "Settings";
            if (id.equals(key)) {
                active.add(key);
                continue;
            }
            key = "Tutorials";
            if (id.equals(key)) {
                active.add(key);
                continue;
            }
            key = "Sign In";
            if (id.equals(key)) {
                active.add(key);
                continue;
            }
            key = "Sign Out";
            if (id.equals(key)) {
                active.add(key);
            }
        }

        tabs.setTabOrder(active, available, this);
        activeAdapter.refreshOrder();
        return 8;
    }

    /**
     * Clearing focus from the search field collapses the radio group through the focus listener;
     * the active list then takes focus.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (searchField != null) {
            searchField.clearFocus();
        }
        activeList.requestFocus();
    }

    /**
     * The title is set before super.onCreate. If canProceed is false, the method returns before
     * any list or view field is set. reloadTabs runs first so that doneButton exists before an
     * adapter can call enableDone, and setupSearchField comes after both lists and adapters exist
     * because it uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setPageTitle("Markets");
        super.onCreate(savedInstanceState);
        if (!canProceed()) {
            return;
        }

        setContentView(ResourceIds4.resourceLowerK2);
        editMode = false;

        reloadTabs();

        activeStateManager = new InMemoryTreeStateManager<String>();
        List tabsList = getUserSession().getProviderRegistry().getTabs();
        List list = filterActiveTabs(tabsList);
        activeAdapter = new QuoteTreeAdapter(this, activeStateManager, list, 1);
        availableStateManager = new InMemoryTreeStateManager<String>();

        List extra = filterAvailableTabs(tabsList);
        Collections.sort(extra, new CountryNameComparator());
        availableAdapter = new QuoteTreeAdapter(this, availableStateManager, extra, 2);

        // Both adapters share one map instance, so entries added by later refreshLists calls reach
        // both of them.
        activeAdapter.countryFlags = tabParents;
        availableAdapter.countryFlags = tabParents;

        availableAdapter.sectioned = false;

        TextView activeHeader = findViewById(ViewIds.u5);
        ViewStyles.applyDefaultStyle(activeHeader);
        activeHeader.setText(AbstractBaseApplication.resources.getString(StringRes.wa));
        TextView availHeader = findViewById(ViewIds.v5);
        ViewStyles.applyDefaultStyle(availHeader);
        availHeader.setText(AbstractBaseApplication.resources.getString(StringRes.r2));

        if (appSettings.isDark()) {
            activeHeader.setBackgroundColor(getResources().getColor(ColorRes.colorDark));
            availHeader.setBackgroundColor(getResources().getColor(ColorRes.colorDark));
        } else {
            activeHeader.setBackgroundColor(getResources().getColor(ColorRes.colorLight));
            availHeader.setBackgroundColor(getResources().getColor(ColorRes.colorLight));
        }

        activeList = (TreeViewList) findViewById(ViewIds.z5);
        activeList.setAdapter(activeAdapter);
        ViewStyles.applyListStyle(activeList);

        availableList = (TreeViewList) findViewById(ViewIds.A5);
        availableList.setAdapter(availableAdapter);
        availableList.allowEmptyRoot = true;
        ViewStyles.applyListStyle(availableList);

        setupSearchField();
        setupHeaderStyle();

        activeStateManager.attachTreeView(activeList);
        availableStateManager.attachTreeView(availableList);

        // Link the two lists to each other
        availableList.dropTargetList = activeList;
        activeList.dropTargetList = availableList;
        availableList.nested = true;
        activeList.nested = false;

        activeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // Expects each row view's tag to be its node id; clicking a node that has children
                // scrolls the adapter to it.
                String id = (String) view.getTag();
                TreeNodeInfo nodeInfo = activeStateManager.getNodeState(id);
                if (nodeInfo != null && nodeInfo.hasChildren()) {
                    activeAdapter.scrollTo(id);
                }
            }
        });
        availableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                String id = (String) view.getTag();
                TreeNodeInfo nodeInfo = availableStateManager.getNodeState(id);
                if (nodeInfo != null && nodeInfo.hasChildren()) {
                    availableAdapter.scrollTo(id);
                }
            }
        });

        // Any change reported by either adapter enters edit mode and shows the Done button.
        activeAdapter.setListener(new Callback() {
            @Override
            public void onComplete() {
                enableDone();
            }
        });

        availableAdapter.setListener(new Callback() {
            @Override
            public void onComplete() {
                enableDone();
            }
        });

        availableList.pendingDrop = true;
    }

    public void enableDone() {
        editMode = true;
        actionBar.setCustomView(doneButton);
    }

    @Override
    public void aboutVeldefen(View view) {
        Intent launch = new Intent(this, AppAbout.class);
        startActivity(launch);
        overridePendingTransition(AnimRes.slideIn, 0);
    }

    /**
     * True if the active order changed or an adapter reported an edit.
     */
    @Override
    public boolean hasUnsavedChanges() {
        return activeAdapter.hasOrderChanged() || editMode;
    }

    /**
     * Hides Done, rebuilds the action bar, leaves edit mode and rebuilds both lists from the
     * registry.
     */
    @Override
    public void discardChanges(final Runnable runnable) {
        doneButton.setVisibility(View.GONE);
        reloadTabs();
        editMode = false;
        refreshLists();
    }

    private Context asContext() {
        return this;
    }

    /**
     * The save action given to the task is the value getItemKey returns, unchanged.
     */
    @Override
    public AbstractAsyncTask startSaveTask(Integer saveAction, Runnable runnable) {
        return new TabsSaveTask(this, saveAction, runnable);
    }

}
