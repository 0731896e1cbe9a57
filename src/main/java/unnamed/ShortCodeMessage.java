/*
 * Holds a type code, two flags, an array of short values, and a table mapping short codes to
 * names. A parallel array records each code in the order it was first named. The values and codes
 * arrays each have their own lock and are replaced rather than changed in place.
 */
package unnamed;

import java.util.Hashtable;

public class ShortCodeMessage extends TypedCode {
    public static boolean useAlternateCodes = false;

    public int type;
    public boolean flag;
    public boolean secondaryFlag;

    public Object valuesLock;
    public Object codesLock;
    public short shortValues[];
    public short codes[];
    public Hashtable namesByCode;


    public ShortCodeMessage(int code) {
        super((byte) 2);
        type = code;
        valuesLock = new Object();
        codesLock = new Object();
        shortValues = new short[0];
        codes = new short[0];
        namesByCode = new Hashtable();
    }

    @Override
    public ShortCodeMessage clone() {
        // The constructor sets type from code, so type is reassigned next. The arrays and the name
        // table are copied, and the copy gets fresh lock objects.
        ShortCodeMessage res = new ShortCodeMessage(code);
        res.type = type;
        res.shortValues = new short[shortValues.length];
        System.arraycopy(shortValues, 0, res.shortValues, 0, shortValues.length);
        res.codes = new short[codes.length];
        System.arraycopy(codes, 0, res.codes, 0, codes.length);
        res.namesByCode = new Hashtable(namesByCode);
        res.flag = flag;
        res.secondaryFlag = secondaryFlag;
        return res;
    }

    public short[] getCodes() {
        synchronized (codesLock) {
            return codes;
        }
    }

    public String getName(short c) {
        String res = (String) namesByCode.get(new Short(c));
        // With useAlternateCodes set, a missing name for code 6 falls back to the name stored
        // under 10. Anything still missing yields N/A.
        if (useAlternateCodes && c == 6 && res == null)
            res = (String) namesByCode.get(new Short((short) 10));
        if (res == null)
            res = "N/A";
        return res;
    }

    public short[] getValues() {
        synchronized (valuesLock) {
            return shortValues;
        }
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void addCode(short code) {
        synchronized (codesLock) {
            // Copy-on-write: an array already returned by getCodes stays unchanged, at the cost of
            // one full copy for each added code.
            short[] old = codes;
            codes = new short[old.length + 1];
            System.arraycopy(old, 0, codes, 0, old.length);
            codes[codes.length - 1] = code;
        }
    }

    public int getType() {
        return type;
    }

    public void putName(short code, String name) {
        // Only a code not already in the table is appended, so naming a code again replaces the
        // name without duplicating the code.
        if (namesByCode.put(new Short(code), name) == null)
            addCode(code);
    }

    public void setValues(short[] shortValues) {
        synchronized (valuesLock) {
            this.shortValues = shortValues;
        }
    }

}
