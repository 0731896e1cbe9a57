package com.veldefen.atas.framework.markets.studies.parabolicsar;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Class defining Parabolic SAR main calculation algorithm.
 */
public class ParabolicSARAlgo
        extends StudyAlgorithm {

	//----------------- Algorithm PSAR - constants
	public static final double DIRECTION_UP = 1;
	/**
	 * Directions are stored as doubles in a series, so they are compared by sign or with EPSILON
	 * rather than by equality.
	 */
	public static final double DIRECTION_DOWN = -1;
	public static final double ZERO = 0.0;
	public static final double EPSILON = 0.00000001;

	
	/**
     * Computes study data for the specified source series.
     *
     * @param sourceHighs Source highs data series.
     * @param sourceLows Source lows data series.
     * @param AFBase AFBase input parameter
     * @param AFMaximum AFMaximum input parameter
     * @param temp1 Temporary extreme point series (only a reference is required, this method will clear it).
     * @param temp2 Temporary acceleration factor series (only a reference is required, this method will clear it).
     * @param temp3 Temporary difference series (only a reference is required, this method will clear it).
     * @param temp4 Temporary direction series (only a reference is required, this method will clear it).
     * @param main Computed SAR data.
     */
    public void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows,
    		double AFBase, double AFMaximum,
    		Duplicable temp1, Duplicable temp2, Duplicable temp3, Duplicable temp4,
    		Duplicable main) {

        // Clears the output and all four state series so the rebuild starts without earlier state.
        main.clear();
        temp1.clear();
        temp2.clear();
        temp3.clear();
        temp4.clear();

        // Oldest index that has two older bars behind it; with 10 bars this starts at 7.
        int index = Math.min(sourceHighs.length(), sourceLows.length()) - getRequiredPoints(AFBase, AFMaximum);
        if (index < 0) {

            return;
        }

        // Walks toward index 0, the newest bar, so each step finds the previous point's state
        // already stored.
        while (index >= 0) {

            this.compute(sourceHighs, sourceLows,
                    AFBase, AFMaximum, 
            		temp1, temp2, temp3, temp4,
            		main, index--, true);
        }
    }
    
    /**
     * Computes data equivalent of the one under the specified index, and assigns it to the specified result.
     *
     * @param sourceHighs Source highs data series.
     * @param sourceLows Source lows data series.
     * @param AFBase AFBase input parameter
     * @param AFMaximum AFMaximum input parameter
     * @param temp1 Temporary extreme point series.
     * @param temp2 Temporary acceleration factor series.
     * @param temp3 Temporary difference series.
     * @param temp4 Temporary direction series.
     * @param main SAR data series.
     * @param index Index under which to compute.
     * @param appending Whether or not data should be appended.
     */
    public void compute(DoubleSeries sourceHighs, DoubleSeries sourceLows,
			   	        double AFBase, double AFMaximum,
			   	        Duplicable temp1, Duplicable temp2, Duplicable temp3, Duplicable temp4,
					    Duplicable main,  int index, boolean appending){

    	int requiredSourcePoints = getRequiredPoints(AFBase, AFMaximum);
    	int availableSourcePoints = Math.min(sourceHighs.length(), sourceLows.length());
    	// Index plus the three bars a step reads: index, index + 1 and index + 2.
    	int requiredSourceRemainingPoints = index + requiredSourcePoints;

        if (requiredSourceRemainingPoints > availableSourcePoints) {
            return;
        }
    	
    	// The oldest computable point has no stored state, so it is seeded from the bars
    	// themselves.
    	if(requiredSourceRemainingPoints == availableSourcePoints){
    		// Always 3 here, since index equals availableSourcePoints - 3.
    		int maxRemainingIndex = availableSourcePoints - index;
    		double maxHigh = computeMax(sourceHighs, maxRemainingIndex, index);
	    	double minHigh = computeMin(sourceHighs, maxRemainingIndex, index);
	    	double maxLow = computeMax(sourceLows, maxRemainingIndex, index);
	    	double minLow = computeMin(sourceLows, maxRemainingIndex, index);
	    	
	    	double sar;
	    	double ep;
	    	double direction;
	    	double newDirection;
	    	double initialIncreasingFactor;
	    	double difference;
	    	
	    	// Initial trend is up only if the high rose against the previous bar; equal highs
	    	// count as down.
	    	if(sourceHighs.valueAt(index)> sourceHighs.valueAt(index+1)){
	    		direction = DIRECTION_UP;
	    	}else{
	    		direction = DIRECTION_DOWN;
	    	}
	    	
	    	// Uptrend seed: SAR at the lowest value, EP at the highest; difference starts as (EP -
	    	// SAR) * AFBase, e.g. (12 - 10) * 0.02 = 0.04.
	    	if(direction >= 0.0){
	    		sar = Math.min(minHigh, minLow);
	    		ep = Math.max(maxHigh, maxLow);
	    		newDirection = sourceLows.valueAt(index) > sar ? DIRECTION_UP : DIRECTION_DOWN;
	    		initialIncreasingFactor = AFBase;
	    		difference = (ep - sar) * initialIncreasingFactor;
	    	}else{
	    		// Downtrend seed mirrors it, so difference is negative or zero.
	    		sar = Math.max(maxHigh, maxLow);
	    		ep = Math.min(minHigh, minLow);
	    		// A NaN high makes the comparison false and yields DIRECTION_UP.
	    		newDirection = !(sourceHighs.valueAt(index) < sar) ? DIRECTION_UP : DIRECTION_DOWN;
	    		initialIncreasingFactor = AFBase;
	    		difference = (ep - sar) * initialIncreasingFactor;
	    	}
	    	
	    	if (appending) {

	    		// append new entries, both the initial and the checked direction
	    		main.append(sar);
	    		temp1.append(ep);
	    		// temp4 gets two entries here and every other series one; newDirection, appended
	    		// last, is what the next step reads as the previous direction.
	    		temp4.append(direction);
	    		temp4.append(newDirection);
	    		temp2.append(AFBase);
	    		temp3.append(difference);

	        } else {

	            // replace entries
	        	main.add(sar);
	    		temp1.add(ep);
	    		// Replacing writes only newDirection over the newest direction entry.
	    		temp4.add(newDirection);
	    		temp2.add(AFBase);
	    		temp3.add(difference);
	        }
	    	
	    	
    	}else{
    	
	        // refresh computation parameters
	    	int shift = appending ? 0 : 1;
	        // shift 0 reads the newest stored state when appending; when replacing, offset 0 is
	        // the entry being overwritten, so the previous point is at offset 1.
	        double sspr = temp4.valueAt(shift);
	        double spr = main.valueAt(shift);
	        double dlpr = temp3.valueAt(shift);
	        // Candidate SAR: previous SAR plus previous difference, held at or below the lower low
	        // of the two prior bars in an uptrend, at or above the higher high in a downtrend.
	        double spc = computeSAR(sspr, spr, dlpr,
	        						Math.max(sourceHighs.valueAt(index + 1),sourceHighs.valueAt(index + 2)), 
	        						Math.min(sourceLows.valueAt(index + 1),sourceLows.valueAt(index + 2))
	        						);
	        double sspc = computeDirection(sspr, spc, sourceHighs.valueAt(index), sourceLows.valueAt(index));
	        // On a reversal the SAR moves to the previous EP, kept at or below the current low for
	        // a new uptrend, at or above the current high for a new downtrend.
	        if (Math.abs(sspc-sspr)>=EPSILON){
	        	if (sspc > ZERO)
	            {
	                spc = Math.min(temp1.valueAt(shift), sourceLows.valueAt(index));
	            }
	            else
	            {
	                spc = Math.max(temp1.valueAt(shift), sourceHighs.valueAt(index));
	            }
	        }
	    	double epc = computeEP(sspr, sspc,					
					temp1.valueAt(shift),
					sourceHighs.valueAt(index),
					sourceLows.valueAt(index));
	        // With base 0.02 and maximum 0.2, each new extreme adds 0.02 until 0.2, which then
	        // holds; a reversal resets it to 0.02.
	        double afc = computeAF(temp1.valueAt(shift),epc,
								  temp2.valueAt(shift),sspr,sspc,
								  AFBase,AFMaximum,
								  sourceHighs.valueAt(index), sourceLows.valueAt(index));
	        // Difference stored for the next step's SAR: EP 12, SAR 11 and AF 0.04 give 0.04, so
	        // the next candidate is 11.04 before clamping.
	        double newValue = (epc - spc) * afc;
		
	        // set data
			if(appending){
		        main.append(spc);
		        temp1.append(epc);
		        temp4.append(sspc);
		        temp2.append(afc);
		        temp3.append(newValue);
		    } else {
		        main.add(spc);
		        temp1.add(epc);
		        temp4.add(sspc);
		        temp2.add(afc);
		        temp3.add(newValue);
		    }
		}
	}
    
    /**
     * Computes SP intermediary value:
     * if  im1 > 0
     * Spi = MIN [Spi-1 + DLPi-1, last 2 period low]
     * || Else
     * Spi = MAX [Spi-1 + DLPi-1, last 2 period high]
     * @param Spi_1 Direction from the previous count.
     * @param Spi_2 SAR value from the previous count.
     * @param DLPi_1 Difference value from the previous count.
     * @param highValue Maximum from the last two period from High DataSerie
     * @param lowValue Minimum from the last two period from Low DataSerie
     * @return Spi value 
     */
    private double computeSAR(double Spi_1, double Spi_2, double DLPi_1, double highValue, double lowValue){
    	// Any positive direction counts as up; zero or NaN takes the downtrend branch.
    	if (Spi_1 > ZERO)
			return Math.min(Spi_2 + DLPi_1, lowValue);
    	else
			return Math.max(Spi_2 + DLPi_1, highValue);
    }

    /**
     * Computes the current direction.
     * 
     * @param Sppr Direction from the previous count.
     * @param Spc Current SAR value.
     * @param highv Current high value.
     * @param lowl Current low value.
     * @return Current direction.
     */
    private double computeDirection(double Sppr, double Spc, double highv, double lowl){
      if (Sppr > ZERO){
          // An uptrend holds while the low stays at or above the SAR; touching it exactly does not
          // reverse.
          return lowl >= Spc ? DIRECTION_UP : DIRECTION_DOWN;
  	  }
  	  else{
  	        // A downtrend reverses only when the high is strictly above the SAR; a NaN high also
  	        // yields DIRECTION_UP.
  	        return !(highv <= Spc) ? DIRECTION_UP : DIRECTION_DOWN;
  	  }
    }
    
    /**
     * Computes EPc
     * Sppr/NPpr      generated Spc    value in Ppc     EP recalculation
     * -----------------------------------------------------------------------------------
     *     1             -1           EPc =  LOW        
     *    -1              1           EPc = HIGH   
     *    1              1           EPc = MAX(HIGH,EPpr) 
     *    -1            -1           EPc = MIN(LOW,EPpr)
     * 
     * @param Sppr Direction from the previous count.
     * @param Spc Current direction.
     * @param epr EP value from the previous count.
     * @param highv Current high value.
     * @param lowl Current low value.
     * @return EPc
     */
    private double computeEP(double Sppr, double Spc, double epr, double highv, double lowl){
    	if (Spc > ZERO){
    	    // A reversal restarts EP at the current high (or the current low going down);
    	    // otherwise EP extends the running extreme.
    	    if(Math.abs(Sppr - Spc) >= EPSILON) 
    	    	return highv;
    	    else 
    	    	return Math.max(highv, epr);
    	}else{
    	    if(Math.abs(Sppr - Spc) >= EPSILON) 
    	    	return lowl;
    	    else 
    	    	return Math.min(lowl, epr);
    	}
    }
    
    /**
     * Computes AFc Algo Acceleration Factor - 
     * Sppr/NPpr      AFc                 Comments
     * ---------------------------------------------------------------------------------------	
     *    1           if Epc>EPpr or (Epc<EPpr), 
     *        		  then increased by a step or(and) remained at the same value	
     *  	           (when Maximum is reached or the latter is reset).
     *    -1         AFc =  AFpr 
     *    1          AFc =  AFpr
     *    -1         if Epc >EPpr or (Epc <EPpr), 
     *         	   then increased by a step or(and) remained at the same value	
     * 				   (when Maximum is reached or the latter is reset).
     *    1           AFc =  Base 
     *    -1          AFc = Base
     *    0 or (empty) AFc = Base
     * 
     * @param EPpr EP value from the previous count
     * @param EPc current EP value
     * @param AFpr AF value from the previous count
     * @param Sppr direction from the previous count
     * @param Spc current direction
     * @param AFBase AFBase input parameter
     * @param AFMaximum AFMaximum input parameter
     * @param highv current highv value
     * @param lowl current lowl value
     * @return AFc
     */
    private double computeAF(double EPpr, double EPc, double AFpr, double Sppr, double Spc,
    						 double AFBase, double AFMaximum, 
    						 double highv, double lowl)
    {
    	 // Same direction within EPSILON keeps or raises AF; any reversal resets it to AFBase.
    	 if (Math.abs(Sppr - Spc) <= EPSILON)
         {
             if (Spc > ZERO)
             {
                 if (EPc > EPpr)
                 {
                     // Already at the maximum: AF is kept rather than increased.
                     if (Math.abs(AFpr - AFMaximum) <= EPSILON)
                         return AFpr;
                     return Math.min(AFpr + AFBase, AFMaximum);
                 }
                 else
                 {
                     return AFpr;
                 }
             }
             else
             {
                 if (EPc < EPpr)
                 {
                     if (Math.abs(AFpr - AFMaximum) <= EPSILON)
                         return AFpr;
                     return Math.min(AFpr + AFBase, AFMaximum);
                 }
                 else
                 {
                     return AFpr;
                 }
             }
         }
         else
         {
             return AFBase;
         }

    	 
    }
    
    /**
     * Constructor.
     *
     * @param name Algorithms' name.
     */
    public ParabolicSARAlgo(String name) {

        super(name);
    }

    /**
     * Getter for the minimum number of source series' data points required to be able to evaluate this algorithm's result.
     *
     * @return Minimum number of source series' data points required to be able to evaluate this algorithm's result
     */
    public final int getSourceMinumumPoints(double AFBase, double AFMaximum) {

        // Ignores both parameters and always answers 3.
        return 3;
    }

    /**
     * Getter for the minimum number of data points required to be able to evaluate this algorithm's result.
     *
     * @return Minimum number of data points required
     */
    public final int getRequiredPoints(double AFBase, double AFMaximum) {

        // Three bars, since a step reads index, index + 1 and index + 2.
        return 3;
    }

}
