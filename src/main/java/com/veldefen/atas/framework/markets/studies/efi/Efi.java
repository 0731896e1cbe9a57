/*
 * Wraps the EFI algorithm as a chart study. Instances are created and shared through a cache keyed
 * by settings, and each instance owns one output series taken from the chart's quote source.
 * rebuildData recomputes that series from the closes and volumes held in the settings, updateData
 * computes only offset 0, and release removes the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.efi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Efi extends StudyData {
	/**
	 * The factory casts every settings object to EfiSettings, so any other settings type fails
	 * with a ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((EfiSettings) settings);
		}

		public Efi buildStudyData(EfiSettings settings) {
			return new Efi(settings);
		}
	};

	public static final Efi getInstance(EfiSettings settings) {
		return (Efi) INSTANCES_CACHE.get(settings);
	}

	private final Duplicable main;

	private Efi(EfiSettings settings) {
		super(settings);

		this.main = settings.getChartData().getQuoteSource().getQuote(this,
				EfiProperty.getInstance().getOutputSeriesProperty(EfiProperty.OUTPUT_SERIES_MAIN));

		outputSeriesByCode.put(this.main.getDataSeries().getCode(),this.main);
	}

	@Override
	public void clearData() {
		this.main.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Timestamps come from the parent study, not from this study's own series.
		return ((EfiSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.EFI.compute(((EfiSettings) getSettings()).getSourceCloses(), ((EfiSettings) getSettings()).getSourceVolumes(), this.main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((EfiSettings) getSettings());
	}

	@Override
	public void updateData(boolean includeLatestSourceQuote) {
		StudyAlgorithm.EFI.compute(((EfiSettings) getSettings()).getSourceCloses(), ((EfiSettings) getSettings()).getSourceVolumes(), this.main, 0, includeLatestSourceQuote);
	}
}
