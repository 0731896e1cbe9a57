/*
 * Wraps StudyAlgorithm.SV as chart study data with one output series, computed from the settings'
 * closes, period and standard deviation. Instances are shared through a settings-keyed cache:
 * getInstance fetches or builds one, and release drops it again. The constructor takes the output
 * series from the chart's quote source and registers it by code. rebuildData recomputes the whole
 * series, while updateData recomputes only source index 0.
 */
package com.veldefen.atas.framework.markets.studies.smv;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Smv extends StudyData{

	/** Cache for Smv instances by settings. */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((SmvSettings)settings);
		}

		public Smv buildStudyData(final SmvSettings settings) {
			return new Smv(settings, null);

		}
	};

	private final Duplicable main;

	public final static Smv getInstance(final SmvSettings settings) {
		return (Smv)INSTANCES_CACHE.get(settings);
	}


	public Smv(final SmvSettings settings, final Smv smv) {
		this(settings);
	}

	private Smv(final SmvSettings settings) {
		super(settings);

		this.main = settings.getChartData().getQuoteSource().getQuote(this, SmvProperty.getInstance().getOutputSeriesProperty(SmvProperty.OUTPUT_SERIES_MAIN));

		// Registering under the data series code lets lookups of outputs by code reach this
		// series.
		outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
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
		// Timestamps come from the parent study named in the settings, so this series has no time
		// axis of its own.
		return ((SmvSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.SV.compute(((SmvSettings)getSettings()).getSourceCloses(), ((SmvSettings)getSettings()).getPeriod(), ((SmvSettings)getSettings()).getStandardDeviation(), this.main);
	}

	@Override
	public void release() {
		// After removal, the next getInstance with these settings builds a fresh instance.
		INSTANCES_CACHE.remove((SmvSettings)getSettings());
	}

	@Override
	public void updateData(final boolean addNewPoint) {
		// Only source index 0 is computed, and addNewPoint chooses append over add for the result.
		StudyAlgorithm.SV.compute(((SmvSettings)getSettings()).getSourceCloses(), ((SmvSettings)getSettings()).getPeriod(), ((SmvSettings)getSettings()).getStandardDeviation(), main, 0, addNewPoint);
	}
}
