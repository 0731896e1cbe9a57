/*
 * Adapts a tree of StateView nodes to a list of tri-state checkboxes and keeps their states
 * consistent across the tree. A checkbox change updates the node, recomputes each ancestor from
 * its children, pushes the new state down the whole subtree, then refreshes the tree and notifies
 * the listener. collectCheckedNodes and applySelection turn a set of nodes into the expanded-node
 * set, always adding ancestors and the root.
 */
package com.veldefen.ui.newsceltick;

import android.app.Activity;
import android.view.View;

import com.veldefen.ui.views.CheckBoxTriState;
import com.veldefen.ui.views.State;
import com.veldefen.ui.views.editableTreeView.NodeNotInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.StateView;
import unnamed.TreeBuilder;
import unnamed.TreeListAdapter;
import unnamed.TreeNodeInfo;

public class CheckableTreeAdapter extends TreeListAdapter {
	public OnNodeChangeListener listener;

	public CheckableTreeAdapter(Activity activity, TreeStateManager stateManager, StateView rootItem, TreeBuilder setup) {
		super(activity, stateManager, 4, rootItem, setup);
	}

	@Override
	public View createNodeContent(TreeNodeInfo node) {
		final CheckBoxTriState cb = TreeListAdapter.createCheckBox(this.getActivity());
		
		// The node info is stored as the checkbox tag, and checkListener reads it back to find
		// which node changed.
		cb.setTag(node);
		cb.setListener(checkListener);
		cb.setState(((StateView)node.getId()).getState());
		return cb;
	}
	
	@Override
	public void bindContent(View view, TreeNodeInfo node) {
		// A recycled checkbox is tagged again with the node it now shows; otherwise a click would
		// change the node it showed before.
		view.setTag(node);
		final StateView item = (StateView)node.getId();
		((CheckBoxTriState)view).setState(item.getState());
	}

	public CheckBoxTriState.StateChangeListener checkListener = new CheckBoxTriState.StateChangeListener() {
		@Override
		public void onStateChanged(CheckBoxTriState checkView, State state) {
			final TreeNodeInfo nodeInfo = (TreeNodeInfo) checkView.getTag();
			final StateView item = (StateView) nodeInfo.getId();
			item.setState(state);
			// Parents are updated before children, and both only change StateView objects; the
			// tree view picks up the result on the refresh that follows.
			updateParentStates(item);
			setChildrenState(nodeInfo, state);
			getTreeState().refresh();
			if (CheckableTreeAdapter.this.listener != null) {
				listener.onSelectionChanged(item);
			}
		}
	};
	
	/**
	 * Works depth-first: each child gets the state, and its own children are reached through the
	 * node info from the state manager. A leaf ends the recursion.
	 */
	public void setChildrenState(TreeNodeInfo nodeInfo, State state){
		if (nodeInfo.hasChildren()) {
			StateView view;
			for (StateView child : (List<StateView>) stateManager.getChildren((StateView) nodeInfo.getId())) {
				view = child;
				view.setState(state);
				setChildrenState(stateManager.getNodeState(view), state);
			}
		}
	}
	
	public void updateParentStates(StateView section) {
		StateView parent = (StateView) stateManager.getNodeValue(section);

		// walk up to the top level; each parent is checked or unchecked only if all its children agree
		while (parent != null) {
			// Example: if the changed node is checked and one sibling is unchecked, the parent
			// becomes PARTIAL_CHECKED. At the next level up, that partial state is compared with
			// the parent's siblings in the same way.
			State consistent = section.getState();
			StateView sibling;
			State siblingState;
			boolean isConsistent = true;

			// Siblings are scanned in both directions from the current node, and each scan stops
			// at the first sibling whose state differs.
			sibling = (StateView) stateManager.getNextSibling(section);
			while (sibling != null) {
				siblingState = sibling.getState();
				sibling = (StateView) stateManager.getNextSibling(sibling);
				if (siblingState != consistent) {
					isConsistent = false;
					break;
				}
			}
			sibling = (StateView) stateManager.getPreviousSibling(section);
			while (sibling != null) {
				siblingState = sibling.getState();
				sibling = (StateView) stateManager.getPreviousSibling(sibling);
				if (siblingState != consistent) {
					isConsistent = false;
					break;
				}
			}
			parent.setState(isConsistent ? consistent : State.PARTIAL_CHECKED);

			section = parent;
			parent = (StateView) stateManager.getNodeValue(section);
		}
	}

	@Override
	public void expandNode(Object value) {
		// Expanding a node is routed through selectNode, which calls the base expandNode.
		StateView selected = (StateView) value;
		selectNode(selected);
	}

	public void selectNode(StateView node) {
		super.expandNode(node);
	}

	public final Set collectCheckedNodes(boolean checkedOnly, Set nodes) {
		Set<StateView> checkedNodes = new HashSet<StateView>();

		for (Object node : nodes) {
			StateView stateView = (StateView) node;
			// With checkedOnly false every node is taken; with it true, only CHECKED nodes count
			// and PARTIAL_CHECKED ones do not.
			if ((checkedOnly && stateView.getState() == State.CHECKED) || !checkedOnly) {
				try {
					// add all ancestors, then the node itself
					StateView temp = (StateView) stateManager.getNodeValue(stateView);
					while (temp != null) {
						checkedNodes.add(temp);
						temp = (StateView) stateManager.getNodeValue(temp);
					}
					checkedNodes.add(stateView);
				} catch (NodeNotInTreeException e) {
					// node is not in the tree, skip it
				}
			}
		}
		// add root node
		checkedNodes.add((StateView) getRootItem());
		return checkedNodes;
	}
	
	public void applySelection(boolean checkedOnly, String filter, Set checkedNodes) {
		checkedNodes = collectCheckedNodes(checkedOnly, checkedNodes);
		TreeStateManager man = getTreeState();

		man.setExpandedNodes(checkedNodes);
		// filter must not be null. A checked-only or filtered view calls expandNode(null) on the
		// state manager, and any other view calls selectNode(null).
		if (checkedOnly || !filter.isEmpty()) {
			stateManager.expandNode(null);
		} else {
			stateManager.selectNode(null);
		}
	}

	public Set getAllNodes() {
		// A new set is returned, so changing it does not change the state manager's selection.
		Set<StateView> stateViews = new HashSet<StateView>();
		stateViews.addAll(stateManager.getSelectedNodes());
		return stateViews;
	}
	
	public void setListener(OnNodeChangeListener listener) {
		this.listener = listener;
	}

	public static interface OnNodeChangeListener {
		void onSelectionChanged(StateView selected);
	}
}
