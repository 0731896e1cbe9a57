/*
 * Copies a volume series into a study output one point per index, either for the whole series or
 * for a single index.
 */
package com.veldefen.atas.framework.markets.studies.vol;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;

public class VolAlgo extends StudyAlgorithm {

    public final void compute(DoubleSeries volume, Duplicable vol, int y, boolean append) {
        double v = volume.valueAt(y);
        if (append) {
            vol.append(v);
        } else {
            vol.add(v);
        }
    }

    public final void compute(DoubleSeries input, Duplicable output) {
        // Clears the output, then walks from index length-1 down to 0 and appends each value. A
        // 3-point input appends indices 2, 1, 0 in that order, and an empty input leaves the
        // output empty.
        output.clear();
        int len = input.length() - getSourceMinimumPoints();
        if (len < 0)
            return;
        for (int i = len; i >= 0; i--) {
            compute(input, output, i, true);
        }
    }

    public VolAlgo(String code) {
        super(code);
    }

    public final int getRequiredPoints() {
        return 1;
    }

    public final int getSourceMinimumPoints() {
        return 1;
    }
}
