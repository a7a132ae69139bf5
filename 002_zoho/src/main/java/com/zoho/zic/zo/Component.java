/*
 * Abstract base that holds the service name a component was created for, readable by subclasses.
 */
package com.zoho.zic.zo;

public abstract class Component
{
	protected String serviceName;

	protected Component(String serviceName)
	{
		this.serviceName = serviceName;
	}

	protected String getServiceName()
	{
		return serviceName;
	}
}
