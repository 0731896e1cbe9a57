/*
 * Mutable holder for one symbol's price, high and volume; the symbol is set at construction and
 * the three numbers stay 0.0 until set.
 */
package unnamed;

public class CurrencyExposureEntry {

    public String symbol;
    public double price;
    public double high;
    public double volume;

    public CurrencyExposureEntry(String symbol) {

        this.symbol = symbol;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
