/*
 * Plain record of a title, subtitle, level, timestamp, amount and flags, built through the nested
 * Builder. The builder collects values in its own fields. build copies them into a new OrderRecord
 * through the static setters, which assign a field and return the value they set. Fields never
 * given to the builder keep Java defaults: null for strings and zero for numbers.
 */
package unnamed;

public class OrderRecord {
    public String title;
    public String subtitle;
    public int level;
    public long timestamp;
    public long amount;
    public byte flags;

    /**
     * The target is passed as the first argument; returning the value lets the call be used as an
     * expression.
     */
    public static long setTimestamp(OrderRecord orderRecord, long timestamp) {
        orderRecord.timestamp = timestamp;
        return timestamp;
    }

    public static String setSubtitle(OrderRecord orderRecord, String subtitle) {
        orderRecord.subtitle = subtitle;
        return subtitle;
    }

    public static int setLevel(OrderRecord orderRecord, int level) {
        orderRecord.level = level;
        return level;
    }

    public static long setAmount(OrderRecord orderRecord, long amount) {
        orderRecord.amount = amount;
        return amount;
    }

    public static String setTitle(OrderRecord orderRecord, String title) {
        orderRecord.title = title;
        return title;
    }

    public static byte setFlags(OrderRecord orderRecord, byte flags) {
        orderRecord.flags = flags;
        return flags;
    }

    public static Builder builder() {
        // Same as Builder.create(); each call returns a fresh builder.
        return Builder.create();
    }

    public static final class Builder {
        public String title;
        public String subtitle;
        public int level;
        public long timestamp;
        public long amount;
        public byte flags;

        public static Builder create() {
            return new Builder();
        }

        /**
         * Each call makes a new record from the current values, so one builder can produce several
         * records, and later builder changes do not affect records already built.
         */
        public OrderRecord build() {
            OrderRecord orderRecord1 = new OrderRecord();
            OrderRecord.setTimestamp(orderRecord1, this.timestamp);
            OrderRecord.setSubtitle(orderRecord1, this.subtitle);
            OrderRecord.setLevel(orderRecord1, this.level);
            OrderRecord.setAmount(orderRecord1, this.amount);
            OrderRecord.setTitle(orderRecord1, this.title);
            OrderRecord.setFlags(orderRecord1, this.flags);
            return orderRecord1;
        }

        /**
         * Each setter returns this for chaining. For example,
         * builder().title("A").level(2).build() gives title "A", level 2 and defaults for every
         * other field.
         */
        public Builder level(int level2) {
            this.level = level2;
            return this;
        }

        public Builder title(String title2) {
            this.title = title2;
            return this;
        }

        public Builder amount(long amount2) {
            this.amount = amount2;
            return this;
        }

        public Builder flags(byte flags2) {
            this.flags = flags2;
            return this;
        }

        public Builder timestamp(long timestamp2) {
            this.timestamp = timestamp2;
            return this;
        }

        public Builder subtitle(String subtitle2) {
            this.subtitle = subtitle2;
            return this;
        }
    }

    public int getLevel() {
        return this.level;
    }

    public String getTitle() {
        return this.title;
    }

    public long getAmount() {
        return this.amount;
    }

    public byte getFlags() {
        return this.flags;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getSubtitle() {
        return this.subtitle;
    }
}
