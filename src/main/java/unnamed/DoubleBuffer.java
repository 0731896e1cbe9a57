/*
 * Contract for a growable sequence of double values supporting reserve and clear.
 */
package unnamed;

public interface DoubleBuffer {

    void ensureCapacity(int size);

    void clear();

    void add(double value);

    void append(double value);

    void addAll(double[] doubleArray);
}
