/*
 * Publishes the normalised CCI study as chart data. Instances are cached per settings object. Each
 * instance holds one registered output series, main, plus two helper series that IftcciAlgo fills
 * with the scaled CCI and its weighted moving average. rebuildData recomputes from the highs,
 * lows, closes, period and smoothPeriod held in the settings. updateData recomputes only index 0.
 * release removes the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.iftcci;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Iftcci extends StudyData {


	/**
	 * Holds one Iftcci per settings object; the typed buildStudyData overload below supplies the
	 * construction.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// Settings that are not IftcciSettings fail this cast with ClassCastException.
			return buildStudyData((IftcciSettings)settings);
		}

		public Iftcci buildStudyData(IftcciSettings parentSettings) {
			return new Iftcci(parentSettings);
		}

	};

	private final Duplicable main;
	private final Duplicable tempCCI;
	private final Duplicable tempWma;


	public static final Iftcci getInstance(IftcciSettings parentSettings) {
		return (Iftcci)INSTANCES_CACHE.get(parentSettings);
	}
	private Iftcci(IftcciSettings parentSettings) {
		super(parentSettings);
		QuoteSource quoteSource = parentSettings.getChartData().getQuoteSource();
		this.main = quoteSource.getQuote(this, IftcciProperty.getInstance().getOutputSeriesProperty(IftcciProperty.OUTPUT_SERIES_MAIN));
		this.tempCCI = quoteSource.getQuote(this, null);
		this.tempWma = quoteSource.getQuote(this, null);
		// Only main is registered by code; tempCCI and tempWma are built without a series property
		// and are used just for the computation.
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}


	@Override
	public void clearData() {
		// The helpers are cleared as well, because the WMA step reads tempCCI, and leftover scaled
		// CCI values would feed into the next results.
		main.clear();
		tempWma.clear();
		tempCCI.clear();

	}
	/**
	 * The normalized CCI.
	 * @return the main
	 */
	public final DoubleSeries getMain() {
		return main;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DoubleSeries getTimeStamps(){
		return ((IftcciSettings)getSettings()).getParentStudy().getTimeStamps();
	}


	public boolean isEmpty() {
		return main.isValid();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rebuildData() {
		// The argument order is closes, highs, lows to match compute's signature; all three are
		// DoubleSeries, so a swap would still compile.
		StudyAlgorithm.IFTCCI.compute(((IftcciSettings)getSettings()).getSourceCloses(), ((IftcciSettings)getSettings()).getSourceHighs(), ((IftcciSettings)getSettings()).getSourceLows(), ((IftcciSettings)getSettings()).getPeriod(), ((IftcciSettings)getSettings()).getSmoothPeriod(), tempCCI, tempWma, main);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release(){
		INSTANCES_CACHE.remove((IftcciSettings)getSettings());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateData(boolean includeLatest) {
		// Index 0 is the newest bar, since the full recompute in IftcciAlgo runs from length minus
		// one down to 0. includeLatest selects append or add.
		StudyAlgorithm.IFTCCI.compute(((IftcciSettings)getSettings()).getSourceCloses(), ((IftcciSettings)getSettings()).getSourceHighs(), ((IftcciSettings)getSettings()).getSourceLows(), ((IftcciSettings)getSettings()).getPeriod(), ((IftcciSettings)getSettings()).getSmoothPeriod(), tempCCI, tempWma, main, 0, includeLatest);
	}


}
