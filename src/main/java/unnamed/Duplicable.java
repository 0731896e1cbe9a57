/*
 * Combines DoubleSeries and DoubleBuffer and narrows clone to return a Duplicable.
 */
package unnamed;

public interface Duplicable extends DoubleSeries, DoubleBuffer {

    Duplicable clone();

}
