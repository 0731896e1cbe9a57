/*
 * Shows trade details through child fragments built in createContentView. Each update method
 * applies at once while the fragment is resumed. Otherwise it stores a runnable in one of two
 * slots: account, position and refresh requests go to pendingUpdate, and order and position-info
 * selections go to pendingPositionUpdate. A newer request replaces an older one in the same slot,
 * and onResume runs both slots. Applying a selection adds or removes the positions and trades tabs
 * in the active pager adapter, hides the tab strip when only one tab is left, and redraws the
 * chart. The static Now helpers let the deferred runnables reach the private apply methods.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.views.ViewPagerWithTitle;
import com.veldefen.ui.views.ViewPager_;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one order or position: a summary, a pager of related panels and a chart. Any
 * panel whose layout container is missing is shown as a tab instead. The host activity must
 * implement PeProvider.
 */
public class TradeDetailsFragment extends ExpandableFragment {

    public TradeDetailFragment summaryFragment;
    /**
     * positionsPanel and tradesPanel exist only when the layout has a pager container or a tabs
     * container.
     */
    public RelatedOrdersFragment positionsPanel;
    public ChartOrdersFragment chartFragment;
    public RelatedOrdersFragment ordersPanel;
    public TradesFragment tradesPanel;

    /**
     * viewPager is set only in the tabs-container layout and titledPager only in the
     * pager-container layout. The apply methods use titledPager's adapter when both are present.
     */
    public ViewPager_ viewPager;
    public ViewGroup pagerContainer;
    public ViewPagerWithTitle titledPager;
    public FragmentTabAdapter pagerAdapter;

    /**
     * Set in onActivityCreated; the apply methods read it without a null check, so they must run
     * after that.
     */
    public PeProvider tradingHost;

    // Updates requested while the fragment is paused are kept here and run on resume
    public Runnable pendingUpdate;
    /**
     * False from createContentView until onResume, and again after onPause.
     */
    public boolean resumed;

    /**
     * Kept apart from pendingUpdate so a deferred selection does not replace a deferred account or
     * refresh request.
     */
    public Runnable pendingPositionUpdate;

    public TradeDetailsFragment() {
        super();
    }

    public TradeDetailsFragment(ExpandState defaultState) {
        super(defaultState);
    }

    /**
     * Gathers items from each child fragment that is a GridPopup.ItemProvider, in fragment-manager
     * order, skipping null lists. The result is empty when no child provides items.
     */
    @Override
    public List getItems() {
        List result = new ArrayList();

        FragmentManager mgr = getChildFragmentManager();
        List<Fragment> frs = mgr.getFragments();
        if (frs != null) {
            for (Fragment f : frs) {
                if (f instanceof GridPopup.ItemProvider) {
                    List tmpItems = ((GridPopup.ItemProvider) f).getItems();
                    if (tmpItems != null) {
                        result.addAll(tmpItems);
                    }
                }
            }
        }

        return result;
    }

    public final void updatePosition(final AccountTradingSession session, final boolean showProtectedPosition) {
        if (resumed) {
            applyPositionUpdate(session, showProtectedPosition);
        } else {
            // Overwrites any account update or refresh already waiting in the same slot, so only
            // the latest of these runs on resume.
            this.pendingUpdate = new BinaryTaskRunnable<AccountTradingSession, Boolean>(session, showProtectedPosition) {
                @Override
                public void execute(AccountTradingSession s, Boolean b) {
                    TradeDetailsFragment.applyPositionUpdateNow(TradeDetailsFragment.this, s, b);
                }
            };
        }
    }

    public final void updateAccount(final VeldeFenTradingAccount account, final boolean showProtectedPosition) {
        if (resumed) {
            applyAccountUpdate(account, showProtectedPosition);
        } else {
            this.pendingUpdate = new BinaryTaskRunnable<VeldeFenTradingAccount, Boolean>(account, showProtectedPosition) {
                @Override
                public void execute(VeldeFenTradingAccount account, Boolean b) {
                    TradeDetailsFragment.applyAccountUpdateNow(TradeDetailsFragment.this, account, b);
                }
            };
        }
    }

