/*
 * Adapts an MvgAlgo to MovAlgoWrapper with one source series and one owned output series. The
 * series comes from the chart's quote source, or from the fallback source when no parent is given.
 * Point-count queries pass straight through to the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.most.methodwrapper;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import java.util.Objects;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;

public class MvgAlgoWrapper implements MovAlgoWrapper{

	private final MvgAlgo mvgAlgo;
	private final StudyData parent;
	private final Duplicable movMain;
	
	public MvgAlgoWrapper(StudyData parent,MvgAlgo mvgAlgo){
		// Fails fast with NullPointerException, so compute never reaches a null algorithm.
		Objects.requireNonNull(mvgAlgo);
		this.mvgAlgo=mvgAlgo;
		this.parent=parent;
		QuoteSource factory = (parent==null?QuoteSource.fallbackInstance : parent.getSettings().getChartData().getQuoteSource());
		movMain = factory.getQuote(parent, null);
	}
	
	@Override
	public void clearData() {
		this.movMain.clear();
	}

	@Override
	public void compute(int index, int count, boolean append, DoubleSeries... sources) {
		// Only sources[0] is read, so at least one series must be passed or the indexing throws.
		this.mvgAlgo.compute(sources[0],index,movMain, count, append);
	}

	@Override
	public Duplicable getOutputSeries() {
		return movMain;
	}

	@Override
	public int getRequiredPoints(int period) {
		return this.mvgAlgo.getRequiredPoints(period);
	}

	@Override
	public int getSourceMinimumPoints(int period) {
		return this.mvgAlgo.getSourceMinimumPoints(period);
	}

}
