/*
 * Plain getters and setters for the last, bid and ask prices, volume, symbol, and the two font
 * specs for bid and ask. No value is checked, and fields stay zero or null until set.
 */
package unnamed;

/**
 * Mutable quote holder for one symbol. The int prices are turned into text through ArgbColorUtils on
 * each call, so the text always follows the current value.
 */
public class QuoteSnapshot {

    /**
     * Prices are held as ints and become text only through the text getters. The fields are
     * public, so code can also change them without the setters.
     */
    public int lastPrice;
    public int volume;
    public String symbol;
    public FontSpec bidInfo;
    public FontSpec askInfo;
    public int askPrice;
    public int bidPrice;

    public int getLastPrice() {
        return this.lastPrice;
    }

    public String getLastPriceText() {
        return ArgbColorUtils.format( getLastPrice() );
    }

    public int getVolume() {
        return this.volume;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public FontSpec getBidInfo() {
        return this.bidInfo;
    }

    public FontSpec getAskInfo() {
        return this.askInfo;
    }

    public int getAskPrice() {
        return this.askPrice;
    }

    /**
     * Ask and bid text are made the same way as the last price text, through the same formatter.
     */
    public String getAskPriceText() {
        return ArgbColorUtils.format( getAskPrice() );
    }

    public int getBidPrice() {
        return this.bidPrice;
    }

    public String getBidPriceText() {
        return ArgbColorUtils.format( getBidPrice() );
    }

    public void setLastPrice( int lastPrice ) {
        this.lastPrice = lastPrice;
    }

    public void setVolume( int volume ) {
        this.volume = volume;
    }

    public void setSymbol( String symbol ) {
        this.symbol = symbol;
    }

    public void setBidInfo( FontSpec bidInfo ) {
        this.bidInfo = bidInfo;
    }

    public void setAskInfo( FontSpec askInfo ) {
        this.askInfo = askInfo;
    }

    public void setAskPrice( int askPrice ) {
        this.askPrice = askPrice;
    }

    public void setBidPrice( int bidPrice ) {
        this.bidPrice = bidPrice;
    }
}
