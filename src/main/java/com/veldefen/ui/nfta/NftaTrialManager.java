package com.veldefen.ui.nfta;

import com.veldefen.communication.inapppurchase.Status;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.utils.Pair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.AccountSectionRegistry;
import unnamed.AnalysesConfig;
import unnamed.AnalysesDemoDto;
import unnamed.AnalysisDemoDto;
import unnamed.DataLoadListener;
import unnamed.DualNameItem;
import unnamed.InAppSubscriptionsManager;
import unnamed.ItemGroup2;
import unnamed.ListenerGroup;
import unnamed.PurchaseCache;
import unnamed.Partner;
import unnamed.RecordList;
import unnamed.Subscription;
import unnamed.Subscription3;
import unnamed.SubscriptionFeatureCache;
import unnamed.TreeNode2;
import unnamed.UserAccount;

/**
 * NftaTrialManager is responsible for managing and checking the trial status of various trading analyses for a user or an account.
 * It handles the checking of trial statuses based on the user's or account's activities and history, and notifies observers about these statuses.
 */
public class NftaTrialManager {
    /**
     * Feature codes that may appear in active_subscriptions, each with the number written there;
     * codes missing here are never reported.
     */
    public static final Map FEATURE_IDS = new HashMap();

    /**
     * Map to hold responses from active subscription requests. Keys are subscription IDs, and values are pairs of Trial status and Subscription details.
     */
    public final Map trialResults = Collections.synchronizedMap(new HashMap());

    /**
     * Map to hold the trial history for various trading analyses associated with a user or an account.
     * The key is the analysis feature name, and the value holds the trial history.
     */
    public final Map trialHistories = Collections.synchronizedMap(new HashMap());

    /**
     * Keyed by provider id for trading accounts, and by a plain key ("Demo" for null) for user
     * trials. Guarded by lock.
     */
    public final HashMap accountTrials;

    /**
     * Guards accountTrials and the two task fields, but not the contents of each AccountTrials.
     */
    public final Object lock = new Object();

    public final AccountSectionRegistry accountSections;

    public final SubscriptionFeatureCache featureCache;

    public final InAppSubscriptionsManager subscriptionsManager;

    public final Executor executor;

    public final UserAccount userAccount;

    /**
     * Cleared to null by the running task when it exits.
     */
    public AccountCheckTask accountCheckTask;

    public final String userId;

    public GeneralCheckTask generalCheckTask;

    /**
     * Guarded by its own monitor and copied before notifying, so observers run without the monitor
     * held.
     */
    public final List observers;

    /**
     * Constructs a new NftaTrialManager with the specified parameters.
     *
     * @param features A {@link SubscriptionFeatureCache} used for caching subscription features.
     * @param sm A {@link InAppSubscriptionsManager} used to query and submit subscriptions.
     * @param partnerSections A {@link AccountSectionRegistry} used to retrieve partner sections.
     * @param activeAccount A {@link UserAccount} that holds information about the current active account.
     * @param executor A {@link Executor} that provides a threading mechanism.
     */
    public NftaTrialManager(final SubscriptionFeatureCache features, final InAppSubscriptionsManager sm, final AccountSectionRegistry partnerSections, final UserAccount activeAccount, final Executor executor) {
        this.accountSections = partnerSections;
        this.subscriptionsManager = sm;
        this.userId = activeAccount.getUserId();
        this.userAccount = activeAccount;
        this.executor = executor;
        this.featureCache = features;
        this.accountTrials = new HashMap();
        this.observers = new ArrayList();
    }

    /**
     * Checks if the given subscription matches the user's ID and analysis ID.
     *
     * @param subscription The subscription to be checked.
     * @param analysisId   The analysis ID associated with the subscription.
     * @param userId       The user ID associated with the subscription.
     * @return true if the subscription matches the user's ID and analysis ID; false otherwise.
     */
    public static boolean isMatchingSubscription(final Subscription subscription, final String analysisId, final String userId) {
        // A null subscription or analysis id gives false before the transaction id is read.
        if (subscription == null || analysisId == null) {
            return false;
        }
        else {
            // Matching is by substring on the transaction id. Given the id format built in
            // createDemoAccount, "Android -  SIGNAL_<trialId>_<userId> - <millis>", such a
            // subscription matches its own trial id and user id. Here the analysis id goes in as
            // str, the user id as sub1 and the transaction id as sub2.
            return containsBoth(analysisId, userId, subscription.getTransactionId());
        }
    }

    /**
     * Checks if a text contains two specific substrings.
     *
     * @param str   The first substring to be checked for; null yields false.
     * @param sub1  The second substring to be checked for.
     * @param sub2  The text to be checked.
     * @return true if the text contains both substrings; false otherwise.
     */
    public static boolean containsBoth(final String str, final String sub1, final String sub2) {
        // A null str gives false. A null sub1 or sub2 throws NullPointerException from
        // String.contains. Because this is a plain substring test, a short id matches any
        // transaction id that merely contains it.
        return str != null && sub2.contains(str) && sub2.contains(sub1);
    }

    /**
     * Registers a listener for a specific account's trials. If the trials are still loading the listener is
     * notified when loading ends; otherwise the listener and all observers are notified immediately.
     *
     * @param account  The account to monitor.
     * @param listener The listener for receiving updates.
     */
    public void subscribeAccount(final VeldeFenTradingAccount account, final TrialListener listener) {
        AccountTrials trials;
        final boolean notifyImmediately;
        synchronized (lock) {
            trials = (AccountTrials) accountTrials.get(accountKey(account));
            if (trials == null) {
                // A new entry starts with loading true, so the listener waits until a check task
                // finishes for this key.
                trials = new AccountTrials();
                accountTrials.put(accountKey(account), trials);
            }
        }
        synchronized (trials) {
            notifyImmediately = !trials.loading;
            // A listener is queued only while the entry is loading; the finishing check task then
            // delivers to it once. Otherwise the listener is answered now on the caller's thread
            // and is not stored.
            if (!notifyImmediately) {
                trials.listeners.add(listener);
            }
        }
        if (notifyImmediately) {
            // A copy, so later changes to the entry do not affect the list the listener holds.
            listener.onAccountTrialsUpdated(account, new ArrayList(trials.trialEntries));
            final ArrayList observers;
            synchronized (this.observers) {
                observers = new ArrayList(this.observers);
            }
            for (final TrialObserver observer : (ArrayList<TrialObserver>) observers) {
                observer.onTrialStateChanged(account.getTradingUsername(), account, new ArrayList(trials.trialEntries));
            }
        }
    }

