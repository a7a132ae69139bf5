/*
 * Defines the cache component kinds and maps a cache type name to one of them. Redis and Hypermem
 * are both backed by RedisNode with ClusterNode configs, and any other name yields null.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZIComponent;
import com.zoho.zic.zo.cache.redis.RedisNode;
import com.zoho.zic.zo.vo.CacheNode;
import com.zoho.zic.zo.vo.ClusterNode;

public final class CacheComponent extends ZIComponent<ZICCacheNode> {
    
    /**
     * Used as the third constructor type when the constructor is given null.
     */
    private Class<?> nodeClass = CacheNode.class;
    private CacheComponent(ZICAgentConstants.ComponentType componentType, Class<?> superInstance, Class<?> nodeClass) {
        super(componentType, superInstance);
        if(nodeClass != null) {
            this.nodeClass = nodeClass;
        }
    }
    
    @Override
    public Class<?> [] getDefaultConstructorTypes(){
        return new Class[]{String.class, CacheComponentImpl.class, nodeClass};    
    }

    /**
     * Matches case-insensitively on the component type name. Tarantool and unknown names both
     * return null.
     */
    public static CacheComponent getComponent(String cacheType) {
        
        if(ZICAgentConstants.ComponentType.REDIS.getName().equalsIgnoreCase(cacheType)) {
            return REDIS;
        } else if(ZICAgentConstants.ComponentType.HYPERMEM.getName().equalsIgnoreCase(cacheType)) {
            return HYPERMEM;
        } else if(ZICAgentConstants.ComponentType.TARANTOOL.getName().equalsIgnoreCase(cacheType)) {
            return null;
        }
        return null;
    }
    public static final CacheComponent REDIS = new CacheComponent(ZICAgentConstants.ComponentType.REDIS, RedisNode.class, ClusterNode.class);
    public static final CacheComponent HYPERMEM = new CacheComponent(ZICAgentConstants.ComponentType.HYPERMEM, RedisNode.class, ClusterNode.class);
}
