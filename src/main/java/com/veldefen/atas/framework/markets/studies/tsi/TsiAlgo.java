/*
 * Computes the true strength index step by step: momentum and its absolute value, each smoothed by
 * a long-period EMA and then a short-period EMA, their ratio scaled by 100, an EMA signal line of
 * that ratio, and the gap between the two. The single-step compute writes to each stage and then
 * reads that stage's value for the next, so the stages must stay in this order. The full compute
 * clears every series and replays the source one position at a time.
 */
package com.veldefen.atas.framework.markets.studies.tsi;

import com.veldefen.atas.framework.markets.studies.ema.EmaAlgo;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class TsiAlgo extends StudyAlgorithm {

    public final int getRequiredPoints(int shortPeriod, int longPeriod, int signalPeriod, int momPeriod) {
        // With defaults 13, 25, 7 and 1 this gives 13 + 25 + 7 + 1 - 2 = 44.
        return shortPeriod + longPeriod + signalPeriod + momPeriod - 2;
    }

    public final int getSourceMinimumPoints(int shortPeriod, int longPeriod, int signalPeriod, int momPeriod) {
        return shortPeriod + longPeriod + signalPeriod + momPeriod - 2;
    }

    public final void compute(DoubleSeries src, int ShortPeriod, int LongPeriod, int SignalPeriod, int MomPeriod,
                              Duplicable tempMom, Duplicable tempAbsMom,
                              Duplicable tempMaeFirst, Duplicable tempMaeSecond,Duplicable tempMaeThird, Duplicable tempMaeFourth,
                              Duplicable tsi, Duplicable signal, Duplicable diff,
                              int pos, boolean historyChanged) {

        // Momentum and its absolute value
        StudyAlgorithm.MOM.compute(src,MomPeriod,tempMom,pos,historyChanged);
        if (historyChanged) {
            // The absolute value is taken from tempMom after MOM.compute ran, so both momentum
            // series gain a value together.
            tempAbsMom.append(Math.abs(tempMom.value()));
        } else {
            tempAbsMom.add(Math.abs(tempMom.value()));
        }

        //First MAE using Long Period
        double AlphaL = 2.0d / (LongPeriod + 1);
        EmaAlgo ema = StudyAlgorithm.EMA;
        // Alpha is 2/(period+1), about 0.077 for the long default 25; both EMAs read position 0 of
        // their input series.
        ema.compute(tempMom, LongPeriod, AlphaL, tempMaeFirst, 0, historyChanged);
        ema.compute(tempAbsMom, LongPeriod, AlphaL, tempMaeSecond, 0, historyChanged);


        //Second MAE using Short Period
        double AlphaS = 2.0d / (ShortPeriod + 1);
        // The short default 13 gives alpha 2/14, about 0.143.
        ema.compute(tempMaeFirst, ShortPeriod, AlphaS, tempMaeThird, 0, historyChanged);
        ema.compute(tempMaeSecond, ShortPeriod, AlphaS, tempMaeFourth, 0, historyChanged);

        // TSI
        double tsiValue = tempMaeThird.value() * 100.0d / tempMaeFourth.value();

        // A NaN ratio, such as 0/0 when both smoothed series are zero, ends the step before tsi,
        // signal or diff change.
        if (Double.isNaN(tsiValue)) return;

        if (historyChanged) {
            tsi.append(tsiValue);
        } else {
            tsi.add(tsiValue);
        }

        // The signal line starts only once tsi holds SignalPeriod values, 7 by default; until then
        // signal and diff stay untouched.
        if (tsi.length() < SignalPeriod) return;

        //Create Signal line same way as TSI but using Signal Period
        double AlphaSig = 2.0d / (SignalPeriod + 1);

        ema.compute(tsi, SignalPeriod, AlphaSig, signal, 0, historyChanged);

        // diff is tsi minus signal at their current values, e.g. 25.0 - 20.0 = 5.0.
        double diffVal = tsi.value() - signal.value();

        if (Double.isNaN(diffVal)) return;

        if (historyChanged) {
            diff.append(diffVal);
        } else {
            diff.add(diffVal);
        }

    }

    public final void compute(DoubleSeries src, int ShortPeriod, int LongPeriod, int SignalPeriod, int MomPeriod,
                              Duplicable tempMom, Duplicable tempAbsMom,
                              Duplicable tempMaeFirst, Duplicable tempMaeSecond,Duplicable tempMaeThird, Duplicable tempMaeFourth,
                              Duplicable tsi, Duplicable signal, Duplicable diff) {


        tempMom.clear();
        tempAbsMom.clear();
        tempMaeFirst.clear();
        tempMaeSecond.clear();
        tempMaeThird.clear();
        tempMaeFourth.clear();
        tsi.clear();
        signal.clear();
        diff.clear();

        // Rebuilding walks every source position from length-1 down to 0, so points with little
        // history still pass through every stage; only the NaN checks and the tsi length test
        // limit what reaches the outputs.
        int pos = src.length() - 1;

        if (pos < 0) return;

        while (pos >= 0) {
            compute(src,ShortPeriod, LongPeriod, SignalPeriod, MomPeriod,
                    tempMom, tempAbsMom, tempMaeFirst, tempMaeSecond, tempMaeThird, tempMaeFourth,
                    tsi, signal, diff,
                    pos--, true);
        }
    }

    public TsiAlgo(String code) {
        // The codes MOM and EMA match the two algorithms compute calls.
        super(code, new String[] {"MOM", "EMA"});
    }

}
