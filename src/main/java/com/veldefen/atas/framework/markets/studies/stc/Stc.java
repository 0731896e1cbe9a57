/*
 * Holds one cached instance of the study per settings object, with a visible main output series
 * and six scratch series, and passes all the math to StudyAlgorithm.STC. rebuildData recomputes
 * everything from the source closes, while updateData pushes only the newest point through the
 * same series. The scratch series carry EMA, MACD and smoothing history between calls, because
 * each update reads earlier values back from them.
 */
package com.veldefen.atas.framework.markets.studies.stc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;

public class Stc extends StudyData {

	/**
	 * All Stc instances share this cache. The untyped buildStudyData override casts and routes to
	 * the typed overload, so every settings object passed here must be an StcSettings.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public final StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((StcSettings)settings);
		}

		public final Stc buildStudyData(final StcSettings settings) {
			return new Stc(settings);
		}
	};

	private final Duplicable main;

	private final Duplicable tempFastMae;
	private final Duplicable tempSlowMae;
	private final Duplicable tempMacd;
	private final Duplicable tempFrac;
	private final Duplicable tempPf;
	private final Duplicable tempFrac2;

	private Stc(final StcSettings settings) {
		super(settings);

		final QuoteSource p = settings.getChartData().getQuoteSource();

		// Only this series gets an output property. The six scratch series get null and are never
		// put in outputSeriesByCode, so callers cannot see them as outputs.
		this.main = p.getQuote(this, StcProperty.getInstance().getOutputSeriesProperty(StcProperty.OUTPUT_SERIES_MAIN));

		this.tempFastMae = p.getQuote(this, null);
		this.tempSlowMae = p.getQuote(this, null);
		this.tempMacd = p.getQuote(this, null);
		this.tempFrac = p.getQuote(this, null);
		this.tempPf = p.getQuote(this, null);
		this.tempFrac2 = p.getQuote(this, null);

		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	public static final Stc getInstance(final StcSettings settings) {
		return (Stc)INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		this.main.clear();

		this.tempFastMae.clear();
		this.tempSlowMae.clear();
		this.tempMacd.clear();
		this.tempFrac.clear();
		this.tempPf.clear();
		this.tempFrac2.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((StcSettings)this.getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Emptiness is judged on main alone, even if the scratch series already hold values.
		return this.main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.STC.compute(
				((StcSettings)this.getSettings()).getSourceCloses(),
				((StcSettings)this.getSettings()).getPeriod(),
				((StcSettings)this.getSettings()).getFastPeriod(),
				((StcSettings)this.getSettings()).getSlowPeriod(),
				this.tempFastMae,
				this.tempSlowMae,
				this.tempMacd,
				this.tempFrac,
				this.tempPf,
				this.tempFrac2,
				this.main
		);
	}

	@Override
	public void release() {
		// Removes this study's entry, keyed by its settings, from the shared cache.
		INSTANCES_CACHE.remove((StcSettings)this.getSettings());
	}

	@Override
	public void updateData(final boolean append) {
		// Unlike rebuildData, this handles only the newest point (start shift 0), and append is
		// passed on to pick append or add on every series.
		StudyAlgorithm.STC.compute(
				((StcSettings)this.getSettings()).getSourceCloses(),
				((StcSettings)this.getSettings()).getPeriod(),
				((StcSettings)this.getSettings()).getFastPeriod(),
				((StcSettings)this.getSettings()).getSlowPeriod(),
				this.tempFastMae,
				this.tempSlowMae,
				this.tempMacd,
				this.tempFrac,
				this.tempPf,
				this.tempFrac2,
				this.main,
				0, append
		);
	}

}
