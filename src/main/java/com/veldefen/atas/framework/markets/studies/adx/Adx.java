/*
 * Builds, caches and updates the ADX study for a chart. A static cache keyed by AdxSettings hands
 * out shared instances. Each instance owns six work series and one published main series, all
 * taken from the chart's quote source. rebuildData recomputes every series from the settings'
 * closes, highs and lows, while updateData recomputes only the newest bar. Timestamps come from
 * the parent study, and release drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.adx;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Adx extends StudyData {

	/**
	 * Shared cache of Adx instances. The generic buildStudyData casts to AdxSettings and delegates
	 * to the typed overload, so passing any other settings type throws ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((AdxSettings) settings);
		}

		public Adx buildStudyData(final AdxSettings settings) {
			return new Adx(settings, null);
		}
	};

	/** The main. */
	private final Duplicable main;

	/** The temp tr. */
	private final Duplicable tempTr;

	/** The temp DX. */
	private final Duplicable tempDx;

	/** The temp minus DMI. */
	private final Duplicable tempMinusDmi;

	/** The temp plus DMI. */
	private final Duplicable tempPlusDmi;

	/** The temp minus DI. */
	private final Duplicable tempMinusDi;

	/** The temp plus DI. */
	private final Duplicable tempPlusDi;

	/**
	 * Constructor.
	 * 
	 * @param settings the settings
	 */
	public Adx(final AdxSettings settings, final Adx unused) {
		// The second argument is never read; every instance is built by the private constructor.
		this(settings);
	}
	
	private Adx(final AdxSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

		// initialize algorithm's data series
		tempTr = quoteSource.getQuote(this, null);
		// Work series are requested with no series property, so they stay internal and are never
		// registered as outputs.
		tempMinusDmi = quoteSource.getQuote(this, null);
		tempPlusDmi = quoteSource.getQuote(this, null);
		tempMinusDi = quoteSource.getQuote(this, null);
		tempPlusDi = quoteSource.getQuote(this, null);
		tempDx = quoteSource.getQuote(this, null);
		// initialize output series
		main = quoteSource.getQuote(this, AdxProperty.getInstance().getOutputSeriesProperty(AdxProperty.OUTPUT_SERIES_MAIN));

		// Registering main under its data series code is what exposes it as this study's output.
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);

	}

	/**
	 * Gets the instance.
	 * 
	 * @param settings
	 *            the settings
	 * @return the instance
	 */
	public static final Adx getInstance(final AdxSettings settings) {
		// The cast holds because this cache's builder only ever creates Adx objects.
		return (Adx) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Clears every series, work ones included, so the next computation starts from empty
		// series.
		main.clear();
		tempDx.clear();
		tempMinusDi.clear();
		tempPlusDi.clear();
		tempPlusDmi.clear();
		tempMinusDmi.clear();
		tempTr.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	public final int getSourceMinumumPoints(final int newPointsCount) {
		// Asks for one source point more than the number of new points.
		return newPointsCount + 1;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Timestamps are borrowed from the parent study, so this study keeps none of its own.
		return ((AdxSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	/**
	 * Checks if is empty.
	 * 
	 * @return true, if is empty
	 */
	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Full recompute through the ADX algorithm's overload without a start index. The work
		// series are passed minus before plus, matching that overload's parameter order.
		StudyAlgorithm.ADX.compute(((AdxSettings) getSettings()).getSourceCloses(), ((AdxSettings) getSettings()).getSourceHighs(),
				((AdxSettings) getSettings()).getSourceLows(), ((AdxSettings) getSettings()).getDxPeriod(), ((AdxSettings) getSettings()).getSmthPeriod(),
				tempTr, tempMinusDmi, tempPlusDmi, tempMinusDi, tempPlusDi, tempDx, main);
	}

	@Override
	public void release() {
		// Removes this instance's settings entry from the shared cache.
		INSTANCES_CACHE.remove((AdxSettings) getSettings());
	}

	@Override
	public void updateData(boolean isNewBar) {
		// Incremental step at start index 0, the newest bar. isNewBar is passed through and
		// decides between append and add inside the algorithm.
		StudyAlgorithm.ADX.compute(((AdxSettings) getSettings()).getSourceCloses(), ((AdxSettings) getSettings()).getSourceHighs(),
				((AdxSettings) getSettings()).getSourceLows(), ((AdxSettings) getSettings()).getDxPeriod(), ((AdxSettings) getSettings()).getSmthPeriod(),
				tempTr, tempMinusDmi, tempPlusDmi, tempMinusDi, tempPlusDi, tempDx, main, 0, isNewBar);
	}
}
