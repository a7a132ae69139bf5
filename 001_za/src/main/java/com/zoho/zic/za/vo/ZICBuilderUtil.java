/*
 * Converts a JSON description of a cache cluster into CacheCluster, ClusterNode, NodeRange and
 * AuthData value objects, using CacheClusterColumn for every key. toCacheCluster reads the cluster
 * name and enabled flag, builds one AuthData from the same JSON object and passes it to every
 * node, and each node converts its own range array. Failures are logged rather than thrown: a
 * conversion that hits an exception returns null, and that null is still added to the parent's
 * list, while a null JSON argument also yields null.
 */
package com.zoho.zic.za.vo;

import com.zoho.zat.guava.common.net.HostAndPort;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zoho.zic.za.ZICUtil;
import com.zoho.zic.za.cache.CacheConstants.CacheClusterColumn;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZICBuilderUtil {
    private static final Logger LOGGER = Logger.getLogger(ZICBuilderUtil.class.getName());

    public static CacheCluster toCacheCluster(JSONObject job) {
        CacheCluster cluster = null;
        // A null job returns null without logging anything.
        if (job != null) {
            try {
                // getString throws when the name key is absent, which lands in the catch and makes
                // the method return null.
                String clusterName = job.getString(CacheClusterColumn.CLUSTERNAME.getColumnName());

                CacheCluster.ClusterNodeBuilder builder = CacheCluster.newBuilder().setClusterName(clusterName).setEnabled(job.optBoolean(CacheClusterColumn.ISENABLED.getColumnName()));
                // Auth is read from the cluster-level object, so every node receives the same
                // AuthData instance.
                AuthData auth = toAuthData(job);

                // Without a node key the cluster is built with an empty node list.
                if (job.has(CacheClusterColumn.CLUTSERNODE.getColumnName())) {
                    JSONArray nodeArray = job.getJSONArray(CacheClusterColumn.CLUTSERNODE.getColumnName());

                    for (int i=0; i < nodeArray.length(); i++) {
                        builder.addClusterNode(toClusterNode(clusterName, nodeArray.getJSONObject(i), auth));
                    }
                }

                cluster = builder.build();
            } catch (Exception e) {
                handleException(CacheCluster.class.getSimpleName(), job, e);
            }
        }
        return cluster;
    }

    private static ClusterNode toClusterNode(String clusterName, JSONObject job, AuthData auth) {
        ClusterNode node = null;
        if(job != null) {
            try {
                String nodeName = job.getString(CacheClusterColumn.NODENAME.getColumnName());
                Properties props = ZICUtil.toProps(job.optString(CacheClusterColumn.CACHEPROPERTIES.getColumnName()));
                // HostAndPort parses text such as host:6379; getPort throws IllegalStateException
                // when no port was given, so such a node becomes null.
                HostAndPort hostPort = HostAndPort.fromString(job.getString(CacheClusterColumn.IPPORT.getColumnName()));
                String cacheType = job.getString(CacheClusterColumn.CACHETYPE.getColumnName());

                ClusterNode.RangeBuilder builder = ClusterNode.newBuilder(clusterName).setNodeName(nodeName)
                        .setIp(hostPort.getHost())
                        .setPort(hostPort.getPort())
                        .setNodeType(cacheType)
                        .setProps(props)
                        .setAuth(auth);

                // A node without a range key gets an empty range list.
                if (job.has(CacheClusterColumn.NODERANGE.getColumnName())) {
                    JSONArray rangeArray = job.getJSONArray(CacheClusterColumn.NODERANGE.getColumnName());

                    for (int i=0; i < rangeArray.length(); i++) {
                        builder.addNodeRange(toNodeRange(clusterName, nodeName, rangeArray.getJSONObject(i)));
                    }
                }
                node = builder.build();
            } catch (Exception e) {
                handleException(ClusterNode.class.getSimpleName(), job, e);
            }
        }
        return node;
    }

    private static NodeRange toNodeRange(String clusterName, String nodeName, JSONObject job) {
        NodeRange range = null;
        if (job != null) {
            try {
                // A missing range name throws and makes this return null, while a missing start or
                // end becomes 0 through optLong.
                range = NodeRange.newBuilder(clusterName,nodeName)
                        .setRangeName(job.getString(CacheClusterColumn.RANGENAME.getColumnName()))
                        .setStart(job.optLong(CacheClusterColumn.START.getColumnName()))
                        .setEnd(job.optLong(CacheClusterColumn.END.getColumnName())).build();
            } catch (Exception e) {
                handleException(NodeRange.class.getSimpleName(), job, e);
            }
        }
        return range;
    }

    public static AuthData toAuthData(JSONObject job) {
        AuthData auth = null;
        if (job != null) {
            // optBoolean yields false when the key is absent.
            boolean enabled = job.optBoolean(CacheClusterColumn.SYNCENABLEDFORGET.getColumnName());
            // The value is split on the delimiter ':@:' into user name and password.
            String[] resp = getAuthData(job.optString(CacheClusterColumn.SYNCCLUSTERNAME.getColumnName()), ":@:");

            auth = AuthData.newBuilder().setUserName(resp[0]).setPassword(resp[1]).setAuthEnabled(enabled).build();
        }
        return auth;
    }

    private static String[] getAuthData(String auth, String delim) {
        // Starts as two nulls so that a null input or any failure leaves both parts unset.
        String[] response = new String[]{null, null};
        if (auth != null) {
            try {
                // String.split treats delim as a regular expression; "user:@:pw" gives user and
                // pw, while "user" gives a one-element array, data[1] throws, and both parts are
                // reset to null.
                String[] data = auth.split(delim);
                response[0] = data[0];
                response[1] = data[1];
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while splitting auth", e);
                response[0] = null;
                response[1] = null;
            }
        }
        return response;
    }

    private static void handleException(String objectName, JSONObject job, Exception e) {
        // The exception goes in as a format parameter alongside the object name and the offending
        // JSON.
        LOGGER.log(Level.WARNING, "Exception when converting json to {0}. json {1}, {2}", new Object[]{objectName, job,e});
    }

}
