/*
 * Commands for one node, which CacheUtil.getRedisNode picks from a pool and a CacheKey. Callers
 * send computed keys straight to it, as strings or bytes, and get back plain Java values,
 * ScanResult pages or the client library's Tuple and stream types. Several range methods take a
 * start and a count rather than an end index; in RedisNodeTest, zrange, zrembyrank and ltrim
 * behave this way. The same tests fix how missing keys and members, zero counts and lists that
 * already exist are reported, as noted on each method.
 */
package com.zoho.zic.za.cache.redis;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.entity.ScanResult;
import com.zoho.zic.za.cache.entity.redis.RedisStreamEntry;
import com.zoho.zic.za.jedis.StreamEntry;
import com.zoho.zic.za.jedis.StreamEntryID;
import com.zoho.zic.za.jedis.StreamPendingEntry;
import com.zoho.zic.za.jedis.Tuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Commands sent to one Redis node, named after the Redis commands they issue. Every method reports
 * failure as CacheException.
 */
public interface RedisNode {

	public long incr(String key) throws CacheException;

	public long decr(String key) throws CacheException;

	public String get(String key) throws CacheException;

	public byte[] get(byte[] key) throws CacheException;

	public boolean set(String key, String value) throws CacheException;

	public boolean set(String key, byte[] value) throws CacheException;

	public boolean set(String key, byte[] value, int expireSec) throws CacheException;

	public boolean set(String key, String value, int validity) throws CacheException;

	public boolean hset(String key, String field, String value) throws CacheException;

	public boolean hset(byte[] key, byte[] field, byte[] value) throws CacheException;

	public boolean hmset(String key, HashMap<String, String> keyValueMap) throws CacheException;

	public String hget(String key, String field) throws CacheException;

	public byte[] hget(byte[] key, byte[] field) throws CacheException;

	public Map<String, String> hgetall(String key) throws CacheException;

	public Map<String, byte[]> hgetall(byte[] key) throws CacheException;

	/**
	 * Takes several keys at once. RedisNodeTest passes its whole key list, including keys that do
	 * not exist yet, and expects no failure.
	 */
	public boolean del(String... key) throws CacheException;

	/**
	 * Returns true when an existing key is removed; the test then checks with exists that the key
	 * is gone.
	 */
	public boolean unlink(String... key) throws CacheException;

	public boolean hdel(String key, String... field) throws CacheException;

	public Set<String> smembers(String key) throws CacheException;

	public boolean sadd(String key, String... value) throws CacheException;

	public boolean sadd(String key, int expireSec, String... value) throws CacheException;

	public boolean srem(String key, String... value) throws CacheException;

	public long hincrby(byte[] key, byte[] field, long value) throws CacheException;

	public long hincrby(String key, String field, long value) throws CacheException;

	public long zadd(String key, Double score, String member) throws CacheException;

	public long zadd(String key, Map<String, Double> map) throws CacheException;

	/**
	 * In RedisNodeTest a member that is not in the set comes back as -1.0, not null.
	 */
	public Double zscore(String key, String field) throws CacheException;

	/**
	 * The third argument is a count. With scores b=2, c=3, a=5, zrange(key, 0, 2) gives [b, c],
	 * and a count of 0 gives null rather than an empty set.
	 */
	public Set<String> zrange(String key, long start, long count) throws CacheException;

	public Set<String> zrevrange(String key, long start, long count) throws CacheException;

	public Set<Tuple> zrangewithscore(String key, long start, long count) throws CacheException;

	/**
	 * Orders by descending score, so start 0 begins at the highest member (a, with score 5, in
	 * RedisNodeTest).
	 */
	public Set<Tuple> zrevrangewithscore(String key, long start, long count) throws CacheException;

	/**
	 * Start with cursor "0" and pass each returned cursor back until "0" comes again. The longer
	 * overload also passes a count and a glob pattern such as sc*.
	 */
	public ScanResult<Tuple> zscan(String key, String cursor) throws CacheException;

	public ScanResult<Tuple> zscan(String key, String cursor, int count, String pattern) throws CacheException;

	/**
	 * Returns the score after the increment: a at 1.0 plus 4 gives 5.0.
	 */
	public Double zincrby(String key, String member, double increment) throws CacheException;

	/**
	 * Both bounds are inclusive: with b=2 and c=3, zcount(key, 2, 3) is 2.
	 */
	public long zcount(String key, double minRank, double maxRank) throws CacheException;

	public long zcard(String key) throws CacheException;

	public Tuple zpopmax(String key) throws CacheException;

	public Set<Tuple> zpopmax(String key, int count) throws CacheException;

	public Tuple zpopmin(String key) throws CacheException;

	public Set<Tuple> zpopmin(String key, int count) throws CacheException;

	public long zrem(String key, String... value) throws CacheException;

	public long zrembyscore(String key, double min, double max) throws CacheException;

	/**
	 * Removes count members from rank start, lowest score first, and returns how many were
	 * removed: (0, 1) removes one member and (0, 0) removes none.
	 */
	public long zrembyrank(String key, long start, long count) throws CacheException;

	public ScanResult<Entry<String, String>> hscan(String key, String cursor) throws CacheException;

	public ScanResult<Entry<String, String>> hscan(String key, String cursor, int count, String pattern) throws CacheException;

	public Long scard(String key) throws CacheException;

	public boolean sismember(String key, String member) throws CacheException;

	/**
	 * The first keyCount params become KEYS and the rest become ARGV, so eval(s, 1, "za:lua", "5")
	 * gives KEYS[1]=za:lua and ARGV[1]=5. An integer reply comes back as a Long and a string reply
	 * as a String.
	 */
	public Object eval(LuaScript script, int keyCount, String... params) throws CacheException;

