package com.veldefen.atas.framework.markets.studies.rrc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * This class calculates 3 sets of data according to the following approach:
 * <ol>
 *   <li>A linear regression curve is computed using the given source for a given length</li>
 *   <li>The maximum absolute deviation is observed between the source price and the curve</li>
 *   <li>These lines are plotted at this maximum distance above and below the primary regression curve</li>
 * </ol>
 * @see #RrcAlgo(String)
 */
public class RrcAlgo extends StudyAlgorithm {

    /**
     * Upper bound of the precomputed tables. The property caps period at 999, so every configured
     * period is served from the tables.
     */
    private static final int MAX_PERIOD = 1000;

    /**
     * All four tables are indexed by count n. SUMX[n] = 0+1+..+(n-1) and SUMX2[n] is the sum of
     * the squares, stored as 1 when that sum is 0. SQSUMX[n] = SUMX[n]^2 and SLOPE_DIVDER[n] =
     * n*SUMX2[n] - SQSUMX[n]. For n=3 this gives 3, 5, 9 and 3*5-9 = 6.
     */
    private static final double[] SUMX = new double[MAX_PERIOD+1];

    private static final double[] SUMX2 = new double[MAX_PERIOD+1];

    private static final double[] SQSUMX = new double[MAX_PERIOD+1]; //optimization: intermediate values for the (sum[x])2

    private static final double[] SLOPE_DIVDER = new double[MAX_PERIOD+1];  //optimization: intermediate values for slope divider

    private final void compute(final DoubleSeries source, final int period, final Duplicable target1, final Duplicable target2, final Duplicable target3, final int i) {

        double sumxy = 0.0d;
        double sumy = 0.0d;
        double sumx = 0.0d;
        double sumx2;
        double sqsumx;
        double slopeDivider;
        int count = ((period<0) ? 0 : period);// negative periods count as zero
        int j = count;// x value, counted down from the period

        if ( count <= MAX_PERIOD ) {
            // sums of x are taken from the precomputed tables

            sumx = SUMX[count];
            sumx2 = SUMX2[count];
            sqsumx = SQSUMX[count];
            //row data - just make sums
            for (int k = 0; k < period; k++) {
                final double val = source.valueAt(k);
                sumy += val;
                // x runs from count-1 at k=0 down to 0 at k=count-1, so index k is paired with x =
                // count-1-k.
                sumxy += ((--j)*(val));
            }

            slopeDivider = SLOPE_DIVDER[count];

        } else {
            // period beyond the tables: the sum of x squares is extended in the loop

            sumx = (count-1)*count/2; // we still are able to take that from formula, instead of calculating
            sumx2 = SUMX2[MAX_PERIOD]; // start from the tabulated sum and add the squares beyond it
            //row data - just make sums
            for (int k = 0; k < period; k++) {
                // Squares are only added for k from MAX_PERIOD upwards, because SUMX2[MAX_PERIOD]
                // already holds those below it.
                if (k>=MAX_PERIOD) sumx2 += (k*k);
                final double val = source.valueAt(k);
                sumy += val;
                sumxy += ((--j)*(val));
            }
            // The same n*sum(x^2) - (sum x)^2 divider that the tables hold for smaller periods.
            slopeDivider = count*sumx2 - sumx * sumx;

        }

        // Least-squares slope and intercept. A divider of zero makes these infinite or NaN, and
        // that value is carried into all three outputs.
        final double slope = (count*sumxy - sumx*sumy) / (slopeDivider);
        final double intercept = (sumy - sumx*slope) / count;

        // the band offset is the maximum absolute deviation of the source from the regression line
        double maxDev = -Double.MAX_VALUE;
        // The starting maxDev of -Double.MAX_VALUE is always replaced by the first deviation. With
        // count 0 the loop does not run and the bands take that value.
        j = count;
        double currentbasis = intercept - slope;
        for (; j>0; j--) {
            // The basis starts at intercept for index count-1 and rises by one slope per
            // step, reaching intercept+(count-1)*slope at index 0.
            currentbasis += slope;
            final double deviation =
                    Math.abs(source.valueAt(j - 1)-currentbasis);
            if (deviation>maxDev) maxDev=deviation;
        }

        final double currentValue = target1.value();
        // If target1.value() is NaN the curve starts at intercept+slope. Otherwise it continues
        // one slope step from that value.
        final double calculation = ((Double.isNaN(currentValue))?(intercept+slope):(currentValue+slope));
        target1.append(calculation);
        // The bands are symmetric: upper is the curve plus maxDev, lower is the curve minus
        // maxDev.
        target2.append(calculation + maxDev);
        target3.append(calculation - maxDev);

    }

    public final void compute(final DoubleSeries source, final int period, final Duplicable main1, final Duplicable main2, final Duplicable main3) {
        main1.clear();
        main2.clear();
        main3.clear();
        // Runs period+1 passes, i = period down to 0. It fails unless the source is longer than
        // period, so period 20 needs at least 21 closes.
        int i = getSourceMinimumPoints(period);
        if (source.length()-i<=0) return;//fail - discard result
        while (i>=0) {
            compute(source, period, main1, main2, main3, i--);
        }
    }

    public final void compute(final DoubleSeries source, final int period, final Duplicable main1, final Duplicable main2, final Duplicable main3, int i, final boolean append) {
        main1.clear();
        main2.clear();
        main3.clear();
        // The offset is added to the minimum point count. All three series are cleared and
        // rebuilt, just as in the full compute.
        i += getSourceMinimumPoints(period);
        if (source.length()-i<=0) return;//fail - discard result
        while (i>=0) {
            compute(source, period, main1, main2, main3, i--);
        }
    }

    public final int getRequiredPoints(final int period) {
        return period;
    }

    public final int getSourceMinimumPoints(final int period) {
        return period;
    }

    static {// fill the tables of intermediate sums
        SUMX[0]=0;
        SUMX2[0]=1;
        SQSUMX[0]=0;
        SLOPE_DIVDER[0]=SUMX2[0]*0-0;
        double sx2 = 0.0d;
        double sx = 0.0d;
        // Fills entries 1..MAX_PERIOD, while entry 0 is set above. For example, i=2 gives
        // SUMX[3]=3 and SUMX2[3]=0+1+4=5.
        for (int i=0; i<MAX_PERIOD; i++) {
            sx = sx + i;
            SUMX[i+1] = sx;
            sx2 = sx2 + i*i;
            SUMX2[i+1] = (sx2>0.0d)?sx2:1.0d;
            SQSUMX[i+1] = (sx*sx);
            SLOPE_DIVDER[i+1] = ((i+1)*SUMX2[i+1] - SQSUMX[i+1]);
        }

    }

    public RrcAlgo(final String code) {
        super(code);
    }

}
