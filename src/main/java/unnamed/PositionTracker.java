/*
 * Keeps the current open positions of one account in a synchronized map, replaces them wholesale
 * on each update and tells a PositionChangeListener which keys disappeared and which appeared. It
 * also sums open profit and loss by pricing each position at the current bid or ask and converting
 * it through the rate provider. Both update methods lock the listener before the map, so notices
 * from concurrent updates do not interleave and are sent after the map lock is released.
 */
package unnamed;

import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.util.ExchangeRateProvider;
import com.veldefen.trade.api.util.OpenProfitLossProvider;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class is responsible for tracking changes in the account positions.
 */
public class PositionTracker implements OpenProfitLossProvider {

    public final String accountId;

    /**
     * Wrapped by Collections.synchronizedMap; copying its keys or values must still hold its
     * monitor, as the methods below do, because iteration is not covered by the wrapper's own
     * locking.
     */
    public final Map positions;

    /**
     * Receives removal and addition notices; its monitor also serializes updatePositions and
     * removePositions against each other.
     */
    public PositionChangeListener updater;

    public PositionTracker(String accountId, PositionChangeListener updater) {
        this.accountId = accountId;
        this.positions = Collections.synchronizedMap(new HashMap());
        this.updater = updater;
    }

    /**
     * Calculate open PL of the given position.
     */
    public static double calculateOpenPl(ExchangeRateProvider rateProvider, PositionInfoWrapper p, boolean midPrice, String currency) {
        // A closed position yields 0, which getOpenPL counts as a real value.
        if(p.isClosed()) {
            return 0d;
        }

        InstrumentInformation info = p.getInstrumentInformation();
        OrderSide direction = p.getDirection();

        // A BUY position is priced at the bid, any other direction at the ask.
        PriceSide priceSide = direction == OrderSide.BUY ? PriceSide.BID : PriceSide.ASK;
        Double rate = rateProvider.getPrice(info.getSymbol(), priceSide);
        // midPrice changes only the side used for currency conversion, not the rate the position
        // is priced at.
        PriceSide side = midPrice ? PriceSide.MID : priceSide;

        // Example: BUY 1000 opened at 1.1000 with bid 1.1050 gives (1.1050 - 1.1000) * 1000 * 1 =
        // 5 in quote currency; SELL with the same numbers gives -5, before conversion and the
        // profit multiplier.
        double multiplier = OrderSide.BUY.equals(direction) ? 1d : -1d;

        double openPrice = p.getOpenPrice();
        // A missing price yields NaN, which getOpenPL skips.
        if(rate == null) {
            return Double.NaN;
        }
        double priceDiff = rate.doubleValue() - openPrice;

        double value = priceDiff * p.getAmount();

        double plInQuoteCurrency = value * multiplier;

        double plInAccountCurrency =  rateProvider.exchangeToAccountCurrency(plInQuoteCurrency, info.getToCurrency(), info.getCurrencyEnding(), side, currency);

        plInAccountCurrency *= info.getProfitMultiplier();

        return plInAccountCurrency;
    }

    /**
     * Retrieves all open positions for this account.
     *
     * @return A list with all <code>PositionInfoWrapper</code>s associated with the account.
     */
    public List<PositionInfoWrapper> getPositions() {
        // Returns a copy, so callers can iterate while updates replace the map.
        synchronized(positions) {
            return new ArrayList(positions.values());
        }
    }

    /**
     * Updates the open positions map.
     * @param newPositions The new open positions.
     */
    public void updatePositions(Map newPositions) {
        synchronized(updater) {
            Set added = null;
            Set removed = null;

            // A null map is treated as empty, so every current key is reported removed.
            if(newPositions == null) newPositions= new HashMap<String, PositionInfoWrapper>();

            synchronized(positions) {
                // Differences use keys only: a key present before and after counts as neither
                // added nor removed, even if its position object changed. Example: old {A, B}, new
                // {B, C} gives removed {A} and added {C}.
                added = new HashSet(newPositions.keySet());

                Set oldPositions = new HashSet(positions.keySet());

                positions.clear();

                positions.putAll(newPositions);

                removed = new HashSet(oldPositions);

                removed.removeAll(added);

                added.removeAll(oldPositions);
            }

            // Removals are reported before additions, outside the map lock but still under the
            // listener lock; either set may be empty.
            updater.onPositionsRemoved(removed);

            updater.onPositionsAdded(added);
        }
    }

    /**
     * Removes all positions.
     */
    public void removePositions() {
        synchronized(updater) {
            Set all = null;

            synchronized(positions) {
                // Copies the keys before clearing so the listener gets every removed key.
                all = new HashSet(positions.keySet());
                positions.clear();
            }

            updater.onPositionsRemoved(all);
        }
    }

    @Override
    public double getOpenPL(ExchangeRateProvider exchangeRateProvider,
                            boolean midPriceSide) {
        List<PositionInfoWrapper> positions = getPositions();
        if (positions == null) {
            return Double.NaN;
        }

        // Sums only non-NaN results: results 5, NaN and -2 give 3, all NaN gives NaN, and an empty
        // account returns 0 before the loop.
        double openPl = 0L;
        boolean allNan = true;
        if(positions.isEmpty()) {
            return 0d;
        }
        for (PositionInfoWrapper p : positions) {
            double tmp = calculateOpenPl(exchangeRateProvider, p, midPriceSide, accountId);
            if (!Double.isNaN(tmp)) {
                openPl += tmp;
                allNan = false;
            }
        }
        return allNan ? Double.NaN : openPl;
    }
}
