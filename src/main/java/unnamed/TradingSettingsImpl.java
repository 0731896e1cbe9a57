/*
 * Answers the trading API's capability questions for one account, mostly with constant values.
 * Three inputs change the answers. readOnly hides OCO settings and trailing stop types and trims
 * entry durations. accountType gates positional orders and protecting distances, and tradingInfo's
 * custom properties gate conversion and deposits. Trailing stop preferences are static and shared
 * by every instance, while OCO settings and report preferences are built per instance in the
 * constructor.
 */
package unnamed;

import com.veldefen.trade.api.VeldeFenTradingInfo;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.util.DecimalRounder;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.trade.api.util.OpenProfitCalculator;
import com.veldefen.trade.api.util.OpenProfitLossProvider;
import com.veldefen.trade.api.util.TrailingStopTypePreferences;
import com.veldefen.trade.commons.order.OrderTimeInForceType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.util.OcoSettings;

import java.util.ArrayList;
import java.util.List;

public class TradingSettingsImpl implements VeldeFenTradingSettings {

    /**
     * 'Y' enables positional orders and protecting distances, and 'F' enables only protecting
     * distances. Null or any other value disables both.
     */
    public String accountType;

    /**
     * Must be non-null before isAccountConversionSupported or isDepositSupported runs, since both
     * read its custom info.
     */
    public VeldeFenTradingInfo tradingInfo;

    /**
     * Built once in the constructor. getOCOSettings returns this same object unless readOnly is
     * set.
     */
    public OcoSettings ocoSettings;

    public List reportPreferences;
    /**
     * Shared by all instances and returned as it is. It stays null unless some code assigns it.
     */
    public static long[] CHART_HISTORY_TIME_SCALES = null;
    /**
     * Both trailing-stop getters return this same shared list, so a change made through a returned
     * list affects every instance.
     */
    public static List trailingStopTypePreferences = new ArrayList();
    /**
     * When true, OCO settings and trailing stop types come back null, entry durations shrink to
     * GTC, and pip distances are reported as unsupported.
     */
    public boolean readOnly = false;

    static {
        // Adds two entries in fixed order, dynamic first and then fixed. The numbers go to
        // TrailingStopTypePreferences unchanged.
        trailingStopTypePreferences.add(new TrailingStopTypePreferences(TrailingType.DYNAMIC, 0.1d));
        trailingStopTypePreferences.add(new TrailingStopTypePreferences(TrailingType.FIXED, 10.0d, 10, 300));
    }

    public TradingSettingsImpl(VeldeFenTradingInfo veldeFenTradingInfo) {
        this.reportPreferences = new ArrayList();
        this.reportPreferences.add(new FullReportPreferences(FullReportPreferences.Format.HTML, true));
        this.reportPreferences.add(new FullReportPreferences(FullReportPreferences.Format.PDF, true));
        this.reportPreferences.add(new FullReportPreferences(FullReportPreferences.Format.XLS, true));
        this.tradingInfo = veldeFenTradingInfo;
        // Allows a new OCO group made from existing orders alone or from existing plus new orders,
        // but not from new orders only. Edits may add or remove orders, and orders on different
        // sides may share a group.
        this.ocoSettings = new OcoSettings();
        this.ocoSettings.setNewGroupWithExistingAndNewOrderSupported(true);
        this.ocoSettings.setNewGroupWithExistingOrdersSupported(true);
        this.ocoSettings.setNewGroupWithNewOrdersSupported(false);
        this.ocoSettings.setEditGroupWithAddOrdersSupported(true);
        this.ocoSettings.setEditGroupWithRemoveOrdersSupported(true);
        this.ocoSettings.setDifferentSidesSupported(true);
    }

