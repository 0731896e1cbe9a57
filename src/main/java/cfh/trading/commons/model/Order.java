/*
 * Holds the state of one trading order as public mutable fields with getters and setters, and
 * defines the byte-coded enums for side, type, duration, execution instruction and contingency.
 * Prices are kept twice: as BigDecimal fields and as double mirrors (priceValue, stopPriceValue,
 * limitPriceValue, trailPriceValue). Only the matching setters refresh the mirrors, so code that
 * writes a BigDecimal field directly leaves its mirror stale. compareByPrice, and compareTo
 * through it, orders instances by priceValue, while equals and hashCode depend on orderId alone.
 * Each enum registers its constants in a static code map as they are constructed, and fromCode
 * reads that map.
 */
package cfh.trading.commons.model;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Comparable is used raw, so compareTo accepts any Object and throws ClassCastException for
 * anything that is not an Order.
 */
public class Order implements Comparable, Cloneable {

    /**
     * The three constants are the same BigDecimal.ZERO instance under different names, and the
     * constructor uses them to default money fields.
     */
    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal ZERO_PRICE = ZERO;
    public static final BigDecimal ZERO_LIMIT = ZERO_PRICE;

    public int orderId;
    public int accountId;
    public String clientOrderId;
    public OrderType type;
    public OrderSide side;
    public int instrumentId;
    public Instrument instrument;
    /**
     * Double mirror of price, written only by setPrice; compareByPrice reads this value rather
     * than price.
     */
    public double priceValue;
    public double stopPriceValue;
    public double limitPriceValue;

    /**
     * Written only by setTrailPrice, and only when it is given a non-null value.
     */
    public double trailPriceValue;
    public double trailAmount;
    public OrderDuration duration;
    public Timestamp expiry;
    public Timestamp orderTime;
    public OrderSide parentSide;
    public Integer relatedOrder1;
    public Integer relatedOrder2;

    public String extClientId;

    public BigDecimal amount;
    public BigDecimal price;

    public BigDecimal filled;

    public BigDecimal avgPrice;
    public BigDecimal priceLevel2;
    public OrderExecInstruction execInstruction;
    public OrderContingentType contingentType;
    public boolean relatedToPosition;
    public Integer appId;

    public int track;

    public boolean pending;

    public boolean verifiedInOms;
    public BigDecimal stopPrice;
    public BigDecimal limitPrice;
    public BigDecimal trailPrice;

    /**
     * Starts every BigDecimal amount and price field at zero, so the double mirrors, which default
     * to 0.0, agree with them. It also sets no exec instruction and a stand-alone contingency,
     * while type, side, duration, instrument and the identifiers stay null or 0 until set.
     */
    public Order() {
        this.amount = BigDecimal.ZERO;
        this.price = BigDecimal.ZERO;
        this.filled = ZERO;
        this.avgPrice = ZERO_PRICE;
        this.priceLevel2 = BigDecimal.ZERO;
        this.execInstruction = OrderExecInstruction.EXEC_INSTRUCTION_NONE;
        this.contingentType = OrderContingentType.CONTINGENT_TYPE_STAND_ALONE;
        this.relatedToPosition = false;
        this.stopPrice = BigDecimal.ZERO;
        this.limitPrice = BigDecimal.ZERO;
        this.trailPrice = BigDecimal.ZERO;
        this.track = 1;
        this.pending = false;
        this.verifiedInOms = false;
    }

    public Integer getRelatedOrder1() {
        return this.relatedOrder1;
    }

    public Integer getRelatedOrder2() {
        return this.relatedOrder2;
    }

    public OrderSide getSide() {
        return this.side;
    }

    public double getStopPriceValue() {
        return stopPriceValue;
    }

    public double getTrailPriceValue() {
        return trailPriceValue;
    }

    public double getLimitPriceValue() {
        return limitPriceValue;
    }

    public int getTrack() {
        return track;
    }

    public double getTrailAmount() {
        return this.trailAmount;
    }

    public OrderSide getParentSide() {
        return parentSide;
    }

    public OrderType getType() {
        return this.type;
    }

