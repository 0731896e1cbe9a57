/*
 * Hosts a set of tabs whose indicator views are wrapped into rows by EditableTabWidgetList, with
 * the content of the selected tab shown in a frame and the drawer height following the number of
 * rows. Callers build TabSpec objects with newTabSpec, register them with addTab, and must call
 * setup first, which runs setupViews and stores the LocalActivityManager that activity content
 * needs. The first layout with a non-zero width, or any changed layout, posts rebuildTabs, which
 * places each stored indicator into the rows. Selecting a tab by setCurrentTab, a click or a focus
 * change hides the previous content, builds the new content through the tab's ContentFactory and
 * notifies the OnTabChangeListener; click-enabled tabs only run their click listener instead.
 */
package com.veldefen.ui.views.editableTabs;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class EditableTabHost extends FrameLayout implements ViewTreeObserver.OnTouchModeChangeListener {
    /**
     * TabSpec entries in the order they were added; positions in this list are the tab indices
     * used by setCurrentTab and by the widget list.
     */
    public List tabs;
    public FrameLayout tabContent;
    public EditableTabWidgetList tabWidgetList;
    /**
     * Index of the selected content tab, -1 when none is selected; click-enabled tabs never become
     * current.
     */
    public int currentTab;
    /**
     * Content view of the current tab, produced by its ContentFactory; this is not the indicator
     * view.
     */
    public View currentView;
    public LocalActivityManager activityManager;
    public OnTabChangeListener tabChangeListener;
    /**
     * Given to every indicator view by addTab; it is created in setupViews, so tabs added before
     * that get a null listener.
     */
    public View.OnKeyListener keyListener;
    public SlidingDrawer drawer;
    public View tabContainer;
    public ImageView toggleIcon;
    public TextView toggleLabel;
    public boolean attached;

    public interface OnTabChangeListener {
        void onTabChanged(int tabIndex, String tabTag);
    }

    /**
     * Describes one tab: the indicator to build, and either a content factory or, when
     * clickEnabled is set, a click listener that takes the place of content switching.
     */
    public class TabSpec {
        public ContentFactory contentFactory;
        public IndicatorFactory indicator;
        public View.OnClickListener clickListener;
        public boolean clickEnabled;
        public String tag;
        /**
         * Holds the indicator view built by addTab, which rebuildTabs adds back into the widget
         * list on every rebuild.
         */
        public View contentView;

        public TabSpec(String tag) {
            this.tag = tag;
        }

        public TabSpec setIndicatorView(View view) {
            indicator = new ViewIndicator(view);
            return this;
        }

        /**
         * Marks the tab as click-enabled, so selecting it runs this listener instead of switching
         * content, and addTab stops requiring a content factory.
         */
        public TabSpec setClickListener(View.OnClickListener listener) {
            clickEnabled = true;
            clickListener = listener;
            return this;
        }

        public TabSpec setIntentContent(final Intent intent) {
            // The content comes from an activity started under this tab's tag.
            contentFactory = new ActivityContent(tag, intent);
            return this;
        }

        public String getTag() {
            return tag;
        }

        //--------- Static members
        public static View getContentView(EditableTabHost.TabSpec tabSpec) {
            return tabSpec.contentView;
        }

        public static void setContentView(EditableTabHost.TabSpec tabSpec, View contentView) {
            tabSpec.contentView = contentView;
        }

        public static EditableTabHost.IndicatorFactory getIndicator(EditableTabHost.TabSpec tabSpec) {
            return tabSpec.indicator;
        }

        public static EditableTabHost.ContentFactory getContentFactory(EditableTabHost.TabSpec tabSpec) {
            return tabSpec.contentFactory;
        }

        public static boolean isClickEnabled(EditableTabHost.TabSpec tabSpec) {
            return tabSpec.clickEnabled;
        }

        public static View.OnClickListener getClickListener(EditableTabHost.TabSpec tabSpec) {
            return tabSpec.clickListener;
        }
    }

    /**
     * Each child view is looked up only while its field is still null, then the android.R.id.tabs
     * widget is appended as a row. The widget list gets its host and tab height before addWidget,
     * because styling a row reads the host's panel toggle and sets the drawer height from
     * tabHeight.
     */
    public void setupViews() {
        if (this.tabContainer == null) {
            this.tabContainer = findViewById(ViewIds.tabContainer);
            this.toggleLabel = (TextView) findViewById(ViewIds.toggleLabel);
            ViewStyles.applyDefaultTheme(this.toggleLabel);
            this.toggleIcon = (ImageView) findViewById(ViewIds.toggleIcon);
            this.toggleIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.drawerClosedIcon, AppNavigation.getAppState().getIndicatorStyle().getLightText()));
        }

        if (this.tabWidgetList == null) {
            this.tabWidgetList = (EditableTabWidgetList) findViewById(ViewIds.tabWidgetList);
            this.tabWidgetList.setHost(this);

            // An indicator inflated without a parent and measured with 0 specs (unspecified mode)
            // reports its natural height, used as the height of one row of tabs.
            View view = LayoutInflater.from(getContext()).inflate(ResourceIds4.tabIndicator, this, false);
            view.measure(0, 0);
            this.tabWidgetList.setTabHeight(view.getMeasuredHeight());
        }

        EditableTabWidget widget = (EditableTabWidget) findViewById(android.R.id.tabs);
        this.tabWidgetList.addWidget(widget);

        if (this.tabWidgetList == null) {
            throw new RuntimeException(
                    "Your TabHost must have a TabWidget whose id attribute " +
                    "is 'android.R.id.tabs'");

        }

        // D-pad and Enter keys return false so the indicator handles navigation and clicks itself;
        // any other key moves focus into the content and is dispatched there.
        this.keyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_ENTER:
                        return false;
                }
                tabContent.requestFocus(View.FOCUS_FORWARD);
                return tabContent.dispatchKeyEvent(event);
            }
        };

        // The tab is selected first; for a content tab picked by a user click, focus then moves
        // into the content and the drawer closes if open. Focus-driven selections arrive with
        // fromUser false and leave focus and drawer as they are.
        this.tabWidgetList.setTabClickListener(new EditableTabWidgetList.OnTabClickListener() {
            public void onTabClicked(int tabIndex, boolean fromUser) {
                EditableTabHost.TabSpec tabSpec = (EditableTabHost.TabSpec) tabs.get(tabIndex);
                setCurrentTab(tabIndex);
                if (!EditableTabHost.TabSpec.isClickEnabled(tabSpec) && fromUser) {
                    tabContent.requestFocus(View.FOCUS_FORWARD);
                    if (getDrawer(EditableTabHost.this).isOpened()) {
                        getDrawer(EditableTabHost.this).animateClose();
                    }
                }
            }
        });

        this.tabContent = (FrameLayout) findViewById(ViewIds.tabContent);
        if (this.tabContent == null) {
            throw new RuntimeException(
                    "Your TabHost must have a FrameLayout whose id attribute is " +
                    "'android.R.id.tabcontent'");
        }
    }

    /**
     * Empties all rows, recomputes tabs per row and tab width for this width, and re-adds each
     * stored indicator in list order, so row placement follows the order of tabs. The drawer
     * relayout is posted so it runs after the current pass.
     */
    public void rebuildTabs(final int width) {
        // Does nothing before setupViews has found the widget list.
        if (this.tabWidgetList == null) {
            return;

        }

        this.tabWidgetList.reset();
        this.tabWidgetList.updateLayout(width, tabs.size());

        Iterator i = this.tabs.iterator();
        while (i.hasNext()) {
            EditableTabHost.TabSpec tabSpec = (EditableTabHost.TabSpec) i.next();
            this.tabWidgetList.addView(EditableTabHost.TabSpec.getContentView(tabSpec));

        }

        // Marks currentTab as selected again on the rebuilt rows; -1 falls outside the range
        // setSelectedTab accepts and is ignored.
        this.tabWidgetList.selectTab(this.currentTab);
        // The container is shown only when the tabs needed more than one row.
        if (this.tabWidgetList.getWidgetCount() > 1) {
            this.tabContainer.setVisibility(View.VISIBLE);
        } else {
            this.tabContainer.setVisibility(View.GONE);
        }

        post(new Runnable() {
            public void run() {
                getDrawer(EditableTabHost.this).requestLayout();
                getDrawer(EditableTabHost.this).invalidate();
            }
        });
    }

    /**
     * Resets selection to -1 so the next setCurrentTab with any valid index, including 0, is not
     * skipped as unchanged.
     */
    public final void init() {
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        currentTab = -1;
        currentView = null;

    }

    //--------- PUBLIC
    public EditableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.tabs = new ArrayList(2);
        currentTab = -1;
        currentView = null;
        init();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver treeObserver = getViewTreeObserver();
        if (treeObserver != null) {
            treeObserver.addOnTouchModeChangeListener(this);
        }

        this.attached = true;
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewTreeObserver treeObserver = getViewTreeObserver();
        if (treeObserver != null) {
            treeObserver.removeOnTouchModeChangeListener(this);
        }

        this.attached = false;
    }

    /**
     * Rebuilds on changed bounds or while the widget list holds no tabs, so tabs added before or
     * after the first layout get placed; setupViews must have run before the first layout. The
     * rebuild is posted because it adds and removes child views, and a zero width is skipped
     * because it would give zero tabs per row.
     */
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        if (changed || this.tabWidgetList.getTabCount() == 0) {
            if (width > 0) {
                post(new Runnable() {
                    public void run() {
                        rebuildTabs(width);
                    }
                });
            }

        }

        super.onLayout(changed, l, t, r, b);
    }

    /**
     * An unhandled D-pad up press inside the content, when no focusable view lies above the
     * focused one, moves focus back to the current tab's indicator and plays the navigation sound;
     * every other case returns the children's result.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = super.dispatchKeyEvent(event);
        if (!handled && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP &&
                this.currentView != null && this.currentView.hasFocus()) {
            if (this.currentView.findFocus().focusSearch(View.FOCUS_UP) == null) {
                this.tabWidgetList.getTabViewAt(this.currentTab).requestFocus();
                playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
                return true;
            }
            return handled;
        }

        return handled;
    }

    /**
     * Forwards window focus changes only to the current content view; super is not called.
     */
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        if (this.currentView != null) {
            this.currentView.dispatchWindowFocusChanged(hasFocus);
        }
    }

    /**
     * On leaving touch mode, gives focus to the current tab's indicator when the content either
     * lacks focus or holds it on its root view rather than a descendant.
     */
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (!isInTouchMode && this.currentView != null &&
                    (!this.currentView.hasFocus() || this.currentView.isFocused()) &&
                    this.tabWidgetList != null &&
                    this.tabWidgetList.getTabViewAt(this.currentTab) != null) {
            this.tabWidgetList.getTabViewAt(this.currentTab).requestFocus();

        }
    }

    public boolean isAttached() {
        return this.attached;
    }

    /**
     * Builds the indicator view once and keeps it in the spec; the view is not placed in the rows
     * here, which happens on the next rebuildTabs.
     */
    public void addTab(EditableTabHost.TabSpec tabSpec) {
        // Assert that tab has indicator
        if (EditableTabHost.TabSpec.getIndicator(tabSpec) == null) {
            throw new IllegalArgumentException("you must specify a way to create the tab indicator.");
        }

        if (!EditableTabHost.TabSpec.isClickEnabled(tabSpec) && EditableTabHost.TabSpec.getContentFactory(tabSpec) == null) {
            throw new IllegalArgumentException("you must specify a way to create the tab content");
        }

        View view = EditableTabHost.TabSpec.getIndicator(tabSpec).createView();
        view.setOnKeyListener(this.keyListener);
        EditableTabHost.TabSpec.setContentView(tabSpec, view);

        // Strips are turned off for rows styled from now on, since applyWidgetStyle reads the flag
        // when a row is created.
        if (EditableTabHost.TabSpec.getIndicator(tabSpec) instanceof ViewIndicator) {
            this.tabWidgetList.setStripsEnabled(false);
        }

        this.tabs.add(tabSpec);
    }

    public EditableTabHost.TabSpec newTabSpec(String tag) {
        return new EditableTabHost.TabSpec(tag);
    }

    public EditableTabWidgetList getTabWidgetList() {
        return this.tabWidgetList;
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    public String getCurrentTabTag() {
        // Returns null while no content tab is selected, for example with currentTab at -1.
        if (this.currentTab >= 0 && this.currentTab < this.tabs.size()) {
            return ((EditableTabHost.TabSpec) this.tabs.get(this.currentTab)).getTag();
        }

        return null;
    }

    public View getCurrentView() {
        // Returns the current tab's indicator view from the widget list, not currentView.
        if (this.currentTab >= 0 && this.currentTab < this.tabs.size()) {
            return this.tabWidgetList.getTabViewAt(this.currentTab);
        }

        return null;
    }

    /**
     * Out-of-range indices and the index already current are ignored. A click-enabled tab only
     * runs its listener with a null view, leaving currentTab and the shown content unchanged.
     */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= this.tabs.size() ||
                index == this.currentTab) {
            return;
        }

        EditableTabHost.TabSpec tabSpec = (EditableTabHost.TabSpec) this.tabs.get(index);
        if (EditableTabHost.TabSpec.isClickEnabled(tabSpec)) {
            EditableTabHost.TabSpec.getClickListener(tabSpec).onClick(null);
        } else {
            // The previous content is hidden rather than removed, so an activity view can be shown
            // again later without being re-added.
            if (this.currentTab >= 0) {
                EditableTabHost.TabSpec.getContentFactory((EditableTabHost.TabSpec) this.tabs.get(this.currentTab)).hide();
            }

            this.currentTab = index;
            this.tabWidgetList.selectTab(index);
            this.currentView = EditableTabHost.TabSpec.getContentFactory(tabSpec).createView();
            // Only a view without a parent is attached, so a reused activity view already in
            // tabContent is not added twice.
            if (this.currentView.getParent() == null) {
                this.tabContent.addView(this.currentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }

            // Focus moves into the content only when the tab strip does not hold it, so keyboard
            // movement along the tabs is not interrupted.
            if (!this.tabWidgetList.hasFocus()) {
                this.currentView.requestFocus();
            }

            if (this.tabChangeListener != null) {
                String tabTag = tabSpec.getTag();
                this.tabChangeListener.onTabChanged(this.currentTab, tabTag);
            }
        }
    }

    /**
     * Selects the first tab whose tag equals the argument; when none match it falls back to tab 0,
     * which is ignored if there are no tabs.
     */
    public void setCurrentTabByTag(String tag) {
        for (int i = 0; i < this.tabs.size(); ++i) {
            if (((EditableTabHost.TabSpec) this.tabs.get(i)).getTag().equals(tag)) {
                setCurrentTab(i);
                return;
            }
        }
        setCurrentTab(0);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Returns the host to its state before any tabs: rows emptied, drawer collapsed to zero
     * height, selection reset to -1 and every content view removed, then the tab list is cleared.
     */
    public void clearTabs() {
        this.tabContainer.setVisibility(View.GONE);
        setDrawerHeight(0);
        this.tabWidgetList.reset();
        init();
        this.tabContent.removeAllViews();
        this.tabs.clear();
        requestLayout();
        invalidate();
    }

    /**
     * Needs a drawer to have been set; unlike setDrawerHeight there is no null check here.
     */
    public boolean isDrawerOpened() {
        return this.drawer.isOpened();
    }

    public void closeDrawer() {
        if (this.drawer.isOpened()) {
            this.drawer.animateClose();
        }
    }

    public void setDrawerHeight(int height) {
        if (this.drawer == null) {
            return;
        }

        this.drawer.getLayoutParams().height = height;
        this.drawer.requestLayout();
        this.drawer.invalidate();
    }

    /**
     * A null drawer is accepted and gets no listeners. The listeners swap the toggle label and
     * icon between the opened and closed resources, but only once setupViews has found the label.
     */
    public void setDrawer(SlidingDrawer drawer) {
        this.drawer = drawer;
        if (this.drawer == null) {
            return;
        }

        this.drawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            public void onDrawerClosed() {
                if (EditableTabHost.this.toggleLabel != null) {
                    EditableTabHost.this.toggleLabel.setText(StringRes.drawerClosedLabel);
                    EditableTabHost.this.toggleIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.drawerClosedIcon, AppNavigation.getAppState().getIndicatorStyle().getLightText()));
                }
            }
        });

        this.drawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            public void onDrawerOpened() {
                if (EditableTabHost.this.toggleLabel != null) {
                    EditableTabHost.this.toggleLabel.setText(StringRes.drawerOpenedLabel);
                    EditableTabHost.this.toggleIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.drawerOpenedIcon, AppNavigation.getAppState().getIndicatorStyle().getLightText()));
                }
            }
        });
    }

    /**
     * Must run before any activity content is created, since ActivityContent.createView throws
     * while activityManager is null.
     */
    public void setup(LocalActivityManager aManager) {
        setupViews();
        this.activityManager = aManager;
    }

    public interface IndicatorFactory {
        View createView();
    }

    public interface ContentFactory {
        View createView();
        void hide();
    }

    /**
     * Hands back the same view on every call, so a tab has a single indicator instance.
     */
    public class ViewIndicator implements IndicatorFactory {
        public final View view;

        public ViewIndicator(View v) {
            this.view = v;
        }

        public View createView() {
            return this.view;
        }
    }

    /**
     * Shows the decor view of an activity started under the tab's tag and hides it by setting it
     * to GONE instead of detaching it.
     */
    public class ActivityContent implements ContentFactory {
        public View cachedView;
        public final Intent intent;
        public final String tag;

        public ActivityContent(String tag, Intent intent) {
            this.tag = tag;
            this.intent = intent;
        }

        public View createView() {
            if (EditableTabHost.this.activityManager == null) {
                throw new IllegalStateException(
                        "Did you forget to call 'public void setup(LocalActivityManager activityGroup)'?");
            }

            Window window = EditableTabHost.this.activityManager.startActivity(this.tag, this.intent);
            View decorView = null;
            // A null window leaves decorView null, which is then cached and returned.
            if (window != null) {
                decorView = window.getDecorView();
            }
            // When the manager returns a different decor view than before, the old one is taken
            // out of tabContent so two activity views are not stacked there.
            if (this.cachedView != decorView && this.cachedView != null &&
                    this.cachedView.getParent() != null) {
                tabContent.removeView(this.cachedView);
            }

            this.cachedView = decorView;
            if (decorView != null) {
                // Visibility is restored because hide leaves the cached view GONE while it stays
                // in tabContent.
                decorView.setVisibility(View.VISIBLE);
                decorView.setFocusableInTouchMode(true);
                ((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
            return cachedView;
        }

        public void hide() {
            if (cachedView != null) {
                cachedView.setVisibility(View.GONE);
            }
        }
    }

    //--------- Static members
    public static FrameLayout getTabContent(EditableTabHost tabHost) {
        return tabHost.tabContent;
    }

    public static ImageView getToggleIcon(EditableTabHost host) {
        return host.toggleIcon;
    }

    public static TextView getToggleLabel(EditableTabHost host) {
        return host.toggleLabel;
    }

    public static SlidingDrawer getDrawer(EditableTabHost host) {
        return host.drawer;
    }

    public static List getTabs(EditableTabHost host) {
        return host.tabs;
    }

    public static LocalActivityManager getActivityManager(EditableTabHost host) {
        return host.activityManager;
    }
}
