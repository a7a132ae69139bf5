package com.zoho.zic.zo.cache.datatype;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.entity.CacheIterator;

import java.util.List;

/**
 * operations that can be performed on a List data structure irrespective of the provider.
 *
 */
public interface ListDataStructure extends BasicOperations {
	
	/**
	 * adds the <b>value</b> to the cache at the given <b>index</b>
	 * 
	 * @param key
	 * @param index
	 * @param value
	 * @throws CacheException
	 */
	public void add(CacheKey key, long index, String value) throws CacheException;

	/**
	 * adds varargs of <b>values</b> to the cache at the end
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void add(CacheKey key, String ...values) throws CacheException;

	/**
	 * adds the varargs of <b>values</b> to the cache at the end if list exists
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void addIfListExists(CacheKey key, String ...values) throws CacheException;

	/**
	 * adds the <b>values</b> to the cache at the end
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void add(CacheKey key, List<String> values) throws CacheException;
	
	/**
	 * adds the <b>values</b> to the cache at the end if list exists
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void addIfListExists(CacheKey key, List<String> values) throws CacheException;

	/**
	 * adds the passed varargs of <b>values</b> to the cache at the front
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void addToFront(CacheKey key, String ...values) throws CacheException;

	/**
	 * adds the <b>values</b> to the cache at the front
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void addToFront(CacheKey key, List<String> values) throws CacheException;

	/**
	 * adds the varargs of <b>values</b> to the cache at the front if list exists
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void addToFrontIfExists(CacheKey key, String ...values) throws CacheException;

	/**
	 * adds the passed <b>values</b> to the cache at the front if list exists
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void addToFrontIfExists(CacheKey key, List<String> values) throws CacheException;

	/**
	 * returns the index of the member passed
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	public long indexOf(CacheKey key, String value) throws CacheException;
	
	/**
	 * returns the index of the <b>rank</b>-th match of the member
	 * 
	 * @param key
	 * @param value
	 * @param rank
	 * @return
	 * @throws CacheException
	 */
	public long indexOf(CacheKey key, String value, int rank) throws CacheException;
	
	/**
	 * returns the value at the given <b>index</b> of the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param index
	 * @return
	 * @throws CacheException
	 */
	public String get(CacheKey key, long index) throws CacheException;

	/**
	 * removes and returns the value at the end from the passed <b>list</b> cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public String fetchAndRemoveFromEnd(CacheKey key) throws CacheException;

	/**
	 * waits till a value arrives and removes and returns the value at the end from the passed <b>list</b> cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public String waitFetchAndRemoveFromEnd(CacheKey key) throws CacheException;

	/**
	 * waits till a value arrives and removes and returns the values at the end from the passed <b>list</b> cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @param timeout
	 * @return
	 * @throws CacheException
	 */
	public List<String> waitFetchAndRemoveFromEnd(CacheKey key, int timeout) throws CacheException;
	
	/**
	 * removes and returns the value at the start from the passed <b>list</b> cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public String fetchAndRemoveFromStart(CacheKey key) throws CacheException;

	/**
	 * waits till a value arrives and removes and returns the value at the start from the passed <b>list</b> cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public String waitFetchAndRemoveFromStart(CacheKey key) throws CacheException;

	/**
	 * waits up to <b>timeout</b> seconds for a value and removes and returns the value at the start from the passed <b>list</b> cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @param timeout
	 * @return
	 * @throws CacheException
	 */
	public List<String> waitFetchAndRemoveFromStart(CacheKey key, int timeout) throws CacheException;
	
	/**
	 * gets <b>count</b> values from the index <b>start</b> for the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<String> getMultiValues(CacheKey key, long start, long count) throws CacheException;
	
	/**
	 * gets the passed <b>count</b> number of values for the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<String> getValues(CacheKey key, int count) throws CacheException;
	
	/**
	 * fetches and removes the passed <b>count</b> number of values from the end for the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<String> fetchAndRemoveFromEnd(CacheKey key, int count) throws CacheException;
	
	/**
	 * fetches and removes the passed <b>count</b> number of values from the start for the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param count
	 * @return
	 * @throws CacheException
	 */
	public List<String> fetchAndRemoveFromStart(CacheKey key, int count) throws CacheException;

	/**
	 * gets all the values for the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<String> getAllValues(CacheKey key) throws CacheException;

	/**
	 * gets the List stored in the cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public List<String> getList(CacheKey key) throws CacheException;

	/**
	 * gets the number of members in the list cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public long getSize(CacheKey key) throws CacheException;

	/**
	 * deletes all occurrences of the entry in the list with the given <b>key</b> that matches with the given <b>value</b>
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void deleteMember(CacheKey key, String value) throws CacheException;

	/**
	 * deletes<b> count</b> occurrences of the entry from the start of the list  with the given <b>key</b> that matches with the given <b>value</b>
	 * 
	 * @param key
	 * @param value
	 * @param count
	 * @throws CacheException
	 */
	public void deleteMemberFromStart(CacheKey key, String value, int count) throws CacheException;

	/**
	 * deletes<b> count</b> occurrences of the entry from the end of the list with the given <b>key</b> that matches with the given <b>value</b>
	 * 
	 * @param key
	 * @param value
	 * @param count
	 * @throws CacheException
	 */
	public void deleteMemberFromEnd(CacheKey key, String value, int count) throws CacheException;

	/**
	 * trims a particular list, so that it will contain only the specified range of elements
	 * 
	 * @param key
	 * @param start
	 * @param count
	 * @throws CacheException
	 */
	public void trim(CacheKey key, long start, long count) throws CacheException;
}
