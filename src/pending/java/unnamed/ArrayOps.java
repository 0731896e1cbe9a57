/*
 * Static facade over ArrayOpsCommon and ArrayOpsDsw: each method passes its arguments through
 * unchanged and returns the delegate's result without adding checks, so null, empty or
 * out-of-range input behaves exactly as in the helper that is called.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

public abstract class ArrayOps extends ArrayOpsDsw {
    public static List<Object> asList(Object[] objArr) {
        return ArrayOpsCommon.asList(objArr);
    }

    public static Object[] copyInto(Object[] objArr, Object[] objArr2, int i, int i2, int i3) {
        return ArrayOpsCommon.copyInto(objArr, objArr2, i, i2, i3);
    }

    public static Object[] copyRange(Object[] objArr, int i, int i2) {
        return ArrayOpsCommon.copyRange(objArr, i, i2);
    }

    public static void reverseRange(int[] iArr, int i, int i2, int i3) {
        ArrayOpsCommon.reverseRange(iArr, i, i2, i3);
    }

    /**
     * toList and toListCopy call ArrayOpsDsw while asList calls ArrayOpsCommon, so a change to one
     * helper does not reach the other.
     */
    public static List<Object> toList(Object[] objArr) {
        return ArrayOpsDsw.toList(objArr);
    }

    public static Object getOrNull(Object[] objArr, int i) {
        return ArrayOpsDsw.getOrNull(objArr, i);
    }

    /**
     * IOException is declared only because the delegate declares it.
     */
    public static String joinToString(Object[] objArr, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, ElementTransform transform, int mask, Object marker) throws IOException {
        return ArrayOpsDsw.joinToString(objArr, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static char single(char[] cArr) {
        return ArrayOpsDsw.single(cArr);
    }

    public static Object firstOrNull(Object[] objArr) {
        return ArrayOpsDsw.firstOrNull(objArr);
    }

    public static List<Object> toListCopy(Object[] objArr) {
        return ArrayOpsDsw.toListCopy(objArr);
    }
}
