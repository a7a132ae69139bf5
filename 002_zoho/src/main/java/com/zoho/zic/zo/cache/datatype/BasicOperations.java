package com.zoho.zic.zo.cache.datatype;

import com.zoho.zic.zo.cache.CacheException;
import com.zoho.zic.zo.cache.CacheKey;

import java.util.List;

/**
 * Basic operations that can be performed on cache, irrespective of the data structure that the key holds
 */
public interface BasicOperations{
	
	/**
	 * deletes the cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @throws CacheException
	 */
	public void deleteKey(CacheKey key) throws CacheException;
	
	/**
	 * deletes all caches with the passed <b>keys</b>
	 * 
	 * @param keys
	 * @throws CacheException
	 */
	public void deleteKeys(CacheKey ...keys) throws CacheException;

	/**
	 * deletes all caches with the passed <b>name</b> and <b>keys</b>
	 * 
	 * @param name
	 * @param keys
	 * @throws CacheException
	 */
	public void deleteKeys(String name, CacheKey ...keys) throws CacheException;

	/**
	 * deletes all caches with the passed <b>keys</b>
	 * 
	 * @param keys
	 * @throws CacheException
	 */
	public void deleteKeys(List<CacheKey> keys) throws CacheException;

	/**
	 * deletes all caches with the passed <b>name</b> and <b>keys</b>
	 * 
	 * @param name
	 * @param keys
	 * @throws CacheException
	 */
	public void deleteKeys(String name, List<CacheKey> keys) throws CacheException;

	/**
	 * deletes the cache with the passed <b>key</b>
	 * 
	 * @param key
	 * @throws CacheException
	 */
	public boolean deleteKeySynchronously(CacheKey key) throws CacheException;

	/**
	 * sets the expiry time for the passed cache <b>key</b>
	 * 
	 * @param key
	 * @param ttl
	 * @throws CacheException
	 */
	public void setTTL(CacheKey key, int ttl) throws CacheException;
	
	/**
	 * checks whether cache with the passed <b>key</b> exists or not
	 * 
	 * @param key
	 * @return
	 * @throws CacheException
	 */
	public boolean isKeyExists(CacheKey key) throws CacheException;

}
