package com.zoho.zic.za.api.impl;

import com.zoho.iam.zic.IAMZICHandler;
import com.zoho.zic.za.JSONObject;
import com.zoho.zic.za.api.ZICCacheAPI;
import com.zoho.zic.za.vo.CacheCluster;
import com.zoho.zic.za.vo.ZICBuilderUtil;

public class ZICCacheAPIImpl implements ZICCacheAPI{
	
	private IAMZICHandler handler = null;

	/**
	 * All lookups go through this handler; a null handler fails on the first call.
	 */
	public ZICCacheAPIImpl(IAMZICHandler handler) {
		this.handler = handler;
	}

	@Override
	public CacheCluster getCacheCluster(String serviceName, String clusterName) {
		JSONObject job = handler.getCacheCluster(serviceName, clusterName);
		return ZICBuilderUtil.toCacheCluster(job);
	}
}
