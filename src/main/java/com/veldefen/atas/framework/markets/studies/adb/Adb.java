/*
 * Wraps the band study as chart data with an upper and a lower output series. Both come from the
 * chart's quote source and are registered by series code. Instances are shared per settings value
 * through a static cache. rebuildData recomputes both bands over all bars from the settings'
 * highs, lows, period and factor; updateData recomputes only index 0; release removes the instance
 * from the cache.
 */
package com.veldefen.atas.framework.markets.studies.adb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Adb extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// The second constructor argument is unused, so null is passed.
			return new Adb((AdbSettings)settings, null);
		}

	};

	private final Duplicable upper;
	private final Duplicable lower;

	public Adb(final AdbSettings settings, final Adb instance) {
		this(settings);
	}

	private Adb(final AdbSettings settings){
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		upper = quoteSource.getQuote(this, AdbProperty.getInstance().getOutputSeriesProperty(AdbProperty.OUTPUT_SERIES_UPPER));
		lower = quoteSource.getQuote(this, AdbProperty.getInstance().getOutputSeriesProperty(AdbProperty.OUTPUT_SERIES_LOWER));
		this.outputSeriesByCode.put(upper.getDataSeries().getCode(), upper);
		// Both series are registered so that callers looking up outputs by code find upper and
		// lower.
		this.outputSeriesByCode.put(lower.getDataSeries().getCode(), lower);
	}

	public static final Adb getInstance(final AdbSettings settings) {
		return (Adb)INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		lower.clear();
		// Both bands are cleared together; each computation writes to both, so they keep the same
		// length.
		upper.clear();
	}

	public final DoubleSeries getLower() {
		return lower;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((AdbSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public final DoubleSeries getUpper() {
		return upper;
	}

	public boolean isEmpty() {
		return lower.isValid()&&upper.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.ADB.compute(((AdbSettings)getSettings()).getSourceHighs(), ((AdbSettings)getSettings()).getSourceLows(), ((AdbSettings)getSettings()).getPeriod(), ((AdbSettings)getSettings()).getFactor(), upper, lower);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((AdbSettings)getSettings());
	}

	@Override
	public void updateData(final boolean newValues) {
		StudyAlgorithm.ADB.compute(((AdbSettings)getSettings()).getSourceHighs(), ((AdbSettings)getSettings()).getSourceLows(), ((AdbSettings)getSettings()).getPeriod(), ((AdbSettings)getSettings()).getFactor(), upper, lower, 0, newValues);
	}
}
