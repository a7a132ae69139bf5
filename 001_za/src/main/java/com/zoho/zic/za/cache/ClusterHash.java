/*
 * Turns a key string into a long hash value; node key ranges compare long values.
 */
package com.zoho.zic.za.cache;

public interface ClusterHash {
	
	public long getHash(String key);
}
