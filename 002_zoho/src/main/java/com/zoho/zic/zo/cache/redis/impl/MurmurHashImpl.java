/*
 * Hashes a key's default-charset bytes with 64-bit MurmurHash, seed 0, and returns the absolute
 * value.
 */
package com.zoho.zic.zo.cache.redis.impl;

import com.zoho.jedis.v448.util.MurmurHash;
import com.zoho.zic.zo.cache.ClusterHash;

public class MurmurHashImpl implements ClusterHash {

    @Override
    public long getHash(String key) {
        return Math.abs(MurmurHash.hash64A(key.getBytes(), 0));
    }
}
