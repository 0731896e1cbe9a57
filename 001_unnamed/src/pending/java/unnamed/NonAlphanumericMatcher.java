package unnamed;

public class NonAlphanumericMatcher extends CharFilter
{
    @Override
    public boolean isSeparator(final char c) {
        return !Character.isAlphabetic((int)c) && !Character.isDigit(c);
    }
}
