/*
 * Exposes list operations for a cache key by forwarding each call to the RedisNode that getNode
 * returns for that key, mostly as one list command per method. Replacing a whole list goes through
 * one of two Lua scripts run with eval, with the computed key (and optionally the expiry) placed
 * before the members so they land in KEYS and the members in ARGV. Paged reading wraps lrange in
 * an inner iterator whose cursor is the start index of the next page. List overloads turn the list
 * into an array and call the varargs form.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.datatype.ListDataStructure;
import com.zoho.zic.zo.cache.entity.CacheIterator;
import com.zoho.zic.zo.cache.entity.ScanResult;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisList extends BasicRedisOperations implements ListDataStructure {

    private RedisList(String poolName, String serviceName) {
        super(poolName, serviceName);
    }

    /**
     * Each call builds a new instance; nothing is cached or shared here.
     */
    public static RedisList getInstance(String poolName, String serviceName) {
        return new RedisList(poolName, serviceName);
    }

    /**
     * Prepends the computed key to the caller's list, so the list must be modifiable and is left
     * changed. With numKeys 1 the script sees the key as KEYS[1] and every original element in
     * ARGV. The script's status table is discarded, so a WOP or FAIL outcome raises nothing here.
     */
    public void setList(CacheKey key, List<String> list) throws CacheException {
        list.add(0, key.getComputedKey());
        getNode(key).eval(SET_LIST, 1, convertToArray(list));
    }

    /**
     * Also changes the caller's list. Example: members [a, b] with expiry 60 become [computedKey,
     * 60, a, b]; with two keys declared, ARGV is [a, b], and the script applies EXPIRE 60 after
     * pushing.
     */
    public void setList(CacheKey key, List<String> list, int expiryInSec) throws CacheException {
        list.add(0, key.getComputedKey());
        list.add(1, String.valueOf(expiryInSec));
        // the key and the expiry are passed as KEYS[1] and KEYS[2]
        getNode(key).eval(SET_LIST_WITH_EXPIRY, 2, convertToArray(list));
    }

    /**
     * Despite the add name, this goes to lset with an index rather than to a push, so it writes
     * the slot at that position.
     */
    @Override
    public void add(CacheKey key, long index, String member) throws CacheException {
        getNode(key).lset(key, index, member);
    }

    @Override
    public void add(CacheKey key, String... members) throws CacheException {
        getNode(key).rpush(key, members);
    }

    @Override
    public void addIfListExists(CacheKey key, String... members) throws CacheException {
        getNode(key).rpushx(key, members);
    }

    @Override
    public void add(CacheKey key, List<String> members) throws CacheException {
        add(key, convertToArray(members));
    }

    @Override
    public void addIfListExists(CacheKey key, List<String> members) throws CacheException {
        addIfListExists(key, convertToArray(members));
    }

    @Override
    public void addToFront(CacheKey key, String... members) throws CacheException {
        getNode(key).lpush(key, members);
    }

    @Override
    public void addToFront(CacheKey key, List<String> members) throws CacheException {
        addToFront(key, convertToArray(members));
    }

    @Override
    public void addToFrontIfExists(CacheKey key, String... members) throws CacheException {
        getNode(key).lpushx(key, members);
    }

    @Override
    public void addToFrontIfExists(CacheKey key, List<String> members) throws CacheException {
        addToFrontIfExists(key, convertToArray(members));
    }

    @Override
    public long indexOf(CacheKey key, String member) throws CacheException {
        return getNode(key).lpos(key, member);
    }

    @Override
    public long indexOf(CacheKey key, String member, int rank) throws CacheException {
        return getNode(key).lpos(key, member, rank);
    }

    @Override
    public String get(CacheKey key, long index) throws CacheException {
        return getNode(key).lindex(key, index);
    }

    @Override
    public String fetchAndRemoveFromEnd(CacheKey key) throws CacheException {
        return getNode(key).rpop(key);
    }

    /**
     * brpop is called without a timeout. Its reply holds the key at index 0 and the popped value
     * at index 1, and any reply shorter than two entries yields null. Example: [computedKey, "x"]
     * returns "x".
     */
    @Override
    public String waitFetchAndRemoveFromEnd(CacheKey key) throws CacheException {
        List<String> output = getNode(key).brpop(key);
        if (output != null && !output.isEmpty() && output.size() > 1) {
            return output.get(1);
        }
        return null;
    }

    /**
     * Unlike the one-argument form, this returns brpop's raw reply unchanged, key entry included.
     */
    @Override
    public List<String> waitFetchAndRemoveFromEnd(CacheKey key, int timeout) throws CacheException {
        return getNode(key).brpop(timeout, key);
    }

    @Override
    public String fetchAndRemoveFromStart(CacheKey key) throws CacheException {
        return getNode(key).lpop(key);
    }

    /**
     * Same unpacking as the end variant, applied to blpop's reply.
     */
    @Override
    public String waitFetchAndRemoveFromStart(CacheKey key) throws CacheException {
        List<String> output = getNode(key).blpop(key);
        if (output != null && !output.isEmpty() && output.size() > 1) {
            return output.get(1);
        }
        return null;
    }

    @Override
    public List<String> waitFetchAndRemoveFromStart(CacheKey key, int timeout) throws CacheException {
        return getNode(key).blpop(timeout, key);
    }

    @Override
    public List<String> getMultiValues(CacheKey key, long start, long count) throws CacheException {
        return getNode(key).lrange(key, start, count);
    }

    @Override
    public CacheIterator<String> getValues(CacheKey key, int count) throws CacheException {
        return new RedisListIterator(getNode(key), key, count);
    }

    /**
     * Pages through a list by index rather than by a server-side scan cursor: the cursor string is
     * the start index of the next read, and the node given at construction serves every page.
     */
    private class RedisListIterator extends CacheIterator<String> {

        private RedisNode node;

        public RedisListIterator(RedisNode node, CacheKey key, int count) {
            super(key, count, null);
            this.node = node;
            init();
        }

        @Override
        public ScanResult<String> generateNewResult(String oldCursor) {
            try {
                List<String> res = node.lrange(key, ZICUtil.getLong(oldCursor), count);
                // A short or empty page resets the cursor to "0". Example: with count 10 and 14
                // elements, cursor 0 reads 10 and returns "10", then 10 reads 4 and returns "0".
                // With exactly 20 elements, a third read at 20 comes back empty before the cursor
                // resets.
                String newCursor = "0";
                if (res != null && !res.isEmpty() && res.size() == count) {
                    newCursor = String.valueOf(ZICUtil.getLong(oldCursor) + count);
                }
                return new ScanResult<>(newCursor, res);
            }
            catch (CacheException e) {
                // Read failures are logged with the key and become a null result rather than being
                // thrown, since generateNewResult declares no checked exception.
                Logger.getLogger(RedisListIterator.class.getName()).log(Level.WARNING, "Exception when scanning List of key {0}, exception {1}", new Object[]{key.getKey(), e});
                return null;
            }
        }
    }

    @Override
    public List<String> fetchAndRemoveFromEnd(CacheKey key, int count) throws CacheException {
        return getNode(key).rpop(key, count);
    }

    @Override
    public List<String> fetchAndRemoveFromStart(CacheKey key, int count) throws CacheException {
        return getNode(key).lpop(key, count);
    }

    @Override
    public CacheIterator<String> getAllValues(CacheKey key) throws CacheException {
        // Uses a fixed page size of 10 elements.
        return new RedisListIterator(getNode(key), key, 10);
    }

    @Override
    public List<String> getList(CacheKey key) throws CacheException {
        // A count of -1 reads to the end of the list, so this reads the entire list.
        return getNode(key).lrange(key, 0, -1);
    }

    @Override
    public long getSize(CacheKey key) throws CacheException {
        return getNode(key).llen(key);
    }

    @Override
    public void deleteMember(CacheKey key, String member) throws CacheException {
        // A count of 0 passed to lrem removes every occurrence of the member.
        getNode(key).lrem(key, 0, member);
    }

    @Override
    public void deleteMemberFromStart(CacheKey key, String member, int count) throws CacheException {
        getNode(key).lrem(key, count, member);
    }

    @Override
    public void deleteMemberFromEnd(CacheKey key, String member, int count) throws CacheException {
        // The count is negated so lrem works from the tail; for example, 2 becomes -2, removing
        // the last two matches.
        getNode(key).lrem(key, 0 - count, member);
    }

    @Override
    public void trim(CacheKey key, long start, long count) throws CacheException {
        // LTRIM keeps indexes start to start+count-1 and deletes everything else.
        getNode(key).ltrim(key, start, count);
    }

    /**
     * Replaces the whole list in one script run. With no members it returns status WOP and leaves
     * the key alone. A missing key is filled by pushing each ARGV value in order. An existing key
     * is deleted first and then refilled, with FAIL returned if the delete reports nothing
     * removed. On success the reply is {{status, OK}, {count, n}}, where n is the list length
     * after the last push.
     */
    private static final LuaScript SET_LIST = new LuaScript("SET_LIST", "local memCount=#ARGV " +
            "local exist=tonumber(redis.call('EXISTS',KEYS[1])) "
            + "local response={} "
            + "if memCount == 0 then "
            + "response[1]={'status','WOP'} "
            + "elseif exist == 0 then "
            + "local count=0 "
            + "for i=1,memCount,1 do "
            + "count=redis.call('RPUSH',KEYS[1],ARGV[i]) "
            + "end "
            + "response[1]={'status','OK'} "
            + "response[2]={'count',count} "
            + "else "
            + "local delStatus = redis.call('DEL',KEYS[1]) "
            + "if delStatus ~= 0 then "
            + "local count=0 "
            + "for i=1,memCount,1 do "
            + "count=redis.call('RPUSH',KEYS[1],ARGV[i]) "
            + "end "
            + "response[1]={'status','OK'} "
            + "response[2]={'count',count} "
            + "else "
            + "response[1]={'status','FAIL'} "
            + "end "
            + "end "
            + "return response");

    /**
     * Same flow as SET_LIST, but it also returns WOP unless exactly two keys are given, and after
     * refilling it calls EXPIRE on the list with KEYS[2] as the seconds.
     */
    private static final LuaScript SET_LIST_WITH_EXPIRY = new LuaScript("SET_LIST_WITH_EXPIRY", "local memCount=#ARGV " +
            "local keyCount=#KEYS "
            + "local exist=tonumber(redis.call('EXISTS',KEYS[1])) "
            + "local response={} "
            + "if memCount == 0 or keyCount ~= 2 then "
            + "response[1]={'status','WOP'} "
            + "elseif exist == 0 then "
            + "local count=0 "
            + "for i=1,memCount,1 do "
            + "count=redis.call('RPUSH',KEYS[1],ARGV[i]) "
            + "end "
            + "redis.call('EXPIRE',KEYS[1],KEYS[2]) "
            + "response[1]={'status','OK'} "
            + "response[2]={'count',count} "
            + "else "
            + "local delStatus = redis.call('DEL',KEYS[1]) "
            + "if delStatus ~= 0 then "
            + "local count=0 "
            + "for i=1,memCount,1 do "
            + "count=redis.call('RPUSH',KEYS[1],ARGV[i]) "
            + "end "
            + "redis.call('EXPIRE',KEYS[1],KEYS[2]) "
            + "response[1]={'status','OK'} "
            + "response[2]={'count',count} "
            + "else "
            + "response[1]={'status','FAIL'} "
            + "end "
            + "end "
            + "return response");
}
