/*
 * Handles the reply to a trial request sent by TrialRequestTask, first marking the task's entry as
 * active or in trial. The first returned subscription is cached under the feature type and becomes
 * the entry's subscription. If none arrives or parsing fails, the task's locally built
 * subscription is used instead, with its expiry set from the trial period.
 */
package com.veldefen.ui.nfta;

import com.veldefen.utils.Pair;

import java.util.List;

import org.json.JSONArray;

import unnamed.PurchaseCache;
import unnamed.RecordList;
import unnamed.Subscription;
import unnamed.Subscription3;

/**
 * A callback class for handling active trial requests.
 */
public class ActiveTrialCallback extends NftaTrialManager.TrialRequestCallback {
    public final TrialRequestTask task;

    /**
     * Constructs a new ActiveTrialCallback.
     *
     * @param obj The TrialRequestTask instance.
     * @param feature The feature string.
     * @param listener The TrialRequestListener instance.
     * @param request The Subscription3 instance.
     */
    public ActiveTrialCallback(final TrialRequestTask obj, final String feature, final NftaTrialManager.TrialRequestListener listener, final Subscription3 request) {
        // TrialRequestCallback is an inner class of NftaTrialManager, so its constructor needs the
        // manager as enclosing instance.
        obj.manager.super(feature, listener, request);
        this.task = obj;
    }

    @Override
    public void onDataLoaded(final JSONArray dataArray) {
        this.task.entry.trialStatus = NftaTrialManager.TrialStatus.ACTIVE_OR_TRIAL;
        try {
            final RecordList filter = RecordList.fromJson(dataArray);
            Subscription subscription = null;
            if (filter != null) {
                final List subList = filter.getItems();
                if (subList.isEmpty() == false) {
                    subscription = (Subscription) subList.get(0);
                    new PurchaseCache(this.task.application, this.task.manager.userAccount, this.task.entry.featureType).saveSubscription(subscription);
                }
            }
            this.task.entry.subscription = subscription;
        }
        catch (Exception e) {
            this.task.entry.subscription = null;
        }
        if (this.task.entry.subscription == null) {
            this.task.subscription.setExpiresIn(this.task.entry.getTrialPeriod());
            this.task.entry.subscription = this.task.subscription;
        }
        // The transaction ID always comes from the locally built subscription, even when the
        // server returned one.
        this.task.entry.subscription.setTransactionId(this.task.subscription.getTransactionId());
        // fetchTrial then returns this stored pair for the feature type instead of querying again.
        this.task.manager.trialResults.put(this.task.entry.featureType, Pair.of(this.task.entry.trialStatus, this.task.entry.subscription));
        // The base callback then caches every returned subscription, notifies the listener and
        // clears the stored request.
        super.onDataLoaded(dataArray);
    }
}
