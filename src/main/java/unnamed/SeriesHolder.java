/*
 * Pairs a BinaryObjectReader with a Callback in two public fields.
 */
package unnamed;

public class SeriesHolder {
    public BinaryObjectReader data;

    public Callback style;
}
