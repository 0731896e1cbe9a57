/*
 * Shows the analysis sources, each a partner and provider pair taken from the preferences'
 * configs, and filters list items down to the sources that are selected. loadSources rebuilds
 * allSources. reloadAccounts then takes a trial snapshot and calls updateSubscriptions for the
 * user's own entries and for one account per provider. updateSubscriptions starts or releases one
 * quote engine request per config key and pushes the outcome into the matching source items
 * through updateSourceState. Selection flows from the items into selectedSources, then
 * rebuildEnabledMap turns it into enabledSources, which accept reads, and trial changes reload the
 * accounts while the fragment is resumed.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.NftaTrialManager;
import com.veldefen.ui.nfta.analysis.GlobalAnalysisListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the analysis sources whose signals can be toggled on and off.
 */
public class TrialSourcesFragment extends NftaAnalysisBaseFragment implements
        ItemFilter2, NftaTrialManager.TrialObserver {


    /**
     * Config key to quote engine request id, at most one per key; emptied by clearViews after each
     * id is released.
     */
    public final Map<String, Integer> requestIds =
            new HashMap<>();
    /**
     * Subset of allSources that is selected; SourceItem equality goes by market and feed names.
     */
    public final Set<SourceItem> selectedSources = new HashSet<>();
    /**
     * Feed name to the market names selected under it, derived from selectedSources by
     * rebuildEnabledMap.
     */
    public final Map<String, Set<String>> enabledSources = new HashMap<>();
    /**
     * Guarded by its own monitor in buildListItems and updateSourceState.
     */
    public final Set<SourceItem> allSources = new HashSet<>();

    @Override
    public void requestData() {
        // Asks every running request for more items, sized by the current list count.
        Iterator it = requestIds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            quoteEngine.requestMore((Integer) entry.getValue(), getListCount(), 0x14);
        }
    }

    @Override
    public void clearViews() {
        // The observer is removed first, then every request is released before the map is cleared,
        // so a later updateSubscriptions starts new ones.
        getComponent().getTrialManager().removeObserver(this);
        Iterator it = requestIds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            quoteEngine.releaseRequest((Integer) entry.getValue(), this);
        }
        requestIds.clear();
    }

    @Override
    public boolean accept(Object candidate) {
        // Any candidate that is not AccountCredentials throws ClassCastException.
        AccountCredentials qw = (AccountCredentials) candidate;
        return isSourceSelected(qw);
    }

    public final void rebuildEnabledMap() {
        // Rebuilt from scratch each time; for example, selected (M1, F), (M2, F) and (M3, G) give
        // F to {M1, M2} and G to {M3}.
        enabledSources.clear();
        Iterator itA = selectedSources.iterator();
        while (itA.hasNext()) {
            SourceItem si = (SourceItem) itA.next();

            Set set = enabledSources.get(si.feed.getName());
            if (set == null) {
                set = new HashSet();
                enabledSources.put(si.feed.getName(), set);
            }
            set.add(si.market.getName());

        }
        setViewConfig(this);
    }

    public List buildListItems() {
        List displayed = new ArrayList<>();
        // Without preferences the list is empty.
        if (preferences != null) {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SourceItem item = (SourceItem) v.getTag(MenuItemModel.TAG_KEY);
                    // The only selected source cannot be deselected: its checkable children are
                    // checked again and the click ends without changing state, so with one
                    // selected item, clicking it leaves it checked.
                    if (item.selected && countActiveSources() <= 1) {
                        // prevent last item to be unchecked
                        ViewGroup group = (ViewGroup) v;
                        int count = group.getChildCount();
                        for (int i = 0; i < count; i++) {
                            if (group.getChildAt(i) instanceof Checkable) {
                                ((Checkable) group.getChildAt(i)).setChecked(true);
                            }
                        }
                        return;
                    }
                    item.selected = !item.selected;
                    // When every source is inactive, the empty view is shown and selectedSources
                    // and the enabled map are left as they were; otherwise both are updated.
                    if (allInactive()) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                        if (!item.selected) {
                            selectedSources.remove(item);
                        } else {
                            selectedSources.add(item);
                        }
                        rebuildEnabledMap();
                    }
                    GlobalAnalysisListActivity activity =
                            (GlobalAnalysisListActivity) getActivity();
                    // Filters are reapplied after every toggle that passed the guard, if the
                    // fragment is still attached.
                    if (activity != null) {
                        activity.applyFilters();
                    }
                }
            };
            synchronized (allSources) {
                Iterator it = allSources.iterator();
                while (it.hasNext()) {
                    // One checkable entry per source, tagged with its SourceItem so the click
                    // listener can find it; order follows HashSet iteration and is not stable.
                    SourceItem r = (SourceItem) it.next();

                    MenuItemModel itemModel = new MenuItemModel(
                            sourceTitle(r),
                            listener,
                            true,
                            r.selected);
                    itemModel.setTag(r);
                    displayed.add(itemModel);
                }
            }
        }
        return displayed;
    }

    public final void collectAccountData(Map dataMap) {
        List accounts = getComponent().getTradingClientOf().getAccountProvider().getAllAccounts();
        NftaTrialManager tm = getComponent().getTrialManager();
        Iterator i = accounts.iterator();
        Set providers = new HashSet();
        while (i.hasNext()) {
            VeldeFenTradingAccount veldeFenTradingAccount = (VeldeFenTradingAccount) i.next();
            if (providers.add(veldeFenTradingAccount.getProviderId())) {
                List trialEntries = (List) dataMap.get(tm.accountKey(veldeFenTradingAccount));
            }
        }
    }

    /**
     * Returns the first selected item in HashSet iteration order, or null when none is selected;
     * it picks a unique item only when exactly one is selected.
     */
    public final SourceItem findActiveSource() {
        Iterator it = allSources.iterator();
        while (it.hasNext()) {
            SourceItem r = (SourceItem) it.next();
            if (r.selected) {
                return r;
            }
        }
        return null;
    }

    /**
     * Counts the selected flag, not activeFlag.
     */
    public final int countActiveSources() {
        int count = 0;
        Iterator it = allSources.iterator();
        while (it.hasNext()) {
            SourceItem r = (SourceItem) it.next();
            if (r.selected) {
                count++;
            }
        }
        return count;
    }


    public final String sourceTitle(SourceItem item) {
        if (item.account != null) {
            return item.account.getProvider().getDisplayName();
        } else {
            // getIdentifier returns 0 when no string resource has the market name, so the raw name
            // is used.
            int resId = getResources().getIdentifier(item.market.getName(), "string", getContext().getPackageName());
            if (resId > 0) {
                return getResources().getString(resId);
            }
            return item.market.getName();
        }
    }

    /**
     * Rebuilds allSources with fresh, unselected and inactive items. The "Veldefen_General" config
     * (case-insensitive) adds all its partners. Any other config adds them only when some
     * account's provider id matches its key. Duplicates collapse by market code and feed name.
     */
    public final void loadSources() {
        allSources.clear();
        List accounts = getComponent().getTradingClientOf().getAccountProvider().getAllAccounts();
        Iterator it = preferences.getEntries().entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Iterator iterator = ((AnalysesConfig) entry.getValue()).getProviders().iterator();
            while (iterator.hasNext()) {
                ProviderDto providerDto = (ProviderDto) iterator.next();
                Iterator iter = providerDto.getPartners().iterator();
                while (iter.hasNext()) {
                    Partner partner = (Partner) iter.next();
                    if (((String) entry.getKey()).equalsIgnoreCase(
                            "Veldefen_General")) {
                        SourceItem item = new SourceItem(partner, providerDto);
                        allSources.add(item);
                    } else {
                        // search for source feed by account
                        Iterator ii = accounts.iterator();

                        while (ii.hasNext()) {
                            VeldeFenTradingAccount veldeFenTradingAccount = (VeldeFenTradingAccount) ii.next();
                            if (veldeFenTradingAccount.getProvider().getId().equalsIgnoreCase(
                                    (String) entry.getKey())) {
                                SourceItem item = new SourceItem(partner, providerDto);
                                allSources.add(item);
                                // Stops at the first account whose provider id matches the config
                                // key, since one match is enough to add the partner.
                                break;
                            }
                        }
                    }
                }
            }

        }
    }


    public boolean isSourceSelected(AccountCredentials qw) {
        // The credentials' password is used as the feed key and the server name as the market
        // name; for example, with F mapped to {M}, password F with server M matches, and any other
        // pair does not.
        Set set = enabledSources.get(qw.getPassword());
        if (set != null) {
            return set.contains(qw.getServerName());
        }
        return false;
    }

    public final void showActivityTitle() {
        GlobalAnalysisListActivity activity = (GlobalAnalysisListActivity) getActivity();
        // Requires an attached GlobalAnalysisListActivity; the posted runnable checks getActivity
        // before calling.
        activity.bindFragmentState();
    }

    public final void reloadAccounts() {
        NftaTrialManager tm = getComponent().getTrialManager();
        Map dataMap = tm.snapshotTrials();
        List accounts = getComponent().getTradingClientOf().getAccountProvider().getAllAccounts();

        // show analysis for global account first

        List dl = (List) dataMap.remove(getComponent().getSettings().getUserId());
        // The user's own list is removed from the snapshot and handled first with a null account,
        // which covers every config.
        if (dl != null) {
            updateSubscriptions(null, dl);
        }

        Set accountIdSet = new HashSet<>();
        Iterator it = accounts.iterator();
        while (it.hasNext()) {

            VeldeFenTradingAccount account = (VeldeFenTradingAccount) it.next();

            List subscriptionRequests = (List) dataMap.get(tm.accountKey(account));
            if (subscriptionRequests != null) {
                // Only the first account with entries for each provider id is handled, and an
                // earlier account of that provider without entries does not block it; for example,
                // two accounts of provider P that both have entries update only once.
                if (accountIdSet.add(account.getProviderId())) {
                    updateSubscriptions(account, subscriptionRequests);
                }
            }
        }
        collectAccountData(dataMap);
    }

    /**
     * Does nothing unless the fragment is resumed. A null account handles every config. A non-null
     * account handles only the config keyed by its provider id and never "Veldefen_General".
     */
    public final void updateSubscriptions(
            VeldeFenTradingAccount account,
            List subscriptionRequests) {
        if (!isResumed()) {
            return;
        }

        Iterator it = preferences.getEntries().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();

            // For example, with provider id "X": "Veldefen_General" is skipped, "x" is handled
            // (case-insensitive) and "Y" is skipped.
            if (((String) entry.getKey()).equalsIgnoreCase(
                    "Veldefen_General") && account != null ||
                    (account != null &&
                            !((String) entry.getKey()).equalsIgnoreCase(
                                    account.getProviderId()))
            ) {
                continue;
            }


            // trialEntry ends as the first ACTIVE_OR_TRIAL entry, or the last entry when none is,
            // or null for an empty list.
            NftaTrialManager.TrialEntry trialEntry = null;
            // An empty list activates the config; for example, entries [a, b] where only b is
            // ACTIVE_OR_TRIAL give activate true and trialEntry b, and if neither is, activate is
            // false and trialEntry is still b.
            boolean activate = subscriptionRequests.isEmpty();

            Iterator iterator = subscriptionRequests.iterator();
            while (iterator.hasNext()) {
                trialEntry = (NftaTrialManager.TrialEntry) iterator.next();
                if (trialEntry.getTrialStatus() == NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL) {
                    activate = true;
                    break;
                }
            }

            if (activate) {
                // A request is started only if the key has none, so repeated updates do not start
                // duplicates; deactivation releases it and drops the key.
                if (!requestIds.containsKey(entry.getKey())) {
                    MonitorAnalysisParams mp = new MonitorAnalysisParams(
                            (AnalysesConfig) entry.getValue(),
                            this);
                    mp.setSymbol(getRequestKey());
                    mp.setMinCount(0x14);
                    mp.setName("FX");
                    int id = quoteEngine.startRequest(mp);
                    requestIds.put((String) entry.getKey(), id);
                }
            } else {
                if (requestIds.containsKey(entry.getKey())) {
                    quoteEngine.releaseRequest((Integer) requestIds.remove(entry.getKey()), this);
                }
            }
            // Runs for each handled config whether or not it was activated, so deactivated sources
            // are unselected too.
            updateSourceState(entry, trialEntry, activate, account);
        }

        // Empty view and title updates are posted to the main handler and skipped if the fragment
        // has lost its activity by then.
        AbstractBaseApplication.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // update title
                if (getActivity() != null) {
                    if (allInactive()) {
                        showEmptyView();
                    } else {
                        hideEmptyView();
                    }
                    showActivityTitle();

                }
            }
        });

    }

    public final boolean allInactive() {
        // True when the single selected source is not active, even if an unselected one is;
        // otherwise true only when no source has activeFlag, which includes an empty allSources.
        // For example, A selected but inactive and B unselected but active gives true.
        SourceItem actSrc = null;
        if (countActiveSources() == 1 &&
                (actSrc = findActiveSource()) != null &&
                !actSrc.activeFlag) {
            return true;
        }

        boolean empty = true;
        Iterator iterator = allSources.iterator();
        while (iterator.hasNext()) {
            SourceItem sourceItem = (SourceItem) iterator.next();
            if (sourceItem.activeFlag) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    public final void showEmptyView() {

        // Nothing to show without an attached activity.
        if (getActivity() == null) {
            return;
        }

        // Background and divider colors come from getDecimals and getSizeConfigD of the global
        // config, and the layout is handed to setPendingView.
        ChartStyle cfg = AppGlobals.getConfig();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(cfg.getDecimals());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerDrawable(new ColorDrawable(cfg.getSizeConfigD()));
        setPendingView(layout);
    }

    public final void hideEmptyView() {
        restoreView();
    }

    public final void updateSourceState(
            Map.Entry configEntry,
            NftaTrialManager.TrialEntry configuration,
            boolean activated,
            VeldeFenTradingAccount account) {

        synchronized (allSources) {
            Iterator providers = ((AnalysesConfig) configEntry.getValue()).getProviders().iterator();
            while (providers.hasNext()) {
                ProviderDto provider = (ProviderDto) providers.next();
                Iterator partners = provider.getPartners().iterator();
                while (partners.hasNext()) {
                    Partner partner = (Partner) partners.next();
                    // Probe item used only for equality; the matching item already in allSources
                    // is updated, and partners not in allSources are ignored.
                    SourceItem r = new SourceItem(partner, provider);
                    Iterator iter = allSources.iterator();
                    while (iter.hasNext()) {
                        SourceItem sourceItem = (SourceItem) iter.next();
                        if (sourceItem.equals(r)) {
                            // Overwrites any selection made by the user with the activation
                            // result.
                            sourceItem.trialInfo = configuration;
                            sourceItem.selected = activated;
                            sourceItem.activeFlag = activated;
                            sourceItem.account = account;

                            if (activated) {
                                selectedSources.add(sourceItem);
                            } else {
                                selectedSources.remove(sourceItem);
                            }
                            // The enabled map is rebuilt for each matched item, not once per call.
                            rebuildEnabledMap();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getFragmentTag() {
        String tag;
        // More than one selected source, or none, gives "Signals"; exactly one gives that source's
        // title.
        if (countActiveSources() > 1) {
            tag = "Signals";
        } else {
            SourceItem si = findActiveSource();
            if (si != null) {
                tag = sourceTitle(si);
            } else {
                tag = "Signals";
            }
        }
        return tag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadSources runs before reloadAccounts because updateSourceState only updates items
        // already in allSources.
        loadSources();
        reloadAccounts();
        showActivityTitle();
    }

    @Override
    public void onTrialStateChanged(String key, VeldeFenTradingAccount account, List<NftaTrialManager.TrialEntry> entries) {

        if (!isResumed()) {
            return;
        }
        // The key, account and entries are ignored; all accounts are reloaded from a fresh
        // snapshot.
        reloadAccounts();
    }

    @Override
    public String getRequestKey() {
        return "Global_Analyses";
    }

    @Override
    public void showAnalysisDetail(OrderAdapter adapter, final SelectionCallback callback) {

        final BaseTradingSession session = getComponent();
        // Symbol resolution runs on the session executor; the result reaches the callback on the
        // UI thread, and only while the fragment is resumed.
        session.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                final AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
                final List symbols = app.getWorkspaceList().getBalancerUrls();
                final String suffix = app.getActiveConfig().getCache().getSiteUrl();
                String[] symbolCollection = new String[symbols.size()];
                for (int i = 0; i < symbols.size(); i++) {
                    // Each entry gets the site url suffix; for example, entries "a" and "b" with
                    // suffix "/s" give "a/s" and "b/s".
                    symbolCollection[i] = ((String) symbols.get(i)) + suffix;
                }

                session.getNotifications().resolveSymbol(symbolCollection, session, adapter.order,
                        new SymbolResolver.ResolveCallback() {

                            @Override
                            public void onResolved(Quote2 basicQuote,
                                                   final AnalysisDetail symbol) {

                                if (isResumed()) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            callback.onSelected(basicQuote);
                                        }
                                    });
                                }
                            }

                            // When not found the callback is never invoked.
                            @Override
                            public void onNotFound() {
                            }
                        });

            }
        });
    }

    @Override
    public void loadData() {
        loadSources();

        if (allInactive()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }

        NftaTrialManager tm = getComponent().getTrialManager();
        // Registered here and removed in clearViews; reloadAccounts follows so the first state is
        // applied right away.
        tm.addObserver(this);
        reloadAccounts();
    }

    /**
     * Identity is the market name plus the feed name; the other fields are mutable state left out
     * of equals and hashCode, so items can change while inside HashSets.
     */
    public static class SourceItem {
        public Partner market;
        public ProviderDto feed;
        /**
         * Set from the subscription outcome in updateSourceState, while selected may also be
         * toggled by the user.
         */
        public boolean activeFlag;
        // selection flag set on UI
        public boolean selected;
        public NftaTrialManager.TrialEntry trialInfo;
        public VeldeFenTradingAccount account;

        public SourceItem(Partner market, ProviderDto feed) {
            super();
            this.market = market;
            this.feed = feed;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SourceItem)) {
                return false;
            }

            SourceItem that = (SourceItem) obj;

            if (!this.market.getName().equals(that.market.getName())) {
                return false;
            }
            if (!this.feed.getName().equals(that.feed.getName())) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For example, names "M" and "F" give hash("M") * 31 + hash("F"); equal names always
            // give equal hashes.
            return this.market.getName().hashCode() * 31 + this.feed.getName().hashCode();
        }
    }

}
