/*
 * Holds the three output lines (middle, upper, lower) of the study that StudyAlgorithm.KC computes
 * from the highs, lows and closes in a KcSettings. Instances come only through getInstance, which
 * uses a cache shared by the class, and release removes the entry from that cache. rebuildData
 * recomputes all three lines from scratch, while updateData computes a single point at index 0 and
 * passes the caller's compress flag through. Time stamps come from the parent study named in the
 * settings.
 */
package com.veldefen.atas.framework.markets.studies.kc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Kc extends StudyData {
	/**
	 * The cache is shared by every Kc; because of the cast in buildStudyData, only KcSettings may
	 * be handed to get or remove.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return new Kc((KcSettings)settings);
		}
	};

	private final Duplicable kcMiddleLine;
	private final Duplicable kcUpperLine;
	private final Duplicable kcLowerLine;

	/**
	 * Private so that instances are built only by the cache; each line is obtained from the
	 * chart's quote source for this study and registered under its data series code, which is how
	 * generic code finds it in outputSeriesByCode.
	 */
	private Kc(final KcSettings settings) {
		super(settings);

		final QuoteSource qs = settings.getChartData().getQuoteSource();
		
		kcMiddleLine = qs.getQuote(this, KcProperty.getInstance().getOutputSeriesProperty(KcProperty.OUTPUT_SERIES_KC_MIDDLE_LINE));
		kcUpperLine = qs.getQuote(this, KcProperty.getInstance().getOutputSeriesProperty(KcProperty.OUTPUT_SERIES_KC_UPPER_LINE));
		kcLowerLine = qs.getQuote(this, KcProperty.getInstance().getOutputSeriesProperty(KcProperty.OUTPUT_SERIES_KC_LOW_LINE));

		outputSeriesByCode.put(kcMiddleLine.getDataSeries().getCode(), kcMiddleLine);
		outputSeriesByCode.put(kcUpperLine.getDataSeries().getCode(), kcUpperLine);
		outputSeriesByCode.put(kcLowerLine.getDataSeries().getCode(), kcLowerLine);
	}

	/**
	 * Returns the cached study for these settings, and the cache builds one through buildStudyData
	 * when it has none.
	 */
	public static final Kc getInstance(final KcSettings settings) {
		return (Kc)INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// The three lines are the only series this study owns, so clearing them resets all of its
		// computed state.
		kcMiddleLine.clear();
		kcUpperLine.clear();
		kcLowerLine.clear();
	}

	public final Duplicable getKcLowerLine() {
		return kcLowerLine;
	}

	public final Duplicable getKcMiddleLine() {
		return kcMiddleLine;
	}

	public final Duplicable getKcUpperLine() {
		return kcUpperLine;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Takes the time axis from the parent study, so these lines are indexed against that
		// study's points.
		return ((KcSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return kcMiddleLine.isValid() && kcUpperLine.isValid() && kcLowerLine.isValid();
	}

	@Override
	public void rebuildData() {
		// The seven-argument compute clears the three lines itself before refilling them, so no
		// clearData call is needed first.
		StudyAlgorithm.KC.compute(
			((KcSettings)getSettings()).getSourceCloses(),
			((KcSettings)getSettings()).getSourceHighs(),
			((KcSettings)getSettings()).getSourceLows(),
			((KcSettings)getSettings()).getPeriod(),
			getKcMiddleLine(),
			getKcUpperLine(),
			getKcLowerLine());
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((KcSettings)getSettings());
	}

	@Override
	public void updateData(final boolean compress) {
		// Computes only index 0; compress true makes the algorithm append the value, false makes
		// it call add on each line.
		StudyAlgorithm.KC.compute(
			((KcSettings)getSettings()).getSourceCloses(),
			((KcSettings)getSettings()).getSourceHighs(),
			((KcSettings)getSettings()).getSourceLows(),
			((KcSettings)getSettings()).getPeriod(),
			getKcMiddleLine(),
			getKcUpperLine(),
			getKcLowerLine(),
			0,
			compress);
	}

}
