/*
 * Builds a dashboard widget that lists the user's subscriptions and, above the list, shows a
 * purchase or upgrade prompt chosen from account flags (ungrouped, signed in, terminal or premium,
 * analyses access, ads-free access). bindItems inflates the layout, finds and styles the views,
 * computes the flags, picks the prompt text with updateButtons and the view visibility with
 * applyVisibility, then starts asynchronous product loads. Each product callback posts back to the
 * main looper to fill in price labels and click listeners, and one of them creates the PriceLoader
 * that onActionClick depends on. resume fetches subscription status on a new thread and then runs
 * refreshSubscriptions, which refills the adapter's list in place and may open the paywall.
 */
package com.veldefen.ui.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.core.config.application.FeatureTypeEnum;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.LoginActivity;
import com.veldefen.ui.inapppurchase.NewVeldefenPurchaseActivity;
import com.veldefen.ui.trading.account.TradingAccountController;
import com.veldefen.ui.views.RoundButton;
import com.veldefen.ui.views.StrokeButton;
import com.veldefen.utils.Pair;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

import unnamed.TradingAccountService;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.ChartStyle;
import unnamed.DrawableIds;
import unnamed.DrawableUtils;
import unnamed.OrderRecord2;
import unnamed.ItemGroup2;
import unnamed.LayoutIds;
import unnamed.PriceLoader;
import unnamed.StringPair5;
import unnamed.StringRes;
import unnamed.Subscription;
import unnamed.SubscriptionManager;
import unnamed.SubscriptionManager2;
import unnamed.UserAccount;
import unnamed.ViewIds;
import unnamed.ViewStyles;
import unnamed.WidgetItem;

/**
 * Widget displaying subscription plans, purchase actions, and upgrade prompts.
 *
 * Shows different states based on account type:
 *  - **Ads-Free**: simple upgrade to remove ads.
 *  - **Forex Analyses**: feature subscription.
 *  - **Premium**: premium subscription.
 */
public class SubscriptionWidget extends AbstractWidget {

    /** The primary subscription feature this widget targets. */
    public static final FeatureTypeEnum feature = FeatureTypeEnum.PREMIUM;

    /** Placeholder displayed when no price is available. */
    public final String PLACEHOLDER_PRICE = "Na";

    /**
     * Parent used when inflating the widget layout in bindItems; the inflated view is not attached
     * to it there.
     */
    public final ViewGroup container;
    /**
     * Active subscriptions captured once at construction and never reassigned;
     * refreshSubscriptions compares each later list's size against this one.
     */
    public final List initialList;

    /**
     * Assigned in bindItems from the hosting BaseActivity; the session, config and subscription
     * lookups go through it.
     */
    public AbstractBaseApplication application;
    public TradingAccountService accountManager;
    public View rootView;

    public LinearLayout contentLayout;
    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;
    public RoundButton actionButton;
    public StrokeButton upgradeButton;
    public TextView footerText;
    public ListView listView;

    /**
     * Set only by initLoader and handed to launchPurchaseFlow when the action button is pressed;
     * null until the product callback started in bindItems has run.
     */
    public List subscriptionItems;
    /**
     * Null until onLoaderPrices runs on the main thread; onActionClick treats null, or a loader
     * with no selected view, as "no product selected".
     */
    public PriceLoader loader;

    /**
     * True when the app has either forex or US analyses; recomputed by refreshAccessFlags.
     */
    public boolean hasAnalyses;
    /**
     * True when the app has the ads-free feature or the account is premium or terminal; false when
     * there is no user config.
     */
    public boolean adsFreeAvailable;

    /**
     * Callback for receiving product data asynchronously.
     */
    public interface DataCallback {
        void onResult(List subscriptions, List products);
    }

    /**
     * Listener that posts loader status to the UI thread.
     */
    public static class StatusListener implements PriceLoader.Listener {
        public final SubscriptionWidget widget;

        public StatusListener(SubscriptionWidget widget) { this.widget = widget; }

        @Override
        public void onStatusChanged(final String text) {
            // The loader may report from any thread, so the label update is posted to the main
            // looper before any view is touched.
            new Handler(Looper.getMainLooper()).post(() -> updateLabels(text));
        }

