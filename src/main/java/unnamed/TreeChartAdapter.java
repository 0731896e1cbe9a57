package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.HashMap;

/**
 *         Adapts a {@link TreeStateManager} to be used in a ListView to show a tree.
 *         The adapter is based on {@link BaseAdapter}. Subclasses create the
 *         content of the entries in {@link #createContentView(TreeNodeInfo)}.
 */

public abstract class TreeChartAdapter extends BaseAdapter implements ListAdapter {

    public final Activity activity;
    public final TreeStateManager treeState;
    public final LayoutInflater inflater;
    public final ShapeDrawable divider;
    public Animation fadeAnimation;
    /**
     * Vertical centering is the default until setGravity changes it.
     */
    public int gravity = Gravity.CENTER_VERTICAL;
    public int indicatorWidth = 0;
    public int viewTypeCount;
    public boolean indented;
    public Object rootItem;
    public Drawable expandedIcon;
    public Drawable collapsedIcon;
    public Drawable defaultIcon;
    /**
     * Id of a row that plays the fade animation once on its next bind; cleared after.
     */
    public String pendingId;
    public boolean showAll = false;
    /**
     * True from selectItem until clearSelection.
     */
    public boolean selecting = false;

    /**
     * Icons start null; getIconOrDefault supplies a fallback drawable wherever one is needed. The
     * divider is a rectangle outline 3 dp wide: at density 2.0 the stroke is 6 px.
     */
    public TreeChartAdapter(final Activity activity, TreeStateManager treeState, int typeCount, Object rootValue) {
        this.rootItem = rootValue;
        this.activity = activity;
        this.treeState = treeState;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewTypeCount = typeCount;
        expandedIcon = null;
        collapsedIcon = null;
        defaultIcon = null;
        fadeAnimation = AnimationUtils.loadAnimation(activity, AnimRes.nodeHighlight);
        divider = new ShapeDrawable(new RectShape());
        Paint paint = divider.getPaint();
        paint.setStrokeWidth(3f * AbstractBaseApplication.density);
        paint.setColor(AbstractBaseApplication.getSessionOrDefault().getAccentColor());
        paint.setStyle(Paint.Style.STROKE);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Sets the expanded icon and updates the indicator width.
     *
     * @param icon the icon to set
     */
    public void setExpandedIcon(Drawable icon) {
        this.expandedIcon = icon;
        updateIndicatorWidth();
    }

    /**
     * When set True children nodes are indented. When set False child nodes
     * are not indented.
     *
     * @param indented if node is indented. Default set at false
     */
    public void setIndented(boolean indented) {
        this.indented = indented;
    }

    /**
     * Sets the collapsed icon and updates the indicator width.
     *
     * @param icon the icon to set
     */
    public void setCollapsedIcon(Drawable icon) {
        this.collapsedIcon = icon;
        updateIndicatorWidth();
    }

    /**
     * Set the width of the space in which an indicator will be created for nodes
     * with children.
     *
     * @param width the new width
     */
    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        updateIndicatorWidth();
    }

