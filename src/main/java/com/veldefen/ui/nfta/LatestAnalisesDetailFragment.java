/*
 * Hosts one chart tab per analysis timeframe, in a tab strip above a swipeable pager, and builds
 * the whole view in code. A TrendListPresenter created in onCreate reports trend items to
 * onTrendItem, which passes them to addTimeframe. addTimeframe adds a child chart fragment to the
 * pager adapter, records it by timeframe, observes its lifecycle and has the host activity rebuild
 * its action menu from getItems. When any child resumes, onStateChanged gives every child's view
 * to the touch delegate by page index. The presenter subscribes only between onResume and onPause,
 * and onDestroyView clears observers and view state so a recreated view starts empty.
 */
package com.veldefen.ui.nfta;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.nfta.analysis.TrendListPresenter;
import com.veldefen.ui.views.ViewPager_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AnalysisChartFragment;
import unnamed.AnalysisDetail;
import unnamed.ChartFragmentBase;
import unnamed.FragmentTabAdapter;
import unnamed.ChartStyle;
import unnamed.MenuItemModel;
import unnamed.Sized;
import unnamed.AnalysisIdentifier;
import unnamed.StyleIds;
import unnamed.ViewPagerTouchDelegate;

public class LatestAnalisesDetailFragment extends ChartFragmentBase implements TrendListPresenter.TrendItemListener, GenericLifecycleObserver {
    public ViewPager_ viewPager;
    public View tabLayout;
    /**
     * Child chart fragments keyed by timeframe code. A key being present is what stops
     * addTimeframe from opening a second tab for the same timeframe.
     */
    public HashMap<Integer, AnalysisChartFragment> tabFragments = new HashMap();
    public TrendListPresenter analysisController;
    /**
     * Receives each page's content view from onStateChanged and is installed as the pager's touch
     * interceptor.
     */
    public ViewPagerTouchDelegate pageListener;

    public LatestAnalisesDetailFragment() {
    }

    /**
     * The fragment always gets an argument bundle, and addTimeframe copies it into each child's
     * arguments.
     */
    public static LatestAnalisesDetailFragment newInstance() {
        Bundle args = new Bundle();
        LatestAnalisesDetailFragment fragment = new LatestAnalisesDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List getItems() {
        // Builds one menu entry per tab, titled with the child's fragment tag; selecting an entry
        // moves the pager to that tab. Without a view the list is empty.
        ArrayList<MenuItemModel> objects = new ArrayList();
        if(this.viewPager != null) {
            FragmentTabAdapter adapter = (FragmentTabAdapter)this.viewPager.getAdapter();

            for(int i = 0; i < adapter.getCount(); ++i) {
                AnalysisChartFragment fragment = (AnalysisChartFragment)adapter.getItem(i);
                // The loop index is copied to a final local so each click listener keeps its own
                // page number. For example, the third entry always selects page 2.
                final int position = i;
                objects.add(new MenuItemModel(fragment.getFragmentTag(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LatestAnalisesDetailFragment.this.viewPager.setCurrentItem(position);
                    }
                }, false, false));
            }
        }

        return objects;
    }

    @Override
    public void onTrendItem(AnalysisDetail item) {
        // Opens a tab for the item's timeframe, or does nothing if that timeframe is already open.
        // It passes the identifier's article id and the headline text as the story.
        AnalysisIdentifier identifier = item.getNewsId();
        this.addTimeframe(identifier.getTfCode(), identifier.getArticleId(), item.getTimestamp(), item.getNewsHeadline().getHeadline());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // chartView, dataSource, app and instrument are inherited fields read here. The presenter
        // reports back to this fragment through onTrendItem.
        this.analysisController = new TrendListPresenter(this.chartView, this.dataSource, this, this.app.getCurrentSession());
        this.analysisController.setSymbol(this.instrument);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();
        AbstractBaseApplication app = this.getApp();
        ChartStyle chartStyle = app.getChartStyle();
        Sized storageManager = app.getStorageManager();
        this.viewPager = new ViewPager_(activity);
        this.viewPager.setId(storageManager.size());
        this.viewPager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, StyleIds.tabLayoutTheme);
        // The tab strip is built on a themed context so the tab-layout style applies. Tab gravity
        // 0 is TabLayout.GRAVITY_FILL, and setupWithViewPager makes the tabs follow the pager's
        // pages and current item.
        this.tabLayout = new TabLayout(ctw);
        ((TabLayout)this.tabLayout).setId(storageManager.size());
        ((TabLayout)this.tabLayout).setSelectedTabIndicatorColor(chartStyle.getFillColorValue());
        ((TabLayout)this.tabLayout).setBackgroundColor(chartStyle.getDecimals());
        ((TabLayout)this.tabLayout).setTabTextColors(chartStyle.getHighlightColorValue(), chartStyle.getFillColorValue());
        ((TabLayout)this.tabLayout).setTabGravity(0);
        ((TabLayout)this.tabLayout).setupWithViewPager(this.viewPager);

