package com.veldefen.trade.api;

import com.veldefen.trade.api.price.PriceSide;
import com.veldefen.trade.api.util.DecimalRounder;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.trade.api.util.OpenProfitCalculator;
import com.veldefen.trade.api.util.OpenProfitLossProvider;
import com.veldefen.trade.api.util.TrailingStopTypePreferences;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.util.InstrumentInformation;
import com.veldefen.trade.commons.util.OcoSettings;

import java.util.List;

/**
 * Describes which trading features a platform supports and which defaults the order entry uses.
 * The default methods below apply unless an implementation overrides them.
 */
public interface VeldeFenTradingSettings {

    /**
     * set order entry durations supported for market orders
     * @return
     * a list of allowed order durations
     */
    List<OrderTimeInForceType> getSupportedMarketOrderDurations();

    /**
     * Per-instrument variant. By default it ignores the instrument and returns the general list,
     * so override it only where durations differ by instrument.
     */
    default List<OrderTimeInForceType> getSupportedMarketOrderDurations(InstrumentInformation iInfo) {
        return getSupportedMarketOrderDurations();
    }
    
    String getNewTrackSymbol();
    
    /**
     * set order entry durations supported for entry orders
     * @return
     * a list of allowed order durations
     */    
    List<OrderTimeInForceType> getSupportedEntryOrderDurations();

    /**
     * Per-instrument variant. By default it ignores the instrument and returns the general
     * entry-order list.
     */
    default List<OrderTimeInForceType> getSupportedEntryOrderDurations(InstrumentInformation iInfo) {
        return getSupportedEntryOrderDurations();
    }

    /**
     * set order entry durations supported for related orders
     * @return
     * a list of allowed order durations
     */    
    List<OrderTimeInForceType> getSupportedRelatedOrderDurations();

    /**
     * whether order entitlements are supported
     */
    boolean supportsOrderEntitlements();
    
    /**
     * a list of trailing stop types supported by market orders
     * @return
     * a list of allowed stop types
     */
    List<TrailingStopTypePreferences> getSupportedMarketOrderTrailingStopTypes();
    
    /**
     * a list of trailing stop types supported by entry orders
     * @return
     * a list of allowed stop types
     */
    List<TrailingStopTypePreferences> getSupportedEntryOrderTrailingStopTypes();
    
    /**
     * set default order duration for market orders
     */
    OrderTimeInForceType getDefaultMarketOrderDuration();
    
    
    boolean isHedgingSupported();
    
    boolean isHedgingControllable();   
    
    boolean isPlaceOrdersOnExistingTracksSupported();
    
    /**
     * set by default when a place order panel  is opened
     */
    boolean isDefaultTakeProfitOn();
    
    /**
     * set by default when a place order panel  is opened
     */
    boolean isDefaultStopLossOn();
    
    /**
     * can modify quantity of an existing order
     */
    boolean isOrderQuantityChangeSupported();
    
    /**
     * can modify time-in-force of an existing order
     */
    boolean isOrderTimeInForceChangeSupported();
    
    boolean isOrderStopSideSupported();
    
    boolean isSpreadMinDistanceForStopLossAndTakeProfit();
    
    boolean isMarketDepthSupported();
    
    long[] getSupportedChartHistoryTimeScales();
    
    /**
     * Boxed, so an implementation may return null as well as a number.
     */
    Integer getMaxChartPointsPerRequest();
    
    /**
     * can modify quantity of side SL/TP orders attached to existing order
     */
    boolean isProtectingOrderQuantitySupported();

    /**
     * can set relative price or distance(in pips) for side SL/TP orders when attached to existing order
     */
    boolean isProtectingDistancesSupported();
    
    boolean isProtectingDistancesInPipsSupported();
    
    boolean isFullyLoadingInstrumentsAtStartup();
    
    boolean isHistoricalPositionsSupported();

    boolean isCurrencyExposureSupported();
    
    boolean isAccountConversionSupported();
    
    boolean isCloseAllPositionsSupported();
    
    /**
     * can use Stop_Limit order type
     */
    boolean isStopLimitOrderSupported();
    
    boolean  isUnlimitedSymbolSubscriptionsSupported();

    boolean isInstrumentListSupplied();
    
    boolean isExchangeRatesSupplied();

    boolean isInterestBuySellSupported();

    boolean supportsAddingRelatedOrdersOnExisting();
    
    boolean isIndividualTradesEODClearingSupported();
    
    boolean isTradingLogSupported();
    
    DecimalRounder getDecimalRounder();
    
    OpenProfitCalculator getOpenProfitCalculator();
    
    /**
     * Defaults to null, so callers must handle a missing provider before using it.
     */
    default OpenProfitLossProvider getOpenProfitLossProvider() {
        return null;
    }
    
    String[] getIntermediaryExchangeCurrencies();
    
    boolean isPositionalOrdersSupported();
    
    boolean isNetProfitLossRecalculatedAndDisplayed();
    
    /**
     * Charts use the bid side unless an implementation overrides this.
     */
    default PriceSide getDefaultChartPriceSide() {
        return PriceSide.BID;
    }   
    
    boolean isCancelMultipleOrdersSupported();
    
    OcoSettings getOCOSettings();
    
    /**
     * The defaults from here on let an implementation declare only the flags that differ:
     * formatting, editing and password change on; exchange-only, margin level and day close off.
     */
    default boolean isPositionPriceFormated() {
        return true;
    }
    
    default boolean isEditOrderSupported() {
        return true;
    }
    
    default boolean isPasswordChangeSupported() {
        return true;
    }

    List<FullReportPreferences> getFullReportPreferences();

    default boolean isExchangeOnlyAccount() {
        return false;
    }

    boolean isDepositSupported();

    boolean isBarOpenSameAsLastClose();

    /**
     * By default a buy is valued at the bid and every other side, including null, at the ask. The
     * instrument is not consulted.
     */
    default PriceSide getCalculationPriceSide(OrderSide side, InstrumentInformation iInfo) {
        return (side == OrderSide.BUY) ? PriceSide.BID: PriceSide.ASK;
    }

    boolean isPLComputedAtMidPrice();

    default boolean isMarginLevelSupported() {
        return false;
    }
    
    default boolean isDayClose() {
        return false;
    }

    default boolean supportsAccountPnLRecalculation() {
        return true;
    }

}