        public final void updateLabels(String text) {
            // The button text is the "subscribe for" string with the status text appended, while
            // the detail text passes the same status text as the format argument of a template
            // string.
            getActionButton(widget).setText(widget.activity.getString(StringRes.subscribe_for) + text);
            getDetailText(widget).setText(widget.activity.getString(StringRes.subscription_price_template, text));
        }
    }

    /**
     * Constructs the SubscriptionWidget.
     *
     * @param activity      the owning {@link Activity}
     * @param container     the parent ViewGroup
     * @param initialValues initial list of {@link WidgetItem} entries
     */
    public SubscriptionWidget(Activity activity, ViewGroup container, List<WidgetItem> initialValues) {
        // After super returns, the filter set is given this activity and the active subscriptions
        // are snapshotted into initialList for the later paywall check.
        super(activity, container, initialValues);
        this.container = container;
        application.getCurrentSession().getFilterSet().setActivity(activity);
        initialList = unnamed.SubscriptionManager2.Companion.getActiveSubscriptions(activity, application);
    }

    @Override
    public Drawable getIcon() {
        // Tints the subscription tab icon with the current palette's icon colour.
        return DrawableUtils.createTintedDrawable(DrawableIds.navtab_item_mysubscription, AppNavigation.getAppState().getPalette().getIconColor());
    }

