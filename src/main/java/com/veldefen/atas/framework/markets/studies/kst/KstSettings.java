/*
 * Holds the validated inputs of the KST study: nine integer periods and one close-price series.
 * Both constructors end in the map-based one, which reads each period through the KstProperty
 * singleton and rejects a missing period or a missing "closes" series with
 * IllegalArgumentException. The fields are final, so a settings object never changes after
 * construction. The getters expose the values one by one, the two map getters rebuild maps from
 * the fields, and getSourceMinimumPoints passes the periods to StudyAlgorithm.KST to get the
 * minimum source length.
 */
package com.veldefen.atas.framework.markets.studies.kst;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

/**
 * The period fields are never reassigned. Every construction path runs the same checks, so a built
 * instance always has all nine periods and a non-null closes series.
 */
public class KstSettings extends StudyDataSettings {
	private final int rocPeriod1;
	private final int rocPeriod2;
	private final int rocPeriod3;
	private final int rocPeriod4;
	private final int maPeriod1;
	private final int maPeriod2;
	private final int maPeriod3;
	private final int maPeriod4;
	private final int signalPeriod;
	private final DoubleSeries sourceCloses;

	/**
	 * The super constructor runs first, as Java requires, so it receives the raw maps before any
	 * of the checks below run.
	 */
	public KstSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		super(KstProperty.getInstance(), inputParameters, inputSeries);
        // Each lookup uses a literal key that must match the keys written by buildInputParameters;
        // a key that does not match yields null and so the exception.
        Integer value = KstProperty.getInstance().getParameterValue("rocPeriod1", inputParameters,Integer.class);
           // A null value stops construction at the first missing period; later parameters are not
           // checked.
           if(value == null){
                  throw new IllegalArgumentException("No value for paramer: rocPeriod1 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.rocPeriod1 = value;
           }
		Integer value1 = KstProperty.getInstance().getParameterValue("rocPeriod2", inputParameters,Integer.class);
           if(value1 == null){
                  throw new IllegalArgumentException("No value for paramer: rocPeriod2 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.rocPeriod2 = value1;
           }
		Integer value2 = KstProperty.getInstance().getParameterValue("rocPeriod3", inputParameters,Integer.class);
           if(value2 == null){
                  throw new IllegalArgumentException("No value for paramer: rocPeriod3 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.rocPeriod3 = value2;
           }
		Integer value3 = KstProperty.getInstance().getParameterValue("rocPeriod4", inputParameters,Integer.class);
           if(value3 == null){
                  throw new IllegalArgumentException("No value for paramer: rocPeriod4 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.rocPeriod4 = value3;
           }
		Integer value4 = KstProperty.getInstance().getParameterValue("maPeriod1", inputParameters,Integer.class);
           if(value4 == null){
                  throw new IllegalArgumentException("No value for paramer: maPeriod1 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.maPeriod1 = value4;
           }
		Integer value5 = KstProperty.getInstance().getParameterValue("maPeriod2", inputParameters,Integer.class);
           if(value5 == null){
                  throw new IllegalArgumentException("No value for paramer: maPeriod2 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.maPeriod2 = value5;
           }
		Integer value6 = KstProperty.getInstance().getParameterValue("maPeriod3", inputParameters,Integer.class);
           if(value6 == null){
                  throw new IllegalArgumentException("No value for paramer: maPeriod3 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.maPeriod3 = value6;
           }
		Integer value7 = KstProperty.getInstance().getParameterValue("maPeriod4", inputParameters,Integer.class);
           if(value7 == null){
                  throw new IllegalArgumentException("No value for paramer: maPeriod4 specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.maPeriod4 = value7;
           }
		Integer value8 = KstProperty.getInstance().getParameterValue("signalPeriod", inputParameters,Integer.class);
           if(value8 == null){
                  throw new IllegalArgumentException("No value for paramer: signalPeriod specified for study: " + KstProperty.getInstance().getStudyCode());
           }else{
             this.signalPeriod = value8;
           }
           // The series is read straight from the caller's map under the key "closes", with no
           // lookup through KstProperty as the periods use.
           this.sourceCloses = inputSeries.get("closes");
           if(this.sourceCloses == null){
                   throw new IllegalArgumentException("No series: closes specified for study: " + KstProperty.getInstance().getStudyCode());
           }
	}

	/**
	 * Wraps plain values in maps so they pass through the same lookup and checks. For example,
	 * (10, 15, 20, 30, 10, 10, 10, 15, 9, closes) becomes a map with "rocPeriod1"→10 …
	 * "signalPeriod"→9, and the delegated constructor reads 10 back into rocPeriod1.
	 */
	public KstSettings(final int rocPeriod1, final int rocPeriod2, final int rocPeriod3, final int rocPeriod4,
			final int maPeriod1, final int maPeriod2, final int maPeriod3, final int maPeriod4, final int signalPeriod,
			final DoubleSeries sourceCloses) {
		this(buildInputParameters(rocPeriod1, rocPeriod2, rocPeriod3, rocPeriod4, maPeriod1, maPeriod2, maPeriod3,
				maPeriod4, signalPeriod), buildInputSeries(sourceCloses));
	}

	/**
	 * Values are autoboxed to Integer, which matches the Integer.class requested by the map
	 * constructor.
	 */
	private final static Map<String, Object> buildInputParameters(final int rocPeriod1, final int rocPeriod2,
			final int rocPeriod3, final int rocPeriod4, final int maPeriod1, final int maPeriod2, final int maPeriod3,
			final int maPeriod4, final int signalPeriod) {
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("rocPeriod1", rocPeriod1);
		parameters.put("rocPeriod2", rocPeriod2);
		parameters.put("rocPeriod3", rocPeriod3);
		parameters.put("rocPeriod4", rocPeriod4);
		parameters.put("maPeriod1", maPeriod1);
		parameters.put("maPeriod2", maPeriod2);
		parameters.put("maPeriod3", maPeriod3);
		parameters.put("maPeriod4", maPeriod4);
		parameters.put("signalPeriod", signalPeriod);
		return parameters;
	}

	/**
	 * A null series is stored as is; the delegated constructor then throws for it.
	 */
	private final static Map<String, DoubleSeries> buildInputSeries(final DoubleSeries inputCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put("closes", inputCloses);
		return inputSeries;
	}

	public final static KstSettings getInstance(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries) {
		return new KstSettings(inputParameters, inputSeries);
	}

	/**
	 * Builds a new HashMap on each call, so a caller that changes the returned map does not touch
	 * this object's fields.
	 */
	@Override
	final public Map<String, Object> getInputParameters() {
		return buildInputParameters(this.rocPeriod1, this.rocPeriod2, this.rocPeriod3, this.rocPeriod4,
				this.maPeriod1, this.maPeriod2, this.maPeriod3, this.maPeriod4, this.signalPeriod);
	}

	/**
	 * Also returns a new map each call, though the series inside is the same shared instance as
	 * the field.
	 */
	@Override
	final public Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceCloses);
	}

	final public int getMaPeriod1() {
		return this.maPeriod1;
	}

	final public int getMaPeriod2() {
		return this.maPeriod2;
	}

	final public int getMaPeriod3() {
		return this.maPeriod3;
	}

	final public int getMaPeriod4() {
		return this.maPeriod4;
	}

	final public int getRocPeriod1() {
		return this.rocPeriod1;
	}

	final public int getRocPeriod2() {
		return this.rocPeriod2;
	}

	final public int getRocPeriod3() {
		return this.rocPeriod3;
	}

	final public int getRocPeriod4() {
		return this.rocPeriod4;
	}

	final public int getSignalPeriod() {
		return this.signalPeriod;
	}

	final public DoubleSeries getSourceCloses() {
		return this.sourceCloses;
	}

	/**
	 * The arguments are interleaved in pairs (roc1, ma1, roc2, ma2, …, signal), not in field
	 * order. Any reordering here must follow the order the KST algorithm expects.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return StudyAlgorithm.KST.getSourceMinimumPoints(this.rocPeriod1, this.maPeriod1, this.rocPeriod2, maPeriod2,
				rocPeriod3, maPeriod3, rocPeriod4, maPeriod4, signalPeriod);
	}
}
