/*
 * Builds a chart position from a PositionInfoWrapper. The instrument and direction pass through
 * TradingChartOrder converters, while the track, amount and open price go straight to the
 * superclass. Each related order is then attached as a listener, the open profit/loss becomes the
 * margin value, and the wrapper is kept for getPositionInfo.
 */
package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;

import java.util.Iterator;

public class PositionItem extends ChartPosition {

    public PositionInfoWrapper positionInfo;
    public PositionItem(PositionInfoWrapper positionInfo) {
        // positionInfo must be non-null, since its getters run before the superclass constructor.
        super(TradingChartOrder.toChartInstrument(positionInfo.getInstrumentInformation()),
                positionInfo.getTrack(),
                TradingChartOrder.toChartOrderSide(positionInfo.getDirection()),
                positionInfo.getAmount(),
                positionInfo.getOpenPrice());
        // Each related order becomes a TradingChartOrder tied to this position and registered as its
        // listener, with the order's distances copied. The iterator is consumed here.
        Iterator<Order> relatedOrders = positionInfo.getRelatedOrders();
        while (relatedOrders.hasNext()) {
            Order order = relatedOrders.next();
            final TradingChartOrder ld = new TradingChartOrder(order, this);
            // The order receives this position both through its constructor and through
            // setParentPosition.
            ld.setParentPosition(this);
            this.addListener(ld);
            ld.setTakeProfitDistance(order.getLimitPriceDistance());
            ld.setStopLossDistance(order.getStopPriceDistance());
            ld.setDistance(order.getPriceDistance());
        }

        // Until the next line the positionInfo field is still null, so anything run during
        // construction that reads it sees it unset.
        setMarginValue(positionInfo.getOpenProfitLoss());
        this.positionInfo = positionInfo;
    }

    public PositionInfoWrapper getPositionInfo() {
        return positionInfo;
    }
}
