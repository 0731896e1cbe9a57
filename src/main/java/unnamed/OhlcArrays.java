/*
 * Exposes double arrays for open, high, low, close, volume and typical price.
 */
package unnamed;

public interface OhlcArrays {


    double[] getOpen();

    double[] getHigh();

    double[] getLow();

    double[] getClose();

    double[] getVolume();


    double[] getTypicalPrice();

}
