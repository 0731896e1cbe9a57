package unnamed;

public abstract class Preconditions {

    /**
     * Unlike checkNotNull, a missing reference raises IllegalStateException naming the class.
     */
    public static void checkSet(Object ref, Class clazz) {
        if (ref == null)
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
    }

    /**
     * Returns the argument so the check can be used inline.
     */
    public static Object checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }

        return obj;
    }

    public static Object requireNonNull(Object obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }

        return obj;
    }
}
