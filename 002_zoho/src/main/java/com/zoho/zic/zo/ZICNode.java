/*
 * Abstract base for one connection target, built from a CacheNode description and the component
 * implementation that created it. The constructor settles the pool Properties once: it fills
 * missing pool settings from PoolProperties defaults, or takes a full default set when the node
 * has none. Accessors pass node identity and credentials through. Subclasses supply key routing,
 * teardown and a unique name.
 */
package com.zoho.zic.zo;

import com.zoho.zic.zo.cache.CacheConstants.PoolProperties;
import com.zoho.zic.zo.vo.CacheNode;

import java.util.Properties;

public abstract class ZICNode
{
	protected CacheNode node;
	
	protected Properties props;
	
	protected ZIComponentImpl<?> impl = null;
	
	protected ZICNode(String serviceName, ZIComponentImpl<?> impl, CacheNode node)
	{
		this.node = node;
		this.impl = impl;
		
		Properties nodeProps = node.getProps();
		// Only absent keys get defaults, so values set on the node win. Example: a node with only
		// a timeout keeps it and gains the MAX_ACTIVE, DB, MAX_WAIT_MILLIS, READ_TIMEOUT and
		// MIN_IDLE defaults.
		if(nodeProps != null && !nodeProps.isEmpty()) {
			if(!nodeProps.containsKey(PoolProperties.TIMEOUT.getPropName())) {
				nodeProps.setProperty(PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue());
			}
			
			if(!nodeProps.containsKey(PoolProperties.MAX_ACTIVE.getPropName())) {
				nodeProps.setProperty(PoolProperties.MAX_ACTIVE.getPropName(), PoolProperties.MAX_ACTIVE.getPropValue());
			}
			
			if(!nodeProps.containsKey(PoolProperties.DB.getPropName())) {
				nodeProps.setProperty(PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue());
			}
			
			if(!nodeProps.containsKey(PoolProperties.MAX_WAIT_MILLIS.getPropName())) {
				nodeProps.setProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue());
			}
			
			if(!nodeProps.containsKey(PoolProperties.READ_TIMEOUT.getPropName())) {
				nodeProps.setProperty(PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue());
			}
			
			if(!nodeProps.containsKey(PoolProperties.MIN_IDLE.getPropName())) {
				nodeProps.setProperty(PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue());
			}
		}
		else {
			// Null or empty node Properties fall back to the complete default set.
			nodeProps = PoolProperties.getDefaultProps();
		}
		
		setProps(nodeProps);
	}
	
	public abstract boolean isCorrectNode(String key);

	public abstract void destroy();
	
	public abstract String getUniqueName();
	
	public final String getNodeName()
	{
		return node.getNodeName();
	}

	public final String getIp()
	{
		return node.getIp();
	}

	public final int getPort()
	{
		return node.getPort();
	}

	/**
	 * Returns the name only when auth is enabled on the node, else null. getAuthData must be
	 * non-null for this and getPassword.
	 */
	public final String getUserName()
	{
		return node.getAuthData().isAuthEnabled() ? node.getAuthData().getUserName() : null;
	}

	public final String getPassword()
	{
		return node.getAuthData().isAuthEnabled() ? node.getAuthData().getPassword() : null;
	}
	
	public Properties getProperties()
	{
		return props;
	}
	
	protected void setProps(Properties props)
	{
		this.props = props;
	}
	
	/**
	 * Reads the name from the global handler, so the first call may trigger getInstance's lazy
	 * init and its RuntimeException on failure.
	 */
	public String getClientName() {
		return ZICHandler.getInstance().getServiceName();
	}
	
	public ZIComponentImpl<?> getImpl()
	{
		return impl;
	}
	
	/**
	 * Delegates to impl, which the constructor sets and which must be non-null here.
	 */
	public ZIComponent<?> getComponent() {
		return impl.getComponent();
	}
}
