/*
 * Connects Google Play Billing subscriptions to the app's server-side entitlement records, and
 * answers entitlement and ad questions from a per-user, per-feature PurchaseCache. Product ids and
 * duration strings come from the active config's layout: each child group's code is a feature
 * type, and each item pairs a sku with a duration. loadProductDurations copies these pairs into
 * productDurations, which requestSubscriptionUpdate and computeExpiry then read. A purchase goes
 * from onPurchasesUpdated through handlePurchasesResult, is acknowledged when needed, and is sent
 * to the server by requestSubscriptionUpdate, which caches the pending request before sending and
 * the server's subscription afterwards. connectBillingClient must create the billing client before
 * any query, purchase flow or acknowledgement, and most callbacks are re-posted to the main
 * looper.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.veldefen.bridge.Alert;
import com.veldefen.communication.inapppurchase.Status;
import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.dashboard.SubscriptionWidget;
import com.veldefen.ui.nfta.NftaAccessController;
import com.veldefen.ui.nfta.NftaTrialManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import veldefen.alerts.map.Fields;

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles in-app subscription flows and related billing operations.
 * Manages purchase updates, entitlement checks, and product metadata.
 */
public class SubscriptionManager2 implements PurchasesUpdatedListener {
    /**
     * Shared holder of the static-style helpers (price labels, product loading with a separate
     * billing client, feature checks); it keeps no state of its own.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Marker searched for in a subscription's app id; isFeatureSubscribedOtherApp treats a
     * subscription whose app id lacks it as bought through another app.
     */
    public static final String ANDROID_KEY = "Android";
    /**
     * Maps each configured sku to its duration string, for example "3m". It is null until
     * loadProductDurations finds a layout, and requestSubscriptionUpdate and computeExpiry check
     * it for null, so they fail on a manager whose config had no layout.
     */
    public HashMap productDurations;
    /**
     * Created lazily by connectBillingClient with this manager as purchases listener; every method
     * that queries, launches or acknowledges checks it for null, so connectBillingClient has to
     * run first.
     */
    public BillingClient billingClient;
    /**
     * Set only through setActivity; onPurchasesUpdated needs it as the context for handling the
     * result and fails through Preconditions when it was never set.
     */
    public Activity activity;
    public Context context;
    public BaseTradingSession session;
    public InAppSubscriptionsManager subscriptionsManager;
    public AbstractBaseApplication application;
    /**
     * Only the full constructor sets this to true. Instances from the no-argument constructor keep
     * it false, so hasActiveSubscription, hasFeatureAccess, hasAllFeatureAccess,
     * hasSubscriptionFlag and shouldShowUpsell all answer false for them.
     */
    public boolean ready;
    /**
     * The kind of the user's account (a partner's, a broker's or a dealer's); nothing reports it
     * yet, so all stay false.
     */
    public boolean partnerAccount;
    public boolean brokerAccount;
    public boolean dealerAccount;

    /**
     * Wires the manager to the application, the trading session and the server-side subscriptions
     * manager, then loads the sku durations. The session and subscriptions manager are not checked
     * here, but later methods check them with checkNotNull before use.
     */
    public SubscriptionManager2(AbstractBaseApplication baseApplication, BaseTradingSession session,
                                InAppSubscriptionsManager subscriptionsManager) {
        Preconditions.checkParameterIsNotNull(baseApplication, "baseApplication");

        this.context = baseApplication.getBaseContext();
        this.session = session;
        this.subscriptionsManager = subscriptionsManager;

        this.application = baseApplication;
        this.ready = true;

        // Must follow the assignment of application, because loadProductDurations reads it and
        // checks it for null.
        loadProductDurations();
    }

    /**
     * Leaves every field null and ready false; such an instance can only answer the ready-gated
     * checks with false until fields are assigned from outside.
     */
    public SubscriptionManager2() {
    }

    /**
     * Builds the listener for a trial request. Both outcomes look up the activity now in front, do
     * nothing when there is none, and show their dialog on that activity's UI thread. A failed
     * request shows the trial-available text; a completed one hides the trial button, shows the
     * activated text and resets the account's Nfta access.
     */
    public final NftaTrialManager.TrialRequestListener createTrialCallback(final NftaTrialManager.TrialEntry trialEntry,
                                                                          final String account,
                                                                          final Button trialButton) {
        Preconditions.checkParameterIsNotNull(account, "account");
        Preconditions.checkParameterIsNotNull(trialButton, "trialButton");

        return new NftaTrialManager.TrialRequestListener() {
            @Override
            public void onRequestFailed() {
                // Looked up when the callback fires, not when it is created, so the dialog lands
                // on whichever activity is current at that moment.
                Activity current = AppNavigation.getCurrentActivity();
                if (current != null) {
                    current.runOnUiThread(() -> showTrialAvailableMessage(trialEntry, current));
                }
            }

            @Override
            public void onRequestCompleted() {
                Activity current = AppNavigation.getCurrentActivity();
                if (current != null) {
                    current.runOnUiThread(() -> showTrialActivatedMessage(trialButton, trialEntry, current,
                            SubscriptionManager2.this, account));
                }
            }
        };
    }

    /**
     * Chooses one of three texts by the trial entry's feature type and fills in the number
     * AppUtils.parseIntWithoutSuffix reads from the trial period. The entry must not be null.
     */
    public static final void showTrialAvailableMessage(NftaTrialManager.TrialEntry trialEntry, Activity activity) {
        Preconditions.checkNotNull(trialEntry);
        // The prefix test ignores case, so a feature type of "FOREX_ANALYSES_PRO" selects the
        // forex text; any type matching neither prefix falls to the generic text.
        if (StringsKt.startsWith(trialEntry.getFeatureType(), "forex_analyses", true)) {
            AppUtils.showDialogWithBundle(activity, null, activity.getString(StringIds2.forexTrialAvailableMessage,
                    Integer.valueOf(AppUtils.parseIntWithoutSuffix(trialEntry.getTrialPeriod()))));
        } else if (StringsKt.startsWith(trialEntry.getFeatureType(), "us_analyses", true)) {
            AppUtils.showDialogWithBundle(activity, null, activity.getString(StringIds2.usTrialAvailableMessage,
                    Integer.valueOf(AppUtils.parseIntWithoutSuffix(trialEntry.getTrialPeriod()))));
        } else {
            AppUtils.showDialogWithBundle(activity, null, activity.getString(StringIds2.trialAvailableMessage,
                    Integer.valueOf(AppUtils.parseIntWithoutSuffix(trialEntry.getTrialPeriod()))));
        }
    }

    /**
     * Runs on the UI thread from createTrialCallback. It uses the same three-way prefix choice as
     * showTrialAvailableMessage, with the activated texts.
     */
    public static final void showTrialActivatedMessage(Button trialButton, NftaTrialManager.TrialEntry trialEntry,
                                                       Activity activity, SubscriptionManager2 manager,
                                                       String account) {
        Preconditions.checkParameterIsNotNull(trialButton, "$trialButton");
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(account, "$account");
        // Value 8 is View.GONE, so the button is hidden and gives up its layout space.
        trialButton.setVisibility(8);
        Preconditions.checkNotNull(trialEntry);
        if (StringsKt.startsWith(trialEntry.getFeatureType(), "forex_analyses", true)) {
            AppUtils.showDialogWithBundle(activity, null, activity.getString(StringIds2.forexTrialActivatedMessage,
                    Integer.valueOf(AppUtils.parseIntWithoutSuffix(trialEntry.getTrialPeriod()))));
        } else if (StringsKt.startsWith(trialEntry.getFeatureType(), "us_analyses", true)) {
            AppUtils.showDialogWithBundle(activity, null, activity.getString(StringIds2.usTrialActivatedMessage,
                    Integer.valueOf(AppUtils.parseIntWithoutSuffix(trialEntry.getTrialPeriod()))));
        } else {
            AppUtils.showDialogWithBundle(activity, null, activity.getString(StringIds2.trialActivatedMessage,
                    Integer.valueOf(AppUtils.parseIntWithoutSuffix(trialEntry.getTrialPeriod()))));
        }

        BaseTradingSession tradingSession = manager.session;
        Preconditions.checkNotNull(tradingSession);
        // Resets the account's entry on the session's Nfta access controller once the trial is
        // active; the session must be set, or checkNotNull throws.
        tradingSession.getNftaAccess().resetUser(account);
    }

    /**
     * The context is cast to Activity, so passing any other context throws ClassCastException. The
     * task is built from the shared AppEnvironment2 instance and started on that environment's
     * executor.
     */
    public final void openPaywall(Context context) {
        Preconditions.checkParameterIsNotNull(context, "context");
        new LogoutTask((Activity) context, AppEnvironment2.getInstance(),
                AppEnvironment2.getInstance().getCallback(), null, true, true)
                .start(AppEnvironment2.getInstance().getExecutor());
    }

