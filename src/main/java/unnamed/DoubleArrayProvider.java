/*
 * Timestamped source that gives an array of doubles for each short index.
 */
package unnamed;

public interface DoubleArrayProvider
        extends Timestamped {

    public double[] getValues(
            short index);

}
