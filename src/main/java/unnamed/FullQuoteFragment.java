/*
 * Builds the full-quote screen for one instrument out of child fragments: a chart, a news pager,
 * and a tabbed pager of quote detail, news, analysis, portfolio, market depth and related-list
 * pages. createContentView inflates the layout and calls setupChildViews, which places the chart
 * and news panels in their containers and fills the pages container from buildPageList and
 * buildPages, with tabs linked by createTabLayout and setPagerContent. New quotes arrive through
 * updateQuote and onResult, which either push the data into existing pages or rebuild every child
 * view. Before the fragment is resumed, updateQuote only stores the quote and sets pendingRefresh,
 * so onResume rebuilds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.core.config.user.quotelist.FullQuotePageDTO;
import com.veldefen.core.config.user.quotelist.FullQuoteRowDTO;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.newsceltick.CelltickSourceLoader;
import com.veldefen.ui.newsceltick.NewsListFragment;
import com.veldefen.ui.nfta.analysis.AnalysesTrendsView;
import com.veldefen.ui.ExpandState;
import com.veldefen.ui.views.ViewPager_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ResultListener supplies onResult for fresh quote data, and DetailListener supplies
 * onDetailSelected, which only re-checks whether the analysis page should be shown.
 */
public abstract class FullQuoteFragment extends BaseQuoteFragment implements ResultListener, NftaAnalysisBaseFragment.DetailListener {

	/**
	 * Tab strip wrapped around the news pager. It is hidden whenever the analysis page is not
	 * offered there, and shown again by refreshAnalysisVisibility.
	 */
	public View tabBar;
	public Quote2 quoteData;
	/**
	 * buildPages reuses an existing news panel, while setupChildViews always replaces it with a
	 * new one when news groups are selected.
	 */
	public NewsListFragment newsPanel;
	public LayoutInflater layoutInflater;
	public ChartFragment chartPage;
	/**
	 * Adapter of the news pager (tabViewPager), not of the main viewPager. A new one is made on
	 * each setupChildViews pass that shows news.
	 */
	public QuotePagerAdapter pagerAdapter;

	/**
	 * Fixed in the constructor and passed to every QuoteListFragment and MarketDepthFragment built
	 * by buildPages.
	 */
	public boolean hasExtraColumns;

	/**
	 * Analysis loader whose listener is this fragment. It becomes a pager page only when
	 * hasNftaSupport is true; otherwise it only loads data.
	 */
	public ConditionLoader analysisPanel;
	/**
	 * Main tabbed pager inside the pages container. It stays null when that container gets a
	 * single page or is absent, and onDestroyView clears it.
	 */
	public ViewPager_ viewPager;
	public AnalysesTrendsView trendsView;
	/** Views made without a place in the layout, kept so that updates still reach them. */
	public final List detachedViews = new ArrayList();
	/**
	 * Index of the selected tab. buildPages points it at the quote detail page so that
	 * createTabLayout opens there; the tab listener then tracks user selections.
	 */
	public int currentTabPosition;
	public boolean tabsEnabled;
	public boolean useShadowBackground = true;
	public int layoutResId = ResourceIds4.defaultLayout;
	/**
	 * Pager inside the news container. While it exists, the analysis page is added to and removed
	 * from it instead of viewPager.
	 */
	public ViewPager_ tabViewPager;
	public MarketDepthFragment specialPanel;
	public ContentFragment portfolioPanel;
	public String marketCode;
	/**
	 * Index of the chart or single-quote page in the last page list, or -1 when buildPages added
	 * neither. setPageListener uses it as the key.
	 */
	public int selectedIndex;
	/**
	 * Null means no title has been resolved yet. applyTitleFromQuote does nothing once a title is
	 * set.
	 */
	public String title = null;
	public boolean useSingleView;
	public AnalysesTrendsFragment singleQuotePage;
	/**
	 * Touch interceptor attached to each new viewPager. Views are registered with it by page index
	 * through setPageListener, and it is cleared in onDestroyView.
	 */
	public ViewPagerTouchDelegate pageChangeListener = new ViewPagerTouchDelegate();
	public com.veldefen.ui.quotelist.WorkspaceQuoteListFragment quoteListView;

	/**
	 * Set when a quote arrives before the fragment is resumed, so that onResume rebuilds the
	 * content view once.
	 */
	public boolean pendingRefresh;
	public boolean initialLoad = true;

	/**
	 * Returns "N/A" for a null item and otherwise the item's label at key 39. Callers compare the
	 * result with "N/A" to decide whether a real title exists.
	 */
	public static String formatTitle(ItemLookup item) {

		if (item == null) {
			return "N/A";
		}
		return item.labelOf((short) 39);
	}

	public FullQuoteFragment(Quote2 quoteData, Workspace workspace, ExpandState expandState) {
		super(expandState);

		this.quoteData = quoteData;
		this.workspace = workspace;

		// The workspace comment becomes marketCode; buildPages falls back to the app's instrument
		// name when it is null.
		final WorkspaceDTO realWs = workspace.getBasicWorkspace();
		this.marketCode = realWs.getComment();
		// Extra columns are enabled only for a customizable workspace with a quote whose basic
		// quote has attributes.
		hasExtraColumns = realWs.isCustomizable() && quoteData != null && quoteData.getBasicQuote().getAttributes() != null;
	}

