package com.zoho.zic.zo.cache.datatype;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;
import com.zoho.zic.zo.cache.entity.CacheIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * operations that can be performed on a Hash data structure irrespective of the provider.
 *
 */
public interface HashDataStructure extends BasicOperations {

	/**
	 * sets the passed <b>field</b>-<b>value</b> pair in the cache with the given <b>key</b>  
	 * 
	 * @param key
	 * @param field
	 * @param value
	 * @throws CacheException
	 */
	public void setValue(CacheKey key, String field, String value) throws CacheException;

	/**
	 * sets all the passed <b>field</b>-<b>value</b> pairs in the cache with the given <b>key</b>  
	 * 
	 * @param key
	 * @param values
	 * @throws CacheException
	 */
	public void setMultiValues(CacheKey key, HashMap<String, String> values) throws CacheException;

	/**
	 * gets the string value of the passed <b>field</b> in the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	public String getValue(CacheKey key, String field) throws CacheException;

	/**
	 * gets the string values of the passed <b>fields</b> in the cache with the given <b>key</b>  
	 * 
	 * @param key
	 * @param fields
	 * @return
	 * @throws CacheException
	 */
	public Map<String, String> getMultiValues(CacheKey key, String... fields) throws CacheException;

	/**
	 * gets the string values of the passed <b>fields</b> in the cache with the given <b>key</b>  
	 * 
	 * @param key
	 * @param fields
	 * @return
	 * @throws CacheException
	 */
	public Map<String, String> getMultiValues(CacheKey key, List<String> fields) throws CacheException;

	/**
	 * gets the key-value pairs of the Cache with the passed <b>key</b>, matching the <b>match</b> pattern
	 * 
	 * @param key
	 * @param count
	 * @param match
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<Map.Entry<String, String>> getValues(CacheKey key, int count, String match) throws CacheException;

	/**
	 * gets the values of the Cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public List<String> getValues(CacheKey key) throws CacheException;

	/**
	 * gets all the values for the hashmap cache with the passed <b>key</b>  
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public CacheIterator<Map.Entry<String, String>> getAllValues(CacheKey key) throws CacheException;

	/**
	 * gets the HashMap stored in the cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public Map<String, String> getHashMap(CacheKey key) throws CacheException;

	/**
	 * increment the <b>field</b> by 1 in the Hash value for the given <b>key</b> and returns the incremented value
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	public long increment(CacheKey key, String field) throws CacheException;

	/**
	 * increment the <b>field</b> by the <b>amount</b> passed in the Hash value for the given <b>key</b> and returns the incremented value
	 * 
	 * @param key
	 * @param field
	 * @param amount
	 * @return
	 * @throws CacheException
	 */
	public long incrementBy(CacheKey key, String field, long amount) throws CacheException;

	/**
	 * decrement the <b>field</b> by 1 in the Hash value for the given <b>key</b> and returns the decremented value
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	public long decrement(CacheKey key, String field) throws CacheException;

	/**
	 * decrements the <b>field</b> by the <b>amount</b> passed in the Hash value for the given <b>key</b> and returns the decremented value
	 * 
	 * @param key
	 * @param field
	 * @param amount
	 * @return
	 * @throws CacheException
	 */
	public long decrementBy(CacheKey key, String field, long amount) throws CacheException;
	
	/**
	 * gets the number of <b>fields</b> in the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public long getSize(CacheKey key) throws CacheException;
	
	/**
	 * deletes the passed <b>field</b> from the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param field
	 * @return
	 * @throws CacheException
	 */
	public boolean deleteMember(CacheKey key, String field) throws CacheException;
	
	/**
	 * deletes the passed <b>fields</b> from the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param fields
	 * @return
	 * @throws CacheException
	 */
	public boolean deleteMembers(CacheKey key, List<String> fields) throws CacheException;

	/**
	 * deletes the passed <b>fields</b> from the cache with the given <b>key</b>
	 * 
	 * @param key
	 * @param fields
	 * @return
	 * @throws CacheException
	 */
	public boolean deleteMembers(CacheKey key, String... fields) throws CacheException;
	
}
