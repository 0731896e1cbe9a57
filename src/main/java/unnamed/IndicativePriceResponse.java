/*
 * Holds an array of indicative price books, which the public field, getter and setter share by
 * reference.
 */
package unnamed;

import java.util.Arrays;

public class IndicativePriceResponse {

	public IndicativePriceBook[] priceBooks;

	/**
	 * @return the priceBooks
	 */
	public IndicativePriceBook[] getPriceBooks() {
		return priceBooks;
	}

	/**
	 * @param priceBooks
	 *            the priceBooks to set
	 */
	public void setPriceBooks(IndicativePriceBook[] priceBooks) {
		this.priceBooks = priceBooks;
	}

	@Override
	public String toString() {
		// Arrays.toString renders a null array as "null".
		return "IndicativePriceResponse [priceBooks=" + Arrays.toString(priceBooks) + "]";
	}
}
