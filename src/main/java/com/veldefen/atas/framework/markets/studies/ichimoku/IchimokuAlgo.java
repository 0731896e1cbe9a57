/*
 * Computes Ichimoku values one bar at a time from highs, lows and closes and writes them into five
 * output series. The per-bar compute takes the midpoint of computeMin over lows and computeMax
 * over highs across period9, period26 and period52 bars for tenkan, kinjun and span B. It averages
 * tenkan and kinjun for span A and copies the close as chikou, writing each value only when enough
 * bars exist from startIndex. The full compute clears the outputs and calls the per-bar compute
 * for every index from the highest usable one down to 0, with prepend set.
 */
package com.veldefen.atas.framework.markets.studies.ichimoku;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class IchimokuAlgo extends StudyAlgorithm {

    /**
     * Example: a computeMin of 95 over lows and a computeMax of 105 over highs give 100. A NaN
     * from either side gives NaN rather than half an average.
     */
    private final double computeMedian(final DoubleSeries highs, final DoubleSeries lows, final int period, final int indexFromLeft) {
        final double min = computeMin(lows, period, indexFromLeft);
        final double max = computeMax(highs, period, indexFromLeft);

        return (Double.isNaN(min) || Double.isNaN(max)) ? Double.NaN : ((min + max) / 2);
    }

    public IchimokuAlgo(final String code) {
        super(code);
    }

    public final void compute(final DoubleSeries input1, final DoubleSeries input2, final DoubleSeries input3, final int period9, final int period26,
        final int period52, final Duplicable output1, final Duplicable output2, final Duplicable output3, final Duplicable output4,
        final Duplicable output5, final int startIndex, final boolean prepend) {

        double tenkan = Double.NaN;
        double kinjun = Double.NaN;
        // Chikou is the close at startIndex. Because getRequiredPoints is 1, it is written
        // whenever startIndex lies inside all three inputs.
        if (getRequiredPoints(period9, period26, period52) + startIndex <= Math.min(input1.length(), Math.min(input2.length(), input3.length()))) {
            final double chikou = input3.valueAt(startIndex);
            if (prepend) {
                output3.append(chikou);
            } else {
                output3.add(chikou);
            }
        }

        // Tenkan needs period9 bars starting at startIndex. With 30 bars and period9 of 9, values
        // are produced only for startIndex 0 to 21.
        if (startIndex + period9 <= Math.min(input1.length(), input2.length())) {
            tenkan = computeMedian(input1, input2, period9, startIndex);
            if (prepend) {
                output1.append(tenkan);
            } else {
                output1.add(tenkan);
            }
        }

        if (startIndex + period26 <= Math.min(input1.length(), input2.length())) {
            kinjun = computeMedian(input1, input2, period26, startIndex);
            if (prepend) {
                output2.append(kinjun);
            } else {
                output2.add(kinjun);
            }
        }

        // Whenever this condition holds, both earlier ones did too, so span A averages the tenkan
        // and kinjun just computed for this bar. For example, tenkan 10 and kinjun 12 give 11.
        if (startIndex + Math.max(period9, period26) <= Math.min(input1.length(), input2.length())) {
            final double span = (tenkan + kinjun) / 2;
            if (prepend) {
                output4.append(span);
            } else {
                output4.add(span);
            }
        }

        // Span B uses the longest window, so it starts producing values last. With 60 bars and
        // period52 of 52, only startIndex 0 to 8 get one.
        if (startIndex + period52 <= Math.min(input1.length(), input2.length())) {
            final double senkouSpanB = computeMedian(input1, input2, period52, startIndex);
            if (prepend) {
                output5.append(senkouSpanB);
            } else {
                output5.add(senkouSpanB);
            }
        }
    }

    public final void compute(final DoubleSeries input1, final DoubleSeries input2, final DoubleSeries input3, final int period1, final int period2,
        final int period3, final Duplicable output1, final Duplicable output2, final Duplicable output3, final Duplicable output4, final Duplicable output5) {
        output1.clear();
        output2.clear();
        output3.clear();
        output4.clear();
        output5.clear();

        // from is the highest index visited. Closes of length 30 give 29. An empty closes series
        // gives -1, and the method returns with all outputs left cleared.
        final int from = input3.length() - getRequiredPoints(period1, period2, period3);
        if (from < 0) {
            return;
        }

        // Each iteration passes prepend true and steps from the highest index down to 0.
        for (int i = from; i >= 0; --i) {
            compute(input1, input2, input3, period1, period2, period3, output1, output2, output3, output4, output5, i, true);
        }
    }

    public final int getRequiredPoints(final int period9, final int period26, final int period52) {
        return 1;
    }

    /**
     * With the default periods 9, 26 and 52 this gives 53.
     */
    public final int getSourceMinimumPoints(final int period9, final int period26, final int period52) {
        return Math.max(period9, Math.max(period26, period52)) + 1;
    }
}
