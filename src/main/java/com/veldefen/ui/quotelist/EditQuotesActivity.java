/*
 * Lets the user edit one workspace: which instruments it holds and which series items are
 * selected. Each of the two kinds is shown as a pair of tree lists, where the unsorted list holds
 * the current choice and the sorted list holds the candidates, and each list of a pair is the
 * other's drop target. onCreate reads the workspace from the intent, then builds the lists, search
 * box, header and adapters in an order where each step relies on fields set by an earlier one.
 * Picking a group or workspace in the header popup refills the instrument candidates, either at
 * once or after an asynchronous load. On save, getSavingItem copies adapter state back into the
 * workspace and returns a flag mask that is handed to startSaveTask.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.R;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.HoloSpinnerItem;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;
import com.veldefen.ui.widget.MyExpandableListAdapter;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.BaseTradingSession;
import unnamed.CheckableExpandableListAdapter;
import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.ExpandablePanel;
import unnamed.InstrumentHolder;
import unnamed.Item;
import unnamed.MenuItemModel;
import unnamed.QuoteListItem;
import unnamed.Quote2;
import com.veldefen.ui.quotelist.QuoteRow;
import unnamed.Sized;
import unnamed.StringUtils3;
import unnamed.TreeNodeInfo;
import unnamed.ViewStyles;
import unnamed.WorkspaceCollection;
import unnamed.WorkspaceDTO;
import unnamed.WorkspaceQuotesLoader;
import unnamed.WorkspaceSaveTask;
import unnamed.AppNavigation;

/**
 * The Integer type argument is the save mask built by getSavingItem: bit 2 marks changed
 * instruments and bit 4 marks changed series items.
 */
public class EditQuotesActivity extends AbstractEditActivity<Integer> {
	
	/**
	 * Adapter for the instruments the workspace currently contains; its level-0 map is what
	 * containsWorkspace and getSavingItem read.
	 */
	public QuoteListAdapter workspaceAdapter;
	/**
	 * Adapter for candidate instruments; updateWorkspaceList replaces it with a new instance
	 * whenever another group or workspace is picked.
	 */
	public QuoteListAdapter sortedWorkspaceAdapter;
	/**
	 * Adapter for the series items the workspace already uses, with slots ordered by the
	 * workspace's own positions (see buildItems).
	 */
	public QuoteListAdapter symbolAdapter;
	/**
	 * Adapter for the series items that are not yet in the workspace.
	 */
	public QuoteListAdapter sortedSymbolAdapter;
	
	/**
	 * The four lists are linked in pairs as drop targets in setupTreeViews; setWorkspaceMode shows
	 * one pair and hides the other.
	 */
	public TreeViewList workspaceList;
	public TreeViewList sortedWorkspaceList;
	public TreeViewList symbolList;
	public TreeViewList sortedSymbolList;
	
	/**
	 * Resolved from the intent in readIntent; nearly every other method dereferences it, so it
	 * must be set before the setup calls run.
	 */
	public Workspace workspace;
	/**
	 * Inflated once from a ViewStub and kept hidden; applyWorkspace hides it again after a load.
	 */
	public View stubView;
	public EditText searchEditText;
	/**
	 * True when the intent flag for the user market is set; only then is the header with the group
	 * spinner built.
	 */
	public boolean isUserMarket;

