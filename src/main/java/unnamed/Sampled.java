/*
 * Exposes a sample's timestamp, open value and the getHigh2 and getLow2 values, all as doubles.
 */
package unnamed;

public interface Sampled {
    double getTimeStamp();
    double getOpen();
    double getHigh2();
    double getLow2();
}
