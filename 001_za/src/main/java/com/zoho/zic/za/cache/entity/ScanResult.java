package com.zoho.zic.za.cache.entity;

import java.util.List;

/**
 * One page of a scan and the cursor for the next page; cursor "0" ends the scan.
 */
public class ScanResult<T> {
	private final String cursor;
	private final List<T> result;

	public ScanResult(String cursor, List<T> result) {
		this.cursor = cursor;
		this.result = result;
	}

	public String getCursor() {
		return cursor;
	}

	public List<T> getResult() {
		return result;
	}
}
