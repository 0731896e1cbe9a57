/*
 * Fee estimate made of a fee with its currency id, plus a price and an amount. The constructor is
 * private, so instances come from the nested Builder, whose methods write fields through the
 * public static assign methods. Setters and assign methods both keep working on an instance after
 * it is built, so it stays mutable.
 */
package com.veldefen.trade.api.order;

public class EstimatedFee {

	/**
	 * Fee
	 */
	private double fee;

	/**
	 * The currency of the {@link #fee} amount.
	 */
	private String currencyId;

	/**
	 * Price
	 */
	private double price;

	/**
	 * Amount
	 */
	private double amount;

	private EstimatedFee() {
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public double getFee() {
		return fee;
	}

	public double getPrice() {
		return price;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	@Override
	public String toString() {
		return "EstimatedFee [fee=" + fee + ", currencyId=" + currencyId
				+ ", price=" + price + ", amount=" + amount + "]";
	}

	/**
	 * Holds one instance created with the builder; build returns that same instance rather than a
	 * copy, so builder calls made after build still change it, and calling build twice yields the
	 * same object.
	 */
	public static class Builder {

		private EstimatedFee estimatedFee = new EstimatedFee();

		public Builder() {

		}

		public Builder amount(double amount) {
			assignAmount(estimatedFee, amount);
			return this;
		}

		public EstimatedFee build() {
			return estimatedFee;
		}

		public Builder currencyId(String currencyId) {
			assignCurrencyId(estimatedFee, currencyId);
			return this;
		}

		public Builder fee(double fee) {
			assignFee(estimatedFee, fee);
			return this;
		}

		public Builder price(double price) {
			assignPrice(estimatedFee, price);
			return this;
		}

	}

	/**
	 * Writes the field directly with the same effect as setAmount, and works on any instance,
	 * built or not.
	 */
	public static void assignAmount(EstimatedFee ef, double amount) {
		ef.amount = amount;
	}

	public static void assignCurrencyId(EstimatedFee ef, String currencyId) {
		ef.currencyId = currencyId;
	}

	public static void assignFee(EstimatedFee ef, double fee) {
		ef.fee = fee;
	}

	public static void assignPrice(EstimatedFee ef, double price) {
		ef.price = price;
	}
}
