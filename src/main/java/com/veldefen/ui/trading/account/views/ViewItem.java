/*
 * Base for steps that each supply a title, a view and an accepted flag. Changes go to the listener
 * passed in at construction.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.view.View;

public abstract class ViewItem {
    public final Context context;
    public final OnChangeListener listener;

    public ViewItem(Context context, OnChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    abstract public String getTitle();

    abstract public View createView();

    abstract public boolean isAccepted();

    public interface OnChangeListener {
        /**
         * Called with the source item and its new acceptance state.
         */
        void onStateChanged(ViewItem item, boolean accepted);
    }
}
