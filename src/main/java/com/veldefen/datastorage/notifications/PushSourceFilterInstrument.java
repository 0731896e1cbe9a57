/*
 * A serializable holder of five strings filled by setters. Any of them may be null, and nothing
 * here checks that the codes agree with each other or with the name.
 */
package com.veldefen.datastorage.notifications;

import java.io.Serializable;

/** An instrument chosen in a user's push source filter, by name and codes. */
public class PushSourceFilterInstrument implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With no declared constructor, every field starts null.
     */
    private String name;
    private String mic;
    private String ticker;
    private String isin;
    private String ric;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public String getRic() {
        return ric;
    }

    public void setRic(String ric) {
        this.ric = ric;
    }
}
