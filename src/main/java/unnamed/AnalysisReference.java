package unnamed;

/**
 * An analysis saved with a chart (the "analysis" element: partener, provider, id, atf, aid, ts): which story of
 * which provider the chart showed. The analysis panel asks for it again when the chart is reloaded; an article id
 * of 0 means the latest analysis of the timeframe.
 */
public class AnalysisReference {
    public int id;
    public int aid;
    public int atf;
    /** Seconds since the epoch; 0 when the saved chart had none. */
    public int timestamp;
    public String partner;
    public String provider;

    public void setId(int id) {
        this.id = id;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setAtf(int atf) {
        this.atf = atf;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getArticleId() {
        return aid;
    }

    public int getTfCode() {
        return atf;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getProvider() {
        return provider;
    }
}
