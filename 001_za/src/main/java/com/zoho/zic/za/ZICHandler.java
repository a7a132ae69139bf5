/*
 * Supplies the process-wide handler singleton: getInstance picks an implementation lazily on first
 * use, first trying a cloud handler class under this package and, if that class cannot be loaded,
 * wrapping an IAM handler in DefaultZICHandler. setCustomZICHander replaces the instance with any
 * caller-supplied handler. Each path records which kind of handler was chosen, readable through
 * getZICType. Subclasses supply the instrumentation flag and service name, and every handler
 * carries the cache API given to its constructor.
 */
package com.zoho.zic.za;

import com.zoho.iam.zic.IAMZICHandler;
import com.zoho.zic.za.api.ZICCacheAPI;
import org.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ZICHandler
{
    private ZICCacheAPI cacheAPI;

    public final ZICCacheAPI getCacheAPI()
    {
        return cacheAPI;
    }

    public ZICHandler(ZICCacheAPI cacheAPI)
    {
        this.cacheAPI = cacheAPI;
    }

    private static final Logger LOGGER = Logger.getLogger(ZICHandler.class.getName());
    private static final String IAM_ZIC_HANDLER = "com.zoho.accounts.cache.IAMZICHandlerImpl";
    private static final String ON_CLOUD_ZIC_HANDLER_SUFFIX = ".oncloud.ZICHandlerImpl";
    private static final String PACKAGE_NAME = "com.zoho.zic.za";
            
    private static ZICHandler instance = null;
    private static String zicName = "zic";

    static
    {
    	try
    	{
    		// Takes the text after the last dot of the package name, so its last segment, "za",
    		// becomes the ZIC name.
    		zicName=PACKAGE_NAME.substring(PACKAGE_NAME.lastIndexOf(".")+1, PACKAGE_NAME.length());
    	}
    	catch(Exception e)
    	{
    		LOGGER.log(Level.WARNING, "Exception when initing ZIC", e);
    		throw new RuntimeException(ZICException.ZIC101);
    	}
    }

    public static String getZICName()
    {
    	
       return zicName;
    }

    public String getZICType()
    {
		return type.name();
	}

	enum ZICType
	{
		Custom, OnPrem, ZICCloud
	}

    private static void init() throws ZException
    {
        try
        {
        	// Prefer the cloud handler; fall back to the IAM on-premise handler
        	String className =  PACKAGE_NAME+ON_CLOUD_ZIC_HANDLER_SUFFIX;

        	Class<? extends ZICHandler> handlerClass = ZICUtil.getZICHandler(className);
        	if (handlerClass != null)
        	{
        		// newInstance needs an accessible no-argument constructor in the cloud handler
        		// class; any failure here lands in the generic catch below.
        		instance = handlerClass.newInstance();
        		instance.setZICType(ZICType.ZICCloud);
        		LOGGER.log(Level.INFO, "ZIC Cloud Handler Class set {0} ", className);
        	}
        	else
        	{
        		Class<? extends IAMZICHandler> iamClass = ZICUtil.getIAMHandler(IAM_ZIC_HANDLER);

        		// With neither class loadable, init fails with ZIC102, which getInstance wraps in
        		// a RuntimeException.
        		if(iamClass == null)
        			throw ZICException.ZIC102;

        		IAMZICHandler iamHandler = iamClass.newInstance();
        		instance = new DefaultZICHandler(iamHandler);
        		instance.setZICType(ZICType.OnPrem);
        		LOGGER.log(Level.INFO, "IAM OnPremHandler Class set {0} ", IAM_ZIC_HANDLER);
        	}
        }

        catch (ZException e)
        {
            // Rethrown as is so ZIC102 is not rewrapped as G101.
            throw e;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Handler instance could not be created", e);
            throw ZICException.G101.setThrowable(e);
        }
    }
    
    public static synchronized void setCustomZICHander(ZICHandler customHandler)
    {
    	instance = customHandler;
    	// The custom handler must be non-null, because its type is set at once; later getInstance
    	// calls return it without running init.
    	instance.setZICType(ZICType.Custom);
    }

    public static synchronized ZICHandler getInstance()
    {
    	if(instance == null)
    	{
    		synchronized (ZICHandler.class)
			{
    			// Instance stays null when init fails, so each later call retries the whole
    			// lookup.
    			if(instance == null)
        		{
        			try
        			{
        				init();
        			}
        			catch (Exception e)
        			{
        				throw new RuntimeException(e);
        			}
    			}
    		}
    	}
        return instance;
    }

    protected JSONObject getComponentDetails(ZIComponent<?> comp)
    {
		return new JSONObject();
	}

	public abstract boolean isInstrumentationEnabled();

	public abstract String getServiceName();

	/**
	 * Stays OnPrem until init or setCustomZICHander records the chosen kind.
	 */
	private ZICType type = ZICType.OnPrem;

	public String getCurrentDeployment()
	{
		return null;
	}
	
	public static String getPackageName()
	{
		return PACKAGE_NAME;
	}
	
	private final void setZICType(ZICType type)
	{
		this.type= type;
	}
}
