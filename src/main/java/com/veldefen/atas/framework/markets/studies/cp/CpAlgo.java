/*
 * Computes a cycle-period series from a closes series, one position at a time, with index 0 read
 * as the most recent entry. The full rebuild clears all seven output series. It then walks from
 * the oldest computable position down to position 0, writing one step each time. The
 * single-position compute appends its results when notify is true and calls add when it is false.
 * The six temporary series hold the state that each step reads back at offsets from previous, so
 * they must stay in step with each other and with main.
 */
package com.veldefen.atas.framework.markets.studies.cp;

import java.util.Arrays;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Cycle Period
 */
public class CpAlgo extends StudyAlgorithm
{
	// Constant data
	public static final int MEDIAN_SIZE = 5;
	public static final int PERIOD = 7;
	public static final double EPSILON = Math.pow(10, -10);
	
	public CpAlgo(final String code)
	{
		super(code);
	}
	
	public final int getRequiredPoints(final double alpha)
	{
		return 3;
	}
	
	public final int getSourceMinimumPoints(final double alpha)
	{
		return 10;
	}
	
	public final void compute(final DoubleSeries data, final double alpha, final Duplicable tempCycle, final Duplicable tempI1, final Duplicable tempQ1, final Duplicable tempPeriod,
	        final Duplicable tempDeltaPhase, final Duplicable tempInstPeriod, final Duplicable main, final int startPosition, final boolean notify)
	{
		// Each step reads data at date, date + 1 and date + 2, so at least three points from
		// startPosition are needed.
		if ((startPosition + getRequiredPoints(alpha)) > data.length())
		{
			return;
		}
		int date = startPosition;
		// Only positions with PERIOD more points beyond the three required take the full formula,
		// and older positions only seed the series; with 12 closes the limit is 12 - 7 - 3 = 2, so
		// positions 3 to 9 are seeded and 0 to 2 are computed in full.
		if ((date) <= data.length() - PERIOD - getRequiredPoints(alpha))
		{
			// Previous values sit one position further back when the latest ones are being replaced
			final int previous = notify ? 0 : 1;
			// Compute CYCLE
			final double factor = (1 - alpha * 0.5) * (1 - alpha * 0.5);
			final double cycle = factor * (computeSmooth(data, date) - 2 * computeSmooth(data, date + 1) + computeSmooth(data, date + 2)) + 2 * (1 - alpha) * tempCycle.valueAt(previous)
			        - (1 - alpha) * (1 - alpha) * tempCycle.valueAt(previous + 1);
			// Compute Q1
			final double detrended = 0.0962 * cycle + 0.5769 * tempCycle.valueAt(previous + 1) - 0.5769 * tempCycle.valueAt(previous + 3) - 0.0962 * tempCycle.valueAt(previous + 5);
			final double quadrature = (0.5 + 0.08 * tempInstPeriod.valueAt(previous)) * detrended;
			// Compute I1
			final double inPhase = tempCycle.valueAt(previous + 2);
			// Compute DELTA
			double delta = 0;
			if (Math.abs(quadrature - 0) > EPSILON && Math.abs(tempQ1.valueAt(previous) - 0) > EPSILON)
			{
				delta = (inPhase / quadrature - tempI1.valueAt(previous) / tempQ1.valueAt(previous))
				        / (1 + tempI1.valueAt(previous) * inPhase / (tempQ1.valueAt(previous) * quadrature));
			}
			else
			{
				delta = Double.NaN;
			}
			// A NaN delta fails both comparisons and is kept as NaN; any other delta is clamped to
			// the range 0.1 to 1.1.
			if (delta < 0.1)
			{
				delta = 0.1;
			}
			else if (delta > 1.1)
			{
				delta = 1.1;
			}
			// Compute Average MDELTA
			final double[] data1 = new double[5];
			data1[0] = delta;
			for (int i = 0; i < data1.length - 1; i++)
			{
				data1[i + 1] = tempDeltaPhase.valueAt(previous + i);
			}
			// After sorting, data1[2] is the median of the current delta and the four previous
			// ones; Arrays.sort places NaN values last.
			Arrays.sort(data1);
			double instPeriod = 15;
			if (Math.abs(data1[2] - 0) > EPSILON)
			{
				// For example a median of 0.5 gives 6.28318 / 0.5 + 0.5 = 13.07; a median of zero
				// keeps the default of 15.
				instPeriod = 6.28318 / data1[2] + 0.5;
			}
			// Blends the new estimate with the previous one, 33 to 67 percent.
			instPeriod = 0.33 * instPeriod + 0.67 * tempInstPeriod.valueAt(previous);
			double value;
			// Without a previous main value the result is only 15 percent of instPeriod, not a
			// blend.
			if (Double.isNaN(main.valueAt(previous)))
			{
				value = 0.15 * instPeriod;
			}
			else
			{
				value = 0.15 * instPeriod + 0.85 * main.valueAt(previous);
			}
			if (notify)
			{
				tempCycle.append(cycle);
				tempI1.append(inPhase);
				tempQ1.append(quadrature);
				tempPeriod.append(Double.NaN);
				tempDeltaPhase.append(delta);
				tempInstPeriod.append(instPeriod);
				main.append(value);
			}
			else
			{
				tempCycle.add(cycle);
				tempI1.add(inPhase);
				tempQ1.add(quadrature);
				tempPeriod.add(Double.NaN);
				tempDeltaPhase.add(delta);
				tempInstPeriod.add(instPeriod);
				main.add(value);
			}
		}
		else
		{
			// Seeding stores a second difference of the closes, divided by four, in tempCycle and
			// zero in every other temporary, while main gets no value.
			final double value = (data.valueAt(date) - 2 * data.valueAt(date + 1) + data.valueAt(date + 2)) / 4;
			if (notify)
			{
				tempCycle.append(value);
			}
			else
			{
				tempCycle.add(value);
			}
			if (notify)
			{
				tempI1.append(0);
				tempQ1.append(0);
				tempPeriod.append(0);
				tempDeltaPhase.append(0);
				tempInstPeriod.append(0);
			}
			else
			{
				tempI1.add(0);
				tempQ1.add(0);
				tempPeriod.add(0);
				tempDeltaPhase.add(0);
				tempInstPeriod.add(0);
			}
		}
	}
	
	public final void compute(final DoubleSeries data, final double alpha, final Duplicable tempCycle, final Duplicable tempI1, final Duplicable tempQ1, final Duplicable tempPeriod,
	        final Duplicable tempDeltaPhase, final Duplicable tempInstPeriod, final Duplicable main)
	{
		main.clear();
		tempCycle.clear();
		tempI1.clear();
		tempQ1.clear();
		tempPeriod.clear();
		tempDeltaPhase.clear();
		tempInstPeriod.clear();
		// With 12 closes this runs positions 9 down to 0, ten steps, oldest first so each step can
		// read back what the step before stored.
		int position = data.length() - getRequiredPoints(alpha);
		if (position < 0)
		{
			return;
		}
		while (position >= 0)
		{
			compute(data, alpha, tempCycle, tempI1, tempQ1, tempPeriod, tempDeltaPhase, tempInstPeriod, main, position, true);
			position--;
		}
	}
}
