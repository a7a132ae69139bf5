/*
 * Supplies no shard node and no default node, so keys route by range and unmatched keys go to the
 * cluster's first node.
 */
package com.zoho.zic.za.cache;

import java.util.List;

public final class DefaultCacheHandler extends CacheHandler {

	@Override
	public String getNodeName(String cluster, List<String> nodes, String shardKey) {
		return null;
	}

	@Override
	public String getDefaultNodeName(String clusterName) {
		return null;
	}

}
