/*
 * Computes a trend-adjusted exponential average from a close series into two outputs, values and
 * trend, indexed by reverse offset with 0 as the newest bar. The full compute clears both outputs
 * and passes each offset, from the oldest to 0, to the incremental compute. That method seeds the
 * oldest point and otherwise blends the close with the previous value plus the previous trend.
 */
package com.veldefen.atas.framework.markets.studies.hema;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class HemaAlgo extends StudyAlgorithm {
    /**
     * @see StudyAlgorithm#StudyAlgorithm(String)
     */
    public HemaAlgo(final String studyCode) {
        super(studyCode);
    }

    public final void compute(final DoubleSeries sourceCloses, final int i, final int j, final Duplicable values,
                              final Duplicable trend) {
        values.clear();
        trend.clear();

        // getRequiredPoints returns 1, so k starts at the oldest offset, length - 1; an empty
        // series gives -1 and leaves the outputs empty.
        int k = sourceCloses.length() - this.getRequiredPoints(i, j);
        if (k < 0) {
            return;
        }

        for (; k >= 0; k--) {
            this.compute(sourceCloses, i, j, values, trend, k, true);
        }
    }

    public final void compute(final DoubleSeries sourceCloses, final int i, final int j, final Duplicable values,
                              final Duplicable trend, final int k, final boolean isLastValueChanged) {
        if ((this.getRequiredPoints(i, j) + k) > sourceCloses.length()) {
            return;
        }

        // the oldest point starts the average with the close and no trend
        if ((sourceCloses.length() - 1) == k) {
            if (isLastValueChanged) {
                values.append(sourceCloses.valueAt(k));
                trend.append(0);
            }
            else {
                values.add(sourceCloses.valueAt(k));
                trend.add(0);
            }
        }
        else {
            // The previous point is at index 0 when a new bar is appended, and at index 1 when add
            // rewrites the newest one.
            final int t = isLastValueChanged ? 0 : 1;

            // Smoothing factors come from the periods: period 89 gives 2 / 90 ≈ 0.0222, and trend
            // period 144 gives 2 / 145 ≈ 0.0138.
            final double alpha = 2d / (1 + i);
            final double trendAlpha = 2d / (1 + j);

            // Example: previous value 100, trend 0 and close 109 with alpha 2/90 give 0.0222 × 109
            // + 0.9778 × 100 = 100.2, and the new trend is 0.0138 × 0.2 ≈ 0.0028.
            final double value = (alpha * sourceCloses.valueAt(k)) + ((1 - alpha) * (values.valueAt(t) + trend
                    .valueAt(t)));
            final double trendValue = (trendAlpha * (value - values.valueAt(t))) + ((1 - trendAlpha) * trend
                    .valueAt(t));

            if (isLastValueChanged) {
                values.append(value);
                trend.append(trendValue);
            }
            else {
                values.add(value);
                trend.add(trendValue);
            }
        }
    }

    public final int getRequiredPoints(final int period, final int trendPeriod) {
        return 1;
    }

    /**
     * Both this and getRequiredPoints ignore the periods and return 1, so one close is enough to
     * start output.
     */
    public final int getSourceMinimumPoints(final int i, final int j) {
        return 1;
    }

}
