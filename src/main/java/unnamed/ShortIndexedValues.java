/*
 * Timestamped source giving an array of doubles per short index.
 */
package unnamed;

public interface ShortIndexedValues extends Timestamped {

	double[] getValuesAt(short index);
}
