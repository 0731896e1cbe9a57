/*
 * Holds the current market state for one instrument symbol: ask, bid and mid quote arrays, whose
 * first element is treated as top of book, plus daily high, low, open, previous close, last,
 * volume, pip value and a timestamp in seconds. Top-of-book getters and getSpread return null or
 * NaN when a side is missing. updateWith merges a partial update into this book.
 */
package com.veldefen.trade.api.price;

import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.Date;

public class PriceBook {

	/** InstrumentInformation symbol. */
	private String instrumentSymbol;

	/** Timestamp of latest update, in seconds. */
	private long timestamp;

	/** Array of ask quotes. */
	private Quote[] asks;

	/** Array of bid quotes. */
	private Quote[] bids;

	/** Array of mid quotes. */
	private Quote[] mids;

	/** Daily high. */
	private double high;

	/** Daily low. */
	private double low;

	/** Daily opening price. */
	private double open;

	/** Previous close price */
	private double previousClose;
	
	/** Daily traded volume. */
	private double volume;

	/** Last traded price */
	private double last;

	/** Value of a pip. */
	private double pipValue;

	public PriceBook(String instrumentSymbol) {
		this.instrumentSymbol = instrumentSymbol;
	}

	public Quote[] getAsks() {
		return asks;
	}

	/**
	 * Returns null both for an unset array and for an empty one.
	 */
	public Quote getAsksTopOfBook() {
		return asks != null && asks.length != 0 ? asks[0] : null;
	}

	public Quote[] getBids() {
		return bids;
	}

	public Quote getBidsTopOfBook() {
		return bids != null && bids.length != 0 ? bids[0] : null;
	}

	public double getHigh() {
		return high;
	}

	public String getInstrumentSymbol() {
		return instrumentSymbol;
	}

	public double getLast() {
		return last;
	}

	public double getLow() {
		return low;
	}

	public Quote[] getMids() {
		return mids;
	}

	public Quote getMidsTopOfBook() {
		return mids != null && mids.length != 0 ? mids[0] : null;
	}

	public double getOpen() {
		return open;
	}

	public double getPipValue() {
		return pipValue;
	}

	public double getPreviousClose() {
		return previousClose;
	}

	/**
	 * NaN if either side has no top quote. With an ask of 1.1002 and a bid of 1.1000 it returns
	 * 0.0002, subject to floating-point rounding.
	 */
	public double getSpread() {
		final Quote ask = getAsksTopOfBook();
		if (ask == null) {
			return Double.NaN;
		}

		final Quote bid = getBidsTopOfBook();
		if (bid == null) {
			return Double.NaN;
		}

		return ask.getPrice() - bid.getPrice();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public double getVolume() {
		return volume;
	}

	public void setAsks(Quote[] asks) {
		this.asks = asks;
	}

	public void setBids(Quote[] bids) {
		this.bids = bids;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public void setMids(Quote[] mids) {
		this.mids = mids;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public void setPipValue(double pipValue) {
		this.pipValue = pipValue;
	}

	public void setPreviousClose(double previousClose) {
		this.previousClose = previousClose;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	@Override
	public String toString() {

		return new StringBuilder()
			.append("PriceBook [symbol=")
			.append(instrumentSymbol)
			.append(", timestamp=")
			.append(new Date(timestamp * 1000l))
			.append(", asks=")
			.append((asks != null && asks.length > 0 ? asks[0].toString() : ""))
			.append(", bids=")
			.append((bids != null && bids.length > 0 ? bids[0].toString() : ""))
			.append("]").toString();
	}

	/**
	 * Only update non zero values.
	 * 
	 * @param toUpdate
	 */
	public void updateWith(PriceBook toUpdate) {

		// A null update leaves the book unchanged.
		if (toUpdate == null) {
			return;
		}

		// A null array keeps the old quotes. An empty array does replace them, and top of book
		// then becomes null.
		if (toUpdate.asks != null) {
			asks = toUpdate.asks;
		}

		if (toUpdate.bids != null) {
			bids = toUpdate.bids;
		}

		if (toUpdate.mids != null) {
			mids = toUpdate.mids;
		}

		// Zero means "not sent", so a field is copied only when it differs from 0.0 under
		// areEqual. As a result, a true zero can never overwrite a previous value through this
		// method.
		if (!TradingUtilities.areEqual(toUpdate.high, 0.0)) {
			high = toUpdate.high;
		}

		if (!TradingUtilities.areEqual(toUpdate.low, 0.0)) {
			low = toUpdate.low;
		}

		if (!TradingUtilities.areEqual(toUpdate.open, 0.0)) {
			open = toUpdate.open;
		}

		if (!TradingUtilities.areEqual(toUpdate.previousClose, 0.0)) {
			previousClose = toUpdate.previousClose;
		}
		
		if (!TradingUtilities.areEqual(toUpdate.last, 0.0)) {
			last = toUpdate.last;
		}

		if (!TradingUtilities.areEqual(toUpdate.volume, 0.0)) {
			volume = toUpdate.volume;
		}

		// Unlike the fields above, timestamp and pip value are always overwritten, even with 0.
		timestamp = toUpdate.timestamp;
		pipValue = toUpdate.pipValue;
	}
}
