/*
 * A ListView that shows a tree through a TreeChartAdapter and lets the user drag rows within
 * itself or onto a linked second list, dropTargetList. Pressing at or right of a row's drag handle
 * starts a drag in onInterceptTouchEvent, which creates a DragShadow and removes the row.
 * onTouchEvent then moves the shadow and selects the row under the finger as the drop spot,
 * auto-scrolling near the edges. When the finger leaves the list, it hands the drag to
 * handleDragOver on the target list. On release, the move is either cancelled through the tree
 * state, transferred to the target list, or kept. Both selections are then cleared, and the
 * dragged node's value is stored as pendingId on whichever list now holds the node.
 */
package com.veldefen.ui.views.editableTreeView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.HashMap;
import java.util.Iterator;

import unnamed.AlertHelper;
import unnamed.AlertRequest;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.DragShadow;
import unnamed.ResourceIds2;
import unnamed.StringRes;
import unnamed.TreeChartAdapter;
import unnamed.ViewIds;

public class TreeViewList extends ListView {
	/**
	 * These defaults are used unless the app state is named "white"; in that case initDrawables
	 * picks the white variants.
	 */
	public static final int DEFAULT_EXPANDED_ICON = ResourceIds2.iconExpanded;
	public static final int DEFAULT_COLLAPSED_ICON = ResourceIds2.iconCollapsed;

	public Drawable dropIndicator;
	public boolean expandable;
	/**
	 * applyAdapterSettings passes leftIndent to setIndicatorWidth and rightIndent to setGravity.
	 */
	public int leftIndent = 0;
	public int rightIndent = 0;
	public Drawable expandedIcon;
	public Drawable collapsedIcon;
	public Drawable selectorDrawable;
	/**
	 * Always a TreeChartAdapter or null, because setAdapter rejects any other type.
	 */
	public TreeChartAdapter treeAdapter;

	public boolean dragEnabled;
	/**
	 * While this is null, handleDragOver and isOverDropTarget return false and drags stay within
	 * this list.
	 */
	public TreeViewList dropTargetList;
	/**
	 * The row currently selected as the drop spot; on the target list it is updated by the source
	 * list's handleDragOver.
	 */
	public int draggedPosition;
	public float dragOffset;
	public BaseTradingSession dropListener;
	/**
	 * Number of selected target nodes already covered by an alert; it is counted only while
	 * needsRecount is true and then reused.
	 */
	public int matchCount = 0;
	public boolean needsRecount = true;
	public boolean pendingDrop;
	/**
	 * When true, drag moves keep the selection on the dragged row instead of following the finger.
	 */
	public boolean nested;
	public boolean nodeLimitEnabled;
	/**
	 * When false, a release that leaves no selected nodes cancels the move.
	 */
	public boolean allowEmptyRoot;
	public boolean filterEnabled;
	public TextView searchBox;
	public int largeScrollStep;
	public int smallScrollStep;

	public TreeViewList(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Scroll steps scale with screen density; at density 2 they are 48 px and 16 px.
	 */
	public TreeViewList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = AbstractBaseApplication.density;
		largeScrollStep = (int) (24 * density);
		smallScrollStep = (int) (8 * density);
		dragOffset = 0.0f;
		// The icons are loaded before any adapter arrives, so applyAdapterSettings in setAdapter
		// can hand them on.
		initDrawables(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		// A null adapter also resets the cached match count; any other non-TreeChartAdapter throws
		// and leaves the current adapter in place.
		if (adapter == null) {
			treeAdapter = null;
			super.setAdapter(null);
			matchCount = 0;
		} else if (adapter instanceof TreeChartAdapter) {
			treeAdapter = (TreeChartAdapter) adapter;
			// The settings go to the adapter before super.setAdapter, so the first rows are built
			// with them.
			applyAdapterSettings();
			super.setAdapter(treeAdapter);
		} else {
			throw new TreeConfigurationException("The adapter is not of TreeViewAdapter type");
		}
	}

	/**
	 * Needs non-null dropTargetList and dropListener; selected node values must be Strings and
	 * alerts AlertRequests, because of the casts below.
	 */
	public final boolean exceedsNodeLimit() {
		if (needsRecount) {
			Iterator iterator = dropTargetList.treeAdapter.getTreeState().getSelectedNodes().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				String key = (String) iterator.next();
				Iterator iterator1 = dropListener.getSettings().getAlerts().iterator();
				do {
					if (!iterator1.hasNext()) {
						break;
					}
					// The inner break counts each selected key at most once, on the first alert
					// whose instrument key contains it.
					if (AlertHelper.getInstrumentKey((AlertRequest) iterator1.next()).contains(key)) {
						matchCount++;
						break;
					}
				} while (true);
			} while (true);
			needsRecount = false;
		}
		// New alerts needed plus existing alerts; for example, 5 selected with 2 already matched
		// and 10 alerts gives 3 + 10 = 13, which exceeds an account type value of 12.
		int i = (dropTargetList.treeAdapter.getTreeState().getSelectedNodes().size() - matchCount) + dropListener.getSettings().getAlerts().size();
		boolean flag = false;
		if (i > dropListener.getSettings().getAccountType()) {
			flag = true;
		}
		return flag;
	}

