/*
 * Supplies Redis cluster rows, Redis credentials and app server rows, each kept in a field and
 * refetched only when shouldFetchFromDB says its sync type is due. Cluster rows come from one
 * joined query and are mapped by column position into RedisClusterData. Credentials come from
 * RedisUtil, and app servers come from a statistics query. Between fetches the getters return the
 * cached value, which is null before the first fetch.
 */
package com.zoho.zic.zo.oncloud.impl;

import com.adventnet.sas.util.DBUtil;
import com.adventnet.sas.util.StatisticsProvider;
import com.zoho.sas.cache.redis.RedisCredential;
import com.zoho.sas.cache.redis.RedisUtil;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.oncloud.sync.AppServerData;
import com.zoho.zic.zo.oncloud.sync.RedisAuthData;
import com.zoho.zic.zo.oncloud.sync.RedisClusterData;

import java.util.ArrayList;
import java.util.List;

public final class ZICDBSetup extends ZICNoDBSetup {

    /**
     * Column order is fixed because toRedisClusterData reads by index: public, master, slave and
     * secondary-slave address, then port, max memory and category. Only the secondary slave is
     * left-joined, so a cluster without one still appears with a null SSIP. A cluster missing its
     * public account, master, slave or category row is dropped by the inner joins.
     */
    private static final String GETSQL =    "SELECT " +
                                            "publicAddress.ADDRESS AS CIP, " +
                                            "masterAddress.ADDRESS AS MIP, " +
                                            "slaveAddress.ADDRESS AS SIP, " +
                                            "secSlaveAddress.ADDRESS AS SSIP, " +
                                            "PORT , " +
                                            "MAXMEMORY, " +
                                            "cat.CATEGORY " +
                                            "FROM " +
                                            "RedisCluster " + 
                                            "INNER JOIN " +
                                            "GridAccount AS publicAccount " +
                                            "ON publicAccount.ACCOUNTID = RedisCluster.CLUSTERID " +
                                            "INNER JOIN " +
                                            "GridAddress AS publicAddress " +
                                            "ON publicAddress.ADDRESSID = publicAccount.ADDRESSID " +
                                            "INNER JOIN " +
                                            "GridAccount AS masterAccount " +
                                            "ON masterAccount.ACCOUNTID = RedisCluster.MASTERID " +
                                            "INNER JOIN " +
                                            "GridAddress AS masterAddress " +
                                            "ON masterAddress.ADDRESSID = masterAccount.ADDRESSID " +
                                            "INNER JOIN " +
                                            "GridAccount AS slaveAccount " +
                                            "ON slaveAccount.ACCOUNTID = RedisCluster.SLAVEID " +
                                            "INNER JOIN " +
                                            "GridAddress AS slaveAddress " +
                                            "ON slaveAddress.ADDRESSID = slaveAccount.ADDRESSID " +
                                            "LEFT JOIN " +
                                            "GridAccount AS secSlaveAccount " +
                                            "ON secSlaveAccount.ACCOUNTID = RedisCluster.SECSLAVEID " +
                                            "LEFT JOIN " +
                                            "GridAddress AS secSlaveAddress " +
                                            "ON secSlaveAddress.ADDRESSID = secSlaveAccount.ADDRESSID "+
                                            "INNER JOIN RedisClusterCategory as cat " +
                                            "on RedisCluster.CATEGORYID = cat.ID";
    
    
    /**
     * Cached results of the last successful fetch for each sync type.
     */
    private List<RedisClusterData> redisData = null;
    private List<AppServerData> appServerData = null;
    private RedisAuthData authData = null;
    
    private List<RedisClusterData> getRedisClusterFromDB() throws Exception{
        List<RedisClusterData> temp = new ArrayList<>();
        List result = DBUtil.getResultAsList(GETSQL, 7);
        // A null or empty query result yields an empty list, never null.
        if(result != null && !result.isEmpty()){
            for(int i=0;i<result.size();i++){
                temp.add(toRedisClusterData((List)result.get(i)));
            }
        }
        return temp;
    }
    
    
    private RedisClusterData toRedisClusterData(List data){
        // Port and max memory come back as strings and are parsed through ZICUtil; index 3 may be
        // null when there is no secondary slave.
        return new RedisClusterData((String)data.get(0),(String)data.get(1),(String)data.get(2),(String)data.get(3),ZICUtil.getInt((String)data.get(4)),ZICUtil.getLong((String)data.get(5)),(String)data.get(6));
    }
    
    @Override
    public final List<RedisClusterData> getRedisClusterData() throws Exception{
        if(shouldFetchFromDB(ZICAgentConstants.ZICSync.REDIS_CLUSTERS)){
            // The field is assigned only after every row converts, and the time is recorded after
            // that, so a failing query keeps the old list and leaves the type due for the next
            // call.
            redisData = getRedisClusterFromDB();
            updateLastUpdatedTime(ZICAgentConstants.ZICSync.REDIS_CLUSTERS);
        }
        return redisData;
    }    

    @Override
    public final RedisAuthData getRedisAuthData() throws Exception{
        if(shouldFetchFromDB(ZICAgentConstants.ZICSync.REDIS_AUTH)){
            // The credential is read fresh from RedisUtil on each due refresh rather than from the
            // database query.
            RedisCredential cred = RedisUtil.getRedisCredential();
            // Copies the app, read-only and root username and password pairs in that order.
            authData = new RedisAuthData(cred.getAppUsername(),cred.getAppPassword(),cred.getRoUsername(),cred.getRoPassword(),cred.getRootUsername(),cred.getRootPassword());
            updateLastUpdatedTime(ZICAgentConstants.ZICSync.REDIS_AUTH);
        }    
        return authData;
    }
    
    @Override
    public final List<AppServerData> getAppServerData() throws Exception{
        if(shouldFetchFromDB(ZICAgentConstants.ZICSync.APP_SERVERS)){
            List appServerList = DBUtil.getResultAsList(StatisticsProvider.get_AppServers, 15);
            List<AppServerData> temp = new ArrayList<>();
            for(int i=0;i<appServerList.size();i++){
                List<String> dataProp = (List<String>)appServerList.get(i);
                // Rows are read by position: column 0 as is, and columns 9 and 13 with surrounding
                // whitespace trimmed.
                temp.add(new AppServerData(dataProp.get(0),dataProp.get(9).trim(),dataProp.get(13).trim()));
            }
            // Replaced only after the whole list is built, so an exception on any row keeps the
            // previous list.
            appServerData = temp;
        }
        return appServerData;
    }
}
