/*
 * Supplies a headerless dashboard widget with no icon or title, whose body view comes from a
 * router that the application creates for the hosting activity.
 */
package com.veldefen.ui.dashboard

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.veldefen.ui.AbstractBaseApplication
import unnamed.WidgetItem

class AdWidget(activity: Activity, root: ViewGroup, list: List<WidgetItem>) : AbstractWidget(activity, root, list) {


    override fun getIcon(): Drawable? = null

    override fun getTitle(): String = ""

    override fun hasHeader(): Boolean = false

    override fun getBodyView(): View = getAdView()

    override fun bindItems(items: MutableList<Any?>?) {

    }

    override fun pause() {

    }

    override fun resume() {
        getAdView()
    }

     fun getAdView(
    ): View {
        // The cast throws ClassCastException if the activity's application is not an
        // AbstractBaseApplication.
        return (activity.application as AbstractBaseApplication).createActivityRouter(activity).view
    }

}
