/*
 * Computes spread points between a main and a relative series, each given as a separate timestamp
 * series and value series. For a main offset, it picks a relative point by timestamp and writes
 * either the difference or the ratio of the two values. The full compute clears the output, then
 * calls the single-point compute for each main offset from the highest down to 0, in append mode.
 */
package com.veldefen.atas.framework.markets.studies.spread;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

public class SpreadAlgo extends StudyAlgorithm {

	public SpreadAlgo(final String code ) {
		super( code );
	}

	public final boolean compute(final DoubleSeries srcMainTimeStamps, final DoubleSeries srcMainValues, final DoubleSeries srcRelativeTimeStamps, final DoubleSeries srcRelativeValues, final String spreadMode, final Duplicable spreadSeries, final int startOffset, final boolean append) {


		final int requiredPoints = getRequiredPoints();

		final int mainLength = Math.min(srcMainTimeStamps.length(), srcMainValues.length());
		final int relativeLength = Math.min(srcRelativeTimeStamps.length(), srcRelativeValues.length());

		// Usable lengths are the shorter of each timestamp/value pair. With one required point,
		// offset 2 needs a main length of at least 3, and an empty relative side yields nothing.
		if (!(  (requiredPoints + startOffset)     <=    mainLength )      ||      (relativeLength==0)) {
			return false;
		}

		final double mainValue = srcMainValues.valueAt(startOffset);

		// Returns the first relative index whose truncated timestamp is not above the main one;
		// for main 100 and relative 120, 105, 95 that is index 2.
		final int index = getIndex(srcMainTimeStamps, srcRelativeTimeStamps, srcRelativeValues, startOffset);

		if (index== -1) {
			return false;
		}

		final double relativeValue = srcRelativeValues.valueAt(index);

		if(!Double.isNaN(mainValue)  &&  !Double.isNaN(relativeValue))
		{
			final double value;
			// Any mode other than Absolute takes the ratio path. Main 50 and relative 40 give 10
			// in absolute mode or 1.25 as a ratio; a zero relative value gives ±Double.MAX_VALUE,
			// signed by the main value.
			if( SpreadProperty.PARAMETER_SPREAD_MODE_ABSOLUTE.equals(spreadMode) ) {
				value = mainValue - relativeValue;
			}
			else if (relativeValue !=0) {
				value = mainValue / relativeValue;
			}
			else {
				value = (mainValue<0) ?  -Double.MAX_VALUE : Double.MAX_VALUE;
			}

			// Appending only while the output is shorter than the usable main length caps its
			// size, and true signals that a point was appended.
			if( append  &&  spreadSeries.length()< mainLength ) {
				spreadSeries.append(value);
				return true;
			}
			else {
				spreadSeries.add(value);
			}
		}
		return false;
	}

	public final void compute(final DoubleSeries srcMainTimeStamps, final DoubleSeries srcMainValues, final DoubleSeries srcRelativeTimeStamps, final DoubleSeries srcRelativeValues, final String spreadMode, final Duplicable spreadSeries) {

		spreadSeries.clear();

		final int mainLength = Math.min(srcMainTimeStamps.length(), srcMainValues.length());
		final int relativeLength = Math.min(srcRelativeTimeStamps.length(), srcRelativeValues.length());

		int index = mainLength - getRequiredPoints();
		if((index<0)   ||   (relativeLength==0)) {
			return;
		}

		for (;index>=0;index--) {
			compute(srcMainTimeStamps, srcMainValues, srcRelativeTimeStamps, srcRelativeValues, spreadMode, spreadSeries, index, true);
		}

	}

	private int getIndex(final DoubleSeries mainSeriesTimeStamps, final DoubleSeries relativeSeriesTimeStamps, final DoubleSeries relativeSeriesValues, final int mainSeriesOffsetIndex) {

		final int timeStampToFind = timestamp( mainSeriesTimeStamps.valueAt(mainSeriesOffsetIndex) );
		for(int index = 0;  index<relativeSeriesTimeStamps.length();  index++){

			final int timeStampAtIndex = timestamp( relativeSeriesTimeStamps.valueAt(index) );
			if(timeStampToFind==timeStampAtIndex) {
				return index;
			}
			else if(timeStampToFind>timeStampAtIndex) {
				return index;
			}
		}

		// When no relative timestamp is at or below the target, index 0 is used as long as the
		// relative series has any points.
		if(relativeSeriesTimeStamps.length()>0) {
			return 0;
		}

		return -1;
	}

	public int getRequiredPoints() {
		return 1;
	}

	public final int getSourceMinimumPoints() {
		return 1;
	}

	private int timestamp(final double ts)
	{
			return  (int) (long)ts;
	}


}
