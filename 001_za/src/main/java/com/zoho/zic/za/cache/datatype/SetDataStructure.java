/*
 * Declares operations for a cache entry holding an unordered set of strings, on top of the
 * inherited delete, expiry and existence calls. Members are added singly, by varargs or by List.
 * The fetchAndRemove methods pop either one member or an int count of members, the latter returned
 * as a Set. Whole sets are read as a Set or walked through a CacheIterator.
 */
package com.zoho.zic.za.cache.datatype;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.entity.CacheIterator;

import java.util.List;
import java.util.Set;

public interface SetDataStructure extends BasicOperations{

	//Single Entry Operations.
	public void add(CacheKey key, String node) throws CacheException;
	
	public String fetchAndRemove(CacheKey key) throws CacheException;
	
	public boolean isInSet(CacheKey key, String node) throws CacheException;
	
	//Multiple Entry Operations.
	public void add(CacheKey key, String... nodes) throws CacheException;
	
	public void add(CacheKey key, List<String> nodes) throws CacheException;
	
	public Set<String> fetchAndRemove(CacheKey key, int number) throws CacheException;
	
	public CacheIterator<String> getValues(CacheKey key, int scanCount, String searchPattern) throws CacheException;
	
	public CacheIterator<String> getAllValues(CacheKey key) throws CacheException;
	
	public Set<String> getSet(CacheKey key) throws CacheException;
	
	//Miscellaneous Operations.
	public long getSize(CacheKey key) throws CacheException;

	/**
	 * Deletes report a boolean result, unlike add, which returns nothing.
	 */
	public boolean deleteMember(CacheKey key, String node) throws CacheException;
	
	public boolean deleteMembers(CacheKey key, List<String> nodes) throws CacheException;
	
	public boolean deleteMembers(CacheKey key, String... nodes) throws CacheException;
	
}
