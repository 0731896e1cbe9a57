/*
 * Reduces compareTo to fixed codes: 1 when s1 sorts after s2, 0 when before, and -1 when equal or
 * either is null.
 */
package unnamed;

public abstract class StringCompare {

    public static int compareStrings(String s1, String s2) {
        if(s1 != null && s2 != null) {
            int result = s1.compareTo(s2);

            if(result > 0) {
                return 1;
            }

            if(result < 0) {
                return 0;
            }
        }

        return -1;
    }

}
