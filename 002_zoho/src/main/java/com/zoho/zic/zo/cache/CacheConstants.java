/*
 * Holds the names and defaults shared by the cache code: connection pool properties with their
 * default values, config column names, well-known pool names and the default shard name.
 */
package com.zoho.zic.zo.cache;

import java.util.Properties;

public class CacheConstants {

    public static enum PoolProperties {
        TIMEOUT("timeout", "1000"),
        MAX_ACTIVE("maxactive", "20"),
        DB("database", "1"),
        MAX_WAIT_MILLIS("maxwaitmillis", "1000"),
        READ_TIMEOUT("readtimeout", "1000"),
        MIN_IDLE("minidle", "0");

        private PoolProperties(String propName, String propValue) {
            this.propName = propName;
            this.propValue = propValue;
        }
        private String propName = null;
        private String propValue;

        public String getPropName() {
            return propName;
        }
        public String getPropValue() {
            return propValue;
        }
        /**
         * Returns a new Properties object on each call, holding every default as a string, for
         * example maxactive=20 and timeout=1000.
         */
        public static Properties getDefaultProps() {
            Properties props = new Properties();
            for(PoolProperties prop : PoolProperties.values()) {
                props.setProperty(prop.getPropName(), prop.getPropValue());
            }
            return props;
        }

    }
    /**
     * Each constant carries the column or field name used for cluster config data.
     */
    public static enum CacheClusterColumn {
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
        END("end"),
        TOPICS("topics");

        private String columnName = null;

        private CacheClusterColumn(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {
            return this.columnName;
        }
    }
    public static final String MESSENGER_POOL = "message_pool";
    public static final String PUBSUB_POOL = "pubsub_pool";
    /**
     * Shard name that Cache.getShardName returns for keys without a shard key.
     */
    public static final String DEFAULT_SHARD = "default";
    public static final String ENCODING = "UTF-8";
}
