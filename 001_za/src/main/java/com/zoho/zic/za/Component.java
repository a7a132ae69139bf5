/*
 * Abstract base that holds a service name given at construction and exposes it to subclasses.
 */
package com.zoho.zic.za;

public abstract class Component
{
	protected String serviceName = null;
	
	protected Component(String serviceName)
	{
		this.serviceName = serviceName;
	}
	
	protected String getServiceName()
	{
		return this.serviceName;
	}
}
