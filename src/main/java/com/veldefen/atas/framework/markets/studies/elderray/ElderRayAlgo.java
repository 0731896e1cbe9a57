/*
 * Computes Elder Ray values for each bar. The closes go through EMA into tempMae, and each bar's
 * low and high minus the newest EMA value give bear and bull. Indexes count back from the newest
 * bar. The full compute walks from the oldest index that still has period bars at or behind it
 * down to 0.
 */
package com.veldefen.atas.framework.markets.studies.elderray;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Elder Ray (ER)
 */
public class ElderRayAlgo extends StudyAlgorithm {

    public ElderRayAlgo(String sourceStudyCode) {
        super(sourceStudyCode, new String[] { "EMA" });
    }

    public final void compute(
            DoubleSeries sourceHighs,
            DoubleSeries sourceLows,
            DoubleSeries sourceCloses,
            int period,
            Duplicable tempMae, Duplicable bear, Duplicable bull,
            int index, boolean isAppended) {

        // Example: with period 13 and 20 bars, indexes 0 to 7 pass; index 8 would need 21 bars, so
        // it returns.
        if (index + this.getRequiredPoints(period) > Math.min(Math.min(sourceHighs.length(), sourceLows.length()), sourceCloses.length())) {
            return;
        }

        // The smoothing factor is 2 / (1 + period), which is 2 / 14, about 0.143, for period 13.
        StudyAlgorithm.EMA.compute(sourceCloses, period, 2.0d / (1 + period), tempMae, index, isAppended);

        // Example: high 105, low 98 and an EMA of 100 give bull 5 and bear -2.
        final double low = sourceLows.valueAt(index) - (tempMae.value());
        final double hight = sourceHighs.valueAt(index) - (tempMae.value());

        if(isAppended){
            bear.append(low);    
            bull.append(hight);    
        }else{
            bear.add(low);    
            bull.add(hight);    
        }
    }

    public final void compute(
            DoubleSeries sourceHighs,
            DoubleSeries sourceLows,
            DoubleSeries sourceCloses,
            int period,
            Duplicable tempMae, Duplicable bear, Duplicable bull) {

        bear.clear();
        bull.clear();
        tempMae.clear();

        // Example: 20 bars and period 13 start at index 7, so eight bars are computed, oldest
        // first; with fewer bars than period, nothing is written.
        int index = (Math.min(Math.min(sourceHighs.length(), sourceLows.length()), sourceCloses.length()) - this.getRequiredPoints(period));
        if (index < 0) {
            return;
        }
        
        while (index >= 0) {
            compute(sourceHighs, sourceLows, sourceCloses, period,
                    tempMae, bear, bull, index, true);
            --index;
        }
    }

    public final int getSourceMinimumPoints(int period) {
        return period;
    }

    public final int getRequiredPoints(int period) {
        return period;
    }

}
