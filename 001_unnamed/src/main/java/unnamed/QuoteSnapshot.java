package unnamed;

/**
 * Mutable quote holder for one symbol. The int prices are turned into text through ArgbColorUtils on
 * each call, so the text always follows the current value.
 */
public class QuoteSnapshot {

    public int lastPrice;
    public int volume;
    public String symbol;
    public NamedValue2 bidInfo;
    public NamedValue2 askInfo;
    public int askPrice;
    public int bidPrice;

    public int getLastPrice() {
        return this.lastPrice;
    }

    public String getLastPriceText() {
        // The text is formatted on every call and is never cached.
        return ArgbColorUtils.format( getLastPrice() );
    }

    public int getVolume() {
        return this.volume;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public NamedValue2 getBidInfo() {
        return this.bidInfo;
    }

    public NamedValue2 getAskInfo() {
        return this.askInfo;
    }

    public int getAskPrice() {
        return this.askPrice;
    }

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

    public void setBidInfo( NamedValue2 bidInfo ) {
        this.bidInfo = bidInfo;
    }

    public void setAskInfo( NamedValue2 askInfo ) {
        this.askInfo = askInfo;
    }

    public void setAskPrice( int askPrice ) {
        this.askPrice = askPrice;
    }

    public void setBidPrice( int bidPrice ) {
        this.bidPrice = bidPrice;
    }
}