    /**
     * Maps the four order types to display names. type must be set, because switching on a null
     * enum throws NullPointerException. UNKNOWN is returned only for a constant the switch does
     * not list.
     */
    public String getTypeName() {
        String name = "UNKNOWN";
        switch (type) {
            case TYPE_MARKET:
                name = "Market";
                break;
            case TYPE_STOP:
                name = "Stop";
                break;
            case TYPE_LIMIT:
                name = "Limit";
                break;
            case TYPE_STOP_LIMIT:
                name = "Stop_Limit";
                break;
        }
        return name;
    }

    public boolean isRelatedToPosition() {
        return this.relatedToPosition;
    }

    /**
     * Each constant carries a byte code that fromCode maps back, so fromCode((byte) 1) returns
     * SIDE_SELL and a code with no constant returns null.
     */
    public enum OrderSide {

        SIDE_BUY((byte) 0),
        SIDE_SELL((byte) 1),
        INVALID_SIDE((byte) -1);
        private byte value;
        /**
         * Left without an initializer because enum constants are built before static field
         * initializers run; an initializer here would replace the map the constructors had already
         * filled.
         */
        public static Map codeLookup;

        /**
         * Creates a new instance of OrderSide
         */
        OrderSide(byte value) {
            this.value = value;
            // Registers this constant under its code as a boxed Byte, the same key type fromCode
            // looks up with.
            lookup().put(new Byte(value), this);
        }

        public static OrderSide fromCode(byte code) {
            return (OrderSide) lookup().get(new Byte(code));
        }

        /**
         * Creates the map on first use, which happens inside the first constant's constructor, and
         * returns that same map on every later call.
         */
        public static Map lookup() {
            if (codeLookup == null) {
                codeLookup = new HashMap();
            }
            return codeLookup;
        }

        public byte getCode() {
            return value;
        }

    }

    /**
     * Uses the same self-registering code map as OrderSide; the codes run 0 to 3 in declaration
     * order.
     */
    public enum OrderType {
        TYPE_MARKET((byte) 0),
        TYPE_STOP((byte) 1),
        TYPE_LIMIT((byte) 2),
        TYPE_STOP_LIMIT((byte) 3);
        private byte value;
        public static Map codeLookup;

        /**
         * Creates a new instance of OrderType
         */
        OrderType(byte value) {
            this.value = value;
            lookup().put(new Byte(value), this);
        }

        public static OrderType fromCode(byte code) {
            return (OrderType) lookup().get(new Byte(code));
        }

        public static Map lookup() {
            if (codeLookup == null) {
                codeLookup = new HashMap();
            }
            return codeLookup;
        }

        public byte getCode() {
            return value;
        }
    }

    /**
     * Same code-map scheme as OrderSide, with codes 0 to 4 in declaration order.
     */
    public enum OrderDuration {
        DURATION_IOC((byte) 0),
        DURATION_FOK((byte) 1),
        DURATION_DAY((byte) 2),
        DURATION_GTD((byte) 3),
        DURATION_GTC((byte) 4);
        private byte value;
        public static Map codeLookup;

        /**
         * Creates a new instance of OrderDuration
         */
        OrderDuration(byte value) {
            this.value = value;
            lookup().put(new Byte(value), this);
        }

        public static OrderDuration fromCode(byte code) {
            return (OrderDuration) lookup().get(new Byte(code));
        }

        public static Map lookup() {
            if (codeLookup == null) {
                codeLookup = new HashMap();
            }
            return codeLookup;
        }

        public byte getCode() {
            return value;
        }
    }

    /**
     * Registers its codes, 1 and 2, in its map like the other enums but has no fromCode or
     * getCode, so lookup() is the only way to resolve a code.
     */
    public enum OrderExecInstruction {
        EXEC_INSTRUCTION_NONE((byte) 1),
        EXEC_INSTRUCTION_ALL_OR_NOTHING((byte) 2);
        private byte value;
        public static Map codeLookup;

        OrderExecInstruction(byte value) {
            this.value = value;
            lookup().put(new Byte(value), this);
        }

        public static Map lookup() {
            if (codeLookup == null) {
                codeLookup = new HashMap();
            }
            return codeLookup;
        }
    }

