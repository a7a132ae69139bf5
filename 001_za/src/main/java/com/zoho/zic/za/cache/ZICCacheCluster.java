/*
 * Builds the live node objects for one pool from its CacheCluster configuration and picks the node
 * for a key. The constructor creates one node per configured node and refuses an empty
 * configuration. getCorrectNode tries node ranges, then the handler's default node, then the first
 * node. Cache calls destroy when it clears the pool.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.vo.CacheCluster;
import com.zoho.zic.za.vo.ClusterNode;

import java.util.ArrayList;
import java.util.List;

public class ZICCacheCluster {
	
	private CacheCluster cluster;
	private String serviceName;
	/**
	 * Kept parallel to nodeNames by addNode; both lists are returned directly, so callers see and
	 * can change the live lists.
	 */
	private List<ZICCacheClusterNode> nodeList = new ArrayList<ZICCacheClusterNode>();
	private List<String> nodeNames = new ArrayList<String>();
	
	public ZICCacheCluster(String serviceName, CacheCluster cluster) throws CacheException {
		this.serviceName = serviceName;
		this.cluster = cluster;
		// Throws C107 for an empty configuration, which guarantees the get(0) fallback in
		// getCorrectNode has a node.
		if(cluster.getNodeList().size() < 1) {
			throw CacheException.C107;
		}
		
		for(ClusterNode node : cluster.getNodeList()) {
			addNode(ZICCacheClusterNode.createInstance(serviceName, node));
		}
	}
	
	public String getClusterName() {
		return cluster.getClusterName();
	}
	
	public boolean isEnabled() {
		return cluster.isEnabled();
	}

	public List<ZICCacheClusterNode> getNodeList() {
		return nodeList;
	}

	public void addNode(ZICCacheClusterNode node) {
		nodeList.add(node);
		nodeNames.add(node.getNodeName());
	}
	
	/**
	 * Matches names ignoring case; an unknown or null name gives null.
	 */
	public ZICCacheClusterNode getNode(String nodeName) {
		for(ZICCacheClusterNode node : getNodeList()) {
			if(node.getNodeName().equalsIgnoreCase(nodeName)) {
				return node;
			}
		}
		return null;
	}
	
	public List<String> getNodeNames() {
		return nodeNames;
	}
	
	public ZICCacheClusterNode getCorrectNode(String key) {
		for(ZICCacheClusterNode node : getNodeList()) {
			if(node.isInRange(key)) {
				return node;
			}
		}
		// With DefaultCacheHandler this is null, so a key no range accepts goes straight to the
		// first node.
		String nodeName = CacheUtil.getDefaultNodeName(serviceName, getClusterName());
		if(nodeName != null) {
			for(ZICCacheClusterNode node : getNodeList()) {
				if(node.getNodeName().equalsIgnoreCase(nodeName)) {
					return node;
				}
			}
		}
		return getNodeList().get(0);
	}

	public void destroy() {
		if(nodeList != null) {
			for(ZICCacheClusterNode node : nodeList) {
				node.destroy();
			}
		}
	}

}