    /**
     * Registers a listener for the user's trials for a specific account.
     * If the account key is null, it defaults to using "Demo" as the key.
     *
     * @param accountKey The key of the account to monitor.
     * @param listener   The listener for receiving updates.
     */
    public void subscribeUser(String accountKey, final TrialListener listener) {

        if (accountKey == null) {
            accountKey = "Demo";
        }

        AccountTrials trials;
        final boolean notifyImmediately;
        synchronized (lock) {
            trials = (AccountTrials) accountTrials.get(accountKey);
            if (trials == null) {
                final AccountTrials newTrials = new AccountTrials();
                // Entries keyed without a trading account are not removable, so syncAccounts never
                // prunes them.
                newTrials.removable = false;
                accountTrials.put(accountKey, newTrials);
                trials = newTrials;
            }
        }
        synchronized (trials) {
            notifyImmediately = !trials.loading;
            if (!notifyImmediately) {
                trials.listeners.add(listener);
            }
        }
        if (notifyImmediately) {
            listener.onUserTrialsUpdated(accountKey, new ArrayList(trials.trialEntries));
            final ArrayList observers;
            synchronized (this.observers) {
                observers = new ArrayList(this.observers);
            }
            final String finalAccountKey = accountKey;
            for (final TrialObserver observer : (ArrayList<TrialObserver>) observers) {
                observer.onTrialStateChanged(finalAccountKey, null, new ArrayList(trials.trialEntries));
            }
        }
    }

    /**
     * Checks if the given subscription matches the current user and the specified analysis ID.
     *
     * @param subscription The subscription to be checked.
     * @param analysisId   The analysis ID associated with the subscription.
     * @return true if the subscription matches the current user and the analysis ID; false otherwise.
     */
    public final boolean matchesUser(final Subscription subscription, final String analysisId) {
        return isMatchingSubscription(subscription, analysisId, this.userId);
    }

    /**
     * Drops the cached trial information of a specific account and starts a new check for it.
     *
     * @param account  The account being monitored.
     */
    public void unsubscribeAccount(final VeldeFenTradingAccount account) {
        synchronized (lock) {
            final AccountTrials trials = (AccountTrials) accountTrials.get(accountKey(account));
            if (trials == null) {
                return;
            }

            final Iterator iterator = trials.trialEntries.iterator();
            while (iterator.hasNext()) {
                final TrialEntry info = (TrialEntry) iterator.next();
                // Removing the cached history and result makes the next fetchTrial for this
                // feature ask the server again.
                this.trialHistories.remove(info.featureType);
                this.trialResults.remove(info.featureType);
            }
            trials.trialEntries.clear();
            // This runs with lock held; startAccountCheck takes the same monitor again, which
            // works because Java monitors are reentrant. If a check for the same account is
            // already running, no new one starts, and the running task refills the cleared
            // entries.
            this.startAccountCheck(account);
        }
    }

    /**
     * Drops the cached trial information stored under an account key and starts a new general check for it.
     *
     * @param accountKey  The key of the account being monitored.
     */
    public void unsubscribeUser(String accountKey) {
        if (accountKey == null) {
            accountKey = "Demo";
        }

        synchronized (lock) {
            final AccountTrials trials = (AccountTrials) accountTrials.get(accountKey);
            if (trials == null) {
                return;
            }

            final Iterator iterator = trials.trialEntries.iterator();
            while (iterator.hasNext()) {
                final TrialEntry info = (TrialEntry) iterator.next();
                this.trialHistories.remove(info.featureType);
                this.trialResults.remove(info.featureType);
            }
            trials.trialEntries.clear();
            // startGeneralCheck returns without effect when "Veldefen_General" or its demo config
            // is missing, which leaves the entries empty.
            this.startGeneralCheck(accountKey);
        }
    }

