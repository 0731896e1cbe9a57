/*
 * Holds a trailing stop type with its default fluctuation in points and minimum and maximum point
 * bounds. All four fields are set in a constructor and only read afterwards.
 */
package com.veldefen.trade.api.util;

import com.veldefen.trade.commons.order.TrailingType;

public class TrailingStopTypePreferences {

    private TrailingType trailingStopType;
    /**
     * The default is a double while the two bounds are whole points.
     */
    private double defaultFluctuatePoints;
    private int minFluctuatePoints;
    private int maxFluctuatePoints;

    /**
     * Shorter form delegates with both minimum and maximum set to 0.
     */
    public TrailingStopTypePreferences(TrailingType trailingStopType, double defaultFluctuatePoints) {
        this(trailingStopType, defaultFluctuatePoints, 0, 0);
    }

    public TrailingStopTypePreferences(TrailingType trailingStopType, double defaultFluctuatePoints, int minFluctuatePoints, int maxFluctuatePoints) {
        this.trailingStopType = trailingStopType;
        this.defaultFluctuatePoints = defaultFluctuatePoints;
        this.minFluctuatePoints = minFluctuatePoints;
        this.maxFluctuatePoints = maxFluctuatePoints;
    }

    public double getDefaultFluctuatePoints() {
        return defaultFluctuatePoints;
    }

    /**
     * Pts in these getter names still refers to the minFluctuatePoints and maxFluctuatePoints
     * fields.
     */
    public int getMaxFluctuatePts() {
        return maxFluctuatePoints;
    }

    public int getMinFluctuatePts() {
        return minFluctuatePoints;
    }

    public TrailingType getTrailingStopType() {
        return trailingStopType;
    }
}
