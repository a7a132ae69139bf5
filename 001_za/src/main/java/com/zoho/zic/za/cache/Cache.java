/*
 * Keeps one cache registry per service name and, inside it, one lazily built cluster per pool
 * name. Callers reach it through CacheUtil. getCacheCluster builds a pool's cluster on first use
 * from the configuration returned by ZICHandler's cache API. The node lookups then route a
 * CacheKey either by the pluggable CacheHandler's shard mapping or by the cluster's key ranges. A
 * failed build stores null for the pool and surfaces as C102, logged at most once per pool every
 * fifteen minutes.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.CaseInsensitiveKeyMap;
import com.zoho.zic.za.Component;
import com.zoho.zic.za.ZICHandler;
import com.zoho.zic.za.ZICUtil;
import com.zoho.zic.za.vo.CacheCluster;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Cache extends Component {
	
	private static final Logger LOGGER = Logger.getLogger(Cache.class.getName());
	
	/**
	 * Shared by all services; the shown code only adds entries, and only in getInstance.
	 */
	private static Map<String, Cache> instanceMap = new CaseInsensitiveKeyMap<>();
	/**
	 * Pool name to built cluster; a null value marks a pool whose build failed.
	 */
	private Map<String, ZICCacheCluster> clusterMap = new CaseInsensitiveKeyMap<>();
	/**
	 * Starts as DefaultCacheHandler, which maps no shard keys, so routing uses key ranges until
	 * setCacheHandler installs another handler.
	 */
	private CacheHandler cacheHandler = new DefaultCacheHandler();
	
	private static final int TIME_INTERVAL = 15;
	
	private Cache(String serviceName) throws CacheException {
		super(serviceName);
	}
	
	/**
	 * Holds the class lock for the whole check and put, so concurrent first calls for one service
	 * create a single Cache; a constructor failure is rethrown unchecked.
	 */
	static synchronized Cache getInstance(String serviceName) {
		if(! instanceMap.containsKey(serviceName)) {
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
	
	/**
	 * Expects the handler class to expose a public no-argument constructor, which is invoked.
	 */
	final Cache setCacheHandler(Class<? extends CacheHandler> handlerClass) throws Exception {
		// Affects this service only; if the class has no public no-argument constructor, this
		// throws before the current handler is replaced.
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

	String getDefaultNodeName(String cluster) {
		return cacheHandler.getDefaultNodeName(cluster);
	}
	
	/**
	 * Rejects invalid names with C103, builds the cluster once, and throws C102 when no cluster is
	 * available.
	 */
	ZICCacheCluster getCacheCluster(String poolName) throws CacheException {
		if(! ZICUtil.isValid(poolName)) {
			throw CacheException.C103;
		}
		if(! clusterMap.containsKey(poolName)) {
			// Interning gives every thread the same lock object for pool names that differ only in
			// case, and different pools do not block each other; the inner get repeats the check
			// because another thread may have finished the build while this one waited.
			synchronized (poolName.toLowerCase().intern()) {
				if(clusterMap.get(poolName)==null) {
					try {
						ZICCacheCluster cacheConfig = initCacheCluster(poolName);
						clusterMap.put(poolName, cacheConfig);
					} catch (Exception e) {
						LOGGER.log(Level.WARNING, "Exception while initing the poolName "+poolName, e);
						// The null entry makes the check below send this call to cacheNotInited
						// instead of returning null.
						clusterMap.put(poolName, null);
					}
				}
			}
		}
		ZICCacheCluster cluster = clusterMap.get(poolName);
		if(cluster == null) {
			cacheNotInited(poolName); //throws exception
		}
		return clusterMap.get(poolName);
	}
	
	/**
	 * Uses the handler's node for the shard key when the handler names one, else the cluster's
	 * range lookup on the computed key; a handler name that matches no node yields null without
	 * falling back.
	 */
	ZICCacheClusterNode getCorrectNode(String poolName, CacheKey key) throws CacheException {
		ZICCacheCluster cluster = getCacheCluster(poolName);
		if(cluster != null) {
			if(key.hasShardKey()) {
				String nodeName = cacheHandler.getNodeName(poolName, cluster.getNodeNames(), key.getShardKey());
				if(nodeName != null) {
					return cluster.getNode(nodeName);
				}
			}
			return cluster.getCorrectNode(key.getComputedKey());
		}
		return null;
	}
	
	/**
	 * Same routing as getCorrectNode, but the handler's name is returned as is, without checking
	 * that the cluster has such a node.
	 */
	String getNodeName(String poolName, CacheKey key) throws CacheException {
		ZICCacheCluster cluster = getCacheCluster(poolName);
		if(cluster != null) {
			if(key.hasShardKey()) {
				String nodeName = cacheHandler.getNodeName(poolName, cluster.getNodeNames(), key.getShardKey());
				if(nodeName != null) {
					return nodeName;
				}
			}
			return cluster.getCorrectNode(key.getComputedKey()).getNodeName();
		}
		return null;
	}
	
	ZICCacheClusterNode getNodeFromName(String poolName, String nodeName) throws CacheException {
		ZICCacheCluster cluster = getCacheCluster(poolName);
		if(cluster != null) {
			return cluster.getNode(nodeName);
		}
		return null;
	}
	
	private ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<String, Long>();
	private ConcurrentHashMap<String, CacheException> exceptionMap = new ConcurrentHashMap<String, CacheException>();
	private void cacheNotInited(String poolName) throws CacheException {
		CacheException e = exceptionMap.get(poolName);
		if(e==null) {
			e = CacheException.C102;
			exceptionMap.put(poolName, e);
		}
		Long lastLoggedTime = lastLoggedTimeMap.get(poolName);
		// Logs on the first failure or once 900000 ms have passed: logged at minute 0, a failure
		// at minute 10 is thrown silently and one at minute 16 is logged again.
		if(lastLoggedTime == null || lastLoggedTime==-1L || System.currentTimeMillis() > (lastLoggedTime+(1000 * 60 * TIME_INTERVAL))) {
			//15 mins
			LOGGER.log(Level.INFO, e.getMessage());
			lastLoggedTimeMap.put(poolName, System.currentTimeMillis());
		}
		throw e;
	}
	
	/**
	 * A null entry left by a failed build is removed too, returning false, which lets the next
	 * lookup retry the build.
	 */
	boolean clearPool(String poolName) {
		if(clusterMap!=null && clusterMap.containsKey(poolName)) {
			ZICCacheCluster cluster = clusterMap.remove(poolName);
			if(cluster!=null) {
				cluster.destroy();
				return true;
			}
						
		}
		return false;
	}
	
	/**
	 * CacheExceptions such as C104 here or C107 from ZICCacheCluster pass through unchanged; any
	 * other failure becomes a fresh C101 carrying the cause.
	 */
	ZICCacheCluster initCacheCluster(String poolName) throws CacheException {
		try {
			CacheCluster cluster = getZICHandler().getCacheAPI().getCacheCluster(serviceName, poolName);
			if(cluster == null) {
				throw CacheException.C104;
			}
			return new ZICCacheCluster(serviceName, cluster);
		}
		catch(CacheException e) {
			throw e;
		}
		catch(Exception e) {
			throw CacheException.C101.setThrowable(e);
		}
	}
}
