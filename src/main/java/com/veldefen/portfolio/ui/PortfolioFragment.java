/*
 * Shows one portfolio as a sortable list with a header row, a pull-to-refresh wrapper, and a
 * total-value view pinned to the bottom. createContentView builds the layout, the adapter and a
 * main-thread handler. onResume registers the holdings' quotes with the quote monitor, whose
 * messages refresh matching rows and the total, and onPause unregisters them. Portfolio-manager
 * and account callbacks rebind rows or icons by posting to the list, and a successful refresh
 * replaces the adapter data. An edit menu action toggles a mode that hides numeric columns and, on
 * exit, writes changed adapter items back to the portfolio.
 */
package com.veldefen.portfolio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.utils.SortHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import unnamed.AdRecyclerAdapter;
import unnamed.ChartStyle;
import unnamed.StringRes;
import unnamed.Holding;
import unnamed.Portfolio;
import unnamed.BaseTradingSession;
import unnamed.UserAccount;
import unnamed.ResourceIds2;
import unnamed.PortfolioManager;
import unnamed.ThemedAlertDialog;
import unnamed.DrawableUtils;
import unnamed.MenuItemModel;
import unnamed.ResourceIds4;
import unnamed.QuoteMonitorManager;
import unnamed.StyleIds2;
import unnamed.DeviceUtils;
import unnamed.Quote2;

