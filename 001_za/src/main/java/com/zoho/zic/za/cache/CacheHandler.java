/*
 * Lets a service plug in shard routing, a fallback node and the implementation used for each cache
 * component; Cache holds one per service, set through setCacheHandler.
 */
package com.zoho.zic.za.cache;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CacheHandler {
	
	private static final Logger LOGGER = Logger.getLogger(CacheHandler.class.getName());
	
	/**
	 * Returning null from getNodeName makes Cache route by key ranges; returning null from
	 * getDefaultNodeName makes ZICCacheCluster fall back to its first node.
	 */
	public abstract String getNodeName(String cluster, List<String> nodes, String shardKey);
	public abstract String getDefaultNodeName(String clusterName);
	
	/**
	 * Only a component named REDIS, ignoring case, gets JEDIS; HYPERMEM, every other component and
	 * any exception give null.
	 */
	public CacheComponentImpl getCacheComponentImpl(CacheComponent component) {
		try {
			if(! component.getComponentName().equalsIgnoreCase("REDIS")) {
				return null;
			}
			return CacheComponentImpl.JEDIS;
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when returning cacheNodeImpl", e);
			return null;
		}
	};
}
