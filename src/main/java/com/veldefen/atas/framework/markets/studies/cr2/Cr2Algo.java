/*
 * Computes a coefficient-of-determination series. For each position it relates the SMA of the
 * closes over period points to the indexes 1 to period and stores 100 times r squared in cr2. It
 * then smooths cr2 with an SMA of smoothPeriod into smooth. The full rebuild clears both series
 * and steps from the oldest computable position down to 0.
 */
package com.veldefen.atas.framework.markets.studies.cr2;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;

/**
 * Correlation
 * Coefficient of Determination
 */
public class Cr2Algo extends StudyAlgorithm
{
	public Cr2Algo(final String code)
	{
		super(code, new String[] { "SMA" });
	}
	
	public final int getRequiredPoints(final int period, final int smoothPeriod)
	{
		return (2 * period) - 1;
	}
	
	public final int getSourceMinimumPoints(final int period, final int smoothPeriod)
	{
		return (2 * period) + smoothPeriod - 2;
	}
	
	public final void compute(final DoubleSeries data, final int period, final int smoothPeriod, final Duplicable cr2, final Duplicable smooth, final int startPosition, final boolean notify)
	{
		// SMAs at index to index + period - 1 each span period points, so 2 * period - 1 points
		// are needed; period 14 needs 27.
		if (startPosition + getRequiredPoints(period, smoothPeriod) > data.length())
		{
			return;
		}
		int index = startPosition;
		double sum1 = 0;
		double sum2 = 0;
		double sum3 = 0;
		double sum4 = 0;
		double sum5 = 0;
		for (int i = 0; i < period; i++)
		{
			final double sma = StudyAlgorithm.SMA.compute(data, period, index + i);
			sum1 = sum1 + (i + 1);
			sum2 = sum2 + ((i + 1) * (i + 1));
			sum3 = sum3 + sma;
			sum4 = sum4 + Math.pow(sma, 2);
			sum5 = sum5 + ((i + 1) * sma);
		}
		double value = 0;
		// When either variance term is zero, value stays 0 and no division takes place.
		if ((sum2 - (sum1 * sum1) / period) * (sum4 - (sum3 * sum3) / period) != 0)
		{
			value = 100 * (sum5 - (sum1 * sum3) / period) * (sum5 - sum1 * sum3 / period) / ((sum2 - (sum1 * sum1) / period) * (sum4 - (sum3 * sum3) / period));
		}
		if (notify)
		{
			cr2.append(value);
		}
		else
		{
			cr2.add(value);
		}
		// Smoothing starts only once cr2 holds smoothPeriod values.
		if (cr2.length() < smoothPeriod)
		{
			return;
		}
		SMA.compute(cr2, smoothPeriod, smooth, 0, notify);
	}
	
	public final void compute(final DoubleSeries data, final int period, final int smoothPeriod, final Duplicable cr2, final Duplicable smooth)
	{
		cr2.clear();
		smooth.clear();
		int position = data.length() - getRequiredPoints(period, smoothPeriod);
		if (position < 0)
		{
			return;
		}
		while (position >= 0)
		{
			compute(data, period, smoothPeriod, cr2, smooth, position, true);
			position--;
		}
	}
}
