/*
 * Holds the upper and lower band series of a price channel study and keeps them in step with the
 * source highs and lows. Instances come from getInstance, which goes through a shared
 * StudyDataCache keyed by settings, and release removes the entry again. The constructor asks the
 * chart's QuoteSource for both output series and registers each one by code in outputSeriesByCode.
 * rebuildData recomputes both bands through StudyAlgorithm.PRICECHANNEL, while updateData
 * recomputes only position 0.
 */
package com.veldefen.atas.framework.markets.studies.pricechannel;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.QuoteSource;

public class PriceChannel extends StudyData {
	/**
	 * Builds a PriceChannel when the cache has none for the settings; the cast throws
	 * ClassCastException for any other settings type.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((PriceChannelSettings) settings);
		}
		
		public PriceChannel buildStudyData(PriceChannelSettings study){
			return new PriceChannel(study);
		}
	};
	
	private final Duplicable pcUp;
	private final Duplicable pcDown;
	
	private PriceChannel(PriceChannelSettings settings){
		super(settings);
		QuoteSource factory = settings.getChartData().getQuoteSource();
		// Both bands come from the same QuoteSource and are looked up by the output codes that
		// PriceChannelProperty declares.
		pcUp = factory.getQuote(this, PriceChannelProperty.getInstance().getOutputSeriesProperty(PriceChannelProperty.OUTPUT_SERIES_PC_UP));
		pcDown = factory.getQuote(this, PriceChannelProperty.getInstance().getOutputSeriesProperty(PriceChannelProperty.OUTPUT_SERIES_PC_DOWN));
		outputSeriesByCode.put(pcUp.getDataSeries().getCode(), pcUp);
		outputSeriesByCode.put(pcDown.getDataSeries().getCode(), pcDown);
	}
	
	/**
	 * The cast holds because the cache's builder creates only PriceChannel objects.
	 */
	public static final PriceChannel getInstance(PriceChannelSettings settings){
		return (PriceChannel) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		this.pcUp.clear();
		this.pcDown.clear();
	}

	public final DoubleSeries getPcDown(){
		return this.pcDown;
	}
	
	public final DoubleSeries getPcUp(){
		return this.pcUp;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		// The bands keep no timestamps of their own and reuse those of the parent study named in
		// the settings.
		return ((PriceChannelSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		// True only when both bands are empty.
		return this.pcUp.isEmpty() && this.pcDown.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		// The five-argument compute clears both bands first, so a rebuild never mixes new and old
		// points.
		StudyAlgorithm.PRICECHANNEL.compute(((PriceChannelSettings) this.getSettings()).getSourceHighs(), ((PriceChannelSettings) this.getSettings()).getSourceLows(), ((PriceChannelSettings) this.getSettings()).getPeriod(), this.pcUp, this.pcDown);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((PriceChannelSettings) getSettings());
	}

	@Override
	public void updateData(boolean newRecord) {
		// Only index 0 is computed; newRecord decides whether the value is appended as a new point
		// or written with add over the current one.
		StudyAlgorithm.PRICECHANNEL.compute(
				((PriceChannelSettings) this.getSettings()).getSourceHighs(),
				((PriceChannelSettings) this.getSettings()).getSourceLows(), 
				((PriceChannelSettings) this.getSettings()).getPeriod(), 
				this.pcUp, 
				this.pcDown, 
				0, 
				newRecord);
	}
	
}