    /**
     * Same code-map scheme as OrderSide, with codes 1 to 5 in declaration order.
     */
    public enum OrderContingentType {
        CONTINGENT_TYPE_STAND_ALONE((byte) 1),
        CONTINGENT_TYPE_IF_DONE_MASTER((byte) 2),
        CONTINGENT_TYPE_IF_DONE_SLAVE((byte) 3),
        CONTINGENT_TYPE_OCO((byte) 4),
        CONTINGENT_TYPE_OCO_IF_DONE_SLAVE((byte) 5);
        private byte value;
        public static Map codeLookup;

        OrderContingentType(byte value) {
            this.value = value;
            lookup().put(new Byte(value), this);
        }

        public static OrderContingentType fromCode(byte code) {
            return (OrderContingentType) lookup().get(new Byte(code));
        }

        public static Map lookup() {
            if (codeLookup == null) {
                codeLookup = new HashMap();
            }
            return codeLookup;
        }

        public byte getCode() {
            return value;
        }
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setAvgPrice(BigDecimal avgPrice) {
        this.avgPrice = avgPrice;
    }

    public void setClientOrderId(String clientOrderId) {
        this.clientOrderId = clientOrderId;
    }

    public void setContingentType(OrderContingentType contingentType) {
        this.contingentType = contingentType;
    }

    public void setDuration(OrderDuration duration) {
        this.duration = duration;
    }

    /**
     * A null argument returns early and keeps whatever expiry was stored before.
     */
    public void setExpiry(Timestamp expiry) {
        if (expiry == null) {
            return;
        }
        // a zero timestamp clears the expiry
        if (expiry.getTime() == 0) {
            this.expiry = null;
        } else {
            this.expiry = expiry;
        }
    }

    public void setExtClientId(String extClientId) {
        this.extClientId = extClientId;
    }

    public void setFilled(BigDecimal filled) {
        this.filled = filled;
    }


    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setInstrumentId(int instrumentId) {

        this.instrumentId = instrumentId;
    }

    public void setOrderTime(Timestamp orderTime) {
        this.orderTime = orderTime;
    }


    /**
     * price must not be null, since doubleValue is called on it to refresh priceValue.
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
        priceValue = price.doubleValue();
    }

    @Override
    public int compareTo(Object o) {
        return compareByPrice((Order) o);
    }

    public void setPriceLevel2(BigDecimal priceLevel2) {
        this.priceLevel2 = priceLevel2;
    }

    /**
     * Makes a shallow copy through Object.clone, so the clone shares the Instrument, Timestamp and
     * BigDecimal objects with the original. Order implements Cloneable, so for this class the
     * catch branch, which logs and returns null, is not reached.
     */
    @Override
    public Order clone() {
        try {
            return (Order) super.clone();
        } catch (CloneNotSupportedException e) {
            Logger.getGlobal().log(Level.WARNING, e.toString());
        }
        return null;
    }

    public void setRelatedOrder1(Integer relatedOrder1) {
        this.relatedOrder1 = relatedOrder1;
    }

    @Override
    public boolean equals(Object obj) {
        // Only an object whose runtime class is exactly Order can be equal to this one. Two such
        // Orders with the same orderId are equal whatever their other fields hold.
        return obj != null
                && obj.getClass() == Order.class
                && orderId == ((Order) obj).orderId;
    }

    /**
     * Sorts by priceValue ascending, flipping the sign once for buy orders and once more for stop
     * and stop-limit types, using this order's side and type. For two buy limits at 1.10 and 1.20,
     * Double.compare gives -1, times -1 for buy, times 1 for limit, so 1.10 sorts after 1.20. As
     * buy stops, the extra -1 puts 1.10 first.
     */
    public int compareByPrice(Order other) {
        int result = Double.compare(priceValue, other.priceValue)
                * (side == OrderSide.SIDE_BUY ? -1 : 1)
                * (type == OrderType.TYPE_STOP || type == OrderType.TYPE_STOP_LIMIT ? -1 : 1); // inverse for stops

        // Equal prices fall back to orderId, so the lower id comes first and distinct orders at
        // the same price do not compare as 0.
        return result == 0 ? orderId - other.orderId : result;
    }

    public void setRelatedOrder2(Integer relatedOrder2) {
        this.relatedOrder2 = relatedOrder2;
    }

    public int getAccountId() {
        return this.accountId;
    }

