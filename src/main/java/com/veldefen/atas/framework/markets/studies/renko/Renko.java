/*
 * Holds the six output series of a Renko study: opens, highs, lows, closes, volumes and time
 * stamps. Instances are cached per settings. A rebuild first derives a brick size once, from
 * StudyAlgorithm.ATR over the source closes, highs and lows, and stores it in the settings. It
 * then lets the RENKO algorithm regenerate every brick. An update passes only index 0 to the
 * algorithm, under the data lock. Before each computation the algorithm is pointed at this
 * instance, because that algorithm object is a static shared by all Renko studies and calls back
 * notifyStudyIncreased for every brick it appends.
 */
package com.veldefen.atas.framework.markets.studies.renko;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.DataRebuildException;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Renko extends StudyData {
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
        public StudyData buildStudyData(final StudyDataSettings settings) {
	        return buildStudyData((RenkoSettings) settings);
        }
		
		public Renko buildStudyData(final RenkoSettings settings) {
	        return new Renko(settings);
        }
	};
	
	public static final Renko getInstance(final RenkoSettings settings) {
		return (Renko) INSTANCES_CACHE.get(settings);
	
	}
	
	private final Duplicable opens;
	private final Duplicable highs;
	private final Duplicable lows;
	private final Duplicable closes;
	private final Duplicable volumes;
	private final Duplicable timestamps;
	/**
	 * pipSize mirrors the value written into the settings. pipSizeIsSet makes computePipSize
	 * derive it only once until clearData resets the flag.
	 */
	private double pipSize = 0.0;
	private boolean pipSizeIsSet = false;
	
	private Renko(final RenkoSettings settings) {
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		opens = quoteSource.getQuote(this, RenkoProperty.getInstance().getOutputSeriesProperty(RenkoProperty.OUTPUT_SERIES_OPENS));
		highs = quoteSource.getQuote(this, RenkoProperty.getInstance().getOutputSeriesProperty(RenkoProperty.OUTPUT_SERIES_HIGHS));
		lows = quoteSource.getQuote(this, RenkoProperty.getInstance().getOutputSeriesProperty(RenkoProperty.OUTPUT_SERIES_LOWS));
		closes = quoteSource.getQuote(this, RenkoProperty.getInstance().getOutputSeriesProperty(RenkoProperty.OUTPUT_SERIES_CLOSES));
		volumes = quoteSource.getQuote(this, RenkoProperty.getInstance().getOutputSeriesProperty(RenkoProperty.OUTPUT_SERIES_VOLUMES));
		timestamps = quoteSource.getQuote(this, RenkoProperty.getInstance().getOutputSeriesProperty(RenkoProperty.OUTPUT_SERIES_TIME_STAMPS));
		outputSeriesByCode.put(opens.getDataSeries().getCode(), opens);
		outputSeriesByCode.put(highs.getDataSeries().getCode(), highs);
		outputSeriesByCode.put(lows.getDataSeries().getCode(), lows);
		outputSeriesByCode.put(closes.getDataSeries().getCode(), closes);
		outputSeriesByCode.put(volumes.getDataSeries().getCode(), volumes);
		outputSeriesByCode.put(timestamps.getDataSeries().getCode(), timestamps);
		// Set at construction so bricks appended before the first rebuild already notify this
		// study.
		StudyAlgorithm.RENKO.setStudyData(this);
	}
	
	@Override
	public void clearData() {
		opens.clear();
		lows.clear();
		highs.clear();
		closes.clear();
		volumes.clear();
		timestamps.clear();
		// Resetting the flag makes the next rebuild derive the brick size again from the current
		// source data.
		pipSizeIsSet = false;
	}
	
	public void computePipSize() {
		// With 20 or fewer source closes nothing is computed and the flag stays false, so a later
		// rebuild tries again.
		if (!pipSizeIsSet && ((RenkoSettings) getSettings()).getSourceCloses().length() > 20) {
			final double range = StudyAlgorithm.ATR.compute(
					((RenkoSettings) getSettings()).getSourceCloses(),
					((RenkoSettings) getSettings()).getSourceHighs(),
					((RenkoSettings) getSettings()).getSourceLows(),
					20, 0);
			pipSize = range;
			((RenkoSettings) getSettings()).setPipSize(range);
			pipSizeIsSet = true;
		}
	}
	
	public final DoubleSeries getCloses() {
		return closes;
	}
	
	public final DoubleSeries getHighs() {
		return highs;
	}
	
	public final DoubleSeries getLows() {
		return lows;
	}
	
	public final DoubleSeries getOpens() {
		return opens;
	}
	
	@Override
    public final DoubleSeries getTimeStamps() {
	    return timestamps;
    }
	
	public final DoubleSeries getVolumes() {
		return volumes;
	}
	
	public boolean isEmpty() {
		return (
				closes.isEmpty() &&
				lows.isEmpty() &&
				highs.isEmpty() &&
				opens.isEmpty() &&
				timestamps.isEmpty()
			);
	}
	
	@Override
	public void notifyStudyIncreased() {
		// Each child is updated with true before the base notification runs, so the children
		// already include the new brick when it is announced.
		for (final StudyData child : children) {
			child.update(true);
		}
		super.notifyStudyIncreased();
	}
	
	@Override
	public void notifyStudyUpdated() {
	}
	
	@Override
	public void rebuildData() {
		computePipSize();
		// Re-points the shared algorithm at this instance so the notifications for new bricks
		// reach this study's children.
		StudyAlgorithm.RENKO.setStudyData(this);
		StudyAlgorithm.RENKO.compute(((RenkoSettings) getSettings()).getPipSize(),
									 ((RenkoSettings) getSettings()).getSourceCloses(),
									 ((RenkoSettings) getSettings()).getSourceVolumes(),
									 ((RenkoSettings) getSettings()).getChartData().getTimeStamps(),
									 opens, lows, highs, closes, volumes, timestamps);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((RenkoSettings) getSettings());
	}
	
	@Override
	public void update(final boolean triggerIncrease) {
		// modCount rises under the lock before computing. On a DataRebuildException the lock is
		// released before notifyStudyRebuild runs. Any other throwable is rethrown after
		// unlocking, so each path unlocks once.
		try {
			getDataLock().lock();
			modCount++;
			updateData(triggerIncrease);
		} catch (final DataRebuildException e) {
			getDataLock().unlock();
			notifyStudyRebuild();
			return;
		} catch (final Throwable e) {
			getDataLock().unlock();
			throw e;
		}
		getDataLock().unlock();
	}
	
	@Override
	public void updateData(final boolean triggerIncrease) {
		final RenkoAlgo algo = StudyAlgorithm.RENKO;
		algo.setStudyData(this);
		// newPricePoint is true and index is 0. With triggerIncrease false, the algorithm returns
		// without writing anything.
		algo.compute(((RenkoSettings) getSettings()).getPipSize(),
					 ((RenkoSettings) getSettings()).getSourceCloses(),
					 ((RenkoSettings) getSettings()).getSourceVolumes(),
					 ((RenkoSettings) getSettings()).getChartData().getTimeStamps(),
				     opens, lows, highs, closes, volumes, timestamps, true, 0, triggerIncrease);
	}
}
