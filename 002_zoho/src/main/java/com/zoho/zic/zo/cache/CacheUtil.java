/*
 * Static entry points that resolve the service's Cache on each call, creating it on first use, and
 * forward pool, shard, node and handler operations to it.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.cache.redis.RedisNode;

public class CacheUtil {

    public static ZICCacheCluster getCacheCluster(String serviceName, String poolName) throws CacheException{
        return Cache.getInstance(serviceName).getCacheCluster(poolName);
    }
    private static ZICCacheClusterNode getCorrectNode(String serviceName, String poolName, CacheKey key) throws CacheException {
        return Cache.getInstance(serviceName).getCorrectNode(poolName, key);
    }
    public static ZICClusterShard getClusterShard(String serviceName, String poolName, CacheKey key) throws CacheException {
        return Cache.getInstance(serviceName).getClusterShard(poolName, key);
    }
    
    public static RedisNode getRedisNode(String serviceName, String poolName, CacheKey key) throws CacheException {
        // A null node from Cache passes through the cast as null.
        return (RedisNode) getCorrectNode(serviceName, poolName, key);
    }
    public static void setCacheHandler(String serviceName, Class<? extends CacheHandler> handler) throws Exception {
        Cache.getInstance(serviceName).setCacheHandler(handler);
    }
    /**
     * The boolean result of Cache.clearPool is dropped here.
     */
    public static void clearPool(String serviceName, String poolName) {
        Cache.getInstance(serviceName).clearPool(poolName);
    }
    public static boolean notifyAgents(String serviceName, String poolName) {
        return Cache.getInstance(serviceName).clearPoolInAgent(poolName);
    }
    public static void resetInstance(String serviceName) {
        Cache.resetInstance(serviceName);
    }
    
    
    /**
     * True for a non-null value whose string form ZICUtil treats as the null marker, or which
     * ZICUtil.isValid accepts.
     */
    public static boolean isValidFromCache(Object value) {
        return value != null && (ZICUtil.isNullValue(value.toString()) || ZICUtil.isValid(value));
    }

}
