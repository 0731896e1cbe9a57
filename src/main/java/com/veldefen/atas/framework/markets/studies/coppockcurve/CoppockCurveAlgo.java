package com.veldefen.atas.framework.markets.studies.coppockcurve;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Coppock Curve
 * 
 * Weighted moving average of the sum of a long and a short period rate of change.
 */
public class CoppockCurveAlgo extends StudyAlgorithm {

    /**
     * Creating instance
     */
    public CoppockCurveAlgo(final String code) {
        super(code, new String[]{"ROC", "WMA"});
    }

    public final int getRequiredPoints(int rocLongPeriod, int rocShortPeriod, int maPeriod) {
        // A point needs the longer rate-of-change period plus one close; maPeriod is not used
        // here. Example: long 14 and short 11 give 15.
        return Math.max(rocLongPeriod, rocShortPeriod) + 1;
    }

    public final int getSourceMinimumPoints(int rocLongPeriod, int rocShortPeriod, int maPeriod) {
        // The source must also cover maPeriod rate-of-change values before the first average
        // exists. Example: 14 + 10 gives 24.
        return Math.max(rocShortPeriod, rocLongPeriod) + maPeriod;
    }
    
    /**
     * Update Coppock Curve value from source data series
     * 
     * @param sourceCloses
     * @param rocLongPeriod
     * @param rocShortPeriod
     * @param maPeriod
     * @param destRoc
     * @param destCog
     * @param startPosition
     * @param insertToFirst
     */
    public final void compute(final DoubleSeries sourceCloses, int rocLongPeriod, int rocShortPeriod, int maPeriod, final Duplicable destRoc, final Duplicable destCog, final int startPosition, final boolean insertToFirst) {
        // With too few closes from startPosition, neither destRoc nor destCog is written.
        if (startPosition + getRequiredPoints(rocLongPeriod, rocShortPeriod, maPeriod) > sourceCloses.length()) {
           return;
        }
        
        // Both rates of change are taken at the same position and summed.
        double result = ROC.compute(sourceCloses, rocLongPeriod, startPosition) + ROC.compute(sourceCloses, rocShortPeriod, startPosition);
        
        // destRoc is updated before the weighted average runs, so the average reads the new value
        // at index 0.
        if (insertToFirst) {
            destRoc.append(result);
        }
        else {
            destRoc.add(result);
        }
        
        // Until destRoc holds enough sums, destCog is left unchanged, so main starts later than
        // tempRoc.
        if (destRoc.length() < WMA.getSourceMinimumPoints(maPeriod)) {
            return;
        }
        
        // weighted moving average of the summed rates of change
        WMA.compute(destRoc, maPeriod, destCog, 0, insertToFirst);
    }
    
    /**
     * Compute data from source data series into target Coppock Curve data series
     * 
     * @param sourceCloses
     * @param rocLongPeriod
     * @param rocShortPeriod
     * @param maPeriod
     * @param destRoc
     * @param destCog
     * 
     */
    public final void compute(final DoubleSeries sourceCloses, int rocLongPeriod, int rocShortPeriod, int maPeriod, final Duplicable destRoc, final Duplicable destCog) {
        destCog.clear();
        destRoc.clear();
        // Example: 30 closes with 15 required points gives positions 15 down to 0.
        int position = sourceCloses.length() - getRequiredPoints(rocLongPeriod, rocShortPeriod, maPeriod);
        if (position < 0) {
            return;
        }
        
        // Iterating from the highest index down to 0 with insertion at the front leaves the value
        // for position 0 first.
        for (; position >= 0; position--) {
            compute(sourceCloses, rocLongPeriod, rocShortPeriod, maPeriod, destRoc, destCog, position, true);
        }
    }
}
