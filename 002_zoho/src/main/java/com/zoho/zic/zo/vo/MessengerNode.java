package com.zoho.zic.zo.vo;

import java.util.Properties;

/**
 * The class representing a cache messenger node
 */
public class MessengerNode extends CacheNode {

	/**
	 * The topics to which this node listens to
	 */
	private String[] topics;
	
	/**
	 * The type of messenger
	 */
	private int messageType;
	
	/**
	 * Constructor that initializes the node name and messenger type
	 * @param nodeName the name of this node
	 * @param messageType the type of messenger in this node
	 */
	protected MessengerNode(String nodeName, int messageType) {
		// Protected, unlike the other node types' private constructors, so subclasses can call it.
		// Neither argument is checked.
		super(nodeName);
		this.messageType = messageType;
	}
	
	/**
	 * Gets the topics to which this node is associated
	 * @return the topics
	 */
	public String[] getTopics() {
		return this.topics;
	}
	
	/**
	 * Gets the type of messenger
	 * @return the type
	 */
	public int getMessageType() {
		return this.messageType;
	}
	
	/**
	 * Sets the topics to which this node is associated
	 * @param topics the topics
	 * @return this MessengerNode instance
	 */
	private MessengerNode setTopics(String[] topics) {
		this.topics = topics;
		return this;
	}
	
	/**
	 * Gets a new MessengerNodeBuilder instance
	 * @return a new MessengerNodeBuilder instance
	 */
	public static HostPortBuilder newBuilder(String nodeName, int messageType) {
		// Name and type are taken here, so the chain starts at host and port rather than at a name
		// step.
		return new MessengerNodeBuilder(nodeName, messageType);
	}
	
	/**
	 * The interface for setting the host-port values of this Messenger Node
	 */
	public interface HostPortBuilder {
		
		/**
		 * Sets the host and port of this MessengerNode
		 * @param host the host of the node
		 * @param port the port on which the node runs
		 * @return this NodeTypeBuilder
		 */
		public NodeTypeBuilder setHostPort(String host, int port);
	}
	
	/**
	 * The interface for setting the node type in this node builder
	 */
	public interface NodeTypeBuilder {
		
		/**
		 * Sets the ID for the node type
		 * @param nodeType the id of the node type
		 * @return this PropertiesBuilder
		 */
		public PropertiesBuilder setNodeType(String nodeType);
	}
	
	/**
	 * The interface for setting the node properties in this node's builder
	 */
	public interface PropertiesBuilder {
		
		/**
		 * Sets the properties of this node
		 * @param properties the properties
		 * @return this AuthBuilder
		 */
		public AuthBuilder setProperties(Properties properties);
	}
	
	/**
	 * The interface for setting the credentials object for authenticating to this node
	 */
	public interface AuthBuilder {
		
		/**
		 * Sets the credentials object for authenticating to this node
		 * @param auth the credentials required to authenticate to this node
		 * @return this TopicBuilder
		 */
		public TopicBuilder setAuth(AuthData auth);
	}
	
	/**
	 * The interface for setting the topic names to which this node listens to
	 */
	public interface TopicBuilder {
		
		/**
		 * Sets the name of the topics to which this MessengerNode listens to
		 * @param topics the names of the topics whose messages should be listened to
		 * @return this FinalBuilder
		 */
		public FinalBuilder setTopics(String[] topics);
	}

	/**
	 *  The interface that can be used to build the instance of the MessengerNode
	 */
	public interface FinalBuilder {
		
		/**
		 * Builds the MessengerNode with the above properties
		 * @return the MessengerNode instance
		 */
		public MessengerNode build();
	}
	
	/**
	 * The class that builds the MessengerNode instance
	 */
	private static class MessengerNodeBuilder implements HostPortBuilder, NodeTypeBuilder, PropertiesBuilder, AuthBuilder, TopicBuilder, FinalBuilder {

		private String nodeName;
		private String ip;
		private String nodeType;
		private AuthData auth = null;
		private int port;
		private int messageType;
		private String[] topics;
		private Properties props;

		/**
		 * Node name and messenger type are fixed here, and no later builder step can change them.
		 */
		private MessengerNodeBuilder(String nodeName, int messageType) {
			this.nodeName = nodeName;
			this.messageType = messageType;
		}
		
		@Override
		public TopicBuilder setAuth(AuthData auth) {
			this.auth = auth;
			return this;
		}
		
		@Override
		public FinalBuilder setTopics(String[] topics) {
			// The array is stored as passed, not copied, and getTopics returns this same array, so
			// later changes by the caller are visible in the node. Null and empty arrays are
			// accepted.
			this.topics = topics;
			return this;
		}

		@Override
		public AuthBuilder setProperties(Properties props) {
			this.props = props;
			return this;
		}

		/**
		 * Unlike the ClusterNode builder, host and node type (next step) accept null. Nothing here
		 * is validated.
		 */
		@Override
		public NodeTypeBuilder setHostPort(String host, int port) {
			this.ip = host;
			this.port = port;
			return this;
		}

		@Override
		public PropertiesBuilder setNodeType(String nodeType) {
			this.nodeType = nodeType;
			return this;
		}

		@Override
		public MessengerNode build() {
			// setTopics goes first because it is the only MessengerNode setter. The inherited ones
			// return CacheNode, hence the final cast. setAuth runs last and replaces a null auth
			// with a disabled AuthData.
			return (MessengerNode)new MessengerNode(this.nodeName, this.messageType)
					.setTopics(this.topics)
					.setNodeType(this.nodeType)
					.setHostPort(this.ip, this.port)
					.setProps(this.props)
					.setAuth(this.auth);
		}
	}
}
