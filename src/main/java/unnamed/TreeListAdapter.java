/*
 * Adapts a tree of NodeItem values for display. buildTree feeds nodes to the builder grouped by
 * level, and the builder inserts them into the in-memory tree state. createContentView inflates
 * each row, adds the subclass content and refreshes it through updateView, which styles and labels
 * the title. findMatchingNodes collects the nodes whose names contain a query, every value reached
 * from each by repeated getNodeValue calls, and the root. notifyDataSetChanged also reports state
 * 2 to an optional change listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.CheckBoxTriState;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NodeAlreadyInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tree adapter over NodeItem values. Subclasses supply each row's content view through
 * createNodeContent and refresh it through bindContent.
 */
public abstract class TreeListAdapter
  extends TreeChartAdapter
{
  public ChangeListener changeListener;
  public InMemoryTreeStateManager stateManager;
  public Activity activity3;
  public TreeBuilder nodeBuilder;
  /**
   * The nodes in the order buildTree inserted them; clearNodes resets it to an empty list.
   */
  public List visibleNodes;

  public TreeListAdapter(Activity activity, TreeStateManager treeState, int typeCount, NodeItem rootItem, TreeBuilder builder)
  {
    super(activity, treeState, typeCount, rootItem);
    nodeBuilder = builder;
    stateManager = ((InMemoryTreeStateManager)getTreeState());
    activity3 = activity;
  }

  public static CheckBoxTriState createCheckBox(Context context)
  {
    CheckBoxTriState checkBoxTriState = new CheckBoxTriState(context);
    // A square check box, 48 scaled by the application density on each side.
    int k = (int)(48.0F * AbstractBaseApplication.density);
    checkBoxTriState.setLayoutParams(new ViewGroup.LayoutParams(k, k));
    return checkBoxTriState;
  }

  @Override
  public final View updateView(View view, TreeNodeInfo nodeInfo)
  {
    NodeItem nodeItem = ((NodeItem)nodeInfo.getId());
    ViewGroup viewGroup = (ViewGroup)view;
    TextView textView = (TextView)viewGroup.findViewById(ViewIds.nodeTitle);
    // Level-0 rows get the default style, deeper rows the default theme.
    if (nodeInfo.getLevel() == 0)
      ViewStyles.applyDefaultStyle(textView);
    else
      ViewStyles.applyDefaultTheme(textView);
    String str = nodeItem.getName();
    // When the lookup returns a positive id, the title shows that string resource; otherwise it
    // shows the raw name.
    int i = EditableTabActivity.getStringResourceId(str, textView.getContext().getPackageName());
    if (i > 0)
      textView.setText(i);
    else
      textView.setText(str);
    view.setTag(nodeInfo.getId());
    ViewGroup viewGroup2 = (ViewGroup)viewGroup.findViewById(ViewIds.nodeContent);
    // Content is rebound only when a child view exists, as createContentView adds one before
    // calling this.
    if (viewGroup2.getChildCount() > 0)
      bindContent(viewGroup2.getChildAt(0), nodeInfo);
    return viewGroup;
  }

  public Set findMatchingNodes(CharSequence query)
  {
    // An empty query returns an empty set, without the root.
    if (query.length() == 0)
      return new HashSet();
    // Matching is a case-insensitive substring test over the selected nodes only. For example,
    // query "Eu" matches a node named "Europe".
    query = query.toString().toLowerCase();
    HashSet localHashSet = new HashSet();
    Iterator localIterator = stateManager.getSelectedNodes().iterator();
    while (localIterator.hasNext())
    {
      NodeItem nodeItem = (NodeItem)localIterator.next();
      if (nodeItem.getName().toLowerCase().contains(query))
      {
        NodeItem nodeItem2 = (NodeItem)stateManager.getNodeValue(nodeItem);
        // Follows getNodeValue from the matched node until it returns null, adding each value on
        // the way.
        while (nodeItem2 != null)
        {
          localHashSet.add(nodeItem2);
          nodeItem2 = (NodeItem)stateManager.getNodeValue(nodeItem2);
        }
        localHashSet.add(nodeItem);
      }
    }
    // The root is always included for a non-empty query, even when nothing matches.
    localHashSet.add((NodeItem)getRootItem());
    return localHashSet;
  }

  public void clearNodes()
  {
    // Resets the builder and starts a new empty list; the tree state manager itself is not touched
    // here.
    nodeBuilder.reset();
    visibleNodes = new ArrayList();
  }

  public final List filterByLevel(List nodes, int level) {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = nodes.iterator();
    while (localIterator.hasNext()) {
      NodeItem nodeItem = (NodeItem)localIterator.next();
      if (nodeItem.getLevel() == level) {
        localArrayList.add(nodeItem);
      }
    }
    return localArrayList;
  }

  public abstract View createNodeContent(TreeNodeInfo nodeInfo);

  /**
   * Counts selected nodes, not all nodes in the tree.
   */
  public int getNodeCount()
  {
    return stateManager.getSelectedNodes().size();
  }

  public boolean removeSingleNode()
  {
    // Acts only when there is exactly one child under null. Every visible node except that one
    // becomes the expanded set, the indicator width is set to 0, and the single node is expanded.
    // Returns whether this happened.
    List localList = stateManager.getChildren(null);
    if (localList.size() == 1)
    {
      NodeItem nodeItem1 = (NodeItem)localList.get(0);
      HashSet localHashSet = new HashSet(stateManager.getVisibleNodes());
      localHashSet.remove(nodeItem1);
      getTreeState().setExpandedNodes(localHashSet);
      setIndicatorWidth(0);
      InMemoryTreeNode treeNode = stateManager.getNode(nodeItem1);
      stateManager.expandNode((NodeItem)treeNode.getItem());
      return true;
    }
    return false;
  }

  public void buildTree(List nodes)
  {
    // Nodes whose level is negative or at least getTypeCount() are left out of the tree.
    ArrayList localArrayList = new ArrayList();
    // parents are added before their children, level by level
    for (int level = 0; level < getTypeCount(); level++)
      localArrayList.addAll(filterByLevel(nodes, level));
    // visibleNodes holds the reordered list, not the argument.
    visibleNodes = localArrayList;
    for (int i = 0; i < localArrayList.size(); i++)
    {
      NodeItem nodeItem = (NodeItem)localArrayList.get(i);
      addNode(nodeItem, nodeItem.getParent(), nodeItem.getLevel());
    }
  }

  public final void addNode(NodeItem nodeItem, NodeItem parent, int level)
  {
    // A duplicate does not stop buildTree from adding the remaining nodes.
    try
    {
      nodeBuilder.addUnder(parent, nodeItem, level);
    }
    catch (NodeAlreadyInTreeException e)
    {
      // node is already in the tree
    }
  }

  public abstract void bindContent(View view, TreeNodeInfo nodeInfo);

  @Override
  public int computeIndent(TreeNodeInfo nodeInfo)
  {
    // The indent is 40 per level plus 60 for leaves, so a leaf at level 2 gets 140.
    int i = 40 * nodeInfo.getLevel();
    if (!nodeInfo.hasChildren())
      i += 60;
    return i;
  }

  @Override
  public HashMap buildState(InMemoryTreeNode node, boolean state)
  {
    // No state map is built, and applyState is empty.
    return null;
  }

  @Override
  public int getNodeColor(TreeNodeInfo nodeInfo)
  {
    // Level-1 rows use the secondary colour; all other rows use the primary colour.
    int i = AppNavigation.getAppState().getPrimaryColor();
    if (nodeInfo.getLevel() == 1)
      return AppNavigation.getAppState().getSecondaryColor();
    return i;
  }

  @Override
  public long getItemId(int position)
  {
    // Every position reports id 0.
    return 0L;
  }

  @Override
  public void notifyDataSetChanged()
  {
    super.notifyDataSetChanged();
    if (changeListener != null)
      changeListener.onStateChanged(2);
  }

  @Override
  public final View createContentView(TreeNodeInfo nodeInfo) {
    // Inflates a fresh row on each call and inserts the subclass content into its content
    // container. updateView then binds the title and content before the row is returned.
    View view = (RelativeLayout)getActivity().getLayoutInflater().inflate(ResourceIds4.treeNodeRow, null);
    NodeItem nodeItem = (NodeItem)nodeInfo.getId();
    final ViewGroup localViewGroup = (ViewGroup)view.findViewById(ViewIds.nodeContent);
    localViewGroup.addView(createNodeContent(nodeInfo));
    updateView(view, nodeInfo);
    return view;
  }

  @Override
  public void applyState(HashMap state)
  {
  }
}
