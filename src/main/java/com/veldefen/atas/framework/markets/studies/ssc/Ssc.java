/*
 * Exposes the SSC study as chart data with four output series (high, middler, low, scalper). The
 * series come from the chart's quote source and are filled by StudyAlgorithm.SSC from the highs,
 * lows, closes, period and factor in SscSettings. Instances are shared through a static cache
 * keyed by settings: callers get one with getInstance and drop the entry with release. rebuildData
 * recomputes everything, while updateData passes start index 0 and the caller's partial flag.
 */
package com.veldefen.atas.framework.markets.studies.ssc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Ssc extends StudyData {

	/**
	 * The cache is shared by every Ssc. The generic buildStudyData casts its argument to
	 * SscSettings, so a lookup with any other settings type throws ClassCastException there.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings study) {
			return buildStudyData((SscSettings) study);
		}

		public Ssc buildStudyData(SscSettings settings) {
			return new Ssc(settings, null);
		}

	};

	public static final Ssc getInstance(SscSettings settings) {
		return (Ssc) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable high;
	private final Duplicable middler;
	private final Duplicable low;
	private final Duplicable scalper;

	public Ssc(SscSettings settings, Ssc ssc) {
		this(settings);
	}

	private Ssc(SscSettings settings) {
		super(settings);
		/* Create and populate the output series. */
		final QuoteSource p = settings.getChartData().getQuoteSource();
		// All four series must exist before the registrations below. Each is registered under the
		// code its own data series reports.
		high = p.getQuote(this, SscProperty.getInstance().getOutputSeriesProperty(SscProperty.OUTPUT_SERIES_HIGH));
		middler = p.getQuote(this, SscProperty.getInstance().getOutputSeriesProperty(SscProperty.OUTPUT_SERIES_MIDDLER));
		low = p.getQuote(this, SscProperty.getInstance().getOutputSeriesProperty(SscProperty.OUTPUT_SERIES_LOW));
		scalper = p.getQuote(this, SscProperty.getInstance().getOutputSeriesProperty(SscProperty.OUTPUT_SERIES_SCALPER));
		outputSeriesByCode.put(high.getDataSeries().getCode(), high);
		outputSeriesByCode.put(middler.getDataSeries().getCode(), middler);
		outputSeriesByCode.put(low.getDataSeries().getCode(), low);
		outputSeriesByCode.put(scalper.getDataSeries().getCode(), scalper);
	}

	@Override
	public void clearData() {
		high.clear();
		middler.clear();
		low.clear();
		scalper.clear();
	}

	public DoubleSeries getHigh() {
		return high;
	}

	public DoubleSeries getLow() {
		return low;
	}

	public DoubleSeries getMiddler() {
		return middler;
	}

	public DoubleSeries getScalper() {
		return scalper;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// The outputs keep no time stamps of their own; each call reads them through the settings
		// from the parent study.
		return ((SscSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return high.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.SSC.compute(((SscSettings) getSettings()).getSourceHighs(), ((SscSettings) getSettings()).getSourceLows(),
				((SscSettings) getSettings()).getSourceCloses(), ((SscSettings) getSettings()).getPeriod(), ((SscSettings) getSettings()).getFactor(), high,
				middler, low, scalper);
	}

	@Override
	public void release() {
		// Only the cache entry is removed; the output series are left as they are.
		INSTANCES_CACHE.remove((SscSettings) getSettings());
	}

	@Override
	public void updateData(boolean partial) {
		// Takes the same inputs as rebuildData, plus start index 0 and the partial flag passed
		// through unchanged.
		StudyAlgorithm.SSC.compute(((SscSettings) getSettings()).getSourceHighs(), ((SscSettings) getSettings()).getSourceLows(),
				((SscSettings) getSettings()).getSourceCloses(), ((SscSettings) getSettings()).getPeriod(), ((SscSettings) getSettings()).getFactor(), high,
				middler, low, scalper, 0, partial);
	}

}
