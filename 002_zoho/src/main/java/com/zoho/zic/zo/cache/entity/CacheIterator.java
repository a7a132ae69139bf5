package com.zoho.zic.zo.cache.entity;

import com.zoho.zic.zo.cache.CacheKey;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a scan page by page. Each page from generateNewResult is read through pointer, and the
 * cursor it returns is passed to the next call.
 */
public abstract class CacheIterator<T> implements Iterator<T> {
	private static final Logger LOGGER = Logger.getLogger(CacheIterator.class.getName());
	protected CacheKey key;
	protected String pattern;
	protected int count;
	protected String cursor = "0";
	protected ScanResult<T> currentResult;
	int pointer;
	
	protected CacheIterator(CacheKey key,int count,String pattern) {
		this.key=key;
		this.count=count;
		this.pattern=pattern;
	}
	
	/**
	 * Subclasses call this once their own fields are set, because the first generateNewResult runs
	 * here.
	 */
	protected void init() {
		updateNewResult();
	}
	
	@Override
	public boolean hasNext() {
		// Fetches pages until one has unread items or the scan is complete, so an empty page in
		// the middle of a scan is skipped. A null page from a failed scan ends iteration.
		while(currentResult!=null && currentResult.getResult().size()<=pointer && !currentResult.isCompleteIteration()) {
			updateNewResult();
		}
		return currentResult!=null && currentResult.getResult().size()>pointer;
	}
	
	private void updateNewResult() {
		currentResult=generateNewResult(cursor);
		if(currentResult!=null) {
			cursor=currentResult.getCursor();
			pointer=0; //reset the pointer every time the result is re-initialized
		}
	}
	
	@Override
	public T next() {
		// hasNext fetches the next page when the current one is used up. Past the end, or after a
		// failed scan, there is no element to return.
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		try{
			// Any exception below is logged and null is returned.
			return currentResult.getResult().get(pointer++);
		}catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception when fetching next value for iterator key {0} , exception  : {1}",new Object[] {key.getKey(),e});
			return null;
		}
		
	}

	public abstract ScanResult<T> generateNewResult(String oldcursor);

}
