/*
 * Shows a chart, a list fragment, an optional pager holding an analysis page, and a trends view
 * for the selected quote and trading account. Each select call applies its change at once while
 * resumed; otherwise it is stored as a pending runnable that onResume runs and onPause discards.
 * createContentView builds the child fragments, the analysis loader and the quote loader. The
 * loader's handler reacts to subscription replies by refreshing news, stopping quotes once a
 * source is known, and showing or hiding the analysis page. showAnalysis and hideAnalysis go
 * through the pager when there is one, and through the list fragment otherwise.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.actionbar.ActionBarView;
import com.veldefen.ui.actionbar.ActionBarDelegate;
import com.veldefen.ui.newsceltick.CelltickSourceLoader;
import com.veldefen.ui.nfta.analysis.AnalysesTrendsView;
import com.veldefen.ui.views.ViewPager_;

import java.util.List;

/**
 * A panel containing a chart, a list of associated items of interest and an analysis view
 * for the selected instrument.
 */
public class AnalysisPanelFragment extends BaseQuoteFragment implements NftaAnalysisBaseFragment.DetailListener {
	
	/**
	 * Assigned only when the layout has a pager container; it is shown and hidden together with
	 * the analysis page.
	 */
	public View placeholderView;
	
	/**
	 * Stays null when the layout has no summaryViewsContainer, which sends showAnalysis and
	 * hideAnalysis through listFragment instead.
	 */
	public ViewPager_ viewPager;
	/**
	 * Holds either a NewsTickFragment or a plain TradingTabsFragment, chosen in createContentView
	 * by whether the pager container exists.
	 */
	public TradingTabsFragment listFragment;
	/**
	 * Checked for null before each use; when null, the reply handler uses a NewsTickFragment's
	 * news view for refreshes instead.
	 */
	public NewsListFragment2 detailFragment;
	public ChartQuoteController chartFragment;
	/**
	 * Created in createContentView; requestSubscription and stopQuotes both expect it to exist.
	 */
	public AsyncRequestDispatcher quoteLoader;
    public VeldeFenTradingAccount account;

    /**
     * Created anew in each createContentView with this panel as its listener, so onDetailSelected
     * and onDismissed can show or hide it.
     */
    public ConditionLoader analysisFragment;
    public AnalysesTrendsView trendsView;

	/**
	 * Set by loadItem and read by requestSubscription and the reply handler, which drops replies
	 * for any other currency.
	 */
	public Quote2 selectedItem;
	public FragmentTabAdapter pagerAdapter; 

	/**
	 * Built in createContentView; loadItem sets its quote and uses it to build the action bar
	 * tabs.
	 */
	public OrderMenuBuilder dataSource;
	
    /**
     * True only between onResume and onPause; decides whether a select call runs now or is
     * deferred.
     */
    public boolean resumed;

    /**
     * A single slot shared by selectPosition, selectAccount and selectItem, so a later deferred
     * call replaces an earlier one.
     */
    public Runnable pendingAction;

    /**
     * A separate slot, so a deferred load survives a later deferred selection; onResume runs it
     * after pendingAction.
     */
    public Runnable pendingLoadAction;

    public AnalysisPanelFragment(Workspace workspace) {
        this.workspace = workspace;
    }

    public AnalysisPanelFragment(ExpandableFragment.ExpandState state, final Workspace workspace) {
        super(state);
        this.workspace = workspace;
    }

    /**
     * Shows analysis only when an item is selected, the panel is updating and the item has a
     * config entry. If the chart engine lacks Nfta support, the page is hidden and a load is
     * started. The trends view gets the item under the same condition and is cleared otherwise.
     */
    public final void refreshSelection() {
        if (selectedItem != null && updating
                && AppUtils.hasConfigEntry(selectedItem, getComponent())) {
            analysisFragment.setCondition(selectedItem);
            if(analysisFragment.hasNftaSupport(getComponent().getChartEngine())) {
                showAnalysis();
            } else {
                hideAnalysis();
                analysisFragment.loadForQuote2(getComponent().getChartEngine(),
                        getComponent().getThemeProvider());
            }
        } else {
            hideAnalysis();
        }

        if (trendsView != null && updating
                && AppUtils.hasConfigEntry(selectedItem, getComponent())) {
            trendsView.setSymbol(selectedItem);
        } else if (trendsView != null) {
            trendsView.setSymbol(null);
        }
    }

