/*
 * Pairs a component with an implementation class, checking in the constructor that the class
 * declares the component's constructor signature and extends its required type. getImpl then
 * reflectively creates a fresh instance on each call, passing its arguments to that constructor. A
 * failure in either step surfaces as a RuntimeException.
 */
package com.zoho.zic.za;

import com.zoho.zic.za.cache.CacheException;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Binds a component to an implementation class, validated when constructed.
 */
public abstract class ZIComponentImpl<K extends ZICNode>
{
    private static final Logger LOGGER = Logger.getLogger(ZIComponentImpl.class.getName());
    private ZIComponent<K> comp;
    private Class<? extends K> impl;
    
    protected ZIComponentImpl(ZIComponent<K> comp, Class<? extends K> impl)
    {
        try
        {        
            if(!comp.isValidImplementation(impl))
            {
                throw CacheException.CC101;
            }
            this.comp = comp;
            this.impl = impl;
        }
        catch(Exception e)
        {
            // A rejected class becomes a RuntimeException wrapping CC101, and a missing
            // constructor becomes one wrapping the reflection error.
            throw new RuntimeException(e);
        }
    }

    public ZIComponent<K> getComponent()
    {
        return comp;
    }
    /**
     * Creates a new instance of the implementation class with the given constructor arguments.
     */
    public K getImpl(Object...args)
    {
        K nodeImpl = null;
        try
        {
            Constructor<?> cons = impl.getDeclaredConstructor(this.comp.getDefaultConstructorTypes());//no i18n//no i18n
            // args must match getDefaultConstructorTypes in count and type; a mismatch throws, is
            // logged and is rethrown unchecked.
            nodeImpl = (K) cons.newInstance(args);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Exception during resolving node impl", e);
            throw new RuntimeException(e);
        }
        return nodeImpl;
    }
}