	/**
	 * The returned map holds only keys that exist; a missing key is left out.
	 */
	public Map<String, String> mget(List<String> keys) throws CacheException;

	public boolean mset(HashMap<String, String> keyValues) throws CacheException;

	public boolean exists(String key) throws CacheException;

	public boolean setex(String key, int expiryInSec) throws CacheException;

	/**
	 * For "hello", getRange(key, 1, 3) gives "ell" in RedisNodeTest.
	 */
	public String getRange(String key, long start, long end) throws CacheException;

	public byte[] getRange(byte[] key, long start, long end) throws CacheException;

	/**
	 * A missing key starts from 0, so incrBy(key, 5) on a new key returns 5.
	 */
	public long incrBy(String key, long incr) throws CacheException;

	public long decrBy(String key, long incr) throws CacheException;

	/**
	 * As with mget, missing fields are left out: asking for f1 and f9 yields only f1.
	 */
	public Map<String, String> hmget(String key, List<String> fields) throws CacheException;

	public long hlen(String key) throws CacheException;

	public ScanResult<String> sscan(String key, String cursor) throws CacheException;

	public ScanResult<String> sscan(String key, String cursor, int count, String pattern) throws CacheException;

	public Set<String> spop(String key, int count) throws CacheException;

	/**
	 * Returns the id the server assigned; its toString form is what xrange takes as a start or
	 * end.
	 */
	public StreamEntryID xadd(String key, Map<String, String> message) throws CacheException;

	public StreamEntryID xadd(String key, Map<String, String> message, StreamEntryID id) throws CacheException;

	public StreamEntryID xadd(String key, Map<String, String> message, long maxLength, boolean isApprox) throws CacheException;

	public StreamEntryID xadd(String key, Map<String, String> message, StreamEntryID id, long maxLength, boolean isApprox) throws CacheException;

	/**
	 * Start and end ids are inclusive, so reading from the first added id to the second returns
	 * both entries.
	 */
	public List<StreamEntry> xrange(String key, String startId, String endId, int count) throws CacheException;

	public StreamEntry xread(String key, StreamEntryID id) throws CacheException;

	/**
	 * From id 0-0 it returns the stream's entries in order, up to count.
	 */
	public List<StreamEntry> xread(String key, StreamEntryID id, int count) throws CacheException;

	public List<StreamEntry> xread(String key, StreamEntryID id, int count, long waitMillis) throws CacheException;

	public List<Entry<String, List<StreamEntry>>> xread(RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException;

	public List<Entry<String, List<StreamEntry>>> xread(int count, RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException;

	public List<Entry<String, List<StreamEntry>>> xread(int count, long waitMillis, RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException;

	/**
	 * Returns true once the group is made; with id 0-0 the group sees every entry already in the
	 * stream.
	 */
	public boolean xgroupCreate(String key, String groupName) throws CacheException;

	public boolean xgroupCreate(String key, String groupName, StreamEntryID id) throws CacheException;

	public boolean xgroupCreate(String key, String groupName, boolean createStreamIfNotPresent) throws CacheException;

	public boolean xgroupCreate(String key, String groupName, StreamEntryID id, boolean createStreamIfNotPresent) throws CacheException;

	/**
	 * Moves pending entries to consumerName and returns them. With minIdleTime 0, an entry that
	 * another consumer read just before is claimed at once.
	 */
	public List<StreamEntry> xclaim(String key, String groupName, String consumerName, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) throws CacheException;

	public long xlen(String key) throws CacheException;

	public List<StreamPendingEntry> xpending(String key, String groupName, String consumerName, StreamEntryID start, StreamEntryID end, int count) throws CacheException;

	/**
	 * With StreamEntryID.UNRECEIVED_ENTRY it returns the next entry not yet delivered to the
	 * group, which stays pending for consumerName until xack.
	 */
	public StreamEntry xreadGroup(String key, StreamEntryID id, String groupName, String consumerName) throws CacheException;

	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String groupName, String consumerName, int count) throws CacheException;

	public List<StreamEntry> xreadGroup(String key, StreamEntryID id, String groupName, String consumerName, int count, long waitMillis) throws CacheException;

	public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException;

	public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count, RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException;

	public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupName, String consumerName, int count, long waitMillis, RedisStreamEntry<String, StreamEntryID>... entries) throws CacheException;

	public long xack(String key, String groupName, StreamEntryID... ids) throws CacheException;

	public long xgroupDestroy(String key, String groupName) throws CacheException;

	public long xgroupDeleteConsumer(String key, String groupName, String consumerName) throws CacheException;

	/**
	 * Returns true whether the list is new or already holds elements.
	 */
	public boolean rpush(String key, String... values) throws CacheException;

	/**
	 * Returns false for a missing key and true once the list exists.
	 */
	public boolean rpushx(String key, String... values) throws CacheException;

	public boolean lset(String key, long index, String value) throws CacheException;

	public String lindex(String key, long index) throws CacheException;

	public String lpop(String key) throws CacheException;

	public String rpop(String key) throws CacheException;

	/**
	 * A count of -1 returns the whole list; for [a, B, c, d], (1, 2) gives [B, c].
	 */
	public List<String> lrange(String key, long start, long count) throws CacheException;

	public boolean lrem(String key, int count, String value) throws CacheException;

	/**
	 * Keeps count elements from start: [B, c] trimmed with (0, 1) keeps only B.
	 */
	public boolean ltrim(String key, long start, long count) throws CacheException;

	public long llen(String key) throws CacheException;
}