    /**
     * Removes an observer that was previously added to receive trial status updates.
     *
     * @param observer The observer to be removed.
     */
    public void removeObserver(final TrialObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Saves a list of subscriptions in the local cache.
     *
     * @param userId The key the local cache is opened with.
     * @param subs     One or more subscription objects to be saved.
     */
    public final void saveSubscriptions(final String userId, final Subscription... subs) {
        // fetchTrial passes the subscription id here, so that id is the cache key.
        final PurchaseCache cache = new PurchaseCache(AbstractBaseApplication.appContext, this.userAccount, userId);
        for (int i = 0, subsLength = subs.length; i < subsLength; i++) {
            cache.saveSubscription(subs[i]);
        }
    }

    /**
     * Resends a pending trial request for a specific subscription ID, if one is stored.
     *
     * @param subId The subscription ID for which the trial request is to be resent.
     */
    public final void resendTrialRequest(final String subId) {
        // Keyed by the subscription id. A pending request is resubmitted without a listener.
        final Subscription3 request = new PurchaseCache(AbstractBaseApplication.appContext, this.userAccount, subId).getSubscriptionRequest();
        if (request != null) {
            this.subscriptionsManager.submitRequest(request, new TrialRequestCallback(subId, null, request));
        }
    }

    /**
     * Sends an analytics event for a trial request related to a specific subscription ID.
     *
     * @param subId The subscription ID for the trial request.
     */
    public final void sendTrialRequestEvent(final String subId) {
        // Dots become underscores; for example "a.b.c" gives "requested_trial_a_b_c".
        AbstractBaseApplication.sendAnalyticsEvent("requested_trial_" + subId.replace(".", "_"), new HashMap());
    }

    /**
     * Updates the list of active subscriptions based on the current trial statuses and app configurations.
     * This method processes subscriptions and sends the list of active subscription IDs to the ListenerGroup.
     */
    public final void updateActiveSubscriptions() {
        // The copy is taken under the map's own monitor, because iterating a
        // Collections.synchronizedMap requires it. After that, fetchTrial is not blocked.
        final HashMap m;
        synchronized (trialHistories) {
            m = new HashMap(this.trialHistories);
        }
        String activeSubscributions = "";
        final TreeNode2 featureItems = ((BaseApplication) AbstractBaseApplication.appContext.getApplicationContext()).getActiveConfig().getLayout();
        if (featureItems != null) {
            final List featureElements = featureItems.getChildren();
            if (featureElements != null) {
                for (final ItemGroup2 featureElement : (List<ItemGroup2>) featureElements) {
                    final String featureId = ((ItemGroup2) featureElement).getCode();
                    // Features that have a fetched history are skipped here and written by the
                    // second pass instead.
                    if (!m.containsKey(featureId)) {
                        final Subscription subscription = new PurchaseCache(AbstractBaseApplication.appContext, this.userAccount, featureId).getSubscription();
                        if (subscription != null && subscription.isStarted() && subscription.getStatus() == Status.VALID) {
                            if (FEATURE_IDS.get(featureId) != null) {
                                activeSubscributions += FEATURE_IDS.get(featureId);
                                activeSubscributions += ",";
                            }
                        }
                    }
                }
            }
        }

        // One id is written per history entry, so a feature with three entries appears three
        // times.
        for (final Map.Entry entry : (Set<Map.Entry>) m.entrySet()) {
            final String subId = (String) entry.getKey();
            final Subscription subscription2 = new PurchaseCache(AbstractBaseApplication.appContext, this.userAccount, subId).getSubscription();
            if (subscription2 != null && subscription2.isStarted() && subscription2.getStatus() == Status.VALID) {
                final TrialHistory trialHistory = (TrialHistory) entry.getValue();
                for (final Subscription e : (List<Subscription>) trialHistory.getItems()) {
                    if (FEATURE_IDS.get(subId) != null) {
                        String featureId = String.valueOf(FEATURE_IDS.get(subId));
                        // entries that belong to the trial are marked with a "t" suffix
                        if (containsBoth(trialHistory.getUserId(), e.getUserId(), e.getTransactionId())) {

                            // For "signals" this gives "0t" for a matching entry and "0"
                            // otherwise.
                            featureId += "t";
                        }
                        activeSubscributions += featureId;
                        activeSubscributions += ",";
                    }
                }
            }
        }
        // The trailing comma is dropped, so "0,2t," becomes "0,2t". When nothing is active, the
        // property is not set at all and its earlier value stays.
        if (!activeSubscributions.isEmpty()) {
            activeSubscributions = activeSubscributions.substring(0, activeSubscributions.length() - 1);
            ListenerGroup.getInstance().put("active_subscriptions", activeSubscributions);
        }
    }

    /**
     * Creates a demo account for a specific trial entry.
     *
     * @param trialInfo The trial information for the demo account.
     * @param app       The application context for the demo account.
     * @param listener  The listener for trial request events.
     */
    public void createDemoAccount(final TrialEntry trialInfo, final AbstractBaseApplication app, final TrialRequestListener listener) {
        final Date now = new Date();
        final String productId = app.getSessionId();
        final String receiptData = "Create demo account for analyses starting from: " + now + " for " + trialInfo.trialPeriod;
        // With trial id "T1" and user id "u1", this gives "Android -  SIGNAL_T1_u1 - " followed by
        // the current milliseconds. This is the form isMatchingSubscription looks for.
        final String transactionId = "Android -  SIGNAL_" + trialInfo.getTrialId() + "_" + this.userId + " - " + now.getTime();
        final Subscription fromActivation = new Subscription();
        fromActivation.setSubscriptionId(trialInfo.trialId);
        fromActivation.setUserId(this.userId);
        fromActivation.setPaymentTime(now.getTime());
        // Locale.ROOT keeps the lower-casing independent of the device locale.
        fromActivation.setDuration(trialInfo.trialPeriod.toLowerCase(Locale.ROOT));
        fromActivation.setFeatureType(trialInfo.featureType);
        fromActivation.setTransactionId(transactionId);
        final Subscription3 request = new Subscription3(fromActivation.getSubscriptionId(), fromActivation.getUserId(), fromActivation.getFeatureType(), productId, fromActivation.getPaymentTime(), fromActivation.getTransactionId());
        request.setDuration(fromActivation.getDuration());
        request.setReceiptData(receiptData);
        // The request runs on the application's executor, not on this manager's executor.
        app.getExecutor().execute(new TrialRequestTask(this, trialInfo, request, listener, app, fromActivation));
    }

    /**
     * Syncs the provided list of account configurations with the internal trial information.
     * Removable entries of accounts that are no longer listed are dropped, and a trial check is started for each newly listed account.
     *
     * @param configs A list of account configurations to synchronize with.
     */
    public void syncAccounts(final List configs) {
        synchronized (lock) {
            AccountTrials ta;
            // Iterator.remove is used so that removing entries during iteration does not throw
            // ConcurrentModificationException.
            final Iterator iterator = accountTrials.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) iterator.next();
                ta = (AccountTrials) entry.getValue();
                // Non-removable entries, which are created for user keys, always survive a sync.
                if (!ta.removable) {
                    continue;
                }
                boolean found = false;
                for (final VeldeFenTradingAccount config : (List<VeldeFenTradingAccount>) configs) {
                    if (((String) entry.getKey()).equals(this.accountKey(config))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    iterator.remove();
                }
            }
            for (final VeldeFenTradingAccount config : (List<VeldeFenTradingAccount>) configs) {
                ta = (AccountTrials) accountTrials.get(this.accountKey(config));
                // A check starts only for keys that have no entry. Existing entries are left as
                // they are, even stale ones. Tasks started here are not assigned to
                // accountCheckTask, so stopAccountCheck does not cancel them.
                if (ta == null) {
                    ta = new AccountTrials();
                    accountTrials.put(this.accountKey(config), ta);
                    ta.loading = true;
                    final AccountCheckTask task = new AccountCheckTask(config);
                    this.executor.execute(task);
                }
            }
        }
    }

