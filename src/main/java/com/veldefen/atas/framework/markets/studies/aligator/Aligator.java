/*
 * Wires the Aligator study into the framework: each instance owns three output series, jaws, teeth
 * and lips. Each is requested from the chart's quote source with its own shift and registered by
 * series code. A full rebuild passes highs, lows and the three periods to StudyAlgorithm.ALIGATOR.
 * updateData recomputes only index 0, appending or rewriting according to its flag. Instances come
 * from a static cache keyed by settings and leave it on release.
 */
package com.veldefen.atas.framework.markets.studies.aligator;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("serial")
public class Aligator extends StudyData
{
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
		{
			@Override
			public final StudyData buildStudyData(final StudyDataSettings is) {
				// Casts to AligatorSettings, so settings of another study type fail with
				// ClassCastException.
				return buildStudyData((AligatorSettings)is);
			}
			
			public final Aligator buildStudyData(final AligatorSettings settings) {
				return new Aligator(settings);
			}
		};
	
	private final Duplicable jaws;
	private final Duplicable teeth;
	private final Duplicable lips;
	
	private Aligator(final AligatorSettings settings) 
	{
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		// Each line is requested with its configured shift, which is separate from the period that
		// smooths it.
		jaws  = quoteSource.getQuoteForInterval(this, settings.getJawsShift(),  AligatorProperty.getInstance().getOutputSeriesProperty(AligatorProperty.OUTPUT_SERIES_JAWS));
		teeth = quoteSource.getQuoteForInterval(this, settings.getTeethShift(), AligatorProperty.getInstance().getOutputSeriesProperty(AligatorProperty.OUTPUT_SERIES_TEETH));
		lips  = quoteSource.getQuoteForInterval(this, settings.getLipsShift(),  AligatorProperty.getInstance().getOutputSeriesProperty(AligatorProperty.OUTPUT_SERIES_LIPS));
		// register the output series by code
		outputSeriesByCode.put(jaws.getDataSeries().getCode(), jaws);
		outputSeriesByCode.put(teeth.getDataSeries().getCode(), teeth);
		outputSeriesByCode.put(lips.getDataSeries().getCode(), lips);
	}
	
	public static final Aligator getInstance(final AligatorSettings settings) {
		return (Aligator) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		jaws.clear();
		teeth.clear();
		lips.clear();
	}
	
	public DoubleSeries getJaws() {
		return jaws;
	}

	public DoubleSeries getLips() {
		return lips;
	}
	
	public DoubleSeries getTeeth() {
		return teeth;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((AligatorSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Reports empty as soon as any one of the three lines has no values.
		return jaws.isEmpty() || teeth.isEmpty() || lips.isEmpty();
	}

	@Override
	public void rebuildData() 
	{
		StudyAlgorithm.ALIGATOR.compute(((AligatorSettings)getSettings()).getSourceHighs(), ((AligatorSettings)getSettings()).getSourceLows(), ((AligatorSettings) getSettings()).getJawsPeriod(), ((AligatorSettings) getSettings()).getTeethPeriod(), ((AligatorSettings) getSettings()).getLipsPeriod(), jaws, teeth, lips);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((AligatorSettings)getSettings());
	}

	@Override
	public void updateData(final boolean update) {
		// Index 0 with update true appends one new point per line. With false, the values go
		// through add and the previous values are read from slot 1.
		StudyAlgorithm.ALIGATOR.compute(((AligatorSettings)getSettings()).getSourceHighs(), ((AligatorSettings)this.getSettings()).getSourceLows(), ((AligatorSettings) this.getSettings()).getJawsPeriod(), ((AligatorSettings) this.getSettings()).getTeethPeriod(), ((AligatorSettings) this.getSettings()).getLipsPeriod(), jaws, teeth, lips, 0, update);
	}
}
