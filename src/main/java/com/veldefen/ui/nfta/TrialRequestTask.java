package com.veldefen.ui.nfta;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.Subscription;
import unnamed.Subscription3;

/**
 * A task that sends the trial request for a trial entry.
 */
public class TrialRequestTask implements Runnable {
    public final NftaTrialManager manager;
    public final NftaTrialManager.TrialEntry entry;
    public final Subscription3 request;
    public final NftaTrialManager.TrialRequestListener listener;
    public final AbstractBaseApplication application;
    public final Subscription subscription;

    /**
     * Constructs a new TrialRequestTask.
     *
     * @param obj The NftaTrialManager instance.
     * @param trialInfo The TrialEntry instance.
     * @param request The Subscription3 instance.
     * @param listener The TrialRequestListener instance.
     * @param application The AbstractBaseApplication instance.
     * @param subscription The Subscription instance.
     */
    public TrialRequestTask(final NftaTrialManager obj, final NftaTrialManager.TrialEntry trialInfo, final Subscription3 request, final NftaTrialManager.TrialRequestListener listener, final AbstractBaseApplication application, final Subscription subscription) {
        this.manager = obj;
        this.entry = trialInfo;
        this.request = request;
        this.listener = listener;
        this.application = application;
        this.subscription = subscription;
    }

    @Override
    public void run() {
        // The analytics event is sent before the request and whatever its outcome.
        this.manager.sendTrialRequestEvent(this.entry.getTrialId());
        // The callback caches under the entry's feature type, the same key resendTrialRequest and
        // fetchTrial use.
        this.manager.subscriptionsManager.submitRequest(this.request, new ActiveTrialCallback(this, this.entry.featureType, this.listener, this.request));
    }
}
