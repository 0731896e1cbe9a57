/*
 * Shows an account's orders in a list under a three-radio header: position orders (mode 1),
 * standalone pending orders (mode 2) and OCO groups with their member orders (mode 3). Loads
 * arrive from a LoadOrdersTask, from onResume or from trade events posted to the app's message
 * handler. Each path stores the raw list in loadedOrders and rebuilds allOrders, but only while
 * the session is still the current positions provider, and then refreshByFilter redraws the active
 * mode. showOrders fills the adapter, sets radio visibility and reports the row count, and
 * selections go to the host activity through selectOrder.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.trade.commons.util.OcoSettings;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.trading.OcoGroupActivity;
import com.veldefen.ui.views.HoloRadioButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderListFragment extends BaseAccountFragment
{
    // 1: position orders, 2: pending orders, 3: OCO groups
    public byte filterMode;
    
    /**
     * Last raw order list from a load or event, and the source for mode 2. It is null until the
     * first load, and filterBySymbol turns that null into an empty list.
     */
    public List loadedOrders;
    
    /**
     * Defaults to true on phones and false on tablets. createAdapter copies it into each new
     * adapter, so a later change reaches only adapters built afterwards.
     */
    public boolean showCloseButton;
    
    /**
     * The three radios stay null until createHeaderView runs, and stay null for good when a
     * currency is selected, because no header is built then.
     */
    public RadioButton pendingRadio;
    
    public RadioButton positionsRadio;
    
    public RadioButton ocoGroupsRadio;
    
    /**
     * Optional listener, given the adapter's row count at the end of every showOrders call.
     */
    public TradingTabsFragment.DimensionListener countListener;
    
    /**
     * Order picked by the last accepted click; kept across reloads so onPositionsCleared and
     * selectAdapterItem can find its row again by indexOf.
     */
    public Order selectedOrder;
    
    /**
     * Rows for mode 3, rebuilt by buildOrderRows on each accepted load. It starts empty, so mode 3
     * shows no rows before the first load.
     */
    public List allOrders;
    
    public OrderListFragment()
    {
        this.filterMode                 = 1;
        // While clickable is false, onPositionsCleared and selectAdapterItem skip all selection
        // work.
        this.clickable = false;
        this.showCloseButton = ! AbstractBaseApplication.isTablet;
        this.allOrders                  = new ArrayList();
    }
    
    /**
     * Returns a new list of the orders whose symbol contains the filter text, ignoring case. A
     * null filter keeps every order, and a null or empty input gives an empty list. For example,
     * the filter "usd" keeps both EUR/USD and USD/JPY.
     */
    public static List filterBySymbol(List orders, String selectedCurrency)
    {
        List result = new ArrayList();
        
        if (orders != null && orders.size() > 0)
        {
            for (int i = 0; i < orders.size(); i++)
            {
                Order order = (Order) orders.get(i);
                
                if (selectedCurrency == null
                    || StringUtils3.containsIgnoreCase(order.getInstrumentInformation().getSymbol(), selectedCurrency))
                    result.add(order);
            }
        }
        
        return result;
    }
    
    @Override
    public List getItems()
    {
        return null;
    }
    
    @Override
    public void loadPositions(AccountTradingSession tradingSession, Runnable finishCallback)
    {
        // The anonymous task routes its result into applyOrdersAfterError, which drops it if the
        // account session changed while the load ran.
        startLoadTask(new LoadOrdersTask (tradingSession, finishCallback)
        {
            
            @Override
            public void onLoadResult(Exception exception, AccountTradingSession accountSession, List orders)
            {
                applyOrdersAfterError(exception, accountSession, orders);
            }
        });
    }
    
    /**
     * Callback method to be invoked when an item in this view has been
     * clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access
     * the data associated with the selected item.
     * 
     * @param l The ListView where the click happened
     * @param v The view that was clicked within the ListView
     * @param position The position of the view in the list
     */
    @Override
    public void onListItemClick(AdapterView l, View v, int position)
    {
        // Only rows that carry instrument information are selectable; other rows, such as the
        // group rows that OrderTagClickListener handles, are ignored.
        if(l.getItemAtPosition(position) != null && ((Order)l.getItemAtPosition(position)).getInstrumentInformation() != null)
        {
            super.onListItemClick(l, v, position);
            selectedOrder = (Order)l.getItemAtPosition(position);
            selectOrder(selectedOrder);
        }
    }
    
    @Override
    public void loadAccountPositions(final AccountTradingSession newAccountSession, Runnable finishCallback)
    {
        super.loadAccountPositions(newAccountSession, finishCallback);
        // The third radio is shown only when the new session's settings have OCO settings. getView
        // must be non-null here.
        View ocoGroupsRdioBtn = getView().findViewById(RADIO_BTN_ID_3);
        if(ocoGroupsRdioBtn != null)
        {
            if(newAccountSession.getTradingSettings().getOCOSettings() != null)
                ocoGroupsRdioBtn.setVisibility(View.VISIBLE);
            else
                ocoGroupsRdioBtn.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onCurrencyChanged(Quote2 quote2)
    {
        super.onCurrencyChanged(quote2);
        // A currency change redraws the current mode against the new selectedCurrency.
        refreshByFilter();
    }
    
    @Override
    public void onPositionsCleared()
    {
        super.onPositionsCleared();
        
        // Restores the selection after the rows changed. An empty adapter clears the selection in
        // the host. Otherwise the selected order's row is clicked again if it is still present, or
        // else row 0; if row 0 has no instrument information, that click is ignored.
        if(clickable)
        {
            List adapterItems = ((OrderListAdapter)adapter).getItems();
            //If the adapter is empty, clear the selection
            if(adapterItems.size() == 0)
                selectOrder(null);
            else
            {
                //Try to find the same element index
                int selected = adapterItems.indexOf(selectedOrder);
                if(selectedOrder != null && selected == -1)
                    onListItemClick(listView, null, 0);
                else if(selected != -1)  //If we found the element, select it
                    onListItemClick(listView, null, selected);
                else
                    onListItemClick(listView, null, 0);
            }
        }
    }
    
    @Override
    public OrderListAdapter createAdapter()
    {
        // Each adapter takes the current filterMode and close-button flag when it is created; the
        // radio listener pushes later mode changes to it.
        OrderListAdapter adapter = new OrderListAdapter(getActivity(), getComponent().getTradingClientOf());
        adapter.setClickListener(new OrderTagClickListener());
        adapter.setOrderListener(new OrderActionListener());
        adapter.setShowButton(showCloseButton);
        adapter.setMode(filterMode);
        return adapter;
    }
    
    /**
     * Builds the mode-3 rows from the session itself, not from any list passed in. Each
     * contingency group adds a group row (an Order holding the group's ids and contingent type)
     * followed by its orders. If standalone orders exist, one blank separator row and then those
     * orders follow. Example: two groups of 2 orders and 3 standalone orders give 3 + 3 + 4 = 10
     * rows.
     */
    public final List buildOrderRows(AccountTradingSession accountSession)
    {
        List oco = accountSession.getContingencyGroups();
        List result = new ArrayList();
        
        for (Iterator it = oco.iterator(); it.hasNext();)
        {
            ContingencyGroup contGroup = (ContingencyGroup) it.next();
            Order ocoOrder = new Order(null);
            ocoOrder.setContingencyOrderIds(contGroup.getOrderIds());
            ocoOrder.setContingentType(contGroup.getContingentType());
            result.add(ocoOrder);
            result.addAll(contGroup.getOrders());
        }
        
        List others = accountSession.getStandAloneOrders();
        
        // With no standalone orders the separator row is left out as well.
        if (! others.isEmpty())
        {
            result.add(new Order(null));
            
            for (Iterator it = others.iterator(); it.hasNext();)
            {
                result.add((Order) it.next());
            }
        }
        return result;
    }
    
    /**
     * Passes the order, or null to clear the selection, to the host activity. The host must
     * implement TradingOrderHandler, or the cast throws ClassCastException.
     */
    public final void selectOrder(Order order)
    {
        ((TradingOrderHandler)getActivity()).submitOrder(order, this);
    }
    
    /**
     * indexOf returns -1 when the selected order is null or absent, and that -1 is passed
     * unchanged to setSelectedPosition.
     */
    public void selectAdapterItem()
    {
        if(clickable)
        {
            int selected = ((OrderListAdapter)adapter).getItems().indexOf(selectedOrder);
            ((OrderListAdapter)adapter).setSelectedPosition(selected, listView);
        }
    }

    @Override
    public String getFragmentTag()
    {
        return AbstractBaseApplication.resources.getString( StringRes.ordersTitle);
    }
    
    /**
     * Any mode value other than 1, 2 or 3 redraws nothing.
     */
    public final void refreshByFilter()
    {
        
        if (this.filterMode == 3)
            loadAllOrders();
        else if (filterMode == 1)
            loadPositionOrders();
        else if (filterMode == 2)
            loadPendingOrders();
            
    }
    
    /**
     * Keeps, in their original sequence, only the orders that have neither a parent order nor a
     * parent position.
     */
    public final List filterStandaloneOrders(List pendingOrders)
    {
        List standaloneOrders = new ArrayList();
        
        for (Iterator it = pendingOrders.iterator(); it.hasNext();)
        {
            Order order = (Order) it.next();
            
            if (order.getParentOrder() != null || order.getParentPosition() != null)
                continue;
            
            standaloneOrders.add(order);
            
        }
        return standaloneOrders;
    }
    
    
    public final void applyOrdersAfterError(Exception exception, AccountTradingSession accountSession, List orders)
    {
        AccountTradingSession positionSession = this.getPositionsProvider();
        // A result for a session other than the current provider is dropped, so a slow load cannot
        // overwrite a newer account's rows. The exception does not change this outcome.
        if (positionSession != null && positionSession == accountSession){
            this.loadedOrders = orders;
            this.allOrders    = buildOrderRows(positionSession);
            
            refreshByFilter();
        }
    }
    
    public final void applyOrders(AccountTradingSession accountSession, List orders)
    {
        AccountTradingSession positionSession = this.getPositionsProvider();
        if (positionSession != null && positionSession == accountSession)
        {
            this.loadedOrders = orders;
            // allOrders is rebuilt from the session's groups and standalone orders, not from the
            // orders argument.
            this.allOrders = this.buildOrderRows(positionSession);
            
            refreshByFilter();
        }
    }
    
    /**
     * Every call makes the radios visible, when the header built them, and resets the empty-view
     * text. It then replaces the adapter items and reports the new count.
     */
    public final void showOrders(List orders)
    {
        ( (TextView) this.listView.getEmptyView()).setText(AbstractBaseApplication.resources.getString( StringRes.noOrders));
        if (positionsRadio != null)
            positionsRadio.setVisibility(View.VISIBLE);
        if (pendingRadio != null)
            pendingRadio.setVisibility(View.VISIBLE);

        // The OCO radio and the group-tag icon both depend on this account's OCO settings; null
        // trading settings hide both.
        VeldeFenTradingSettings tradingSettings = getTradingSettings().getTradingSettings(getAccount());
        if (ocoGroupsRadio != null)
            ocoGroupsRadio.setVisibility(tradingSettings != null && tradingSettings.getOCOSettings() != null ? View.VISIBLE : View.GONE);
        
        if(tradingSettings != null && tradingSettings.getOCOSettings() != null)
        {
            boolean showOcoTag = false;
            OcoSettings ocoSettings = tradingSettings.getOCOSettings();
            // The icon shows only when the OCO settings allow adding orders to a group, removing
            // orders from a group, or building a group from existing orders.
            if(ocoSettings.isEditGroupWithAddOrdersSupported()
                    || ocoSettings.isEditGroupWithRemoveOrdersSupported()
                    || ocoSettings.isNewGroupWithExistingOrdersSupported())
                showOcoTag = true;
            ((OrderListAdapter)this.adapter).setShowIcon(showOcoTag);
        }
        else
            ((OrderListAdapter)this.adapter).setShowIcon(false);
        
            
        // The old row count must be read here, before setItems replaces the adapter's rows.
        boolean showShifted = false;
        if (((OrderListAdapter)this.adapter).getCount() != orders.size())
        {
            showShifted = true;
        }
        
        ((OrderListAdapter)this.adapter).setItems(orders);
        
        //If previous selected not in list
        if (showShifted && this.selectedOrder != null && !orders.contains(this.selectedOrder))
        {
            // Reselection runs only when the row count changed and the selected order is gone. A
            // list of the same size that no longer holds the selected order keeps the old
            // selectedOrder.
            this.onPositionsCleared();
        }
        
        // The count includes group and separator rows; the second argument is the literal 1.
        if (countListener != null)
            countListener.onDimensionsChanged(((OrderListAdapter)adapter).getCount(), 1);
    }
    
    /**
     * Mode 1 reads the live trading service, not loadedOrders. It shows the standalone pending
     * orders matching the currency filter, newest first. Then, for each position sorted by time,
     * it adds that position's stop orders followed by its limit orders. With no account it shows
     * an empty list.
     */
    public final void loadPositionOrders()
    {
        TradingAccountService core = getComponent().getTradingClientOf();
        VeldeFenTradingAccount ticket = getAccount();
        
        if (ticket != null)
        {
            //Position related orders
            List positions =  core.getCore().getPositions(ticket);
            TradingOrderUtils.sortPositionsByTime(positions);
            //Stand alone orders
            List pendingOrder = filterBySymbol(core.getPendingOrders(ticket), selectedCurrency);
            TradingOrderUtils.sortOrdersByTransactionTimeDesc(pendingOrder);
            // Sorting first keeps the newest-first order, because the standalone filter preserves
            // sequence.
            pendingOrder = filterStandaloneOrders(pendingOrder);

            List orders = new ArrayList();
            orders.addAll(pendingOrder);
            
            //Loop on positions to get related order
            for (Iterator iter = positions.iterator(); iter.hasNext();)
            {
                PositionWrapper pos = (PositionInfoWrapper)iter.next();   //position
                
                if (selectedCurrency != null)
                {
                    // Positions need an exact, case-sensitive symbol match, unlike the
                    // case-insensitive substring match used for pending orders above.
                    if( !pos.getInstrumentInformation().getSymbol().equals(selectedCurrency) )
                    {
                        continue;
                    }

                }
                
                //retrieve related order
                Iterator<Order> relatedOrders = pos.getRelatedOrders();
                List ordersToSor = new ArrayList();
                List stopOrders = new ArrayList();
                List limitOrders = new ArrayList();
                while(relatedOrders.hasNext())
                {
                    Order order = relatedOrders.next();
                    if (order.isStop())
                        stopOrders.add(order);
                    if (order.isLimit())
                        limitOrders.add(order);
                }
                // The price sort gets a flag telling whether the position side is BUY, so stop and
                // limit orders are ordered relative to the side.
                TradingOrderUtils.sortOrdersByPrice(stopOrders,   pos.getDirection() == OrderSide.BUY);
                TradingOrderUtils.sortOrdersByPrice(limitOrders, pos.getDirection() == OrderSide.BUY);
                
                ordersToSor.addAll(stopOrders);
                ordersToSor.addAll(limitOrders);
                
                orders.addAll(ordersToSor);
            }
            
            this.showOrders(orders);
            
        }
        else
        {
            this.showOrders(new ArrayList());
            
        }
        // Reapplies the row highlight after the adapter was refilled.
        selectAdapterItem();
    }
    
    public void setCountListener(TradingTabsFragment.DimensionListener l)
    {
        this.countListener = l;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        AccountTradingSession accountSession = this.getPositionsProvider();
        if (accountSession != null)
        {
            // Each resume reloads from the session's order cache, so the list matches the cache
            // when the fragment returns.
            this.applyOrders(accountSession, accountSession.getOrdersCache().getAllOrders());
        }
    }
    
    public void setShowCloseButton(boolean showCloseButton){
        this.showCloseButton = showCloseButton;
        // The flag is also stored in the arguments bundle under show_close_btn_key, so
        // getArguments must not return null.
        getArguments().putBoolean("show_close_btn_key", showCloseButton);
    }
    
    public final void loadPendingOrders()
    {
        
        List orders = loadedOrders;
        
        // filterBySymbol returns a new list, so the sort below leaves loadedOrders itself
        // unchanged.
        orders = filterBySymbol(orders, selectedCurrency);
        
        TradingOrderUtils.sortOrdersByTransactionTimeDesc(orders);
        
        List standaloneOrders = new ArrayList();
        
        for (Iterator it = orders.iterator(); it.hasNext();)
        {
            Order order = (Order) it.next();
            
            if (order.getParentOrder() != null || order.getParentPosition() != null)
                continue;
            
            // Orders attached to a parent order or a parent position are skipped; they belong to
            // mode 1.
            standaloneOrders.add(order);
            
        }
        
        this.showOrders(standaloneOrders);
        selectAdapterItem();
    }
    
    
    public final void loadAllOrders()
    {
        // Mode 3 shows the rows prepared by buildOrderRows with no currency filtering.
        this.showOrders(this.allOrders);
        selectAdapterItem();
    }
    
    public void confirmCloseAll()
    {
        // The dialog opens only when the adapter has rows. Both buttons share one listener class,
        // which acts only on the positive button.
        if (((OrderListAdapter)adapter).getCount() > 0)
        {
            FragmentActivity host = getActivity();
            ThemedAlertDialog builder = new ThemedAlertDialog(host);
            builder.setMessage(getString( StringRes.confirmDeleteAllOrders));
            builder.setButton(DialogInterface.BUTTON_POSITIVE, getString( StringRes.yes),
                    new DeleteOrdersDialogListener());
            builder.setButton(DialogInterface.BUTTON_NEGATIVE, getString( StringRes.no),
                    new DeleteOrdersDialogListener());
            builder.show();
        }
        else
        {
            Toast.makeText(getActivity(), getString( StringRes.noOrdersToDelete), Toast.LENGTH_LONG).show();
        }
        
    }
    
    @Override
    public void beforeViewCreated()
    {
        // The listener is installed before the view exists, and each callback posts its list work
        // to the app's message handler.
        dataListener = new TradeListenerAdapter()
        {
            
            @Override
            public void onOrderEvent(OrderEvent orderevent)
            {
                // An order event reuses the cancel path to reload from the session cache, then
                // posts a separate reselection pass.
                onOrdersCancelled(null);
                getApp().getMessageHandler().post(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        OrderListFragment.this.onPositionsCleared();
                    }
                });
            }
            
            @Override
            public void onOrdersCancelled(List orders)
            {
                AccountTradingSession connection = this.getConnection();
                if (connection != null)
                {
                    // The list is read here and handed to the posted runnable, which applies it
                    // only if the session still matches the provider.
                    List allOrders = connection.getOrdersCache().getAllOrders();
                    BinaryTaskRunnable applier = new BinaryTaskRunnable(connection, allOrders)
                    {
                        
                        @Override
                        public void execute(Object obj1, Object obj2)
                        {
                            applyResult((AccountTradingSession)obj1, (List)obj2);
                        }
                        
                        public void applyResult(AccountTradingSession accountSession, List orders)
                        {
                            applyOrders(accountSession, orders);
                        }
                        
                    };
                    getApp().getMessageHandler().post(applier);
                }
            }
            
            @Override
            public void onAccountData(AccountData accountData)
            {
                AccountTradingSession connection = this.getConnection();
                if (connection != null)
                {
                    // Account data is passed on to updateCurrency through the same posted-runnable
                    // pattern.
                    BinaryTaskRunnable applier = new BinaryTaskRunnable(connection, accountData)
                    {
                        
                        @Override
                        public void execute(Object obj1, Object obj2)
                        {
                            applyAccountData((AccountTradingSession)obj1, (AccountData)obj2);
                        }
                        
                        public void applyAccountData(AccountTradingSession accountSession, AccountData accountData)
                        {
                            updateCurrency(accountSession, accountData);
                        }
                        
                    };
                    getApp().getMessageHandler().post(applier);
                }
            }
        };
    }
    
    @Override
    public String getEmptyMessage()
    {
        return "";
    }
    
    /**
     * Fixed ids let loadAccountPositions find the OCO radio and let the change listener tell the
     * three radios apart.
     */
    private static final int RADIO_BTN_ID_1 = 99;
    
    private static final int RADIO_BTN_ID_2 = 98;
    
    private static final int RADIO_BTN_ID_3 = 97;
    
    @Override
    public View createHeaderView()
    {
        // With a currency selected no header is built, so the list cannot switch modes.
        if(selectedCurrency != null)
            return null;
        
        FragmentActivity activity = getActivity();
        this.positionsRadio = new HoloRadioButton(activity);
        this.pendingRadio   = new HoloRadioButton(activity);
        ocoGroupsRadio = new HoloRadioButton(activity);
        ViewStyles.applyDefaultTheme(positionsRadio);
        ViewStyles.applyDefaultTheme(pendingRadio);
        ViewStyles.applyDefaultTheme(ocoGroupsRadio);
        
        this.positionsRadio.setText(AbstractBaseApplication.resources.getString( StringRes.positionOrders));
        this.pendingRadio.setText(AbstractBaseApplication.resources.getString( StringRes.pendingOrders));
        ocoGroupsRadio.setText(AbstractBaseApplication.resources.getString( StringRes.ocoGroups));
        
        positionsRadio.setId(RADIO_BTN_ID_1);
        pendingRadio.setId(RADIO_BTN_ID_2);
        ocoGroupsRadio.setId(RADIO_BTN_ID_3);
        
        // The radio for the current mode is checked before the change listener is attached, so
        // this does not trigger a reload.
        if (filterMode == 3)
            ocoGroupsRadio.setChecked(true);
        else if (filterMode == 1)
            positionsRadio.setChecked(true);
        else if (filterMode == 2)
            pendingRadio.setChecked(true);
        
        
        
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        radioGroup.addView(positionsRadio);
        radioGroup.addView(pendingRadio);
        // When notifications are disabled the OCO radio is built but never added to the group,
        // though showOrders still sets its visibility.
        if(getApp().isNotificationsEnabled())
        radioGroup.addView(ocoGroupsRadio);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                
                // Each branch sets the mode, passes it to the list's adapter, and redraws from the
                // source for that mode.
                if (checkedId == positionsRadio.getId())
                {
                    filterMode = 1;
                    ((OrderListAdapter)listView.getAdapter()).setMode(filterMode);
                    loadPositionOrders();
                }
                else if (checkedId == ocoGroupsRadio.getId())
                {
                    filterMode = 3;
                    ((OrderListAdapter)listView.getAdapter()).setMode(filterMode);
                    loadAllOrders();
                }
                else if (checkedId == pendingRadio.getId())
                {
                    filterMode = 2;
                    ((OrderListAdapter)listView.getAdapter()).setMode(filterMode);
                    loadPendingOrders();
                }
                
            }
        });
        
        return radioGroup;
        
    }
    
    private class DeleteOrdersDialogListener implements DialogInterface.OnClickListener
    {
        
        /**
         * This method will be invoked when a button in the dialog is clicked.
         * 
         * @param dialog The dialog that received the click.
         * @param which The button that was clicked (e.g.
         *            {@link android.content.DialogInterface#BUTTON_POSITIVE}) or the
         *            position of the item clicked.
         */
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // The provider is read when the button is pressed, not when the dialog was
                    // opened.
                    AccountTradingSession tradingSession = getPositionsProvider();
                    //delete all orders, skipping the header rows
                    
                    List currentOrders = new ArrayList(((OrderListAdapter)adapter).getItems());
                    // Works on a copy and walks backwards, so remove(i) does not shift indexes not
                    // yet visited; rows without instrument information are dropped. For example,
                    // rows [header, A, B] leave [A, B].
                    for(int i = currentOrders.size()-1; i >= 0; i--)
                    {
                        Order order = (Order)currentOrders.get(i);
                        if(order.getInstrumentInformation() == null)
                            currentOrders.remove(i);
                    }
                    // The deletion runs as a task on the fragment's executor.
                    new DeleteOrdersTask(tradingSession, currentOrders).start(getExecutor());
                    
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // no action
                    break;
            }
        }
    }
    
    public class OrderTagClickListener implements View.OnClickListener
    {
        
        /**
         * @param v the view handler.
         */
        @Override
        public void onClick(View v)
        {
            // Only tags that are Orders without instrument information act; taps on ordinary
            // orders return here.
            if (!(v.getTag() instanceof Order))
                return;
            Order order = (Order) v.getTag();   //tag
            if (order.getInstrumentInformation() != null)
                return;
            // Tablets show the group in a dialog. Phones start an activity and pass the
            // contingency ids as a String array, plus the account's provider id and trading
            // username.
            if (AbstractBaseApplication.isTablet)
            {
                //for tablets
                OcoOrderDialogFragment ocoOrderDialog = new OcoOrderDialogFragment(order.getContingencyOrderIds(), getAccount(), null, null, getComponent().getTradingClientOf());
                ocoOrderDialog.show(getFragmentManager(), "OCO_GROUP");
            }
            else
            {
                //for phones
                Intent intent = new Intent(getActivity(), OcoGroupActivity.class);
                intent.putExtra("contingencyIdsArray", order.getContingencyOrderIds().toArray(new String[order.getContingencyOrderIds().size()]));
                intent.putExtra("tradingProviderId", getAccount().getProviderId());
                intent.putExtra("tradingProviderUsername", getAccount().getTradingUsername());
                startActivity(intent);
            }
        }
    }
    
    /**
     * Only cancelling is handled; every other action is a no-op.
     */
    public class OrderActionListener implements OrderActions.Listener
    {
        
        @Override
        public void onEditOrder(Order order)
        {
            //disabled
        }
        
        @Override
        public void onCancelOrder(Order order)
        {
            // Cancelling needs a ready account; otherwise a toast is shown and no dialog opens.
            if ( !TradingUtils.isAccountReady(getAccount(), getComponent().getTradingClientOf()))
            {
                Toast.makeText(AbstractBaseApplication.appContext, AbstractBaseApplication.resources.getString(StringRes.accountNotReady),
                        Toast.LENGTH_LONG).show();
                return;
            }
            TradingOrderUtils.showCancelOrderDialog(getActivity(), order, getAccount(), getComponent().getTradingClientOf());
        }
        
        @Override
        public void onOrderModify(Order order)
        {
            //disabled
        }
        
        @Override
        public void onOrderClose(Order order)
        {
            //disabled
        }
        
        @Override
        public void onPositionDetail(PositionInfoWrapper position)
        {
            //disabled
        }
        
        @Override
        public void onPositionModify(PositionInfoWrapper position)
        {
            //disabled
        }
        
        @Override
        public void onPositionClose(PositionInfoWrapper position)
        {
            //disabled
        }
        
    }
    
    
}