    /**
     * Passes the account to the summary and the panels, then resets the chart and clears its order
     * markers.
     */
    private void applyAccountUpdate(VeldeFenTradingAccount account, boolean showProtectedPosition) {
        if (summaryFragment != null) {
            summaryFragment.applyAccountWhenReady(account, showProtectedPosition);
        }

        if (ordersPanel != null) {
            ordersPanel.loadAccount(account, showProtectedPosition);
            positionsPanel.loadAccount(account, showProtectedPosition);
            tradesPanel.attachAccount(account, showProtectedPosition);
        }

        if (chartFragment != null) {
            chartFragment.resetChart();
            chartFragment.clearOrdersOnChart();
        }
    }

    /**
     * Deferred in the same slot as account and position updates, so a refresh and those updates
     * replace each other.
     */
    public final void requestRefreshAll() {
        if (resumed) {
            refreshAll();
        } else {
            this.pendingUpdate = new Runnable() {
                @Override
                public void run() {
                    TradeDetailsFragment.refreshAllNow(TradeDetailsFragment.this);
                }
            };
        }
    }

    private void refreshAll() {
        if (summaryFragment != null) {
            summaryFragment.clearWhenReady();
        }

        if (ordersPanel != null) {
            ordersPanel.reloadWhenReady();
            tradesPanel.refreshWhenResumed();
            positionsPanel.reloadWhenReady();
        }

        if (chartFragment != null) {
            chartFragment.resetChart();
            chartFragment.clearOrdersOnChart();
        }
    }

    /**
     * Shares a slot with updatePositionInfo, so only the last order or position selection made
     * while paused is applied.
     */
    public void updateOrder(final Order o, final Quote2 quote) {
        if (resumed) {
            applyOrderUpdate(o, quote);
        } else {
            this.pendingPositionUpdate = new BinaryTaskRunnable<Order, Quote2>(o, quote) {
                @Override
                public void execute(Order order, Quote2 quote) {
                    TradeDetailsFragment.applyOrderUpdateNow(TradeDetailsFragment.this, order, quote);
                }
            };
        }
    }

    public void updatePositionInfo(final PositionInfoWrapper pwi, final boolean showProtectedPosition, final Quote2 quote) {
        if (resumed) {
            applyPositionInfoUpdate(pwi, showProtectedPosition, quote);
        } else {
            this.pendingPositionUpdate = new ArgsRunnable(pwi, showProtectedPosition, quote) {
                @Override
                public void invoke(Object wrapper, Object aBoolean, Object quote) {
                    TradeDetailsFragment.applyPositionInfoUpdateNow(TradeDetailsFragment.this, (PositionInfoWrapper) wrapper, (Boolean) aBoolean, (Quote2) quote);
                }
            };
        }

    }

    /**
     * Unlike an account update, this leaves the chart as it is.
     */
    public final void applyPositionUpdate(final AccountTradingSession pws, final boolean showProtectedPosition) {
        if (summaryFragment != null) {
            summaryFragment.bindSessionWhenReady(pws, showProtectedPosition);
        }

        if (ordersPanel != null) {
            ordersPanel.loadPosition(pws, showProtectedPosition);
            positionsPanel.loadPosition(pws, showProtectedPosition);
            tradesPanel.attachTradeSource(pws, showProtectedPosition);
        }
    }


