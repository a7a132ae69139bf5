/*
 * Exposes sorted-set operations keyed by CacheKey: each call finds the node that owns the key
 * through the inherited getNode and delegates to that node's z-prefixed method. Most methods are
 * one-line pass-throughs. The rest build results from other methods here, such as pairing members
 * with scores from getScores, draining a scan iterator into a set, or turning decrements into
 * negative increments. Scanning is done by the inner iterator, which pulls cursor pages from one
 * node. Instances come only from getInstance, which builds a new object on every call.
 */
package com.zoho.zic.zo.cache.redis;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.datatype.SortedSetDataStructure;
import com.zoho.zic.zo.cache.entity.CacheIterator;
import com.zoho.zic.zo.cache.entity.ScanResult;
import com.zoho.zic.zo.cache.entity.SortedSetTuple;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisSortedSet extends BasicRedisOperations implements SortedSetDataStructure {

    private RedisSortedSet(String poolName, String serviceName) {
        super(poolName, serviceName);
    }

    public static RedisSortedSet getInstance(String poolName, String serviceName) {
        return new RedisSortedSet(poolName, serviceName);
    }

    @Override
    public void add(CacheKey key, double score, String member) throws CacheException {
        getNode(key).zadd(key, score, member);
    }

    @Override
    public void add(CacheKey key, Map<String, Double> memberScore) throws CacheException {
        getNode(key).zadd(key, memberScore);
    }

    @Override
    public Double getScore(CacheKey key, String member) throws CacheException {
        return getNode(key).zscore(key, member);
    }

    @Override
    public SortedSetTuple fetchAndRemoveMax(CacheKey key) throws CacheException {
        return getNode(key).zpopmax(key);
    }

    @Override
    public SortedSetTuple fetchAndRemoveMin(CacheKey key) throws CacheException {
        return getNode(key).zpopmin(key);
    }

    @Override
    public List<Double> getScores(CacheKey key, String... members) throws CacheException {
        return getNode(key).zmscore(key, members);
    }

    @Override
    public List<Double> getScores(CacheKey key, List<String> members) throws CacheException {
        // Converts the list with the inherited convertToArray and reuses the varargs overload, so
        // both forms make one zmscore call.
        return getScores(key, convertToArray(members));
    }

    @Override
    public List<String> getMultiValues(CacheKey key, long start, long count) throws CacheException {
        return getNode(key).zrange(key, start, count);
    }

    @Override
    public List<String> getMultiValuesInReverse(CacheKey key, long start, long count) throws CacheException {
        return getNode(key).zrevrange(key, start, count);
    }

    @Override
    public List<SortedSetTuple> getMultiValuesWithScore(CacheKey key, long start, long count) throws CacheException {
        return getNode(key).zrangewithscore(key, start, count);
    }

    @Override
    public Set<SortedSetTuple> getMultiValuesWithScore(CacheKey key, String... members) throws CacheException {
        // Scores are paired with members by position, so scores.get(i) belongs to members[i], and
        // this relies on getScores returning one entry per member in request order. For members
        // {"a","b"} and scores [3.0, 5.0], the result is (a,3.0),(b,5.0), kept in that order by
        // the LinkedHashSet. A null score list yields null rather than an empty set.
        List<Double> scores = getScores(key, members);
        if(scores != null) {
            Set<SortedSetTuple> tuples = new LinkedHashSet<>(members.length);
            for (int i = 0; i < scores.size(); i++) {
                tuples.add(new SortedSetTuple(members[i], scores.get(i)));
            }
            return tuples;
        }
        return null;
    }

    @Override
    public Set<SortedSetTuple> getMultiValuesWithScore(CacheKey key, List<String> members) throws CacheException {
        return getMultiValuesWithScore(key, convertToArray(members));
    }

    @Override
    public List<SortedSetTuple> getMultiValuesWithScoreInReverse(CacheKey key, long start, long count) throws CacheException {
        return getNode(key).zrevrangewithscore(key, start, count);
    }

    @Override
    public CacheIterator<SortedSetTuple> getValues(CacheKey key, int count, String pattern) throws CacheException {
        // count and pattern go to the iterator, which uses them on every page it fetches from this
        // key's node.
        return new RedisSortedSetIterator(getNode(key), key, count, pattern);
    }
    
    @Override
    public List<SortedSetTuple> fetchAndRemoveMax(CacheKey key, int count) throws CacheException {
        return getNode(key).zpopmax(key, count);
    }

    @Override
    public List<SortedSetTuple> fetchAndRemoveMin(CacheKey key, int count) throws CacheException {
        return getNode(key).zpopmin(key, count);
    }

    @Override
    public CacheIterator<SortedSetTuple> getAllValues(CacheKey key) throws CacheException {
        // Count 0 and a null pattern are passed here; how they are treated is left to the node's
        // zscan.
        return new RedisSortedSetIterator(getNode(key), key, 0, null);
    }

    @Override
    public Set<SortedSetTuple> getSortedSet(CacheKey key) throws CacheException {
        CacheIterator<SortedSetTuple> itr = getAllValues(key);
        // A HashSet is used, so the order the scan produced is not kept in the result.
        Set<SortedSetTuple> result = new HashSet<>();
        while (itr.hasNext()) {
            result.add(itr.next());
        }
        return result;
    }

    @Override
    public double increment(CacheKey key, String member) throws CacheException {
        return incrementBy(key, member, 1);
    }

    @Override
    public double incrementBy(CacheKey key, String member, double value) throws CacheException {
        return getNode(key).zincrby(key, member, value);
    }

    @Override
    public double decrement(CacheKey key, String member) throws CacheException {
        return decrementBy(key, member, 1);
    }

    @Override
    public double decrementBy(CacheKey key, String member, double value) throws CacheException {
        // Subtraction is done by adding the negated amount: decrementBy(key, m, 2.5) becomes
        // incrementBy(key, m, -2.5), and decrement passes 1, so it adds -1.
        return incrementBy(key, member, 0-value);
    }

    @Override
    public long getSize(CacheKey key) throws CacheException {
        return getNode(key).zcard(key);
    }

    @Override
    public long getCount(CacheKey key, double minScore, double maxScore) throws CacheException {
        return getNode(key).zcount(key, minScore , maxScore);
    }

    public long getCount(CacheKey key, String minScore, String maxScore) throws CacheException {
        return getNode(key).zcount(key, minScore , maxScore);
    }

    @Override
    public boolean deleteMember(CacheKey key, String member) throws CacheException {
        // Reports true only when zrem returns exactly 1, so an absent member yields false.
        return getNode(key).zrem(key, member) == 1L;
    }

    @Override
    public boolean deleteMembers(CacheKey key, List<String> members) throws CacheException {
        return deleteMembers(key, members.toArray(new String[members.size()]));
    }

    @Override
    public boolean deleteMembers(CacheKey key, String... members) throws CacheException {
        // The count from zrem is ignored, so true is returned even when none of the members
        // existed. A failure shows up only as a CacheException.
        getNode(key).zrem(key, members);
        return true;
    }

    @Override
    public boolean deleteMembersByScore(CacheKey key, double min, double max) throws CacheException {
        // As with deleteMembers, the result is true whenever the call returns, even for a range
        // that matched nothing.
        getNode(key).zrembyscore(key, min, max);
        return true;
    }

    @Override
    public boolean deleteMembersByRank(CacheKey key, long start, long count) throws CacheException {
        getNode(key).zrembyrank(key, start, count);
        return true;
    }

    /**
     * Non-static inner class that supplies pages to CacheIterator from one node fixed at
     * construction. key, count and pattern are the CacheIterator fields set by super.
     */
    private class RedisSortedSetIterator extends CacheIterator<SortedSetTuple> {

        private RedisNode node;

        public RedisSortedSetIterator(RedisNode node, CacheKey key, int count, String pattern) {
            super(key, count, pattern);
            this.node = node;
            // node is assigned before init() so that any fetch init triggers through
            // generateNewResult already has a node to call.
            init();
        }

        @Override
        public ScanResult<SortedSetTuple> generateNewResult(String oldCursor) {
            // Fetches the page after oldCursor. A CacheException is logged with the key and
            // returned as null rather than thrown, because this method declares no checked
            // exception.
            try {
                return node.zscan(key, oldCursor, count, pattern);
            } catch (CacheException ex) {
                Logger.getLogger(RedisSortedSetIterator.class.getName()).log(Level.WARNING, "Exception when scanning set of key {0}, exception {1}", new Object[]{key.getKey(), ex});
                return null;
            }
        }
    }
}
