/*
 * Keeps one Cache per service name in a static map, and inside each one builds a ZICCacheCluster
 * per pool on first use from the cluster config that ZICHandler returns. A lookup runs from pool
 * name to cluster, then to a shard chosen by the CacheHandler from the key's shard key (or the
 * default shard), then to the node that owns the key's computed key. Builds for one pool name
 * share a lock. A failed build is turned into a per-pool exception that is rethrown on every
 * lookup, with its logging throttled. resetInstance and clearPool destroy clusters, so the next
 * lookup builds them again.
 */
package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.CaseInsensitiveKeyMap;
import com.zoho.zic.zo.Component;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.vo.CacheCluster;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class Cache extends Component {
    private static final Logger LOGGER =  Logger.getLogger(Cache.class.getName());
    // One Cache per service name; only touched from the synchronized static methods below.
    private static Map<String, Cache> instanceMap = new CaseInsensitiveKeyMap<>();
    
    // Pool name to built cluster; a pool gets its entry on its first getCacheCluster call.
    private Map<String, ZICCacheCluster> clusterMap= new CaseInsensitiveKeyMap<>();
    private CacheHandler cacheHandler = new DefaultCacheHandler();
    private Cache(String serviceName) throws CacheException {
        super(serviceName);
    }
    
    // Destroys every pool of the removed instance. The next getInstance builds a fresh Cache with
    // a DefaultCacheHandler, so a handler set through setCacheHandler has to be set again.
    static synchronized void resetInstance(String serviceName) {
        Cache instance = instanceMap.remove(serviceName);
        if(instance != null) {
            instance.clearAllPools();
        }
    }
    // Creates the Cache on the first request for a service. A constructor failure is rethrown
    // unchecked and nothing is stored, so the next call tries again.
    static synchronized Cache getInstance(String serviceName) {
        if(!instanceMap.containsKey(serviceName)) {
            synchronized (Cache.class) {
                try {
                    instanceMap.put(serviceName, new Cache(serviceName));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return instanceMap.get(serviceName);
    }
    // Replaces the handler for this service only. It calls the public no-argument constructor,
    // so the handler class needs one.
    final Cache setCacheHandler(Class<? extends CacheHandler> handlerClass) throws Exception {
        cacheHandler = handlerClass.getConstructor().newInstance();
        return this;
    }
    CacheHandler getAgentHandler() {
       return cacheHandler;
    }
    ZICHandler getZICHandler() {
        return ZICHandler.getInstance();
    }
    String getClientName() {
        return getZICHandler().getServiceName();
    }
    
    
    // Rejects an invalid pool name with C103, builds the cluster on first use, and throws C102
    // through cacheNotInited when no cluster is available.
    ZICCacheCluster getCacheCluster(String poolName) throws CacheException {
        if(!ZICUtil.isValid(poolName)) {
            throw new CacheException(CacheException.CacheErrorCode.C103);
        }
        if(!clusterMap.containsKey(poolName)) {
            // The lock is on the interned lowercased name, so two threads asking for the same pool,
            // in any case, do not both build it. Different pools can still build in parallel.
            synchronized (poolName.toLowerCase().intern()) {
                // Checked again under the lock because another thread may have finished the build
                // while this one waited.
                if(clusterMap.get(poolName) == null) {
                    try {
                        clusterMap.put(poolName, initCacheCluster(poolName));
                        LOGGER.log(Level.INFO, "Cache inited for service {0} and pool {1}", new Object[]{this.serviceName, poolName});
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "Exception while initing the poolName {0}",poolName);
                        LOGGER.log(Level.WARNING, null, e);
                        // The failure is logged and the pool gets a null entry, which the null
                        // check below reports as not inited.
                        clusterMap.put(poolName, null);
                    }
                }
            }
        }
        ZICCacheCluster cluster = clusterMap.get(poolName);
        if(cluster == null) {
            cacheNotInited(poolName, new CacheException(CacheException.CacheErrorCode.C102));
        }
        return clusterMap.get(poolName);
    }
    
    // The shard name stays null when the key has no shard key or the handler answers null, and
    // getShard maps null or an unknown name to the default shard.
    ZICClusterShard getClusterShard(String poolName, CacheKey key) throws CacheException {
        ZICCacheCluster cluster = getCacheCluster(poolName);
        String shardName = null;
        if(key.hasShardKey()) {
            shardName = cacheHandler.getShardName(poolName, cluster.getShardNames(), key.getShardKey());
        }
        return cluster.getShard(shardName);
    }
    
    ZICCacheClusterNode getCorrectNode(String poolName, CacheKey key) throws CacheException {
        ZICClusterShard shard = getClusterShard(poolName, key);
        if(shard != null) {
            return shard.getCorrectNode(key.getComputedKey());
        }
        return null;
    }
    // Unlike getClusterShard, a key without a shard key yields the literal DEFAULT_SHARD name. A
    // null answer from the handler is still returned as null.
    String getShardName(String poolName, CacheKey key) throws CacheException{
        ZICCacheCluster cluster = getCacheCluster(poolName);
        String shardName = CacheConstants.DEFAULT_SHARD;
        if(key.hasShardKey()) {
            shardName = cacheHandler.getShardName(poolName, cluster.getShardNames(), key.getShardKey());
        }
        return shardName;
    }
    
    // Minutes between repeated log lines per pool: 15 * 60 * 1000 = 900,000 ms.
    private static final int TIME_INTERVAL = 15;
    private ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, CacheException> exceptionMap = new ConcurrentHashMap<>();
    // The first exception recorded for a pool is kept and rethrown on every later call. It is
    // logged at most once per interval: logged at t=0, a call at t=600,000 ms stays silent and one
    // at t=900,001 ms logs again. A stored time of -1 counts as never logged.
    private void cacheNotInited(String poolName, CacheException ex) throws CacheException {
        CacheException e = exceptionMap.get(poolName);
        if(e == null) {
            e = ex;
            exceptionMap.put(poolName, e);
        }
        Long lastLoggedTime = lastLoggedTimeMap.get(poolName);
        if(lastLoggedTime == null || lastLoggedTime == -1 || System.currentTimeMillis() > (lastLoggedTime + TIME_INTERVAL * 60 * 1000L)) {
            LOGGER.log(Level.INFO, e.getMessage());
            lastLoggedTimeMap.put(poolName, System.currentTimeMillis());
        }
        throw e;
    }
    private void clearAllPools() {
        // Destroys each non-null cluster, then empties the map so later lookups rebuild.
        if(clusterMap != null) {
            for(String poolName : clusterMap.keySet()) {
                ZICCacheCluster cluster = clusterMap.get(poolName);
                if(cluster != null) {
                    cluster.destroy();
                    LOGGER.log(Level.INFO, "Cleared pool {0} for service {1}", new Object[]{cluster.getClusterName(), this.serviceName});
                }
            }
            clusterMap.clear();
        }
        
    }
    // Returns true only when a non-null cluster was removed and destroyed. A pool with no entry or
    // a null entry gives false.
    boolean clearPool(String poolName) {
        if(clusterMap != null && clusterMap.containsKey(poolName)) {
            ZICCacheCluster cluster = clusterMap.remove(poolName);
            if(cluster != null) {
                cluster.destroy();
                LOGGER.log(Level.INFO, "Cleared pool {0} for service {1}", new Object[]{cluster.getClusterName(), this.serviceName});
                return true;
            }
        }
        return false;
    }
    // Delegates to the handler; the DefaultCacheHandler answers false.
    boolean clearPoolInAgent(String poolName) {
        if(cacheHandler != null) {
            return cacheHandler.notifyAgents(poolName);
        }
        return false;
    }
    
    // A null config becomes C104. CacheExceptions from the ZICCacheCluster constructor, such as
    // C109 or C107, pass through unchanged, and any other error is wrapped as C101.
    ZICCacheCluster initCacheCluster(String poolName) throws CacheException {
        try {
            CacheCluster cluster = getZICHandler().getCacheCluster(this.serviceName, poolName);
            if(cluster == null) {
                throw new CacheException(CacheException.CacheErrorCode.C104);
            }
            return new ZICCacheCluster(this.serviceName, cluster);
        } catch(CacheException e) {
            throw e;
        } catch(Exception e) {
            throw new CacheException(CacheException.CacheErrorCode.C101, e);
        }
    }
    
}