    /**
     * Starts a general trial check for a specific account ID.
     *
     * @param accountId The account ID to start the general trial check for.
     */
    public void startGeneralCheck(final String accountId) {
        // Unlike the other key-taking methods, a null id is not turned into "Demo" here; no check
        // starts.
        if (accountId == null) {
            return;
        }
        final AnalysesConfig ps = this.accountSections.getEntry("Veldefen_General");
        if (ps == null) {
            return;
        }
        if (ps.getDemoConfig() != null) {
            synchronized (this.lock) {
                AccountTrials ta = (AccountTrials) this.accountTrials.get(accountId);
                if (ta == null) {
                    ta = new AccountTrials();
                    ta.removable = false;
                    this.accountTrials.put(accountId, ta);
                }
                // Only one general check is tracked. cancel only sets the flag, so the old task
                // stops at its next check of that flag.
                if (this.generalCheckTask != null) {
                    this.generalCheckTask.cancel();
                }
                // Loading is set before the task starts, so subscribeUser queues listeners instead
                // of answering with partial entries.
                ta.loading = true;
                this.generalCheckTask = new GeneralCheckTask(accountId);
                this.executor.execute(this.generalCheckTask);
            }
        }
    }

    /**
     * Stops the general trial check for a specific account ID.
     *
     * @param accountId The account ID to stop the general trial check for.
     */
    public void stopGeneralCheck(String accountId) {
        if (accountId == null) {
            accountId = "Demo";
        }
        synchronized (this.lock) {
            if (this.generalCheckTask != null) {
                this.generalCheckTask.cancel();
            }
            // Whatever the key, the current general check is cancelled.
            this.accountTrials.remove(accountId);
        }
    }

    /**
     * Starts an account-specific trial check for a given trading account.
     *
     * @param config The trading account for wich to start the trial check.
     */
    public void startAccountCheck(final VeldeFenTradingAccount config) {
        synchronized (this.lock) {
            AccountTrials ta = (AccountTrials) this.accountTrials.get(this.accountKey(config));
            if (ta == null) {
                ta = new AccountTrials();
                this.accountTrials.put(this.accountKey(config), ta);
            }
            if (this.accountCheckTask != null) {
                // A check already running for the same account is kept, and no second one starts.
                // The entry is still created above.
                if (this.accountCheckTask.account.matchesAccount(config)) {
                    return;
                }
                this.accountCheckTask.cancel();
            }
            ta.loading = true;
            this.accountCheckTask = new AccountCheckTask(config);
            this.executor.execute(this.accountCheckTask);
        }
    }

    /**
     * Stops the account-specific trial check for a given trading account.
     *
     * @param config The trading account to stop the check for.
     */
    public void stopAccountCheck(final VeldeFenTradingAccount config) {
        synchronized (this.lock) {
            if (this.accountCheckTask != null) {
                this.accountCheckTask.cancel();
            }
            // Removing the entry drops its queued listeners; they are never notified.
            this.accountTrials.remove(accountKey(config));
        }
    }

    /**
     * Adds an observer to receive trial status updates.
     *
     * @param observer The observer to be added.
     */
    public void addObserver(final TrialObserver observer) {
        synchronized (this.observers) {
            this.observers.add(observer);
        }
    }

    /**
     * Generates a unique key for a trading account based on its provider ID.
     *
     * @param account The trading account.
     * @return The unique key for the account.
     */
    public String accountKey(final VeldeFenTradingAccount account) {
        // Accounts with the same provider id share one entry and one trial list.
        return account.getProviderId();
    }

    /**
     * Resets the account trial information for all accounts in the provided list.
     * Sets the loading status for each account to true and initiates an account check task.
     *
     * @param configs A list of account configurations to reset.
     */
    public void resetAccounts(final List configs) {
        synchronized (this.lock) {
            for (final VeldeFenTradingAccount config : (List<VeldeFenTradingAccount>) configs) {
                AccountTrials ta = (AccountTrials) this.accountTrials.get(this.accountKey(config));
                // The entry is replaced whatever its state, which drops earlier trial entries and
                // queued listeners.
                this.accountTrials.put(this.accountKey(config), ta = new AccountTrials());
                ta.loading = true;
                final AccountCheckTask task = new AccountCheckTask(config);
                this.executor.execute(task);
            }
        }
    }

