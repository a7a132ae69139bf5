/*
 * Names the supported cache types as fixed component constants, each tied to the RedisNode class,
 * and maps a type string to its constant.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.ZIComponent;
import com.zoho.zic.za.cache.redis.RedisNode;
import com.zoho.zic.za.vo.ClusterNode;

public final class CacheComponent extends ZIComponent<ZICCacheClusterNode> {

	private CacheComponent(String componentName, Class<?> superInstance) {
		super(componentName, superInstance);
	}
	
	@Override
	public Class<?>[] getDefaultConstructorTypes() {
		return new Class<?>[]{String.class, CacheComponentImpl.class, ClusterNode.class};
	}

	/**
	 * Matches ignoring case; "hypermem" shares the Redis node class, while "tarantool", any other
	 * string and null all give null.
	 */
	public static CacheComponent getComponent(String cacheType) {
		if("redis".equalsIgnoreCase(cacheType)) {
			return CacheComponent.REDIS;
		}
		else if("hypermem".equalsIgnoreCase(cacheType)){
			return CacheComponent.HYPERMEM; 
		}
		else if("tarantool".equalsIgnoreCase(cacheType)) {
			return null;
		}
		return null;
	}
	
	public static final CacheComponent REDIS = new CacheComponent("redis", RedisNode.class);
	public static final CacheComponent HYPERMEM = new CacheComponent("hypermem", RedisNode.class);
}
