/*
 * Declares operations for a cache entry holding string members, each paired with a double score,
 * on top of the inherited delete, expiry and existence calls. Results that carry scores use Tuple.
 * Rank positions are long values, while score bounds are double values. Each range read has a
 * forward form and an InReverse form. Members can be popped from the top or the bottom, singly or
 * by count.
 */
package com.zoho.zic.za.cache.datatype;

import com.zoho.zic.za.cache.CacheException;
import com.zoho.zic.za.cache.CacheKey;
import com.zoho.zic.za.cache.entity.CacheIterator;
import com.zoho.zic.za.jedis.Tuple;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface SortedSetDataStructure extends BasicOperations{
	
	//Single Entry Operations.
	public void add(CacheKey key, double score, String member) throws CacheException;
	
	/**
	 * Returns a boxed Double, so the result can be null, whereas the counter methods return a
	 * primitive double.
	 */
	public Double getScore(CacheKey key, String member) throws CacheException;

	public Tuple fetchAndRemoveMax(CacheKey key) throws CacheException;
	
	public Tuple fetchAndRemoveMin(CacheKey key) throws CacheException;
	
	/**
	 * increment and decrement take no step, while the By forms take a double step and return the
	 * new score as a double.
	 */
	public double increment(CacheKey key, String member) throws CacheException;
	
	public double incrementBy(CacheKey key, String member, double value) throws CacheException;
	
	public double decrement(CacheKey key, String member) throws CacheException;
	
	public double decrementBy(CacheKey key, String member, double value) throws CacheException;
	
	public boolean deleteMember(CacheKey key, String member) throws CacheException;
	
	//Multiple Entry Operations.
	public void add(CacheKey key, Map<String,Double> map) throws CacheException;
	
	public List<Double> getScores(CacheKey key, String... members) throws CacheException;
	
	public List<Double> getScores(CacheKey key, List<String> members) throws CacheException;
	
	/**
	 * start and end here are long ranks. getCount and deleteMembersByScore instead take double min
	 * and max scores.
	 */
	public Set<String> getMultiValues(CacheKey key, long start, long end) throws CacheException;
	
	public Set<String> getMultiValuesInReverse(CacheKey key, long start, long end) throws CacheException;
	
	public Set<Tuple> getMultiValuesWithScore(CacheKey key, long start, long end) throws CacheException;
	
	public Set<Tuple> getMultiValuesWithScoreInReverse(CacheKey key, long start, long end) throws CacheException;
	
	public CacheIterator<Tuple> getValues(CacheKey key, int numberToScan, String searchPattern) throws CacheException;
	
	/**
	 * The counted forms return a Set of Tuples, while the single forms return one Tuple.
	 */
	public Set<Tuple> fetchAndRemoveMax(CacheKey key, int number) throws CacheException;
	
	public Set<Tuple> fetchAndRemoveMin(CacheKey key, int number) throws CacheException;
	
	public CacheIterator<Tuple> getAllValues(CacheKey key) throws CacheException;
	
	public Set<Tuple> getSortedSet(CacheKey key) throws CacheException;
	
	public boolean deleteMembers(CacheKey key, List<String> members) throws CacheException;
	
	public boolean deleteMembers(CacheKey key, String... members) throws CacheException;
	
	//Miscellaneous Operations.
	public long getSize(CacheKey key) throws CacheException;
	
	public long getCount(CacheKey key, double min, double max) throws CacheException;

	public boolean deleteMembersByScore(CacheKey key, double min, double max) throws CacheException;
	
	/**
	 * Removes by long rank position, in contrast to deleteMembersByScore, which selects by double
	 * score bounds.
	 */
	public boolean deleteMembersByRank(CacheKey key, long start, long end) throws CacheException;
	
	

}