    public String getAccountType() {
        return this.accountType;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public DecimalRounder getDecimalRounder() {
        return null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public OrderTimeInForceType getDefaultMarketOrderDuration() {
        // GTC is also the first entry of getSupportedMarketOrderDurations.
        return OrderTimeInForceType.GTC;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public List getFullReportPreferences() {
        // Returns a new empty list on each call, so a caller's changes never reach later results.
        return new ArrayList();
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public String[] getIntermediaryExchangeCurrencies() {
        return null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public Integer getMaxChartPointsPerRequest() {
        return 1000;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public String getNewTrackSymbol() {
        return null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public OcoSettings getOCOSettings() {
        if (this.readOnly) {
            return null;
        }
        return this.ocoSettings;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public OpenProfitCalculator getOpenProfitCalculator() {
        return null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public OpenProfitLossProvider getOpenProfitLossProvider() {
        return null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public long[] getSupportedChartHistoryTimeScales() {
        return CHART_HISTORY_TIME_SCALES;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public List getSupportedEntryOrderDurations() {
        // A new list is built per call. Example: readOnly true gives [GTC], and readOnly false
        // gives [GTC, DAY, GTT].
        ArrayList arrayList = new ArrayList();
        arrayList.add(OrderTimeInForceType.GTC);
        if (!this.readOnly) {
            arrayList.add(OrderTimeInForceType.DAY);
            arrayList.add(OrderTimeInForceType.GTT);
        }
        return arrayList;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public List getSupportedEntryOrderTrailingStopTypes() {
        if (this.readOnly) {
            // The market-order getter below applies the same readOnly rule to the same list.
            return null;
        }
        return trailingStopTypePreferences;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public List getSupportedMarketOrderDurations() {
        // Unlike entry durations, this list ignores readOnly and is always GTC, IOC, FOK.
        ArrayList arrayList = new ArrayList();
        arrayList.add(OrderTimeInForceType.GTC);
        arrayList.add(OrderTimeInForceType.IOC);
        arrayList.add(OrderTimeInForceType.FOK);
        return arrayList;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public List getSupportedMarketOrderTrailingStopTypes() {
        if (this.readOnly) {
            return null;
        }
        return trailingStopTypePreferences;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public List getSupportedRelatedOrderDurations() {
        return null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isAccountConversionSupported() {
        // Only the presence of the property counts. Any value, even an empty one, marks conversion
        // as supported.
        return this.tradingInfo.getCustomInfo().getProperty("conversion") != null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isBarOpenSameAsLastClose() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isCancelMultipleOrdersSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isCloseAllPositionsSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isCurrencyExposureSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isDefaultStopLossOn() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isDefaultTakeProfitOn() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isDepositSupported() {
        // Uses the same presence rule as conversion, with the deposit property.
        return this.tradingInfo.getCustomInfo().getProperty("deposit") != null;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isExchangeRatesSupplied() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isFullyLoadingInstrumentsAtStartup() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isHedgingControllable() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isHedgingSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isHistoricalPositionsSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isIndividualTradesEODClearingSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isInstrumentListSupplied() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isInterestBuySellSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isMarketDepthSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isNetProfitLossRecalculatedAndDisplayed() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isOrderQuantityChangeSupported() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isOrderStopSideSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isOrderTimeInForceChangeSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isPLComputedAtMidPrice() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isPlaceOrdersOnExistingTracksSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isPositionalOrdersSupported() {
        // Calling equals on the literal makes a null accountType give false rather than an
        // exception.
        return "Y".equals(this.accountType);
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isProtectingDistancesInPipsSupported() {
        // Pip distances depend on readOnly alone, unlike isProtectingDistancesSupported, which
        // depends on accountType.
        return !this.readOnly;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isProtectingDistancesSupported() {
        // Broader than isPositionalOrdersSupported: 'F' accounts qualify here but not there.
        return "Y".equals(this.accountType) || "F".equals(this.accountType);
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isProtectingOrderQuantitySupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isSpreadMinDistanceForStopLossAndTakeProfit() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isStopLimitOrderSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isTradingLogSupported() {
        return false;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean isUnlimitedSymbolSubscriptionsSupported() {
        return false;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean supportsAccountPnLRecalculation() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean supportsAddingRelatedOrdersOnExisting() {
        return true;
    }

    @Override // com.veldefen.trade.api.VeldeFenTradingSettings
    public boolean supportsOrderEntitlements() {
        return false;
    }

    public void setReportPreferences(List list) {
        this.reportPreferences = list;
    }

    /**
     * Both account-type checks read the field on every call, so a new value applies to their next
     * answer.
     */
    public void setAccountType(String str) {
        this.accountType = str;
    }

    /**
     * Takes effect on the next getter call. The ocoSettings object is kept and is returned again
     * once readOnly is cleared.
     */
    public void setReadOnly(boolean z) {
        this.readOnly = z;
    }
}
