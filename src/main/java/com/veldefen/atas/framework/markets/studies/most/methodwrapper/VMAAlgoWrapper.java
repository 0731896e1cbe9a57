/*
 * Adapts a VmaAlgo to MovAlgoWrapper and owns the output series plus three intermediate series
 * that the algorithm receives alongside it. All four come from the same quote source and are
 * cleared together.
 */
package com.veldefen.atas.framework.markets.studies.most.methodwrapper;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.vma.VmaAlgo;

import java.util.Objects;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;

public class VMAAlgoWrapper implements MovAlgoWrapper{

	private final StudyData parent;
	private final VmaAlgo studyAlgo;
	private final Duplicable movMain;
	/**
	 * Kept across compute calls and handed to the algorithm each time; only movMain is exposed as
	 * output.
	 */
	private final Duplicable cmoMain;
	private final Duplicable cmoTempUp;
	private final Duplicable cmoTempDown;
	
	public VMAAlgoWrapper(StudyData parent, VmaAlgo studyAlgo){
		Objects.requireNonNull(studyAlgo);
		this.parent=parent;
		this.studyAlgo=studyAlgo;
		QuoteSource factory = (parent==null?QuoteSource.fallbackInstance : parent.getSettings().getChartData().getQuoteSource());
		movMain=factory.getQuote(parent, null);
		cmoMain=factory.getQuote(parent, null);
		cmoTempUp=factory.getQuote(parent, null);
		cmoTempDown=factory.getQuote(parent, null);
	}
	
	@Override
	public void clearData() {
		// Clearing only movMain would leave the working series holding values from before the
		// reset.
		movMain.clear();
		cmoTempUp.clear();
		cmoTempDown.clear();
		cmoMain.clear();
	}

	@Override
	public void compute(int index, int count, boolean append, DoubleSeries... sources) {
		this.studyAlgo.compute(sources[0],index,movMain,cmoTempUp,cmoTempDown,cmoMain,count, append);
	}

	@Override
	public Duplicable getOutputSeries() {
		return movMain;
	}

	@Override
	public int getRequiredPoints(int period) {
		// The period argument is ignored, so the requirement does not depend on it here.
		return this.studyAlgo.getRequiredPoints();
	}

	@Override
	public int getSourceMinimumPoints(int period) {
		return this.studyAlgo.getSourceMinimumPoints();
	}

}
