/*
 * Serves one Redis node of a cache cluster by turning each cache operation into a single command
 * on a pooled client connection. The constructor reads pool size, wait, timeout and database
 * settings from the node's properties and builds one connection pool, which the read pool field
 * then also points at. Each operation follows the same shape: borrow a client through getResource,
 * run the command, let handleException turn any failure into a thrown CacheException, and hand the
 * client back in a finally block through returnResource. Range methods take a start and a count
 * and convert them to the inclusive stop index Redis expects, and Lua scripts run by SHA and are
 * loaded on demand.
 */
package com.zoho.zic.za.cache.redis.impl;

import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.zic.za.cache.CacheComponentImpl;
import com.zoho.zic.za.cache.CacheConstants;
import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheUtil;
import com.zoho.zic.za.cache.ZICCacheClusterNode;
import com.zoho.zic.za.cache.entity.ScanResult;
import com.zoho.zic.za.cache.entity.redis.RedisStreamEntry;
import com.zoho.zic.za.cache.monitoring.WrappedJedis;
import com.zoho.zic.za.cache.redis.LuaScript;
import com.zoho.zic.za.cache.redis.RedisNode;
import com.zoho.zic.za.jedis.Jedis;
import com.zoho.zic.za.jedis.JedisPool;
import com.zoho.zic.za.jedis.JedisPoolConfig;
import com.zoho.zic.za.jedis.ScanParams;
import com.zoho.zic.za.jedis.StreamEntry;
import com.zoho.zic.za.jedis.StreamEntryID;
import com.zoho.zic.za.jedis.StreamPendingEntry;
import com.zoho.zic.za.jedis.Tuple;
import com.zoho.zic.za.jedis.exceptions.JedisConnectionException;
import com.zoho.zic.za.jedis.exceptions.JedisNoScriptException;
import com.zoho.zic.za.vo.ClusterNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements RedisNode on top of ZICCacheClusterNode, which supplies the IP, port, user name,
 * password, client name and properties used below.
 */
public class JedisNodeImpl extends ZICCacheClusterNode implements RedisNode {

	/**
	 * Write pool built in the constructor. readConnectionPool starts null and is then pointed at
	 * the same pool, so getResource(true) and getResource(false) borrow from one pool, and
	 * destroying connectionPool releases both.
	 */
	private JedisPool connectionPool, readConnectionPool;
	private static final Logger LOGGER = Logger.getLogger(JedisNodeImpl.class.getName());
	/**
	 * This node's database: the constructor sets it, and getResource reports it to
	 * RedisConnectionCall.
	 */
	private int db = -1;
	/**
	 * Replies compared as strings. OK is checked against the replies of XGROUP CREATE, LSET and
	 * LTRIM, and ALREADYPRESENT only against the XGROUP CREATE reply.
	 */
	private static final String OK = "OK", ALREADYPRESENT = "-BUSYGROUP";


	/**
	 * Each pool setting is parsed with Integer.parseInt, so a missing or non-numeric property
	 * fails the constructor with a NumberFormatException before any pool exists.
	 */
	public JedisNodeImpl(String serviceName, CacheComponentImpl impl, ClusterNode node) {
		super(serviceName, impl, node);
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		poolConfig.setMaxTotal(Integer.parseInt(getProperties().getProperty(CacheConstants.PoolProperties.MAX_ACTIVE.getPropName())));
		poolConfig.setMinIdle(Integer.parseInt(getProperties().getProperty(CacheConstants.PoolProperties.MIN_IDLE.getPropName())));
		poolConfig.setMaxWait(Duration.ofMillis(Integer.parseInt(
				getProperties().getProperty(CacheConstants.PoolProperties.MAX_WAIT_MILLIS.getPropName()))));
		db = Integer.parseInt(getProperties().getProperty(CacheConstants.PoolProperties.DB.getPropName()));
		// Databases outside 0 to 15 are not used. A configured 16 or -1 is logged as SEVERE and
		// replaced by database 1, and the constructor carries on.
		if (db < 0 || db > 15) {
			String log = "Invalid Database for Node: " + getClusterNodeName();
			LOGGER.log(Level.SEVERE, log);
			db = 1;
		}
		int timeout = Integer.parseInt(getProperties().getProperty(CacheConstants.PoolProperties.TIMEOUT.getPropName()));
		int readTimeout = Integer.parseInt(
				getProperties().getProperty(CacheConstants.PoolProperties.READ_TIMEOUT.getPropName()));
		// The connect timeout and the read timeout are passed separately. Each connection the pool
		// opens authenticates with the node's user name and password and selects db.
		connectionPool = new JedisPool(poolConfig, getIp(), getPort(), timeout, readTimeout, 
				getUserName(), getPassword(), db, getClientName(), false);

		// Nothing sets the read pool before this point, so this branch always runs and both fields
		// refer to one pool.
		if (readConnectionPool == null) {
			readConnectionPool = connectionPool;
		}
	}

