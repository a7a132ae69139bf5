package com.zoho.zic.zo.vo;

import java.util.Properties;

/**
 * Base class/interface for a cache node. This class is to be extended by cache node types like{@code ClusterNode, MessengerNode}
 */
public abstract class CacheNode {

	/**
	 * The node id of the cache node
	 */
	private String nodeName;
	
	/**
	 * The ip of the node host
	 */
	private String ip;
	
	/**
	 * The type of this node
	 */
	private String nodeType;

	/**
	 * The authentication object of this node
	 */
	private AuthData auth = null;
	
	/**
	 * The port on which this node is running
	 */
	private int port;
	
	/**
	 * The hash holding the properties related to this node
	 */
	private Properties props;
	
	/**
	 * Base constructor that sets the node name of this cache node. 
	 * The rest of the properties must be set by its child classes
	 * @param nodeName the name of this node
	 */
	protected CacheNode(String nodeName) {
		// Only the name is set here. Ip, port, type, props and auth stay null or zero until a
		// subclass builder calls the setters below.
		this.nodeName = nodeName;
	}
	
	/**
	 * Gets the name of the cache node
	 * @return the name of the cache node
	 */
	public final String getNodeName() {
		return this.nodeName;
	}
	
	/**
	 * Gets the ip of the host on which this node is running
	 * @return the ip of the host
	 */
	public final String getIp() {
		return this.ip;
	}
	
	/**
	 * Sets the ip and port of this node
	 * @param ip the ip
	 * @param port the port
	 * @return this CacheNode instance
	 */
	protected final CacheNode setHostPort(String ip, int port) {
		// Neither value is validated, and any int is accepted as the port.
		this.ip = ip;
		this.port = port;
		return this;
	}

	/**
	 * Gets the port on which this node is running
	 * @return the port number
	 */
	public final int getPort() {
		return this.port;
	}

	/**
	 * Gets the type of this cache node
	 * @return the type
	 */
	public String getNodeType() {
		return this.nodeType;
	}
	
	/**
	 * Sets the node type for this {@code CacheNode} instance. Used by child class builders
	 * @param nodeType the node type
	 * @return this CacheNode instance
	 */
	protected CacheNode setNodeType(String nodeType) {
		// Returns CacheNode, not the subclass, so a chain of these setters must be cast back. This
		// is why subclass builders call their own setters first.
		this.nodeType = nodeType;
		return this;
	}
	
	/**
	 * Gets the properties related to this node
	 * @return the properties
	 */
	public final Properties getProps() {
		return this.props;
	}
	
	/**
	 * Sets the properties of this node
	 * @param props the properties
	 * @return this CacheNode instance
	 */
	protected final CacheNode setProps(Properties props) {
		this.props = props;
		return this;
	}
	
	/**
	 * Gets the credentials that can be used to authenticate to this node
	 * @return the cache node credentials
	 */
	public final AuthData getAuthData() {
		return this.auth;
	}
	
	/** 
	 * Sets the credentials obj of this node
	 * @param auth  the credentials object. Set to null if credentials aren't required
	 * @return this CacheNode instance
	 */
	protected final CacheNode setAuth(AuthData auth) {
		// A null argument is replaced by a disabled AuthData with null user name and password, so
		// once setAuth has run, getAuthData does not return null.
		if(auth == null) {
			auth = AuthData.newBuilder()
				.setUserName(null)
				.setPassword(null)
				.setAuthEnabled(false)
				.build();
		}
		this.auth = auth;
		return this;
	}
}
