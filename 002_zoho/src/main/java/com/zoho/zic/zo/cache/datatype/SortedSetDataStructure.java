package com.zoho.zic.zo.cache.datatype;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.entity.CacheIterator;
import com.zoho.zic.zo.cache.entity.SortedSetTuple;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * operations that can be performed on a Sorted Set data structure irrespective of the provider.
 *
 */
public interface SortedSetDataStructure extends BasicOperations {
	
	/**
	 * adds the <b>score</b>-<b>value</b> pair to the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param score
	 * @param member
	 * @throws CacheException
	 */
	public void add(CacheKey key, double score, String member) throws CacheException;

	/**
	 * adds all the <b>score</b>-<b>value</b> pair to the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param members
	 * @throws CacheException
	 */
	public void add(CacheKey key, Map<String, Double> members) throws CacheException;

	/**
	 * returns the score of the given <b>member</b> in the sorted set cache with the given <b>key</b>
	 *
	 * @param key
	 * @param member
	 * @return
	 * @throws CacheException
	 */
	public Double getScore(CacheKey key, String member) throws CacheException;

	/**
	 * removes and returns the member with the maximum score from the sorted set cache with the given <b>key</b>
	 *
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public SortedSetTuple fetchAndRemoveMax(CacheKey key) throws CacheException;

	/**
	 * removes and returns the member with the minimum score from the sorted set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public SortedSetTuple fetchAndRemoveMin(CacheKey key) throws CacheException;

	/**
	 * returns the scores of all the given <b>members</b> in the sorted set.
	 * 
	 * @param key
	 * @param members
	 * @return
	 * @throws CacheException
	 */
	public List<Double> getScores(CacheKey key, List<String> members) throws CacheException;
	
	/**
	 * returns the scores of all the given <b>members</b> in the sorted set.
	 * 
	 * @param key
	 * @param members
	 * @return
	 * @throws CacheException
	 */
	public List<Double> getScores(CacheKey key, String ...members) throws CacheException;

	/**
	 * gets the values from the index <b>start</b>, <b>count</b> of them, for the sortedset cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<String> getMultiValues(CacheKey key, long start, long count) throws CacheException;

	/**
	 * gets the values in the reverse order from the index <b>start</b>, <b>count</b> of them, for the sortedset cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<String> getMultiValuesInReverse(CacheKey key, long start, long count) throws CacheException;

	/**
	 * gets the score and the value from the index <b>start</b>, <b>count</b> of them, for the sortedset cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<SortedSetTuple> getMultiValuesWithScore(CacheKey key, long start, long count) throws CacheException;
	
	/**
	 * gets the score and the value for the specific values for the sortedset cache with the given <b>key</b> 
	 * 
	 * @param key
	 * @param values
	 * @return
	 * @throws CacheException
	 */
	public Set<SortedSetTuple> getMultiValuesWithScore(CacheKey key, String ...values) throws CacheException;

	/**
	 * gets the score and the value for the specific values for the sortedset cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param values
	 * @return
	 * @throws CacheException
	 */
	public Set<SortedSetTuple> getMultiValuesWithScore(CacheKey key, List<String> values) throws CacheException;
	
	/**
	 * gets the score and the value in the reverse order from the index <b>start</b>, <b>count</b> of them, for the sortedset cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<SortedSetTuple> getMultiValuesWithScoreInReverse(CacheKey key, long start, long count) throws CacheException;

	/**
	 * gets the passed <b>count</b> number of values for the sortedset cache with the given <b>key</b> and that matches the given <b>match</b> pattern
	 * 
	 * @param key
	 * @param count
	 * @param match
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<SortedSetTuple> getValues(CacheKey key, int count, String match) throws CacheException;

	/**
	 * fetches and removes the passed <b>count</b> number of maximum values from the sorted set cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<SortedSetTuple> fetchAndRemoveMax(CacheKey key, int count) throws CacheException;
	
	/**
	 * fetches and removes the passed <b>count</b> number of minimum values from the sorted set cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<SortedSetTuple> fetchAndRemoveMin(CacheKey key, int count) throws CacheException;

	/**
	 * gets all the values for the sortedset cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<SortedSetTuple> getAllValues(CacheKey key) throws CacheException;

	/**
	 * gets the complete Sorted set for the passed <b>key</b> as a native Set object
	 * 
	 * @param key
	 * @throws CacheException
	 */
	public Set<SortedSetTuple> getSortedSet(CacheKey key) throws CacheException;
	
	/**
	 * increments the score by 1 of the specific <b>value</b> for the sorted set cache with the given <b>key</b> and returns the incremented value
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	public double increment(CacheKey key, String value) throws CacheException;

	/**
	 * increments the score by the passed <b>amount</b> of the specific <b>value</b> for the sorted set cache with the given <b>key</b> and returns the incremented value
	 * 
	 * @param key
	 * @param value
	 * @param amount
	 * @return
	 * @throws CacheException
	 */
	public double incrementBy(CacheKey key, String value, double amount) throws CacheException;

	/**
	 * decrements the score by 1 of the specific <b>value</b> for the sorted set cache with the given <b>key</b> and returns the decremented value
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	public double decrement(CacheKey key, String value) throws CacheException;

	/**
	 * decrements the score by the passed <b>amount</b> of the specific <b>value</b> for the sorted set cache with the given <b>key</b> and returns the decremented value
	 * 
	 * @param key
	 * @param value
	 * @param amount
	 * @return
	 * @throws CacheException
	 */
	public double decrementBy(CacheKey key, String value, double amount) throws CacheException;

	/**
	 * gets the number of members in the sorted set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public long getSize(CacheKey key) throws CacheException;

	/**
	 * gets the count of members in the sorted set cache with the given <b>key</b>, which has a score between <b>min</b> and <b>max</b>
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @return
	 * @throws CacheException
	 */
	public long getCount(CacheKey key, double min, double max) throws CacheException;
	
	/**
	 * deletes the passed <b>value</b> from the sorted set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public boolean deleteMember(CacheKey key, String value) throws CacheException;

	/**
	 * deletes the passed <b>values</b> from the sorted set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public boolean deleteMembers(CacheKey key, List<String> values) throws CacheException;

	/**
	 * deletes the passed <b>values</b> from the sorted set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public boolean deleteMembers(CacheKey key, String... values) throws CacheException;

	/**
	 * deletes the values between the passed <b>min</b> score and <b>max</b> score
	 * 
	 * @param key
	 * @param min
	 * @param max
	 * @throws CacheException
	 */
	public boolean deleteMembersByScore(CacheKey key, double min, double max) throws CacheException;
	
	/**
	 * deletes <b>count</b> values from the passed <b>start</b> rank/index
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @throws CacheException
	 */
	public boolean deleteMembersByRank(CacheKey key, long start, long count) throws CacheException;

}
