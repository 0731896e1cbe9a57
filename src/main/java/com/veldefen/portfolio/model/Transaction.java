/*
 * Holds one immutable holding entry, copied once from a Builder whose fields start at Java
 * defaults (null type and strings, zero numbers). Because the private constructor copies each
 * field, changing or reusing the Builder after build() leaves earlier transactions as they were.
 * getAmount turns the unsigned quantity into a signed change by type, and getCost spreads the
 * commission over the quantity. getDate/getTime, date/time and notes/note are pairs that read or
 * set the same field, and getName returns the label.
 */
package com.veldefen.portfolio.model;

/**
 * One entry of a portfolio holding: a buy, a sell or a watch, with its quantity, price, time, commission and notes.
 * Built through {@link Builder}; immutable.
 */
public class Transaction {

    public enum Type {
        BUY,
        SELL,
        WATCH
    }

    private final Type type;
    private final double quantity;
    private final double price;
    private final double stopPrice;
    private final long time;
    private final double commission;
    private final String currency;
    private final String note;
    private final String label;

    private Transaction(Builder b) {
        this.type = b.type;
        this.quantity = b.quantity;
        this.price = b.price;
        this.stopPrice = b.stopPrice;
        this.time = b.time;
        this.commission = b.commission;
        this.currency = b.currency;
        this.note = b.note;
        this.label = b.label;
    }

    public Type getType() {
        return type;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    /** The time of the transaction, in milliseconds. */
    public long getTime() {
        return time;
    }

    /**
     * Same value as getTime; both read the one time field.
     */
    public long getDate() {
        return time;
    }

    public double getCommission() {
        return commission;
    }

    public String getCurrency() {
        return currency;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns the value set through Builder.label, not a separate name field.
     */
    public String getName() {
        return label;
    }

    /** The quantity that the transaction adds to the holding: positive for a buy, negative for a sell, none for a watch. */
    public double getAmount() {
        // Example: a BUY of 10 gives 10 and a SELL of 10 gives -10. A WATCH, or a type never set
        // (null), falls through to 0.0.
        if (type == Type.BUY) {
            return quantity;
        }
        if (type == Type.SELL) {
            return -quantity;
        }
        return 0.0;
    }

    /** The cost of one unit: the price with the commission spread over the quantity. */
    public double getCost() {
        // Example: price 50, commission 10 and quantity 4 give 50 + 10 / 4 = 52.5. A zero quantity
        // returns the bare price so the double division never runs.
        return quantity == 0.0 ? price : price + commission / quantity;
    }

    /**
     * Each build() call makes a new Transaction from the current setter values, so one Builder can
     * produce several entries.
     */
    public static class Builder {
        private Type type;
        private double quantity;
        private double price;
        private double stopPrice;
        private long time;
        private double commission;
        private String currency;
        private String note;
        private String label;

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder quantity(double quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder price(double price) {
            this.price = price;
            return this;
        }

        public Builder stopPrice(double stopPrice) {
            this.stopPrice = stopPrice;
            return this;
        }

        public Builder time(long time) {
            this.time = time;
            return this;
        }

        /**
         * Alias for time(long); both write the same field.
         */
        public Builder date(long date) {
            return time(date);
        }

        public Builder commission(double commission) {
            this.commission = commission;
            return this;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        /**
         * Alias for note(String).
         */
        public Builder notes(String notes) {
            return note(notes);
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
