/*
 * Declares operations for a cache entry holding an ordered list of strings, on top of the
 * inherited delete, expiry and existence calls. Elements can be added at the end or at a long
 * index, optionally only when the list already exists. They can be popped singly or in counted
 * batches from either end. Ranges are read with long start and end positions, or walked through a
 * CacheIterator.
 */
package com.zoho.zic.za.cache.datatype;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.entity.CacheIterator;

import java.util.List;

public interface ListDataStructure extends BasicOperations{

	// Single Entry Operations.
	public void add(CacheKey key, String value) throws CacheException;
	
	public void add(CacheKey key, long index, String value) throws CacheException;
	
	/**
	 * The IfListExists variants, in single, varargs and List forms, differ from add only by that
	 * condition.
	 */
	public void addIfListExists(CacheKey key, String value) throws CacheException;
	
	public long indexOf(CacheKey key, String value) throws CacheException;
	
	/**
	 * The extra int count distinguishes this from the two-argument indexOf.
	 */
	public long indexOf(CacheKey key, String value, int count) throws CacheException;
	
	public String get(CacheKey key, long index) throws CacheException;
	
	public String fetchAndRemoveFromEnd(CacheKey key) throws CacheException;
	
	public String fetchAndRemoveFromStart(CacheKey key) throws CacheException;
	
	//Multiple Entry Operations.
	public void add(CacheKey key, String... nodes) throws CacheException;
	
	public void addIfListExists(CacheKey key, String... nodes) throws CacheException;
	
	public void add(CacheKey key, List<String> nodes) throws CacheException;
	
	public void addIfListExists(CacheKey key, List<String> nodes) throws CacheException;
	
	public List<String> getMultiValues(CacheKey key, long start, long end) throws CacheException;
	
	public CacheIterator<String> getValues(CacheKey key, int scanCount) throws CacheException;
	
	/**
	 * The counted forms return a List of the removed values, while the single forms return one
	 * String.
	 */
	public List<String> fetchAndRemoveFromEnd(CacheKey key, int count) throws CacheException;
	
	public List<String> fetchAndRemoveFromStart(CacheKey key, int count) throws CacheException;
	
	public CacheIterator<String> getAllValues(CacheKey key) throws CacheException;
	
	public List<String> getList(CacheKey key) throws CacheException;
	
	
	//Miscellaneous Operations.
	public void trim(CacheKey key, long start, long end) throws CacheException;
	
	public long getSize(CacheKey key) throws CacheException;
	
	public void deleteMember(CacheKey key, String value) throws CacheException;
	
	/**
	 * numberToDelete bounds how many matching values are removed, scanning from the stated end.
	 */
	public void deleteMemberFromStart(CacheKey key, String value, int numberToDelete) throws CacheException;
	
	public void deleteMemberFromEnd(CacheKey key, String value, int numberToDelete) throws CacheException;
	
}
