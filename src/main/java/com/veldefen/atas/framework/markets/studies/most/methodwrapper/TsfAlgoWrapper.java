/*
 * Adapts a TsfAlgo to MovAlgoWrapper with a fixed displacement. It feeds the first source series
 * into the algorithm and collects the result in one owned output series taken from the quote
 * source.
 */
package com.veldefen.atas.framework.markets.studies.most.methodwrapper;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.tsf.TsfAlgo;

import java.util.Objects;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;

public class TsfAlgoWrapper implements MovAlgoWrapper{

	private final StudyData parent;
	private final TsfAlgo studyAlgo;
	private final Duplicable movMain;
	/**
	 * Passed to compute and to both point-count queries, so the computed values and the reported
	 * point requirements always use the same displacement.
	 */
	private static final int TSF_DISPLACEMENT = 1;
	
	public TsfAlgoWrapper(StudyData parent, TsfAlgo studyAlgo){
		Objects.requireNonNull(studyAlgo);
		this.parent=parent;
		this.studyAlgo=studyAlgo;
		QuoteSource factory = (parent==null?QuoteSource.fallbackInstance : parent.getSettings().getChartData().getQuoteSource());
		movMain = factory.getQuote(parent, null);
		
	}
	
	@Override
	public void clearData() {
		movMain.clear();
	}

	@Override
	public void compute(int index, int count, boolean append, DoubleSeries... sources) {
		// sources[0] is the only input read.
		this.studyAlgo.compute(sources[0],index,TSF_DISPLACEMENT,movMain,count, append);
	}

	@Override
	public Duplicable getOutputSeries() {
		return movMain;
	}

	@Override
	public int getRequiredPoints(int period) {
		return this.studyAlgo.getRequiredPoints(period,TSF_DISPLACEMENT);
	}

	@Override
	public int getSourceMinimumPoints(int period) {
		return this.studyAlgo.getSourceMinimumPoints(period,TSF_DISPLACEMENT);
	}

}
