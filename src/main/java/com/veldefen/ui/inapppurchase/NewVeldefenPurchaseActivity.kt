/*
 * Shows a two-step purchase picker: the user chooses a category, then one of that category's
 * features, and the chosen feature's detail text and subscription items appear below. onCreate
 * styles both selector rows, adds count badges and can preselect from intent extras. Tapping a
 * selector fills a slide-in panel's ListView through ItemAdapter, and a tap on a row routes back
 * into showCategory or showFeature. showFeatureDetail waits for the detail text to be laid out
 * before it builds the SubscriptionItemsView. That view then receives activity results and is
 * released when the activity is destroyed.
 */
package com.veldefen.ui.inapppurchase

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.veldefen.core.config.application.FeatureTypeEnum
import com.veldefen.ui.AbstractBaseApplication
import com.veldefen.ui.BaseActivity
import com.veldefen.ui.views.BadgeTextView

import unnamed.AnimRes
import unnamed.AppNavigation
import unnamed.DrawableUtils
import unnamed.ItemGroup2
import unnamed.NameDescription
import unnamed.PurchaseCategory
import unnamed.ResourceIds2
import unnamed.ResourceIds4
import unnamed.StringRes
import unnamed.ViewIds
import unnamed.ViewStyles

/**
 * Activity that lets the user pick a subscription category and feature to purchase.
 */
class NewVeldefenPurchaseActivity : BaseActivity() {

    /**
     * Set only by showCategory; populateList reads it to decide whether the feature list may open.
     */
    private var selectedCategory: PurchaseCategory? = null
    var selectedFeature: ItemGroup2? = null
        private set
    lateinit var tvCat: TextView
    lateinit var tvCatName: TextView
    lateinit var tvCatInfo: TextView
    lateinit var tvFeature: TextView
    lateinit var tvFeatureName: TextView
    private lateinit var tvFeatureInfo: TextView
    lateinit var categories: List<PurchaseCategory>
        private set
    private lateinit var features: List<ItemGroup2>
    private lateinit var featureContainer: RelativeLayout
    private lateinit var detailContainer: FrameLayout
    private lateinit var detailText: DetailTextView
    private lateinit var hiddenPanel: FrameLayout
    /**
     * Stays null until the detail text has been laid out once in showFeatureDetail, so callers
     * must allow for it being absent.
     */
    private var itemsView: SubscriptionItemsView? = null
    private lateinit var listView: ListView
    private lateinit var scrollView: ScrollView
    private lateinit var featureBadge: BadgeTextView
    private lateinit var catBadge: BadgeTextView
    /**
     * Row index last picked in the panel list; -1 means no row is checked yet.
     */
    private var selectedIndex = -1
    /**
     * When non-null, the feature was fixed by the intent, so neither selector row gets a click
     * listener and the user cannot change the choice.
     */
    private var featureKey: String? = null
    /**
     * True only when the subscription-name extra equals the app's own subscription name string.
     */
    private var subscriptionMode = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // If this check fails, the method returns before the layout is set, so no view field is
        // initialised.
        if (!canProceed()) return

