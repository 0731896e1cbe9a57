/*
 * Keeps push sources, and the active device's per-source status, in line with trial results.
 * Device updates, trial changes, setSources and syncIfReady each run syncPushSources only while
 * the trial manager reports no accounts still loading. The sync maps trial entries by partner name
 * and skips sources whose partner belongs to a top-level group of a live account's provider
 * config. It locks or unlocks the remaining sources and switches each parent source's device
 * status to match, sending every change through PushRequests and saving it in the user's
 * preferences. Registered SyncListeners are told after each sync that reaches the end.
 */
package com.veldefen.ui.nfta;

import android.content.SharedPreferences;

import com.veldefen.alerts.component.Device;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.datastorage.notifications.DevicePushSourceStatus;
import com.veldefen.swsapi.PushSource;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEnvironment2;
import unnamed.DualNameItem;
import unnamed.Partner;
import unnamed.ItemHolder;
import unnamed.PushDeviceManager;
import unnamed.PushRequests;
import unnamed.PushSourceUtils;
import unnamed.TradingAccountService;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;

public class PushSourceSync implements NftaTrialManager.TrialObserver, PushDeviceManager.DeviceListener {
    public final NftaTrialManager trialManager;
    public final TradingAccountService accountSource;
    public List<PushSource> sources;
    public Device device;
    /**
     * Set after the first device update that finds no accounts loading, whether or not that sync
     * had sources and a device to work with. Later device updates only store the device.
     */
    public boolean initialized = false;
    public final List<SyncListener> listeners = new ArrayList<>();

    public PushSourceSync(NftaTrialManager trialManager, TradingAccountService accountSource) {
        this.trialManager = trialManager;
        this.accountSource = accountSource;
        trialManager.addObserver(this);
        PushDeviceManager.getInstance().addListener(this);
    }

    @Override
    public void onDeviceUpdated(Device update) {
        this.device = update;
        if(!initialized && trialManager.countLoadingAccounts() == 0) {
            syncPushSources();
            initialized = true;
        }
    }

    public interface SyncListener {
        void onSourcesSynced();
    }

    public void addListener(SyncListener listener) {
        synchronized(listeners) {
            listeners.add(listener);
        }
    }

    public List<PushSource> getSources() {
        return sources;
    }

    public final void syncPushSources() {
        // Reads the device from the manager again, replacing what onDeviceUpdated stored. Without
        // sources or a device the sync returns before changing anything or notifying listeners.
        device = PushDeviceManager.getInstance().getActiveDevice();
        if(sources == null || device == null) return;

        Map<String, NftaTrialManager.TrialEntry> trialSymbols = new HashMap<>();
        // Entries from all users and accounts are merged by partner name; when two share a name,
        // the one visited last wins.
        for(List<NftaTrialManager.TrialEntry> entries : ((Map<String, List<NftaTrialManager.TrialEntry>>) trialManager.snapshotTrials()).values()) {
            for(NftaTrialManager.TrialEntry entry : entries) {
                trialSymbols.put(entry.getAnalysisRef().getName(), entry);
            }
        }

        HashSet<String> configuredGroupNames = new HashSet<>();

        List<VeldeFenTradingAccount> accounts = accountSource.getAccountProvider().getAllAccounts();
        for(VeldeFenTradingAccount account : accounts) {
            if(!account.isLiveAccount()) continue;

            ItemHolder dataEntry = trialManager.getAccountSections().getEntry(account.getProviderId());

            if(dataEntry == null) continue;

            List<DualNameItem> itemGroups = dataEntry.getItems();
            if(itemGroups == null) continue;

            for(DualNameItem model : itemGroups) {
                // Only groups without a short name contribute. Their partners' names mark sources
                // that the loop below leaves untouched.
                if(model.getShortName() == null) {
                    // Partners of a group have no parents of their own: each is top-level.
                    List<Partner> list = model.getPartners();
                    for(Partner instrument : list) {
                        String name = instrument.getName();
                        configuredGroupNames.add(name);
                    }
                }
            }
        }

        UserAccount userAccount = AppEnvironment2.getInstance().getCallback();
        // One editor collects every status write and is applied once at the end.
        SharedPreferences.Editor editor = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, userAccount).edit();

