package com.veldefen.atas.framework.markets.studies.otf;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Class defining OTF main calculation algorithm implementation.
 */
public class OtfAlgo
        extends StudyAlgorithm {

	/**
     * Computes study data for the specified source series.
     *
     * @param sourceHighs Source highs data series.
     * @param sourceLows Source lows data series.
     * @param temp1 Temporary series to be used for computation.
     * @param temp2 Temporary series to be used for computation.
     * @param main Computed OTF data (this method will clear it).
     */
    public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows,
            Duplicable temp1, Duplicable temp2,
            Duplicable main) {

        main.clear();

        // Index 0 is the newest bar and index + 1 the one before it, so this is the oldest
        // computable point; with 50 highs and 40 lows it starts at 39.
        int index = Math.min(sourceHighs.length(), sourceLows.length()) - getRequiredPoints();
        if (index < 0) {

            return;
        }

        // Walks toward index 0 so each point finds the previous point's values already appended.
        while (index >= 0) {

            this.compute(sourceHighs, sourceLows, temp1, temp2, main, index--, true);
        }
    }
    
    /**
     * Computes data equivalent of the one under the specified index, and assigns it to the specified result.
     *
     * @param sourceHighs Source highs data series.
     * @param sourceLows Source lows data series.
     * @param temp1 Temporary series.
     * @param temp2 Temporary series.
     * @param main OTF data series.
     * @param index Index under which to compute.
     * @param appending Whether or not data should be appended.
     */
    public final void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows,
    		 Duplicable temp1, Duplicable temp2,
    		 Duplicable main,  int index, boolean appending){

        // Skips indexes beyond the shorter of the two source series.
        if (index + getRequiredPoints() > Math.min(sourceHighs.length(), sourceLows.length())) {

            return;
        }

        // refresh computation parameters
        double previousOTFValue;
        double previousTemp1;
        double previousTemp2;
        // When appending, the previous point is the newest stored entry; when replacing, the
        // newest entry is the one being overwritten, so the previous one sits at offset 1.
        if (appending) {

        	previousOTFValue = main.value();
        	previousTemp1 = temp1.value();
        	previousTemp2 = temp2.value();
        } else {

        	previousOTFValue = main.valueAt(1);
        	previousTemp1 = temp1.valueAt(1);
        	previousTemp2 = temp2.valueAt(1);
        }
        
	    // With no intermediary history, both intermediaries start from the previous OTF value.
	    if (Double.isNaN(previousTemp1) || Double.isNaN(previousTemp2)) {
	        previousTemp1 = previousOTFValue;
	        previousTemp2 = previousOTFValue;
	    }
        
        double temp1Value = computeOTFIntermediarValue1(sourceHighs, sourceLows, previousTemp1, index);
        double temp2Value = computeOTFIntermediarValue2(sourceHighs, sourceLows, previousTemp2, index);

        // compute set parameters
        double ef = (temp2Value != 0.0 ? Math.abs(temp1Value/temp2Value) : 0.0);
        // ef is |temp1 / temp2|, or 0 when temp2 is 0; with ef 0 the smoothing factor is 0 and the
        // value repeats the previous OTF.
        double value = compute(sourceHighs, sourceLows, previousOTFValue, ef, index);

        // set data
		if(appending){
            main.append(value);
            temp1.append(temp1Value);
            temp2.append(temp2Value);
        } else {
            main.add(value);
            temp1.add(temp1Value);
            temp2.add(temp2Value);
        }

	}

	 /**
     * Computes OTF intermediary value 1:
     * OTF i1 = OTF i-1 * 0,8 +  (avg. ((H+L)/2 ) - ((H+L)/2 count back) ) * 0,2
     * @param highs High Dataseries.
     * @param lows Low dataseries.
     * @param previousTemp1 OTF Intermediary Value 1 from previous count
     * @param index Index from where to start.
     * @return OTF intermediary value 1 
     */
    private double computeOTFIntermediarValue1(DoubleSeries highs, DoubleSeries lows, double previousTemp1, int index){
    	// Bar midpoint minus the previous bar's midpoint, smoothed with weights 0.2 and 0.8.
    	// Example: bars 10/8 and 11/9 give 9 and 10, so with a previous value of 0 the result is
    	// -0.2.
    	double medium = ( highs.valueAt(index) + lows.valueAt(index) ) / 2;
    	double prevMedium = ( highs.valueAt(index + 1) + lows.valueAt(index + 1) ) / 2;
    	
    	return (medium - prevMedium) * 0.2 + (previousTemp1 * 0.8);
    }
    
    /**
     * Computes OTF intermediary value 2:
     * OTF i2 = OTF i-1 * 0,8 +  (High - Low) * 0,1
     * @param highs High Dataseries.
     * @param lows Low dataseries.
     * @param previousTemp2 OTF Intermediary Value 2 from previous count
     * @param index Index from where to start.
     * @return OTF intermediary value 2 
     */
    private double computeOTFIntermediarValue2(DoubleSeries highs, DoubleSeries lows, double previousTemp2, int index){
    	// Bar range smoothed with weights 0.1 and 0.8; a range of 2 with previous 1 gives 0.2 +
    	// 0.8 = 1.0.
    	double difference = ( highs.valueAt(index) - lows.valueAt(index) );
    	return (difference) * 0.1 + (previousTemp2 * 0.8);
    }

    /**
     * Computes data equivalent of the one under the specified index, and assigns it to the specified result.
     *
     * @param high High data series.
     * @param low  Low data series.
     * @param previousOtf OTF computed for point with index = index + 1
     * @param ef Ef value 
     * @param index Index under which to compute.
     * 
     * @return value
     */
    private final double compute(DoubleSeries high, DoubleSeries low, double previousOtf, double ef, int index) {

		double hpLoop = (high.valueAt(index) + low.valueAt(index)) /2;
		// With no previous OTF the output is just the bar midpoint.
		if (Double.isNaN(previousOtf))
    		return (high.valueAt(index) + low.valueAt(index)) / 2;
        // Smoothing factor, always in [0, 1): ef 0 gives 0, ef 1 about 0.39, ef 2 about 0.62,
        // tending to 1 as ef grows.
        double sc = (-(ef * ef) + Math.sqrt(ef * ef * ef * ef + 16 * (ef * ef))) / 8;
		// Blends the midpoint with the previous OTF; a larger ef follows price more closely.
		return (hpLoop * sc + (1 - sc) * (previousOtf));
    }
    
    /**
     * Constructor.
     *
     * @param name Algorithms' name.
     */
    public OtfAlgo(String name) {

        super(name);
    }

    /**
     * Getter for the minimum number of source series' data points required to be able to evaluate this algorithm's result.
     *
     * @return Minimum number of source series' data points required to be able to evaluate this algorithm's result
     */
    public final int getSourceMinimumPoints() {

        return 1;//minimum 1 points from source
    }

    /**
     * Getter for the minimum number of data points required to be able to evaluate this algorithm's result.
     *
     * @return Minimum number of data points required
     */
    public final int getRequiredPoints() {

        // Subtracted from the shorter source length to get the first computed index.
        return 1;//minimum 1 points from resulting OTF
    }

}
