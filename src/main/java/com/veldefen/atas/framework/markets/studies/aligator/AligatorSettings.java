/*
 * Holds the checked inputs of the aligator study: six integer settings (three periods and three
 * shifts) and the highs and lows series it reads. Both constructors end in the map-based one. It
 * hands the maps to StudyDataSettings, then pulls each value back out by key and throws
 * IllegalArgumentException as soon as one is missing. The static builders that feed the typed
 * constructor also build the maps returned by getInputParameters and getInputSeries, so the keys
 * written and the keys read are the same six parameter names plus "highs" and "lows".
 */
package com.veldefen.atas.framework.markets.studies.aligator;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class AligatorSettings extends StudyDataSettings {

	private final int jawsPeriod;

	private final int teethPeriod;

	private final int lipsPeriod;

	private final int jawsShift;

	private final int teethShift;

	private final int lipsShift;

	private final DoubleSeries sourceHighs;

	private final DoubleSeries sourceLows;

	public AligatorSettings(final int jawsPeriod, final int teethPeriod, final int lipsPeriod, final int jawsShift, final int teethShift, final int lipsShift, final DoubleSeries highs, final DoubleSeries lows) {
		// Packs the values into new maps and delegates, so both constructors run the same lookups
		// and checks; highs or lows passed as null are rejected there.
		this(AligatorSettings.buildInputParameters(jawsPeriod, teethPeriod, lipsPeriod, jawsShift, teethShift, lipsShift), AligatorSettings.buildInputSeries(highs, lows));
	}

	public AligatorSettings(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		// The superclass receives the maps first; the checks below then run in field order, so the
		// first missing key decides which message is thrown.
		super(AligatorProperty.getInstance(), parameters, series);
		Integer intValue;

		// A null result is turned into an exception naming the parameter and the study code,
		// rather than being unboxed into a NullPointerException.
		intValue = AligatorProperty.getInstance().getParameterValue("jawsPeriod", parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: jawsPeriod specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
		jawsPeriod = intValue.intValue();

		intValue = AligatorProperty.getInstance().getParameterValue("teethPeriod", parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: teethPeriod specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
		teethPeriod = intValue.intValue();

		intValue = AligatorProperty.getInstance().getParameterValue("lipsPeriod", parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: lipsPeriod specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
		lipsPeriod = intValue.intValue();

		intValue = AligatorProperty.getInstance().getParameterValue("jawsShift", parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: jawsShift specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
		jawsShift = intValue.intValue();

		intValue = AligatorProperty.getInstance().getParameterValue("teethShift", parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: teethShift specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
		teethShift = intValue.intValue();

		intValue = AligatorProperty.getInstance().getParameterValue("lipsShift", parameters, Integer.class);
		if (intValue == null) {
			throw new IllegalArgumentException("No value for paramer: lipsShift specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
		lipsShift = intValue.intValue();

		// Series are read straight from the map, so a key present with a null value fails the same
		// way as an absent key.
		sourceHighs = series.get("highs");
		if (sourceHighs == null) {
			throw new IllegalArgumentException("No series: highs specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}

		sourceLows = series.get("lows");
		if (sourceLows == null) {
			throw new IllegalArgumentException("No series: lows specified for study: " + AligatorProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * Boxes the six ints under the keys the constructor reads back; a new HashMap is built on
	 * every call, so a caller changing the result leaves this object's fields untouched.
	 */
	private static final Map<String, Object> buildInputParameters(final int jawsPeriod, final int teethPeriod, final int lipsPeriod
			, final int jawsShift, final int teethShift, final int lipsShift) {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("jawsPeriod", Integer.valueOf(jawsPeriod));
		map.put("teethPeriod", Integer.valueOf(teethPeriod));
		map.put("lipsPeriod", Integer.valueOf(lipsPeriod));
		map.put("jawsShift", Integer.valueOf(jawsShift));
		map.put("teethShift", Integer.valueOf(teethShift));
		map.put("lipsShift", Integer.valueOf(lipsShift));

		return map;
	}

	/**
	 * Only the map is new; the two series objects put into it are the ones passed in.
	 */
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries highs, final DoubleSeries lows) {
		Map<String, DoubleSeries> map = new HashMap<String, DoubleSeries>();

		map.put("highs", highs);
		map.put("lows", lows);

		return map;
	}

	/**
	 * Always builds a new settings object; nothing is cached here.
	 */
	public static final AligatorSettings getInstance(final Map<String, Object> parameters, final Map<String, DoubleSeries> series) {
		return new AligatorSettings(parameters, series);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Rebuilt from the fields rather than kept from construction, so it holds exactly the six
		// keys even if the constructor's map had extra entries.
		return buildInputParameters(jawsPeriod, teethPeriod, lipsPeriod, jawsShift, teethShift, lipsShift);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceHighs, sourceLows);
	}

	public int getJawsPeriod() {
		return jawsPeriod;
	}

	public int getJawsShift() {
		return jawsShift;
	}

	public int getLipsPeriod() {
		return lipsPeriod;
	}

	public int getLipsShift() {
		return lipsShift;
	}

	public DoubleSeries getSourceHighs() {
		return sourceHighs;
	}

	public DoubleSeries getSourceLows() {
		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints() {
		// Only the three periods are passed, so the shifts play no part in the number of source
		// points reported.
		return StudyAlgorithm.ALIGATOR.getSourceMinimumPoints(jawsPeriod, teethPeriod, lipsPeriod);
	}

	public int getTeethPeriod() {
		return teethPeriod;
	}

	public int getTeethShift() {
		return teethShift;
	}
}
