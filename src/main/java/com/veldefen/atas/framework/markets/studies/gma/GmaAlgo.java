/*
 * Runs a recursive Gaussian filter in which each output mixes the current source value with up to
 * four earlier outputs. The weights are derived from period p and pole count s. The full compute
 * clears result and walks from the last index down to 0, appending as it goes. The indexed compute
 * does a single step and also serves incremental updates.
 */
package com.veldefen.atas.framework.markets.studies.gma;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

 public class GmaAlgo extends StudyAlgorithm {   

    public GmaAlgo(String code) {
        super(code);
    }

    public final int getRequiredPoints(final int p, final int s) {
        return 1;
    }

    public final int getSourceMinimumPoints(final int p, final int s) {    
    	return 1; 
    }

	public final void compute(final DoubleSeries series, final int p, final int s, final Duplicable result, final int index, final boolean uf) {
		if ((getRequiredPoints(p, s) + index) > series.length()) {
			return;
		}
		// Gaussian filter coefficients for period p and s poles
		double omega = 2* Math.PI/p;
		double alpha = 1 - Math.cos(omega); 	
		double g = alpha/(Math.pow(Math.sqrt(2.0), 2.0/(double)s)-1);
		double b = -g+Math.sqrt(g*(g+2));
		double y = 1 - b;
		// For p 12 and s 1, alpha is about 0.134, g equals alpha, b is about 0.401 and y is about
		// 0.599, so each output is 0.401 * source + 0.599 * previous output.
		double used_to_div_pct = Math.pow(b, (double)s);
		
		if(series.length()-s <= index){ // seed the first values with the source
			if(uf)result.append(series.valueAt(index));
			else result.add(series.valueAt(index));
			return;
		}
		// When uf is false, earlier outputs are read starting at offset 1 instead of 0, so the
		// value at position 0 is skipped.
		int left = 0;
		if(!uf) left++;
		
		double value = used_to_div_pct * series.valueAt(index) + s * y * result.valueAt(left);
		
		switch (s) { // higher-order pole terms
		case 2:
			value -= Math.pow(y, 2.0) * result.valueAt(left+1);
			break;
		case 3:
			value -= Math.pow(y, 2.0) * 3 * result.valueAt(left+1) - Math.pow(y, 3.0) * result.valueAt(left+2);
			break;
		case 4:  
			value -= Math.pow(y, 2.0) * 6 * result.valueAt(left+1) - Math.pow(y, 3.0)* 4 *result.valueAt(left+2) + Math.pow(y,4.0)*result.valueAt(left+3);
			break;
		default: 
			break;
		}
		
		if(uf) result.append(value);
		else result.add(value);
	}

    public final void compute(final DoubleSeries series, final int p, final int s, final Duplicable result) {
          
        result.clear();
        int index = series.length() - getRequiredPoints(p, s);
        if (index < 0) {
            return;
        }
        while (index >= 0) {
            compute(series, p, s, result, index, true);
            index--;
        }
    }

}
