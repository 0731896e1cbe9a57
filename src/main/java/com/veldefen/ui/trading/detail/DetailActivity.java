/*
 * Shows one position or one order of a workspace quote, with a chart and detail pages. The screen
 * closes instead when the quote or the position cannot be found. init reads the intent extras and
 * resolves the account, its settings and its session, then builds one of two layouts.
 * setupOrderLayout places the info and chart fragments in fixed containers. setupPositionLayout
 * puts the chart in a fixed bottom pane and the detail pages above it, either fixed or in a tabbed
 * pager. While resumed, a trade monitor feeds tradeEventListener and quoteListener is connected to
 * the trading core; onPause hands both listeners back to the trading client. Callbacks that see
 * the shown item closed, cancelled or done set shouldFinishOnFocus, and the activity finishes the
 * next time its window gains focus.
 */
package com.veldefen.ui.trading.detail;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.core.chart.NDChartField;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.position.TradeData;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.chart.ChartFragment;
import com.veldefen.ui.views.ViewPager_;
import unnamed.ViewStyles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AccountRecord;
import unnamed.ArgRunnable;
import unnamed.BaseTradingSession;
import unnamed.ChartHandler;
import unnamed.TradingChartOrder;
import unnamed.ChartOrdersFragment;
import unnamed.ChartStyle;
import unnamed.ChartView;
import unnamed.DetailProvider;
import unnamed.DrawableUtils;
import unnamed.FragmentTabAdapter;
import unnamed.TradeDetailFragment;
import unnamed.OrderRequest;
import unnamed.PositionItem;
import unnamed.Quote2;
import unnamed.EndpointPair;
import unnamed.RelatedOrdersFragment;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.AppEnvironment2;
import unnamed.GridPopup;
import unnamed.TradeListenerAdapter;
import unnamed.TradeMonitorTask;
import unnamed.TradesFragment;
import unnamed.TradingAccountDispatcher;
import unnamed.TradingAccountService;
import unnamed.TradingChartView;
import unnamed.TradingOrderUtils;
import unnamed.AccountTradingSession;
import unnamed.TradingUtils;
import unnamed.ViewIds;
import unnamed.ChartOpenRequest;

/**
 * Several of the host and provider methods below return fixed values: isReady is always false,
 * getDetails returns null, and reset, refresh and attachChartView do nothing.
 */
public class DetailActivity extends BaseActivity implements ChartFragment.ChartHost, ChartHandler, DetailProvider {

   /**
    * Looked up from the workspace by the int extra com.veldefen.quote. A missing entry, or one
    * with no basic quote, finishes the activity.
    */
   public Quote2 quoteItem;
   /**
    * Set only on the isPosition path of init. The listeners, findIndex and setQuote all treat null
    * as "this screen shows an order".
    */
   public PositionInfoWrapper position;
   /**
    * Edit model built from a clone of the cached order, or from getOrderDetails. It stays null on
    * the position path, and on the order path when no matching leg is found.
    */
   public OrderRequest order;

   /**
    * Written only on the UI thread, from the posted listener runnables, and read in
    * onWindowFocusChanged. Once true it is never reset, so the next gain of focus always finishes.
    */
   public boolean shouldFinishOnFocus = false;
   /**
    * True between onResume and onPause. onConfigurationChanged uses it to choose between
    * rebuilding at once and deferring.
    */
   public boolean resumed;
   /**
    * Set by a configuration change that arrives while paused. onResume consumes and clears it.
    */
   public boolean configChangedWhilePaused;
   public VeldeFenTradingAccount account5;
   public VeldeFenTradingSettings tradingSettings;
   /**
    * Starts as the session the service returns for account5. setQuote replaces it only with a
    * session whose account is the same as account5.
    */
   public AccountTradingSession quote;
   public TradeDetailFragment infoFragment;

   public ChartOrdersFragment chartFragment;

   /**
    * Non-null only when setupPositionLayout builds the pager, that is when the adapter holds other
    * than two fragments. refreshTrades does nothing while it is null.
    */
   public ViewPager_ viewPager;
   public RelatedOrdersFragment protectionFragment;
   public TradesFragment positionFragment;

