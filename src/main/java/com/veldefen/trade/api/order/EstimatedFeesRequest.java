/*
 * Request parameters for a fee estimate: source and target currency ids, an amount in each
 * currency, and a price. Instances come only from the nested Builder because the constructor is
 * private; the Builder writes fields through the public static assign methods, and the setters do
 * the same job. Any double left unset stays at 0.0 and any unset id stays null, so a request built
 * with only a source amount carries a target amount of 0.0.
 */
package com.veldefen.trade.api.order;

public class EstimatedFeesRequest {

	private String sourceCurrencyId;
	private String targetCurrencyId;
	private double sourceCurrencyAmount;
	private double targetCurrencyAmount;
	private double price;

	/**
	 * Private, so only code inside this class, such as Builder, can create a request.
	 */
	private EstimatedFeesRequest() {
	}

	public double getPrice() {
		return price;
	}

	public double getSourceCurrencyAmount() {
		return sourceCurrencyAmount;
	}

	public String getSourceCurrencyId() {
		return sourceCurrencyId;
	}

	public double getTargetCurrencyAmount() {
		return targetCurrencyAmount;
	}

	public String getTargetCurrencyId() {
		return targetCurrencyId;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSourceCurrencyAmount(double sourceCurrencyAmount) {
		this.sourceCurrencyAmount = sourceCurrencyAmount;
	}

	public void setSourceCurrencyId(String sourceCurrencyId) {
		this.sourceCurrencyId = sourceCurrencyId;
	}

	public void setTargetCurrencyAmount(double targetCurrencyAmount) {
		this.targetCurrencyAmount = targetCurrencyAmount;
	}

	public void setTargetCurrencyId(String targetCurrencyId) {
		this.targetCurrencyId = targetCurrencyId;
	}

	@Override
	public String toString() {
		return "EstimatedFeesRequest [sourceCurrencyId=" + sourceCurrencyId
				+ ", targetCurrencyId=" + targetCurrencyId
				+ ", sourceCurrencyAmount=" + sourceCurrencyAmount
				+ ", targetCurrencyAmount=" + targetCurrencyAmount + ", price="
				+ price + "]";
	}

	/**
	 * Wraps one request created with the builder; each method writes one field and returns this
	 * for chaining. Because build hands back that same instance, one builder yields one shared
	 * object, and calls made after build keep changing it.
	 */
	public static class Builder {

		private EstimatedFeesRequest estimateFeeRequest = new EstimatedFeesRequest();

		public Builder() {

		}

		/**
		 * Returns the builder's own instance, with any field not set still at its default.
		 */
		public EstimatedFeesRequest build() {
			return estimateFeeRequest;
		}

		public Builder price(double price) {
			assignPrice(estimateFeeRequest, price);
			return this;
		}

		public Builder sourceCurrencyAmount(double sourceCurrencyAmount) {
			assignSourceCurrencyAmount(estimateFeeRequest, sourceCurrencyAmount);
			return this;
		}

		public Builder sourceCurrencyId(String sourceCurrencyId) {
			assignSourceCurrencyId(estimateFeeRequest, sourceCurrencyId);
			return this;
		}

		public Builder targetCurrencyAmount(double targetCurrencyAmount) {
			assignTargetCurrencyAmount(estimateFeeRequest, targetCurrencyAmount);
			return this;
		}

		public Builder targetCurrencyId(String targetCurrencyId) {
			assignTargetCurrencyId(estimateFeeRequest, targetCurrencyId);
			return this;
		}
	}

	/**
	 * Static writers used by the Builder; they take the request as an argument and work on any
	 * instance, including one already built.
	 */
	public static void assignPrice(EstimatedFeesRequest efr, double price) {
		efr.price = price;
	}

	public static void assignSourceCurrencyAmount(EstimatedFeesRequest efr,
			double amount) {
		efr.sourceCurrencyAmount = amount;
	}

	public static void assignSourceCurrencyId(EstimatedFeesRequest efr,
			String sourceCurrencyId) {
		efr.sourceCurrencyId = sourceCurrencyId;
	}

	public static void assignTargetCurrencyAmount(EstimatedFeesRequest efr,
			double amount) {
		efr.targetCurrencyAmount = amount;
	}

	public static void assignTargetCurrencyId(EstimatedFeesRequest efr,
			String targetCurrencyId) {
		efr.targetCurrencyId = targetCurrencyId;
	}
}
