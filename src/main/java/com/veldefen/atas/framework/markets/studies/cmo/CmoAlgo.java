package com.veldefen.atas.framework.markets.studies.cmo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * The Class CmoAlgo.
 *
 */
public class CmoAlgo extends StudyAlgorithm {

    /**
     * Instantiates a new Cmo algorithm.
     *
     * @param code the code
     */
    public CmoAlgo(final String code) {
        super(code);
    }

    /**
     * Processes one close pair: point fromIndex against point fromIndex + 1. It records the move
     * and, once period moves are stored, emits a CMO value. isNewUpdate chooses append over add
     * for both the scratch series and the output.
     */
    public final void compute(final DoubleSeries sourceCloses,
                              final int period,
                              final Duplicable tempUp,
                              final Duplicable tempDown,
                              final Duplicable cmo,
                              final int fromIndex,
                              final boolean isNewUpdate) {

        //Lets make sure we have the source and destination series big enough to accommodate output calculations.
        if (fromIndex + getRequiredPoints(period) > sourceCloses.length()) {
            // Fewer than two closes from fromIndex on means there is no pair, so nothing is
            // stored.
            return;
        }

        //We have enough source points to calculate a new output value, do the calculations.

        final double diff = sourceCloses.valueAt(fromIndex + 1) - sourceCloses.valueAt(fromIndex);
        final double upMove = Math.max(diff, 0);
        // Together with the swapped stores below, tempUp receives max(valueAt(fromIndex) -
        // valueAt(fromIndex + 1), 0) and tempDown receives the opposite. For example, with
        // valueAt(0)=10 and valueAt(1)=12, tempUp gets 0 and tempDown gets 2.
        final double downMove = Math.max(sourceCloses.valueAt(fromIndex) - sourceCloses.valueAt(fromIndex + 1), 0);

        if (isNewUpdate) {
            tempUp.append(downMove);
            tempDown.append(upMove);
        } else {
            tempUp.add(downMove);
            tempDown.add(upMove);
        }

        // The first period - 1 moves produce no output. This is why period + 1 closes are needed
        // before the first CMO value.
        if (period > tempUp.length()) {
            return;
        }

        double sumCurrentUp = 0;
        double sumCurrentDown = 0;

        // This re-sums the last period moves on every call, so each step costs O(period).
        for (int i = 0; i < period; i++) {
            sumCurrentUp = sumCurrentUp + tempUp.valueAt(i);
            sumCurrentDown = sumCurrentDown + tempDown.valueAt(i);
        }
        double nextCmo;
        final double totalMove = sumCurrentUp + sumCurrentDown;
        // When the window total is zero, as with flat closes, the output is 0 instead of a
        // division by zero.
        if (Math.abs(totalMove) < .00000001) {
            nextCmo = 0.0;
        } else {
            // Example: an up sum of 30 and a down sum of 10 give 100 * 20 / 40 = 50. The result
            // always lies within -100..100.
            nextCmo = 100 * ((sumCurrentUp - sumCurrentDown) / totalMove);
        }
        if (isNewUpdate) {
            cmo.append(nextCmo);
        } else {
            cmo.add(nextCmo);
        }
    }

    public final void compute(final DoubleSeries sourceSeries,
                              final int period,
                              final Duplicable tempUp,
                              final Duplicable tempDown,
                              final Duplicable cmo) {

        // All three series are emptied first so the replay below starts from no stored moves.
        cmo.clear();

        //-*-*- Clear the temp holders
        tempUp.clear();
        tempDown.clear();

        //We may have to return here - we don't have enough source points to calculate any output series values.
        int fromIndex = sourceSeries.length() - getRequiredPoints(period);
        // Fewer than two closes leaves every series empty.
        if (fromIndex < 0) {
            return;
        }

        // This walks from the oldest pair (length - 2) down to 0, appending each time. For 15
        // closes that is 14 calls, and with period 14 only the last call emits a value.
        while (fromIndex >= 0) {
            compute(sourceSeries, period, tempUp, tempDown, cmo, fromIndex--, true);
        }
    }

    public final int getRequiredPoints(final int period) {
        return 2;
    }

    /**
     * One close more than the period, because period moves need period + 1 closes. Period 14 needs
     * 15.
     */
    public final int getSourceMinimumPoints(final int period) {
        return period + 1;
    }
}