public class PortfolioFragment extends ExpandableFragment implements AdRecyclerAdapter.ItemEventListener, PortfolioValueView.Listener, PortfolioAdapter.AlertListener, UserAccount.Listener, PortfolioManager.PortfolioListener, SortHelper.SortListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Replaced after a successful refresh by the manager's portfolio of the same name, and becomes
     * null when none is found.
     */
    public Portfolio portfolio;
    public Workspace workspace;
    public RecyclerView recyclerView;
    public ChartStyle theme;
    public PortfolioAdapter adapter;
    public SortHelper sorter;
    /**
     * Views of the header row. Its name, value and price views double as sort columns, which
     * onSort matches by identity.
     */
    public PortfolioAdapter.RowHolder headerHolder;
    public PortfolioValueView valueView;
    /**
     * When set before the view is built, the first holding's quote, or null for an empty list, is
     * shown right after creation.
     */
    public boolean autoSelect;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Created in createContentView and nulled in onDestroyView; the same instance goes to the
     * quote monitor for both registering and unregistering.
     */
    public Handler handler;
    /**
     * Quotes registered in onResume, kept so onPause can unregister their symbols.
     */
    public List holdings;

    public PortfolioFragment(Portfolio portfolio, Workspace workspace, ExpandableFragment.ExpandState state) {
        super(state);
        this.portfolio = portfolio;
        this.workspace = workspace;
        this.setActionBarVisible(true);
    }

    public static void resubscribe(PortfolioFragment fragment) {
        fragment.subscribe();
    }

    public static SwipeRefreshLayout getRefreshLayout(PortfolioFragment fragment) {
        return fragment.refreshLayout;
    }

    public static SortHelper getSorter(PortfolioFragment fragment) {
        return fragment.sorter;
    }

    public static RecyclerView getRecyclerView(PortfolioFragment fragment) {
        return fragment.recyclerView;
    }

    public static PortfolioAdapter getAdapter(PortfolioFragment fragment) {
        return fragment.adapter;
    }

    public static PortfolioValueView getValueView(PortfolioFragment fragment) {
        return fragment.valueView;
    }

    public static Portfolio getPortfolio(PortfolioFragment fragment) {
        return fragment.portfolio;
    }

    public static PortfolioAdapter.RowHolder getHeaderHolder(PortfolioFragment fragment) {
        return fragment.headerHolder;
    }

    public static void setPortfolio(PortfolioFragment fragment, Portfolio portfolio) {
        fragment.portfolio = portfolio;
    }

    /**
     * Must run before onResume, since snapshotHoldings hands this handler to the quote monitor.
     */
    private void createHandler() {
        // Bound to the main looper, so quote messages can touch views directly. Only message 1
        // carries a Quote2; other messages get the default handling.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if(message.what == 1) {
                    Quote2 quote = (Quote2)message.obj;
                    if(PortfolioFragment.this.adapter == null) {
                        return;
                    }

                    // Only the first holding whose symbol matches, ignoring case, is refreshed.
                    // findViewHolderForAdapterPosition returns null for a row not laid out. The
                    // total updates even when nothing matches.
                    for(int position = 0; position < PortfolioFragment.this.adapter.getDataSize(); ++position) {
                        Holding holding = (Holding)PortfolioFragment.this.adapter.getItem(position);
                        if(quote.getBasicQuote().getSymbol().equalsIgnoreCase(holding.getQuote().getBasicQuote().getSymbol())) {
                            RecyclerView.ViewHolder holder = PortfolioFragment.this.recyclerView.findViewHolderForAdapterPosition(position);
                            PortfolioFragment.this.adapter.refreshRow(position, holder);
                            break;
                        }
                    }

                    PortfolioFragment.this.valueView.update(PortfolioFragment.this.portfolio);
                } else {
                    super.handleMessage(message);
                }

            }
        };
    }

    /**
     * Builds a full-width footer 48 dp high holding one tinted icon; -1 is MATCH_PARENT.
     */
    public static FrameLayout createFooter(Context context, ChartStyle style) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.drawableLowerB, style.getIndicatorStyle().getIconColor()));
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(-1, (int)(48.0F * AbstractBaseApplication.density)));
        layout.setForegroundGravity(1);
        layout.addView(imageView);
        return layout;
    }

    /**
     * Rebuilds the quote list from the adapter's current items, in adapter order, and registers it
     * with the stream handler under the workspace, so quote messages reach handler.
     */
    private void snapshotHoldings() {
        this.holdings = new ArrayList();

        for(int position = 0; position < this.adapter.getDataSize(); ++position) {
            Holding holding = (Holding)this.adapter.getItem(position);
            this.holdings.add(holding.getQuote());
        }

        BaseTradingSession session = this.getComponent();
        QuoteMonitorManager monitorManager = session.getStreamHandler();
        monitorManager.requestWorkspaces(this.handler, this.workspace.getBasicWorkspace(), this.holdings);
    }

    /**
     * Unregisters by symbol. Quotes collapse into a set, so two holdings of one symbol give one
     * entry. Does nothing before the first snapshot, and because the list is cleared, a repeated
     * call passes an empty set.
     */
    private void releaseHoldings() {
        if(this.holdings != null) {
            BaseTradingSession session = this.getComponent();
            QuoteMonitorManager monitorManager = session.getStreamHandler();
            HashSet symbols = new HashSet();
            Iterator iterator = this.holdings.iterator();

            while(iterator.hasNext()) {
                Quote2 quote = (Quote2)iterator.next();
                symbols.add(quote.getBasicQuote().getSymbol());
            }

            monitorManager.stopMonitoringSet(this.handler, symbols);
            this.holdings.clear();
        }
    }

    @Override
    public List getMenuItems() {
        ArrayList items = new ArrayList();
        MenuItemModel editItem = new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.F6), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering edit mode: flags become 3, hiding every row's numeric columns. The
                // header's price and value go, and alertIcon turns INVISIBLE, keeping its space.
                // The sort indicator is cleared.
                if(PortfolioFragment.this.adapter.getFlags() == 0) {
                    PortfolioFragment.this.adapter.applyFlags(PortfolioFragment.this.recyclerView, 3);
                    PortfolioFragment.this.headerHolder.price.setVisibility(View.GONE);
                    PortfolioFragment.this.headerHolder.value.setVisibility(View.GONE);
                    PortfolioFragment.this.headerHolder.alertIcon.setVisibility(View.INVISIBLE);
                    PortfolioFragment.this.sorter.clearIndicator();
                } else {
                    // Leaving edit mode: changed adapter items replace the portfolio's holdings,
                    // the subscription is renewed and the sort resets; with no change, only the
                    // indicator returns. The header is restored before flags go back to 0.
                    if(PortfolioFragment.this.adapter.isChanged()) {
                        PortfolioFragment.this.portfolio.replaceHoldings(PortfolioFragment.this.adapter.copyItems());
                        PortfolioFragment.this.adapter.resetChanged();
                        PortfolioFragment.this.subscribe();
                        PortfolioFragment.this.sorter.reset();
                    } else {
                        PortfolioFragment.this.sorter.showIndicator();
                    }

                    PortfolioFragment.this.headerHolder.price.setVisibility(View.VISIBLE);
                    PortfolioFragment.this.headerHolder.value.setVisibility(View.VISIBLE);
                    PortfolioFragment.this.headerHolder.alertIcon.setVisibility(View.GONE);
                    PortfolioFragment.this.adapter.applyFlags(PortfolioFragment.this.recyclerView, 0);
                }

            }
        });
        editItem.setIconRes(ResourceIds2.drawableLowerJ0);
        items.add(editItem);
        return items;
    }

    /**
     * Any symbol's count may have moved, so every row's icon is refreshed. Posting runs the loop
     * on the list's thread, and the null check covers a view destroyed before the post runs.
     */
    @Override
    public void onUpdated() {
        if(this.recyclerView != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(PortfolioFragment.this.adapter == null) {
                        return;
                    }

                    for(int position = 0; position < PortfolioFragment.this.adapter.getDataSize(); ++position) {
                        RecyclerView.ViewHolder holder = PortfolioFragment.this.recyclerView.findViewHolderForAdapterPosition(position);
                        PortfolioFragment.this.adapter.refreshIcon(position, holder);
                    }

                }
            });
        }

    }

    @Override
    public void onAdClick(View view, int position) {
    }

    /**
     * Stops the refresh spinner, posted so the change happens on the view's thread.
     */
    @Override
    public void onClosed() {
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                PortfolioFragment.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The spinner stops whatever the result, but only success reloads data.
     */
    @Override
    public void onRefreshed(boolean success) {
        this.refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                PortfolioFragment.this.refreshLayout.setRefreshing(false);
            }
        });
        if(success) {
            this.valueView.post(new Runnable() {
                @Override
                public void run() {
                    if(PortfolioFragment.this.adapter == null) {
                        return;
                    }

                    // The portfolio is looked up again by name. When none carries that name, the
                    // adapter shows an empty list with no currency and the total is computed from
                    // a blank Portfolio.
                    PortfolioFragment.this.portfolio = PortfolioFragment.this.getComponent().getTradeEvents().findItem(PortfolioFragment.this.portfolio.getName());
                    if(PortfolioFragment.this.portfolio != null) {
                        PortfolioFragment.this.adapter.setCurrencyCode(PortfolioFragment.this.portfolio.getCurrency());
                        PortfolioFragment.this.adapter.setItemsSilently(PortfolioFragment.this.portfolio.getHoldings());
                        PortfolioFragment.this.adapter.notifyDataSetChanged();
                        PortfolioFragment.this.valueView.update(PortfolioFragment.this.portfolio);
                    } else {
                        PortfolioFragment.this.adapter.setCurrencyCode(null);
                        PortfolioFragment.this.adapter.setItemsSilently(new ArrayList());
                        PortfolioFragment.this.adapter.notifyDataSetChanged();
                        PortfolioFragment.this.valueView.update(new Portfolio("", ""));
                    }

                }
            });
        }

    }

    @Override
    public void onChanged(boolean changed) {
    }

    /**
     * Builds the header through createHolder, so it shares the row ids. Texts take the pixel size
     * of a fresh default TextView, hence COMPLEX_UNIT_PX. sorter is created here, so onSort and
     * the edit action need this step first.
     */
    public final View createHeader(LayoutInflater inflater, ChartStyle style, ViewGroup parent) {
        View header = inflater.inflate(ResourceIds4.resourceUpperC1, parent, false);
        header.setBackgroundColor(style.getAxisStyle().getOffset());
        this.headerHolder = PortfolioAdapter.createHolder(header);
        this.headerHolder.name.setTypeface(Typeface.DEFAULT);
        DeviceUtils.applyDefaultTheme(this.headerHolder.name);
        Context context = inflater.getContext();
        TextView defaultTextView = new TextView(context);
        float defaultTextSize = defaultTextView.getTextSize();
        this.headerHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        this.headerHolder.value.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        this.headerHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        this.headerHolder.name.setTextColor(style.getAxisStyle().getColor());
        this.headerHolder.value.setTextColor(style.getAxisStyle().getColor());
        this.headerHolder.price.setTextColor(style.getAxisStyle().getColor());
        this.headerHolder.name.setText(this.getResources().getString(StringRes.za));
        this.headerHolder.value.setText("Holdings");
        this.headerHolder.price.setText("Price");
        this.headerHolder.alertIcon.setVisibility(View.GONE);
        List sortColumns = Arrays.asList(new TextView[]{this.headerHolder.name, this.headerHolder.value, this.headerHolder.price});
        this.sorter = new SortHelper(sortColumns, this, style);
        return header;
    }

    /**
     * Re-registers with the portfolio manager. Removing first keeps the listener from being added
     * twice, and onItemDeleted receives the current portfolio between the two calls. Called after
     * removal, undo and edits.
     */
    public final void subscribe() {
        PortfolioManager portfolioManager = this.getComponent().getTradeEvents();
        portfolioManager.removeListener(this);
        portfolioManager.onItemDeleted(this.portfolio);
        portfolioManager.addListener(this);
    }

    /**
     * On tablets only, the activity title becomes the portfolio's display name.
     */
    public final void logPortfolio() {
        if(AbstractBaseApplication.isTablet) {
            getActivity().setTitle(this.portfolio.getDisplayName());
        }

    }

    @Override
    public void onSymbolCountChanged(String symbol, int count) {
        if(this.recyclerView != null) {
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if(PortfolioFragment.this.adapter == null) {
                        return;
                    }

                    for(int position = 0; position < PortfolioFragment.this.adapter.getDataSize(); ++position) {
                        Holding holding = (Holding)PortfolioFragment.this.adapter.getItem(position);
                        if(symbol.equalsIgnoreCase(holding.getQuote().getBasicQuote().getSymbol())) {
                            RecyclerView.ViewHolder holder = PortfolioFragment.this.recyclerView.findViewHolderForAdapterPosition(position);
                            PortfolioFragment.this.adapter.refreshIcon(position, holder);
                            break;
                        }
                    }

                }
            });
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // The hosting activity must be a PortfolioListActivity or the cast throws
        // ClassCastException.
        PortfolioListActivity activity = (PortfolioListActivity)this.getActivity();
        Holding holding = (Holding)this.adapter.getItem(position);
        activity.showQuote(holding.getQuote());
    }

    public void setAutoSelect(boolean select) {
        this.autoSelect = select;
    }

    @Override
    public void onHeaderClick(View view) {
        ((PortfolioListActivity)this.getActivity()).showPortfolioOverview();
    }

    @Override
    public void onChangeModeChanged(boolean mode) {
        this.adapter.setChangeMode(mode);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlertRequested(Holding holding, boolean hasAlerts) {
        // Without alerts, the activity opens with no action. With alerts, it gets a filter action
        // and the quote's exchange as itemId.
        Intent intent = (new Intent()).setClass(this.getActivity(), AlertManagerActivity.class);
        if(hasAlerts) {
            intent.setAction("com.veldefen.alert.FILTER_ALERT");
            Bundle extras = new Bundle();
            extras.putInt("itemId", holding.getQuote().getExchange());
            intent.putExtras(extras);
        }

        this.startActivity(intent);
    }

    @Override
    public String getFragmentTag() {
        // The tag follows the display name, so two fragments whose portfolios share a display name
        // share a tag.
        return this.portfolio.getDisplayName();
    }

    @Override
    public void onSort(final SortHelper.Direction direction, final TextView column) {
        if(direction == SortHelper.Direction.NEUTRAL) {
            this.adapter.setItems(this.portfolio.getHoldings());
        } else {
            List items = this.adapter.copyItems();
            Collections.sort(items, new Comparator() {
                public int compareHoldings(Holding first, Holding second) {
                    // DOWN flips the sign. Example: Apple against Beta compares negative, so Apple
                    // comes first ascending and Beta first with DOWN.
                    int sign = direction == SortHelper.Direction.DOWN ? -1 : 1;

                    int result;
                    if(column == PortfolioFragment.this.headerHolder.name) {
                        result = first.getQuote().getBasicQuote().getName().compareTo(second.getQuote().getBasicQuote().getName());
                    } else if(column == PortfolioFragment.this.headerHolder.price) {
                        result = Double.compare(first.valueIn(1.0D), second.valueIn(1.0D));
                    } else {
                        // A column other than the three header views makes all items compare
                        // equal, and Collections.sort is stable, so the order stays.
                        if(column != PortfolioFragment.this.headerHolder.value) {
                            return 0;
                        }
                        result = Double.compare(first.valueAt(1.0D), second.valueAt(1.0D));
                    }

                    return sign * result;
                }

                @Override
                public int compare(Object first, Object second) {
                    return this.compareHoldings((Holding)first, (Holding)second);
                }
            });
            this.adapter.setItems(items);
        }

    }

    /**
     * Detaches from the session's listeners, then drops the adapter, list, handler and value view.
     * Runnables posted earlier return early once adapter is null.
     */
    @Override
    public void onDestroyView() {
        BaseTradingSession session = this.getComponent();
        if(session != null) {
            session.getTradeEvents().removeListener(this);
            session.getSettings().removeListener(this);
        }

        // The cast selects the ItemEventListener overload; the AlertListener set during creation
        // is not cleared here.
        this.adapter.setListener((AdRecyclerAdapter.ItemEventListener) null);
        this.adapter = null;
        this.recyclerView.setOnScrollListener(null);
        this.recyclerView = null;
        this.handler = null;
        this.valueView.setListener(null);
        this.valueView = null;
        super.onDestroyView();
    }

    /**
     * Unregisters quotes after the superclass pause; onResume registers them again.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.releaseHoldings();
    }

    @Override
    public void onRefresh() {
        final BaseTradingSession session = this.getComponent();
        session.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                session.getTradeEvents().refresh();
            }
        });
    }

    /**
     * Registers the current holdings' quotes, then rebinds all rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.logPortfolio();
        this.snapshotHoldings();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getServices().addListener(this);
        PortfolioManager portfolioManager = this.getComponent().getTradeEvents();
        portfolioManager.addListener(this);
        final Context context = inflater.getContext();
        this.theme = this.getApp().getChartStyle();
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View header = this.createHeader(inflater, this.theme, layout);
        // Ids 1, 2 and 3 exist for the RelativeLayout rules below.
        header.setId(1);
        layout.addView(header);
        this.adapter = new PortfolioAdapter(context, portfolioManager.getPortfolioService(), this.portfolio.getCurrency());
        this.adapter.setItemsSilently(this.portfolio.getHoldings());
        // The casts choose between the two setListener overloads. This one routes item events, and
        // the later one makes this fragment the AlertListener.
        this.adapter.setListener((AdRecyclerAdapter.ItemEventListener) this);
        this.recyclerView = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        this.recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(this.recyclerView.getContext(), layoutManager.getOrientation());
        decoration.setDrawable(new ColorDrawable(this.theme.getSizeConfigD()));
        this.recyclerView.addItemDecoration(decoration);
        this.recyclerView.setBackgroundColor(this.theme.getDecimals());
        this.recyclerView.setAdapter(this.adapter);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Rule 3 places the list below the header, and rule 2 places it above the divider with id
        // 3. RelativeLayout resolves sibling ids at layout time, so the divider can be added
        // afterwards.
        listParams.addRule(3, header.getId());
        listParams.addRule(2, 3);
        this.refreshLayout = new SwipeRefreshLayout(context);
        this.refreshLayout.setLayoutParams(listParams);
        this.refreshLayout.addView(this.recyclerView);
        this.refreshLayout.setOnRefreshListener(this);
        layout.addView(this.refreshLayout);
        this.valueView = (PortfolioValueView)inflater.inflate(ResourceIds4.resourceUpperG1, layout, false);
        this.valueView.setBackgroundColor(this.theme.getDecimals());
        RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams)this.valueView.getLayoutParams();
        // Rule 12 with -1 (true) pins the value view to the parent's bottom edge.
        valueParams.addRule(12, -1);
        this.valueView.setId(2);
        layout.addView(this.valueView);
        View divider = new View(context);
        divider.setId(3);
        divider.setBackgroundColor(-7829368);
        // One dp high, full width, placed above the value view.
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(-1, (int)(1.0F * AbstractBaseApplication.density));
        dividerParams.addRule(2, this.valueView.getId());
        divider.setLayoutParams(dividerParams);
        layout.addView(divider);
        this.createHandler();
        this.logPortfolio();
        this.valueView.setListener(this);
        // Both start in change mode true, so rows show label 15 with its suffix until the value
        // view reports a change.
        this.valueView.setChangeMode(true);
        this.adapter.setChangeMode(true);
        this.adapter.setListener((PortfolioAdapter.AlertListener) this);
        this.adapter.setItemClickListener(new AdRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                this.confirmRemoval((Holding)item);
            }

            // Only the positive button acts; the negative button just closes the dialog.
            public void confirmRemoval(final Holding holding) {
                ThemedAlertDialog dialog = new ThemedAlertDialog(new ContextThemeWrapper(context, StyleIds2.a));
                dialog.setMessage(PortfolioFragment.this.getString(StringRes.U2));
                dialog.setButton(-1, context.getString(StringRes.Z4), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Matches by identity, not equals, and stops at the first hit. The adapter
                        // index is read before removal so the undo can reinsert the holding at the
                        // same row.
                        Iterator iterator = PortfolioFragment.this.portfolio.getHoldings().iterator();

                        while(iterator.hasNext()) {
                            Holding candidate = (Holding)iterator.next();
                            if(candidate == holding) {
                                final int index = PortfolioFragment.this.adapter.indexOfItem(candidate);
                                PortfolioFragment.this.portfolio.removeHolding(candidate);
                                PortfolioFragment.this.adapter.removeItem(holding);
                                PortfolioFragment.this.valueView.update(PortfolioFragment.this.portfolio);
                                PortfolioFragment.this.subscribe();
                                // Duration 0 is the library's long length. The action puts the
                                // holding back in both the portfolio and the adapter and renews
                                // the subscription again.
                                Snackbar.make(PortfolioFragment.this.getView(), StringRes.l8, 0).setAction(StringRes.ij, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        PortfolioFragment.this.portfolio.addHolding(holding);
                                        PortfolioFragment.this.adapter.insertItem(index, holding);
                                        PortfolioFragment.this.valueView.update(PortfolioFragment.this.portfolio);
                                        PortfolioFragment.this.subscribe();
                                    }
                                }).show();
                                break;
                            }
                        }

                    }
                });
                dialog.setButton(-2, context.getString(StringRes.C3), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                dialog.show();
            }
        });
        this.adapter.addFooterView(createFooter(context, this.theme));
        // Shows the first holding's quote, or passes null for an empty list; the activity must be
        // a PortfolioListActivity.
        if(this.autoSelect) {
            if(this.adapter.getDataSize() > 0) {
                PortfolioListActivity activity = (PortfolioListActivity)this.getActivity();
                Holding firstHolding = (Holding)this.adapter.getItem(0);
                activity.showQuote(firstHolding.getQuote());
            } else {
                PortfolioListActivity activity = (PortfolioListActivity)this.getActivity();
                activity.showQuote(null);
            }
        }

        this.refreshActionBarItems();
        return layout;
    }

    @Override
    public void onItemUpdated(Holding holding, Portfolio updated) {
        if(portfolio != null && portfolio.equals(updated)) {
            this.adapter.setItemsSilently(portfolio.getHoldings());
            this.adapter.notifyDataSetChanged();
            this.valueView.update(this.portfolio);
        }

    }

    @Override
    public void onItemRemoved(Portfolio changed) {
        if(this.portfolio != null && this.portfolio.equals(changed)) {
            this.adapter.setCurrencyCode(changed.getCurrency());
            this.adapter.setItemsSilently(this.portfolio.getHoldings());
            this.adapter.notifyDataSetChanged();
            this.valueView.update(this.portfolio);
        }

    }
}
