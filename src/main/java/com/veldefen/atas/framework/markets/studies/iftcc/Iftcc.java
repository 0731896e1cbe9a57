/*
 * Publishes the normalised CC study as chart data. Instances are cached per settings object. Each
 * instance holds one registered output series and two helper series, all taken from the chart's
 * quote source. rebuildData recomputes from the closes, alpha and period held in the settings.
 * updateData recomputes only index 0, and release drops the instance from the cache. Timestamps
 * are borrowed from the parent study named in the settings.
 */
package com.veldefen.atas.framework.markets.studies.iftcc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Iftcc extends StudyData {

	
	/**
	 * getInstance goes through this cache, and the anonymous subclass tells the cache how to build
	 * an Iftcc for a given settings object.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// The cast routes the generic hook to the typed overload below. Settings of any other
			// type fail here with ClassCastException.
			return buildStudyData((IftccSettings)settings);
		}

		public Iftcc buildStudyData(IftccSettings parentSettings) {
			return new Iftcc(parentSettings);
		}

	};

	/**
	 * The CC indicator, normalised for uniform domain and range using inverse of Fisher's transform.
	 */
	private final Duplicable iftcc;

	/**
	 * Used by the CC algorithm
	 */
	private final Duplicable tempCc;
	/**
	 * Used by the CC algorithm
	 */
	private final Duplicable tempCcTrigger;


	public static final Iftcc getInstance(IftccSettings parentSettings) {
		return (Iftcc)INSTANCES_CACHE.get(parentSettings);
	}
	private Iftcc(IftccSettings parentSettings) {
		super(parentSettings);
		QuoteSource quoteSource = parentSettings.getChartData().getQuoteSource();
		this.iftcc = quoteSource.getQuote(this, IftccProperty.getInstance().getOutputSeriesProperty(IftccProperty.OUTPUT_SERIES_IFTCC));
		// The two helper series get no series property, and only iftcc is put in
		// outputSeriesByCode, so iftcc is the only series exposed by code.
		this.tempCc = quoteSource.getQuote(this, null);
		this.tempCcTrigger = quoteSource.getQuote(this, null);
		this.outputSeriesByCode.put(iftcc.getDataSeries().getCode(), iftcc);
	}


	@Override
	public void clearData() {
		iftcc.clear();
	}

	/**
	 * The normalised CC indicator
	 * @return the iftcc
	 */
	public final DoubleSeries getIftcc() {
		return iftcc;
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DoubleSeries getTimeStamps(){
		return ((IftccSettings)getSettings()).getParentStudy().getTimeStamps();
	}


	public boolean isEmpty() {
		return iftcc.isValid();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rebuildData() {
		// The overload without an index recomputes the whole series rather than a single bar.
		StudyAlgorithm.IFTCC.compute(((IftccSettings)getSettings()).getSourceCloses(), ((IftccSettings)getSettings()).getAlpha(), ((IftccSettings)getSettings()).getPeriod(), tempCc, tempCcTrigger, iftcc);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release(){
		INSTANCES_CACHE.remove((IftccSettings)getSettings());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateData(boolean includeLatest) {
		// includeLatest is passed as the append flag, so in IftccAlgo true appends the value for
		// index 0 and false adds it.
		StudyAlgorithm.IFTCC.compute(((IftccSettings)getSettings()).getSourceCloses(), ((IftccSettings)getSettings()).getAlpha(), ((IftccSettings)getSettings()).getPeriod(), tempCc, tempCcTrigger, iftcc, 0, includeLatest);
	}


}
