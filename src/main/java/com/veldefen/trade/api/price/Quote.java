package com.veldefen.trade.api.price;

import com.veldefen.trade.commons.util.TradingUtilities;

public class Quote {
	
	/**
	 * Scale used by truncDouble; prices keep only as many decimals as this factor allows.
	 */
	public static final double RESOLUTION = TradingUtilities.TEN_POWERS[9];

	/** Price. */
	private double price;

	/** Size. */
	private double size;

	/** lots */
	private double lots;

	private String liquidityProviderId;
	
	
	public Quote(double p, double s) {
		//truncDouble adds 1e-10 in case p is slightly less than the intended value.
		price = truncDouble(p);
		// This constructor sets lots equal to size.
		size = s;
		lots = s;
	}


	public Quote(double p, double s, double lots, String liquidityProviderId) {
		//truncDouble adds 1e-10 in case p is slightly less than the intended value.
		price = truncDouble(p);
		size = s;
		this.lots = lots;
		this.liquidityProviderId = liquidityProviderId;
	}	
	

	private static double truncDouble(double value) {
		// The cast truncates toward zero. The nudge turns a product such as 12344.99999999999 into
		// 12345 rather than 12344, but a larger shortfall still loses a digit.
		return (long) (value * RESOLUTION + 1e-10) / RESOLUTION;
	}


	public String getLiquidityProviderId() {
		return liquidityProviderId;
	}


	public double getLots() {
		return this.lots;
	}
	
	public double getPrice() {
		return price;
	}

	public double getSize() {
		return size;
	}

	public void setLiquidityProviderId(String liquidiyProviderId) {
		this.liquidityProviderId = liquidiyProviderId;
	}
	
	public void setLots(double lots) {
		this.lots = lots;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("Quote ")
			.append("[price=").append(price)
			.append(", size=").append(size)
			.append("]").toString();
	}
}
