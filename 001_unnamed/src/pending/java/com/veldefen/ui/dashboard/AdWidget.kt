package com.veldefen.ui.dashboard

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.veldefen.ui.AbstractBaseApplication
import unnamed.WidgetItem

class AdWidget(activity: Activity, root: ViewGroup, list: List<WidgetItem>) : AbstractWidget(activity, root, list) {


    override val icon: Drawable?
        get() = null

    override val title: String
        get() = ""

    override val hasHeader: Boolean
        get() = false

    /**
     * Getter, not stored: every read calls getAdView, and so createActivityRouter, again.
     */
    override val bodyView: View
        get() = getAdView()

    override fun bindItems(items: List<WidgetItem>) {

    }

    override fun onPause() {

    }

    override fun onResume() {
        getAdView()
    }

     fun getAdView(
    ): View {
        // Requires the application to extend AbstractBaseApplication; otherwise this cast throws
        // ClassCastException.
        return (activity.application as AbstractBaseApplication).createActivityRouter(activity).view
    }

}
