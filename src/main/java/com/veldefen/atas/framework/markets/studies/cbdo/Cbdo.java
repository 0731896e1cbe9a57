/*
 * Holds the output of a CBDO study for one settings object and recomputes it on demand. Instances
 * come from a shared cache keyed by settings, and release removes that entry. The constructor
 * takes six series from the chart's quote source and registers only main as an output. The other
 * five are scratch series that the CBDO algorithm fills with average gain, average loss, RSI and
 * two EMA stages. rebuildData recomputes everything from the source closes, while updateData runs
 * a single step at index 0 to follow the newest bar.
 */
package com.veldefen.atas.framework.markets.studies.cbdo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Cbdo extends StudyData {
	
	/**
	 * Builds a Cbdo when the cache asks for one; the StudyDataSettings overload casts, so settings
	 * of another study type fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((CbdoSettings) settings);
		}
		
		public Cbdo buildStudyData(CbdoSettings settings) {
			return new Cbdo(settings);
		}
	};
	
	/**
	 * The single output series; the five temp fields below hold intermediate stages, are passed to
	 * both compute calls and are kept between them.
	 */
	private final Duplicable main;
	private final Duplicable tempAverageGain;
	private final Duplicable tempAverageLoss;
	private final Duplicable tempRsi;
	private final Duplicable tempMae1;
	private final Duplicable tempMae2;
		
	public Cbdo(CbdoSettings settings, Cbdo cfg) {
		this(settings);
	}
	
	private Cbdo(CbdoSettings settings) {
		super(settings);
		
		QuoteSource volatileQS = settings.getChartData().getQuoteSource();
		
		main 				= volatileQS.getQuote(this, CbdoProperty.getInstance().getOutputSeriesProperty(CbdoProperty.OUTPUT_SERIES_MAIN));
		// A null property is passed for each scratch series, and only main is put into
		// outputSeriesByCode, so main is the one series exposed by code.
		tempAverageGain 	= volatileQS.getQuote(this, null);
		tempAverageLoss 	= volatileQS.getQuote(this, null);
		tempRsi 			= volatileQS.getQuote(this, null);
		tempMae1 			= volatileQS.getQuote(this, null);
		tempMae2 			= volatileQS.getQuote(this, null);
		
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	/**
	 * Instance getter
	 * @param settings
	 * @return da instance
	 */
	public static final Cbdo getInstance(CbdoSettings settings) {
		// Returns the cached instance for these settings; the cast holds because this cache only
		// builds Cbdo objects.
		return (Cbdo) INSTANCES_CACHE.get(settings);
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#clearData()
	 */
	@Override
	public void clearData() {
		// Clears the scratch series together with main, so no stage keeps values from an earlier
		// computation.
		main.clear();
		tempAverageGain.clear();
		tempAverageLoss.clear();
		tempRsi.clear();
		tempMae1.clear();
		tempMae2.clear();
	}
	/**
	 * @return the main
	 */
	public final DoubleSeries getMain() {
		return main;
	}
		
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings, not from this study.
		return ((CbdoSettings)getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		// Emptiness is judged by main alone; the scratch series can hold values while main is
		// empty, because the algorithm writes them before it drops a NaN result.
		return main.isEmpty();
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
	 */
	@Override
	public void rebuildData() {

		// The full compute overload clears all six series itself before walking the closes, so no
		// clearData call is needed first.
		StudyAlgorithm.CBDO.compute(
				((CbdoSettings) getSettings()).getSourceCloses(),
				((CbdoSettings) getSettings()).getRsiPeriod(),
				((CbdoSettings) getSettings()).getSmaPeriod(),
				((CbdoSettings) getSettings()).getEma1Period(),
				((CbdoSettings) getSettings()).getEma2Period(),
				tempAverageGain,
				tempAverageLoss,
				tempRsi,
				tempMae1,
				tempMae2,
				main);
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#release()
	 */
	@Override
	public void release() {
		// Drops the entry for these settings from the shared cache, so a later getInstance with
		// them builds a new instance.
		INSTANCES_CACHE.remove((CbdoSettings) getSettings());
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
	 */
	@Override
	public void updateData(boolean update) {
	
		// Incremental step at index 0; when update is true (a new bar) a value is
		// appended to main, otherwise its last value is replaced.
		StudyAlgorithm.CBDO.compute(
				((CbdoSettings) getSettings()).getSourceCloses(),
				((CbdoSettings) getSettings()).getRsiPeriod(),
				((CbdoSettings) getSettings()).getSmaPeriod(),
				((CbdoSettings) getSettings()).getEma1Period(),
				((CbdoSettings) getSettings()).getEma2Period(),
				tempAverageGain,
				tempAverageLoss,
				tempRsi,
				tempMae1,
				tempMae2,
				main,
				0,
				update);
	}
}
