/*
 * Copies six price series into six output series, value by value, without changing any value. The
 * per-index overload reads each input at one index and writes it to the matching output, by append
 * during a rebuild and by add otherwise. The full overload clears all outputs, then calls the
 * per-index overload from the last index of closes down to 0.
 */
package com.veldefen.atas.framework.markets.studies.dummy;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class DummyAlgo extends StudyAlgorithm {

    public DummyAlgo(final String shortName) {
        super(shortName);
    }

    public final void compute(final DoubleSeries opens,
            final DoubleSeries highs, final DoubleSeries lows,
            final DoubleSeries closes, final DoubleSeries volumes,
            final DoubleSeries openInterests, final Duplicable outOpens,
            final Duplicable outHighs, final Duplicable outLows,
            final Duplicable outCloses, final Duplicable outVolumes,
            final Duplicable outOpenInterests, final int startIndex,
            final boolean isDataRebuilt) {

        // For any one call, all six outputs take the same branch, so they are written the same
        // way.
        if (isDataRebuilt) {
            outOpens.append(opens.valueAt(startIndex));
            outHighs.append(highs.valueAt(startIndex));
            outLows.append(lows.valueAt(startIndex));
            outCloses.append(closes.valueAt(startIndex));
            outVolumes.append(volumes.valueAt(startIndex));
            outOpenInterests.append(openInterests.valueAt(startIndex));
        } else {
            outOpens.add(opens.valueAt(startIndex));
            outHighs.add(highs.valueAt(startIndex));
            outLows.add(lows.valueAt(startIndex));
            outCloses.add(closes.valueAt(startIndex));
            outVolumes.add(volumes.valueAt(startIndex));
            outOpenInterests.add(openInterests.valueAt(startIndex));
        }

    }

    public final void compute(final DoubleSeries opens,
            final DoubleSeries highs, final DoubleSeries lows,
            final DoubleSeries closes, final DoubleSeries volumes,
            final DoubleSeries openInterests, final Duplicable outOpens,
            final Duplicable outHighs, final Duplicable outLows,
            final Duplicable outCloses, final Duplicable outVolumes,
            final Duplicable outOpenInterests) {

        outOpens.clear();
        outHighs.clear();
        outLows.clear();
        outCloses.clear();
        outVolumes.clear();
        outOpenInterests.clear();

        // Only closes sets the range. The other five inputs are read at the same indexes, so each
        // must hold at least as many values. An empty closes series leaves all six outputs
        // cleared.
        int startIndex = closes.length() - 1;

        if (startIndex < 0) {
            return;
        }

        // With 3 closes, the loop visits indexes 2, 1 and 0 and appends three values to each
        // output.
        for (; startIndex >= 0; startIndex--) {
            this.compute(opens, highs, lows, closes, volumes, openInterests,
                    outOpens, outHighs, outLows, outCloses, outVolumes,
                    outOpenInterests, startIndex, true);
        }
    }

    /**
     * One point is enough whatever the period, because each output value needs only the input
     * values at its own index.
     */
    public int getSourceMinimumPoints(final int period) {

        return 1;
    }
}
