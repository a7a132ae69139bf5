/*
 * Declares operations for a cache entry holding one value per key, stored either as a byte array
 * or as a string, on top of the inherited delete, expiry and existence calls. Writes come in
 * plain, synchronous and expiring forms; the expiry is given in seconds. Batch reads and writes
 * use maps keyed by CacheKey, and counters return the new value as a long.
 */
package com.zoho.zic.za.cache.datatype;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;

import java.util.List;
import java.util.Map;

public interface KeyValueStore extends BasicOperations{
	
	public void setValue(CacheKey key, byte[] data) throws CacheException;
	
	public void setValue(CacheKey key, String value) throws CacheException;
	
	public void setValueSynchronously(CacheKey key, byte[] data) throws CacheException;
	
	public void setValueSynchronously(CacheKey key, String value) throws CacheException;
	
	public void setValueWithExpiry(CacheKey key, byte[] data, int seconds) throws CacheException;
	
	public void setValueWithExpiry(CacheKey key, String value, int seconds) throws CacheException;
	
	public void setMultipleValues(Map<CacheKey, String> keyValues) throws CacheException;
	
	public void setMultipleByteValues(Map<CacheKey, byte[]> keyValues) throws CacheException;
	
	public byte[] getValueAsBytes(CacheKey key) throws CacheException; //Get the value as a byte array.
	
	public String getValueAsString(CacheKey key) throws CacheException; //Get the value as a string.
	
	/**
	 * The start and end offsets are longs and select part of the stored value instead of all of
	 * it.
	 */
	public byte[] getValueAsBytes(CacheKey key, long start, long end) throws CacheException;
	
	public String getValueAsString(CacheKey key, long start, long end) throws CacheException;
	
	/**
	 * The result maps each requested CacheKey to its value, keeping the request's key type rather
	 * than raw strings.
	 */
	public Map<CacheKey, String> getMultipleValues(List<CacheKey> keys) throws CacheException;
	
	public Map<CacheKey, byte[]> getMultipleByteValues(List<CacheKey> keys) throws CacheException;
	
	public long increment(CacheKey key) throws CacheException;
	
	public long incrementBy(CacheKey key, long value) throws CacheException;
	
	public long decrement(CacheKey key) throws CacheException;
	
	public long deccrementBy(CacheKey key, long value) throws CacheException;
	
	

}
