package com.veldefen.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppFragment;
import unnamed.GridPopup;
import unnamed.ChartStyle;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.AppNavigation;
import unnamed.DrawableUtils;

/**
 * Fragment with its own action bar that can be expanded into another container.
 */
public abstract class ExpandableFragment extends AppFragment implements GridPopup.ItemProvider {

    /**
     * Holds the expand state of a fragment.
     */
    public static class ExpandState {

        /**
         * Determines if this state is expandable.
         */
        public boolean chartExpandable;

        /**
         * Determines if this state is expanded.
         */
        public boolean chartExpanded;

        /**
         * The id of the container to collapse into.
         */
        public int collapseIntoId;

        /**
         * The id of the container to expand into.
         */
        public int expandIntoId;

        /**
         * Creates a new empty state.
         */
        public ExpandState() {
            this.chartExpandable = false;
            this.chartExpanded = false;
            this.collapseIntoId = 0;
            this.expandIntoId = 0;
        }

        /**
         * Creates a new state based on all internal fields.
         */
        public ExpandState(boolean expanded, boolean expandable, int expandInto, int collapseInto) {
            this.collapseIntoId = collapseInto;
            this.expandIntoId = expandInto;
            this.chartExpanded = expanded;
            this.chartExpandable = expandable;
        }
    }

    /**
     * Callback listener for expand events.
     */
    public interface ExpandCallback {

        /**
         * Called when expand is called and checks if the fragment can be expanded or not
         */
        boolean canExpand(Fragment fragment);

        /**
         * Called when collapse is called and checks if the fragment can be collapsed or not
         */
        boolean canCollapse(Fragment fragment);
    }

    /**
     * Internal expand state object.
     */
    public ExpandState expandState = new ExpandState();

    public boolean backHidden;

    public ActionBarDelegate actionBar;
    public List pendingActions;
    public View contentView;
    public ViewGroup placeholderContainer;
    public ViewGroup.LayoutParams savedLayoutParams;
    public boolean actionBarShown = true;
    public ExpandCallback expandListener;

    /**
     * Creates a new expandable fragment and the initial state.
     */
    public ExpandableFragment() {
        // Empty constructor, required by the Android app framework.
    }

    /**
     * Creates a new expandable fragment with an initial state.
     */
    public ExpandableFragment(ExpandState expandState) {
        this();
        setExpandState(expandState);
    }

    /**
     * Applies the default background to this fragment.
     */
    public void applyBackground(ViewGroup root) {
        root.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
    }

    /**
     * Removes all instances of child fragments.
     */
    public final void removeChildFragments() {
        FragmentManager localFM = getChildFragmentManager();
        List<Fragment> allFragments = localFM.getFragments();
        if (allFragments != null && allFragments.size() > 0) {
            FragmentTransaction transaction = localFM.beginTransaction();
            for (int i = 0; i < allFragments.size(); i++) {
                Fragment current = allFragments.get(i);
                if (current != null) {
                    transaction.remove(current);
                }
            }
            transaction.commit();
            localFM.executePendingTransactions();
        }
    }

    /**
     * Creates the actual content view.
     *
     * @param inflater the inflater to use
     * @param parent the parent container
     * @param savedInstanceState the current saved instance state
     * @return a valid content view or null
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    /**
     * Collapses the fragment back into its original container.
     *
     * @param contentView the view to collapse
     */
    public void collapseView(View contentView) {
        if (isAdded()) {
            if (expandState.chartExpandable && expandState.chartExpanded) {
                ViewGroup collapseIntoContainer = (ViewGroup) getActivity().findViewById(expandState.expandIntoId);
                if (collapseIntoContainer != null) {
                    if (expandListener == null || expandListener.canCollapse(this)) {
                        collapseIntoContainer.removeView(contentView);
                        contentView.setLayoutParams(savedLayoutParams);
                        placeholderContainer.addView(contentView);
                        updateExpandedState(false, ResourceIds2.iconExpand);
                    }
                }
            }
        }
    }

    /**
     * Returns the actual content view.
     *
     * @return the content view, or null
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Returns the expand state for this fragment.
     *
     * @return a reference to the expand state
     */
    public ExpandState getExpandState() {
        return expandState;
    }

    /**
     * Expands the fragment from the view.
     *
     * @param contentView the view to expand from
     */
    public void expandView(View contentView) {
        if (isAdded()) {
            if (expandState.chartExpandable && !expandState.chartExpanded) {
                ViewGroup expandIntoContainer = (ViewGroup) getActivity().findViewById(expandState.expandIntoId);
                if (expandIntoContainer != null) {
                    if (expandListener == null || expandListener.canExpand(this)) {
                        savedLayoutParams = contentView.getLayoutParams();
                        placeholderContainer = (ViewGroup) contentView.getParent();
                        placeholderContainer.removeView(contentView);
                        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        expandIntoContainer.addView(contentView);
                        updateExpandedState(true, ResourceIds2.iconCollapse);
                    }
                }
            }
        }
    }

    /**
     * Passes a change of the hidden state on to all child fragments.
     *
     * @param hidden the current hidden state
     */
    public final void dispatchHiddenChanged(boolean hidden) {
        if (!isAdded())
            return;
        FragmentManager localFM = getChildFragmentManager();
        List<Fragment> allFragments = localFM.getFragments();
        if (allFragments != null && allFragments.size() > 0) {
            for (int i = 0; i < allFragments.size(); i++) {
                Fragment current = allFragments.get(i);
                if (current != null) {
                    current.onHiddenChanged(hidden);
                }
            }
        }
    }

