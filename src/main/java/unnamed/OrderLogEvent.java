/*
 * Builds the log entry for an order event. The constructor stores the event and sets description
 * from the order's status and trailing type. The timestamp is the order's transaction time, passed
 * through the inherited formatTime. buildStatusText picks the symbol or the instrument name, then
 * chooses one of fifteen localized templates: five statuses times three trailing kinds.
 */
package unnamed;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.ui.AbstractBaseApplication;

/**
 * "Order" event in the log.
 * 
 */
public class OrderLogEvent extends LogEvent {

    public OrderEvent orderEvent;

    /**
     * description is set after orderEvent is assigned, because buildStatusText reads orderEvent.
     * The flag chooses the symbol over the instrument name.
     */
    public OrderLogEvent(String stypeAndSymbol, OrderEvent orderEvent, boolean symbol) {
        super(stypeAndSymbol);
        this.orderEvent = orderEvent;
        description = buildStatusText(symbol);
    }

    /**
     * Dates the entry by the order's transaction time, not by when the entry was made.
     */
    @Override
    public String getFormattedTimestamp() {
        return formatTime(orderEvent.getOrder().getTransactionTime());
    }

    /**
     * Returns the associated {@link OrderEvent}.
     * 
     * @return OrderEvent.
     */
    public OrderEvent getOrderEvent() {
        return orderEvent;
    }


    public final String buildStatusText(boolean showSymbol) {

        // The same choice of name is used in every template below.
        String name = showSymbol ? orderEvent.getOrder().getInstrumentInformation().getSymbol()
                : orderEvent.getOrder().getInstrumentInformation().getName();

        switch (orderEvent.getOrderStatus()) {

            case PLACED: {

                // For a plain order the template gets the order-type text and the name, for a
                // dynamic trail only the name, and for a fixed trail the fluctuation points cast
                // to int and the name.
                if (orderEvent.getOrder().getTrailingType() == TrailingType.NONE) {

                    return AbstractBaseApplication.resources.getString(StringRes.PLACED_WITH_TYPE,
                            TradingOrderUtils.getOrderTypeText(orderEvent.getOrder().getOrderType()), name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.DYNAMIC) {
                    return AbstractBaseApplication.resources.getString(StringRes.PLACED_DYNAMIC_TRAIL, name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.FIXED) {
                    return AbstractBaseApplication.resources.getString(StringRes.PLACED_FIXED_TRAIL,
                            (int) orderEvent.getOrder().getFluctuatePoints(), name);
                }

            }

            // For a changed order the same three-way choice is made with the CHANGED templates.
            case CHANGED: {

                if (orderEvent.getOrder().getTrailingType() == TrailingType.NONE) {

                    return AbstractBaseApplication.resources.getString(StringRes.CHANGED_WITH_TYPE,
                            TradingOrderUtils.getOrderTypeText(orderEvent.getOrder().getOrderType()), name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.DYNAMIC) {
                    return AbstractBaseApplication.resources.getString(StringRes.CHANGED_DYNAMIC_TRAIL, name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.FIXED) {
                    return AbstractBaseApplication.resources.getString(StringRes.CHANGED_FIXED_TRAIL,
                            (int) orderEvent.getOrder().getFluctuatePoints(), name);
                }

            }

            // For a canceled order the same choice is made with the CANCELED templates.
            case CANCELED: {
                if (orderEvent.getOrder().getTrailingType() == TrailingType.NONE) {

                    return AbstractBaseApplication.resources.getString(StringRes.CANCELED_WITH_TYPE,
                            TradingOrderUtils.getOrderTypeText(orderEvent.getOrder().getOrderType()), name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.DYNAMIC) {
                    return AbstractBaseApplication.resources.getString(StringRes.CANCELED_DYNAMIC_TRAIL, name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.FIXED) {
                    return AbstractBaseApplication.resources.getString(StringRes.CANCELED_FIXED_TRAIL,
                            (int) orderEvent.getOrder().getFluctuatePoints(), name);
                }
            }

            // For a done order the same choice is made with the DONE templates.
            case DONE: {
                if (orderEvent.getOrder().getTrailingType() == TrailingType.NONE) {

                    return AbstractBaseApplication.resources.getString(StringRes.DONE_WITH_TYPE,
                            TradingOrderUtils.getOrderTypeText(orderEvent.getOrder().getOrderType()), name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.DYNAMIC) {
                    return AbstractBaseApplication.resources.getString(StringRes.DONE_DYNAMIC_TRAIL, name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.FIXED) {
                    return AbstractBaseApplication.resources.getString(StringRes.DONE_FIXED_TRAIL,
                            (int) orderEvent.getOrder().getFluctuatePoints(), name);
                }

            }

            // For a rejected command the same choice is made with the REJECTED templates.
            case COMMAND_REJECTED: {
                if (orderEvent.getOrder().getTrailingType() == TrailingType.NONE) {

                    return AbstractBaseApplication.resources.getString(StringRes.REJECTED_WITH_TYPE,
                            TradingOrderUtils.getOrderTypeText(orderEvent.getOrder().getOrderType()), name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.DYNAMIC) {
                    return AbstractBaseApplication.resources.getString(StringRes.REJECTED_DYNAMIC_TRAIL, name);
                } else if (orderEvent.getOrder().getTrailingType() == TrailingType.FIXED) {
                    return AbstractBaseApplication.resources.getString(StringRes.REJECTED_FIXED_TRAIL,
                            (int) orderEvent.getOrder().getFluctuatePoints(), name);
                }

            }
        }

        // A status outside the five handled cases gives null, so description is then null.
        return null;
    }

}
