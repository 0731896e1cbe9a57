/*
 * OscAlgo computes, for each position, the short SMA minus the long SMA as a percentage of the
 * short SMA, delegating every average to StudyAlgorithm.SMA. The full compute clears the
 * destination and walks shift from the largest usable value down to 0, appending one value per
 * shift. The shift-based compute writes one value and is what updateData calls with shift 0. A
 * position needs max(longPeriod, shortPeriod) closes.
 */
package com.veldefen.atas.framework.markets.studies.osc;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class OscAlgo extends StudyAlgorithm {

    // Percentage difference of the short SMA against the long SMA
    private final double compute(
            final DoubleSeries sourceCloses,
            final int longPeriod,
            final int shortPeriod,
            final int shift
            ) {

        SmaAlgo smaAlgo = StudyAlgorithm.SMA;

        // Example: short SMA 105 and long SMA 100 give (105 - 100) / 105 * 100 ≈ 4.76; the divisor
        // is the short SMA, not the long one.
        return (smaAlgo.compute(sourceCloses, shortPeriod, shift) - smaAlgo.compute(sourceCloses, longPeriod, shift)) 
                / smaAlgo.compute(sourceCloses, shortPeriod, shift) * 100;
    }

    public final void compute(
            final DoubleSeries sourceCloses,
            final int longPeriod,
            final int shortPeriod,
            final Duplicable destinationSeries,
            final int shift,
            final boolean isNewBar
            ) {

        // Example: 30 closes, long 28, shift 3 gives 31 > 30, so the destination is left untouched
        // rather than filled with a partial average.
        if ((shift + getRequiredPoints(longPeriod, shortPeriod)) > sourceCloses.length() ) {
            return;
        }

        final double diff = compute(sourceCloses, longPeriod, shortPeriod, shift);
        // A new bar gets a fresh element through append; otherwise add is called with the
        // recomputed value.
        if(isNewBar) {
            destinationSeries.append(diff);
        } else {
            destinationSeries.add(diff);
        }
    }

    public final void compute(
            final DoubleSeries sourceCloses,
            final int longPeriod,
            final int shortPeriod,
            final Duplicable destinationSeries) {


        // Cleared before the length check, so too short a source leaves an empty series instead of
        // stale values.
        destinationSeries.clear();
        // Example: 30 closes with periods 28 and 14 give limit 2, so shifts 2, 1 and 0 are
        // computed; exactly 28 closes give limit 0 and one value.
        final int limit = sourceCloses.length() - getRequiredPoints(longPeriod, shortPeriod);
        if (limit < 0) {
            return;
        }

        for (int shift=limit; shift >= 0 ; shift--){
            compute(sourceCloses, longPeriod, shortPeriod, destinationSeries, shift, true);
        }
    }

    public OscAlgo(final String code) {
        // Passes the study code and a one-element array naming SMA to the base class.
        super(code,  new String[] {"SMA"});
    }

    public final int getRequiredPoints(final int longPeriod, final int shortPeriod) {
        // The two periods may come in either order; the larger one sets the window, so 28 and 14
        // need 28 points.
        return Math.max(longPeriod, shortPeriod);
    }
    
    public final int getSourceMinimumPoints(final int longPeriod, final int shortPeriod) {
        return Math.max(longPeriod, shortPeriod);
    }
}