    /**
     * Returns the chart style.
     */
    public final ChartStyle getChartSettings() {
        return getApp().getChartStyle();
    }

    public void hideBackButton() {
        backHidden = true;
        if (actionBar != null) {
            actionBar.setDisplayOptions(actionBar.getItemCount() & (~ActionBar.DISPLAY_SHOW_HOME));
        }
    }

    /**
     * Returns the current expanded state.
     */
    public boolean isChartExpanded() {
        return expandState.chartExpanded;
    }

    /**
     * Sets an initial state for this fragment.
     */
    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
        addArguments(saveExpandState());
    }

    /**
     * Returns the state of this fragment as bundle.
     */
    public final Bundle saveExpandState() {
        Bundle result = new Bundle();
        result.putInt("com.veldefen.expand_into_id", expandState.expandIntoId);
        result.putInt("com.veldefen.collapse_into_id", expandState.collapseIntoId);
        result.putBoolean("com.veldefen.is_chart_expandable", expandState.chartExpandable);
        result.putBoolean("com.veldefen.is_chart_expanded", expandState.chartExpanded);
        return result;
    }

    /**
     * Reads the expand state back from the arguments, keeping current values for missing keys.
     */
    private void restoreExpandState() {
        Bundle args = getArguments();
        if (args == null)
            return;
        expandState.expandIntoId = args.getInt("com.veldefen.expand_into_id", expandState.expandIntoId);
        expandState.collapseIntoId = args.getInt("com.veldefen.collapse_into_id", expandState.collapseIntoId);
        expandState.chartExpandable = args.getBoolean("com.veldefen.is_chart_expandable", expandState.chartExpandable);
        expandState.chartExpanded = args.getBoolean("com.veldefen.is_chart_expanded", expandState.chartExpanded);
    }

    /**
     * The action bar items of this fragment; subclasses with actions override it, the base has none.
     */
    public List getMenuItems() {
        return new ArrayList();
    }

    /**
     * The items of the grid popup are the action bar items, unless a subclass lists others.
     */
    @Override
    public List getItems() {
        return getMenuItems();
    }

    /**
     * Refreshes the action bar items.
     */
    public void refreshActionBarItems() {
        setActionItems(getMenuItems());
    }

    /**
     * Clears all action bar display flags.
     */
    public void resetActionBarFlags() {
        actionBar.setDisplayOptions(0);
    }

    /**
     * Sets the flags to a normal state.
     */
    public void setActionBarNormalFlags() {
        int flags = ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM;
        actionBar.setDisplayOptions(flags);
    }

    /**
     * Sets the expansion state of the view.
     *
     * @param expanded true for expanded, false if not
     * @param logoDrawable the drawable shown as logo
     */
    public final void updateExpandedState(boolean expanded, int logoDrawable) {
        expandState.chartExpanded = expanded;
        Bundle args = getArguments();
        if (args != null)
            args.putBoolean("com.veldefen.is_chart_expanded", expanded);
        if (actionBar != null) {
            ChartStyle chartSettings = getChartSettings();
            actionBar.setLogo(DrawableUtils.createTintedDrawable(logoDrawable, chartSettings.getPalette().getIconColor()));
        }
    }

    /**
     * Sets the action bar items.
     */
    public final void setActionItems(List tabs) {
        if (actionBar != null)
            actionBar.setTabs(tabs);
        else
            pendingActions = tabs;
    }

    /**
     * Determines the visibility of the action bar.
     *
     * @param visible true if visible, otherwise false
     */
    public void setActionBarVisible(boolean visible) {
        actionBarShown = visible;
        if (actionBar != null) {
            if (visible)
                actionBar.reset();
            else
                actionBar.hideCustomView();
        }
    }

    /**
     * Toggles the expanded state of this fragment.
     */
    public void toggleExpand() {
        if (!expandState.chartExpanded)
            expandView(getView());
        else
            collapseView(getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ExpandCallback)
            expandListener = (ExpandCallback) getActivity();
    }

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreExpandState();
        Context c = AbstractBaseApplication.appContext;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        ActionBarView actionBarView = (ActionBarView) inflater.inflate(ResourceIds4.actionBarLayout, root, false);
        root.addView(actionBarView);
        actionBar = new ActionBarViewDelegate(actionBarView);
        actionBarView.setHomeListener(new ActionBarView.HomeClickListener() {
            @Override
            public boolean onHomeClicked(View v) {
                toggleExpand();
                return true;
            }
        });

        int flags = !backHidden ? ActionBar.DISPLAY_SHOW_HOME : 0;
        flags |= ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM;
        actionBar.setDisplayOptions(flags);

        if (pendingActions != null) {
            actionBar.setTabs(pendingActions);
            pendingActions = null;
        }
        actionBar.setLogo(DrawableUtils.createTintedDrawable(ResourceIds2.iconExpand, getApp().getChartStyle().getPalette().getIconColor()));

        contentView = createContentView(inflater, root, savedInstanceState);
        if (!actionBarShown)
            actionBar.hideCustomView();
        if (contentView != null)
            root.addView(contentView);
        if (expandState.chartExpanded) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    boolean wasExpandable = expandState.chartExpandable;
                    expandState.chartExpandable = true;
                    expandState.chartExpanded = false;
                    toggleExpand();
                    expandState.chartExpandable = wasExpandable;
                }
            });
        }
        applyBackground(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        placeholderContainer = null;
        actionBar = null;
    }

    /**
     * Collapses the content view.
     */
    public void collapse() {
        collapseView(getView());
    }
}
