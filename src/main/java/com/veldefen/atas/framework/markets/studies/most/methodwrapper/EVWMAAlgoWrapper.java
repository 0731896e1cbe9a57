/*
 * Adapts an EvwmaAlgo to the MovAlgoWrapper contract. The constructor gets one output series from
 * the chart's quote source. compute feeds the first two source series into the algorithm, which
 * writes into that series. Point-count queries pass straight through to the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.most.methodwrapper;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.evwma.EvwmaAlgo;

import java.util.Objects;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;

public class EVWMAAlgoWrapper implements MovAlgoWrapper{

	private final StudyData parent;
	private final EvwmaAlgo studyAlgo;
	private final Duplicable movMain;
	
	public EVWMAAlgoWrapper(StudyData parent, EvwmaAlgo studyAlgo){
		this.parent=parent;
		Objects.requireNonNull(studyAlgo);
		this.studyAlgo=studyAlgo;
		// With no parent study there is no chart to ask, so the shared fallback quote source
		// supplies the series.
		QuoteSource factory = (parent==null?QuoteSource.fallbackInstance : parent.getSettings().getChartData().getQuoteSource());
		movMain = factory.getQuote(parent, null);
		
	}
	
	@Override
	public void clearData() {
		movMain.clear();
	}

	@Override
	public void compute(int index, int count, boolean append, DoubleSeries... sources) {
		// Callers must pass at least two sources, or the indexing throws
		// ArrayIndexOutOfBoundsException.
		this.studyAlgo.compute(sources[0], sources[1],index,movMain, count, append);
	}

	@Override
	public Duplicable getOutputSeries() {
		return movMain;
	}

	@Override
	public int getRequiredPoints(int period) {
		return this.studyAlgo.getRequiredPoints(period);
	}

	@Override
	public int getSourceMinimumPoints(int period) {
		return this.studyAlgo.getSourceMinimumPoints(period);
	}

}
