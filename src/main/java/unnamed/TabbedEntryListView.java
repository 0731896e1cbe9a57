/*
 * A list screen with one radio-button tab per analysis type, where each tab has its own stored
 * item list and its own flag for showing a "show more" footer. Callers push items with
 * setTabItems, which reveals that tab's button. Switching tabs, changing the selection filter and
 * resetting all go through refreshList, which posts to the main handler and loads the chosen tab's
 * list, filtered by selectionListener, into the adapter. Item clicks go to the controller's
 * onItemSelected and footer clicks to its requestData.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.nfta.client.requests.NftaRequest;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloRadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TabbedEntryListView extends RelativeLayout {
    public TrendListAdapter adapter;
    public TextView emptyView;
    public View footerView;
    public ItemFilter2 selectionListener;
    
    public RadioGroup tabGroup;
    public ListView listView;
    public int selectedTab;
    public boolean useShortLabels;
    
    /**
     * Maps a tab id, boxed as Integer, to the last list set for it. A key being present, even with
     * an empty list, marks the tab as having data.
     */
    public HashMap itemsByTab;
    /**
     * Indexed directly by tab id and controls footer visibility per tab; entries start true.
     */
    public boolean[] enabledTabs;
    public int[] tabs;
    /**
     * Counter for the view ids given to the tab buttons, the tab group, the list and the empty
     * view. It only grows, so rebuilt buttons get fresh ids.
     */
    public int nextId = 1;
    public AnalysisListListener controller;
    public TabbedEntryListView(Context context, AnalysisListListener controller, boolean useShortLabels) {
        super(context);
        this.tabs = NftaRequest.getAnalysisTypes();
        // Sized from the last tab id, so the ids must be non-negative with the largest last. For
        // ids {0, 2, 5} the array has 6 slots and tab 5 starts selected. These fields must be set
        // before setupLayout, which reads them.
        this.enabledTabs = new boolean[tabs[tabs.length - 1] + 1];
        this.selectedTab = tabs[tabs.length - 1];
        this.itemsByTab = new HashMap();
        this.controller = controller;
        this.useShortLabels = useShortLabels;
        Arrays.fill(this.enabledTabs, true);
        setupLayout();
    }
    public TrendListAdapter createAdapter() {
        return new TrendListAdapter(getContext());
    }
    public String getEmptyText() {
        return getContext().getString(StringRes.emptyList);
    }
    public final View createTabGroup() {
        Context context = getContext();
        if (tabGroup == null) {
            tabGroup = new RadioGroup(context);
        }
        tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        HoloRadioButton button;
        for (int id : tabs) {
            button = new HoloRadioButton(context);
            ViewStyles.applyDefaultTheme(button);
            button.setId(nextId++);
            String label = AnalysisUtils.getAnalysisLabel(getContext(), id, useShortLabels);
            if (label != null) {
                button.setText(label);
            } else {
                button.setText(String.valueOf(id));
            }
            // The tag carries the tab id so that the checked-change listener and findViewWithTag
            // can map between a button and its tab.
            button.setTag(Integer.valueOf(id));
            // Buttons stay hidden until their tab receives items or is shown explicitly.
            button.setVisibility(View.GONE);
            if (selectedTab == id) {
                // Checked before the listener is attached below, so this initial check does not
                // call refreshList.
                button.setChecked(true);
            }
            tabGroup.addView(button);
        }
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View v = group.findViewById(checkedId);
                if (v != null) {
                    selectedTab = ((Integer)v.getTag()).intValue();
                }
                refreshList(selectedTab);
            }
        });
        return tabGroup;
    }
    public int getSelectedTab() {
        return selectedTab;
    }
    public boolean hasSelectedItems() {
        Object currentItemAtPosition = itemsByTab.get(Integer.valueOf(selectedTab));
        return currentItemAtPosition != null;
    }
    public final void setupLayout() {
        RelativeLayout.LayoutParams param;
        View tabGroup = createTabGroup();
        if (tabGroup != null) {
            addView(tabGroup);
            if (tabGroup.getId() == -1) {
                tabGroup.setId(nextId++);
            }
            if (tabGroup.getLayoutParams() != null) {
                param = new RelativeLayout.LayoutParams(tabGroup.getLayoutParams());
            } else {
                param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // Rule 14 is RelativeLayout.CENTER_HORIZONTAL and -1 is its TRUE value, so the tabs
            // are centered.
            param.addRule(14, -1);
            tabGroup.setLayoutParams(param);
        }
        listView = new ListView(getContext());
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                onItemClicked(parent, view, position);
            }
        });
        adapter = createAdapter();
        footerView = adapter.createView();
        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFooterClicked();
            }
        });
        // The cast requires createView to tag its view with a TrendViewHolder.
        TrendListAdapter.TrendViewHolder holder = (TrendListAdapter.TrendViewHolder)footerView.getTag();
        holder.providerView.setVisibility(View.GONE);
        holder.timeView.setVisibility(View.GONE);
        holder.titleView.setText(StringRes.showMore);
        holder.titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        footerView.setBackgroundDrawable(ViewStyles.getThemeDrawable(AbstractBaseApplication.getSessionOrDefault().getPalette().getFillColorValue()));
        // The footer is added before setAdapter, which ListView on older Android versions
        // requires.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        ViewStyles.applyListStyle(listView);
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (tabGroup != null) {
            // Rule 3 is RelativeLayout.BELOW, which places the list under the tab group using the
            // id assigned above.
            param.addRule(3, tabGroup.getId());
        }
        listView.setLayoutParams(param);
        listView.setId(nextId++);
        emptyView = new TextView(getContext());
        emptyView.setId(nextId++);
        ViewStyles.applyDefaultStyle(emptyView);
        emptyView.setText(getEmptyText());
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (tabGroup != null) {
            param.addRule(3, tabGroup.getId());
        }
        emptyView.setLayoutParams(param);
        listView.setEmptyView(emptyView);
        addView(emptyView);
        addView(listView);
        this.setBackgroundColor(AbstractBaseApplication.getSessionOrDefault().getBackgroundColor());
    }
    public final void onFooterClicked() {
        controller.requestData();
    }
    public final void selectItem(AccountCredentials item) {
        controller.onItemSelected(item);
    }
    public void onItemClicked(AdapterView parent, View view, int position) {
        AccountCredentials item = (AccountCredentials)parent.getItemAtPosition(position);
        selectItem(item);
    }
    /**
     * Removes all stored lists and hides every tab button, then refreshes so that the selected tab
     * shows an empty list. Footer flags in enabledTabs are kept.
     */
    public void reset() {
        itemsByTab.clear();
        if (tabGroup != null) {
            int childCount = tabGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = tabGroup.getChildAt(i);
                v.setVisibility(View.GONE);
            }
        }
        refreshList(selectedTab);
    }
    /**
     * tab must be one of the ids in tabs, because its button is looked up by tag and used without
     * a null check. When the adapter currently holds nothing, the tab is also checked, which fires
     * the listener and makes it the selected tab.
     */
    public void showTab(int tab) {
        View v = tabGroup.findViewWithTag(Integer.valueOf(tab));
        v.setVisibility(View.VISIBLE);
        if (adapter != null &&
                adapter.isEmpty()) {
            tabGroup.check(v.getId());
        }
        refreshList(tab);
    }
    public void setTabItems(int tab, List items, Boolean footerVisible) {
        List currentTabItems = (List)itemsByTab.get(tab);
        if (currentTabItems != null) {
            // Once a tab has a list, the caller's flag is replaced: the footer stays on only when
            // the new list differs from the old one, so a load that returns an equal list hides
            // "show more". A null flag on first use leaves the tab's current setting.
            footerVisible = !currentTabItems.equals(items);
        }
        itemsByTab.put(tab, items);
        if (footerVisible != null) {
            enabledTabs[tab] = footerVisible.booleanValue();
        }
        if (tabGroup != null) {
            View rb = tabGroup.findViewWithTag(Integer.valueOf(tab));
            rb.setVisibility(View.VISIBLE);
        }
        if (tab == selectedTab) {
            refreshList(tab);
        }
    }
    public void setSelectionListener(ItemFilter2 listener) {
        this.selectionListener = listener;
        refreshList(selectedTab);
    }
    public void setUseShortLabels(boolean useShortLabels) {
        boolean changed = useShortLabels != this.useShortLabels;
        this.useShortLabels = useShortLabels;
        if (tabGroup != null) {
            if (changed) {
                // Rebuilding is how the buttons get relabeled. The new buttons start hidden, so
                // the loop below shows again those whose tab already has a list.
                tabGroup.removeAllViews();
                createTabGroup();
                for (int i = 0; i < tabGroup.getChildCount(); i++) {
                    View v = tabGroup.getChildAt(i);
                    if (itemsByTab.containsKey(v.getTag())) {
                        v.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    /**
     * Returns early until setupLayout has created the adapter. The work is posted to the main
     * handler, so the list, footer flag and filter are read when it runs, not when it is called.
     */
    public final void refreshList(final int tab) {
        if (adapter == null) {
            return;
        }
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            public void run() {
                List items = (List)itemsByTab.get(tab);
                if (items == null) {
                    items = new ArrayList();
                }
                if (enabledTabs[tab]) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
                if (selectionListener != null) {
                    ArrayList filteredItems = new ArrayList();
                    for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
                        AccountCredentials item = (AccountCredentials)iterator.next();
                        if (selectionListener.accept(item)) {
                            filteredItems.add(item);
                        }
                    }
                    // The adapter gets a new list holding only the items the listener accepts; the
                    // stored list is left unchanged.
                    adapter.setItemsSilently(filteredItems);
                } else {
                    adapter.setItemsSilently(items);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
