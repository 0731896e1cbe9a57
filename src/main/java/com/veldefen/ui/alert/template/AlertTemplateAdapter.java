/*
 * Builds and renders an editable tree of alert templates in private, shared and network groups, on
 * top of TreeChartAdapter and an in-memory tree state manager. Each of the three setters sorts and
 * stores its list, and rebuildTree runs once the other two lists are also set. rebuildTree adds
 * group headers and items through the TreeBuilder, and nests network templates under their
 * separator-delimited path. Every template node's key is a serialized TemplateTreeItem, which
 * later code parses back for rendering, lookup by id, filtering and default handling. Later
 * changes such as loaded, deleted or re-defaulted templates edit the in-memory manager on the UI
 * thread and then call notifyDataSetChanged. requestTemplateDetails stores selectedKey, and
 * openTemplateEditor reads it when the details response arrives through onTemplateLoaded.
 */
package com.veldefen.ui.alert.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.alert.condition.ComplexAlertCondition;
import com.veldefen.bridge.Alert;
import com.veldefen.swsapi.requests.alert.templates.GetAlertTemplateDetailsRequest;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.alert.template.TemplateTreeItem.TEMPLATE_ITEM_TYPE;
import com.veldefen.ui.views.StrokeButton;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeNode;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.NodeAlreadyInTreeException;
import com.veldefen.ui.views.editableTreeView.TreeStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AlertTemplateDetails;
import unnamed.AlertTemplateInformation;
import unnamed.AppNavigation;
import unnamed.BaseTradingSession;
import unnamed.ChangeListener;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.StudyUtils;
import unnamed.TemplateListView;
import unnamed.TreeBuilder;
import unnamed.TreeChartAdapter;
import unnamed.TreeNode;
import unnamed.TreeNodeInfo;
import unnamed.UserSessionRequest;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class AlertTemplateAdapter extends TreeChartAdapter {
	
	private Activity activity;
	
	private BaseTradingSession connectedUser;
	
	private boolean isEditable;
	
	/**
	 * Key of the node whose details were last requested; openTemplateEditor parses it to fill the
	 * editor's extras, so it must be set before a details response is handled.
	 */
	private String selectedKey;
	
	/**
	 * The superclass tree state, cast once in the constructor. Its getSelectedNodes list is the
	 * set of keys that every lookup by template id below scans.
	 */
	private InMemoryTreeStateManager<String> inMemoryTreeManager;
	
	private TreeBuilder treeBuilder;
	
	private ChangeListener changeListener;
	
	//owner name by request id
	private Map<Integer, String> sharedTemplateNames = new HashMap<Integer, String>();
	
	//owner name by request id
	private Map<Integer, String> privateTemplateNames = new HashMap<Integer, String>();
	
	/**
	 * The group titles are also the keys of the level-0 header nodes. removeItemFromTree compares
	 * parent keys against them so that a header is never pruned.
	 */
	private final String privateGroupTitle = AbstractBaseApplication.resources.getString(StringRes.privateTemplates);
	
	private final String sharedGroupTitle = AbstractBaseApplication.resources.getString(StringRes.sharedTemplates);
	
	private final String networkGroupTitle = AbstractBaseApplication.resources.getString(StringRes.networkTemplates);
	
	private final String defaultGroupTitle = AbstractBaseApplication.resources.getString(StringRes.defaultGroup);
	
	/**
	 * Each list stays null until its setter runs. A null list means that group has not been
	 * received yet, and it blocks rebuildTree.
	 */
	private List<AlertTemplateInformation> sharedTemplates = null;
	
	private List<AlertTemplateInformation> privateTemplates = null;
	
	private List<AlertTemplateInformation> networkTemplates = null;
	
	public AlertTemplateAdapter(Activity activity, 
			BaseTradingSession connectedUser, 
			TreeBuilder treeBuilder,
			TreeStateManager treeStateManager, int demoLevel, String defSelectedItem, boolean isEditable) {
		super(activity, treeStateManager, demoLevel, defSelectedItem);
		this.activity = activity;
		this.connectedUser = connectedUser;
		this.treeBuilder = treeBuilder;
		this.isEditable = isEditable;
		// The given treeStateManager must be an InMemoryTreeStateManager, or this cast throws
		// ClassCastException.
		inMemoryTreeManager = (InMemoryTreeStateManager)getTreeState();
		
	}
	
	/**
	 * Fills a row for one of three node kinds: a level-0 group header, an inner network path node
	 * that has children, or a template leaf. The same view is reused, so each branch sets the
	 * visibility of every button it touches.
	 */
	@Override
	public View updateView(View data, final TreeNodeInfo itemInfo) {
		
		final ViewGroup row = (ViewGroup)data;
		
		final ImageView buttonEdit = (ImageView)row.findViewById(ViewIds.buttonEdit);
		buttonEdit.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconEdit, AppNavigation.getAppState().getTheme().getAccentColor()));
		final ImageView buttonDelete = (ImageView)row.findViewById(ViewIds.buttonDelete);
		buttonDelete.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconDelete, AppNavigation.getAppState().getTheme().getAccentColor()));
		final StrokeButton buttonCreate = (StrokeButton)row.findViewById(ViewIds.buttonCreate);
		ViewStyles.applyDefaultTheme(buttonCreate);
		buttonCreate.setText(StringRes.createTemplate);
		final TextView templateName = (TextView)row.findViewById(ViewIds.templateName);
		ViewStyles.applyDefaultTheme(templateName);
		templateName.setTextColor(AppNavigation.getAppState().getTextColor());
		final TextView templateDescription = (TextView)row.findViewById(ViewIds.templateDescription);
		ViewStyles.applyDefaultTheme(templateDescription);
		templateDescription.setTextColor(AppNavigation.getAppState().getTheme().getSecondaryTextColor());
		templateDescription.setTypeface(templateDescription.getTypeface(), Typeface.ITALIC);
		templateDescription.setTextSize(12);
		TemplateTreeItem item = null;
		
		//proses the menu items
		if (itemInfo.getLevel() == 0) {
			buttonEdit.setVisibility(View.GONE);
			buttonDelete.setVisibility(View.GONE);
			templateDescription.setVisibility(View.GONE);
			templateName.setText(String.class.cast(itemInfo.getId()));
			if (String.class.cast(itemInfo.getId()).equals(privateGroupTitle) && isEditable) {
				buttonCreate.setVisibility(View.VISIBLE);
			} else {
				buttonCreate.setVisibility(View.GONE);
			}
			buttonCreate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCreateTemplate();
				}
			});
		} else {
			buttonCreate.setVisibility(View.GONE);
			// Inner nodes of the network tree are keyed by their full path prefix, so only the
			// last segment is shown. For example, a key "Team<sep>Daily" displays "Daily", where
			// <sep> is TemplateListView.backslash.
			if (itemInfo.hasChildren()) {
				buttonEdit.setVisibility(View.GONE);
				buttonDelete.setVisibility(View.GONE);
				templateDescription.setVisibility(View.GONE);
				if (String.class.cast(itemInfo.getId()).contains(TemplateListView.backslash)) {
					int slash = String.class.cast(itemInfo.getId()).lastIndexOf(TemplateListView.backslash);
					templateName.setText(String.class.cast(itemInfo.getId()).substring(slash+1, String.class.cast(itemInfo.getId()).length()));
				} else {
					templateName.setText(String.class.cast(itemInfo.getId()));
				}
			} else {
				if (isEditable) {
					buttonEdit.setVisibility(View.VISIBLE);
				} else {
					buttonEdit.setVisibility(View.GONE);
				}
				templateDescription.setVisibility(View.VISIBLE);
				
				// The leaf's key is parsed back into a TemplateTreeItem. Its data holds the user
				// name for items built in rebuildTree, the owner name for loaded shared items, and
				// the path for network items.
				item = TemplateTreeItem.parse(String.class.cast(itemInfo.getId()));
				
				//it is possible to delete items only in predefined private group
				final TemplateTreeItem tmpItem = item;
				// Delete is offered only when the item's data equals the logged-in user name and
				// the adapter is editable. Otherwise the edit button shows the view icon but still
				// opens the details.
				if (connectedUser.getSettings().getUserName().equals(item.getData()) && isEditable) {
					buttonDelete.setVisibility(View.VISIBLE);
				} else {
					buttonDelete.setVisibility(View.GONE);
					buttonEdit.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.iconView, AppNavigation.getAppState().getTheme().getAccentColor()));
				}
				
				// A template's default state comes from the selected flag encoded in its key, and
				// is shown as a " (default)" suffix.
				if (item.isSelected()) {
					templateName.setText(item.getTitle() + " (default)");
				} else {
					templateName.setText(item.getTitle());
				}
				templateDescription.setText(item.getSubtitle());
				
				buttonEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestTemplateDetails(itemInfo, tmpItem);
					}
				});
				
				buttonDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete request carries the template id (the item position). The node
						// is removed locally right away, without waiting for a reply.
						Alert.sendRequest(new UserSessionRequest(
								connectedUser.getSettings().getUserName(), tmpItem.getPosition()), connectedUser.getClientFactory());
						String keyForRemoval = String.class.cast(itemInfo.getId());
						removeItemFromTree(keyForRemoval);
					}
				});
				
			}
		}
		
		// The row is tagged with the node key so that callers can map a view back to its node.
		data.setTag(itemInfo.getId());
		
		return row;
	}
	
	/**
	 * Inserts a node and silently ignores NodeAlreadyInTreeException, so an existing key keeps its
	 * place.
	 */
	private void addTreeNodeSafely(String keyForInsert, String newKey, String root) {
		try {
			inMemoryTreeManager.insertNode(keyForInsert, newKey, root);
		} catch (NodeAlreadyInTreeException e) {
			///do nothing
		}
	}
	
	private void moveTreeNodeSafely(String keyForInsert, String newKey, String newRoot) {
		try {
			inMemoryTreeManager.moveNode(keyForInsert, newKey, newRoot);
		} catch (NodeAlreadyInTreeException e) {
			///do nothing
		}
	}
	
	/**
	 * Expects privateTemplates, sharedTemplates and networkTemplates all to be non-null; every
	 * setter checks this before calling. A selectedTemplateId of -1 means no template is marked as
	 * the default.
	 */
	private void rebuildTree(int selectedTemplateId) {
		
		
		String userName = connectedUser.getSettings().getUserName();
		
		// The private header is always added, even when there are no private templates, so the
		// create button stays reachable.
		addTreeItem(privateGroupTitle, 0);
		
		for (int i = 0; i < privateTemplates.size(); i++) {
			// Templates that are also in the shared list are left out of the private group.
			// contains relies on AlertTemplateInformation.equals.
			if (sharedTemplates != null) {
				if (sharedTemplates.contains(privateTemplates.get(i))) {
					continue;
				}
			}
    		TemplateTreeItem item = new TemplateTreeItem(privateTemplates.get(i).getTemplateId(), 
    				privateTemplates.get(i).getTemplateName(), privateTemplates.get(i).getTemplateDescription(), TEMPLATE_ITEM_TYPE.PRIVATE, userName);
    		if (selectedTemplateId != -1 && privateTemplates.get(i).getTemplateId() == selectedTemplateId) {
				item.setSelected(true);
			}
    		addTreeItem(item.toString(), 1);
    	}
		
		// The shared header appears only when at least one shared template exists.
		if (!sharedTemplates.isEmpty()) {
			addTreeItem(sharedGroupTitle, 0);
		}
		
		for (int i = 0; i < sharedTemplates.size(); i++) {
    		TemplateTreeItem item = new TemplateTreeItem(sharedTemplates.get(i).getTemplateId(), 
    				sharedTemplates.get(i).getTemplateName(), sharedTemplates.get(i).getTemplateDescription(), TEMPLATE_ITEM_TYPE.SHARED, userName);
    		if (selectedTemplateId != -1 && item.getPosition() == selectedTemplateId) {
    			item.setSelected(true);
    		}
    		addTreeItem(item.toString(), 1);
    		
    		// Keys differ by item type and selected flag. To remove a private node for the same
    		// template, the key is rebuilt with the PRIVATE type and the same selected state, so
    		// the string matches exactly.
    		if (privateTemplates != null && privateTemplates.contains(sharedTemplates.get(i))) {
    			item = new TemplateTreeItem(sharedTemplates.get(i).getTemplateId(), 
        				sharedTemplates.get(i).getTemplateName(), sharedTemplates.get(i).getTemplateDescription(), TEMPLATE_ITEM_TYPE.PRIVATE, userName);
        		if (selectedTemplateId != -1 && item.getPosition() == selectedTemplateId) {
        			item.setSelected(true);
        		}
        		removeItemFromTree(item.toString());
    		}
    	}
		
		// A LinkedHashSet drops duplicate entries but keeps first-seen order. The field is then
		// replaced with the deduplicated list.
		if (!networkTemplates.isEmpty()) {
			Set<AlertTemplateInformation> listShared = new LinkedHashSet<AlertTemplateInformation>(networkTemplates);
			networkTemplates = new ArrayList<AlertTemplateInformation>();
			networkTemplates.addAll(listShared);
			// Each node of the built network tree is added at its own level, with the network
			// header node at level 0.
			for (TreeNode node : (Iterable<TreeNode>) buildNetworkTree(networkTemplates, selectedTemplateId)) {
				addTreeItem((String)node.key, node.getLevel());
			}
		}
		
		if (changeListener != null) {
			changeListener.onStateChanged(2);
		}
	}
	
	/**
	 * Builds a tree whose root is the network header. Under it sit path nodes keyed by cumulative
	 * path prefixes, and template leaves hang under the deepest path node. A blank path falls back
	 * to the default group.
	 */
	private TreeNode buildNetworkTree(List<AlertTemplateInformation> templates, int selectedTemplateId) {
		TreeNode rootNode = new TreeNode(networkGroupTitle);
		
		for (int i = 0; i < templates.size(); i++) {
			String path = templates.get(i).getTemplatePath();
			if (StringUtils3.isBlank(path)) {
				path = defaultGroupTitle;
			}
			TreeNode rootLevel = null;
			TemplateTreeItem item = new TemplateTreeItem(templates.get(i).getTemplateId(), 
	    				templates.get(i).getTemplateName(), templates.get(i).getTemplateDescription(), TEMPLATE_ITEM_TYPE.NETWORK, path);
			if (selectedTemplateId != -1 && templates.get(i).getTemplateId() == selectedTemplateId) {
				item.setSelected(true);
			}
			// A path without the separator uses one folder directly under the root, which is found
			// or created. findChildNode matches any key that contains the path text.
			if (!path.contains(TemplateListView.backslash)) {
				TreeNode foundNode = findChildNode(rootNode, path);
				if (foundNode == null) {
					TreeNode newNode = rootNode.child(path);
					newNode.child(item.toString());
				} else {
					foundNode.child(item.toString());
				}
			} else {
				// The path "A<sep>B<sep>C" is processed as the tokens "A", "A<sep>B" and
				// "A<sep>B<sep>C". Each token is looked up, or created under the node for its
				// prefix up to the last separator.
				String[] splitted = path.split(TemplateListView.doubleBackslash);
				String currentToken = splitted[0];
				for (int index = 0; index < splitted.length; index++) {
					TreeNode foundNode = findChildNode(rootNode, currentToken);
					if (foundNode == null) {
						int slash = currentToken.lastIndexOf(TemplateListView.backslash);
						TreeNode rootForSearch = null;
						// A first-level token has no separator, so it is created directly under
						// the root. For deeper tokens the parent is searched from the root by its
						// prefix, and if no parent is found nothing is created at that level.
						if (slash == -1) {
							rootForSearch = rootNode;
						} else {
							rootForSearch = findChildNode(rootNode, currentToken.substring(0, slash));
						}
						if (rootForSearch != null) {
							rootLevel = rootForSearch.child(currentToken);
						}
					} else {
						rootLevel = foundNode;
					}
					if (index < splitted.length - 1) {
						currentToken += TemplateListView.backslash + splitted[index + 1];
					}
				}
				// The item attaches to the last node found or created. If no level could be
				// resolved, the template is not added.
				if (rootLevel != null) {
					rootLevel.child(item.toString());
				}
			}
		}
		
		return rootNode;
		
	}
	
	/**
	 * Expands the node first (through the superclass, not the override below) so that it is in the
	 * visible list. Then it scrolls three rows past its index; a key that is not visible gives
	 * index -1, which scrolls to position 2.
	 */
	public void scrollToItem(String key) {
		//first walk through nodes and make them visible
    	super.expandNode(key);
    	//get index in the visible list of item
    	if (inMemoryTreeManager.treeView == null) {
    		return;
    	}
    	
    	List<String> visibleNodes = inMemoryTreeManager.getVisibleNodes();
    	int index = visibleNodes.indexOf(key);
    	
    	inMemoryTreeManager.treeView.smoothScrollToPosition(index + 3);

	}
	
	/**
	 * An empty constraint collapses everything by clearing the expanded set. Otherwise every key
	 * containing the lowercased text is matched case-insensitively, which can include any text
	 * serialized into a template key. Each match's ancestors are expanded by walking getNodeValue
	 * up to null, and the root item is always expanded.
	 */
	public void filterItems(CharSequence constraint) {
	    if (constraint.length() == 0) {
	        getTreeState().setExpandedNodes(new HashSet<String>());
	    } else {
	    	constraint = constraint.toString().toLowerCase();
	    	Set<String> showedItems = new HashSet<String>();
	    	List<String> selectedItems = inMemoryTreeManager.getSelectedNodes();
	    	for (Iterator<String> it = selectedItems.iterator(); it.hasNext();) {
	    		String item = it.next();
	    		if (item.toLowerCase().contains(constraint.toString())) {
	    			String parent = (String) inMemoryTreeManager.getNodeValue(item);
	    			while (parent != null) {
	    				showedItems.add(parent);
	    				parent = (String) inMemoryTreeManager.getNodeValue(parent);
	    			}
	    			showedItems.add(item);
	    		}
	    	}
	    	showedItems.add((String)getRootItem());
	        getTreeState().setExpandedNodes(showedItems);
	    }
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Parses each key and returns the first one whose selected flag is set, or null when none is.
	 */
	public TemplateTreeItem findDefaultItem() {
		List<String> selectedItems = inMemoryTreeManager.getSelectedNodes();
		for (int index = 0; index < selectedItems.size(); index++) {
			TemplateTreeItem item = TemplateTreeItem.parse(selectedItems.get(index));
			if (item.isSelected()) {
				return item;
			}
		}
    	
    	return null;
    }
	
	@Override
	public int computeIndent(TreeNodeInfo itemInfo) {

		// Each level indents by 40, and leaves get 20 more. For example, a level-1 template leaf
		// gets 60 and a level-2 path node gets 80.
		int indent = itemInfo.getLevel() * 40;
		
		if (!itemInfo.hasChildren()) {
			indent += 20;
		}
		
		return indent;
	}
	

	@Override
	public HashMap buildState(InMemoryTreeNode itemInfo, boolean isLoadMore) {
		return null;
	}

	public void addToSharedGroup(Integer position) {
    	InMemoryTreeNode groups = inMemoryTreeManager.getNode(sharedGroupTitle);
    	addItemToGroup(position, groups);
    }
	
	public void addToPrivateGroup(Integer position) {
		InMemoryTreeNode groups = inMemoryTreeManager.getNode(privateGroupTitle);
		addItemToGroup(position, groups);
	}
	
	/**
	 * Moves the first node whose template id equals position under the given group, by removing
	 * its key and re-inserting the same key there. Only the first match moves.
	 */
	private void addItemToGroup(int position, InMemoryTreeNode groups) {
		List<String> items = inMemoryTreeManager.getSelectedNodes();
		for (int index = 0; index < items.size(); index++) {
			String itemForInsert = items.get(index);
			TemplateTreeItem item = TemplateTreeItem.parse(itemForInsert);
			if (position == item.getPosition()) {
				removeItemFromTree(itemForInsert);
				addTreeNodeSafely(String.class.cast(groups.getKey()), itemForInsert, null);
				break;
			}
		}
	}
	
	/**
	 * The default flag is part of each node key, so changing the default means replacing nodes.
	 * The old default's node is swapped for an unflagged copy, then the node with templateId is
	 * swapped for a flagged copy, all on the UI thread.
	 */
	public void selectItemById(final int templateId) {
		activity.runOnUiThread(new Runnable() {
			//replaces the node of the item by one with the new default state at the same place
			public final void applyItemState(TemplateTreeItem item, boolean isDefault) {
				String oldKey = item.toString();
				String nextSibling = (String) inMemoryTreeManager.getNextSibling(oldKey);
				String parent = (String) inMemoryTreeManager.getNodeValue(oldKey);
				// The new key is placed relative to the next sibling, or relative to the previous
				// sibling when the old node is last. The old key is then dropped with the same
				// addNode/unselectNode pair that removeItemFromTree uses.
				if (nextSibling != null) {
					item.setSelected(isDefault);
					moveTreeNodeSafely(parent, item.toString(), nextSibling);
					inMemoryTreeManager.addNode(oldKey);
					inMemoryTreeManager.unselectNode(oldKey);
				} else {
					String previousSibling = (String) inMemoryTreeManager.getPreviousSibling(oldKey);
					item.setSelected(isDefault);
					addTreeNodeSafely(parent, item.toString(), previousSibling);
					inMemoryTreeManager.addNode(oldKey);
					inMemoryTreeManager.unselectNode(oldKey);
				}
			}
			
			@Override
			public void run() {
				TemplateTreeItem defaultItem = findDefaultItem();
				if (defaultItem != null) {
	        		applyItemState(defaultItem, false);
	        	}
                // Keys are fetched again after the first swap so that the search sees the replaced
                // node's new key.
                List<String> selectedItems = inMemoryTreeManager.getSelectedNodes();
                TemplateTreeItem newDefaultItem = null;
				for (int index = 0; index < selectedItems.size(); index++) {
	    			TemplateTreeItem item = TemplateTreeItem.parse(selectedItems.get(index));
	    			if (item.getPosition() == templateId) {
	    				newDefaultItem = item;
	    				break;
	    			}
	    		}
				if (newDefaultItem != null) {
					// Items with position -1 are never flagged as the default.
					if (newDefaultItem.getPosition() != -1) {
						applyItemState(newDefaultItem, true);
					}
				}
				
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Expanding a node also scrolls to it. scrollToItem calls super.expandNode, so this override
	 * does not recurse.
	 */
	@Override
	public void expandNode(Object node) {
		scrollToItem((String)node);
	}

	@Override
	public void applyState(HashMap normalItemsLevelMap) {
		
	}
	
	public void openCreateTemplate() {
		Intent i = new Intent();
		
		Bundle bundle = new Bundle();
		// "isEdit" false opens the editor in create mode; openTemplateEditor sets it to true.
		bundle.putBoolean("isEdit", false);
		
		i.putExtras(bundle);
		i.setClass(activity, EditAlertTemplateActivity.class);
        activity.startActivity(i);
	}
	
	@Override
	public int getNodeColor(TreeNodeInfo itemInfo) {
		// Headers (level 0) use the header color, level-1 rows use the odd-row color, and deeper
		// rows keep the panel color.
		int backgroundColor = AppNavigation.getAppState().getPanelColor();
		switch (itemInfo.getLevel()) {
			case 0:
				backgroundColor = AppNavigation.getAppState().getHeaderBackgroundColor();
				break;
			case 1:
				backgroundColor = AppNavigation.getAppState().getOddRowColor();
				break;
			default:
				break;
		}
		return backgroundColor;
	}

	@Override
	public View createContentView(final TreeNodeInfo treeNodeInfo) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The row is inflated without a parent and then filled by updateView, which also handles
		// rebinding recycled rows.
		final RelativeLayout row = (RelativeLayout)inflater.inflate(ResourceIds4.templateRow, null);
		return updateView(row, treeNodeInfo);
	}
	
	/**
	 * Sends one info request per id and records ownerName under each request id, so
	 * onTemplateLoaded can file the result in the private group.
	 */
	public void loadPrivateTemplates(String username, String ownerName, int[] ids) {
		for (int index = 0; index < ids.length; index++) {
			requestTemplateInfo(username, ownerName, ids[index], true);
		}
	}
	
	public void loadSharedTemplates(String username, String ownerName, int[] ids) {
		// Shares whose owner is the logged-in user, or whose owner is blank, are ignored here.
		// removeSharedTemplates applies the same guard.
		if (connectedUser.getSettings().getUserName().equals(ownerName) || StringUtils3.isBlank(ownerName)) {
			return;
		}
		for (int index = 0; index < ids.length; index++) {
			requestTemplateInfo(username, ownerName, ids[index], false);
		}
	}
	
	public void removeSharedTemplates(String username, String ownerName, int[] ids) {
		if (connectedUser.getSettings().getUserName().equals(ownerName) || StringUtils3.isBlank(ownerName)) {
			return;
		}
		removeTemplatesById(username, ownerName, ids);
	}
	
	/**
	 * Removes every node whose parsed template id is in ids. Each removal goes through
	 * removeItemFromTree.
	 */
	public void removeTemplatesById(String username, String ownerName, int[] ids) {
		List<Integer> listIds = new ArrayList<Integer>(ids.length);
		for (int i : ids) {
			listIds.add(i);
		}
		List<String> selectedItems = inMemoryTreeManager.getSelectedNodes();
        for (int index = 0; index < selectedItems.size(); index++) {
			TemplateTreeItem item = TemplateTreeItem.parse(selectedItems.get(index));
			if (listIds.contains(item.getPosition())) {
				removeItemFromTree(selectedItems.get(index));
			}
		}
	}
	
	public void openTemplateItem(int id, TreeNodeInfo item) {
		TemplateTreeItem treeItem = TemplateTreeItem.parse(String.class.cast(item.getId()));
		requestTemplateDetails(item, treeItem);
	}
	
	/**
	 * Adds a loaded shared or private template to the tree, otherwise opens the template editor.
	 * @param templateId
	 */
	public void onTemplateLoaded(final int templateId, final AlertTemplateDetails details, final AlertTemplateInformation info) {
		if (info != null && sharedTemplateNames.containsKey(templateId)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					String name = sharedTemplateNames.get(templateId);
					List<String> items = inMemoryTreeManager.getSelectedNodes();
					TemplateTreeItem item = new TemplateTreeItem(info.getTemplateId(), 
							info.getTemplateName(), info.getTemplateDescription(), TEMPLATE_ITEM_TYPE.SHARED, name);
					// A shared template goes under a node keyed by the owner name. If that node
					// does not exist yet, it is first created under the network header.
					if (items.contains(name)) {
						InMemoryTreeNode groups = inMemoryTreeManager.getNode(name);
						addTreeNodeSafely(String.class.cast(groups.getKey()), item.toString(), null);
					} else {
						InMemoryTreeNode groups = inMemoryTreeManager.getNode(networkGroupTitle);
						addTreeNodeSafely(String.class.cast(groups.getKey()), name, null);
						addTreeNodeSafely(name, item.toString(), null);
					}
					notifyDataSetChanged();
				}
			});
		} else if (info != null && privateTemplateNames.containsKey(templateId)) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					TemplateTreeItem item = new TemplateTreeItem(info.getTemplateId(), 
							info.getTemplateName(), info.getTemplateDescription(), TEMPLATE_ITEM_TYPE.PRIVATE, privateTemplateNames.get(templateId));
					InMemoryTreeNode groups = inMemoryTreeManager.getNode(privateGroupTitle);
					addTreeNodeSafely(String.class.cast(groups.getKey()), item.toString(), null);
					notifyDataSetChanged();
				}
			});
		} else {
			openTemplateEditor(details);
		}
	}
	
	/**
	 * The anonymous Comparable returns 0 for any key that contains prefix and 1 otherwise,
	 * including null. For example, prefix "Ops" gives 0 for "Ops", for "Ops<sep>Daily" and for
	 * "DevOps".
	 */
	private TreeNode findChildNode(TreeNode rootNode, final String prefix) {
		return rootNode.findChild(new java.lang.Comparable<String>() {

			@Override
			public int compareTo(String other) {
				int superResult = 0;
				if (other == null) {
					superResult = 1;
				} else if (!other.contains(prefix)) {
					superResult = 1;
				}
				return superResult;
			}
			
		});
	}
	
	public void setNetworkTemplates(List<AlertTemplateInformation> templates, int selectedTemplateId) {
		// Sorts by name first. Collections.sort is stable, so the later sort by path keeps names
		// in order within each path.
		Collections.sort(templates, new Comparator<AlertTemplateInformation>() {
			public int compare(AlertTemplateInformation a1, AlertTemplateInformation a2) {
				int superResult = StringUtils3.compareStrings(a1.getTemplateName(), a2.getTemplateName(), true);
				return superResult;
			}
		});
		
		// Blank paths are overwritten with the default group title on the caller's objects, so
		// both the path sort and buildNetworkTree see the same value.
		for (int i = 0; i < templates.size(); i++) {
			if (StringUtils3.isBlank(templates.get(i).getTemplatePath())) {
				templates.get(i).setTemplatePath(defaultGroupTitle);
			}
		}
		
		Collections.sort(templates, new Comparator<AlertTemplateInformation>() {
			public int compare(AlertTemplateInformation a1, AlertTemplateInformation a2) {
				int superResult = 0;
				// The default group is compared as if its path were "zzz", which places it after
				// paths that sort before that string. Two default-group entries compare equal and
				// keep their name order.
				if (defaultGroupTitle.equals(a1.getTemplatePath()) && defaultGroupTitle.equals(a2.getTemplatePath())) {
					superResult = 0;
				} else if (defaultGroupTitle.equals(a1.getTemplatePath())) {
					superResult = StringUtils3.compareStrings("zzz", a2.getTemplatePath(), true);
				} else if (defaultGroupTitle.equals(a2.getTemplatePath())) {
					superResult = StringUtils3.compareStrings(a1.getTemplatePath(), "zzz", true);
				} else {
					superResult = StringUtils3.compareStrings(a1.getTemplatePath(), a2.getTemplatePath(), true);
				}
				return superResult;
			}
		});
		
		networkTemplates = templates;
		if (privateTemplates != null && sharedTemplates != null) {
			rebuildTree(selectedTemplateId);
		}
	}
	
	public void setPrivateTemplates(List<AlertTemplateInformation> templates, int selectedTemplateId) {
		// The caller's list is stored and sorted in place by name. setSharedTemplates does the
		// same.
		privateTemplates = templates;
		Collections.sort(privateTemplates, new Comparator<AlertTemplateInformation>() {
			public int compare(AlertTemplateInformation a1, AlertTemplateInformation a2) {
				int superResult = StringUtils3.compareStrings(a1.getTemplateName(), a2.getTemplateName(), true);
				return superResult;
			}
		});
		
		if (sharedTemplates != null && networkTemplates != null) {
			rebuildTree(selectedTemplateId);
		}
	}
	
	public void setSharedTemplates(List<AlertTemplateInformation> templates, int selectedTemplateId) {
		sharedTemplates = templates;
		Collections.sort(sharedTemplates, new Comparator<AlertTemplateInformation>() {
			public int compare(AlertTemplateInformation a1, AlertTemplateInformation a2) {
				int superResult = StringUtils3.compareStrings(a1.getTemplateName(), a2.getTemplateName(), true);
				return superResult;
			}
		});
		
		if (privateTemplates != null && networkTemplates != null) {
			rebuildTree(selectedTemplateId);
		}
	}
	
	/**
	 * Requests full details (INCLUDE_ALL), unlike the info-only requests used for loading.
	 * selectedKey is stored first, because the reply is matched back to the node through it.
	 */
	public void requestTemplateDetails(final TreeNodeInfo node, final TemplateTreeItem item) {
		GetAlertTemplateDetailsRequest request = new GetAlertTemplateDetailsRequest(
				connectedUser.getSettings().getUserName(), 
				item.getPosition(), GetAlertTemplateDetailsRequest.Include.INCLUDE_ALL);
		selectedKey = (String)node.getId();
		Alert.sendRequest(request, connectedUser.getClientFactory());
		if (changeListener != null) {
			changeListener.onStateChanged(1);
		}
	}
	
	/**
	 * Runs on the UI thread. The parent key is read before the node is dropped. If that parent is
	 * a network path node (not one of the three headers) and is left with no children, it is
	 * pruned too; only one level is pruned. Exceptions are swallowed, and the list is refreshed
	 * either way.
	 */
	public void removeItemFromTree(final String keyForRemoval) {
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					String parent = (String) inMemoryTreeManager.getNodeValue(keyForRemoval);
		            inMemoryTreeManager.addNode(keyForRemoval);
		            inMemoryTreeManager.unselectNode(keyForRemoval);
					if (parent != null && !parent.equals(privateGroupTitle) && 
							!parent.equals(sharedGroupTitle) && !parent.equals(networkGroupTitle)) {
						InMemoryTreeNode groupNode = inMemoryTreeManager.findNode(parent);
						if (groupNode != null) {
							if (groupNode.getChildCount() == 0) {
								removeEmptyNode(groupNode);
								inMemoryTreeManager.unselectNode(parent);
							}
						}
					}
	            } catch (Exception e) {
	                
	            }
	            notifyDataSetChanged();
			}
		});
	}
	
	private void requestTemplateInfo(String username, String ownerName, int templateId, boolean isPrivate) {
		// The id returned by sendRequest is the key under which the owner name is stored;
		// onTemplateLoaded later matches the reply by that id.
		int uuid = Alert.sendRequest(new GetAlertTemplateDetailsRequest(
				username, 
				templateId, GetAlertTemplateDetailsRequest.Include.INCLUDE_INFO), connectedUser.getClientFactory());
		if (isPrivate) {
			privateTemplateNames.put(uuid, ownerName);
		} else {
			sharedTemplateNames.put(uuid, ownerName);
		}
	}
	
	/**
	 * Duplicate keys are skipped silently, so a rebuild over an already populated tree does not
	 * fail.
	 */
	private void addTreeItem(String item, int level) {
		try{
			treeBuilder.addNodeAtLevel(item, level);
		} catch (NodeAlreadyInTreeException excp) {
			//do nothing. It will be skipped
		}
	}
	
	private void openTemplateEditor(AlertTemplateDetails details) {
		// The condition text is checked with the default symbol. A template that cannot be edited
		// only shows a toast, and the listener is still notified.
		ComplexAlertCondition alertCondition = new ComplexAlertCondition(details.getAlertCondition(), StudyUtils.defaultSymbol(), -1L);
		if (!alertCondition.isEditable()) {
			Toast.makeText(activity, 
					AbstractBaseApplication.resources.getString(StringRes.templateNotEditable), Toast.LENGTH_LONG).show();
		} else {
			Intent i = new Intent();
			
			Bundle bundle = new Bundle();
		    TemplateTreeItem item = TemplateTreeItem.parse(selectedKey);
		    String templateName = item.getTitle();
		    int templateId = item.getPosition();
		    String templateDescription = item.getSubtitle();
		    // The template counts as private when the item data equals the logged-in user name.
		    boolean isTemplatePrivate = item.getData().equals(connectedUser.getSettings().getUserName());
		    boolean isTemplateDefault = item.isSelected();
			bundle.putString("templateName", templateName);
			bundle.putInt("templateId", templateId);
			// The extras do not follow the key names. "templateDescription" carries the alert
			// condition text, "templateChartType" carries the item subtitle, and
			// "templateUserNames" carries details.getConditions().
			bundle.putString("templateDescription", details.getAlertCondition());
			bundle.putString("templateChartType", templateDescription);
			bundle.putStringArrayList("templateUserNames", 
					new ArrayList<String>(details.getConditions()));
			bundle.putBoolean("isDefault", isTemplateDefault);
			
			bundle.putBoolean("isEdit", true);
			bundle.putBoolean("templateIsPrivate", isTemplatePrivate);
			i.putExtras(bundle);
			i.setClass(activity, EditAlertTemplateActivity.class);
	        activity.startActivity(i);
		}
		
		if (changeListener != null) {
			changeListener.onStateChanged(2);
		}
	}
	/**
	 * A null listener turns off the state notifications sent by rebuildTree,
	 * requestTemplateDetails and openTemplateEditor.
	 */
	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
}
