/*
 * Exposes the SPRD algorithm as multi-source chart study data with one output series of spread
 * values between a main and a relative series. Instances are shared through a settings-keyed
 * cache, and timestamps come from the parent study. rebuildData recomputes the whole output, and
 * incremental updates compute only offset 0. updateDataWithReadSynch first synchronizes the source
 * series, then picks an update or a rebuild from the synch result.
 */
package com.veldefen.atas.framework.markets.studies.spread;

import com.veldefen.atas.framework.markets.MultiStudyData;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.StudySeriesSynchType;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Spread extends MultiStudyData {

	/** Cache for Spread instances by settings. */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((SpreadSettings)settings);
		}

		public Spread buildStudyData(final SpreadSettings settings) {
			return new Spread(settings, null);

		}
	};

	private final Duplicable spreadSeriesValues;

	public final static Spread getInstance(final SpreadSettings settings) {
		return (Spread)INSTANCES_CACHE.get(settings);
	}


	public Spread(final SpreadSettings settings, final Spread spread) {
		this(settings);
	}

	private Spread(final SpreadSettings settings) {
		super(settings);

		// The output series comes from the chart's quote source, using the property's
		// spreadSeriesValues definition, and is then registered under its data series code.
		this.spreadSeriesValues = settings.getChartData().getQuoteSource().getQuote(this, SpreadProperty.getInstance().getOutputSeriesProperty(SpreadProperty.OUTPUT_SERIES_SPREAD_VALUES));

		outputSeriesByCode.put(this.spreadSeriesValues.getDataSeries().getCode(), this.spreadSeriesValues);
	}

	@Override
	public void clearData() {
		this.spreadSeriesValues.clear();
	}


	public final DoubleSeries getSpreadSeriesValues() {
		return this.spreadSeriesValues;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		//Provide parent timestamps.
		return ((SpreadSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	/**
	 * Computes offset 0 only, and returns true exactly when SPRD appended a new value rather than
	 * adding one.
	 */
	public boolean internalUpdateDataWithResult(final boolean addNewPoint) {
		return StudyAlgorithm.SPRD.compute(
											((SpreadSettings)getSettings()).getLocalSourceMainSeriesTimestamps(),
											((SpreadSettings)getSettings()).getLocalSourceMainSeriesValues(),
											((SpreadSettings)getSettings()).getLocalSourceRelativeSeriesTimestamps(),
											((SpreadSettings)getSettings()).getLocalSourceRelativeSeriesValues(),
											((SpreadSettings)getSettings()).getSpreadMode(),
											this.spreadSeriesValues,
											0,
											addNewPoint);

	}

	public boolean isEmpty() {
		return this.spreadSeriesValues.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.SPRD.compute(
				((SpreadSettings)getSettings()).getLocalSourceMainSeriesTimestamps(),
				((SpreadSettings)getSettings()).getLocalSourceMainSeriesValues(),
				((SpreadSettings)getSettings()).getLocalSourceRelativeSeriesTimestamps(),
				((SpreadSettings)getSettings()).getLocalSourceRelativeSeriesValues(),
				((SpreadSettings)getSettings()).getSpreadMode(),
				this.spreadSeriesValues);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((SpreadSettings)getSettings());
	}


	@Override
	public void updateData(final boolean addNewPoint)  {
		internalUpdateDataWithResult(addNewPoint);
	}

	@Override
	public StudyInterestOperation updateDataWithReadSynch(final boolean addNewPoint) {
		// addNewPoint selects LAST synchronization; otherwise UPDATE_LAST is used.
		final StudyInterestOperation synchResult = synchSeries(addNewPoint ? StudySeriesSynchType.LAST : StudySeriesSynchType.UPDATE_LAST);

		if(synchResult == null) {
			return null;
		}

		switch(synchResult) {
			// UPDATE and INCREASE both recompute offset 0, and the reported operation follows that
			// computation. An UPDATE synch becomes INCREASE if a value was appended, and an
			// INCREASE synch becomes UPDATE if none was.
			case UPDATE:
			case INCREASE: {
				return internalUpdateDataWithResult(addNewPoint) ? StudyInterestOperation.INCREASE : StudyInterestOperation.UPDATE;
			}

			case REBUILD: {
				// A REBUILD result recomputes the whole output and passes REBUILD on to the
				// caller.
				rebuildData();
				return synchResult;
			}

			// Any other synch result is reported as null, like a failed synch.
			default: {
				return null;
			}
		}
	}
}
