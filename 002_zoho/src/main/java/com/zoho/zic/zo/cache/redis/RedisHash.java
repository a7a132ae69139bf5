/*
 * Implements hash operations on Redis: each method resolves the key's node through getNode and
 * forwards to the matching node hash command. Overloads reduce to one form, so arrays and lists
 * share a path, and increments and decrements all land on hincrby. Whole-hash reads come either in
 * one call, from hgetall or hvals, or page by page through RedisHashIterator, which drives hscan
 * with the cursor kept by CacheIterator.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.datatype.HashDataStructure;
import com.zoho.zic.zo.cache.entity.CacheIterator;
import com.zoho.zic.zo.cache.entity.ScanResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisHash extends BasicRedisOperations implements HashDataStructure{

	private RedisHash(String pool, String serviceName) {
		super(pool, serviceName);
	}
	/**
	 * Builds a new instance on every call; no instance is cached or shared.
	 */
	public static RedisHash getInstance(String pool, String serviceName) {
		return new RedisHash(pool, serviceName);
	}
	@Override
	public void setValue(CacheKey key, String member, String value) throws CacheException { 
		getNode(key).hset(key, member, value);
	}

	@Override
	public void setMultiValues(CacheKey key, HashMap<String, String> memberValues)
			throws CacheException { 
		getNode(key).hmset(key, memberValues);
	}

	@Override
	public String getValue(CacheKey key, String member) throws CacheException { 
		return getNode(key).hget(key, member);
	}

	@Override
	public Map<String, String> getMultiValues(CacheKey key, String... members) throws CacheException { 
		return getMultiValues(key, convertTolist(members)); 
	}

	@Override
	public Map<String, String> getMultiValues(CacheKey key,
			List<String> members) throws CacheException { 
		return getNode(key).hmget(key, members);
	}

	@Override
	public CacheIterator<Map.Entry<String, String>> getValues(CacheKey key,int count,String pattern) throws CacheException { 
		// The node is resolved once here, and the iterator keeps it for every later page.
		return new RedisHashIterator(getNode(key),key,count,pattern);
	}

	@Override
	public List<String> getValues(CacheKey key) throws CacheException {  
		return  getNode(key).hvals(key);
	}
	@Override
	public CacheIterator<Map.Entry<String, String>> getAllValues(CacheKey key) throws CacheException { 
		// Passes a count of 0 and no pattern through to hscan unchanged.
		return new RedisHashIterator(getNode(key),key,0,null);
	}

	@Override
	public Map<String, String> getHashMap(CacheKey key) throws CacheException { 
		return getNode(key).hgetall(key); 
	}
	
	@Override
	public long increment(CacheKey key, String member) throws CacheException { 
		return incrementBy(key, member, 1);
	}

	@Override
	public long incrementBy(CacheKey key, String member, long value)
			throws CacheException { 
		return getNode(key).hincrby(key, member, value);
	}

	@Override
	public long decrement(CacheKey key, String member) throws CacheException { 
		return decrementBy(key, member, 1);
	}

	@Override
	public long decrementBy(CacheKey key, String member, long value)
			throws CacheException { 
		// Negates the amount, so decrementBy(k, "m", 5) sends hincrby with -5.
		return incrementBy(key, member, 0-value);
	}

	@Override
	public long getSize(CacheKey key) throws CacheException { 
		return getNode(key).hlen(key);
	}

	@Override
	public boolean deleteMember(CacheKey key, String member) throws CacheException { 
		return getNode(key).hdel(key, member);
	}

	@Override
	public boolean deleteMembers(CacheKey key, List<String> members)
			throws CacheException { 
		// The list becomes an array so that both overloads reach the same varargs hdel call.
		return deleteMembers(key, convertToArray(members));
	}

	@Override
	public boolean deleteMembers(CacheKey key, String... members)
			throws CacheException { 
		return getNode(key).hdel(key, members);
	}
	private class RedisHashIterator extends CacheIterator<Map.Entry<String, String>>{
		private RedisNode node;
		public RedisHashIterator(RedisNode node, CacheKey key, int count, String pattern) {
			super(key,count,pattern);
			this.node=node;
			// init fetches the first page from cursor "0" right here, so the node must be set
			// before this call.
			init();
		}
		@Override
		public ScanResult<Map.Entry<String, String>> generateNewResult(String oldcursor) {
			try {
				return node.hscan(key,oldcursor,count,pattern);
			} catch (CacheException e) {
				// A failed scan is logged and turned into null, which CacheIterator treats as the
				// end of iteration.
				Logger.getLogger(RedisHashIterator.class.getName()).log(Level.WARNING, "Exception when scanning hashmap of key {0}, exception {1}",new Object[] {key.getKey(),e});
				return null;
			}
		}
	}

}
