package com.zoho.zic.zo.cache.datatype;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;

import java.util.List;
import java.util.Map;

/**
 * operations that can be performed on a Key/Value data structure irrespective of the provider.
 *
 */
public interface KeyValueStore extends BasicOperations {

	/**
	 * sets the byte[] <b>value</b> in cache with the given key
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void setValue(CacheKey key, byte[] value) throws CacheException;

	/**
	 * sets the string <b>value</b> in cache with the given key
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void setValue(CacheKey key, String value) throws CacheException;

	/**
	 * sets the string <b>value</b> in cache with the given key only if the Key not exists
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	public boolean setValueIfNotExists(CacheKey key, String value) throws CacheException;

	/**
	 * sets the byte[] <b>value</b> in cache with the given key only if the Key not exists
	 * 
	 * @param key
	 * @param value
	 * @return
	 * @throws CacheException
	 */
	public boolean setValueIfNotExists(CacheKey key, byte[] value) throws CacheException;

	/**
	 * sets the byte[] <b>value</b> in cache with the given key
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void setValueSynchronously(CacheKey key, byte[] value) throws CacheException;

	/**
	 * sets the string <b>value</b> in cache with the given key
	 * 
	 * @param key
	 * @param value
	 * @throws CacheException
	 */
	public void setValueSynchronously(CacheKey key, String value) throws CacheException;

	/**
	 * sets all the <b>key/value</b> pairs passed
	 * 
	 * @param values
	 * @throws CacheException
	 */
	public void setMultipleValues(Map<CacheKey, String> values) throws CacheException;

	/**
	 * sets all the <b>key/value</b> pairs passed, applying the same <b>name</b> to all keys
	 * 
	 * @param name
	 * @param values
	 * @throws CacheException
	 */
	public void setMultipleValues(String name, Map<CacheKey, String> values) throws CacheException;

	/**
	 * sets all the <b>key/value</b> pairs passed
	 * 
	 * @param values
	 * @throws CacheException
	 */
	public void setMultipleByteValues(Map<CacheKey, byte[]> values) throws CacheException;

	/**
	 * sets all the <b>key/value</b> pairs passed, applying the same <b>name</b> to all keys
	 * 
	 * @param name
	 * @param values
	 * @throws CacheException
	 */
	public void setMultipleByteValues(String name, Map<CacheKey, byte[]> values) throws CacheException;

	/**
	 * gets the byte[] value stored in the cache with the given key
	 * 
	 * @param key
	 * @return byte[]
	 * @throws CacheException
	 */
	public byte[] getValueAsBytes(CacheKey key) throws CacheException;
	
	/**
	 * gets the string value stored in the cache with the given key
	 * 
	 * @param key
	 * @return String
	 * @throws CacheException
	 */
	public String getValueAsString(CacheKey key) throws CacheException;

	/**
	 * gets the byte[] value stored in the cache with the given key
	 * 
	 * @param key
	 * @param startIndex
	 * @param endIndex
	 * @return byte[]
	 * @throws CacheException
	 */
	public byte[] getValueAsBytes(CacheKey key, long startIndex, long endIndex) throws CacheException;
	
	/**
	 * gets the string value stored in the cache with the given key
	 * 
	 * @param key
	 * @param startIndex
	 * @param endIndex
	 * @return String
	 * @throws CacheException
	 */
	public String getValueAsString(CacheKey key, long startIndex, long endIndex) throws CacheException;

	/**
	 * gets all the <b>key/value</b> pairs for the passed <b>keys</b>
	 * 
	 * @param keys
	 * @return
	 * @throws CacheException
	 */
	public Map<CacheKey, String> getMultipleValues(List<CacheKey> keys) throws CacheException;

	/**
	 * gets all the <b>key/value</b> pairs for all the passed <b>keys</b> having the passed <b>name</b>
	 * 
	 * @param name
	 * @param keys
	 * @return
	 * @throws CacheException
	 */
	public Map<CacheKey, String> getMultipleValues(String name, List<CacheKey> keys) throws CacheException;

	/**
	 * gets all the <b>key/value</b> pairs for the passed <b>keys</b>
	 * 
	 * @param keys
	 * @return
	 * @throws CacheException
	 */
	public Map<CacheKey, byte[]> getMultipleByteValues(List<CacheKey> keys) throws CacheException;

	/**
	 * gets all the <b>key/value</b> pairs for all the passed <b>keys</b> having the passed <b>name</b>
	 * 
	 * @param name
	 * @param keys
	 * @return
	 * @throws CacheException
	 */
	public Map<CacheKey, byte[]> getMultipleByteValues(String name, List<CacheKey> keys) throws CacheException;


	/**
	 * increment the value of the given key by 1 and returns the incremented value
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public long increment(CacheKey key) throws CacheException;

	/**
	 * increment the value of the given key by the "number" passed and returns the incremented value
	 * 
	 * @param key
	 * @param number
	 * @return
	 * @throws CacheException
	 */
	public long incrementBy(CacheKey key, long number) throws CacheException;

	/**
	 * decrement the value of the given key by 1 and returns the decremented value
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public long decrement(CacheKey key) throws CacheException;

	/**
	 * decrement the value of the given key by the "number" passed and returns the decremented value
	 * 
	 * @param key
	 * @param number
	 * @return
	 * @throws CacheException
	 */
	public long decrementBy(CacheKey key, long number) throws CacheException;

}
