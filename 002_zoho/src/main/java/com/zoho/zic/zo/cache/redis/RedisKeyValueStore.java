/*
 * Implements string and byte key-value operations on Redis nodes. Single-key calls resolve one
 * node through getNode and forward to it; byte reads pass the key's computed bytes, while string
 * reads pass the CacheKey. Batch writes and reads split keys by node, either one key at a time or
 * by matching keys against the nodes of a common shard. They then send one mset or mget per node,
 * and reads merge the answers into one map. Overloads without a shard key pass null to the
 * shard-aware form.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.cache.CacheComponent;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.ZICCacheClusterNode;
import com.zoho.zic.zo.cache.datatype.KeyValueStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedisKeyValueStore extends BasicRedisOperations implements KeyValueStore{
	private RedisKeyValueStore(String pool,String serviceName) {
		super(pool, serviceName);
	}

	/**
	 * Returns a fresh instance on each call.
	 */
	public static RedisKeyValueStore getInstance(String pool, String serviceName) {
		return new RedisKeyValueStore(pool, serviceName);
	}

	@Override
	public void setValue(CacheKey key, byte[] value) throws CacheException {
		getNode(key).set(key, value);
	}

	@Override
	public void setValue(CacheKey key, String value) throws CacheException {
		getNode(key).set(key, value);
	}

	@Override
	public boolean setValueIfNotExists(CacheKey key, String value) throws CacheException { 
		return getNode(key).setnx(key, value);
	}

	@Override
	public boolean setValueIfNotExists(CacheKey key, byte[] value)
			throws CacheException { 
		return getNode(key).setnx(key, value);
	}

	@Override
	public void setValueSynchronously(CacheKey key, byte[] value) throws CacheException { 
		// Issues the same set call as setValue.
		getNode(key).set(key, value);
	}

	@Override
	public void setValueSynchronously(CacheKey key, String value) throws CacheException { 
		getNode(key).set(key, value);
	}

	@Override
	public byte[] getValueAsBytes(CacheKey key) throws CacheException { 
		return getNode(key).get(key.getComputedKeyBytes());
	}

	@Override
	public String getValueAsString(CacheKey key) throws CacheException { 
		return getNode(key).get(key);
	}

	@Override
	public byte[] getValueAsBytes(CacheKey key, long start, long end)
			throws CacheException { 
		return getNode(key).getRange(key.getComputedKeyBytes(), start, end);
	}

	@Override
	public String getValueAsString(CacheKey key, long start, long end)
			throws CacheException { 
		// Start and end reach the node's getRange unchanged.
		return getNode(key).getRange(key, start, end);
	}
	@Override
	public void setMultipleValues(String commonShardKey, Map<CacheKey, String> keyValues)
			throws CacheException {
		// A null map writes nothing. An empty map also sends no command, because no node group
		// gets created.
		if(keyValues!=null){
			if(commonShardKey==null) {
				// Groups entries by the node getNode returns for each key, so three keys spread
				// over two nodes cost two mset calls.
				Map<RedisNode,HashMap<CacheKey,String>> groupped = new HashMap<RedisNode,HashMap<CacheKey,String>>();
				for(Map.Entry<CacheKey, String> entry:keyValues.entrySet()) {
					RedisNode node = getNode(entry.getKey());
					if(!groupped.containsKey(node))
						groupped.put(node,new HashMap<CacheKey,String>());
					groupped.get(node).put(entry.getKey(),entry.getValue());
				}
				for(RedisNode node:groupped.keySet()) {
					node.mset(groupped.get(node));
				}
			}else {
				for(ZICCacheClusterNode node:getNodes(commonShardKey)) {
					HashMap<CacheKey,String> grouppedKeys = new HashMap<CacheKey,String>();
					for(Map.Entry<CacheKey, String>keyValue:keyValues.entrySet()) {
						// Each shard node takes the entries its isCorrectNode accepts, judged on
						// the computed key.
						if(node.isCorrectNode(keyValue.getKey().getComputedKey())) {
							grouppedKeys.put(keyValue.getKey(),keyValue.getValue());
						}
					}
					// Only Redis nodes with at least one matched entry get an mset; entries
					// matched by other node types are not written here.
					if(grouppedKeys.size()>0 && node.getComponent()==CacheComponent.REDIS)
						((RedisNode) node).mset(grouppedKeys);
				}
				
			}
		}
	}
	@Override
	public void setMultipleValues(Map<CacheKey, String> keyValues) throws CacheException { 
		// A null shard key makes each key route on its own.
		setMultipleValues(null,keyValues);
	}

	public Map<CacheKey, String> getMultipleValues(CacheKey...keys) throws CacheException { 
		return getMultipleValues(null,keys);
	}

	public Map<CacheKey, String> getMultipleValues(String commonShardKey, CacheKey...keys) throws CacheException {
		return getMultipleValues(commonShardKey,ZICUtil.convertTolist(keys));
	}

	@Override
	public Map<CacheKey, String> getMultipleValues(List<CacheKey> keys) throws CacheException { 
		return getMultipleValues(null,keys);
	}
	
	@Override
	public Map<CacheKey, String> getMultipleValues(String commonShardKey, List<CacheKey> keys) throws CacheException {
		Map<RedisNode,List<CacheKey>> grouppedNodes = groupNodes(commonShardKey, keys);
		Map<CacheKey, String> returnMap = new HashMap<CacheKey, String>();
		if(grouppedNodes!=null)
			for(Map.Entry<RedisNode,List<CacheKey>> grouppedNode:grouppedNodes.entrySet()) {
				// Sends one mget per node. A null answer is skipped and the rest are merged, so
				// keys on a node that answered null are missing from the result.
				Map<CacheKey, String> multi=grouppedNode.getKey().mget(grouppedNode.getValue());
				if(multi!=null)
					for(CacheKey key:multi.keySet())
						returnMap.put(key,multi.get(key));
			}
		// Null or empty keys return an empty map, never null.
		return returnMap;
	}

	@Override
	public void setMultipleByteValues(Map<CacheKey, byte[]> keyValues) throws CacheException { 
		setMultipleByteValues(null,keyValues);
	}
	
	@Override
	public void setMultipleByteValues(String commonShardKey, Map<CacheKey, byte[]> keyValues)
			throws CacheException {
		// Mirrors setMultipleValues entry by entry but sends msetBytes, with the same null and
		// empty handling.
		if(keyValues!=null) {
			if(commonShardKey==null) {
				Map<RedisNode,HashMap<CacheKey,byte[]>> groupped = new HashMap<RedisNode,HashMap<CacheKey,byte[]>>();
				for(Map.Entry<CacheKey, byte[]> entry:keyValues.entrySet()) {
					RedisNode node = getNode(entry.getKey());
					if(!groupped.containsKey(node))
						groupped.put(node,new HashMap<CacheKey,byte[]>());
					groupped.get(node).put(entry.getKey(),entry.getValue());
				}
				for(RedisNode node:groupped.keySet()) {
					node.msetBytes(groupped.get(node));
				}
			}else {
				for(ZICCacheClusterNode node:getNodes(commonShardKey)) {
					HashMap<CacheKey,byte[]> grouppedKeys = new HashMap<CacheKey,byte[]>();
					for(Map.Entry<CacheKey, byte[]>keyValue:keyValues.entrySet()) {
						if(node.isCorrectNode(keyValue.getKey().getComputedKey())) {
							grouppedKeys.put(keyValue.getKey(),keyValue.getValue());
						}
					}
					if(grouppedKeys.size()>0 && node.getComponent()==CacheComponent.REDIS)
						((RedisNode) node).msetBytes(grouppedKeys);
				}
				
			}
		}
	}
	public Map<CacheKey, byte[]> getMultipleByteValues(CacheKey...keys) throws CacheException { 
		return getMultipleByteValues(null,keys);
	}
	public Map<CacheKey, byte[]> getMultipleByteValues(String commonShardKey, CacheKey...keys) throws CacheException { 
		return getMultipleByteValues(commonShardKey,ZICUtil.convertTolist(keys));
	}
	@Override
	public Map<CacheKey, byte[]> getMultipleByteValues(List<CacheKey> keys)
			throws CacheException { 
		return getMultipleByteValues(null,keys);
	}
	@Override
	public Map<CacheKey, byte[]> getMultipleByteValues(String commonShardKey, List<CacheKey> keys) throws CacheException {
		// Grouping follows groupNodes, as in getMultipleValues, with mgetBytes in place of mget.
		Map<RedisNode,List<CacheKey>> grouppedNodes = groupNodes(commonShardKey, keys);
		Map<CacheKey, byte[]> returnMap = new HashMap<CacheKey, byte[]>();
		if(grouppedNodes!=null)
			for(Map.Entry<RedisNode,List<CacheKey>> grouppedNode:grouppedNodes.entrySet()) {
				Map<CacheKey, byte[]> multi=grouppedNode.getKey().mgetBytes(grouppedNode.getValue());
				// Null answers from a node are skipped, so those keys are absent from the returned
				// map.
				if(multi!=null)
					for(CacheKey key:multi.keySet())
						returnMap.put(key,multi.get(key));
			}
		return returnMap;
	}

	@Override
	public long increment(CacheKey key) throws CacheException { 
		return getNode(key).incr(key);
	}

	@Override
	public long incrementBy(CacheKey key, long value) throws CacheException { 
		// The amount goes to incrBy as given; decrementBy below uses decrBy rather than a negated
		// increment, unlike the hash store.
		return getNode(key).incrBy(key, value);
	}

	@Override
	public long decrement(CacheKey key) throws CacheException { 
		return getNode(key).decr(key);
	}

	@Override
	public long decrementBy(CacheKey key, long value) throws CacheException { 
		return getNode(key).decrBy(key, value);
	}

}
