/*
 * Builds the cache key string for a value, optionally prefixed by a cluster name, and carries the
 * shard key, the null-caching flag and the expiry used when storing.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.ZICKey;

public class CacheKey extends ZICKey<String>{
    
    private final String clusterName; 
    /**
     * Stays true unless a constructor is given false.
     */
    private boolean isNullCachable = true; // default value
    /**
     * The value -1 is the default when no expiry is given.
     */
    private int expiry = -1;
    private String shardKey;
    private static final String KEY_SEPARATOR = "_";
    public CacheKey(String key) {
        this(key, null);
    }
    
    public CacheKey(String key, String cluster) {
        this(key, cluster, null);
    }
    
    public CacheKey(String key, String cluster, String shardKey) {
        this(key, cluster, shardKey, true );
    }
    
    public CacheKey(String key, String cluster, String shardKey, boolean isNullCachable) {
        this(key, cluster, shardKey, isNullCachable, -1);
    }
    
    public CacheKey(String key, String cluster, String shardKey, boolean isNullCachable, int expiry) {
        // The key must be non-null, since it is lowercased here. The cluster name is lowercased
        // too, but the shard key is kept as given.
        super(key.toLowerCase());
        this.clusterName = cluster != null ? cluster.toLowerCase() : null;
        this.shardKey = shardKey;
        this.isNullCachable = isNullCachable;
        this.expiry = expiry;
    }

    public String getComputedKey() {
        // For example, key "User42" with cluster "Sess" gives "sess_user42", and with no cluster
        // gives "user42". This string selects the node inside a shard.
        return clusterName != null ? (clusterName + KEY_SEPARATOR + key) : key;
    }
    public byte[] getComputedKeyBytes() {
        // String.getBytes() uses the platform default charset.
        return getComputedKey().getBytes();
    }
    public String getCluster() {
        return clusterName;
    }
    public String getShardKey() {
        return this.shardKey;
    }
    public boolean hasShardKey() {
        // Decides whether Cache asks its handler for a shard or goes straight to the default one.
        return this.getShardKey() != null;
    }
    public CacheKey setShardKey(String shardKey) {
        this.shardKey = shardKey;
        return this;
    }
    public boolean isNullCachable() {
        return this.isNullCachable;
    }
    public CacheKey setExpiry(int expiry) {
        this.expiry = expiry;
        return this;
    }
    public int getExpiry() {
        return this.expiry;
    }
}