	public final boolean handleDragOver(MotionEvent motionEvent) {
		if (dropTargetList == null) {
			return false;
		} else {
			// getLeft and getTop are relative to each view's parent, so this translation into
			// target coordinates holds when both lists share a parent.
			int x = (int) (((getLeft() - dropTargetList.getLeft()) + motionEvent.getX()) - 0.0F);
			int y = (int) (((getTop() - dropTargetList.getTop()) + motionEvent.getY()) + 0.0F);
			int targetPosition = dropTargetList.pointToPosition(x, y);
			// Off any row: a point at or above the top maps to the first visible row, anything
			// else to one past the last visible row.
			if (targetPosition == -1) {
				if (y <= 0) {
					targetPosition = dropTargetList.getFirstVisiblePosition();
				} else {
					targetPosition = dropTargetList.getFirstVisiblePosition() + dropTargetList.getChildCount();
				}
			}
			TreeViewList listview = dropTargetList;
			// For a nested target, the dragged node is re-parented in the target adapter and the
			// target is scrolled to its root item instead of selecting the row under the finger.
			if (listview.nested) {
				if (!listview.treeAdapter.selecting) {
					InMemoryTreeNode node = treeAdapter.getTreeState().getSelectedNode();
					this.dropTargetList.treeAdapter.onNodeChanged(node, treeAdapter.getParentItem(node.getValue()));
					int nodePosition = dropTargetList.treeAdapter.getTreeState().getVisibleNodes().indexOf(treeAdapter.getRootItem());
					listview.draggedPosition = nodePosition;
					int firstVisiblePosition = listview.getFirstVisiblePosition();
					int childCount = dropTargetList.getChildCount();
					// If the root is off screen, jump one screen past it and smooth-scroll back;
					// for example, first visible 10, 8 children and root at 30 give
					// setSelection(22) then smoothScrollToPosition(34).
					if (nodePosition < firstVisiblePosition || nodePosition > firstVisiblePosition + childCount) {
						if (firstVisiblePosition <= nodePosition) {
							childCount = -childCount;
						}
						dropTargetList.setSelection(nodePosition + childCount);
						dropTargetList.smoothScrollToPosition(nodePosition - (childCount / 2));
					}
				}
				return true;
			}
			// The reselect is skipped when the finger is still over the same row and the target is
			// already selecting.
			if (!(listview.draggedPosition == targetPosition && listview.treeAdapter.selecting)) {
				InMemoryTreeNode node = treeAdapter.getTreeState().getSelectedNode();
				this.dropTargetList.treeAdapter.getTreeState().setSelectedNode(node);
				dropTargetList.treeAdapter.selectItem(targetPosition);
				this.dropTargetList.draggedPosition = targetPosition;
			}
			dropTargetList.autoScrollNearEdge(x, y, targetPosition);
			return true;
		}
	}

	/**
	 * Whether the point, in this list's coordinates, lies over the drop target list.
	 */
	public final boolean isOverDropTarget(int x, int y) {
		if (dropTargetList == null) {
			return false;
		}
		int[] here = new int[2];
		int[] there = new int[2];
		getLocationOnScreen(here);
		dropTargetList.getLocationOnScreen(there);
		// Screen locations are used here, so unlike handleDragOver this works even when the two
		// lists have different parents.
		x += here[0] - there[0];
		y += here[1] - there[1];
		// The right and bottom edges are exclusive.
		return x >= 0 && x < dropTargetList.getWidth() && y >= 0 && y < dropTargetList.getHeight();
	}

	public TreeChartAdapter getAdapter() {
		return treeAdapter;
	}

	public final void initDrawables(Context context, AttributeSet attrs) {
		// No divider is drawn, but the 2 dp gap stays and is counted per row by
		// NonScrollableTreeViewList's measuring.
		this.setDivider(null);
		this.setDividerHeight((int) (AbstractBaseApplication.density * 2));
		// In edit mode (layout preview) the icons stay null.
		if (!this.isInEditMode()) {
			if ((AppNavigation.getAppState() != null) && "white".equalsIgnoreCase(AppNavigation.getAppState().getName())) {
				expandedIcon = AbstractBaseApplication.resources.getDrawable(ResourceIds2.iconExpandedWhite);
				collapsedIcon = AbstractBaseApplication.resources.getDrawable(ResourceIds2.iconCollapsedWhite);
			} else {
				expandedIcon = AbstractBaseApplication.resources.getDrawable(DEFAULT_EXPANDED_ICON);
				collapsedIcon = AbstractBaseApplication.resources.getDrawable(DEFAULT_COLLAPSED_ICON);
			}
		}
		expandable = true;
	}

