/*
 * Builds a demo subscription request from a TrialInfo, the current app and user, and a feature,
 * then hands it to the application's executor, which logs an analytics event and passes the
 * request to the subscriptions manager. createDemoAccount builds the request on the calling
 * thread, and only when the application is initialised. submitDemoRequest is the step run through
 * the executor. TrialInfo is a value holder whose equality covers only the trial id and the
 * feature type.
 */
package com.veldefen.ui.inapppurchase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import unnamed.DataLoadListener;
import unnamed.InAppSubscriptionsManager;
import unnamed.NullChecks;
import unnamed.Subscription;
import unnamed.Subscription3;
import kotlin.text.StringsKt;

public final class TrialAccountCreator {
    @NonNull
    public final InAppSubscriptionsManager subscriptionsManager;

    /**
     * Does nothing when the application is not initialised, and then the callback is not invoked.
     * The Date is taken once, so the payment time, the receipt text and the transaction id
     * timestamp all share one instant.
     */
    public final void createDemoAccount(@NonNull TrialAccountCreator.TrialInfo trialInfo, @NonNull AbstractBaseApplication application, @Nullable DataLoadListener callback, @NonNull FeatureTypeEnum feature) {
        NullChecks.checkNotNullParameter(trialInfo, "trialInfo");
        NullChecks.checkNotNullParameter(application, "application");
        NullChecks.checkNotNullParameter(feature, "feature");
        if (AbstractBaseApplication.isInitialized) {
            Date date = new Date();
            String appId = application.getAppId();
            String featureType = trialInfo.getFeatureType();
            String formattedDate = String.valueOf(date);
            String period = trialInfo.getTrialPeriod();
            String featureName = feature.toString();
            Locale locale = Locale.ROOT;
            // Locale.ROOT keeps case mapping independent of the device language.
            String featureTypeUpperCase = featureName.toUpperCase(locale);
            NullChecks.checkNotNullExpressionValue(featureTypeUpperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            String subscriptionId = trialInfo.getTrialId();
            String userIdForTransactionId = application.getUserConfig().getUserId();
            long currentTimeMs = date.getTime();
            Subscription subscription = new Subscription();
            String trialId = trialInfo.getTrialId();
            subscription.setSubscriptionId(trialId);
            subscription.setUserId(application.getUserConfig().getUserId());
            subscription.setPaymentTime(date.getTime());
            String trialPeriod = trialInfo.getTrialPeriod();
            NullChecks.checkNotNullExpressionValue(locale, "ROOT");
            // A trial period of "MONTH" is stored as "month".
            String duration = trialPeriod.toLowerCase(locale);
            NullChecks.checkNotNullExpressionValue(duration, "this as java.lang.String).toLowerCase(locale)");
            subscription.setDuration(duration);
            subscription.setFeatureType(trialInfo.getFeatureType());
            // Example: feature name premium, trial id trial.month, user u1 and time 1000 give
            // "Android - PREMIUM_trial.month_u1 - 1000"; a null trial id appears as the text null.
            subscription.setTransactionId("Android - " + featureTypeUpperCase + "_" + subscriptionId + "_" + userIdForTransactionId + " - " + currentTimeMs);
            // The request copies its fields back out of the Subscription built above, adds the app
            // id, and then gets the duration and a readable receipt text.
            Subscription3 subscriptionRequest = new Subscription3(subscription.getSubscriptionId(), subscription.getUserId(), subscription.getFeatureType(), appId, subscription.getPaymentTime(), subscription.getTransactionId());
            subscriptionRequest.setDuration(subscription.getDuration());
            subscriptionRequest.setReceiptData("Create demo account for " + featureType + " starting from: " + formattedDate + " for " + period);
            // Logging and submission are handed to the application's executor and are not run
            // here.
            application.getExecutor().execute(() -> submitDemoRequest(this, trialInfo, subscriptionRequest, callback));
        }

    }

    public final void logTrialRequest(String trialId) {
        // Dots become underscores, so trial id trial.month logs the event
        // requested_trial_trial_month.
        String eventSuffix = StringsKt.replace(trialId, ".", "_", false);
        AbstractBaseApplication.sendAnalyticsEvent("requested_trial_" + eventSuffix, new HashMap<>());
    }

    /**
     * Logs the analytics event before submitting the request with the caller's callback.
     */
    public static final void submitDemoRequest(TrialAccountCreator creator, TrialInfo trialInfo, Subscription3 subscriptionRequest, DataLoadListener callback) {
        creator.logTrialRequest(trialInfo.getTrialId());
        creator.subscriptionsManager.submitRequest(subscriptionRequest, callback);
    }

    public TrialAccountCreator(@NonNull InAppSubscriptionsManager subscriptionsManager) {
        NullChecks.checkNotNullParameter(subscriptionsManager, "inAppSubscriptionsManager");
        this.subscriptionsManager = subscriptionsManager;
    }

    /**
     * Immutable description of a trial; only trialId may be null.
     */
    public static final class TrialInfo {
        @Nullable
        public final String trialId;
        @NonNull
        public final String featureType;
        @NonNull
        public final String trialPeriod;

        @Nullable
        public final String getTrialId() {
            return trialId;
        }

        @NonNull
        public final String getFeatureType() {
            return featureType;
        }

        @NonNull
        public final String getTrialPeriod() {
            return trialPeriod;
        }

        public TrialInfo(@Nullable String trialId, @NonNull String featureType, @NonNull String trialPeriod) {
            NullChecks.checkNotNullParameter(featureType, "featureType");
            NullChecks.checkNotNullParameter(trialPeriod, "trialPeriod");
            this.trialId = trialId;
            this.featureType = featureType;
            this.trialPeriod = trialPeriod;
        }

        /**
         * Compares trialId, with two nulls counting as equal, and featureType; trialPeriod is
         * ignored, so two infos that differ only in period are equal.
         */
        @Override
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof TrialAccountCreator.TrialInfo)) {
                return false;
            } else {
                TrialAccountCreator.TrialInfo otherInfo = (TrialAccountCreator.TrialInfo) other;
                if (trialId != null) {
                    if (!NullChecks.areEqual(trialId, otherInfo.trialId)) {
                        return false;
                    }
                } else if (otherInfo.trialId != null) {
                    return false;
                }

                return NullChecks.areEqual(featureType, otherInfo.featureType);
            }
        }

        @Override
        public int hashCode() {
            String id = trialId;
            // Matches equals: a null trialId counts as 0, so such an info hashes to
            // featureType.hashCode().
            return ((id != null ? id.hashCode() : 0) * 31 + featureType.hashCode());
        }

        @NonNull
        @Override
        public String toString() {
            return "TrialInfo{trialId='" + trialId + "', featureType='" + featureType + "', trialPeriod='" + trialPeriod + "'}";
        }
    }
}
