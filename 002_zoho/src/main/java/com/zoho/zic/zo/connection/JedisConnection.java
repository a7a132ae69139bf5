/*
 * Builds a Jedis connection pool for one ZICNode from the node's properties and lends clients from
 * it. Callers take a client with getResource and hand it back with returnResource. They can route
 * any failure through handleException to get a ConnectionException, and destroy tears down the
 * whole pool. getInstance chooses between this class and a cloud implementation loaded by
 * reflection.
 */
package com.zoho.zic.zo.connection;

import com.zoho.jedis.v448.Jedis;
import com.zoho.jedis.v448.JedisPool;
import com.zoho.jedis.v448.JedisPoolConfig;
import com.zoho.jedis.v448.exceptions.JedisConnectionException;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.ZICNode;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.cache.CacheConstants;
import com.zoho.zic.zo.cache.ZICCacheClusterNode;

import java.time.Duration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JedisConnection {

    private static final Logger LOGGER = Logger.getLogger(JedisConnection.class.getName());

    protected ZICNode node;
    protected JedisPool connectionPool;
    protected int db;
    private static final String ON_CLOUD_IMPL = "connection.JedisConnectionImpl";

    public static JedisConnection getInstance(ZICNode node) {
        // On cloud, the implementation class is found by name and built through a constructor that
        // takes a ZICCacheClusterNode. If the class or constructor is missing, or the node is not
        // a ZICCacheClusterNode, the exception is caught and logged, and this class is used
        // instead.
        if (ZICHandler.getInstance().isOnCloud()) {
            try {
                Class<?> impl = ZICUtil.getClass(ZICHandler.getClassNameWithPackage(ON_CLOUD_IMPL));
                return (JedisConnection) impl.getDeclaredConstructor(ZICCacheClusterNode.class).newInstance(node);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Execption when loading oncloud instance", ex);
            }
        }
        return new JedisConnection(node);
    } 

    protected JedisConnection(ZICNode node) {
        this.node = node;
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        Properties props = node.getProperties();
        // Each setting is read with Integer.parseInt, so a property that is absent or not a number
        // throws NumberFormatException and no pool is created.
        poolConfig.setMaxTotal(Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.MAX_ACTIVE.getPropName())));
        poolConfig.setMinIdle(Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.MIN_IDLE.getPropName())));
        poolConfig.setMaxWait(Duration.ofMillis(Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.MAX_WAIT_MILLIS.getPropName()))));
        db = Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.DB.getPropName()));
        // Database numbers outside 0 to 15 are logged and replaced by 1, so a configured 20 ends
        // up as db 1.
        if (db < 0 || db > 15) {
            LOGGER.log(Level.SEVERE, "Invalid Database for Node: " + this.node.getUniqueName());
            db = 1;
        }
        int timeout = Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.TIMEOUT.getPropName()));
        int readTimeout = Integer.parseInt(props.getProperty(CacheConstants.PoolProperties.READ_TIMEOUT.getPropName()));
        connectionPool = new JedisPool(poolConfig, node.getIp(), node.getPort(), timeout, readTimeout, node.getUserName(), node.getPassword(), db, node.getClientName(), false);
    }

    public Jedis getResource() throws ConnectionException {
        return getResource(false);
    }

    /**
     * The read flag is not used here; both overloads draw from the same pool. On failure, the
     * message records the node name, the ip, and the pool's active, idle and waiting counts at
     * that moment.
     */
    public Jedis getResource(boolean read) throws ConnectionException {
        try {
            return connectionPool.getResource();
        } catch (Exception ex) {
            String msg = "ClusterName : " + node.getUniqueName() + ", ip : " + node.getIp() + ", Active : " + connectionPool.getNumActive() + ", Idle : " + connectionPool.getNumIdle() + ", Waiting : " + connectionPool.getNumWaiters();
            throw new ConnectionException(ConnectionException.ConnectionErrorCode.CON107, ex, msg);
        }
    }

    public final void returnResource(Jedis client) {
        try {
            if (client != null) {
                // close on a pooled Jedis hands it back to its pool. Null clients are skipped, and
                // errors are only logged, never thrown.
                client.close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "exception when returning client to {0}", node.getUniqueName());
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    public void destroy() {
        try {
            connectionPool.destroy();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "exception when destroying {0}", node.getUniqueName());
            LOGGER.log(Level.WARNING, null, ex);
        }
    }

    /**
     * Always throws. A ConnectionException is rethrown as is, a JedisConnectionException becomes
     * CON102 without the original cause, and anything else becomes CON100 with the cause attached.
     */
    public void handleException(Exception ex) throws ConnectionException {
        if (ex instanceof ConnectionException) {
            throw (ConnectionException) ex;
        } else if (ex instanceof JedisConnectionException) {
            throw new ConnectionException(ConnectionException.ConnectionErrorCode.CON102);
        } else {
            throw new ConnectionException(ConnectionException.ConnectionErrorCode.CON100, ex);
        }
    }
}
