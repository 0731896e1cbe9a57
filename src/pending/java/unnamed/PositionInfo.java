/*
 * Aggregates trades into per-instrument net positions and per-currency totals. addTrade rejects
 * trades from another account and duplicates, folds each accepted trade into a NetPosition and,
 * unless batching, calls revalue. revalue rebuilds currency totals from open positions and pushes
 * top-of-book prices into each position. Symbols are read as a three-letter base currency followed
 * by the quote currency. Trade entry and revaluation synchronize on this object, and tradeIds is a
 * synchronized set so hasTrade can run outside that lock.
 */
package unnamed;

import cfh.trading.commons.model.Account;
import cfh.trading.commons.model.Instrument;
import cfh.trading.commons.model.Trade;

import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PositionInfo implements IndexedValues {

    /**
     * Keyed by instrument id; every traded or positioned id needs an entry here, or the symbol
     * lookups throw.
     */
    public Map instruments;
    /**
     * Instrument id to NetPosition, created lazily by addTrade.
     */
    public volatile Map positions;
    public volatile double totalPnl = 0;
    public volatile double totalMargin = 0;
    public volatile double totalRisk = 0;
    public volatile double totalFees = 0;
    public volatile double totalExposure = 0;
    public TradingClient rateProvider;
    public volatile Map currencyTotals;
    /**
     * Ids of every trade accepted so far, which hasTrade checks to reject duplicates.
     */
    public Set tradeIds = Collections.synchronizedSet(new HashSet());

    public PositionInfo(final Map instruments, TradingClient rateProvider) {
        super();
        this.instruments = instruments;
        positions = new HashMap();
        this.rateProvider = rateProvider;
        currencyTotals = new HashMap();
    }

    public synchronized boolean addTrade(final Trade trade, Map t2fx, final Account account, boolean batch) {
        // A trade with no account or a different source account is logged and rejected; if
        // building that log message fails, the global logger records the exception instead.
        if (account == null || trade.getSourceAcctId() != account.getId()) {
            try {
                String message = String.valueOf(trade.getId());
                TradingUtilities.LOGGER.log(Level.WARNING, "Skipping trade with " + message + " from PositionInfo");
            } catch (Exception e) {
                Logger.getGlobal().log(Level.WARNING, e.toString());
            }
            return false;
        } else if (hasTrade(trade.getId())) {
            TradingUtilities.LOGGER.log(Level.WARNING, "Duplicate: trade with id " + trade.getId() + " has already been added to position.");
            return false;
        } else {

            // A new instrument gets a NetPosition whose currencies come from its symbol: "EURUSD"
            // gives "USD" from substring(3) and "EUR" from substring(0, 3).
            NetPosition position = (NetPosition) positions.get(trade.getInstrumentId());
            if (position == null) {
                String symbol = ((Instrument) instruments.get(trade.getInstrumentId())).getSymbol();
                position = new NetPosition(this, trade.getInstrumentId(), symbol.substring(3), symbol.substring(0, 3));
                positions.put(trade.getInstrumentId(), position);
            }

            // Sells are stored as negative amounts, so selling 1000 records -1000 and buying 1000
            // records +1000. A null rol counts as 0.
            double amount = trade.getTradeSide() == Trade.SIDE_BUY_CODE ? trade.getAmount() : -trade.getAmount();
            double rol = trade.getRol() != null ? trade.getRol().doubleValue() : 0.0;

            position.updatePosition(
                new TradePosition(
                    trade.getInstrumentId(),
                    trade.getTrack(),
                    amount,
                    trade.getPrice(),
                    trade.getOrderId(),
                    account.getId(),
                    trade.getCommissionValue(),
                    trade.getCommissionCcy(),
                    new Date(trade.getExecutionTime()), rol
                ),
                1e-07,
                0.01
            );

            recordTradeId(trade);
            // With batch set, revaluation is skipped, so the caller must call revalue after the
            // last trade for totals and prices to be current.
            if (batch) {
                return true;
            }
            revalue(t2fx, true);
            return true;
        }
    }

    /**
     * Adds a currency's exposure and its margin, which is amount times rate. A new currency is
     * stored only if its conversion rate to the rate provider's currency is non-zero; otherwise
     * nothing is added to list. Example: 1000 at rate 0.02 with conversion 1.1 gives margin 20,
     * exposure in base 1100 and account margin 22.
     */
    public final void accumulateCurrency(Map list, String currency, double amount, double rate, BooleanFlag cb) {
        CurrencyExposure ce = (CurrencyExposure) list.get(currency);
        if (ce == null) {
            ce = new CurrencyExposure();
            double cRate = rateProvider.getConversionRate(currency, rateProvider.getCurrency());
            if (cRate != 0d) {
                ce.setToBaseCcyRate(cRate);
                ce.setExposure(amount);
                ce.setMarginRequirement(amount * rate);
                list.put(currency, ce);
            }
        } else {
            ce.setExposure(ce.getExposure() + amount);
            ce.setMarginRequirement(ce.getMarginRequirement() + amount * rate);
        }
        ce.setExposureInBaseCcy(ce.getToBaseCcyRate() * ce.getExposure());
        ce.setMarginRequirementInAccountCcy(Math.abs(ce.getToBaseCcyRate() * ce.getMarginRequirement()));
    }

    public final void recordTradeId(final Trade trade) {
        tradeIds.add(trade.getId());
    }

    public final void recalculateCurrencies(BooleanFlag cb) {
        // Locks currencyTotals so the clear and the refill appear as one step to other code
        // synchronizing on the same map.
        synchronized (currencyTotals) {
            currencyTotals.clear();
            for (Map.Entry entry : (Set<Map.Entry>) positions.entrySet()) {
                NetPosition position = (NetPosition) entry.getValue();
                // Positions within 1e-07 of flat are skipped. Each open one adds its net amount to
                // the base currency and minus net times average price to the quote currency: 1000
                // EURUSD at 1.1 gives EUR +1000 and USD -1100.
                if (Math.abs(position.getNetOpenAmount()) > 1e-07) {
                    Instrument instrument = (Instrument) instruments.get(entry.getKey());
                    String currency = instrument.getSymbol().substring(0, 3);
                    accumulateCurrency(currencyTotals, currency, position.getNetOpenAmount(), position.getMarginRequirementFactor(), cb);

                    currency = instrument.getSymbol().substring(3);
                    accumulateCurrency(currencyTotals, currency, -position.getNetOpenAmount() * position.getAverageOpenPrice(), position.getMarginRequirementFactor(), cb);
                }
            }
        }
    }

    /**
     * Returns true only when every position had a quote and a non-zero net amount; an empty
     * positions map returns true. crossUpdate is passed on to each updatePrices call.
     */
    public synchronized boolean revalue(final Map priceProvider, final boolean crossUpdate) {
        BooleanFlag cb = new BooleanFlag(false);
        recalculateCurrencies(cb);
        totalPnl = 0;
        totalMargin = 0;
        totalFees = 0;

        for (Object o : positions.entrySet()) {

            final NetPosition position = (NetPosition) ((Map.Entry) o).getValue();
            final Integer instrumentId = (Integer) ((Map.Entry) o).getKey();

            final Instrument inst = (Instrument) instruments.get(instrumentId);

            final IndicativePriceBook quote = (IndicativePriceBook) priceProvider.get(instrumentId);

            // A flat position, or one with no quote, falls through and counts as unpriced. A
            // quoted position whose top bid or ask is missing keeps its old prices but still
            // counts as priced.
            if (quote != null && position.getNetOpenAmount() != 0) {
                if (quote.getBids().length > 0 && quote.getBids()[0] != null && quote.getAsks().length > 0 && quote.getAsks()[0] != null) {
                    position.updatePrices(
                        quote.getBids()[0].getPrice(), quote.getTimestamp(),
                        quote.getAsks()[0].getPrice(), crossUpdate, 1e-07);
                }
                continue;
            }

            // Position could not be priced
            cb.setTrue();
            onInstrumentUnpriced(inst.getSymbol());
        }
        return !cb.getValue();

    }

    /**
     * Empty hook, called once per unpriced position.
     */
    public final void onInstrumentUnpriced(final String symbol) {
    }

    /**
     * Returns 0 for every index.
     */
    @Override
    public double valueAt(int index) {
        return 0;
    }

    public Map getPositions() {
        return this.positions;
    }

    public boolean hasTrade(int id) {
        return tradeIds.contains(new Integer(id));
    }

}
