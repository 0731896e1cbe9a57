/*
 * Wraps a non-null object as a key: equality and hash follow the wrapped object, and the digest is
 * fed the UTF-8 bytes of its toString.
 */
package unnamed;

import java.security.MessageDigest;

public final class ObjectKey implements DigestableKey {

    public final Object key;

    public ObjectKey(Object object) {

        this.key = Preconditions2.checkNotNull(object);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {

        // Two keys whose objects print the same text feed the same digest bytes, even when equals
        // tells them apart.
        messageDigest.update(key.toString().getBytes(DigestableKey.UTF_8_CHARSET));
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) obj;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {

        return key.hashCode();
    }

    @Override
    public String toString() {

        return "ObjectKey{" + "object=" + key + '}';
    }
}
