/*
 * Builds and drives the subscription panel for one feature group inside a purchase screen's scroll
 * view. The init block fetches the current session and its trial manager, and then initView
 * inflates the panel, wires the manage, trial and subscribe buttons, and asks the billing manager
 * for product details. Three callbacks from that query store the details, build the price list and
 * finish the expand/collapse control. A trial either starts at once or, when the session is
 * offline, after a connect step. In that case a pending task is kept, which onActivityResult can
 * replay.
 */
package com.veldefen.ui.inapppurchase

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.veldefen.core.config.application.FeatureTypeEnum
import com.veldefen.ui.AbstractBaseApplication
import com.veldefen.ui.BaseActivity
import com.veldefen.ui.nfta.NftaTrialManager
import com.veldefen.ui.views.RoundButton
import com.veldefen.ui.views.StrokeButton
import org.json.JSONArray
import unnamed.AppNavigation
import unnamed.AppUtils
import unnamed.BaseTradingSession
import unnamed.ArgbColorUtils
import unnamed.DataLoadListener
import unnamed.DrawableUtils
import unnamed.ItemGroup2
import unnamed.PriceLoader
import unnamed.ResourceIds2
import unnamed.ResourceIds4
import unnamed.StringRes
import unnamed.StringPair5
import unnamed.Subscription
import unnamed.SubscriptionManager2
import unnamed.ViewIds
import unnamed.ViewStyles

/**
 * The primary constructor is private, so instances come only from the secondary constructor, which
 * also builds the view. The init block at the end of the class runs as part of this constructor,
 * before the secondary constructor's body.
 */
