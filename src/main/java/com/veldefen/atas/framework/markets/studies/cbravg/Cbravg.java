/*
 * Holds the three output series of a CBRAVG study for one settings object: an RSI of the closes
 * plus an EMA and an SMA of that RSI. Instances come from a shared cache keyed by settings and are
 * removed from it by release. The constructor takes five series from the chart's quote source and
 * registers rsi, ema and sma as outputs. The two average series are scratch space for the RSI
 * step. rebuildData recomputes from all closes, and updateData runs one step at index 0 with the
 * caller's flag.
 */
package com.veldefen.atas.framework.markets.studies.cbravg;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Cbravg extends StudyData {
	
	/**
	 * Builds a Cbravg when the cache asks for one; the StudyDataSettings overload casts, so
	 * settings of another type raise ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((CbravgSettings) settings);
		}
		
		public Cbravg buildStudyData(CbravgSettings settings) {
			return new Cbravg(settings);
		}
	};
	
	/**
	 * The RSI algorithm writes straight into this output series, and the EMA and SMA steps then
	 * read it as their input.
	 */
	private final Duplicable rsi;
	private final Duplicable ema;
	private final Duplicable sma;
	
	/**
	 * Running average gain and loss for the RSI step; they are not registered as outputs.
	 */
	private final Duplicable tempAverageGain;
	private final Duplicable tempAverageLoss;
		
	public Cbravg(CbravgSettings settings, Cbravg cbravg) {
		this(settings);
	}
	
	private Cbravg(CbravgSettings settings) {
		super(settings);
		
		QuoteSource volatileQS = settings.getChartData().getQuoteSource();
		
		rsi			 		= volatileQS.getQuote(this, CbravgProperty.getInstance().getOutputSeriesProperty(CbravgProperty.OUTPUT_SERIES_RSI));
		ema					= volatileQS.getQuote(this, CbravgProperty.getInstance().getOutputSeriesProperty(CbravgProperty.OUTPUT_SERIES_EMA));
		sma					= volatileQS.getQuote(this, CbravgProperty.getInstance().getOutputSeriesProperty(CbravgProperty.OUTPUT_SERIES_SMA));
		tempAverageGain	=	volatileQS.getQuote(this, null);
		tempAverageLoss	=	volatileQS.getQuote(this, null);
		
		// All three outputs are registered by their series code, and the two scratch series are
		// left out.
		outputSeriesByCode.put(rsi.getDataSeries().getCode(), rsi);
		outputSeriesByCode.put(ema.getDataSeries().getCode(), ema);
		outputSeriesByCode.put(sma.getDataSeries().getCode(), sma);
	}
	
	/**
	 * Instance getter
	 * @param settings
	 * @return da instance
	 */
	public static final Cbravg getInstance(CbravgSettings settings) {
		// Returns the cached instance for these settings; the cast holds because this cache only
		// builds Cbravg objects.
		return (Cbravg) INSTANCES_CACHE.get(settings);
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#clearData()
	 */
	@Override
	public void clearData() {
		// Clears outputs and scratch series together, so none keeps values from an earlier run.
		rsi.clear();
		ema.clear();
		sma.clear();
		
		tempAverageGain.clear();
		tempAverageLoss.clear();
	}
	/**
	 * @return the Ema
	 */
	public final DoubleSeries getEma() {
		return ema;
	}
	/**
	 * @return the rsi
	 */
	public final DoubleSeries getRsi() {
		return rsi;
	}
	/**
	 * @return the Sma
	 */
	public final DoubleSeries getSma() {
		return sma;
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings.
		return ((CbravgSettings)getSettings()).getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		// Emptiness is judged by rsi alone, the first series the algorithm writes.
		return rsi.isEmpty();
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
	 */
	@Override
	public void rebuildData() {

		// Periods go in the order rsi, ema, sma to match the algorithm's signature; the full
		// compute clears all five series first.
		StudyAlgorithm.CBRAVG.compute(
				((CbravgSettings) getSettings()).getSourceCloses(),
				((CbravgSettings) getSettings()).getRsiPeriod(),
				((CbravgSettings) getSettings()).getEmaPeriod(),
				((CbravgSettings) getSettings()).getSmaPeriod(),
				tempAverageGain,
				tempAverageLoss,
				rsi,
				ema,
				sma);
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#release()
	 */
	@Override
	public void release() {
		// Removes the cache entry for these settings, so the next getInstance with them builds a
		// new instance.
		INSTANCES_CACHE.remove((CbravgSettings) getSettings());
	}
	
	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
	 */
	@Override
	public void updateData(boolean update) {
	
		// Single step at index 0; update is passed on as overrideLastElement to the RSI, EMA and
		// SMA steps.
		StudyAlgorithm.CBRAVG.compute(
				((CbravgSettings) getSettings()).getSourceCloses(),
				((CbravgSettings) getSettings()).getRsiPeriod(),
				((CbravgSettings) getSettings()).getEmaPeriod(),
				((CbravgSettings) getSettings()).getSmaPeriod(),
				tempAverageGain,
				tempAverageLoss,
				rsi,
				ema,
				sma,
				0,
				update);
	}
}
