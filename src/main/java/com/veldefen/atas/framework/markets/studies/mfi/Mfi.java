/*
 * Exposes one money-flow output series for a chart study and shares instances through a static
 * cache keyed by settings. getInstance asks the cache, whose buildStudyData hook constructs a new
 * Mfi from MfiSettings, and release removes the entry again. The constructor takes the output
 * series from the chart's quote source and registers it under its series code. rebuildData
 * recomputes the whole series from the settings' closes, highs, lows and volumes. updateData
 * computes only the value at index 0 and passes the closed-period flag on to the algorithm.
 */
package com.veldefen.atas.framework.markets.studies.mfi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Mfi extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData( final StudyDataSettings settings ) {

			// The cast assumes this cache only receives MfiSettings; any other settings type fails
			// with ClassCastException.
			return buildStudyData( (MfiSettings)settings );
		}

		public Mfi buildStudyData( final MfiSettings settings ) {

			return new Mfi( settings );
		}
	};

	public static final Mfi getInstance( final MfiSettings settings ) {

		return (Mfi)INSTANCES_CACHE.get( settings );
	}

	private final Duplicable main;

	private Mfi( final MfiSettings settings ) {

		super( settings );

		main = settings.getChartData().getQuoteSource().getQuote( this, MfiProperty.getInstance().getOutputSeriesProperty( MfiProperty.OUTPUT_SERIES_MAIN ) );

		outputSeriesByCode.put( main.getDataSeries().getCode(), main );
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

		return ( (MfiSettings)getSettings() ).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {

		return main.isEmpty();
	}

	@Override
	public void rebuildData() {

		StudyAlgorithm.MFI.compute(
			( (MfiSettings)getSettings() ).getSourceCloses(),
			( (MfiSettings)getSettings() ).getSourceHighs(),
			( (MfiSettings)getSettings() ).getSourceLows(),
			( (MfiSettings)getSettings() ).getSourceVolumes(),
			( (MfiSettings)getSettings() ).getPeriod(),
			main );
	}

	@Override
	public void release() {

		INSTANCES_CACHE.remove( (MfiSettings)getSettings() );
	}

	@Override
	public void updateData( final boolean fromClosedPeriodOnly ) {

		StudyAlgorithm.MFI.compute(
			( (MfiSettings)getSettings() ).getSourceCloses(),
			( (MfiSettings)getSettings() ).getSourceHighs(),
			( (MfiSettings)getSettings() ).getSourceLows(),
			( (MfiSettings)getSettings() ).getSourceVolumes(),
			( (MfiSettings)getSettings() ).getPeriod(),
			main,
			0,
			fromClosedPeriodOnly );
	}
}
