package unnamed;

import java.util.Arrays;

public class IndicativePriceResponse {

	public Quote5[] priceBooks;

	/**
	 * @return the priceBooks
	 */
	public Quote5[] getPriceBooks() {
		// The array itself is returned and stored, not copied.
		return priceBooks;
	}

	/**
	 * @param priceBooks
	 *            the priceBooks to set
	 */
	public void setPriceBooks(Quote5[] priceBooks) {
		this.priceBooks = priceBooks;
	}

	@Override
	public String toString() {
		return "IndicativePriceResponse [priceBooks=" + Arrays.toString(priceBooks) + "]";
	}
}