	/**
	 * Rebuilds every child fragment. It runs on first view creation and again when a new quote
	 * needs a different page set. quoteData must be non-null here, and layoutInflater must already
	 * be set.
	 */
	public final void setupChildViews(View rootView) {

		final ChartStyle chartStyle = getApp().getChartStyle();
		final ViewGroup reviewGroup = (ViewGroup) rootView.findViewById(ViewIds.pagesContainer);

		// Old child fragments are removed first, so that adding to the same containers again does
		// not stack fragments.
		removeChildFragments();
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Single view: the chart fills the whole root view
		if (useSingleView) {
			chartPage = new ChartFragment(quoteData, workspace);
			chartPage.setUserVisible(updating);
			// ft.add needs a container id, so a root view without one is given the chart container
			// id.
			if (rootView.getId() == View.NO_ID) {
				rootView.setId(ViewIds.chartContainer);
			}
			ft.add(rootView.getId(), chartPage);
			ft.commit();
			return;
		}

		// The chart container is optional. Layouts without it get the chart as a pager page from
		// buildPages instead.
		final View imageView = rootView.findViewById(ViewIds.chartContainer);
		if (imageView != null) {
			chartPage = new ChartFragment(quoteData, workspace);
			chartPage.setUserVisible(updating);
			ft.add(ViewIds.chartContainer, chartPage);
			if (useShadowBackground) {
				imageView.setBackgroundDrawable(DrawableUtils.createSeriesIcon(chartStyle));
			}
		}
		final View newsGroup = rootView.findViewById(ViewIds.newsContainer);
		// Selected news groups. An empty list hides the news container and skips the news panel
		// entirely.
		List<NewsSourceGroup> selected = CelltickSourceLoader.filterSelected((getComponent().getAppConfig().getContext().getChart().getGroups()));
		if (newsGroup != null) {
			if (useShadowBackground) {
				newsGroup.setBackgroundDrawable(DrawableUtils.createSeriesIcon(chartStyle));
			}
		}
		// Hides the news container when no news groups are selected. It is still kept for the
		// background set above.
		if (newsGroup != null && selected.isEmpty()) {
			newsGroup.setVisibility(View.GONE);
		}
		if (newsGroup != null) {

			if (quoteData != null) {
				quoteData.getBasicQuote().getSymbol();
			}
			if (quoteData != null && quoteData.getSource() != null && !"N/A".equals(quoteData.getSource().labelOf((short) 39))) {
				quoteData.getSource().labelOf((short) 39);
			}
			if (!selected.isEmpty()) {
				newsPanel = new NewsListFragment(selected, selected.get(0).getTitle(), quoteData);
				newsPanel.setLoadMoreEnabled(false);
				newsPanel.setButtonVisible(true);
				boolean analysisAvail = AppUtils.runAsyncIfEnabled(workspace, getComponent());
				if (analysisAvail) {

					analysisPanel = new ConditionLoader();
					analysisPanel.setListener(this);
					if (trendsView == null) {
						trendsView = (AnalysesTrendsView) rootView.findViewById(ViewIds.trendsPanel);
						if (trendsView != null) {
							if (getActivity() instanceof QuoteListener) {
								trendsView.setClickListener((QuoteListener) getActivity());
							}
							if (updating) {
								trendsView.setSymbol(quoteData);
							}
						}

					}
				}
				// The news pager is inflated only once into the news container. Later passes only
				// give it a new adapter holding the fresh news panel.
				if (tabViewPager == null) {
					final ViewGroup newsParent = (ViewGroup) newsGroup;
					tabViewPager = (ViewPager_) layoutInflater.inflate(ResourceIds4.pagerLayout, newsParent, false);
					// The pager needs its own id so the child fragment manager can attach its
					// pages to it.
					tabViewPager.setId(456456);

					pagerAdapter = new QuotePagerAdapter(getChildFragmentManager(), tabsEnabled);
					pagerAdapter.addPage(newsPanel);
					tabViewPager.setAdapter(pagerAdapter);
					View fl = ViewStyles.createPagerLayout(tabViewPager, newsParent);
					tabBar = fl.findViewById(ViewIds.tabs);
					newsParent.addView(fl);
				}
				else {
					pagerAdapter = new QuotePagerAdapter(getChildFragmentManager(), tabsEnabled);
					pagerAdapter.addPage(newsPanel);
					tabViewPager.setAdapter(pagerAdapter);
				}
				// The analysis tab joins the news pager only when the quote has a source, the
				// fragment is updating and a config entry exists. Without Nfta support, the tab
				// bar stays hidden and the data is loaded by request.
				if (quoteData.getSource() != null && analysisPanel != null && updating && AppUtils.hasConfigEntry(quoteData, getComponent())) {
					analysisPanel.setCondition(quoteData);
					if (analysisPanel.hasNftaSupport(getComponent().getChartEngine())) {
						refreshAnalysisVisibility();
					}
					else {
						tabBar.setVisibility(View.GONE);
						analysisPanel.loadFromRequest(getComponent());
					}
				}
				else {
					tabBar.setVisibility(View.GONE);
				}

			}
		}
		if (reviewGroup != null) {
			if (useShadowBackground && (newsGroup != null || imageView != null)) {
				reviewGroup.setBackgroundDrawable(DrawableUtils.createSeriesIcon(chartStyle));
			}
			final List<Fragment> pages = buildPageList(rootView);

			// With a single page, the fragment goes straight into the container with no pager or
			// tabs.
			if (pages.size() == 1) {
				ft.add(reviewGroup.getId(), pages.get(0));
			}
			else {
				if (analysisPanel == null) {
					analysisPanel = new ConditionLoader();
					analysisPanel.setListener(this);
				}
				// When the layout has a trends panel, it is wired to the activity as click
				// listener, and its icon setting decides whether the analysis header is shown.
				if (trendsView == null) {
					trendsView = (AnalysesTrendsView) rootView.findViewById(ViewIds.trendsPanel);
					if (trendsView != null) {
						if (getActivity() instanceof QuoteListener) {
							trendsView.setClickListener((QuoteListener) getActivity());
						}

						analysisPanel.setHeaderVisible(trendsView.getShowIcons());
					}
				}
				if (updating && trendsView != null) {
					if (imageView == null) {
						trendsView.setBackgroundColor(chartStyle.getDecimals());
					}
					trendsView.setSymbol(quoteData);
				}
				// A new pager is inflated on every rebuild. createTabLayout must run after this,
				// because it fills this pager's adapter and selects currentTabPosition.
				viewPager = (ViewPager_) layoutInflater.inflate(ResourceIds4.pagerLayout, reviewGroup, false);
				viewPager.setId(ViewIds.pager);
				viewPager.setTouchInterceptor(pageChangeListener);
				pageChangeListener.setViewPager(viewPager);
				final View tabLayout = createTabLayout(reviewGroup, rootView, pages);
				final RelativeLayout pageHolder = (RelativeLayout) layoutInflater.inflate(ResourceIds4.pageHolderLayout, reviewGroup, false);
				pageHolder.setBackgroundColor(chartStyle.getDecimals());
				tabLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// The pager is laid out below the tab strip and above the banner slot.
				layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
				layoutParams.addRule(RelativeLayout.ABOVE, ViewIds.banner);
				viewPager.setLayoutParams(layoutParams);
				pageHolder.addView(tabLayout);
				pageHolder.addView(viewPager);
				pageHolder.setBackgroundColor(chartStyle.getSizeConfigH());
				if (quoteData.getSource() != null && analysisPanel != null && updating && AppUtils.hasConfigEntry(quoteData, getComponent())) {
					analysisPanel.setCondition(quoteData);
					if (analysisPanel.hasNftaSupport(getComponent().getChartEngine())) {
						refreshAnalysisVisibility();
					}
					else {
						analysisPanel.loadForQuote2(getComponent().getChartEngine(), getComponent().getThemeProvider());
					}
				}
				final SubscriptionManager2 fs = getComponent().getFilterSet();
				// The upsell banner is added only when a chart page exists and the filter set asks
				// for it. Its height is 48 dp, for example 96 px at density 2.0.
				if (chartPage != null && fs.shouldShowUpsell()) {
					View upsell = getApp().createBannerView(layoutInflater.getContext());
					if (upsell != null) {
						RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
								(int) (AbstractBaseApplication.density * 48.0F));
						bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						upsell.setLayoutParams(bannerParams);
						upsell.setId(ViewIds.banner);
						pageHolder.addView(upsell);
					}
				}

				// Old content is removed before the holder is added, so repeated rebuilds do not
				// stack holders.
				reviewGroup.removeAllViews();
				reviewGroup.addView(pageHolder);
			}
		}
		// A single commit covers the chart, news and single-page additions of this pass. The
		// single-view branch commits on its own before returning.
		ft.commit();

