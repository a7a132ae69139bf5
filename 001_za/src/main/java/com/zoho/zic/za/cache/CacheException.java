/*
 * Defines the cache error codes as shared constant exceptions. Callers never build new codes: they
 * throw a constant directly or derive a copy that adds a cause or extra info. Because the set
 * methods return new instances, the shared constants keep no cause or info.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.ZICException;

public class CacheException extends ZICException {

	private static final long serialVersionUID = -8831780729887919630L;

	/**
	 * Constructors are private, so the constants below are the only starting points for every
	 * CacheException.
	 */
	private CacheException(String code, String desc) {
		this(code, desc, (Throwable) null);
	}
	
	private CacheException(String code, String desc, Throwable th) {
		this(code, desc, th, null);
	}
	
	private CacheException(String code, String desc, Throwable th, String info) {
		super(code, desc, th, info);
	}

	/**
	 * Drops any info, since setThrowableInfo receives a null info.
	 */
	@Override
	public CacheException setThrowable(Throwable th) {
		return setThrowableInfo(th, null);
	}

	/**
	 * Passes a null throwable, so C101.setThrowable(e).setInfo("x") keeps the info but loses e;
	 * use setThrowableInfo to keep both.
	 */
	@Override
	public CacheException setInfo(String info) {
		return setThrowableInfo(null, info);
	}

	/**
	 * Copies code and description into a new instance: C101.setThrowable(e) returns a new C101
	 * with cause e, while C101 itself still has none.
	 */
	@Override
	public CacheException setThrowableInfo(Throwable th, String info) {
		return new CacheException(this.code, this.desc, th, info);
	}

	/**
	 * Codes group by prefix: C for lookup and setup, CC for cluster hashing and ranges, CP for the
	 * pool, CS for scripts, CK for keys.
	 */
	public static final CacheException C101 = new CacheException("C101", "General Cache Error");
	public static final CacheException C102 = new CacheException("C102", "Cache not inited");
	public static final CacheException C103 = new CacheException("C103", "Cache Pool Name not valid");
	public static final CacheException C104 = new CacheException("C104", "Cache Cluster Not found");
	public static final CacheException C105 = new CacheException("C105", "Invalid Cache Handler");
	public static final CacheException C106 = new CacheException("C106", "Not able to get Connection");
	public static final CacheException C107 = new CacheException("C107", "Nodes not present");
	public static final CacheException C108 = new CacheException("C108", "Could not get node for key");
	
	public static final CacheException CC101 = new CacheException("CC101", "Cache implementation not done properly");
	public static final CacheException CC102 = new CacheException("CC102", "ClusterHash should not be null");
	public static final CacheException CC103 = new CacheException("CC103", "No Range matches the specific key");
	
	public static final CacheException CP101 = new CacheException("CP101", "Could not get a resource since the pool is exhausted");
	public static final CacheException CP102 = new CacheException("CP102", "Could not get a resource from the pool");
	public static final CacheException CP103 = new CacheException("CP103", "Could not return resource to the pool");
	public static final CacheException CP104 = new CacheException("CP104", "Could not return broken resource to the pool");
	public static final CacheException CP105 = new CacheException("CP105", "Could not destroy pool");
	public static final CacheException CP106 = new CacheException("CP106", "Error when adding object to pool");	
	
	public static final CacheException CS101 = new CacheException("CS101", "Script not found");
	
	public static final CacheException CK101 = new CacheException("CK101", "Invalid Cache Key");
}
