/*
 * Provides an abstract expandable list adapter over a list of group objects and a map from each
 * group to its list of children, leaving row views to subclasses. Child lookups go from a position
 * into groups, then through the map to that group's list. One selected child is kept as a packed
 * position and its row is colored with the theme's divider color. The nested header view builds a
 * row with an icon, title, arrow and an optional custom view, and the holder caches those views
 * from a header view and applies theme-tinted images to them.
 */
package com.veldefen.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ViewStyles;

public abstract class MyExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Group objects in display order; each is also a key into children.
     */
    public List groups;
    /**
     * Maps a group to its list of children; a group without an entry counts as having no children
     * in getChildrenCount.
     */
    public Map children;
    /**
     * Packed child position as made by getPackedPositionForChild; PACKED_POSITION_VALUE_NULL means
     * nothing is selected.
     */
    public long selectedPosition = ExpandableListView.PACKED_POSITION_VALUE_NULL;
    public final Context context;
    public final ChartStyle theme;

    public MyExpandableListAdapter(Context context) {
        this(context, new ArrayList(), new HashMap());
    }

    public MyExpandableListAdapter(Context context, List groups, Map children) {
        this.context = context;
        // The application context must be an AbstractBaseApplication, or this cast throws
        // ClassCastException.
        this.theme = ((AbstractBaseApplication) context.getApplicationContext()).getChartStyle();
        this.groups = groups;
        this.children = children;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All child and group ids are 0 and hasStableIds is false, so the list cannot use ids to
        // track rows.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Returns -1 both when the group has no entry and when the child is not in its list.
     */
    public final int indexOfChild(Object group, Object child) {
        List childrenList = (List) children.get(group);
        if (null != childrenList) {
            return childrenList.indexOf(child);
        }
        return -1;
    }

    public final List getChildrenOf(Object group) {
        return (List) children.get(group);
    }

    public final int indexOfGroup(Object group) {
        return groups.indexOf(group);
    }

    /**
     * The group must have a children entry, since getChildrenOf returns the map value directly.
     * Listeners are notified only when something was actually removed.
     */
    public final void removeChild(Object child, Object group) {
        if (getChildrenOf(group).remove(child)) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null view means the row is not on screen, and there is nothing to paint. The row is
     * colored only when the given position equals the current selection; otherwise its background
     * is cleared.
     */
    public void updateChildBackground(View view, long selection) {
        if (view == null)
            return;
        if (selection == selectedPosition) {
            view.setBackgroundColor(theme.getIndicatorStyle().getDividerColor());
        } else {
            view.setBackgroundDrawable(null);
        }
    }

    /**
     * Stores the given list and map as they are and notifies observers so the list redraws.
     */
    public void setData(List data, Map children) {
        this.groups = data;
        this.children = children;
        notifyDataSetChanged();
    }

    /**
     * The old row is cleared before selectedPosition changes, because its flat position is derived
     * from the old value; passing PACKED_POSITION_VALUE_NULL never equals a real selection, so it
     * clears. Flat position minus the first visible position gives the on-screen child index, e.g.
     * flat 12 with first visible 9 gives getChildAt(3).
     */
    public void selectChild(int groupPosition, int childPosition, ExpandableListView list) {
        if (selectedPosition != ExpandableListView.PACKED_POSITION_VALUE_NULL) {
            updateChildBackground(list.getChildAt(list.getFlatListPosition(selectedPosition) - list.getFirstVisiblePosition()),
                    ExpandableListView.PACKED_POSITION_VALUE_NULL);
        }
        selectedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        View v = list.getChildAt(list.getFlatListPosition(selectedPosition) - list.getFirstVisiblePosition());
        updateChildBackground(v, selectedPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) children.get(groups.get(groupPosition))).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry reports 0 children.
        if (children.get(groups.get(groupPosition)) == null) {
            return 0;
        }
        return ((List) children.get(groups.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Row view whose children get ids 1 (icon) and 2 (arrow) in initViews, and 3 for a custom view
     * added by setCustomView.
     */
    public static class ExpandableHeaderView extends RelativeLayout {
        public ImageView iconView;
        public ImageView arrowView;
        public TextView titleView;
        public View customView;

        public ExpandableHeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
            super(context, attrs, defStyle, defStyleRes);
            initViews();
        }

        public ExpandableHeaderView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews();
        }

        public ExpandableHeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews();
        }

        public ExpandableHeaderView(Context context) {
            super(context);
            initViews();
        }

        /**
         * Static accessors used by ExpandableHeaderHolder to pick up the child views.
         */
        public static ImageView getIcon(ExpandableHeaderView view) {
            return view.iconView;
        }

        public static ImageView getArrow(ExpandableHeaderView view) {
            return view.arrowView;
        }

        public static TextView getTitle(ExpandableHeaderView view) {
            return view.titleView;
        }

        public View getCustomView() { return customView; }

        /**
         * Places the view at the right edge with a 10dp margin, right of the title, and gives it
         * id 3, the id the icon's baseline rule already points to. The title's params are then
         * changed so the title shares the custom view's baseline.
         */
        public void setCustomView(View v) {
            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Density scales dp to pixels: at density 2.0 the margin is 20 pixels.
            layout.rightMargin = (int) (10 * AbstractBaseApplication.density);
            layout.addRule(ALIGN_PARENT_RIGHT);
            layout.addRule(RIGHT_OF, titleView.getId());
            customView = v;
            v.setId(3);
            addView(v, layout);

            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            titleLayoutParams.addRule(ALIGN_BASELINE, v.getId());
        }

        /**
         * Builds icon, title and arrow in that order with a 48dp minimum row height; the title is
         * laid out right of the icon, and also at its end when the layout is right-to-left.
         */
        public final void initViews() {
            int minHeight = (int) (48 * AbstractBaseApplication.density);
            setMinimumHeight(minHeight);

            setGravity(Gravity.CENTER_VERTICAL);

            Context context = getContext();
            iconView = new ImageView(context);
            iconView.setId(1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) (5 * AbstractBaseApplication.density);
            params.leftMargin = (int) (10 * AbstractBaseApplication.density);
            // Id 3 is the custom view set later; until one is added, this rule has no anchor.
            params.addRule(ALIGN_BASELINE, 3);
            params.addRule(CENTER_VERTICAL);
            addView(iconView, params);

            titleView = new TextView(context);

            ViewStyles.applyDefaultStyle(titleView);

            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) (5 * AbstractBaseApplication.density);
            params.addRule(RIGHT_OF, iconView.getId());
            params.addRule(CENTER_VERTICAL);
            if (ViewStyles.isRtl()) {
                params.addRule(END_OF, iconView.getId());
            }
            addView(titleView, params);

            arrowView = new ImageView(context);
            arrowView.setId(2);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) (5 * AbstractBaseApplication.density);
            params.addRule(ALIGN_PARENT_RIGHT);
            addView(arrowView, params);
        }
    }

    /**
     * Caches a header view's children so binding a row only touches these fields; theme supplies
     * the tint color.
     */
    public static class ExpandableHeaderHolder {
        public ImageView iconView;
        public ImageView arrowView;
        public TextView titleView;
        public View customView;
        public ChartStyle theme;

        public ExpandableHeaderHolder(ExpandableHeaderView view, ChartStyle theme) {
            this.titleView = ExpandableHeaderView.getTitle(view);
            this.iconView = ExpandableHeaderView.getIcon(view);
            this.arrowView = ExpandableHeaderView.getArrow(view);
            this.customView = view.getCustomView();
            this.theme = theme;
        }

        public void hideIcon() {
            iconView.setVisibility(View.GONE);
        }

        public void showIcon() {
            iconView.setVisibility(View.VISIBLE);
        }

        public void setTitle(CharSequence text) {
            titleView.setText(text);
        }

        /**
         * Picks the expanded or collapsed group image and tints it with the indicator icon color.
         */
        public void setIconExpanded(boolean expanded) {
            if (expanded) {
                iconView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.groupExpanded,
                        theme.getIndicatorStyle().getIconColor()));
            } else {
                iconView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.groupCollapsed,
                        theme.getIndicatorStyle().getIconColor()));
            }
        }

        /**
         * The drawable is looked up by name built from the lowercased theme name, e.g. name Dark
         * gives dark_btn_check_on_holo_dark_bordeless. getIdentifier returns 0 when no such
         * drawable exists, and then checkOn is used instead.
         */
        public void setArrowVisible(boolean show) {
            if (show) {
                arrowView.setVisibility(View.VISIBLE);
                String name = theme.getName();
                Resources resources = titleView.getResources();
                String packageName = titleView.getContext().getPackageName();
                int id = resources.getIdentifier(name.toLowerCase() + "_btn_check_on_holo_dark_bordeless", "drawable", packageName);
                if (id == 0) {
                    id = ResourceIds2.checkOn;
                }
                arrowView.setImageDrawable(DrawableUtils.createTintedDrawable(id,
                        theme.getIndicatorStyle().getIconColor()));
            } else {
                arrowView.setVisibility(View.GONE);
            }
        }

        /**
         * customView is copied when the holder is built, so setCustomView must have been called on
         * the header view before that.
         */
        public void setCustomViewListener(View.OnClickListener l) {
            customView.setVisibility(View.VISIBLE);
            customView.setOnClickListener(l);
        }
    }
}
