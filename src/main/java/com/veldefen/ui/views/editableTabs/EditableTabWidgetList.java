/*
 * Lays out tab indicator views in one or more rows, each row an EditableTabWidget stacked in this
 * LinearLayout. updateLayout picks tabs per row and a fixed tab width from the available width,
 * reset empties everything back to the first row, and addView then appends each indicator to the
 * last row or opens a new one. Selection is a flat index across all rows, which getTabViewAt maps
 * back to a row and column. Tab clicks and focus changes reach the host through
 * OnTabClickListener, and each new row resizes the host's drawer.
 */
package com.veldefen.ui.views.editableTabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.ViewIds;

/**
 *
 * TODO:
 *
 * 1. Do not hardcode paddings.
 */
public class EditableTabWidgetList extends LinearLayout implements View.OnFocusChangeListener {
    public EditableTabHost host;
    public boolean stripsEnabled;
    public Drawable dividerDrawable;
    public Drawable leftStripDrawable;
    public Drawable rightStripDrawable;
    public Drawable selectedDrawable;
    public Drawable pressedDrawable;
    public Drawable normalDrawable;
    public List tabWidgets;
    public OnTabClickListener tabClickListener;
    /**
     * Flat index of the selected tab counted across all rows.
     */
    public int selectedIndex;
    /**
     * Fixed indicator width in pixels, or 0 when all tabs fit in one row.
     */
    public int tabWidth;
    public int tabHeight;
    /**
     * Capacity set by updateLayout; addView and getTabViewAt both treat a row as full at
     * tabsPerRow - 1 tabs.
     */
    public int tabsPerRow;
    /**
     * 80 dp in pixels; with density 1.5 this is 120 px.
     */
    public final int minTabWidth = (int) (80F * AbstractBaseApplication.density);

    public interface OnTabClickListener {
        void onTabClicked(int tabIndex, boolean fromUser);
    }

    /**
     * Keeps the indicator's flat index from the moment it was added and reports clicks with
     * fromUser true; addView installs a new one on every rebuild.
     */
    public class TabClickListener implements View.OnClickListener {
        public final int index;

        public void onClick(View view) {
            getTabClickListener(EditableTabWidgetList.this).onTabClicked(this.index, true);
        }

        public TabClickListener(int index) {
            this.index = index;
        }
    }

