package unnamed;

/**
 * Argument checks that return the checked value, so they can be used inline.
 */
public final class Preconditions2 {

    private Preconditions2() {
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    /** A null or empty string is refused. */
    public static String checkNotEmpty(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException("must not be empty");
        }
        return value;
    }
}
