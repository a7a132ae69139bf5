package com.zoho.zic.zo.cache;

import com.zoho.zic.zo.vo.ClusterNode;
import com.zoho.zic.zo.vo.ClusterShard;

import java.util.ArrayList;
import java.util.List;

/*
 * abstracts a shard of the cluster and all the ZICCacheClusterNodes that belong to it
 */
public class ZICClusterShard {

	private ClusterShard shard;

	private List<ZICCacheClusterNode> nodeList = new ArrayList<ZICCacheClusterNode>();

	private String serviceName;

	ZICClusterShard(String serviceName, String clusterName, ClusterShard shard) {
		this.serviceName = serviceName;
		this.shard = shard;
		// Wrappers keep the shard's node order, which decides which node the lookups return first.
		for (ClusterNode node : shard.getNodeList()) {
			addNode(ZICCacheClusterNode.createInstance(this.serviceName, node));
		}
	}

	/**
	 * returns the name of the shard in the cluster
	 * 
	 * @return String
	 */
	public String getShardName() {
		return shard.getShardName();
	}

	/**
	 * returns true if the shard is enabled; else false
	 * 
	 * @return boolean
	 */
	public boolean isEnabled() {
		return shard.isEnabled();
	}

	/**
	 * returns the List of nodes that belong to this shard
	 * 
	 * @return List<ZICCacheClusterNode>
	 */
	public List<ZICCacheClusterNode> getNodeList() {
		// This is the live list, so nodes added through it are seen by lookups and destroy.
		return nodeList;
	}

	/**
	 * adds the passed node to the shard
	 * @param node - ZICCacheClusterNode
	 */
	public void addNode(ZICCacheClusterNode node) {
		nodeList.add(node);
	}

	/**
	 * returns node with the passed <b>nodeName</b>
	 * 
	 * @param nodeName - String
	 * @return ZICCacheClusterNode
	 */
	public ZICCacheClusterNode getNode(String nodeName) {
		for (ZICCacheClusterNode node : getNodeList()) {
			// Names match regardless of case and the first match wins. A null name matches
			// nothing.
			if (node.getNodeName().equalsIgnoreCase(nodeName)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * returns the node that should be accessed to get/set the data for the given key on this shard
	 * 
	 * @param key - String
	 * @return ZICCacheClusterNode
	 */
	public ZICCacheClusterNode getCorrectNode(String key) {
		// The first node in list order that accepts the key wins. Returns null when no node
		// accepts it or the shard has no nodes.
		for (ZICCacheClusterNode node : getNodeList()) {
			if (node.isCorrectNode(key)) {
				return node;
			}
		}
		return null;
	}

	/**
	 * destroys all the nodes in this shard
	 */
	public void destroy() {
		if (nodeList != null) {
			for (ZICCacheClusterNode node : nodeList) {
				node.destroy();
			}
		}
	}

}