	/**
	 * The edge zones are height / 3.5 deep, and the outer half of each zone scrolls faster. For
	 * height 700: zone 200, half 100; y 50 gives -large, y 150 gives -small, y 550 gives +small
	 * and y 620 gives +large.
	 */
	public final void autoScrollNearEdge(int x, int y, int targetPosition) {
		int height = getHeight();
		int zoneSize = (int) (height / 3.5F);
		int zoneHalf = zoneSize / 2;
		int scrollDelta = 0;

		if (y < zoneSize) {
			scrollDelta = -(y < zoneHalf ? largeScrollStep : smallScrollStep);
		} else if (y > height - zoneSize) {
			scrollDelta = y > height - zoneHalf ? largeScrollStep : smallScrollStep;
		}

		if (scrollDelta != 0) {
			View child = getChildAt(targetPosition - getFirstVisiblePosition());
			if (child != null) {
				// Scrolls by re-anchoring the target row's top; a negative delta pushes it down to
				// reveal earlier rows. If the target row is not on screen, nothing moves.
				setSelectionFromTop(targetPosition, child.getTop() - scrollDelta);
			}
		}
	}

	public void setNodeLimitEnabled(boolean enabled) {
		nodeLimitEnabled = enabled;
	}

	public void setSearchBox(TextView view) {
		searchBox = view;
	}

	public void updateSearchBoxHeight() {
		if (searchBox == null) return;
		int visibleCount = getChildCount();
		int totalCount = getCount();
		ViewGroup.LayoutParams lp = searchBox.getLayoutParams();
		// With more than one row off screen, the box gets 45 dp; otherwise its height is left as
		// is and an empty box only loses focus.
		if (totalCount - visibleCount > 1) {
			lp.height = (int) (45 * AbstractBaseApplication.density);
		} else if (searchBox.getText().toString().length() == 0) {
			searchBox.clearFocus();
		}
		searchBox.requestLayout();
	}

