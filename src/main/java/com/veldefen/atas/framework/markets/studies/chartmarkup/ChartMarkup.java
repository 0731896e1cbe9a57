/*
 * Chart study that holds six output series (opens, highs, lows, closes, times and volumes), filled
 * by the CHARTMARKUP algorithm from the source series and the markup options stored in its
 * ChartMarkupSettings. The constructor obtains each output from the chart's quote source and
 * registers it by its series code. rebuildData clears and recomputes all six outputs, while
 * updateData recomputes only source index 0. Instances are shared through a cache keyed by
 * settings: getInstance goes through the cache, and release evicts the entry for this instance's
 * settings.
 */
package com.veldefen.atas.framework.markets.studies.chartmarkup;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Framework representation of the ChartMarkup Algorithm.
 */
public class ChartMarkup extends StudyData {

	/**
	 * Cache that builds a ChartMarkup on demand; the inherited entry point casts the generic
	 * settings and forwards to the typed overload, so any other settings type fails with
	 * ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData( StudyDataSettings inputs ) {
			return buildStudyData( (ChartMarkupSettings) inputs );
		}

		public ChartMarkup buildStudyData( ChartMarkupSettings settings ) {
			return new ChartMarkup( settings );
		}
	};

	/**
	 * Output buffers handed out by the quote source; the algorithm clears and refills them in
	 * place, so these references stay the same for the life of the study.
	 */
	private final Duplicable opens;
	private final Duplicable highs;
	private final Duplicable lows;
	private final Duplicable closes;

	private final Duplicable timestamps;
	private final Duplicable volumes;

	public ChartMarkup( ChartMarkupSettings inputSettings ) {
		super( inputSettings );

		final QuoteSource quoteSource = inputSettings.getChartData().getQuoteSource();

		// Each output is requested through its series property from ChartMarkupProperty, with this
		// study passed along to the quote source.
		opens = quoteSource.getQuote( this, ChartMarkupProperty.getInstance().getOutputSeriesProperty(
				ChartMarkupProperty.OUTPUT_SERIES_OPENS ));
		highs = quoteSource.getQuote( this, ChartMarkupProperty.getInstance().getOutputSeriesProperty(
				ChartMarkupProperty.OUTPUT_SERIES_HIGHS ));
		lows = quoteSource.getQuote( this, ChartMarkupProperty.getInstance().getOutputSeriesProperty(
				ChartMarkupProperty.OUTPUT_SERIES_LOWS ));
		closes = quoteSource.getQuote( this, ChartMarkupProperty.getInstance().getOutputSeriesProperty(
				ChartMarkupProperty.OUTPUT_SERIES_CLOSES ));

		timestamps = quoteSource.getQuote( this, ChartMarkupProperty.getInstance().getOutputSeriesProperty(
				ChartMarkupProperty.OUTPUT_SERIES_TIMESTAMPS ));
		volumes = quoteSource.getQuote( this, ChartMarkupProperty.getInstance().getOutputSeriesProperty(
				ChartMarkupProperty.OUTPUT_SERIES_VOLUMES ));

		// Keying by the data series code lets the framework look up any output by code through the
		// inherited map.
		outputSeriesByCode.put( opens.getDataSeries().getCode(), opens );
		outputSeriesByCode.put( highs.getDataSeries().getCode(), highs );
		outputSeriesByCode.put( lows.getDataSeries().getCode(), lows );
		outputSeriesByCode.put( closes.getDataSeries().getCode(), closes );

		outputSeriesByCode.put( timestamps.getDataSeries().getCode(), timestamps );
		outputSeriesByCode.put( volumes.getDataSeries().getCode(), volumes );
	}

	/**
	 * Goes through INSTANCES_CACHE, whose buildStudyData creates a new ChartMarkup from these
	 * settings.
	 */
	public final static ChartMarkup getInstance( ChartMarkupSettings inputSettings ) {

		return (ChartMarkup) INSTANCES_CACHE.get( inputSettings );
	}

	@Override
	public void clearData() {

		opens.clear();
		highs.clear();
		lows.clear();
		closes.clear();
		timestamps.clear();
		volumes.clear();
	}

	public DoubleSeries getCloses() {

		return closes;
	}

	public DoubleSeries getHighs() {

		return highs;
	}

	public DoubleSeries getLows() {

		return lows;
	}

	public DoubleSeries getOpens() {

		return opens;
	}

	/**
	 * Default signature implementation.
	 */
	@Override
	public String getSigniature() {

		return "";
	}

	@Override
	public final DoubleSeries getTimeStamps() {

		// Unlike getTimes, this reads the timestamps of the parent study named in the settings,
		// not this study's own times output.
		return ((ChartMarkupSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public Duplicable getTimes() {

		return timestamps;
	}

	public Duplicable getVolumes() {

		return volumes;
	}

	public boolean isEmpty() {

		boolean isEmpty = opens.isValid() || highs.isValid() || lows.isValid() || closes.isValid() || timestamps
			.isEmpty();
		return isEmpty;
	}

	@Override
	public void rebuildData() {

		// Full recompute: the algorithm clears all six outputs and refills them from every common
		// source index. Side, markup and unit are read from the settings at call time, so changes
		// made through the settings setters apply here.
		StudyAlgorithm.CHARTMARKUP.compute( ((ChartMarkupSettings) getSettings()).getSourceOpens(),
					((ChartMarkupSettings) getSettings()).getSourceHighs(),
					((ChartMarkupSettings) getSettings()).getSourceLows(),
					((ChartMarkupSettings) getSettings()).getSourceCloses(),
					((ChartMarkupSettings) getSettings()).getSourceTimes(),
					((ChartMarkupSettings) getSettings()).getSourceVolumes(),
					((ChartMarkupSettings) getSettings()).getSide(),
					((ChartMarkupSettings) getSettings()).getMarkup(),
					((ChartMarkupSettings) getSettings()).getMarkupUnit(), opens, highs, lows, closes,
					timestamps, volumes );
	}

	@Override
	public void release() {

		// Evicts this study's settings from the shared cache.
		INSTANCES_CACHE.remove( (ChartMarkupSettings) getSettings() );

	}

	@Override
	public void updateData( boolean addOrUpdate ) {

		// Incremental path that handles only source index 0, appending when addOrUpdate is true
		// and adding otherwise; the outputs are not cleared first.
		StudyAlgorithm.CHARTMARKUP.compute( ((ChartMarkupSettings) getSettings()).getSourceOpens(),
					((ChartMarkupSettings) getSettings()).getSourceHighs(),
					((ChartMarkupSettings) getSettings()).getSourceLows(),
					((ChartMarkupSettings) getSettings()).getSourceCloses(),
					((ChartMarkupSettings) getSettings()).getSourceTimes(),
					((ChartMarkupSettings) getSettings()).getSourceVolumes(),
					((ChartMarkupSettings) getSettings()).getSide(),
					((ChartMarkupSettings) getSettings()).getMarkup(),
					((ChartMarkupSettings) getSettings()).getMarkupUnit(), opens, highs, lows, closes,
					timestamps, volumes, 0, addOrUpdate );

	}

}
