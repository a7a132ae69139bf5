/*
 * Adapts an IAMZICHandler to ZICHandler: the same handler backs the cache API passed to the
 * superclass and answers the instrumentation flag and current service name.
 */
package com.zoho.zic.za;

import com.zoho.iam.zic.IAMZICHandler;
import com.zoho.zic.za.api.impl.ZICCacheAPIImpl;

class DefaultZICHandler extends ZICHandler
{
	private IAMZICHandler handler = null;

	DefaultZICHandler(IAMZICHandler handler) {
		super(new ZICCacheAPIImpl(handler));
		this.handler = handler;
	}

	@Override
	public boolean isInstrumentationEnabled() 
	{
		return this.handler.isInstrumentationEnabled();
	}

	@Override
	public String getServiceName()
	{
		return this.handler.getCurrentServiceName();
	}
}