    /**
     * Searches every layout group for an item whose first value equals the sku and returns that
     * group's code, or "" when no group lists it.
     */
    public final String getFeatureTypeForSku(String sku) {
        Preconditions.checkParameterIsNotNull(sku, "sku");
        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        List groups = baseApplication.getActiveConfig().getLayout().getChildren();
        int groupCount = groups.size();

        String featureType = "";
        for (int i = 0; i < groupCount; i++) {
            ItemGroup2 group = (ItemGroup2) groups.get(i);
            List items = group.getItems();
            int itemCount = items.size();
            for (int j = 0; j < itemCount; j++) {
                if (Preconditions.areEqual(sku, ((StringPair5) items.get(j)).getFirst())) {
                    featureType = group.getCode();
                    Preconditions.checkNotNullExpressionValue(featureType, "getFeatureType(...)");
                    // The break leaves only the inner loop, so the outer loop goes on; if two
                    // groups list the same sku, the code of the later group is returned.
                    break;
                }
            }
        }
        return featureType;
    }

    /**
     * Linear search of the SkuDetails list for the first entry with the given sku; a null list or
     * no match gives null.
     */
    public final SkuDetails findSkuDetails(String sku, List productDetailsList) {
        if (productDetailsList != null) {
            int size = productDetailsList.size();
            for (int i = 0; i < size; i++) {
                if (Preconditions.areEqual(((SkuDetails) productDetailsList.get(i)).getSku(), sku)) {
                    return (SkuDetails) productDetailsList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Looks up the trials recorded for the session user's email in the trial manager's snapshot
     * and returns the first one whose feature type equals the group's code. It returns null when
     * the email has no list or no entry matches.
     */
    public final NftaTrialManager.TrialEntry findTrialInfo(ItemGroup2 featureType, NftaTrialManager nftaTrialManager) {
        Preconditions.checkParameterIsNotNull(featureType, "featureType");
        Preconditions.checkParameterIsNotNull(nftaTrialManager, "nftaTrialManager");
        Map entries = nftaTrialManager.snapshotTrials();
        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        // The snapshot is keyed by email, so the session settings must carry the same email the
        // trials were stored under.
        List trialEntries = (List) entries.get(tradingSession.getSettings().getEmail());
        if (trialEntries != null) {
            int size = trialEntries.size();
            for (int i = 0; i < size; i++) {
                if (Preconditions.areEqual(((NftaTrialManager.TrialEntry) trialEntries.get(i)).getFeatureType(),
                        featureType.getCode())) {
                    return (NftaTrialManager.TrialEntry) trialEntries.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Posts to the main looper so that callers on billing or network threads can show the dialog.
     */
    public final void showSubscriptionPrompt(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> showSubscriptionDialog(context));
    }

    public static final void showSubscriptionDialog(Context context) {
        Preconditions.checkParameterIsNotNull(context, "$context");
        ThemedAlertDialog alertDialog = new ThemedAlertDialog(context);
        alertDialog.setTitle(context.getString(StringIds2.invalidSubscriptionTitle));
        alertDialog.setMessage(context.getString(StringIds2.invalidSubscriptionMessage));
        // Button -1 is DialogInterface.BUTTON_POSITIVE; its only action is to dismiss the dialog.
        alertDialog.setButton(-1, context.getString(StringIds2.ok), (dialog, which) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * True when any layout group's cached subscription is active and passes the
     * NftaTrialManager.containsBoth test; otherwise the answer comes from hasTerminalAccess. It
     * returns false before ready is set or when the config has no layout.
     */
    public final boolean hasActiveSubscription() {
        if (!this.ready) return false;

        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        TreeNode2 purchaseItems = baseApplication.getActiveConfig().getLayout();
        if (purchaseItems == null) return false;

        List groups = purchaseItems.getChildren();
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            ItemGroup2 group = (ItemGroup2) groups.get(i);
            BaseTradingSession tradingSession = this.session;
            Preconditions.checkNotNull(tradingSession);
            UserAccount account = tradingSession.getSettings();

            // A fresh PurchaseCache per group reads that feature's stored subscription for the
            // session account; a group with nothing cached is skipped.
            Subscription subscription = new PurchaseCache(this.context, account, group.getCode()).getSubscription();
            if (subscription != null) {
                String transactionId = subscription.getTransactionId();
                String trialTransactionId = subscription.getTransactionId();
                BaseTradingSession currentSession = this.session;
                Preconditions.checkNotNull(currentSession);
                // A subscription counts only when containsBoth, called with its transaction id and
                // the user's id, returns false and InAppSubscriptionsManager.isActive accepts it.
                if (!NftaTrialManager.containsBoth(trialTransactionId, currentSession.getSettings().getUserId(),
                        transactionId) && InAppSubscriptionsManager.isActive(subscription)) {
                    return true;
                }
            }
        }

        // Reached when no layout group qualifies, so an active terminal subscription alone is
        // enough to return true.
        return this.hasTerminalAccess();
    }

    /**
     * Same as hasFeatureAccess("premium"): only the cached premium subscription is consulted.
     */
    public final boolean isPremium() {
        return this.hasFeatureAccess("premium");
    }

    public final boolean isPartnerAccount() {
        return this.partnerAccount;
    }

    public final boolean isBrokerAccount() {
        return this.brokerAccount;
    }

    public final boolean isDealerAccount() {
        return this.dealerAccount;
    }

    /**
     * Creates the billing client once, with pending purchases enabled and this manager as the
     * purchases listener, then starts a connection on every call. reconnectBilling relies on this
     * by calling it again.
     */
    public final void connectBillingClient() {
        if (this.billingClient == null) {
            Context appContext = this.context;
            Preconditions.checkNotNull(appContext);
            // The client is bound to the application's base context, which must be non-null; it is
            // reused for the manager's whole lifetime.
            this.billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build();
        }

        BillingClient client = this.billingClient;
        Preconditions.checkNotNull(client);
        // The disconnect callback is empty, so a dropped connection stays down until
        // connectBillingClient or reconnectBilling is called again.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Preconditions.checkParameterIsNotNull(billingResult, "billingResult");
                // The setup result is only read; nothing else is done with it.
                new Handler(Looper.getMainLooper()).post(() -> billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Entry point for a feature screen. It checks every callback, then on the main thread resends
     * any cached unsent request for the feature before querying prices for the skus in
     * idDurationMap.
     */
    public final void queryProductDetails(final HashMap idDurationMap,
                                          final ItemGroup2 featureType,
                                          final ValueFunction setSkuDetails,
                                          final BinaryOperation setProducts,
                                          final ObjectSupplier setupMoreLessButton) {
        Preconditions.checkParameterIsNotNull(idDurationMap, "idDurationMap");
        Preconditions.checkParameterIsNotNull(featureType, "featureType");
        Preconditions.checkParameterIsNotNull(setSkuDetails, "setSkuDetails");
        Preconditions.checkParameterIsNotNull(setProducts, "setProducts");
        Preconditions.checkParameterIsNotNull(setupMoreLessButton, "setupMoreLessButton");
        new Handler(Looper.getMainLooper()).post(() -> loadSkuDetailsForFeature(this, featureType, setSkuDetails,
                setProducts, setupMoreLessButton, idDurationMap));
    }

    /**
     * The order matters: restoreSubscription runs first so that a purchase left unconfirmed
     * earlier is sent to the server before the price list is requested.
     */
    public static final void loadSkuDetailsForFeature(SubscriptionManager2 manager, ItemGroup2 featureType,
                                                      ValueFunction setSkuDetails, BinaryOperation setProducts,
                                                      ObjectSupplier setupMoreLessButton, HashMap idDurationMap) {
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(featureType, "$featureType");
        Preconditions.checkParameterIsNotNull(setSkuDetails, "$setSkuDetails");
        Preconditions.checkParameterIsNotNull(setProducts, "$setProducts");
        Preconditions.checkParameterIsNotNull(setupMoreLessButton, "$setupMoreLessButton");
        Preconditions.checkParameterIsNotNull(idDurationMap, "$idDurationMap");
        String code = featureType.getCode();
        Preconditions.checkNotNullExpressionValue(code, "getFeatureType(...)");
        manager.restoreSubscription(code);
        manager.querySubscriptionSkus(setSkuDetails, setProducts, setupMoreLessButton, idDurationMap);
    }

    /**
     * Walks the layout groups and turns true at the first group whose feature passes
     * hasFeatureAccess; from then on the remaining groups are not checked. With no groups, no
     * layout or ready false, it returns false.
     */
    public final boolean hasAllFeatureAccess() {
        boolean hasAccess = false;
        if (!this.ready) return false;

        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        TreeNode2 purchaseItems = baseApplication.getActiveConfig().getLayout();
        if (purchaseItems != null) {
            List groups = purchaseItems.getChildren();
            int size = groups.size();
            for (int i = 0; i < size; i++) {
                // Once hasAccess is true, the else branch keeps it true, so a single accessible
                // feature makes the whole result true.
                if (!hasAccess) {
                    String featureType = ((ItemGroup2) groups.get(i)).getCode();
                    Preconditions.checkNotNullExpressionValue(featureType, "getFeatureType(...)");
                    hasAccess = this.hasFeatureAccess(featureType);
                } else {
                    hasAccess = true;
                }
            }
        }

        return hasAccess;
    }

    /**
     * True only when the user config has a group and that group's symbol list is null or empty; a
     * missing group gives false.
     */
    public final boolean isAccountEmpty() {
        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        BrokerAccount group = baseApplication.getUserConfig().getGroup();
        return group != null && (group.getSymbols() == null || group.getSymbols().isEmpty());
    }

    /**
     * Scans the active subscriptions in the order getActiveSubscriptions builds them, and the
     * first whose feature type contains id decides. The answer is true when that subscription's
     * app id does not contain "Android"; false when it does or when none matches.
     */
    public final boolean isFeatureSubscribedOtherApp(String id) {
        Preconditions.checkParameterIsNotNull(id, "id");
        Context appContext = this.context;
        Preconditions.checkNotNull(appContext);
        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        List subscriptions = Companion.getActiveSubscriptions(appContext, baseApplication);
        if (subscriptions != null) {
            for (Subscription subscription : (List<Subscription>) subscriptions) {
                Preconditions.checkNotNull(subscription);
                String featureType = subscription.getFeatureType();
                Preconditions.checkNotNullExpressionValue(featureType, "getFeatureType(...)");
                // A case-sensitive substring test: id "premium" matches a feature type
                // "premium_plus", and the first such match ends the scan.
                if (StringsKt.contains(featureType, id, false)) {
                    String appId = subscription.getAppId();
                    Preconditions.checkNotNullExpressionValue(appId, "getAppId(...)");
                    return !StringsKt.contains(appId, ANDROID_KEY, false);
                }
            }
        }

        return false;
    }

    /**
     * Reads the cached subscription for the feature under the session account and asks
     * InAppSubscriptionsManager.isActive about it; it returns false before ready is set.
     */
    public final boolean hasFeatureAccess(String feature) {
        Preconditions.checkParameterIsNotNull(feature, "feature");
        if (!this.ready) return false;

        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        UserAccount account = tradingSession.getSettings();
        PurchaseCache cache = new PurchaseCache(this.context, account, feature);
        return InAppSubscriptionsManager.isActive(cache.getSubscription());
    }

    /**
     * Unlike the other checks, this reads the account from the application's current session
     * rather than this manager's session and does not look at ready.
     */
    public final boolean hasTerminalAccess() {
        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        UserAccount account = baseApplication.getCurrentSession().getSettings();
        String terminal = FeatureTypeEnum.TERMINAL.toString();

        PurchaseCache cache = new PurchaseCache(this.context, account, terminal);
        return InAppSubscriptionsManager.isActive(cache.getSubscription());
    }

    /**
     * True when hasSubscriptionFlag holds or premium is active; isAdsEnabled combines it with
     * hasActiveSubscription.
     */
    public final boolean hasAnyAccess() {
        return this.hasSubscriptionFlag() || this.hasFeatureAccess("premium");
    }

    /**
     * Ads run for users without an active subscription and without premium access (the splash's
     * interstitial preload and the news list read this).
     */
    public final boolean isAdsEnabled() {
        return !this.hasActiveSubscription() && !this.hasAnyAccess();
    }

    /**
     * Banners additionally need a non-zero showAds level: the session group's, else the config's.
     */
    public final boolean isAdBannerEnabled() {
        if (!this.isAdsEnabled()) return false;
        BaseTradingSession tradingSession = this.session;
        unnamed.BrokerAccount group = tradingSession != null ? tradingSession.getSettings().getGroup() : null;
        int level = group != null ? group.isShowAds() : AppEnvironment2.getInstance().getAuthInfo().getPriority();
        return FlagUtils.isNonZero(level);
    }

    /**
     * Sends one sku's purchase to the server and applies the reply. A request is built from the
     * sku, user id, feature type, session id, payment time and transaction id, and the sku's
     * configured duration is attached. onLoadStarted caches the request and onDataLoaded stores
     * the server's subscription. purchase and listener may be null, as on the resend path from
     * handleSubscriptionRestore.
     */
    public final void requestSubscriptionUpdate(
            final Purchase purchase,
            final String productSku,
            final long paymentTime,
            final String transactionId,
            String receiptData,
            final String featureType,
            final StreamListener listener
    ) {
        Preconditions.checkParameterIsNotNull(productSku, "productSku");
        Preconditions.checkParameterIsNotNull(featureType, "featureType");

        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        String userId = tradingSession.getSettings().getUserId();

        // The application object is also used as AppSettings here and supplies the current session
        // id.
        AppSettings appSettings = this.application;
        Preconditions.checkNotNull(appSettings);
        String sessionId = appSettings.getSessionId();
        final Subscription3 request = new Subscription3(productSku, userId, featureType, sessionId, paymentTime,
                transactionId);
        // productDurations must already be loaded; a sku missing from it gives a null duration,
        // not an error.
        HashMap durations = this.productDurations;
        Preconditions.checkNotNull(durations);
        request.setDuration((String) durations.get(productSku));
        request.setReceiptData(receiptData);
        request.setAutorenewable("true");

        // Response callback – handles server reply after subscription request
        DataLoadListener responseHandler = new DataLoadListener() {
            // On reply, any listener hears first about the raw purchase (or the transaction id
            // when there is no purchase), and the pending request is marked consumed. The reply is
            // then parsed: INVALID closes the listener; otherwise the subscription is cached,
            // followed by access refreshes that depend on the feature type.
            @Override
            public void onDataLoaded(JSONArray response) {
                Preconditions.checkParameterIsNotNull(response, "response");
                try {
                    Context appContext = SubscriptionManager2.this.context;
                    BaseTradingSession currentSession = SubscriptionManager2.this.session;
                    Preconditions.checkNotNull(currentSession);
                    PurchaseCache cache = new PurchaseCache(appContext, currentSession.getSettings(), featureType);

                    // With no listener the consumed flag is not set, so a request cached by
                    // onLoadStarted can still be picked up by restoreSubscription.
                    if (listener != null) {
                        if (purchase != null) {
                            listener.onUpdate(purchase, SubscriptionManager2.this.billingClient);
                        } else {
                            listener.onMessage(transactionId);
                        }

                        // Marking the request consumed keeps restoreSubscription from resending a
                        // purchase the server has already received.
                        cache.setConsumed(true);
                    }

                    // Only the first parsed element is used; a JSONException from parsing is
                    // caught below and only printed, so nothing is cached for that reply.
                    Subscription subscription = FirstItemHolder.parseFrom(response).getParsed();
                    // An INVALID status is neither saved nor passed to onStatus; the listener only
                    // hears onClose, which on the purchase paths shows the invalid-subscription
                    // dialog.
                    if (subscription.getStatus() == Status.INVALID) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    } else {
                        if (listener != null) {
                            listener.onStatus(subscription);
                        }

                        Preconditions.checkNotNull(subscription);
                        // The server's record replaces the cached one for this feature, and the
                        // access checks read it from then on.
                        cache.saveSubscription(subscription);
                        // The three analyses features reset the user's Nfta access by email;
                        // premium and the terminal feature instead ask the server for fresh user
                        // info; any other type only gets the cache update.
                        if (!Preconditions.areEqual("premium", featureType) && !Preconditions.areEqual(
                                "com_netstation_terminal", featureType)) {
                            if (Preconditions.areEqual("indian_analyses", featureType)
                                    || Preconditions.areEqual("forex_analyses", featureType)
                                    || Preconditions.areEqual("us_analyses", featureType)) {
                                BaseTradingSession accessSession = SubscriptionManager2.this.session;
                                Preconditions.checkNotNull(accessSession);
                                NftaAccessController nftaAccess = accessSession.getNftaAccess();
                                BaseTradingSession userSession = SubscriptionManager2.this.session;
                                Preconditions.checkNotNull(userSession);
                                nftaAccess.resetUser(userSession.getSettings().getEmail());
                            }
                        } else {
                            // The feed settings supply the minutes offset, which is sent twice in
                            // the request and written back as the account type on success.
                            final AlertSettings alertSettings = AppEnvironment2.getInstance().getNetworkConfig()
                                    .getContext().getFeed();
                            BaseTradingSession groupSession = SubscriptionManager2.this.session;
                            Preconditions.checkNotNull(groupSession);
                            String groupName = groupSession.getSettings().getGroupName();
                            BaseTradingSession keySession = SubscriptionManager2.this.session;
                            Preconditions.checkNotNull(keySession);
                            String tradingAccountKey = keySession.getSettings().getTradingAccountKey();
                            int minutesOffset = alertSettings.getMinutesOffset();
                            int minutesOffsetCopy = alertSettings.getMinutesOffset();
                            // The third argument is an empty string; the request carries the
                            // session's group name and trading account key.
                            Alert.sendRequest(new UserInfoRequest(groupName, tradingAccountKey, "", minutesOffset,
                                    minutesOffsetCopy), new FilteredSignal.FilterListener() {
                                @Override
                                public boolean acceptEvent(MapObjectResponse response) {
                                    Preconditions.checkParameterIsNotNull(response, "response");
                                    // getByte returns the -1 default when the error-code field is
                                    // absent, so the account type changes only on a reply without
                                    // an error code.
                                    if (response.getData().getByte(Fields.ERROR_CODE.ordinal(),
                                            (byte) -1) == -1) {
                                        BaseTradingSession settingsSession = SubscriptionManager2.this.session;
                                        Preconditions.checkNotNull(settingsSession);
                                        settingsSession.getSettings().setAccountType(alertSettings.getMinutesOffset());
                                    }

                                    // Returning false from both filter methods leaves the
                                    // request's result to be handled only by the side effect
                                    // above.
                                    return false;
                                }

                                @Override
                                public boolean acceptByte(int index, byte value) {
                                    return false;
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs before the request goes out. It computes the would-be expiry from the sku's
            // duration and, most importantly, stores the request in the feature's PurchaseCache so
            // that restoreSubscription or fetchSubscriptionInfo can resend it if no reply arrives.
            @Override
            public void onLoadStarted() {
                HashMap durationMap = SubscriptionManager2.this.productDurations;
                Preconditions.checkNotNull(durationMap);
                String duration = (String) durationMap.get(productSku);

                long expiryTime = computeExpiry(productSku, paymentTime);
                Subscription subscription = new Subscription();
                BaseTradingSession userSession = SubscriptionManager2.this.session;
                Preconditions.checkNotNull(userSession);
                subscription.setUserId(userSession.getSettings().getUserId());
                subscription.setPaymentTime(paymentTime);
                subscription.setDuration(duration);
                subscription.setTransactionId(transactionId);
                subscription.setExpirationTime(expiryTime);
                Context appContext = SubscriptionManager2.this.context;
                BaseTradingSession cacheSession = SubscriptionManager2.this.session;
                Preconditions.checkNotNull(cacheSession);
                PurchaseCache cache = new PurchaseCache(appContext, cacheSession.getSettings(), featureType);
                // Only the request is persisted here; the Subscription object built above is not
                // saved.
                cache.saveSubscriptionRequest(request);
            }
        };

        // The subscriptions manager must be set; the task passes the request and handler to its
        // sendRequest from AsyncTask's background method.
        InAppSubscriptionsManager manager = this.subscriptionsManager;
        Preconditions.checkNotNull(manager);
        new SubscriptionRequestTask(request, responseHandler, manager).execute();
    }

    /**
     * Rebuilds productDurations from every layout group's items, mapping each item's first value
     * (the sku) to its second (the duration). Without a layout it returns early and leaves the old
     * map, possibly null, untouched.
     */
    public final void loadProductDurations() {
        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        TreeNode2 purchaseItems = baseApplication.getActiveConfig().getLayout();
        if (purchaseItems == null) return;

        // A new map on each call drops skus removed from the config; if two items share a sku, the
        // one read later wins.
        this.productDurations = new HashMap<>();

        for (ItemGroup2 itemGroup : (List<ItemGroup2>) purchaseItems.getChildren()) {
            for (StringPair5 item : (List<StringPair5>) itemGroup.getItems()) {
                HashMap durations = this.productDurations;
                Preconditions.checkNotNull(durations);
                String id = item.getFirst();
                Preconditions.checkNotNullExpressionValue(id, "getId(...)");
                String expiresIn = item.getSecond();
                Preconditions.checkNotNullExpressionValue(expiresIn, "getExpiresIn(...)");
                durations.put(id, expiresIn);
            }
        }
    }

    /**
     * Only delegates; the existing client is kept and a new connection is started on it.
     */
    public final void reconnectBilling() {
        this.connectBillingClient();
    }

    /**
     * Bridges billing callbacks to the main thread, where handlePurchasesResult processes the
     * result with the given context.
     */
    public final void handlePurchasesUpdate(final Context context, final BillingResult billingResult,
                                            final List purchaseList) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(billingResult, "billingResult");
        new Handler(Looper.getMainLooper()).post(() -> handlePurchasesResult(billingResult, purchaseList, this,
                context));
    }

    /**
     * For an OK result with a list, handles each purchase in the purchased state. An
     * unacknowledged purchase is acknowledged first and finished in handlePurchaseAcknowledgement;
     * an acknowledged one is sent to the server at once, one request per sku. Other states, error
     * codes and a null list do nothing.
     */
    public static final void handlePurchasesResult(BillingResult billingResult, List purchaseList,
                                                   SubscriptionManager2 manager, Context context) {
        Preconditions.checkParameterIsNotNull(billingResult, "$billingResult");
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(context, "$context");

        // Response code 0 is BillingResponseCode.OK in Play Billing.
        if (billingResult.getResponseCode() == 0 && purchaseList != null) {
            for (Purchase purchaseRecord : (List<Purchase>) purchaseList) {
                // State 1 is PurchaseState.PURCHASED; pending purchases are skipped until a later
                // update reports them purchased.
                if (purchaseRecord.getPurchaseState() == 1) {
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseRecord.getPurchaseToken())
                            .build();
                    Preconditions.checkNotNullExpressionValue(params, "build(...)");
                    // The server update for an unacknowledged purchase waits for the
                    // acknowledgement result, so it only happens if acknowledging succeeds.
                    if (!purchaseRecord.isAcknowledged()) {
                        BillingClient client = manager.billingClient;
                        Preconditions.checkNotNull(client);
                        client.acknowledgePurchase(params, result -> handlePurchaseAcknowledgement(purchaseRecord,
                                manager, context, result));
                        // Skips the direct server update below for this purchase, so each purchase
                        // is sent either here or from the acknowledgement callback, not both.
                        continue;
                    }

                    ArrayList skuList = purchaseRecord.getSkus();
                    Preconditions.checkNotNullExpressionValue(skuList, "getSkus(...)");

                    // A purchase can carry several skus; each is mapped to its feature type
                    // through the layout and sent as its own request, with the purchase token as
                    // transaction id and the order id as receipt data.
                    for (String sku : (ArrayList<String>) skuList) {
                        Preconditions.checkNotNull(sku);
                        String featureType = manager.getFeatureTypeForSku(sku);
                        if (billingResult.getResponseCode() == 0) {
                            manager.requestSubscriptionUpdate(
                                    purchaseRecord,
                                    sku,
                                    purchaseRecord.getPurchaseTime(),
                                    purchaseRecord.getPurchaseToken(),
                                    purchaseRecord.getOrderId(),
                                    featureType,
                                    new StreamListener() {
                                        @Override
                                        public void onUpdate(Purchase record, BillingClient client) {
                                        }

                                        @Override
                                        public void onMessage(String message) {
                                        }

                                        @Override
                                        public void onStatus(Subscription subscription) {
                                        }

                                        // Only an INVALID reply has a visible effect for an
                                        // already acknowledged purchase: the invalid-subscription
                                        // dialog.
                                        @Override
                                        public void onClose() {
                                            manager.showSubscriptionPrompt(context);
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs when Play answers an acknowledgement. On OK it sends each sku to the server with a
     * listener that acknowledges again, acknowledges the transaction id, opens the paywall task on
     * a valid reply, and shows the invalid-subscription dialog otherwise; a failed acknowledgement
     * sends nothing.
     */
    public static final void handlePurchaseAcknowledgement(Purchase purchaseRecord, SubscriptionManager2 manager,
                                                           Context context, BillingResult billingResult) {
        Preconditions.checkParameterIsNotNull(purchaseRecord, "$purchase");
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(context, "$context");
        Preconditions.checkParameterIsNotNull(billingResult, "billingResult");
        ArrayList skuList = purchaseRecord.getSkus();
        Preconditions.checkNotNullExpressionValue(skuList, "getSkus(...)");

        for (String sku : (ArrayList<String>) skuList) {
            Preconditions.checkNotNull(sku);
            String featureType = manager.getFeatureTypeForSku(sku);
            if (billingResult.getResponseCode() == 0) {
                manager.requestSubscriptionUpdate(purchaseRecord, sku, purchaseRecord.getPurchaseTime(),
                        purchaseRecord.getPurchaseToken(), purchaseRecord.getOrderId(), featureType,
                        new StreamListener() {
                            @Override
                            public void onUpdate(Purchase record, BillingClient client) {
                                // acknowledgePurchase reads the state of this Purchase object,
                                // which was captured before acknowledging, so it may issue a
                                // second acknowledgement for the same token.
                                manager.acknowledgePurchase(record, client);
                            }

                            @Override
                            public void onMessage(String productSku) {
                                // The value passed here is the transaction id, which on this path
                                // is the purchase token, so consumePurchase acknowledges that
                                // token.
                                manager.consumePurchase(productSku);
                            }

                            @Override
                            public void onStatus(Subscription subscription) {
                                // Posted to the main looper because openPaywall starts its task
                                // from the UI side; context must be an Activity there.
                                new Handler(Looper.getMainLooper()).post(() -> manager.openPaywall(context));
                            }

                            @Override
                            public void onClose() {
                                manager.showSubscriptionPrompt(context);
                            }
                        });
            }
        }
    }

    /**
     * Acknowledges only a purchase that is in the purchased state and not yet acknowledged; the
     * result is ignored. The purchase and client must not be null.
     */
    public final void acknowledgePurchase(Purchase purchase, BillingClient client) {
        AcknowledgePurchaseResponseListener listener = billingResult -> {
        };
        Preconditions.checkNotNull(purchase);
        if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            Preconditions.checkNotNullExpressionValue(params, "build(...)");
            Preconditions.checkNotNull(client);
            client.acknowledgePurchase(params, listener);
        }
    }

    /**
     * Sends an acknowledgement for the given token through the manager's own client and ignores
     * the result; nothing is consumed through the billing API. The token and client must not be
     * null.
     */
    public final void consumePurchase(String productSku) {
        AcknowledgePurchaseResponseListener listener = billingResult -> {
        };
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        Preconditions.checkNotNull(productSku);
        AcknowledgePurchaseParams params = builder.setPurchaseToken(productSku).build();
        Preconditions.checkNotNullExpressionValue(params, "build(...)");
        BillingClient client = this.billingClient;
        Preconditions.checkNotNull(client);
        client.acknowledgePurchase(params, listener);
    }

    /**
     * Billing's listener entry point. It forwards the result to the manager that the current
     * session returns from getFilterSet, which may be a different instance from this one, using
     * this instance's activity as context.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchaseList) {
        Preconditions.checkParameterIsNotNull(billingResult, "billingResult");
        AbstractBaseApplication baseApplication = this.application;
        Preconditions.checkNotNull(baseApplication);
        SubscriptionManager2 manager = baseApplication.getCurrentSession().getFilterSet();
        Activity currentActivity = this.activity;
        // When setActivity was never called, this throws the uninitialized-property exception, so
        // the purchase update is not processed.
        if (currentActivity == null) {
            Preconditions.throwUninitializedPropertyAccessException("activity");
            currentActivity = null;
        }
        manager.handlePurchasesUpdate(currentActivity, billingResult, purchaseList);
    }

    /**
     * Opens the Play Store subscription management page for the sku and package in whatever app
     * handles the URL.
     */
    public final void openSubscriptionsPage(Context context, String sku, String packageName) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(sku, "sku");
        Preconditions.checkParameterIsNotNull(packageName, "packageName");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + packageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(context, "Cant open the browser", 0);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Starts a Play purchase for the sku when the session's instruments include the subscription
     * marker; otherwise it asks the user to confirm logging out. context must be an Activity in
     * both branches.
     */
    public final void launchPurchaseFlow(final Context context, String sku, ItemGroup2 featureType,
                                         List productDetailsList) {
        Preconditions.checkParameterIsNotNull(context, "context");
        Preconditions.checkParameterIsNotNull(sku, "sku");
        Preconditions.checkParameterIsNotNull(featureType, "featureType");

        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        // Only sessions that list this instrument may buy in-app; all others get the logout
        // dialog.
        if (tradingSession.getInstruments().contains("com.veldefen.iap_subscription")) {
            SkuDetails productDetails = this.findSkuDetails(sku, productDetailsList);
            // A sku with no matching SkuDetails, for example before the price query has returned,
            // ends the method without feedback.
            if (productDetails != null) {
                BaseTradingSession cacheSession = this.session;
                Preconditions.checkNotNull(cacheSession);
                UserAccount account = cacheSession.getSettings();
                String code = featureType.getCode();

                Subscription subscription = new PurchaseCache(context, account, code).getSubscription();

                BillingFlowParams flowParams;
                // An upgrade flow is used only when some feature is active and this group's own
                // feature is active; otherwise a plain purchase flow is built.
                if (this.hasActiveSubscription()) {
                    String featureCode = featureType.getCode();
                    Preconditions.checkNotNullExpressionValue(featureCode, "getFeatureType(...)");

                    if (this.hasFeatureAccess(featureCode)) {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        BillingFlowParams.SubscriptionUpdateParams.Builder updateBuilder =
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                        Preconditions.checkNotNull(subscription);
                        // The cached subscription's transaction id is passed as the old purchase
                        // token with replacement mode 3. The cached subscription must exist, which
                        // hasFeatureAccess having just returned true implies.
                        flowParams = builder.setSubscriptionUpdateParams(
                                        updateBuilder.setOldPurchaseToken(subscription.getTransactionId())
                                                .setSubscriptionReplacementMode(3)
                                                .build())
                                .setSkuDetails(productDetails)
                                .build();
                        Preconditions.checkNotNull(flowParams);
                    } else {
                        flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(productDetails)
                                .build();
                        Preconditions.checkNotNull(flowParams);
                    }
                } else {
                    flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(productDetails)
                            .build();
                    Preconditions.checkNotNull(flowParams);
                }

                BillingClient client = this.billingClient;
                Preconditions.checkNotNull(client);
                // The billing client must be connected, and the result of launchBillingFlow is not
                // checked; the outcome arrives later through onPurchasesUpdated.
                client.launchBillingFlow((Activity) context, flowParams);
            }
        } else {
            // The context is cast to BaseActivity, so this branch fails with any other context.
            BaseActivity baseActivity = (BaseActivity) context;
            AppEnvironment2 environment = AppEnvironment2.getInstance();
            BaseTradingSession dialogSession = this.session;
            Preconditions.checkNotNull(dialogSession);
            DialogHelper logoutHelper = new DialogHelper(baseActivity, environment, dialogSession.getSettings());

            Looper mainLooper = Looper.getMainLooper();
            new Handler(mainLooper).post(() -> showLogoutHelper(logoutHelper, context));
        }
    }

    /**
     * Shows the confirm dialog with the logout message and the confirm and cancel button labels.
     */
    public static final void showLogoutHelper(DialogHelper logoutHelper, Context context) {
        Preconditions.checkParameterIsNotNull(logoutHelper, "$logoutHelper");
        Preconditions.checkParameterIsNotNull(context, "$context");
        logoutHelper.showConfirmDialog(context.getString(StringIds2.logoutConfirmMessage),
                StringIds2.logoutConfirmButton, StringIds2.logoutCancelButton);
    }

    /**
     * Asks Play for subscription details of every sku key in idDurationMap. The result is handed
     * to handleSkuQueryResult, which moves it to the main thread.
     */
    public final void querySubscriptionSkus(
            final ValueFunction setSkuDetails,
            final BinaryOperation setProducts,
            final ObjectSupplier setupMoreLessButton,
            final HashMap idDurationMap
    ) {
        Preconditions.checkParameterIsNotNull(setSkuDetails, "setSkuDetails");
        Preconditions.checkParameterIsNotNull(setProducts, "setProducts");
        Preconditions.checkParameterIsNotNull(setupMoreLessButton, "setupMoreLessButton");
        Preconditions.checkParameterIsNotNull(idDurationMap, "idDurationMap");

        // Created per call and filled by deliverSkuDetails, so each query delivers a fresh list.
        final List productRecords = new ArrayList<>();
        ArrayList productSkuList = new ArrayList<>();

        Set keys = idDurationMap.keySet();
        Preconditions.checkNotNullExpressionValue(keys, "<get-keys>(...)");
        for (String productId : (Set<String>) keys) {
            productSkuList.add(productId);
        }

        SkuDetailsParams.Builder queryProductBuilder = SkuDetailsParams.newBuilder();
        Preconditions.checkNotNullExpressionValue(queryProductBuilder, "newBuilder(...)");
        // Type "subs" limits the query to subscription products; in-app products with these ids
        // are not returned.
        queryProductBuilder.setSkusList(productSkuList).setType("subs");

        BillingClient client = this.billingClient;
        Preconditions.checkNotNull(client);
        client.querySkuDetailsAsync(queryProductBuilder.build(), (billingResult, productDetailsList) ->
                handleSkuQueryResult(setSkuDetails, productRecords, setProducts, this, setupMoreLessButton,
                        billingResult, productDetailsList));
    }

    /**
     * Billing callback; it only re-posts the result to the main looper so that deliverSkuDetails
     * can touch the UI callbacks.
     */
    public static final void handleSkuQueryResult(ValueFunction setSkuDetails,
                                                  List productRecords,
                                                  BinaryOperation setProducts,
                                                  SubscriptionManager2 manager,
                                                  ObjectSupplier setupMoreLessButton,
                                                  BillingResult billingResult,
                                                  List productDetailsList) {
        Preconditions.checkParameterIsNotNull(setSkuDetails, "$setSkuDetails");
        Preconditions.checkParameterIsNotNull(productRecords, "$products");
        Preconditions.checkParameterIsNotNull(setProducts, "$setProducts");
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(setupMoreLessButton, "$setupMoreLessButton");
        Preconditions.checkParameterIsNotNull(billingResult, "billingResult");

        new Handler(Looper.getMainLooper()).post(() -> deliverSkuDetails(billingResult, setSkuDetails,
                productDetailsList, productRecords, setProducts, manager, setupMoreLessButton));
    }

    /**
     * Runs only on an OK response. It passes the raw SkuDetails list to setSkuDetails, converts
     * each entry into an OrderRecord2, sorts the records by price, then calls setProducts with the
     * records and application, and finally setupMoreLessButton. On any other code no callback is
     * called.
     */
    public static final void deliverSkuDetails(BillingResult billingResult, ValueFunction setSkuDetails,
                                               List productDetailsList, List productRecords,
                                               BinaryOperation setProducts, SubscriptionManager2 manager,
                                               ObjectSupplier setupMoreLessButton) {
        Preconditions.checkParameterIsNotNull(billingResult, "$billingResult");
        Preconditions.checkParameterIsNotNull(setSkuDetails, "$setSkuDetails");
        Preconditions.checkParameterIsNotNull(productRecords, "$products");
        Preconditions.checkParameterIsNotNull(setProducts, "$setProducts");
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(setupMoreLessButton, "$setupMoreLessButton");

        if (billingResult.getResponseCode() == 0) {
            // The raw list goes out before the null check below, so a null list with an OK code
            // reaches setSkuDetails before checkNotNull throws.
            setSkuDetails.invoke(productDetailsList);
            Preconditions.checkNotNull(productDetailsList);
            for (SkuDetails details : (List<SkuDetails>) productDetailsList) {
                OrderRecord2 productRecord = new OrderRecord2();
                String productId = details.getSku();
                Preconditions.checkNotNullExpressionValue(productId, "getSku(...)");
                String price = details.getPrice();
                Preconditions.checkNotNullExpressionValue(price, "getPrice(...)");
                String title = details.getTitle();
                Preconditions.checkNotNullExpressionValue(title, "getTitle(...)");
                String description = details.getDescription();
                Preconditions.checkNotNullExpressionValue(description, "getDescription(...)");
                long priceMicros = details.getPriceAmountMicros();
                // OrderRecord2 fields are reused: symbol holds the sku, currency the title,
                // exchange the description, accountId the formatted price, orderId the currency
                // code, and timestamp the price in micros.
                productRecord.setSymbol(productId);
                productRecord.setCurrency(title);
                productRecord.setExchange(description);
                productRecord.setAccountId(price);
                productRecord.setOrderId(details.getPriceCurrencyCode());
                productRecord.setTimestamp(priceMicros);
                productRecords.add(productRecord);
            }

            // Sorts ascending by timestamp, which here holds price micros; for example 4990000
            // sorts before 12990000, so the cheapest plan comes first.
            Collections.sort(productRecords, new PriceComparator());
            setProducts.invoke(productRecords, manager.application);
            setupMoreLessButton.invoke();
        }
    }

    /**
     * Fetches the server's subscriptions for the trading account and caches each one under its own
     * feature type. A premium record also sets "premium_account" to "Yes" or "No". When every
     * returned feature type up to the end is a distinct one of six known types, the caches of the
     * known types not returned are cleared.
     */
    public final void fetchSubscriptionStatus(final Context context, final String userId,
                                              final String tradingAccountKey) {
        DataLoadListener listener = new DataLoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onDataLoaded(JSONArray response) {
                Preconditions.checkParameterIsNotNull(response, "response");

                try {
                    RecordList subList = RecordList.fromJson(response);
                    if (subList != null) {
                        List subscriptions = subList.getItems();
                        // The feature types that may be cleared; each one found in the reply is
                        // removed so that it is kept.
                        Set featureTypes = new HashSet<>();
                        featureTypes.add("premium");
                        featureTypes.add("signals");
                        featureTypes.add("indian_analyses");
                        featureTypes.add("forex_analyses");
                        featureTypes.add("us_analyses");
                        featureTypes.add(FeatureTypeEnum.ADS_FREE.toString());
                        int size = subscriptions.size();
                        boolean isEmpty = true;
                        for (int i = 0; i < size; i++) {
                            Subscription subscription = (Subscription) subscriptions.get(i);
                            String featureType = subscription.getFeatureType();
                            // isEmpty stays true only while each reply entry removes a type still
                            // in the set. An unknown or repeated type makes it false and stops
                            // further removals. Example: a reply of premium and signals leaves
                            // four types to clear; a reply whose first entry is "terminal" clears
                            // nothing; an empty reply clears all six.
                            if (isEmpty) {
                                isEmpty = featureTypes.remove(featureType);
                            }
                            PurchaseCache cache = new PurchaseCache(context, userId, tradingAccountKey, featureType);

                            Preconditions.checkNotNull(subscription);
                            cache.saveSubscription(subscription);
                            // The flag follows the premium record's activity as
                            // InAppSubscriptionsManager.isActive judges it; replies without a
                            // premium record leave it unchanged.
                            if (Preconditions.areEqual(subscription.getFeatureType(), "premium")) {
                                if (InAppSubscriptionsManager.isActive(subscription)) {
                                    ListenerGroup.getInstance().put("premium_account", "Yes");
                                } else {
                                    ListenerGroup.getInstance().put("premium_account", "No");
                                }
                            }
                        }

                        // Clearing removes stale local entitlements for features the server no
                        // longer reports.
                        if (isEmpty) {
                            for (String featureType : (Set<String>) featureTypes) {
                                new PurchaseCache(context, userId, tradingAccountKey, featureType).clearAll();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The subscriptions manager must be set; the fetch is keyed by the trading account key,
        // while the cache entries also use the user id.
        InAppSubscriptionsManager loader = this.subscriptionsManager;
        Preconditions.checkNotNull(loader);
        loader.fetchStatus(tradingAccountKey, listener);
    }

    /**
     * Must be called before Play reports purchases; onPurchasesUpdated cannot proceed without it.
     */
    public final void setActivity(Activity activity) {
        Preconditions.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
    }

    /**
     * Recovers a purchase whose server confirmation never completed. If the feature's cache holds
     * a request not marked consumed, it acknowledges the request's transaction id, removes the
     * cached request and resends it on the main thread.
     */
    public final void restoreSubscription(String featureType) {
        Preconditions.checkParameterIsNotNull(featureType, "featureType");
        Context appContext = this.context;
        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        UserAccount account = tradingSession.getSettings();
        PurchaseCache cache = new PurchaseCache(appContext, account, featureType);

        Subscription3 request = cache.getSubscriptionRequest();
        // A request marked consumed was already delivered, so it is left alone; this avoids
        // sending the same purchase twice.
        if (request != null && !cache.isConsumed()) {
            this.consumePurchase(request.getTransactionId());
            cache.clearSubscriptionRequest();
            // The resend goes through requestSubscriptionUpdate again, whose onLoadStarted caches
            // the request anew, so a failed resend can be retried later.
            this.postSubscriptionUpdate(request);
        }
    }

    /**
     * Returns what ListUtils2.isEmpty reports for all accounts of the session's trading client
     * account provider, and false before ready is set.
     */
    public final boolean hasSubscriptionFlag() {
        if (!this.ready) return false;

        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        return ListUtils2.isEmpty(tradingSession.getTradingClientOf().getAccountProvider().getAllAccounts());
    }

    /**
     * Adds the sku's duration in months to the payment time. The duration's last character is
     * dropped and the rest is parsed as the month count, so "3m" with a payment on 10 January
     * gives 10 April at the same time of day. A sku with no duration gives 0.
     */
    public final long computeExpiry(String productId, long paymentTime) {
        Preconditions.checkParameterIsNotNull(productId, "productId");
        Calendar calendar = Calendar.getInstance();
        HashMap durationMap = this.productDurations;
        Preconditions.checkNotNull(durationMap);
        String duration = (String) durationMap.get(productId);

        if (duration != null) {
            // An empty duration string would make substring throw, and a non-numeric prefix makes
            // parseInt throw NumberFormatException.
            String durationString = duration.substring(0, duration.length() - 1);
            Preconditions.checkNotNullExpressionValue(durationString, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            int durationInt = Integer.parseInt(durationString);
            Date date = new Date(paymentTime);
            calendar.setTime(date);
            // Field 2 is Calendar.MONTH; Calendar clamps to month ends, so 31 January plus one
            // month gives the last day of February.
            calendar.add(2, durationInt);
        } else {
            // Zero is the epoch in milliseconds, which callers see as an expiry long past.
            calendar.setTimeInMillis(0L);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * True only when ready is set, the network config's zoom is not -1, the chart placement passes
     * FlagUtils.hasFlagOne, and neither hasActiveSubscription nor hasSubscriptionFlag holds.
     */
    public final boolean shouldShowUpsell() {
        boolean showUpsell = false;
        if (this.ready && AppEnvironment2.getInstance().getNetworkConfig().getZoom() != -1f) {
            BaseTradingSession tradingSession = this.session;
            Preconditions.checkNotNull(tradingSession);
            boolean flagged = FlagUtils.hasFlagOne(tradingSession.getChartState().getPlacement());
            boolean subscribed = this.hasActiveSubscription();

            if (flagged && !subscribed && !this.hasSubscriptionFlag()) {
                showUpsell = true;
            }
        }

        return showUpsell;
    }

    /**
     * True when the showAds level of the user's broker group (or the auth info's priority when the
     * group is not found) passes FlagUtils.hasFlagSixteen, and neither hasActiveSubscription nor
     * hasSubscriptionFlag holds.
     */
    public final boolean isSubscriptionExpired() {
        AppEnvironment2 environment = AppEnvironment2.getInstance();
        WorkspaceModel networkConfig = environment.getNetworkConfig();

        // A zoom of -1 turns the check off; when there is no network config this early exit is
        // skipped and the flag test still runs.
        if (networkConfig != null && environment.getNetworkConfig().getZoom() == -1f) return false;

        int defaultFlags = environment.getAuthInfo().getPriority();
        BrokerInfo2 authInfo = environment.getAuthInfo();
        BaseTradingSession tradingSession = this.session;
        Preconditions.checkNotNull(tradingSession);
        BrokerAccount group = authInfo.findAccount(tradingSession.getSettings().getGroupName());

        boolean flagged = FlagUtils.hasFlagSixteen(group != null ? group.isShowAds() : defaultFlags);
        boolean subscribed = this.hasActiveSubscription();

        return flagged && !subscribed && !this.hasSubscriptionFlag();
    }

    /**
     * Moves the resend of a restored request onto the main looper.
     */
    public final void postSubscriptionUpdate(final Subscription3 subs) {
        Preconditions.checkParameterIsNotNull(subs, "subs");
        new Handler(Looper.getMainLooper()).post(() -> handleSubscriptionRestore(this, subs));
    }

    /**
     * Rebuilds the call from the cached request's fields. There is no Purchase object or listener
     * on this path, so the server reply is cached but no acknowledgement or dialog follows.
     */
    public static final void handleSubscriptionRestore(SubscriptionManager2 manager, Subscription3 subs) {
        Preconditions.checkParameterIsNotNull(manager, "this$0");
        Preconditions.checkParameterIsNotNull(subs, "$subs");

        String subscriptionId = subs.getSubscriptionId();
        Preconditions.checkNotNullExpressionValue(subscriptionId, "getSubscriptionId(...)");
        long paymentTime = subs.getPaymentTime();
        String transactionId = subs.getTransactionId();
        String receiptData = subs.getReceiptData();
        String featureType = subs.getFeatureType();
        Preconditions.checkNotNullExpressionValue(featureType, "getFeatureType(...)");

        manager.requestSubscriptionUpdate(null, subscriptionId, paymentTime, transactionId, receiptData, featureType,
                null);
    }

    /**
     * Resends a cached request for the given user, account and feature whenever one exists. Unlike
     * restoreSubscription, it ignores the consumed flag and leaves the cached request in place.
     */
    public final void fetchSubscriptionInfo(Context context, String userId, String tradingAccountKey,
                                            String featureType) {
        PurchaseCache cache = new PurchaseCache(context, userId, tradingAccountKey, featureType);
        final Subscription3 request = cache.getSubscriptionRequest();

        if (request != null) {
            new Handler(Looper.getMainLooper()).post(() -> handleSubscriptionSuccess(this, request));
        }
    }

    /**
     * Same resend as handleSubscriptionRestore, with null purchase and listener; subs itself is
     * not checked for null before use.
     */
    public static final void handleSubscriptionSuccess(SubscriptionManager2 manager, Subscription3 subs) {
        Preconditions.checkParameterIsNotNull(manager, "this$0");

        String subscriptionId = subs.getSubscriptionId();
        Preconditions.checkNotNullExpressionValue(subscriptionId, "getSubscriptionId(...)");
        long paymentTime = subs.getPaymentTime();
        String transactionId = subs.getTransactionId();
        String receiptData = subs.getReceiptData();
        String featureType = subs.getFeatureType();
        Preconditions.checkNotNullExpressionValue(featureType, "getFeatureType(...)");

        manager.requestSubscriptionUpdate(null, subscriptionId, paymentTime, transactionId, receiptData, featureType,
                null);
    }

    /**
     * Both constructors build an empty helper; the marker argument is only passed along to the
     * no-argument constructor.
     */
    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Applies a default for defaultPeriod: when bit value 4 of mask is set, "1m" is used
         * instead of the passed value. The marker is ignored.
         */
        public static String priceLabelWithDefaults(Companion companion, OrderRecord2 product, HashMap idDurationMap,
                                                    String defaultPeriod, int mask, Object marker) {
            return companion.priceLabel(product, idDurationMap, (mask & 4) != 0 ? "1m" : defaultPeriod);
        }

        /**
         * Adds the feature's cached subscription for the current session's account to the list
         * only if InAppSubscriptionsManager.isActive accepts it.
         */
        public final void addSubscriptionIfValid(Context context, AbstractBaseApplication baseApplication,
                                                 List subscriptions, String featureType) {
            Subscription subscription = new PurchaseCache(context,
                    baseApplication.getCurrentSession().getSettings(), featureType).getSubscription();

            if (InAppSubscriptionsManager.isActive(subscription)) {
                subscriptions.add(subscription);
            }
        }

        /**
         * Called once the separate billing client has connected; it moves the product query onto
         * the main looper.
         */
        public final void queryProducts(final BillingResult billingResult, final Map idDurationMap,
                                        final BillingClient billingClient,
                                        final SubscriptionWidget.DataCallback setProducts) {
            new Handler(Looper.getMainLooper()).post(() -> queryProductsOnMain(billingResult, idDurationMap,
                    billingClient, setProducts));
        }

        /**
         * Queries subscription details for the map's sku keys only when the setup result is OK. On
         * failure nothing is queried and the client's connection is left open.
         */
        public static final void queryProductsOnMain(BillingResult billingResult, Map idDurationMap,
                                                     final BillingClient billingClient,
                                                     final SubscriptionWidget.DataCallback setProducts) {
            Preconditions.checkParameterIsNotNull(billingResult, "$billingResult");
            Preconditions.checkParameterIsNotNull(idDurationMap, "$idDurationMap");
            Preconditions.checkParameterIsNotNull(billingClient, "$billingClient");
            Preconditions.checkParameterIsNotNull(setProducts, "$setProducts");
            if (billingResult.getResponseCode() == 0) {
                final List products = new ArrayList<>();
                ArrayList productSkus = new ArrayList<>();
                for (String productId : (Set<String>) idDurationMap.keySet()) {
                    productSkus.add(productId);
                }

                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                Preconditions.checkNotNullExpressionValue(builder, "newBuilder(...)");
                builder.setSkusList(productSkus).setType("subs");
                billingClient.querySkuDetailsAsync(builder.build(), (result, productDetailsList) ->
                        deliverProducts(products, setProducts, billingClient, result, productDetailsList));
            }
        }

        /**
         * Builds, sorts and delivers OrderRecord2 entries exactly as deliverSkuDetails does, but
         * hands them to setProducts.onResult together with the raw list.
         */
        public static final void deliverProducts(List products, SubscriptionWidget.DataCallback setProducts,
                                                 BillingClient billingClient, BillingResult billingResult,
                                                 List productDetailsList) {
            Preconditions.checkParameterIsNotNull(products, "$products");
            Preconditions.checkParameterIsNotNull(setProducts, "$setProducts");
            Preconditions.checkParameterIsNotNull(billingClient, "$billingClient");
            Preconditions.checkParameterIsNotNull(billingResult, "billingResult1");
            if (billingResult.getResponseCode() == 0) {
                Preconditions.checkNotNull(productDetailsList);
                for (SkuDetails details : (List<SkuDetails>) productDetailsList) {
                    OrderRecord2 productRecord = new OrderRecord2();
                    Preconditions.checkNotNull(details);
                    String productId = details.getSku();
                    Preconditions.checkNotNullExpressionValue(productId, "getSku(...)");
                    String price = details.getPrice();
                    Preconditions.checkNotNullExpressionValue(price, "getPrice(...)");
                    String title = details.getTitle();
                    Preconditions.checkNotNullExpressionValue(title, "getTitle(...)");
                    String description = details.getDescription();
                    Preconditions.checkNotNullExpressionValue(description, "getDescription(...)");
                    long priceMicros = details.getPriceAmountMicros();
                    productRecord.setSymbol(productId);
                    productRecord.setCurrency(title);
                    productRecord.setExchange(description);
                    productRecord.setAccountId(price);
                    productRecord.setOrderId(details.getPriceCurrencyCode());
                    productRecord.setTimestamp(priceMicros);
                    products.add(productRecord);
                }

                Collections.sort(products, new PriceComparator());
                setProducts.onResult(products, productDetailsList);
            }

            // Runs whatever the response code, so this short-lived client is closed after a single
            // product query.
            billingClient.endConnection();
        }

        /**
         * Entitlement check for any given user, without needing a manager instance or its ready
         * flag.
         */
        public final boolean hasFeature(Context context, UserAccount user, String featureType) {
            Preconditions.checkParameterIsNotNull(context, "context");
            Preconditions.checkParameterIsNotNull(user, "user");
            Preconditions.checkParameterIsNotNull(featureType, "featureType");
            PurchaseCache cache = new PurchaseCache(context, user, featureType);
            return InAppSubscriptionsManager.isActive(cache.getSubscription());
        }

        /**
         * Same check for the application's current session user, reading the cache through the
         * application's base context.
         */
        public final boolean hasFeatureForApp(AbstractBaseApplication baseApplication, String featureType) {
            Preconditions.checkParameterIsNotNull(baseApplication, "baseApplication");
            Preconditions.checkParameterIsNotNull(featureType, "featureType");
            PurchaseCache cache = new PurchaseCache(baseApplication.getBaseContext(),
                    baseApplication.getCurrentSession().getSettings(), featureType);
            return InAppSubscriptionsManager.isActive(cache.getSubscription());
        }

        /**
         * Formats a per-period price label for a product. The period comes from idDurationMap for
         * the product's sku; if it is missing, it is guessed from a premium sku containing "1m",
         * "3m", "6m" or "1y", and otherwise defaultPeriod is used.
         */
        public final String priceLabel(OrderRecord2 product, HashMap idDurationMap, String defaultPeriod) {
            Preconditions.checkParameterIsNotNull(product, "product");
            Preconditions.checkParameterIsNotNull(idDurationMap, "idDurationMap");
            Preconditions.checkParameterIsNotNull(defaultPeriod, "defaultPeriod");
            String period;
            // An empty map skips the lookup, so the period falls to the sku-based guess.
            if (!idDurationMap.isEmpty()) {
                period = (String) idDurationMap.get(product.getSymbol());
            } else {
                period = null;
            }

            if (period == null) {
                String symbol = product.getSymbol();
                Preconditions.checkNotNull(symbol);
                // Only skus containing the premium feature name are searched for a period tag; all
                // other skus use defaultPeriod.
                if (StringsKt.contains(symbol, FeatureTypeEnum.PREMIUM.toString(), false)) {
                    if (StringsKt.contains(symbol, "1m", false)) {
                        period = "1m";
                    } else if (StringsKt.contains(symbol, "3m", false)) {
                        period = "3m";
                    } else if (StringsKt.contains(symbol, "6m", false)) {
                        period = "6m";
                    } else if (StringsKt.contains(symbol, "1y", false)) {
                        period = "1y";
                    } else {
                        period = defaultPeriod;
                    }
                } else {
                    period = defaultPeriod;
                }
            }

            // The price in micros is turned into currency units and divided by what
            // AppUtils.durationToPercent returns for the period; for example 4990000 micros is
            // 4.99 before that division.
            double price = product.getTimestamp() / 1E06 / AppUtils.durationToPercent(period);
            String priceText;
            // BigDecimal rounding mode 3 is ROUND_FLOOR and mode 2 is ROUND_CEILING: 1.6667
            // becomes "1.66", while zero stays "0.00".
            if (price > 0.0) {
                priceText = new BigDecimal(price).setScale(2, 3).toString();
                Preconditions.checkNotNullExpressionValue(priceText, "toString(...)");
            } else {
                priceText = new BigDecimal(price).setScale(2, 2).toString();
                Preconditions.checkNotNullExpressionValue(priceText, "toString(...)");
            }

            String currency = product.getOrderId();
            Locale locale = Locale.getDefault();
            Preconditions.checkNotNullExpressionValue(locale, "getDefault(...)");
            String lowerPeriod = defaultPeriod.toLowerCase(locale);
            Preconditions.checkNotNullExpressionValue(lowerPeriod, "this as java.lang.String).toLowerCase(locale)");
            // The suffix is the lower-cased last character of defaultPeriod, not of the chosen
            // period: a currency code "EUR", price "1.66" and default "1m" give "EUR 1.66 /m". An
            // empty defaultPeriod would throw here.
            return currency + " " + priceText + " /" + lowerPeriod.charAt(defaultPeriod.length() - 1);
        }

        /**
         * Collects the active subscriptions in a fixed order: terminal, then signals, then each
         * layout group's feature. The config must have a layout, or getChildren fails on null.
         */
        public final List getActiveSubscriptions(Context context, AbstractBaseApplication baseApplication) {
            Preconditions.checkParameterIsNotNull(context, "context");
            Preconditions.checkParameterIsNotNull(baseApplication, "baseApplication");
            List groups = baseApplication.getActiveConfig().getLayout().getChildren();
            ArrayList subscriptions = new ArrayList<>();
            addSubscriptionIfValid(context, baseApplication, subscriptions, FeatureTypeEnum.TERMINAL.toString());
            addSubscriptionIfValid(context, baseApplication, subscriptions, FeatureTypeEnum.SIGNALS.toString());
            int size = groups.size();
            for (int i = 0; i < size; i++) {
                String featureType = ((ItemGroup2) groups.get(i)).getCode();
                Preconditions.checkNotNullExpressionValue(featureType, "getFeatureType(...)");
                addSubscriptionIfValid(context, baseApplication, subscriptions, featureType);
            }

            return subscriptions;
        }

        /**
         * Loads prices for one layout group without the manager's own client. It builds that
         * group's sku-to-duration map, creates a separate billing client whose purchases are
         * routed to the session's manager, and on connection queries and delivers the products.
         */
        public final void loadProductsForSku(final SubscriptionWidget.DataCallback setProducts,
                                             final Context context,
                                             final AbstractBaseApplication application,
                                             String groupId) {
            Preconditions.checkParameterIsNotNull(setProducts, "setProducts");
            Preconditions.checkParameterIsNotNull(context, "context");
            Preconditions.checkNotNull(application);
            TreeNode2 purchaseItems = application.getActiveConfig().getLayout();
            Preconditions.checkNotNullExpressionValue(purchaseItems, "getPurchaseItems(...)");
            // findChild must find the groupId, or getItems fails on null; a group without items
            // gives an empty query.
            List items = purchaseItems.findChild(groupId).getItems();
            final Map idDurationMap = new HashMap<>();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                idDurationMap.put(((StringPair5) items.get(i)).getFirst(), ((StringPair5) items.get(i)).getSecond());
            }

            // Purchases made through this client still reach the session's manager and go through
            // the normal handlePurchasesUpdate path.
            final BillingClient billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List purchaseList) {
                            Preconditions.checkParameterIsNotNull(billingResult, "p0");
                            application.getCurrentSession().getFilterSet()
                                    .handlePurchasesUpdate(context, billingResult, purchaseList);
                        }
                    }).build();
            Preconditions.checkNotNullExpressionValue(billingClient, "build(...)");
            // The query starts only after setup finishes; deliverProducts ends the connection once
            // results arrive.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Preconditions.checkParameterIsNotNull(billingResult, "billingResult");
                    queryProducts(billingResult, idDurationMap, billingClient, setProducts);
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * Orders OrderRecord2 entries by timestamp ascending, which the product lists fill with price
     * micros, so cheaper products come first.
     */
    public static final class PriceComparator implements Comparator {
        public int comparePrice(OrderRecord2 managedProduct, OrderRecord2 t1) {
            Preconditions.checkParameterIsNotNull(managedProduct, "managedProduct");
            Preconditions.checkParameterIsNotNull(t1, "t1");
            // Double.compare keeps equal prices at 0; Collections.sort is stable, so equally
            // priced products keep their billing order.
            return Double.compare(managedProduct.getTimestamp(), t1.getTimestamp());
        }

        @Override
        public int compare(Object m, Object t1) {
            return this.comparePrice((OrderRecord2) m, (OrderRecord2) t1);
        }
    }

    /**
     * Runs the server request off the main thread; the response handler's callbacks are invoked by
     * InAppSubscriptionsManager.sendRequest.
     */
    public static final class SubscriptionRequestTask extends AsyncTask {
        public final Subscription3 request;
        public final DataLoadListener responseHandler;
        public final InAppSubscriptionsManager inAppSubscriptionsManager;

        public SubscriptionRequestTask(Subscription3 request,
                                       DataLoadListener responseHandler,
                                       InAppSubscriptionsManager inAppSubscriptionsManager) {
            Preconditions.checkParameterIsNotNull(request, "request");
            Preconditions.checkParameterIsNotNull(responseHandler, "responseHandler");
            Preconditions.checkParameterIsNotNull(inAppSubscriptionsManager, "inAppSubscriptionsManager");

            this.request = request;
            this.responseHandler = responseHandler;
            this.inAppSubscriptionsManager = inAppSubscriptionsManager;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Preconditions.checkParameterIsNotNull(params, "params");

            // The request and handler are passed through unchanged and the task result is always
            // null; results arrive only through the handler.
            this.inAppSubscriptionsManager.sendRequest(this.request, this.responseHandler);
            return null;
        }
    }
}
