/*
 * Base for studies computed from several tracked source series. clear, rebuild and update each
 * take the data lock, bump modCount, sync the tracked series through synchSeries, let the data be
 * recomputed and cascade to child studies, then notify only after unlocking. A sync yields a
 * StudyInterestOperation (REBUILD, INCREASE, UPDATE, or null when a series is not ready) that
 * picks both the child call and the notification. linkToData registers interest in sources, joins
 * their children when a parent study is set and attaches to chart data; close undoes this.
 */
package com.veldefen.atas.framework.markets;

import com.veldefen.atas.framework.markets.exceptions.DataRebuildException;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.DoubleArrayTask;
import unnamed.DoubleSeries;
import unnamed.MultiStudyDataSettings;
import unnamed.SafeReads;

public abstract class MultiStudyData extends StudyData {

	public enum StudyInterestOperation {UPDATE, INCREASE, REBUILD}

	private static final Logger LOGGER = LoggerFactory.getLogger(MultiStudyData.class);

	public MultiStudyData(MultiStudyDataSettings settings) {
		super(settings);
	}

	// true when no tracked series has a readable market
	public final boolean isTrackingSeriesIdle() {
		for (Map.Entry e : (Set<Map.Entry>) ((MultiStudyDataSettings) getSettings()).getTrackingStudySeries().entrySet()) {
			// A null market counts as idle; with no tracked series at all the method returns true.
			StudyData m = ((DoubleArrayTask) e.getValue()).getValues().getMarket();
			if (m != null && SafeReads.isReadable(m)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final void clear() {
		try {
			getDataLock().lock();
			for (StudyData child : children) {
				child.clear();
			}
			modCount++;
			clearDataWithReadSynch();
		} finally {
			getDataLock().unlock();
		}
		// Sent after unlocking, so listeners do not run while the lock is held.
		notifyStudyDataNotAvailable();
	}

	public void clearDataWithReadSynch() {
		clearData();
		// CLEAN resets both flags on each synced series, so the next sync refetches sources and
		// reports REBUILD.
		synchSeries(StudySeriesSynchType.CLEAN);
	}

	@Override
	public void close() {
		LOGGER.debug("Closing study data. {}", this);
		// Chart links and source interest go first, data is cleared and released under the lock,
		// and child links on sources are removed last.
		for (ChartData chartData : ((MultiStudyDataSettings) settings).getChartDataCollection(null)) {
			chartData.removeStudy(this);
		}
		for (StudyData study : ((MultiStudyDataSettings) settings).getSourcesStudies()) {
			study.unregisterInterest(null);
		}
		try {
			getDataLock().lock();
			for (StudyData child : children) {
				child.clear();
			}
			modCount++;
			clearDataWithReadSynch();
			release();
		} finally {
			getDataLock().unlock();
		}
		if (((MultiStudyDataSettings) getSettings()).getParentStudy() != null) {
			for (StudyData sourceStudy : ((MultiStudyDataSettings) getSettings()).getSourcesStudies()){
				sourceStudy.removeChild(this);
			}
		}
		LOGGER.debug("Closing study data. Done! {}", this);
	}

	@Override
	public void linkToData() {
		for (StudyData study : ((MultiStudyDataSettings) settings).getSourcesStudies()) {
			study.registerInterest(null);
		}
		if (((MultiStudyDataSettings) settings).getParentStudy() != null) {
			for (StudyData sourceStudy : ((MultiStudyDataSettings) settings).getSourcesStudies()){
				sourceStudy.addChild(this);
			}
		}
		for (ChartData chartData : ((MultiStudyDataSettings) settings).getChartDataCollection(null)) {
			chartData.addStudy(this);
		}
	}

	@Override
	public final void rebuild() {
		StudyInterestOperation operation;
		try {
			getDataLock().lock();
			modCount++;
			operation = rebuildDataWithReadSynch();
			for (StudyData child : this.children) {
				child.rebuild();
			}
		} finally {
			getDataLock().unlock();
		}
		// Children were rebuilt either way, but listeners hear only of a REBUILD, not of a null
		// result.
		if (StudyInterestOperation.REBUILD.equals(operation)) {
			notifyStudyRebuild();
		}
	}

	public StudyInterestOperation rebuildDataWithReadSynch() {
		// Null when any tracked series still lacks flagA after syncing; rebuildData is then
		// skipped.
		final StudyInterestOperation operation = synchSeries(StudySeriesSynchType.FULL);
		if (operation == null) {
			return null;
		}
		rebuildData();
		return operation;
	}

	@Override
	public void update(boolean increased) {
		StudyInterestOperation operation;
		try {
			getDataLock().lock();
			modCount++;
			operation = updateDataWithReadSynch(increased);
			// Children follow this study's operation: REBUILD rebuilds them, INCREASE and UPDATE
			// pass the increase flag on, null leaves them alone.
			if (operation != null) {
				switch (operation) {
					case REBUILD:
						for (StudyData child : this.children) {
							child.rebuild();
						}
						break;
					case UPDATE:
					case INCREASE:
						boolean isIncrease = StudyInterestOperation.INCREASE.equals(operation);
						for (StudyData child : this.children) {
							child.update(isIncrease);
						}
						break;
					default:
						break;
				}
			}
		} catch (DataRebuildException re) {
			operation = StudyInterestOperation.REBUILD;
		} finally {
			getDataLock().unlock();
		}

		if (operation == null) {
			notifyStudyUpdated();
		} else {
			switch (operation) {
				case REBUILD:
					notifyStudyRebuild();
					break;
				case INCREASE:
					notifyStudyIncreased();
					break;
				default:
					notifyStudyUpdated();
					break;
			}
		}
	}

	/**
	 * Runs under the data lock; returns the operation to cascade, or null, and may throw
	 * DataRebuildException to force a REBUILD notice.
	 */
	public abstract StudyInterestOperation updateDataWithReadSynch(boolean increased);

	public void synchSeries(StudySeriesSynchType synchType, DoubleArrayTask series, DoubleSeries s, boolean readSafe) {
		// With flagA false the source is refetched first from the chart's quote source, using the
		// values' start and data series.
		if (!series.isFlagA()) {
			series.setSource(getChartData().getQuoteSource().getQuoteForInterval(this, s.getStart(), s.getDataSeries()));
		}
		// FULL pushes all values, LAST and UPDATE_LAST call update with true and false, and each
		// marks flagB with readSafe; CLEAN resets both flags.
		switch (synchType) {
			case FULL:
				series.pushValues();
				series.setFlagB(readSafe);
				break;
			case LAST:
				series.update(true);
				series.setFlagB(readSafe);
				break;
			case UPDATE_LAST:
				series.update(false);
				series.setFlagB(readSafe);
				break;
			case CLEAN:
			default:
				series.setFlagA(false);
				series.setFlagB(false);
				break;
		}
	}

	public StudyInterestOperation synchSeries(StudySeriesSynchType synchType) {
		// readSafe is true when at least one tracked series has a readable market; with none, any
		// non-CLEAN request becomes FULL, so LAST yields REBUILD rather than INCREASE once all
		// series have flagA.
		final boolean readSafe = !isTrackingSeriesIdle();
		StudySeriesSynchType st = synchType;
		if (StudySeriesSynchType.CLEAN.equals(st)) {
			synchSeries(st, readSafe);
			return null;
		}

		if (!readSafe) {
			st = StudySeriesSynchType.FULL;
		}

		return synchSeries(st, readSafe);
	}

	public StudyInterestOperation synchSeries(StudySeriesSynchType synchType, boolean readSafe) {
		// Null passes through and TRUE forces REBUILD; FALSE maps FULL, LAST and UPDATE_LAST to
		// REBUILD, INCREASE and UPDATE.
		final Boolean rebuildRequested = synchSeriesReadSafe(synchType, readSafe);
		if (rebuildRequested == null) {
			return null;
		}
		if (Boolean.TRUE.equals(rebuildRequested)) {
			return StudyInterestOperation.REBUILD;
		}
		switch (synchType) {
			case FULL:
				return StudyInterestOperation.REBUILD;
			case LAST:
				return StudyInterestOperation.INCREASE;
			case UPDATE_LAST:
				return StudyInterestOperation.UPDATE;
			default:
				return null;
		}
	}

	public Boolean synchSeriesReadSafe(StudySeriesSynchType synchType, boolean readSafe) {
		boolean flagA = true;
		boolean flagB = true;
		// Read before syncing: a series without flagA forces a full rebuild, one with flagA but no
		// flagB asks for an immediate rebuild.
		boolean forceFullSynch = false;
		boolean forceImmediateRebuild = false;
		for (Map.Entry e : (Set<Map.Entry>) ((MultiStudyDataSettings) getSettings()).getTrackingStudySeries().entrySet()) {
			final DoubleArrayTask series = (DoubleArrayTask) e.getValue();
			final DoubleSeries s = series.getValues();
			final StudyData m = s.getMarket();
			if (!series.isFlagA()) {
				forceFullSynch = true;
			} else if (!series.isFlagB()) {
				forceImmediateRebuild = true;
			}
			if (m != null) {
				// When readSafe, series with unreadable markets are skipped; a null market is
				// never synced.
				if (!readSafe || SafeReads.isReadable(m)) {
					synchSeries(synchType, series, s, readSafe);
				}
			}
			if (!series.isFlagA()) flagA = false;
			else if (!series.isFlagB()) flagB = false;
		}
		// With no tracked series flagA stays true, so FULL gives TRUE and other types FALSE.
		if (flagA == false) {
			return null;
		}
		if (forceFullSynch || StudySeriesSynchType.FULL.equals(synchType)) {
			return true;
		}
		// Example: a series had flagA but not flagB, a LAST sync with readSafe sets its flagB, so
		// TRUE comes back and update reports REBUILD instead of INCREASE.
		if (forceImmediateRebuild) {
			if (flagB == true) {
				return true;
			}
		}
		return false;
	}

}
