/*
 * Holds an id, a value, a limit and a one-byte flag, with accessors, value equality and a readable
 * text form. equals requires the exact same runtime class and compares all four fields. hashCode
 * mixes only id, value and limit, so records that differ only in flag are unequal but can share a
 * hash. toString lets subclasses add fields through appendExtra.
 */
package unnamed;

public class BaseValueRecord {

    public int id;

    public double value, limit;
    public byte flag;

    public BaseValueRecord() {
        flag = 0;
    }

    public BaseValueRecord(byte flag) {
        this.flag = flag;
    }

    /**
     * True when both references are identical, including both null, or when a.equals(b); the int
     * id is boxed to Integer when passed here.
     */
    public boolean equalsSafe(Object a, Object b) {
        return a==b
                || a!=null && b!=null && a.equals(b);
    }

    public double getLimit() {
        return limit;
    }

    public int getId() {
        return id;
    }

    public byte getFlag() {
        return flag;
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean equals(Object o) {
        if (o==this) {
            return true;
        } else if (o==null || getClass() != o.getClass()) {
            return false;
        }

        BaseValueRecord rec = (BaseValueRecord) o;

        return equalsSafe(id, rec.id) &&
                flag == rec.flag &&
                value == rec.value &&
                limit == rec.limit;
    }

    public double getValue() {
        return value;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    @Override
    public int hashCode() {
        // For id 3 the seed is 1150; value and limit hashes are then folded in with multiplier 37.
        int result = 1147 + id;
        result = 37 * result + NumberUtils.hash(value);
        result = 37 * result + NumberUtils.hash(limit);
        return result;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Empty hook; text a subclass appends here lands after the limit and before the closing
     * bracket.
     */
    public void appendExtra(StringBuilder b) {
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(256);

        b.append(getTypeName()).append(' ')
                .append('[')
                .append("id=").append(id)
                .append(", val=").append(NumberUtils.format(value, 2, 2, null, false))
                .append(", lim=").append(NumberUtils.format(limit, 2, 2, null, false))
        ;
        appendExtra(b);
        return b.append(']').toString();
    }
}
