/*
 * Holds the checked inputs of the WRPC study: six integer parameters and one closes series. The
 * map constructor reads each parameter through the WrpcProperty singleton and throws
 * IllegalArgumentException if a value comes back null, then keeps plain ints. The int constructor
 * first packs its arguments into maps, so both paths go through the same checks.
 * getInputParameters and getInputSeries rebuild maps from the stored fields under the literal keys
 * the constructor reads, so their output can be fed straight back into it.
 */
package com.veldefen.atas.framework.markets.studies.wrpc;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class WrpcSettings extends StudyDataSettings {
	/**
	 * The raw maps go to the superclass before any check runs. The six parameters are then read in
	 * a fixed order, and the first missing one throws with its key and the study code, so the keys
	 * after it are never examined.
	 */
	public WrpcSettings(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		super(WrpcProperty.getInstance(), parameters, series);

		Integer period = WrpcProperty.getInstance().getParameterValue("period", parameters, Integer.class);
		
		if (period == null) {
			throw new IllegalArgumentException("No value for paramer: " + "period" + 
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}
		// Unboxing comes after the null check, so a missing key gives IllegalArgumentException and
		// not a NullPointerException from intValue.
		this.period = period.intValue();

		Integer smoothing = WrpcProperty.getInstance().getParameterValue("smoothing", parameters, Integer.class);
		
		if (smoothing == null) {
			throw new IllegalArgumentException("No value for paramer: " + "smoothing" + 
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}
		this.smoothing = smoothing.intValue();

		Integer overbought  = WrpcProperty.getInstance().getParameterValue("overbought", parameters, Integer.class);
		
		if (overbought == null) {
			throw new IllegalArgumentException("No value for paramer: " + "overbought" + 
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}
		this.overbought = overbought.intValue();

		Integer oversold  = WrpcProperty.getInstance().getParameterValue("oversold", parameters, Integer.class);
		
		if (oversold == null) {
			throw new IllegalArgumentException("No value for paramer: " + "oversold" + 
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}
		this.oversold = oversold.intValue();

		Integer upperNeutralZone = WrpcProperty.getInstance().getParameterValue("upperNeutralZone", parameters, Integer.class);
		
		if (upperNeutralZone == null) {
			throw new IllegalArgumentException("No value for paramer: " + "upperNeutralZone" + 
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}

		this.upperNeutralZone = upperNeutralZone.intValue();

		
		Integer lowerNeutralZone = WrpcProperty.getInstance().getParameterValue("lowerNeutralZone", parameters, Integer.class);
		
		if (lowerNeutralZone == null) {
			throw new IllegalArgumentException("No value for paramer: " + "lowerNeutralZone" + 
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}
		this.lowerNeutralZone = lowerNeutralZone.intValue();

		// Only the series' presence is checked, so an empty closes series is accepted.
		DoubleSeries sourceCloses = series.get("closes");

		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + "closes" +
					" specified for study: " + WrpcProperty.getInstance().getStudyCode());
		}
		
		this.sourceCloses = sourceCloses;
	}

	/**
	 * Callers pass plain ints, which buildInputParameters boxes into Integers. The map
	 * constructor's getParameterValue lookups then find them under the same literal keys.
	 */
	public WrpcSettings(int period, int smoothing, int overbought, int oversold, int upperNeutralZone, int lowerNeutralZone,
			DoubleSeries sourceCloses) {
		this(buildInputParameters(period, smoothing, overbought, oversold, upperNeutralZone, lowerNeutralZone),
			 buildInputSeries(sourceCloses));
	}
	
	private final static Map<String, DoubleSeries> buildInputSeries(DoubleSeries sourceCloses) {
		Map<String, DoubleSeries> series = new HashMap<String, DoubleSeries>();

		series.put("closes", sourceCloses);
		
		return series;
	}

	/**
	 * These keys must match the literals read by the map constructor exactly. A mismatched key
	 * here would make every int-based construction fail with the missing-parameter exception.
	 */
	private final static Map<String, Object> buildInputParameters(int period, int smoothing, int overbought, int oversold, int upperNeutralZone, int lowerNeutralZone) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		
		parameters.put("period", period);
		parameters.put("smoothing", smoothing);
		parameters.put("overbought", overbought);
		parameters.put("oversold", oversold);
		parameters.put("upperNeutralZone", upperNeutralZone);
		parameters.put("lowerNeutralZone", lowerNeutralZone);

		return parameters;
	}
	
	/**
	 * Each call creates a new object, with no caching at this level.
	 */
	public final static WrpcSettings getInstance(Map<String, Object> parameters, Map<String, DoubleSeries> series) {
		return new WrpcSettings(parameters, series);
	}

	/**
	 * A fresh map is built on each call, so a caller that changes it does not alter the stored
	 * fields.
	 */
	@Override
	public final Map<String, Object> getInputParameters() {
		return buildInputParameters(period, smoothing, overbought, oversold, upperNeutralZone, lowerNeutralZone);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	public final int getLowerNeutralZone() {
		return lowerNeutralZone;
	}

	public final int getOverbought() {
		return overbought;
	}

	public final int getOversold() {
		return oversold;
	}

	@Override
	public final int getPeriod() {
		return period;
	}

	public final int getSmoothing() {
		return smoothing;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	/**
	 * Only period feeds the minimum point count; smoothing and the zone levels have no effect on
	 * it here.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.WRPC.getSourceMinimumPoints(period);
	}

	public final int getUpperNeutralZone() {
		return upperNeutralZone;
	}

	/**
	 * All six are assigned once in the constructor and are final, so the getters return them
	 * directly.
	 */
	private final int period, smoothing, overbought, oversold, upperNeutralZone, lowerNeutralZone;
	private final DoubleSeries sourceCloses;
}
