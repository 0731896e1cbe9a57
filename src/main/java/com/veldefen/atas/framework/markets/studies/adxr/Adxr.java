/*
 * Builds, caches and updates the ADXR study for a chart. A static cache keyed by AdxrSettings
 * hands out shared instances. Each instance owns seven work series and a published main series,
 * all taken from the chart's quote source. rebuildData recomputes everything through the ADXR
 * algorithm from the settings' closes, highs and lows, while updateData recomputes only the newest
 * bar. Timestamps come from the parent study, and release removes the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.adxr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Adxr extends StudyData {

	/**
	 * The generic builder casts to AdxrSettings and delegates to the typed overload, so settings
	 * of another type throw ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((AdxrSettings) settings);
		}

		public Adxr buildStudyData(final AdxrSettings settings) {
			return new Adxr(settings, null);
		}
	};

	/** The temp tr. */
	private final Duplicable tempTr;

	/** The temp DX. */
	private final Duplicable tempDx;

	/**
	 * Extra work series holding ADX values, on top of the set the Adx study uses.
	 */
	private final Duplicable tempAdx;

	/** The temp minus DMI. */
	private final Duplicable tempMinusDmi;

	/** The temp plus DMI. */
	private final Duplicable tempPlusDmi;

	/** The temp minus DI. */
	private final Duplicable tempMinusDi;

	/** The temp plus DI. */
	private final Duplicable tempPlusDi;

	/** The main. */
	private final Duplicable main;

	/**
	 * Constructor.
	 * 
	 * @param settings
	 *            the settings
	 */
	public Adxr(final AdxrSettings settings, final Adxr unused) {
		// The second argument is never read; construction always goes through the private
		// constructor.
		this(settings);
	}
	
	private Adxr(final AdxrSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

		// initialize algorithm's data series
		tempTr = quoteSource.getQuote(this, null);
		tempMinusDmi = quoteSource.getQuote(this, null);
		tempPlusDmi = quoteSource.getQuote(this, null);
		tempMinusDi = quoteSource.getQuote(this, null);
		tempPlusDi = quoteSource.getQuote(this, null);
		// main is the only series requested with an output property, and the only one registered
		// below.
		main = quoteSource.getQuote(this, AdxrProperty.getInstance().getOutputSeriesProperty(AdxrProperty.OUTPUT_SERIES_MAIN));

		tempDx = quoteSource.getQuote(this, null);
		tempAdx = quoteSource.getQuote(this, null);
		// Registering main by its data series code makes it this study's sole output; tempDx and
		// tempAdx stay internal.
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	/**
	 * Gets the instance.
	 * 
	 * @param settings
	 *            the settings
	 * @return the instance
	 */
	public static final Adxr getInstance(final AdxrSettings settings) {
		// The cast holds because this cache's builder only creates Adxr objects.
		return (Adxr) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// tempAdx must be cleared too, or stale ADX values would leak into the next computation.
		main.clear();
		tempAdx.clear();
		tempDx.clear();
		tempMinusDi.clear();
		tempPlusDi.clear();
		tempPlusDmi.clear();
		tempMinusDmi.clear();
		tempTr.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Timestamps are delegated to the parent study.
		return ((AdxrSettings) getSettings()).getParentStudy().getTimeStamps();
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
		// getPeriod supplies the ADXR period argument. Work series are passed plus before minus,
		// matching that overload's order, which is the reverse of the Adx study.
		StudyAlgorithm.ADXR.compute(((AdxrSettings) getSettings()).getSourceCloses(), ((AdxrSettings) getSettings()).getSourceHighs(),
				((AdxrSettings) getSettings()).getSourceLows(), ((AdxrSettings) getSettings()).getPeriod(), ((AdxrSettings) getSettings()).getSmthPeriod(),
				tempTr, tempPlusDmi, tempMinusDmi, tempPlusDi, tempMinusDi, tempDx, tempAdx, main);
	}

	@Override
	public void release() {
		// Removes this instance's settings entry from the shared cache.
		INSTANCES_CACHE.remove((AdxrSettings) getSettings());
	}

	@Override
	public void updateData(final boolean isNewBar) {
		// Incremental step at start index 0, the newest bar, with isNewBar passed through
		// unchanged.
		StudyAlgorithm.ADXR.compute(((AdxrSettings) getSettings()).getSourceCloses(), ((AdxrSettings) getSettings()).getSourceHighs(),
				((AdxrSettings) getSettings()).getSourceLows(), ((AdxrSettings) getSettings()).getPeriod(), ((AdxrSettings) getSettings()).getSmthPeriod(),
				tempTr, tempPlusDmi, tempMinusDmi, tempPlusDi, tempMinusDi, tempDx, tempAdx, main, 0, isNewBar);
	}
}
