/*
 * Declares the lookup that returns a service's cache cluster configuration by cluster name.
 */
package com.zoho.zic.za.api;

import com.zoho.zic.za.vo.CacheCluster;

public interface ZICCacheAPI {
	
	CacheCluster getCacheCluster(String serviceName, String clusterName);
}
