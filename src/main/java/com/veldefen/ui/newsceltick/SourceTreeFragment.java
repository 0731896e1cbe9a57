/*
 * Shows one provider group's news sources as a checkable tree (language, then source, then type),
 * filters it by a search box and a switch, and keeps the checked items in per-user
 * SharedPreferences. onViewCreated takes one of three paths. Entitled overlays are loaded straight
 * into the tree; with no cached items the loader is called over the network; otherwise cached
 * items are reused. The last two paths hand their result to the subclass through onAlertsLoaded or
 * onAlertError. loadTree restores the checked sources and runs MinimizedStateTask, which fills the
 * tree on the main thread. Each selection change rebuilds the symbol book's lookup through
 * SourcePersistence and saves it under a key suffixed with providerKey.
 */
package com.veldefen.ui.newsceltick;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.veldefen.ui.views.HoloEditText;
import com.veldefen.ui.views.State;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NodeNotInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEnvironment2;
import unnamed.AppFragment;
import unnamed.AppNavigation;
import unnamed.AlertResultListener;
import unnamed.ApplicationConfigStore;
import unnamed.BaseTradingSession;
import unnamed.NewsSourceGroup;
import unnamed.EntitlementChecker;
import unnamed.FilterSettings;
import unnamed.SourceGroup;
import unnamed.RequestOptions;
import unnamed.ResourceIds4;
import unnamed.SourcesBySource;
import unnamed.SourcesByType;
import unnamed.StateView;
import unnamed.TradeReport;
import unnamed.TreeBuilder;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;

public abstract class SourceTreeFragment extends AppFragment implements AlertResultListener {
    public TreeViewList treeView;
    public View emptyView;

    public CheckableTreeAdapter adapter;
    public HoloEditText searchBox;
    public Switch enabledSwitch;
    /**
     * Used as the id of the adapter's root LANGUAGE item and of every SOURCE entry built from an
     * overlay in onViewCreated.
     */
    public int languageId = 1;
    /**
     * Copied into each MinimizedStateTask. When true, the finished load calls selectNode(null)
     * instead of expandNode(null).
     */
    public boolean altCollapse = true;
    /**
     * Copied into each MinimizedStateTask. When true, saved sources go through applyRestoreStates
     * instead of being marked CHECKED.
     */
    public boolean restoreMode = false;
    /**
     * Element 0 is read as the NewsSourceGroup whose overlays, series and title drive loading. The
     * whole list is passed to CelltickSourceLoader.
     */
    public List providers;
    public String defaultKey = "default";
    
    /**
     * Filled by parseLanguageNames with upper-case "c" codes mapped to their "n" names.
     */
    public Map languageNames = new HashMap();
    public final String providerKey;

    /**
     * The first element of params must be a NewsSourceGroup. Its title becomes providerKey, which
     * selects the symbol book and suffixes the preference keys. An empty list throws.
     */
    public SourceTreeFragment(List params) {
        this.providerKey = ((NewsSourceGroup)params.get(0)).getTitle();
        this.providers = params;
    }

