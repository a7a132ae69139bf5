package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.vo.NodeRange;

/**
 * Tests whether a hash falls in a node's range, which is half-open [start, end): for 0..100 the
 * values 0 and 99 match and 100 does not.
 */
class Range {
    private NodeRange range;
    Range(NodeRange range) {
        this.range = range;
    }
    public boolean isInRange(long val) {
        if(val >= range.getStart() && val < range.getEnd()) {
            return true;
        } else if(val == Long.MAX_VALUE && range.getEnd()==val) {
            return true;
        }
        return false;
    }
    @Override
    public String toString() {
        return range.toString();
    }
}
