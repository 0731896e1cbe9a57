/*
 * Builds the LGF study: it creates two output series, filter and fir, plus four hidden work
 * series, and refills them through StudyAlgorithm.LGF from the settings' closes and gama.
 * Instances are shared through a cache keyed by settings, so getInstance is the way in and release
 * takes the instance back out of the cache.
 */
package com.veldefen.atas.framework.markets.studies.lgf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * <p/>
 *         Laguerre Filter Study (LGF)
 */
public class Lgf extends StudyData {
	/**
	 * The cache calls buildStudyData when it has no instance for a settings key, so the private
	 * constructor is only reached from here.
	 */
	private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		public final Lgf buildStudyData(StudyDataSettings settings) {
			return new Lgf((LgfSettings) settings);
		}
	};
	/**
	 * Only filter and fir are registered as outputs. The four temp series carry the algorithm's
	 * stage values from one call to the next.
	 */
	private final Duplicable filter;
	private final Duplicable fir;
	private final Duplicable tempL0;
	private final Duplicable tempL1;
	private final Duplicable tempL2;
	private final Duplicable tempL3;

	private Lgf(LgfSettings settings) {
		super(settings);
		QuoteSource source = settings.getChartData().getQuoteSource();
		this.filter = source.getQuote(this, LgfProperty
				.getInstance().getOutputSeriesProperty(LgfProperty.OUTPUT_SERIES_FILTER));
		this.fir = source.getQuote(this, LgfProperty
				.getInstance().getOutputSeriesProperty(LgfProperty.OUTPUT_SERIES_FIR));
		// Passing null as the series property gives series with no output description. They are
		// never added to outputSeriesByCode.
		this.tempL0 = source.getQuote(this, null);
		this.tempL1 = source.getQuote(this, null);
		this.tempL2 = source.getQuote(this, null);
		this.tempL3 = source.getQuote(this, null);
		this.outputSeriesByCode.put(this.filter.getDataSeries().getCode(), this.filter);
		this.outputSeriesByCode.put(this.fir.getDataSeries().getCode(), this.fir);
	}

	public final static Lgf getInstance(LgfSettings settings) {
		return (Lgf) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		// Clears the temp series too, so the next compute does not continue from old stage values.
		this.filter.clear();
		this.fir.clear();
		this.tempL0.clear();
		this.tempL1.clear();
		this.tempL2.clear();
		this.tempL3.clear();
	}

	/**
	 * @return the filter
	 */
	final public DoubleSeries getFilter() {
		return this.filter;
	}

	/**
	 * @return the fir
	 */
	final public DoubleSeries getFir() {
		return this.fir;
	}

	@Override
	final public DoubleSeries getTimeStamps() {
		// Timestamps come from the parent study of the settings, not from this study's own series.
		return ((LgfSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.filter.isValid();
	}

	@Override
	public void rebuildData() {
		// Full rebuild: uses the overload without a point offset and fills the same six series.
		StudyAlgorithm.LGF.compute(((LgfSettings) getSettings()).getSourceCloses(), ((LgfSettings) getSettings())
				.getGama(), this.tempL0, this.tempL1, this.tempL2, this.tempL3, this.filter, this.fir);
	}

	@Override
	public void release() {
		// Only removes this instance from the cache; no series are cleared here.
		INSTANCES_CACHE.remove((LgfSettings) getSettings());
	}

	@Override
	public void updateData(final boolean duvingBadTick) {
		// Incremental update at the newest point (offset 0). The flag is passed through unchanged.
		StudyAlgorithm.LGF.compute(((LgfSettings) getSettings()).getSourceCloses(), ((LgfSettings) getSettings())
				.getGama(), this.tempL0, this.tempL1, this.tempL2, this.tempL3, this.filter, this.fir, 0,
				duvingBadTick);
	}
}
