/*
 * Checks one string and reports whether it passes.
 */
package unnamed;

public interface Validator
{
    boolean check(final String p0);
}
