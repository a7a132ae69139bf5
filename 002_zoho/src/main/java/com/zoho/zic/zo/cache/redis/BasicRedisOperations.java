/*
 * Routes cache keys to Redis nodes and runs key-level commands on them, for subclasses that add
 * data-type operations. Single-key methods resolve one node through getNode and call it. Batch
 * deletes first group keys by node with groupNodes, then send one command per node. The pool and
 * service names set at construction pick the cluster for every lookup.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.cache.CacheComponent;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.CacheUtil;
import com.zoho.zic.zo.cache.ZICCacheClusterNode;
import com.zoho.zic.zo.cache.ZICClusterShard;
import com.zoho.zic.zo.cache.datatype.BasicOperations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicRedisOperations implements BasicOperations{
	protected String poolName=null;
	protected String serviceName=null;
	protected BasicRedisOperations(String pool, String serviceName) {
		this.poolName=pool;
		this.serviceName=serviceName;
	}

	/**
	 * A null key, or a key with no resolvable node, is rejected with a CacheException rather than
	 * returned as null, so callers can use the result directly.
	 */
	protected RedisNode getNode(CacheKey key) throws CacheException {
		if(key==null)
			throw new CacheException(CacheException.CacheErrorCode.CK101);
		RedisNode node= CacheUtil.getRedisNode(serviceName,poolName, key);
		if(node==null)
			throw new CacheException(CacheException.CacheErrorCode.C108);
		return node;
	}
	protected List<ZICCacheClusterNode> getNodes(String commonShardKey) throws CacheException {
		// The probe key carries only the common shard key, so the shard and its node list depend
		// on that value alone.
		ZICClusterShard shard=CacheUtil.getClusterShard(this.serviceName,this.poolName,new CacheKey("", null,commonShardKey));
		return shard.getNodeList();
	}
	
	/**
	 * Without a common shard key each key is routed on its own. With one, the shard's Redis nodes
	 * are scanned and a key goes to every node whose isCorrectNode accepts its computed key, so a
	 * key that no node accepts is left out. Null keys give an empty map.
	 */
	protected Map<RedisNode,List<CacheKey>> groupNodes(String commonShardKey,Collection<CacheKey> keys) throws CacheException{
		Map<RedisNode,List<CacheKey>> groupped = new HashMap<RedisNode,List<CacheKey>>();
		if(keys!=null){
			if(commonShardKey==null) {
				for(CacheKey key:keys) {
					RedisNode node = getNode(key);
					if(!groupped.containsKey(node))
						groupped.put(node,new ArrayList<CacheKey>());
					groupped.get(node).add(key);
				}
			}else {
				for(ZICCacheClusterNode node:getNodes(commonShardKey)) {
					if(node.getComponent()!=CacheComponent.REDIS)
						continue;
					List<CacheKey> grouppedKeys = new ArrayList<CacheKey>();
					for(CacheKey key:keys) {
						if(node.isCorrectNode(key.getComputedKey())) {
							grouppedKeys.add(key);
						}
					}
					// Nodes that match none of the keys get no entry, so callers send no empty
					// command.
					if(grouppedKeys.size()>0)
						groupped.put((RedisNode) node, grouppedKeys);
				}
			}
		}
		return groupped;
	}
	protected String[] convertToArray(Collection<String> elements) {
		return elements.toArray(new String[elements.size()]);
	}
	protected List<String> convertTolist(String...elements) {
		return Arrays.asList(elements);
	}


	@Override
	public void deleteKey(CacheKey key) throws CacheException {
		getNode(key).unlink(key);
	}

	@Override
	public void deleteKeys( CacheKey... keys) throws CacheException {
		deleteKeys(null,keys);
	}
	
	@Override
	public void deleteKeys(String commonShardKey, CacheKey... keys) throws CacheException {
			deleteKeys(commonShardKey, ZICUtil.convertTolist(keys));
	}
	@Override
	public void deleteKeys(List<CacheKey> keys) throws CacheException {
		deleteKeys(null,keys);
	}
	@Override
	public void deleteKeys(String commonShardKey, List<CacheKey> keys) throws CacheException {
		Map<RedisNode,List<CacheKey>> grouppedNodes = groupNodes(commonShardKey, keys);
		if(grouppedNodes!=null)
			for(Map.Entry<RedisNode,List<CacheKey>> grouppedNode:grouppedNodes.entrySet()) {
				// All keys for one node go in a single unlink call.
				grouppedNode.getKey().unlink(grouppedNode.getValue().toArray(new CacheKey[grouppedNode.getValue().size()]));
			}
	}
	@Override
	public boolean deleteKeySynchronously(CacheKey key) throws CacheException {
		return getNode(key).del(key);
	}
	@Override
	public void setTTL(CacheKey key, int ttl) throws CacheException {
		getNode(key).setex(key, ttl);
	}
	@Override
	public boolean isKeyExists(CacheKey key) throws CacheException {
		return getNode(key).exists(key);
	}
}