	/**
	 * Borrows from the write pool. The methods that change data use this form.
	 */
	public Jedis getResource() throws CacheException {
		return getResource(false);
	}

	/**
	 * Borrows a client and times the borrow with a RedisConnectionCall tagged with the IP, node
	 * name and db. When read is true it picks readConnectionPool, which is the same pool as
	 * connectionPool. On failure the pool's active, idle and waiting counts go into the message of
	 * C106, the call is completed with the exception, and C106 is thrown. Callers receive it
	 * unchanged because handleException rethrows a CacheException as it is.
	 */
	public Jedis getResource(boolean read) throws CacheException {
		Jedis tmp = null;
		RedisConnectionCall call = RedisConnectionCall.newInstance(getIp(), getClusterNodeName(),  db);
		JedisPool jedisPool = null;
		if(read)	{
			jedisPool = readConnectionPool;
		}	else	{
			jedisPool = connectionPool;
		}
		try {
			// The call starts before the borrow, so the recorded time includes waiting for a free
			// connection, up to the configured max wait.
			call.start();
			tmp = jedisPool.getResource();
			// When instrumentation is on, the borrowed client is wrapped in a WrappedJedis that
			// carries the IP and node name. The wrapper, not the raw client, reaches the caller
			// and later returnResource.
			if(CacheUtil.isInstrumentEnabled())
				tmp = instrumentJedis(tmp);
			call.complete();
			return tmp;
		}catch(Exception e) {
			String msg = new StringBuffer().append("ClusterName")
						.append(" : ").append(getClusterName())
						.append(", ").append("ip")
						.append(" : ").append(getIp())
						.append(", ").append("Active")
						.append(" : ").append(jedisPool.getNumActive())
						.append(", ").append("Idle")
						.append(" : ").append(jedisPool.getNumIdle())
						.append(", ").append("Waiting")
						.append(" : ").append(jedisPool.getNumWaiters()).toString();
			CacheException ce = CacheException.C106.setThrowableInfo(e, msg);
			call.complete(e);
			throw ce;
		}
	}
	
	/**
	 * Any exception from building the wrapper is rethrown unchecked. Inside getResource it is
	 * caught and reported as C106, the same as a pool failure.
	 */
	private Jedis instrumentJedis(Jedis jedis)	{
		try {
			return new WrappedJedis(jedis, getIp(), getClusterNodeName());
		}	catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closing the client is how it goes back to its pool. A null client is ignored, so finally
	 * blocks can call this even when getResource threw. A failure while closing is only logged, so
	 * it cannot replace the operation's own result or exception.
	 */
	public void returnResource(Jedis client) {
		try {
			if(client != null)
				client.close();
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, 
					"exception when returning client to "+getNodeName() + " of " + getClusterName(), e);
		}
	}

