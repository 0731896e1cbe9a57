/*
 * Computes the Aroon oscillator, the AROON up value minus the AROON down value, for each index of
 * a high/low series pair. The six-argument compute clears the outputs and replays the indexed
 * compute from the oldest valid index down to 0, appending each value to main. The indexed form on
 * its own serves incremental updates. Both point-count methods defer to StudyAlgorithm.AROON.
 */
package com.veldefen.atas.framework.markets.studies.aroonoscillator;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class AroonOscillatorAlgo extends StudyAlgorithm {
    
    
    //-- <CONSTRUCTORS> -------------------------------------------------------
    public AroonOscillatorAlgo(final String studyShortName) {
        // Besides the short name, the superclass receives the AROON code, the algorithm this class
        // draws its up and down values from.
        super(studyShortName, new String[] { "AROON" });
    }
    //-- </CONSTRUCTORS> ------------------------------------------------------
    
    
    
    
    //-- CACHING LOOPBACK DATA ------------------------------------------------
    public final int getSourceMinimumPoints(final int periods) {
        return StudyAlgorithm.AROON.getSourceMinimumPoints(periods);
    }
    public final int getRequiredPoints(final int periods) {
        // Returns the same count as getSourceMinimumPoints, so the start index of a full rebuild
        // always passes the range check in the indexed compute.
        return StudyAlgorithm.AROON.getSourceMinimumPoints(periods);
    }
    //-- CACHING LOOPBACK DATA ------------------------------------------------
    
    
    
    
    //-- DOING COMPUTATION ----------------------------------------------------
    public final void compute(final DoubleSeries highs, final DoubleSeries lows,
                              final int periods,
                              final Duplicable aroonUp, final Duplicable aroonDown,
                              final Duplicable main) {
        aroonUp.clear();
        aroonDown.clear();
        main.clear();
        // Example: with 30 highs, 30 lows and a minimum of 26 points, idx starts at 4, and the
        // loop appends five values for idx 4, 3, 2, 1 and 0.
        int idx = Math.min(highs.length(), lows.length()) - getSourceMinimumPoints(periods);
        // With too little data, all three outputs stay empty after the clears above.
        if (idx < 0) return;
        while (idx >= 0) {
            compute(highs, lows, periods, aroonUp, aroonDown, main, idx--, true);
        }
    }
    public final void compute(final DoubleSeries highs, final DoubleSeries lows,
                              final int periods,
                              final Duplicable aroonUp, final Duplicable aroonDown,
                              final Duplicable main,
                              final int idx, final boolean last) {
        // Skips any index whose lookback would run past the end of the shorter of the two series.
        if ((idx + getRequiredPoints(periods)) > Math.min(highs.length(), lows.length())) return;
        final double aroonValue =
                StudyAlgorithm.AROON.computeUp(highs, lows, periods, idx) -
                StudyAlgorithm.AROON.computeDown(highs, lows, periods, idx);
        // last chooses append over add; the full rebuild always passes true.
        if (last) main.append(aroonValue);
        else {
            main.add(aroonValue);
        }
    }
    
    //-- DOING COMPUTATION ----------------------------------------------------
    
    
}
