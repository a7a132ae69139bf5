/*
 * Holds shared string constants: node implementation class names, the text encoding, cluster
 * configuration field names, cache type names, and connection pool settings with their defaults.
 */
package com.zoho.zic.za.cache;

import java.util.Properties;

public class CacheConstants {
	
	public static final String JEDIS_IMPL = "com.zoho.zic.za.cache.redis.impl.JedisNodeImpl";
	public static final String TARANTOOL_IMPL = "com.zoho.zic.za.cache.tarantool.impl.TarantoolNodeImpl";
	public static final String ENCODING = "UTF-8";
	/**
	 * Each constant carries its field name through getColumnName, and that string differs from the
	 * constant's own name, e.g. CLUSTERNAME stands for "cluster_name", so code must use
	 * getColumnName rather than name().
	 */
	public enum CacheClusterColumn {
		CLUSTERNAME("cluster_name"),
		ISENABLED("is_enabled"),
		SYNCENABLED("is_sync_enabled"),
		SYNCENABLEDFORGET("is_sync_enabled_for_get"),
		SYNCCLUSTERNAME("sync_cluster_name"),
		CLUTSERNODE("clusterNode"),
		NODENAME("node_name"),
		CACHEPROPERTIES("cache_properties"),
		CACHETYPE("cache_type"),
		IPPORT("server_ip_port"),
		NODERANGE("nodeRange"),
		RANGENAME("range_name"),
		START("start"),
		END("end");
		
		private String columnName = null;
		CacheClusterColumn(String columnName) {
			this.columnName = columnName;
		}
		
		public String getColumnName() {
			return columnName;
		}
		
	}
	
	public static class CacheType {
		
		public static final String REDIS = "redis";
		public static final String TARANTOOL = "tarantool";
		public static final String HYPERMEM = "hypermem";
		
	}
	
	/**
	 * Pairs each pool setting key with its default value as a string; username and password have
	 * no default.
	 */
	public enum PoolProperties {
		
		TIMEOUT("timeout", "1000"),
		MAX_ACTIVE("maxactive", "20"),
		DB("database", "1"),
		MAX_WAIT_MILLIS("maxwaitmillis", "1000"),
		READ_TIMEOUT("readtimeout", "1000"),
		MIN_IDLE("minidle", "0"),
		USER_NAME("username", null),
		PASSWORD("password", null);
		
		private String propName = null;
		private String propValue;
		
		PoolProperties(String propName, String propValue) {
			this.propName = propName;
			this.propValue = propValue;
		}
		
		public String getPropName() {
			return propName;
		}
		
		public String getPropValue() {
			return propValue;
		}
		
		/**
		 * Builds a new Properties on every call, so a caller can change its copy without affecting
		 * others; with the defaults above it holds six keys, e.g. timeout=1000 and database=1, and
		 * has no username or password key.
		 */
		public static Properties getDefaultProps() {
			
			Properties props = new Properties();
			for(PoolProperties prop : PoolProperties.values()) {
				// Properties does not accept null values
				if(prop.getPropValue() != null) {
					props.setProperty(prop.getPropName(), prop.getPropValue());
				}
			}
			return props;
		}
	}

}
