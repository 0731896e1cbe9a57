/*
 * Mutable holder for one market's symbol, description, digit count and last, bid and ask prices,
 * with paired getters and setters.
 */
package unnamed;

public class MarketInfo {

    public String symbol;

    public String description;

    public int digits;

    public double lastPrice;

    public double bidPrice;

    public double askPrice;

    /**
     * Has a getter but no setter, so it can only be set through the public field.
     */
    public String code;

    public String getCode() {

        return code;
    }

    public void setDigits(int digits) {

        this.digits = digits;
    }

    public int getDigits() {

        return digits;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public String getDescription() {

        return description;
    }

    public void setSymbol(String symbol) {

        this.symbol = symbol;
    }

    public String getSymbol() {

        return symbol;
    }

    public void setLastPrice(double lastPrice) {

        this.lastPrice = lastPrice;
    }

    public double getLastPrice() {

        return lastPrice;
    }

    public void setBidPrice(double bidPrice) {

        this.bidPrice = bidPrice;
    }

    public double getBidPrice() {

        return bidPrice;
    }

    public void setAskPrice(double askPrice) {

        this.askPrice = askPrice;
    }

    public double getAskPrice() {

        return askPrice;
    }
}
