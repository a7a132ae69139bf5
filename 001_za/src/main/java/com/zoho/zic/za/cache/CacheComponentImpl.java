/*
 * Binds a cache component to the node implementation class that serves it and the ClusterHash used
 * with it; JEDIS pairs REDIS with JedisNodeImpl and ClusterHashImpl and is what CacheHandler
 * returns by default.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.ZIComponentImpl;
import com.zoho.zic.za.cache.impl.ClusterHashImpl;
import com.zoho.zic.za.cache.redis.impl.JedisNodeImpl;

public final class CacheComponentImpl extends ZIComponentImpl<ZICCacheClusterNode> {
	
	private ClusterHash hash;

	public CacheComponentImpl(CacheComponent comp, Class<? extends ZICCacheClusterNode> impl, ClusterHash hash) {
		super(comp, impl);
		this.hash = hash;
	}
	
	public ClusterHash getClusterHash() {
		return hash;
	}
	
	public static final CacheComponentImpl JEDIS = new CacheComponentImpl(CacheComponent.REDIS, JedisNodeImpl.class, new ClusterHashImpl());
}
