/*
 * Holds agent settings for each service name and caches one instance per name. When the property
 * zic.api.enabled is "true", the constructor fetches the service's configuration through the agent
 * API proxy and copies each name/value pair into configMap. Otherwise every lookup reads IAMProxy
 * properties directly. getValue on an AgentConf falls back to that constant's default when the
 * lookup yields null.
 */
package com.zoho.zic.zo.oncloud;

import com.adventnet.iam.IAMProxy;
import com.zoho.iam.zic.ZICAgentAPIProto;
import com.zoho.zic.zo.CaseInsensitiveKeyMap;

import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AgentConfiguration {
	private static Map<String, AgentConfiguration> instanceMap = Collections.synchronizedMap(new CaseInsensitiveKeyMap<>());
	
	private static final Logger LOGGER = Logger.getLogger(AgentConfiguration.class.getName());
	/**
	 * Read once when the class loads, so changing the property afterwards does not switch the
	 * lookup source.
	 */
	private static boolean isAPIEnabled = "true".equals(IAMProxy.getProperty("zic.api.enabled", "false")); 
	
	private CaseInsensitiveKeyMap<String, String> configMap = null;
	public enum AgentConf {
		NEW_CACHE_ENABLED("cache.new.enabled", "false"),
		EAR_SECRET_LABEL("ear.secret.label", null);
		
		private String configName;
		private String defaultValue = null;
		
		AgentConf(String configName, String defaultValue) {
			this.configName = configName;
			this.defaultValue = defaultValue;
		}
		public String getConfigName() {
			return configName;
		}
	}
	
	private AgentConfiguration(String serviceName) {
		try {
			// Any exception from the remote fetch is logged and leaves configMap null.
			if(isAPIEnabled) {
				ZICAgentAPIProto.AgentConfig configs = ZICProxy.getInstance().getAgentAPI().getAgentConfiguration(serviceName);
				init(configs);
			} else {
				LOGGER.log(Level.INFO, "ZIC API not enabled. So using IAM");
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception when initing Agent config", e);
		}
	}

	/**
	 * Always installs a new map, so a null proto gives an empty, non-null map and the instance is
	 * cached as fetched.
	 */
	private void init(ZICAgentAPIProto.AgentConfig configs) {
		configMap = new CaseInsensitiveKeyMap<String, String>();
		if(configs != null) {
			for(ZICAgentAPIProto.Configuration config : configs.getAppConfigList()) {
				configMap.put(config.getConfigName(), config.getConfigValue());
			}
			LOGGER.log(Level.FINEST, "Configs : {0}", configs.getAppConfigList());
		}
	}
	
	public static AgentConfiguration getInstance(String serviceName) {
		if (!instanceMap.containsKey(serviceName)) {
			// Locking on the interned name makes construction take turns per service name while
			// other names go ahead. The second containsKey check stops two threads that both
			// missed from each building an instance.
			synchronized (serviceName.intern()) {
				if (!instanceMap.containsKey(serviceName)) {
					AgentConfiguration conf = new AgentConfiguration(serviceName);
					// A failed fetch leaves configMap null; such an instance is not kept, so the next
					// lookup asks the server again.
					if (isAPIEnabled && conf.configMap == null) {
						return conf;
					}
					instanceMap.put(serviceName, conf);
				}
			}
		}
		return instanceMap.get(serviceName);
	}
	
	public String getValue(AgentConf conf) {
		return getValue(conf.configName, conf.defaultValue);
	}
	
	public String getValue(String configName) {
		if(isAPIEnabled) {
			// With the API on, a missing key or an unfetched map gives null instead of falling
			// back to properties.
			return configMap != null && configMap.containsKey(configName) ? configMap.get(configName) : null;
		}
		return IAMProxy.getProperty(configName, null);
	}
	
	public String getValue(String configName, String defaulutValue) {
		String val = getValue(configName);
		return val != null ? val : defaulutValue;
	}
	
}
