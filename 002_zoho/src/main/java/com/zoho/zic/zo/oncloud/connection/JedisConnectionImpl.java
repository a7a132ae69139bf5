/*
 * Hands out Jedis connections for one cache cluster node. Each connection comes from the parent
 * class and is timed by a RedisConnectionCall keyed on the node's IP, unique name and db. When
 * ZICHandlerImpl reports that instrumentation is on, the connection is wrapped in WrappedJedis
 * before it is returned.
 */
package com.zoho.zic.zo.oncloud.connection;

import com.zoho.instrument.redis.RedisConnectionCall;
import com.zoho.jedis.v448.Jedis;
import com.zoho.zic.zo.cache.ZICCacheClusterNode;
import com.zoho.zic.zo.connection.ConnectionException;
import com.zoho.zic.zo.connection.JedisConnection;
import com.zoho.zic.zo.oncloud.impl.ZICHandlerImpl;

import java.util.logging.Logger;

public class JedisConnectionImpl extends JedisConnection{
    
    private static final Logger LOGGER = Logger.getLogger(JedisConnectionImpl.class.getName()); 
    public JedisConnectionImpl(ZICCacheClusterNode node){
        super(node);
    }

    /**
     * Defaults to a read-write connection by passing isReadOnly as false.
     */
    public Jedis getResource() throws ConnectionException {
        return getResource(false);
    }

    @Override
    public Jedis getResource(boolean isReadOnly) throws ConnectionException {
        return getClusterConnection(isReadOnly);
    }

    private Jedis getClusterConnection(boolean isReadOnly) throws ConnectionException{
        try{
            return getInstrumentedJedis(isReadOnly);
        }catch(ConnectionException ce){
            throw ce;
        }
    }
    
    private Jedis getInstrumentedJedis(boolean isReadOnly) throws ConnectionException{
        Jedis jedis = null;
        // The call is started before acquisition. complete runs only after acquisition and any
        // wrapping both succeed, so a ConnectionException leaves the call uncompleted.
        RedisConnectionCall call = RedisConnectionCall.newInstance(node.getIp(), node.getUniqueName(), this.db);
        try { 
            call.start();
            jedis = super.getResource(isReadOnly);
            if (ZICHandlerImpl.isInstrumentationEnabled()) {
                jedis = instrumentJedis(jedis, node.getIp(), node.getUniqueName());
            }
            call.complete();
            return jedis;
        } catch (ConnectionException e) {
            throw e;
        }
    }

    /**
     * Any failure while building the wrapper comes out as an unchecked RuntimeException, outside
     * the declared ConnectionException.
     */
    private static Jedis instrumentJedis(Jedis jedis, String ip, String clusterName) {
        try {
            return new WrappedJedis(jedis, ip, clusterName); 
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
