package com.pridaria.fix;

import java.io.Serializable;

/**
 * The quantities of a position (FIX PositionQty block, group 702): the long quantity (704) and the short
 * quantity (705).
 */
public class PositionQty implements Serializable
{
	private double mLongQty;
	private double mShortQty;

	public PositionQty()
	{
	}

	/**
	 * A position of one side: a buy is a long quantity, a sell a short one.
	 */
	public PositionQty(ISide theSide, double theQty)
	{
		if (theSide == SideFactory.BUY)
		{
			mLongQty = theQty;
		}
		else if (theSide == SideFactory.SELL)
		{
			mShortQty = theQty;
		}
	}

	public double getLongQty() { return mLongQty; }
	public void setLongQty(double theQty) { mLongQty = theQty; }
	public double getShortQty() { return mShortQty; }
	public void setShortQty(double theQty) { mShortQty = theQty; }

	public String toString()
	{
		return new StringBuffer().append("PositionQty{mLongQty=").append(mLongQty).append(", mShortQty=").append(mShortQty).append('}').toString();
	}
}
