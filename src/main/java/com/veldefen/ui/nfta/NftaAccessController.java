/*
 * Decides, per trading username, whether analysis content is accessible, and suspends or resumes
 * each configured instrument on the request manager to match. Subscribing creates a
 * UserAccessHolder in holders and registers the shared trialListener with the trial manager. Its
 * callbacks run refreshHolder, which combines trial entries with a section config, stores the
 * result and notifies the holder's listeners. whiteLabel is a shared three-state flag: null means
 * not yet known, and account callbacks poll for up to 20 seconds until a user-level result sets
 * it. The enabled flag applies to every holder at once through isAccessible.
 */
package com.veldefen.ui.nfta;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.nfta.client.custom.RequestManager;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.whitelabel.WhiteLabelApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AccountSectionRegistry;
import unnamed.AnalysesConfig;
import unnamed.DualNameItem;
import unnamed.Partner;

public class NftaAccessController {
    public final NftaTrialManager trialManager;
    /**
     * Keyed by trading username, or "Demo" for a user subscription without a name. An entry being
     * present means the trial manager is already subscribed for that name.
     */
    public final ConcurrentHashMap<String, UserAccessHolder> holders;
    public final AccountSectionRegistry dataStore;
    public final RequestManager symbolSink;
    /**
     * Null until known. It is set to false at start in a white-label application; otherwise it is
     * filled from the general-config result in onUserTrialsUpdated.
     */
    public Boolean whiteLabel;
    public final NftaTrialManager.TrialListener trialListener;
    /**
     * Global switch: when false, isAccessible reports no access for every holder, whatever its
     * trial result.
     */
    public boolean enabled = true;

    public NftaAccessController(NftaTrialManager trialManager, RequestManager symbolSink) {
        this.trialManager = trialManager;
        this.symbolSink = symbolSink;
        this.dataStore = trialManager.getAccountSections();
        this.holders = new ConcurrentHashMap();
        this.initWhiteLabel();
        this.trialListener = new NftaTrialManager.TrialListener() {
            @Override
            public void onAccountUnavailable(final VeldeFenTradingAccount account) {
                long startTime = System.currentTimeMillis();

                // Polls every 100 ms for up to 20000 ms until whiteLabel is known, blocking the
                // calling thread; an interrupt is printed and the loop continues. After a timeout
                // the refresh still runs with whiteLabel null, which counts as no base access.
                while(NftaAccessController.this.whiteLabel == null && System.currentTimeMillis() - startTime < 20000L) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // With no entries and no config, refreshHolder sets access only from whiteLabel
                // being TRUE, and tells listeners the symbols are null.
                NftaAccessController.this.refreshHolder(null, null, account.getTradingUsername());
            }

            @Override
            public void onUserTrialsUpdated(String username, List<NftaTrialManager.TrialEntry> entries) {
                // The user-level check always uses the general section config. Its result becomes
                // whiteLabel, which releases any account callbacks waiting in the loops.
                AnalysesConfig config = (AnalysesConfig)NftaAccessController.this.dataStore.getEntry("Veldefen_General");
                UserAccessHolder holder = NftaAccessController.this.refreshHolder(entries, config, username);
                if(holder != null) {
                    NftaAccessController.this.whiteLabel = Boolean.valueOf(holder.hasAccess);
                }

            }

            @Override
            public void onAccountTrialsUpdated(final VeldeFenTradingAccount account, List<NftaTrialManager.TrialEntry> entries) {
                long startTime = System.currentTimeMillis();

                while(NftaAccessController.this.whiteLabel == null && System.currentTimeMillis() - startTime < 20000L) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Account trials are matched against the config of the account's provider rather
                // than the general one.
                AnalysesConfig config = (AnalysesConfig)NftaAccessController.this.dataStore.getEntry(account.getProviderId());
                NftaAccessController.this.refreshHolder(entries, config, account.getTradingUsername());
            }
        };
    }

    public void addAccount(VeldeFenTradingAccount account) {
        // subscribeAccount creates the holder before notifyConnected runs, so the connected flag
        // is set on it.
        this.trialManager.startAccountCheck(account);
        this.subscribeAccount((AccessListener)null, account);
        this.notifyConnected(account);
    }

    public void removeAccount(VeldeFenTradingAccount account) {
        this.trialManager.stopAccountCheck(account);
        this.notifyDisconnected(account);
    }

