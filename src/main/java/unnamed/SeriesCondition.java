/*
 * Holds the shared state of a series-based alert condition (offset and offset type, count, kind
 * and time-scale timestamp) and exposes it through getters and setters, while subclasses supply
 * copy.
 */
package unnamed;

import com.veldefen.alert.object.OffsetType;

public abstract class SeriesCondition extends AlertCondition implements Operand {

    public OffsetType offsetType;

    public double offset;

    public int count;
    public int kind;
    public long timestamp;

    /**
     * Kind starts at 1 unless a subclass changes it.
     */
    public SeriesCondition() {
        this.kind = 1;
    }

    @Override
    public void setTimeScale(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public abstract Operand copy();

    /**
     * Every subclass that does not override this reports condition version 5.
     */
    @Override
    public int getConditionVersion() {
        return 5;
    }

    public int getKind() {
        return this.kind;
    }

    @Override
    public double getOffset() {
        return this.offset;
    }

    @Override
    public OffsetType getOffsetType() {
        return this.offsetType;
    }

    public int getCount() {
        return this.count;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void setOffset(double offset) {
        this.offset = offset;
    }

    @Override
    public void setOffsetType(OffsetType offsetType) {
        this.offsetType = offsetType;
    }
}
