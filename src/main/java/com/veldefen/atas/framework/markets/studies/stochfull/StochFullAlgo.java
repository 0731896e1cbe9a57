/*
 * Computes the full stochastic K and D series from close, high and low series, either for a single
 * source index or as a full rebuild over every usable index. The single-index form averages y PKF
 * values, writes the result to K and then lets SMA derive D from K. The rebuild form clears both
 * outputs and calls the single-index form repeatedly with duplicate set.
 */
package com.veldefen.atas.framework.markets.studies.stochfull;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

/**
 * Full stochastic: %K is the average of y fast %K values over x periods,
 * %D is the z-period simple moving average of %K.
 */
public class StochFullAlgo extends StudyAlgorithm {

    public final void compute(
            final DoubleSeries sourceCloses,
            final DoubleSeries sourceHighs,
            final DoubleSeries sourceLows,
            final int x,
            final int y,
            final int z,
            final Duplicable targetK,
            final Duplicable targetD,
            final int dataIndex,
            final boolean duplicate) {

        // Needs x + y - 1 points from dataIndex in the shortest of the three series; for example,
        // x=5 and y=8 need 12, so with exactly 12 points only index 0 is computed.
        if (dataIndex + getRequiredPoints(x, y, z) > Math.min(Math.min(sourceHighs.length(), sourceLows.length()), sourceCloses.length())) {
            return;
        }
        double sumPkf = 0;

        // The PKF windows start at dataIndex through dataIndex+y-1, and each spans x points, so
        // the last one reaches dataIndex+x+y-2.
        for (int i = 0; i < y; i++) {
            sumPkf += StudyAlgorithm.PKF.compute(sourceHighs, sourceLows, sourceCloses, x, dataIndex + i);
        }
        final double fullK = sumPkf / y;

        if (duplicate) {
            targetK.append(fullK);
        } else {
            targetK.add(fullK);
        }

        // D is recomputed at position 0 of K over z values each time a K value is written.
        StudyAlgorithm.SMA.compute(targetK, z, targetD, 0, duplicate);
    }

    public final void compute(
            final DoubleSeries sourceCloses,
            final DoubleSeries sourceHighs,
            final DoubleSeries sourceLows,
            final int x,
            final int y,
            final int z,
            final Duplicable targetK,
            final Duplicable targetD) {

        targetK.clear();
        targetD.clear();

        // For example, 20 points with x=5 and y=8 give maxFrom = 20 - 12 = 8, so indexes 8 down to
        // 0 produce 9 K values.
        final int maxFrom = Math.min(Math.min(sourceHighs.length(), sourceLows.length()), sourceCloses.length()) - getRequiredPoints(x, y, z);
        if (maxFrom < 0) {
            return;
        }

        // The descending order means the value for index 0 is the last one written to K and D.
        for (int i = maxFrom; i >= 0; i--) {
            compute(sourceCloses, sourceHighs, sourceLows, x, y, z, targetK, targetD, i, true);
        }
    }

    public StochFullAlgo(final String code) {
        super(code, new String[]{"PKF", "SMA"});
    }

    public final int getRequiredPoints(final int x, final int y, final int z) {
        return x + y - 1;
    }

    /**
     * Adds z - 1 to the required points so that D's z-value average has enough K values; the
     * defaults 5, 8 and 3 give 14.
     */
    public final int getSourceMinimumPoints(final int x, final int y, final int z) {
        return x + y + z - 2;
    }
}
