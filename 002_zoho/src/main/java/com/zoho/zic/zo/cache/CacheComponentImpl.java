/*
 * Builds the default Redis implementation once, in a static block, pairing the Jedis node class
 * with a Murmur hash that nodes use to place keys.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.ZIComponentImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class CacheComponentImpl extends ZIComponentImpl<ZICCacheNode>{
    
    private ClusterHash hash;
    public static final CacheComponentImpl JEDIS;
    private static final String MURMURHASHI_IMPL = "com.zoho.zic.zo.cache.redis.impl.MurmurHashImpl";
    static {
        CacheComponentImpl temp=null;
        try {
            // Takes the first declared constructor and calls it with no arguments, so that
            // constructor must take none.
            ClusterHash hash = (ClusterHash) Class.forName(MURMURHASHI_IMPL).getDeclaredConstructors()[0].newInstance();
            temp =new CacheComponentImpl(CacheComponent.REDIS, (Class) Class.forName("com.zoho.zic.zo.cache.redis.impl.JedisNodeImpl"), hash);
        }
        catch(Exception e) {
            // On any failure JEDIS ends up null, and handlers that return it hand back null.
            Logger.getLogger(CacheComponentImpl.class.getName()).log(Level.WARNING, " Failed to load default cache impl", e);
        }
        finally {
            JEDIS = temp;
        }
    }
    public CacheComponentImpl(CacheComponent comp, Class<? extends ZICCacheNode> impl, ClusterHash hash) {
        super(comp, impl);
        this.hash = hash;
    }
    // Read by ZICCacheClusterNode.isCorrectNode to hash keys into node ranges.
    public ClusterHash getClusterHash() {
        return hash;
    }
}