	/**
	 * Its text is the name of the currently picked group or workspace, read through getSearchText.
	 * It is assigned only in setupHeader, so it stays null unless isUserMarket is true.
	 */
	public HoloSpinnerItem groupSpinnerItem;
	/**
	 * The current group popup; it is rebuilt on every spinner click and dismissed on selection or
	 * on a configuration change.
	 */
	public ExpandablePanel popupWindow;
	/**
	 * Top-level group titles from collectGroupNames, with non-default entries first and sorted
	 * default ones appended.
	 */
	public List groupNames;
	/**
	 * Parent name mapped to the list of child WorkspaceDTOs, with keys ordered by a TreeMap (see
	 * getGroupedWorkspaces).
	 */
	public Map groupedItems;
	/**
	 * Passed to every QuoteListAdapter created in createAdapter.
	 */
	public boolean isSymbolDisplay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below runs only when the base class allows it. Without extras the activity
		// closes at once, because the workspace cannot be resolved.
		if (canProceed()) {
			setContentView(R.layout.edit_quotes_layout);
	
			if (getIntent().getExtras() == null) {
				finish();
			} else {
				// if there is valid data in the intent read it
				readIntent(getIntent());
				AbstractBaseApplication application = getAppInstance();
				BaseTradingSession tradingSession = application.getCurrentSession();
				ChartStyle chartStyle = application.getChartStyle();
				
			   	View backgroundLayout = findViewById(R.id.edit_quote_activity_layout);
				backgroundLayout.setBackgroundColor(chartStyle.getBackgroundColor());
				// Giving the background focus keeps the search EditText from taking focus when the
				// screen opens.
				backgroundLayout.setFocusable(true);
				backgroundLayout.setFocusableInTouchMode(true);
				backgroundLayout.requestFocus();
				// The order matters. setupSearchBox attaches the box to lists created by
				// setupTreeViews, and setupFilterLayout changes the box's layout params, so the
				// box must exist before it runs.
				setupTreeViews();
			    setupSearchBox();
			    setupFilterLayout();
			    
			    // The stub is inflated so that the view exists, then hidden until applyWorkspace
			    // runs.
			    stubView = ((ViewStub) findViewById(R.id.edit_quote_layout_stub)).inflate();
			    stubView.setVisibility(View.GONE);
				setupAdapters(workspace, stubView, tradingSession.getAppConfig().getVisibleSeries());
				// getSearchText reads groupSpinnerItem, which setupHeader sets only in user-market
				// mode, so this call is limited to that case. It loads the candidates for the
				// first group shown in the spinner.
				if(isUserMarket){
					selectItem(getSearchText(), null);
				}
				workspace.getBasicWorkspace();
				// In restricted sessions the selector title is swapped for a section title, and a
				// tinted info icon is shown next to it.
				if(application.getCurrentSession().getSettings().isRestricted()){
					((TextView)findViewById(R.id.edit_quote_workspace_selector_title)).setText(R.string.edit_quote_wk_section_title);
					ImageView infoView = (ImageView) findViewById(R.id.edit_quote_wk_info_icon);
					infoView.setImageDrawable(
							DrawableUtils.createTintedDrawable(R.drawable.ic_action_info, chartStyle.getAccentColor()));
					infoView.setVisibility(View.VISIBLE);
				}
				setupActionBar();
			}
		}
	}
	
	/**
	 * Builds the action bar: a two-entry mode spinner for table workspaces or a fixed title
	 * otherwise, plus an Info item and an up handler.
	 */
	public final void setupActionBar() {
		actionBar.setDisplayOptions(14);
		
		AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
				TextView workspaceHeader = ((TextView) findViewById(R.id.searchtable_row_workspace_name));
				TextView instSelectorHeader = (TextView) findViewById(R.id.edit_quote_workspace_selector_title);
				TextView instListHeader = (TextView) findViewById(R.id.edit_qute_workspace_quote_list_title);
				TextView instSortedListHeader = (TextView) findViewById(R.id.edit_quote_workspace_sorted_list_title);
				
				ViewStyles.applyTextStyle(workspaceHeader);
				ViewStyles.applyTextStyle(instSelectorHeader);
				ViewStyles.applyTextStyle(instListHeader);
				ViewStyles.applyTextStyle(instSortedListHeader);
				View searchTitle = findViewById(R.id.edit_quote_search_title);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchTitle.getLayoutParams();
				if (pos == 0) {
					workspaceHeader.setVisibility(View.VISIBLE);
					workspaceHeader.setTextColor(AppNavigation.getTheme().getAccentColor());
					// The selector title stays hidden in user-market mode, because setupHeader hid
					// it there.
					if (!isUserMarket) {
						instSelectorHeader.setVisibility(View.VISIBLE);
					}
					instListHeader.setVisibility(View.GONE);
					instSortedListHeader.setVisibility(View.GONE);
					
					// The search box sits right under the headers in instrument mode and gets a
					// 30-pixel top margin in series mode, where other headers are shown.
					layoutParams.topMargin = 0;
					searchTitle.setLayoutParams(layoutParams);
					EditQuotesActivity.this.setWorkspaceMode(true);
				} else if (pos == 1) {
					workspaceHeader.setVisibility(View.GONE);
					instSelectorHeader.setVisibility(View.GONE);
					instListHeader.setVisibility(View.VISIBLE);
					instSortedListHeader.setVisibility(View.VISIBLE);
					layoutParams.topMargin = 30;
					searchTitle.setLayoutParams(layoutParams);
					EditQuotesActivity.this.setWorkspaceMode(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};
	
		// Only table workspaces can switch between the two modes. In every other display mode no
		// spinner exists, and nothing here calls setWorkspaceMode.
		if (workspace.getDisplayMode() == Workspace.DisplayMode.Table) {
			HoloSpinner holoSpinner = HoloSpinner.bindSpinner(this, getSpinnerOptions(), spinnerSelectListener, null, 0, HoloSpinner.SpinnerAlignment.LEFT);
			actionBar.setCustomView(holoSpinner);
		} else {
			actionBar.setTitleResource(R.string.editWKTitle);	
		}
		MenuItemModel unlockFeatureModel = new MenuItemModel("Info", new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showInfoToast(view);
			}
		});
		unlockFeatureModel.setIcon(getResources().getDrawable(R.drawable.ic_menu_info));
		// The one-element list holds the single Info item that setTabs shows.
		List actionBarItems = new ArrayList(1);
		actionBarItems.add(unlockFeatureModel);
		actionBar.setTabs(actionBarItems);
	
		actionBar.setOnNavigationListener(new ActionBarView.HomeClickListener() {
			@Override
			public boolean onHomeClicked(View view) {
				goUp(view);
				return true;
			}
		});
	}
	
	/**
	 * The order of these entries defines the positions tested in the spinner listener, so
	 * reordering them swaps the modes.
	 */
	public final List getSpinnerOptions() {
		List result = new ArrayList(2);
		result.add(getString(R.string.editWKTitle));
		result.add(getString(R.string.quote_list_selector_symbol));
		return result;
	}
	

	/**
	 * Reads the workspace id, the symbol-display flag and the user-market flag. It also registers
	 * the resolved workspace with AppNavigation. Both booleans default to false when their extras
	 * are missing.
	 */
	public void readIntent(Intent intent) {
        String workspaceName = intent.getStringExtra("WORKSPACE_NAME");
        isSymbolDisplay = intent.getBooleanExtra("workspace_is_symbol_display", false);
        workspace = getUserSession().getAppConfig().getItemById(workspaceName);
        AppNavigation.getInstance().setWorkspace(workspace);
        isUserMarket = intent.getBooleanExtra("com.veldefen.user_wk_market", false);
	}	
	
	/**
	 * Looks up a TreeViewList by id and applies the shared list style before returning it.
	 */
	public final TreeViewList findTreeView(int listResourceId) {

		TreeViewList listView = (TreeViewList) findViewById(listResourceId);
		ViewStyles.applyListStyle(listView);
		
		return listView;

	}

	public final void setupTreeViews() {
		workspaceList = findTreeView(R.id.edit_quote_workspace_quote_list);
		sortedWorkspaceList = findTreeView(R.id.edit_quote_workspace_quote_list_sorted);
		symbolList = findTreeView(R.id.edit_quote_workspace_selector_list);
		sortedSymbolList = findTreeView(R.id.edit_quote_workspace_selector_list_sorted);
		// Both unsorted lists may have an empty root, so an empty workspace can still be shown and
		// dropped onto.
		workspaceList.allowEmptyRoot = true;
		symbolList.allowEmptyRoot = true;
		
		// Only the instrument candidate list is nested and filterable. The search box drives its
		// filterByText.
		sortedWorkspaceList.nested = true;
		sortedWorkspaceList.allowEmptyRoot = true;
		sortedWorkspaceList.filterEnabled = true;
		
		// Each list is wired to drop into its partner, so items dragged across one pair never land
		// in the other pair.
		sortedWorkspaceList.dropTargetList = workspaceList;
		sortedSymbolList.allowEmptyRoot = true;
		sortedSymbolList.dropTargetList = symbolList;
		workspaceList.dropTargetList = sortedWorkspaceList;
		symbolList.dropTargetList = sortedSymbolList;
		
		sortedWorkspaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				// The row tag holds the node id. When the tree state has no visible node for that
				// id, the row cannot be selected, so an info toast is anchored on the row's id
				// cell instead.
				String workspaceId = (String) view.getTag();
				QuoteListAdapter quoteListAdapter = getSortedWorkspaceAdapter(EditQuotesActivity.this);
				TreeNodeInfo nodeInfo = quoteListAdapter.getTreeState().getNodeState(workspaceId);
				if (nodeInfo == null || !nodeInfo.isVisible()){
					TextView wkIdView = (TextView) view.findViewById(R.id.quote_table_cell_workspace_id);
					showInfoToast(wkIdView);
				} else {
					quoteListAdapter.getTreeState().selectNode(workspaceId);
				}
			}
		});
	}
	
	/**
	 * Set up the search box for TreeViews
	 */
	public final void setupSearchBox() {
		AbstractBaseApplication application = getAppInstance();
		ChartStyle chartStyle = application.getChartStyle();
		Drawable searchIcon = DrawableUtils.createTintedDrawable(R.drawable.ic_menu_search, chartStyle.getPalette().getIconColor());
		searchEditText = (EditText) findViewById(R.id.edit_quote_search_title);
		// In restricted sessions the box is hidden, but its listener and list bindings are still
		// installed below.
		if(application.getCurrentSession().getSettings().isRestricted()){
			searchEditText.setVisibility(View.GONE);
		}
		searchEditText.setHintTextColor(AppNavigation.getTheme().getHintColor());
		
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,searchIcon,null);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Left blank on purpose
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Only the visible candidate list is filtered. Matching rows in its partner list
				// are then selected and that list is scrolled to its saved position.
				if (EditQuotesActivity.this.getSortedWorkspaceList(EditQuotesActivity.this).getVisibility() == View.VISIBLE) {
					EditQuotesActivity.this.getSortedWorkspaceAdapter(EditQuotesActivity.this).filterByText(charSequence);
					EditQuotesActivity.this.getWorkspaceAdapter(EditQuotesActivity.this).selectMatchesAtDepth(charSequence);
					AbstractEditActivity.scrollToSavedPosition(EditQuotesActivity.this.getWorkspaceAdapter(EditQuotesActivity.this), EditQuotesActivity.this.getWorkspaceList(EditQuotesActivity.this));
				} else if (EditQuotesActivity.this.getSortedSymbolList(EditQuotesActivity.this).getVisibility() == View.VISIBLE) {
					EditQuotesActivity.this.getSortedSymbolAdapter(EditQuotesActivity.this).applyFilter(charSequence);
					EditQuotesActivity.this.getSymbolAdapter(EditQuotesActivity.this).selectMatches(charSequence);
					AbstractEditActivity.scrollToSavedPosition(EditQuotesActivity.this.getSymbolAdapter(EditQuotesActivity.this), EditQuotesActivity.this.symbolList);
				}
				
				// When the text is cleared, filterByText("") is called again on whichever
				// candidate list is visible, so both modes end with an unfiltered list.
				if (charSequence.toString().equals("")) {
					if (EditQuotesActivity.this.getSortedWorkspaceList(EditQuotesActivity.this).getVisibility() == View.VISIBLE) {
						EditQuotesActivity.this.getSortedWorkspaceAdapter(EditQuotesActivity.this).filterByText("");
					} else if (EditQuotesActivity.this.getSortedSymbolList(EditQuotesActivity.this).getVisibility() == View.VISIBLE) {
						EditQuotesActivity.this.getSortedSymbolAdapter(EditQuotesActivity.this).filterByText("");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		sortedWorkspaceList.setSearchBox(searchEditText);
		sortedSymbolList.setSearchBox(searchEditText);
	}
	
	/**
	 * In user-market mode the group header is built. Otherwise the search box is placed below the
	 * selector title.
	 */
	public void setupFilterLayout(){

		if(isUserMarket){
			setupHeader();
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchEditText.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.edit_quote_workspace_selector_title);
		}
	}

	/**
	 * Fills the workspace name header, then shows the group spinner only when at least one group
	 * name is non-empty. Its text starts as the first group name, or empty when the list is empty.
	 */
	public final void setupHeader() {
		TextView nwNameView = (TextView) findViewById(R.id.searchtable_row_workspace_name);
		ViewStyles.applyTextStyle(nwNameView);
		if(workspace!=null){
			// A workspace whose basic code is "My List" shows the localized list name instead of
			// its tag.
			if(workspace.getBasicWorkspace().getCode().equals("My List")){
				nwNameView.setText(getString(R.string.quote_list_my_list_name));
			}
			else{
				nwNameView.setText(workspace.getTag());
			}
		}
		
		if(AbstractBaseApplication.getRegularTypeface()!=null){
	    	nwNameView.setTypeface(AbstractBaseApplication.getRegularTypeface());
		}
		
		findViewById(R.id.edit_quote_workspace_selector_title).setVisibility(View.GONE);
		
		groupNames = collectGroupNames();
		groupedItems = getGroupedWorkspaces();
		
		groupSpinnerItem = (HoloSpinnerItem) findViewById(R.id.edit_quotes_group_spinner);
		if(hasGroupNames()){
			String groupName = getFirstGroup(groupNames, groupedItems);			
			groupSpinnerItem.setVisibility(View.VISIBLE);
			groupSpinnerItem.setBackgroundResource(R.drawable.list_background);
			if(groupName==null){
				groupSpinnerItem.setText("");
			}
			else{
				groupSpinnerItem.setText(groupName);
			}
			groupSpinnerItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow = new ExpandablePanel(getBaseContext(), v);
					ChartStyle chartStyle = getAppInstance().getChartStyle();
					popupWindow.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(chartStyle.getBackgroundColor()));
					
					ExpandableListView tree = createGroupPopupView();
					int maxHeight = popupWindow.getMaxAvailableHeight(v);
					// The popup is at most 350 dp tall and never taller than the space available
					// below the anchor. For example, at density 2.0 the cap is 700 px, and with
					// only 500 px available the height becomes 500 px.
					int myHeight = Math.min((int)(AbstractBaseApplication.density*350), maxHeight);
					tree.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), myHeight));
					
					popupWindow.setContentView(tree);
					popupWindow.show(false);
				}
			});
		}
		else {
			groupSpinnerItem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Collects the titles of top-level primary-list items, meaning those with no parent. Default
	 * items are gathered separately, sorted, and appended after the others. Non-default items keep
	 * the primary list's order and are left out when their index is 5, when they are local or
	 * hidden, or when the title equals the localized "My List" name.
	 */
	public List collectGroupNames(){
		List workspaceItems = getUserSession().getAppConfig().getPrimaryList();
		List temp = new ArrayList();
		List defaultGroup = new ArrayList();
		for(int i=0;i<workspaceItems.size();i++){
			QuoteListItem item = (QuoteListItem) workspaceItems.get(i);
			if(item.getDto().getParent()==null){
				String title = item.getDto().getName3();
				if(item.getDto().isDefault()){
					defaultGroup.add(title);
				}
				else if(!(item.getDto().getIndex()==5||item.getDto().isDefault()||item.getDto().isLocal()
						||getString(R.string.quote_list_my_list_name).equals(title)||item.getDto().isHidden())){
					temp.add(title);	
				}
			}
		}
		
		// Defaults are sorted by natural String order, so they end up as ["A", "B"] whatever their
		// order in the primary list.
		Collections.sort(defaultGroup);
		temp.addAll(defaultGroup);
		return temp;
	}

	/**
	 * Groups the workspaces by their group name.
	 */
	public TreeMap getGroupedWorkspaces(){
		List workspaceItems = getUserSession().getAppConfig().getPrimaryList();
		Map groups = new HashMap();
		for(int i=0;i<workspaceItems.size();i++){
			WorkspaceDTO dto = ((QuoteListItem) workspaceItems.get(i)).getDto();
			if(!dto.isDefault()){
				String groupName = dto.getParent();
				if(groupName!=null&&dto.getIndex()==-1&&dto.isRemote()){
					List children = (List) groups.get(groupName);
					if(children==null){
						children = new ArrayList();
						groups.put(groupName, children);
					}
					children.add(dto);
				}
			}
		}
		// Wrapping the map in a TreeMap orders the groups by name. The popup walks this order when
		// deciding which groups to expand.
		return new TreeMap(groups);
	}
	
	/**
	 * Returns the first entry of groupNames, or null for an empty list. groupedItems is not read.
	 */
	public String getFirstGroup(List groupNames, Map groupedItems){
		if(groupNames.size()==0){
			return null;
		}
		return (String)groupNames.get(0);
	}

	/**
	 * Set up our top-level adapters
	 * 
	 * @param workspace
	 *            The workspace we are editing
	 */
	public void setupAdapters(Workspace workspace, View root, Iterable subscribedSymbols) {
		
		workspaceAdapter = createAdapter(getWorkspaceItems(), false);
		sortedWorkspaceAdapter = createAdapter(getSortedWorkspaceItems(), true);
		
		symbolAdapter = createAdapter(getSelectedSymbolItems(subscribedSymbols), false);
		sortedSymbolAdapter = createAdapter(getUnselectedSymbolItems(subscribedSymbols), true);
		
		workspaceList.setAdapter(workspaceAdapter); 
		sortedWorkspaceList.setAdapter(sortedWorkspaceAdapter);
		symbolList.setAdapter(symbolAdapter);
		sortedSymbolList.setAdapter(sortedSymbolAdapter);
		
		workspaceAdapter.getTreeState().attachTreeView(workspaceList); 
		sortedWorkspaceAdapter.getTreeState().attachTreeView(sortedWorkspaceList); 
		symbolAdapter.getTreeState().attachTreeView(symbolList);
		sortedSymbolAdapter.getTreeState().attachTreeView(sortedSymbolList);
	}
		
	/**
	 * Builds the grouped workspaces selector shown in the popup
	 * as an ExpandableListView
	 *
	 */
	public ExpandableListView createGroupPopupView(){	
		ChartStyle chartStyle = getAppInstance().getChartStyle();
		ExpandableListView view = (ExpandableListView) ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.quote_list_dialog_fragment, null);
		view.setCacheColorHint(chartStyle.getBackgroundColor());
	
		view.setChoiceMode(ListView.CHOICE_MODE_NONE);
		view.setChildDivider(new ColorDrawable(chartStyle.getPalette().getSeparatorColor()));
		// The divider is 1 dp, converted to pixels with the screen density.
		view.setDividerHeight((int) (1.0f*AbstractBaseApplication.density));
		view.setGroupIndicator(null);
		view.setChildIndicator(null);
		view.setBackgroundColor(chartStyle.getBackgroundColor());
		final MyExpandableListAdapter myAdapter = new CheckableExpandableListAdapter(this, groupNames, groupedItems, getSearchText());
		view.setAdapter(myAdapter);
	
		Set keys = groupedItems.entrySet();
		Iterator itr = keys.iterator();
		while(itr.hasNext()){
			Map.Entry mEntry = (Map.Entry) itr.next();
			String groupName = (String)mEntry.getKey();		
			List children = (List)mEntry.getValue();
			if(containsSearchText(children)){
				int groupPos = myAdapter.indexOfGroup(groupName);
				// indexOfGroup returns -1 for a parent name the adapter does not list as a group,
				// so those groups are skipped.
				if(groupPos!=-1)
					view.expandGroup(groupPos);
			}
		}
		
		view.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition, long id) {	
				((CheckableExpandableListAdapter) parent.getExpandableListAdapter()).selectChild(groupPosition, childPosition, parent);
				
				WorkspaceDTO temp = (WorkspaceDTO)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				selectItem(temp.getName3(), temp);
				dismissPopup();
				return true;
			}			
		});
		
		view.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				String temp = (String) parent.getExpandableListAdapter().getGroup(groupPosition);
				// A group without children acts as a leaf: clicking it selects by the group's
				// name. Returning false for the other groups leaves the default expand and
				// collapse behavior in place.
				if(parent.getExpandableListAdapter().getChildrenCount(groupPosition)==0){
					selectItem(temp, null);
					dismissPopup();
					return true;
				}
				return false;
			}		
		});
		return view;
	}
	
	/**
	 * Shows exactly one pair of lists. The group spinner follows the instrument pair and is
	 * skipped when it was never created.
	 */
	public final void setWorkspaceMode(boolean workspaceMode) {
		int workspaceVisibility = workspaceMode ? View.VISIBLE : View.GONE;
		int instrumentVisibility = workspaceMode ? View.GONE : View.VISIBLE;
		if(groupSpinnerItem!=null){
			groupSpinnerItem.setVisibility(workspaceVisibility);
		}
		workspaceList.setVisibility(workspaceVisibility);
		sortedWorkspaceList.setVisibility(workspaceVisibility);
		symbolList.setVisibility(instrumentVisibility);
		sortedSymbolList.setVisibility(instrumentVisibility);
	}
	
	public final void dismissPopup(){
		if(popupWindow!=null){
			popupWindow.dismiss();
		}
	}

	@Override
	public AbstractAsyncTask startSaveTask(Integer item, Runnable callback) {
		// The mask from getSavingItem and the edited workspace are handed to the save task.
		return new WorkspaceSaveTask(this, item, workspace, callback);
	}

	@Override
	public final int getItemKey(Integer item) {
		return item.intValue();
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// The popup is dismissed because its width and height were computed from the anchor's
		// width and the space available at the time it opened.
		super.onConfigurationChanged(newConfig); 
		dismissPopup();
	}
	
	/**
	 * Hides the stub. For a non-null workspace it refills the candidate list from that workspace's
	 * selected and unselected entries; a null workspace leaves the list as it is.
	 */
	public final void applyWorkspace(Workspace workspace) {
		stubView.setVisibility(View.GONE);
		if (workspace != null) {
			WorkspaceCollection workspaceItems = workspace.getEntries();
			showAvailableInstruments(workspaceItems.getSelected(), workspaceItems.getUnselected());
		}
	}
	
	/**
	 * These static accessors give the anonymous listeners and outside callers access to the
	 * activity's fields and methods.
	 */
	public static ExpandablePanel getPopupWindow(EditQuotesActivity mainActivity) {
		return mainActivity.popupWindow;
	}
	
	public static void setPopupWindow(EditQuotesActivity mainActivity, ExpandablePanel expandablePanel) {
		mainActivity.popupWindow = expandablePanel;
	}

	public static void updateWorkspaceMode(EditQuotesActivity editQuotesActivity, boolean workspaceMode) {
		editQuotesActivity.setWorkspaceMode(workspaceMode);
	}

	public static void closePopup(EditQuotesActivity editQuotesActivity) {
		editQuotesActivity.dismissPopup();
	}

	public static void onWorkspaceLoaded(EditQuotesActivity editQuotesActivity, Workspace workspace) {
		editQuotesActivity.applyWorkspace(workspace);
	}
	
	public static QuoteListAdapter getWorkspaceAdapter(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.workspaceAdapter;
	}
	
	public static QuoteListAdapter getSortedWorkspaceAdapter(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.sortedWorkspaceAdapter;
	}
	
	public static QuoteListAdapter getSymbolAdapter(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.symbolAdapter;
	}
	
	public static QuoteListAdapter getSortedSymbolAdapter(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.sortedSymbolAdapter;
	}
	
	public static TreeViewList getWorkspaceList(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.workspaceList;
	}
	
	public static TreeViewList getSortedWorkspaceList(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.sortedWorkspaceList;
	}
	
	public static TreeViewList getSortedSymbolList(EditQuotesActivity editQuotesActivity) {
		return editQuotesActivity.sortedSymbolList;
	}
	
	/**
	 * Returns true on the first entry that is neither null nor empty, so an empty list or a list
	 * of only blank names returns false.
	 */
	public final boolean hasGroupNames(){
		for(int i=0;i<groupNames.size();i++){
			if(!unnamed.StringUtils.isNullOrEmpty((String)groupNames.get(i))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * These are the node ids selected in the workspace list's tree state, which are instrument ids
	 * as decimal strings.
	 */
	public final List getSelectedWorkspaceNames(){
		return workspaceAdapter.getTreeState().getSelectedNodes();
	}
	
	/**
	 * Scans the instruments in the workspace adapter's level-0 map and matches on symbol and
	 * source together. On a match it also copies wk's description into a stored instrument that
	 * has none, so callers that only test membership can still change stored data.
	 */
	public final boolean containsWorkspace(WorkspaceInstrument wk){
	    for(InstrumentHolder item : (Collection<InstrumentHolder>) ((HashMap) workspaceAdapter.getLevelMaps().get(0)).values()) {
	    	WorkspaceInstrument temp = item.getInstrument();
	    	if(temp.getSymbol().equals(wk.getSymbol())&&(temp.getSource().equals(wk.getSource()))){
	    		if(temp.getDescription()==null && wk.getDescription()!=null){
	    			temp.setDescription(wk.getDescription());
	    		}
	    		return true;
	    	}
	    }
	    return false;
	}

	/**
	 * The instrument id is compared as a decimal string; for example, id 42 matches the node id
	 * "42".
	 */
	public final boolean isInstrumentSelected(QuoteRow row){
		List selectedNames = getSelectedWorkspaceNames();
		for(int i=0;i<selectedNames.size();i++){
			if(((String)selectedNames.get(i)).equals(String.valueOf(row.item.getBasicQuote().getInstrumentId()))){
				return true;
			}
		}
		return false;
	}

	/**
	 * Same check as isInstrumentSelected, for a quote: true when its instrument id is among the
	 * ids selected in the workspace list.
	 */
	public final boolean isWorkspaceSelected(Quote2 quote){
		List selectedNames = getSelectedWorkspaceNames();
		for(int i=0;i<selectedNames.size();i++){
			if(((String)selectedNames.get(i)).equals(String.valueOf(quote.getBasicQuote().getInstrumentId()))){
				return true;
			}
		}
		return false;
	}

	/**
	 * A null list gives false. A match needs a workspace name exactly equal to the spinner text,
	 * with case counting.
	 */
	public final boolean containsSearchText(List items){
		if(items==null){
			return false;
		}
		String searchText = getSearchText();
		for(int i=0;i<items.size();i++){
			if(((WorkspaceDTO)items.get(i)).getName3().equals(searchText)){
				return true;
			}
		}
		return false;
	}
	/**
	 * The workspace's selected entries keep their stored order, because selected=true skips
	 * sorting. They get selection status 1.
	 */
	public List getWorkspaceItems() {
		return buildWorkspaceItems(workspace.getEntries().getSelected(), true, 1);
	}
	
	public final List getUnselectedSymbolItems(Iterable subscribedSymbols) {
		return buildItems(-1, subscribedSymbols);
	}
	
	/**
	 * Orders holders by name through StringUtils3.compareStrings.
	 */
	public static Comparator createNameComparator() {
		return new Comparator<InstrumentHolder>() {
			@Override
			public int compare(InstrumentHolder left, InstrumentHolder right) {
				return StringUtils3.compareStrings(left.getName(), right.getName(), true);	
			}
		};
	}
	
	public List getSortedWorkspaceItems() {
		// buildWorkspaceItems already sorts unselected items with ITEM_COMPARATOR, and this then
		// reorders them by name. createAdapter(…, true) later sorts again with ITEM_COMPARATOR,
		// and because Collections.sort is stable, the name order survives only among items that
		// comparator treats as equal.
		List result = buildWorkspaceItems(workspace.getEntries().getUnselected(), false, -1);
		if (result.size() > 1) {
			Collections.sort(result, createNameComparator());
		}
		return result;
	}
	
	public final List getSelectedSymbolItems(Iterable subscribedSymbols) {
		return buildItems(1, subscribedSymbols);
	}
	
	/**
	 * Builds series holders from the subscribed items. Status -1 keeps items the workspace lacks
	 * and appends them in iteration order. Status 1 keeps items the workspace has and places each
	 * at its stored position.
	 */
	public final List buildItems(int selectionStatus, Iterable subscribedSymbols) {
		List result = new ArrayList();
		// The list is pre-filled with one null per workspace slot, so set can place items out of
		// order. For example, with a count of 3 and item 7 at position 2, the holder goes to index
		// 2. A slot no subscribed item fills stays null, and a position outside 0..count-1 makes
		// set throw IndexOutOfBoundsException.
		if (selectionStatus == 1) {
			for (int i = 0 ; i < workspace.getCount() ; i++) {
				result.add(null);
			}
		}
		int i = 0;
		for (Iterator iterator = subscribedSymbols.iterator() ; iterator.hasNext(); i++) {
			Item item = (Item) iterator.next();
			int possitionIndex = i;
			if (selectionStatus == -1) {
				if (workspace.hasItem(item.getId())) {
					continue;
				}
			} else if (selectionStatus == 1) {
				if (!workspace.hasItem(item.getId())) {
					continue;
				} else {
					possitionIndex = workspace.getIntValue(item.getId());
				}
			}
			
			// The display name comes from a string resource named "f" plus the id, such as "f12"
			// for id 12. getIdentifier returns 0 when there is no such resource, and then the
			// item's own name is kept.
			int resId = getResources().getIdentifier("f"+item.getId(), "string", getPackageName());
			String name = item.getName();
			if(resId!=0){
				name = getResources().getString(resId);
			}
			InstrumentHolder holder = new InstrumentHolder(selectionStatus, name, String.valueOf(item.getId()), null);
			if (selectionStatus == 1) {
				result.set(possitionIndex, holder);
			} else {
				result.add(holder);
			}
		}
		return result;
	}
	
	/**
	 * The spinner text is set first, so later getSearchText calls see the new name. A non-remote
	 * DTO shows its items and nested items directly. For every other case the workspace is looked
	 * up by name, and an unknown name changes nothing.
	 */
	public void selectItem(String searchText, WorkspaceDTO temp){	
		setSearchText(searchText);
		if(temp!=null&&!temp.isRemote()){
			showAvailableInstruments(temp.getItems(), temp.getNestedItems());
			return;
		}
		Workspace workspace = this.getAppInstance().getCurrentSession().getAppConfig().getItemById(searchText);
		if(workspace==null){
			return;
		}
		WorkspaceDTO dto = workspace.getBasicWorkspace();	
		WorkspaceCollection wks = workspace.getEntries();
		// When entries exist and their selected count differs from the DTO's item count, they are
		// shown at once. When there are no entries, or the counts match (for example 10 and 10),
		// the workspace is loaded asynchronously.
		if(wks!=null&&wks.getSelected().getSize()!=dto.getItems().size()){
			showAvailableInstruments(wks.getSelected(),wks.getUnselected());
		}else{
			openWorkspace(workspace);
		}
	}
	
	/**
	 * Keeps each selected instrument that also appears, by symbol and source, among the unselected
	 * ones and is not already in the workspace list. The candidate list is then replaced with
	 * these instruments.
	 */
	public final void updateSelection(List selected, List unselected){
		List temp = new ArrayList();
		for(int i=0;i<selected.size();i++){
			WorkspaceInstrument wk = (WorkspaceInstrument)selected.get(i);
			boolean containsUnselected = false;
			for(int k=0;k<unselected.size()&&!containsUnselected;k++){
				WorkspaceInstrument temp2 = (WorkspaceInstrument)unselected.get(k);
				if(temp2.getSymbol().equals(wk.getSymbol())&&(temp2.getSource().equals(wk.getSource()))){
					containsUnselected = true;
				}
			}
			if(containsUnselected&&!containsWorkspace(wk)){
				temp.add(wk);
			}
		}
		
		List updateSelected = new ArrayList();
		updateSelected.addAll(buildWorkspaceItems(temp, false, -1));
		updateWorkspaceList(updateSelected);
	}

	/**
	 * Each half is sorted on its own and then concatenated, and createAdapter sorts the combined
	 * list again.
	 */
	public final void showAvailableInstruments(Iterable selected, Iterable unselected){
		List items = new ArrayList();
		items.addAll(buildWorkspaceItems(selected, false, -1));
		items.addAll(buildWorkspaceItems(unselected, false, -1));
		// drop the instruments that are already in the workspace
		for(int i=items.size()-1;i>=0;i--){
			if(containsWorkspace(((InstrumentHolder)items.get(i)).getInstrument())){
				items.remove(i);
			}
		}
		updateWorkspaceList(items);
	}
	
	/**
	 * Clears one half of the workspace entries and rebuilds it from the instruments stored under
	 * the given keys. Every key must be in adapterdata, or temp is null and getInstrument throws a
	 * NullPointerException.
	 */
	public void saveSelection(boolean unselected, List keys, HashMap adapterdata){
		WorkspaceCollection wks = workspace.getEntries();
		if(unselected){
			wks.clearUnselected();
		}
		else{
			wks.clearSelected();
		}
		
		for(int i=0;i<keys.size();i++){
			InstrumentHolder temp = (InstrumentHolder) adapterdata.get((String)keys.get(i));
			WorkspaceInstrument wk = temp.getInstrument();
			if(unselected){
				wks.addUnselected(wk);
			}else{
				wks.addSelected(wk);		
			}
		}
	}
	
	/**
	 * Loads the workspace's quotes on the application executor. On error the loader's workspace is
	 * still applied, so the candidate list shows whatever entries it has.
	 */
	public final void openWorkspace(Workspace workspace){
		AbstractBaseApplication application = getAppInstance();
		Sized activityContext = application.getServiceLocator().getLogger();
		BaseTradingSession tradingSession = application.getCurrentSession();
		WorkspaceQuotesLoader asyncTask = new WorkspaceQuotesLoader(this, workspace, activityContext, tradingSession){
			@Override
			public void notifyError(Exception e, Workspace tWorkspace, boolean requestPartial,
					String requestCmu) {
				applyWorkspace(tWorkspace);
			}		
		};
		asyncTask.start(application.getExecutor());
	}
	/**
	 * Replaces the candidate adapter with a new sorted one, so any selection or filter state of
	 * the previous adapter is dropped.
	 */
	public final void updateWorkspaceList(List items){
		sortedWorkspaceAdapter = createAdapter(items, true);
		sortedWorkspaceList.setAdapter(sortedWorkspaceAdapter);
	}
	
	/**
	 * The group spinner's text doubles as the current group or workspace name. Both accessors
	 * require setupHeader to have created the spinner.
	 */
	public final String getSearchText(){
		return groupSpinnerItem.getText().toString();
	}
	public final void setSearchText(String searchText){
		groupSpinnerItem.setText(searchText);
	}
	
	/**
	 * Sorting happens in place, so the caller's list is reordered. Each adapter gets a fresh
	 * InMemoryTreeStateManager, so tree state is never shared between adapters.
	 */
	public final QuoteListAdapter createAdapter(List items, boolean sort) {

		if (sort && items.size() > 1) {
			Collections.sort(items, QuoteListAdapter.ITEM_COMPARATOR);
		}
		return new QuoteListAdapter(this, new InMemoryTreeStateManager(), items, 1, "-999L" , sort, isSymbolDisplay);
	}
	
	/**
	 * Wraps each WorkspaceInstrument in a holder whose id is the decimal instrument id. Only lists
	 * built with selected=false are sorted with ITEM_COMPARATOR.
	 */
	public final List buildWorkspaceItems(Iterable instruments, boolean selected, int selectionStatus) {
		List result = new ArrayList();
		for (Iterator itr = instruments.iterator(); itr.hasNext(); ) {
			WorkspaceInstrument instrument = (WorkspaceInstrument) itr.next();
			String name = getWorkspaceDisplayName(instrument);
			InstrumentHolder holder = new InstrumentHolder(selectionStatus, name, String.valueOf(instrument.getInstrumentId()), instrument);
			result.add(holder);
		}
		if (!selected) {
			Collections.sort(result, QuoteListAdapter.ITEM_COMPARATOR);
		}

		return result;
	}
	
	
	/**
	 * Appends the upper-cased type attribute in parentheses unless it is missing or "N/A". For
	 * example, "Gold" with type "fut" becomes "Gold (FUT)". Locale.ROOT keeps the case mapping the
	 * same in every device locale.
	 */
	public String getWorkspaceDisplayName(WorkspaceInstrument wInstrument) {
		String typeName = (String) wInstrument.getAttributes().get((short) 23);
		if (typeName == null || typeName.equals("N/A"))
			return wInstrument.getName();
		else {
			return wInstrument.getName() + " (" + typeName.toUpperCase(Locale.ROOT) + ")";
		}
	}
	
	@Override
	public boolean hasUnsavedChanges() {
		// Both adapters are null-checked, so this also works before setupAdapters has run.
		if (workspaceAdapter != null && workspaceAdapter.hasChanges()) {
			return true;
		} else if (symbolAdapter != null && symbolAdapter.hasChanges()) {
			return true;
		}
		return false;
	}
	
	@Override
	public final Integer getSavingItem() {
		WorkspaceDTO dto = workspace.getBasicWorkspace();
		int result = 0;
		if (hasChanges()) {
			// Selected entries come from the workspace adapter's selected node ids. Unselected
			// entries come from every key of the candidate adapter's deepest level map, which is
			// read at getTypeCount() - 1. Their order follows HashMap iteration order.
			saveSelection(false, getSelectedWorkspaceNames(), (HashMap) workspaceAdapter.getLevelMaps().get(0));
			HashMap additionalItems = (HashMap) sortedWorkspaceAdapter.getLevelMaps().get(sortedWorkspaceAdapter.getTypeCount() - 1);
			List selectedWorkspaces = new ArrayList(additionalItems.keySet());
			saveSelection(true, selectedWorkspaces, additionalItems);
			workspaceAdapter.saveState();
			// Restricted sessions, local workspaces and "My List" keep no unselected entries, so
			// these are cleared right after being written.
			if (getAppInstance().getCurrentSession().getSettings().isRestricted() || dto.isLocal() || dto.getCode().equals("My List")) {
				workspace.getEntries().clearUnselected();
			}
			dto.setUpdatedAt(System.currentTimeMillis());
			result = 2;
		}
		if (symbolAdapter.hasChanges()) {
			List symbolsIds = symbolAdapter.getTreeState().getSelectedNodes();
			List symbolIDs = new ArrayList();
			for (Iterator itr = symbolsIds.iterator(); itr.hasNext(); ) {
				String itemId = (String) itr.next();
				// Node ids are parsed as shorts; an id that is not numeric or is outside the short
				// range throws NumberFormatException.
				short itemIdInt = Short.parseShort(itemId);
				symbolIDs.add(itemIdInt);
			}
			workspace.loadItems(symbolIDs, getUserSession().getAppConfig());
			dto.setModified(true);
			symbolAdapter.saveState();
			result = result | 4;
		}
		return result == 0 ? null : result;
	}
	
	/**
	 * Checks only the instrument list. Series changes are tested separately in getSavingItem and
	 * hasUnsavedChanges.
	 */
	public boolean hasChanges() {
		return workspaceAdapter.hasChanges();
	}
}
