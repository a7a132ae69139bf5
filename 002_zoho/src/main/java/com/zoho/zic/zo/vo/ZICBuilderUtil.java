/*
 * Converts JSON strings that describe cache clusters and messaging nodes into agent value objects
 * through their builders. Each public entry point parses the string and builds one AuthData from
 * top-level keys with toAuthData. It then walks the cluster-node array and builds each node with
 * the private helpers, giving every node that same AuthData. A cluster nests as cluster, then one
 * default shard, then nodes, then each node's ranges. The helpers log and rethrow failures, and
 * the string-taking public methods catch them, log them and return instead of throwing.
 */
package com.zoho.zic.zo.vo;

import com.zoho.zat.guava.common.net.HostAndPort;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.ZICUtil;
import com.zoho.zic.zo.cache.CacheConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility class to covert jsons into the corresponding agent pojos
 *
 *
 */
public class ZICBuilderUtil {
    
    private static final Logger LOGGER = Logger.getLogger(ZICBuilderUtil.class.getName());

    /**
     * Returns null when the input is null, when the cluster-node key is absent, or when any node
     * or range fails to convert. In all of these cases no partial cluster is returned.
     */
    public static CacheCluster toCacheCluster(String jsonString) {
        CacheCluster cluster = null;
        if (jsonString != null) {
            try {
                JSONObject jObj = new JSONObject(jsonString);
                String clusterName = jObj.getString(CacheConstants.CacheClusterColumn.CLUSTERNAME.getColumnName());
                CacheCluster.DefaultShardBuilder clusterBuilder = CacheCluster.newBuilder()
                        .setClusterName(clusterName)
                        .setEnabled(jObj.optBoolean(CacheConstants.CacheClusterColumn.ISENABLED.getColumnName()));
                
                // Every node is placed under the single shard named by DEFAULT_SHARD. That shard
                // is always marked enabled, whatever the cluster's own enabled flag says.
                ClusterShard.ClusterNodeBuilder shardBuilder = ClusterShard.newBuilder(clusterName)
                        .setShardName(CacheConstants.DEFAULT_SHARD)
                        .setEnabled(true);
                
                // The credentials are built once from the cluster object and shared by every node
                // in it.
                AuthData auth = toAuthData(jObj);
                if (jObj.has(CacheConstants.CacheClusterColumn.CLUTSERNODE.getColumnName())) {
                    JSONArray jArray = jObj.getJSONArray(CacheConstants.CacheClusterColumn.CLUTSERNODE.getColumnName());
                    for (int i = 0; i < jArray.length(); ++i) {
                        shardBuilder.addClusterNode(toClusterNode(clusterName, CacheConstants.DEFAULT_SHARD, jArray.getJSONObject(i), auth));
                    }
                    
                    // The cluster is built only after all nodes have converted, so a node error
                    // thrown out of the loop skips this line and cluster stays null.
                    cluster = clusterBuilder.setDefaultShard(shardBuilder.build()).build();
                }
            } catch (Exception ex) {
                // The String overload is chosen here, so the raw JSON is not written to the log.
                handleException(CacheCluster.class.getSimpleName(),jsonString,ex);
            }
        }
        return cluster;
    }

