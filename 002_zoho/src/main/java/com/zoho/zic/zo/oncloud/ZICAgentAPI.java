/*
 * Remote agent operations, each returning a proto message: a service's agent configuration,
 * messenger nodes by message type, a cache cluster pool and pub-sub nodes. ZICProxy implements
 * this interface as a dynamic proxy that sends calls to the server.
 */
package com.zoho.zic.zo.oncloud;

import com.zoho.iam.zic.ZICAgentAPIProto;
import com.zoho.zic.zo.ZICException;

import java.util.List;

public interface ZICAgentAPI {

	public abstract ZICAgentAPIProto.AgentConfig getAgentConfiguration(String serviceName) throws ZICException;

	public abstract ZICAgentAPIProto.MessengerNode getMessageNode(String serviceName, String messageType, int msgType, String nodeName) throws ZICException;
	
	public abstract String getMessengerNodeName(String serviceName, String messageType) throws ZICException;
	
	public abstract ZICAgentAPIProto.ClusterPool getCachePool(String serviceName, String clusterName, String poolName) throws ZICException;
	
	public abstract List<ZICAgentAPIProto.MessengerNode> getPubSubNodes(String serviceName, String messageType) throws ZICException;
	
}