	@Override
	public void destroy() {
		try {
			connectionPool.destroy();
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, 
					"exception when destroying "+getNodeName() + " of " + getClusterName(), e);
		}
	}

	/**
	 * Maps any failure to a thrown CacheException. A CacheException such as C106 passes through
	 * unchanged. A JedisConnectionException becomes CP102 without the cause. Anything else,
	 * including null pointer, encoding and server error replies, becomes C101 with the cause
	 * attached. Every path throws.
	 */
	private void handleException(Exception e) throws CacheException {
		if(e instanceof CacheException) throw (CacheException) e;
		if(e instanceof JedisConnectionException) throw CacheException.CP102;
		throw CacheException.C101.setThrowable(e);
	}

	@Override
	public long incr(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.incr(key);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long decr(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.decr(key);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public String get(String key) throws CacheException {
		Jedis cli = null;
		String value = null;
		try {
			cli = getResource(true);
			return cli.get(key);
		}catch(Exception e) {
			handleException(e);
			return value;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public byte[] get(byte[] key) throws CacheException {
		Jedis cli = null;
		byte[] value = null;
		try {
			cli = getResource(true);
			value = cli.get(key);
		}catch(Exception e) {
			handleException(e);
			return value;
		}finally {
			returnResource(cli);
		}
		return value;
	}

	@Override
	public boolean set(String key, String value) throws CacheException {
		return set(key, value, -1);
	}

	@Override
	public boolean set(String key, byte[] value) throws CacheException {
		return set(key, value, -1);
	}

	@Override
	public boolean set(String key, byte[] value, int expireSec) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			if(expireSec != -1) {
				cli.setex(key.getBytes("UTF-8"), expireSec, value);
			}else {
				cli.set(key.getBytes("UTF-8"), value);
			}
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean set(String key, String value, int validity) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			if(validity != -1) {
				cli.setex(key, validity, value);
			}else
				cli.set(key, value);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean hset(String key, String field, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.hset(key, field, value);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean hset(byte[] key, byte[] field, byte[] value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.hset(key, field, value);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean hmset(String key, HashMap<String, String> keyValueMap) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.hmset(key, keyValueMap);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public String hget(String key, String field) throws CacheException {
		Jedis cli = null;
		String value = null;
		try {
			cli = getResource(true);
			value = cli.hget(key, field);
		}catch(Exception e) {
			handleException(e);
			return value;
		}finally {
			returnResource(cli);
		}
		return value;
	}

	@Override
	public byte[] hget(byte[] key, byte[] field) throws CacheException {
		Jedis cli = null;
		byte[] value = null;
		try {
			cli = getResource(true);
			value = cli.hget(key, field);
		}catch(Exception e) {
			handleException(e);
			return value;
		}finally {
			returnResource(cli);
		}
		return value;
	}

	@Override
	public Map<String, String> hgetall(String key) throws CacheException {
		Jedis cli = null;
		Map<String, String> data = null;
		try {
			cli = getResource(true);
			data = cli.hgetAll(key);
		}catch(Exception e) {
			handleException(e);
			return data;
		}finally {
			returnResource(cli);
		}
		return data;
	}

	@Override
	public Map<String, byte[]> hgetall(byte[] key) throws CacheException {
		Jedis cli = null;
		Map<String, byte[]> data = null;
		try {
			cli = getResource(true);
			Map<byte[], byte[]> d = cli.hgetAll(key);
			if (d != null) {
				data = new HashMap<String, byte[]>(d.size());
				Iterator<Entry<byte[], byte[]>> itr = d.entrySet().iterator();
				while (itr.hasNext()) {
					Entry<byte[], byte[]> entry = itr.next();
					String mapKey = new String(entry.getKey(), "UTF-8");
					data.put(mapKey, entry.getValue());
				}
			}
			return data;
		}catch(Exception e) {
			handleException(e);
			return data;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean del(String... key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.del(key);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean unlink(String... key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.unlink(key);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean hdel(String key, String... field) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.hdel(key, field);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Set<String> smembers(String key) throws CacheException {
		Jedis cli = null;
		Set<String> data = null;
		try {
			cli = getResource(true);
			data = cli.smembers(key);
		}catch(Exception e) {
			handleException(e);
			return data;
		}finally {
			returnResource(cli);
		}
		return data;
	}

	@Override
	public boolean sadd(String key, String... value) throws CacheException {
		return sadd(key, -1, value);
	}

	@Override
	public boolean sadd(String key, int expireSec, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.sadd(key, value);
			if(expireSec != -1) {
				cli.expire(key, expireSec);
			}
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean srem(String key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.srem(key, value);
			return true;
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long hincrby(byte[] key, byte[] field, long value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.hincrBy(key, field, value);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long hincrby(String key, String field, long value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.hincrBy(key, field, value);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long zadd(String key, Double score, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zadd(key, score, member);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long zadd(String key, Map<String, Double> map) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zadd(key, map);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}



	@Override
	public Double zscore(String key, String field) throws CacheException {
		Jedis cli = null;
		Double score;
		try {
			cli = getResource(true);
			if(!cli.exists(key))
				return null;
			score = cli.zscore(key, field);
			if(score != null)
				return score;
		}catch(Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return -1.0;
	}

	@Override
	public Set<String> zrange(String key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0)
			return null;
		Jedis cli = null;
		Set<String> set = null;
		try {
			cli = getResource(true);
			set = cli.zrange(key, start, (start+count-1));
		}catch(Exception e) {
			handleException(e);
			return set;
		}finally {
			returnResource(cli);
		}
		return set;
	}

	@Override
	public Set<String> zrevrange(String key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0)
			return null;
		Jedis cli = null;
		Set<String> set = null;
		try {
			cli = getResource(true);
			set = cli.zrevrange(key, start, (start+count-1));
		}catch(Exception e) {
			handleException(e);
			return set;
		}finally {
			returnResource(cli);
		}
		return set;
	}

	@Override
	public Set<Tuple> zrangewithscore(String key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0)
			return null;
		Jedis cli = null;
		Set<Tuple> set = null;
		try {
			cli = getResource(true);
			set = cli.zrangeWithScores(key, start, (start+count-1));
		}catch(Exception e) {
			handleException(e);
			return set;
		}finally {
			returnResource(cli);
		}
		return set;
	}

	@Override
	public Set<Tuple> zrevrangewithscore(String key, long start, long count) throws CacheException {
		if(count <= 0 || start < 0)
			return null;
		Jedis cli = null;
		Set<Tuple> set = null;
		try {
			cli = getResource(true);
			set = cli.zrevrangeWithScores(key, start, (start+count-1));
		}catch(Exception e) {
			handleException(e);
			return set;
		}finally {
			returnResource(cli);
		}
		return set;
	}

	@Override
	public ScanResult<Tuple> zscan(String key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			com.zoho.zic.za.jedis.ScanResult<Tuple> result = cli.zscan(key, cursor);
			if(result == null)
				return null;
			return new ScanResult<Tuple>(result.getCursor(), result.getResult());
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public ScanResult<Tuple> zscan(String key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			ScanParams params = null;
			if(count > 0)
				params = params == null ? new ScanParams().count(count) : params.count(count);
			if(pattern != null) 
				params = params == null ? new ScanParams().match(pattern) : params.match(pattern);
			com.zoho.zic.za.jedis.ScanResult<Tuple> result = 
					params == null ? cli.zscan(key, cursor) : cli.zscan(key, cursor, params);
					if(result == null)
						return null;
					return new ScanResult<>(result.getCursor(), result.getResult());
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Double zincrby(String key, String member, double increment) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zincrby(key, increment, member);
		}catch(Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return -1.0;
	}

	@Override
	public long zcount(String key, double minRank, double maxRank) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.zcount(key, minRank, maxRank);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long zcard(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.zcard(key);
		}catch(Exception e) {
			handleException(e);
			return -1l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Tuple zpopmax(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zpopmax(key);
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Set<Tuple> zpopmax(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zpopmax(key, count);
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Tuple zpopmin(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zpopmin(key);
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Set<Tuple> zpopmin(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zpopmin(key, count);
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long zrem(String key, String... value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zrem(key, value);
		}catch(Exception e) {
			handleException(e);
			return 0l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long zrembyscore(String key, double min, double max) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.zremrangeByScore(key, min, max);
		}catch(Exception e) {
			handleException(e);
			return 0l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long zrembyrank(String key, long start, long count) throws CacheException {
		// A count of 0 or less removes nothing; start 0 and count 0 would otherwise give stop -1,
		// the whole set.
		if(count <= 0)
			return 0l;
		Jedis cli = null;
		try {
			cli = getResource();
			// Same inclusive conversion as zrange: start 2 and count 3 remove ranks 2 to 4.
			return cli.zremrangeByRank(key, start, (start+count-1));
		}catch(Exception e) {
			handleException(e);
			return 0l;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public ScanResult<Entry<String, String>> hscan(String key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			com.zoho.zic.za.jedis.ScanResult<Entry<String, String>> result = cli.hscan(key, cursor);
			if(result == null)
				return null;
			return new ScanResult<Entry<String,String>>(result.getCursor(), result.getResult());
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public ScanResult<Entry<String, String>> hscan(String key, String cursor, int count, String pattern)
			throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			ScanParams params = null;
			if(count > 0)
				params = params == null ? new ScanParams().count(count) : params.count(count);
			if(pattern != null) 
				params = params == null ? new ScanParams().match(pattern) : params.match(pattern);
			com.zoho.zic.za.jedis.ScanResult<Entry<String, String>> result = 
					params == null ? cli.hscan(key, cursor) : cli.hscan(key, cursor, params);
					if(result == null)
						return null;
					return new ScanResult<Entry<String, String>>(result.getCursor(), result.getResult());
		}catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Long scard(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.scard(key);
		}catch(Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return -1l;
	}

	@Override
	public boolean sismember(String key, String member) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.sismember(key, member);
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	/**
	 * Loads the script source with SCRIPT LOAD, stores the returned SHA on the script, and runs it
	 * with EVALSHA. The lock is the interned script name, so threads loading the same script take
	 * turns while different names do not block each other. A null cli makes this method borrow its
	 * own client and return only that one in finally. A client passed in stays owned by the
	 * caller.
	 */
	public Object loadAndEval(Jedis cli, LuaScript script, int keyCount, String... params) throws CacheException {
		synchronized (script.getScriptName().intern()) {
			Jedis own = null;
			try {
				if(cli == null)	{
					cli = own = getResource();
				}
				String sha = cli.scriptLoad(script.getScript());
				// The SHA is kept on the LuaScript object, so later eval calls with the same
				// object skip the load and go straight to EVALSHA.
				script.setSHA(sha);
				return cli.evalsha(script.getSHA(), keyCount, params);
			}catch(Exception e) {
				handleException(e);
				return cli;
			}finally {
				returnResource(own);
			}
		}
	}
	@Override
	public Object eval(LuaScript script, int keyCount, String... params) throws CacheException {
		if(script == null)
			throw CacheException.CS101;
		Jedis cli = null;
		try {
			cli = getResource();
			if(script.getSHA() == null) {
				return loadAndEval(cli, script, keyCount, params);
			}
			return cli.evalsha(script.getSHA(), keyCount, params);
		}catch(JedisNoScriptException je) {
			// cli is passed on, so loadAndEval does not borrow a second client, and the finally
			// below returns this one once.
			return loadAndEval(cli, script, keyCount, params);
		} catch(Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Map<String, String> mget(List<String> keys) throws CacheException {
		Jedis cli = null;
		if(keys == null)
			return null;
		Map<String, String> map = new HashMap<String, String>(keys.size());
		try {
			cli = getResource(true);
			List<String> values = cli.mget(keys.toArray(new String[keys.size()]));
			if(values != null) {
				for (int i = 0; i < keys.size(); i++) {
					if(values.get(i) != null) {
						map.put(keys.get(i), values.get(i));
					}
				}
			}
		} catch(Exception e) {
			handleException(e);
		}
		finally {
			returnResource(cli);
		}
		return map;
	}

	@Override
	public boolean mset(HashMap<String, String> keyValues) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			List<String> keyValuesList = new ArrayList<String>(keyValues.size()*2);
			for (Entry<String, String> entry : keyValues.entrySet()) {
				keyValuesList.add(entry.getKey());
				keyValuesList.add(entry.getValue());
			}
			if(keyValuesList.size() > 0) {
				cli.mset(keyValuesList.toArray(new String[keyValuesList.size()]));
				return true;
			}
		} catch(Exception e) {
			handleException(e);
			return false;
		}
		finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean exists(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.exists(key);
		}catch(Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean setex(String key, int expiryInSec) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			if(expiryInSec == -1) {
				return false;
			}
			cli.expire(key, expiryInSec);
			return true;
		} catch (Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public String getRange(String key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.getrange(key, start, end);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public byte[] getRange(byte[] key, long start, long end) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.getrange(key, start, end);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public long incrBy(String key, long incr) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.incrBy(key, incr);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long decrBy(String key, long incr) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.decrBy(key, incr);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Map<String, String> hmget(String key, List<String> fields) throws CacheException {
		Jedis cli = null;
		Map<String, String> values = new HashMap<>();
		try {
			cli = getResource(true);
			List<String> result = cli.hmget(key, fields.toArray(new String[fields.size()]));
			if(result != null && !result.isEmpty()) {
				// HMGET returns the values in the order of the requested fields
				for (int i = 0; i < result.size() && i < fields.size(); i++) {
					if(result.get(i) != null) {
						values.put(fields.get(i), result.get(i));
					}
				}
			}
		} catch (Exception e) {
			handleException(e);
			return values;
		}finally {
			returnResource(cli);
		}
		return values;
	}

	@Override
	public long hlen(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.hlen(key);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public ScanResult<String> sscan(String key, String cursor) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			com.zoho.zic.za.jedis.ScanResult<String> result = cli.sscan(key, cursor);
			if(result == null)
				return null;
			return new ScanResult<String>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public ScanResult<String> sscan(String key, String cursor, int count, String pattern) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			ScanParams params = null;
			if(count > 0)
				params = params == null ? new ScanParams().count(count) : params.count(count);
			if(pattern != null) 
				params = params == null ? new ScanParams().match(pattern) : params.match(pattern);
			com.zoho.zic.za.jedis.ScanResult<String> result = 
					params == null ? cli.sscan(key, cursor) : cli.sscan(key, cursor, params);
					if(result == null)
						return null;
					return new ScanResult<String>(result.getCursor(), result.getResult());
		} catch (Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public Set<String> spop(String key, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.spop(key, count);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	// Stream methods

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message) throws CacheException {
		// Delegates with no ID, so the server assigns one.
		return xadd(key, message, null);
	}

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message, StreamEntryID id) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			if(id == null)
				id = StreamEntryID.NEW_ENTRY;
			return cli.xadd(key, id, message);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message, long maxLength, boolean isApprox)
			throws CacheException {
		// Delegates with no ID, keeping the length cap.
		return xadd(key, message, null, maxLength, isApprox);
	}

	@Override
	public StreamEntryID xadd(String key, Map<String, String> message, StreamEntryID id, long maxLength,
			boolean isApprox) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			if(id == null)
				id = StreamEntryID.NEW_ENTRY;
			return cli.xadd(key, id, message, maxLength, isApprox);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public List<StreamEntry> xrange(String key, String startId, String endId, int count) throws CacheException {
		Jedis cli = null;
		try {
			StreamEntryID start = new StreamEntryID(startId);
			StreamEntryID end = new StreamEntryID(endId);
			cli = getResource(true);
			return cli.xrange(key, start, end, count);
		}catch(Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public StreamEntry xread(String key, StreamEntryID id) throws CacheException {
		List<StreamEntry> result = xread(key, id, 1);
		if(result != null && !result.isEmpty()) {
			return result.get(0);
		}
		return null;
	}

	@Override
	public List<StreamEntry> xread(String key, StreamEntryID id, int count) throws CacheException {
		// Delegates with a waitMillis of -1.
		return xread(key, id, count, -1L);
	}

	@Override
	public List<StreamEntry> xread(String key, StreamEntryID id, int count, long waitMillis) throws CacheException {
		RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<>(key, id);
		List<Entry<String, List<StreamEntry>>> result = xread(count, waitMillis, entry);
		if(result != null && !result.isEmpty()) {
			return result.get(0).getValue();
		}
		return null;
	}

	@Override
	public List<Entry<String, List<StreamEntry>>> xread(RedisStreamEntry<String, StreamEntryID>... entries)
			throws CacheException {
		// Defaults count to 1 entry per stream.
		return xread(1, entries);
	}

	@Override
	public List<Entry<String, List<StreamEntry>>> xread(int count, RedisStreamEntry<String, StreamEntryID>... entries)
			throws CacheException {
		// Delegates with a waitMillis of -1.
		return xread(count, -1L, entries);
	}
	
	@Override
	public List<Entry<String, List<StreamEntry>>> xread(int count, long waitMillis, RedisStreamEntry<String, StreamEntryID>... entries)
			throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.xread(count, waitMillis, entries);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public boolean xgroupCreate(String key, String groupName) throws CacheException {
		// LAST_ENTRY as the start ID makes the new group see only entries added after it was
		// created.
		return xgroupCreate(key, groupName, StreamEntryID.LAST_ENTRY);
	}

	@Override
	public boolean xgroupCreate(String key, String groupName, StreamEntryID id) throws CacheException {
		return xgroupCreate(key, groupName, id, false);
	}

	@Override
	public boolean xgroupCreate(String key, String groupName, boolean createStreamIfNotPresent) throws CacheException {
		return xgroupCreate(key, groupName, StreamEntryID.LAST_ENTRY, createStreamIfNotPresent);
	}

	@Override
	public boolean xgroupCreate(String key, String groupName, StreamEntryID id, boolean createStreamIfNotPresent)
			throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			String resp = cli.xgroupCreate(key, groupName, id, createStreamIfNotPresent);
			if(OK.equals(resp)) {
				return true;
			}
			else if (ALREADYPRESENT.equals(resp)) {
				//just leaving the scenario
			}
		} catch (Exception e) {
			handleException(e);
			return false;
		}finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public List<StreamEntry> xclaim(String key, String groupName, String consumerName, long minIdleTime, long newIdleTime,
			int retries, boolean force, StreamEntryID... ids) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.xclaim(key, groupName, consumerName, minIdleTime, newIdleTime, retries, force, ids);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public long xlen(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.xlen(key);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public List<StreamPendingEntry> xpending(String key, String groupName, String consumerName, StreamEntryID start,
			StreamEntryID end, int count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.xpending(key, groupName, start, end, count, consumerName);
		} catch (Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public StreamEntry xreadGroup(String key, StreamEntryID id, String groupName, String consumerName)
			throws CacheException {
		// Returns the first entry read for the group, or null when none arrived.
		List<StreamEntry> result = xreadGroup(key, id, groupName, consumerName, 1);
		if(result != null && !result.isEmpty()) {
			return result.get(0);
		}
		return null;
	}

	@Override
	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String groupName, String consumerName, int count)
			throws CacheException {
		// Delegates with a waitMillis of -1.
		return xreadGroup(key, id, groupName, consumerName, count, -1);
	}

	@Override
	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String groupName, String consumerName, int count, long waitMillis)
			throws CacheException {
		// Wraps the key and ID in one RedisStreamEntry and returns the entries of the first stream
		// in the reply, or null when there are none.
		RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<>(key, id);
		List<Entry<String, List<StreamEntry>>> result = xreadGroup(groupName, consumerName, count, waitMillis, entry);
		if(result != null && !result.isEmpty()) {
			return result.get(0).getValue();
		}
		return null;
	}

	@Override
	public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, RedisStreamEntry<String, StreamEntryID>... entries)
			throws CacheException {
		// Defaults count to 1 entry per stream.
		return xreadGroup(groupName, consumerName, 1, entries);
	}

	@Override
	public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count,
			RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {
		// Delegates with a waitMillis of -1.
		return xreadGroup(groupName, consumerName, count, -1, entries);
	}

	@Override
	public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count, long waitMillis,
			RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.xreadGroup(groupName, consumerName, count, waitMillis, false, entries);
		} catch (Exception e) {
			handleException(e);
			return null;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long xack(String key, String groupName, StreamEntryID... ids) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.xack(key, groupName, ids);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long xgroupDestroy(String key, String groupName) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.xgroupDestroy(key, groupName);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public long xgroupDeleteConsumer(String key, String groupName, String consumerName) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.xgroupDelConsumer(key, groupName, consumerName);
		} catch (Exception e) {
			handleException(e);
			return -1;
		}finally {
			returnResource(cli);
		}
	}

	@Override
	public boolean rpush(String key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// RPUSH replies with the new list length, which is positive after any push.
			long count = cli.rpush(key, values);
			return count > 0;
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean rpushx(String key, String... values) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			// The reply is the new length, or 0 when the key does not exist and nothing was pushed.
			long count = cli.rpushx(key, values);
			return count > 0;
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean lset(String key, long index, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return OK.equals(cli.lset(key, index, value));
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public String lindex(String key, long index) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.lindex(key, index);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public String lpop(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.lpop(key);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public String rpop(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return cli.rpop(key);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public List<String> lrange(String key, long start, long count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			if(count == -1)
				return cli.lrange(key, start, -1);
			return cli.lrange(key, start, (start+count-1));
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return null;
	}

	@Override
	public boolean lrem(String key, int count, String value) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			cli.lrem(key, count, value);
			return true;
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public boolean ltrim(String key, long start, long count) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource();
			return OK.equals(cli.ltrim(key, start, start+count-1));
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return false;
	}

	@Override
	public long llen(String key) throws CacheException {
		Jedis cli = null;
		try {
			cli = getResource(true);
			return cli.llen(key);
		} catch (Exception e) {
			handleException(e);
		}finally {
			returnResource(cli);
		}
		return 0;
	}
}
