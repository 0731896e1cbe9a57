/*
 * Exposes one mass-index output series for a chart study and shares instances through a static
 * cache keyed by settings. Besides the registered main series, it holds three intermediate series
 * that it takes from the quote source with a null property and does not register as outputs.
 * rebuildData recomputes everything from the settings' highs and lows, and updateData computes
 * only index 0. Both pass temps[0], temps[1] and temps[2] in the same parameter slots, where they
 * are used as the HML, single-EMA and double-EMA series.
 */
package com.veldefen.atas.framework.markets.studies.mi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Mi extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData( final StudyDataSettings settings ) {

			// The cast relies on this cache only receiving MiSettings; any other type fails with
			// ClassCastException.
			return buildStudyData( (MiSettings)settings );
		}

		public Mi buildStudyData( final MiSettings settings ) {

			return new Mi( settings );
		}
	};

	public static final Mi getInstance( final MiSettings settings ) {

		return (Mi)INSTANCES_CACHE.get( settings );
	}

	private final Duplicable main;
	
	/**
	 * Slot 0 receives the HML values, slot 1 the first EMA and slot 2 the EMA of that EMA. Rebuild
	 * and update must keep these slots, since update continues from what the rebuild left in each.
	 */
	private final Duplicable temps[];

	private Mi( final MiSettings settings ) {

		super( settings );

		final QuoteSource qs = settings.getChartData().getQuoteSource();

		this.main = qs.getQuote( this, MiProperty.getInstance().getOutputSeriesProperty( MiProperty.OUTPUT_SERIES_MAIN ) );
		
		this.temps = new Duplicable[3];
		
		// These series get no output property and are never added to outputSeriesByCode, so only
		// main is published.
		for( int i = 0; i < this.temps.length; i++ ) this.temps[i] = qs.getQuote( this, null );

		outputSeriesByCode.put( main.getDataSeries().getCode(), main );
	}

	@Override
	public void clearData() {

		main.clear();
		
		// The rebuild empties the three intermediate series too. Between rebuilds their earlier
		// values feed the next EMA step.
		for( Duplicable mae : temps ) mae.clear();
	}

	public DoubleSeries getMain() {

		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {

		return ( (MiSettings)getSettings() ).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {

		return main.isEmpty();
	}

	@Override
	public void rebuildData() {

		StudyAlgorithm.MI.compute(
			( (MiSettings)getSettings() ).getSourceHighs(),
			( (MiSettings)getSettings() ).getSourceLows(),
			( (MiSettings)getSettings() ).getSinglePeriod(),
			( (MiSettings)getSettings() ).getDoublePeriod(),
			( (MiSettings)getSettings() ).getMassPeriod(),
			temps[0],
			temps[1],
			temps[2],
			main );
	}

	@Override
	public void release() {

		INSTANCES_CACHE.remove( (MiSettings)getSettings() );
	}

	@Override
	public void updateData( final boolean fromClosedPeriodOnly ) {

		StudyAlgorithm.MI.compute(
			( (MiSettings)getSettings() ).getSourceHighs(),
			( (MiSettings)getSettings() ).getSourceLows(),
			( (MiSettings)getSettings() ).getSinglePeriod(),
			( (MiSettings)getSettings() ).getDoublePeriod(),
			( (MiSettings)getSettings() ).getMassPeriod(),
			temps[0],
			temps[1],
			temps[2],
			main,
			0,
			fromClosedPeriodOnly );
	}
}
