/*
 * Computes a simple moving average of close prices shifted by a displacement, calling the SMA
 * algorithm at offset indices. The full compute clears the result and appends one SMA per index,
 * from the highest usable index down to start. The indexed compute adds or appends a single value
 * for updates.
 */
package com.veldefen.atas.framework.markets.studies.dma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class DmaAlgo extends StudyAlgorithm {

	
	public DmaAlgo(String code) {
		super(code, new String[]{"SMA"});
	}

	public final int getRequiredPoints(final int period, final int displacement) {
		
		return period;
	}
	
	/**
	 * The absolute displacement adds to the period: period 14 with displacement -7 needs 21
	 * points.
	 */
	public final int getSourceMinimumPoints(final int period, final int displacement) {
		return period + (displacement < 0 ? displacement * -1:displacement);
	}
	
	public final void compute(final DoubleSeries sourceCloses,
							  final int period, 
							  final int displacement,
							  final Duplicable result) {

		result.clear();

		if (getSourceMinimumPoints(period, displacement) > sourceCloses.length()) {
			return;
		}

		// With 30 closes, period 14 and displacement -7, start is 7 and firstPoint is 23, so SMAs
		// at 23 down to 7 give 17 values. With displacement 3, start is 0 and firstPoint is 13.
		int start = (displacement < 0 ? 0 - displacement : 0);
		
		int firstPoint = sourceCloses.length() - (period + displacement);
		
		for (int i = firstPoint; i >= start; i--) {
			
			double newVal = StudyAlgorithm.SMA.compute(sourceCloses, period, i);
			// NaN SMAs are skipped, so result can hold fewer values than the loop visits.
			if (!Double.isNaN(newVal)) {
				result.append(newVal);
			}
		}
	}

	
	public final void compute(final DoubleSeries sourceCloses,
			  final int period, 
			  final int displacement,
			  final Duplicable result,
			  final int index,
			  final boolean append) {

		if (getSourceMinimumPoints(period, displacement) + index > sourceCloses.length()) {
			return;
		}
		
		// A negative displacement moves the SMA window: index 0 with displacement -7 reads the SMA
		// at 7. Unlike the full compute, this path stores a NaN result.
		int i = (displacement < 0 ? index - displacement : index);
		
		if (append) {
			result.append(StudyAlgorithm.SMA.compute(sourceCloses, period, i));
		} else {
			result.add(StudyAlgorithm.SMA.compute(sourceCloses, period, i));
		}
	}	
}
