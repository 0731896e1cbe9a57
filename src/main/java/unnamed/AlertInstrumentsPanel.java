/*
 * Builds a two-list instrument picker inside the given container: the top tree lists the quotes
 * loaded from the quote ids in the arguments bundle, and the bottom tree lists the entries of a
 * chosen workspace, with drag and drop linked between the two trees. Construction runs init(),
 * which inflates the layout, resolves the starting selection, calls setupViews() to wire both
 * trees and the search box and fill both adapters, then calls selectWorkspace(), which replaces
 * the bottom adapter. A popup opened from the selector lets the user pick another workspace or the
 * allLabel entry. The fields workspaceName and account and the selector's text decide what
 * buildWorkspaceItems() returns, so they must be set before the bottom list is rebuilt.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.quotelist.AbstractEditActivity;
import com.veldefen.ui.quotelist.QuoteListAdapter;
import com.veldefen.ui.trading.positions.TradingPositionsActivity;
import com.veldefen.ui.views.HoloSpinner;
import com.veldefen.ui.views.HoloSpinnerItem;
import com.veldefen.ui.views.editableTreeView.InMemoryTreeStateManager;
import com.veldefen.ui.views.editableTreeView.TreeViewList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A list view that displays quotes and symbols and allows users to specify their order.
 *
 */
public class AlertInstrumentsPanel {

	/**
	 * Cast to Activity whenever an adapter is built, so it must be an Activity; its application
	 * context must also be an AbstractBaseApplication for "all" mode.
	 */
	private Context context6;
	private ViewGroup container;
	private Bundle arguments;
	
	private BaseTradingSession appSession;
	private String workspaceName;
	private AbstractEditActivity.Callback listener;
	private QuoteListAdapter topAdapter;
	private QuoteListAdapter bottomAdapter;
	private CheckableExpandableListAdapter expandAdapter = null;
	private TreeViewList topTreeView;  //shows the list of all symbols
	private TreeViewList bottomTreeView;
	private HoloSpinnerItem selectorItem;
	
	/**
	 * Basic quotes of the workspaces named by the quote ids in the arguments; the top list is
	 * built from them, and toItems() uses them to drop bottom entries that already appear here.
	 */
	private List quoteRefs;  // WorkspaceInstrument
	/**
	 * Name that stands for "all" mode; it is compared with workspaceName and with the selector
	 * text to choose how the bottom list is built.
	 */
	static String allLabel = AbstractBaseApplication.resources.getString(StringRes.allLabelRes);
	/**
	 * Set to null when an existing workspace is selected, otherwise filled by resolveAccount(); it
	 * picks the instrument list in "all" mode and the provider suffix in getWorkspaceLabel().
	 */
	private VeldeFenTradingAccount account;
	private LayoutInflater inflater;
	private View rootView;
	private ExpandablePanel popup;
	private EditText searchEdit;
	protected View emptyView;
	
	/**
	 * All setup, including adding the root view to the container, happens inside init(), so
	 * arguments must already hold the integer list under "com.veldefen.quote_ids".
	 */
	public AlertInstrumentsPanel(Context context, ViewGroup container, Bundle arguments, BaseTradingSession appSession, boolean includeBasicQuotes) {
		this.context6 = context;
		this.container = container;
		this.arguments = arguments;
		this.appSession = appSession;
		
		init();
	}

	/**
	 * Used by the loader's error path through refreshWorkspace(); it hides the empty view and
	 * rebuilds the bottom list from the workspace passed back.
	 */
	private void populateWorkspace(final Workspace w) {
		emptyView.setVisibility(View.GONE);
		if (w == null) return;
		List items = new ArrayList();
		// A workspace with no basic and no secondary entries falls back to buildWorkspaceItems(),
		// whose result depends on the current mode.
		if (w.getEntries().getBasicEntries().getSize() == 0 && w.getEntries().getSecondaryEntries().getSize() == 0) {
			items.addAll(buildWorkspaceItems(w));
		} else {
			// Basic entries get direction 1 and secondary entries get -1; each group is filtered
			// against quoteRefs and sorted on its own.
			items.addAll(toItems(toList(w.getEntries().getBasicEntries()), false, 1));
			items.addAll(toItems(toList(w.getEntries().getSecondaryEntries()), false, -1));
			
		}
		setBottomAdapter(new QuoteListAdapter((Activity) context6, new InMemoryTreeStateManager<>(), items, 1, "-999L", true, false));
	}
	