    public EditableTabWidgetList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyle is not passed on; only attrs reach LinearLayout.
     */
    public EditableTabWidgetList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.selectedIndex = 0;
        this.stripsEnabled = false;
        this.tabWidgets = new ArrayList();
        this.selectedDrawable = null;
        this.pressedDrawable = null;
        this.normalDrawable = null;
    }

    /**
     * Overrides LinearLayout.addView(View) to place a tab indicator, so tabWidgets must already
     * hold a row, as left by reset or addWidget. With 8 tabs at width 480 and 80 px per tab,
     * tabsPerRow is 6 and a row is full once it has a child at index 4: the first five tabs fill
     * row 0 and the sixth opens row 1.
     */
    public void addView(View view) {
        int tabIndex = tabWidgets.size() - 1;
        EditableTabWidget widget = (EditableTabWidget) this.tabWidgets.get(tabIndex);

        if (tabWidth > 0) {
            view.getLayoutParams().width = tabWidth;
        } else {
            // -1 is MATCH_PARENT, used in the single-row case.
            view.getLayoutParams().width = -1;
        }

        int dividerId = ViewIds.tabDivider;
        view.findViewById(dividerId).setBackgroundColor(AppNavigation.getAppState().getColorScheme().getDividerColor());

        // Single-row mode, or the last row still has room: append to it, keeping the divider
        // visible in the first row and hiding it in later rows.
        if ((tabWidth <= 0) || widget.getChildTabViewAt(tabsPerRow - 2) == null) {
            if (tabIndex > 0) {
                view.setBackgroundDrawable(createTabBackground(false));
                view.findViewById(dividerId).setVisibility(View.GONE);
            } else {
                view.setBackgroundDrawable(createTabBackground(false));
                view.findViewById(dividerId).setVisibility(View.VISIBLE);
            }

            view.setPadding(0, 0, 0, 0);
            view.invalidate();
            widget.addView(view);
        } else {
            if (tabIndex >= 0) {
                view.setBackgroundDrawable(createTabBackground(false));
                view.findViewById(dividerId).setVisibility(View.GONE);
            } else {
                view.setBackgroundDrawable(createTabBackground(false));
                view.findViewById(dividerId).setVisibility(View.VISIBLE);
            }

            view.setPadding(0, 0, 0, 0);
            view.invalidate();

            // The last row is full: a new row with weight 1 is registered and styled, which also
            // grows the drawer, and attached through super.addView to bypass this override.
            EditableTabWidget newWidget = new EditableTabWidget(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            params.setMargins(0, 0, 0, 0);
            newWidget.setLayoutParams(params);
            this.tabWidgets.add(newWidget);
            applyWidgetStyle(newWidget);
            newWidget.addView(view);
            super.addView(newWidget);
        }

        // getTabCount() - 1 is read after the view was added, so it is this view's flat index.
        view.setOnClickListener(new TabClickListener(getTabCount() - 1));
        view.setOnFocusChangeListener(this);
    }

    /**
     * Integer division throughout. With minTabWidth 80, width 480 gives 6 per row; 4 tabs leave
     * tabWidth 0 (one row) while 8 tabs give tabWidth 80. A width below one tab gives tabsPerRow 0
     * and tabWidth 0.
     */
    public void updateLayout(int width, int tabCount) {
        this.tabsPerRow = width / minTabWidth;
        tabWidth = 0;
        if (tabsPerRow > 0 && tabsPerRow < tabCount) {
            tabWidth = width / tabsPerRow;
        }
    }

    public void selectTab(int newSelection) {
        int previouslySelected = this.selectedIndex;
        setSelectedTab(newSelection);

        View tabSelected = getTabViewAt(newSelection);
        // Focus moves to the tab only when the selection changed, so reselecting the same index
        // after a rebuild does not take focus.
        if (previouslySelected != newSelection && tabSelected != null) {
            tabSelected.requestFocus();
        }
    }

    public void childDrawableStateChanged(View child) {
        super.childDrawableStateChanged(child);
    }

    public EditableTabWidget getWidgetAt(int index) {
        return (EditableTabWidget) tabWidgets.get(index);
    }

    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * With one row the index is the child position. With several, rows hold tabsPerRow - 1 tabs:
     * for tabsPerRow 6, index 7 maps to row 7 / 5 = 1, column 7 % 5 = 2.
     */
    public View getTabViewAt(int index) {
        if (this.getWidgetCount() == 1) {
            return getWidgetAt(0).getChildAt(index);
        }

        int val = tabsPerRow - 1;
        return getWidgetAt(index / val).getChildAt(index % val);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so a selected tab keeps the
     * selected look while pressed, and the wildcard entry has to stay last. Each call also
     * overwrites the three drawable fields, which then refer to the most recently built
     * background.
     */
    public Drawable createTabBackground(boolean bordered) {
        StateListDrawable localStateListDrawable = new StateListDrawable();
        this.selectedDrawable = createStripDrawable(AppNavigation.getAppState().getColorScheme().getNearBlack(), AppNavigation.getAppState().getColorScheme().getPressedColor(), false);
        this.pressedDrawable = createStripDrawable(AppNavigation.getAppState().getColorScheme().getNearBlack(), AppNavigation.getAppState().getColorScheme().getPressedColor(), bordered);
        this.normalDrawable = createStripDrawable(AppNavigation.getAppState().getColorScheme().getNearBlack(), AppNavigation.getAppState().getColorScheme().getNearBlack(), bordered);
        localStateListDrawable.addState(new int[] { android.R.attr.state_selected }, this.selectedDrawable);
        localStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, this.pressedDrawable);
        localStateListDrawable.addState(StateSet.WILD_CARD, this.normalDrawable);
        return localStateListDrawable;
    }

    /**
     * Sums the indicators held by every row.
     */
    public int getTabCount() {
        int count = 0;
        Iterator i = this.tabWidgets.iterator();
        while (i.hasNext()) {
            count += ((EditableTabWidget) i.next()).getTabCount();

        }

        return count;
    }

    /**
     * Draws the selected child last so it sits on top, shifting the others down: with 4 children
     * and selectedIndex 1, counters 0, 1, 2, 3 give 0, 2, 3, 1.
     */
    public int getChildDrawingOrder(int childCount, int counter) {
        if (counter == childCount - 1) {
            return this.selectedIndex;
        }
        return (counter >= this.selectedIndex) ? (counter + 1) : counter;
    }

    public int getWidgetCount() {
        return this.tabWidgets.size();
    }

    /**
     * Registering a row also styles it and resets the host's drawer height for the new row count.
     */
    public void addWidget(EditableTabWidget newWidget) {
        this.tabWidgets.add(newWidget);
        applyWidgetStyle(newWidget);
    }

    /**
     * Keeps only the first row: every row is emptied, the direct children of this layout are
     * removed, and the first row is registered again, which sizes the drawer for one row.
     * tabWidgets must already hold a row, or get(0) throws.
     */
    public void reset() {
        EditableTabWidget firstWidget = (EditableTabWidget) this.tabWidgets.get(0);

        Iterator i = this.tabWidgets.iterator();
        while (i.hasNext()) {
            EditableTabWidget widget = (EditableTabWidget) i.next();
            widget.removeAllViews();
        }

        this.tabWidgets.clear();
        removeAllViews();
        addWidget(firstWidget);
    }

    /**
     * Indices outside 0 to getTabCount() - 1 are ignored. A stale selectedIndex from a larger tab
     * set is clamped first so the deselect finds a view: with 3 tabs left and selectedIndex 4, it
     * becomes 2.
     */
    public void setSelectedTab(int index) {
        int tabCount = getTabCount();
        if ((index < 0) || (index >= tabCount)) {
            return;
        }

        if (this.selectedIndex >= tabCount) {
            this.selectedIndex = (tabCount - 1);
        }

        getTabViewAt(this.selectedIndex).setSelected(false);
        this.selectedIndex = index;
        getTabViewAt(index).setSelected(true);
    }

    public void setHost(EditableTabHost host) {
        this.host = host;
    }

    public void setStripsEnabled(boolean enabled) {
        this.stripsEnabled = enabled;
        invalidate();
    }

    /**
     * Strip and divider drawables are copied only when set, and only onto the row being styled.
     * The drawer is sized for all rows plus the panel toggle: tabHeight 48, 2 rows and a 40 px
     * toggle give 136. host must be set first, since its views are looked up here.
     */
    public final void applyWidgetStyle(EditableTabWidget widget) {
        if (this.leftStripDrawable != null) {
            widget.setLeftStripDrawable(this.leftStripDrawable);
        }
        if (this.rightStripDrawable != null) {
            widget.setRightStripDrawable(this.rightStripDrawable);
        }
        if (this.dividerDrawable != null) {
            widget.setDividerDrawable(this.dividerDrawable);
        }

        widget.setStripEnabled(this.stripsEnabled);
        int panelToggleHeight = 0;
        View panelToggleView = host.findViewById(ViewIds.panelToggle);
        if (panelToggleView != null) {
            panelToggleView.setBackgroundColor(AppNavigation.getAppState().getPanelColor());
            panelToggleHeight = panelToggleView.getLayoutParams().height;
        }

        host.setDrawerHeight((tabHeight * tabWidgets.size()) + panelToggleHeight);
    }

    /**
     * Lays a solid endColor fill over a solid startColor base. When bordered is true the fill is
     * inset 2 dp on every side, so the base shows as a border.
     */
    public final Drawable createStripDrawable(int startColor, int endColor, boolean bordered) {
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { startColor, startColor });
        gradient.setGradientCenter(0.5F, 0.5F);

        GradientDrawable drawableGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { endColor, endColor });
        drawableGradient.mutate();

        // With density 1.5 the inset is 3 px on each side.
        Drawable inset = new InsetDrawable(drawableGradient, (int) (2F * AbstractBaseApplication.density),
                (int) (2F * AbstractBaseApplication.density), (int) (2F * AbstractBaseApplication.density), (int) (2F * AbstractBaseApplication.density));
        inset.mutate();
        LayerDrawable localLayerDrawable;
        if (bordered) {
            localLayerDrawable = new LayerDrawable(new Drawable[] { gradient, inset });
        } else {
            // Without a border the fill is drawn at full size over the base and hides it.
            localLayerDrawable = new LayerDrawable(new Drawable[] { gradient, drawableGradient });
        }
        localLayerDrawable.mutate();
        return localLayerDrawable;
    }

    /**
     * Registered on each indicator by addView. Focus on the list itself is passed to the selected
     * tab; focus on an indicator selects it and reports fromUser false, so the host switches
     * content without closing the drawer.
     */
    public void onFocusChange(View focusedView, boolean hasFocus) {
        if ((focusedView == this) && (hasFocus) && (getTabCount() > 0)) {
            getTabViewAt(this.selectedIndex).requestFocus();
            return;
        }

        if (hasFocus) {
            int count = getTabCount();
            for (int i = 0; i < count; i++) {
                if (getTabViewAt(i) == focusedView) {
                    setSelectedTab(i);
                    this.tabClickListener.onTabClicked(i, false);
                    return;
                }
            }
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setTabHeight(int height) {
        this.tabHeight = height;
    }

    //--------- Static members
    public static OnTabClickListener getTabClickListener(EditableTabWidgetList list) {
        return list.tabClickListener;
    }

    //--------- Overridden members
    public void setDividerDrawable(Drawable drawable) {
        this.dividerDrawable = drawable;
        requestLayout();
        invalidate();
    }

    /**
     * Passes the enabled state down to every indicator in every row.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int count = getTabCount();
        for (int i = 0; i < count; i++) {
            (getTabViewAt(i)).setEnabled(enabled);
        }
    }
}
