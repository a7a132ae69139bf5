package com.zoho.zic.zo.cache;

/**
 * Cluster Hashing
 *
 */
public interface ClusterHash {
    /**
     * The result is matched against node ranges. Long.MAX_VALUE falls in a range only if that
     * range ends at Long.MAX_VALUE.
     */
    long getHash(String key); // returns Hashcode for given Key
}
