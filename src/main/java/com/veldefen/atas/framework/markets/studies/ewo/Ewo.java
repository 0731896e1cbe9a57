/*
 * Exposes the EWO oscillator as a chart study with one output series, main, holding a 5-period
 * simple moving average of the settings' closes minus a 35-period one. Instances come from a
 * static cache keyed by EwoSettings and leave it through release. rebuildData recomputes the whole
 * series, while updateData recomputes only offset 0.
 */
package com.veldefen.atas.framework.markets.studies.ewo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ewo extends StudyData {
	/**
	 * Shared per-class cache. The typed overload narrows StudyDataSettings to EwoSettings, so
	 * passing other settings throws ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public final StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((EwoSettings) settings);
		}

		public final Ewo buildStudyData(EwoSettings settings) {
			return new Ewo(settings, null);
		}
	};

	private final Duplicable main;

	public Ewo(EwoSettings settings, Ewo study) {
		this(settings);
	}
	
	private Ewo(EwoSettings settings) {
		super(settings);

		final QuoteSource qs = settings.getChartData().getQuoteSource();

		main = qs.getQuote(this, EwoProperty.getInstance().getOutputSeriesProperty(EwoProperty.OUTPUT_SERIES_MAIN));

		// Keyed by the series' own code, which makes main the study's single entry in
		// outputSeriesByCode.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Ewo getInstance(EwoSettings settings) {
		return (Ewo) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings, so this study keeps no
		// time axis of its own.
		return ((EwoSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.EWO.compute(((EwoSettings) getSettings()).getSourceCloses(), EwoAlgo.EWO_MIN_PERIOD, EwoAlgo.EWO_MAX_PERIOD, main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((EwoSettings) getSettings());
	}

	@Override
	public void updateData(boolean appendData) {
		// The periods are fixed at 5 and 35 here. Only offset 0 is recomputed, which is the
		// position the rebuild loop appends last.
		StudyAlgorithm.EWO.compute(((EwoSettings) getSettings()).getSourceCloses(), EwoAlgo.EWO_MIN_PERIOD, EwoAlgo.EWO_MAX_PERIOD, main, 0, appendData);
	}
}
