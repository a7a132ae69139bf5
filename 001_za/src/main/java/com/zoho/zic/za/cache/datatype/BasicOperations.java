package com.zoho.zic.za.cache.datatype;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;

/**
 * The class defines the basic operations that can be performed on a cache.
 */
public interface BasicOperations {
	
	public void deleteKey(CacheKey key) throws CacheException;
	
	/**
	 * Unlike deleteKey, this method returns a boolean result.
	 */
	public boolean deleteKeySynchronously(CacheKey key) throws CacheException;
        /**
         * Time to Live is the time up to which the data is stored in the cache
         * @param key
         * @param ttl integer value in seconds
         * @throws CacheException
         */
	public void setTTL(CacheKey key, int ttl) throws CacheException;
	
	/**
	 * Checks for the key itself, whatever its value type.
	 */
	public boolean isKeyExists(CacheKey key) throws CacheException;

}
