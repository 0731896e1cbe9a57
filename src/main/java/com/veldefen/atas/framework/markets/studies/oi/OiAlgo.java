/*
 * Copies open interest values into a results series as they are, NaN included. It copies either
 * one index or, after clearing, the whole input from its last index down to 0, so index 0 is
 * appended last.
 */
package com.veldefen.atas.framework.markets.studies.oi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class OiAlgo extends StudyAlgorithm {
	
	public final void compute(
			DoubleSeries openInterests,
			Duplicable results,
			int dataIndex,
			boolean isNewData) {
		
		if (isNewData) {
			results.append(openInterests.valueAt(dataIndex));

		} else {
			
			results.add(openInterests.valueAt(dataIndex));
		}
	}
	
	public final void compute(
			DoubleSeries openInterests,
			Duplicable results) {
		
		results.clear();
		
		int dataIndex = openInterests.length()-1;
		
		if (dataIndex < 0) {
			
			return;
		}
		
		while (dataIndex >= 0) {
			
			compute(openInterests, results, dataIndex, true);
			
			dataIndex--;
		}
	}
	
	public OiAlgo(String name) {
		
		super(name);
	}
	
	/**
	 * Both point counts are fixed at 1 and take no period.
	 */
	public final int getRequiredPoints() {
		
		return 1;
	}
	
	public final int getSourceMinimumPoints() {
		
		return 1;
	}
}
