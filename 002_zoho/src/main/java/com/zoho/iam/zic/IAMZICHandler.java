/*
 * Abstract contract for resolving a cache cluster, registering a per-package handler, and
 * reporting instrumentation and the current service.
 */
package com.zoho.iam.zic;

public abstract class IAMZICHandler {
	public abstract String getCacheCluster(String sname, String cname);
	public abstract void registerZICHandler(String packageName, Object handler) throws Exception;
	public abstract boolean isInstrumentationEnabled();
	public abstract String getCurrentServiceName();
}