        val contentView = ResourceIds4.newPurchaseActivity
        setContentView(contentView)
        val sessionStyle = AbstractBaseApplication.getSessionOrDefault()
        setContentBackground(sessionStyle.decimals)
        initToolbar()
        val sv = findViewById<ScrollView>(ViewIds.scrollView)
        scrollView = sv
        var categoryKey: String? = null
        val extras = intent.extras
        if (extras != null) {
            // A missing extra yields null, which never equals the resource string, so
            // subscriptionMode stays false.
            subscriptionMode = resources.getString(StringRes.subscriptionName) == extras.getString("com.veldefen.subscription.name")
            featureKey = extras.getString("com.veldefen.purchase.items.feature")
            categoryKey = extras.getString("com.veldefen.purchase.items.category")
            // The "feature" extra is read only as a fallback when the namespaced feature key is
            // absent.
            if (featureKey == null) {
                featureKey = extras.getString("feature")
            }
        }
        val root = appInstance.activeConfig.layout
        // Unchecked casts: the config lists must already hold these element types, or later
        // element access fails.
        features = root.children as List<ItemGroup2>
        categories = root.entries as List<PurchaseCategory>
        var tv = findViewById<TextView>(ViewIds.categoryHeader)
        ViewStyles.applyDefaultTheme(tv)
        tv.setText(StringRes.categoryHeader)
        val theme = sessionStyle.bandStyle
        sessionStyle.hintColor.also { tv.setTextColor(it) }
        tv.setTextSize(theme.fontHeader.value)
        tv = findViewById(ViewIds.tvCat)
        tvCat = tv
        tvCat.setText(StringRes.chooseCategory)
        ViewStyles.applyDefaultTheme(tvCat)
        tvCat.setTextSize(theme.fontHeader.value)
        tv = findViewById(ViewIds.tvCatName)
        tvCatName = tv
        ViewStyles.applyDefaultTheme(tvCatName)
        tvCatName.setTextSize(theme.fontNormal.value)
        tv = findViewById(ViewIds.tvCatInfo)
        tvCatInfo = tv
        ViewStyles.applyDefaultTheme(tvCatInfo)
        sessionStyle.hintColor.also { tvCatInfo.setTextColor(it) }
        tvCatInfo.setTextSize(theme.fontHeader.value)