        // The adapter must be in place before addTimeframe runs, because addTimeframe reads it
        // from the pager.
        FragmentTabAdapter adapter = new FragmentTabAdapter(this.getChildFragmentManager());
        this.viewPager.setAdapter(adapter);
        this.pageListener = new ViewPagerTouchDelegate();
        this.pageListener.setViewPager(this.viewPager);
        this.viewPager.setTouchInterceptor(this.pageListener);
        // Opens the first tab from the timeframe, article, timestamp and story held in inherited
        // fields.
        this.addTimeframe(this.timeframe, this.articleId, this.timestamp, this.story);
        RelativeLayout view = new RelativeLayout(activity);
        view.setId(storageManager.size());
        view.setBackgroundColor(chartStyle.getDecimals());
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Rule 3 is RelativeLayout.BELOW, so the pager sits under the tab strip, which is found by
        // its id.
        vlp.addRule(3, this.tabLayout.getId());
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        view.addView(this.tabLayout, tlp);
        view.addView(this.viewPager, vlp);
        view.setBackgroundColor(chartStyle.getDecimals());
        ViewPager_.applyTabTypeface((TabLayout) tabLayout);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause runs before onDestroy, so the subscription is already stopped when the presenter
        // is dropped.
        this.analysisController = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Child observers are removed before the pager is cleared, since onStateChanged reads the
        // pager and its adapter.
        if(this.viewPager != null) {
            FragmentTabAdapter adapter = (FragmentTabAdapter)this.viewPager.getAdapter();

            for(int i = 0; i < adapter.getCount(); ++i) {
                AnalysisChartFragment fragment = (AnalysisChartFragment)adapter.getItem(i);
                fragment.getLifecycle().removeObserver(this);
            }

            this.pageListener.clear();
        }

        this.viewPager = null;
        this.tabLayout = null;
        this.pageListener = null;
        // Clearing the map lets addTimeframe add tabs again when the view is recreated. Otherwise
        // the old timeframe keys would block every new tab.
        this.tabFragments.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the presenter is subscribed only while this fragment is
        // resumed.
        this.analysisController.stopSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.analysisController.startSubscription();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // Only child resume events matter here. Each one re-sends every page's current view to the
        // touch delegate, so a view a child recreated is registered under its page index.
        if(Lifecycle.Event.ON_RESUME == event) {
            FragmentTabAdapter adapter = (FragmentTabAdapter)this.viewPager.getAdapter();

            for(int i = 0; i < adapter.getCount(); ++i) {
                AnalysisChartFragment fragment = (AnalysisChartFragment)adapter.getItem(i);
                this.pageListener.putView(i, fragment.getFragmentView());
            }
        }

    }

    @Override
    public AnalysisDetail createPresenter() {
        // Returns the selected tab's presenter, or null when there is no view or no tab.
        if(this.viewPager != null) {
            FragmentTabAdapter adapter = (FragmentTabAdapter)this.viewPager.getAdapter();
            if(adapter.getCount() > 0) {
                AnalysisChartFragment current = (AnalysisChartFragment)adapter.getItem(this.viewPager.getCurrentItem());
                return current.createPresenter();
            }
        }

        return null;
    }

    public final void addTimeframe(int timeFrame, int articleId, int timestamp, String story) {
        // Does nothing for a timeframe that is already open, or when no view exists (before
        // onCreateView or after onDestroyView).
        if(!this.tabFragments.containsKey(Integer.valueOf(timeFrame)) && this.viewPager != null) {
            Bundle args = new Bundle();
            // Each child starts from a copy of this fragment's arguments, then gets its own
            // timeframe, article id, timestamp and story.
            args.putAll(this.getArguments());
            args.putInt("timeframe", timeFrame);
            args.putInt("aid", articleId);
            args.putInt("timestamp", timestamp);
            args.putString("story", story);
            AnalysisChartFragment fragment = AnalysisChartFragment.newInstance();
            fragment.timeframe = timeFrame;
            fragment.articleId = articleId;
            fragment.setArguments(args);
            // Registering here is what routes the child's resume events to onStateChanged.
            fragment.getLifecycle().addObserver(this);
            this.tabFragments.put(Integer.valueOf(timeFrame), fragment);
            FragmentTabAdapter adapter = (FragmentTabAdapter)this.viewPager.getAdapter();
            // Remembers the page shown before the add, so the pager can return to it after the
            // adapter changes.
            AnalysisChartFragment current = null;
            if(adapter.getCount() > 0) {
                current = (AnalysisChartFragment)adapter.getItem(this.viewPager.getCurrentItem());
            }

            adapter.addFragment(fragment);
            // On non-tablets, the fourth tab switches the strip to mode 0,
            // TabLayout.MODE_SCROLLABLE, so tabs scroll instead of squeezing together.
            if(!AbstractBaseApplication.isTablet && adapter.getCount() > 3) {
                ((TabLayout)this.tabLayout).setTabMode(0);
            }

            adapter.notifyDataSetChanged();
            if(current != null) {
                // Moves back to the remembered page at the new position the adapter reports, so
                // adding a tab does not change what the user sees.
                this.viewPager.setCurrentItem(adapter.getItemPosition(current), true);
            }

            ((AnalisisDetailActivity)this.getActivity()).buildActionMenu();
        }

    }

    /**
     * Static accessor for the pager field; it returns null while no view exists.
     */
    public static ViewPager_ getViewPager(LatestAnalisesDetailFragment analisesDetailFragment) {
        return analisesDetailFragment.viewPager;
    }

}
