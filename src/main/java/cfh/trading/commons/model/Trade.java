/*
 * Represents one executed trade as public mutable fields with getters and setters, storing amounts
 * and prices as doubles and dates as long millisecond values. tradeSide holds a byte taken from
 * the Order.OrderSide codes, and tradeTypeId holds a TradeType code. compareTrades, used by
 * compareTo, orders trades by trade date and then puts close-rollover and then open-rollover
 * trades first within a date. After that it orders by execution time and id, while equals and
 * hashCode depend on id alone.
 */
package cfh.trading.commons.model;

import cfh.trading.commons.utils.DateUtils;

public class Trade implements Cloneable, Comparable {

    /**
     * Cached from Order.OrderSide so callers can compare tradeSide with a plain byte: 0 for buy, 1
     * for sell.
     */
    public static final byte SIDE_BUY_CODE = Order.OrderSide.SIDE_BUY.getCode();
    public static final byte SIDE_SELL_CODE = Order.OrderSide.SIDE_SELL.getCode();
    /**
     * Shared zero-length array, so callers can return no trades without allocating a new array.
     */
    public static final Trade[] NO_TRADES = new Trade[0];

    public int id;
    public Integer sourceAcctId;
    public Integer targetAcctId;

    public Integer orderId;
    public String clientOrderId;
    public byte tradeSide;
    public int instrumentId;
    public double amount;
    public double price;
    public Double commission;
    public String commissionCcy;

    /**
     * tradeDate, valueDate and executionTime are millisecond values, which toString formats
     * through DateUtils.formatMillis.
     */
    public long tradeDate;
    public long valueDate;
    public long executionTime;

    public String settlementAcct;
    public String clientRef;
    public String extClientId;
    public byte tradeTypeId;
    /**
     * Every new Trade starts with track 1, the same default the Order constructor sets.
     */
    public int track = 1;

    public Double sourceAccConvPrice;
    public Double rol;

    public Integer appId;

    public int getTrack() {
        return track;
    }

    public long getTradeDate() {
        return this.tradeDate;
    }

    public byte getTradeSide() {
        return this.tradeSide;
    }

    public byte getTradeTypeId() {
        return tradeTypeId;
    }