    @Override
    public String getTitle() {
        return activity.getString(StringRes.my_subscriptions);
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    public View getBodyView() {
        return rootView;
    }

    /**
     * Adapter over a list it does not copy: bindItems passes the same list the item-click listener
     * indexes, and refreshSubscriptions clears and refills adapter.items, so rows and click
     * positions stay aligned.
     */
    public class SubscriptionAdapter extends BaseAdapter {
        public List items;

        public SubscriptionAdapter(List subscriptions) {
            items = subscriptions;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses the recycled row when one is given. Because of this, every branch below sets
            // the status background and expiry visibility again, so no setting left over from a
            // previous row survives.
            if (convertView == null) {
                view = View.inflate(activity, LayoutIds.item_subscription_purchase, null);
            } else {
                view = convertView;
            }

            Subscription subscription = (Subscription) items.get(position);

            TextView sectionLabel = (TextView) view.findViewById(ViewIds.sub_section_label);
            ViewStyles.applyDefaultTheme(sectionLabel);
            // The section label comes from a string resource named by the feature type plus
            // "_section"; when no such resource exists, the raw resource name is shown.
            sectionLabel.setText(getStringByKey(subscription.getFeatureType(), "_section"));

            TextView statusText = (TextView) view.findViewById(ViewIds.sub_status_label);
            ViewStyles.applyDefaultTheme(statusText);
            ChartStyle colors = AbstractBaseApplication.getSessionOrDefault().getPalette();
            // Resets the status badge to the text-colour border. The ads-free and renewing
            // branches then replace it with the accent badge.
            statusText.setBackground(DrawableUtils.createTintedDrawable(DrawableIds.btn_border_rounded, colors.getTextColor()));

            TextView priceText = (TextView) view.findViewById(ViewIds.sub_price_label);
            ViewStyles.applyDefaultTheme(priceText);
            priceText.setTextColor(colors.getHintColor());

            TextView expiryText = (TextView) view.findViewById(ViewIds.sub_expiry_label);
            ViewStyles.applyDefaultTheme(expiryText);

            Drawable badgeDrawable = DrawableUtils.createTintedDrawable(DrawableIds.btn_border_rounded, AppNavigation.getAppState().getPalette().getAccentColor());

            // FREE rows are the synthetic entry that refreshSubscriptions prepends. They show a
            // lowercase "free" price, hide the expiry date and mark the row as current.
            if (FeatureTypeEnum.FREE.toString().equals(subscription.getFeatureType())) {
                priceText.setText(activity.getString(StringRes.free).toLowerCase());
                expiryText.setVisibility(View.GONE);
                statusText.setText(StringRes.status_current);
            } else if (subscription.getFeatureType().equals(FeatureTypeEnum.ADS_FREE.toString())) {
                UserAccount account = AppEnvironment2.getInstance().getCallback();
                // The ads-free section label is replaced with the ads-free app text only when the
                // account is neither premium nor terminal.
                if (!account.isPremium() && !account.isTerminal()) {
                    sectionLabel.setText(activity.getString(StringRes.ads_free_app));
                }
                priceText.setText(StringRes.renewal_active);
                statusText.setText(StringRes.ads_free_status);
                statusText.setBackground(badgeDrawable);
                expiryText.setVisibility(View.VISIBLE);
                expiryText.setTextColor(AbstractBaseApplication.getSessionOrDefault().getPalette().getAccentColor());
                expiryText.setText(subscription.formatExpirationTime(DateFormat.getDateInstance(DateFormat.LONG, AppNavigation.locale)));
            } else {
                // Renewal counts as active only when the subscription is auto-renewable and not
                // canceled. The same test picks the accent or secondary colour for the expiry date
                // below.
                priceText.setText((subscription.isAutorenewable() && !subscription.isCanceled()) ? StringRes.renewal_active : StringRes.renewal_inactive);
                // Trial and non-renewing subscriptions show a word label without the accent badge.
                // Renewing ones show the formatted duration, its two parts joined by a space, on
                // the accent badge.
                if (!subscription.isAutorenewable() || subscription.isTrial()) {
                    statusText.setText(subscription.isTrial() ? activity.getString(StringRes.trial) : activity.getString(StringRes.non_renewing).toLowerCase());
                } else {
                    Pair formattedDuration = AppUtils.formatDuration(activity.getResources(), subscription.getDuration());
                    statusText.setText(formattedDuration.first + " " + (String) formattedDuration.second);
                    statusText.setBackground(badgeDrawable);
                }
                expiryText.setVisibility(View.VISIBLE);
                expiryText.setTextColor((subscription.isAutorenewable() && !subscription.isCanceled()) ? AbstractBaseApplication.getSessionOrDefault().getPalette().getAccentColor() : AbstractBaseApplication.getSessionOrDefault().getSecondaryTextColor());
                expiryText.setText(subscription.formatExpirationTime(DateFormat.getDateInstance(DateFormat.LONG, AppNavigation.locale)));
            }

            return view;
        }
    }

    /**
     * Refresh access flags from the session and user account.
     */
    public final void refreshAccessFlags() {
        // Must run before updateButtons and applyVisibility, which branch on both flags.
        hasAnalyses = unnamed.SubscriptionManager2.Companion.hasFeatureForApp(application, FeatureTypeEnum.FOREX_ANALYSES.toString()) ||
                unnamed.SubscriptionManager2.Companion.hasFeatureForApp(application, FeatureTypeEnum.US_ANALYSES.toString());
        UserAccount userConfig = application.getUserConfig();
        if (userConfig != null) {
            adsFreeAvailable = unnamed.SubscriptionManager2.Companion.hasFeatureForApp(application, FeatureTypeEnum.ADS_FREE.toString()) ||
                    userConfig.isPremium() || userConfig.isTerminal();
        } else {
            adsFreeAvailable = false;
        }
    }

    /**
     * Maps each item's first value to its second value for the config layout node named by the
     * PREMIUM feature. A repeated first value keeps the last pair, because HashMap.put overwrites.
     * The map is passed on to the priceLabel calls.
     */
    public final HashMap buildFeatureMap() {
        List loginItems = application.getActiveConfig().getLayout().findChild(feature.toString()).getItems();
        HashMap map = new HashMap();
        for (int i = 0; i < loginItems.size(); i++) {
            map.put(((StringPair5) loginItems.get(i)).getFirst(), ((StringPair5) loginItems.get(i)).getSecond());
        }
        return map;
    }

    /**
     * Resolve a localized label from the string resource named by key and suffix.
     *
     * @param key    resource name prefix
     * @param suffix resource name suffix
     * @return localized display string, or the resource name if not found
     */
    public final String getStringByKey(String key, String suffix) {
        String resourceName = key + suffix;
        // getIdentifier returns 0 when no string resource has that name, which selects the
        // fallback to the resource name itself.
        int id = activity.getResources().getIdentifier(resourceName, "string", activity.getPackageName());
        return id == 0 ? resourceName : activity.getString(id);
    }

    /**
     * Update button labels based on current subscription state.
     */
    public final void updateButtons(final HashMap featureMap, final UserAccount userInfo) {
        // Branch order matters: ungrouped wins over everything, then a user without credentials
        // gets the ads-free prompt. Terminal or premium users get the premium prompt only when
        // they lack analyses; otherwise nothing is changed here. Users with ads-free access get
        // the forex prompt, or the analyses-active text when they already have analyses.
        if (userInfo.isUngrouped()) {
            titleText.setText(activity.getString(StringRes.ungrouped_user));
            subtitleText.setText(activity.getString(StringRes.ungrouped_subscription_text));
            actionButton.setText(activity.getString(StringRes.contact_to_upgrade));
        } else if (!userInfo.isCredentialsSet()) {
            showAdsFreeState(featureMap, userInfo);
        } else if (userInfo.isTerminal() || userInfo.isPremium()) {
            if (!hasAnalyses) showPremiumState(featureMap, userInfo);
        } else if (adsFreeAvailable) {
            if (!hasAnalyses) showForexState(featureMap, userInfo);
            else showAnalysesActive();
        } else {
            showAdsFreeState(featureMap, userInfo);
        }
    }

    /** Show ads-free state: upgrade prompt to remove ads. */
    public final void showAdsFreeState(final HashMap featureMap, final UserAccount userInfo) {
        // Ads-free prompt. The upgrade button gets a fixed RGB background in place of the palette
        // colour set in bindItems, and the ADS_FREE products are requested, with the price filled
        // in by onAdsFreePrices.
        titleText.setText(activity.getString(StringRes.remove_ads));
        subtitleText.setText(activity.getString(StringRes.upgrade_yourself));
        statusText.setText(activity.getString(StringRes.ads_subscription_text));
        upgradeButton.setBackgroundColor(Color.rgb(233, 101, 16));
        unnamed.SubscriptionManager2.Companion.loadProductsForSku(
                (subscriptions, products) -> onAdsFreePrices(featureMap, userInfo, subscriptions, products),
                activity, application, FeatureTypeEnum.ADS_FREE.toString());
    }

    /** Show forex state: upgrade to forex analyses. */
    public final void showForexState(final HashMap featureMap, final UserAccount userInfo) {
        titleText.setText(activity.getString(StringRes.remove_ads));
        subtitleText.setText(activity.getString(StringRes.upgrade_yourself));
        actionButton.setText(activity.getString(StringRes.upgrade));
        upgradeButton.setVisibility(View.VISIBLE);
        // Requests FOREX_ANALYSES products; onForexPrices sets the price and click handler once
        // they arrive.
        unnamed.SubscriptionManager2.Companion.loadProductsForSku(
                (subscriptions, products) -> onForexPrices(featureMap, userInfo, subscriptions, products),
                activity, application, FeatureTypeEnum.FOREX_ANALYSES.toString());
    }

    /** Show analyses active state: remove ads only. */
    public final void showAnalysesActive() {
        // Only changes texts and starts no product load, so the upgrade button keeps the label and
        // handler it got in bindItems.
        titleText.setText(activity.getString(StringRes.remove_ads));
        subtitleText.setText(activity.getString(StringRes.upgrade_yourself));
        actionButton.setText(activity.getString(StringRes.upgrade));
    }

    /** Show premium state: full analysis access prompt. */
    public final void showPremiumState(final HashMap featureMap, final UserAccount userInfo) {
        titleText.setText(activity.getString(StringRes.premium_analyses_title));
        subtitleText.setText(activity.getString(StringRes.access_all_premium));
        // Requests the same FOREX_ANALYSES products as the forex prompt, but the result goes to
        // onPremiumPrices.
        unnamed.SubscriptionManager2.Companion.loadProductsForSku(
                (subscriptions, products) -> onPremiumPrices(featureMap, userInfo, subscriptions, products),
                activity, application, FeatureTypeEnum.FOREX_ANALYSES.toString());
    }

    public final void onAdsFreePrices(final HashMap featureMap, final UserAccount userInfo, final List subscriptions, final List products) {
        // The product callback may arrive off the UI thread, so the views are changed inside a
        // main-looper post. The price comes from the first returned record under the "1m" key, or
        // stays "Na" when the list is empty.
        new Handler(Looper.getMainLooper()).post(() -> {
            String priceText = PLACEHOLDER_PRICE;
            if (!subscriptions.isEmpty()) {
                priceText = unnamed.SubscriptionManager2.Companion.priceLabel((OrderRecord2) subscriptions.get(0),
                        featureMap, "1m");
            }
            final String price = priceText;
            // Attaches the click handler only once prices arrive, so before then the button keeps
            // whatever handler it had.
            upgradeButton.setOnClickListener(v -> onAdsFreeClick(userInfo, v));
            upgradeButton.setText(activity.getString(StringRes.activate_now) + " " + price);
        });
    }

    public final void onAdsFreeClick(UserAccount userInfo, View v) {
        if (userInfo.isCredentialsSet()) {
            Intent intent = new Intent().setClass(activity, NewVeldefenPurchaseActivity.class);
            // Opens the purchase screen filtered by the "category" extra. onForexClick passes the
            // "feature" extra instead.
            intent.putExtra("com.veldefen.purchase.items.category", FeatureTypeEnum.ADS_FREE.toString());
            activity.startActivity(intent);
        } else {
            // Without credentials a login dialog is shown instead; its callback opens
            // LoginActivity.
            showPurchaseError(StringRes.login_required);
        }
    }

    public final void onForexPrices(final HashMap featureMap, final UserAccount userInfo, final List subscriptions, final List products) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String priceText = PLACEHOLDER_PRICE;
            if (!subscriptions.isEmpty()) {
                priceText = unnamed.SubscriptionManager2.Companion.priceLabel((OrderRecord2) subscriptions.get(0),
                        featureMap, "1m");
            }
            final String price = priceText;
            // Same price rule as onAdsFreePrices: the first record under "1m", else "Na". This
            // prompt also sets the analyses status text.
            statusText.setText(activity.getString(StringRes.analyses_subscription_text));
            upgradeButton.setText(activity.getString(StringRes.subscribe_now) + " " + price);
            upgradeButton.setOnClickListener(v -> onForexClick(userInfo, v));
        });
    }

    public final void onForexClick(UserAccount userInfo, View v) {
        if (userInfo.isCredentialsSet()) {
            Intent intent = new Intent().setClass(activity, NewVeldefenPurchaseActivity.class);
            intent.putExtra("com.veldefen.purchase.items.feature", FeatureTypeEnum.FOREX_ANALYSES.toString());
            activity.startActivity(intent);
        } else {
            showPurchaseError(StringRes.login_required);
        }
    }

    /**
     * Apply visibility flags for all views based on current state.
     */
    public final void applyVisibility(List subscriptions) {
        // Follows the branch order of updateButtons. Views not named in a branch keep the
        // visibility they already had. A signed-out user sees the prompt but not the list.
        UserAccount userInfo = AppEnvironment2.getInstance().getCallback();
        if (userInfo.isUngrouped()) {
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            detailText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else if (userInfo.isCredentialsSet()) {
            // Terminal or premium users always see the list with the content body hidden. When
            // they also have analyses, every prompt view is hidden and only the list remains.
            if (userInfo.isTerminal() || userInfo.isPremium()) {
                if (!hasAnalyses) {
                    titleText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.GONE);
                    footerText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.GONE);
                    subtitleText.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    detailText.setVisibility(View.GONE);
                    upgradeButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.GONE);
                    footerText.setVisibility(View.GONE);
                }
                contentLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            } else if (adsFreeAvailable) {
                if (hasAnalyses) {
                    titleText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    detailText.setVisibility(View.VISIBLE);
                    upgradeButton.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.VISIBLE);
                } else {
                    titleText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    detailText.setVisibility(View.VISIBLE);
                    upgradeButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    footerText.setVisibility(View.VISIBLE);
                }
            } else {
                titleText.setVisibility(View.VISIBLE);
                subtitleText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                detailText.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.VISIBLE);
            }
        } else {
            titleText.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            detailText.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            footerText.setVisibility(View.VISIBLE);
        }
    }

    public final void onPremiumPrices(final HashMap featureMap, final UserAccount userInfo, final List subscriptions, final List products) {
        // Posts to the main looper because updatePremiumPrice changes views.
        new Handler(Looper.getMainLooper()).post(() -> updatePremiumPrice(subscriptions, featureMap, userInfo));
    }

    public final void updatePremiumPrice(List subscriptions, HashMap featureMap, UserAccount userInfo) {
        // Same price rule as the other prompts: the first record's "1m" label, else "Na".
        String priceText = PLACEHOLDER_PRICE;
        if (!subscriptions.isEmpty()) {
            priceText = unnamed.SubscriptionManager2.Companion.priceLabel((OrderRecord2) subscriptions.get(0),
                    featureMap, "1m");
        }
        final String price = priceText;
        upgradeButton.setText(activity.getString(StringRes.subscribe_now) + " " + price);
        upgradeButton.setOnClickListener(v -> onPremiumClick(userInfo, v));
    }

    public final void onPremiumClick(UserAccount userInfo, View v) {
        if (userInfo.isCredentialsSet()) {
            Intent intent = new Intent().setClass(activity, NewVeldefenPurchaseActivity.class);
            // Uses the "category" extra with FOREX_ANALYSES, unlike onForexClick, which sends the
            // same type as "feature".
            intent.putExtra("com.veldefen.purchase.items.category", FeatureTypeEnum.FOREX_ANALYSES.toString());
            activity.startActivity(intent);
        } else {
            showPurchaseError(StringRes.login_required);
        }
    }

    public final void initLoader(List subscriptions, HashMap featureMap, List priceDetails,
                                 ItemGroup2 treeNode, List upgradeItems) {
        this.subscriptionItems = subscriptions;
        // Builds the loader over the content body. The StatusListener routes its status text into
        // the action button and the detail text.
        loader = new PriceLoader(contentLayout, featureMap, priceDetails, activity, application,
                treeNode, upgradeItems, new StatusListener(this));
    }

    /**
     * Static accessors used by StatusListener to reach this widget's views.
     */
    public static RoundButton getActionButton(SubscriptionWidget instance) {
        return instance.actionButton;
    }

    public static TextView getDetailText(SubscriptionWidget instance) {
        return instance.detailText;
    }

    public final void onLoaderPrices(final HashMap featureMap, final List upgradeItems,
                                     final ItemGroup2 treeNode, final List subscriptions,
                                     final List priceDetails) {
        // Traced from bindItems, the arguments are reordered on the way to initLoader. The
        // callback's second list (products) becomes subscriptionItems, the active-subscription
        // list becomes initLoader's priceDetails, and the callback's first list becomes its
        // upgradeItems.
        new Handler(Looper.getMainLooper()).post(() ->
                initLoader(priceDetails, featureMap, upgradeItems, treeNode, subscriptions));
    }

    @Override
    public void bindItems(List initialValues) {
        // Both the application and the trading client are assigned here, so code that reads
        // application must run after this line.
        accountManager = (application = ((BaseActivity) activity).getAppInstance()).getCurrentSession().getTradingClientOf();
        rootView = inflater.inflate(LayoutIds.widget_subscription, container, false);

        // Flags are computed before updateButtons and applyVisibility read them further down.
        refreshAccessFlags();
        contentLayout = (LinearLayout) rootView.findViewById(ViewIds.sub_content_body);
        ItemGroup2 treeNode = application.getActiveConfig().getLayout().findChild(feature.toString());
        ChartStyle colorTheme = AbstractBaseApplication.getSessionOrDefault().getPalette();
        int darkColor = colorTheme.getHintColor();
        List subscriptions = unnamed.SubscriptionManager2.Companion.getActiveSubscriptions(activity, application);

        titleText = (TextView) rootView.findViewById(ViewIds.sub_headline_text);
        ViewStyles.applyDefaultTheme(titleText);

        footerText = AppUtils.setupTermsLinks(darkColor, activity, rootView);

        subtitleText = (TextView) rootView.findViewById(ViewIds.sub_subtitle_text);
        ViewStyles.applyDefaultTheme(subtitleText);
        subtitleText.setTextColor(darkColor);

        detailText = (TextView) rootView.findViewById(ViewIds.sub_info_text);
        ViewStyles.applyDefaultTheme(detailText);
        detailText.setTextColor(darkColor);

        statusText = (TextView) rootView.findViewById(ViewIds.btn_pay_tag);
        ViewStyles.applyDefaultTheme(statusText);

        actionButton = (RoundButton) rootView.findViewById(ViewIds.iab_orderbtn);

        // The upgrade button is styled and then given the palette text colour as background;
        // showAdsFreeState may override this later.
        ViewStyles.applyDefaultTheme(upgradeButton = (StrokeButton) rootView.findViewById(ViewIds.expand_button));
        upgradeButton.setBackgroundColor(AppNavigation.getAppState().getPalette().getTextColor());

        // Header size scales with screen density: the density multiplied by 10.
        titleText.setTextSize(AbstractBaseApplication.density * 10.0F);
        actionButton.setText(activity.getString(StringRes.upgrade));
        upgradeButton.setText(StringRes.upgrade_now);

        UserAccount userInfo = AppEnvironment2.getInstance().getCallback();
        HashMap featureMap = buildFeatureMap();
        // updateButtons may start product loads whose callbacks set the upgrade button's price and
        // handler later.
        updateButtons(featureMap, userInfo);

        listView = (ListView) rootView.findViewById(ViewIds.subscription_menu_list_view);
        listView.setScrollContainer(false);

        // Must come after listView is found just above, because applyVisibility changes its
        // visibility.
        applyVisibility(subscriptions);

        SubscriptionAdapter adapter = new SubscriptionAdapter(subscriptions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Reads the same list the adapter holds, so refreshed contents and a prepended
                // FREE entry line up with the clicked position.
                Subscription subscription = (Subscription) subscriptions.get(position);
                // TERMINAL rows ignore clicks. SIGNALS rows open a TradingAccountController that
                // cannot be canceled and shows the signals message. Any other row opens the
                // purchase screen with its feature type and the section label displayed in that
                // row.
                if (subscription.getFeatureType().contains(FeatureTypeEnum.TERMINAL.toString())) return;
                if (subscription.getFeatureType().contains(FeatureTypeEnum.SIGNALS.toString())) {
                    TradingAccountController controller = new TradingAccountController((BaseActivity) activity, null, false);
                    controller.setCanCancel(false);
                    controller.setStatusMessage(activity.getResources().getString(StringRes.signals_message));
                } else {
                    Intent intent = new Intent().setClass(activity, NewVeldefenPurchaseActivity.class);
                    intent.putExtra("com.veldefen.purchase.items.feature", subscription.getFeatureType());
                    intent.putExtra("com.veldefen.subscription.name", ((TextView) view.findViewById(ViewIds.sub_section_label)).getText().toString());
                    activity.startActivity(intent);
                }
            }
        });

        // The widget's own click goes to onSupportClick, using the account read during this bind.
        setClickListener(v -> onSupportClick(userInfo, v));
        setShowIcon(true);

        // Requests products for the PREMIUM feature; onLoaderPrices then creates the loader. Until
        // that happens, pressing the action button only shows the "no product selected" toast.
        unnamed.SubscriptionManager2.Companion.loadProductsForSku(
                (subscriptions2, products) -> onLoaderPrices(featureMap, subscriptions, treeNode, subscriptions2, products),
                activity, application, feature.toString());
        actionButton.setOnClickListener(v -> onActionClick(userInfo, treeNode, v));
    }

    public final void onSupportClick(UserAccount userInfo, View v) {
        if (userInfo.isCredentialsSet()) {
            // Ungrouped signed-in users get an email composed to the sales address. Other
            // signed-in users open the purchase screen without a category or feature extra.
            if (userInfo.isUngrouped())
                AppUtils.sendEmail(activity, "sales@vendor.example", "Corporate account subscription");
            else {
                Intent intent = new Intent().setClass(activity, NewVeldefenPurchaseActivity.class);
                activity.startActivity(intent);
            }
        } else {
            showPurchaseError(StringRes.login_required);
        }
    }

    public final void showPurchaseError(int event) {
        // Shows a confirm dialog built from the error, login and ok strings with the given message
        // resource; its listener opens the login screen.
        AppUtils.showConfirmDialog(activity, StringRes.error, StringRes.login, StringRes.ok, event, (dialog, which) -> onLoginClick(dialog, which));
    }

    public final void onActionClick(UserAccount userInfo, ItemGroup2 treeNode, View v) {
        if (userInfo.isCredentialsSet()) {
            SubscriptionManager2 subscriptionManager = application.getCurrentSession().getFilterSet();
            // A purchase needs a loader and a selected product view. The SKU is read from that
            // view's tag and passed to the purchase flow with the layout node and
            // subscriptionItems.
            if (loader == null || loader.getSelectedView() == null) {
                Toast.makeText(activity, activity.getString(StringRes.no_product_selected), Toast.LENGTH_LONG).show();
            } else {
                String sku = (String) loader.getSelectedView().getTag();
                subscriptionManager.launchPurchaseFlow(activity, sku, treeNode, subscriptionItems);
            }
        } else {
            showPurchaseError(StringRes.login_required);
        }
    }

    public final void onLoginClick(DialogInterface dialog, int which) {
        // Ignores which button was pressed and always opens LoginActivity.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns false as soon as a feature type contains TERMINAL, PREMIUM or ADS_FREE as a
     * substring, and true otherwise, including for an empty list.
     */
    public final boolean hasNoPaidSubscriptions(List subscriptions) {
        for (Subscription subscription: ((List<Subscription>) subscriptions)) {
            if (subscription.getFeatureType().contains(FeatureTypeEnum.TERMINAL.toString()) ||
                    subscription.getFeatureType().contains(FeatureTypeEnum.PREMIUM.toString()) ||
                    subscription.getFeatureType().contains(FeatureTypeEnum.ADS_FREE.toString()))
                return false;
        }
        return true;
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {
        // Each resume starts a new thread. The network fetch runs there, and the view refresh is
        // handed off afterwards.
        new Thread(this::loadSubscriptionsInBackground).start();
    }

    /**
     * Fetch subscription status on a background thread, then refresh on the main thread.
     */
    public final void loadSubscriptionsInBackground() {
        UserAccount userInfo = application.getUserConfig();
        // The status fetch is skipped when there is no user config or no user id.
        if (userInfo != null && userInfo.getUserId() != null) {
            application.getCurrentSession().getFilterSet().fetchSubscriptionStatus(activity, userInfo.getEmail(), userInfo.getUserId());
        }
        // refreshSubscriptions is queued through the application whether or not a fetch ran, so
        // flags and the list are recomputed even for a signed-out user.
        application.postRunnable(this::refreshSubscriptions);
    }

    /**
     * Refresh subscription list and UI state after fetching user subscription
     * status.
     */
    public final void refreshSubscriptions() {
        refreshAccessFlags();
        List newList = unnamed.SubscriptionManager2.Companion.getActiveSubscriptions(activity, application);

        // The list update is skipped when listView has not been assigned. The adapter's list is
        // cleared and refilled in place rather than replaced.
        if (listView != null) {
            SubscriptionAdapter adapter = (SubscriptionAdapter) listView.getAdapter();
            adapter.items.clear();
            adapter.items.addAll(newList);

            hasNoPaidSubscriptions(newList);

            // A synthetic FREE entry is put first only for a signed-in user with no terminal,
            // premium or ads-free subscription; its row shows as free and current.
            if (hasNoPaidSubscriptions(newList) &&
                    AppEnvironment2.getInstance().getCallback().isCredentialsSet()) {
                Subscription freeSubscription = new Subscription();
                freeSubscription.setFeatureType(FeatureTypeEnum.FREE.toString());
                adapter.items.add(0, freeSubscription);
            }

            adapter.notifyDataSetChanged();
        }

        SubscriptionManager2 subscriptionManager = application.getCurrentSession().getFilterSet();
        // Because initialList is fixed at construction, any refresh whose count differs from it
        // opens the paywall. For example, one subscription at construction and two now will open
        // it, and so will every later refresh that still sees two.
        if (newList.size() != initialList.size()) {
            subscriptionManager.openPaywall(activity);
        }
    }

}
