/*
 * Computes the ETB bands: a simple moving average of closes over period, shifted up and down by sf
 * percent. The seven-argument compute yields one pair of band values at a given index. The
 * five-argument compute clears both outputs and runs it from the highest computable index down to
 * 0, appending each pair.
 */
package com.veldefen.atas.framework.markets.studies.etb;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class EtbAlgo extends StudyAlgorithm {
	
	public EtbAlgo(final String code) {
		super(code, new String[] {"SMA"});
	}

	public final void compute(final DoubleSeries closes, final int period, final double sf, final Duplicable up, final Duplicable down, final int index, final boolean advisory) {
		// Needs period closes from index onward; with 25 closes and period 20, index 5 is the
		// highest that runs.
		if(index + getSourceMinimumPoints(period, sf) > closes.length()) {
			return;
		}
		
		final double sma = StudyAlgorithm.SMA.compute(closes, period, index);
		
		// sf is a percentage; the bands lie that far above and below the SMA
		final double sfPer = sf / 100;
		
		// E.g. sma 100 and sf 2.5 give sfPer 0.025, up 102.5 and down 97.5.
		final double etbu = sma * (1.0 + sfPer);
		final double etbd = sma * (1.0 - sfPer);
		
		if (advisory) {
			up.append(etbu);
			down.append(etbd);
		} else {
			up.add(etbu);
			down.add(etbd);
		}
	}
	
	public final void compute(final DoubleSeries closes, final int period, final double sf, final Duplicable up, final Duplicable down) {
		up.clear();
		down.clear();

		int currentIndex = closes.length() - getRequiredPoints(period, sf);

		if (currentIndex < 0) {
			return;
		}

		for (; currentIndex >= 0; --currentIndex) {
			compute(closes, period, sf, up, down, currentIndex, true);
		}
	}

	public final int getRequiredPoints(final int period, final double sf) {
		return period;
	}

	public final int getSourceMinimumPoints(final int period, final double sf) {
		return period;
	}
}