   /**
    * Every callback it acts on is posted to getMainHandler, so setQuote and clearDetails run on
    * that handler's thread rather than the caller's.
    */
   public TradingAccountDispatcher.AccountStateListener quoteListener;

   public TradeListenerAdapter tradeEventListener;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // When canProceed refuses, init is skipped, so no listener, lookup or layout is set up in
      // onCreate.
      if (canProceed()) {
         init();
      }
   }

   /**
    * Builds both listeners, resolves the data and builds the layout. reinit calls it again after
    * clearFragments, which replaces both listener fields with new instances.
    */
   public final void init() {
      tradeEventListener = new TradeListenerAdapter() {
         // Matches only when a position is shown and the trade has the same symbol and the same
         // track. A null trade, or an order screen, never matches.
         private boolean matchesTrade(TradeData trade) {
            if (trade == null) {
               return false;
            }
            return position != null
                    && position.getInstrumentInformation().getSymbol().equals(trade.getInstrumentInformation().getSymbol())
                    && position.getTrack().equals(trade.getTrack());
         }

         // Finds the bridge position that equals the shown one and updates the trades page on the
         // main thread. With no trades left the page is removed; otherwise it is reloaded and
         // inserted at index 1, just after the info page. The adapter is refreshed only when
         // removeFragment or insertFragment reports a change.
         private void refreshTrades() {
            if (position == null || viewPager == null) {
               return;
            }
            for (final PositionInfoWrapper candidate : (List<PositionInfoWrapper>) quote.getBridge().getPositions()) {
               if (TradingUtils.isSamePosition(candidate, position)) {
                  AbstractBaseApplication.mainHandler.post(new Runnable() {
                     @Override
                     public void run() {
                        if (positionFragment != null) {
                           List<PositionInfoWrapper> trades = candidate.getTrades();
                           FragmentTabAdapter adapter = (FragmentTabAdapter) viewPager.getAdapter();
                           if (trades == null || trades.isEmpty()) {
                              if (adapter.removeFragment(positionFragment)) {
                                 adapter.notifyDataSetChanged();
                              }
                           } else {
                              VeldeFenTradingAccount account = quote.getAccount();
                              positionFragment.showPositionWhenResumed(candidate, account, true);
                              if (adapter.insertFragment(1, positionFragment)) {
                                 adapter.notifyDataSetChanged();
                              }
                           }
                        }
                     }
                  });

                  // Only the first matching bridge position is used.
                  break;
               }
            }

         }

         @Override
         public void onTrade(TradeData trade) {
            super.onTrade(trade);
            // Trades are ignored when there is no session yet, or when the connection's account is
            // not this session's account.
            if (quote == null || !getConnection().getAccount().matchesAccount(quote.getAccount())) {
               return;
            }
            if (matchesTrade(trade)) {
               refreshTrades();
            }
         }

         @Override
         public void onPositionEvent(final PositionEvent event) {
            super.onPositionEvent(event);

            // Only a CLOSED status sets the flag; the change is made on the UI thread so it is not
            // racing the read in onWindowFocusChanged.
            if (TradingUtils.isSamePosition(event.getPositionWrapper(), position)) {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     if (event.getPositionStatus() == PositionStatus.CLOSED) {
                        shouldFinishOnFocus = true;
                     }
                  }
               });
            }
         }

         @Override
         public void onOrderEvent(final OrderEvent event) {
            super.onOrderEvent(event);
            // No order means a position screen, so order events are ignored there.
            Order tempOrder = order != null ? order.getOrder() : null;

            if (tempOrder == null) {
               return;
            }
            // With a non-blank own id, only events for that exact id pass. For example, id "A7"
            // passes an event for "A7" and returns early for "B2".
            if (!StringUtils3.isBlank(tempOrder.getOrderID())) {
               if (!tempOrder.getOrderID().equals(event.getOrder().getOrderID())) {
                  return;
               }
            } else {
               // without an own id the order is matched through its parent
               Order parentOrder = tempOrder.getParentOrder();
               if (parentOrder == null || !parentOrder.getOrderID().equals(event.getOrder().getOrderID())) {
                  return;
               }
            }

            final Order baseOrder = tempOrder;
            runOnUiThread(new Runnable() {
               @Override
               public void run() {

                  // A cancelled or done order closes the screen. A CHANGED event closes it only
                  // when the shown order is relational and the update has lost that leg: a limit
                  // base with no limit in the update, or a stop base with no stop, in both cases
                  // where the update is not itself relational.
                  if (event.getOrderStatus() == OrderStatus.CANCELED || event.getOrderStatus() == OrderStatus.DONE) {
                     shouldFinishOnFocus = true;
                  } else if (event.getOrderStatus() == OrderStatus.CHANGED) {
                     Order latest = event.getOrder();
                     if (baseOrder.isRelational()) {
                        if (baseOrder.isLimit() && !latest.hasLimit() && !latest.isRelational()) {
                           shouldFinishOnFocus = true;
                        } else if (baseOrder.isStop() && !latest.hasStop() && !latest.isRelational()) {
                           shouldFinishOnFocus = true;
                        }
                     }
                  }
               }
            });
         }
      };
      // The quote id defaults to -1. When neither isPosition nor isOrder is set, neither branch
      // below runs, so no layout or title is set.
      int quoteId = getIntent().getIntExtra("com.veldefen.quote", -1);
      boolean isPosition = getIntent().getBooleanExtra("isPosition", false);
      boolean isOrder = getIntent().getBooleanExtra("isOrder", false);

      quoteItem = getUserSession().getStreamHandler().getWorkspace(quoteId);

      // Returning right after finish keeps the service lookups below from running with no quote.
      WorkspaceInstrument bq = quoteItem == null ? null : quoteItem.getBasicQuote();
      if (bq == null) {
         finish();
         return;
      }

      TradingAccountService service = getUserSession().getTradingClientOf();
      account5 = service.findAccount(bq.getAccountId(),
              bq.getUsername()); //try to get the account for the quote
      // The settings and the session are both derived from the account found for the quote's
      // account id and username.
      tradingSettings = service.getTradingSettings(account5);
      quote = service.getAccountSession(account5);
      if (isPosition) {
         // For positions itemId is an int extra, while the order branch reads the same key as a
         // String; the two paths must be given matching extra types.
         int id = getIntent().getIntExtra("itemId", -1);
         position = (PositionInfoWrapper) service.getQuoteCache().getPosition(id);
         if (position == null) {
            finish();
            return;
         }
         setupPositionLayout(quoteItem);

         setupTitle(position.getTrack(), false);

      } else if (isOrder) {
         String orderTrack = getIntent().getStringExtra("itemId");
         // relatedId defaults to "" and is replaced by relatedClientId when blank. id can
         // therefore be null only when relatedId is blank and relatedClientId is absent.
         String id = getIntent().getExtras().getString("relatedId", "");
         if (StringUtils3.isBlank(id)) {
            id = getIntent().getStringExtra("relatedClientId");
         }
         int positionId = getIntent().getIntExtra("positionId", -1);
         // With a positionId, the position's related orders are searched by order id. The layout
         // is built only on a match, so with no match the title is still set but there is no
         // content view.
         if (positionId != -1) {
            PositionWrapper position5 = service.getQuoteCache().getPosition(positionId);
            if (position5 != null) {

               Iterator<Order> iterator = position5.getRelatedOrders();
               while (iterator.hasNext()) {
                  Order order5 = iterator.next();
                  if (order5.getOrderID().equals(id)) {
                     order = TradingOrderUtils.createOrderEditModel(order5.clone());

                     setupOrderLayout(quoteItem);

                     break;
                  }
               }
            }
         } else if (id != null) {
            // Picks whichever leg, limit or stop, of the order found by track has an order id or
            // client order id equal to id. The limit leg is checked first.
            Order order5 = service.findOrder(account5, orderTrack);
            if (order5.hasLimit() && (order5.getLimitOrder().getOrderID().equals(id)
                    || order5.getLimitOrder().getClientOrderID().equals(id))) {
               order = TradingOrderUtils.createOrderEditModel(order5.getLimitOrder().clone());
            } else if (order5.hasStop() && (order5.getStopOrder().getOrderID().equals(id)
                    || order5.getStopOrder().getClientOrderID().equals(id))) {
               order = TradingOrderUtils.createOrderEditModel(order5.getStopOrder().clone());
            }
            if (order != null) {
               setupOrderLayout(quoteItem);
            }
         } else {
            // With no related id, the plain order details are shown in the position-style layout
            // with pages.
            order = service.getOrderDetails(account5, orderTrack);
            setupPositionLayout(quoteItem);
         }
         // The title falls back to a fixed string when no order was resolved.
         if (order != null && order.getOrder() != null) {
            setupTitle(order.getOrder().getOrderID(), true);
         } else {
            setupTitle(AbstractBaseApplication.appContext.getString(StringRes.missingOrderTitle), true);
         }

      }

      quoteListener = new TradingAccountDispatcher.AccountStateListener() {
         @Override
         public void onAccountSelected(AccountTradingSession quote) {
            // The session is carried through ArgRunnable into setQuote on the handler thread,
            // which applies it only if its account matches account5.
            getMainHandler().post(new ArgRunnable(quote) {

               @Override
               public void handleArgument(Object arg) {
                  applyQuote((AccountTradingSession) arg);
               }

               public void applyQuote(AccountTradingSession quote) {
                  setQuote(quote);
               }
            });
         }

         @Override
         public void onAccountDeselected(AccountTradingSession quote) {
         }

         @Override
         public void onAccountChanged(VeldeFenTradingAccount account, AccountTradingSession quote) {
            // An account change reloads the page fragments through clearDetails; the account
            // argument itself is passed along but not read there.
            getMainHandler().post(new ArgRunnable(account) {

               @Override
               public void handleArgument(Object argument) {
                  refreshAccount((VeldeFenTradingAccount) argument);
               }

               public void refreshAccount(VeldeFenTradingAccount account) {
                  clearDetails();
               }
            });
         }

         @Override
         public void onAccountSwitched(AccountTradingSession fromQuote, AccountTradingSession toQuote) {
         }
      };
   }

   @Override
   public AccountTradingSession getTradingSession() {
      return quote;
   }

   /**
    * Connects the listener to the trading core using the app executor. A pair with no first
    * session clears the page fragments; otherwise that session goes through setQuote.
    */
   private void loadQuote() {
      AbstractBaseApplication application = getAppInstance();
      EndpointPair params = application.getCurrentSession().getTradingClientOf().getCore()
              .connect(application.getExecutor(), quoteListener);

      if (params.getFirst() == null) {
         clearDetails();
      } else {
         AccountTradingSession quote = params.getFirst();
         if (quote != null) {
            setQuote(quote);
         }
      }
   }


   @Override
   public void reset() {
   }

   /**
    * Builds a tag from what is shown. The base is 2 without a position, 3 for a position with an
    * order id, and 4 for one without. An order then adds 3 for a parent order, 4 for a parent
    * position, or 5 otherwise. For example, an order with a parent order gives 2 + 3 = 5, and a
    * position with an order id gives 3.
    */
   @Override
   public Integer findIndex(ChartFragment fragment) {

      int index = 0;

      PositionWrapper positionWrapper = position;
      if (positionWrapper != null) {
         if (!StringUtils3.isBlank(positionWrapper.getOrderID())) {
            index = 3;
         } else {
            index = 4;
         }
      } else {
         index = 2;
      }
      OrderRequest order1 = order;
      if (order1 != null) {
         Order order2 = order1.getOrder();
         if (order2.getParentOrder() != null) {
            index = index + 3;
         } else if (order2.getParentPosition() != null) {
            index = index + 4;
         } else {
            index = index + 5;
         }

      }

      return index;
   }

   @Override
   public void attachChartView(ChartFragment fragment, ChartView legend) {
   }

   @Override
   public boolean isReady() {
      return false;
   }

   /**
    * updateChartPanel passes tag 2, the same value onActivityResult checks as requestCode for the
    * chart panel's result.
    */
   public void showDialog2(ChartOpenRequest order, int tag, boolean removable) {
      AbstractBaseApplication application = getAppInstance();

      application.openTradingDefaultChart(this, order, tag, removable);
   }

   /**
    * Looks up by id a chart request stored in the session, as onSaveInstanceState stores one under
    * the findIndex tag.
    */
   @Override
   public ChartOpenRequest findSeries(Integer id) {
      return getAppInstance().getCurrentSession().takeOrder(id);
   }

   @Override
   public void addSeries(ChartOpenRequest detail) {
      getAppInstance().openTradingDefaultChart(this, detail, null, false);

   }

   /**
    * Callers must re-register listeners afterwards, since init creates new ones but does not
    * register them; onConfigurationChanged and onResume both do this after calling reinit.
    */
   public final void reinit() {
      clearFragments();

      init();
   }

   /**
    * The null checks cover the order layout, which creates neither page fragment.
    */
   private void clearDetails() {


      if (protectionFragment != null) {
         protectionFragment.reloadWhenReady();

      }
      if (positionFragment != null) {
         positionFragment.refreshWhenResumed();

      }
   }

   public final void setupTitle(String title, boolean showActions) {
      actionBar.setDisplayOptions(14);
      // the delegate's setSubtitle sets the bar's title, shown beside the up arrow under option 8
      actionBar.setSubtitle(title);
      // Actions are added only when the isOpen extra or showActions is set, and only from
      // infoFragment. When no layout was built, infoFragment is null, the instanceof test fails,
      // and no tabs are set.
      if (getIntent().getBooleanExtra("isOpen", false) || showActions) {
         ArrayList actions = new ArrayList<>();
         GridPopup.ItemProvider provider = infoFragment;
         if (provider instanceof GridPopup.ItemProvider) {
            List provided = provider.getItems();
            if (provided != null) {
               actions.addAll(provided);
            }
            actionBar.setTabs(actions);
         }
      }
   }


   /**
    * Requires order and order.getOrder() to be non-null, since both are dereferenced below. The
    * chart shows the parent order, the live parent position looked up by track and symbol, or the
    * order itself, in that order of preference.
    */
   public final void setupOrderLayout(Quote2 quote) {
      setContentView(ResourceIds4.orderDetailLayout);

      ChartStyle style = getAppInstance().getChartStyle();

      findViewById(ViewIds.orderDetailRoot).setBackgroundColor(style.getDecimals());

      infoFragment = new TradeDetailFragment();
      infoFragment.setActionBarVisible(false);

      chartFragment = new ActivityChartFragment(this);

      chartFragment.loadWhenReady(quote);

      Order order1 = order.getOrder();
      if (order1.getParentOrder() != null) {
         Order parentOrder = order1.getParentOrder();
         chartFragment.showOrderOnChart(new TradingChartOrder(parentOrder));
      } else if (order1.getParentPosition() != null) {
         InstrumentInformation instrument = order1.getInstrumentInformation();
         PositionInfoWrapper parentPosition = getUserSession().getTradingClientOf().findPosition(account5, order1.getParentPosition().getTrack(), instrument.getSymbol());
         if (parentPosition != null) {
            chartFragment.showPositionOnChart(new PositionItem(parentPosition));
         }
      } else {
         chartFragment.showOrderOnChart(new TradingChartOrder(order1));

      }

      // Each fragment is added, under tag DF or ChartFragment, only if its container exists in the
      // inflated layout. loadOrder runs after the commit is scheduled.
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

      FrameLayout container = (FrameLayout) findViewById(ViewIds.infoContainer);

      FrameLayout chartContainer = (FrameLayout) findViewById(ViewIds.chartContainer);

      if (container != null) {
         container.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
         transaction.add(container.getId(), infoFragment, "DF");
      }

      if (chartContainer != null) {
         chartContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
         transaction.add(chartContainer.getId(), chartFragment, "ChartFragment");
      }

      transaction.commit();

      infoFragment.loadOrder(order, account5, true);
   }

   /**
    * Serves both position screens and plain order details. The info page always comes first and
    * the chart is appended last. Which pages lie between decides whether a pager is built.
    */
   public final void setupPositionLayout(Quote2 quote) {
      infoFragment = new TradeDetailFragment();
      infoFragment.setActionBarVisible(false);

      chartFragment = new ActivityChartFragment(this);

      chartFragment.loadWhenReady(quote);

      if (position != null) {
         // A position with trades, or a closed one, is drawn as given. Otherwise the live position
         // is looked up by track and symbol; one no longer held is not drawn (onResume closes the screen).
         if (TradingOrderUtils.hasTrades(position) || position.isClosed()) {
            chartFragment.showPositionOnChart(new PositionItem(position));
         } else {
            PositionInfoWrapper position5 = getUserSession().getTradingClientOf().findPosition(account5, position.getTrack(), position.getInstrumentInformation().getSymbol());
            if (position5 != null) {
               chartFragment.showPositionOnChart(new PositionItem(position5));
            }
         }
      }

      if (order != null) {
         Order order1 = order.getOrder();
         if (order1.getParentOrder() != null) {
            Order parentOrder = order1.getParentOrder();
            chartFragment.showOrderOnChart(new TradingChartOrder(parentOrder));
         } else if (order1.getParentPosition() != null) {
            InstrumentInformation instrument = order1.getInstrumentInformation();
            PositionInfoWrapper parentPosition = getUserSession().getTradingClientOf().findPosition(account5, order1.getParentPosition().getTrack(), instrument.getSymbol());
            if (parentPosition != null) {
               chartFragment.showPositionOnChart(new PositionItem(parentPosition));
            }
         } else {
            chartFragment.showOrderOnChart(new TradingChartOrder(order1));
         }
      }

      protectionFragment = new RelatedOrdersFragment();
      protectionFragment.setActionBarVisible(false);

      positionFragment = new TradesFragment();

      FragmentTabAdapter adapter2 = new FragmentTabAdapter(getSupportFragmentManager());
      adapter2.addFragment(infoFragment);

      // On a trade screen (is_trade) the related-orders and trades pages are left out, and the
      // info page is switched out of trade mode.
      boolean isTrade = getIntent().getBooleanExtra("is_trade", false);
      if (!isTrade) {
         if (tradingSettings != null) {
            // The related-orders page is added for an order when protecting distances are
            // supported, or for a position when positional orders are supported. With no settings
            // it is never added.
            if (order != null && tradingSettings.isProtectingDistancesSupported()) {
               adapter2.addFragment(protectionFragment);
            } else if (position != null && tradingSettings.isPositionalOrdersSupported()) {
               adapter2.addFragment(protectionFragment);
            }
         }

         // A position with a single trade gets no trades page; refreshTrades may add the page
         // later.
         if (position != null && position.getTrades() != null && position.getTrades().size() > 1) {
            adapter2.addFragment(positionFragment);
         }
      }

      infoFragment.setTradeMode(!isTrade);

      adapter2.addFragment(chartFragment);
      ChartStyle style = getAppInstance().getChartStyle();

      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setBackgroundColor(style.getDecimals());
      layout.setId(ViewIds.detailRoot);
      setContentView(layout);

      FrameLayout chartContainer = new FrameLayout(this);
      // The 300 is scaled by screen density; at density 2.0 the top pane is 600 px tall.
      chartContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * AbstractBaseApplication.density)));
      chartContainer.setId(ViewIds.topContainer);
      chartContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
      layout.addView(chartContainer);

      FrameLayout tabContainer = new FrameLayout(this);
      tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      tabContainer.setId(ViewIds.bottomContainer);
      tabContainer.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
      layout.addView(tabContainer);

      // A count of 2 means only info and chart: item 0, the info page, fills the top pane and item
      // 1, the chart, fills the bottom pane. For example, info, related orders, trades and chart
      // make 4, so a pager with three tabs goes on top and the chart goes below.
      if (adapter2.getCount() == 2) {
         getSupportFragmentManager().beginTransaction()
                 .add(chartContainer.getId(), adapter2.getItem(0))
                 .add(tabContainer.getId(), adapter2.getItem(1))
                 .commitAllowingStateLoss();
      } else {
         viewPager = (ViewPager_) LayoutInflater.from(this).inflate(ResourceIds4.pagerLayout, layout, false);
         // The chart is taken out of the adapter before the pager gets it, so it is not also a
         // page and is added only to the bottom pane.
         adapter2.removeFragment(chartFragment);
         viewPager.setAdapter(adapter2);
         View layout2 = ViewStyles.createPagerLayout(viewPager, layout);
         layout2.getLayoutParams().height = (int) (300 * AbstractBaseApplication.density);
         TabLayout tabs = (TabLayout) layout2.findViewById(ViewIds.tabs);
         tabs.setTabTextColors(style.getHighlightColorValue(), style.getFillColorValue());
         tabs.setSelectedTabIndicatorColor(style.getFillColorValue());
         tabs.setBackgroundColor(style.getLineWidthValue());
         tabs.setTabGravity(TabLayout.GRAVITY_FILL);
         tabs.setupWithViewPager(viewPager);

         ViewPager_.applyTabTypeface(tabs);
         chartContainer.addView(layout2);

         getSupportFragmentManager().beginTransaction()
                 .add(tabContainer.getId(), chartFragment)
                 .commitAllowingStateLoss();
      }

      // A position loads all three pages. Otherwise the order goes to the info and related-orders
      // pages, and a null order is passed through as null.
      if (position != null) {
         infoFragment.loadPosition(position, account5, getIntent().getBooleanExtra("isOpen", false));
         protectionFragment.selectPosition(position, account5, true);
         positionFragment.showPositionWhenResumed(position, account5, true);

      } else {

         infoFragment.loadOrder(order, account5, true);
         protectionFragment.selectOrder(order == null ? null : order.getOrder(), account5);
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Result code 123 is handled whatever the request code. Its three extras request an overlay
      // on the chart when the chart renderer is a TradingChartView.
      if (resultCode == 123) {
         String code = data.getStringExtra("overlay_symbol");
         String category = data.getStringExtra("overlay_provider");
         String name = data.getStringExtra("overlay_name");

         if (chartFragment.getChartView().getRenderer() instanceof TradingChartView) {
            ((TradingChartView) chartFragment.getChartView().getRenderer()).requestOverlay(code, category, name, NDChartField.LAST);
         }
      } else if (requestCode == 2) {
         // After the chart panel returns, the screen closes on result 1 or 2, or when a phone is
         // still in landscape.
         if (resultCode == 1 || resultCode == 2 || isLandscape()) {
            finish();
         }
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   private boolean isLandscape() {
      // Tablets are never treated as landscape here, so on a tablet the chart panel is never
      // opened and never closes the screen.
      if (!AbstractBaseApplication.isTablet) {
         Configuration config = getResources().getConfiguration();
         return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
      } else {
         return false;
      }


   }

   /**
    * Runs after each chart display through ActivityChartFragment. On a landscape phone it opens
    * the chart panel, tagging the request with findIndex when it has no tag yet.
    */
   public final void updateChartPanel() {
      if (isLandscape()) {
         ChartOpenRequest request = chartFragment.buildChartRequest();
         if (request.getTag() == null) {
            request.setTag(findIndex(null));
         }
         showDialog2(request, 2, true);
      }

   }

   private Handler getMainHandler() {
      return getAppInstance().getMessageHandler();
   }

   private void setQuote(AccountTradingSession quote) {
      // Sessions of other accounts are ignored. Otherwise both page fragments are pointed at the
      // new session and the shown position or order is selected again in them.
      if (!account5.isSameAccount(quote.getAccount())) {
         return;
      }

      this.quote = quote;
      if (protectionFragment != null) {
         protectionFragment.loadPosition(quote, false);
         if (position != null) {
            protectionFragment.selectPosition(position, account5, true);
         } else if (order != null) {
            protectionFragment.selectOrder(order.getOrder(), account5);
         }
      }

      if (positionFragment != null) {
         positionFragment.attachTradeSource(this.quote, false);
         if (position != null) {
            positionFragment.showPositionWhenResumed(position, account5, true);
         }
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // An open position must still exist in the trading client. If it is gone or closed the
      // screen finishes before any listener is registered.
      if (position != null && !position.isClosed()) {
         PositionInfoWrapper positionInfoWrapper = getUserSession().getTradingClientOf().findPosition(account5, position.getTrack(), position.getInstrumentInformation().getSymbol());
         if (positionInfoWrapper == null || positionInfoWrapper.isClosed()) {
            finish();
            return;
         }
         // shows the position as it is now, its stop or limit perhaps changed on the screen over this one
         infoFragment.loadPosition(positionInfoWrapper, account5, getIntent().getBooleanExtra("isOpen", false));
      } else if (order != null) {
         // the info page fetches the order anew, its price perhaps changed on the screen over this one
         infoFragment.loadOrder(order, account5, true);
      }
      resumed = true;
      // A change deferred while paused closes the screen when a phone is now in landscape;
      // otherwise the screen is rebuilt. This happens before the registration below, so the new
      // listeners are the ones registered.
      if (configChangedWhilePaused) {
         if (isLandscape()) {
            finish();
            return;
         }
         reinit();
         configChangedWhilePaused = false;
      }

      // The monitor gets this instance of tradeEventListener, the same one onPause must pass back
      // to the trading client.
      new TradeMonitorTask(null, account5, null, tradeEventListener, true, getUserSession().getTradingClientOf())
              .start(AppEnvironment2.getInstance().getExecutor());
      loadQuote();
   }

   @Override
   public void onPause() {
      super.onPause();
      resumed = false;
      // Passes the same listener instances used in onResume, which is why a rebuild while resumed
      // must first do this with the old ones.
      getUserSession().getTradingClientOf().cancelFilteredOrders(account5, tradeEventListener);
      getUserSession().getTradingClientOf().getCore().connectWithListener(quoteListener);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // The cached position is deleted only for position screens that are really finishing, not
      // when the activity is recreated. The int itemId matches the key init read.
      if (getIntent().getBooleanExtra("isPosition", false)) {
         BaseTradingSession session = getUserSession();
         if (session != null && isFinishing()) {
            session.getTradingClientOf().getQuoteCache().deletePosition(getIntent().getIntExtra("itemId", -1));
         }
      }

   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if (chartFragment != null) {
         AbstractBaseApplication application = getAppInstance();
         // The chart request is stored in the session under the findIndex tag, where findSeries
         // can later look it up.
         ChartOpenRequest order = chartFragment.buildChartRequest();
         order.setTag(findIndex(null));
         application.getCurrentSession().storeOrder(order); //save chart panel
      }
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // The close requested by a listener waits until the window has focus again.
      if (hasFocus && shouldFinishOnFocus) {
         finish();
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // While resumed, the old listeners are handed back before reinit replaces them, and the new
      // ones are registered afterwards. While paused, the rebuild is left to onResume.
      if (resumed) {
         getUserSession().getTradingClientOf().cancelFilteredOrders(account5, tradeEventListener);
         getUserSession().getTradingClientOf().getCore().connectWithListener(quoteListener);
         reinit();
         new TradeMonitorTask(null, account5, null, tradeEventListener, true, getUserSession().getTradingClientOf())
                 .start(AppEnvironment2.getInstance().getExecutor());
         loadQuote();
      } else {
         configChangedWhilePaused = true;
      }
   }

   @Override
   public AccountRecord getDetails() {
      return null;
   }

   @Override
   public void refresh() {
   }

   /**
    * Keeps a reference to the activity so that each chart display can call updateChartPanel. It
    * always reports that the chart is not ready.
    */
   public static class ActivityChartFragment extends ChartOrdersFragment {
      public DetailActivity activity;

      public ActivityChartFragment(DetailActivity activity) {
         this.activity = activity;
      }

      @Override
      public boolean isChartReady() {
         return false;
      }

      @Override
      public void onChartDisplayed() {
         super.onChartDisplayed();
         activity.updateChartPanel();
      }
   }
}
