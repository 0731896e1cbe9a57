/*
 * For each offset of a closes series, computes an oscillator equal to the simple average over sf1
 * points minus the one over sf2 points. It then takes an EMA of that oscillator with period sf3
 * and the gap between the two. The full form clears all three outputs and runs offsets from the
 * highest down to 0, appending as it goes.
 */
package com.veldefen.atas.framework.markets.studies.ian;

import com.veldefen.atas.framework.markets.studies.sma.SmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class IanAlgo extends StudyAlgorithm {
    public IanAlgo(final String code) {
        // Passes the codes of the two algorithms it calls, SMA and EMA, to the base class.
        super(code, new String[]{"SMA", "EMA"});
    }
    
    public final void compute(
       final DoubleSeries source,
       final int sf1,
       final int sf2,
       final int sf3,
       final Duplicable ian_scratch,
       final Duplicable signal_scratch,
       final Duplicable histogram_scratch,
       final int offset,
       final boolean isAppend) {
        if (offset + getRequiredPoints(sf1, sf2, sf3) > source.length()) {
            return;
        }
        final SmaAlgo sma = StudyAlgorithm.SMA;
        final double smaD_scratch = sma.compute(source, sf1, offset);
        final double smaC_scratch = sma.compute(source, sf2, offset);
        double ianDiff = smaD_scratch - smaC_scratch;
        if (isAppend) {
            ian_scratch.append(ianDiff);
        } else {
            ian_scratch.add(ianDiff);
        }
        // The signal needs max(sf1, sf2) + sf3 - 1 points. With defaults 4, 17, 21 and 50 closes,
        // the oscillator fills offsets 33 to 0, but the signal and histogram fill only 13 to 0. At
        // offset 13, the oscillator has received exactly 21 values.
        if (offset + getSourceMinimumPoints(sf1, sf2, sf3) > source.length()) {
            return;
        }
        // Signal line is an EMA of the oscillator itself.
        StudyAlgorithm.EMA.compute(ian_scratch, sf3,
            signal_scratch, 0, isAppend);
        // Reads value() of both series once the EMA step has written to the signal.
        double histogramD_scratch = (ian_scratch.value() - signal_scratch.value());
        if (isAppend) {
            histogram_scratch.append(histogramD_scratch);
        } else {
            histogram_scratch.add(histogramD_scratch);
        }
    }
    public final void compute(
       final DoubleSeries source,
       final int sf1,
       final int sf2,
       final int sf3,
       final Duplicable ian_scratch,
       final Duplicable signal_scratch,
       final Duplicable histogram_scratch) {
        ian_scratch.clear();
        signal_scratch.clear();
        histogram_scratch.clear();
        int i = source.length() - 1;
        if (i < 0) {
            return;
        }
        for (; i >= 0; i--) {
            compute(source, sf1,
                sf2, sf3, ian_scratch,
                signal_scratch, histogram_scratch, i, true);
        }
    }
    public final int getRequiredPoints(
        final int sf1,
        final int sf2,
        final int sf3) {
        return Math.max(sf1, sf2);
    }
    public final int getSourceMinimumPoints(
        final int sf1,
        final int sf2,
        final int sf3) {
        return Math.max(sf1, sf2) + sf3 - 1;
    }
}
