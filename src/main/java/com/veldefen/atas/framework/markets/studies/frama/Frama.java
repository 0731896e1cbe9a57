/*
 * Produces the FRAMA study's output for a chart: the upper band, the central FRAMA line and the
 * lower band. Each is a series fetched from the chart's quote source and registered under its
 * series code. Instances come from getInstance, which goes through a shared cache keyed by
 * settings, and release drops that entry again. rebuildData clears and recomputes every point
 * through the algorithm's eight-argument compute. updateData recomputes only index 0 through the
 * ten-argument overload.
 */
package com.veldefen.atas.framework.markets.studies.frama;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Frama extends StudyData {

	/**
	 * Shared by every Frama; the cast in the override means settings of any other type fail with
	 * ClassCastException instead of building a study.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((FramaSettings) settings);
		}


		public Frama buildStudyData(FramaSettings settings) {
			return new Frama(settings, null);
		}
	};

	private final Duplicable upper;
	private final Duplicable frama;
	private final Duplicable lower;

	public Frama(FramaSettings settings, Frama frama) {
		this(settings);
	}

	/**
	 * The three outputs must be put into the inherited outputSeriesByCode map here, because
	 * lookups by series code only find series registered at construction.
	 */
	private Frama(FramaSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		upper = quoteSource.getQuote(this, FramaProperty.getInstance().getOutputSeriesProperty(FramaProperty.OUTPUT_SERIES_UPPER));
		frama = quoteSource.getQuote(this, FramaProperty.getInstance().getOutputSeriesProperty(FramaProperty.OUTPUT_SERIES_FRAMA));
		lower = quoteSource.getQuote(this, FramaProperty.getInstance().getOutputSeriesProperty(FramaProperty.OUTPUT_SERIES_LOWER));
		outputSeriesByCode.put(upper.getDataSeries().getCode(), upper);
		outputSeriesByCode.put(frama.getDataSeries().getCode(), frama);
		outputSeriesByCode.put(lower.getDataSeries().getCode(), lower);
	}

	public static final Frama getInstance(FramaSettings settings) {
		return (Frama) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		upper.clear();
		frama.clear();
		lower.clear();
	}

	public DoubleSeries getFrama() {
		return frama;
	}

	public DoubleSeries getLower() {
		return lower;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Frama keeps no time axis of its own; it reuses the one of the parent study named in its
		// settings.
		return ((FramaSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public DoubleSeries getUpper() {
		return upper;
	}

	public boolean isEmpty() {
		return upper.isValid();
	}

	@Override
	public void rebuildData() {
		// Passes no index, so the algorithm clears the three outputs and walks the sources from
		// the oldest computable point down to index 0.
		StudyAlgorithm.FRAMA.compute(((FramaSettings) getSettings()).getSourceHighs(), ((FramaSettings) getSettings())
				.getSourceLows(), ((FramaSettings) getSettings()).getSourceCloses(), ((FramaSettings) getSettings())
				.getPeriod(), ((FramaSettings) getSettings()).getDeviation(), upper, frama, lower);
	}

	@Override
	public void release() {
		// After removal, the next getInstance call with equal settings builds a fresh Frama
		// through the cache instead of returning this one.
		INSTANCES_CACHE.remove((FramaSettings) getSettings());
	}

	@Override
	public void updateData(boolean isNewPoint) {
		// Index 0 limits the work to the latest bar, and isNewPoint is forwarded unchanged to
		// choose between appending a point and updating the last one.
		StudyAlgorithm.FRAMA.compute(((FramaSettings) getSettings()).getSourceHighs(), ((FramaSettings) getSettings())
				.getSourceLows(), ((FramaSettings) getSettings()).getSourceCloses(), ((FramaSettings) getSettings())
				.getPeriod(), ((FramaSettings) getSettings()).getDeviation(), upper, frama, lower, 0, isNewPoint);
	}
}
