/*
 * Maps set operations for a cache key onto the RedisNode chosen by getNode, with one node call per
 * method. Single-member removal reuses the counted spop path, and list overloads become arrays for
 * the varargs forms. Paged reading wraps sscan in an inner iterator that resumes from the cursor
 * each scan returns.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.datatype.SetDataStructure;
import com.zoho.zic.zo.cache.entity.CacheIterator;
import com.zoho.zic.zo.cache.entity.ScanResult;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisSet extends BasicRedisOperations implements SetDataStructure {

    private RedisSet(String poolName, String serviceName) {
        super(poolName, serviceName);
    }

    public static RedisSet getInstance(String poolName, String serviceName) {
        return new RedisSet(poolName, serviceName);
    }

    @Override
    public void add(CacheKey key, String... members) throws CacheException {
        getNode(key).sadd(key, members);
    }

    @Override
    public void add(CacheKey key, List<String> members) throws CacheException {
        add(key, convertToArray(members));
    }

    /**
     * Pops with a count of 1 and returns the first element of the result, or null when the node
     * returns null or an empty set.
     */
    @Override
    public String fetchAndRemove(CacheKey key) throws CacheException {
        Set<String> res = fetchAndRemove(key, 1);
        return res != null && !res.isEmpty() ? res.iterator().next() : null;
    }

    @Override
    public boolean isInSet(CacheKey key, String member) throws CacheException {
        return getNode(key).sismember(key, member);
    }

    @Override
    public Set<String> fetchAndRemove(CacheKey key, int count) throws CacheException {
        return getNode(key).spop(key, count);
    }

    @Override
    public CacheIterator<String> getValues(CacheKey key, int count, String pattern) throws CacheException {
        return new RedisSetIterator(getNode(key), key, count, pattern);
    }

    /**
     * Unlike the list iterator, the cursor here is whatever sscan returned, so paging follows the
     * server's scan order rather than indexes. Count and pattern are passed on unchanged.
     */
    private class RedisSetIterator extends CacheIterator<String> {

        private RedisNode node;

        public RedisSetIterator(RedisNode node, CacheKey key, int count, String pattern) {
            super(key, count, pattern);
            this.node = node;
            init();
        }

        @Override
        public ScanResult<String> generateNewResult(String oldCursor) {
            try {
                return node.sscan(key, oldCursor, count, pattern);
            }
            catch (CacheException e) {
                // Scan failures are logged with the key and reported as a null page instead of
                // being thrown.
                Logger.getLogger(RedisSetIterator.class.getName()).log(Level.WARNING, "Exception when scanning set of key {0}, exception {1}", new Object[]{key.getKey(), e});
                return null;
            }
        }
    }

    @Override
    public CacheIterator<String> getAllValues(CacheKey key) throws CacheException {
        // Passes count 0 and a null pattern straight to sscan, so page size and filtering are left
        // to the node's sscan.
        return new RedisSetIterator(getNode(key), key, 0, null);
    }

    @Override
    public Set<String> getSet(CacheKey key) throws CacheException {
        return getNode(key).smembers(key);
    }

    @Override
    public long getSize(CacheKey key) throws CacheException {
        return getNode(key).scard(key);
    }

    @Override
    public boolean deleteMembers(CacheKey key, List<String> members) throws CacheException {
        return deleteMembers(key, convertToArray(members));
    }

    @Override
    public boolean deleteMembers(CacheKey key, String... members) throws CacheException {
        return getNode(key).srem(key, members);
    }
}
