package com.zoho.zic.zo.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Class that holds all information about a cache cluster
 */
public class CacheCluster {

	/**
	 * The name of the cluster	
	 */
	private String clusterName;
	
	/**
	 * A flag that indicates whether this cluster is enabled or not
	 */
	private boolean isEnabled = true;
	
	/**
	 * The default shard of this cluster. This is the shard where new data will be placed
	 */
	private ClusterShard defaultShard;
	
	/**
	 * The list of shards in this cluster
	 */
	private List<ClusterShard> shardList = new ArrayList<>();
	
	/**
	 *  Private constructor for use by cluster builder
	 *  @param clusterName the name of the cluster
	 */
	private CacheCluster(String clusterName) {
		this.clusterName = clusterName;
	}
	
	/**
	 * Gets the name of the cluster
	 * @return
	 */
	public String getClusterName() {
		return this.clusterName;
	}
	
	/**
	 * Sets whether the cluster is enabled or not. Used by cluster builder
	 * @param isEnabled
	 * @return
	 */
	private CacheCluster setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		return this;
	}
	
	/**
	 * Tells whether the cluster is enabled or not
	 * @return
	 */
	public boolean isEnabled() {
		return this.isEnabled;
	}
	
	/**
	 * Sets the default shard of this cluster. Used by cluster builder
	 * @param shard
	 * @return
	 */
	private CacheCluster setDefaultShard(ClusterShard shard) {
		this.defaultShard = shard;
		return this;
	}
	
	/**
	 * Gets the default shard of this cluster
	 * @return
	 */
	public ClusterShard getDefaultShard() {
		return this.defaultShard;
	}
	
	/**
	 * Sets the list of all shards in this cluster
	 * @param shardList
	 * @return
	 */
	private CacheCluster setShardList(List<ClusterShard> shardList) {
		// The builder's own list is stored, not copied. Shards added through the same builder
		// after build also appear in the built cluster, and getShardList exposes this same list.
		this.shardList = shardList;
		return this;
	}

	/**
	 * Gets the list of shards in this cluster
	 * @return
	 */
	public List<ClusterShard> getShardList() {
		return this.shardList;
	}
	
	/**
	 * Returns an instance of ClusterNameBuider to start creating a CacheCluster
	 * @return an instance of ClusterNameBuilder
	 */
	public static ClusterNameBuilder newBuilder() {
		// Typed as ClusterNameBuilder, so naming the cluster is the first step.
		return new CacheClusterBuilder();
	}
	
	/**
	 * Interface to init the Cluster Name of a CacheCluster in its Builder
	 */
	public interface ClusterNameBuilder {
		
		/**
		 * Sets the name of the cluster in the Cluster Builder
		 * @param clusterName the name of this cluster
		 * @return an instance of StatusBuilder to set whether the cluster is enabled or not
		 * @throws java.lang.NullPointerException if clusterName is null
		 */
		public StatusBuilder setClusterName(String clusterName);
	}
	
	/**
	 * Interface to init the status of the CacheCluster in its Builder
	 */
	public interface StatusBuilder {
		
		/**
		 * Sets whether the Cache Cluster is enabled or not in its Builder
		 * @param isEnabled set to true if this cluster is enabled
		 * @return an instance of DefaultShardBuilder to set the default shard of the cluster
		 */
		public DefaultShardBuilder setEnabled(boolean isEnabled);		
	}
	
	/**
	 * Interface to init the default shard of the CacheCluster in its Builder
	 */
	public interface DefaultShardBuilder {
		
		/**
		 * Sets the default shard of the cluster in the cluster Builder
		 * @param shard the shard that is the default one in this cluster
		 * @return an instance of ClusterShardBuilder to set all shards
		 */
		public ClusterShardBuilder setDefaultShard(ClusterShard shard);
		
		/**
		 * Build the CacheCluster in the Cluster Builder
		 * @return the CacheCluster instance
		 */
		public CacheCluster build();
	}
	
	/**
	 * Interface to init the shard list of the CacheCluster in its Builder
	 */
	public interface ClusterShardBuilder {
		
		/**
		 * Adds a shard to the list of shards in the Cluster builder
		 * @param shard the shard to add to the list
		 * @return this Builder instance
		 */
		public ClusterShardBuilder addShard(ClusterShard shard);
		
		/**
		 * Build the CacheCluster in the Cluster Builder
		 * @return the CacheCluster instance
		 */
		public CacheCluster build();
	}
	
	/**
	 * Builder pattern for the Cache Cluster
	 */
	private static class CacheClusterBuilder implements ClusterNameBuilder, DefaultShardBuilder, ClusterShardBuilder, StatusBuilder {
		
		/**
		 * The name of the cluster
		 */
		private String clusterName;
		
		/**
		 * To set whether cluster is enabled or not
		 */
		private boolean isEnabled = true;
		
		/**
		 * The default shard in this cluster
		 */
		private ClusterShard defaultShard;
		
		/**
		 * The list of shards in this cluster
		 */
		private List<ClusterShard> shardList = new ArrayList<>();
		
		/**
		 * No null or duplicate check. The default shard is not added to this list automatically,
		 * so it is absent from getShardList unless it is also passed here.
		 */
		@Override
		public ClusterShardBuilder addShard(ClusterShard shard) {
			this.shardList.add(shard);
			return this;
		}

		@Override
		public CacheCluster build() {
			// Can be reached straight from setEnabled, skipping setDefaultShard. The cluster then
			// has a null default shard and an empty shard list.
			return new CacheCluster(this.clusterName)
			.setIsEnabled(this.isEnabled)
			.setDefaultShard(this.defaultShard)
			.setShardList(this.shardList);
		}

		/**
		 * The builder's isEnabled starts true, but this step comes before any build call, so the
		 * value passed here is the one used.
		 */
		@Override
		public DefaultShardBuilder setEnabled(boolean isEnabled) {
			this.isEnabled = isEnabled;
			return this;
		}

		@Override
		public StatusBuilder setClusterName(String clusterName) {
			// The cluster name is the only value checked. A null name throws NullPointerException
			// here, before it is stored.
			Objects.requireNonNull(clusterName);
			this.clusterName = clusterName;
			return this;
		}

		@Override
		public ClusterShardBuilder setDefaultShard(ClusterShard shard) {
			this.defaultShard = shard;
			return this;
		}
	}
}
