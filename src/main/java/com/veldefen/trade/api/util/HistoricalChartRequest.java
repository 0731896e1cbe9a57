/*
 * Describes a chart history query: symbol, timescale, number of points, end date and whether to
 * use a subscription. The two constructors set the same fields, except that the deprecated one
 * stores a price side and the other stores a chart field. Whichever of those two is not passed
 * stays null. setField is the only mutator, so every other value is fixed once the request is
 * built.
 */
package com.veldefen.trade.api.util;

import com.veldefen.trade.api.price.PriceSide;

/**
 * Request parameters for historical chart data.
 *
 */
public class HistoricalChartRequest {

    private String symbol;
    /**
     * Set only by the deprecated constructor; null after the other one.
     */
    @Deprecated
    private PriceSide priceSide;
    private long timescale;
    private int historicalPoints;
    private int endDate;
    private boolean useSubscription;
    /**
     * Null after the deprecated constructor until setField is called.
     */
    private InstrumentChartParameters.InstrumentChartField field;

    @Deprecated
    public HistoricalChartRequest(String symbol, PriceSide priceSide, long timescale, int historicalPoints, int endDate, boolean useSubscription) {
        this.symbol = symbol;
        this.priceSide = priceSide;
        this.timescale = timescale;
        this.historicalPoints = historicalPoints;
        this.endDate = endDate;
        this.useSubscription = useSubscription;
    }

    public HistoricalChartRequest(String symbol, InstrumentChartParameters.InstrumentChartField field, long timescale, int historicalPoints, int endDate, boolean useSubscription) {
        this.symbol = symbol;
        this.field = field;
        this.timescale = timescale;
        this.historicalPoints = historicalPoints;
        this.endDate = endDate;
        this.useSubscription = useSubscription;
    }

    public int getEndDate() {
        return endDate;
    }

    public InstrumentChartParameters.InstrumentChartField getField() {
        return field;
    }

    public int getHistoricalPoints() {
        return historicalPoints;
    }

    @Deprecated
    public PriceSide getPriceSide() {
        return priceSide;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTimescale() {
        return timescale;
    }

    public boolean isUseSubscription() {
        return useSubscription;
    }

    /**
     * Lets a request built with the deprecated constructor gain a chart field afterwards.
     */
    public void setField(InstrumentChartParameters.InstrumentChartField field) {
        this.field = field;
    }
}
