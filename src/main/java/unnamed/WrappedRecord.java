/*
 * Wraps an OrderDetails with type code 19 and an extra int code. Most getters read the record:
 * getTitle returns its currency and getDescription its symbol, while getCode returns the code
 * given to the constructor.
 */
package unnamed;

public class WrappedRecord extends TypedCode {
    public final OrderDetails record;
    public final int code2;

    public WrappedRecord(OrderDetails record, int code) {
        super((byte)19);
        this.record = record;
        this.code2 = code;
    }

    public boolean isActive() {
        return this.record.getActive();
    }

    public String getName() {
        return this.record.getName();
    }

    public OrderDetails getRecord() {
        return this.record;
    }

    public int getCode() {
        return this.code2;
    }

    public String getTitle() {
        return this.record.getCurrency();
    }

    public String getDescription() {
        return this.record.getSymbol();
    }

    public int getCount() {
        return this.record.getCount();
    }
}
