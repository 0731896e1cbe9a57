/*
 * OsmaAlgo computes, for each position, the SMA of firstPeriod closes minus the mean of the same
 * SMA taken at the secondPeriod positions just past it. Every average is delegated to
 * StudyAlgorithm.SMA, and a position needs firstPeriod + secondPeriod closes. The full compute
 * clears the destination and walks shift down to 0; the shift-based compute writes one value, or
 * nothing when the result is NaN.
 */
package com.veldefen.atas.framework.markets.studies.osma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class OsmaAlgo extends StudyAlgorithm {

    // Current SMA minus the average of the SMAs over the previous secondPeriod bars
    private final double compute(
            final DoubleSeries sourceCloses,
            final int firstPeriod,
            final int secondPeriod,
            final int shift
            ) {

        double sum = 0;
        // Example: firstPeriod 12, secondPeriod 26, shift 0 sums the 12-bar SMAs at shifts 1
        // through 26.
        for (int i = 0; i < secondPeriod; i++) {
            sum += StudyAlgorithm.SMA.compute(sourceCloses, firstPeriod, shift + i + 1);
        }
        
        // A single NaN average makes the whole sum NaN, so one check covers all of them; the
        // current SMA below is not checked on its own.
        if(Double.isNaN(sum)) {
            return Double.NaN;
        }

        final double sma = StudyAlgorithm.SMA.compute(sourceCloses, firstPeriod, shift);

        // Example: current SMA 101 and a sum of 2600 over 26 give 101 - 100 = 1.
        return sma - sum / secondPeriod;
    }
    
    public final void compute(
            final DoubleSeries sourceCloses,
            final int firstPeriod,
            final int secondPeriod,
            final Duplicable destinationSeries,
            final int shift,
            final boolean isNewBar
            ) {

        // Example: 38 closes with periods 12 and 26 allow shift 0, while shift 1 needs 39 and
        // returns without writing.
        if (sourceCloses.length() < (shift + getRequiredPoints(firstPeriod, secondPeriod))) {
            return;
        }

        final double diff = compute(sourceCloses, firstPeriod, secondPeriod, shift);
        
        // Skipping NaN means the destination can hold fewer values than the shifts visited.
        if(Double.isNaN(diff)) {
            return;
        }
        
        if(isNewBar) {
            destinationSeries.append(diff);
        } else {
            destinationSeries.add(diff);
        }
    }

    public final void compute(
            final DoubleSeries sourceCloses,
            final int firstPeriod,
            final int secondPeriod,
            final Duplicable destinationSeries) {


        destinationSeries.clear();
        // Example: 40 closes with periods 12 and 26 give limit 2, so shifts 2, 1 and 0 are
        // computed.
        final int limit = sourceCloses.length() - getRequiredPoints(firstPeriod, secondPeriod);
        if (limit < 0) {
            return;
        }

        for (int shift=limit; shift >= 0 ; shift--){
            compute(sourceCloses, firstPeriod, secondPeriod, destinationSeries, shift, true);
        }
    }

    public OsmaAlgo(String code) {
        // Passes the study code and a one-element array naming SMA to the base class.
        super(code, new String[] {"SMA"});
    }

    public int getRequiredPoints(int firstPeriod, int secondPeriod) {
        // The oldest average read, at shift + secondPeriod, reaches back firstPeriod more closes;
        // hence the sum.
        return firstPeriod + secondPeriod;
    }

    public int getSourceMinimumPoints(int firstPeriod, int secondPeriod) {
        return firstPeriod + secondPeriod;
    }
}
