/*
 * Computes moving-average bands one point per call: the SMA of the closes over envelopePeriod at a
 * given shift becomes main, and up and low sit bandDistance percent above and below it. The
 * rebuild overload clears the series and walks shift down to 0, appending each point.
 */
package com.veldefen.atas.framework.markets.studies.maeb;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MaebAlgo extends StudyAlgorithm {
    public MaebAlgo(String code) {
        super(code, new String[]{"SMA"});
    }

    public final void compute(final DoubleSeries sourceCloses, final int envelopePeriod, final double bandDistance, final Duplicable up, final Duplicable main,
            final Duplicable low, int shift, final boolean forward) {
        if (this.getRequiredPoints(envelopePeriod, bandDistance) + shift > sourceCloses.length()) {
            return;
        }
        final double maValue = StudyAlgorithm.SMA.compute(sourceCloses, envelopePeriod, shift);
        // The offset is a percentage of the average: maValue 200 with bandDistance 0.5 gives s1 =
        // 1.0, so up is 201 and low is 199.
        final double s1 = (bandDistance * maValue) / 100;
        final double upperValue = maValue + s1;
        final double dowmValue = maValue - s1;
        // A NaN average writes nothing to any series, keeping the three the same length.
        if (Double.isNaN(maValue)) {
            return;
        }
        if (forward) {
            main.append(maValue);
            up.append(upperValue);
            low.append(dowmValue);
        } else {
            main.add(maValue);
            up.add(upperValue);
            low.add(dowmValue);
        }
    }

    public final void compute(final DoubleSeries timeStamps, int envelopePeriod, double bandDistance, final Duplicable up, final Duplicable main, final Duplicable low) {
        main.clear();
        up.clear();
        low.clear();
        // With 25 closes and a period of 20, shift starts at 5, giving six calls for shifts 5 down
        // to 0.
        int shift = timeStamps.length() - envelopePeriod;
        if (shift < 0) {
            return;
        }
        while (shift >= 0) {
            compute(timeStamps, envelopePeriod, bandDistance, up, main, low, shift, true);
            shift--;
        }
    }

    public final int getRequiredPoints(final int envelopePeriod, final double bandDistance) {
        return envelopePeriod;
    }

    public final int getSourceMinimumPoints(final int envelopePeriod, final double bandDistance) {
        return envelopePeriod;
    }
}
