/*
 * Lists the stop and limit orders that belong to a selected order or position, and keeps that list
 * current by listening for order events on an AccountTradingSession. Load and select calls run at
 * once while resumed; otherwise each is stored in a pending slot that onResume runs and clears,
 * and onPause drops. When an order event concerns the current selection, the fresh order or
 * position is read back from the session and re-selected through a runnable posted to the main
 * handler. onActivityCreated builds the adapter that every show and apply path uses, so it must
 * run first.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.ExpandableFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelatedOrdersFragment extends ExpandableFragment
{
	/**
	 * Created in createListView during onActivityCreated; it is null before then.
	 */
	private OrderListAdapter adapter;
	/**
	 * Session that contextListener subscribes to; it is replaced only through setContext.
	 */
	private AccountTradingSession context;
	private TradeListenerAdapter contextListener;
	/**
	 * Together with position, this holds the current selection. showOrder and showPosition each
	 * set one of them and null the other, and isRelatedOrder and refreshSelection branch on
	 * whichever is non-null.
	 */
	private Order order;
	private PositionInfoWrapper position;

	/**
	 * True from onResume until onPause; it decides whether a request runs now or is deferred.
	 */
	private boolean resumed;
	/**
	 * Shared by loadPosition, loadAccount and reloadWhenReady, so only the latest deferred load
	 * survives. A second call before resume replaces the first.
	 */
	private Runnable pendingLoad;
	/**
	 * Holds only the latest deferred selectOrder or selectPosition request.
	 */
	private Runnable pendingSelect;
	
	/**
	 * Unsubscribes the old listener only when the session really changes. attachListener then
	 * subscribes unless the current listener already belongs to this session.
	 */
	private void setContext(AccountTradingSession context, boolean sameParentPosition)
	{
		if (this.context != null && !this.context.equals(context))
		{
			detachListener();
		}
		this.context = context;
		attachListener();
	}
	
	/**
	 * Clears the list and unsubscribes, but leaves the context and contextListener fields
	 * untouched.
	 */
	private void applyAccount(VeldeFenTradingAccount account, boolean sameAccount)
	{
		adapter.resetItems();
		detachListener();
	}

	private void reloadAccount()
	{
		adapter.resetItems();
		detachListener();
	}
	
	private void attachListener()
	{
		// A new listener is built only if none exists or the existing one's connection is another
		// session, which avoids adding a second listener to the same session.
		if (context != null && (contextListener == null || !context.equals(contextListener.getConnection())))
		{
			contextListener = new TradeListenerAdapter()
			{
                @Override
                public void onOrderEvent(OrderEvent event)
                {
                    super.onOrderEvent(event);
                    // Ignores events for an account other than the one this session is bound to.
                    if(context != null && getConnection().getAccount().matchesAccount(context.getAccount()))
                    {
	                    Order notification = event.getOrder();
	                    // The parent is checked as well, so a change to a child of a related order
	                    // also triggers a refresh.
	                    if(isRelatedOrder(notification) || isRelatedOrder(notification.getParentOrder()))
	                    {
		                    refreshSelection();
	                    }
                    }
                }
            };
			
			context.addSubscriptionListener(contextListener, false);
		}
	}
	
	private void detachListener()
	{
		if (context != null && contextListener != null)
		{
			// The reference stays in contextListener after removal.
			context.removeSubscriptionListener(contextListener);
		}
	}
	
	/**
	 * A null notification is unrelated. For a selected order, a match is the same ID, a parent
	 * with that ID, or the ID of its stop or limit. For a selected position, a match is the same
	 * parent position or an ID found among the position's related orders. Example: with order 7
	 * selected and its stop being 9, an event for order 9 matches at the stop check.
	 */
	private boolean isRelatedOrder(Order notification)
	{
		if(notification == null)
		{
			return false;
		}
		
		// check the order itself and its stop and limit
		if(order != null)
		{
			if (order.getOrderID().equals(notification.getOrderID()))
			{
				return true;
			}

			if (notification.getParentOrder() != null && notification.getParentOrder().getOrderID().equals(order.getOrderID()))
			{
				return true;
			}

			Order stop = order.getStopOrder();
			if (stop != null && stop.getOrderID().equals(notification.getOrderID()))
			{
				return true;
			}

			Order limit = order.getLimitOrder();
			if (limit != null && limit.getOrderID().equals(notification.getOrderID()))
			{
				return true;
			}

		}

		// check the position and all belonging orders
		if(position != null)
		{
			if(TradingUtils.isSamePosition(position, notification.getParentPosition()))
			{
				return true;
			}

			Iterator<Order> positionIterator = position.getRelatedOrders();
			while(positionIterator.hasNext())
			{
				if(positionIterator.next().getOrderID().equals(notification.getOrderID()))
				{
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public final void setExpandState(ExpandState expandState)
	{
		// A null state only hides the action bar and is not passed to super.
		if(expandState == null)
		{
			setActionBarVisible(false);
		}
		else
		{
			super.setExpandState(expandState);
		}
	}

	@Override
	public List getItems()
	{
		// The list content lives in the adapter, not here.
		return null;
	}

	@Override
	public String getFragmentTag()
	{
		return AbstractBaseApplication.resources.getString(StringRes.related_orders_title);
	}

	/**
	 * The ListView shows this text in place of the list whenever the adapter has no items.
	 */
	private View createEmptyView()
	{
		TextView textView = new TextView(this.getActivity());
		textView.setId(ViewIds.empty_view);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setText(AbstractBaseApplication.resources.getString(StringRes.no_related_orders));
		ViewStyles.applyDefaultTheme(textView);
		return textView;
	}

	/**
	 * Assigns the adapter field as a side effect. Clicking an item registers a workspace for its
	 * instrument and then opens the order.
	 */
	private ListView createListView(Context context)
	{
		ListView result = new ListView(context);

		// adapter
		adapter = new OrderListAdapter(context, getComponent().getTradingClientOf());
		adapter.setShowButton(true);
		adapter.setShowLabel(false);
		adapter.setOrderListener(new OrderActionHandler());
		adapter.setMode((byte) 1);
		result.setAdapter(adapter);

		// click listener
		result.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The cast holds because showOrder and showPosition only ever give the adapter
				// lists of Order.
				Order order = (Order) parent.getItemAtPosition(position);
				WorkspaceInstrument workspaceInstrument = createWorkspace(order.getInstrumentInformation());
				AppNavigation.openOrder(order, getActivity(), workspaceInstrument, getComponent().getTradingClientOf());
			}
		});
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return result;
	}

	/**
	 * Only cancel does anything; the other actions are ignored in this list.
	 */
	private class OrderActionHandler implements OrderActions.Listener
	{
		@Override
		public void onEditOrder(Order order)
		{
		}

		@Override
		public void onOrderModify(Order order)
		{
		}

		@Override
		public void onPositionClose(PositionInfoWrapper positionInfoWrapper)
		{
		}

		@Override
		public void onOrderClose(Order order)
		{
		}
		
		@Override
		public void onPositionModify(PositionInfoWrapper positionInfoWrapper)
		{
		}

		@Override
		public void onCancelOrder(final Order order)
		{
			final VeldeFenTradingAccount account = adapter.getAccount();

			// If the account is not ready, a toast is shown and no dialog opens.
			if (!TradingUtils.isAccountReady(account, getComponent().getTradingClientOf()))
			{
				Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.resources.getString(StringRes.trading_account_not_ready), Toast.LENGTH_LONG).show();
				return;
			}

			TradingOrderUtils.showCancelOrderDialog(RelatedOrdersFragment.this.getActivity(), order, account, getComponent().getTradingClientOf());
		}

		@Override
		public void onPositionDetail(PositionInfoWrapper positionInfoWrapper)
		{
		}
	}

	/**
	 * Creates a workspace instrument for the given information and registers it.
	 */
	private WorkspaceInstrument createWorkspace(InstrumentInformation info)
	{
		VeldeFenTradingAccount account = adapter.getAccount();
		String provider = account.getProvider().getId();
		WorkspaceInstrument workspaceInstrument = new WorkspaceInstrument(info, account, provider, getPreferences().getLogger());
		getComponent().getStreamHandler().getOrCreateWorkspace(workspaceInstrument);
		return workspaceInstrument;
	}

	/**
	 * Deferring keeps setContext from touching the session while the fragment is not resumed.
	 */
	public void loadPosition(AccountTradingSession context, final boolean sameParentPosition)
	{
		if (resumed)
		{
			setContext(context, sameParentPosition);
		}
		else
		{
			// Replaces any load that is already pending, including one from loadAccount or
			// reloadWhenReady.
			pendingLoad = new BinaryTaskRunnable<AccountTradingSession, Boolean>(context, sameParentPosition)
			{
				@Override
				protected void execute(AccountTradingSession context, Boolean sameParentPosition)
				{
					setContext(context, sameParentPosition);
				}
            };
		}
	}
	
	void loadAccount(VeldeFenTradingAccount account, final boolean sameAccount)
	{
		if (resumed)
		{
			applyAccount(account, sameAccount);
		}
		else
		{
			pendingLoad = new BinaryTaskRunnable<VeldeFenTradingAccount, Boolean>(account, sameAccount)
			{
				@Override
				protected void execute(VeldeFenTradingAccount newAccount, Boolean sameAccount)
				{
					applyAccount(newAccount, sameAccount);
				}
            };
		}
	}
	
	public void reloadWhenReady()
	{
		if (resumed)
		{
			reloadAccount();
		}
		else
		{
			pendingLoad = new Runnable()
			{
				@Override
				public void run()
				{
					reloadAccount();
				}
            };
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The content view is the empty FrameLayout from createContentView; it is cleared so the
		// list and the empty view are its only children.
		ViewGroup contentView = (ViewGroup) getContentView();
		ChartStyle designManager = AppNavigation.getAppState();
		int floatingBackgroundColor = designManager.getPalette().getBackgroundColor();
		contentView.setBackgroundColor(floatingBackgroundColor);
		contentView.removeAllViews();

		ListView listView = createListView(getActivity());
		contentView.addView(listView);

		View emptyView = createEmptyView();
		listView.setEmptyView(emptyView);
		contentView.addView(emptyView);

		actionBar.setDisplayOptions(26);
		actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.related_orders_title));
	}

	/**
	 * If called before resume, this overwrites any pending selectPosition request.
	 */
	public void selectOrder(Order order, VeldeFenTradingAccount account)
	{
		if (resumed)
		{
			showOrder(order, account);
		}
		else
		{
			pendingSelect = new BinaryTaskRunnable<Order, VeldeFenTradingAccount>(order, account)
			{
				@Override
				protected void execute(Order order, VeldeFenTradingAccount account)
				{
					showOrder(order, account);
				}
            };
		}
	}
	
	public void selectPosition(PositionInfoWrapper position, VeldeFenTradingAccount account, final boolean expand)
	{
		if (resumed)
		{
			showPosition(position, account, expand);
		}
		else
		{
			pendingSelect = new ArgsRunnable(position, account, expand)
			{
				@Override
				public void invoke(Object position, Object account, Object expand)
				{
					showPosition((PositionInfoWrapper) position, (VeldeFenTradingAccount) account, (Boolean) expand);
				}
            };
		}
	}
	
	/**
	 * Lists only the order's stop and limit, not the order itself. An order with just a stop gives
	 * a one-row list, and one with neither gives an empty list and the empty view.
	 */
	private void showOrder(Order order, VeldeFenTradingAccount account)
	{
		position = null;
		this.order = order;
		
		adapter.setAccount(account);
		
		List<Order> orders = new ArrayList<Order>();
        if(order.getStopOrder() != null)
		{
			orders.add(order.getStopOrder());
		}

		if(order.getLimitOrder() != null)
		{
			orders.add(order.getLimitOrder());
		}
		
		adapter.setItems(orders);
	}
	
	private void showPosition(PositionInfoWrapper position, VeldeFenTradingAccount account, final boolean expand)
	{
		this.position = position;
		this.order = null;
		
		adapter.setAccount(account);

		// An order that is both stop and limit goes into both lists and appears twice. An order
		// that is neither is left out.
		Iterator<Order> orderIterator = position.getRelatedOrders();
		
		List<Order> orders = new ArrayList<Order>();
		List<Order> stops = new ArrayList<Order>();
		List<Order> limits = new ArrayList<Order>();

		while(orderIterator.hasNext())
		{
			Order order = orderIterator.next();
			
			if (order.isStop())
			{
				stops.add(order);
			}
				
			if (order.isLimit())
			{
				limits.add(order);
			}
		}
		
		// BUY positions sort by price ascending; any other direction sorts descending. Stops are
		// placed before limits.
		final boolean ascending = position.getDirection() == OrderSide.BUY;
        TradingOrderUtils.sortOrdersByPrice(stops, ascending);
		TradingOrderUtils.sortOrdersByPrice(limits, ascending);

		orders.addAll(stops);
		orders.addAll(limits);
		adapter.setItems(orders);
	}

	/**
	 * Fetches the current object for the selection from the session and re-selects it through the
	 * public select methods. Those methods show it at once if resumed, or defer it otherwise.
	 */
	private void refreshSelection()
	{
		if(context == null)
		{
			return;
		}

		if(order != null)
		{
			// If the order is no longer in the cache, nothing is posted and the list keeps its old
			// content.
			final Order cachedOrder = context.getOrdersCache().getOrderById(order.getOrderID());
			if(cachedOrder != null)
			{
				//ensure order selection from data thread is executed on ui thread
				AbstractBaseApplication.mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						selectOrder(cachedOrder, context.getAccount());
					}
				});
			}
		}
		else if(position != null)
		{
			// Stops at the first position that matches, so at most one re-selection is posted.
			List<PositionInfoWrapper> accountPositions = context.getBridge().getPositions();
			for(final PositionInfoWrapper wrapper : accountPositions)
			{
				if(TradingUtils.isSamePosition(wrapper, position))
				{
					//ensure position selection from data thread is executed on ui thread
					AbstractBaseApplication.mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							selectPosition(wrapper, context.getAccount(), true);
						}
					});

					break;
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Set before the pending runnables run, because a posted re-selection arriving afterwards
		// must show at once rather than be deferred again.
		resumed = true;
		
		// Load runs before select because applyAccount and reloadAccount reset the adapter items,
		// which would wipe a selection shown just before.
		if (pendingLoad != null)
		{
			pendingLoad.run();
			pendingLoad = null;
		}
		if(pendingSelect != null)
		{
			pendingSelect.run();
			pendingSelect = null;
		}
		
		attachListener();
		refreshSelection();
	}
	
	@Override
	public void onPause()
	{
		// Cleared first, so a re-selection posted during the pause becomes pending and runs on the
		// next resume.
		resumed = false;
		pendingLoad = null;
		pendingSelect = null;
		
		detachListener();
		
		super.onPause();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Left empty here; onActivityCreated fills it with the list and the empty view.
		View result = new FrameLayout(container.getContext());
		result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return result;
	}
}
