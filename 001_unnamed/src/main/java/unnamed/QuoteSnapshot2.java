package unnamed;

/**
 * Mutable quote holder. Only symbol is set at construction; price, high and volume start at 0.0.
 */
public class QuoteSnapshot2 {

    public String symbol;
    public double price;
    public double high;
    public double volume;

    public QuoteSnapshot2(String symbol) {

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