    /**
     * A JSONException is only printed, so languageNames keeps the entries parsed before the bad
     * one.
     */
    private void loadLanguageNames() {
        String jsonText = ApplicationConfigStore.countryListJson();
        try {
            JSONObject obj = new JSONObject(jsonText); 
            parseLanguageNames(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        } 
    }
    public String getProviderKey() {
        return this.providerKey;
    }

    public TreeViewList getTreeView() {
        return this.treeView;
    }

    /**
     * The symbol book's lookup serves as an in-memory cache of checked sources. Saved preferences
     * are read only while it is empty. An empty saved string yields an empty map, so the lookup
     * stays empty and the preferences are read again on the next call.
     */
    public void loadTree(List sources, TreeStateManager treeStateManager, CheckableTreeAdapter adapter, TreeViewList treeView) {
        Map checkedSources = getComponent().getSymbolBook(getProviderKey()).getLookup();
        if (checkedSources.isEmpty()) {
            SourceBuilder loader = new SourceBuilder();
            String raw = loader.readMinimizedPrefs(getComponent(), getContext(), this.providerKey);
            // loadCheckedSources also sets every resolved source to CHECKED as a side effect,
            // before the task builds any nodes.
            checkedSources = SourceBuilder.loadCheckedSources(raw, sources);
            getComponent().getSymbolBook(getProviderKey()).setLookup(checkedSources);
        }
        // The task builds from its targets field; doInBackground ignores the array passed to
        // execute.
        MinimizedStateTask task = new MinimizedStateTask((CelltickEditSource[])sources.toArray(new CelltickEditSource[0]), treeStateManager, adapter, treeView, this.emptyView, checkedSources);
        task.setAltCollapse(altCollapse);
        task.setRestoreMode(restoreMode);
        // AsyncTask.execute has to be called on the main thread. Here it runs from the Handler
        // post in onViewCreated.
        task.execute((CelltickEditSource[])sources.toArray(new CelltickEditSource[0]));
        
    }

    @Override
    public abstract void onAlertError(int cofegId, String messdage);

    /**
     * The subclass receives the list built by buildRequestSources. The cached path passes -1 as
     * configId; the network path passes the loader's id.
     */
    @Override
    public abstract void onAlertsLoaded(List alerts, int configId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews has to run here, because onViewCreated dereferences treeView, emptyView,
        // enabledSwitch and searchBox right away.
        View rootView = inflater.inflate(ResourceIds4.sourceTreeFragment, container, false);
        this.loadLanguageNames();
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running MinimizedStateTask holds the tree and empty views only weakly, so it returns
        // early once they are gone. The search watcher checks adapter for null because of this
        // reset.
        adapter = null;
        treeView = null;
        emptyView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The one manager is shared by the adapter, the TreeBuilder and the selection listener, so
        // each reads and writes the same node states.
        InMemoryTreeStateManager<CelltickEditSource> manager = new InMemoryTreeStateManager<>();
        adapter = new CheckableTreeAdapter(getActivity(), manager, new CelltickEditSource(languageId, CelltickEditSource.Type.LANGUAGE), new TreeBuilder(manager));
        // Order matters: refreshMinimized rebuilds the lookup from the current tree first, and
        // saveMinimizedSources then serializes that lookup. Swapping them would save the previous
        // selection.
        adapter.setListener(new CheckableTreeAdapter.OnNodeChangeListener() {
            @Override
            public void onSelectionChanged(StateView state) {
                TradeReport symbolBook = getComponent().getSymbolBook(getProviderKey());
                SourcePersistence.refreshMinimized(symbolBook, manager, (NewsSourceGroup) providers.get(0));
                SourcePersistence.saveMinimizedSources(getContext(), symbolBook, getComponent().getSettings(), getProviderKey());
            }
        });
        CelltickSourceLoader sourceLoader = new CelltickSourceLoader(getComponent(), getContext(), this.providers);
        TradeReport symbolBook = getComponent().getSymbolBook(getProviderKey());
        final List<CelltickEditSource> allData = new ArrayList<>();
        // The overlay path is taken only when the group has overlays and no series. The other two
        // branches depend on whether the symbol book already holds items.
        if (!((NewsSourceGroup) this.providers.get(0)).getOverlays().isEmpty() && ((NewsSourceGroup) this.providers.get(0)).getSeries().isEmpty()) {
            List topicNames = new ArrayList();
            EntitlementChecker checker = getComponent().getMarketData();
            for (FilterSettings fg : (List<FilterSettings>) ((NewsSourceGroup) this.providers.get(0)).getOverlays()) {
                // Overlays the entitlement checker rejects are left out of both the sections and
                // the tree.
                if (!checker.allowAll(fg.getName())) continue;
                topicNames.add(fg.getName());
                List list2 = new ArrayList();
                list2.add(fg);
                List keys = sourceLoader.buildRequestKeys(null, AppEnvironment2.getInstance().getNetworkConfig().getVisibleNames(list2));
                // The hidden check comes after topicNames.add, so a hidden overlay still counts as
                // a section for refreshMinimized but gets no tree entry.
                if (fg.getHidden()) continue;
                CelltickEditSource root1 = new CelltickEditSource(languageId, CelltickEditSource.Type.SOURCE);
                root1.setName(fg.getTitle());
                // The first request key becomes the provider key under which the overlay name is
                // stored, so buildRequestKeys is expected to return at least one key.
                root1.putItemName((String)keys.get(0), fg.getName());
                allData.add(root1);
            }
            // A non-empty section list makes refreshMinimized key the lookup by these topic names
            // instead of by symbol book items.
            symbolBook.setSections(topicNames);
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(allData, (source1, source2) -> SourceTreeFragment.compareSources(source1, source2));
            CheckableTreeAdapter adapter = this.getCurrentAdapter();
            // Posting to the main thread's queue lets onViewCreated finish wiring the listeners
            // below before loadTree starts the task. The adapter is captured now, before the post
            // runs.
            new Handler().post(() -> startLoad(allData, adapter));
        } else if (symbolBook.getItems().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            sourceLoader.requestAll(new CelltickSourceLoader.SourceCallback() {
                @Override
                public void onLoaded(List entries, int configId) {
                    symbolBook.setEntries(entries);
                    List keys = sourceLoader.buildRequestSources(entries, providers);
                    symbolBook.setItems(keys);
                    onAlertsLoaded(keys, configId);
                }

                @Override
                public void onFailed(List errors, int configId, String message) {
                    onAlertError(configId, message);
                }
            }, this.providers);
        } else {
            // removeUnavailable removes non-entitled entries from the list getItems returned
            // before the request sources are built.
            List sourceRecords = symbolBook.getItems();
            removeUnavailable(sourceRecords, getComponent().getMarketData());
            List keys = sourceLoader.buildRequestSources(sourceRecords, providers);
            onAlertsLoaded(keys, -1);
        }
        // The row view's tag holds its StateView, which the adapter selects. Toggling and
        // propagation are left to selectNode.
        treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StateView node = (StateView) view.getTag();
                getAdapter(SourceTreeFragment.this).selectNode(node);
            }
        });
        // Switching the toggle reapplies the filter with the current search text.
        this.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                SourceTreeFragment.refreshSelection(SourceTreeFragment.this);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null after onDestroyView, so text changes then do nothing.
                if (getAdapter(SourceTreeFragment.this) != null) {
                    refreshSelection(SourceTreeFragment.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Walks the list backward so each removal only shifts entries already visited. Example:
     * [A,B,C] with B denied: i=2 keeps C, i=1 removes B, i=0 keeps A, giving [A,C].
     */
    public static void removeUnavailable(List<SourceGroup> retained, EntitlementChecker checker) {
        for (int i = retained.size() - 1; i >= 0; i--) {
            String key = retained.get(i).getName();
            if (!checker.allowAll(key))
                retained.remove(i);
        }
    }

    public static int compareSources(CelltickEditSource a, CelltickEditSource b) {
        String keyA = a.getName();
        String keyB = b.getName();
        return keyA.compareTo(keyB);
    }

    /**
     * Takes the state manager from the adapter, so the task fills the same manager the adapter was
     * built on.
     */
    public final void startLoad(List<CelltickEditSource> sources, CheckableTreeAdapter adapter) {
        TreeStateManager stateManager = adapter.getTreeState();
        TreeViewList treeView = getTreeView();
        loadTree(sources, stateManager, adapter, treeView);
    }

    /**
     * Connecting the search box to the tree view here is why the other views have to be found
     * before onViewCreated runs.
     */
    private void bindViews(View rootView) {
        treeView = rootView.findViewById(ViewIds.treeView);
        emptyView = rootView.findViewById(ViewIds.emptyView);
        enabledSwitch = rootView.findViewById(ViewIds.enabledSwitch);
        enabledSwitch.setTextColor(AppNavigation.getAppState().getTextColor());
        searchBox = rootView.findViewById(ViewIds.searchBox);
        treeView.setSearchBox(searchBox);
    }

    /**
     * The switch state goes to the adapter as alertsOnly. An empty query makes every node a
     * candidate; otherwise only the adapter's matches are.
     */
    public final void applyFilter() {
        boolean alertsOnly = enabledSwitch.isChecked();
        String queryWord = searchBox.getText().toString();
        Set visibleNodes;
        if (queryWord.isEmpty()) {
            visibleNodes = adapter.getAllNodes();
        } else {
            visibleNodes = adapter.findMatchingNodes(queryWord);
        }
        adapter.applySelection(alertsOnly, queryWord, visibleNodes);
    }

    public static void refreshSelection(SourceTreeFragment fragment) {
        fragment.applyFilter();
    }

    public CheckableTreeAdapter getCurrentAdapter() {

        return this.adapter;
    }

    /**
     * These static accessors let listeners and MinimizedStateTask reach the fragment's current
     * fields. They return null after onDestroyView for the fields reset there.
     */
    public static CheckableTreeAdapter getAdapter(SourceTreeFragment fragment) {
        return fragment.adapter;
    }

    // No callback is ever set, so this always yields null.
    public static Callback nullGuard(SourceTreeFragment fragment) {
        return null;
    }

    public static HoloEditText getSearchBox(SourceTreeFragment fragment) {
        return fragment.searchBox;
    }

    public static Switch getEnabledSwitch(SourceTreeFragment fragment) {
        return fragment.enabledSwitch;
    }

    /**
     * Expects a top-level "v" array of objects. Entries without "c" are skipped. A later entry
     * with the same code replaces an earlier one.
     */
    private void parseLanguageNames(JSONObject obj) throws JSONException {
        JSONArray array = obj.getJSONArray("v");
        Vector carriers = new Vector();
        Vector networks = new Vector();
        int i = 0;
        while (i < array.length()) {
            String name;
            JSONObject entry = array.getJSONObject(i);
            String twoCode = entry.optString("c", null);
            if (twoCode != null) {
                // Locale.ROOT keeps the upper-casing independent of the device language; a Turkish
                // locale, for example, would otherwise map "i" to a dotted capital.
                twoCode = twoCode.toUpperCase(java.util.Locale.ROOT);
                // An entry that has "c" but no "n" throws here, which ends parsing for all
                // remaining entries.
                name = entry.getString("n");
                languageNames.put(twoCode, name);
            }
            ++i;
        }
        return;
    }

    /**
     * A marker type with no members.
     */
    public interface Callback {
    }

    /**
     * Runs in three steps. onPreExecute shows the empty view and detaches the adapter.
     * doInBackground attaches the manager to the tree view. onPostExecute builds the nodes,
     * reapplies the saved states, reattaches the adapter and sets whether search and switch are
     * shown. The views are held through weak references so the task does not keep a destroyed view
     * alive.
     */
    public class MinimizedStateTask extends AsyncTask<CelltickEditSource, Void, Void> {
        public WeakReference<TreeViewList> treeRef;
        public WeakReference<View> viewRef;
        public CheckableTreeAdapter adapter;
        public boolean restoreMode = false;
        public TreeStateManager manager;
        public boolean altCollapse = false;
        /**
         * Maps a provider key to the saved sources that should appear checked.
         */
        public Map<String, List<CelltickEditSource>> checkedStates;
        public CelltickEditSource[] targets;

        public MinimizedStateTask(CelltickEditSource[] targets, TreeStateManager manager, CheckableTreeAdapter adapter, TreeViewList treeView, View emptyView, Map<String, List<CelltickEditSource>> checkedStates) {
            this.manager = manager;
            this.adapter = adapter;
            this.treeRef = new WeakReference(treeView);
            this.viewRef = new WeakReference(emptyView);
            this.checkedStates = checkedStates;
            this.targets = targets;
        }

        /**
         * Each saved source is looked up as a node in the manager. Sources with no node are
         * skipped. A found node is set to CHECKED, its ancestors are updated from it, and then its
         * children are set to CHECKED.
         */
        public final void applyCheckedStates(Map<String, List<CelltickEditSource>> checkedStates, TreeStateManager manager) {
            for (String key : checkedStates.keySet()) {
                List<CelltickEditSource> checkedList = checkedStates.get(key);
                if (checkedList != null) {
                    for (CelltickEditSource checkedSource : checkedList) {
                        InMemoryTreeNode targetNode = null;
                        try {
                            // NodeNotInTreeException leaves targetNode null, so saved sources
                            // missing from this tree are ignored.
                            InMemoryTreeNode InMemoryTreeNode = manager.getNode(checkedSource);
                            targetNode = InMemoryTreeNode;
                        } catch (NodeNotInTreeException ex) {
                        }
                        if (targetNode != null) {
                            StateView state = (StateView) targetNode.getItem();
                            state.setState(State.CHECKED);
                            // The parents are updated only after the node's own state is set, so
                            // they see it as CHECKED.
                            adapter.updateParentStates((StateView) targetNode.getItem());
                            adapter.setChildrenState(manager.getNodeState(checkedSource), State.CHECKED);
                        }
                    }
                }
            }
        }

        /**
         * Unlike applyCheckedStates, this never looks nodes up in the manager. It passes each
         * saved source's own state field back through setState.
         */
        public final void applyRestoreStates(Map<String, List<CelltickEditSource>> checkedStates, TreeStateManager manager) {
            for (String key : checkedStates.keySet()) {
                List<CelltickEditSource> checkedList = checkedStates.get(key);
                if (checkedList != null) {
                    for (CelltickEditSource checkedSource : checkedList) {
                        checkedSource.setState(checkedSource.state);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            View view = viewRef.get();
            if (view == null) return;
            view.setVisibility(View.VISIBLE);
            adapter.clearNodes();
            TreeViewList treeView = treeRef.get();
            if (treeView == null) return;
            treeView.setAdapter(null);
        }

        @Override
        protected Void doInBackground(CelltickEditSource... params) {
            TreeViewList treeView = treeRef.get();
            if (treeView == null) {
                // The view is gone: the stale load is abandoned, so onPostExecute does not run.
                nullGuard(SourceTreeFragment.this);
                // cancel(false) makes AsyncTask call onCancelled instead of onPostExecute with
                // this result.
                cancel(false);
                return null;
            } else {
                manager.attachTreeView(treeView);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            boolean restoreMode = this.restoreMode;
            ((InMemoryTreeStateManager) this.manager).inLoop = true;
            // The tree build and the state pass below both run while the manager's inLoop flag is
            // true. The flag is cleared before the adapter is attached to the view.
            adapter.buildTree(Arrays.asList(targets));
            if (restoreMode) {
                applyRestoreStates(checkedStates, this.manager);
            } else {
                applyCheckedStates(checkedStates, this.manager);
            }

            ((InMemoryTreeStateManager) this.manager).inLoop = false;

            // If the tree view is gone, the method returns after the nodes and states are built
            // but before anything is attached or shown.
            TreeViewList treeView = this.treeRef.get();
            if (treeView == null) {
                return;
            }
            treeView.setAdapter(adapter);

            View view = this.viewRef.get();
            if (view == null) {
                return;
            }
            view.setVisibility(View.GONE);

            // Search and switch are hidden when removeSingleNode returns true or fewer than 10
            // nodes exist. Example: 9 nodes hides them; 10 nodes with removeSingleNode false shows
            // them.
            if (adapter.removeSingleNode() || adapter.getNodeCount() < 10) {
                getSearchBox(SourceTreeFragment.this).setVisibility(View.GONE);
                getEnabledSwitch(SourceTreeFragment.this).setVisibility(View.GONE);
            } else {
                getSearchBox(SourceTreeFragment.this).setVisibility(View.VISIBLE);
                getEnabledSwitch(SourceTreeFragment.this).setVisibility(View.VISIBLE);
            }

            // Expanding or selecting happens only when removeSingleNode is false, and altCollapse
            // picks which of the two manager calls is made.
            if (!adapter.removeSingleNode()) {
                if (!altCollapse) {
                    this.manager.expandNode(null);
                } else {
                    this.manager.selectNode(null);
                }
            }
            nullGuard(SourceTreeFragment.this);
        }

        public void setRestoreMode(boolean restoreMode) {
            this.restoreMode = restoreMode;
        }

        public void setAltCollapse(boolean altCollapse) {
            this.altCollapse = altCollapse;
        }

    }

    /**
     * Static helpers that derive the checked sources from the tree and write them to per-user
     * preferences as JSON.
     */
    public abstract static class SourcePersistence {

        /**
         * Accumulates matches in one list shared by the whole recursive walk, starting at whatever
         * node findNode returns for root.
         */
        public static List<CelltickEditSource> collectCheckedSources(CelltickEditSource root, String providerName, InMemoryTreeStateManager<CelltickEditSource> manager, NewsSourceGroup orionDataConfig) {
            InMemoryTreeNode rootNode = manager.findNode(root);
            ArrayList<CelltickEditSource> checkedList = new ArrayList<>();
            collectCheckedNode(providerName, rootNode, checkedList, orionDataConfig);
            return checkedList;
        }

        /**
         * A node with no item descends to its children. When the group has a series labeled
         * providerName with any of the D, A or B fields set, it descends only through
         * collectFromChildren. A node with an item counts only if it has an item name for
         * providerName.
         */
        public static State collectCheckedNode(String providerName, InMemoryTreeNode node, List<CelltickEditSource> checkedList, NewsSourceGroup orionDataConfig) {
            List<InMemoryTreeNode> list = new ArrayList<>();
            if ((StateView)node.getItem() == null) {
                boolean hasB = false;
                // hasB is set if any one matching series qualifies; the loop does not stop at the
                // first match.
                for (RequestOptions requestOption : orionDataConfig.getSeries()) {
                    if (requestOption.getLabel().equals(providerName) && (requestOption.getFieldsD() != null || requestOption.getFieldsA() != null || requestOption.getFieldsB() != null)) {
                        hasB = true;
                    }
                }
                List<InMemoryTreeNode> children = node.getChildren();
                if (hasB) {
                    collectFromChildren(providerName, checkedList, children, orionDataConfig);
                } else if (!children.isEmpty()) {
                    for (InMemoryTreeNode child : children) {
                        collectCheckedNode(providerName, child, checkedList, orionDataConfig);
                    }
                }
            } else {
                CelltickEditSource source = (CelltickEditSource)node.getItem();
                State state = source.getState();
                if (source.hasItemName(providerName)) {
                    // A CHECKED node is added by itself and its children are not visited, so one
                    // checked language stands for all of its sources and types.
                    if (state == State.CHECKED) {
                        checkedList.add(source);
                    }
                    // Only a PARTIAL_CHECKED node is descended into. Unchecked nodes end the walk
                    // for their subtree.
                    if (state == State.PARTIAL_CHECKED) {
                        List<InMemoryTreeNode> children = node.getChildren();
                        if (!children.isEmpty()) {
                            for (InMemoryTreeNode child : children) {
                                collectCheckedNode(providerName, child, checkedList, orionDataConfig);
                            }
                        }
                    }
                }

            }
            return null;
        }

        /**
         * Only passes through levels. Children without an item name for providerName are skipped
         * with their whole subtree. SOURCE children go to collectCheckedNode, and any other child
         * is searched further down. Non-SOURCE nodes are never added here, so a checked language
         * is not collected as a whole.
         */
        public static void collectFromChildren(String providerName, List<CelltickEditSource> emptyList, List<InMemoryTreeNode> children, NewsSourceGroup orionDataConfig) {
            for (InMemoryTreeNode child : children) {
                CelltickEditSource cItem = (CelltickEditSource) child.getItem();
                if (!cItem.hasItemName(providerName)) continue;
                if (cItem.type == CelltickEditSource.Type.SOURCE) {
                    collectCheckedNode(providerName, child, emptyList, orionDataConfig);
                    continue;
                }
                collectFromChildren(providerName, emptyList, child.getChildren(), orionDataConfig);
            }
        }

        /**
         * Writes the current lookup as a JSON array of {"provider", "minimizedCheckedItems"}
         * objects, the format readMinimizedPrefs and loadCheckedSources read back. The preferences
         * are chosen by the user's group name, email and user id.
         */
        public static void saveMinimizedSources(Context context, TradeReport symbolBook, UserAccount settings, String filterCOntext) {
            SharedPreferences prefs = UserWorkspaceStore.preferencesFor(context, settings.getGroupName(), settings.getEmail(), settings.getUserId());
            SharedPreferences.Editor editor = prefs.edit();
            Map<String, List<CelltickEditSource>> lookup = symbolBook.getLookup();
            Set<String> names = lookup.keySet();
            List<String> newNames = new ArrayList<>();
            // Returning before any write leaves a previously saved string in place, so an empty
            // lookup never clears it.
            if (names.isEmpty()) {
                return;
            }
            JSONArray jsonAllItems = new JSONArray();
            for (String key : names) {
                List<CelltickEditSource> sources = lookup.get(key);
                // Providers with no checked sources are left out of the saved array.
                if (sources.isEmpty()) {
                    continue;
                }
                JSONObject joSource = new JSONObject();
                try {
                    joSource.put("provider", key);
                } catch (JSONException e1) {
                }
                JSONArray jsonAllSources = new JSONArray();
                for (CelltickEditSource item : sources) {
                    JSONObject jsonItem = toJson(key, item);
                    jsonAllSources.put(jsonItem);
                }
                try {
                    joSource.put("minimizedCheckedItems", jsonAllSources);
                    jsonAllItems.put(joSource);
                } catch (JSONException e1) {
                }
            }
            // apply() writes in the background. The filter context suffix keeps each provider
            // group's selection under its own key.
            editor.putString("celltick_minimized_checked_sources" + filterCOntext, jsonAllItems.toString());
            editor.apply();
        }

        /**
         * Saves the full tree built from newUserSources. Types are limited by the source sets
         * derived from allSources, and the result goes under "allItems". Every provider entry
         * holds the whole processed list, serialized with that provider's item names.
         */
        public static void saveAllSources(Context context, BaseTradingSession session, List<SourceGroup> newUserSources, String filterContext, List<CelltickEditSource> allSources) {
            SharedPreferences prefs = UserWorkspaceStore.preferencesFor(context, session.getSettings().getGroupName(), session.getSettings().getEmail(), session.getSettings().getUserId());
            SharedPreferences.Editor editor = prefs.edit();
            List<String> newNames = new ArrayList<>();
            for (SourceGroup provider : newUserSources) {
                String name = provider.getName();
                newNames.add(name);

            }
            final List<CelltickEditSource>  processed = SourceBuilder.buildSources(newUserSources, CelltickSourceLoader.getSourceSets(allSources));
            JSONArray jsonAllItems = new JSONArray();
            for (String key : newNames) {
                JSONObject joSource = new JSONObject();
                try {
                    joSource.put("provider", key);
                } catch (JSONException e) {
                }
                JSONArray jsonAllSources = new JSONArray();
                // For an item with no item name for this key, org.json drops a null put, so that
                // object has no "itemName".
                for (CelltickEditSource item : processed) {
                    JSONObject jsonItem = toJson(key, item);
                    jsonAllSources.put(jsonItem);
                }
                try {
                    joSource.put("allItems", jsonAllSources);
                    jsonAllItems.put(joSource);
                } catch (JSONException e) {
                }
            }
            editor.putString("celltick_all_sources" + filterContext, jsonAllItems.toString());
            editor.apply();
        }

        public static void setMinimizedSources(TradeReport symbolBook, List<SourceGroup> updatedSources) {
            symbolBook.setEntries(updatedSources);
        }

        /**
         * Rebuilds the lookup from scratch on every selection change. It is keyed by section names
         * when sections exist, and otherwise by the names of the symbol book's items.
         */
        public static void refreshMinimized(TradeReport symbolBook, InMemoryTreeStateManager<CelltickEditSource> manager, NewsSourceGroup dataConfig) {
            symbolBook.setLoaded(true);
            Map<String, List<CelltickEditSource>> lookup = new HashMap<>();
            Map<String, List<CelltickEditSource>> allLookup = new HashMap<>();
            List<String> generic = symbolBook.getSections();
            if (!generic.isEmpty()) {
                for (String name : generic) {
                    lookup.put(name, collectCheckedSources(null, name, manager, dataConfig));
                    // setLookup receives the same map on every pass, so the lookup ends up with
                    // all names. If both sections and items are empty, the lookup is not replaced.
                    symbolBook.setLookup(lookup);
                }
            } else {
                for (SourceGroup item : (List<SourceGroup>) symbolBook.getItems()) {
                    String name = item.getName();
                    lookup.put(name, collectCheckedSources(null, name, manager, dataConfig));
                    symbolBook.setLookup(lookup);
                }
            }
        }

        /**
         * Serializes type, the item name for key and the display name. The parent chain is nested
         * recursively, so a TYPE item carries its SOURCE, which carries its LANGUAGE.
         * resolveCheckedItem later walks this chain to tell apart items with the same type and
         * name.
         */
        public static JSONObject toJson(String key, CelltickEditSource source) {
            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("type", source.type);
                jsonItem.put("itemName", source.getItemName(key));
                jsonItem.put("displayName", source.getName());
                CelltickEditSource parent = source.getParent();
                if (parent != null) {
                    jsonItem.put("parent", SourcePersistence.toJson(key, parent));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonItem;
        }


    }

    /**
     * Turns provider data into the flat list of tree items and maps saved JSON selections back to
     * those items.
     */
    public static class SourceBuilder {

        // Builds the language -> source -> type tree of all providers.
        public static List buildSources(List<SourceGroup> providerSources, Map setName) {
            List<CelltickEditSource> sources = new ArrayList<>();
            // Language items are shared across providers by language tag. Two providers that both
            // list "en" get one LANGUAGE item holding both providers' item names.
            Map RootSource = new HashMap();
            // One counter numbers every item across all providers and levels, starting at 1. Each
            // child's sortIndex is its parent's id. Example: the first language gets id 1, its
            // first source id 2 with sortIndex 1, and that source's first type id 3 with sortIndex
            // 2.
            int counter = 1;
            for (SourceGroup provider : providerSources) {
                String providerKey;
                if (provider.getBySource() != null) {
                    // A non-null but empty bySource list skips the provider completely; its byType
                    // data is never looked at.
                    if (provider.getBySource().isEmpty()) continue;
                    providerKey = provider.getName();

                    for (SourcesBySource country : provider.getBySource()) {
                        // getDisplayName() uses the device's default locale, so language names
                        // follow the device language.
                        Locale langAdapter = Locale.forLanguageTag(country.getLanguage());
                        CelltickEditSource langSource = (CelltickEditSource) RootSource.get(country.getLanguage());
                        if (langSource == null) {
                            langSource = new CelltickEditSource(counter, CelltickEditSource.Type.LANGUAGE);
                            RootSource.put(country.getLanguage(), langSource);
                            langSource.setSourceId(counter);
                            langSource.setLevel(0);
                            langSource.putItemName(providerKey, country.getLanguage());
                            langSource.setName(langAdapter.getDisplayName());
                            sources.add(langSource);
                            ++counter;
                        } else {
                            // Aggiorna il nome del provider se non presente
                            String name = (String) langSource.getItemNames(providerKey).get(providerKey);
                            if (name == null) {
                                langSource.putItemName(providerKey, country.getLanguage());
                            }
                        }
                        // The map is new for each language entry, so sources are merged only
                        // within one language entry of one provider. The key joins the source id
                        // with the language item's string form.
                        Map sourcesMap = new HashMap();
                        for (SourcesBySource.SourceDetails source : country.getSources()) {

                            CelltickEditSource sourceItem = (CelltickEditSource) sourcesMap.get(source.getSource() + langSource);
                            if (sourceItem == null) {

                                sourceItem = new CelltickEditSource(counter, CelltickEditSource.Type.SOURCE);
                                sourcesMap.put(source.getSource() + langSource, sourceItem);
                                sourceItem.setSourceId(counter);
                                sourceItem.setSortIndex(langSource.sourceId);
                                sourceItem.setParent(langSource);
                                sourceItem.setLevel(1);
                                sourceItem.putItemName(providerKey, source.getSource());
                                sourceItem.setName(source.getSourceName());
                                sources.add(sourceItem);
                                ++counter;
                            } else {
                                // Aggiorna il nome del provider se non presente
                                String name = (String) sourceItem.getItemNames(providerKey).get(providerKey);
                                if (name == null) {
                                    sourceItem.putItemName(providerKey, source.getSource());
                                }
                            }
                            Map typeMap = new HashMap();
                            for (SourcesBySource.SourceDetailsType type : source.getTypes()) {

                                // A non-empty setName keeps only the types listed in this
                                // provider's set; a provider with no set loses all its types. An
                                // empty setName keeps every type. Example: setName {P: {"a"}} with
                                // types a and b keeps only a.
                                boolean hidden = !setName.isEmpty() && (setName.get(providerKey) == null || !((Set) setName.get(providerKey)).contains(type.getType()));
                                // Types that list any countries are skipped, as are hidden ones.
                                if (type.getCountries().size() != 0 || hidden)
                                    continue;
                                CelltickEditSource typeItem = (CelltickEditSource) typeMap.get(type.getType() + sourceItem);
                                if (typeItem == null) {
                                    typeItem = new CelltickEditSource(counter, CelltickEditSource.Type.TYPE);
                                    typeItem.setSourceId(counter);
                                    typeItem.setSortIndex(sourceItem.sourceId);
                                    typeItem.setParent(sourceItem);
                                    typeItem.setLevel(2);
                                    typeItem.putItemName(providerKey, type.getType());
                                    typeItem.setName(type.getTypeName());
                                    sources.add(typeItem);
                                    ++counter;
                                } else {
                                    // Aggiorna il nome del provider se non presente
                                    String name = (String) typeItem.getItemNames(providerKey).get(providerKey);
                                    if (name == null) {
                                        typeItem.putItemName(providerKey, source.getSource());
                                    }
                                }

                            }
                        }
                    }
                } else if (provider.getByType() != null && !provider.getByType().isEmpty()) {
                    providerKey = provider.getName();
                    for (SourcesByType country : provider.getByType()) {
                        Locale langAdapter = Locale.forLanguageTag(country.getLanguage());
                        CelltickEditSource langSource = (CelltickEditSource) RootSource.get(country.getLanguage());
                        if (langSource == null) {
                            langSource = new CelltickEditSource(counter, CelltickEditSource.Type.LANGUAGE);
                            RootSource.put(country.getLanguage(), langSource);
                            langSource.setSourceId(counter);
                            langSource.setLevel(0);
                            langSource.putItemName(providerKey, country.getLanguage());
                            langSource.setName(langAdapter.getDisplayName());
                            sources.add(langSource);
                            ++counter;
                        } else {
                            // Aggiorna il nome del provider se non presente
                            String name = (String) langSource.getItemNames(providerKey).get(providerKey);
                            if (name == null) {
                                langSource.putItemName(providerKey, country.getLanguage());
                            }
                        }
                        Map sourceMap = new HashMap();

                        for (SourcesByType.TypeDetails source : country.getTypes()) {

                            CelltickEditSource sourceItem = (CelltickEditSource) sourceMap.get(source.getType() + langSource);
                            if (sourceItem == null) {
                                sourceItem = new CelltickEditSource(counter, CelltickEditSource.Type.SOURCE);
                                sourceMap.put(source.getType() + langSource, sourceItem);
                                sourceItem.setSourceId(counter);
                                sourceItem.setSortIndex(langSource.sourceId);
                                sourceItem.setParent(langSource);
                                sourceItem.setLevel(1);
                                sourceItem.putItemName(providerKey, source.getType());
                                sourceItem.setName(source.getTypeName());
                                sources.add(sourceItem);
                                ++counter;
                            } else {
                                // Aggiorna il nome del provider se non presente
                                String name = (String) sourceItem.getItemNames(providerKey).get(providerKey);
                                if (name == null) {
                                    sourceItem.putItemName(providerKey, source.getType());
                                }
                            }
                            Map typeMap = new HashMap();
                            for (SourcesByType.TypeDetailsSource type : source.getSources()) {

                                // Entries that list countries are skipped, as in the bySource
                                // branch.
                                if (type.getCountries().size() != 0)
                                    continue;
                                CelltickEditSource typeItem = (CelltickEditSource) typeMap.get(type.getSource() + sourceItem);
                                if (typeItem == null) {
                                    typeItem = new CelltickEditSource(counter, CelltickEditSource.Type.TYPE);
                                    typeItem.setSourceId(counter);
                                    typeItem.setSortIndex(sourceItem.sourceId);
                                    typeItem.setParent(sourceItem);
                                    typeItem.setLevel(2);
                                    typeItem.putItemName(providerKey, type.getSource());
                                    typeItem.setName(type.getSourceName());
                                    sources.add(typeItem);
                                    ++counter;
                                } else {
                                    // Aggiorna il nome del provider se non presente
                                    String name = (String) typeItem.getItemNames(providerKey).get(providerKey);
                                    if (name == null) {
                                        typeItem.putItemName(providerKey, type.getSource());
                                    }
                                }

                            }
                        }
                    }
                }
            }
            return sources;
        }

        /**
         * Reads the string saveMinimizedSources wrote, from the same per-user preferences and key.
         * It returns "" when nothing is saved.
         */
        public String readMinimizedPrefs(BaseTradingSession component, Context context, String filterContext) {
            SharedPreferences prefs = UserWorkspaceStore.preferencesFor(context, component.getSettings().getGroupName(), component.getSettings().getEmail(), component.getSettings().getUserId());
            return prefs.getString("celltick_minimized_checked_sources" + filterContext, "");
        }

        /**
         * Builds a map from provider to resolved tree items, marking each item CHECKED as it is
         * resolved. An empty string gives an empty map. On a JSONException, providers already
         * added are kept and the rest are lost.
         */
        public static Map<String, List<CelltickEditSource>> loadCheckedSources(String jsonData, List<CelltickEditSource> allSources) {
            Map<String, List<CelltickEditSource>> result = new HashMap<>();
            try {
                if (!jsonData.isEmpty()) {
                    JSONArray arr = new JSONArray(jsonData);

                    for (int i = 0; i < arr.length(); i++) {
                        List<CelltickEditSource> sourceItems = new ArrayList<>();
                        JSONObject item = arr.getJSONObject(i);
                        String provider = item.getString("provider");
                        JSONArray jsonItems = item.getJSONArray("minimizedCheckedItems");

                        for (int j = 0; j < jsonItems.length(); j++) {
                            JSONObject jsonCheckedSource = jsonItems.getJSONObject(j);
                            List<CelltickEditSource> origSources = resolveCheckedItem(jsonCheckedSource,
                                    allSources, provider);
                            if (origSources != null) {
                                for (CelltickEditSource origSource : origSources) {
                                    // Imposta lo stato e aggiungi alla lista

                                    origSource.setState(State.CHECKED);
                                    // An entry that matches several items adds all of them, so one
                                    // saved entry can check more than one node.
                                    sourceItems.add(origSource);
                                }
                            }
                        }

                        // A provider whose saved items all fail to resolve still gets an entry
                        // with an empty list.
                        result.put(provider, sourceItems);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * A linear scan. The type's string form and the item name for provider are both compared
         * case-insensitively. Items with no name for that provider never match.
         */
        public static List<CelltickEditSource> findSourcesByTypeAndName(String type, String itemName,
                                                                  List<CelltickEditSource> allSources,
                                                                  String provider) {
            List<CelltickEditSource> result = new ArrayList<>();
            for (CelltickEditSource source : allSources) {
                String sourceType = String.valueOf(source.type);
                String sourceItemName = source.getItemName(provider);
                if (sourceItemName != null &&
                        sourceType.equalsIgnoreCase(type) &&
                        sourceItemName.equalsIgnoreCase(itemName)) {
                    result.add(source);
                }
            }
            return result;
        }

        /**
         * Returns null when nothing matches and the single match when there is one. With several
         * matches, it narrows them one ancestor level at a time using the saved parent chain.
         */
        public static List<CelltickEditSource> resolveCheckedItem(JSONObject jsonCheckedSource,
                                                            List<CelltickEditSource> allSources,
                                                            String provider) {
            List<CelltickEditSource> result = new ArrayList<>();
            try {
                JSONObject jsonParent = null;
                String type = jsonCheckedSource.getString("type");
                String itemName = jsonCheckedSource.getString("itemName");

                result = findSourcesByTypeAndName(type, itemName, allSources, provider);

                if (result.isEmpty()) {
                    return null;
                }
                if (result.size() == 1) {
                    return result;
                }

                // Sono stati trovati più risultati -> usa i parent per filtrare
                jsonParent = jsonCheckedSource.getJSONObject("parent");
                while (result.size() > 1) {
                    if (jsonParent == null) {
                        // Nessun parent disponibile -> ritorna tutti i risultati trovati
                        return result;
                    }

                    // Example: two "sports" SOURCE items sit under languages en and fr. A saved
                    // parent with itemName "fr" leaves only the one under fr.
                    result = filterByParent(jsonParent, result, provider);

                    try {
                        // A missing deeper parent sets jsonParent to null, so the next pass
                        // returns the candidates still left.
                        jsonParent = jsonParent.getJSONObject("parent");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonParent = null;
                    }
                }

                // Filtering that removes every candidate ends the loop and returns null.
                if (result.isEmpty()) {
                    return null;
                }
                if (result.size() == 1) {
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * For each candidate, climbs from its parent to the first ancestor whose type string
         * equals parentType exactly; this check is case-sensitive, unlike
         * findSourcesByTypeAndName. The candidate is kept when that ancestor's item name for
         * provider equals the saved one.
         */
        public static List<CelltickEditSource> filterByParent(JSONObject jsonParent,
                                                        List<CelltickEditSource> candidates,
                                                        String provider) {
            List<CelltickEditSource> result = new ArrayList<>();

            try {
                String parentType = jsonParent.getString("type");
                String parentItemName = jsonParent.getString("itemName");
                for (CelltickEditSource candidate : candidates) {
                    // Risale fino al parent del tipo richiesto
                    CelltickEditSource candidateParent = candidate.getParent();
                    String sourceType = String.valueOf(candidateParent.type);
                    while (!sourceType.equals(parentType)) {
                        candidateParent = candidateParent.getParent();
                        sourceType = String.valueOf(candidateParent.type);
                    }

                    // Controlla se il parent corrisponde
                    if (candidateParent.getItemName(provider).equals(parentItemName)) {
                        result.add(candidate);
                    }

                }
            } catch (JSONException e) {
                // A saved parent without "type" or "itemName" throws before the loop, so the empty
                // list goes back and resolveCheckedItem returns null.
                e.printStackTrace();
            }

            return result;
        }


    }
}
