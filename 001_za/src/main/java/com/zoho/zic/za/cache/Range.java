/*
 * Wraps a NodeRange as a half-open interval: start 0 and end 100 contain 0 and 99 but not 100,
 * except that an end of Long.MAX_VALUE also contains Long.MAX_VALUE itself.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.vo.NodeRange;

class Range {
	
	private NodeRange range;
	
	Range(NodeRange range) {
		this.range = range;
	}

	public boolean isInRange(long val) {
		if(val >= range.getStart() && val < range.getEnd()) {
			return true;
		}
		/* A range ending at Long.MAX_VALUE includes its end value */
		else if(val == Long.MAX_VALUE && range.getEnd() == val) {
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return range.toString() ;
	}
}
