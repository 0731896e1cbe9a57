/*
 * Lets callers push protection prices and enabled state into a view-providing order form.
 */
package unnamed;

public interface OrderFieldsListener extends ViewProvider {

    void setStopLoss(double stopLoss);

    void setTakeProfit(double takeProfit);

    void setPriceListener(OrderStateListener priceListener);

    void setTrailingDistance(double value);

    void setEnabled(boolean enabled);
}
