/*
 * Wires the ALF study into the study framework: each instance owns one visible output series and
 * five hidden working series, all taken from the chart's quote source. A full rebuild hands the
 * settings' closes and period to StudyAlgorithm.ALF to recompute everything. updateData recomputes
 * only index 0, either appending or rewriting according to its flag. Instances are fetched through
 * a static cache keyed by settings and removed from it on release.
 */
package com.veldefen.atas.framework.markets.studies.alf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("serial")
public class Alf extends StudyData
{
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
		{
			// The generic hook casts the settings to AlfSettings, so settings of another study
			// type fail here with ClassCastException.
			@Override
			public final StudyData buildStudyData(final StudyDataSettings is) {
				return buildStudyData((AlfSettings)is);
			}
			
			public final Alf buildStudyData(final AlfSettings settings) {
				return new Alf(settings);
			}
		};
	
	private final Duplicable main;
	private final Duplicable tempL0;
	private final Duplicable tempL1;
	private final Duplicable tempL2;
	private final Duplicable tempL3;
	private final Duplicable tempDiff;
	
	
	private Alf(final AlfSettings settings) 
	{
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		main     = quoteSource.getQuote(this, AlfProperty.getInstance().getOutputSeriesProperty(AlfProperty.OUTPUT_SERIES_MAIN));
		// The four stage series and the difference series get a null property, unlike main. Only
		// main has a drawing property and is registered by code.
		tempL0   = quoteSource.getQuote(this, null);
		tempL1   = quoteSource.getQuote(this, null);
		tempL2   = quoteSource.getQuote(this, null);
		tempL3   = quoteSource.getQuote(this, null);
		tempDiff = quoteSource.getQuote(this, null);
		
		// register the output series by code
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Alf getInstance(final AlfSettings settings) {
		return (Alf) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		main.clear();
		tempL0.clear();
		tempL1.clear();
		tempL2.clear();
		tempL3.clear();
		tempDiff.clear();
	}
	
	public final Duplicable getMain() {
		return main;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((AlfSettings)getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() 
	{
		StudyAlgorithm.ALF.compute(((AlfSettings)getSettings()).getSourceCloses(), ((AlfSettings)getSettings()).getPeriod(), tempL0, tempL1, tempL2, tempL3, tempDiff, main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((AlfSettings)getSettings());
	}

	@Override
	public void updateData(final boolean update) 
	{
		StudyAlgorithm.ALF.compute(((AlfSettings) getSettings()).getSourceCloses(), ((AlfSettings)getSettings()).getPeriod(), tempL0, tempL1, tempL2, tempL3, tempDiff, main, 0, update);
	}
}
