/*
 * Joins two digestable keys into one cache key. Digest, equality and hash each use both parts,
 * always sourceKey first and then signature, so two keys match only when both parts match.
 */
package unnamed;

import java.security.MessageDigest;

public final class DataCacheKey implements DigestableKey {
    public final DigestableKey sourceKey;
    public final DigestableKey signature;

    public DataCacheKey(DigestableKey sourceKey, DigestableKey signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Order matters: swapping the parts gives a different digest.
        this.sourceKey.updateDigest(messageDigest);
        this.signature.updateDigest(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DataCacheKey) {
            DataCacheKey other = (DataCacheKey) o;
            return this.sourceKey.equals(other.sourceKey) && this.signature.equals(other.signature);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.sourceKey.hashCode();
        // For example, part hashes 2 and 5 give 31 * 2 + 5 = 67.
        result = 31 * result + this.signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }
}