    /**
     * Fetches and evaluates the trial status for a given subscription ID.
     *
     * @param user           The trial ID that the transaction IDs of the subscription history are matched against.
     * @param subscriptionId The subscription ID for which to fetch trial status.
     * @return A pair containing the trial status and associated subscription if available.
     * @throws IOException                If an I/O error occurs during the subscription manager API call.
     * @throws org.json.JSONException     If an error occurs during JSON parsing.
     */
    public final Pair fetchTrial(final String user, final String subscriptionId) throws IOException, JSONException {
        // The cached pair is returned before any server call. It stays cached until
        // unsubscribeAccount, unsubscribeUser or clearAll removes it for this subscription id.
        final Pair trialResult = (Pair) this.trialResults.get(subscriptionId);
        if (trialResult != null) {
            return trialResult;
        }
        Subscription primary = null;
        // The local cache is consulted only for subscription ids listed in the active feature
        // tree.
        final TreeNode2 config = ((BaseApplication) AbstractBaseApplication.appContext.getApplicationContext()).getActiveConfig().getLayout();
        if (config != null && config.findChild(subscriptionId) != null) {
            primary = new PurchaseCache(AbstractBaseApplication.appContext, this.userAccount, subscriptionId).getSubscription();
        }
        final RecordList filter = this.subscriptionsManager.getSubscriptions(this.userId, null, subscriptionId);
        final List subList = filter.getItems();
        final String json = filter.toJsonString();
        final TrialHistory trialHistory = new TrialHistory(new JSONArray(json), user);
        // The history is stored before the status is decided, so updateActiveSubscriptions sees it
        // even when the result is NO_TRIAL_IN_HISTORY.
        this.trialHistories.put(subscriptionId, trialHistory);
        // An empty server list gives NO_TRIAL_IN_HISTORY, and nothing is saved locally.
        if (subList.isEmpty()) {
            final Pair result = Pair.of(TrialStatus.NO_TRIAL_IN_HISTORY, null);
            this.trialResults.put(subscriptionId, result);
            return result;
        }
        Subscription trialActive = null;
        // A trial counts as active only if every history entry matches the trial id and user. For
        // example, three entries with two matching give no active trial.
        if (subList.size() == 1) {
            if (this.matchesUser((Subscription) subList.get(0), user)) {
                trialActive = (Subscription) subList.get(0);
            }
        }
        else if (subList.size() > 1) {
            boolean same = true;
            for (final Subscription item : (List<Subscription>) subList) {
                final Subscription sub = item;
                if (!this.matchesUser(sub, user)) {
                    same = false;
                }
            }
            if (same) {
                trialActive = (Subscription) subList.get(0);
            }
        }
        if (primary == null) {
            // getItems() must hold at least one item here. Otherwise get(0) throws, and the
            // calling check task falls back to PurchaseCache.
            primary = (Subscription) this.featureCache.getFeature(this.userId, subscriptionId).getItems().get(0);
        }
        // Copying the transaction id of a VALID trial onto primary lets matchesUser recognise the
        // saved subscription as this trial.
        if (trialActive != null && trialActive.getStatus() == Status.VALID) {
            primary.setTransactionId(trialActive.getTransactionId());
        }
        // The subscription is saved under the subscription id, the same key resendTrialRequest and
        // updateActiveSubscriptions read.
        this.saveSubscriptions(subscriptionId, primary);
        // A started, unexpired subscription gives ACTIVE_OR_TRIAL whether it was paid for or is a
        // trial. The status does not tell the two apart.
        if (primary.isStarted() && !primary.isExpired()) {
            final Pair result2 = Pair.of(TrialStatus.ACTIVE_OR_TRIAL, primary);
            this.trialResults.put(subscriptionId, result2);
            return result2;
        }
        // Otherwise, any history entry that matches the trial means the trial was already used,
        // giving EXPIRED; if none matches, the result is NO_TRIAL_IN_HISTORY. Every outcome is
        // cached in trialResults.
        boolean found = false;
        final Iterator iterator = subList.iterator();
        while (iterator.hasNext()) {
            final Subscription item = (Subscription) iterator.next();
            final Subscription sub = item;
            if (this.matchesUser(sub, user)) {
                found = true;
            }
        }
        if (found) {
            final Pair result3 = Pair.of(TrialStatus.EXPIRED, null);
            this.trialResults.put(subscriptionId, result3);
            return result3;
        }
        final Pair result = Pair.of(TrialStatus.NO_TRIAL_IN_HISTORY, null);
        this.trialResults.put(subscriptionId, result);
        return result;
    }

    /**
     * Clears all saved trial results and trial statuses, as well as the account trial configurations.
     */
    public void clearAll() {
        // Both maps are synchronized themselves, so they are cleared outside lock; only
        // accountTrials needs it.
        trialResults.clear();
        trialHistories.clear();
        synchronized (lock) {
            accountTrials.clear();
        }
    }

