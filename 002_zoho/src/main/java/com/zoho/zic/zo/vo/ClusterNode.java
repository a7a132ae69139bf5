package com.zoho.zic.zo.vo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * The class representing a cache cluster node.
 */
public class ClusterNode extends CacheNode {

	/**
	 * The name of the cluster to which this node belongs
	 */
	private String clusterName;
	
	/**
	 * The name of the shard to which this node belongs
	 */
	private String shardName;
	
	/**
	 * The slot ranges that this node is responsible for
	 */
	private List<NodeRange> rangeList = new ArrayList<>();
	
	
	/**
	 * Constructor that initializes the cluster name and shard to which this node belongs.
	 * The rest of the properties are set by the {@code ClusterNodeBuilder} and/or its parent class {@code CacheNode}'s constructor
	 * @param clusterName the name of the cluster
	 * @param shardName the name of the shard
	 * @param nodeName the name of the node
	 */
	private ClusterNode(String clusterName, String shardName, String nodeName) {
		super(nodeName);
		this.clusterName = clusterName;
		this.shardName = shardName;
	}
	
	/**
	 * Gets the name of the cluster to which this node belongs
	 * @return the cluster name
	 */
	public String getClusterName() {
		return this.clusterName;
	}
	
	/**
	 * Gets the name of the shard to which this node belongs
	 * @return the shard name
	 */
	public String getShardName() {
		return this.shardName;
	}
	
	/**
	 * Gets the slot ranges that this node is responsible for
	 * @return the slot ranges of this node
	 */
	public List<NodeRange> getRangeList() {
		// Returns the internal list itself, so changes made by callers change this node.
		return this.rangeList;
	}
	
	/**
	 * Sets the slot ranges that this node is responsible for
	 * @param rangeList the list of node ranges
	 * @return this ClusterNode instance
	 */
	private ClusterNode setRangeList(List<NodeRange> rangeList) {
		this.rangeList = rangeList;
		return this;
	}
	
	/**
	 * Starts creating an instance of ClusterNode using Builder pattern
	 * @return an instance of interface using which ClusterNode can be built 
	 */
	public static NodeNameBuilder newBuilder(String clusterName, String shardName) {
		// Cluster and shard names are fixed here. ClusterShard.addClusterNode does not compare
		// them with the shard the node is added to.
		return new ClusterNodeBuilder(clusterName, shardName);
	}
	
	/**
	 * The interface for setting the node name of this cache node
	 */
	public interface NodeNameBuilder {
		
		/**
		 * Sets the name of the node in this {@code ClusterNode}'s Builder
		 * @param nodeName the name of the node
		 * @return instance of the HostPortBuilder interface
		 * @throws NullPointerException if nodeName is null
		 */
		public HostPortBuilder setNodeName(String nodeName);
	}
	
	/**
	 * The interface for setting the node host and port
	 */
	public interface HostPortBuilder {
		
		/**
		 * Sets the ip and port of this node in the builder
		 * @param ip the ip of the host
		 * @param port the port on which the node runs
		 * @return instance of the NodeTypeBuilder interface
		 * @throws NullPointerException if ip is null
		 */
		public NodeTypeBuilder setHostPort(String ip, int port);
	}
	
	/**
	 * The interface for setting node type
	 */
	public interface NodeTypeBuilder {
		
		/**
		 * Sets the id for the type of this node
		 * @param nodeType the type id
		 * @return this PropsBuilder
		 * @throws NullPointerException if nodeType is null
		 */
		public PropsBuilder setNodeType(String nodeType);
	}
	
	/**
	 * The interface for setting node's properties
	 */
	public interface PropsBuilder {
		
		/**
		 * Sets the properties of this node
		 * @param props the properties
		 * @return this AuthBuilder
		 */
		public AuthBuilder setProps(Properties props);
	}

	/**
	 * The interface for setting node's credentials object to be used for authentication
	 */
	public interface AuthBuilder {
		
		/**
		 * Sets the credentials obj of this node
		 * @param auth  the credentials object. Set to null if credentials aren't required
		 * @return this Cache Node Builder instance
		 */
		public RangeBuilder setAuth(AuthData auth);
	}
	
	/**
	 * The interface for setting node's slot ranges
	 */
	public interface RangeBuilder {
		
		/**
		 * Adds a slot range instance to the list of ranges of this node.
		 * @param nodeRange the slot range
		 * @return this RangeBuilder
		 */
		public RangeBuilder addNodeRange(NodeRange nodeRange);
		
		/**
		 * Builds and returns the ClusterNode
		 * @return the built {@code ClusterNode}
		 */
		public ClusterNode build();
	}
	
	
	/**
	 * The builder class for {@link com.zoho.zic.zo.vo.ClusterNode}
	 */
	private static class ClusterNodeBuilder implements NodeNameBuilder, HostPortBuilder, NodeTypeBuilder, RangeBuilder, 
	 PropsBuilder, AuthBuilder {

		/**
		 * Cluster and shard names are not null-checked, unlike node name, ip and node type.
		 */
		private ClusterNodeBuilder(String clusterName, String shardName) {
			this.clusterName = clusterName;
			this.shardName = shardName;
		}

		private String clusterName;
		private String shardName;
		private String nodeName;
		private String ip;
		private int port;
		private AuthData auth;
		private String nodeType;
		private Properties props;
		private List<NodeRange> rangeList = new ArrayList<>();
		
		@Override
		public HostPortBuilder setNodeName(String nodeName) {
			Objects.requireNonNull(nodeName);
			this.nodeName = nodeName;
			return this;
		}

		@Override
		public NodeTypeBuilder setHostPort(String ip, int port) {
			// A null ip throws NullPointerException. The port is taken as given, with no range
			// check.
			Objects.requireNonNull(ip);
			this.ip = ip;
			this.port = port;
			return this;
		}

		@Override
		public PropsBuilder setNodeType(String nodeType) {
			// Node type is required. Props and auth, set in the next steps, may be null.
			Objects.requireNonNull(nodeType);
			this.nodeType = nodeType;
			return this;
		}
		
		@Override
		public AuthBuilder setProps(Properties props) {
			this.props = props;
			return this;
		}
		
		@Override
		public RangeBuilder setAuth(AuthData auth) {
			this.auth = auth;
			return this;
		}

		@Override
		public RangeBuilder addNodeRange(NodeRange nodeRange) {
			// Ranges are kept in the order added, with no null, overlap or duplicate check. The
			// same list is handed to the built node, so ranges added through this builder after
			// build also show up there.
			this.rangeList.add(nodeRange);
			return this;
		}

		@Override
		public ClusterNode build() {
			// setRangeList goes first because it is declared on ClusterNode. The inherited setters
			// return CacheNode, so after them only the final cast gives back a ClusterNode.
			// setAuth turns a null auth into a disabled AuthData.
			return (ClusterNode)new ClusterNode(this.clusterName, this.shardName, this.nodeName)
					.setRangeList(this.rangeList)
					.setNodeType(this.nodeType)
					.setHostPort(this.ip, this.port)
					.setAuth(this.auth)
					.setProps(this.props);
		}
	}
}
