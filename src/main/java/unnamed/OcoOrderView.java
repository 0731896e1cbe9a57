/*
 * Builds a form for editing a linked order group in one view. init finds the orders on the same
 * symbol that share the edited order's contingency type and IDs. It creates one numbered ticket
 * view per order and fills default stop and limit values where a request has none. A shared entry
 * panel holds quantity, duration and expiry, and getOcoOrders copies them into every ticket's
 * request. The single-order accessors getOrderRequest and getOrderType throw, so callers must use
 * getOcoOrders.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderContingentType;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.trading.OrderType;
import com.veldefen.ui.trading.views.OrderFormView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OcoOrderView extends OrderFormView {
    public OcoTypeSelector typeSelector;
    public OrderPricePanel entryPanel;
    public VeldeFenTradingSettings tradingSettings;
    /**
     * One OcoOrderTicketView per linked order, in the order the linked orders were found.
     */
    public List ticketViews = new ArrayList();

    public OcoOrderView(Context context, OrderRequest orderRequest, VeldeFenTradingAccount account, TradingAccountService provider) {
        super(context, orderRequest, account, provider);
        init();
    }

    private void init() {
        multiOrder = true;
        tradingSettings = settings.getTradingSettings(account);
        typeSelector = new OcoTypeSelector(context, null, OrderType.OCO);
        // The type selector is shown but disabled, so the form type stays OCO.
        typeSelector.getView().setEnabled(false);

        entryPanel = new OrderPricePanel(context, orderRequest, account, settings);
        entryPanel.setSideEnabled(true);
        entryPanel.setPipDecimals(8);
        entryPanel.setDurations(entryPanel.getEntryDurations(tradingSettings));
        // The side control is hidden on the shared panel; sides are set through the ticket views.
        entryPanel.setSideVisibility(View.GONE);
        entryPanel.setQuantity(orderRequest.getAmount());
        entryPanel.setExpiry(orderRequest.getTimeInForce());

        // collect the orders linked to this one through the same contingency
        List symbolOrders = settings.getOrdersBySymbol(account, orderRequest.getInstrument().getSymbol());
        List ocoOrders = new ArrayList();
        Order order = orderRequest.getOrder();
        OrderContingentType contingentType = order.getContingentType();
        List contingencyOrderIds = order.getContingencyOrderIds();
        Iterator orderIterator = symbolOrders.iterator();

        while (orderIterator.hasNext()) {
            Order candidate = (Order) orderIterator.next();
            // A candidate is kept when its contingency type matches and it either lists one of the
            // edited order's contingency IDs or has one of them as its own ID. The break adds each
            // candidate at most once.
            if (candidate.getContingentType() == contingentType) {
                Iterator idIterator = contingencyOrderIds.iterator();

                while (idIterator.hasNext()) {
                    String orderId = (String) idIterator.next();
                    if (candidate.getContingencyOrderIds().contains(orderId) || candidate.getOrderID().equals(orderId)) {
                        ocoOrders.add(candidate);
                        break;
                    }
                }
            }
        }

        OrderSideSelector.OrderSideListener sideListener = new OrderSideSelector.OrderSideListener() {
            @Override
            public void onSideChanged(OrderSide side) {
                // When the OCO settings do not support different sides, a side change pushes the
                // same side to every ticket view. A null tradingSettings disables this.
                if (tradingSettings != null && !tradingSettings.getOCOSettings().isDifferentSidesSupported()) {
                    Iterator viewIterator = ticketViews.iterator();

                    while (viewIterator.hasNext()) {
                        OcoOrderTicketView ticketView = (OcoOrderTicketView) viewIterator.next();
                        ticketView.setSide(side);
                    }
                }

            }
        };
        int index = 0;

        while (index < ocoOrders.size()) {
            // If the clone equals the edited order, the existing request is reused; every other
            // order gets a new edit model.
            Order ocoOrder = ((Order) ocoOrders.get(index)).clone();
            OrderRequest request;
            if (ocoOrder.equals(orderRequest.getOrder())) {
                request = orderRequest;
            } else {
                request = TradingOrderUtils.createOrderEditModel(ocoOrder);
            }

            // This local settings shadows the inherited field, which is reached as this.settings.
            OrderSettings settings = ((BaseApplication) context.getApplicationContext()).createOrder(0.0D, tradingSettings, null, this.settings.getPriceBook(account, instrument.getSymbol()), 0);
            // Defaults apply only when the distance is exactly 0.0; pips mode stores a pips
            // distance, otherwise a price is stored.
            if (request.getStopDistance() == 0.0D) {
                if (settings.isStopPipsMode()) {
                    request.setStopInPips(true);
                    request.setStopValue(settings.getStopPips());
                    ocoOrder.setStopPipsDistance(settings.getStopPips());
                } else {
                    request.setStopValue(settings.getStopPrice());
                    ocoOrder.setStopPrice(settings.getStopPrice());
                }
            }

            if (request.getLimitDistance() == 0.0D) {
                if (settings.isLimitPipsMode()) {
                    request.setLimitInPips(true);
                    request.setLimitValue(settings.getLimitPips());
                    ocoOrder.setLimitPipsDistance(settings.getLimitPips());
                } else {
                    request.setLimitValue(settings.getLimitPrice());
                    ocoOrder.setLimitPrice(settings.getLimitPrice());
                }
            }

            // index is incremented before the ticket is built, so ticket numbers start at 1.
            ++index;
            ticketViews.add(new OcoOrderTicketView(context, request, account, this.settings, index, sideListener));
        }
    }

    @Override
    public boolean validate(boolean showErrors) {
        // Always reports the form as valid.
        return true;
    }

    @Override
    public OrderRequest getOrderRequest() {
        // This form holds several orders, so the requests come from getOcoOrders.
        throw new UnsupportedOperationException("Use getOcoOrders()");
    }

    @Override
    public View createView() {
        LinearLayout layout;
        (layout = new LinearLayout(context)).setOrientation(LinearLayout.VERTICAL);
        // Lays out the type selector, then the entry panel, then each ticket view in list order.
        layout.addView(typeSelector.getView());
        layout.addView(entryPanel.getLayout());
        Iterator viewIterator = ticketViews.iterator();

        while (viewIterator.hasNext()) {
            OcoOrderTicketView ticketView = (OcoOrderTicketView) viewIterator.next();
            layout.addView(ticketView.buildView());
        }

        return layout;
    }

    public List getOcoOrders() {
        ArrayList orders = new ArrayList();
        Iterator viewIterator = ticketViews.iterator();

        while (viewIterator.hasNext()) {
            OcoOrderTicketView ticketView = (OcoOrderTicketView) viewIterator.next();
            OrderRequest request = ticketView.buildOrder();
            // The shared panel's quantity, duration and expiry overwrite the values on each
            // ticket's request.
            request.setAmount(entryPanel.getQuantity());
            request.setTimeInForce(entryPanel.getDuration());
            request.setExpiry(entryPanel.getExpiryDate());
            orders.add(request);
        }

        return orders;
    }

    @Override
    public OrderType getOrderType() {
        throw new UnsupportedOperationException();
    }

}
