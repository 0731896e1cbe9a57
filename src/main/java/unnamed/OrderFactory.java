package unnamed;

import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.price.PriceBook;
import com.veldefen.trade.commons.order.OrderSide;

/**
 * This interface generate a new OrderSettings
 */
public interface OrderFactory
{
    /**
     * Creates a order settings based on input settings
     * @param quantity the size volume
     * @param settings the original settings
     * @param orderSide short or long
     * @param priceBook the price book
     * @return a {@link OrderSettings}
     */
     OrderSettings createOrder(double quantity, VeldeFenTradingSettings settings, OrderSide orderSide, PriceBook priceBook, int orderType);
}
