/*
 * Exposes the STARC study as chart data with upper, center and lower output series taken from the
 * chart's quote source. StudyAlgorithm.STARC fills them from the highs, lows, closes, MA period,
 * ATR period and ATR multiplier in StarcSettings. Instances are shared through a static cache
 * keyed by settings, reached via getInstance and dropped with release. rebuildData recomputes
 * everything; updateData passes start index 0 and the partial flag.
 */
package com.veldefen.atas.framework.markets.studies.starc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Starc extends StudyData {

	/**
	 * The generic buildStudyData casts its argument to StarcSettings, so a lookup with another
	 * settings type throws ClassCastException there.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings study) {
			return buildStudyData((StarcSettings) study);
		}

		public Starc buildStudyData(StarcSettings settings) {
			return new Starc(settings, null);
		}
	};

	public static final Starc getInstance(StarcSettings settings) {
		return (Starc) INSTANCES_CACHE.get(settings);
	};

	private final Duplicable		upper;
	private final Duplicable		center;
	private final Duplicable		lower;

	public Starc(StarcSettings settings, Starc starc) {
		this(settings);
	}

	private Starc(StarcSettings settings) {
		super(settings);
		/* Create and populate the output series. */
		final QuoteSource p = settings.getChartData().getQuoteSource();
		// Each series is created before it is registered, and each is keyed by the code its own
		// data series reports.
		upper = p.getQuote(this, StarcProperty.getInstance().getOutputSeriesProperty(StarcProperty.OUTPUT_SERIES_UPPER));
		center = p.getQuote(this, StarcProperty.getInstance().getOutputSeriesProperty(StarcProperty.OUTPUT_SERIES_CENTER));
		lower = p.getQuote(this, StarcProperty.getInstance().getOutputSeriesProperty(StarcProperty.OUTPUT_SERIES_LOWER));
		outputSeriesByCode.put(upper.getDataSeries().getCode(), upper);
		outputSeriesByCode.put(center.getDataSeries().getCode(), center);
		outputSeriesByCode.put(lower.getDataSeries().getCode(), lower);
	}

	@Override
	public void clearData(){
		upper.clear();
		center.clear();
		lower.clear();
	}

	public DoubleSeries getCenter() {
		return center;
	}

	public DoubleSeries getLower() {
		return lower;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Each call reads the time stamps through the settings from the parent study; the outputs
		// keep none of their own.
		return ((StarcSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public DoubleSeries getUpper() {
		return upper;
	}

	public boolean isEmpty() {
		return upper.isValid();
	}

	@Override
	public void rebuildData() {
		// Argument order matters: MA period, then ATR period, then multiplier, matching
		// StarcAlgo's parameters period, atr and factor.
		StudyAlgorithm.STARC.compute(((StarcSettings) getSettings()).getSourceHighs(), ((StarcSettings) getSettings()).getSourceLows(),
				((StarcSettings) getSettings()).getSourceCloses(), ((StarcSettings) getSettings()).getMaPeriod(), ((StarcSettings) getSettings()).getAtrPeriod(),
				((StarcSettings) getSettings()).getAtrMultiplier(), upper, center, lower);
		
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((StarcSettings) getSettings());
	}

	@Override
	public void updateData(boolean partial) {
		StudyAlgorithm.STARC.compute(((StarcSettings) getSettings()).getSourceHighs(), ((StarcSettings) getSettings()).getSourceLows(),
				((StarcSettings) getSettings()).getSourceCloses(), ((StarcSettings) getSettings()).getMaPeriod(), ((StarcSettings) getSettings()).getAtrPeriod(),
				((StarcSettings) getSettings()).getAtrMultiplier(), upper, center, lower, 0, partial);
		
	}

}
