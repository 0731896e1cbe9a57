/*
 * Computes a study that blends an exponential average of the closes with a second average taken of
 * that average, and publishes the result as one output series. Instances are cached per settings
 * object through INSTANCES_CACHE: getInstance fetches or builds one, and release drops it.
 * rebuildData recomputes everything. updateData computes one step at index 0. Both paths share the
 * two scratch series, so clearData resets them together with main.
 */
package com.veldefen.atas.framework.markets.studies.gdema;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Gdema extends StudyData {

	/**
	 * The cache builds a Gdema only through the typed overload, which casts the settings, so
	 * settings of another study type fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((GdemaSettings)settings);
		}

		public Gdema buildStudyData(GdemaSettings settings) {
			return new Gdema(settings);
		}

	};

	private final Duplicable main;
	private final Duplicable tempMaeFirst;
	private final Duplicable tempMaeSecond;

	private Gdema(GdemaSettings settings) {
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		main = quoteSource.getQuote(this, GdemaProperty.getInstance().getOutputSeriesProperty(GdemaProperty.OUTPUT_SERIES_MAIN));
		// The scratch series get no output property and are not put into outputSeriesByCode, so
		// main is the only published output.
		tempMaeFirst = quoteSource.getQuote(this, null);
		tempMaeSecond = quoteSource.getQuote(this, null);

		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Gdema getInstance(GdemaSettings settings) {
		return (Gdema)INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		main.clear();
		tempMaeFirst.clear();
		tempMaeSecond.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((GdemaSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.GDEMA.compute(((GdemaSettings)getSettings()).getSourceCloses(), ((GdemaSettings)getSettings()).getPeriod(), tempMaeFirst, tempMaeSecond, main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((GdemaSettings)getSettings());
	}

	@Override
	public void updateData(boolean fromTail) {
		StudyAlgorithm.GDEMA.compute(((GdemaSettings)getSettings()).getSourceCloses(), ((GdemaSettings)getSettings()).getPeriod(), tempMaeFirst, tempMaeSecond, main, 0, fromTail);
	}

}
