/*
 * Answers cluster lookups by asking the IAM ZIC handler for the cluster as a JSON string, parsing
 * it, and turning it into a CacheCluster through ZICBuilderUtil.
 */
package com.zoho.zic.za.api.impl;

import com.zoho.iam.zic.IAMZICHandler;
import org.json.JSONObject;
import com.zoho.zic.za.api.ZICCacheAPI;
import com.zoho.zic.za.vo.CacheCluster;
import com.zoho.zic.za.vo.ZICBuilderUtil;

public class ZICCacheAPIImpl implements ZICCacheAPI{
	
	private IAMZICHandler handler = null;

	public ZICCacheAPIImpl(IAMZICHandler handler) {
		this.handler = handler;
	}

	@Override
	public CacheCluster getCacheCluster(String serviceName, String clusterName) {
		String json = handler.getCacheCluster(serviceName, clusterName);
		// A null reply becomes a null JSONObject, so the result for an unknown cluster comes from
		// ZICBuilderUtil.toCacheCluster; Cache.initCacheCluster turns a null result into C104.
		JSONObject job = json != null ? new JSONObject(json) : null;
		return ZICBuilderUtil.toCacheCluster(job);
	}
}
