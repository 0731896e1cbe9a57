/*
 * Holds the ten periods and the closes series that configure one ribbon study. Both constructors
 * end in the map-based one. It first hands the maps to the base settings, then reads each period
 * through RibbonProperty and fails on the first one missing, and only then reads the closes
 * series. All fields are final, and getInputParameters and getInputSeries build new maps from them
 * on every call. Ribbon reads the periods and closes through the getters to run the algorithm, and
 * getSourceMinimumPoints asks that algorithm for the largest period.
 */
package com.veldefen.atas.framework.markets.studies.ribbon;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class RibbonSettings extends StudyDataSettings {

	/**
	 * Fixed at construction; none of the ten periods can change afterwards, unlike the pip size of
	 * the Renko settings.
	 */
	private final int period1;
	
	private final int period2;
	
	private final int period3;
	
	private final int period4;
	
	private final int period5;
	
	private final int period6;
	
	private final int period7;
	
	private final int period8;
	
	private final int period9;
	
	private final int period10;
	
	/**
	 * The series the ten averages are computed from, held as the reference found in the input map.
	 */
	private final DoubleSeries sourceCloses;
	
	public RibbonSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// The base receives the raw maps before any check here runs, so it sees them even when a
		// later check throws.
		super(RibbonProperty.getInstance(), inputParameters, inputSeries);
		// Looked up as Integer under the key period1, which must equal
		// RibbonProperty.INPUT_PARAMETER_PERIOD1; a null result throws at once, so a map missing
		// both period1 and period5 reports period1.
		final Integer period1Parameter = RibbonProperty.getInstance().getParameterValue("period1", inputParameters, Integer.class);
		if (period1Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period1 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		// Unboxing here relies on the null check above; without it a missing value would end in
		// NullPointerException instead of the named error.
		this.period1 = period1Parameter.intValue();

		final Integer period2Parameter = RibbonProperty.getInstance().getParameterValue("period2", inputParameters, Integer.class);
		if (period2Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period2 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period2 = period2Parameter.intValue();

		final Integer period3Parameter = RibbonProperty.getInstance().getParameterValue("period3", inputParameters, Integer.class);
		if (period3Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period3 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period3 = period3Parameter.intValue();

		final Integer period4Parameter = RibbonProperty.getInstance().getParameterValue("period4", inputParameters, Integer.class);
		if (period4Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period4 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period4 = period4Parameter.intValue();

		final Integer period5Parameter = RibbonProperty.getInstance().getParameterValue("period5", inputParameters, Integer.class);
		if (period5Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period5 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period5 = period5Parameter.intValue();
		
		final Integer period6Parameter = RibbonProperty.getInstance().getParameterValue("period6", inputParameters, Integer.class);
		if (period6Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period6 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period6 = period6Parameter.intValue();
		
		final Integer period7Parameter = RibbonProperty.getInstance().getParameterValue("period7", inputParameters, Integer.class);
		if (period7Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period7 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period7 = period7Parameter.intValue();
		
		final Integer period8Parameter = RibbonProperty.getInstance().getParameterValue("period8", inputParameters, Integer.class);
		if (period8Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period8 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period8 = period8Parameter.intValue();
		
		final Integer period9Parameter = RibbonProperty.getInstance().getParameterValue("period9", inputParameters, Integer.class);
		if (period9Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period9 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period9 = period9Parameter.intValue();
		
		final Integer period10Parameter = RibbonProperty.getInstance().getParameterValue("period10", inputParameters, Integer.class);
		if (period10Parameter == null) {
			throw new IllegalArgumentException("No value for paramer: period10 specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
		this.period10 = period10Parameter.intValue();
		
		// Checked only after all ten periods, so a map missing both a period and closes reports
		// the period.
		this.sourceCloses = inputSeries.get("closes");
		if (this.sourceCloses == null) {
			throw new IllegalArgumentException("No series: closes specified for study: " + RibbonProperty.getInstance().getStudyCode());
		}
	}

	
	public RibbonSettings(final int period1, final int period2, final int period3, final int period4, final int period5, final int period6, final int period7, final int period8, final int period9, final int period10, final DoubleSeries sourceCloses) {
		// Boxes the ten ints into a map and wraps the series, so this path runs the same checks as
		// the map-based one; a null sourceCloses still ends in IllegalArgumentException.
		this(buildInputParameters(period1, period2, period3, period4, period5, period6, period7, period8, period9, period10), buildInputSeries(sourceCloses));
	}

	
	private static final Map<String, Object> buildInputParameters(final int period1, final int period2, final int period3, final int period4, final int period5, final int period6, final int period7, final int period8, final int period9, final int period10) {
		// A HashMap, so entry order does not follow period1 to period10.
		final Map<String, Object> result = new HashMap<String, Object>();
		
		result.put("period1", Integer.valueOf(period1));
		result.put("period2", Integer.valueOf(period2));
		result.put("period3", Integer.valueOf(period3));
		result.put("period4", Integer.valueOf(period4));
		result.put("period5", Integer.valueOf(period5));
		result.put("period6", Integer.valueOf(period6));
		result.put("period7", Integer.valueOf(period7));
		result.put("period8", Integer.valueOf(period8));
		result.put("period9", Integer.valueOf(period9));
		result.put("period10", Integer.valueOf(period10));
		
		return result;
	}
	
	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> result = new HashMap<String, DoubleSeries>();
		result.put("closes", sourceCloses);
		return result;
	}
	
	public static final RibbonSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// Returns a new object on every call; there is no caching at this level, unlike
		// Ribbon.getInstance.
		return new RibbonSettings(inputParameters, inputSeries);
	}
	
	@Override
	public final Map<String, Object> getInputParameters() {
		// Rebuilt from the fields on each call, so changing the returned map does not change this
		// settings object.
		return buildInputParameters(this.period1,this.period2,this.period3, this.period4, this.period5,this.period6,this.period7,this.period8,this.period9,this.period10);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	public final int getPeriod1() {
		return period1;
	}

	public final int getPeriod10() {
		return period10;
	}


	public final int getPeriod2() {
		return period2;
	}

	public final int getPeriod3() {
		return period3;
	}

	public final int getPeriod4() {
		return period4;
	}
	
	public final int getPeriod5() {
		return period5;
	}
	
	public final int getPeriod6() {
		return period6;
	}
	
	public final int getPeriod7() {
		return period7;
	}
	
	public final int getPeriod8() {
		return period8;
	}
	
	public final int getPeriod9() {
		return period9;
	}
	
	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}
	

	@Override
	public int getSourceMinimumPoints() {
		// The largest of the ten periods, 50 with the defaults; RibbonAlgo's required points use
		// the smallest period instead.
		return StudyAlgorithm.RIBBON.getSourceMinimumPoints(this.period1, this.period2, this.period3, this.period4, this.period5,this.period6,this.period7,this.period8,this.period9,this.period10);
	}
}
