package com.veldefen.ui.newsceltick;

import java.io.Serializable;

/**
 * An instrument named in a news story: its display name, ticker symbol and ISIN. Kept with the
 * list item, so it travels with it in an intent.
 */
public class NewsInstrumentWrapper implements Serializable {

    public String name;

    public String tickerSymbol;

    public String isin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTickerSymbol() {
        return tickerSymbol;
    }

    public void setTickerSymbol(String tickerSymbol) {
        this.tickerSymbol = tickerSymbol;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }
}
