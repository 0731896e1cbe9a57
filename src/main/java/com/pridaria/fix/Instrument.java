/*
 * Holds one traded instrument's symbol, ids, precision, point size, product codes, order-distance
 * and quantity limits and trading status as a plain serializable bean. The constructors and
 * setters fill it directly, while fill merges another instance into it field by field, skipping
 * any field the source leaves at its unset value. A precision of -1 marks "no precision"; the
 * no-argument and one-argument constructors leave it there, and priceToString reads it to choose
 * between rounding and plain output. getSymbol is the only getter that refuses an unset value,
 * throwing NotDefinedException.
 */
package com.pridaria.fix;

import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The FIX Instrument block: the symbol and the FXCM description of a traded security (tag 55 Symbol, 9000
 * FXCMSymID, 9001 FXCMSymPrecision, 9002 FXCMSymPointSize, 9005 FXCMSymSortOrder, 460 Product, ...).
 */
public class Instrument implements Serializable
{
	/** FIX Product (460) code of currencies */
	public static final int PRODUCT_CURRENCY = 4;

	/**
	 * Null until a constructor or setSymbol gives it; isValid accepts a null symbol only when the
	 * symbol id is non-zero.
	 */
	protected String mSymbol;
	protected int mFXCMSymID;
	/**
	 * -1 means no precision: fill treats -1 in the source as unset and priceToString skips
	 * rounding, so 0 is a real precision of whole units.
	 */
	protected int mFXCMSymPrecision = -1;
	protected double mFXCMSymPointSize;
	protected int mFXCMSymSortOrder;
	protected int mProduct;
	protected int mFXCMProductID;
	protected double mContractMultiplier;
	protected int mFactor;
	protected String mCFICode;
	protected String mSecurityType;
	protected double mFXCMCondDistStop;
	protected double mFXCMCondDistLimit;
	protected double mFXCMCondDistEntryStop;
	protected double mFXCMCondDistEntryLimit;
	protected double mFXCMMaxQuantity;
	protected double mFXCMMinQuantity;
	protected String mFXCMTradingStatus;
	protected long mTouchTime;

	public Instrument()
	{
	}

	public Instrument(String theSymbol)
	{
		mSymbol = theSymbol;
	}

	public Instrument(String theSymbol, int theFXCMSymID, int theFXCMSymPrecision)
	{
		mSymbol = theSymbol;
		mFXCMSymID = theFXCMSymID;
		mFXCMSymPrecision = theFXCMSymPrecision;
	}

	public Instrument(String theSymbol, int theFXCMSymID, int theFXCMSymPrecision, double thePointSize, int theSortOrder)
	{
		// Delegates so symbol, id and precision are set exactly as in the three-argument form;
		// point size and sort order are set only here.
		this(theSymbol, theFXCMSymID, theFXCMSymPrecision);
		mFXCMSymPointSize = thePointSize;
		mFXCMSymSortOrder = theSortOrder;
	}

