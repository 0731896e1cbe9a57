/*
 * Holds a pegged order's peg settings (price type, offset value, move type, offset type and a
 * fluctuation in points) as plain fields with getters and setters and no checks on the values.
 */
package com.pridaria.fix;

import java.io.Serializable;

/**
 * The FIX PegInstructions block of a pegged (trailing) order: PegPriceType (1094), PegOffsetValue (211),
 * PegMoveType (835), PegOffsetType (836) and the FXCM fluctuation in points (9061).
 */
public class PegInstruction implements Serializable
{
	/**
	 * Every field starts at zero and the setters store whatever they are given, so zero is what a
	 * caller reads for anything never set.
	 */
	private int mPegPriceType;
	private double mPegOffsetValue;
	private int mPegMoveType;
	private int mPegOffsetType;
	private int mFXCMPegFluctuatePts;

	public PegInstruction()
	{
	}

	public int getPegPriceType() { return mPegPriceType; }
	public void setPegPriceType(int theType) { mPegPriceType = theType; }
	public double getPegOffsetValue() { return mPegOffsetValue; }
	public void setPegOffsetValue(double theValue) { mPegOffsetValue = theValue; }
	public int getPegMoveType() { return mPegMoveType; }
	public void setPegMoveType(int theType) { mPegMoveType = theType; }
	public int getPegOffsetType() { return mPegOffsetType; }
	public void setPegOffsetType(int theType) { mPegOffsetType = theType; }
	public int getFXCMPegFluctuatePts() { return mFXCMPegFluctuatePts; }
	public void setFXCMPegFluctuatePts(int thePoints) { mFXCMPegFluctuatePts = thePoints; }

	public String toString()
	{
		// Prints all five fields in declaration order.
		return new StringBuffer().append("PegInstruction{mPegPriceType=").append(mPegPriceType)
			.append(", mPegOffsetValue=").append(mPegOffsetValue)
			.append(", mPegMoveType=").append(mPegMoveType)
			.append(", mPegOffsetType=").append(mPegOffsetType)
			.append(", mFXCMPegFluctuatePts=").append(mFXCMPegFluctuatePts)
			.append('}').toString();
	}
}
