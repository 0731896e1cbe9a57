/*
 * ViewPager subclass that installs one internal page-change listener in its constructor. That
 * listener relays each callback to a single listener stored by this class's own
 * setOnPageChangeListener, after first marking the selected page in an optional list of indicator
 * views. setCurrentItem refreshes those indicators as well. An optional TouchInterceptor sees
 * touch and intercept events first and can consume them. An IllegalArgumentException from
 * ViewPager's own touch handling is caught, and the event is reported as unhandled.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.Iterator;
import java.util.List;

public class ViewPager_ extends ViewPager {

    /**
     * Indicator views indexed by page position; the list must hold an entry for every page that
     * can be selected, or get throws.
     */
    public List pageIndicators;
    public TouchInterceptor touchInterceptor;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public ViewPager_(Context context) {
        this(context, null);
    }

    public ViewPager_(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registered through super because this class's setOnPageChangeListener only stores the
        // listener, so this relay stays installed for the pager's whole life.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v1, int i1) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, v1, i1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (pageIndicators != null && !pageIndicators.isEmpty()) {
                    updateIndicators(position);
                }
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(i);
                }
            }
        });
    }

    @Override
    public void setCurrentItem(int i, boolean b) {
        super.setCurrentItem(i, b);
        // Indicators are refreshed directly here as well as from onPageSelected, so an item set
        // programmatically is marked here too.
        if (pageIndicators != null && !pageIndicators.isEmpty()) {
            updateIndicators(i);
        }
    }

    @Override
    public void setCurrentItem(int i) {
        super.setCurrentItem(i);
        if (pageIndicators != null && !pageIndicators.isEmpty()) {
            updateIndicators(i);
        }
    }

    public static void applyTabTypeface(TabLayout tabLayout) {
        // Assumes the TabLayout's first child is a ViewGroup of per-tab ViewGroups; each TextView
        // in a tab gets the regular typeface, and tabs added later are left untouched.
        ViewGroup vg = ((ViewGroup)tabLayout.getChildAt(0));
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(AbstractBaseApplication.getRegularTypeface());
                }
            }
        }
    }

    /**
     * Every indicator is reset to presence_invisible, then the one at position gets
     * presence_online; e.g. position 2 of 4 leaves only the third indicator marked.
     */
    private void updateIndicators(int position) {
        Iterator iterator = pageIndicators.iterator();
        while (iterator.hasNext()) {
            ((View) iterator.next()).setBackgroundResource(android.R.drawable.presence_invisible);
        }
        ((View) pageIndicators.get(position)).setBackgroundResource(android.R.drawable.presence_online);
    }

    /**
     * Sets the touch interceptor
     *
     * @param touchInterceptor the interceptor.
     */
    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchInterceptor != null) {
            // A true result makes the pager take the gesture away from its children; false leaves
            // the usual paging decision.
            if (touchInterceptor.onInterceptTouch(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchInterceptor != null) {
            if (touchInterceptor.onTouchEvent(ev)) {
                return true;
            }
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any earlier listener; null stops the forwarding, while the internal relay keeps
        // updating the indicators.
        pageChangeListener = listener;
    }

    /**
     * <code>TouchInterceptor</code> is used to intercept {@link android.view.MotionEvent MotionEvent}.
     *
     */
    public static interface TouchInterceptor {
        /**
         * @see android.view.View#onTouchEvent
         *
         * @return true if handled event.
         */
        boolean onTouchEvent(MotionEvent event);

        /**
         * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
         *
         * @return true if handled event.
         */
        boolean onInterceptTouch(MotionEvent event);
    }

}
