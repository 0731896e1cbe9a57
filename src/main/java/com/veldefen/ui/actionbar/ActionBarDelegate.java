/*
 * Abstract set of action-bar operations covering custom views, display options, logo, tabs,
 * navigation, title, subtitle and reset, so callers can drive a bar without holding its concrete
 * class. ActionBarViewDelegate implements it over an ActionBarView, and ActionBarLayoutParams
 * carries the layout for custom views.
 */
package com.veldefen.ui.actionbar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

public abstract class ActionBarDelegate
{
    public abstract int getItemCount();
    
    public abstract void hideCustomView();
    
    public abstract void setCustomView(final View view);
    
    public abstract void setCustomViewWithLayout(final View view, final ActionBarLayoutParams layoutParams);
    
    public abstract void removeCustomView(final View view);
    
    public abstract void setDisplayOptions(final int options);
    
    public abstract void setLogo(final Drawable logo);
    
    public abstract void setTabs(final List items);
    
    public abstract void setOnNavigationListener(final ActionBarView.HomeClickListener listener);
    
    public abstract void setNavigationMode(final int mode);
    
    public abstract void setTitle(final CharSequence title);
    
    public abstract void setTitleResource(final int resId);
    
    public abstract void setTitleTextSize(final float size);
    
    public abstract void setSubtitle(final CharSequence subtitle);
    
    public abstract void reset();
    
    /**
     * Layout for a custom view passed to setCustomViewWithLayout; it adds nothing to
     * FrameLayout.LayoutParams, so width and height take pixel sizes or MATCH_PARENT/WRAP_CONTENT,
     * and gravity takes Gravity flags.
     */
    public static class ActionBarLayoutParams extends FrameLayout.LayoutParams
    {
        public ActionBarLayoutParams(final int width, final int height) {
            super(width, height);
        }
        
        public ActionBarLayoutParams(final int width, final int height, final int gravity) {
            super(width, height, gravity);
        }
    }
}
