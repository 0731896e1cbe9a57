/*
 * Vertical layout with a themed TabLayout above a ViewPager_ that fills the rest; all four
 * constructors build the same children through setupViews. The pager starts without an adapter,
 * and setPagerAdapter supplies one and links the tabs to it.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.ui.AbstractBaseApplication;

import unnamed.ChartStyle;
import unnamed.ViewIds;

public class ViewPagerWithTitle extends LinearLayout {

    public ViewPager_ viewPager;
    public View tabLayout;

    public ViewPagerWithTitle(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setupViews();
    }

    public ViewPagerWithTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViews();
    }

    public ViewPagerWithTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public ViewPagerWithTitle(Context context) {
        super(context);
        setupViews();
    }

    public final void setupViews() {
        setOrientation(LinearLayout.VERTICAL);
        ChartStyle theme = AbstractBaseApplication.getSessionOrDefault();
        setBackgroundColor(theme.getBackgroundColor());
        Context context = getContext();
        tabLayout = new TabLayout(context);
        ((TabLayout) tabLayout).setSelectedTabIndicatorColor(theme.getAccentColor());
        ((TabLayout) tabLayout).setBackgroundColor(theme.getGridStyle().getPrimaryColor());
        tabLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((TabLayout) tabLayout).setTabGravity(TabLayout.GRAVITY_FILL);
        // Four density-scaled units above and below the tabs; at density 2 that is 8 pixels each.
        tabLayout.setPadding(0, (int)(4 * AbstractBaseApplication.density), 0, (int)(4 * AbstractBaseApplication.density));
        tabLayout.setId(ViewIds.pagerTabs);
        ((TabLayout) tabLayout).setTabTextColors(theme.getGridStyle().getSecondaryColor(), theme.getAccentColor());
        ((TabLayout) tabLayout).setupWithViewPager(viewPager);
        // Walks only the tabs present at this moment, before any adapter has supplied pages.
        ViewPager_.applyTabTypeface(((TabLayout) tabLayout));
        viewPager = new ViewPager_(context);
        viewPager.setId(ViewIds.pager);
        // A MATCH_PARENT height in the vertical layout lets the pager take the space left under
        // the tabs.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabLayout);
        addView(viewPager);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Relinking after the adapter is set lets TabLayout build its tabs from that adapter.
        if (tabLayout instanceof TabLayout) {
            ((TabLayout) tabLayout).setupWithViewPager(viewPager);
        }
    }

    public ViewPager_ getViewPager() {
        return viewPager;
    }
}
