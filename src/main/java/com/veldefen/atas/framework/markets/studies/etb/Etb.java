/*
 * Exposes the ETB study's two output series, upper and lower, for one settings object and fills
 * them through StudyAlgorithm.ETB. Instances come from getInstance, which goes through a static
 * cache keyed on settings, and release removes that entry again. rebuildData clears both series
 * and recomputes them from the source closes, while updateData computes only index 0.
 * getTimeStamps returns the parent study's timestamps instead of keeping its own.
 */
package com.veldefen.atas.framework.markets.studies.etb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Etb extends StudyData {
	
	/**
	 * Builds an Etb when the cache holds none for the given settings; the StudyDataSettings
	 * overload casts, so any other settings type fails with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((EtbSettings) settings);
		}
		
		public Etb buildStudyData(final EtbSettings settings) {
			return new Etb(settings);
		}
	};

	private final Duplicable etbUp;
	
	private final Duplicable etbDown;

	private Etb(final EtbSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		
		etbUp = quoteSource.getQuote(this, EtbProperty.getInstance().getOutputSeriesProperty(EtbProperty.OUTPUT_SERIES_ETB_UP));
		etbDown = quoteSource.getQuote(this, EtbProperty.getInstance().getOutputSeriesProperty(EtbProperty.OUTPUT_SERIES_ETB_DOWN));
		
		// Both outputs are registered under their own series codes so the base class can look them
		// up by code.
		outputSeriesByCode.put(etbUp.getDataSeries().getCode(), etbUp);
		outputSeriesByCode.put(etbDown.getDataSeries().getCode(), etbDown);
	}
	
	public static final Etb getInstance(final EtbSettings settings) {
		return (Etb) INSTANCES_CACHE.get(settings);
	}
	
	@Override
	public void clearData() {
		etbDown.clear();
		etbUp.clear();
	}
	
	public final DoubleSeries getEtbDown() {
		return etbDown;
	}
	
	public final DoubleSeries getEtbUp() {
		return etbUp;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((EtbSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return etbDown.isValid() && etbUp.isValid();
	}
	
	@Override
	public void rebuildData() {
		// Passes the settings' closes, period and sf; the algorithm clears both outputs and
		// refills every computable index.
		StudyAlgorithm.ETB.compute(((EtbSettings) getSettings()).getSourceCloses(), ((EtbSettings) getSettings()).getPeriod(), ((EtbSettings) getSettings()).getSf(), etbUp, etbDown);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((EtbSettings) getSettings());
	}

	@Override
	public void updateData(final boolean appended) {
		// Computes index 0 only; appended makes the algorithm append to both outputs instead of
		// adding.
		StudyAlgorithm.ETB.compute(((EtbSettings) getSettings()).getSourceCloses(), ((EtbSettings) getSettings()).getPeriod(), ((EtbSettings) getSettings()).getSf(), etbUp, etbDown, 0, appended);
	}
}
