/*
 * Fixed answers for VeldeFenTradingSettings. Every boolean method returns a constant, and the
 * object-valued options either return null or build a small default on each call. The allowed
 * time-in-force choices live in two static lists that the static initializer fills once. The
 * duration getters return those same list instances, so a caller that changes one changes what
 * every instance of this class reports from then on. Entry orders and related orders share a
 * single list.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.util.DecimalRounder;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.trade.api.util.OpenProfitCalculator;
import com.veldefen.trade.api.util.TrailingStopTypePreferences;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.OcoSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultTradingSettings implements VeldeFenTradingSettings {

    /**
     * Public, static and mutable. getSupportedMarketOrderDurations returns this exact object, not
     * a copy. Its initial capacity matches the one entry added below, and the entry list's
     * capacity matches its three entries.
     */
    public static List supportedMarketOrderDurations = new ArrayList(1);
    public static List supportedEntryOrderDurations = new ArrayList(3);

    static {
        // Runs once when the class loads, before any getter can return the lists. The entry list
        // ends up in the order GTC, DAY, GTT, and the market list holds GTC alone.
        supportedMarketOrderDurations.add(OrderTimeInForceType.GTC);
        supportedEntryOrderDurations.add(OrderTimeInForceType.GTC);
        supportedEntryOrderDurations.add(OrderTimeInForceType.DAY);
        supportedEntryOrderDurations.add(OrderTimeInForceType.GTT);
    }

    @Override
    public boolean isFullyLoadingInstrumentsAtStartup() {
        return false;
    }

    @Override
    public boolean isProtectingOrderQuantitySupported() {
        return false;
    }

    /**
     * Hedging is reported as both unsupported and not controllable; the two flags are separate
     * methods and must be kept consistent by hand.
     */
    @Override
    public boolean isHedgingSupported() {
        return false;
    }

    @Override
    public boolean isHedgingControllable() {
        return false;
    }

    @Override
    public boolean isMarketDepthSupported() {
        return false;
    }

    @Override
    public boolean isDepositSupported() {
        return true;
    }

    @Override
    public boolean isInstrumentListSupplied() {
        return true;
    }

    @Override
    public boolean isExchangeRatesSupplied() {
        return false;
    }

    @Override
    public boolean isTradingLogSupported() {
        return false;
    }


    @Override
    public boolean isInterestBuySellSupported() {
        return false;
    }

    @Override
    public boolean isCurrencyExposureSupported() {
        return true;
    }

    @Override
    public boolean isHistoricalPositionsSupported() {
        return true;
    }

    @Override
    public boolean isNetProfitLossRecalculatedAndDisplayed() {
        return false;
    }

    @Override
    public boolean isPLComputedAtMidPrice() {
        return true;
    }

    @Override
    public boolean isSpreadMinDistanceForStopLossAndTakeProfit() {
        return false;
    }

    @Override
    public boolean isProtectingDistancesInPipsSupported() {
        return true;
    }

    @Override
    public boolean isProtectingDistancesSupported() {
        return true;
    }

    @Override
    public boolean isDefaultTakeProfitOn() {
        return false;
    }

    @Override
    public boolean isDefaultStopLossOn() {
        return false;
    }

    @Override
    public boolean isAccountConversionSupported() {
        return true;
    }

    @Override
    public boolean isUnlimitedSymbolSubscriptionsSupported() {
        return true;
    }

    @Override
    public boolean isStopLimitOrderSupported() {
        return false;
    }

    @Override
    public boolean isCancelMultipleOrdersSupported() {
        return false;
    }

    @Override
    public boolean isCloseAllPositionsSupported() {
        return false;
    }

    @Override
    public boolean supportsAddingRelatedOrdersOnExisting() {
        return true;
    }

    @Override
    public boolean isPlaceOrdersOnExistingTracksSupported() {
        return false;
    }

    @Override
    public boolean isIndividualTradesEODClearingSupported() {
        return false;
    }

    @Override
    public boolean isPositionalOrdersSupported() {
        return true;
    }

    @Override
    public boolean isOrderStopSideSupported() {
        return false;
    }

    @Override
    public boolean isOrderQuantityChangeSupported() {
        return true;
    }

    @Override
    public boolean isOrderTimeInForceChangeSupported() {
        return true;
    }

    @Override
    public boolean isBarOpenSameAsLastClose() {
        return false;
    }

    @Override
    public String[] getIntermediaryExchangeCurrencies() {
        // Null, not an empty array, is returned here, as for the other object-valued options this
        // class leaves unset.
        return null;
    }

    @Override
    public DecimalRounder getDecimalRounder() {
        return null;
    }

    @Override
    public OpenProfitCalculator getOpenProfitCalculator() {
        return null;
    }

    @Override
    public boolean supportsOrderEntitlements() {
        return false;
    }

    @Override
    public String getNewTrackSymbol() {
        return null;
    }

    @Override
    public List getSupportedMarketOrderTrailingStopTypes() {
        // Builds a new list on every call, holding one FIXED trailing-stop preference made from
        // 10.0, 1 and 100. Callers may change the returned list without affecting later calls.
        List defaultList = new ArrayList();
        defaultList.add(new TrailingStopTypePreferences(TrailingType.FIXED, 10.0, 1, 100));
        return defaultList;
    }

    @Override
    public List getSupportedEntryOrderTrailingStopTypes() {
        // Unlike the market-order variant, entry orders get null rather than a list.
        return null;
    }

    @Override
    public OrderTimeInForceType getDefaultMarketOrderDuration() {
        // GTC is also the only entry in the market duration list, so the default is always among
        // the supported choices.
        return OrderTimeInForceType.GTC;
    }

    @Override
    public List getSupportedMarketOrderDurations() {
        // Returns the shared static list itself.
        return supportedMarketOrderDurations;
    }

    @Override
    public List getSupportedEntryOrderDurations() {
        return supportedEntryOrderDurations;
    }

    @Override
    public List getSupportedRelatedOrderDurations() {
        // Related orders reuse the entry-order list, so they report GTC, DAY and GTT. Any change
        // made through either getter shows in both.
        return supportedEntryOrderDurations;
    }

    @Override
    public List getFullReportPreferences() {
        FullReportPreferences p;
        p = new FullReportPreferences(FullReportPreferences.Format.HTML, true);

        // Arrays.asList gives a fixed-size list: set works, but add and remove throw
        // UnsupportedOperationException. A new list with one HTML preference is built on each
        // call.
        return Arrays.asList(new FullReportPreferences[]{p});
    }

    @Override
    public Integer getMaxChartPointsPerRequest() {
        return null;
    }

    @Override
    public long[] getSupportedChartHistoryTimeScales() {
        return null;
    }

    @Override
    public OcoSettings getOCOSettings() {
        return null;
    }
}
