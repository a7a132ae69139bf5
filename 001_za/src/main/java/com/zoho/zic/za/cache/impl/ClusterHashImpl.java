package com.zoho.zic.za.cache.impl;

import com.zoho.zic.za.cache.ClusterHash;
import com.zoho.zic.za.jedis.util.MurmurHash;

/**
 * MurmurHash64A of the key (seed 0), made non-negative, matched against the nodes' ranges.
 */
public class ClusterHashImpl implements ClusterHash {

	@Override
	public long getHash(String key) {
		return Math.abs(MurmurHash.hash64A(key.getBytes(), 0));
	}
}
