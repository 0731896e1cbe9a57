/*
 * Wraps the cc study as cached chart data with two output series, cc and trigger, both obtained
 * from the chart's quote source and registered by their series codes. Callers get instances
 * through getInstance, which looks the settings up in a static cache whose factory builds a new Cc
 * when needed, and release removes that entry. rebuildData recomputes both series over all closes,
 * while updateData recomputes only the newest bar at index 0.
 */
package com.veldefen.atas.framework.markets.studies.cc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("unused")
public class Cc extends StudyData {

	/**
	 * The typed overload keeps the cast in one place; settings of another type fail here with
	 * ClassCastException.
	 */
	private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((CcSettings) settings);
		}

		public Cc buildStudyData(final CcSettings settings) {
			return new Cc(settings);
		}
	};

	private final Duplicable cc;
	private final Duplicable trigger;

	private Cc(final CcSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		cc = quoteSource.getQuote(this, CcProperty.getInstance().getOutputSeriesProperty(CcProperty.OUTPUT_SERIES_CC));
		trigger = quoteSource.getQuote(this, CcProperty.getInstance().getOutputSeriesProperty(CcProperty.OUTPUT_SERIES_TRIGGER));
		// Registering each series under its code lets the base class look outputs up by the codes
		// defined in CcProperty.
		outputSeriesByCode.put(cc.getDataSeries().getCode(), cc);
		outputSeriesByCode.put(trigger.getDataSeries().getCode(), trigger);
	}

	@Override
	public void clearData() {
		cc.clear();
		trigger.clear();
	}

	public final DoubleSeries getCc() {
		return cc;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study, so cc shares that study's time axis instead of
		// keeping its own.
		return ((CcSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public final DoubleSeries getTrigger() {
		return trigger;
	}

	public final static Cc getInstance(final CcSettings settings) {
		return (Cc) INSTANCES_CACHE.get(settings);
	}

	public boolean isEmpty() {
		return cc.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Full recompute: the algorithm clears cc and trigger first, so stale values never mix
		// with new ones.
		StudyAlgorithm.CC.compute(
			((CcSettings) getSettings()).getSourceCloses(),
			((CcSettings) getSettings()).getAlpha(),
			((CcSettings) getSettings()).getPeriod(),
			cc,
			trigger);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((CcSettings) getSettings());
	}

	@Override
	public void updateData(final boolean newBar) {
		// Index 0 is the newest bar; newBar tells the algorithm whether to append a value or
		// replace the current one.
		StudyAlgorithm.CC.compute(
			((CcSettings) getSettings()).getSourceCloses(),
			((CcSettings) getSettings()).getAlpha(),
			((CcSettings) getSettings()).getPeriod(),
			cc,
			trigger,
			0,
			newBar);
	}

}
