/*
 * Computes the ALF line from a close series, walking from the oldest close (highest index) down to
 * index 0. The first close seeds four cascaded stage series. Each later close adds its distance
 * from the previous output to a difference series. Once period older closes exist, a weight taken
 * from the range and median of those differences drives the four stages, and their weighted mean
 * becomes the output.
 */
package com.veldefen.atas.framework.markets.studies.alf;

import java.util.Arrays;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

@SuppressWarnings("serial")
public class AlfAlgo extends StudyAlgorithm
{
	private static final int MEDIAN_ARRAY_SIZE = 5;
	
	private static final double EPSILON = 1.0 * Math.pow(10, -10);
	
	public AlfAlgo(final String code) {
		super(code);
	}
	
	public final int getRequiredPoints(final int period) {
		return 1;
	}

	public final int getSourceMinimumPoints(final int period) {
		return period + 1;
	}
	
	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable t0, final Duplicable t1, final Duplicable t2, final Duplicable t3, final Duplicable tDiff, final Duplicable main, final int index, boolean update) 
	{
		final int requiredPoints = index + getRequiredPoints(period);
		// getRequiredPoints is 1, so this rejects only an index past the data, such as any index
		// on an empty series.
		if(requiredPoints > sourceCloses.length()) {
			return;
		}

		final int calcIndex = requiredPoints - 1;
		// The oldest close only seeds the stage series; tDiff and main get nothing for it.
		if(calcIndex == sourceCloses.length() - 1) 
		{
			if(update) {
				t0.append(sourceCloses.valueAt(index));
				t1.append(sourceCloses.valueAt(index));
				t2.append(sourceCloses.valueAt(index));
				t3.append(sourceCloses.valueAt(index));
			}
			return;
		}
		
		// When appending, the previous state is read from slot 0; otherwise it is read from slot 1
		// and the results go through add.
		final int prev = update ? 0 : 1;
		final double mainPrev = Double.isNaN(main.valueAt(prev)) ? 0 : main.valueAt(prev);
		final double absVal  = Math.abs(sourceCloses.valueAt(index) - mainPrev);
		
		if(update) {
			tDiff.append(absVal);
		}
		else {
			tDiff.add(absVal);
		}
		
		// Holds only when at least period closes are older than index; with 20 closes and period
		// 14 that is index 5 down to 0.
		if(index < sourceCloses.length() - period)
		{
			final double max = this.computeMax(tDiff, period, 0);
			final double min = this.computeMin(tDiff, period, 0);
			final double diff = max - min;
			double alfa = 0;
			// If the differences are flat, alfa stays 0 and gamma is 1, so each layer equals its
			// previous stage value and the state is carried forward unchanged.
			if(Math.abs(diff) > EPSILON) 
			{
				// Takes the five newest differences (no more than period) and sorts them. With five,
				// center = 0.5 * 4 = 2, so slot 2 is used. Example: max 4, min 1, slot 2 = 2.5 gives alfa 0.5.
				final double array[] = new double[Math.min(MEDIAN_ARRAY_SIZE, period)];
				for(int i = 0; i < array.length; i++) {
					array[i] = tDiff.valueAt(i);
		        }
				Arrays.sort(array);
				// With period 2 the array holds two values, and center 0.5 floors to slot 0, the
				// smaller one.
				final double center = 0.5 * (array.length - 1);
				alfa = ((array[(int) Math.floor(center)] - min) / diff);
			}
			
			// four cascaded filter stages weighted by alfa
			final double weightedClose = sourceCloses.valueAt(index) * alfa;
			final double gamma = 1 - alfa;
			final double firstLayer = weightedClose + t0.valueAt(prev) * gamma;
			final double minusGamma = -gamma;
			final double secondLayer = minusGamma * firstLayer + t0.valueAt(prev) + t1.valueAt(prev) * gamma;
			final double thirdLayer = minusGamma * secondLayer + t1.valueAt(prev) + t2.valueAt(prev) * gamma;
			final double fourthLayer = minusGamma * thirdLayer + t2.valueAt(prev) + gamma * t3.valueAt(prev);
			// The weights 1, 2, 2, 1 sum to 6, so layers that all equal 10 give 10.
			final double alfaVal = (secondLayer * 2.0 + firstLayer + 2.0 * thirdLayer + fourthLayer) / 6.0;
			
			if(update) 
			{
				t0.append(firstLayer);
				t1.append(secondLayer);
				t2.append(thirdLayer);
				t3.append(fourthLayer);
				main.append(alfaVal);
			}
			else 
			{
				t0.add(firstLayer);
				t1.add(secondLayer);
				t2.add(thirdLayer);
				t3.add(fourthLayer);
				main.add(alfaVal);
			}
		}
	}

	public final void compute(final DoubleSeries sourceCloses, final int period, final Duplicable t0, final Duplicable t1, final Duplicable t2, final Duplicable t3, final Duplicable tDiff, final Duplicable main) 
	{
		t0.clear();
		t1.clear();
		t2.clear();
		t3.clear();
		tDiff.clear();
		main.clear();
		// For a non-empty source, startIndex is the oldest index and the loop appends each point
		// down to 0, after all six series were cleared.
		final int startIndex = sourceCloses.length() - getRequiredPoints(period);
		if(startIndex < 0) {
			return;
		}
		for(int index = startIndex; index >= 0; index--) {
			compute(sourceCloses, period, t0, t1, t2, t3, tDiff, main, index, true);
       }
	}
}