	/**
	 * Copies the values that are set in the given instrument (a null symbol, a precision of -1 and zeros are
	 * "not set" and leave this instrument's values).
	 *
	 * @return false when theInstrument is null
	 */
	public boolean fill(Instrument theInstrument)
	{
		// A null source changes nothing and reports false; any non-null source reports true, even
		// when every one of its fields is unset.
		if (theInstrument == null)
		{
			return false;
		}
		// Each field is copied only when the source differs from its unset value (null, -1 for
		// precision, zero for numbers), so fill can never clear a field or set a number back to
		// zero; for example, a source holding only symbol id 7 replaces the id and leaves every
		// other field here untouched.
		if (theInstrument.mSymbol != null) mSymbol = theInstrument.mSymbol;
		if (theInstrument.mFXCMSymID != 0) mFXCMSymID = theInstrument.mFXCMSymID;
		if (theInstrument.mFXCMSymPrecision != -1) mFXCMSymPrecision = theInstrument.mFXCMSymPrecision;
		if (theInstrument.mFXCMSymPointSize != 0) mFXCMSymPointSize = theInstrument.mFXCMSymPointSize;
		if (theInstrument.mFXCMSymSortOrder != 0) mFXCMSymSortOrder = theInstrument.mFXCMSymSortOrder;
		if (theInstrument.mProduct != 0) mProduct = theInstrument.mProduct;
		if (theInstrument.mFXCMProductID != 0) mFXCMProductID = theInstrument.mFXCMProductID;
		if (theInstrument.mContractMultiplier != 0) mContractMultiplier = theInstrument.mContractMultiplier;
		if (theInstrument.mFactor != 0) mFactor = theInstrument.mFactor;
		if (theInstrument.mCFICode != null) mCFICode = theInstrument.mCFICode;
		if (theInstrument.mSecurityType != null) mSecurityType = theInstrument.mSecurityType;
		if (theInstrument.mFXCMCondDistStop != 0) mFXCMCondDistStop = theInstrument.mFXCMCondDistStop;
		if (theInstrument.mFXCMCondDistLimit != 0) mFXCMCondDistLimit = theInstrument.mFXCMCondDistLimit;
		if (theInstrument.mFXCMCondDistEntryStop != 0) mFXCMCondDistEntryStop = theInstrument.mFXCMCondDistEntryStop;
		if (theInstrument.mFXCMCondDistEntryLimit != 0) mFXCMCondDistEntryLimit = theInstrument.mFXCMCondDistEntryLimit;
		if (theInstrument.mFXCMMaxQuantity != 0) mFXCMMaxQuantity = theInstrument.mFXCMMaxQuantity;
		if (theInstrument.mFXCMMinQuantity != 0) mFXCMMinQuantity = theInstrument.mFXCMMinQuantity;
		if (theInstrument.mFXCMTradingStatus != null) mFXCMTradingStatus = theInstrument.mFXCMTradingStatus;
		return true;
	}

	/** An instrument is valid when it names a symbol or an FXCM symbol id. */
	public boolean isValid()
	{
		// Either key alone suffices, so an instrument built with no arguments is invalid until a
		// symbol or a non-zero id is set.
		return mSymbol != null || mFXCMSymID != 0;
	}

	/** A currency pair: FIX Product 4 (CURRENCY). */
	public boolean isForex()
	{
		// Compares only the product code, so an instrument whose product was never set (0) is not
		// forex.
		return mProduct == PRODUCT_CURRENCY;
	}

	/**
	 * A price as text with the instrument's precision (FXCMSymPrecision digits, rounded half up); with no
	 * precision set, as the plain decimal.
	 */
	public String priceToString(double thePrice)
	{
		// Going through Double.toString keeps the shortest decimal form of the double, so 1.234565
		// stays exactly 1.234565 rather than the longer binary expansion the double constructor of
		// BigDecimal would give, and rounding works on the digits a reader expects; a NaN or
		// infinite price makes this constructor throw NumberFormatException.
		BigDecimal price = new BigDecimal(Double.toString(thePrice));
		if (mFXCMSymPrecision >= 0)
		{
			// Rounds or pads to the precision: with precision 5, 1.234565 gives 1.23457; with
			// precision 4, 1.2 gives 1.2000; with precision 0, 2.5 gives 3.
			price = price.setScale(mFXCMSymPrecision, BigDecimal.ROUND_HALF_UP);
		}
		// toPlainString avoids exponent form, so with no precision 0.00001, which Double.toString
		// writes as 1.0E-5, prints as 0.000010.
		return price.toPlainString();
	}

	/** @throws NotDefinedException when no symbol is set */
	public String getSymbol() throws NotDefinedException
	{
		// Unlike the other getters, an unset symbol is reported by an exception rather than by
		// returning null.
		if (mSymbol == null)
			throw new NotDefinedException("Symbol not defined");
		return mSymbol;
	}

