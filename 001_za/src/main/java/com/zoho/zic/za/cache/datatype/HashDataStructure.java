/*
 * Declares the operations on a cache entry that maps string field names to string values, adding
 * per-field and bulk access to the inherited key-level delete, expiry and existence calls. Every
 * method names the hash by a CacheKey. Multi-field reads and deletes accept either varargs or a
 * List. A whole hash can be read as one Map or walked through a CacheIterator of entries.
 */
package com.zoho.zic.za.cache.datatype;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.entity.CacheIterator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface HashDataStructure extends BasicOperations {

	//Single Entry Operations.
	public void setValue(CacheKey key, String field, String value) throws CacheException;
	
	public String getValue(CacheKey key, String field) throws CacheException;
	
	/**
	 * increment and decrement return a long, like incrementBy and decrementBy, whose step is also
	 * a long.
	 */
	public long increment(CacheKey key, String field) throws CacheException;
	
	public long decrement(CacheKey key, String field) throws CacheException;
	
	public long incrementBy(CacheKey key, String field, long value) throws CacheException;
	
	public long decrementBy(CacheKey key, String field, long value) throws CacheException;
	
	public boolean deleteMember(CacheKey key, String field) throws CacheException;
	
	//Multiple Entry Operations.
	public void setMultiValues(CacheKey key, HashMap<String, String> map) throws CacheException;
	
	public Map<String, String> getMultiValues(CacheKey key, String... fieldNames) throws CacheException;
	
	public Map<String, String> getMultiValues(CacheKey key, List<String> fieldNames) throws CacheException;
	
	/**
	 * Unlike getAllValues, this takes a scan batch size and a field-name pattern as well as the
	 * key.
	 */
	public CacheIterator<Map.Entry<String, String>> getValues(CacheKey key, int scanCount, String fieldNamePattern) throws CacheException;
	
	public CacheIterator<Map.Entry<String, String>> getAllValues(CacheKey key) throws CacheException;
	
	public Map<String, String> getHashMap(CacheKey key) throws CacheException;
	
	public boolean deleteMembers(CacheKey key, String... fieldNames) throws CacheException;

	public boolean deleteMembers(CacheKey key, List<String> fieldNames) throws CacheException;

	//Miscellaneous Operations.
	public long getSize(CacheKey key) throws CacheException;
	
}
