package cfh.trading.commons.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

import unnamed.Currency;

/**
 * Trading instrument.
 */
public class Instrument implements Serializable {
    private static final long serialVersionUID = -7897324992325748641L;

    /**
     * Table of powers of ten: 1, 10, 100, 1000, 10000 and so on
     */
    public final static int[] POWERS_OF_TEN = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

    /**
     * Illustrative table for half pip sizes taken from half of the min quotation digit
     */
    public final static double[] HALF_TICK_SIZES = { 0.5, 0.05, 0.005, 0.0005, 0.00005, 0.000005, 0.0000005, 0.00000005, 0.000000005 };

    /**
     * Table of digit changes, inverse of POWERS_OF_TEN. [1, 0.1, 0.01, 0.001, ...]
     */
    public final static double[] TICK_SIZES = { 1, 0.1, 0.01, 0.001, 0.0001, 0.00001, 0.000001, 0.0000001, 0.00000001 };

    /**
     * Assign id only through setId, so that idObj stays in step with it.
     */
    protected int id;

    private String name;

    private int type;

    private String symbol;

    private String currencyCode = "";

    /**
     * Contract factor
     */
    private BigDecimal contractFactor;

    /**
     * The tables above have entries for 0 to 8 decimals; for example, 5 decimals pairs with
     * 100000, a tick of 0.00001 and a half tick of 0.000005.
     */
    private byte decimals;

    private byte decimalFullPip;

    private BigDecimal widePrice;

    private BigDecimal minOrderSize;

    private BigDecimal defaultOrderSize;

    private boolean multipleOfMinOrderSize;

    private Integer subType;

    private InstrumentType instrumentType;

    private InstrumentType instrumentSubType;

    private Currency currency;

    /** Reference shortcut */
    private Integer idObj;

    /**
     * Sets the number of decimal places for this instrument
     * 
     * @param value
     */
    public void setDecimals(byte value) {
        this.decimals = value;
    }

    /**
     * Sets the DefaultOrderSize
     * 
     * @param defaultOrderSize
     */
    public void setDefaultOrderSize(BigDecimal defaultOrderSize) {
        this.defaultOrderSize = defaultOrderSize;
    }

    /**
     * Sets the instrument's id
     * 
     * @param id
     */
    public void setId(int id) {
        this.id = id;
        // Keeps the boxed copy in step with id.
        this.idObj = id;
    }

    /**
     * Sets minimum order size
     * 
     * @param minOrderSize
     */
    public void setMinOrderSize(BigDecimal minOrderSize) {
        this.minOrderSize = minOrderSize;
    }

    /**
     * Sets whether the order size should be a multiple of the minimum order size
     * 
     * @param multipleOfMinOrderSize
     */
    public void setMultipleOfMinOrderSize(boolean multipleOfMinOrderSize) {
        this.multipleOfMinOrderSize = multipleOfMinOrderSize;
    }

    /**
     * Sets the instrument's subtype
     * 
     * @param subType
     */
    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    /**
     * Sets the instrument's symbol
     * 
     * @param symbol
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Sets the instrument's type
     * 
     * @param type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sets widePrice
     * 
     * @param widePrice
     */
    public void setWidePrice(BigDecimal widePrice) {
        this.widePrice = widePrice;
    }

    /**
     * @return the contractFactor
     */
    public final BigDecimal getContractFactor() {
        return contractFactor;
    }

    /**
     * @return double representation of contract factor, or 1.0.
     */
    public final double getContractFactorValue() {
        // A null factor is treated as 1.0. For example, a contract factor of 100000 gives
        // 100000.0.
        return contractFactor == null ? 1.0 : contractFactor.doubleValue();
    }

    /**
     * Returns the currency code
     * 
     * @return string representation of the instrument's currency code
     */
    public final String getCurrencyCode() {
        // An empty string until set; the setter also accepts null.
        return currencyCode;
    }

    /**
     * @return the decimalFullPip
     */
    public final byte getDecimalFullPip() {
        return decimalFullPip;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only the id, symbol and type; the name, sizes and all other settings are
        // ignored. A null argument fails the instanceof check and gives false.
        if (!(obj instanceof Instrument)) {
            return false;
        }
        Instrument other = (Instrument) obj;

        if (other.getId() != this.getId()) {
            return false;
        }
        if (!Objects.equals(other.getSymbol(), this.getSymbol()))
            return false;

        if (other.getType() != this.getType())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getSymbol(), getType());
    }

    /**
     * @return the instrument name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return number of decimal places for this instrument
     */
    public final byte getDecimals() {
        return decimals;
    }

    /**
     * @return the DefaultOrderSize
     */
    public BigDecimal getDefaultOrderSize() {
        return this.defaultOrderSize;
    }

    /**
     * @return the instrument's id
     */
    public final int getId() {
        return id;
    }

    /**
     * @return the minimum order size
     */
    public final BigDecimal getMinOrderSize() {
        return minOrderSize;
    }

    /**
     * @return the instrument's subtype
     */
    public final Integer getSubType() {
        return subType;
    }

    /**
     * @return the instrument's symbol
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * @return the instrument's type
     */
    public final int getType() {
        return type;
    }

    /**
     * Sets the name
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the wide price
     */
    public final BigDecimal getWidePrice() {
        return widePrice;
    }

    /**
     * @return string presentation of the instrument
     */
    @Override
    public String toString() {
        // The name, the multiple-of-minimum flag and the currency are not included in this text.
        return "Instrument [id=" + getId() + 
                ", symbol=" + symbol + 
                ", decimals=" + decimals + 
                ", decimalFullPip=" + decimalFullPip + 
                ", widePrice=" + widePrice + 
                ", minOrderSize=" + minOrderSize + 
                ", defaultOrderSize=" + defaultOrderSize + 
                ", typeID =" + getType() + 
                ", subType =" + getSubType() + 
                ", currencyCode =" + getCurrencyCode() +
                ", contractFactor=" + getContractFactor() + "]";
    }

    /**
     * @return true if the order size results as a multiple of the minimum order size (otherwise
     *         false)
     */
    public final boolean isMultipleOfMinOrderSize() {
        return multipleOfMinOrderSize;
    }

    /**
     * @param contractFactor the contractFactor to set
     */
    public void setContractFactor(BigDecimal contractFactor) {
        this.contractFactor = contractFactor;
    }

    /**
     * @param currencyCode the currencyCode to set
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * @param decimalFullPip the decimalFullPip to set
     */
    public void setDecimalFullPip(byte decimalFullPip) {
        this.decimalFullPip = decimalFullPip;
    }
}
