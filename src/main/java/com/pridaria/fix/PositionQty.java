package com.pridaria.fix;

import java.io.Serializable;

/**
 * The quantity of a position (FIX PositionQty block, group 702) and its side: a buy position holds a long
 * quantity (704), a sell position a short quantity (705).
 */
public class PositionQty implements Serializable
{
	private ISide mSide;
	private double mQty;

	public PositionQty()
	{
	}

	public PositionQty(ISide theSide, double theQty)
	{
		mSide = theSide;
		mQty = theQty;
	}

	public ISide getSide() { return mSide; }
	public double getQty() { return mQty; }

	/** the quantity when the position is long (a buy), else 0 */
	public double getLongQty()
	{
		return mSide == SideFactory.BUY ? mQty : 0;
	}

	/** makes this a long (buy) position of the given quantity */
	public void setLongQty(double theQty)
	{
		mSide = SideFactory.BUY;
		mQty = theQty;
	}

	/** the quantity when the position is short (a sell), else 0 */
	public double getShortQty()
	{
		return mSide == SideFactory.SELL ? mQty : 0;
	}

	/** makes this a short (sell) position of the given quantity */
	public void setShortQty(double theQty)
	{
		mSide = SideFactory.SELL;
		mQty = theQty;
	}

	public String toString()
	{
		return new StringBuffer().append("PositionQty{mSide=").append(mSide).append(", mQty=").append(mQty).append('}').toString();
	}
}
