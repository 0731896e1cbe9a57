/*
 * Parses a string as a signed long in a given radix, returning null instead of throwing when the
 * text is empty, is a lone sign, contains a non-digit or overflows; parseLong applies radix 10.
 */
package unnamed;

public abstract class NumberParsingKt extends ParserBase {
    public static Long parseLong(String str) {
        Preconditions.checkNotNullParameter(str, "<this>");
        return parseLongOrNull(str, 10);
    }

    public static final Long parseLongOrNull(String str, int radix) {
        Preconditions.checkNotNullParameter(str, "<this>");
        RadixUtils.checkRadix(radix);
        int length = str.length();
        if (length == 0) {
            return null;
        }
        int index = 0;
        char firstChar = str.charAt(0);
        // A first character below '0' can only be a sign; '-' allows values down to
        // Long.MIN_VALUE, while '+' or no sign caps the magnitude at Long.MAX_VALUE through a
        // limit of -Long.MAX_VALUE.
        int compare = Preconditions.compare(firstChar, 48);
        long limit = -9223372036854775807L;
        boolean negative;
        if (compare < 0) {
            negative = true;
            if (length == 1) {
                return null;
            }
            if (firstChar == '-') {
                limit = Long.MIN_VALUE;
                index = 1;
            } else {
                if (firstChar != '+') {
                    return null;
                }
                negative = false;
                index = 1;
            }
        } else {
            negative = false;
        }
        // The value is accumulated as a negative number so that Long.MIN_VALUE fits;
        // the initial bound is Long.MIN_VALUE / 36, safe for any radix.
        long result = 0L;
        long limitBeforeMul = -256204778801521550L;
        for (; index < length; index++) {
            int digit = RadixUtils.digitOf(str.charAt(index), radix);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                // The coarse bound is relaxed only once, to limit / radix; dropping below it again
                // means the next multiplication would overflow.
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / radix;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long scaled = result * radix;
            long digitValue = digit;
            // Rejects overflow on the final step: for "9223372036854775808" the running value
            // -922337203685477580 times 10, minus 8, falls below -Long.MAX_VALUE, so null, while
            // "-9223372036854775808" lands exactly on Long.MIN_VALUE.
            if (scaled < limit + digitValue) {
                return null;
            }
            result = scaled - digitValue;
        }
        return negative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
