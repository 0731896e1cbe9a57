/*
 * Matches any character that is neither a Unicode letter nor a digit.
 */
package unnamed;

public class NonAlphanumericMatcher extends CharFilter
{
    @Override
    public boolean matches(final char c) {
        return !Character.isAlphabetic((int)c) && !Character.isDigit(c);
    }
}