    /**
     * Returns each key mapped to a copied list of its trial entries; later changes to the entries'
     * sets do not show in the copy.
     */
    public Map snapshotTrials() {
        final Map result;
        synchronized (lock) {
            result = new HashMap();
            final Iterator iterator = accountTrials.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry entry = (Map.Entry) iterator.next();
                final AccountTrials t = (AccountTrials) entry.getValue();
                final List infos = new ArrayList(t.trialEntries);
                result.put(entry.getKey(), infos);
            }
        }
        return result;
    }

    /**
     * @return the partner sections configuration used by this manager
     */
    public AccountSectionRegistry getAccountSections() {
        return accountSections;
    }

    /**
     * Counts how many accounts are currently being loaded (pending trial checks).
     *
     * @return number of accounts in loading state
     */
    public int countLoadingAccounts() {
        // New entries start loading, so they count until their check ends.
        synchronized (lock) {
            int count = 0;
            for (final AccountTrials t : (Collection<AccountTrials>) accountTrials.values()) {
                if (t.loading) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Returns null both for an unknown account and while its check is loading. Otherwise it
     * returns a copy the caller may change.
     */
    public List getAccountTrials(final VeldeFenTradingAccount account) {
        AccountTrials t;
        synchronized (lock) {
            t = (AccountTrials) accountTrials.get(accountKey(account));
        }
        if (t != null) {
            synchronized (t) {
                if (!t.loading) {
                    return new ArrayList(t.trialEntries);
                }
            }
        }
        return null;
    }

    /**
     * A null key reads the "Demo" entry; the result is null while loading or when no entry exists.
     */
    public List getUserTrials(String accountId) {
        if (accountId == null) {
            accountId = "Demo";
        }
        AccountTrials t;
        synchronized (lock) {
            t = (AccountTrials) accountTrials.get(accountId);
        }
        if (t != null) {
            synchronized (t) {
                if (!t.loading) {
                    return new ArrayList(t.trialEntries);
                }
            }
        }
        return null;
    }

    static {
        FEATURE_IDS.put("signals", 0);
        FEATURE_IDS.put("premium", 1);
        FEATURE_IDS.put("forex_analyses", 2);
        FEATURE_IDS.put("indian_analyses", 3);
        FEATURE_IDS.put("us_analyses", 4);
    }

    /**
     * Looks up the demo trials of one trading account's analyses and fills that account's entry.
     * On exit it clears accountCheckTask and notifies queued listeners and then observers.
     */
    public class AccountCheckTask implements Runnable {
        public VeldeFenTradingAccount account;
        /**
         * volatile, so a cancel from another thread is seen by the running loop.
         */
        public volatile boolean cancelled;

        public AccountCheckTask(final VeldeFenTradingAccount a) {
            cancelled = false;
            account = a;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            final AnalysesConfig ps = accountSections.getEntry(account.getProviderId());
            AnalysesConfig gs = accountSections.getEntry("Veldefen_General");
            AccountTrials ti;
            synchronized (lock) {
                ti = (AccountTrials) accountTrials.get(accountKey(account));
            }
            // With the provider section missing, listeners are told the account is unavailable.
            // With only the general section missing, they get an empty list. Either way loading
            // ends and the task slot is cleared.
            if (ps == null || gs == null) {
                if (ps == null) {
                    final List<TrialListener> listeners;
                    synchronized (ti) {
                        listeners = new ArrayList<TrialListener>(ti.listeners);
                    }
                    for (final TrialListener listener : listeners) {
                        listener.onAccountUnavailable(account);
                    }
                }
                synchronized (ti) {
                    ti.loading = false;
                }
                synchronized (lock) {
                    accountCheckTask = null;
                }
                if (ps == null || gs != null) {
                    return;
                }
                for (final TrialListener listener : (Set<TrialListener>) ti.listeners) {
                    listener.onAccountTrialsUpdated(account, new ArrayList());
                }
                return;
            }
            else {
                if (ti == null || cancelled) {
                    synchronized (ti) {
                        ti.loading = false;
                    }
                    synchronized (lock) {
                        accountCheckTask = null;
                    }
                    return;
                }
                final AnalysesDemoDto pd = gs.getDemoConfig();
                final List list = ps.getSections();
                synchronized (ti) {
                    ti.loading = true;
                }
                for (final DualNameItem fi : (List<DualNameItem>) list) {
                    for (final Partner analysis : (List<Partner>) fi.getPartners()) {
                        // The analysis short name is used, falling back to the section's. Analyses
                        // without demo config get no entry here.
                        String internalId = analysis.getName();
                        if (internalId == null) {
                            internalId = fi.getShortName();
                        }
                        if (internalId != null && pd != null) {
                            AnalysisDemoDto ad = null;
                            ad = pd.findAnalysisById(internalId);
                            if (ad != null) {
                                final String trialId = ad.getDemoId();
                                String trialType = ad.getFeatureType();
                                // Any request stored after an earlier failed send is resubmitted
                                // before the status is fetched.
                                resendTrialRequest(trialType);
                                // The entry is added before its status is known, so it starts as
                                // PENDING_CHECK. The set compares trialId and featureType, so a
                                // demo reached through two analyses is listed only once, and the
                                // first entry added is the one kept.
                                final TrialEntry info = new TrialEntry(trialId, trialType, analysis, ps);
                                info.trialPeriod = ad.getDemoPeriod();
                                info.demoFound = true;
                                synchronized (ti) {
                                    ti.trialEntries.add(info);
                                }
                                try {
                                    // Cancellation is checked before and after the network call.
                                    // On cancel the entries stay partial, loading ends, and queued
                                    // listeners are not notified.
                                    if (cancelled) {
                                        synchronized (ti) {
                                            ti.loading = false;
                                        }
                                        synchronized (lock) {
                                            accountCheckTask = null;
                                        }
                                        return;
                                    }
                                    // The trial id is the text matched in transaction ids, and the
                                    // trial type is the subscription id used as the cache key.
                                    final Pair result = fetchTrial(trialId, trialType);
                                    if (cancelled) {
                                        synchronized (ti) {
                                            ti.loading = false;
                                        }
                                        synchronized (lock) {
                                            accountCheckTask = null;
                                        }
                                        return;
                                    }
                                    synchronized (ti) {
                                        info.trialStatus = (TrialStatus) result.first;
                                        info.subscription = (Subscription) result.second;
                                    }
                                }
                                catch (Exception e) {
                                    // fall back to the locally cached subscription
                                    final PurchaseCache cache = new PurchaseCache(AbstractBaseApplication.appContext, userAccount, info.featureType);
                                    final Subscription fromCache = cache.getSubscription();
                                    // A cached subscription that is not expired counts as active;
                                    // an expired one gives EXPIRED with no subscription. With no
                                    // cache at all, the status is UNKNOWN and the exception is
                                    // kept.
                                    if (fromCache != null) {
                                        synchronized (ti) {
                                            if (!fromCache.isExpired()) {
                                                info.trialStatus = TrialStatus.ACTIVE_OR_TRIAL;
                                                info.subscription = fromCache;
                                            }
                                            else {
                                                info.trialStatus = TrialStatus.EXPIRED;
                                            }
                                        }
                                    }
                                    else {
                                        e.printStackTrace();
                                        synchronized (ti) {
                                            info.trialStatus = TrialStatus.UNKNOWN;
                                            info.exception = e;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                synchronized (ti) {
                    ti.loading = false;
                }
                Set<TrialListener> removed;
                synchronized (ti) {
                    // Listeners are copied and cleared under the entry's monitor, so each queued
                    // listener gets exactly one callback. Later subscribers see loading false and
                    // are answered directly.
                    removed = new HashSet<TrialListener>(ti.listeners);
                    ti.listeners.clear();
                }
                for (final TrialListener listener : removed) {
                    // A cancel at this point skips the remaining listeners, which have already
                    // been removed from the set.
                    if (cancelled) {
                        synchronized (lock) {
                            accountCheckTask = null;
                        }
                        return;
                    }
                    listener.onAccountTrialsUpdated(account, new ArrayList(ti.trialEntries));
                }
                synchronized (lock) {
                    accountCheckTask = null;
                }

                final ArrayList observers;
                synchronized (NftaTrialManager.this.observers) {
                    observers = new ArrayList(NftaTrialManager.this.observers);
                }
                for (final TrialObserver observer : (ArrayList<TrialObserver>) observers) {
                    observer.onTrialStateChanged(account.getTradingUsername(), account, new ArrayList(ti.trialEntries));
                }
            }
        }
    }

    /**
     * Checks every analysis of the "Veldefen_General" section for the given key, including
     * analyses without demo config. It refreshes the active_subscriptions property before
     * notifying anyone.
     */
    public class GeneralCheckTask implements Runnable {
        public boolean cancelled;
        public String key;

        public GeneralCheckTask(final String key) {
            super();
            cancelled = false;
            this.key = key;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            final AnalysesConfig featureSet = accountSections.getEntry("Veldefen_General");
            AccountTrials tempAccountTrialHandler;
            synchronized (lock) {
                tempAccountTrialHandler = (AccountTrials) accountTrials.get(key);
            }
            if (featureSet == null) {
                synchronized (tempAccountTrialHandler) {
                    tempAccountTrialHandler.loading = false;
                }
                synchronized (lock) {
                    generalCheckTask = null;
                }
                return;
            }
            AnalysesDemoDto pd = null;
            pd = featureSet.getDemoConfig();
            if (pd == null || tempAccountTrialHandler == null || cancelled) {
                synchronized (tempAccountTrialHandler) {
                    tempAccountTrialHandler.loading = false;
                }
                synchronized (lock) {
                    generalCheckTask = null;
                }
                return;
            }
            // Histories are cleared, but trialResults is kept. Features that already have a cached
            // result come back from fetchTrial without a history, so updateActiveSubscriptions
            // reports them through its first pass instead.
            trialHistories.clear();

            for (final DualNameItem fi : (List<DualNameItem>) featureSet.getSections()) {
                for (final Partner analysis : (List<Partner>) fi.getPartners()) {
                    // The analysis long name is used, falling back to the section's. Every named
                    // analysis gets an entry; without demo config its trial id is null and
                    // demoFound stays false.
                    String trialInfo = analysis.getFeatureType();
                    if (trialInfo == null) {
                        trialInfo = fi.getLongName();
                    }
                    if (trialInfo != null) {
                        resendTrialRequest(trialInfo);
                        AnalysisDemoDto ad = null;
                        ad = pd.findAnalysisByName(trialInfo);
                        // A null trial id makes matchesUser return false in fetchTrial, so such an
                        // entry can never be found as a used trial.
                        final TrialEntry info = new TrialEntry((ad != null) ? ad.getDemoId() : null, trialInfo, analysis, featureSet);
                        if (ad != null) {
                            info.trialPeriod = ad.getDemoPeriod();
                            info.demoFound = true;
                        }
                        synchronized (tempAccountTrialHandler) {
                            tempAccountTrialHandler.trialEntries.add(info);
                        }
                        try {
                            if (cancelled) {
                                synchronized (tempAccountTrialHandler) {
                                    tempAccountTrialHandler.loading = false;
                                }
                                synchronized (lock) {
                                    generalCheckTask = null;
                                }
                                return;
                            }
                            final Pair result = fetchTrial(info.trialId, info.featureType);
                            if (cancelled) {
                                synchronized (tempAccountTrialHandler) {
                                    tempAccountTrialHandler.loading = false;
                                }
                                synchronized (lock) {
                                    generalCheckTask = null;
                                }
                                return;
                            }
                            synchronized (tempAccountTrialHandler) {
                                info.trialStatus = (TrialStatus) result.first;
                                info.subscription = (Subscription) result.second;
                            }
                        }
                        catch (Exception e) {
                            // fall back to the locally cached subscription
                            final PurchaseCache cache = new PurchaseCache(AbstractBaseApplication.appContext, userAccount, info.featureType);
                            final Subscription fromCache = cache.getSubscription();
                            if (fromCache != null) {
                                synchronized (tempAccountTrialHandler) {
                                    if (!fromCache.isExpired()) {
                                        info.trialStatus = TrialStatus.ACTIVE_OR_TRIAL;
                                        info.subscription = fromCache;
                                    }
                                    else {
                                        info.trialStatus = TrialStatus.EXPIRED;
                                    }
                                }
                            }
                            else {
                                e.printStackTrace();
                                synchronized (tempAccountTrialHandler) {
                                    info.trialStatus = TrialStatus.UNKNOWN;
                                    info.exception = e;
                                }
                            }
                        }
                    }
                }
            }
            // The property is updated before listeners and observers run.
            updateActiveSubscriptions();

            synchronized (tempAccountTrialHandler) {
                tempAccountTrialHandler.loading = false;
            }
            Set<TrialListener> removed;
            synchronized (tempAccountTrialHandler) {
                removed = new HashSet<TrialListener>(tempAccountTrialHandler.listeners);
                tempAccountTrialHandler.listeners.clear();
            }
            for (final TrialListener listener : removed) {
                if (cancelled) {
                    synchronized (lock) {
                        generalCheckTask = null;
                    }
                    return;
                }
                listener.onUserTrialsUpdated(key, new ArrayList(tempAccountTrialHandler.trialEntries));
            }
            synchronized (lock) {
                generalCheckTask = null;
            }

            final ArrayList observers;
            synchronized (NftaTrialManager.this.observers) {
                observers = new ArrayList(NftaTrialManager.this.observers);
            }
            for (final TrialObserver observer : (ArrayList<TrialObserver>) observers) {
                observer.onTrialStateChanged(key, null, new ArrayList(tempAccountTrialHandler.trialEntries));
            }
        }
    }

    /**
     * Stores the subscriptions the server returns in the cache for one feature. On onLoadStarted
     * it keeps the request for resendTrialRequest and reports failure to the listener.
     */
    public class TrialRequestCallback implements DataLoadListener {
        public final TrialRequestListener listener;
        public final PurchaseCache cache;
        public final Subscription3 request;

        public TrialRequestCallback(final String feature, final TrialRequestListener listener, final Subscription3 request) {
            this.listener = listener;
            this.cache = new PurchaseCache(AbstractBaseApplication.appContext, NftaTrialManager.this.userAccount, feature);
            this.request = request;
        }

        @Override
        public void onLoadStarted() {
            // keep the request so it can be sent again later
            this.cache.saveSubscriptionRequest(this.request);
            if (this.listener != null) {
                this.listener.onRequestFailed();
            }
        }

        @Override
        public void onDataLoaded(final JSONArray dataArray) {
            try {
                // A reply that fails to parse is printed and ignored. The listener is still told
                // the request completed, and the stored request is cleared, so it is not sent
                // again.
                final RecordList filter = RecordList.fromJson(dataArray);
                if (filter != null) {
                    final List subList = filter.getItems();
                    for (int i = 0; i < subList.size(); ++i) {
                        this.cache.saveSubscription((Subscription) subList.get(i));
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            if (this.listener != null) {
                this.listener.onRequestCompleted();
            }
            this.cache.clearSubscriptionRequest();
        }

    }

    public interface TrialListener {
        void onAccountTrialsUpdated(final VeldeFenTradingAccount account, final List<TrialEntry> trials);

        void onUserTrialsUpdated(final String key, final List<TrialEntry> trials);

        void onAccountUnavailable(final VeldeFenTradingAccount account);
    }

    public interface TrialObserver {
        void onTrialStateChanged(final String key, final VeldeFenTradingAccount account, final List<TrialEntry> trials);
    }

    /**
     * PENDING_CHECK is the state before any fetch. UNKNOWN is used only when the fetch failed and
     * no cached subscription exists.
     */
    public enum TrialStatus {
        PENDING_CHECK,
        NO_TRIAL_IN_HISTORY,
        ACTIVE_OR_TRIAL,
        EXPIRED,
        UNKNOWN

    }

    /**
     * One trial offer of a feature and its last known status. Equality uses trialId and
     * featureType only, so status changes do not affect set membership.
     */
    public static class TrialEntry {
        public boolean demoFound;
        public final String trialId;
        public AnalysesConfig port;
        public final String featureType;
        public Partner analysisRef;
        public TrialStatus trialStatus;
        public Exception exception;
        public Subscription subscription;
        public String trialPeriod;

        public TrialEntry(final String subscriptionId, final String featureType, final Partner analysisRef, final AnalysesConfig port) {
            super();
            this.trialId = subscriptionId;
            this.featureType = featureType;
            this.analysisRef = analysisRef;
            this.port = port;
            this.trialStatus = TrialStatus.PENDING_CHECK;
        }

        public boolean isDemoFound() {
            return this.demoFound;
        }

        public void setDemoFound(final boolean demoFound) {
            this.demoFound = demoFound;
        }

        public String getFeatureType() {
            return this.featureType;
        }

        public Partner getAnalysisRef() {
            return analysisRef;
        }

        public String getTrialId() {
            return this.trialId;
        }

        public String getTrialPeriod() {
            return this.trialPeriod;
        }

        public TrialStatus getTrialStatus() {
            return this.trialStatus;
        }

        public void setTrialPeriod(final String trialPeriod) {
            this.trialPeriod = trialPeriod;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TrialEntry)) {
                return false;
            }
            final TrialEntry trialEntry = (TrialEntry) o;
            // featureType must be non-null here and in hashCode; trialId may be null.
            return Objects.equals(this.trialId, trialEntry.trialId) && this.featureType.equals(trialEntry.featureType);
        }

        public void setTrialStatus(final TrialStatus trialStatus) {
            this.trialStatus = trialStatus;
        }

        @Override
        public int hashCode() {
            // A null trialId contributes 0, so the hash is then 31 * 0 + featureType.hashCode(),
            // which is just the feature type's hash.
            int result = (this.trialId != null) ? this.trialId.hashCode() : 0;
            result = 31 * result + this.featureType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "TrialInfo{"
                    + "trialId='"
                    + this.trialId
                    + '\''
                    + ", featureType='"
                    + this.featureType
                    + '\''
                    + ", trialStatus="
                    + this.trialStatus
                    + ", e="
                    + this.exception
                    + ", partnerAnalysesDto="
                    + this.analysisRef
                    + ", analysesConfigDto="
                    + this.port
                    + ", trialPeriod='"
                    + this.trialPeriod
                    + '\''
                    + '}';
        }
    }

    public interface TrialRequestListener {
        void onRequestFailed();

        void onRequestCompleted();
    }

    /**
     * The per-key state. Its fields are guarded by the object's own monitor rather than by lock.
     * It starts with loading true and removable true.
     */
    public static class AccountTrials {
        public boolean loading;
        public boolean removable;
        /**
         * A HashSet, so a listener added twice is notified once.
         */
        public Set listeners;
        public Set trialEntries;

        public AccountTrials() {
            trialEntries = new HashSet();
            loading = true;
            listeners = new HashSet();
            removable = true;
        }

        @Override
        public String toString() {
            return "AccountTrials{" + "trialInfos=" + Arrays.toString(trialEntries.toArray()) + ", pendingRequests=" + loading + ", callbacks=" + listeners + '}';
        }
    }

    /**
     * History entries of a subscription together with the ID they are matched against.
     */
    public static class TrialHistory extends RecordList {

        /**
         * Holds the first argument of fetchTrial, which the check tasks pass as the trial id.
         */
        public final String userId;

        public TrialHistory(final JSONArray jsonArray, final String userId) throws JSONException {
            super(jsonArray);
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
