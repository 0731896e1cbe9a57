/*
 * Null-safe emptiness test; a string of only whitespace counts as non-empty.
 */
package unnamed;

public abstract class StringUtils {
    public static boolean isNullOrEmpty(String paramString) {
        return (paramString == null) || (paramString.isEmpty());
    }
}
