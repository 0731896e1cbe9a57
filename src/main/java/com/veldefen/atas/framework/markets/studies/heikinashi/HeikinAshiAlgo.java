/*
 * Computes Heikin-Ashi candles from four source price series into four output series, indexed by
 * reverse offset with 0 as the newest bar. The eight-argument compute clears the outputs, seeds
 * them with the oldest bar found in every source, then walks toward offset 0, calling the
 * ten-argument compute once per bar. That method derives each candle from the previous output
 * candle and the current source bar. Both methods return early when the shortest source series is
 * shorter than getSourceMinumumPoints.
 */
package com.veldefen.atas.framework.markets.studies.heikinashi;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

/**
 * An algorithm for Heiken-Ashi.
 */
public class HeikinAshiAlgo extends StudyAlgorithm {
    /**
     * @see StudyAlgorithm#StudyAlgorithm(String)
     */
    public HeikinAshiAlgo(final String studyCode) {
        super(studyCode);
    }

    public final void compute(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
                              final DoubleSeries sourceCloses, final Duplicable opens, final Duplicable highs, final Duplicable lows,
                              final Duplicable closes) {
        opens.clear();
        highs.clear();
        lows.clear();
        closes.clear();

        // The shortest of the four source lengths minus one is the oldest offset present in all of
        // them; for example lengths 5, 5, 4 and 5 give i = 3, and any empty source gives -1.
        final int i = Math.min(sourceOpens.length(), Math.min(sourceHighs.length(), Math.min(sourceLows.length(), sourceCloses.length())))
        - this.getSourceMinumumPoints();
        if (i < 0) {
            return;
        }

        // The oldest bar has no previous candle, so its raw source values seed the outputs.
        opens.append(sourceOpens.valueAt(i));
        highs.append(sourceHighs.valueAt(i));
        lows.append(sourceLows.valueAt(i));
        closes.append(sourceCloses.valueAt(i));

        // Walks from offset i - 1 down to 0, and each call appends one candle built from the one
        // before it.
        for (int j = i - 1; j >= 0; j--) {
            this.compute(sourceOpens, sourceHighs, sourceLows, sourceCloses, opens, highs, lows, closes, j, true);
        }
    }

    public final void compute(final DoubleSeries sourceOpens, final DoubleSeries sourceHighs, final DoubleSeries sourceLows,
                              final DoubleSeries sourceCloses, final Duplicable opens, final Duplicable highs, final Duplicable lows,
                              final Duplicable closes, final int offsetReversed, final boolean isLastValueChanged) {
        // Same length guard as the full compute, so an empty source leaves the outputs untouched.
        if (Math.min(sourceOpens.length(), Math.min(sourceHighs.length(), Math.min(sourceLows.length(), sourceCloses.length())))
                - this.getSourceMinumumPoints() < 0) {
            return;
        }

        // without previous values the source values are taken as they are
        if (opens.isValid() || highs.isValid() || lows.isValid() || closes.isValid()) {
            opens.append(sourceOpens.valueAt(offsetReversed));
            highs.append(sourceHighs.valueAt(offsetReversed));
            lows.append(sourceLows.valueAt(offsetReversed));
            closes.append(sourceCloses.valueAt(offsetReversed));
        }
        else {
            // Index of the previous output candle: 0 when a new bar is appended, 1 when add
            // rewrites the newest output slot at index 0.
            final int i = isLastValueChanged ? 0 : 1;

            // With only one output value stored there is no previous candle at index 1, so the raw
            // source values are written with add.
            if (!isLastValueChanged
                    && ((opens.length() == 1) || (highs.length() == 1) || (lows.length() == 1) || (closes.length() == 1))) {
                opens.add(sourceOpens.valueAt(offsetReversed));
                highs.add(sourceHighs.valueAt(offsetReversed));
                lows.add(sourceLows.valueAt(offsetReversed));
                closes.add(sourceCloses.valueAt(offsetReversed));
                return;
            }

            // Worked example: previous HA open 10 and close 11 give haOpen 10.5. Source O=10,
            // H=12, L=9, C=11 give haClose 42 / 4 = 10.5, haHigh max(12, 10.5, 10.5) = 12 and
            // haLow min(9, 10.5, 10.5) = 9.
            final double haOpen = (opens.valueAt(i) + closes.valueAt(i)) / 2d;
            final double haClose = (sourceOpens.valueAt(offsetReversed) + sourceHighs.valueAt(offsetReversed)
                    + sourceLows.valueAt(offsetReversed) + sourceCloses.valueAt(offsetReversed)) / 4d;
            final double haHigh = Math.max(sourceHighs.valueAt(offsetReversed), Math.max(haOpen, haClose));
            final double haLow = Math.min(sourceLows.valueAt(offsetReversed), Math.min(haOpen, haClose));

            // If any of the four values is NaN nothing is written, so that bar is missing from all
            // four outputs and they stay equal in length.
            if (!Double.isNaN(haOpen) && !Double.isNaN(haClose) && !Double.isNaN(haHigh) && !Double.isNaN(haLow)) {
                if (isLastValueChanged) {
                    opens.append(haOpen);
                    highs.append(haHigh);
                    lows.append(haLow);
                    closes.append(haClose);
                }
                else {
                    opens.add(haOpen);
                    highs.add(haHigh);
                    lows.add(haLow);
                    closes.add(haClose);
                }
            }
        }
    }

    public final int getRequiredPoints() {
        return 1;
    }

    /**
     * Both this and getRequiredPoints are fixed at 1, so a single bar in every source series is
     * enough to produce output.
     */
    public final int getSourceMinumumPoints() {
        return 1;
    }

}
