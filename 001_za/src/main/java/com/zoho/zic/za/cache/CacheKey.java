/*
 * Identifies a cache entry by a lowercased key, an optional lowercased cluster prefix and an
 * optional shard key used for node routing, plus a flag saying whether a null value may be cached.
 */
package com.zoho.zic.za.cache;

public class CacheKey {
	
	private final String key;
	private final String clusterName;
	private boolean isNullCachable = true;
	private String shardKey;
	
	private static final String KEY_SEPARATOR = "_";
	
	public CacheKey(String key) {
		this(key, null);
	}

	public CacheKey(String key, String cluster) {
		this(key, cluster, (String)null);
	}
	
	public CacheKey(String key, String cluster, String shardKey) {
		this(key, cluster, shardKey, true);
	}

	/**
	 * The key must be non-null or toLowerCase throws NullPointerException; the shard key keeps its
	 * case.
	 */
	public CacheKey(String key, String cluster, String shardKey, boolean isNullCachable) {
		this.clusterName = cluster!=null ? cluster.toLowerCase() : null;
		this.key = key.toLowerCase();
		this.shardKey = shardKey;
		this.isNullCachable = isNullCachable;
	}
	
	/**
	 * Key "User1" with cluster "Sess" gives "sess_user1", and without a cluster just "user1";
	 * Cache routes by this string when no shard node is chosen.
	 */
	public String getComputedKey() {
		return clusterName != null ? clusterName + CacheKey.KEY_SEPARATOR + key : key;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getCluster() {
		return clusterName;
	}
	
	public String getShardKey() {
		return shardKey;
	}
	
	public boolean hasShardKey() {
		return getShardKey() != null;
	}
	
	/**
	 * The only mutable field that affects routing; changing it after a lookup can send the same
	 * key to another node.
	 */
	public CacheKey setShardKey(String shardKey) {
		this.shardKey = shardKey;
		return this;
	}
	
	/**
	 * Encodes with the platform default charset, not CacheConstants.ENCODING.
	 */
	public byte[] getKeyBytes() {
		return getComputedKey().getBytes();
	}

	public boolean isNullCachable() {
		return isNullCachable;
	}
}