	public void setSymbol(String theSymbol) { mSymbol = theSymbol; }
	public int getFXCMSymID() { return mFXCMSymID; }
	public void setFXCMSymID(int theID) { mFXCMSymID = theID; }
	public int getFXCMSymPrecision() { return mFXCMSymPrecision; }
	public void setFXCMSymPrecision(int thePrecision) { mFXCMSymPrecision = thePrecision; }
	public double getFXCMSymPointSize() { return mFXCMSymPointSize; }
	public void setFXCMSymPointSize(double thePointSize) { mFXCMSymPointSize = thePointSize; }
	public int getFXCMSymSortOrder() { return mFXCMSymSortOrder; }
	public void setFXCMSymSortOrder(int theSortOrder) { mFXCMSymSortOrder = theSortOrder; }
	public int getProduct() { return mProduct; }
	public void setProduct(int theProduct) { mProduct = theProduct; }
	public int getFXCMProductID() { return mFXCMProductID; }
	public void setFXCMProductID(int theProductID) { mFXCMProductID = theProductID; }
	public double getContractMultiplier() { return mContractMultiplier; }
	public void setContractMultiplier(double theMultiplier) { mContractMultiplier = theMultiplier; }
	public int getFactor() { return mFactor; }
	public void setFactor(int theFactor) { mFactor = theFactor; }
	public String getCFICode() { return mCFICode; }
	public void setCFICode(String theCFICode) { mCFICode = theCFICode; }
	public String getSecurityType() { return mSecurityType; }
	public void setSecurityType(String theSecurityType) { mSecurityType = theSecurityType; }
	public double getFXCMCondDistStop() { return mFXCMCondDistStop; }
	public void setFXCMCondDistStop(double theDistance) { mFXCMCondDistStop = theDistance; }
	public double getFXCMCondDistLimit() { return mFXCMCondDistLimit; }
	public void setFXCMCondDistLimit(double theDistance) { mFXCMCondDistLimit = theDistance; }
	public double getFXCMCondDistEntryStop() { return mFXCMCondDistEntryStop; }
	public void setFXCMCondDistEntryStop(double theDistance) { mFXCMCondDistEntryStop = theDistance; }
	public double getFXCMCondDistEntryLimit() { return mFXCMCondDistEntryLimit; }
	public void setFXCMCondDistEntryLimit(double theDistance) { mFXCMCondDistEntryLimit = theDistance; }
	public double getFXCMMaxQuantity() { return mFXCMMaxQuantity; }
	public void setFXCMMaxQuantity(double theQuantity) { mFXCMMaxQuantity = theQuantity; }
	public double getFXCMMinQuantity() { return mFXCMMinQuantity; }
	public void setFXCMMinQuantity(double theQuantity) { mFXCMMinQuantity = theQuantity; }
	public String getFXCMTradingStatus() { return mFXCMTradingStatus; }
	public void setFXCMTradingStatus(String theStatus) { mFXCMTradingStatus = theStatus; }

	public void printState(PrintStream out)
	{
		// A null stream falls back to standard output.
		if (out != null)
		{
			out.println(toString());
		}
		else
		{
			System.out.println(toString());
		}
	}

	public String toString()
	{
		// Prints symbol, ids, precision, point size, sort order, product codes, factor and trading
		// status; CFI code, security type, the distances and the quantity limits are not included.
		return new StringBuffer()
			.append("Instrument")
			.append("{mSymbol='").append(mSymbol).append('\'')
			.append(", mFXCMSymID=").append(mFXCMSymID)
			.append(", mFXCMSymPrecision=").append(mFXCMSymPrecision)
			.append(", mFXCMSymPointSize=").append(mFXCMSymPointSize)
			.append(", mFXCMSymSortOrder=").append(mFXCMSymSortOrder)
			.append(", mProduct=").append(mProduct)
			.append(", mFXCMProductID=").append(mFXCMProductID)
			.append(", mContractMultiplier=").append(mContractMultiplier)
			.append(", mFactor=").append(mFactor)
			.append(", mFXCMTradingStatus='").append(mFXCMTradingStatus).append('\'')
			.append('}').toString();
	}
}
