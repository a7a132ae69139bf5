/*
 * Abstract process-wide handler that answers service-level lookups for cache clusters and
 * messenger nodes and builds sync responses. getInstance creates one instance lazily by loading an
 * implementation class through reflection, using a name built from the package constant.
 * setCustomZICHander can replace that instance, and clear("zic", ...) drops it so the next
 * getInstance builds it again. The handler's ZICType records whether it was loaded by init
 * (ZICCloud), set as custom, or left at the OnPrem default.
 */
package com.zoho.zic.zo;

import com.zoho.zic.zo.cache.CacheUtil;
import com.zoho.zic.zo.vo.CacheCluster;
import com.zoho.zic.zo.vo.MessengerNode;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class ZICHandler
{
	private static final Logger LOGGER = Logger.getLogger(ZICHandler.class.getName());
	
	private static final String ON_CLOUD_PACKAGE_SUFFIX = ".oncloud.";

	private static final String ON_CLOUD_ZIC_HANDLER_CLASS = "impl.ZICHandlerImpl";
	
	private static final String PACKAGE_NAME = "com.zoho.zic.zo";

	public static final String DEFAULT_ZIC_NAME = "zic";
	
	protected ZICHandler()
	{
		
	}
	
	public abstract CacheCluster getCacheCluster(String serviceName, String cacheName);
	
	public abstract List<MessengerNode> getPubSubNodes(String serviceName);
	
	public abstract MessengerNode getMessengerNode(String serviceName, String messengerName, ZICAgentConstants.MessageType type);
	
	public abstract String getMessengerNodeName(String serviceName, String messengerName) throws ZICException;
	
	public abstract String getCurrentDeployment();

	public abstract String getServiceName();

	protected abstract JSONObject getResponse(ZICAgentConstants.ZICSync sync);

	/**
	 * Puts "dc" first, then "status" 1 with the subclass result (an empty object if that was
	 * null). It puts status 0 with a text when the param matches no ZICSync or a step throws.
	 * Example: sync(5) gives status 0 and result "sync param not found".
	 */
	public final JSONObject sync(int param) throws Exception
	{
		JSONObject resp = new JSONObject();
		try
		{
			ZICAgentConstants.ZICSync sync = ZICAgentConstants.ZICSync.getSyncType(param);

			resp.put("dc", getCurrentDeployment());
			
			if(sync == null) {
				resp.put("status",0);
				resp.put("result","sync param not found");
			}
			else {
				resp.put("status",1);
				JSONObject job = getResponse(sync);
				if(job == null) {
					job = new JSONObject();
				}
				resp.put("result", job);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception when syncing {0}, ex : {1}", new Object[]
			{ param, e.getMessage() });
			resp.put("status",0);
			resp.put("result",e.getMessage());
		}
		return resp;
	}

	private static String zicName = null;

	public static String getZICName()
	{
		// Takes the last segment of the package constant, "com.zoho.zic.zo" giving "zo", and
		// caches it for later calls.
		if(zicName == null)
		{
			try
			{
				zicName = PACKAGE_NAME.substring(PACKAGE_NAME.lastIndexOf(".") + 1, PACKAGE_NAME.length());
			}
			catch(Exception ex)
			{
				zicName = "zic";
			}
		}

		return zicName;
	}

	private static ZICHandler instance = null;

	/**
	 * Builds the name com.zoho.zic.zo.oncloud.impl.ZICHandlerImpl and loads it through ZICUtil. If
	 * the class cannot be loaded, the result is ZIC103. Any other failure is logged and wrapped as
	 * ZIC102.
	 */
	private static void init() throws ZICException
	{
		try
		{
			String className = getClassNameWithPackage(ON_CLOUD_ZIC_HANDLER_CLASS);
			Class<? extends ZICHandler> handlerClass = ZICUtil.getZICHandler(className);

            if(handlerClass == null) {
                throw new ZICException(ZICException.ZICErrorCode.ZIC103);
            }

			// Calls the first public constructor with no arguments. The implementation therefore
			// needs a public no-argument constructor, and getConstructors returns them in no set
			// order.
			ZICHandler handler = (ZICHandler)handlerClass.getConstructors()[0].newInstance();

			handler.setZICType(ZICType.ZICCloud);
            instance = handler;

			LOGGER.log(Level.INFO, "ZIC Cloud Handler Class set {0} ", className);
		} catch(ZICException ze) {
            throw ze;
        }
		catch(Exception e)
		{
            LOGGER.log(Level.SEVERE, "Handler instance could not be created", e);
			throw new ZICException(ZICException.ZICErrorCode.ZIC102 , e);
		}
	}

	public static final String getClassNameWithPackage(String className)
	{
		return PACKAGE_NAME + ON_CLOUD_PACKAGE_SUFFIX + className;
	}

	/**
	 * Replaces the singleton immediately and marks it Custom, with no lock taken.
	 */
	public static void setCustomZICHander(ZICHandler customHandler)
	{
		instance = customHandler;
		instance.setZICType(ZICType.Custom);
	}

	/**
	 * Dispatches on the component string. "cache" with no params resets the service's cache
	 * instance, otherwise it clears the pool named by params[0]. "cacheagent" notifies agents with
	 * params[0] or null. Unknown strings do nothing.
	 */
	public final void clear(String component, String serviceName, String... params)
	{
		if("zic".equals(component))
		{
			synchronized(ZICHandler.class)
			{
				instance = null;
			}
			return;
		}
		if("cache".equals(component))
		{
			if(params == null || params.length == 0) {
				CacheUtil.resetInstance(serviceName);
			}
			else {
				CacheUtil.clearPool(serviceName, params[0]);
			}
			return;
		}
		if("cacheagent".equals(component))
		{
			CacheUtil.notifyAgents(serviceName, params == null || params.length == 0 ? null : params[0]);
			return;
		}
	}

	/**
	 * The method lock and the inner block both lock ZICHandler.class, so callers are serialised.
	 * If init fails, the RuntimeException wraps the ZICException and instance stays null, so a
	 * later call retries.
	 */
	public static synchronized ZICHandler getInstance()
	{
		if(instance == null)
		{							
			synchronized(ZICHandler.class)
			{
				if(instance == null)
				{
					try
					{
						init();

					} catch(Exception e)
					{
						throw new RuntimeException(e);
					}
				}
			}
		}
		
		return instance;
	}

	/**
	 * Stays OnPrem for any handler not created by init or set through setCustomZICHander.
	 */
	private ZICType type = ZICType.OnPrem;
	
	enum ZICType
	{
		Custom, OnPrem, ZICCloud;
	}

	
	public static String getPackageName() {
		return PACKAGE_NAME;
	}
	
	public String getZICType()
	{
		return type.name();
	}

	public boolean isOnCloud() {
		return type == ZICType.ZICCloud;
	}

	/**
	 * Package-private, so only classes in this package can change the type.
	 */
	final void setZICType(ZICType type) {
		this.type = type;
	}
}
