/*
 * Declares the command-level contract that the cache data-type classes use against a single Redis
 * node. It covers string, hash, set, sorted set and list commands keyed by CacheKey, plus
 * byte-array variants for some string and hash calls and eval for Lua scripts. RedisList and
 * RedisSet get an instance through getNode and translate their higher-level calls into these
 * methods. Every method may throw CacheException, which those callers either let propagate or,
 * inside their iterators, log and turn into a null page. Scan methods take and return a string
 * cursor so a caller can resume where the last call stopped.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.entity.ScanResult;
import com.zoho.zic.zo.cache.entity.SortedSetTuple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface RedisNode {

    /**
     * Takes one or more keys in a single call, and the single boolean covers the call as a whole
     * rather than each key.
     */
    public boolean del(CacheKey... keys) throws CacheException;

    public boolean unlink(CacheKey... keys) throws CacheException;

    public boolean exists(CacheKey key) throws CacheException;

    public boolean setex(CacheKey key, int expiryInSec) throws CacheException;

    public String get(CacheKey key) throws CacheException;

    public byte[] get(byte[] key) throws CacheException;

    public String getRange(CacheKey key, long start, long end) throws CacheException;

    public byte[] getRange(byte[] key, long start, long end) throws CacheException;

    /**
     * Results come back as a map keyed by CacheKey rather than as a list matched by position.
     */
    public Map<CacheKey, String> mget(List<CacheKey> keys) throws CacheException;

    public Map<CacheKey, byte[]> mgetBytes(List<CacheKey> keys) throws CacheException;

    public boolean set(CacheKey key, String value) throws CacheException;

    public boolean set(CacheKey key, byte[] value) throws CacheException;

    public boolean setnx(CacheKey key, byte[] value) throws CacheException;

    public boolean setnx(CacheKey key, String value) throws CacheException;

    public boolean mset(HashMap<CacheKey, String> map) throws CacheException;

    public boolean msetBytes(HashMap<CacheKey, byte[]> map) throws CacheException;

    public long incr(CacheKey key) throws CacheException;

    public long incrBy(CacheKey key, long increment) throws CacheException;

    public long decr(CacheKey key) throws CacheException;

    public long decrBy(CacheKey key, long decrement) throws CacheException;

    public String hget(CacheKey key, String field) throws CacheException;

    public byte[] hget(CacheKey key, byte[] field) throws CacheException;

    public Map<String, String> hmget(CacheKey key, List<String> fields) throws CacheException;

    public Map<String, String> hgetall(CacheKey key) throws CacheException;

    public List<String> hvals(CacheKey key) throws CacheException;

    public boolean hdel(CacheKey key, String... fields) throws CacheException;

    public Map<byte[], byte[]> hgetall(byte[] key) throws CacheException;

    public ScanResult<Map.Entry<String, String>> hscan(CacheKey key, String cursor) throws CacheException;

    public ScanResult<Map.Entry<String, String>> hscan(CacheKey key, String cursor, int count, String pattern) throws CacheException;

    public boolean hset(CacheKey key, String field, String value) throws CacheException;

    public boolean hsetnx(CacheKey key, String field, String value) throws CacheException;

    public boolean hset(CacheKey key, byte[] field, byte[] value) throws CacheException;

    public boolean hmset(CacheKey key, HashMap<String, String> fieldValues) throws CacheException;

    public long hlen(CacheKey key) throws CacheException;

    public long hincrby(CacheKey key, byte[] field, long increment) throws CacheException;

    public long hincrby(CacheKey key, String field, long increment) throws CacheException;

    public Set<String> smembers(CacheKey key) throws CacheException;

    public boolean sadd(CacheKey key, String... members) throws CacheException;

    public boolean srem(CacheKey key, String... members) throws CacheException;

    public Long scard(CacheKey key) throws CacheException;

    /**
     * RedisSet asks for count 1 to pop a single member and takes the first element of the returned
     * set.
     */
    public Set<String> spop(CacheKey key, int count) throws CacheException;

    public boolean sismember(CacheKey key, String member) throws CacheException;

    /**
     * RedisSet's iterator feeds each returned cursor into the next call. It passes its count and
     * pattern through unchanged, including the count 0 and null pattern that getAllValues uses.
     */
    public ScanResult<String> sscan(CacheKey key, String cursor) throws CacheException;

    public ScanResult<String> sscan(CacheKey key, String cursor, int count, String pattern) throws CacheException;

    public long zadd(CacheKey key, Double score, String member) throws CacheException;

    public long zadd(CacheKey key, Map<String, Double> membersWithScores) throws CacheException;

    public Double zscore(CacheKey key, String member) throws CacheException;

    public List<Double> zmscore(CacheKey key, String... members) throws CacheException;

    public List<String> zrange(CacheKey key, long start, long count) throws CacheException;

    public List<String> zrevrange(CacheKey key, long start, long count) throws CacheException;

    public List<SortedSetTuple> zrangewithscore(CacheKey key, long start, long count) throws CacheException;

    public List<SortedSetTuple> zrevrangewithscore(CacheKey key, long start, long count) throws CacheException;

    public ScanResult<SortedSetTuple> zscan(CacheKey key, String cursor) throws CacheException;

    public ScanResult<SortedSetTuple> zscan(CacheKey key, String cursor, int count, String pattern) throws CacheException;

    public Double zincrby(CacheKey key, String member, double increment) throws CacheException;

    public long zcount(CacheKey key, double min, double max) throws CacheException;

    public long zcount(CacheKey key, String min, String max) throws CacheException;

    public long zcard(CacheKey key) throws CacheException;

    public SortedSetTuple zpopmax(CacheKey key) throws CacheException;

    public List<SortedSetTuple> zpopmax(CacheKey key, int count) throws CacheException;

    public SortedSetTuple zpopmin(CacheKey key) throws CacheException;

    public List<SortedSetTuple> zpopmin(CacheKey key, int count) throws CacheException;

    public long zrem(CacheKey key, String... members) throws CacheException;

    public long zrembyscore(CacheKey key, double min, double max) throws CacheException;

    public long zrembyrank(CacheKey key, long start, long count) throws CacheException;

    public boolean lpush(CacheKey key, String... members) throws CacheException;

    public boolean lpushx(CacheKey key, String... members) throws CacheException;

    public boolean rpush(CacheKey key, String... members) throws CacheException;

    public boolean rpushx(CacheKey key, String... members) throws CacheException;

    /**
     * RedisList's index-based add maps onto this call.
     */
    public boolean lset(CacheKey key, long index, String member) throws CacheException;

    public long lpos(CacheKey key, String member) throws CacheException;

    public long lpos(CacheKey key, String member, int rank) throws CacheException;

    public String lindex(CacheKey key, long index) throws CacheException;

    public String lpop(CacheKey key) throws CacheException;

    public List<String> lpop(CacheKey key, int count) throws CacheException;

    /**
     * RedisList reads the popped value at index 1 of this reply, as it also does for brpop, and
     * treats a reply shorter than two entries as no value.
     */
    public List<String> blpop(CacheKey... keys) throws CacheException;

    /**
     * The timeout overloads take the timeout before the keys because the keys are varargs and must
     * come last.
     */
    public List<String> blpop(int timeout, CacheKey... keys) throws CacheException;

    public String rpop(CacheKey key) throws CacheException;

    public List<String> rpop(CacheKey key, int count) throws CacheException;

    public List<String> brpop(CacheKey... keys) throws CacheException;

    public List<String> brpop(int timeout, CacheKey... keys) throws CacheException;

    public long llen(CacheKey key) throws CacheException;

    /**
     * Reads count elements from start, so the stop index is start+count-1, inclusive. A count of
     * -1 reads to the end of the list.
     */
    public List<String> lrange(CacheKey key, long start, long count) throws CacheException;

    /**
     * RedisList passes 0 to remove every match, a positive count to remove from the head, and a
     * negated count to remove from the tail.
     */
    public boolean lrem(CacheKey key, int count, String member) throws CacheException;

    /**
     * Takes the same start-and-count pair as lrange rather than a stop index.
     */
    public boolean ltrim(CacheKey key, long start, long count) throws CacheException;

    /**
     * numKeys says how many leading args become KEYS, and the rest become ARGV. RedisList passes 1
     * for the plain list script and 2 when the expiry goes along as KEYS[2], and it ignores the
     * returned Object.
     */
    public Object eval(LuaScript script, int numKeys, String... args) throws CacheException;
}
