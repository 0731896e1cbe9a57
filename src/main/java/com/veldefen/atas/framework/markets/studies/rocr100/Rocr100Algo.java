package com.veldefen.atas.framework.markets.studies.rocr100;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * A study algorithm implementation of the Momentum quoted as
 * percentage.
 * <p>
 * The output series is "main", which holds the values of the indicator for each bar of the given source series.
 *
 * @see #compute(DoubleSeries, int, Duplicable)
 * @see #compute(DoubleSeries, int, Duplicable, int, boolean)
 */
public class Rocr100Algo extends StudyAlgorithm {

    /**
     * Computes the Momentum study (expressed as a percentage) using the given {@code source}, {@code period} and stores it in the {@code main} output series
     * holder.
     * <p>
     * The process starts at the oldest point specified by {@link #getRequiredPoints(int)}. The computation fails and the result is discarded if there are not
     * enough source points to satisfy the lookback requirement.
     *
     * @param source the source series that must have enough points to satisfy the lookback requirement of this study.
     * @param period the period that controls the oldest points of the source series that contribute to the computed output.
     * @see #getRequiredPoints(int)
     */
    public final void compute(final DoubleSeries source, final int period, final Duplicable main) {
        // Cleared first, so a source that is too short leaves an empty series rather than stale
        // values.
        main.clear();
        // Start at the highest index that still has a point period places further on. For example,
        // 15 closes with period 10 give i = 15 - 11 = 4, so points 4..0 are appended in that
        // order.
        int i = source.length() - getRequiredPoints(period);
        if (i<0) return;//fail - discard result
        for (; i>=0; i--) {
            compute(source, period, main, i, true);
        }
    }

    /**
     * Updates the Momentum study (expressed as a percentage) using the given {@code source} with the given {@code period} starting at the given {@code point} number.
     *
     * @param source the source series that must have enough points to satisfy the lookback requirement of this study starting from the given {@code point}.
     * @param period the period that controls the oldest points of the source series that contribute to the computed output.
     * @param point  the point number in the source series where the computation starts.
     * @param append if {@code true}, the result is appended to the output series, {@code false} otherwise.
     * @see #getRequiredPoints(int)
     */
    public final void compute(final DoubleSeries source, final int period, final Duplicable main, int point, final boolean append) {
        // Point needs indexes point..point+period to exist. For example, point 0 with period 10
        // needs at least 11 closes.
        if (getRequiredPoints(period)+point>source.length()) return;//fail - discard result
        final double computed = compute(source, period, point);
        // A zero value at i+period with a non-zero value at i gives an infinity, which is stored.
        // Only 0/0 or NaN inputs give NaN, and those points are dropped without a placeholder.
        if (Double.isNaN(computed)) return;//fail - discard result
        if (append) {
            main.append(computed);//append the point
        } else {
            main.add(computed);//replace the point
        }
    }

    private final double compute(final DoubleSeries source, final int period, final int i) {
        // Point i as a percentage of the point period places further on: 105 against 100 gives
        // 105.0, so 100 means no change.
        return (source.valueAt(i)*100)/source.valueAt(i+period);
    }

    /**
     * Returns the number of source points required by the algorithm for the given period.
     * @param period the period range used for the calculation.
     * @return the number of source points required by the algorithm for the given period.
     */
    public final int getRequiredPoints(final int period) {
        // period+1 because both ends of the span are read: period 10 reads i and i+10.
        return period+1;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period+1;
    }

    /**
     * Constructs the algorithm for the specific study.
     */
    public Rocr100Algo(final String code) {
        super(code);
    }

}
