/*
 * Holds the DEMA output series for one settings object and keeps it in step with the settings'
 * closes series. Two extra working series carry the first and second EMA passes, so they are
 * cleared with the output and passed to StudyAlgorithm.DEMA alongside it. Instances come through
 * getInstance from a cache keyed by settings, and release removes the entry. rebuildData
 * recomputes everything, while updateData handles one point at shift 0.
 */
package com.veldefen.atas.framework.markets.studies.dema;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Dema extends StudyData {

	/**
	 * The builder hook casts to DemaSettings; settings of another type fail with
	 * ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((DemaSettings) settings);
		}

		public Dema buildStudyData(DemaSettings settings) {
			return new Dema(settings);
		}
	};

	private final Duplicable main;
	private final Duplicable tempMaeFirst;
	private final Duplicable tempMaeSecond;

	private Dema(DemaSettings settings) {
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		main = quoteSource.getQuote(this, DemaProperty.getInstance().getOutputSeriesProperty(DemaProperty.OUTPUT_SERIES_MAIN));
		
		// The working series are fetched without an output property and are not put in
		// outputSeriesByCode, so only main is published.
		tempMaeFirst = quoteSource.getQuote(this, null);
		tempMaeSecond = quoteSource.getQuote(this, null);

		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Dema getInstance(DemaSettings settings) {
		return (Dema) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		main.clear();
		// The working series are cleared together with main, so the next computation starts all
		// three from empty.
		tempMaeFirst.clear();
		tempMaeSecond.clear();
	}

	public final Duplicable getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((DemaSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return (main.isEmpty());
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.DEMA.compute(((DemaSettings) getSettings()).getSourceCloses(), 
				((DemaSettings) getSettings()).getPeriod(), 
				this.tempMaeFirst, this.tempMaeSecond, this.getMain());
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((DemaSettings) getSettings());
	}
	@Override
	public void updateData(boolean append) {
		StudyAlgorithm.DEMA.compute(((DemaSettings) getSettings()).getSourceCloses(), 
				((DemaSettings) getSettings()).getPeriod(), 
				this.tempMaeFirst, this.tempMaeSecond, main, 0, append);
	}
}