    /**
     * Applies the supplied trading session state, immediately when resumed or else on the next resume.
     * 
     * @param account
     *            the trading session state
     * @param fromMenu
     *            a value indicating that the update source is the workspace menu
     */
    public void selectPosition(final AccountTradingSession account, final boolean fromMenu) {
        // The deferred branch boxes fromMenu into the BinaryTaskRunnable; execute casts both
        // values back before applying them.
        if (resumed) {
            applyPosition(account, fromMenu);
        } else {
            pendingAction = new BinaryTaskRunnable(account, fromMenu) {
                @Override
                public void execute(Object obj1, Object obj2) {
                    applyPendingPosition((AccountTradingSession) obj1, (Boolean) obj2);
                }

                public void applyPendingPosition(final AccountTradingSession account, final Boolean fromMenu) {
                    applyPosition(account, fromMenu);
                }
            };
        }
    }

    /**
     * After passing the state to the list, this re-requests a subscription while the selected item
     * still has no source, then re-evaluates what to show.
     */
    public final void applyPosition(final AccountTradingSession position, final boolean fromMenu) {
        listFragment.setAccountState(position, fromMenu);
        if (selectedItem != null && selectedItem.getSource() == null) {
            requestSubscription();
        }
        refreshSelection();
    }

    /**
     * Select and update the panel for the supplied trading account, immediately when resumed or else on the
     * next resume.
     *
     * @param account
     *            the account to show
     * @param fromMenu
     *            a value indicating that the update source is the workspace menu
     */
    public void selectAccount(final VeldeFenTradingAccount account, final boolean fromMenu) {
        if (resumed) {
            applyAccount(account, fromMenu);
        } else {
            // The runnable replaces any pending selection; onPause drops it if the panel pauses
            // again before it runs.
            pendingAction = new BinaryTaskRunnable(account, fromMenu) {
                @Override
                public void execute(Object obj1, Object obj2) {
                    applyPendingAccount((VeldeFenTradingAccount) obj1, (Boolean) obj2);
                }

                public void applyPendingAccount(final VeldeFenTradingAccount account, final Boolean fromMenu) {
                    applyAccount(account, fromMenu);
                }
            };
        }
    }

