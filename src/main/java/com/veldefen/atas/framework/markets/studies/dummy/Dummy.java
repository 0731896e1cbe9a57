/*
 * Exposes a chart's raw open, high, low, close, volume and open-interest series as a study whose
 * outputs are copies of its inputs. Instances are cached per settings object: getInstance returns
 * the existing one or builds one through the anonymous cache, and release evicts it. The
 * constructor registers a clone of each source series under that series' data-series code. The
 * getters, however, return the source series held by the settings, not those clones. Clearing,
 * rebuilding and updating do nothing, so the registered clones keep the values they had when they
 * were cloned.
 */
package com.veldefen.atas.framework.markets.studies.dummy;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Dummy extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(
				final StudyDataSettings studyDataSettings) {

			return new Dummy((DummySettings) studyDataSettings);
		}
	};

	public static final Dummy getInstance(final DummySettings settings) {

		return (Dummy) Dummy.INSTANCES_CACHE.get(settings);
	}

	private Dummy(final DummySettings settings) {
		super(settings);

		// Each source series is cast to Duplicable before cloning, so all six must implement it or
		// the cast throws ClassCastException.
		this.outputSeriesByCode.put(
				((DummySettings) this.getSettings()).getSourceOpens()
						.getDataSeries().getCode(),
				((Duplicable) ((DummySettings) this.getSettings())
						.getSourceOpens()).clone());
		this.outputSeriesByCode.put(
				((DummySettings) this.getSettings()).getSourceHighs()
						.getDataSeries().getCode(),
				((Duplicable) ((DummySettings) this.getSettings())
						.getSourceHighs()).clone());
		this.outputSeriesByCode.put(
				((DummySettings) this.getSettings()).getSourceLows()
						.getDataSeries().getCode(),
				((Duplicable) ((DummySettings) this.getSettings())
						.getSourceLows()).clone());
		this.outputSeriesByCode.put(
				((DummySettings) this.getSettings()).getSourceCloses()
						.getDataSeries().getCode(),
				((Duplicable) ((DummySettings) this.getSettings())
						.getSourceCloses()).clone());
		this.outputSeriesByCode.put(
				((DummySettings) this.getSettings()).getSourceVolumes()
						.getDataSeries().getCode(),
				((Duplicable) ((DummySettings) this.getSettings())
						.getSourceVolumes()).clone());
		this.outputSeriesByCode.put(
				((DummySettings) this.getSettings()).getSourceOpenInterests()
						.getDataSeries().getCode(),
				((Duplicable) ((DummySettings) this.getSettings())
						.getSourceOpenInterests()).clone());
	}

	@Override
	public void clearData() {

	}

	public final DoubleSeries getCloses() {

		return ((DummySettings) this.getSettings()).getSourceCloses();
	}

	public final DoubleSeries getHighs() {

		return ((DummySettings) this.getSettings()).getSourceHighs();
	}

	public final DoubleSeries getLows() {

		return ((DummySettings) this.getSettings()).getSourceLows();
	}

	public final DoubleSeries getOpenInterests() {

		return ((DummySettings) this.getSettings()).getSourceOpenInterests();
	}

	public final DoubleSeries getOpens() {

		return ((DummySettings) this.getSettings()).getSourceOpens();
	}

	@Override
	public final DoubleSeries getTimeStamps() {

		// Timestamps come from the parent study, not from any of the six series.
		return ((DummySettings) this.getSettings()).getParentStudy()
				.getTimeStamps();
	}

	public final DoubleSeries getVolumes() {

		return ((DummySettings) this.getSettings()).getSourceVolumes();
	}

	public boolean isEmpty() {

		// The result depends only on the parent study's timestamps, not on the six series.
		return ((DummySettings) this.getSettings()).getParentStudy()
				.getTimeStamps().isValid();
	}

	@Override
	public void rebuildData() {
	}

	@Override
	public void release() {

		Dummy.INSTANCES_CACHE.remove((DummySettings) this.getSettings());
	}

	@Override
	public void updateData(final boolean isDataRebuilt) {
	}
}