    /**
     * Does nothing until the session has trading settings. The order ID is then logged, and the
     * summary, tabs and chart are updated for the order.
     */
    public final void applyOrderUpdate(Order o, Quote2 quote) {
        VeldeFenTradingSettings s = tradingHost.getTradingSession().getTradingSettings();
        if (s == null) {
            return;
        }

        InstrumentInformation ii = o.getInstrumentInformation();
        UsageLog.recordItem(o.getOrderID());

        if (summaryFragment != null) {
            summaryFragment.showOrderWhenReady(o);
        }

        VeldeFenTradingAccount tradingAccount = tradingHost.getTradingSession().getAccount();
        if (positionsPanel != null) {
            positionsPanel.selectOrder(o, tradingAccount);
        }

        // The adapter comes from titledPager when present, otherwise from viewPager; it stays null
        // when neither exists.
        FragmentTabAdapter adapter = null;
        if (tradesPanel != null) {
            if (titledPager != null) {
                adapter = (FragmentTabAdapter) titledPager.getViewPager().getAdapter();
            } else {
                if (viewPager != null) {
                    adapter = (FragmentTabAdapter) viewPager.getAdapter();
                }
            }

            // Orders have no trades tab. The adapter is notified only when a removal actually
            // changed it.
            if (adapter != null && adapter.removeFragment(tradesPanel)) {
                adapter.notifyDataSetChanged();
            }
        }

        // An order tied to another order or a position gets no positions tab, and the whole pager
        // container is hidden.
        if (o.isRelatedToOrder() || o.isRelatedToPosition()) {
            if (positionsPanel != null) {
                if (titledPager != null) {
                    adapter = (FragmentTabAdapter) titledPager.getViewPager().getAdapter();
                } else {
                    if (viewPager != null) {
                        adapter = (FragmentTabAdapter) viewPager.getAdapter();
                    }
                }

                if (adapter != null && adapter.removeFragment(positionsPanel)) {
                    adapter.notifyDataSetChanged();
                }

                if (pagerContainer != null) {
                    pagerContainer.setVisibility(View.GONE);
                }
            }
        } else {
            if (titledPager != null) {
                adapter = (FragmentTabAdapter) titledPager.getViewPager().getAdapter();
            } else {
                if (viewPager != null) {
                    adapter = (FragmentTabAdapter) viewPager.getAdapter();
                }
            }

            if (positionsPanel != null) {
                if (adapter != null) {
                    // The positions tab is shown only when protecting distances are supported.
                    // With tabs present it is inserted at index 1, after the first tab; an empty
                    // adapter simply receives it.
                    if (s.isProtectingDistancesSupported()) {
                        boolean needUpdate = false;
                        if (adapter.getCount() == 0) {
                            needUpdate = adapter.addFragmentIfAbsent(positionsPanel);
                        } else {
                            needUpdate = adapter.insertFragment(1, positionsPanel);
                        }
                        if (needUpdate) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (adapter.removeFragment(positionsPanel)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            View toolbar = getContentView().findViewById(ViewIds.tabLayout);
            if (toolbar != null) {
                // A single tab needs no strip. For example, an adapter holding only the positions
                // tab has a count of 1, so the strip is hidden. A null adapter leaves the strip
                // visible.
                if (adapter != null && adapter.getCount() == 1) {
                    toolbar.setVisibility(View.GONE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }

            if (pagerContainer != null) {
                // An adapter with no tabs hides the pager container; a null adapter leaves it
                // visible.
                if (adapter != null && adapter.getCount() <= 0) {
                    pagerContainer.setVisibility(View.GONE);
                } else {
                    pagerContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        if (chartFragment != null) {
            chartFragment.loadWhenReady(quote);
            chartFragment.clearOrdersOnChart();

            // Markers are drawn for the parent order if there is one. Otherwise the parent
            // position is looked up by track and symbol in the current session; if that lookup
            // finds nothing, no marker is drawn. An order with neither parent is drawn itself.
            if (o.getParentOrder() != null) {
                TradingChartOrder ch = new TradingChartOrder(o.getParentOrder());
                chartFragment.showOrderOnChart(ch);
            } else if (o.getParentPosition() != null) {
                PositionInfoWrapper pwi = getApp().getCurrentSession().getTradingClientOf().findPosition(tradingAccount, o.getParentPosition().getTrack(), ii.getSymbol());
                if (pwi != null) {
                    PositionItem positionItem = new PositionItem(pwi);
                    chartFragment.showPositionOnChart(positionItem);
                }
            } else {
                TradingChartOrder ch = new TradingChartOrder(o);
                chartFragment.showOrderOnChart(ch);
            }
        }
    }

    /**
     * Like applyOrderUpdate, this needs trading settings and logs the position's track. The trades
     * tab depends on the number of trades, and the positions tab depends on positional-order
     * support.
     */
    public final void applyPositionInfoUpdate(PositionInfoWrapper pwi, boolean showProtectedPosition, Quote2 quote) {
        VeldeFenTradingSettings s = tradingHost.getTradingSession().getTradingSettings();
        if (s == null) {
            return;
        }

        UsageLog.recordItem(pwi.getTrack());

        if (summaryFragment != null) {
            summaryFragment.showPositionWhenReady(pwi, showProtectedPosition);
        }
        if (positionsPanel != null) {
            VeldeFenTradingAccount tradingAccount = tradingHost.getTradingSession().getAccount();
            positionsPanel.selectPosition(pwi, tradingAccount, showProtectedPosition);
        }

        FragmentTabAdapter adapter = null;
        if (tradesPanel != null) {
            List<PositionInfoWrapper> trades = pwi.getTrades();
            if (titledPager != null) {
                adapter = (FragmentTabAdapter) titledPager.getViewPager().getAdapter();
            } else {
                if (viewPager != null) {
                    adapter = (FragmentTabAdapter) viewPager.getAdapter();
                }

            }

            // The trades tab appears only for positions with more than one trade. For example,
            // with the positions tab at index 0, the trades tab is inserted at index 1. If the
            // positions tab is absent (index -1), the trades tab is appended if it is missing.
            if (trades != null && trades.size() > 1) {
                VeldeFenTradingAccount tradingAccount = tradingHost.getTradingSession().getAccount();
                tradesPanel.showPositionWhenResumed(pwi, tradingAccount, showProtectedPosition);

                if (adapter != null) {
                    boolean needUpdate = false;
                    int positionsPanelIndex = adapter.indexOfFragment(positionsPanel);
                    if (positionsPanelIndex >= 0 && (positionsPanelIndex + 1) <= adapter.getCount()) {
                        needUpdate = adapter.insertFragment(positionsPanelIndex + 1, tradesPanel);
                    } else {
                        needUpdate = adapter.addFragmentIfAbsent(tradesPanel);
                    }
                    if (needUpdate) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // With zero or one trade, or a null trade list, the trades tab is removed.
                if (adapter != null) {
                    if (adapter.removeFragment(tradesPanel)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // The adapter is looked up again because the trades branch is skipped when tradesPanel is
        // null, which leaves adapter null.
        if (titledPager != null) {
            adapter = (FragmentTabAdapter) titledPager.getViewPager().getAdapter();
        } else {
            if (viewPager != null) {
                adapter = (FragmentTabAdapter) viewPager.getAdapter();
            }
        }

        if (positionsPanel != null) {
            // Here the positions tab depends on positional-order support, while the order path
            // checks protecting distances instead.
            if (s.isPositionalOrdersSupported()) {
                if (adapter != null) {
                    boolean needUpdate = false;
                    if (adapter.getCount() == 0) {
                        needUpdate = adapter.addFragmentIfAbsent(positionsPanel);
                    } else {
                        needUpdate = adapter.insertFragment(1, positionsPanel);
                    }

                    if (needUpdate) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (adapter != null) {
                    if (adapter.removeFragment(positionsPanel)) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        View toolbar = getContentView().findViewById(ViewIds.tabLayout);
        if (toolbar != null) {
            if (adapter != null && adapter.getCount() == 1) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        if (pagerContainer != null) {
            if (adapter != null && adapter.getCount() <= 0) {
                pagerContainer.setVisibility(View.GONE);
            } else {
                pagerContainer.setVisibility(View.VISIBLE);
            }
        }

        if (chartFragment != null) {
            chartFragment.loadWhenReady(quote);
            chartFragment.clearOrdersOnChart();

            // The chart always marks the selected position itself, not a parent.
            PositionItem item = new PositionItem(pwi);

            chartFragment.showPositionOnChart(item);
        }

    }

    /**
     * If the host activity does not implement the interface, this fails at once with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity a = getActivity();
        if (a instanceof PeProvider) {
            this.tradingHost = (PeProvider) a;
        } else {
            throw new ClassCastException(a + " must implement " + PeProvider.class.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The apply methods check these for null, so updates arriving after the view is gone skip
        // the pager work.
        this.pagerContainer = null;
        this.titledPager = null;
    }

    @Override
    public final void onPause() {
        // Drops requests deferred before the pause. Requests made while paused are stored again
        // and run on the next resume.
        resumed = false;
        this.pendingUpdate = null;
        this.pendingPositionUpdate = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed is set before the stored runnables run. pendingUpdate runs first, so a stored
        // selection is applied on top of the account or refresh state.
        resumed = true;
        if (this.pendingUpdate != null) {
            this.pendingUpdate.run();
            this.pendingUpdate = null;
        }
        if (this.pendingPositionUpdate != null) {
            this.pendingPositionUpdate.run();
            this.pendingPositionUpdate = null;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view is being built, so any update before the next onResume is deferred.
        resumed = false;
        ChartStyle colors = getApp().getChartStyle();
        View contentView = inflater.inflate(LayoutIds2.tradeDetailsFragment, container, false);
        contentView.setBackgroundColor(colors.getLineWidthValue());

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ViewGroup summaryContainer = (ViewGroup) contentView.findViewById(ViewIds.summaryContainer);
        // The summary is always created. It goes into its own container when the layout has one;
        // otherwise it becomes a tab below.
        this.summaryFragment = new TradeDetailFragment();
        this.summaryFragment.setActionBarVisible(false);
        if (summaryContainer != null) {
            summaryContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(colors));
            ft.add(summaryContainer.getId(), summaryFragment);
        }
        this.pagerContainer = (ViewGroup) contentView.findViewById(ViewIds.pagerContainer);
        this.ordersPanel = new RelatedOrdersFragment();
        if (pagerContainer != null) {
            pagerContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(colors));
            titledPager = new ViewPagerWithTitle(getActivity());
            titledPager.getViewPager().setBackgroundColor(colors.getDecimals());
            positionsPanel = new RelatedOrdersFragment();
            tradesPanel = new TradesFragment();
            // The pager starts with only the positions tab. The trades tab is added later by
            // applyPositionInfoUpdate when a position has several trades.
            pagerAdapter = new FragmentTabAdapter(getChildFragmentManager());
            pagerAdapter.addFragment(positionsPanel);
            titledPager.setPagerAdapter(pagerAdapter);
            pagerContainer.addView(titledPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        ViewGroup chartContainer = (ViewGroup) contentView.findViewById(ViewIds.chartContainer);
        this.chartFragment = new ChartOrdersFragment();
        if (chartContainer != null) {
            chartContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(colors));
            ft.add(chartContainer.getId(), chartFragment);
        }

        // Panels without their own container are shown as tabs instead
        ViewGroup extraContainer = (ViewGroup) contentView.findViewById(ViewIds.tabsContainer);
        if (extraContainer != null) {
            extraContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(colors));
            FragmentTabAdapter tabAdapter = new FragmentTabAdapter(getChildFragmentManager());
            if (summaryContainer == null) tabAdapter.addFragment(summaryFragment);

            if (pagerContainer == null) {
                // In this layout the positions and trades panels start as fixed tabs next to the
                // summary or chart tabs.
                positionsPanel = new RelatedOrdersFragment();
                tradesPanel = new TradesFragment();

                tabAdapter.addFragment(positionsPanel);
                tabAdapter.addFragment(tradesPanel);

            }

            if (chartContainer == null) tabAdapter.addFragment(chartFragment);

            // Whenever a tabs container exists, the layout must also contain viewPager and
            // tabLayout, because both are used without null checks.
            viewPager = (ViewPager_) contentView.findViewById(ViewIds.viewPager);
            viewPager.setAdapter(tabAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setBackgroundColor(colors.getDecimals());

            TabLayout tabLayout = (TabLayout) contentView.findViewById(ViewIds.tabLayout);
            tabLayout.setTabTextColors(
                    colors.getHighlightColorValue(), colors.getFillColorValue());
            tabLayout.setSelectedTabIndicatorColor(colors.getFillColorValue());

            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setupWithViewPager(viewPager);

        }

        // Pending transactions are executed at once so the child fragments are attached before the
        // view is returned.
        ft.commit();
        fm.executePendingTransactions();

        UsageLog.recordEvent(26);

        return contentView;

    }

    /**
     * These static helpers let the deferred anonymous runnables call the private apply methods
     * with this fragment.
     */
    public static void refreshAllNow(TradeDetailsFragment fragment) {
        fragment.refreshAll();
    }

    public static void applyAccountUpdateNow(TradeDetailsFragment fragment, VeldeFenTradingAccount account, boolean showProtectedPosition) {
        fragment.applyAccountUpdate(account, showProtectedPosition);
    }

    public static void applyPositionInfoUpdateNow(TradeDetailsFragment fragment, PositionInfoWrapper pwi, boolean showProtectedPosition, Quote2 quote) {
        fragment.applyPositionInfoUpdate(pwi, showProtectedPosition, quote);
    }

    public static void applyOrderUpdateNow(TradeDetailsFragment fragment, Order o, Quote2 quote) {
        fragment.applyOrderUpdate(o, quote);
    }

    public static void applyPositionUpdateNow(TradeDetailsFragment fragment, AccountTradingSession pws, boolean showProtectedPosition) {
        fragment.applyPositionUpdate(pws, showProtectedPosition);
    }
}
