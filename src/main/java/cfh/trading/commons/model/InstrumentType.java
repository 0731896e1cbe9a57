package cfh.trading.commons.model;

import java.io.Serializable;

/**
 * Class representing the trading system specific Instrument Types.
 */
public class InstrumentType implements Serializable {

    /**
     * Fixed id, so serialized instances stay readable only while it is unchanged.
     */
    private static final long serialVersionUID = 8423926449288556240L;

    private int id;

    private String name;

    /**
     * The limits are boxed and stay null until set, so callers must check for null before
     * unboxing.
     */
    private Double maxInMarket; // for in-market orders

    private Double maxFromMarket; // for entry orders

    private Double minStopDistance; // for order slippage

    private String realName;

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the maxFromMarket
     */
    public Double getMaxFromMarket() {
        return maxFromMarket;
    }

    /**
     * @return the maxInMarket
     */
    public Double getMaxInMarket() {
        return maxInMarket;
    }

    /**
     * @return the minStopDistance
     */
    public Double getMinStopDistance() {
        return minStopDistance;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param maxFromMarket the maxFromMarket to set
     */
    public void setMaxFromMarket(Double maxFromMarket) {
        this.maxFromMarket = maxFromMarket;
    }

    /**
     * @param maxInMarket the maxInMarket to set
     */
    public void setMaxInMarket(Double maxInMarket) {
        this.maxInMarket = maxInMarket;
    }

    /**
     * @param minStopDistance the minStopDistance to set
     */
    public void setMinStopDistance(Double minStopDistance) {
        this.minStopDistance = minStopDistance;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Ends with a newline, so concatenated lists print one type per line.
        return "InstrumentType [id=" + id + ", name=" + name + ", realName=" + realName + ", maxInMarket=" + maxInMarket + ", maxFromMarket="
                + maxFromMarket + ", minStopDistance=" + minStopDistance + "]" + "\n";
    }
}