    public void setRelatedToPosition(boolean relatedToPosition) {
        this.relatedToPosition = relatedToPosition;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setSide(OrderSide side) {
        this.side = side;
    }

    @Override
    public int hashCode() {
        // Uses orderId alone, matching equals.
        return orderId;
    }

    /**
     * Treats a null amount as 0 instead of throwing.
     */
    public double getAmountValue() {
        return amount == null ? 0 : amount.doubleValue();
    }

    /**
     * A null stopPrice is stored, but stopPriceValue keeps its previous number.
     */
    public void setStopPrice(BigDecimal stopPrice) {
        this.stopPrice = stopPrice;
        if (stopPrice != null) {
            this.stopPriceValue = stopPrice.doubleValue();
        }
    }

    public Integer getAppId() {
        return appId;
    }

    /**
     * Unlike setStopPrice and setLimitPrice, a null argument changes neither trailPrice nor
     * trailPriceValue.
     */
    public void setTrailPrice(BigDecimal trailPrice) {
        if (trailPrice != null) {
            this.trailPrice = trailPrice;
            trailPriceValue = trailPrice.doubleValue();
        }
    }

    public BigDecimal getAvgPrice() {
        return this.avgPrice;
    }

    /**
     * A null limitPrice is stored, but limitPriceValue keeps its previous number.
     */
    public void setLimitPrice(BigDecimal limitPrice) {
        this.limitPrice = limitPrice;
        if (limitPrice != null) {
            this.limitPriceValue = limitPrice.doubleValue();
        }
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public String getClientOrderId() {
        return this.clientOrderId;
    }

    public void setTrailAmount(double trailAmount) {
        this.trailAmount = trailAmount;
    }

    public OrderContingentType getContingentType() {
        return this.contingentType;
    }

    public void setParentSide(OrderSide parentSide) {
        this.parentSide = parentSide;
    }

    public OrderDuration getDuration() {
        return this.duration;
    }

    public void setType(OrderType type) {
        this.type = type;
    }

    public Timestamp getExpiry() {
        return this.expiry;
    }

    public String getExtClientId() {
        return this.extClientId;
    }

    public BigDecimal getFilled() {
        return this.filled;
    }

    /**
     * Treats a null filled amount as 0 instead of throwing.
     */
    public double getFilledValue() {
        return filled == null ? 0 : filled.doubleValue();
    }

    public int getOrderId() {
        return this.orderId;
    }

    public int getInstrumentId() {

        return this.instrumentId;
    }

    /**
     * Calls getTypeName and type.equals, so type must be set. The trail amount appears only for
     * TYPE_STOP. Any side or parent side other than SIDE_BUY, including null and INVALID_SIDE,
     * prints as Sell.
     */
    public String toString() {
        return "id: " + getOrderId() +
                "| type: " + getTypeName() + " " + (type.equals(OrderType.TYPE_STOP) ? "trail: " + trailAmount : "") + " " + (getSide() == OrderSide.SIDE_BUY ? "Buy" : "Sell") +
                "(" + (getParentSide() == OrderSide.SIDE_BUY ? "Buy" : "Sell") + ")" +
                "| instr: " + getInstrumentId() +
                "| amount: " + amount +
                "| price: " + price +
                "| accountID: " + getAccountId() +
                "| clientOrderID: " + getClientOrderId() +
                "| extClientID: " + getExtClientId() +
                "| duration: " + getDuration() +
                "| expiry: " + getExpiry() +
                "| orderTime: " + getOrderTime() +
                "| filled: " + filled +
                "| avgPrice: " + avgPrice +
                "| priceLevel2: " + getPriceLevel2() +
                "| relatedToPosition: " + relatedToPosition +
                "| contingentType: " + contingentType +
                "| relatedOrder1: " + relatedOrder1 +
                "| relatedOrder2: " + relatedOrder2 +
                "| track = " + track +
                "| verifiedInOms = " + verifiedInOms +
                "| appID = " + appId;
    }

    public Timestamp getOrderTime() {
        return this.orderTime;
    }

    public double getPriceValue() {
        return priceValue;
    }

    public BigDecimal getPriceLevel2() {
        return this.priceLevel2;
    }

}
