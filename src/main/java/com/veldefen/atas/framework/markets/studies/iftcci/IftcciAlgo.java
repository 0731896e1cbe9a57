package com.veldefen.atas.framework.markets.studies.iftcci;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class IftcciAlgo extends StudyAlgorithm {

	/**
	 * Compute the inverse Fisher transform of the CCI (normalised CCI):
	 * the CCI is scaled by 0.1, smoothed with a weighted moving average
	 * and mapped to the range -1 to 1.
	 * @param sourceCloses the "closes" series.
	 * @param sourceHighs the "highs" series.
	 * @param sourceLows the "lows" series.
	 * @param period the CCI period.
	 * @param smoothPeriod the smoothing period.
	 * @param tempCCI the scaled CCI.
	 * @param tempWma the smoothed scaled CCI.
	 * @param main the normalised CCI.
	 * @param index the index in the source arrays to compute from
	 * @param appendBar if the computed value is to be added to the backing array or appended to it
	 */
	public final void compute(DoubleSeries sourceCloses, DoubleSeries sourceHighs,DoubleSeries sourceLows, int period, int smoothPeriod, Duplicable tempCCI, Duplicable tempWma, Duplicable main, int index, boolean appendBar) {
		// All three series must hold period points from index onward, and the shortest series
		// decides. With period 20 and 50 bars, indices 30 down to 0 pass.
		if(!(index + getSourceMinimumPoints(period, smoothPeriod) <= Math.min(sourceLows.length(), Math.min(sourceCloses.length(), sourceHighs.length())))){
			return;
		}
		double cci = CCI.compute(sourceLows, sourceCloses, sourceHighs, period, index);
		if(appendBar){
			// The CCI is scaled by 0.1 before smoothing. A CCI of 150 becomes 1.5, whose transform
			// is about 0.905.
			tempCCI.append(0.1 * cci);
		}else{
			tempCCI.add(0.1 * cci);
		}
		// Must follow the tempCCI update, because the WMA reads tempCCI including the value just
		// stored.
		WMA.compute(tempCCI, smoothPeriod, tempWma, 0, appendBar);

		// Inverse Fisher transform: tanh of the smoothed value, bounded to (-1, 1).
		double fisher = (Math.exp(2 * tempWma.value()) - 1) / (Math.exp(2 * tempWma.value()) + 1);
		// A NaN result skips output, for example from a NaN average or from exp overflowing to
		// Infinity for large inputs. main then gets no value for this index.
		if(Double.isNaN(fisher)){
			return;
		}
		if(appendBar){
			main.append(fisher);
		}else{
			main.add(fisher);
		}

	}


	/**
	 * Clears the output series and recomputes the normalised CCI for the whole source series.
	 * @param sourceCloses the "closes" parameter.
	 * @param sourceHighs the "highs" parameter.
	 * @param sourceLows the "lows" parameter.
	 * @param period the "period" parameter.
	 * @param smoothPeriod the "smoothPeriod" parameter.
	 * @param main the normalised CCI.
	 */
	public final void compute(DoubleSeries sourceCloses, DoubleSeries sourceHighs,DoubleSeries sourceLows, int period, int smoothPeriod, Duplicable tempCCI, Duplicable tempWma, Duplicable main) {
		tempCCI.clear();
		tempWma.clear();
		main.clear();
		// The loop length comes from sourceLows alone. Indices that the other series cannot cover
		// are dropped by the guard.
		int lookBackPeriodsCount = sourceLows.length() -1;
		if(lookBackPeriodsCount < 0){
			return;
		}
		//From (length -1) down to 0
		for (int look = lookBackPeriodsCount; look >= 0; --look) {

			compute(sourceCloses, sourceHighs, sourceLows,period, smoothPeriod, tempCCI, tempWma, main, look, true);
		}

	}

	/**
	 * Both methods ignore smoothPeriod and return the CCI period.
	 */
	public final int getRequiredPoints(int period, int smoothPeriod) {
		return period;
	}

	public final int getSourceMinimumPoints(int period, int smoothPeriod) {
		return period;
	}

	/**
	 * Default Construct
	 * @param code the unique study code
	 */
	public IftcciAlgo(String code) {
		super(code, new String[]{"CCI", "WMA"});
	}

}
