/*
 * Contract for moving-average wrappers that fill an owned output series from sources, reset it,
 * and report point needs per period.
 */
package com.veldefen.atas.framework.markets.studies.most.methodwrapper;

import unnamed.Duplicable;
import unnamed.DoubleSeries;

public interface MovAlgoWrapper {
	
	public void compute(int index, int count, boolean append, DoubleSeries... sources);
	public Duplicable getOutputSeries();
	public void clearData();
	public int getRequiredPoints(int period);
	public int getSourceMinimumPoints(int period);

}