	public void setDropListener(BaseTradingSession session) {
		dropListener = session;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	/**
	 * Must run after initDrawables; the drawables and indents that are not assigned pass through
	 * as null or 0.
	 */
	public final void applyAdapterSettings() {
		treeAdapter.setExpandedIcon(expandedIcon);
		treeAdapter.setCollapsedIcon(collapsedIcon);
		treeAdapter.setGravity(rightIndent);
		treeAdapter.setIndicatorWidth(leftIndent);
		treeAdapter.setDefaultIcon(selectorDrawable);
		treeAdapter.setSelectedIcon(dropIndicator);
		treeAdapter.setIndented(expandable);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Waits 500 ms before scrolling back to the selected node; positions 0 and below are
		// skipped.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				TreeChartAdapter adapter = TreeViewList.getTreeAdapter(TreeViewList.this);
				if (adapter != null) {
					int selectedNodePosition = adapter.getTreeState().getSelectedPosition();
					if (selectedNodePosition > 0) {
						TreeViewList.this.smoothScrollToPosition(selectedNodePosition);
					}
				}
			}

		}, 500);

	}

	/**
	 * Non-null exactly while a drag is running; onInterceptTouchEvent sets it and release or
	 * cancel in onTouchEvent clears it.
	 */
	public DragShadow dragShadow;

	public static TreeChartAdapter getTreeAdapter(TreeViewList treeViewList) {
		return treeViewList.treeAdapter;
	}

	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) motionEvent.getX();
			final int y = (int) motionEvent.getY();
			int position = this.pointToPosition(x, y);

			if (position != AdapterView.INVALID_POSITION) {
				// Assumes each row is a ViewGroup, because of this cast.
				final ViewGroup parent = (ViewGroup) this.getChildAt(position - this.getFirstVisiblePosition());
				View view = parent.findViewById(ViewIds.dragHandle);
				this.dragOffset = 2 * AbstractBaseApplication.density + parent.getHeight();
				// a drag starts only when the touch is on or right of the drag handle
				if (view != null && x >= view.getLeft() + ((View) view.getParent().getParent()).getLeft()) {
					this.dragShadow = new DragShadow(getContext(), parent, motionEvent);
					// draggedPosition is set inside this call; the row is then removed from the
					// adapter and its slot selected as the first drop spot.
					this.treeAdapter.getView((draggedPosition = position), parent, this);
					this.treeAdapter.removeItemAt(draggedPosition);
					this.treeAdapter.selectItem(draggedPosition);
					Vibrator vibrator = ((Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE));

					if (vibrator != null) {
						vibrator.vibrate(30);
					}

					// Returning false without calling super keeps ListView's own interception from
					// starting for this press.
					return false;
				}
			}
		}

		return super.onInterceptTouchEvent(motionEvent);
	}

	public boolean onTouchEvent(MotionEvent arg0) {

		// Without a drag in progress, touches go to ListView as usual.
		if (this.dragShadow == null) {
			return super.onTouchEvent(arg0);
		} else {
			DragShadow dragShadow = this.dragShadow;
			int dx = (int) arg0.getX();
			int dy = (int) arg0.getY();
			int action = arg0.getAction();
			int position;

			switch (action) {
				// ACTION_DOWN falls through and is handled like a move.
				case MotionEvent.ACTION_DOWN:

				case MotionEvent.ACTION_MOVE:
					dragShadow.updatePosition(dx, dy);
					// The finger's y is adjusted by the shadow before finding the row under it.
					position = this.pointToPosition(dx, dragShadow.adjustY(dy));

					if (position == AdapterView.INVALID_POSITION) {
						if (dx <= 0 || dx >= getWidth() || isOverDropTarget(dx, dy)) {
							// left the list sideways, or onto the drop target list stacked above or below
							// it: the drop target list takes over
							this.treeAdapter.clearSelection();
							handleDragOver(arg0);
							return true;
						} else if (dy >= 0) {
							if (dy <= getHeight()) {
								return true;
							}
							position = getFirstVisiblePosition() + getChildCount();
						} else {
							position = 0;
						}
					}

					// Clearing the target's selection keeps only one drop spot visible across the
					// two lists.
					if (dropTargetList != null) {
						dropTargetList.treeAdapter.clearSelection();
					}
					if (nested) {
						if (!this.treeAdapter.selecting) {
							this.treeAdapter.selectItem(draggedPosition);
						}
					} else {
						// The drop row is reselected only when it changes, avoiding repeated
						// adapter updates on every move.
						if (draggedPosition != position) {
							this.treeAdapter.selectItem(position);
							draggedPosition = position;
						}
						autoScrollNearEdge(dx, dy, position);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:

					position = this.pointToPosition(dx, dragShadow.adjustY(dy));
					// Saved before any cancel or transfer, because the selection is cleared
					// further down; the value must be a String.
					String selectionBackup = (String) this.treeAdapter.getTreeState().getSelectedNode().getValue();
					TreeViewList dropTarget = null;

					// Release outcomes, checked in order: over the node limit, nothing selected,
					// released off any row with a target list present (transfer), or no current
					// selection here. The first three cancel, and the last cancels as well.
					if (nodeLimitEnabled && dropListener != null && dragEnabled && exceedsNodeLimit()) {
						treeAdapter.getTreeState().cancelMove();
						Toast.makeText(getContext(), StringRes.nodeLimitExceeded, Toast.LENGTH_SHORT).show();
					} else if (!allowEmptyRoot && treeAdapter.getTreeState().getSelectedNodes().size() == 0) {
						treeAdapter.getTreeState().cancelMove();
					} else if (position == AdapterView.INVALID_POSITION && dropTargetList != null) {
						// dropped outside this list: move the node to the drop target list
						InMemoryTreeNode node = treeAdapter.getTreeState().getSelectedNode();
						// The node's state is packed into a map, applied on the target, and kept
						// only if the target then has a current selection; otherwise the move is
						// cancelled.
						HashMap selectedValuesMap = this.treeAdapter.buildState(node, false);
						dropTargetList.treeAdapter.getTreeState().setSelectedNode(node);
						dropTargetList.treeAdapter.applyState(selectedValuesMap);
						if (dropTargetList.treeAdapter.isCurrentSelected()) {
							dropTarget = this.dropTargetList;
							treeAdapter.getTreeState().expandAll();
							dropTargetList.treeAdapter.onStateRestored(selectedValuesMap);
							treeAdapter.onStateSaved(selectedValuesMap);
						} else {
							treeAdapter.getTreeState().cancelMove();
						}
						this.dropTargetList.treeAdapter.onChanged();
						dropTargetList.treeAdapter.getTreeState().resetSelection();
					}
					else
					if (!this.treeAdapter.isCurrentSelected()) {
						treeAdapter.getTreeState().cancelMove();
					}

					this.treeAdapter.clearSelection();
					if (dropTargetList != null) {
						dropTargetList.treeAdapter.clearSelection();
					}

					// pendingId goes to the list that now holds the node: the target after a
					// successful transfer, otherwise this list.
					if (dropTarget != null) {
						dropTarget.treeAdapter.pendingId = selectionBackup;
					} else {
						this.treeAdapter.pendingId = selectionBackup;
					}
					dragShadow.finish();
					this.dragShadow = null;
					return true;
			}

			// All other actions are consumed while a drag is running.
			return true;
		}

	}

}
