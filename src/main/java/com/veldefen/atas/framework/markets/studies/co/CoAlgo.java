package com.veldefen.atas.framework.markets.studies.co;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * The Class CoAlgo.
 * Difference between the short and the long EMA of the A/D series.
 *
 */
public class CoAlgo extends StudyAlgorithm {

    /**
     * Instantiates a new Co algorithm.
     *
     * @param code the code
     */
    public CoAlgo(final String code) {
        super(code, new String[]{"AD", "EMA"});
    }

    /**
     * One step: it extends the A/D, extends each EMA once the A/D is long enough, then stores
     * short EMA minus long EMA. All four sources are bounded by the shortest of them.
     */
    public final void compute(final DoubleSeries sourceHighs,
                              final DoubleSeries sourceLows,
                              final DoubleSeries sourceCloses,
                              final DoubleSeries sourceVolumes,
                              final int longPeriod,
                              final double longSmoothFactor,
                              final int shortPeriod,
                              final double shortSmoothFactor,
                              final Duplicable ad,
                              final Duplicable longEma,
                              final Duplicable shortEma,
                              final Duplicable macd,
                              final int fromIndex,
                              final boolean isNewUpdate) {
        //Lets make sure we have the source and destination series big enough to accommodate output calculations.
        if (fromIndex + getRequiredPoints(longPeriod, shortPeriod) > Math.min(Math.min(sourceHighs.length(), sourceLows.length()), Math.min(sourceCloses.length(), sourceVolumes.length()))) {
            // No point at fromIndex in the shortest source series, so nothing is stored, not even
            // A/D.
            return;
        }
        //We have enough source points to calculate a new output value, do the calculations.

        //*** Compute A/D (later we will need it)
        StudyAlgorithm.AD.compute(sourceHighs, sourceLows, sourceCloses, sourceVolumes, ad, fromIndex, isNewUpdate);

        //*** Compute EMA for short and long period on A/D
        final EmaAlgo emaAlgo = StudyAlgorithm.EMA;


        //***** Very similar to EMA but applied on A/D series
        if (emaAlgo.getSourceMinimumPoints(shortPeriod) <= ad.length()) {
            // Each EMA is skipped until the A/D has enough points for its own period, so the short
            // EMA starts earlier than the long one.
            emaAlgo.compute(ad, shortPeriod, shortSmoothFactor, shortEma, 0, isNewUpdate);
        }
        if (emaAlgo.getSourceMinimumPoints(longPeriod) <= ad.length()) {
            emaAlgo.compute(ad, longPeriod, longSmoothFactor, longEma, 0, isNewUpdate);
        }

        //*** Verify size once again
        if (fromIndex + getSourceMinimumPoints(longPeriod, shortPeriod) > Math.min(Math.min(sourceHighs.length(), sourceLows.length()), Math.min(sourceCloses.length(), sourceVolumes.length()))) {
            // Output waits until the longer period fits. For example, with 20 points and periods
            // 10 and 3, the rebuild emits values only for fromIndex 10..0, which is 11 values.
            return;
        }

        //*** Calculate final value
        final double nextValue = shortEma.value() - longEma.value();

        //*** Store new value
        if (isNewUpdate) {
            // This takes the latest value of each EMA, so both must already be populated when the
            // check above passes.
            macd.append(nextValue);
        } else {
            macd.add(nextValue);
        }
    }

    public final void compute(final DoubleSeries sourceHighs,
                              final DoubleSeries sourceLows,
                              final DoubleSeries sourceCloses,
                              final DoubleSeries sourceVolumes,
                              final int longPeriod,
                              final double longSmoothFactor,
                              final int shortPeriod,
                              final double shortSmoothFactor,
                              final Duplicable ad,
                              final Duplicable longEma,
                              final Duplicable shortEma,
                              final Duplicable macd) {

        // All four series are reset so that the replay rebuilds the A/D and both EMAs from
        // scratch.
        ad.clear();
        longEma.clear();
        shortEma.clear();
        macd.clear();

        // Empty source series give -1 here, so all outputs stay cleared.
        int fromIndex = Math.min(Math.min(sourceHighs.length(), sourceLows.length()), Math.min(sourceCloses.length(), sourceVolumes.length())) - getRequiredPoints(longPeriod, shortPeriod);

        //We may have to return here - we don't have enough source points to calculate any output series values.
        if (fromIndex < 0) {
            return;
        }

        // This replays from the oldest point down to index 0, appending each step. A/D comes first
        // in every step because both EMAs read it.
        while (fromIndex >= 0) {
            compute(sourceHighs, sourceLows, sourceCloses, sourceVolumes, longPeriod, longSmoothFactor, shortPeriod, shortSmoothFactor, ad, longEma, shortEma, macd, fromIndex--, true);
        }
    }

    public final int getRequiredPoints(final int longPeriod, final int shortPeriod) {
        return 1;
    }

    /**
     * The larger period is used, so the two periods may be given in either order.
     */
    public final int getSourceMinimumPoints(final int longPeriod, final int shortPeriod) {
        return Math.max(longPeriod, shortPeriod);
    }
}
