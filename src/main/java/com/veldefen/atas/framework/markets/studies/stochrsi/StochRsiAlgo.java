/*
 * Computes stochastic RSI from a close series in three chained steps: RSI into working series, a
 * fast stochastic of that RSI into K, and an EMA of K into D. The single-index form runs one step
 * and stops early while there is not yet enough RSI or K history. The rebuild form clears every
 * series and calls the single-index form for each usable index with duplicate set.
 */
package com.veldefen.atas.framework.markets.studies.stochrsi;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

/**
 * Stochastic RSI: %K is the fast stochastic of the RSI series over the period,
 * %D is the exponential moving average of %K over maPeriod.
 */
public class StochRsiAlgo extends StudyAlgorithm {

    public void compute(
            final DoubleSeries sourceCloses,
            final int period,
            final double smoothFactor,
            final int maPeriod,
            final Duplicable tempRsiGain,
            final Duplicable tempRsiLoss,
            final Duplicable tempRsi,
            final Duplicable targetK,
            final Duplicable targetD,
            final int dataIndex,
            final boolean duplicate) {

        // Needs period points from dataIndex; maPeriod does not enter this check.
        if (dataIndex + getRequiredPoints(period, maPeriod) > sourceCloses.length()) {
            return;
        }

        StudyAlgorithm.RSI.compute(
                sourceCloses,
                period,
                tempRsiGain,
                tempRsiLoss,
                tempRsi,
                dataIndex,
                duplicate);

        // No K value is written until tempRsi holds more than period values, for example at least
        // 15 for period 14.
        if (tempRsi.length() <= period) {
            return;
        }

        // tempRsi is passed as highs, lows and closes, so PKF works on the RSI values alone, at
        // position 0 over period values.
        final double stoch = StudyAlgorithm.PKF.compute(
                tempRsi, tempRsi, tempRsi, period, 0);

        if (duplicate) {
            targetK.append(stoch);
        } else {
            targetK.add(stoch);
        }

        // D starts only once K holds maPeriod values, which is 3 with the defaults.
        if (targetK.length() < maPeriod) {
            return;
        }

        // The precomputed smoothFactor is passed along with maPeriod.
        StudyAlgorithm.EMA.compute(targetK, maPeriod, smoothFactor, targetD, 0, duplicate);
    }

    public void compute(
            final DoubleSeries sourceCloses,
            final int period,
            final double smoothFactor,
            final int maPeriod,
            final Duplicable tempRsiGain,
            final Duplicable tempRsiLoss,
            final Duplicable tempRsi,
            final Duplicable targetK,
            final Duplicable targetD) {

        tempRsiGain.clear();
        tempRsiLoss.clear();
        tempRsi.clear();
        targetK.clear();
        targetD.clear();

        // For example, 40 closes with period 14 give maxFrom = 26, so the loop below runs for
        // indexes 25 down to 0.
        final int maxFrom = sourceCloses.length() - getRequiredPoints(period, maPeriod);
        if (maxFrom < 0) {
            return;
        }

        for (int i = maxFrom - 1; i >= 0; i--) {
            compute(
                    sourceCloses,
                    period,
                    smoothFactor,
                    maPeriod,
                    tempRsiGain,
                    tempRsiLoss,
                    tempRsi,
                    targetK,
                    targetD,
                    i,
                    true);
        }

    }

    public StochRsiAlgo(final String code) {
        super(code, new String[]{"RSI", "PKF", "EMA"});
    }

    public final int getRequiredPoints(final int period, final int maPeriod) {
        return period;
    }

    public final int getSourceMinimumPoints(final int period, final int maPeriod) {
        // Two periods, one for RSI and one for the stochastic, plus maPeriod for the EMA: 14 + 14
        // + 3 = 31 with the defaults.
        return period + period + maPeriod;
    }
}
