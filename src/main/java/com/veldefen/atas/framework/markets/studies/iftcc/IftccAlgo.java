package com.veldefen.atas.framework.markets.studies.iftcc;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class IftccAlgo extends StudyAlgorithm {

	/**
	 * The algorithm for the CC indicator, normalised for uniform domain and range using inverse of Fisher's transform.
	 * @param sourceCloses the parent series  in the chart to compute from
	 * @param alpha The alpha value used by the CC algorithm
	 * @param period The period used by the CC algorithm
	 * @param tempCc used for CC algorithm
	 * @param tempCcTrigger used for CC algorithm
	 * @param iftcc the normalised CC indicator
	 * @param index the index in the closes array to compute iftcc
	 * @param appendToExisting true if the data should be appended to the output arrays
	 */
	public final void compute(DoubleSeries sourceCloses, double alpha, int period, Duplicable tempCc, Duplicable tempCcTrigger, Duplicable iftcc, int index, boolean appendToExisting) {
		// Needs getRequiredPoints (3) points from index onward. With 10 closes, indices 9 and 8
		// are skipped and 7 down to 0 are computed.
		if(!(index + getRequiredPoints(alpha, period) <= sourceCloses.length())){
			return;
		}

		CC.compute(sourceCloses, alpha, period, tempCc, tempCcTrigger, index, appendToExisting);
		// CC produced no value, so there is nothing to transform.
		if(tempCc.length() == 0){
			return;
		}
		
		// Inverse Fisher transform, equal to tanh(x), maps any CC value into (-1, 1). For x = 0.5,
		// (e - 1) / (e + 1) ≈ 0.462, and x = 0 gives 0.
		double value = (Math.exp(2* tempCc.value()) - 1) / (Math.exp(2* tempCc.value()) + 1);

		if(appendToExisting){
			iftcc.append(value);
		}else{
			iftcc.add(value);
		}
	}

	/**
	 * Clears the output series and recomputes the normalised CC indicator for the whole source series.
	 * @param sourceCloses the parent series  in the chart to compute from
	 * @param alpha The alpha value used by the CC algorithm
	 * @param period The period used by the CC algorithm
	 * @param tempCc used for CC algorithm
	 * @param tempCcTrigger used for CC algorithm
	 * @param iftcc the normalised CC indicator
	 */
	public final void compute(DoubleSeries sourceCloses, double alpha, int period, Duplicable tempCc, Duplicable tempCcTrigger, Duplicable iftcc) {
		tempCc.clear();
		tempCcTrigger.clear();
		iftcc.clear();

		// An empty source leaves all three series cleared and produces no output.
		int lookBackPeriodsCount = sourceCloses.length() -1;
		if(lookBackPeriodsCount < 0){
			return;
		}

		//From (length -1) down to 0
		for (int look = lookBackPeriodsCount; look >= 0; --look) {

			// Indices are visited in descending order, always appending, so the outputs are stored
			// in the order the loop visits them.
			compute(sourceCloses, alpha, period, tempCc, tempCcTrigger, iftcc, look, true);
		}

	}

	public final int getRequiredPoints(double alpha, int period) {
		return 3;
	}

	/**
	 * Reports 4 source points, one more than getRequiredPoints. Both ignore alpha and period.
	 */
	public final int getSourceMinimumPoints(double alpha, int period) {
		return 4;
	}
	/**
	 * Default Construct
	 * @param code the unique study code
	 */
	public IftccAlgo(String code) {
		super(code, new String[]{"CC"});
	}



}
