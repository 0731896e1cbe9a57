/*
 * Rate-of-change-ratio study bound to one RocrSettings. It owns a single output series, main, and
 * fills it through StudyAlgorithm.ROCR from the settings' closes series and period. Instances are
 * handed out by a static cache keyed by settings, and release removes that entry. rebuildData
 * recomputes the whole series, while updateData computes only the newest point, shift 0.
 */
package com.veldefen.atas.framework.markets.studies.rocr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Rocr extends StudyData {

	private Rocr(final RocrSettings settings) {
		super(settings);

		final RocrProperty properties = RocrProperty.getInstance();
		// The output series comes from the chart's quote source for the "main" output property and
		// is then registered under its data-series code, so the base class can find it by code.
		this.main = settings.getChartData().getQuoteSource().getQuote(this, properties.getOutputSeriesProperty(RocrProperty.OUTPUT_SERIES_MAIN));
		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	public static final Rocr getInstance(final RocrSettings settings) {
		return (Rocr) INSTANCES_CACHE.get(settings);
	}

	/**
	 * The anonymous cache narrows the generic buildStudyData to RocrSettings, so the private
	 * constructor is reached only through this cache.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		public Rocr buildStudyData(final RocrSettings settings) {
			return new Rocr(settings);
		}

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return this.buildStudyData((RocrSettings) settings);
		}
	};

	@Override
	public void clearData() {
		this.main.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps belong to the parent study, so output points line up with the parent's bars
		// rather than holding times of their own.
		return this.getSettings().getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.ROCR.compute(((RocrSettings) this.getSettings()).getSourceCloses(), this.getSettings().getPeriod(), this.main);
	}

	@Override
	public void release() {
		// Removes the entry keyed by this instance's settings, the same key getInstance uses to
		// look it up.
		this.INSTANCES_CACHE.remove(this.getSettings());
	}

	@Override
	public void updateData(final boolean append) {
		// Shift 0 is the newest close, so this adds only the latest value, while the append flag
		// from the caller chooses between main.append and main.add.
		StudyAlgorithm.ROCR.compute(((RocrSettings) this.getSettings()).getSourceCloses(), this.getSettings().getPeriod(), this.main, 0, append);
	}

	private final Duplicable main;
}