class SubscriptionItemsView private constructor(
    private val activity: Activity,
    private val scrollParent: ScrollView,
    private val featureType: ItemGroup2?,
    private var expandCollapseListener: ExpandCollapseListener?
) {
    /**
     * Picks the subscribe button's label in initView. The secondary constructor sets it before
     * calling initView, so the label sees the passed value rather than false.
     */
    private var isRenewal: Boolean = false
    /**
     * Built from the feature group's items, keyed by each pair's getFirst. It is passed to the
     * product query and to the PriceLoader.
     */
    private var expiresInMap: HashMap<String, String>? = null
    private var inflater: LayoutInflater? = null
    private lateinit var subscriptionItemsPanel: View
    private var productsContainer: LinearLayout? = null
    /**
     * Null until assignSkuDetailsAndPrice runs. While it is null, a subscribe click finds no
     * selected view and shows the no-product toast.
     */
    private var productItemsView: PriceLoader? = null
    private lateinit var moreLessTextView: TextView
    /**
     * Sampled once in initView and read only by finalizeLayout, to decide whether the
     * expand/collapse panel is shown.
     */
    private var canScrollMore = false
    private lateinit var trialButton: StrokeButton
    /**
     * Filled by the first product-query callback and handed unchanged to launchPurchaseFlow. It is
     * still null if a click comes before that callback.
     */
    private var skuDetails: List<*>? = null
    private val userSession: BaseTradingSession
    private var billingManager: SubscriptionManager2? = null
    private lateinit var manageSubscriptionButton: StrokeButton
    private lateinit var subscribeButton: RoundButton
    /**
     * Set only when a non-premium trial is requested while the session is not connected and trial
     * info was found. It is cleared by startTrial, by a non-OK result and by release.
     */
    private var pendingTrial: TrialStartTask? = null
    private val trialManager: NftaTrialManager

    /**
     * Delegates to the private constructor, so userSession and trialManager already exist when
     * initView runs. billingManager is assigned inside initView, which is why setActivity must
     * come after it.
     */
    constructor(
        context: NewVeldefenPurchaseActivity,
        scrollParent: ScrollView,
        root: FrameLayout,
        featureType: ItemGroup2,
        expandCollapseListener: ExpandCollapseListener,
        isRenewal: Boolean
    ) : this(context, scrollParent, featureType, expandCollapseListener) {
        this.isRenewal = isRenewal
        initView(root)
        billingManager!!.setActivity(context)
    }

    /**
     * Builds the whole panel. When featureType is null, only the manage button is wired and the
     * panel is never added to the container.
     */
    private fun initView(container: ViewGroup) {
        // The billing manager obtained here is used by every button and callback below.
        billingManager = userSession.getFilterSet()
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent and attachToRoot false. The panel is attached to the container
        // only at the end of the non-null branch.
        subscriptionItemsPanel = inflater!!.inflate(ResourceIds4.subscriptionItemsPanel, null, false)
        val subscriptionHeader = subscriptionItemsPanel.findViewById<View>(ViewIds.subscriptionHeader)
        subscriptionHeader.setBackgroundColor(AppNavigation.getAppState().getPrimaryColor())
        productsContainer = subscriptionItemsPanel.findViewById<LinearLayout>(ViewIds.productsContainer)
        val safeFeatureName = subscriptionItemsPanel.findViewById<TextView>(ViewIds.subscriptionTitle)
        ViewStyles.applyDefaultTheme(safeFeatureName)
        safeFeatureName.setText(StringRes.subscriptionTitle)
        safeFeatureName.setTextColor(AppNavigation.getAppState().getHeaderTextColor())
        safeFeatureName.setTextSize(AppNavigation.getAppState().getBandStyle().getFontHeader().getValue())
        val trialBtn = subscriptionItemsPanel.findViewById<StrokeButton>(ViewIds.trialButton)
        this.trialButton = trialBtn
        val textColor = AppNavigation.getAppState().getHeaderTextColor()
        AppUtils.setupTermsLinks(textColor, activity, subscriptionItemsPanel)
        val manageSubBtn =
            subscriptionItemsPanel.findViewById<StrokeButton>(ViewIds.manageSubscription)
        this.manageSubscriptionButton = manageSubBtn
        manageSubscriptionButton.setText(StringRes.manageSubscription)
        ViewStyles.applyDefaultTheme(manageSubscriptionButton)
        ViewStyles.applyDefaultTheme(trialButton)
        // If the feature code is reported as subscribed from another app, only a toast appears.
        // Otherwise the billing manager opens the subscriptions page for this package. featureType
        // is dereferenced with !! at click time.
        manageSubscriptionButton.setOnClickListener(View.OnClickListener {
            if (billingManager!!.isFeatureSubscribedOtherApp(featureType!!.getCode())) {
                Toast.makeText(
                    activity,
                    activity.getString(StringRes.subscribedInOtherApp),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val packageName = activity.getPackageName()
                billingManager!!.openSubscriptionsPage(activity, "", packageName)
            }
        })
        if (featureType != null) {
            if (FeatureTypeEnum.PREMIUM.toString().contains(featureType.getCode())) {
                trialButton.setOnClickListener(View.OnClickListener {
                    // The premium path creates the demo account through the purchase manager, with
                    // a TrialInfo built from the group's label, code and description.
                    // TrialStateCallback then receives the load events.
                    userSession.getPurchaseManager().createDemoAccount(
                        TrialAccountCreator.TrialInfo(
                            featureType.getLabel(),
                            featureType.getCode(),
                            featureType.getDescription()
                        ),
                        (activity as BaseActivity).getAppInstance(),
                        TrialStateCallback(),
                        FeatureTypeEnum.PREMIUM
                    )
                })
            } else {
                trialButton.setOnClickListener(View.OnClickListener {
                    val trialInfo =
                        billingManager!!.findTrialInfo(featureType, trialManager)
                    // Returns without action when trial info exists but isDemoFound is false. It
                    // continues when no info is found or when a demo was found.
                    if (trialInfo != null && !trialInfo.isDemoFound) {
                        return@OnClickListener
                    }
                    // When offline, a pending task is saved and connect also gets its own
                    // callback. That callback starts the trial directly if the connection was
                    // accepted, so there are two routes to the same start.
                    if (!userSession.getConnectionInfo().isConnected()) {
                        // Remembered so the trial can start once the awaited activity returns successfully
                        pendingTrial = if (trialInfo != null) {
                            TrialStartTask(
                                trialInfo,
                                userSession.getSettings().getUserName()
                            )
                        } else {
                            null
                        }
                        val tradingSession = userSession
                        tradingSession.getConnectionInfo().connect(
                            null,
                            activity,
                            userSession.getSettings().getUserId(),
                            AppNavigation.languageCode,
                            true
                        ) {
                            // accepted is compared with true, so a null value counts as not
                            // accepted and no trial starts. The username is read after connecting,
                            // not the one captured in pendingTrial.
                            if (tradingSession.getConnectionInfo().accepted == true) {
                                tradingSession.getSettings().getUserName()
                                    .let { username ->
                                        startTrial(trialInfo, username)
                                    }
                            }
                        }
                    } else {
                        startTrial(
                            trialInfo,
                            userSession.getSettings().getUserName()
                        )
                    }
                })
            }
            val subBtn = subscriptionItemsPanel.findViewById<RoundButton>(ViewIds.subscribeButton)
            subscribeButton = subBtn
            ViewStyles.applyDefaultTheme(subscribeButton)
            // Subscribing is disabled in two cases: the settings' feature type contains TERMINAL
            // and this code contains PREMIUM, or ads-free is already included and the code
            // contains ADS_FREE.
            if (userSession.getSettings().getFeatureType()
                    .contains(FeatureTypeEnum.TERMINAL.toString())
                && featureType.getCode()
                    .contains(FeatureTypeEnum.PREMIUM.toString())
            ) {
                subBtn.setEnabled(false)
            } else if (userSession.getSettings().isAdsFreeIncluded() && featureType.getCode()
                    .contains(FeatureTypeEnum.ADS_FREE.toString())
            ) {
                subBtn.setEnabled(false)
            }
            if (isRenewal) {
                subBtn.setText(StringRes.renewSubscription)
            } else {
                subBtn.setText(StringRes.subscribe)
            }
            subBtn.setOnClickListener(View.OnClickListener {
                // The selected product view's tag is cast to String and used as the product id for
                // the purchase flow.
                val productView = productItemsView?.getSelectedView()
                if (productView != null) {
                    billingManager!!.launchPurchaseFlow(
                        activity,
                        productView.tag as String,
                        featureType,
                        skuDetails
                    )
                } else {
                    Toast.makeText(
                        activity,
                        activity.getString(StringRes.noProductSelected),
                        Toast.LENGTH_LONG
                    ).show()
                }
            })
            // Each item is cast to StringPair5. With duplicate first values, the later pair
            // overwrites the earlier one; for example, items (a,1), (b,2), (a,3) give {a=3, b=2}.
            val subscriptionItemGroups = featureType.getItems()
            expiresInMap = HashMap()
            for (index in subscriptionItemGroups.indices) {
                val pair = subscriptionItemGroups[index] as StringPair5
                expiresInMap!!.put(pair.getFirst(), pair.getSecond())
            }
            this.canScrollMore = scrollParent.canScrollVertically(1)
            // The callbacks store the raw details, build the price list with its renewal state,
            // and finish the expand/collapse control. The subscribe click reads what the first two
            // store.
            billingManager!!.queryProductDetails(
                expiresInMap!!, featureType,
                { details -> assignSkuDetails(details as List<*>?) },
                { details, application -> assignSkuDetailsAndPrice(details as List<*>?, application as AbstractBaseApplication?) },
                { finalizeLayout() }
            )
            container.addView(subscriptionItemsPanel)
            // Returning here skips the unavailability toast, which is reached only when
            // featureType is null.
            return
        }
        Toast.makeText(activity, "This purchase is no longer available", Toast.LENGTH_LONG).show()
    }

    // Runs the pending trial when the awaited activity (request 123) ends with RESULT_OK
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        // Other request codes are ignored. For this code, any result other than -1 drops the
        // pending trial so it cannot run later.
        if (requestCode == 123) {
            if (resultCode == -1) {
                if (pendingTrial != null) {
                    pendingTrial!!.run()
                }
            } else {
                pendingTrial = null
            }
        }
    }

    /**
     * onExpandChanged receives true when the label switches to show-less and false when it
     * switches to show-more.
     */
    interface ExpandCollapseListener {
        fun onExpandChanged(expanded: Boolean)
    }

    /**
     * For every active subscription of this feature that is not auto-renewable, hides the
     * subscribe and manage buttons and shows the not-renewable text. It then builds the
     * PriceLoader that fills productsContainer. application and skuDetails must be non-null, and
     * expiresInMap must already be built.
     */
    fun assignSkuDetailsAndPrice(skuDetails: List<*>?, application: AbstractBaseApplication?) {
        val subscriptions = SubscriptionManager2.Companion().getActiveSubscriptions(activity, application!!)
        if (subscriptions != null) {
            for (subscription in subscriptions as List<Subscription?>) {
                if (subscription!!.featureType == featureType!!.getCode() && !subscription.isAutorenewable()) {
                    subscribeButton.setVisibility(View.GONE)
                    manageSubscriptionButton.setVisibility(View.GONE)
                    val notRenewable = subscriptionItemsPanel.findViewById<View>(ViewIds.notRenewableText) as TextView
                    ViewStyles.applyDefaultTheme(notRenewable)
                    notRenewable.setText(StringRes.notRenewable)
                    notRenewable.setVisibility(View.VISIBLE)
                }
            }
        }
        // Created whether or not any subscriptions were found. After this, the subscribe button
        // can find a selected view.
        this.productItemsView = PriceLoader(
            productsContainer!!,
            expiresInMap!!,
            subscriptions,
            activity,
            application,
            featureType,
            skuDetails!!
        )
    }

    private fun assignSkuDetails(skuDetails: List<*>?) {
        this.skuDetails = skuDetails
    }

    /**
     * Called when the purchase screen is destroyed: drops the screen's expand/collapse listener
     * and any trial still waiting for a login result.
     */
    fun release() {
        expandCollapseListener = null
        pendingTrial = null
    }

    /**
     * subscriptionItemsPanel is assigned before the featureType check in initView, so this works
     * even when the panel was never added to a container.
     */
    fun setPanelVisibility(visibility: Int) {
        subscriptionItemsPanel.setVisibility(visibility)
    }

    /**
     * Styles the control: the panel gets a top-to-bottom gradient ending in the primary color, and
     * the button background is recolored with an SRC filter, which replaces its pixels with the
     * filter color.
     */
    private fun finalizeLayout() {
        val expandCollapseButtonPanel =
            subscriptionItemsPanel.findViewById<RelativeLayout>(ViewIds.expandCollapsePanel)
        expandCollapseButtonPanel.setBackground(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(ArgbColorUtils.parseColor("00000000"), AppNavigation.getAppState().getPrimaryColor())
            )
        )
        val expandCollapseButton =
            subscriptionItemsPanel.findViewById<LinearLayout>(ViewIds.expandCollapseButton)
        expandCollapseButton.getBackground()
            .setColorFilter(-0x1, PorterDuff.Mode.SRC)
        moreLessTextView = subscriptionItemsPanel.findViewById(ViewIds.moreLessText)
        ViewStyles.applyDefaultTheme(moreLessTextView)
        moreLessTextView.setTextColor(AppNavigation.getAppState().getPrimaryColor())
        val showMoreLessImageView =
            subscriptionItemsPanel.findViewById<ImageView>(ViewIds.moreLessImage)
        showMoreLessImageView.setImageDrawable(
            DrawableUtils.createTintedDrawable(
                ResourceIds2.moreArrow,
                AppNavigation.getAppState().getPrimaryColor()
            )
        )
        // With nothing more to scroll, the control is hidden. Otherwise toggleMoreLess runs once
        // to set the first label and notify the listener. The click listener is attached in both
        // cases.
        if (!canScrollMore) {
            expandCollapseButtonPanel.setVisibility(View.GONE)
        } else {
            expandCollapseButtonPanel.setVisibility(View.VISIBLE)
            toggleMoreLess(showMoreLessImageView!!)
        }
        expandCollapseButton.setOnClickListener(View.OnClickListener { toggleMoreLess(showMoreLessImageView!!) })
    }

    /**
     * State lives only in the label text. If it equals the show-more string, it switches to
     * show-less with the less arrow and expanded=true. Any other text, including a differing
     * starting text from the layout, yields show-more, the more arrow and expanded=false. Example:
     * starting from show-more, the first call reports true and the next click reports false.
     */
    private fun toggleMoreLess(imageView: ImageView) {
        val expanded: Boolean
        if (moreLessTextView.getText()
                .equals(activity.getString(StringRes.showMore))
        ) {
            moreLessTextView.setText(activity.getString(StringRes.showLess))
            imageView.setImageDrawable(
                DrawableUtils.createTintedDrawable(
                    ResourceIds2.lessArrow,
                    AppNavigation.getAppState().getPrimaryColor()
                )
            )
            expanded = true
        } else {
            moreLessTextView.setText(activity.getString(StringRes.showMore))
            imageView.setImageDrawable(
                DrawableUtils.createTintedDrawable(
                    ResourceIds2.moreArrow,
                    AppNavigation.getAppState().getPrimaryColor()
                )
            )
            expanded = false
        }
        // After release the listener is null, so toggles still change the label but notify no one.
        if (expandCollapseListener != null) {
            expandCollapseListener!!.onExpandChanged(expanded)
        }
    }

    /**
     * Clearing pendingTrial first keeps a later OK result from starting a second trial. trialEntry
     * may be null here, unlike in TrialStartTask.
     */
    private fun startTrial(trialEntry: NftaTrialManager.TrialEntry?, user: String) {
        pendingTrial = null
        userSession.getTrialManager().createDemoAccount(
            trialEntry,
            (activity as BaseActivity).getAppInstance(),
            billingManager!!.createTrialCallback(
                trialEntry,
                user,
                trialButton
            )
        )
    }

    /**
     * Makes the same demo-account call as startTrial, but with the entry and username captured
     * when the connect step began. Running it does not clear pendingTrial.
     */
    inner class TrialStartTask(private val trialEntry: NftaTrialManager.TrialEntry, private val user: String) :
        Runnable {
        override fun run() {
            userSession.getTrialManager().createDemoAccount(
                trialEntry,
                (activity as BaseActivity).getAppInstance(),
                billingManager!!.createTrialCallback(
                    trialEntry,
                    user,
                    trialButton
                )
            )
        }
    }

    /**
     * Used only on the premium path. Visibility changes are posted to the UI thread, while
     * openPaywall is called on whichever thread delivers onDataLoaded.
     */
    inner class TrialStateCallback : DataLoadListener {
        override fun onLoadStarted() {
            activity.runOnUiThread(Runnable { trialButton.setVisibility(View.VISIBLE) })
        }

        override fun onDataLoaded(jsonArray: JSONArray) {
            activity.runOnUiThread(Runnable { trialButton.setVisibility(View.GONE) })
            billingManager!!.openPaywall(activity)
        }
    }

    fun doNothing() {}

    /**
     * Casts the activity to BaseActivity, so any other Activity type throws here. The trial
     * manager comes from the same session and is passed to findTrialInfo.
     */
    init {
        userSession =
            (activity as BaseActivity).getAppInstance().getCurrentSession()
        trialManager = userSession.getTrialManager()
    }
}