    /**
     * Reads the node's name, cache properties, "host:port" string and cache type, then adds any
     * ranges. Missing required keys throw from getString, and the error is logged with the node
     * JSON and rethrown to the caller.
     */
    private static ClusterNode toClusterNode(String clusterName, String shardName, JSONObject jObj, AuthData auth) throws Exception {
        ClusterNode cNode = null;
        if (jObj != null) {
            try {
                String nodeName = jObj.getString(CacheConstants.CacheClusterColumn.NODENAME.getColumnName());
                Properties nProps = ZICUtil.toProps(jObj.optString(CacheConstants.CacheClusterColumn.CACHEPROPERTIES.getColumnName()));

                HostAndPort hostPort = HostAndPort.fromString(jObj.getString(CacheConstants.CacheClusterColumn.IPPORT.getColumnName()));
                String cacheType = jObj.getString(CacheConstants.CacheClusterColumn.CACHETYPE.getColumnName());
                ClusterNode.RangeBuilder nodeBuilder = ClusterNode.newBuilder(clusterName, shardName)
                        .setNodeName(nodeName)
                        .setHostPort(hostPort.getHost(), hostPort.getPort())
                        .setNodeType(cacheType)
                        .setProps(nProps)
                        .setAuth(auth);

                // The range array is optional, so a node without it is built with no ranges.
                if (jObj.has(CacheConstants.CacheClusterColumn.NODERANGE.getColumnName())) {
                    JSONArray jArray = jObj.getJSONArray(CacheConstants.CacheClusterColumn.NODERANGE.getColumnName());
                    for (int i = 0; i < jArray.length(); ++i) {

                        nodeBuilder.addNodeRange(toNodeRange(clusterName, nodeName, jArray.getJSONObject(i)));
                    }
                }
                cNode = nodeBuilder.build();
            } catch (Exception ex) {
                handleException(ClusterNode.class.getSimpleName(),jObj,ex);
                throw ex;
            }
        }
        return cNode;
    }

    /**
     * optLong yields 0 when start or end is missing, so a range with neither key becomes 0 to 0. A
     * missing range name throws.
     */
    private static NodeRange toNodeRange(String clusterName, String nodeName, JSONObject jObj) throws Exception {
        NodeRange nRange = null;
        if (jObj != null) {
            try {
                nRange = NodeRange.newBuilder(clusterName, nodeName)
                        .setRangeName(jObj.getString(CacheConstants.CacheClusterColumn.RANGENAME.getColumnName()))
                        .setStart(jObj.optLong(CacheConstants.CacheClusterColumn.START.getColumnName()))
                        .setEnd(jObj.optLong(CacheConstants.CacheClusterColumn.END.getColumnName()))
                        .build();
            } catch (Exception ex) {
                handleException(NodeRange.class.getSimpleName(),jObj,ex);
                throw ex;
            }
        }
        return nRange;
    }
    
    /**
     * Returns null only for a null object. The user name and password come from splitting the
     * SYNCCLUSTERNAME value on ":@:". Both stay null when that value is missing, invalid or cannot
     * be split into two parts.
     */
    public static AuthData toAuthData(JSONObject jObj) {
        AuthData auth = null;
        if (jObj != null) {
            // optBoolean gives false when the key is absent, so auth is then disabled.
            boolean isAuth = jObj.optBoolean(CacheConstants.CacheClusterColumn.SYNCENABLEDFORGET.getColumnName());
            String[] authData = getAuthData(jObj.optString(CacheConstants.CacheClusterColumn.SYNCCLUSTERNAME.getColumnName()), ":@:");
            auth = AuthData.newBuilder()
                    .setUserName(authData[0])
                    .setPassword(authData[1])
                    .setAuthEnabled(isAuth).build();
        }
        return auth;
    }

