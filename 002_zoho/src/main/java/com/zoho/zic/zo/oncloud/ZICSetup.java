/*
 * Chooses and holds the one setup object that supplies cluster, auth and app-server data and the
 * ZIC server domain. On the first getInstance, if the SAS DBUtil class can be loaded, it builds
 * <package>.oncloud.impl.ZICDBSetup through its first public constructor. If not, or on an
 * exception, it falls back to ZICNoDBSetup. Subclasses call shouldFetchFromDB and
 * updateLastUpdatedTime to limit each sync kind to one fetch per hour.
 */
package com.zoho.zic.zo.oncloud;

import com.adventnet.iam.IAMException;
import com.zoho.accounts.agent.AccountsAgentSetup;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.oncloud.impl.ZICNoDBSetup;
import com.zoho.zic.zo.oncloud.sync.AppServerData;
import com.zoho.zic.zo.oncloud.sync.RedisAuthData;
import com.zoho.zic.zo.oncloud.sync.RedisClusterData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ZICSetup {
	private static final String SAS_CLASS_NAME = "com.adventnet.sas.util.DBUtil";
	private static final String ZIC_DB_SETUP_SUFFIX = ".oncloud.impl.ZICDBSetup"; 
	private static final Logger LOGGER = Logger.getLogger(ZICSetup.class.getName());
	private static final long ONE_HOUR_IN_MS = 1 * 60 * 60 * 1000L;
	private static ZICSetup instance = null;
	private Map<ZICAgentConstants.ZICSync, Long> lastFetchTimeMap = new HashMap<>(ZICAgentConstants.ZICSync.values().length);
	
	private static void init() { 
		try {
			if(ZICUtil.getClass(SAS_CLASS_NAME) != null) {
				LOGGER.log(Level.INFO, "SAS Service identified");
				String className = ZICHandler.getPackageName() + ZIC_DB_SETUP_SUFFIX;
				// Calls the first constructor returned by getConstructors with no arguments, so
				// that constructor must take none.
				instance = (ZICSetup) ZICUtil.getClass(className).getConstructors()[0].newInstance();
			}
		}catch(Exception e) {
			LOGGER.log(Level.INFO, "SAS Setup not loaded", e);
		}
		if(instance == null) {
			instance = new ZICNoDBSetup();
		}
	}
	
	public static synchronized ZICSetup getInstance() {
		if(instance == null) {
			synchronized (ZICSetup.class) {
				if(instance == null) {
					try {
						init();
					}catch(Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		return instance;
	}
	
	/**
	 * Replaces the instance outright and skips init, so later getInstance calls return this setup.
	 */
	public static void setZICSetup(ZICSetup setup) {
		instance = setup;
	}
	
	private long getLastFetchedTime(ZICAgentConstants.ZICSync sync) {
		Long time = lastFetchTimeMap.get(sync);
		if(time == null) {
			// Returning -1 for a kind that was never fetched makes the elapsed time huge, so the
			// first check always fetches.
			return -1;
		}
		return time;
	}
	
	protected final boolean shouldFetchFromDB(ZICAgentConstants.ZICSync sync) {
		// E.g. a fetch at 10:00:00 and a check at 10:59:59 gives 3,599,000 ms, under 3,600,000, so
		// no fetch. At exactly one hour it fetches.
		if(System.currentTimeMillis() - getLastFetchedTime(sync) < ONE_HOUR_IN_MS) {
			return false;
		}
		return true;
	}
	
	protected final void updateLastUpdatedTime(ZICAgentConstants.ZICSync sync) {
		lastFetchTimeMap.put(sync, System.currentTimeMillis());
	}
	
	public abstract List<RedisClusterData> getRedisClusterData() throws Exception;
	
	public abstract RedisAuthData getRedisAuthData() throws Exception;
	
	public abstract List<AppServerData> getAppServerData() throws Exception;
	
	public abstract String getZICServerDomain();
	
	public String getEncryptionKey() {
		return AgentConfiguration.getInstance(ZICHandler.getInstance().getServiceName()).getValue(AgentConfiguration.AgentConf.EAR_SECRET_LABEL);
	}
	
	public final String encrypt(String value) throws IAMException, Exception {
		String serviceName = ZICHandler.getInstance().getServiceName();
		String key = getEncryptionKey();
		// With no secret label configured, the value is returned as it is, unencrypted.
		if(key != null) {
			return AccountsAgentSetup.getInstance().encrypt(key, serviceName, value, false);
		}
		return value;
	}
	
}
