/*
 * Joins two cache keys, a source key and a signature, into one composite key whose digest,
 * equality and hash all cover both parts, always in that order.
 */
package unnamed;

import java.security.MessageDigest;

public final class DataCacheKey implements CacheKey {
    public final CacheKey sourceKey;
    public final CacheKey signature;

    public DataCacheKey(CacheKey sourceKey, CacheKey signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The source key feeds the digest first, so the same pair swapped would digest
        // differently.
        this.sourceKey.updateDigest(messageDigest);
        this.signature.updateDigest(messageDigest);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataCacheKey)) {
            return false;
        }
        DataCacheKey dataCacheKey = (DataCacheKey) other;
        return this.sourceKey.equals(dataCacheKey.sourceKey) && this.signature.equals(dataCacheKey.signature);
    }

    @Override
    public int hashCode() {
        // For part hashes 2 and 5 this gives 2*31+5 = 67, while the swapped pair gives 5*31+2 =
        // 157.
        return (this.sourceKey.hashCode() * 31) + this.signature.hashCode();
    }

    @Override
    public String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }
}