        HashSet<PushSource> handledIndicators = new HashSet<>();
        for(int i = 0; i < sources.size(); i++) {
            PushSource indicator = sources.get(i);
            String key = null;
            // The partner key comes from the "partner" field of the source's JSON info. Missing
            // info or unparseable JSON leaves the key null, and the source is skipped.
            if(indicator.getAdditionalInfo() != null) {
                try {
                    JSONObject keys = new JSONObject(indicator.getAdditionalInfo());
                    key = keys.getString("partner");
                } catch(JSONException ignore) {}
            }

            if(key == null || configuredGroupNames.contains(key)) continue;

            if(trialSymbols.containsKey(key)) {
                // The device status to change is the one for the source's parent, matched by id. A
                // source without a parent finds no status, so only its lock flag changes.
                PushSource parentIndicator = PushSourceUtils.findParent(sources, indicator);
                DevicePushSourceStatus currentStatus = null;
                List<DevicePushSourceStatus> statusList = device.getPushSourceStatus();

                for(int j = 0; j < statusList.size(); j++) {
                    if(parentIndicator != null && statusList.get(j).getPushSourceId() == parentIndicator.getId()) {
                        currentStatus = statusList.get(j);
                        break;
                    }
                }

                NftaTrialManager.TrialEntry trialEntry = trialSymbols.get(key);
                // Example: a source tagged "X" with an active trial is unlocked, and an inactive
                // parent status is activated, sent for the device and written. Any other trial
                // status locks the source and deactivates an active parent status.
                if(trialEntry.getTrialStatus() == NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL) {
                    indicator.setLocked(false);
                    if(currentStatus != null && !currentStatus.isActive()) {
                        currentStatus.setActive(true);
                        PushRequests.sendSourceStatus(device.getDeviceId(), currentStatus);
                        PushSourceUtils.writeStatus(editor, currentStatus.getPushSourceId(), currentStatus);
                    }
                } else {
                    indicator.setLocked(true);
                    if(currentStatus != null && currentStatus.isActive()) {
                        currentStatus.setActive(false);
                        PushRequests.sendSourceStatus(device.getDeviceId(), currentStatus);
                        PushSourceUtils.writeStatus(editor, currentStatus.getPushSourceId(), currentStatus);
                    }
                }
            } else {
                // Sources with a partner key but no trial entry are collected and handled after
                // the loop.
                handledIndicators.add(indicator);
            }
        }

        // Each collected source is locked, and its parent's status, if active, is turned off, sent
        // and saved in the same way.
        for(PushSource indicator : handledIndicators) {
            indicator.setLocked(true);
            PushSource parentIndicator = PushSourceUtils.findParent(sources, indicator);
            DevicePushSourceStatus currentStatus = null;
            List<DevicePushSourceStatus> statusList = device.getPushSourceStatus();
            for(int j = 0; j < statusList.size(); j++) {
                if(parentIndicator != null && statusList.get(j).getPushSourceId() == parentIndicator.getId()) {
                    currentStatus = statusList.get(j);
                    break;
                }
            }
            if(currentStatus != null && currentStatus.isActive()) {
                currentStatus.setActive(false);
                PushRequests.sendSourceStatus(device.getDeviceId(), currentStatus);
                PushSourceUtils.writeStatus(editor, currentStatus.getPushSourceId(), currentStatus);
            }
        }

        editor.apply();

        List<SyncListener> snapshot;
        // Listeners are copied under the lock and called outside it, so they can unregister during
        // the callback.
        synchronized(listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for(SyncListener listener : snapshot) {
            listener.onSourcesSynced();
        }
    }

    public void syncIfReady() {
        if(trialManager.countLoadingAccounts() == 0) {
            syncPushSources();
        }
    }

    public void removeListener(SyncListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }

    public void setSources(List<PushSource> sources) {
        // The list is kept by reference, so updateSource and the lock changes made by a sync act
        // on the caller's list.
        this.sources = sources;
        if(trialManager.countLoadingAccounts() == 0) {
            syncPushSources();
        }
    }

    /**
     * Replaces the first source with the same id in place. No sync follows, and an unknown id or
     * missing list changes nothing.
     */
    public void updateSource(PushSource source) {
        if(sources == null) return;
        for(int i = 0; i < sources.size(); i++) {
            if(sources.get(i).getId() == source.getId()) {
                sources.set(i, source);
                break;
            }
        }
    }

    @Override
    public void onTrialStateChanged(String username, VeldeFenTradingAccount account, List<NftaTrialManager.TrialEntry> symbols) {
        // Any trial change triggers a full sync, which is skipped while any account is still
        // loading.
        if(trialManager.countLoadingAccounts() == 0) {
            syncPushSources();
        }
    }
}
