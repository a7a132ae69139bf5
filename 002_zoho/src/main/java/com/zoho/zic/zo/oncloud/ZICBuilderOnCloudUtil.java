/*
 * Converts agent API proto messages into the value objects used by the rest of the agent. A cache
 * pool becomes a CacheCluster by walking pool, then shards, then nodes, then ranges. The cluster
 * and shard names are passed down so each child builder is created with its parents' names.
 * Messenger node protos become MessengerNode objects in the same way. Every converter returns null
 * for null input. Several of them catch exceptions, log the proto through handleException and
 * return null instead of throwing.
 */
package com.zoho.zic.zo.oncloud;

import com.zoho.iam.zic.ZICAgentAPIProto;
import com.zoho.protobuf.Message;
import com.zoho.zat.guava.common.net.HostAndPort;
import com.zoho.zic.zo.ZICAgentConstants;
import com.zoho.zic.zo.vo.AuthData;
import com.zoho.zic.zo.vo.CacheCluster;
import com.zoho.zic.zo.vo.ClusterNode;
import com.zoho.zic.zo.vo.ClusterShard;
import com.zoho.zic.zo.vo.MessengerNode;
import com.zoho.zic.zo.vo.NodeRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZICBuilderOnCloudUtil {

	private static final Logger LOGGER = Logger.getLogger(ZICBuilderOnCloudUtil.class.getName());

	// Cache Conversion
	public static CacheCluster toCacheCluster(ZICAgentAPIProto.ClusterPool pool) {
		// Stays null when pool is null or when any step below throws. This includes a failure
		// inside a shard conversion, because toClusterShard has no catch of its own.
		CacheCluster cluster = null;
		if(pool != null) {
			try {
				String clusterName = pool.getClusterName();
				CacheCluster.ClusterShardBuilder clusterBuilder = CacheCluster.newBuilder()
						.setClusterName(clusterName)
						.setEnabled(pool.getIsEnabled())
						.setDefaultShard(toClusterShard(clusterName, pool.getDefaultShard()));
				// The default shard is set separately from this list. Listed shards are added in
				// proto order.
				if(pool.getShardCount() > 0) {
					for(ZICAgentAPIProto.ClusterPool.Shard shard : pool.getShardList()) {
						ClusterShard clusterShard = toClusterShard(clusterName, shard);
						clusterBuilder.addShard(clusterShard);
					}
				}
				cluster = clusterBuilder.build();
			}catch(Exception e) {
				handleException(CacheCluster.class.getSimpleName(), pool, e);
			}
		}
		return cluster;
	}

	private static ClusterShard toClusterShard(String clusterName, ZICAgentAPIProto.ClusterPool.Shard shardProto) {
		ClusterShard shard = null;
		if(shardProto != null) {
			// Has no try block, so an exception from a builder call here propagates to
			// toCacheCluster's catch and the whole cluster becomes null.
			ClusterShard.ClusterNodeBuilder builder = ClusterShard.newBuilder(clusterName)
					.setShardName(shardProto.getShardName())
					.setEnabled(shardProto.getIsEnabled());
			if(shardProto.getNodeCount() > 0) {
				for(ZICAgentAPIProto.ClusterPool.Shard.Node node : shardProto.getNodeList()) {
					ClusterNode clusterNode = toClusterNode(clusterName, shardProto.getShardName(), node);
					builder.addClusterNode(clusterNode);
				}
			}
			shard = builder.build();
		}
		return shard;
	}

	private static ClusterNode toClusterNode(String clusterName, String shardName, ZICAgentAPIProto.ClusterPool.Shard.Node nodeProto) {
		ClusterNode node = null;
		if(nodeProto != null) {
			try {
				String nodeName = nodeProto.getNodeName();
				HostAndPort hostPort = HostAndPort.fromString(nodeProto.getClusterHost());
				// The numeric node type is looked up through getCompoment, and the component's
				// name is stored as the node type string.
				String cacheType = ZICAgentConstants.ComponentType.getCompoment(nodeProto.getNodeType()).getName();

				ClusterNode.RangeBuilder builder = ClusterNode.newBuilder(clusterName, shardName)
						.setNodeName(nodeName)
						.setHostPort(hostPort.getHost(), hostPort.getPort()) 
						.setNodeType(cacheType)
						.setProps(toProps(nodeProto.getNodePoolPropsList(), nodeProto.getNodePropsList()))
						.setAuth(toAuthData(nodeProto.getCredential()));
				if(nodeProto.getRangeCount() > 0) {
					for(ZICAgentAPIProto.ClusterPool.Shard.Node.Range range : nodeProto.getRangeList()) {
						NodeRange nodeRange = toNodeRange(clusterName, nodeName, range);
						builder.addNodeRange(nodeRange);
					}
				}
				node = builder.build();
			}catch(Exception e) {
				handleException(ClusterNode.class.getSimpleName(), nodeProto, e);
			}
		}
		return node;
	}

	/**
	 * Later entries win because setProperty overwrites an existing key, e.g. pool timeout=2000
	 * followed by node timeout=500 leaves 500. A null list is skipped, which toMessengerNode
	 * relies on when it passes null as the second list.
	 */
	private static Properties toProps(List<ZICAgentAPIProto.Property> props, List<ZICAgentAPIProto.Property> nodeProps) {
		Properties properties = new Properties();
		if(props != null) {
			for(ZICAgentAPIProto.Property prop : props) {
				properties.setProperty(prop.getPropName(), prop.getPropValue());
			}
		}
		if(nodeProps != null) {
			for(ZICAgentAPIProto.Property prop : nodeProps) {
				properties.setProperty(prop.getPropName(), prop.getPropValue());
			}
		}
		return properties;
	}

	private static NodeRange toNodeRange(String clusterName, String nodeName, ZICAgentAPIProto.ClusterPool.Shard.Node.Range rangeProto) {
		NodeRange range = null;
		if(rangeProto != null) {
			try {
				range = NodeRange.newBuilder(clusterName, nodeName)
						.setRangeName(rangeProto.getRangeName())
						.setStart(rangeProto.getStart())
						.setEnd(rangeProto.getEnd())
						.build();
			}catch(Exception e) {
				handleException(NodeRange.class.getSimpleName(), rangeProto, e);
			}
		}
		return range;
	}

	/**
	 * Copies the credential fields as they are, with no try block. Any exception propagates to the
	 * caller's catch, which discards the whole node.
	 */
	public static AuthData toAuthData(ZICAgentAPIProto.Credential cred) {
		AuthData auth = null;
		if(cred != null) {
			auth = AuthData.newBuilder()
					.setUserName(cred.getUserName())
					.setPassword(cred.getPassword())
					.setAuthEnabled(cred.getIsAuthEnabled())
					.build();
		}
		return auth;
	}


	/**
	 * Logs the target type and the proto's text form first, then the exception on its own so its
	 * stack trace is kept.
	 */
	private static void handleException(String objectName, Message proto, Exception e) {
		LOGGER.log(Level.WARNING, "Exception when converting proto to {0}. msg : {1}", new Object[] {objectName, proto});
		LOGGER.log(Level.WARNING, null, e);
	}

	// Messenger Conversion
	public static List<MessengerNode> toMessengerNodes(List<ZICAgentAPIProto.MessengerNode> nodeProtos) {
		List<MessengerNode> nodes = null;
		if(nodeProtos != null) {
			// Each element is converted independently, so a failed element shows up as a null
			// entry at its own index and the list keeps its size.
			nodes = new ArrayList<>(nodeProtos.size());
			for(ZICAgentAPIProto.MessengerNode nodeProto : nodeProtos) {
				nodes.add(toMessengerNode(nodeProto));
			}
		}
		return nodes;
	}

	public static MessengerNode toMessengerNode(ZICAgentAPIProto.MessengerNode nodeProto) {
		MessengerNode node = null;
		if(nodeProto != null) {
			try {
				HostAndPort hostPort = HostAndPort.fromString(nodeProto.getClusterHost());
				String cacheType = ZICAgentConstants.ComponentType.getCompoment(nodeProto.getNodeType()).getName();

				MessengerNode.TopicBuilder builder = MessengerNode.newBuilder(nodeProto.getNodeName(), nodeProto.getMessageType())
						.setHostPort(hostPort.getHost(), hostPort.getPort())
						.setNodeType(cacheType)
						.setProperties(toProps(nodeProto.getPropsList(), null))
						.setAuth(toAuthData(nodeProto.getCredential()));
				// With no topics, setTopics receives null instead of an empty array.
				if(nodeProto.getTopicsCount() > 0) {
					node = builder.setTopics(nodeProto.getTopicsList().toArray(new String[nodeProto.getTopicsCount()]))
							.build();
				} else {
					node = builder.setTopics(null).build();
				}
			}catch(Exception e) {
				// The name logged here is the proto class's simple name, not that of the
				// MessengerNode value object.
				handleException(ZICAgentAPIProto.MessengerNode.class.getSimpleName(), nodeProto, e);
			}
		}
		return node;
	}
}
