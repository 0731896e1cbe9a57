package unnamed;

/**
 * The instrument of a portfolio holding as the portfolio XML stores it (the "quote" element): its
 * key (symbol and provider), name, market code, field attributes, chart fields and the decimals,
 * pip decimals, delay and type. Integer values read -1 when the XML leaves them out.
 */
public class MarketInfoQuote {

    public String symbolProvider;
    public String name;
    public String description;
    public String market;
    public String category;
    public int volumeDecimals;
    public int priceDecimals;
    public int tickSize;
    public int lotSize;

    public String getSymbolProvider() {
        return symbolProvider;
    }

    public void setSymbolProvider(String symbolProvider) {
        this.symbolProvider = symbolProvider;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The market code (mktCode). */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The instrument's field attributes ("fields"). */
    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    /** The chart fields ("chartFields"). */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /** The decimals. */
    public int getVolumeDecimals() {
        return volumeDecimals;
    }

    public void setVolumeDecimals(int volumeDecimals) {
        this.volumeDecimals = volumeDecimals;
    }

    /** The instrument type. */
    public int getPriceDecimals() {
        return priceDecimals;
    }

    public void setPriceDecimals(int priceDecimals) {
        this.priceDecimals = priceDecimals;
    }

    /** The pip decimals. */
    public int getTickSize() {
        return tickSize;
    }

    public void setTickSize(int tickSize) {
        this.tickSize = tickSize;
    }

    /** The delay. */
    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }
}
