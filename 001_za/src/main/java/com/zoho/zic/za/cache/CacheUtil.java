/*
 * Gives static entry points that resolve the per-service Cache and hand pool, node and handler
 * calls to it; the first call for a service creates that Cache.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.ZICHandler;
import com.zoho.zic.za.ZICUtil;
import com.zoho.zic.za.cache.redis.RedisNode;

public class CacheUtil {

	public static ZICCacheCluster getCacheCluster(String serviceName, String poolName) throws CacheException {
		return Cache.getInstance(serviceName).getCacheCluster(poolName);
	}
	
	private static ZICCacheClusterNode getCorrectNode(String serviceName, String poolName, CacheKey key) throws CacheException {
		return Cache.getInstance(serviceName).getCorrectNode(poolName, key);
	}
	
	static String getNodeName(String serviceName, String poolName, CacheKey key) throws CacheException {
		return Cache.getInstance(serviceName).getNodeName(poolName, key);
	}
	
	/**
	 * The cast throws ClassCastException if the chosen node is not a RedisNode; a null node is
	 * returned as null.
	 */
	public static RedisNode getRedisNode(String serviceName, String poolName, CacheKey key) throws CacheException {
		return (RedisNode) getCorrectNode(serviceName, poolName, key);
	}
	
	public static void setCacheHandler(String serviceName, Class<? extends CacheHandler> handler) throws Exception {
		Cache.getInstance(serviceName).setCacheHandler(handler);
	}
	
	private static ZICHandler getZICHandler() {
		return ZICHandler.getInstance();
	}
	
	public static boolean isInstrumentEnabled() {
		return getZICHandler().isInstrumentationEnabled();
	}
	
	static String getDefaultNodeName(String serviceName, String cluster) {
		return Cache.getInstance(serviceName).getDefaultNodeName(cluster);
	}
	
	/**
	 * The removal result is dropped, so callers cannot tell whether a pool was cleared.
	 */
	public static void clearPool(String serviceName, String poolName) {
		Cache.getInstance(serviceName).clearPool(poolName);
	}
	
	public static boolean isValidFromCache(Object value) {
		return (value != null && (ZICUtil.isNullValue(value.toString()) || ZICUtil.isValid(value)));
	}
}
