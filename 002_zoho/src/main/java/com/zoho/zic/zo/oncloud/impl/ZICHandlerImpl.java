/*
 * Answers cache-topology lookups for a service, choosing on each call between the ZIC agent API
 * (when the zic.enabled property is "true") and the shared IAMZICHandler. The answer is then
 * converted into CacheCluster or MessengerNode objects. Construction registers the instance with
 * that static handler. getResponse turns ZICSetup data for a sync type into JSON. Most lookup
 * failures are logged and become null or "default", but the non-cloud messenger node lookup lets
 * exceptions reach the caller.
 */
package com.zoho.zic.zo.oncloud.impl;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.cache.IAMZICHandlerImpl;
import com.zoho.iam.zic.IAMZICHandler;
import com.zoho.iam.zic.ZICAgentAPIProto;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICHandler;
import com.zoho.zic.zo.cache.CacheConstants;
import com.zoho.zic.zo.oncloud.ZICBuilderOnCloudUtil;
import com.zoho.zic.zo.oncloud.ZICProxy;
import com.zoho.zic.zo.oncloud.ZICSetup;
import com.zoho.zic.zo.oncloud.sync.AppServerData;
import com.zoho.zic.zo.oncloud.sync.RedisAuthData;
import com.zoho.zic.zo.oncloud.sync.RedisClusterData;
import com.zoho.zic.zo.vo.CacheCluster;
import com.zoho.zic.zo.vo.MessengerNode;
import com.zoho.zic.zo.vo.ZICBuilderUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZICHandlerImpl extends ZICHandler{
    
    private static final Logger LOGGER = Logger.getLogger(ZICHandlerImpl.class.getName());
    /**
     * One static handler shared by all instances, used both for registration and for the non-cloud
     * lookups.
     */
    private static IAMZICHandler iamHandler = new IAMZICHandlerImpl();
    
    static IAMZICHandler getIAMHandler() {
        return iamHandler;
    }
    
    /**
     * JedisConnectionImpl calls this on every connection it hands out, so the flag follows the IAM
     * handler's current answer.
     */
    public static boolean isInstrumentationEnabled(){
        return iamHandler.isInstrumentationEnabled();
    }
    
    public ZICHandlerImpl() {
        try {
            // A registration failure aborts construction with an unchecked exception.
            iamHandler.registerZICHandler(getZICName(), this);
        }
        catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public final String getCurrentDeployment() {
        return IAMProxy.getDeploymentName();
    }
    
    @Override
    public final String getServiceName(){
        return IAMProxy.getServiceName();
    }
    
    private boolean isCloudEnabled() {
        // Only the exact string "true" enables the cloud path, and the check runs again on every
        // lookup.
        return "true".equals(IAMProxy.getProperty("zic.enabled", "false"));
    }
    
    /**
     * Returns null when the lookup or the conversion throws, so callers must handle a missing
     * cluster.
     */
    public CacheCluster getCacheCluster(String serviceName,String poolName){
        try {
            if (isCloudEnabled()) {
                ZICAgentAPIProto.ClusterPool pool = ZICProxy.getInstance().getAgentAPI().getCachePool(serviceName, poolName, getCurrentDeployment());
                return ZICBuilderOnCloudUtil.toCacheCluster(pool);
            }
            else {
                String cluster = iamHandler.getCacheCluster(serviceName, poolName);
                return ZICBuilderUtil.toCacheCluster(cluster);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception when getting cluster {0} for {1}", new Object[]{poolName,serviceName});
            LOGGER.log(Level.SEVERE, null, e);
            return null;
        }
    }
    
    
    
    /**
     * APP_SERVERS and REDIS_CLUSTERS put a JSON array under "result". REDIS_AUTH replaces the
     * whole object with the credential JSON. A null source value or an exception leaves an empty
     * object.
     */
    protected JSONObject getResponse(ZICAgentConstants.ZICSync sync){
        JSONObject job = new JSONObject();
        try{
            switch(sync){
                case APP_SERVERS:
                List<AppServerData> appData = ZICSetup.getInstance().getAppServerData();
                if(appData != null){
                    JSONArray jar = new JSONArray();
                    for(AppServerData d: appData){
                        jar.put(d.toJson());
                    }
                    job.put("result",jar);
                }
                return job;
                case REDIS_CLUSTERS:
                List<RedisClusterData> data = ZICSetup.getInstance().getRedisClusterData();
                if(data != null){
                    JSONArray jar = new JSONArray();
                    for(RedisClusterData d: data){
                        jar.put(d.toJson());
                    }
                    job.put("result",jar);
                }
                return job;
                case REDIS_AUTH:
                RedisAuthData authData = ZICSetup.getInstance().getRedisAuthData();
                if(authData != null){
                    job = authData.toJson();
                }
                break;
            }    
        }catch(Exception e){
            LOGGER.log(Level.WARNING,"Exception when getting component details",e);
        }    
        return job;
    }
    
    public List<MessengerNode> getPubSubNodes(String serviceName){
        try {
            if (isCloudEnabled()) {
                return ZICBuilderOnCloudUtil.toMessengerNodes(ZICProxy.getInstance().getAgentAPI().getPubSubNodes(serviceName, getCurrentDeployment()));
            }
            else {
                // Without the cloud path, pub/sub nodes are stored as a cache cluster entry under
                // the PUBSUB_POOL pool name.
                String jsonString = iamHandler.getCacheCluster(serviceName, CacheConstants.PUBSUB_POOL);
                return ZICBuilderUtil.toPubSubNodes(jsonString);
            }
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception when getting pubsubnodes for {0}. Ex : {1} ", new Object[]{serviceName,e});
            return null;
        }
    }

    public MessengerNode getMessengerNode(String serviceName, String nodeName,ZICAgentConstants.MessageType nodeType){
       if(isCloudEnabled()){
           try {
               return ZICBuilderOnCloudUtil.toMessengerNode(ZICProxy.getInstance().getAgentAPI().getMessageNode(serviceName, nodeName, nodeType.getType(), getCurrentDeployment()));
           }
           catch (Exception e) {
               LOGGER.log(Level.SEVERE, "Exception when getting node {0} for type {1} in service {2}, ex : {3}",new Object[]{nodeName,nodeType.name(),serviceName,e});
               return null;
           }
       }
       else{
           // The pool name is "message_pool_" plus the node name; node "n1" looks up
           // "message_pool_n1". No catch here, so failures propagate.
           String jsonString = iamHandler.getCacheCluster(serviceName, "message_pool_" + nodeName);
           return ZICBuilderUtil.toMessengerNode(jsonString, nodeType);
       }
    }

    public String getMessengerNodeName(String serviceName, String topicName){
        if(isCloudEnabled()){
            try {
                return ZICProxy.getInstance().getAgentAPI().getMessengerNodeName(serviceName, topicName);
            }
            catch(Exception e) {
                LOGGER.log(Level.SEVERE, "Exception when getting nodeName for  topic {0}  in service {1}. ex : {2}",new Object[]{topicName,serviceName,e});
            }
        }
        // Returned when the cloud path is off or the agent call throws.
        return "default";
    }   
}