    public void subscribeAccount(AccessListener listener, VeldeFenTradingAccount account) {
        String username = account.getTradingUsername();
        UserAccessHolder holder = (UserAccessHolder)this.holders.get(username);
        // On the first subscription for a name, the holder stays pending until refreshHolder runs.
        // The trial manager is subscribed only once per name.
        if(holder == null) {
            holder = new UserAccessHolder(username, false);
            holder.pending = true;
            if(listener != null) {
                synchronized(holder.listeners) {
                    holder.listeners.add(listener);
                }
            }

            this.holders.put(username, holder);
            this.trialManager.subscribeAccount(account, this.trialListener);
        } else {
            if(listener != null) {
                synchronized(holder.listeners) {
                    holder.listeners.add(listener);
                }
            }

            // When the holder is already resolved, a new listener gets the current access and the
            // account's trials at once instead of waiting for the next refresh.
            if(!holder.pending && listener != null) {
                listener.onAccessChanged(username, holder.isAccessible());
                List entries = this.trialManager.getAccountTrials(account);
                listener.onSymbolsChanged(username, entries);
            }
        }

    }

    public void subscribeUser(AccessListener listener, String username) {
        // A null username maps to the shared "Demo" holder.
        if(username == null) {
            username = "Demo";
        }

        UserAccessHolder holder = (UserAccessHolder)this.holders.get(username);
        if(holder == null) {
            holder = new UserAccessHolder(username, false);
            holder.pending = true;
            // User holders count as connected from the start, while account holders wait for
            // notifyConnected.
            holder.connected = true;
            if(listener != null) {
                synchronized(holder.listeners) {
                    holder.listeners.add(listener);
                }
            }

            this.holders.put(username, holder);
            this.trialManager.subscribeUser(username, this.trialListener);
        } else {
            if(listener != null) {
                synchronized(holder.listeners) {
                    holder.listeners.add(listener);
                }
            }

            if(!holder.pending && listener != null) {
                listener.onAccessChanged(username, holder.isAccessible());
                List entries = this.trialManager.getUserTrials(username);
                listener.onSymbolsChanged(username, entries);
            }
        }

    }

    public final void notifyConnected(VeldeFenTradingAccount account) {
        String username = account.getTradingUsername();
        UserAccessHolder holder = (UserAccessHolder)this.holders.get(username);
        if(holder != null) {
            ArrayList listeners;
            // Listeners are copied under the set's lock and called outside it. This way a callback
            // can add or remove listeners without a ConcurrentModificationException and without
            // holding the lock.
            synchronized(holder.listeners) {
                listeners = new ArrayList(holder.listeners);
            }

            // isAccessible does not read connected, so listeners get the same access value as
            // before; the call serves as a notification.
            holder.connected = true;
            Iterator iterator = listeners.iterator();

            while(iterator.hasNext()) {
                AccessListener listener = (AccessListener)iterator.next();
                listener.onAccessChanged(username, holder.isAccessible());
            }

        }
    }

    public final void notifyDisconnected(VeldeFenTradingAccount account) {
        String username = account.getTradingUsername();
        UserAccessHolder holder = (UserAccessHolder)this.holders.get(username);
        if(holder != null) {
            ArrayList listeners;
            synchronized(holder.listeners) {
                listeners = new ArrayList(holder.listeners);
            }

            holder.connected = false;
            Iterator iterator = listeners.iterator();

            while(iterator.hasNext()) {
                AccessListener listener = (AccessListener)iterator.next();
                listener.onAccessChanged(username, holder.isAccessible());
            }

        }
    }

    public final UserAccessHolder refreshHolder(List<NftaTrialManager.TrialEntry> entries, AnalysesConfig config, String username) {
        UserAccessHolder holder = (UserAccessHolder)this.holders.get(username);
        // whiteLabel is only ever assigned null or a result of Boolean.valueOf, which returns the
        // shared Boolean.TRUE instance. So this reference comparison matches true, and null or
        // false start with no access.
        boolean access = this.whiteLabel == Boolean.TRUE;
        if(config != null) {
            // Every partner of every group is visited, and access ends as the value set by the
            // last partner that changes it, so order matters. Example with the general config:
            // partner A has an active trial (resumed, access true), then partner B has no entry
            // (suspended, access false), so the user ends without access.
            Iterator groups = config.getGroups().iterator();

            groupLoop:
            while(true) {
                while(true) {
                    if(!groups.hasNext()) {
                        break groupLoop;
                    }

                    DualNameItem item = (DualNameItem)groups.next();
                    Iterator instruments = item.getPartners().iterator();

                    while(instruments.hasNext()) {
                        Partner instrument = (Partner)instruments.next();
                        // entries must be non-null whenever config is. The first entry whose
                        // analysisRef equals the partner decides; a non-active status suspends the
                        // partner without lowering access.
                        Iterator entryIterator = entries.iterator();

                        NftaTrialManager.TrialEntry trialEntry;
                        while(true) {
                            if(!entryIterator.hasNext()) {
                                trialEntry = null;
                                break;
                            }

                            trialEntry = (NftaTrialManager.TrialEntry)entryIterator.next();
                            if(trialEntry.analysisRef.equals(instrument)) {
                                if(trialEntry.trialStatus == NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL) {
                                    this.symbolSink.resume(instrument);
                                    access = true;
                                } else {
                                    this.symbolSink.suspend(instrument);
                                }
                                break;
                            }
                        }

                        // instruments without a trial entry follow the account's config
                        if(trialEntry == null) {
                            // Under the general config, such a partner is suspended and clears
                            // access. Under any provider config, it is resumed and grants access.
                            if(config.equals(this.dataStore.getEntry("Veldefen_General"))) {
                                this.symbolSink.suspend(instrument);
                                access = false;
                            } else {
                                this.symbolSink.resume(instrument);
                                access = true;
                            }
                        }
                    }
                }
            }
        }

        // An unknown username still has its instruments suspended or resumed above, but no holder
        // is updated and null is returned.
        if(holder == null) {
            return null;
        } else {
            holder.hasAccess = access;
            // Clearing pending is what lets later subscribe calls replay this state to new
            // listeners.
            holder.pending = false;
            ArrayList listeners;
            synchronized(holder.listeners) {
                listeners = new ArrayList(holder.listeners);
            }

            Iterator iterator = listeners.iterator();

            while(iterator.hasNext()) {
                AccessListener l = (AccessListener)iterator.next();
                l.onAccessChanged(username, holder.isAccessible());
                l.onSymbolsChanged(username, entries);
            }

            return holder;
        }
    }