	/**
	 * Each new adapter starts without a listener, so the stored one is applied again, and the tree
	 * state is bound to the view after the adapter is set.
	 */
	private void setBottomAdapter(QuoteListAdapter adapter) {
		bottomAdapter = adapter;
		if (listener != null) {
			bottomAdapter.setListener(listener);
		}
		bottomTreeView.setAdapter(bottomAdapter);
		bottomAdapter.getTreeState().attachTreeView(bottomTreeView);
	}
	
	/**
	 * Each adapter gets a fresh in-memory tree state; only the item list and import mode vary.
	 */
	private QuoteListAdapter createAdapter(List list, boolean importMode) {
    	QuoteListAdapter adapter = new QuoteListAdapter((Activity) context6, new InMemoryTreeStateManager<>(), list, 1, "-999L", importMode, false);
    	return adapter;
	}
	
	/**
	 * Groups the non-market primary-list workspaces by parent name, keeping only those with
	 * position -1 that are customized. A parent gets a key only once it has a qualifying child.
	 * For example, A (parent P, position -1, customized) and B (parent P, position 2) give {P:
	 * [A]}. The TreeMap orders the keys alphabetically.
	 */
	private TreeMap<String, List<WorkspaceDTO>> buildGroupMap() {
		List<QuoteListItem> items = appSession.getAppConfig().getPrimaryList();
		Map<String, List<WorkspaceDTO>> entries = new HashMap<String, List<WorkspaceDTO>>();
		for (int i=0; i < items.size(); i++) {
			if (!items.get(i).getBasicWorkspace().isMarket()) {
				String parent = items.get(i).getBasicWorkspace().getParent();
				if (parent != null) {
					if (entries.get(parent) == null) {
						if (items.get(i).getBasicWorkspace().getPosition() == -1 && items.get(i).getBasicWorkspace().isCustomized()) {
							List<WorkspaceDTO> newList = new ArrayList<WorkspaceDTO>();
							newList.add(items.get(i).getBasicWorkspace());
							entries.put(parent, newList);
						}
					} else {
						if (items.get(i).getBasicWorkspace().getPosition() == -1 && items.get(i).getBasicWorkspace().isCustomized()) {
							entries.get(parent).add(items.get(i).getBasicWorkspace());
						}
					}
				}
			}
		}
		
		return new TreeMap<String, List<WorkspaceDTO>>(entries);
	}
	
	/**
	 * Both adapters must already exist, which the constructor ensures through setupLists(); the
	 * listener is kept so setBottomAdapter() can attach it to later bottom adapters.
	 */
	public void setListener(AbstractEditActivity.Callback listener) {
		this.listener = listener;
		this.topAdapter.setListener(listener);
		this.bottomAdapter.setListener(this.listener);
	}
	
	/**
	 * The bottom items come from buildWorkspaceItems(), which reads workspaceName, account and the
	 * selector text, so setupViews() sets these first. Unlike setBottomAdapter(), this method
	 * attaches no listener.
	 */
	public void setupLists(final Workspace workspace, View sourceView, Iterable quotes) {
		topAdapter = createAdapter(buildAllItems(), false);
		bottomAdapter = createAdapter(buildWorkspaceItems(workspace), true);
		topTreeView.setAdapter(topAdapter);
		bottomTreeView.setAdapter(bottomAdapter);
        topAdapter.getTreeState().attachTreeView(topTreeView);
        bottomAdapter.getTreeState().attachTreeView(bottomTreeView);
	}
	