    /**
     * Always returns a four-slot array. For example "u:@:p" fills slots 0 and 1, and
     * "u:@:p:@:r:@:s" fills all four. Any other part count leaves slots 2 and 3 null.
     */
    private static String[] getAuthData(String authData, String regex) {
        String[] userCredentials = {null, null, null, null};
        if (ZICUtil.isValid(authData)) {
            try {
                String[] creds = authData.split(regex);
                // An input made only of separators, such as ":@:", splits to an empty array
                // because Java drops trailing empty strings.
                if (creds.length != 0) {
                    userCredentials[0] = creds[0];
                    userCredentials[1] = creds[1];
                    // A one-part input such as "u" makes creds[1] throw. The catch below then
                    // resets both slots to null.
                    if (creds.length == 4) {
                        userCredentials[2] = creds[2];
                        userCredentials[3] = creds[3];
                    }
                } else {
                    LOGGER.log(Level.WARNING, "Redis auth data is null");
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while splitting auth",ex);
                userCredentials[0] = null;
                userCredentials[1] = null;
            }
        }
        return userCredentials;
    }

    
    /**
     * Builds one PUBSUB messenger node for each entry of the cluster-node array, all sharing one
     * AuthData. Returns null for null input, an absent node key, or a parse error before the list
     * is created.
     */
    public static List<MessengerNode> toPubSubNodes(String jsonString) {
        List<MessengerNode> nodes = null;
        if (jsonString != null) {
            try {
                JSONObject jObj = new JSONObject(jsonString);
                AuthData auth = toAuthData(jObj);
                if (jObj.has(CacheConstants.CacheClusterColumn.CLUTSERNODE.getColumnName())) {
                    JSONArray jArray = jObj.getJSONArray(CacheConstants.CacheClusterColumn.CLUTSERNODE.getColumnName());
                    nodes = new ArrayList<>(jArray.length());
                    for (int i = 0; i < jArray.length(); ++i) {
                        nodes.add(toMessengerNode(jArray.getJSONObject(i), auth, ZICAgentConstants.MessageType.PUBSUB));
                    }
                }
            } catch (Exception ex) {
                handleException(MessengerNode.class.getName(),jsonString,ex);
            }
        }
        return nodes;
    }

    /**
     * The TOPICS entry is taken out of the parsed properties and passed separately, so it does not
     * reach setProperties. A missing entry gives null topics.
     */
    private static MessengerNode toMessengerNode(JSONObject nodeObj, AuthData auth, ZICAgentConstants.MessageType msgType) throws Exception {
        String nodeName = nodeObj.getString(CacheConstants.CacheClusterColumn.NODENAME.getColumnName());
        
        Properties props = ZICUtil.toProps(nodeObj.optString(CacheConstants.CacheClusterColumn.CACHEPROPERTIES.getColumnName()));
        String topicString = (String) props.remove(CacheConstants.CacheClusterColumn.TOPICS.getColumnName());
        
        HostAndPort hostPort = HostAndPort.fromString(nodeObj.getString(CacheConstants.CacheClusterColumn.IPPORT.getColumnName()));
        String cacheType = nodeObj.getString(CacheConstants.CacheClusterColumn.CACHETYPE.getColumnName());
        
        String topics[] = null;
        if (topicString != null) {
            // For example "orders,alerts" becomes the two topics "orders" and "alerts". Spaces
            // around commas are kept.
            topics = topicString.split(",");
        }
        return MessengerNode.newBuilder(nodeName, msgType.getType()).setHostPort(hostPort.getHost(), hostPort.getPort()).setNodeType(cacheType).setProperties(props).setAuth(auth).setTopics(topics).build();
    }

    /**
     * Converts only the first entry of the cluster-node array. An empty array makes
     * getJSONObject(0) throw, which is caught, logged and yields null.
     */
    public static MessengerNode toMessengerNode(String jsonString, ZICAgentConstants.MessageType msgType) {
        MessengerNode node = null;
        
        if(jsonString != null) {
            try {
                JSONObject jObj = new JSONObject(jsonString);
                
                AuthData auth = toAuthData(jObj);
                if (jObj.has(CacheConstants.CacheClusterColumn.CLUTSERNODE.getColumnName())) {
                    JSONArray jArray = jObj.getJSONArray(CacheConstants.CacheClusterColumn.CLUTSERNODE.getColumnName());
                    JSONObject nodeObj = jArray.getJSONObject(0);
                    node = toMessengerNode(nodeObj, auth, msgType);
                }
                
            } catch (Exception ex) {
                handleException(MessengerNode.class.getName(),jsonString,ex);
            }
        }
        return node;
    }
    
    // The raw json carries the auth credentials, so it is kept out of the log
    private static void handleException(String className,String input,Exception ex) {
        // The first entry logs the class name and the exception text. The second logs the full
        // stack trace.
        LOGGER.log(Level.WARNING,"Exception when converting json to {0}. {1}",new Object[]{className,ex});
        LOGGER.log(Level.WARNING, null, ex);
    }
    
    /**
     * Called by the rethrowing helpers. This overload includes the node or range JSON in the
     * message.
     */
    private static void handleException(String className,JSONObject input,Exception ex) {
        LOGGER.log(Level.WARNING,"Exception when converting json to {0}. json {1}, {2}",new Object[]{className,input,ex});
        LOGGER.log(Level.WARNING, null, ex);
    }
}
