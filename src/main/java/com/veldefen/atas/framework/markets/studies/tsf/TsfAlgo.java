/*
 * Fits a least-squares line to period source values and evaluates it displacement steps past the
 * last one. The public overloads either fill dest from scratch or write the single value for one
 * position.
 */
package com.veldefen.atas.framework.markets.studies.tsf;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TsfAlgo extends StudyAlgorithm {
    // Least-squares line over the last period points, projected forward by displacement
    private double compute(DoubleSeries src,int period,int displacement, int offset) {
        // x runs 1..period, so twiceSumX is period(period+1); period 3 gives 12, sum_x 6 and
        // sum_xx 12·7/6 = 14.
        int twiceSumX = (period) * (period+1);
        double sum_x = twiceSumX * 0.5F;
        // The long cast matters at period 9999, where 99,990,000 × 19,999 overflows int.
        double sum_xx = (long) twiceSumX * (2*period+1) / 6.0F;
        double sum_y = 0;
        double sum_xy = 0;

        for(int j = 0; j < period; j++) {
            // j = 0 reads offset+period-1 at x = 1, and j = period-1 reads offset at x = period.
            int pos = offset+(period-1)-j;
            sum_y += src.valueAt(pos);
            sum_xy += (j+1)*src.valueAt(pos);
        }

        double dAv1 = (sum_xy*period - sum_x * sum_y) / (sum_xx*period - sum_x * sum_x);
        double tttt = (sum_y - sum_x * dAv1) / period;

        // Example: y = 10, 12, 14 at x = 1..3 gives slope 2 and intercept 8; displacement 3
        // returns 8 + 2·6 = 20.
        return tttt + dAv1 * (period+displacement);
    }

    public final int getRequiredPoints(int period,int displacement) {
        return period;
    }

    public final int getSourceMinimumPoints(int period, int displacement) {
        return period;
    }

    public final void compute(DoubleSeries src, int period,int displacement, Duplicable dest, int pos,boolean historyChanged) {
        // Writes nothing when fewer than period values exist from pos onward.
        if (pos + getSourceMinimumPoints(period,displacement) > src.length()){
            return;
        }

        double potentialValue = compute(src, period, displacement, pos);
        if (historyChanged) {
            dest.append(potentialValue);
        } else {
            dest.add(potentialValue);
        }
    }

    public final void compute(DoubleSeries src, int period,int displacement, Duplicable dest) {
        dest.clear();
        // Starts at the window farthest from position 0 and moves toward 0, one value per step.
        int pos = src.length() - getRequiredPoints(period,displacement);
        if (pos < 0){
            return;
        }

        while (pos >= 0) {
            compute(src, period, displacement, dest, pos, true);
            --pos;
        }
    }

    public TsfAlgo(String code) {
        super(code);
    }
}