	/**
	 * Sets up the search field. Each edit filters the bottom list, selects matches in the top list
	 * and scrolls the top list to its saved position. Clearing the text refreshes the bottom tree.
	 * The adapters are read through the static accessors on every edit, so adapters replaced later
	 * are still used.
	 */
	private void getValue() {
		Drawable searchIcon = DrawableUtils.createTintedDrawable(ResourceIds2.searchIcon, AppNavigation.getAppState().getColorScheme().getDarkTextOrDefault());
		
		searchEdit = (EditText)rootView.findViewById(ViewIds.searchEdit);
        searchEdit.setHintTextColor(AppNavigation.getAppState().getHintColor());
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, searchIcon, null);
        searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int arg3) {
				getBottomAdapter(AlertInstrumentsPanel.this).filterByText(text);
				getTopAdapter(AlertInstrumentsPanel.this).selectMatchesAtDepth(text);
				AbstractEditActivity.scrollToSavedPosition(getTopAdapter(AlertInstrumentsPanel.this), getTopTreeView(AlertInstrumentsPanel.this));
				if(text.toString().equals("")) {
					getBottomAdapter(AlertInstrumentsPanel.this).refreshTree();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	        @Override
	        public void afterTextChanged(Editable s) {}
        });
        
        bottomTreeView.setSearchBox(searchEdit);
	}
	/**
	 * Order matters here: quoteRefs must be filled before setupViews(), because buildAllItems()
	 * reads it, and the selector text must be settled before selectWorkspace() decides between
	 * "all" mode and a named workspace.
	 */
	private void init() {
		inflater = (LayoutInflater) context6.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(ResourceIds4.workspacePicker, container, false);
		if (emptyView == null) {
			ViewStub stub = (ViewStub) rootView.findViewById(ViewIds.emptyStub);
			emptyView = stub.inflate();
			emptyView.setVisibility(View.GONE);
		}
        TextView label = (TextView) rootView.findViewById(ViewIds.label);
        ViewStyles.applyDefaultTheme(label);
        label.setText(AbstractBaseApplication.resources.getString(StringRes.pickWorkspaceTitle));
        
        rootView.findViewById(ViewIds.labelDivider).setVisibility(View.GONE);
        selectorItem = (HoloSpinnerItem)rootView.findViewById(ViewIds.selectorItem);
        selectorItem.setVisibility(View.VISIBLE);
        selectorItem.setBackgroundResource(ResourceIds2.spinnerBackground);
        List list = loadQuoteIds();
        quoteRefs = new ArrayList();
        // Each object returned by loadQuoteIds() is cast to Quote2, and its basic quote is stored.
        for(int i =0; i < list.size(); i ++) {
        	quoteRefs.add(((Quote2)list.get(i)).getBasicQuote());
        }
        
		workspaceName = arguments.getString("WORKSPACE_NAME", null);
		
		selectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new ExpandablePanel(AlertInstrumentsPanel.this.context6, v);
                ExpandableListView popupView = createPopupList();
                // The requested 350 dp is converted to pixels with the screen density and capped
                // by the popup's available height; for example, density 2 gives 700 px, and with
                // only 500 px free the list is 500 px tall.
                int totalHeight = (int) (350*AbstractBaseApplication.density);
                int heightFit = popup.getMaxAvailableHeight(v);
                int height = Math.min(totalHeight, heightFit);
                popupView.setLayoutParams(new android.view.ViewGroup.LayoutParams(v.getWidth(), height));
                popup.setContentView(popupView);
                popup.show(false);
            }
        });
		
		// The name from the arguments wins unless it is null or "Trade". Otherwise the alias of
		// the first primary-list item is used, or its title when there is no alias. With an empty
		// primary list, the trade connection's workspace is used in "all" mode.
		String selection = "";
		if (workspaceName != null && !workspaceName.equals("Trade")) {
			selection = workspaceName;
			selectorItem.setText(workspaceName);
		} else {
			List<QuoteListItem> quoteItems = appSession.getAppConfig().getPrimaryList();
			if (quoteItems != null && quoteItems.size() > 0) {
				final Workspace first = quoteItems.get(0);
				final String workspaceName = first.getBasicWorkspace().getAlias();
				selection = workspaceName == null ? first.getTitle() : workspaceName;
				selectorItem.setText(selection);
			} else {
				Workspace defaultWorkspace = appSession.getTradingClientOf().getTradeConnection();
				if (defaultWorkspace != null) {
					final String alias = defaultWorkspace.getBasicWorkspace().getAlias();
					// The default workspace becomes the selection, but the selector shows
					// allLabel, so the picker starts in "all" mode.
					this.workspaceName = alias == null ? defaultWorkspace.getTitle() : alias;
					selection = this.workspaceName;
					selectorItem.setText(allLabel);
				}
			}	
		}
		setupViews();
		// When neither the primary list nor a trade connection yields a workspace, selection stays
		// "" and is passed on as a name unless the selector already shows allLabel.
		selectWorkspace(selectorItem.getText().equals(allLabel) ? allLabel : selection);
		container.addView(rootView);
	}
	
	/**
	 * Root rows come from buildQuoteItems() and child rows from buildGroupMap(); the adapter
	 * receives the selector text so it can mark the current choice.
	 */
	private ExpandableListView createPopupList() {
        //create dialog content view
        LayoutInflater inflater = (LayoutInflater) context6.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(ResourceIds4.popupList, null);
        //init and fill list  
        ExpandableListView list = (ExpandableListView) contentView.findViewById(ViewIds.popupList);   
        list.setCacheColorHint(AppNavigation.getAppState().getBackgroundColor());
        list.setChoiceMode(ListView.CHOICE_MODE_NONE);
        list.setChildDivider(new ColorDrawable(AppNavigation.getAppState().getColorScheme().getDividerColor()));
        list.setDividerHeight((int) (1 * AbstractBaseApplication.density));
        list.setGroupIndicator(null);
        list.setChildIndicator(null);
        Drawable d = DrawableUtils.createSeriesIcon(AppNavigation.getAppState());
        contentView.setBackground(d);
        
        List<String> roots = buildQuoteItems();
        Map<String, List<WorkspaceDTO>> groups = buildGroupMap();
        
        expandAdapter = new CheckableExpandableListAdapter(context6, roots, groups, (String) selectorItem.getText());
        
        list.setAdapter(expandAdapter);
        
        // Expands each group whose children include the current selection, so the checked entry is
        // visible when the popup opens.
        for (Map.Entry<String, List<WorkspaceDTO>> entries : groups.entrySet()) {
            if (containsSelected(entries.getValue())) {
                int item = expandAdapter.indexOfGroup(entries.getKey());
                if (item != ListView.INVALID_POSITION) {
                	list.expandGroup(item);
                }
            }
        }
        
        // Marks the child as checked, switches to it by display name, then closes the popup;
        // returning true consumes the click.
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                expandAdapter.selectChild(groupPosition, childPosition, parent);
                WorkspaceDTO dto = (WorkspaceDTO) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                selectWorkspace(dto.getDisplayName());
                if (popup != null) {
                	popup.dismiss();
                }
                return true;
            }
        });
        
        // A group with no children, such as allLabel or an account title, is itself a choice.
        // Returning false for the others lets the list expand or collapse them.
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				String group = (String) parent.getExpandableListAdapter().getGroup(groupPosition);
				if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) == 0){
					selectWorkspace(group);
					if (popup != null) {
						popup.dismiss();
					}
					return true;
				}
				else {
					return false;
				}
			}
        
        });
        
        return list;
    }
	
	/**
	 * Matches by display name against the selector's current text; a null list gives false.
	 */
	private boolean containsSelected(final List<WorkspaceDTO> entries) {
        if (entries == null) {
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getDisplayName().equals(selectorItem.getText().toString())) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Only top-level workspaces (with no parent) become rows. Markets are collected apart and
	 * appended last in sorted order. Every index-5 workspace collapses into a single allLabel row.
	 * Other non-market workspaces are kept when not deletable and not titled with the default
	 * label. Account titles follow those rows. For example, markets B and A, a workspace Watch,
	 * one index-5 workspace and account Acc give [Watch, allLabel, Acc, A, B].
	 */
	private List buildQuoteItems() {
        List<QuoteListItem> quotes = appSession.getAppConfig().getPrimaryList();
        List<String> items = new ArrayList<String>();
        List<String> markets = new ArrayList<String>();
        for (int i=0; i < quotes.size(); i++) {
            if (quotes.get(i).getBasicWorkspace().getParent() == null) {
                String title = quotes.get(i).getBasicWorkspace().getDisplayName();
                if (quotes.get(i).getBasicWorkspace().isMarket()) {
                    markets.add(title);
                } else if (quotes.get(i).getBasicWorkspace().getIndex() == 5) {
                    if (!items.contains(allLabel)) {
                        items.add(allLabel);
                    }
                } else if (!quotes.get(i).getBasicWorkspace().isMarket() && !quotes.get(i).getBasicWorkspace().isDeletable() && !AbstractBaseApplication.resources.getString(StringRes.defaultLabel).equals(title)) {
                	items.add(title);
                }
            }
        }
        List<AccountRecord> accountRecords = appSession.getAppConfig().getSecondaryList();
        if (accountRecords != null && accountRecords.size() > 0) {
            for (int i=0; i < accountRecords.size(); i++) {
                items.add(accountRecords.get(i).getTitle());
            }
        }
        Collections.sort(markets);
        items.addAll(markets);
        return items;
    }
	
	/**
	 * Looks up a TreeViewList by id in the root view and applies the shared list style.
	 */
	private TreeViewList setMaxLength(int view2) {
		TreeViewList list= (TreeViewList) rootView.findViewById(view2);
		ViewStyles.applyListStyle(list);
		return list;
	}

	/**
	 * Resolves each id through the stream handler, keeping the argument order.
	 */
	private List loadQuoteIds() {
		ArrayList<Integer> quoteIds = arguments.getIntegerArrayList("com.veldefen.quote_ids");
		List list = new ArrayList();
		for (int i=0; i < quoteIds.size(); i++) {
			list.add(appSession.getStreamHandler().getWorkspace(quoteIds.get(i).intValue()));
		}
		return list;
	}
	
	/**
	 * Passing allLabel selects "all" mode; any other name loads that workspace and leaves
	 * "all" mode.
	 */
	public void selectWorkspace(String name) {
		if (!name.equals(allLabel))
		{
			Workspace workspace = appSession.getAppConfig().findWorkspace(name);
			WorkspaceDTO dto;
			if (workspace != null) {
				dto = workspace.getBasicWorkspace();
				account = null;
			} else {
				workspace = appSession.getAppConfig().addOverlay(name, name);
				dto = workspace.getBasicWorkspace();
				resolveAccount(workspace);
			}
			selectorItem.setText(name);
			workspaceName = name;
			// When entries exist and the basic count differs from the DTO's level, the bottom list
			// is built at once from the entries; otherwise the workspace goes to the asynchronous
			// loader.
			if (workspace.getEntries() != null && workspace.getEntries().getBasicEntries().getSize() != dto.getLevel()) {
				List items = new ArrayList();
				items.addAll(toItems(toList(workspace.getEntries().getBasicEntries()), false, 1));
				items.addAll(toItems(toList(workspace.getEntries().getSecondaryEntries()), false, -1));
				setBottomAdapter(new QuoteListAdapter((Activity) context6, new InMemoryTreeStateManager<>(), items, 1, "-999L", true, false));
			} else {
				loadWorkspace(workspace);
			}
		}
		else {
			// "All" mode takes the trade connection's workspace, resolves its account, and lists
			// that account's instruments.
			workspaceName=allLabel;
			final Workspace defaultWorkspace = appSession.getTradingClientOf().getTradeConnection();
			if (defaultWorkspace != null) {
				defaultWorkspace.getBasicWorkspace();
			}
			
			resolveAccount(defaultWorkspace);
			selectorItem.setText(allLabel);
			setBottomAdapter(createAdapter(buildWorkspaceItems(defaultWorkspace), true));
		}
	}

	/**
	 * Runs a WorkspaceQuotesLoader on the shared executor; the error callback repopulates the
	 * bottom list with the workspace the loader reports.
	 */
	private void loadWorkspace(Workspace w) {
		AppEnvironment2 environment = AppEnvironment2.getInstance();
		 
		new WorkspaceQuotesLoader(context6, w, environment.getLogger(), appSession) {
			@Override
			public void notifyError(Exception error, Workspace workspace, boolean downloadHistory, String message) {
				refreshWorkspace(AlertInstrumentsPanel.this, workspace);
			}
		}.start(environment.getExecutor());
	}
	
	private static void refreshWorkspace(AlertInstrumentsPanel wp, Workspace w) {
		wp.populateWorkspace(w);
	}

	/**
	 * A non-null workspace must be an AccountRecord. When it has no account, the trade
	 * connection's trading account is used. With a null workspace, a previously set account is
	 * kept.
	 */
	private void resolveAccount(Workspace workspace) {
		if (workspace != null) {
			account = ((AccountRecord) workspace).getAccount();
		}
		if (account == null && appSession.getTradingClientOf().getTradeConnection() != null) {
			account = appSession.getTradingClientOf().getTradeConnection().getTradingAccount();
		}
	}
	
	/**
	 * "All" mode turns every instrument of the account session into a quote and lists them
	 * unfiltered, in order, with direction 1. Otherwise secondary entries (-1) come before basic
	 * ones (1). The result is empty when there is no session or instrument list, or the workspace
	 * has no entries.
	 */
	private List buildWorkspaceItems(Workspace workspace) {
		if (allLabel.equals(workspaceName) || selectorItem.getText().equals(allLabel))
		{
			if (appSession.getTradingClientOf().getAccountSession(account) != null) {
				List allData = appSession.getTradingClientOf().getAccountSession(account).getInstrumentList();
				if (allData != null) {
					List symbols = new ArrayList();
					List items = new ArrayList();
					for (InstrumentInformation instrument : (List<InstrumentInformation>) allData) {
						symbols.add(TradingPositionsActivity.createWorkspace((AbstractBaseApplication) context6.getApplicationContext(), account, instrument).getBasicQuote());
					}
					items.addAll(toItems(symbols, true, 1));
					return items;
				}
			}
		} else {
			if (workspace != null && workspace.getEntries() != null && !workspace.getEntries().isEmpty()) {
				List secondary = toList(workspace.getEntries().getSecondaryEntries());
				List basic = toList(workspace.getEntries().getBasicEntries());
				List items = toItems(secondary, false, -1);
				items.addAll(toItems(basic, false, 1));
				return items;
			}
		}
		return new ArrayList();
	}
	
	/**
	 * With isAvailable true, every symbol is kept in its given order. With false, symbols already
	 * found in quoteRefs are dropped and the rest are sorted by ITEM_COMPARATOR. Every holder
	 * carries the given direction.
	 */
	private List toItems(List symbols, boolean isAvailable, int direction) {
		List items = new ArrayList();
		for (int i=0; i< symbols.size(); i++) {
			WorkspaceInstrument instrument = ((WorkspaceInstrument)symbols.get(i));
			if (isAvailable || !isInList(instrument)) {
				items.add(new InstrumentHolder(direction, getWorkspaceLabel(instrument),
						instrument.getFullKey(), instrument));
			}
		}
		if (!isAvailable) {
			Collections.sort(items, QuoteListAdapter.ITEM_COMPARATOR);
		}
		return items;
	}
    
    /**
     * Copies the entries in index order, casting each one to WorkspaceInstrument.
     */
    private List toList(WorkspaceList rw) {
        List<WorkspaceInstrument> list = new ArrayList<WorkspaceInstrument>();
        for (int i=0; i < rw.getSize(); i++) {
            list.add((WorkspaceInstrument) rw.get(i));
        }
        return list;
    }
    
    /**
     * Static accessors let the anonymous TextWatcher read the panel's current adapters and views.
     */
    private static QuoteListAdapter getTopAdapter(AlertInstrumentsPanel wp) {
		return wp.topAdapter;
	}
    
    private static QuoteListAdapter getBottomAdapter(AlertInstrumentsPanel wp) {
		return wp.bottomAdapter;
	}

	public List getTopItems() {
		return this.topAdapter.getLevelMaps();
	}
	
	private static TreeViewList getTopTreeView(AlertInstrumentsPanel wp) {
		return wp.topTreeView;
	}
	
	/**
	 * An object in quoteRefs that is equal to the candidate counts as a match, and so does one
	 * with the same symbol and market, even when it is a different object.
	 */
	private boolean isInList(WorkspaceInstrument wi) {
        //If full list already contains this object, return true.
        if (quoteRefs.contains(wi)) {
            return true;
        } else {
	        //Matching symbol and market are the same thing
	        for (int i=0; i < quoteRefs.size(); i++) {
	            WorkspaceInstrument stored = ((WorkspaceInstrument)quoteRefs.get(i));
	            if (stored.getSymbol().equals(wi.getSymbol()) && stored.getMarket().equals(wi.getMarket())) {
	                return true;
	            }
	        }
	        return false;
        }
    }
    
    /**
     * Label priority: the account provider's name when non-blank, then attribute 23 unless it is
     * "N/A", then the instrument name, then the symbol. A provider name is upper-cased with
     * Locale.ROOT, so name Gold and provider abc give "Gold (ABC)".
     */
    private String getWorkspaceLabel(WorkspaceInstrument instrument) {
		final VeldeFenTradingAccount _account = account;
		if (_account != null && !StringUtils3.isBlank(_account.getProvider().getDisplayName())) {
			return instrument.getName() + " (" + account.getProvider().getDisplayName().toUpperCase(Locale.ROOT) + ")";
		}
		String providerName = (String) instrument.getAttributes().get((short) 23);
		if (providerName != null && !providerName.equals("N/A")) {
			return instrument.getName() + " (" + providerName.toUpperCase(Locale.ROOT) + ")";
		}
		if (instrument.getName() != null) {
			return instrument.getName();
		}
		return instrument.getSymbol();
	}
	
	/**
	 * Places the spinner below the anchor, aligns the label to the anchor's baseline, and gives
	 * the top list a fixed 30-pixel top margin.
	 */
	private void setupViews() {
		HoloSpinner spinner = (HoloSpinner) rootView.findViewById(ViewIds.selectorSpinner);
		RelativeLayout.LayoutParams templateParams = (RelativeLayout.LayoutParams)spinner.getLayoutParams();
		spinner.setVisibility(View.VISIBLE);
		int anchor = ViewIds.anchorId;
		templateParams.addRule(RelativeLayout.BELOW, anchor);
		TextView label = (TextView) rootView.findViewById(ViewIds.label);
        label.setTextColor(AppNavigation.getAppState().getTextColor());
        templateParams = (RelativeLayout.LayoutParams)label.getLayoutParams();
		templateParams.addRule(RelativeLayout.ALIGN_BASELINE, anchor);
		
		topTreeView = (TreeViewList) setMaxLength(ViewIds.topList);
		topTreeView.setDropListener(appSession);
		topTreeView.setNodeLimitEnabled(true);
		templateParams = (RelativeLayout.LayoutParams)topTreeView.getLayoutParams();
		templateParams.setMargins(0, 30, 0, 0);
		
		bottomTreeView = (TreeViewList) setMaxLength(ViewIds.bottomList);
		bottomTreeView.setDropListener(appSession);
		bottomTreeView.setNodeLimitEnabled(true);
		bottomTreeView.setDragEnabled(true);
		getValue();
		
		// Each tree names the other as its drop target, so items can be dragged between the lists.
		bottomTreeView.nested=true;
		bottomTreeView.allowEmptyRoot=true;
		bottomTreeView.pendingDrop=true;
		bottomTreeView.dropTargetList = topTreeView;
		topTreeView.dropTargetList = bottomTreeView;
		
		// Without a workspace name the lookup uses "FX". Lookup falls back from findWorkspace() to
		// getItemById() to the trade connection, so a null workspace reaches setupLists() only
		// when all three fail.
		String selection = workspaceName != null ? workspaceName : "FX";
		Workspace workspace = null;
		if (allLabel.equals(selection) || selectorItem.getText().equals(allLabel)) {
			workspace = appSession.getTradingClientOf().getTradeConnection();
			resolveAccount(workspace);
		} else {
			workspace = appSession.getAppConfig().findWorkspace(selection);
			account = null;
		}
		if (workspace == null) {
			workspace = appSession.getAppConfig().getItemById(selection);
			if (workspace == null) {
				workspace = appSession.getTradingClientOf().getTradeConnection();
			} 
		}
		setupLists(workspace, null, appSession.getAppConfig().getPrimaryList());
	}
	
	/**
	 * Lists every quote in quoteRefs in its original order, none filtered out.
	 */
	private List buildAllItems() {
    	return toItems(quoteRefs, true, 1);
    }
}
