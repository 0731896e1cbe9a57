/*
 * Computes a running index that follows percentage changes in close only at points where volume
 * rose, and otherwise carries the previous value. A full rebuild clears the output and walks from
 * the highest index down to 0, so each point chains from the value appended just before it. A
 * single-point call reads the previous value from the output itself.
 */
package com.veldefen.atas.framework.markets.studies.pvi;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class PviAlgo extends StudyAlgorithm{
	
	public PviAlgo(String code){
		super(code);
	}
	
	/**<p>The Source min required points</p>
	 */
	public final int getSourceMinimumPoints(){
		return 1;
	}
	
	/**<p>The algorithm required points</p>
	 */
	public int getRequiredPoints(){
		return 1;
	}
	
	/**Compute Pvi
	 */
	public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable pvi, int i, boolean newRecord){
		if((i + getRequiredPoints()) <= Math.min(closes.length(), volumes.length())){
			// On a new record the last stored value is the previous one; when the current record
			// is rewritten, the value at 1 is used, because the one at 0 is the value being
			// replaced.
			double previous = newRecord ? pvi.value() : pvi.valueAt(1);
			// Without a previous value the index starts from 1.0
			double tmpPvi = compute(closes, volumes, Double.isNaN(previous) ? 1.0 : previous, i);
			// A NaN result writes nothing, so the output keeps its last value.
			if(Double.isNaN(tmpPvi)){
				return;
			}
			if(newRecord){
				pvi.append(tmpPvi);
			} else {
				pvi.add(tmpPvi);
			}
		}
	}
	
	/**Compute an Pvi
	 */
	public final void compute(DoubleSeries closes, DoubleSeries volumes, Duplicable pvi){
		pvi.clear();
		// Starts at the shorter series' length minus 1 and walks down to 0.
		int i = Math.min(closes.length(), volumes.length()) - getRequiredPoints();
		if(i >= 0){
			while(i >= 0){
				compute(closes, volumes, pvi, i, true);
				i--;
			}
		}
	}
	
	private final double compute(DoubleSeries closes, DoubleSeries volumes, double value, int i){
		// Example: previous 1.0, volume at i above volume at i + 1, closes 102 at i and 100 at i +
		// 1 give 1.0 + 0.02 × 1.0 = 1.02; if volume did not rise, 1.0 is kept.
		return volumes.valueAt(i) > volumes.valueAt(i + 1) ? value + (((closes.valueAt(i) - closes.valueAt(i + 1)) / closes.valueAt(i + 1)) * value) : value;
	}
}
