/*
 * Extends Instrument with a currency, a round lot size, buy and sell interest values and a
 * subscription status. A null currency or a zero round lot means the value is not defined: the
 * getter throws NotDefinedException, and fill relies on the same convention when copying from
 * another instance. The constructors hand symbol, index, code and optionally pip and digits to
 * Instrument, then start both interest values at zero.
 */
package com.pridaria.fix;

public class TradingSecurity extends Instrument {
	
	protected String mFXCMSubscriptionStatus;
	protected String mCurrency;
	/**
	 * Zero means the lot size is unset, so getRoundLot throws and fill skips it.
	 */
	protected double mRoundLot;
	protected double mFXCMSymInterestBuy;
	protected double mFXCMSymInterestSell;
	
	public TradingSecurity() {
		super();
	}
	
	/**
	 * Copies Instrument state via super.fill, then copies this class's fields only when the source
	 * is also a TradingSecurity. Interest values are copied as they are, even when zero. Currency,
	 * round lot and subscription status keep this object's values when the source's are null or
	 * zero. Returns false for a null source, a failed super.fill, a source that is not a
	 * TradingSecurity, or a caught NotDefinedException; in that last case any fields copied before
	 * the throw stay copied.
	 */
	public boolean fill(Instrument theInstrument) {
		boolean aRet = false;
	    if (theInstrument != null) {
	    	// The source's currency and round lot fields are checked before their getters are
	    	// called, so an undefined value is skipped and the remaining fields are still copied.
	    	try {
	    		if (super.fill(theInstrument) && theInstrument instanceof TradingSecurity) {
	    			TradingSecurity aSrc = (TradingSecurity)theInstrument;
	    			mFXCMSymInterestBuy = aSrc.getFXCMSymInterestBuy();
	    			mFXCMSymInterestSell = aSrc.getFXCMSymInterestSell();
	    			if (aSrc.mCurrency!=null ) mCurrency = aSrc.getCurrency();
	    			if (aSrc.mRoundLot !=0) mRoundLot = aSrc.getRoundLot();
	    			if (aSrc.getFXCMSubscriptionStatus()!=null ) mFXCMSubscriptionStatus = aSrc.getFXCMSubscriptionStatus();
	    			aRet = true;
	    		}
	    	} catch (NotDefinedException e) {}
	    }
		return aRet;
	}
	
	public TradingSecurity(String theSymbol, int theIndex, int theCode, String theCurrency, double theLotSize) {
		super(theSymbol, theIndex, theCode);
		mCurrency = theCurrency;
		mRoundLot = theLotSize;
		mFXCMSymInterestBuy = 0;
		mFXCMSymInterestSell = 0;
	}

	public TradingSecurity(String theSymbol, int theIndex, int theCode, double thePip, int theDigits, String theCurrency, double theLotSize) {
		super(theSymbol, theIndex, theCode, thePip, theDigits);
		mCurrency = theCurrency;
		mRoundLot = theLotSize;
		mFXCMSymInterestBuy = 0;
		mFXCMSymInterestSell = 0;
		
	}

	/**
	 * @return Returns the mCurrency.
	 */
	public String getCurrency() throws NotDefinedException { 
		// Calling setCurrency(null) therefore makes the currency undefined again.
		if (mCurrency == null) 
			throw new NotDefinedException("Currency not defined");
		return mCurrency; 
	}
	
	public String getFXCMSubscriptionStatus() { 
		return mFXCMSubscriptionStatus;
	}
	
	public double getFXCMSymInterestBuy() { 
		return mFXCMSymInterestBuy;
	}
	
	public double getFXCMSymInterestSell() { 
		return mFXCMSymInterestSell;
	}
	
	
	/**
	 * @return Returns the mRoundLot.
	 */
	public double getRoundLot() throws NotDefinedException  { 
		// Calling setRoundLot(0) therefore makes the lot size undefined again.
		if (mRoundLot == 0) 
			throw new NotDefinedException("RoundLot not defined");
		return mRoundLot; 
	}
	
	/**
	 * @param theCurrency, The mCurrency to set.
	 */
	public void setCurrency(String theCurrency)  { 
		mCurrency = theCurrency; 
	}
	
	/**
	 * @param theStatus, The mFXCMSubscriptionStatus to set.
	 */
	public void setFXCMSubscriptionStatus(String theStatus)  { 
		mFXCMSubscriptionStatus = theStatus; 
	}
	
	/**
	 * @param theBuyPoints, The mFXCMSymInterestBuy to set.
	 */
	public void setFXCMSymInterestBuy(double theBuyPoints)  { 
		mFXCMSymInterestBuy = theBuyPoints; 
	}
	
	/**
	 * @param theSellPoints, The mFXCMSymInterestSell to set.
	 */
	public void setFXCMSymInterestSell(double theSellPoints)  { 
		mFXCMSymInterestSell = theSellPoints; 
	}
	
	/**
	 * @param theLotSize, The mRoundLot to set.
	 */
	public void setRoundLot(double theLotSize)  { 
		mRoundLot = theLotSize; 
	}

	public String toString(){
		return new StringBuffer()
			.append("TradingSecurity")
			.append(" --- begin superclass toString ")
			.append(super.toString())
			.append(" --- end superclass toString ")
			.append("{mCurrency='")
			.append(mCurrency)
			.append('\'')
			.append(", mRoundLot=")
			.append(mRoundLot)
			.append(", mFXCMSymInterestBuy=")
			.append(mFXCMSymInterestBuy)
			.append(", mFXCMSymInterestSell=")
			.append(mFXCMSymInterestSell)
			.append(", mFXCMSubscriptionStatus='")
			.append(mFXCMSubscriptionStatus)
			.append('\'')
			.append('}').toString();
	}
	
	
}
