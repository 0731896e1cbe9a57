/*
 * Close, high and low prices of a Sampled bar, as doubles.
 */
package unnamed;

public interface PriceBar extends Sampled {
	double getClose();

	double getHigh();

	double getLow();
}
