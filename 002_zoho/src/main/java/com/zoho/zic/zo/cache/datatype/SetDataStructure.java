package com.zoho.zic.zo.cache.datatype;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.entity.CacheIterator;

import java.util.List;
import java.util.Set;

/**
 * operations that can be performed on a Set data structure irrespective of the provider.
 *
 */
public interface SetDataStructure extends BasicOperations {
	
	/**
	 * adds the varargs of <b>members</b> to the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param members
	 * @throws CacheException
	 */
	public void add(CacheKey key, String ...members) throws CacheException;

	/**
	 * adds the <b>members</b> to the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param members
	 * @throws CacheException
	 */
	public void add(CacheKey key, List<String> members) throws CacheException;

	/**
	 * fetches and removes a random value from the set cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public String fetchAndRemove(CacheKey key) throws CacheException;

	/**
	 * checks whether the passed <b>member</b> is in the set cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @param member
	 * @return
	 * @throws CacheException
	 */
	public boolean isInSet(CacheKey key, String member) throws CacheException;

	/**
	 * fetches and removes the passed <b>count</b> number of values from the set cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public Set<String> fetchAndRemove(CacheKey key, int count) throws CacheException;
	
	/**
	 * gets the passed <b>count</b> number of values for the set cache with the given <b>key</b> and that matches the given <b>match</b> pattern
	 * 
	 * @param key
	 * @param count
	 * @param match
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<String> getValues(CacheKey key, int count, String match) throws CacheException;
	
	/**
	 * gets all the values for the set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<String> getAllValues(CacheKey key) throws CacheException;

	/**
	 * gets the complete set for the passed <b>key</b> as a native Set object
	 * 
	 * @param key
	 * @throws CacheException
	 */
	public Set<String> getSet(CacheKey key) throws CacheException;

	/**
	 * gets the number of members in the set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public long getSize(CacheKey key) throws CacheException;

	/**
	 * deletes the passed <b>members</b> from the set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param members
	 * @throws CacheException
	 */
	public boolean deleteMembers(CacheKey key, List<String> members) throws CacheException;
	
	/**
	 * deletes the passed <b>members</b> from the set cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param members
	 * @throws CacheException
	 */
	public boolean deleteMembers(CacheKey key, String ...members) throws CacheException;

}
