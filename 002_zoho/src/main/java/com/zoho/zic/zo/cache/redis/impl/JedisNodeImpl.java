/*
 * Implements one Redis cache node on top of a pooled Jedis client. Every command method follows
 * the same shape. It borrows a client from the node's JedisConnection and sends one or a few Redis
 * commands against the key string built by CacheKey. It then hands the client back in a finally
 * block. Read-only commands borrow with getResource(true), and writes use the no-argument form.
 * Failures go to handleException, which lets the connection layer inspect the error and rethrows
 * what it raises as a CacheException. If that returns normally, the method falls through to a
 * default such as -1, null or false. Many writes on a CacheKey follow with EXPIRE unless the key's
 * expiry is -1. Lua scripts are loaded once, their SHA is kept on the LuaScript, and they are
 * loaded again when the server no longer has them.
 */
package com.zoho.zic.zo.cache.redis.impl;

import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.exceptions.JedisNoScriptException;
import com.zoho.jedis.v448.params.LPosParams;
import com.zoho.jedis.v448.params.ScanParams;
import com.zoho.jedis.v448.resps.Tuple;
import com.zoho.zic.zo.cache.CacheComponentImpl;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.ZICCacheClusterNode;
import com.zoho.zic.zo.cache.entity.ScanResult;
import com.zoho.zic.zo.cache.entity.SortedSetTuple;
import com.zoho.zic.zo.cache.redis.LuaScript;
import com.zoho.zic.zo.cache.redis.RedisNode;
import com.zoho.zic.zo.connection.ConnectionException;
import com.zoho.zic.zo.connection.JedisConnection;
import com.zoho.zic.zo.vo.ClusterNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Node bound to one ClusterNode. The service name, component and node go straight to the
 * superclass. The client variable starts as null in every method, so when getResource itself
 * throws, returnResource in the finally block is handed null.
 */
public class JedisNodeImpl extends ZICCacheClusterNode implements RedisNode {

	/**
	 * Runs after the superclass constructor finishes, so getInstance receives a node whose
	 * inherited state is already set. All command methods borrow and return clients through this
	 * single object.
	 */
	private JedisConnection connection = JedisConnection.getInstance(this);
	/**
	 * Status reply that lset and ltrim compare against to turn the server's answer into a boolean.
	 */
	protected static final String OK = "OK";
	
	public JedisNodeImpl(String serviceName, CacheComponentImpl impl, ClusterNode node) {
		super(serviceName, impl, node);
	}
	
	@Override
	public void destroy() {
		// Teardown is left entirely to the connection object, since this class holds no other
		// resource of its own.
		connection.destroy();
	}
	
	/**
	 * Passes the exception to the connection layer first. Only a ConnectionException thrown from
	 * there reaches the caller. If connection.handleException returns without throwing, this
	 * method returns too, and the calling command falls through to its default return value.
	 */
	protected void handleException(Exception e) throws CacheException {
		try {
			connection.handleException(e);
		} catch (ConnectionException ce) {
			// A ConnectionException that already is a CacheException is rethrown unchanged so its
			// own error code survives. Any other one is wrapped under C106.
			if(ce instanceof CacheException) {
				throw (CacheException)ce;
			}
			throw new CacheException(CacheException.CacheErrorCode.C106, ce);
		}
	}

	@Override
	public long incr(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// INCR leaves an existing TTL in place. The EXPIRE that follows therefore restarts the
			// timer on every call: with expiry 30 and an increment every 10 seconds, the counter
			// never expires.
			long val = cli.incr(key.getComputedKey());
			int expirySec = key.getExpiry();
			if(expirySec != -1) {
				cli.expire(key.getComputedKey(), expirySec);
			}
			return val;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		// Reached only when handleException returns without throwing, so a caller can receive -1
		// here.
		return -1;
	}

