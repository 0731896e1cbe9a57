/*
 * Identifies an option by a string key and carries a value plus an Updater that feeds the key's
 * bytes and a given object into a MessageDigest. Equality and hashing use only the key, so two
 * options with the same key are equal whatever their values or updaters.
 */
package unnamed;

import java.security.MessageDigest;

public final class Option {
    private final String key;
    private final Updater updater;
    private final Object value;
    /**
     * UTF-8 bytes of the key, computed on first use. The field is volatile so other threads see
     * the cached array; two concurrent first calls at worst encode the same key twice.
     */
    private volatile byte[] keyBytes;

    private Option(String key, Object value, Updater updater) {
        this.key = Preconditions2.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions2.checkNotNull(updater);
    }

    public static <T> Option createWithUpdater(String key, Object value, Updater updater) {
        return new Option(key, value, updater);
    }

    public static Option createKey(String key) {
        return new Option(key, null, getEmptyUpdater());
    }

    public static <T> Option createWithValue(String key, T value) {
        return new Option(key, value, getEmptyUpdater());
    }

    private static Updater getEmptyUpdater()  {
        return EMPTY_UPDATER;
    }

    public Object getValue() {
        return value;
    }

    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(DigestableKey.UTF_8_CHARSET);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            final Option other = (Option) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void update(Object object, MessageDigest messageDigest) {
        // The object passed in here, not the stored value, is what the updater digests.
        updater.update(getKeyBytes(), object, messageDigest);
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    public interface Updater {
        void update(byte[] keyBytes, Object value, MessageDigest messageDigest);
    }

    /**
     * Shared no-op, so options created without an updater add nothing to the digest.
     */
    private static final Updater EMPTY_UPDATER = new Updater() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
            // Do nothing.
        }
    };
}
