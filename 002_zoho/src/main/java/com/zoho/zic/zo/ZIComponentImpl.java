/*
 * Binds a component description to one validated implementation class and creates node instances
 * of it by reflection. The constructor checks the class once. getImpl later calls the constructor
 * that matches the component's default constructor types, with the caller's arguments.
 */
package com.zoho.zic.zo;

import com.zoho.zic.zo.cache.CacheException;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ZIComponentImpl<K extends ZICNode>
{
	private static final Logger LOGGER = Logger.getLogger(ZIComponentImpl.class.getName());

	private ZIComponent<K> comp;

	private Class<? extends K> impl;
	
	protected ZIComponentImpl(ZIComponent<K> comp, Class<? extends K> impl) {
		
		// Any failure is rethrown unchecked, whether a rejected class (CacheException CC101) or a
		// missing constructor, so no object is built with comp and impl unset.
		try
		{
			if(!comp.isValidImplementation(impl)) {
				throw new CacheException(CacheException.CacheErrorCode.CC101);
			}
			this.comp = comp;
			this.impl = impl;
		} catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public ZIComponent<K> getComponent()
	{
		return comp;
	}
	
	public K getImpl(Object... args)
	{
		K nodeImpl = null;
		try
		{
			// args must match getDefaultConstructorTypes in count, order and type. A mismatch or a
			// failing constructor is logged and rethrown as RuntimeException.
			Constructor<?> cons = impl.getDeclaredConstructor(comp.getDefaultConstructorTypes());
			nodeImpl = (K) cons.newInstance(args);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception during resolving node impl", e);
			throw new RuntimeException(e);
		}
		
		return nodeImpl;
	}
}
