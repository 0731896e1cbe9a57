package unnamed;

/**
 * A trade record of DrSerializer: volume, price, time, the minute's quantity and price, quantity,
 * time zone and symbol.
 */
public class DrRecord {
    public int volume;
    public int price;
    public long time;
    public int minuteQuantity;
    public int quantity;
    public int minutePrice;
    public int timezone;
    public String symbol;

    public int getVolume() {
        return volume;
    }

    public int getPrice() {
        return price;
    }

    public long getTime() {
        return time;
    }

    public int getMinuteQuantity() {
        return minuteQuantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getMinutePrice() {
        return minutePrice;
    }

    public int getTimezone() {
        return timezone;
    }

    public String getSymbol() {
        return symbol;
    }
}