    /**
     * Select the supplied item, immediately when resumed or else on the next resume.
     *
     * @param selectedItem
     *            the selected item
     * @param account
     *            the relevant broker account
     */
    public final void selectItem(final Quote2 selectedItem, final VeldeFenTradingAccount account) {
        if (resumed) {
            applyItem(selectedItem, account);
        } else {
            // Captures the final parameters directly, unlike the other select methods, which pass
            // them through BinaryTaskRunnable.
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    applyItem(selectedItem, account);
                }
            };
        }
    }

    /**
     * Stored in pendingLoadAction, so a selectItem made while paused does not discard this load.
     */
    public final void selectItemWithLoad(final Quote2 itemToLoad, final VeldeFenTradingAccount accountToUse) {
        if (resumed) {
            loadItem(itemToLoad, accountToUse);
        } else {
            pendingLoadAction = new BinaryTaskRunnable(itemToLoad, accountToUse) {
                @Override
                public void execute(Object obj1, Object obj2) {
                    applyPendingLoad((Quote2) obj1, (VeldeFenTradingAccount) obj2);
                }

                public void applyPendingLoad(final Quote2 itemToLoad, final VeldeFenTradingAccount accountToUse) {
                    loadItem(itemToLoad, accountToUse);
                }
            };
        }
    }

    /**
     * The adapter is notified only when the page was actually added; the placeholder is made
     * visible either way.
     */
    private void showAnalysis() {
        if(viewPager != null) {
            final FragmentTabAdapter ta = (FragmentTabAdapter) viewPager.getAdapter();
            final boolean added = ta.addFragmentIfAbsent(analysisFragment);
            placeholderView.setVisibility(View.VISIBLE);
            if(added) {
                ta.notifyDataSetChanged();
            }
        } else {
            listFragment.insertPage(-1, analysisFragment);
        }
    }

    /**
     * Mirrors showAnalysis: the placeholder is hidden always, and the adapter is refreshed only if
     * a page was removed.
     */
    private void hideAnalysis() {
        if(viewPager != null) {
            final FragmentTabAdapter ta = (FragmentTabAdapter) viewPager.getAdapter();
            final boolean removed = ta.removeFragment(analysisFragment);
            placeholderView.setVisibility(View.GONE);
            if(removed) {
                ta.notifyDataSetChanged();
            }
        } else {
            listFragment.refreshPage(analysisFragment);
        }
    }

    /**
     * Fields are set first because requestSubscription and updateSelection read selectedItem and
     * account rather than parameters. The rest of the method then rebuilds the tabs, the list
     * session, the detail news, the chart, the account subscription and the analysis state.
     */
    public final void loadItem(final Quote2 itemToLoad, final VeldeFenTradingAccount accountToUse) {
        this.selectedItem = itemToLoad;
        this.account = accountToUse;

        this.dataSource.setQuote(itemToLoad);
        List menuItems = this.dataSource.buildMenuItems(accountToUse, chartFragment);
        this.actionBar.setTabs(menuItems);

        this.listFragment.setSessionAsync(itemToLoad);

        if(this.detailFragment != null) {
            this.detailFragment.resetAndLoad(itemToLoad);
        }

        this.chartFragment.loadWhenReady(itemToLoad);
        this.getComponent().getNftaAccess().subscribeAccount(this, this.account);
        updateSelection(itemToLoad);
    }

    /**
     * Leaves selectedItem and account unchanged; the chart gets the item only when an account is
     * given, otherwise null.
     */
    public final void applyItem(final Quote2 itemToLoad, final VeldeFenTradingAccount accountToUse) {
        clearMessages();

        this.listFragment.resetSession(itemToLoad);

        this.chartFragment.loadWhenReady(accountToUse == null ? null : itemToLoad);
        hideAnalysis();
    }

    /**
     * Clears the action bar and resets the chart before the list shows the new account's data.
     */
    public final void applyAccount(final VeldeFenTradingAccount acount, final boolean fromMenu) {
        clearMessages();
        this.listFragment.setTradingAccount(acount, fromMenu);
        this.chartFragment.resetChart();
    }
    
    /**
     * A null item changes nothing. Without a config entry, the trends view is cleared and analysis
     * hidden. With one, an item lacking a source triggers a subscription, and the reply handler
     * finishes the work later.
     */
    private void updateSelection(final Quote2 item) {
    	if(item == null) {
    		return;
    	}
        if (AppUtils.hasConfigEntry(item, getComponent())) {
            if(trendsView != null && updating) {
                if(item.getSource() == null) {
                    trendsView.setSymbol(null);
                    trendsView.clearItems();
                } else {
                    trendsView.setSymbol(item);
                }
            } else if(trendsView != null) {
                trendsView.setSymbol(null);
            }

            // Analysis is not set here for a sourceless item; it waits for the subscription reply.
            if(item.getSource() == null) {
	    		requestSubscription();
	    	} else if (updating && AppUtils.hasConfigEntry(item, getComponent())) {
	    		analysisFragment.setCondition(item);
                if(!analysisFragment.isAdded()) {
                    analysisFragment.loadForQuote2(getComponent().getChartEngine(),
                                        getComponent().getThemeProvider());
                }
	    	} else {
	    		hideAnalysis();
	    	}
    	} else {
    		if(trendsView != null) {
    			trendsView.setSymbol(null);
    		}
            hideAnalysis();
    	}
    }
    
	/**
	 * Uses the selectedItem and account fields, so callers must set those first.
	 */
	private void requestSubscription() {
    	quoteLoader.setRequest(selectedItem, workspace.getBasicWorkspace(), account);
	}
    
    private void stopQuotes() {
    	quoteLoader.unsubscribe();
    }
    
	/**
	 * refreshSelection is skipped before createContentView has built listFragment; the chart only
	 * follows the updating flag once it exists.
	 */
	@Override
	public void setUpdating(boolean updating) {
		super.setUpdating(updating);
		if(chartFragment != null) {
			chartFragment.setUserVisible(updating);
		}
        if(listFragment != null) {
            refreshSelection();
        }
		
		updateSelection(selectedItem);
	}

    /**
     * An empty subtitle and null tabs leave the action bar without quote details until loadItem
     * rebuilds them.
     */
    public final void clearMessages() {
        this.actionBar.setSubtitle("");
        this.actionBar.setTabs(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		this.active = FlagUtils.hasFlagTwo(this.getComponent().getChartState().getPlacement());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so select calls made during creation are deferred until
        // resume.
        this.resumed = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onPause() {
        // Pending runnables are dropped rather than kept for a later resume. Quotes are
        // unsubscribed and the Nfta listener removed, and onResume restores both.
        this.resumed = false;
        this.pendingAction = null;
        this.pendingLoadAction = null;
        this.stopQuotes();
        this.getComponent().getNftaAccess().removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.resumed = true;

        // Runs before pendingLoadAction, so when both are pending the load's chart and selection
        // state are applied last.
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }

        if (this.pendingLoadAction != null) {
            this.pendingLoadAction.run();
            this.pendingLoadAction = null;
        }

        // Re-subscribes because onPause unsubscribed while the item still had no source.
        if(this.selectedItem != null && this.selectedItem.getSource() == null) {
        	requestSubscription();
        }

        // Re-registers the account subscription that onPause removed with removeListener.
        if (this.account != null) {
            this.getComponent().getNftaAccess().subscribeAccount(this, this.account);
        }
    }

    @Override
    public View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	FragmentActivity context = this.getActivity();

    	// Captures the session that is active when the view is created.
    	dataSource = new OrderMenuBuilder(context,
    								getComponent().getTradingClientOf().getCore().getActiveSession());
        actionBar.setDisplayOptions(26);

        final ChartStyle theme = getApp().getChartStyle();

        final View root = inflater.inflate(R.layout.cv_analysis, container, false);

        // this container is created on the fly, as an item for the action bar
        trendsView = (AnalysesTrendsView) root.findViewById(R.id.analysisProb);
        // If the layout has no analysisProb view, one is created and placed in the action bar,
        // aligned to the end.
        if(trendsView == null) {
            trendsView = new AnalysesTrendsView(context);
            final ActionBarDelegate.ActionBarLayoutParams headerParams = new ActionBarDelegate.ActionBarLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, Gravity.END);
            trendsView.setLayoutParams(headerParams);
            actionBar.setCustomView(trendsView);
        }
        // The hosting activity must implement QuoteListener, or this cast throws
        // ClassCastException.
        trendsView.setClickListener((QuoteListener) context);

        if(updating) {
            trendsView.setSymbol(selectedItem);
        }

        final View listContainer = root.findViewById(R.id.dataContainer);
        listContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(theme));

        final View pagerContainer = root.findViewById(R.id.summaryViewsContainer);

        // With no selected news groups, the pager container is hidden.
        final List newsPermissions = CelltickSourceLoader.filterSelected(
                getComponent().getAppConfig().getContext().getChart().getGroups());
        if(pagerContainer != null && newsPermissions.isEmpty()) {
          pagerContainer.setVisibility(View.GONE);
        }

        // Without a pager container the list is a NewsTickFragment; otherwise a
        // TradingTabsFragment.
        if(pagerContainer == null) {
        	// The news fragment starts pending whenever the panel is updating at creation.
        	final NewsTickFragment newsFragment = new NewsTickFragment(null);
            listFragment = newsFragment;
            newsFragment.setPending(updating);
        } else {
        	listFragment = new TradingTabsFragment(null);
        	pagerContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(theme));
        }

        // hide the newsfeed in the case of no newsfeed permission
        if(pagerContainer != null && pagerContainer.getVisibility() == View.GONE) {
          // Zero width, height and weight keep the hidden container from taking space in its
          // LinearLayout.
          pagerContainer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0));
        }

        listFragment.setActionBarVisible(true);

        // Posted to the view's queue, so the back button is hidden after this method returns
        // rather than during setup.
        listContainer.post(new Runnable() {
        	@Override
			public void run() {
				listFragment.hideBackButton();
			}
		});

        final View chartContainer = root.findViewById(R.id.chartContainer);

        chartContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(theme));
        // Created with the current selectedItem, which may still be null at this point.
        chartFragment = new ChartQuoteController(selectedItem, workspace);
		chartFragment.setUserVisible(updating);

        // Both children go into one transaction, committed before the pager and loader are built.
        final FragmentTransaction tx = context.getSupportFragmentManager().beginTransaction();
        tx.replace(listContainer.getId(), listFragment);
        tx.replace(chartContainer.getId(), chartFragment);

        tx.commit();

        analysisFragment = new ConditionLoader();

        analysisFragment.setListener(this);
        if(trendsView != null) {
            analysisFragment.setHeaderVisible(trendsView.getShowIcons());
        }

        if(pagerContainer != null) {
            final ViewGroup container2 = (ViewGroup) pagerContainer;
            // inflate and add new layout
            viewPager = (ViewPager_) inflater.inflate(R.layout.cv_news_pager, container2, false);
            viewPager.setId(456456);

            pagerAdapter = new FragmentTabAdapter(this.getChildFragmentManager());

            // When a detail fragment exists, it becomes the first pager page; the analysis page is
            // added later by showAnalysis.
            if(detailFragment != null) {
              pagerAdapter.addFragment(detailFragment);
            }

            viewPager.setAdapter(pagerAdapter);

            final View layout = ViewStyles.createPagerLayout(viewPager, container2);
            // the placeholder starts hidden
            placeholderView = layout.findViewById(R.id.placeholderComponent);
            placeholderView.setVisibility(View.GONE);

            container2.addView(layout);
        }

        // Runs on the looper of the creating thread. Responses are acted on only for message 1 and
        // when the request is for the selected item, so replies for an earlier item are ignored.
        quoteLoader = new AsyncRequestDispatcher(new Handler(Looper.myLooper()) {
                                	@Override
                                	public void handleMessage(final Message msg) {
                                        super.handleMessage(msg);
                                        final Quote2 item = quoteLoader.getPendingRequest();
                                		if (msg.what == 1
                                				&& selectedItem != null
                                                && item.getCurrency().equals(selectedItem.getCurrency())
                                                && (msg.obj == item || msg.obj == selectedItem)) {
                                            NewsListFragment2 nl = detailFragment;
                                            if(nl == null && listFragment instanceof NewsTickFragment) {
                                              nl = ((NewsTickFragment)listFragment).getNewsTickView();
                                            }
                                			// A source counts only when its formatted title is not
                                			// "N/A"; news is refreshed only in that case.
                                			final boolean hasSource = !"N/A".equals(FullQuoteFragment.formatTitle(item.getSource()));
                                            if(nl != null && hasSource) { // refresh news on subscription
                                            	nl.refresh(item);
                                			}

                                            // If no profile applies to the instrument, handling
                                            // stops after the news refresh, and quotes keep
                                            // running.
                                            if (!AnalysisUtils.applyProfileForInstrument(selectedItem, new MonitorAnalysisParams(null, null),
                                                      getComponent().getSymbolLists())) {
                              					return;
                              				}

                                			// Once a real source has arrived, further quote
                                			// updates are not needed.
                                			if(item.getSource() != null && hasSource) {
                                	    		stopQuotes();
                                	    	}

                                	    	// Analysis and the trends symbol are set only while
                                	    	// updating and for items with a config entry;
                                	    	// otherwise the page is hidden.
                                	    	if (updating && AppUtils.hasConfigEntry(item, getComponent())) {
                                	    		analysisFragment.setCondition(item);
                                                if(!analysisFragment.isAdded()) {
                                                    analysisFragment.loadForQuote2(getComponent().getChartEngine(),
                                                            getComponent().getThemeProvider());
                                                }
                                	    		if(trendsView != null) {
                                	    			trendsView.setSymbol(item);
                                	    		}
                                	    	} else {
                                	    		hideAnalysis();
                                	    	}
                                		}
                                	}
                                }
        , this.getComponent());
        return root;
    }

    @Override
    public void onDetailSelected(final AnalysisIdentifier id,
            final String profile) {
        // Shows the analysis page whatever identifier or profile was chosen.
        showAnalysis();
    }

    @Override
    public void onDismissed() {
        hideAnalysis();
    }
}
