/*
 * Wraps one cache-cluster node description in a handle that knows its pool settings, credentials
 * and the hash ranges it serves. The static factory finds the component implementation for the
 * node's type through the named service's agent handler, then asks that implementation to build
 * the concrete subclass. The constructor fills in pool defaults, captures credentials and copies
 * the node's ranges. After that, isInRange uses the implementation's cluster hash to decide
 * whether a key belongs to this node. Subclasses supply destroy to release whatever they hold.
 */
package com.zoho.zic.za.cache;

import com.zoho.zic.za.ZICHandler;
import com.zoho.zic.za.ZICNode;
import com.zoho.zic.za.cache.CacheConstants.PoolProperties;
import com.zoho.zic.za.vo.AuthData;
import com.zoho.zic.za.vo.ClusterNode;
import com.zoho.zic.za.vo.NodeRange;

import java.util.ArrayList;
import java.util.Properties;

public abstract class ZICCacheClusterNode implements ZICNode {
	
	private ClusterNode node;
	private ArrayList<Range> rangeList = new ArrayList<Range>();
	private Properties props;
	private String userName;
	private String password;
	private CacheComponentImpl impl = null;
	
	/**
	 * The concrete type depends on the node's type, because the component implementation chosen
	 * here does the construction and passes itself back in as componentImpl.
	 */
	public static ZICCacheClusterNode createInstance (String serviceName, ClusterNode node) {		
		CacheComponent component = CacheComponent.getComponent(node.getNodeType());
		CacheComponentImpl componentImpl = Cache.getInstance(serviceName).getAgentHandler().getCacheComponentImpl(component);
		return componentImpl.getImpl(serviceName, componentImpl, node);
	}
	
	protected ZICCacheClusterNode(String serviceName, CacheComponentImpl componentImpl, ClusterNode node) {
		this.node = node;
		this.impl = componentImpl;
		Properties nodeProps = node.getProps();
		
		// A null or empty property set is replaced wholesale by the defaults. Otherwise only the
		// six pool settings the node lacks get default values, and they are written into the
		// Properties object returned by getProps, so values the node already has are kept.
		if(nodeProps == null || nodeProps.isEmpty()) {
			nodeProps = PoolProperties.getDefaultProps();
		} else {
			if(!nodeProps.containsKey(PoolProperties.TIMEOUT.getPropName())) {
				nodeProps.setProperty(PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue());
			}
			if(!nodeProps.containsKey(PoolProperties.MAX_ACTIVE.getPropName())) {
				nodeProps.setProperty(PoolProperties.MAX_ACTIVE.getPropName(), PoolProperties.MAX_ACTIVE.getPropValue());
			}
			if(!nodeProps.containsKey(PoolProperties.DB.getPropName())) {
				nodeProps.setProperty(PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue());
			}
			if(!nodeProps.containsKey(PoolProperties.MAX_WAIT_MILLIS.getPropName())) {
				nodeProps.setProperty(PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue());
			}
			if(!nodeProps.containsKey(PoolProperties.READ_TIMEOUT.getPropName())) {
				nodeProps.setProperty(PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue());
			}
			if(!nodeProps.containsKey(PoolProperties.MIN_IDLE.getPropName())) {
				nodeProps.setProperty(PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue());
			}
		}
		AuthData authData = node.getAuthData();
		// userName and password stay null unless auth data exists and reports auth as enabled.
		if(authData != null && authData.isAuthEnabled()) {
			this.userName = authData.getUserName();
			this.password = authData.getPassword();
		}
		setProps(nodeProps);
		// The range list must be non-null, or the for-each loop throws a NullPointerException and
		// construction fails.
		for(NodeRange nodeRange : node.getRangeList()){
			addRange(nodeRange);
		}
	}
	
	private ZICCacheClusterNode setProps(Properties props){
		this.props = props;
		return this;
	} 
	
	public String getClusterName(){
		return node.getClusterName();
	}

	public void addRange(NodeRange nodeRange){		
		rangeList.add(new Range(nodeRange));
	}
	
	public String getNodeName() {
		return node.getNodeName();
	}

	public String getIp() {
		return node.getIp();
	}
		
	public int getPort() {
		return node.getPort();
	}

	public CacheComponent getComponent() {		
		return (CacheComponent) impl.getComponent();
	}
	
	/**
	 * The key is hashed once, then the ranges are checked in insertion order. The method returns
	 * true at the first range that contains the hash, and false when no range does, including when
	 * the list is empty.
	 */
	public boolean isInRange(String key){
		long hash = impl.getClusterHash().getHash(key);
		
		for (Range range : rangeList) {
			if(range.isInRange(hash)){
				return true;
			}	
		}
		
		return false;
	}
	
	public abstract void destroy();
	
	/**
	 * For example, cluster "c1" and node "n2" give "c1_n2".
	 */
	public String getClusterNodeName(){
		return getClusterName()+"_"+getNodeName();
	}
	
	public Properties getProperties() {
		return this.props;
	}
	
	/**
	 * The name comes from the process-wide handler's service name, not from the serviceName given
	 * to createInstance.
	 */
	public String getClientName() {
		return ZICHandler.getInstance().getServiceName();
	}

	public String getUserName() {
		return userName;
	}
	public String getPassword() {
		return password;
	}
	
}
