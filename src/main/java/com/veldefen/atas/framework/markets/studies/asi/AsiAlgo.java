/*
 * Builds the ASI as a running sum of SI values over open, high, low and close series with a limit
 * move. The six-argument compute restarts the sum at 0 and appends one value per index, from the
 * oldest valid index down to 0. The indexed compute, used for incremental updates, adds one SI
 * term onto a stored earlier value. Two points are required whatever the limit move is.
 */
package com.veldefen.atas.framework.markets.studies.asi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class AsiAlgo extends StudyAlgorithm {
    
    
    //-- <CONSTRUCTORS> -------------------------------------------------------
    public AsiAlgo(final String studyShortName) {
        super(studyShortName);
    }
    //-- </CONSTRUCTORS> ------------------------------------------------------
    
    
    
    
    //-- CACHING LOOPBACK DATA ------------------------------------------------
    public final int getSourceMinimumPoints(final double limitMove) {
        // The limit move does not change the count: two points are required for any value.
        return 2;
    }
    public final int getRequiredPoints(final double limitMove) {
        return 2;
    }
    //-- CACHING LOOPBACK DATA ------------------------------------------------
    
    
    
    
    //-- DOING COMPUTATION ----------------------------------------------------
    public final void compute(final DoubleSeries opens, final DoubleSeries highs,
                              final DoubleSeries lows, final DoubleSeries closes,
                              final double limitMove, final Duplicable main) {
        main.clear();
        // Example: with 10 opens, highs and lows but only 9 closes, idx starts at 9 - 2 = 7, and
        // eight sums are appended for idx 7 down to 0.
        int idx = Math.min(Math.min(opens.length(), highs.length()), Math.min(lows.length(), closes.length())) - getRequiredPoints(limitMove);
        if (idx < 0) return;
        double asi = 0.0D;
        while (idx >= 0) {
            main.append(asi + StudyAlgorithm.SI.compute(opens, highs, lows, closes, limitMove, idx));
            // main.value() is read back as the base for the next SI term, carrying the running
            // total forward.
            asi = main.value();
            idx--;
        }
    }
    public final void compute(final DoubleSeries opens, final DoubleSeries highs,
                              final DoubleSeries lows, final DoubleSeries closes,
                              final double limitMove, final Duplicable main,
                              final int idx, final boolean last) {
        // Skips an index that lacks two points of history within the shortest of the four series.
        if ((idx + getRequiredPoints(limitMove)) > Math.min(Math.min(opens.length(), highs.length()), Math.min(lows.length(), closes.length()))) return;
        // When last is true the base is main.value(); when last is false, valueAt(1) is used
        // instead.
        final double prev = last ? main.value() : main.valueAt(1);
        // A NaN base is treated as 0, so an SI term of 1.5 on a NaN base stores 1.5.
        final double asi = Double.isNaN(prev) ? 0.0D : prev;
        // SI here is the same static StudyAlgorithm.SI used in the full compute, reached through
        // inheritance.
        if (last)   main.append(asi + SI.compute(opens, highs, lows, closes, limitMove, idx));
            else main.add(asi + SI.compute(opens, highs, lows, closes, limitMove, idx));
    }
    //-- DOING COMPUTATION ----------------------------------------------------
    
    
}
