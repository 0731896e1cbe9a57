/*
 * Computes the MAMA and FAMA adaptive averages from a series of closes. The per-index compute runs
 * one step. It smooths four closes, detrends them, and derives in-phase and quadrature parts. It
 * then estimates a cycle period with a homodyne discriminator and turns the change in phase into a
 * smoothing factor bounded by the fast and slow limits. Finally it appends the next MAMA and FAMA.
 * Every intermediate value goes into a caller-owned series so later steps can read it back, so
 * steps must run in order over the same series. The full compute clears those series and steps the
 * index from closes.length() - 10 down to 0.
 */
package com.veldefen.atas.framework.markets.studies.mamafama;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class MamaFamaAlgo extends StudyAlgorithm
{
    //-- Constants
    private static final int POINTS_NEEDED_FOR_SMOOTH = 10;
    @SuppressWarnings("unused") private static final int MIN_I1_Q1_POINTS_NEEDED = 7;
    /**
     * The detrender taps reach back to valueAt(6), so seven entries must exist before Q1 can be
     * formed.
     */
    private static final int MIN_DETRENDER_POINTS_NEEDED = 7;

    //-- Construction
    public MamaFamaAlgo(String code)
    {
        super(code);
    }

    //-- Helpers
    private double computeSmoothMamaFama(DoubleSeries closes, int index)
    {
        // Weighted mean of four closes with weights 4, 3, 2 and 1 over their sum of 10. For
        // example, closes 10, 11, 12 and 13 give (40 + 33 + 24 + 13) / 10 = 11.
        final double c0 = closes.valueAt(index + 0);
        final double c1 = closes.valueAt(index + 1);
        final double c2 = closes.valueAt(index + 2);
        final double c3 = closes.valueAt(index + 3);

        return (4*c0 + 3*c1 + 2*c2 + c3)/10;
    }

    //-- Operations
    public final void compute(DoubleSeries closes,
                              double     fastLimit,
                              double     slowLimit,
                              Duplicable tempDetrender,
                              Duplicable tempPeriod,
                              Duplicable tempSmoothPeriod,
                              Duplicable tempPhase,
                              Duplicable tempQ1,
                              Duplicable tempI1,
                              Duplicable tempJi,
                              Duplicable tempJq,
                              Duplicable tempI2,
                              Duplicable tempQ2,
                              Duplicable tempRe,
                              Duplicable tempIm,
                              Duplicable MAMA,
                              Duplicable FAMA,
                              int x,
                              boolean newQuotes)
    {
        // The step needs closes x through x + 9. With 10 required points, x = 0 and only 9 closes
        // returns at once, appending nothing.
        if ((x + getRequiredPoints(fastLimit, slowLimit)) > (closes.length()))
        {
            return;
        }

        // The rebuild loop always passes true and skips this branch; only a caller passing false
        // makes the capacity call on every series.
        if (!newQuotes)
        {
            tempDetrender.ensureCapacity(1);
            tempPeriod.ensureCapacity(1);
            tempSmoothPeriod.ensureCapacity(1);
            tempPhase.ensureCapacity(1);
            tempQ1.ensureCapacity(1);
            tempI1.ensureCapacity(1);
            tempJi.ensureCapacity(1);
            tempJq.ensureCapacity(1);
            tempI2.ensureCapacity(1);
            tempQ2.ensureCapacity(1);
            tempRe.ensureCapacity(1);
            tempIm.ensureCapacity(1);
            MAMA.ensureCapacity(1);
            FAMA.ensureCapacity(1);
        }

        // Initialize arguments that shall be updated
        double deltaPhase = 0.0;
        double alpha      = 0.0;

        // Variable used in epsilon approx
        double epsilon = Math.pow(10, -10);

        // Previous period, zero while not yet available
        double previousPeriod = tempPeriod.value();
        if (Double.isNaN(previousPeriod))
        {
            previousPeriod = 0.0;
        }

        // Adaptive code

        // Smooth
        double smooth = computeSmoothMamaFama(closes, x);

        // Compute homodyne
        double adjustedPeriod = 0.075 * previousPeriod + 0.54;
        // Uses the same 0.0962/0.5769 tap weights as the later Q1, Ji and Jq filters, applied here
        // to the smooths at x, x + 2, x + 4 and x + 6.
        double detrender      =
            (0.0962 * smooth +
             0.5769 * computeSmoothMamaFama(closes, x + 2)
             - 0.5769 * computeSmoothMamaFama(closes, x + 4)
             - 0.0962 * computeSmoothMamaFama(closes, x + 6))
            *
            adjustedPeriod;

        // Update detrender series
        tempDetrender.append(detrender);
        // The first six steps stop here after adding only a detrender value, so tempPeriod stays
        // empty and previousPeriod stays 0 for them.
        if (tempDetrender.length() < MIN_DETRENDER_POINTS_NEEDED)
        {
            return;
        }

        // Compute InPhase and Quadrature components
        double Q1 = (0.0962 * tempDetrender.value() + 0.5769 * tempDetrender.valueAt(2)
                        - 0.5769 * tempDetrender.valueAt(4) - 0.0962 * tempDetrender.valueAt(6))
            * adjustedPeriod;

        tempQ1.append(Q1);

        // I1 is the detrender three entries back, the centre of the seven-entry window used for
        // Q1.
        double I1 = tempDetrender.valueAt(3);
        tempI1.append(I1);

        // Advance the phase of I1 and Q1 by 90 Degrees
        double Ji = (0.0962 * tempI1.value() + 0.5769 * tempI1.valueAt(2)
                        - 0.5769 * tempI1.valueAt(4) - 0.0962 * tempI1.valueAt(6))
            * adjustedPeriod;
        tempJi.append(Ji);

        double Jq = (0.0962 * tempQ1.value() + 0.5769 * tempQ1.valueAt(2)
                        - 0.5769 * tempQ1.valueAt(4) - 0.0962 * tempQ1.valueAt(6))
            * adjustedPeriod;
        tempJq.append(Jq);

        // Ji and Jq read their inputs six entries back. While that history gives NaN, the step
        // returns after the Q1, I1, Ji and Jq appends but before I2, Q2, the period or any output.
        if (Double.isNaN(Ji) || Double.isNaN(Jq))
        {
            return;
        }

        // Phasor addition for 3 bar averaging
        double I2 = I1 - Jq;
        double Q2 = Q1 + Ji;

        // Smooth the I and Q components before applying the discriminator
        final double previousI2 = tempI2.value();
        // I2, Q2, Re and Im are each blended as 0.2 new plus 0.8 previous, with a missing previous
        // taken as 0, so the first stored I2 is 0.2 times its raw value.
        final double latestI2   = (Double.isNaN(previousI2)) ? 0.0 : previousI2;
        I2 = 0.2 * I2 + 0.8 * latestI2;
        tempI2.append(I2);

        final double previousQ2 = tempQ2.value();
        final double latestQ2   = (Double.isNaN(previousQ2)) ?
            0.0
            : previousQ2;

        Q2 = 0.2 * Q2 + 0.8 * latestQ2;
        tempQ2.append(Q2);

        // Homodyne Discriminator
        double Re = (latestI2 * I2) + (Q2 * latestQ2);
        double Im = (I2 * latestQ2) - (Q2 * latestI2);
        {
            final double previousRe = tempRe.value();
            final double latestRe   = (Double.isNaN(previousRe)) ? 0.0 : previousRe;
            Re = 0.2 * Re + 0.8 * latestRe;
            tempRe.append(Re);
        }
        {
            final double previousIm = tempIm.value();
            final double latestIm   = (Double.isNaN(previousIm)) ? 0.0 : previousIm;
            Im = 0.2 * Im + 0.8 * latestIm;
            tempIm.append(Im);
        }

        // MESA code
        if ((Math.abs(Im - 0) > epsilon)
                && (Math.abs(Re - 0) > epsilon)
                && (Math.abs(Math.atan(Im / Re) - 0) > epsilon))
        {
            alpha = 360 / Math.toDegrees(Math.atan(Im / Re));
        }
        else
        {
            alpha = 0;
        }

        // Keeps values within range
        if (alpha > 1.5 * previousPeriod)
        {
            alpha = 1.5 * previousPeriod;
        }

        if (alpha < 0.67 * previousPeriod)
        {
            alpha = 0.67 * previousPeriod;
        }

        if (alpha < 6)
        {
            alpha = 6;
        }

        if (alpha > 50)
        {
            alpha = 50;
        }

        // Smooth period results
        alpha = 0.2 * alpha + 0.8 * previousPeriod;
        tempPeriod.append(alpha);
        {
            final double previousSmoothPeriod = tempSmoothPeriod.value();

            final double latestSmoothPeriod = (Double.isNaN(previousSmoothPeriod))
                ? 0.0 : previousSmoothPeriod;

            // A second, slower smoothing with weights 0.33 and 0.67, kept in its own series.
            final double smoothAlpha = 0.33 * alpha + 0.67 * latestSmoothPeriod;
            tempSmoothPeriod.append(smoothAlpha);
        }

        double localDeltaPhase = 0.0;
        if (Math.abs(I1 - 0) > epsilon)
        {
            localDeltaPhase = Math.atan(Q1 / I1);
        }

        // Compute Phase
        if (Math.abs(Math.atan(Q1 / I1) - 0) > epsilon)
        {
            localDeltaPhase = Math.toDegrees(Math.atan(Q1 / I1));
        }
        else
        {
            localDeltaPhase = 0;
        }

        // Update Phase
        tempPhase.append(localDeltaPhase);

        // Read after the append, so index 1 addresses the phase stored one step earlier; NaN
        // counts as 0.
        double previousPhase = tempPhase.valueAt(1);

        if (Double.isNaN(previousPhase))
        {
            previousPhase = 0;
        }

        // Compute Delta Phase
        deltaPhase = previousPhase - localDeltaPhase;

        // The phase change is floored at 1, so negative changes also become 1 and, for positive
        // limits, the division gives at most fastLimit. For example, fastLimit 0.5 with a change
        // of 10 gives 0.05, and with a change of 0.3 gives 0.5 / 1 = 0.5.
        double finalDeltaPhase = (deltaPhase < 1) ? 1 : deltaPhase;

        // Compute alpha, with bound adjustment
        alpha = fastLimit / finalDeltaPhase;

        // slowLimit is a floor applied after the division, so a slowLimit larger than fastLimit
        // wins.
        if (alpha < slowLimit)
        {
            alpha = slowLimit;
        }

        // Compute MAMA and FAMA
        {
            final double previousMAMA = MAMA.value();
            // With no previous MAMA, the close itself stands in, so the first MAMA equals that
            // close for any alpha.
            final double latestMAMA   = (Double.isNaN(previousMAMA))
                ? closes.valueAt(x)
                : previousMAMA;
            final double currentMAMA = alpha * closes.valueAt(x) + (1.0 - alpha) * latestMAMA;

            // A NaN here returns before FAMA, with this step's helper appends already made.
            if (Double.isNaN(currentMAMA))
            {
                return;
            }

            MAMA.append(currentMAMA);
        }
        {
            final double previousFAMA = FAMA.value();

            final double latestFAMA = (Double.isNaN(previousFAMA))
                ? closes.valueAt(x)
                : previousFAMA;

            // Uses half the MAMA factor and reads MAMA.value() after the append above, so it
            // follows the MAMA just computed. When that is the first MAMA, the first FAMA also
            // equals the close.
            final double currentFAMA = 0.5 * alpha * MAMA.value() + (1.0 - 0.5 * alpha) * latestFAMA;

            if (Double.isNaN(currentFAMA))
            {
                return;
            }

            FAMA.append(currentFAMA);
        }
    }

    public final void compute(DoubleSeries closes,
                              double     fastLimit,
                              double     slowLimit,
                              Duplicable tempDetrender,
                              Duplicable tempPeriod,
                              Duplicable tempSmoothPeriod,
                              Duplicable tempPhase,
                              Duplicable tempQ1,
                              Duplicable tempI1,
                              Duplicable tempJi,
                              Duplicable tempJq,
                              Duplicable tempI2,
                              Duplicable tempQ2,
                              Duplicable tempRe,
                              Duplicable tempIm,
                              Duplicable MAMA,
                              Duplicable FAMA)
    {
        // Every series is emptied first so that no value from an earlier run is read back as a
        // previous value.
        tempDetrender.clear();
        tempPeriod.clear();
        tempSmoothPeriod.clear();
        tempPhase.clear();
        tempQ1.clear();
        tempI1.clear();
        tempJi.clear();
        tempJq.clear();
        tempI2.clear();
        tempQ2.clear();
        tempRe.clear();
        tempIm.clear();
        MAMA.clear();
        FAMA.clear();

        // Get the earliest possible index
        int x = closes.length() - getRequiredPoints(fastLimit, slowLimit);

        if (x < 0)
        {
            return;
        }
        else
        {
            // Start 'algorithm' from here...
            while (x >= 0)
            {
                // Always passes true, so the capacity branch is skipped during a rebuild.
                compute(closes,
                        fastLimit,
                        slowLimit,
                        tempDetrender,
                        tempPeriod,
                        tempSmoothPeriod,
                        tempPhase,
                        tempQ1,
                        tempI1,
                        tempJi,
                        tempJq,
                        tempI2,
                        tempQ2,
                        tempRe,
                        tempIm,
                        MAMA,
                        FAMA,
                        x,
                        true);
                x--;
            }
        }
    }

    public final int getRequiredPoints(double fastLimit, double slowLimit)
    {
        // Fixed at 10 whatever limits are passed in.
        return POINTS_NEEDED_FOR_SMOOTH;
    }

    public final int getSourceMinimumPoints(double fastLimit, double slowLimit)
    {
        // Adds 12 to the 10 required points, giving 22.
        final int requiredPoints = getRequiredPoints(fastLimit, slowLimit);

        // Extra points needed by the internal series beyond the smoothing window.
        return requiredPoints + 12;
    }
}
