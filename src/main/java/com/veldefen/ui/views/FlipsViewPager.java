/*
 * A ViewPager that keeps a row of page-indicator views in an external LinearLayout. It highlights
 * the indicator of the selected page and forwards page events to one listener. The container must
 * be set before setAdapter, because setAdapter builds one indicator per adapter page. The internal
 * listener registered in the constructor stays in place, so setOnPageChangeListener only stores
 * the caller's listener for forwarding.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigation;

public class FlipsViewPager extends ViewPager {

    /**
     * Provided by setIndicatorContainer. Without it, buildIndicators does nothing.
     */
    public LinearLayout indicatorContainer;
    /**
     * Receives every event after internal handling. May be null.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One view per page, in page order; highlightIndicator indexes into it by position.
     */
    public List pageIndicators;

    public FlipsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registered through super because this class's setOnPageChangeListener only stores a
        // listener and never installs it.
        super.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // update indicators
                if (pageIndicators != null && !pageIndicators.isEmpty()) {
                    // The indicator is updated before the caller's listener runs.
                    highlightIndicator(position);
                }

                if (pageChangeListener != null)
                    pageChangeListener.onPageSelected(position);
            }
        });
    }

    /**
     * Rebuilds the indicator at the bottom of the viewpager
     */
    public final void buildIndicators(PagerAdapter adapter) {
        // With no container, the previous indicator list is left as it was.
        if (indicatorContainer == null) return;

        indicatorContainer.setBackgroundColor(AppNavigation.getAppState().getGridStyle().getPrimaryColor());

        if (pageIndicators != null) {
            for (Object old : pageIndicators) {
                // Only views this class added are removed; other children of the container stay.
                indicatorContainer.removeView((View) old);
            }
        }

        pageIndicators = new ArrayList();

        // Each indicator is 10dp wide with 5dp margins on each side, e.g. 20px wide with 10px
        // margins at density 2.
        int indicatorSize = (int) (AbstractBaseApplication.density * 10);

        // One params object is shared by all indicator views.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                indicatorSize,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        lp.leftMargin = (int) (AbstractBaseApplication.density * 5);
        lp.rightMargin = (int) (AbstractBaseApplication.density * 5);

        // region Indicator Padding

        int padding = (int) (AbstractBaseApplication.density * 10);

        // endregion

        View view;

        // A null adapter leaves an empty indicator list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            view = new View(getContext());
            view.setLayoutParams(lp);
            view.setPadding(padding, padding, padding, padding);

            // A final copy of the loop index lets each click listener jump to its own page.
            final int page = i;

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(page);
                }
            });

            indicatorContainer.addView(view);
            pageIndicators.add(view);
        }
    }

    /*
     * Highlights the indicator of the given page.
     */
    public final void highlightIndicator(int pos) {
        // An index at or beyond the list size, e.g. when there are no indicators, leaves every
        // indicator unchanged.
        if (pageIndicators == null || pos >= pageIndicators.size()) return;

        // Every indicator is reset first, so exactly one remains highlighted after the line below.
        for (Object view: pageIndicators) {
            ((View)view).setBackgroundResource(android.R.drawable.presence_invisible);
        }

        // highlight current selected page indicator
        ((View)pageIndicators.get(pos)).setBackgroundResource(android.R.drawable.presence_online);
    }

    public void setIndicatorContainer(LinearLayout indicatorContainer) {
        this.indicatorContainer = indicatorContainer;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // generate and highlight the indicators
        buildIndicators(adapter);
        // Highlights the page the pager shows right after the adapter is set.
        highlightIndicator(getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);

        // The highlight is updated for programmatic page changes too, including taps on an
        // indicator.
        if (pageIndicators != null && !pageIndicators.isEmpty()) {
            highlightIndicator(item);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // The listener is only stored, not registered, so the constructor's internal listener
        // keeps receiving the events and forwards them here.
        pageChangeListener = listener;
    }
}