    public long getValueDate() {
        return this.valueDate;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setClientRef(String clientRef) {
        this.clientRef = clientRef;
    }

    public void setClientOrderId(String clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public void setCommissionCcy(String commissionCcy) {
        this.commissionCcy = commissionCcy;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public void setExtClientId(String extClientId) {
        this.extClientId = extClientId;
    }

    public void setSettlementAcct(String settlementAcct) {
        this.settlementAcct = settlementAcct;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstrumentId(int instrumentId) {
        this.instrumentId = instrumentId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRol(Double rol) {
        this.rol = rol;
    }

    public void setSourceAccConvPrice(Double sourceAccConvPrice) {
        this.sourceAccConvPrice = sourceAccConvPrice;
    }

    public void setSourceAcctId(Integer sourceAcctId) {
        this.sourceAcctId = sourceAcctId;
    }

    public void setTargetAcctId(Integer targetAcctId) {
        this.targetAcctId = targetAcctId;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public void setTradeDate(long tradeDate) {
        this.tradeDate = tradeDate;
    }

    /**
     * Shallow copy via Object.clone. The fields are primitives or immutable Integer, Double and
     * String values, so the copy shares no mutable state. Trade implements Cloneable, so the null
     * return is not reached for this class.
     */
    @Override
    public Trade clone() {
        try {
            return (Trade) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void setTradeSide(byte tradeSide) {
        this.tradeSide = tradeSide;
    }

    public void setTradeTypeId(byte tradeTypeId) {
        this.tradeTypeId = tradeTypeId;
    }

    public void setValueDate(long valueDate) {
        this.valueDate = valueDate;
    }

    @Override
    public int compareTo(Object o) {
        return compareTrades((Trade) o);
    }

    /**
     * A null argument sorts after this trade, and a matching id returns 0 before any other field
     * is compared. Otherwise the earlier tradeDate comes first, then a CLOSE_ROLLOVER trade
     * precedes any other type, then an OPEN_ROLLOVER trade precedes the rest, then the earlier
     * executionTime, then the lower id.
     */
    public int compareTrades(Trade trade2) {
        if (trade2 == null)
            return -1;
        if (this.id == trade2.getId())
            return 0;
        if (this.tradeDate < trade2.tradeDate)
            return -1;
        else if (this.tradeDate > trade2.tradeDate)
            return 1;
        // For example, with the same tradeDate, this trade as CLOSE_ROLLOVER (code 5) and the
        // other as OPEN_ROLLOVER (code 4), this check returns -1, so the close rollover is placed
        // before the open one.
        if (this.tradeTypeId == Trade.TradeType.CLOSE_ROLLOVER.getCode() && trade2.getTradeTypeId() != Trade.TradeType.CLOSE_ROLLOVER.getCode())
            return -1;
        if (this.tradeTypeId != Trade.TradeType.CLOSE_ROLLOVER.getCode() && trade2.getTradeTypeId() == Trade.TradeType.CLOSE_ROLLOVER.getCode())
            return 1;
        // Reached only when both or neither trade is CLOSE_ROLLOVER. If both are, these two checks
        // also fail and executionTime decides.
        if (this.tradeTypeId == Trade.TradeType.OPEN_ROLLOVER.getCode() && trade2.getTradeTypeId() != Trade.TradeType.OPEN_ROLLOVER.getCode())
            return -1;
        if (this.tradeTypeId != Trade.TradeType.OPEN_ROLLOVER.getCode() && trade2.getTradeTypeId() == Trade.TradeType.OPEN_ROLLOVER.getCode())
            return 1;
        if (this.executionTime < trade2.executionTime)
            return -1;
        else if (this.executionTime > trade2.executionTime)
            return 1;

        // Subtracting ids gives the tie-break sign. Equal ids were handled above, and int
        // subtraction of two different values is never 0, so this never returns 0.
        return id - trade2.getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // Compares runtime classes, so a Trade and an instance of a Trade subclass are never
        // equal, even when they share an id.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Trade target = (Trade) obj;

        return (getId() == target.getId());
    }

    public double getAmount() {
        return this.amount;
    }

    public Integer getAppId() {
        return this.appId;
    }

    public String getClientRef() {
        return this.clientRef;
    }

    @Override
    public int hashCode() {
        // Returns id, consistent with equals.
        return getId();
    }

    public String getClientOrderId() {
        return this.clientOrderId;
    }

    public Double getCommission() {
        return commission;
    }

    public String getCommissionCcy() {
        return this.commissionCcy;
    }

    public double getCommissionValue() {
        // Reports a missing commission as 0 instead of throwing.
        return commission != null ? commission.doubleValue() : 0;
    }

    public long getExecutionTime() {
        return this.executionTime;
    }

    public String getExtClientId() {
        return this.extClientId;
    }

    public String getSettlementAcct() {
        return this.settlementAcct;
    }

    public int getId() {
        return this.id;
    }

    public int getInstrumentId() {
        return this.instrumentId;
    }

    public Integer getOrderId() {
        return this.orderId;
    }

    public double getPrice() {
        return this.price;
    }

    /**
     * The rol entry appears only when rol is non-null. The trade and value dates use a
     * year-month-day pattern and the execution time a pattern down to milliseconds.
     */
    public String toString() {
        return "id: " + getId() +
                ", sourceAcctID: " + getSourceAcctId() +
                ", targetAcctID: " + getTargetAcctId() +
                ", orderID: " + getOrderId() +
                ", clientOrderID: " + getClientOrderId() +
                ", tradeSide: " + getTradeSide() +
                ", instrumentID: " + getInstrumentId() +
                ", amount: " + getAmount() +
                ", price: " + getPrice() +
                ", commission: " + getCommission() +
                ", commissionCcy: " + getCommissionCcy() +
                ", tradeDate: " + DateUtils.formatMillis(getTradeDate(), DateUtils.DatePattern.yyyy_MM_dd) +
                ", valueDate: " + DateUtils.formatMillis(getValueDate(), DateUtils.DatePattern.yyyy_MM_dd) +
                ", executionTime: " + DateUtils.formatMillis(getExecutionTime(), DateUtils.DatePattern.yyyy_MM_dd_HH_mm_ss_SSS) +
                ", track: " + getTrack() +
                ", appId: " + getAppId() +
                ", extClientId: " + getExtClientId() +
                ", sourceAccConvPrice: " + getSourceAccConvPrice() +
                ", tradeTypeId: " + tradeTypeId +
                (rol != null ? ", rol: " + rol : "");
    }

    public Double getRol() {
        return rol;
    }

    public Double getSourceAccConvPrice() {
        return sourceAccConvPrice;
    }

    public Integer getSourceAcctId() {
        return sourceAcctId;
    }

    public Integer getTargetAcctId() {
        return targetAcctId;
    }

    /**
     * Each code equals the constant's position in declaration order, 0 through 15, so VALUES[code]
     * yields the constant for a valid code. Unlike the Order enums, TradeType keeps no code map.
     */
    public enum TradeType {
        UNKNOWN((byte) 0),
        ONLINE_TRADE((byte) 1),
        ROLLOVER((byte) 2),
        CORRECTION((byte) 3),
        OPEN_ROLLOVER((byte) 4),
        CLOSE_ROLLOVER((byte) 5),
        MANUAL((byte) 6),
        CLOSE_REALIZING((byte) 7),
        OPEN_REALIZING_PL((byte) 8),
        A_BOOK((byte) 9),
        UNKNOWN2((byte) 10),
        ALLOCATED_TRADE((byte) 11),
        LIQUIDATION_TRADE((byte) 12),
        TRANSFORMED((byte) 13),
        GIVE_UP((byte) 14),
        MANUAL_GIVE_UP((byte) 15);

        /**
         * Caches values() once, because each call to values() returns a new array.
         */
        public static TradeType[] VALUES = TradeType.values();
        private byte value;

        TradeType(byte value) {
            this.value = value;
        }

        public byte getCode() {
            return value;
        }
    }

}
