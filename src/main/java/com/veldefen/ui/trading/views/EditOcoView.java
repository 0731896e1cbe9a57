/*
 * Builds the editing area for a one-cancels-other order group: a container that shows either a
 * multi-choice list of orders or an empty view, depending on the mode. The full constructor stores
 * the account, order ids, side, instrument and session, then builds the layout. buildLayout asks
 * the trading settings whether OCO is supported and switches to mode 2 if not, or to mode 0 if it
 * is. In mode 0 the list is filled with the account's orders, with those already in an OCO group
 * pre-checked, and getCheckedOrders reads the user's choice back from it.
 */
package com.veldefen.ui.trading.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloSpinner;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseTradingSession;
import unnamed.ContingencyGroup;
import unnamed.OrderListAdapter;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.TradingAccountService;
import unnamed.TradingUtils;
import unnamed.ViewIds;

public class EditOcoView extends RelativeLayout {
    public View currentView = null;
    public ViewGroup container = null;
    /**
     * Stays 0 until showMode runs; getCheckedOrders reads it to tell whether the list is on
     * screen.
     */
    public int mode = 0;
    public InstrumentInformation instrument;
    public BaseTradingSession accountService;
    public List<String> orderIds;
    public OrderSide side;
    public VeldeFenTradingAccount account;
    public ListView listView;

    public EditOcoView(Context context,
                       VeldeFenTradingAccount account,
                       List<String> orderIds,
                       OrderSide side,
                       InstrumentInformation instrument,
                       BaseTradingSession accountService) {
        // The fields are set before init because buildLayout reads the session and account; the
        // shorter constructors build nothing.
        this(context);
        this.account = account;
        this.orderIds = orderIds;
        this.side = side;
        this.instrument = instrument;
        this.accountService = accountService;
        init();
    }

    public EditOcoView(Context context) {
        this(context, null, 0);
    }

    public EditOcoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditOcoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void init() {
        buildLayout();
    }

   public static void switchMode(EditOcoView editOcoView, int modeTo) {
        editOcoView.showMode(modeTo);
    }

    /**
     * Detaches the previous mode view from whatever parent holds it and adds a fresh one to
     * container, which buildLayout must already have created.
     */
    public final void showMode(int mode) {
        this.mode = mode;

        if (currentView != null && currentView.getParent() != null) {
            ((ViewGroup)currentView.getParent()).removeView(currentView);
        }

        currentView = createModeView(mode);
        container.addView(currentView);
    }

    public final void buildLayout() {

        // Clears earlier children so that a rebuild does not stack a second container.
        removeAllViews();

        VeldeFenTradingSettings settings = accountService.getTradingClientOf().getTradingSettings(account);
        int selection = 0;

        container = new RelativeLayout(getContext());
        container.setId(ViewIds.ocoContainer);

        // Without OCO support, the container shows the empty mode-2 view.
        if (!TradingUtils.supportsOco(settings.getOCOSettings())) {
            addView(container);
            showMode(2);
        } else {
            List<String> orders = new ArrayList<String>();

            // With no order ids, a single option is listed. The spinner, and the rule placing the
            // container below it, are built only when more than one option is present.
            if (!hasOrderIds()) {
                orders.add(AbstractBaseApplication.resources.getString(StringRes.ocoOption));

                AdapterView.OnItemSelectedListener spinnerItemSelectedListener =  new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        // Position 0 shows the order list, and position 1 shows the empty view.
                        if (pos == 0) {
                            switchMode(EditOcoView.this, 0);
                        } else if (pos == 1) {
                            switchMode(EditOcoView.this, 2);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                };

                if (orders.size() > 1) {
                    View holoView = HoloSpinner.bindSpinner(getContext(),
                                                            orders,
                                                            spinnerItemSelectedListener, null, selection, HoloSpinner.SpinnerAlignment.LEFT);
                    holoView.setId(ViewIds.ocoSpinner);
                    holoView.setVisibility(VISIBLE);
                    addView(holoView);

                    LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    p.addRule(RelativeLayout.BELOW, holoView.getId());

                    container.setLayoutParams(p);
                }
            }

            addView(container);
            showMode(0);
        }
    }

    /**
     * True only for a non-null, non-empty list; the entries themselves may still be null.
     */
    public final boolean hasOrderIds() {
        return orderIds != null && !orderIds.isEmpty();
    }

 // 0 shows the order list, any other mode an empty view
    public final View createModeView(int mode) {

        // Stays empty when different sides are not supported, so the list then shows no orders.
        List<Order> orders = new ArrayList<Order>();

        TradingAccountService tradingClientOf = accountService.getTradingClientOf();
        VeldeFenTradingSettings settings = tradingClientOf.getTradingSettings(account);

        View view;

        switch(mode) {
            default:
                view = new View(getContext());
                break;

            case 0:
                ListView listView1 = new ListView(getContext());
                view = listView1;
                listView = listView1;
                OrderListAdapter orderListAdapter = new OrderListAdapter(getContext(), ResourceIds4.orderListItem, accountService.getTradingClientOf());
                orderListAdapter.setShowNestedOrders(false);
                listView.setAdapter(orderListAdapter);

                // May be null; it is passed to the stand-alone order lookup as it is.
                String orderId = getFirstOrderId();
                if (settings.getOCOSettings().isDifferentSidesSupported()) {
                    orders = tradingClientOf.getCore().getStandAloneOrders(account, orderId, null);

                    if (hasOrderIds()) {
                        // The first OCO group containing the order id has its orders put in front
                        // of the stand-alone ones. For example, group [A, B] with stand-alone [C]
                        // yields A, B, C.
                        for (ContingencyGroup contingencyGroup2 : (List<ContingencyGroup>) tradingClientOf.getCore().getOcoGroups(account)) {
                            if (contingencyGroup2.getOrderIds().contains(orderId)) {
                                orders.addAll(0, contingencyGroup2.getOrders());
                                break;
                            }
                        }
                    }
                }

                orderListAdapter.setMode((byte) 2);
                orderListAdapter.setItems(orders);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                // Each order of OCO type has its index checked, using the same indices as the list
                // handed to the adapter. In the example, A and B would be ticked if both are OCO.
                for (int i = 0; i < orders.size(); i++) {
                    if (orders.get(i).getContingentType() == OrderContingentType.OCO) {
                        listView.setItemChecked(i, true);
                    }
                }
                break;
        }

        return view;
    }

    /**
     * Returns the first non-null id, so [null, "x"] gives "x"; null, empty or all-null lists give
     * null.
     */
    public final String getFirstOrderId() {

        if (orderIds != null && !orderIds.isEmpty()) {
            for (String id : orderIds) {
                if (id != null) {
                    return id;
                }
            }
        }

        return null;
    }

    /**
     * Returns null when the list is not showing or was never built, and an empty list when nothing
     * is checked.
     */
    public List<Order> getCheckedOrders() {
        List<Order> orders = new ArrayList<Order>();

        switch (mode) {
            case 0:
                if (listView != null) {
                    SparseBooleanArray items = listView.getCheckedItemPositions();

                    for (int i = 0; i < items.size(); i++) {
                        // The sparse array can hold entries for positions that were unchecked, so
                        // only true values count.
                        if (items.get(items.keyAt(i))) {
                            orders.add((Order) listView.getItemAtPosition(items.keyAt(i)));
                        }
                    }


                } else {
                    return null;
                }
                break;
            default:
                return null;
        }

        return orders;
    }

}