        var iv = findViewById<ImageView>(ViewIds.categoryIcon)
        iv.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.selectorIcon, sessionStyle.indicatorStyle.lightText))
        val cv1 = findViewById<RelativeLayout>(ViewIds.categorySelector)
        cv1.tag = "cat"
        (cv1.background as GradientDrawable).setColor(theme.foreColor)
        // The category badge shows the total number of categories, e.g. "4" when the config
        // defines four.
        catBadge = createBadge(categories.size.toString())
        cv1.addView(catBadge)

        // Without a preset feature the row opens the category list; with one, the row stays inert.
        if (featureKey == null) {
            cv1.setOnClickListener { v -> populateList(cv1) }
        }

        tv = findViewById(ViewIds.featureHeader)
        ViewStyles.applyDefaultTheme(tv)
        tv.setText(StringRes.featureHeader)
        sessionStyle.hintColor.also { tv.setTextColor(it) }
        tv.setTextSize(theme.fontHeader.value)
        tv = findViewById(ViewIds.tvFeature)
        tvFeature = tv
        tvFeature.setText(StringRes.chooseFeature)
        ViewStyles.applyDefaultTheme(tvFeature)
        tvFeature.setTextSize(theme.fontHeader.value)
        tv = findViewById(ViewIds.tvFeatureName)
        tvFeatureName = tv
        ViewStyles.applyDefaultTheme(tvFeatureName)
        tvFeatureName.setTextSize(theme.fontNormal.value)
        tv = findViewById(ViewIds.tvFeatureInfo)
        tvFeatureInfo = tv
        ViewStyles.applyDefaultTheme(tvFeatureInfo)
        sessionStyle.hintColor.also { tvFeatureInfo.setTextColor(it) }
        tvFeatureInfo.setTextSize(theme.fontHeader.value)

        iv = findViewById(ViewIds.featureIcon)
        iv.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.selectorIcon, sessionStyle.indicatorStyle.lightText))
        val cv2 = findViewById<RelativeLayout>(ViewIds.featureSelector)
        cv2.tag = "feature"
        (cv2.background as GradientDrawable).setColor(theme.foreColor)

        // The feature badge starts empty and hidden; showCategory fills it with the chosen
        // category's feature count.
        featureBadge = createBadge("")
        featureBadge.visibility = View.GONE
        cv2.addView(featureBadge)
        if (featureKey == null) {
            cv2.setOnClickListener { v -> populateList(cv2) }
        }

        featureContainer = findViewById(ViewIds.featureDetailLayout)
        detailContainer = findViewById(ViewIds.detailContainer)
        detailText = findViewById(ViewIds.detailText)
        hiddenPanel = findViewById(ViewIds.hiddenPanel)
        hiddenPanel.setBackgroundColor(sessionStyle.lineWidthValue)
        listView = findViewById(ViewIds.listView)

        // A preset feature selects its own category first and then the feature, so both rows show
        // their names.
        featureKey?.let {
            showCategory(findCategory(it))
            showFeature(findFeature(it))
        }

        // Runs after the feature block, so a category extra can replace the category chosen from
        // the feature key.
        categoryKey?.let {
            showCategory(findCategory(it))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the items view; this assumes the detail view has already been
        // built.
        itemsView!!.onActivityResult(requestCode, resultCode)
    }


    override fun onBackPressed() {
        // Back first closes an open selection panel and leaves the activity only when the panel is
        // already hidden.
        if (isHiddenPanelVisible) {
            toggleHiddenPanel()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call, because the items view exists only if a feature detail was laid out.
        itemsView?.release()
    }

    private fun initToolbar() {
        actionBar.setDisplayOptions(14)
        actionBar.setTitle( AbstractBaseApplication.resources.getString(StringRes.purchaseTitle))
    }

    /**
     * Builds a round badge pinned to the parent's right edge; at density 2.0 it is 36 px square
     * with a 10 px right margin.
     */
    fun createBadge(title: String): BadgeTextView {
        val badgeTextView = BadgeTextView(this)
        badgeTextView.setBadgeColor(AppNavigation.getAppState().accentColor)
        badgeTextView.gravity = Gravity.CENTER
        badgeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
        badgeTextView.setTextColor(AppNavigation.getAppState().lineWidthValue)
        badgeTextView.visibility = View.VISIBLE
        badgeTextView.typeface = AbstractBaseApplication.boldTypeface ?: Typeface.DEFAULT_BOLD
        val badgeWidth = (18 * AbstractBaseApplication.density).toInt()
        val badgeLayoutParams = RelativeLayout.LayoutParams(badgeWidth, badgeWidth)
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        badgeLayoutParams.rightMargin = (5 * AbstractBaseApplication.density).toInt()
        badgeTextView.layoutParams = badgeLayoutParams
        badgeTextView.setBadgeShape(0)
        badgeTextView.text = title
        return badgeTextView
    }

    /**
     * Returns the category containing [key], or else the last category containing the premium feature.
     */
    fun findCategory(key: String): PurchaseCategory? {
        // Example: categories A(premium), B(premium), C(key) gives C; with no key match the result
        // is B, and null if no category has premium.
        var currentCategory: PurchaseCategory? = null
        for (x in categories.indices) {
            val items = categories[x].features
            if (items.contains(key)) {
                currentCategory = categories[x]
                break
            } else {
                if (items.contains(FeatureTypeEnum.PREMIUM.toString())) {
                    currentCategory = categories[x]
                }
            }
        }
        return currentCategory
    }

    /**
     * Returns the feature of type [key], or else the last premium feature.
     */
    private fun findFeature(key: String): ItemGroup2? {
        // Same scan as findCategory but over feature codes; a later exact match still wins over an
        // earlier premium fallback.
        var currentFeature: ItemGroup2? = null
        for (x in features.indices) {
            if (features[x].code == key) {
                currentFeature = features[x]
                break
            } else {
                if (features[x].code == FeatureTypeEnum.PREMIUM.toString()) {
                    currentFeature = features[x]
                }
            }
        }
        return currentFeature
    }

    val isHiddenPanelVisible: Boolean
        get() = hiddenPanel.visibility == View.VISIBLE

    private fun toggleHiddenPanel() {
        if (!isHiddenPanelVisible) {
            // The animation starts before the visibility flip so the panel slides in as it becomes
            // visible.
            val show = AnimationUtils.loadAnimation(this, AnimRes.showPanel)
            hiddenPanel.startAnimation(show)
            hiddenPanel.visibility = View.VISIBLE
        } else {
            val hide = AnimationUtils.loadAnimation(this, AnimRes.hidePanel)
            hiddenPanel.startAnimation(hide)
            hiddenPanel.visibility = View.GONE
        }
    }

    /**
     * Resolves a string resource by name, code followed by suffix; if no such resource exists,
     * getIdentifier returns 0 and getString throws.
     */
    fun getLocalizedString(code: String, suffix: String): String {
        return getString(resources.getIdentifier(code + suffix, "string", packageName))
    }

    /**
     * Requires a non-null category, so a null from findCategory throws here.
     */
    private fun showCategory(cat: PurchaseCategory?) {
        selectedCategory = cat
        tvCat.visibility = View.GONE
        tvCatName.visibility = View.VISIBLE
        tvCatInfo.visibility = View.VISIBLE
        tvCatName.text = getLocalizedString(cat!!.type, "_cat_title")
        tvCatInfo.text = getLocalizedString(cat.type, "_cat_info")

        // Example: a category with three features sets the badge to "3" and resets the feature row
        // to its prompt.
        featureBadge.visibility = View.VISIBLE
        val itemsIds = cat.features
        featureBadge.text = itemsIds.size.toString()
        // A single-feature category skips the feature list and shows that feature straight away.
        if (itemsIds.size == 1) {
            showFeature(findFeature(itemsIds[0]))
        } else {
            // Hides any earlier feature detail and items panel so no feature from the previous
            // category stays on screen.
            featureContainer.visibility = View.GONE
            itemsView?.setPanelVisibility(View.GONE)
            tvFeature.visibility = View.VISIBLE
            tvFeatureName.visibility = View.GONE
            tvFeatureInfo.visibility = View.GONE
        }
    }

    private fun showFeature(ic: ItemGroup2?) {
        // Clears the previous feature's items view children before the new detail is built.
        detailText.clearComposingText()
        detailContainer.removeAllViews()
        selectedFeature = ic
        tvFeature.visibility = View.GONE
        tvFeatureName.visibility = View.VISIBLE
        tvFeatureInfo.visibility = View.VISIBLE
        // Requires a non-null feature; resource names are formed from its code with the given
        // suffixes.
        tvFeatureName.text = getLocalizedString(ic!!.code, "_section")
        tvFeatureInfo.text = getLocalizedString(ic.code, "_short_info")
        showFeatureDetail()
    }

    fun showFeatureDetail() {
        // Reads selectedFeature, so showFeature must set it before calling this.
        featureContainer.visibility = View.VISIBLE
        val tvDetailTitle = findViewById<TextView>(ViewIds.detailTitle)
        tvDetailTitle.setText(StringRes.detailTitle)
        tvDetailTitle.setTextColor(AppNavigation.getAppState().hintColor)
        tvDetailTitle.textSize = AppNavigation.getAppState().bandStyle.fontHeader.value
        ViewStyles.applyDefaultTheme(detailText)
        detailText.textSize = AppNavigation.getAppState().bandStyle.detailFont.value
        detailText.text = getLocalizedString(selectedFeature!!.code, "_detail_info")

        // Once the detail text is laid out, build the subscription items below it.
        detailText.setListener(object : DetailTextView.OnLayoutListener {
            override fun onViewLaidOut(view: TextView) {
                detailContainer.bringToFront()
                val lp = detailContainer.layoutParams as RelativeLayout.LayoutParams
                lp.topMargin = 0
                // A new items view is created for each laid-out detail; the last argument is true
                // only for an intent-preset feature outside subscription mode.
                itemsView = SubscriptionItemsView(this@NewVeldefenPurchaseActivity, scrollView, detailContainer, selectedFeature!!, object : SubscriptionItemsView.ExpandCollapseListener {
                    override fun onExpandChanged(expanded: Boolean) {
                        val detailHeight: Int = detailText.measuredHeight
                        if (expanded) {
                            lp.topMargin = 0
                        } else {
                            // Collapsing pulls the items up to overlap the detail, leaving a third
                            // visible: height 300 gives -200, height 100 gives -67 through integer
                            // division.
                            lp.topMargin = -(detailHeight - detailHeight / 3)
                        }
                    }
                }, featureKey != null && !subscriptionMode)
                // The listener removes itself, so one call to showFeatureDetail builds only one
                // items view.
                detailText.removeListener(this)
            }
        })
        featureContainer.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {

            }

            override fun onChildViewRemoved(parent: View, child: View) {

            }

        })
    }

    /**
     * Dispatches on the tag set in onCreate; any other tag does nothing.
     */
    fun populateList(cv: View) {
        if ("cat" == cv.tag) {
            val items = ArrayList<NameDescription>()
            for (x in categories.indices) {
                val title = getLocalizedString(categories[x].type, "_cat_title")
                val description = getLocalizedString(categories[x].type, "_cat_info")
                // Category rows carry no tag; the click handler uses the row index, which follows
                // the order of categories.
                items.add(NameDescription(title,description))
            }
            val adapter = ItemAdapter(items, "cat")
            listView.adapter = adapter
            toggleHiddenPanel()
        } else if ("feature" == cv.tag) {
            if (selectedCategory != null) {
                val currentFeatures = selectedCategory!!.features
                // With one feature or none, no list opens, because showCategory already showed a
                // single feature directly.
                if (currentFeatures.size > 1) {
                    val items = ArrayList<NameDescription>()
                    for (x in currentFeatures.indices) {
                        val title = getLocalizedString(currentFeatures[x], "_section")
                        val description = getLocalizedString(currentFeatures[x], "_short_info")
                        val item =  NameDescription(title, description)
                        // The feature code is kept on the row so a click can look up the feature
                        // by code.
                        item.setTag(currentFeatures[x])
                        items.add(item)
                    }
                    val adapter = ItemAdapter(items, "feature")
                    listView.adapter = adapter
                    toggleHiddenPanel()
                }
            }
        }
    }

    private inner class ItemAdapter(private val items: ArrayList<NameDescription>, private val type: String) : BaseAdapter() {

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(i: Int): Any? {
            return items[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        /**
         * Reuses the recycled row view when one is given and inflates a fresh row only when it is
         * null.
         */
        override fun getView(i: Int, v: View?, vg: ViewGroup): View {
            var v = v
            if (v == null) {
                v = View.inflate(this@NewVeldefenPurchaseActivity, ResourceIds4.purchaseListItem, null)
            }
            val nameDescription = items[i]
            val container = v!!.findViewById<RelativeLayout>(ViewIds.itemContainer)
            val radioButton = v.findViewById<RadioButton>(ViewIds.radioButton)
            // Only the row at selectedIndex shows as checked; a rebind refreshes this after each
            // pick.
            radioButton.isChecked = i == selectedIndex
            // The row index is stored on the radio button and read back in the click handler
            // below.
            radioButton.tag = i
            container.setOnClickListener { v1 ->
                val index = v1.findViewById<View>(ViewIds.radioButton).tag as Int
                selectedIndex = index
                // Redraws the rows so the checked radio button moves to the tapped one.
                notifyDataSetChanged()
                if ("cat" == type) {
                    showCategory(categories[selectedIndex])
                } else {
                    // Uses the tag stored in populateList, so the feature is found by code, not by
                    // list position.
                    showFeature(findFeature(items[selectedIndex].getTag()))
                }
                // Closes the panel after any choice.
                toggleHiddenPanel()
            }
            var tv = v.findViewById<TextView>(ViewIds.itemName)
            // The name uses applyDefaultStyle while the description uses applyDefaultTheme.
            ViewStyles.applyDefaultStyle(tv)
            tv.text = nameDescription.getName()
            tv = v.findViewById(ViewIds.itemDescription)
            ViewStyles.applyDefaultTheme(tv)
            tv.text = nameDescription.getDescription()
            return v
        }

    }
}
