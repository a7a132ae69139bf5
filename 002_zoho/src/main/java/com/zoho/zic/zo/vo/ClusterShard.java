package com.zoho.zic.zo.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The class representing a cluster/cache shard
 */
public class ClusterShard {

	/**
	 * The name of the shard
	 */
	private String shardName;
	
	/**
	 * The name of the cluster
	 */
	private String clusterName;
	
	/**
	 * {@code true} if the shard is enabled, {@code false} otherwise
	 */
	private boolean isEnabled;
	
	/**
	 * The list of nodes in this shard
	 */
	private List<ClusterNode> nodeList = new ArrayList<>();
	
	/**
	 * Constructor initializing cluster and shard names. Other properties are set via setter methods
	 * @param clusterName the cluster name
	 * @param shardName the shard name
	 */
	private ClusterShard(String clusterName, String shardName) {
		this.clusterName = clusterName;
		this.shardName = shardName;
	}
	
	/**
	 * Gets the shard name
	 * @return the shard name
	 */
	public String getShardName() {
		return this.shardName;
	}
	
	/**
	 * Gets the cluster name
	 * @return the cluster name
	 */
	public String getClusterName() {
		return this.clusterName;
	}
	
	/**
	 * To set whether this shard is enabled or not
	 * @param isEnabled whether this shard is enabled or not
	 * @return this ClusterShard instance
	 */
	private ClusterShard setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		return this;
	}
	
	/**
	 * Tells whether the shard is enabled/disabled
	 * @return {@code true} if shard is enabled, {@code false} otherwise
	 */
	public boolean isEnabled() {
		return this.isEnabled;
	}
	
	/**
	 * Sets the list of nodes in this shard
	 * @param nodeList the list of nodes
	 * @return this ClusterShard instance
	 */
	private ClusterShard setNodeList(List<ClusterNode> nodeList) {
		this.nodeList = nodeList;
		return this;
	}
	
	/**
	 * Gets the list of nodes in this ClusterShard
	 * @return the list of nodes
	 */
	public List<ClusterNode> getNodeList() {
		// Returns the internal list itself, so caller changes affect this shard.
		return this.nodeList;
	}
	
	/**
	 * Gets a new instance of ClusterShard builder
	 * @return the cluster shard builder
	 */
	public static ShardNameBuilder newBuilder(String clusterName) {
		// The cluster name is fixed at creation and copied into the shard unchanged.
		return new ClusterShardBuilder(clusterName);
	}
	
	/**
	 * The interface for setting the shard name in this instance's builder
	 */
	public interface ShardNameBuilder {
		
		/**
		 * Sets the shard name in the ClusterShard builder
		 * @param shardName the shard name in the shard builder
		 * @return this StatusBuilder
		 */
		public StatusBuilder setShardName(String shardName);
	}
	
	/**
	 * The interface for setting the status of a ClusterShard instance
	 */
	public interface StatusBuilder {
		
		/**
		 * To set whether this shard is enabled or not
		 * @param isEnabled whether this shard is enabled or not
		 * @return this ClusterNodeBuilder
		 */
		public ClusterNodeBuilder setEnabled(boolean isEnabled);
	}
	
	/**
	 * The interface for adding a cache node to this shard
	 */
	public interface ClusterNodeBuilder {
		
		/**
		 * Adds a cache node in the ClusterShard builder
		 * @param clusterNode the cluster node
		 * @return this ClusterNodeBuilder
		 */
		public ClusterNodeBuilder addClusterNode(ClusterNode clusterNode);
		
		/**
		 * Builds and returns the ClusterShard instance
		 * @return the ClusterShard instance
		 */
		public ClusterShard build();
	}
	
	/**
	 * The builder class for ClusterShard
	 */
	private static class ClusterShardBuilder implements ShardNameBuilder, ClusterNodeBuilder, StatusBuilder {

		private String clusterName;
		private String shardName;
		/**
		 * Starts true, but setEnabled is a required step before any node can be added or build
		 * called, so the passed value wins.
		 */
		private boolean isEnabled = true;
		private List<ClusterNode> nodeList = new ArrayList<>();
		
		private ClusterShardBuilder(String clusterName) {
			this.clusterName = clusterName;
		}
		
		@Override
		public StatusBuilder setShardName(String shardName) {
			// The shard name is required, and a null throws NullPointerException. The cluster name
			// from newBuilder is not checked.
			Objects.requireNonNull(shardName);
			this.shardName = shardName;
			return this;
		}

		@Override
		public ClusterNodeBuilder setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
			return this;
		}
		
		@Override
		public ClusterNodeBuilder addClusterNode(ClusterNode clusterNode) {
			// Accepts null and duplicate nodes, and does not check that the node's cluster or
			// shard name match this shard.
			this.nodeList.add(clusterNode);
			return this;
		}

		@Override
		public ClusterShard build() {
			// The builder's list is handed over without copying, so nodes added through the same
			// builder after build also appear in the built shard.
			return new ClusterShard(this.clusterName, this.shardName)
					.setNodeList(this.nodeList)
					.setIsEnabled(this.isEnabled);
		}
	}
}
