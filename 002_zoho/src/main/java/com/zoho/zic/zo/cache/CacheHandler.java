package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.ZICAgentConstants;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for handling cache specific methods
 *
 */
public abstract class  CacheHandler {
    private static final Logger LOGGER  = Logger.getLogger(CacheHandler.class.getName());
    /**
     * Returns null in this base class, so every key goes to the default shard. shardNames lists
     * the cluster's shard names in order.
     */
    public String getShardName(String poolName, List<String> shardNames, String shardKey) {
        return null;
    }
    // notifies all agents to clear the given pool
    public abstract boolean notifyAgents(String poolName);
    
    /**
     * Only REDIS gets JEDIS, which is null if it failed to load. Other types, and a null
     * component, get null.
     */
    public CacheComponentImpl getCacheComponentImpl(CacheComponent component){
        try {
            if(component.getComponentType()!=ZICAgentConstants.ComponentType.REDIS) {
                return null;
            }
            return CacheComponentImpl.JEDIS; 
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception when returning cacheNodeImpl", e);
            return null;
        }
    }
}