	@Override
	public long decr(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Same flow as incr: the decrement, then the optional TTL reset from the key's expiry.
			long val = cli.decr(key.getComputedKey());
			int expirySec = key.getExpiry();
			if(expirySec != -1) {
				cli.expire(key.getComputedKey(), expirySec);
			}
			return val;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public String get(CacheKey key) throws CacheException {
		Jedis cli = null;
		String value = null;
		try {
			// Read commands pass true to getResource, while writes such as incr and set use the
			// no-argument overload.
			cli = connection.getResource(true);
			// Redis answers a missing key with nil, which Jedis hands back as null.
			value = cli.get(key.getComputedKey());
			return value;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		// Still null at this point when handleException returned normally.
		return value;
	}

	@Override
	public byte[] get(byte[] key) throws CacheException {
		Jedis cli = null;
		byte[] value = null;
		try {
			cli = connection.getResource(true);
			value = cli.get(key);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return value;
	}

	@Override
	public boolean setnx(CacheKey key, byte[] value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// The key is encoded as UTF-8 so it can travel with the raw byte value through the
			// binary SETNX. No expiry is applied, whatever the key's expiry is.
			long out = cli.setnx(key.getComputedKey().getBytes("UTF-8"), value);
			// SETNX replies 1 when it created the key and 0 when the key already existed and was
			// left alone.
			return out==1;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean setnx(CacheKey key, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			long out = cli.setnx(key.getComputedKey(), value);
			return out==1;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean set(CacheKey key, byte[] value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			int expireSec = key.getExpiry();
			// A -1 expiry sends plain SET, which in Redis also drops any TTL the key had. Any
			// other value goes through SETEX, so an expiry of 600 keeps the value for ten minutes.
			if(expireSec != -1) {
				cli.setex(key.getComputedKey().getBytes("UTF-8"), expireSec, value);
			} else {
				cli.set(key.getComputedKey().getBytes("UTF-8"), value);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean set(CacheKey key, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			int validity = key.getExpiry();
			// Same choice as the byte variant: SETEX when an expiry is set, otherwise SET, which
			// clears any earlier TTL.
			if(validity != -1) {
				cli.setex(key.getComputedKey(), validity, value);
			} else {
				cli.set(key.getComputedKey(), value);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean hset(CacheKey key, String field, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// The reply count from HSET is ignored, so true only means no exception reached this
			// point.
			cli.hset(key.getComputedKey(), field, value);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean hsetnx(CacheKey key, String field, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			long out = cli.hsetnx(key.getComputedKey(), field, value);
			int expiryInSec = key.getExpiry();
			// EXPIRE runs even when out is 0 and the existing field was left untouched, so a
			// refused write still restarts the hash's TTL.
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return out==1;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean hset(CacheKey key, byte[] field, byte[] value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// The key string is turned into bytes with String.getBytes() and no charset argument,
			// while the field and value are passed as given.
			cli.hset(key.getComputedKey().getBytes(), field, value);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey().getBytes(), expiryInSec);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean hmset(CacheKey key, HashMap<String, String> keyValueMap) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Every map entry is written in a single HMSET, followed by the same optional expiry
			// step as hset.
			cli.hmset(key.getComputedKey(), keyValueMap);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public String hget(CacheKey key, String field) throws CacheException {
		Jedis cli = null;
		String value = null;
		try {
			cli = connection.getResource(true);
			// Null when the hash or the field does not exist.
			value = cli.hget(key.getComputedKey(), field);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return value;
	}

	@Override
	public byte[] hget(CacheKey key, byte[] field) throws CacheException {
		Jedis cli = null;
		byte[] value = null;
		try {
			cli = connection.getResource(true);
			value = cli.hget(key.getComputedKey().getBytes(), field);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return value;
	}
	
	@Override
	public Map<String, String> hgetall(CacheKey key) throws CacheException {
		Jedis cli = null;
		Map<String, String> data = null;
		try {
			cli = connection.getResource(true);
			// Redis replies with an empty list for a missing key, so no null check is made here.
			data = cli.hgetAll(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return data;
	}
	
	@Override
	public List<String> hvals(CacheKey key) throws CacheException {
		Jedis cli = null;
		List<String> data = null;
		try {
			cli = connection.getResource(true);
			data = cli.hvals(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return data;
	}
	
	@Override
	public Map<byte[], byte[]> hgetall(byte[] key) throws CacheException {
		Jedis cli = null;
		Map<byte[], byte[]> data = null;
		try {
			cli = connection.getResource(true);
			Map<byte[], byte[]> d = cli.hgetAll(key);
			if(d != null) {
				// The reply is copied into a new HashMap sized to it. Keys are byte arrays, which
				// use identity equals and hashCode, so looking up a fresh array with the same
				// bytes will not find the entry; callers must iterate the entries.
				data = new HashMap<byte[], byte[]>(d.size());
				@SuppressWarnings("rawtypes")
				Iterator itr = d.entrySet().iterator();
				while(itr.hasNext()) {
					@SuppressWarnings("unchecked")
					Map.Entry<byte[],byte[]> entry = (Map.Entry<byte[], byte[]>) itr.next();
					data.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return data;
	}

	@Override
	public boolean del(CacheKey... keys) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// All keys go in one DEL. The count of removed keys is dropped, so true is returned
			// even when none of the keys existed.
			cli.del(getComputedKeys(keys));
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean unlink(CacheKey... keys) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// UNLINK removes the keys like DEL, but Redis frees their memory in the background.
			cli.unlink(getComputedKeys(keys));
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean hdel(CacheKey key, String... field) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Returns true whether or not any of the fields existed.
			cli.hdel(key.getComputedKey(), field);
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public Set<String> smembers(CacheKey key) throws CacheException {
		Jedis cli = null;
		Set<String> data = null;
		try {
			cli = connection.getResource(true);
			// An absent key yields an empty set from Redis rather than an error.
			data = cli.smembers(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return data;
	}

	@Override
	public boolean sadd(CacheKey key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Members already in the set are not added again, yet the TTL is still restarted on
			// every call that has an expiry.
			cli.sadd(key.getComputedKey(), value);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean srem(CacheKey key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removal leaves the set's TTL as it was; no expiry step runs here.
			cli.srem(key.getComputedKey(), value);
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public long hincrby(CacheKey key, byte[] field, long value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Returns the field's value after the addition. Unlike incr and incrBy, no expiry is
			// applied.
			return cli.hincrBy(key.getComputedKey().getBytes(), field, value);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public long hincrby(CacheKey key, String field, long value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			return cli.hincrBy(key.getComputedKey(), field, value);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public long zadd(CacheKey key, Double score, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// The reply counts only newly added members. Re-adding an existing member with a new
			// score updates it but contributes 0, so the result can be 0 after a successful write.
			long count = cli.zadd(key.getComputedKey(), score, member);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return count;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}	
	
	@Override
	public long zadd(CacheKey key, Map<String, Double> map) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Each map entry is a member and its score, all sent in one ZADD. The returned count
			// has the same meaning as the single-member form.
			long count = cli.zadd(key.getComputedKey(), map);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return count;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public Double zscore(CacheKey key, String field) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// EXISTS is checked first so a missing key can be reported as null, separately from a
			// missing member.
			if(!cli.exists(key.getComputedKey())) {
				return null;
			}
			Double score = cli.zscore(key.getComputedKey(), field);
			// When the set exists but the member does not, score is null and control falls through
			// to -1. For a set holding only "a", asking for "b" gives -1, while a missing key
			// gives null.
			if(score != null) {
				return score;
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1d;
	}
	
	@Override
	public List<Double> zmscore(CacheKey key, String... members) throws CacheException {
		Jedis cli = null;
		// Starts as an empty list, so a call whose exception handleException absorbs returns empty
		// rather than null.
		List<Double> scores = new ArrayList<Double>();
		try {
			cli = connection.getResource(true);
			// A missing key gives null. An existing set gives one score per requested member, in
			// order, with null for members that are not in it.
			if(!cli.exists(key.getComputedKey())) {
				return null;
			}
			scores = cli.zmscore(key.getComputedKey(), members);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return scores;
	}

	@Override
	public List<String> zrange(CacheKey key, long start, long count) throws CacheException {
		// A non-positive count or negative start returns null without contacting the server.
		if(count <= 0 || start < 0) {
			return null;
		}
		Jedis cli = null;
		List<String> list = null;
		try {
			cli = connection.getResource(true);
			// Converts the count into Redis's inclusive stop index: start 10 with count 5 reads
			// ranks 10 through 14.
			list = cli.zrange(key.getComputedKey(), start, start+count-1);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return list;
	}

	@Override
	public List<String> zrevrange(CacheKey key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0) {
			return null;
		}
		Jedis cli = null;
		List<String> list = null;
		try {
			cli = connection.getResource(true);
			// Same index arithmetic as zrange, but rank 0 is the highest score, so start 0 with
			// count 3 gives the top three members.
			list = cli.zrevrange(key.getComputedKey(), start, start+count-1);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return list;
	}
	
	@Override
	public List<SortedSetTuple> zrangewithscore(CacheKey key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0) {
			return null;
		}
		Jedis cli = null;
		List<SortedSetTuple> list = null;
		try {
			cli = connection.getResource(true);
			// Jedis tuples are rewrapped as SortedSetTuple values, keeping the ascending-score
			// order of the reply.
			List<Tuple> output = cli.zrangeWithScores(key.getComputedKey(), start, start+count-1);
			if(output != null) {
				list = new ArrayList<SortedSetTuple>(output.size());
				for(Tuple tup : output) {
					list.add(new SortedSetTuple(tup.getElement(), tup.getScore()));
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return list;
	}

	@Override
	public List<SortedSetTuple> zrevrangewithscore(CacheKey key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0) {
			return null;
		}
		Jedis cli = null;
		List<SortedSetTuple> list = null;
		try {
			cli = connection.getResource(true);
			// Descending-score counterpart of zrangewithscore, with the same start and count
			// conversion.
			List<Tuple> output = cli.zrevrangeWithScores(key.getComputedKey(), start, start+count-1);
			if(output != null) {
				list = new ArrayList<SortedSetTuple>(output.size());
				for(Tuple tup : output) {
					list.add(new SortedSetTuple(tup.getElement(), tup.getScore()));
				}
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return list;
	}
	
	@Override
	public ScanResult<SortedSetTuple> zscan(CacheKey key, String cursor)  throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// One step of a cursor walk. Start with "0" and feed each returned cursor back in
			// until Redis returns "0" again.
			com.zoho.jedis.v448.resps.ScanResult<Tuple> result = cli.zscan(key.getComputedKey(), cursor);
			if(result == null) {
				return null;
			}
			List<SortedSetTuple> resultSet = new ArrayList<SortedSetTuple>(result.getResult().size());
			for(Tuple tup : result.getResult()) {
				resultSet.add(new SortedSetTuple(tup.getElement(), tup.getScore()));
			}
			// The next cursor travels with the converted members so the caller can continue the
			// walk.
			return new ScanResult<SortedSetTuple>(result.getCursor(), resultSet);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public ScanResult<SortedSetTuple> zscan(CacheKey key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			ScanParams params = null;
			// COUNT is sent only for a positive count and MATCH only for a non-null pattern. With
			// neither, the plain overload is used. Count 0 with pattern "user:*" sends only MATCH.
			// COUNT is a hint to Redis, not a page size.
			if(count > 0) {
				params = params == null ? new ScanParams().count(count) : params.count(count);
			}
			if(pattern != null) {
				params = params == null ? new ScanParams().match(pattern) : params.match(pattern);
			}
			com.zoho.jedis.v448.resps.ScanResult<Tuple> result = params == null ? cli.zscan(key.getComputedKey(), cursor) : cli.zscan(key.getComputedKey(), cursor, params);
			if(result == null) {
				return null;
			}
			List<SortedSetTuple> resultSet = new ArrayList<SortedSetTuple>(result.getResult().size());
			for(Tuple tup : result.getResult()) {
				resultSet.add(new SortedSetTuple(tup.getElement(), tup.getScore()));
			}
			return new ScanResult<SortedSetTuple>(result.getCursor(), resultSet);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public Double zincrby(CacheKey key, String member, double increment) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Jedis takes the increment before the member. The reply is the new score, and a
			// member that was absent starts from 0, so incrementing a new member by 2.5 returns
			// 2.5.
			return cli.zincrby(key.getComputedKey(), increment, member);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1d;
	}
	
	@Override
	public long zcount(CacheKey key, double min, double max) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Both bounds are inclusive: min 1 and max 3 count members scored 1, 2 or 3.
			return cli.zcount(key.getComputedKey(), min, max);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}	
	@Override
	public long zcount(CacheKey key, String min, String max) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Bounds use Redis range syntax, so "(5" excludes 5, and "-inf" or "+inf" leave a side
			// open.
			return cli.zcount(key.getComputedKey(), min, max);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}	

	@Override
	public long zcard(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Redis replies 0 for a missing key, so -1 only comes from the fallthrough below.
			return cli.zcard(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public SortedSetTuple zpopmax(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removes and returns the member with the highest score. An empty or missing set gives
			// null.
			Tuple res = cli.zpopmax(key.getComputedKey());
			if(res == null) {
				return null;
			}
			return new SortedSetTuple(res.getElement(), res.getScore());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public List<SortedSetTuple> zpopmax(CacheKey key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removes up to count members from the top, highest score first. A shorter set yields
			// fewer entries.
			List<Tuple> output = cli.zpopmax(key.getComputedKey(), count);
			List<SortedSetTuple> list = null;
			if(output != null) {
				list = new ArrayList<SortedSetTuple>(output.size());
				for(Tuple tup : output) {
					list.add(new SortedSetTuple(tup.getElement(), tup.getScore()));
				}
			}
			return list;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public SortedSetTuple zpopmin(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removes and returns the member with the lowest score, or null when the set is empty
			// or missing.
			Tuple res = cli.zpopmin(key.getComputedKey());
			if(res == null) {
				return null;
			}
			return new SortedSetTuple(res.getElement(), res.getScore());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public List<SortedSetTuple> zpopmin(CacheKey key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Lowest-score counterpart of the counted zpopmax, returning members in ascending
			// score order.
			List<Tuple> output = cli.zpopmin(key.getComputedKey(), count);
			List<SortedSetTuple> list = null;
			if(output != null) {
				list = new ArrayList<SortedSetTuple>(output.size());
				for(Tuple tup : output) {
					list.add(new SortedSetTuple(tup.getElement(), tup.getScore()));
				}
			}
			return list;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public long zrem(CacheKey key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Returns how many of the given members were actually removed. Members not in the set
			// are skipped.
			return cli.zrem(key.getComputedKey(), value);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return 0;
	}

	@Override
	public long zrembyscore(CacheKey key, double min, double max) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Both bounds are inclusive, matching zcount's numeric form. The reply is the number
			// removed.
			return cli.zremrangeByScore(key.getComputedKey(), min, max);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return 0;
	}

	/**
	 * Removes ranks start to start+count-1. For example, start 0 with count 3 removes the three
	 * lowest-ranked members, and a count of 0 or less removes none. Returns the number removed.
	 */
	@Override
	public long zrembyrank(CacheKey key, long start, long count) throws CacheException {
		if(count <= 0) {
			return 0;
		}
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// The start is not range-checked, so a negative start counts from the top as Redis
			// allows: start -2 with count 2 removes the two highest-ranked members.
			return cli.zremrangeByRank(key.getComputedKey(), start, start+count-1);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return 0;
	}

	@Override
	public ScanResult<Map.Entry<String, String>> hscan(CacheKey key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// The entries are passed through as Jedis returned them; only the cursor and list are
			// rewrapped in the cache's own ScanResult.
			com.zoho.jedis.v448.resps.ScanResult<Map.Entry<String, String>> result = cli.hscan(key.getComputedKey(), cursor);
			if(result == null) {
				return null;
			}
			return new ScanResult<Map.Entry<String, String>>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public ScanResult<Map.Entry<String, String>> hscan(CacheKey key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			ScanParams params = null;
			// Same option building as the zscan overload: COUNT only when positive, MATCH only
			// when the pattern is non-null, and the plain call when neither applies.
			if(count > 0) {
				params = params == null ? new ScanParams().count(count) : params.count(count);
			}
			if(pattern != null) {
				params = params == null ? new ScanParams().match(pattern) : params.match(pattern);
			}
			com.zoho.jedis.v448.resps.ScanResult<Map.Entry<String, String>> result = params == null ? cli.hscan(key.getComputedKey(), cursor) : cli.hscan(key.getComputedKey(), cursor, params);
			if(result == null) {
				return null;
			}
			return new ScanResult<Map.Entry<String, String>>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}
	
	@Override
	public Long scard(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Redis replies 0 for a missing set. The boxed -1 arises only when handleException
			// returns normally.
			return cli.scard(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1l;
	}

	@Override
	public boolean sismember(CacheKey key, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// A missing key reads as an empty set, so this gives false rather than an error.
			return cli.sismember(key.getComputedKey(), member);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	/**
	 * Loads the script text with SCRIPT LOAD and runs it by SHA. It is used by eval both on a
	 * script's first run and after the server reports NOSCRIPT. A client passed in is used as is;
	 * with null, the method borrows its own client.
	 */
	public Object loadAndEval(Jedis cli, LuaScript script, int keyCount, String... params) throws CacheException {
		String scriptName = script.getScriptName();
		// Synchronizes on the interned name, so threads loading the same script wait for one
		// another while scripts with other names do not. Any other code locking the same interned
		// string shares this monitor.
		synchronized (scriptName.intern()) {
			Jedis own = null;
			try {
				// The own variable records whether the client was borrowed here, which decides
				// what the finally block hands back.
				if(cli == null) {
					cli = own = connection.getResource();
				}
				// SCRIPT LOAD returns the script's SHA1 digest. Storing it on the LuaScript lets
				// later eval calls go straight to EVALSHA.
				String sha = cli.scriptLoad(script.getScript());
				script.setSHA(sha);
				return cli.evalsha(script.getSHA(), keyCount, params);
			} catch (Exception e) {
				handleException(e);
			} finally {
				// Only a client borrowed inside this method is returned here, so when eval passes
				// its client, own stays null and eval's own finally block returns the client.
				connection.returnResource(own);
			}
			return null;
		}
	}
	
	@Override
	public Object eval(LuaScript script, int keyCount, String... params) throws CacheException {
		// A null script is rejected with CS101 before any client is borrowed.
		if(script == null) {
			throw new CacheException(CacheException.CacheErrorCode.CS101);
		}
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// A script whose SHA was never set is loaded and run on the client already borrowed
			// here.
			if(script.getSHA() == null) {
				return loadAndEval(cli, script, keyCount, params);
			}
			// The first keyCount params are key names and the rest are script arguments. With
			// keyCount 2 and params a, b, c, the keys are a and b and the argument is c.
			return cli.evalsha(script.getSHA(), keyCount, params);
		} catch (JedisNoScriptException je) {
			// script is not cached on the server; load it again and retry
			return loadAndEval(cli, script, keyCount, params);
		} catch (Exception e) {
			handleException(e);
			// Unlike the other methods, the return sits inside the catch because no statement
			// follows the try block.
			return null;
		} finally {
			// Runs after loadAndEval too. That method leaves a caller's client alone, so the
			// client is returned exactly once, here.
			connection.returnResource(cli);
		}
	}

	@Override
	public Map<CacheKey, String> mget(List<CacheKey> keys)  throws CacheException {
		Jedis cli = null;
		// A null list returns null before any client is borrowed.
		if(keys==null) {
			return null;
		}
		Map<CacheKey, String> map = new HashMap<CacheKey, String>(keys.size());
		try {
			cli = connection.getResource(true);
			// Computed keys are sent in list order, so reply positions line up with the list.
			List<String> values = cli.mget(keys.stream().map(x->x.getComputedKey()).toArray(String[]::new));
			if(values!=null) {
				// Values are matched to keys by index, and keys with a null value are left out:
				// keys a, b, c with replies x, null, z give {a=x, c=z}.
				for(int i=0;i<keys.size();i++) {
					if(values.get(i)!=null) {
						map.put(keys.get(i), values.get(i));
					}
				}
			}
			return map;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return map;
	}
	
	@Override
	public Map<CacheKey, byte[]> mgetBytes(List<CacheKey> keys)  throws CacheException {
		Jedis cli = null;
		if(keys==null) {
			return null;
		}
		Map<CacheKey, byte[]> map = new HashMap<CacheKey, byte[]>(keys.size());
		try {
			cli = connection.getResource(true);
			// Same as mget, but keys go as computed byte arrays and values come back as raw bytes.
			List<byte[]> values = cli.mget(keys.stream().map(x->x.getComputedKeyBytes()).toArray(byte[][]::new));
			if(values!=null) {
				for(int i=0;i<keys.size();i++) {
					if(values.get(i)!=null) {
						map.put(keys.get(i), values.get(i));
					}
				}
			}
			return map;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return map;
	}

	@Override
	public boolean msetBytes(HashMap<CacheKey, byte[]> keyValues) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Keys and values are flattened into alternating slots as MSET expects, so two entries
			// become key1, value1, key2, value2. The pairs follow the map's iteration order.
			List<byte[]> keyValuesList = new ArrayList<byte[]>(keyValues.size()*2);
			for(Map.Entry<CacheKey, byte[]> entry : keyValues.entrySet()) {
				keyValuesList.add(entry.getKey().getComputedKeyBytes());
				keyValuesList.add(entry.getValue());
			}
			// An empty map skips the command entirely and still returns true.
			if(keyValuesList.size()>0){
				cli.mset(keyValuesList.toArray(new byte[keyValuesList.size()][]));
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}

		return false;
	}
	
	@Override
	public boolean mset(HashMap<CacheKey, String> keyValues) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Same flattening as msetBytes, using the computed key strings.
			List<String> keyValuesList = new ArrayList<String>(keyValues.size()*2);
			for(Map.Entry<CacheKey, String> entry : keyValues.entrySet()) {
				keyValuesList.add(entry.getKey().getComputedKey());
				keyValuesList.add(entry.getValue());
			}
			if(keyValuesList.size()>0){
				cli.mset(keyValuesList.toArray(new String[keyValuesList.size()]));
			}
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}

		return false;
	}

	@Override
	public boolean exists(CacheKey key)  throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// True when Redis reports the key present.
			return cli.exists(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}
	
	@Override
	public boolean setex(CacheKey key, int expiryInSec) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// -1 returns false before any command is sent, although a client has already been
			// borrowed. Any other value goes to EXPIRE as is, and Redis deletes the key for zero
			// or a negative number.
			if(expiryInSec == -1) {
				return false;
			}
			cli.expire(key.getComputedKey(), expiryInSec);
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}
	
	@Override
	public String getRange(CacheKey key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Offsets are inclusive byte positions and negatives count from the end: start 0, end
			// 2 returns the first three bytes, and 0, -1 returns the whole value.
			return cli.getrange(key.getComputedKey(), start, end);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public byte[] getRange(byte[] key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Byte form of getRange, taking a raw key instead of a CacheKey.
			return cli.getrange(key, start, end);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public long incrBy(CacheKey key, long incr) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Same flow as incr with a given step; a negative incr lowers the value.
			long val = cli.incrBy(key.getComputedKey(), incr);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return val;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}
	
	@Override
	public long decrBy(CacheKey key, long decrement) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Subtracts the decrement, then applies the same optional TTL reset as decr.
			long val = cli.decrBy(key.getComputedKey(), decrement);
			int expirySec = key.getExpiry();
			if(expirySec != -1) {
				cli.expire(key.getComputedKey(), expirySec);
			}
			return val;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public Map<String, String> hmget(CacheKey key, List<String> fields) throws CacheException {
		Jedis cli = null;
		Map<String, String> values = new HashMap<String, String>();
		try {
			cli = connection.getResource(true);
			// The field list is turned into an array in its own order, which the loop below relies
			// on.
			List<String> result = cli.hmget(key.getComputedKey(), fields.toArray(new String[fields.size()]));
			// A null or empty reply returns the empty map created above.
			if(result == null || result.isEmpty()) {
				return values;
			}
			// HMGET returns the values in the order of the requested fields
			for(int i=0;i<result.size() && i<fields.size();i++) {
				values.put(fields.get(i), result.get(i));
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		
		return values;
	}

	@Override
	public long hlen(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Redis replies 0 for a missing hash.
			return cli.hlen(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}
	
	@Override
	public ScanResult<String> sscan(CacheKey key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Cursor walk over set members with the same "0" start and end cursor convention as
			// zscan.
			com.zoho.jedis.v448.resps.ScanResult<String> result = cli.sscan(key.getComputedKey(), cursor);
			if(result == null) {
				return null;
			}
			return new ScanResult<String>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public ScanResult<String> sscan(CacheKey key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			ScanParams params = null;
			// COUNT is sent only when positive and MATCH only when the pattern is non-null; with
			// neither, the plain overload is used.
			if(count > 0) {
				params = params == null ? new ScanParams().count(count) : params.count(count);
			}
			if(pattern != null) {
				params = params == null ? new ScanParams().match(pattern) : params.match(pattern);
			}
			com.zoho.jedis.v448.resps.ScanResult<String> result = params == null ? cli.sscan(key.getComputedKey(), cursor) : cli.sscan(key.getComputedKey(), cursor, params);
			if(result == null) {
				return null;
			}
			return new ScanResult<String>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public Set<String> spop(CacheKey key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removes and returns up to count random members. A count above the set size returns
			// the whole set.
			return cli.spop(key.getComputedKey(), count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public boolean lpush(CacheKey key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Values are pushed one by one to the head, so pushing a, b, c leaves c first.
			long count = cli.lpush(key.getComputedKey(), values);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return values.length == count;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean lpushx(CacheKey key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// LPUSHX writes only when the list already exists. For a missing key the EXPIRE that
			// follows finds nothing to act on.
			long count = cli.lpushx(key.getComputedKey(), values);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return values.length == count;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean rpush(CacheKey key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Values are appended in the given order, so pushing a, b, c leaves c at the tail.
			long count = cli.rpush(key.getComputedKey(), values);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return values.length == count;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean rpushx(CacheKey key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Appends only when the list already exists, the tail-side counterpart of lpushx.
			long count = cli.rpushx(key.getComputedKey(), values);
			int expiryInSec = key.getExpiry();
			if(expiryInSec != -1) {
				cli.expire(key.getComputedKey(), expiryInSec);
			}
			return values.length == count;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean lset(CacheKey key, long index, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Negative indexes count from the tail. An index outside the list makes Redis reply
			// with an error, which goes to handleException.
			return OK.equals(cli.lset(key.getComputedKey(), index, value));
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public long lpos(CacheKey key, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Position of the first match counted from the head. A missing value gives null,
			// reported as -1.
			Long index = cli.lpos(key.getComputedKey(), value);
			if(index != null) {
				return index;
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public long lpos(CacheKey key, String value, int rank) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Rank 2 returns the second match. A negative rank searches from the tail, so -1 gives
			// the last match.
			Long index = cli.lpos(key.getComputedKey(), value, new LPosParams().rank(rank));
			if(index != null) {
				return index;
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return -1;
	}

	@Override
	public String lindex(CacheKey key, long index) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Negative indexes count from the tail. An index past either end gives null.
			return cli.lindex(key.getComputedKey(), index);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public String lpop(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removes and returns the head element, or null for an empty or missing list.
			return cli.lpop(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}
	
	@Override
	public List<String> lpop(CacheKey key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Removes up to count elements from the head, in order.
			return cli.lpop(key.getComputedKey(), count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> blpop(CacheKey ...keys) throws CacheException {
		// A timeout of 0 makes Redis block until an element arrives, and the borrowed client stays
		// checked out for the whole wait.
		return blpop(0, keys);
	}

	@Override
	public String rpop(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			return cli.rpop(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}
	
	@Override
	public List<String> rpop(CacheKey key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			return cli.rpop(key.getComputedKey(), count);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}
	
	@Override
	public List<String> brpop(CacheKey ...keys) throws CacheException {
		// Like the no-timeout blpop, this waits without limit on the tail side.
		return brpop(0, keys);
	}
	
	/**
	 * Maps each key to its computed string in the given order. The single-key case skips the loop,
	 * and an empty varargs call gives an empty array.
	 */
	private String[] getComputedKeys(CacheKey ...keys) {
		if(keys.length == 1) {
			return new String[] {keys[0].getComputedKey()};
		}
		String[] strKeys = new String[keys.length];
		for(int i=0;i<keys.length;i++) {
			strKeys[i] = keys[i].getComputedKey();
		}
		return strKeys;
	}

	@Override
	public List<String> brpop(int timeout, CacheKey ...keys) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// The keys are tried in order, and the first non-empty list yields its key name
			// followed by the popped value. The timeout is in seconds.
			return cli.brpop(timeout, getComputedKeys(keys));
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> blpop(int timeout, CacheKey ...keys) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Head-side counterpart of brpop, with the same key order and reply shape.
			return cli.blpop(timeout, getComputedKeys(keys));
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> lrange(CacheKey key, long start, long count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// A count of -1 reads from start through the last element.
			if(count == -1) {
				return cli.lrange(key.getComputedKey(), start, -1);
			}
			// Otherwise the count becomes an inclusive stop index: start 5 with count 3 reads
			// indices 5, 6 and 7.
			return cli.lrange(key.getComputedKey(), start, start+count-1);
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return null;
	}

	@Override
	public boolean lrem(CacheKey key, int count, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// A positive count removes that many matches from the head, a negative count from the
			// tail, and 0 removes all. True is returned however many matched.
			cli.lrem(key.getComputedKey(), count, value);
			return true;
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean ltrim(CacheKey key, long start, long count) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource();
			// Keeps indices start through start+count-1 and drops the rest: start 0 with count 100
			// keeps the first 100 elements.
			return OK.equals(cli.ltrim(key.getComputedKey(), start, start+count-1));
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return false;
	}

	@Override
	public long llen(CacheKey key) throws CacheException {
		Jedis cli = null;
		try {
			cli = connection.getResource(true);
			// Redis replies 0 for a missing list, and the fallthrough below also yields 0.
			return cli.llen(key.getComputedKey());
		} catch (Exception e) {
			handleException(e);
		} finally {
			connection.returnResource(cli);
		}
		return 0;
	}

}