    public void releaseAccount(VeldeFenTradingAccount account) {
        if(this.holders.containsKey(account.getTradingUsername())) {
            // Only names that already have a holder are resubscribed, and the holder keeps its
            // listeners.
            this.trialManager.unsubscribeAccount(account);
            this.trialManager.subscribeAccount(account, this.trialListener);
        }

    }

    public void resetUser(String username) {
        // Outside white-label applications this sets whiteLabel back to null, so account callbacks
        // wait again until a new user result arrives.
        this.initWhiteLabel();
        this.trialManager.unsubscribeUser(username);
        this.trialManager.subscribeUser(username, this.trialListener);
    }

    public void removeListener(AccessListener listener) {
        Iterator iterator = this.holders.values().iterator();

        while(iterator.hasNext()) {
            UserAccessHolder holder = (UserAccessHolder)iterator.next();
            synchronized(holder.listeners) {
                holder.listeners.remove(listener);
            }
        }

    }

    public final void initWhiteLabel() {
        if(AbstractBaseApplication.appContext.getApplicationContext() instanceof WhiteLabelApplication) {
            this.whiteLabel = Boolean.valueOf(false);
        } else {
            this.whiteLabel = null;
        }

    }

    public void setEnabled(boolean value) {
        // Listeners are notified only when the value actually changes, each with its holder's
        // recomputed access.
        boolean notify = this.enabled != value;
        this.enabled = value;
        if(notify) {
            Iterator holderIterator = this.holders.values().iterator();

            while(holderIterator.hasNext()) {
                UserAccessHolder h = (UserAccessHolder)holderIterator.next();
                ArrayList listeners;
                synchronized(h.listeners) {
                    listeners = new ArrayList(h.listeners);
                }

                Iterator listenerIterator = listeners.iterator();

                while(listenerIterator.hasNext()) {
                    AccessListener listener = (AccessListener)listenerIterator.next();
                    listener.onAccessChanged(h.user, h.isAccessible());
                }
            }
        }

    }

    public void activateUser(String username) {
        this.trialManager.startGeneralCheck(username);
        this.subscribeUser((AccessListener)null, username);
    }

    public void deactivateUser(String username) {
        this.trialManager.stopGeneralCheck(username);
    }

    public interface AccessListener {
        void onAccessChanged(String username, boolean hasAccess);

        void onSymbolsChanged(String username, List<NftaTrialManager.TrialEntry> entries);
    }

    /**
     * One per username. The listeners set is guarded by synchronizing on itself, and the flags are
     * volatile so writes from trial callbacks are visible to other threads. The set ignores
     * duplicate registrations of the same listener.
     */
    public class UserAccessHolder {
        public String user;
        public final Set<AccessListener> listeners = new HashSet();
        public volatile boolean hasAccess;
        public volatile boolean connected;
        public volatile boolean pending;

        public UserAccessHolder(String user, boolean hasAccess) {
            this.user = user;
            this.hasAccess = hasAccess;
        }

        /**
         * Access requires both the holder's own trial result and the controller-wide enabled flag.
         */
        public boolean isAccessible() {
            return this.hasAccess && NftaAccessController.this.enabled;
        }

        @Override
        public String toString() {
            return "DataHolder{user='" + this.user + '\'' + ", hasAccess=" + this.hasAccess + ", isConnected=" + this.connected + ", pending=" + this.pending + ", listeners=" + this.listeners + '}';
        }
    }
}