    /**
     * Sets the icon used when no other icon applies.
     *
     * @param defaultIcon the icon to set
     */
    public void setDefaultIcon(Drawable defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * Set the gravity of the layout that contains the content view
     *
     * @param gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSelectedIcon(Drawable selectIcon) {
    }

    /**
     * Gets the TreeStateManager that is being managed by this class
     *
     * @return
     */
    public final TreeStateManager getTreeState() {
        return treeState;
    }

    public abstract void applyState(final HashMap state);

    public void onStateSaved(HashMap collection) {
        //empty implementation
    }

    public void onStateRestored(HashMap self) {
        //empty implementation
    }


    public void onNodeClicked(InMemoryTreeNode node) {
        //empty implementation
    }

    public abstract HashMap buildState(final InMemoryTreeNode node, final boolean state);

    /**
     * Refreshes the tree state.
     */
    public void reloadTree() {
        treeState.refresh();
    }

    public void onNodeChanged(final InMemoryTreeNode node, final Object value) {
        //empty implementation
    }

    /**
     * Does nothing unless a selection is active; otherwise it ends the selection and collapses the
     * root item.
     */
    public void clearSelection() {

        if (!selecting) {
            return;
        }
        selecting = false;
        getTreeState().collapseNode(rootItem);

    }

    /**
     * The position is clamped into [0, count - 1]. For example, count 5 and position 9 give 4 and
     * are marked as clamped; position -3 gives 0 and is not marked. With count 0 the position ends
     * at 0 and the root is inserted with no parent and no neighbour.
     */
    public void selectItem(int position) {
        // A root that is already expanded has its selection cleared first.
        if (getTreeState().isNodeExpanded(rootItem)) {
            clearSelection();
        }

        selecting = true;
        int c = getCount();
        boolean clamped = false;
        if (position >= c) {
            position = c - 1;
            clamped = true;
        }
        if (position < 0) {
            position = 0;
        }
        treeState.expandToLevel(position);

        if (c == 0) {
            treeState.insertNode(null, rootItem, null);
        } else {
            Object item = getItemAt(position);
            // A position past the end inserts the root next to the last visible row.
            if (clamped) {
                treeState.insertNode(treeState.getNodeValue(item), rootItem, item);
            } else if (treeState.getNodeLevel(item) != treeState.getSelectedNode().getLevel() && position > 1) {
                int sub = --position;
                item = getItemAt(sub);
                treeState.expandToLevel(sub);
                treeState.insertNode(treeState.getNodeValue(item), rootItem, item);

            } else {
                // Otherwise the root is moved beside the row at the position.
                treeState.moveNode(treeState.getNodeValue(item), rootItem, item);
            }
        }
    }

    /**
     * @param value
     */
    public void expandNode(Object value) {
        // Leaf nodes are ignored.
        final TreeNodeInfo info = treeState.getNodeState(value);
        if (!info.hasChildren()) {
            return;
        }
        // With showAll, the selection is cleared and every ancestor is removed until getNodeValue
        // returns null.
        if (showAll) {
            treeState.selectNode(null);
            // Walk up through all parents of the node
            Object aktu = treeState.getNodeValue(value);
            while (aktu != null) {
                treeState.removeNode(aktu);
                aktu = treeState.getNodeValue(aktu);
            }
        }

        if (info.isExpanded()) {
            treeState.selectNode(value);
        } else {
            treeState.removeNode(value);
        }

    }


    /**
     * A width of zero stays zero. Any other width only grows to fit the wider icon and never
     * shrinks. For example, width 20 with icons 24 and 32 wide becomes 32. An intrinsic width of
     * -1 leaves it unchanged.
     */
    public final void updateIndicatorWidth() {
        if (indicatorWidth == 0) {
            return;
        }
        if (collapsedIcon != null) {
            indicatorWidth = Math.max(getIndicatorWidth(), collapsedIcon.getIntrinsicWidth());
        }
        if (expandedIcon != null) {
            indicatorWidth = Math.max(getIndicatorWidth(), expandedIcon.getIntrinsicWidth());
        }

    }


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Computes the indent of a node based on its level.
     *
     * @param info
     * @return
     */
    public int computeIndent(final TreeNodeInfo info) {
        // For example, level 2, indented, with a width of 24 gives (2 + 1) * 24 = 72 px. Level 0
        // without indentation gives 0.
        return (info.getLevel() + (indented ? 1 : 0)) * getIndicatorWidth();
    }

    public void onChanged() {
    }


    public void removeItemAt(final int pos) {
        Object value = getItemAt(pos);
        treeState.addNode(value);
        treeState.unselectNode(value);
    }

    /**
     * Takes a group node that has no children left out of the tree; unlike removeItemAt it does not
     * make it the dragged node (the row that removeItemAt took stays that).
     */
    public void removeEmptyNode(final InMemoryTreeNode node) {
        treeState.unselectNode(node.getId());
    }

    public final int getIndicatorWidth() {
        return indicatorWidth;
    }


    /**
     * Observers register on the tree state, so changes there refresh the list.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        treeState.registerDataSetObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        treeState.unregisterDataSetObserver(observer);
    }

    public int getTypeCount() {
        return viewTypeCount;
    }

    public Object getRootItem() {
        return rootItem;
    }

    /**
     * pos must be within the visible nodes, or the list lookup throws.
     */
    public Object getItemAt(int pos) {
        return treeState.getVisibleNodes().get(pos);
    }

    public Object getParentItem(Object value) {
        return null;
    }

    /**
     * Gets the number of nodes to be shown on the tree currently
     *
     * @return int value of the number of nodes visible
     */
    public int getCount() {
        return treeState.getVisibleCount();
    }

    public Object getItem(int pos) {
        return getItemId(pos);
    }


    /**
     * The list requires a view type in [0, getViewTypeCount()), so node levels must stay below
     * viewTypeCount.
     */
    public int getItemViewType(int position) {
        return getNodeInfo(position).getLevel();
    }


    /**
     * Returns whether or not the treenodes are stable.
     *
     * @return
     */
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * Gets the .xml layout file that defines the base layout for the row.
     *
     * @return the resource number
     */
    public int getLayoutResource() {
        return ResourceIds4.treeRow;
    }

    /**
     * Gets the information for the node which is visible
     *
     * @param visible_index the index of the node to get the information
     * @return
     */
    public TreeNodeInfo getNodeInfo(int visible_index) {
        return getTreeState().getNodeState(getItemAt(visible_index));
    }

    /**
     * Turns the row into a blank placeholder 58 dp high, 174 px at density 3. The row is tagged
     * with the root item so getView refuses to recycle it as a normal row.
     */
    public final View createEmptyRow(ViewGroup base) {
        base.removeAllViews();
        base.setBackgroundColor(Color.TRANSPARENT);
        base.setMinimumHeight((int) (58 * AbstractBaseApplication.density));
        base.setTag(getRootItem());
        base.requestLayout();

        return base;
    }

    public final View getView(int pos, View convertView, ViewGroup parent) {
        AbstractBaseApplication.logDebug("Creating a view based on " + convertView + " with position " + pos);

        final TreeNodeInfo info = getNodeInfo(pos);
        final ViewGroup base;
        // The row holding the root item is drawn as a placeholder instead of content.
        boolean isSelected =
                getRootItem() == info.getId();
        // A recycled placeholder row is dropped, and a fresh row is inflated in its place.
        if (convertView != null && convertView.getTag() == getRootItem()) {
            convertView = null;
        }
        final View baseView;
        if (convertView == null) {
            AbstractBaseApplication.logDebug("Creating the view a new");

            base = (ViewGroup) inflater.inflate(getLayoutResource(), null);
            if (isSelected) {
                return createEmptyRow(base);
            }
            View view = createContentView(info);
            baseView = bindView(base, view, info, true);
        } else {
            AbstractBaseApplication.logDebug("Reusing the view");
            base = (ViewGroup) convertView;
            if (isSelected) {
                return createEmptyRow(base);
            }
            // A reused row keeps its content view as the first child of the content frame. It is
            // refreshed in place and not added again.
            FrameLayout frame = (FrameLayout) base.findViewById(ViewIds.contentFrame);
            View convertView2 = frame.getChildAt(0);
            updateView(base, info);
            baseView = bindView(base, convertView2, info, false);
        }
        // The pending row animates once; clearing the id stops later binds from replaying it.
        if (info.getId() == pendingId) {
            baseView.requestLayout();
            baseView.startAnimation(fadeAnimation);
            pendingId = null;
        }

        return baseView;
    }

    /**
     * Returns the number of types of Views that will be created by this adapter.
     */
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * Creates the view that holds the information of the given node.
     *
     * @param node_info a TreeNodeInfo for the current node
     * @return a view
     */
    public abstract View createContentView(TreeNodeInfo node_info);

    public abstract View updateView(View view, TreeNodeInfo info);

    /**
     * False unless a selection is active.
     */
    public boolean isCurrentSelected() {
        if (!selecting) {
            return false;
        }
        return treeState.isDescendantOf(treeState.getNodeValue(rootItem), rootItem);
    }

    public abstract int getNodeColor(TreeNodeInfo nodeInfo);

    /**
     * Binding a visible, collapsed parent calls expandNode, so drawing a row can change the tree
     * state.
     */
    public final ViewGroup bindView(final ViewGroup base, final View aktu, final TreeNodeInfo info, boolean mustAdd) {

        base.setBackgroundColor(getNodeColor(info));

        if (info.isVisible() && !info.hasChildren()) {
            base.setBackgroundDrawable(divider);
        } else if (info.hasChildren() && !info.isExpanded() && info.isVisible()) {
            expandNode(info.getId());
            if (info.getLevel() >= 1) {
                base.setBackgroundResource(ResourceIds2.childRowBackground);
            } else {
                base.setBackgroundResource(ResourceIds2.rootRowBackground);
            }

        } else {
            if (info.getLevel() >= 1) {
                base.setBackgroundResource(ResourceIds2.childRowBackground);
            } else {
                base.setBackgroundResource(ResourceIds2.rootRowBackground);

            }
        }
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.gravity = gravity;
        layoutParams.leftMargin = computeIndent(info);

        ((LinearLayout) base.findViewById(ViewIds.indentLayout)).setLayoutParams(layoutParams);

        ImageView image = (ImageView) base.findViewById(ViewIds.indicatorIcon);
        Drawable drawable = getIcon(info);
        image.setImageDrawable(drawable);
        // The icon's background is the default icon, or the fallback resource when none is set.
        image.setBackgroundDrawable(getIconOrDefault(defaultIcon));

        image.setScaleType(ImageView.ScaleType.CENTER);
        image.setTag(info.getId());
        base.setTag(info.getId());
        FrameLayout contentLayout = (FrameLayout) base.findViewById(ViewIds.contentFrame);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves also shift their content by the indent; parent rows do not.
        if (!info.hasChildren() && indicatorWidth != 0) {
            contentParams.leftMargin = computeIndent(info);
        }
        contentLayout.setTag(info.getId());
        // Only a newly inflated row needs its content view added.
        if (mustAdd) {
            contentLayout.addView(aktu, contentParams);
        }
        // Runs last, so parent and top-level rows always end with the theme's group color over any
        // background set above.
        if (info.hasChildren() || info.getLevel() == 0) {

            base.setBackgroundColor(AppNavigation.getAppState().getTheme().getOddRowColor());
        }

        return base;
    }

    /**
     * Gets the icon to be shown for the specified node: for nodes with children,
     * when indentation is on, the collapsed or expanded icon depending on the
     * node's state; otherwise the default icon.
     *
     * @param nodeInfo
     * @return
     */
    public Drawable getIcon(TreeNodeInfo nodeInfo) {
        if (nodeInfo.hasChildren() && indented) {
            if (nodeInfo.isExpanded()) {
                return expandedIcon;
            } else {
                return collapsedIcon;
            }
        }
        return getIconOrDefault(defaultIcon);
    }

    /**
     * With no icon, a new copy of the fallback resource is created on each call. mutate() keeps
     * state changes on that copy from affecting other users of the same resource.
     */
    public Drawable getIconOrDefault(Drawable icon) {
        if (icon == null) {
            return activity.getResources().getDrawable(ResourceIds2.defaultNodeIcon).mutate();
        } else {
            return icon;
        }

    }
}
