/*
 * Declares the contract for single-period study algorithms: an incremental compute from a start
 * index with an append flag, a full compute over the whole source, and the point counts both
 * depend on.
 */
package com.veldefen.atas.framework.markets.studies;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public abstract class MvgAlgo extends StudyAlgorithm {
    public abstract void compute(DoubleSeries source, int period, Duplicable output, int startIndex, boolean firstPointComputed);

    public abstract void compute(DoubleSeries source, int period, Duplicable output);

    public abstract int getRequiredPoints(int period);

    public abstract int getSourceMinimumPoints(int period);

    public MvgAlgo(String code) {
        super(code);
    }

    public MvgAlgo(String code, String[] requiredCodes) {
        super(code, requiredCodes);
    }
}
