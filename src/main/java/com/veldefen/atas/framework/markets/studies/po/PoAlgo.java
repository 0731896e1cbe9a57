/*
 * Computes a projection oscillator. For each index it builds projection bands from highs and lows,
 * places the close between the lower and upper band on a 0 to 100 scale, and stores that value and
 * the value minus basis. The signal is an EMA of the oscillator, and the difference is the
 * oscillator minus the signal. The full compute clears all nine series and then calls the
 * per-index compute from the top index down to 0 in append mode.
 */
package com.veldefen.atas.framework.markets.studies.po;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PoAlgo extends StudyAlgorithm
{
    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes, int period, int basis, int signalPeriod,
                              final Duplicable tempSlopeHigh, final Duplicable tempSlopeLow, final Duplicable tempUpper, final Duplicable tempLower,
                              final Duplicable tempAverage, final Duplicable tempProjectionOscillator,
                              final Duplicable oscillator,final Duplicable signal,final Duplicable difference) {
        // clear and validate
        tempSlopeHigh.clear();
        tempSlopeLow.clear();
        tempUpper.clear();
        tempLower.clear();
        tempAverage.clear();
        tempProjectionOscillator.clear();
        oscillator.clear();
        signal.clear();
        difference.clear();
        // The start index uses only the highs and lows lengths, not the required points. Indices
        // too deep for the period are skipped by the per-index check instead. Example: 20 bars
        // with period 14 give nBegin=19, but only indices 5 through 0 pass, since each needs 15
        // bars.
        final int nBegin = Math.min(highs.length(), lows.length()) - 1;
        if (nBegin < 0) {
            return;
        }
        // process
        for (int i = nBegin; i >= 0; i--) {
            compute(highs, lows, closes, period, basis, signalPeriod, tempSlopeHigh, tempSlopeLow, tempUpper, tempLower, tempAverage, tempProjectionOscillator,
                    oscillator, signal, difference, i, true);
        }
    }

    public final void compute(final DoubleSeries highs, final DoubleSeries lows, final DoubleSeries closes,
                              final int period, final int basis, final int signalPeriod,
                              final Duplicable tempSlopeHigh, final Duplicable tempSlopeLow,
                              final Duplicable tempUpper, final Duplicable tempLower, final Duplicable tempAverage,
                              final Duplicable tempProjectionOscillator,
                              final Duplicable oscillator, final Duplicable signal, final Duplicable difference,
                              final int nIn, final boolean bOnceUpdate) {
        // Validate
        if (getRequiredPoints(period) + nIn > highs.length()) {
            return;
        }

        // The bands must be produced before they are read below.
        StudyAlgorithm.PBANDS.compute(highs, lows, period, tempSlopeHigh, tempSlopeLow, tempUpper, tempLower, tempAverage, nIn, bOnceUpdate);

        // The band width is used only as a zero test, so a flat band gives 0 instead of dividing
        // by zero.
        final double fTemp = tempUpper.value() - tempLower.value();
        final double fPOSC;
        if (fTemp != 0) {
            // Example: lower 10, upper 20, close 15 gives (15-10)*100/10 = 50.
            fPOSC = (closes.valueAt(nIn) - tempLower.value()) * 100.0 / (tempUpper.value() - tempLower.value());
        }else {
            fPOSC = 0;
        }

        // With basis 50, an oscillator of 50 projects to 0. The default basis of 0 leaves the
        // value unchanged.
        final double fOSCP = fPOSC - basis;

        // NaN arises only from NaN inputs, since a zero width already gave 0. Nothing is written
        // for such an index.
        if (Double.isNaN(fPOSC)) {
            return;
        }
        if (bOnceUpdate) {
            tempProjectionOscillator.append(fOSCP);
            oscillator.append(fPOSC);
        } else {
            oscillator.add(fPOSC);
            tempProjectionOscillator.add(fOSCP);
        }

        // Example: signalPeriod 5 gives 2/6 ≈ 0.333. The 1d forces floating-point division, since
        // 2/(5+1) in int arithmetic would be 0.
        final double fMultiplier = 2/(signalPeriod + 1d);

        // The EMA reads the oscillator series, so the oscillator value must be written first.
        StudyAlgorithm.EMA.compute(oscillator, signalPeriod, fMultiplier,signal, 0, bOnceUpdate);


        // This reads the signal value the EMA has just written for this index.
        final double fDif = fPOSC - signal.value();

        if (Double.isNaN(fDif)) {
            return;
        }
        if (bOnceUpdate) {
            difference.append(fDif);
        } else {
            difference.add(fDif);
        }
    }

    public PoAlgo(final String code) {
        // Names the two algorithms compute depends on: PBANDS for the bands and EMA for the
        // signal.
        super(code, new String[]{"PBANDS", "EMA"});
    }

    public int getRequiredPoints(final int period) {
        // Example: period 14 needs 15 bars counted from the index being computed.
        return period+1;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period + 1;
    }

}