		// When no layout provides a trends panel, one is created outside the layout and kept in
		// detachedViews so that later setSymbol calls still have a target.
		if (trendsView == null) {
			trendsView = new AnalysesTrendsView(getActivity());
			if (getActivity() instanceof QuoteListener && getActivity() instanceof QuoteListener) {
				trendsView.setClickListener((QuoteListener) getActivity());
			}
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			trendsView.setLayoutParams(ll);
			detachedViews.add(trendsView);
			if (updating) {
				trendsView.setSymbol(quoteData);
			}
		}
		if (updating) {
			refreshAnalysisVisibility();
		}
	}

	/**
	 * Reuses the existing content view when there is one, and otherwise inflates layoutResId.
	 * Child views, action bar items and the title are set up only when a quote is present.
	 */
	public final View createContentView(ViewGroup rootView) {

		final ChartStyle chartStyle = getApp().getChartStyle();
		View view = getContentView();
		if (view == null) {
			view = (ViewGroup) layoutInflater.inflate(layoutResId, rootView, false);
		}

		ViewGroup parent = (ViewGroup) view;
		parent.setBackgroundColor(chartStyle.getLineWidthValue());
		if (quoteData != null) {
			// The active flag comes from the chart state's placement, through
			// FlagUtils.hasFlagOne.
			active = FlagUtils.hasFlagOne(getComponent().getChartState().getPlacement());
			setupChildViews(parent);
			refreshActionBarItems();
			applyTitleFromQuote();
		}
		// Cleared on both paths, so a pending refresh never runs twice.
		pendingRefresh = false;
		return view;
	}

	/**
	 * A layout without a chart container counts as single-page. On a landscape phone, such a
	 * layout gets only a chart page; otherwise news becomes a page when the layout lacks a news
	 * container and groups are selected.
	 */
	public List<Fragment> buildPageList(View contentView) {

		final List<Fragment> result = new ArrayList<Fragment>();
		final boolean singlePage;

		final View container = contentView.findViewById(ViewIds.chartContainer);
		if (container == null) {
			singlePage = true;
		}
		else {
			singlePage = false;
		}

		if (contentView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && singlePage && !AbstractBaseApplication.isTablet) {
			chartPage = new ChartFragment(quoteData, workspace);
			chartPage.setUserVisible(updating);
			result.add(chartPage);
			return result;
		}
		List<NewsSourceGroup> selected = CelltickSourceLoader.filterSelected((getComponent().getAppConfig().getContext().getChart().getGroups()));
		final boolean promoPage = contentView.findViewById(ViewIds.newsContainer) == null && !selected.isEmpty();
		// The first flag decides whether a chart page is added; the second decides whether news
		// and analysis pages are added.
		return buildPages(singlePage, promoPage);
	}

	/**
	 * Pages are appended in this order: extended fields, quote detail, chart, news, the second
	 * configured page, extra configured pages, analysis, portfolio, market depth, related list.
	 * The configured page list must have at least one page.
	 */
	public final List<Fragment> buildPages(boolean newsInContentPanel, boolean newsInSpecialPages) {
		selectedIndex = -1;

		final List<Fragment> pages = new ArrayList<Fragment>();
		quoteData.getBasicQuote();
		ItemLookup plainData = quoteData.getSource();
		boolean hasPlainData = false;
		// Extended fields count only when the resource flag is on and at least one label from key
		// 47 to 96 differs from "N/A".
		if (getResources().getBoolean(PrefKeys.showExtendedFields) && quoteData.getSource() != null) {
			for (int i = 47; i <= 96; i++) {
				if (!"N/A".equals(plainData.labelOf((short) i))) {
					hasPlainData = true;
					break;
				}
			}
		}
		String defaultMarket = this.marketCode == null ? getComponent().getAppConfig().getInstrumentName() : this.marketCode;

		FullQuotePageDTO fullQuotePage = new FullQuotePageDTO(getActivity().getString(StringRes.quoteTabTitle));
		if (hasPlainData) {
			for (int i = 47; i <= 96; i++) {
				if (!"N/A".equals(plainData.labelOf((short) i))) {
					FullQuoteRowDTO row = new FullQuoteRowDTO();
					// Each row pairs a key with the next one; for example, i = 47 yields columns
					// "47|48".
					row.parseColumns(i + "|" + (i + 1), null);
					fullQuotePage.addRow(row);
				}
			}
			pages.add(new QuoteListFragment(hasExtraColumns, defaultMarket, fullQuotePage, workspace));
		}

		final QuotePageList pageList = getApp().findQuotePage(quoteData, getComponent().getAppConfig().getEvents());

		// Points at the extended page when one exists; both branches below then move it to the
		// detail page.
		currentTabPosition = pages.size() - 1;
		// Whether the inflated quote info layout has the marker view decides between a plain
		// detail list and the combined trends page.
		View oldOne = layoutInflater.inflate(ResourceIds4.quoteInfoLayout, null, false);
		if (oldOne != null && oldOne.findViewById(ViewIds.quoteInfoMarker) == null) {

			QuoteListFragment quoteDetailListFragment = new QuoteListFragment(hasExtraColumns, defaultMarket, (FullQuotePageDTO) pageList.getPages().get(0), workspace);
			pages.add(quoteDetailListFragment);
			currentTabPosition = pages.size() - 1;
			if (newsInContentPanel) {
				chartPage = new ChartFragment(quoteData, workspace);
				chartPage.setUserVisible(updating);
				pages.add(chartPage);
				selectedIndex = pages.size() - 1;
			}

		}
		else {
			FullQuoteEntry quoteEntry = new FullQuoteEntry((FullQuotePageDTO) pageList.getPages().get(0), quoteData, defaultMarket, hasExtraColumns);
			com.veldefen.ui.ExpandState chartState = new com.veldefen.ui.ExpandState(false, true, getExpandState().expandIntoId, 0);
			QuoteChartOptions holder = new QuoteChartOptions(quoteData, chartState, null);
			// The chart options are passed only when the first flag is set, so the combined page
			// shows a chart only for single-page layouts.
			singleQuotePage = new AnalysesTrendsFragment(quoteEntry, !newsInContentPanel ? null : holder, workspace);
			singleQuotePage.setUserVisible(updating);
			pages.add(singleQuotePage);
			currentTabPosition = pages.size() - 1;
			selectedIndex = pages.size() - 1;

		}

		if (newsInSpecialPages) {
			List<NewsSourceGroup> selected = CelltickSourceLoader.filterSelected((getComponent().getAppConfig().getContext().getChart().getGroups()));
			if (!selected.isEmpty()) {
				if (newsPanel == null) {
					newsPanel = new NewsListFragment(selected, selected.get(0).getTitle(), quoteData);
					newsPanel.setButtonVisible(true);
					newsPanel.setLoadMoreEnabled(false);
				}
				pages.add(newsPanel);
			}
		}

		// The second configured page becomes its own untitled list page.
		if (pageList.getPages().size() > 1) {
			QuoteListFragment qdl = new QuoteListFragment(hasExtraColumns, defaultMarket, (FullQuotePageDTO) pageList.getPages().get(1), workspace);
			qdl.setShowTitle(false);
			pages.add(qdl);
		}

		for (QuotePageList pl : (List<QuotePageList>) getComponent().getAppConfig().getEvents()) {
			if (pl.getPageSize() == quoteData.getBasicQuote().getInstrumentType()) {
				// Pages before index skip (2) are not added here, with or without the extended
				// page. Example: 5 pages adds pages 2, 3 and 4.
				int skip = 2;
				if (pl.getPages().size() > skip) {
					for (int i = skip; i < pl.getPages().size(); i++) {
						pages.add(new QuoteListFragment(hasExtraColumns, defaultMarket, (FullQuotePageDTO) pl.getPages().get(i), workspace));
					}
				}
			}
		}

		// Here the analysis page is added only when news is a page, providers are configured, no
		// panel exists yet and the workspace is locked. Without Nfta support, the panel only loads
		// and is not shown.
		if (newsInSpecialPages && getComponent().getAppConfig().getContext().getAnalysesConfig().getProviders().size() > 0 && analysisPanel == null && workspace.getBasicWorkspace().isLocked()) {
			quoteData.getBasicQuote();
			analysisPanel = new ConditionLoader();
			analysisPanel.setListener(this);
			if (quoteData.getSource() != null && updating && AppUtils.hasConfigEntry(quoteData, getComponent())) {
				analysisPanel.setCondition(quoteData);
				if (analysisPanel.hasNftaSupport(getComponent().getChartEngine())) {
					pages.add(analysisPanel);
				}
				else {
					analysisPanel.loadForQuote2(getComponent().getChartEngine(), getComponent().getThemeProvider());
				}
			}
		}

		// Both panels are reset on each build, so a null value tells onResult and updateQuote that
		// the page is absent.
		portfolioPanel = null;
		if (getComponent().getInstruments().contains("com.veldefen.portfolio")) {
			portfolioPanel = new ContentFragment();
			portfolioPanel.setPortfolioQuote(quoteData);
			pages.add(portfolioPanel);
		}
		specialPanel = null;
		// Market depth is shown only when location is enabled and hasSpecialFlag is true for the
		// quote.
		if (getApp().isLocationEnabled() && hasSpecialFlag(quoteData)) {
			specialPanel = new MarketDepthFragment(hasExtraColumns, defaultMarket, workspace);
			specialPanel.setQuote(quoteData);
			pages.add(specialPanel);
		}

		// A related-list page is added only when the workspace has a title and resolveWorkspace
		// finds or creates a workspace.
		if (workspace.getBasicWorkspace().getTitle() != null) {
			final Workspace w = resolveWorkspace();
			if (w != null) {
				quoteListView = new com.veldefen.ui.quotelist.WorkspaceQuoteListFragment(w, 2, expandState);
				quoteListView.hideActionBar();
				quoteListView.setWorkspaceName(quoteData.getBasicQuote().getName());
				pages.add(quoteListView);
			}
		}

		return pages;
	}

	/**
	 * Returns null when the context has no level map. Otherwise it looks up the workspace by the
	 * quote's full key, and on a miss builds one from the listing config for the instrument type.
	 * It stays null when there is no config, no source or no filter.
	 */
	public final Workspace resolveWorkspace() {

		final BaseTradingSession component = getComponent();
		final ItemMap lcs = component.getAppConfig().getContext().getLevel();
		if (lcs != null) {

			Workspace w = component.findWorkspace(quoteData.getBasicQuote().getFullKey());
			if (w == null) {

				final WorkspaceDTO dto = new WorkspaceDTO(quoteData.getBasicQuote().getFullKey(), false, false);
				final OtherListingConfig lc = lcs.get(quoteData.getBasicQuote().getInstrumentType());
				if (lc != null && quoteData.getSource() != null) {
					// The filter is built from the symbol name and the source label at key 23.
					final SearchDirectory filter = lc.createFilter(quoteData.getSymbolName(), quoteData.getSource().labelOf((short) 23));
					if (filter != null) {
						dto.setFilter(filter);
						dto.setIndex(workspace.getBasicWorkspace().getIndex());
						dto.setWorkspaceKey(workspace.getBasicWorkspace().getWorkspaceKey());
						// The new workspace copies index, key, quotes and comment from the current
						// workspace and is registered with the component, so the next lookup finds
						// it.
						dto.replaceQuotes(workspace.getBasicWorkspace().asList());
						dto.setComment(workspace.getBasicWorkspace().getComment());
						w = new QuoteListItem(dto);
						component.addWorkspace(w);
						new ExpandState().chartExpandable = false;
					}
				}

			}
			return w;
		}
		return null;
	}

	/**
	 * Passes visibility to the chart and single-quote pages, then refreshes analysis for the
	 * current quote.
	 */
	@Override
	public void setUpdating(boolean updating) {
		super.setUpdating(updating);
		if (chartPage != null) {
			chartPage.setUserVisible(updating);
		}
		if (singleQuotePage != null) {
			singleQuotePage.setUserVisible(updating);
		}
		refreshAnalysis(quoteData);
	}

	/**
	 * The trends view gets the quote only while updating with a config entry; otherwise its symbol
	 * is cleared to null.
	 */
	public void refreshAnalysis(Quote2 quoteCopy) {

		if (analysisPanel != null && updating && AppUtils.hasConfigEntry(quoteData, getComponent())) {
			analysisPanel.setCondition(quoteCopy);
			if (analysisPanel.hasNftaSupport(getComponent().getChartEngine())) {
				refreshAnalysisVisibility();
			}
		}
		if (trendsView != null && updating && AppUtils.hasConfigEntry(quoteData, getComponent())) {
			trendsView.setSymbol(quoteCopy);
		}
		else {
			if (trendsView != null) {
				trendsView.setSymbol(null);
			}
		}
	}

	/**
	 * Stores and reports a title only for a non-null item whose label is not "N/A"; otherwise the
	 * title stays unchanged.
	 */
	public final void applyTitle(ItemLookup item) {
		String newTitle = formatTitle(item);

		if (item != null && !"N/A".equals(formatTitle(item))) {
			title = newTitle;
			notifyTitleCleared();
			onTitleResolved(title);
		}
	}

	/**
	 * An already resolved title wins. With a quote but no source, the activity is asked for its
	 * title instead.
	 */
	public final void applyTitleFromQuote() {
		if (title != null) {
			return;
		}
		if (quoteData == null) {
			return;
		}
		final ItemLookup item = quoteData.getSource();
		if (item != null) {
			applyTitle(item);
		}
		else {
			notifyActivityTitle();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tabsEnabled = getApp().areTabsEnabled();
	}

	/**
	 * Restores the shadow flag and layout id that onSaveInstanceState and createArguments write,
	 * so a recreated fragment inflates the same layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			savedInstanceState.containsKey("showAb");
			if (savedInstanceState.containsKey("useShadowBackground")) {
				useShadowBackground = savedInstanceState.getBoolean("useShadowBackground");
			}
			if (savedInstanceState.containsKey("layoutResId")) {
				layoutResId = savedInstanceState.getInt("layoutResId");
			}
		}
	}

	/**
	 * Drops view references so that the next createContentView builds fresh pagers and trends
	 * view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewPager = null;
		layoutInflater = null;
		pageChangeListener.clear();
		tabViewPager = null;
		trendsView = null;
		detachedViews.clear();
		pagerAdapter = null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		dispatchHiddenChanged(hidden);
	}

	/**
	 * Unsubscribes from Nfta access; onResume and updateQuote subscribe again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		notifyTitleCleared();
		getComponent().getNftaAccess().removeListener(this);
	}

	/**
	 * True only when the source label at key 2999 parses as the integer 1. For example, "1" and
	 * "01" give true, while "N/A" throws NumberFormatException and gives false.
	 */
	public final boolean hasSpecialFlag(Quote2 newQuote) {
		if (newQuote != null && newQuote.getSource() != null) {

			String flagValue = newQuote.getSource().labelOf((short) 2999);
			try {
				int bits = Integer.parseInt(flagValue);
				return bits == 1;
			} catch (NumberFormatException e) {
			}
		}
		return false;

	}

	/**
	 * A pending rebuild runs before the title and analytics steps, so those see the latest quote.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (pendingRefresh) {
			pendingRefresh = false;
			createContentView((ViewGroup) getView());
		}
		applyTitleFromQuote();
		if (quoteData != null) {
			trackQuoteView();
		}

		getComponent().getNftaAccess().subscribeUser(this, getServices().getUserId());
	}

	/**
	 * In the news pager, the tab bar is hidden even when the page was not there, and the adapter
	 * is notified only on removal. In the main pager, the adapter is notified every time.
	 */
	public final void hideAnalysisTab() {

		if (analysisPanel == null) {
			return;
		}
		if (tabViewPager != null) {
			final QuotePagerAdapter adapter = (QuotePagerAdapter) tabViewPager.getAdapter();
			final boolean changed = adapter.removePage(analysisPanel);
			tabBar.setVisibility(View.GONE);
			if (changed) {
				adapter.notifyDataSetChanged();
			}
		}
		else {
			if (viewPager != null && viewPager.getAdapter() != null) {
				((QuotePagerAdapter) viewPager.getAdapter()).removePage(analysisPanel);
				((QuotePagerAdapter) viewPager.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * An existing QuotePagerAdapter gets its pages replaced. A pager without an adapter gets a new
	 * one and starts at page 1 when there are two or more pages. Any other adapter only logs a
	 * warning.
	 */
	public final void setPagerContent(View view, List<Fragment> pageList) {

		if (this.viewPager != null) {
			final PagerAdapter currentAdapter = this.viewPager.getAdapter();
			if (currentAdapter instanceof QuotePagerAdapter) {

				((QuotePagerAdapter) currentAdapter).replacePages((List) pageList);
			}
			else if (currentAdapter == null) {

				final QuotePagerAdapter a = new QuotePagerAdapter(getChildFragmentManager(), (List) pageList, tabsEnabled);
				this.viewPager.setAdapter(a);
				if (pageList.size() > 1) {

					this.viewPager.setCurrentItem(1);
				}
			}
			else {
				AndroidLogger.logWarning(FullQuoteFragment.class.getSimpleName(), "!>>>>>>>>>>>>>>> Unable to change ViewPager content.");
			}
		}
	}

	/**
	 * The special-page decision matches updateQuote: a rebuild happens when the flag and the
	 * presence of specialPanel disagree, for example flag 1 with no panel. newQuote must be
	 * non-null, because its source is read for the title.
	 */
	@Override
	public void onResult(Quote2 newQuote) {

		final boolean special = hasSpecialFlag(newQuote);
		final boolean shouldAddSpecials = special && specialPanel == null || !special && specialPanel != null;
		final View parent = getContentView();
		if (shouldAddSpecials && parent != null) {

			setupChildViews(parent);
		}

		if (analysisPanel != null && updating && AppUtils.hasConfigEntry(newQuote, getComponent())) {
			analysisPanel.setCondition(newQuote);
			if (analysisPanel.hasNftaSupport(getComponent().getChartEngine())) {
				// With Nfta support, onDetailSelected only re-runs refreshAnalysisVisibility.
				onDetailSelected(null, null);
			}
			else {
				analysisPanel.loadFromRequest(getComponent());
			}
		}
		if (trendsView != null && updating && AppUtils.hasConfigEntry(newQuote, getComponent())) {
			trendsView.setSymbol(newQuote);
		}

		if (title == null) {
			applyTitle(newQuote.getSource());
		}
		else {
			notifyTitleCleared();
		}

		if (singleQuotePage != null) {
			singleQuotePage.updateTrends(newQuote);
		}
	}

	/**
	 * Sends a "full_quote" analytics event whose instrument value joins currency and symbol name
	 * with "|".
	 */
	public void trackQuoteView() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("instrument", quoteData.getCurrency() + "|" + quoteData.getSymbolName());
		params.put("market", AlertMarketInfo.getMarket(quoteData));
		params.put("instrument_name", quoteData.getBasicQuote().getName());
		params.put("instr_type", AlertMarketInfo.getInstrumentType(quoteData));
		getApp();
		AbstractBaseApplication.sendAnalyticsEvent("full_quote", params);
	}

	public void setSingleView(boolean singleView) {
		this.useSingleView = singleView;
	}

	/**
	 * Registers the chart under selectedIndex, which is -1 when the last build had no chart or
	 * single-quote page.
	 */
	public void setPageListener(ChartView chart) {

		pageChangeListener.putView(selectedIndex, chart);
	}

	public void setTitle(String title) {

		this.title = title;
	}

	public void onTitleResolved(String title) {

		setTitle(title);
	}

	/**
	 * Rewrites the arguments so the new layout id survives fragment recreation.
	 */
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
		addArguments(createArguments());
	}

	@Override
	public Bundle createArguments() {
		Bundle args = super.createArguments();
		args.putBoolean("useShadowBackground", useShadowBackground);
		args.putInt("layoutResId", layoutResId);
		return args;
	}

	/**
	 * Writes straight into the existing arguments, so arguments must already be set.
	 */
	public void setUseShadowBackground(boolean useShadowBackground) {
		this.useShadowBackground = useShadowBackground;
		getArguments().putBoolean("useShadowBackground", useShadowBackground);
	}

	public final void notifyActivityTitle() {
		if (getActivity() instanceof SymbolFilter) {
			final SymbolFilter tl = ((SymbolFilter) getActivity());
			tl.isPreferred(this);
		}
	}

	public final void notifyTitleCleared() {
		if (getActivity() instanceof SymbolFilter) {
			((SymbolFilter) getActivity()).matches(this);
		}
	}

	/**
	 * Styles a tab strip and links it to viewPager after filling the pager's adapter. viewPager
	 * must be non-null.
	 */
	public final View createTabLayout(final ViewGroup parent, final View view, final List<Fragment> pageList) {

		TabLayout tabLayout = (TabLayout) layoutInflater.inflate(ResourceIds4.tabLayout, parent, false);
		tabLayout.setId(ViewIds.tabs);
		final ChartStyle chartStyle = getApp().getChartStyle();
		tabLayout.setBackgroundColor(chartStyle.getDecimals());
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayout.setTabTextColors(chartStyle.getHighlightColorValue(), chartStyle.getFillColorValue());
		tabLayout.setSelectedTabIndicatorColor(chartStyle.getFillColorValue());
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				final int newTabPosition = tab.getPosition();

				if (currentTabPosition != newTabPosition) {

					// The banner is shown only when the newly selected page's title equals the
					// banner tab title. A layout pass is then posted so the pager resizes after
					// the change.
					if (viewPager.getAdapter().getPageTitle(newTabPosition).equals(AbstractBaseApplication.resources.getString(StringRes.bannerTabTitle))) {
						BaseActivity.setBannerVisible(true);
					}
					else {
						BaseActivity.setBannerVisible(false);
					}
					viewPager.post(new Runnable() {
						@Override
						public void run() {
							viewPager.requestLayout();
						}
					});
				}

				currentTabPosition = newTabPosition;
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		// The pages must be in the adapter before the current item is set and the tabs are linked.
		setPagerContent(view, pageList);
		viewPager.setCurrentItem(currentTabPosition);
		tabLayout.setupWithViewPager(viewPager);
		ViewPager_.applyTabTypeface(tabLayout);
		return tabLayout;
	}

	@Override
	public void onDetailSelected(AnalysisIdentifier detail, String newsSource) {

		refreshAnalysisVisibility();
	}

	/**
	 * Adds the analysis page only if it is absent and notifies the adapter only on an actual
	 * addition. The news-pager path also shows the tab bar.
	 */
	public final void refreshAnalysisVisibility() {

		if (analysisPanel == null) {
			return;
		}
		if (tabViewPager != null) {
			final QuotePagerAdapter adapter = (QuotePagerAdapter) tabViewPager.getAdapter();
			final boolean added = adapter.addPageIfAbsent(analysisPanel);
			tabBar.setVisibility(View.VISIBLE);
			if (added) {
				adapter.notifyDataSetChanged();
			}
		}
		else {
			if (viewPager != null && viewPager.getAdapter() != null) {
				if (((QuotePagerAdapter) viewPager.getAdapter()).addPageIfAbsent(analysisPanel)) {
					viewPager.getAdapter().notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * A null quote is ignored. Before resume, the quote is only stored for onResume. The first
	 * quote builds the whole view.
	 */
	public void updateQuote(Quote2 quote, int addMoreVisible) {

		if (quote == null) {
			return;
		}
		if (!isResumed()) {

			quoteData = quote;
			pendingRefresh = true;
			return;
		}
		if (this.quoteData == null) {

			this.quoteData = quote;
			createContentView((ViewGroup) getView());
			return;
		}
		final boolean instrumentChanged = this.quoteData.getBasicQuote().getInstrumentId() != quote.getBasicQuote().getInstrumentId()
				|| quote.getBasicQuote().getInstrumentId() != this.quoteData.getBasicQuote().getInstrumentId();
		final boolean differWorkspaces = this.quoteData.getBasicQuote().getInstrumentType() != quote.getBasicQuote().getInstrumentType();
		final boolean special = hasSpecialFlag(quote);
		final boolean shouldAddSpecials = special && specialPanel == null || !special && specialPanel != null;
		final View view = getContentView();
		this.quoteData = quote;
		// Existing pages get the new data in place unless the instrument id, the instrument type
		// or the special-page need changed while a content view exists; in that case all child
		// views are rebuilt.
		if (!differWorkspaces && !instrumentChanged && !shouldAddSpecials || view == null) {
			if (singleQuotePage != null && singleQuotePage.trendsView != null) {
				singleQuotePage.updateTrends(quoteData);
			}
			if (newsPanel != null) {
				newsPanel.resetAndLoad(quoteData);
			}
		}
		else {
			setupChildViews(view);
		}

		if (portfolioPanel != null) {
			portfolioPanel.setPortfolioQuote(this.quoteData);
		}
		// The title comes from the source label at key 39, falling back to the display name when
		// that is null or "N/A".
		if (quote.getSource() != null) {
			title = quote.getSource().labelOf((short) 39);
		}
		else {
			title = null;
		}
		if (title == null || "N/A".equals(title)) {
			title = quote.getBasicQuote().getDisplayName();
		}
		if (newsPanel != null) {
			newsPanel.resetAndLoad(quote);
		}

		refreshAnalysis(quote);

		// Every chart among the child fragments switches to the new instrument, including charts
		// outside the pager.
		final List<Fragment> f = getChildFragmentManager().getFragments();
		if (f != null) {
			for (Fragment fragment : f) {
				if (fragment instanceof ChartFragment) {
					((ChartFragment) fragment).showInstrument(quote);
				}
			}
		}

		refreshActionBarItems();
		getComponent().getNftaAccess().subscribeUser(this, getServices().getUserId());
		applyTitleFromQuote();
		if (quoteListView != null) {
			quoteListView.setWorkspace(resolveWorkspace(), quoteData.getBasicQuote().getName());
		}
	}

	/**
	 * Applies the same single-fragment test as buildPageList to a layout inflated with the given
	 * context, without changing any fields.
	 */
	public final boolean isSingleLayout(Context newContext) {
		final ViewGroup contentView = (ViewGroup) LayoutInflater.from(newContext).inflate(layoutResId, null, false);
		final boolean singlePage = contentView.findViewById(ViewIds.chartContainer) == null;
		final boolean singleFragment = contentView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && singlePage && !AbstractBaseApplication.isTablet;
		return singleFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the same values as the arguments, so onCreate can restore them.
		outState.putAll(createArguments());
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the inflater, which setupChildViews, buildPages and createTabLayout use for later
		// inflations.
		layoutInflater = inflater;
		return createContentView(container);
	}

	@Override
	public void onDismissed() {
		hideAnalysisTab();
	}

}
