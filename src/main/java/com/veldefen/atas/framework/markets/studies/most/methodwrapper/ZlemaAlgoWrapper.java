/*
 * Adapts a ZlemaAlgo to MovAlgoWrapper. compute passes the first source series and two owned
 * intermediate series to the algorithm, which writes its result into the owned output series.
 * Point-count queries pass the period straight through.
 */
package com.veldefen.atas.framework.markets.studies.most.methodwrapper;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.zlema.ZlemaAlgo;

import java.util.Objects;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;

public class ZlemaAlgoWrapper implements MovAlgoWrapper{

	private final StudyData parent;
	private final ZlemaAlgo studyAlgo;
	private final Duplicable movMain;
	/**
	 * Intermediate series kept for the wrapper's lifetime and never exposed; each wrapper has its
	 * own, so two wrappers never share them.
	 */
	private final Duplicable tempEma1;
	private final Duplicable tempEma2;
	
	public ZlemaAlgoWrapper(StudyData parent, ZlemaAlgo studyAlgo) {
		Objects.requireNonNull(studyAlgo);
		this.parent=parent;
		this.studyAlgo=studyAlgo;
		QuoteSource factory = (parent==null?QuoteSource.fallbackInstance : parent.getSettings().getChartData().getQuoteSource());
		movMain=factory.getQuote(parent, null);
		tempEma1=factory.getQuote(parent, null);
		tempEma2=factory.getQuote(parent, null);
	}

	@Override
	public void clearData() {
		movMain.clear();
		tempEma1.clear();
		tempEma2.clear();
	}

	@Override
	public void compute(int index, int count, boolean append, DoubleSeries... sources) {
		// Argument order matters: the two intermediate series come before movMain, which is the
		// series getOutputSeries returns.
		this.studyAlgo.compute(sources[0], index, tempEma1, tempEma2, movMain, count, append);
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
