/*
 * Implements ActionBarDelegate by forwarding each call to a method of a wrapped ActionBarView,
 * plus an optional custom view that it can hide. The bar is fixed at construction and must not be
 * null. The custom view is either passed to the second constructor or left null.
 */
package com.veldefen.ui.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.List;

public class ActionBarViewDelegate extends ActionBarDelegate
{
    public final ActionBarView actionBar;
    /**
     * Optional; only hideCustomView touches it, and only when it is non-null.
     */
    public View customView;
    
    /**
     * Rejects a null bar up front, so no later forwarding call can fail on it.
     */
    public ActionBarViewDelegate(final ActionBarView actionBar) {
        if (actionBar == null) {
            throw new NullPointerException("The action bar view cannot be null.");
        }
        this.actionBar = actionBar;
    }
    
    public ActionBarViewDelegate(final ActionBarView actionBar, final View customView) {
        if (actionBar == null) {
            throw new NullPointerException("The action bar view cannot be null.");
        }
        this.actionBar = actionBar;
        this.customView = customView;
    }
    
    @Override
    public int getItemCount() {
        return this.actionBar.getDisplayOptions();
    }
    
    @Override
    public void hideCustomView() {
        // Hides the whole bar and, if a custom view was supplied, also sets it to GONE so it takes
        // no layout space.
        this.actionBar.hide();
        if (this.customView != null) {
            this.customView.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void setCustomView(final View customView) {
        this.actionBar.setCustomView(customView);
    }
    
    @Override
    public void setCustomViewWithLayout(final View view, final ActionBarLayoutParams layoutParams) {
        this.actionBar.setCustomViewWithParams(view, layoutParams);
    }
    
    @Override
    public void removeCustomView(final View extraView) {
        this.actionBar.setExtraView(extraView);
    }
    
    @Override
    public void setDisplayOptions(final int displayOptions) {
        this.actionBar.setDisplayOptions(displayOptions);
    }
    
    @Override
    public void setLogo(final Drawable logo) {
        this.actionBar.setLogo(logo);
    }
    
    @Override
    public void setTabs(final List items) {
        this.actionBar.setItems(items);
    }
    
    @Override
    public void setOnNavigationListener(final ActionBarView.HomeClickListener homeListener) {
        this.actionBar.setHomeListener(homeListener);
    }
    
    @Override
    public void setNavigationMode(final int subtitleRes) {
        this.actionBar.setSubtitleRes(subtitleRes);
    }
    
    @Override
    public void setTitle(final CharSequence subtitle) {
        this.actionBar.setSubtitle(subtitle);
    }
    
    @Override
    public void setTitleResource(final int titleRes) {
        this.actionBar.setTitleRes(titleRes);
    }
    
    @Override
    public void setTitleTextSize(final float size) {
        // Writes straight to the bar's titleView; TextView.setTextSize(float) reads size in scaled
        // pixels (sp).
        this.actionBar.titleView.setTextSize(size);
    }
    
    @Override
    public void setSubtitle(final CharSequence title) {
        this.actionBar.setTitle(title);
    }
    
    /**
     * Only shows the bar again; a custom view set to GONE by hideCustomView stays GONE.
     */
    @Override
    public void reset() {
        this.actionBar.show();
    }
}
