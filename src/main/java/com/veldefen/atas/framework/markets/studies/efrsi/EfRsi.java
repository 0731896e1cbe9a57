/*
 * Runs the EFRSI algorithm as a cached chart study over a closes series and a period taken from
 * EfRsiSettings. Each instance gets five series from the chart's quote source: two outputs, efrsi
 * and trigger, plus scratch series for average gain, average loss and RSI. Only the two outputs
 * are registered by code. rebuildData recomputes everything from scratch, while updateData
 * advances at offset 0 and relies on the scratch series still holding the RSI state from earlier
 * calls.
 */
package com.veldefen.atas.framework.markets.studies.efrsi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class EfRsi extends StudyData {
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((EfRsiSettings) settings);
		}

		public EfRsi buildStudyData(EfRsiSettings settings) {
			return new EfRsi(settings);
		}
	};

	public static final EfRsi getInstance(EfRsiSettings settings) {
		return (EfRsi) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable efrsi;
	private final Duplicable trigger;
	private final Duplicable tempAverageGain;
	private final Duplicable tempAverageLoss;
	private final Duplicable tempRsi;

	private EfRsi(EfRsiSettings settings) {
		super(settings);

		QuoteSource qs = settings.getChartData().getQuoteSource();

		this.efrsi = qs.getQuote(this,
				EfRsiProperty.getInstance().getOutputSeriesProperty(EfRsiProperty.OUTPUT_SERIES_EFRSI));

		this.trigger = qs.getQuote(this,
				EfRsiProperty.getInstance().getOutputSeriesProperty(EfRsiProperty.OUTPUT_SERIES_TRIGGER));

		// The scratch series are requested with a null series property, and they hold the
		// intermediate RSI values that are passed back into every computation.
		this.tempAverageGain = qs.getQuote(this, null);
		this.tempAverageLoss = qs.getQuote(this, null);
		this.tempRsi = qs.getQuote(this, null);

		this.outputSeriesByCode.put(this.efrsi.getDataSeries().getCode(),this.efrsi);
		this.outputSeriesByCode.put(this.trigger.getDataSeries().getCode(),this.trigger);
	}

	@Override
	public void clearData() {
		// The scratch series are cleared together with the outputs, so later computation restarts
		// its RSI state from empty.
		this.tempAverageGain.clear();
		this.tempAverageLoss.clear();
		this.tempRsi.clear();

		this.efrsi.clear();
		this.trigger.clear();
	}

	public final DoubleSeries getEfrsi() {
		return this.efrsi;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((EfRsiSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public final DoubleSeries getTrigger() {
		return this.trigger;
	}

	public boolean isEmpty() {
		// Trigger can still be empty after the first efrsi point, because it only receives values
		// that are not NaN.
		return this.efrsi.isEmpty() && this.trigger.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.EFRSI.compute(((EfRsiSettings) getSettings()).getSourceCloses(),
									 ((EfRsiSettings) getSettings()).getPeriod(),
									 this.tempAverageGain, this.tempAverageLoss, this.tempRsi, this.efrsi, this.trigger);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((EfRsiSettings) getSettings());
	}

	@Override
	public void updateData(boolean newQuote) {
		StudyAlgorithm.EFRSI.compute(((EfRsiSettings) getSettings()).getSourceCloses(),
									 ((EfRsiSettings) getSettings()).getPeriod(),
									 this.tempAverageGain, this.tempAverageLoss, this.tempRsi,
									 this.efrsi, this.trigger, 0, newQuote);
	}
}
